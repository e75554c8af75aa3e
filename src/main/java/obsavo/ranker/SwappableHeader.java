package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;

/**
 * The header column left of the matrix: dragging one individual onto another swaps the two.
 */
public class SwappableHeader extends HeaderPanel
{
    private static final long serialVersionUID = 1L;

    public SwappableHeader(Ranking ranks, IndividualHeader[] individuals)
    {
        super(ranks, individuals, false);
    }

    protected void reorder(int from, int to)
    {
        _ranks.swap(from, to, this);
    }
}
