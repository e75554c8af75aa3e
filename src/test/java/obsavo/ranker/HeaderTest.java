/*
 * Opens the March cage in a ranking window, then drags its two headers, clicks menu items and
 * picks from the stats panel, and checks the ranking model, the header cells, the matrix entries,
 * the message area and the history list. Every read of a Swing component goes through call, so it
 * runs on the event thread. setUp restarts the program before each test, so each test begins from
 * the sname order AMY BEN FIA JUF JUM ROK SUB UNK.
 */
package obsavo.ranker;

import static obsavo.ranker.Gui.*;
import static org.junit.Assert.*;

import obsavo.ranker.ranking.Ranking;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

/** The matrix, the two headers, the messages, the stats and the history of a ranking window. */
public class HeaderTest {

    /**
     * Fetched once per test in setUp; ranks is the window's live model, so ranks.get() shows every
     * change the window makes.
     */
    private MainUI ui;
    private Ranking ranks;
    private HeaderPanel top;
    private HeaderPanel left;

    @Before
    public void setUp() throws Exception {
        start();
        ui = restore(marchCage());
        ranks = ranks(ui);
        top = call(() -> find(ui, SlidableHeader.class, 0));
        left = call(() -> find(ui, SwappableHeader.class, 0));
    }

    private String cell(HeaderPanel header, int k) throws Exception {
        return call(() -> ((HeaderPanel.Cell) header.getComponent(k)).getText());
    }

    /** The matrix cell shown at rank positions i, j. */
    private String entry(int i, int j) throws Exception {
        // Treats the entries, in container order, as rows of ranks.size() by rank position; with
        // eight individuals, entry(0, 2) is the third entry found.
        return call(() -> find(ui, InteractionMatrixDisplay.DisplayEntry.class, i * ranks.size() + j).getText());
    }

    private String messages() throws Exception {
        return call(() -> find(find(ui, MessagePanel.class, 0), JTextArea.class, 0).getText());
    }

    private String history() throws Exception {
        return call(() -> {
            // Joins the history list's entries, oldest first, with single spaces.
            JList<?> list = find(find(ui, HistoryPanel.class, 0), JList.class, 0);
            String s = "";
            for (int i = 0; i < list.getModel().getSize(); i++)
                s += list.getModel().getElementAt(i) + " ";
            return s.trim();
        });
    }

    @Test
    public void slidingOnTheTopHeaderReordersTheMatrix() throws Exception {
        assertEquals("AMY", cell(top, 0));
        assertEquals("3", entry(0, 2));   // AMY->FIA
        assertEquals("8", call(() -> find(ui, MainUI.RankLabel.class, 15).getText()));

        // Slides ROK from the sixth place to the first and moves the five ahead of it down one;
        // the message counts places from 1.
        drag(top, 5, 0);
        assertArrayEquals(new int[] { 5, 0, 1, 2, 3, 4, 6, 7 }, ranks.get());
        assertEquals("ROK", cell(top, 0));
        assertEquals("ROK", cell(left, 0));
        assertTrue(call(() -> ((HeaderPanel.Cell) top.getComponent(0)).getToolTipText()).contains("<b>ROK</b> (Rokko)<br>bioId: 101"));
        assertEquals("2", entry(0, 2));   // ROK->BEN
        // AMY and FIA each moved down one place, so their count moves from (0, 2) to (1, 3).
        assertEquals("3", entry(1, 3));   // AMY->FIA
        assertEquals("SLIDE(6->1)\n", messages());

        // A release outside the cells does nothing.
        drag(top, 1, -1);
        assertArrayEquals(new int[] { 5, 0, 1, 2, 3, 4, 6, 7 }, ranks.get());
    }

    @Test
    public void swappingOnTheLeftHeaderReordersTheMatrix() throws Exception {
        // A swap exchanges only places 1 and 6, so AMY lands where ROK was and the rest stay put.
        drag(left, 0, 5);
        assertArrayEquals(new int[] { 5, 1, 2, 3, 4, 0, 6, 7 }, ranks.get());
        assertEquals("ROK", cell(left, 0));
        assertEquals("AMY", cell(top, 5));
        assertEquals("2", entry(0, 1));   // ROK->BEN
        assertEquals("SWAP(1, 6)\n", messages());
    }

    @Test
    public void undoRevertsEveryChangeInTurn() throws Exception {
        AbstractButton undo = call(() -> button(find(ui, HistoryPanel.class, 0), "Undo"));
        assertFalse(call(() -> undo.isEnabled()));
        drag(top, 0, 3);
        drag(left, 1, 2);
        click(ui, "Alphabetical");
        // click queues the press with invokeLater, so the test polls until the model has changed.
        waitUntil(() -> ranks.get()[0] == 0);
        edt(() -> ranks.permute(new int[] { 7, 6, 5, 4, 3, 2, 1, 0 }, null));
        // The first PERMUTE lists the order before Alphabetical in 1-based form: the slide gives
        // [1, 2, 3, 0, ...], and swapping places 2 and 3 gives [1, 3, 2, 0, 4, 5, 6, 7], that is
        // [2, 4, 3, 1, 5, 6, 7, 8].
        assertEquals("SLIDE(1->4) SWAP(2, 3) PERMUTE([2, 4, 3, 1, 5, 6, 7, 8] -> [1, 2, 3, 4, 5, 6, 7, 8]) "
            + "PERMUTE([1, 2, 3, 4, 5, 6, 7, 8] -> [8, 7, 6, 5, 4, 3, 2, 1])", history());

        // The first undo reverts the reversal to the alphabetical order, and the second returns to
        // the swapped order led by BEN.
        click(undo, "Undo");
        waitUntil(() -> ranks.get()[0] == 0);
        click(undo, "Undo");
        waitUntil(() -> ranks.get()[0] == 1);
        assertArrayEquals(new int[] { 1, 3, 2, 0, 4, 5, 6, 7 }, ranks.get());
        click(undo, "Undo");
        click(undo, "Undo");
        // Both undos are queued at once; Undo turns disabled once the history is empty.
        waitUntil(() -> !undo.isEnabled());
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, ranks.get());
        assertEquals("", history());
        assertEquals("AMY", cell(top, 0));
        assertTrue(messages(), messages().endsWith("UNDO SWAP(2, 3)\nUNDO SLIDE(1->4)\n"));
    }

    @Test
    public void choosingAPairSelectsItsMatrixCell() throws Exception {
        StatsPanel stats = call(() -> find(ui, StatsPanel.class, 0));
        // The stats panel is read as label and value lines, in the order in which texts collects
        // them.
        assertTrue(call(() -> Gui.texts(stats)).startsWith("# pairs rev.:\n4\n# pairs significantly rev.:\n1\nMax. rev. magnitude:\n2\n"));
        JComboBox<?> magnitude = call(() -> find(stats, JComboBox.class, 0));
        assertEquals("ROK (6) vs. BEN (2)", call(() -> magnitude.getItemAt(1).toString()));
        edt(() -> magnitude.setSelectedIndex(1));
        // Selecting the pair selects ROK's row and BEN's column, places 5 and 1 counting from 0,
        // which is entry 41.
        assertTrue(call(() -> find(ui, InteractionMatrixDisplay.DisplayEntry.class, 5 * 8 + 1).isSelected()));

        // The figures follow the ranking.
        drag(top, 5, 0);
        assertTrue(call(() -> Gui.texts(stats)).startsWith("# pairs rev.:\n2\n"));
    }
}
