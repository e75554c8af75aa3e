package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A row or column of cells, one per rank position, each labelled by the individual at that
 * position. Pressing the mouse on one cell and releasing it over another makes a move, which
 * subclasses define. The cells are laid out in a grid, like the matrix cells they head.
 */
public abstract class HeaderPanel extends JPanel implements RankingChangedListener
{
    private static final long serialVersionUID = 1L;

    protected final Ranking _ranks;
    private final IndividualHeader[] _individuals;
    private final Cell[] _cells;
    private PrintStream _out;

    protected HeaderPanel(Ranking ranks, IndividualHeader[] individuals, boolean horizontal)
    {
        _ranks = ranks;
        _individuals = individuals;
        _cells = new Cell[_ranks.size()];
        setLayout(horizontal ? new GridLayout(1, _ranks.size()) : new GridLayout(_ranks.size(), 1));

        // Swing sends the release to the cell that was pressed, so the target cell is found by
        // the release point.
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                Component target = getComponentAt(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), HeaderPanel.this));
                if (target instanceof Cell)
                    reorder(((Cell) e.getComponent()).position, ((Cell) target).position);
            }
        };
        for (int k = 0; k < _cells.length; k++) {
            _cells[k] = new Cell(k);
            _cells[k].addMouseListener(mouse);
            add(_cells[k]);
        }
        _ranks.addChangedListener(this);
        refresh();
    }

    /**
     * Changes the ranking for a drag from position from to position to, with this as the source.
     */
    protected abstract void reorder(int from, int to);

    public void setOut(PrintStream out)
    {
        _out = out;
    }

    public void refresh()
    {
        for (int k = 0; k < _cells.length; k++) {
            _cells[k].setText(_individuals[_ranks.get(k)].getText());
            _cells[k].setToolTipText(_individuals[_ranks.get(k)].getToolTipText());
        }
    }

    // documentation inherited from interface RankingChangedListener
    public void rankingChanged(RankingChangeEvent e)
    {
        refresh();
        // Only the moves made here are printed; the history panel reports its own undos.
        if (e.source == this && _out != null)
            _out.println(e);
    }

    public static class Cell extends JLabel
    {
        private static final long serialVersionUID = 1L;
        public final int position;

        public Cell(int position)
        {
            this.position = position;
            setHorizontalAlignment(SwingConstants.CENTER);
            setFont((Font) UIManager.get(getClass().getName() + ".font"));
            setOpaque(true);
            setBorder(BorderFactory.createLineBorder(Color.GRAY));
        }

        /** As in MainUI.RankLabel, the class font is set again after the look and feel's. */
        @Override
        public void updateUI()
        {
            super.updateUI();
            setFont((Font) UIManager.get(getClass().getName() + ".font"));
        }
    }
}
