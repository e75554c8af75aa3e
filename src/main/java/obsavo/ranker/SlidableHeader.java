package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;

/**
 * The header row above the matrix: dragging an individual to another position slides it there.
 */
public class SlidableHeader extends HeaderPanel
{
    private static final long serialVersionUID = 1L;

    public SlidableHeader(Ranking ranks, IndividualHeader[] individuals)
    {
        super(ranks, individuals, true);
    }

    protected void reorder(int from, int to)
    {
        _ranks.slide(from, to, this);
    }
}
