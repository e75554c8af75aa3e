/*
 * Records ranking changes made elsewhere in a list model shown in a scrolling list, and on Undo
 * removes the last one and applies its inverse to the shared Ranking with itself as source, so its
 * own listener ignores the event that follows.
 */
package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists every change of the ranking in order. Undo reverts the latest listed change and takes it
 * off the list; the undo itself is not listed.
 */
public class HistoryPanel extends JPanel implements RankingChangedListener
{
    private static final long serialVersionUID = 1L;

    private final Ranking _ranks;
    /**
     * Used as a stack: changes are appended at the end and undo takes from the end.
     */
    private final DefaultListModel<RankingChangeEvent> _history = new DefaultListModel<RankingChangeEvent>();
    private final JButton _undo = new JButton("Undo");
    private PrintStream _out;

    public HistoryPanel(Ranking ranks)
    {
        _ranks = ranks;
        _ranks.addChangedListener(this);

        // The button is disabled whenever the list is empty, which keeps undo from removing from
        // an empty list.
        _undo.setEnabled(false);
        _undo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
        setLayout(new BorderLayout());
        add(new JScrollPane(new JList<RankingChangeEvent>(_history)), BorderLayout.CENTER);
        add(_undo, BorderLayout.SOUTH);
    }

    public void setOut(PrintStream out)
    {
        _out = out;
    }

    // documentation inherited from interface RankingChangedListener
    public void rankingChanged(RankingChangeEvent e)
    {
        if (e.source != this) {
            _history.addElement(e);
            _undo.setEnabled(true);
        }
    }

    private void undo()
    {
        RankingChangeEvent e = _history.remove(_history.size() - 1);
        _undo.setEnabled(!_history.isEmpty());
        // A swap is undone by the same swap, a slide from 2 to 5 by a slide from 5 to 2, and a
        // permute by restoring its before order.
        if (e instanceof RankingChangeEvent.Swap) {
            _ranks.swap(((RankingChangeEvent.Swap) e).i, ((RankingChangeEvent.Swap) e).j, this);
        } else if (e instanceof RankingChangeEvent.Slide) {
            _ranks.slide(((RankingChangeEvent.Slide) e).to, ((RankingChangeEvent.Slide) e).from, this);
        } else if (e instanceof RankingChangeEvent.Permute) {
            _ranks.permute(((RankingChangeEvent.Permute) e).before, this);
        }
        // The prefix marks undos in the printed log, next to the moves printed by the header
        // panels.
        if (_out != null)
            _out.println("UNDO " + e);
    }
}
