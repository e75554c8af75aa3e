/*
 * Exercises the ranking window's File and View menu items against the test database: saving with
 * its confirmation and overwrite questions, the whole-month rule, the XML dump, the text print,
 * the unsaved-ranking question on close and Exit, and font scaling. setUp empties the ranks table,
 * restarts and connects the program and opens the March cage, so each test starts with nothing
 * saved. Changes are made directly on the Ranking on the event thread, while menu items are
 * clicked and their dialogs answered as a user would.
 */
package obsavo.ranker;

import static obsavo.ranker.Gui.*;
import static org.junit.Assert.*;

import obsavo.db.Obsavo;
import obsavo.db.RankingIdentifier;
import obsavo.db.RankingInfo;
import obsavo.ranker.ranking.Ranking;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTabbedPane;

import org.junit.Before;
import org.junit.Test;

/** The ranking window's File and View menus, in a window that Main opened. */
public class RankingWindowTest {

    private MainUI ui;
    private Ranking ranks;

    @Before
    public void setUp() throws Exception {
        clearRanks();
        start();
        login();
        ui = restore(marchCage());
        ranks = ranks(ui);
    }

    /**
     * Reads through its own connection; null when nothing is saved for the month, otherwise the
     * snames from rank 1 down.
     */
    private static String saved(String month) throws Exception {
        Obsavo db = obsavo();
        RankingInfo info = db.getRankingInfo(month(month));
        db.disconnect();
        return info == null ? null : order(info);
    }

    @Test
    public void saveAsksBeforeWritingAndBeforeOverwriting() throws Exception {
        // Gives ROK AMY BEN FIA JUF JUM SUB UNK; answering No must leave the database empty.
        edt(() -> ranks.slide(5, 0, null));
        click(ui, "Save Ranking to Obsavo");
        answer("Are you sure you want to save it to the database?", "No");
        assertNull(saved("2024-03-01"));
        click(ui, "Save Ranking to Obsavo");
        answer("Are you sure you want to save it to the database?", "Yes");
        answer("Ranking saved to Obsavo!", "OK");
        assertEquals("ROK AMY BEN FIA JUF JUM SUB UNK", saved("2024-03-01"));
        // Saved: closing asks nothing.
        click(ui, "Close Current Ranking");
        waitUntil(() -> Main._welcomeUI.isShowing());

        // A fresh restore keeps the sname order, which differs from the saved one, so the save
        // asks about overwriting and shows both orders.
        ui = restore(marchCage());
        click(ui, "Save Ranking to Obsavo");
        String question = answer("Do you want to overwrite the existing ranking?", "No");
        assertTrue(question, question.contains("ROK AMY BEN FIA JUF JUM SUB UNK\nYour ranking:\nAMY BEN FIA JUF JUM ROK SUB UNK"));
        assertEquals("ROK AMY BEN FIA JUF JUM SUB UNK", saved("2024-03-01"));
        click(ui, "Save Ranking to Obsavo");
        answer("Do you want to overwrite the existing ranking?", "Yes");
        answer("Ranking saved to Obsavo!", "OK");
        assertEquals("AMY BEN FIA JUF JUM ROK SUB UNK", saved("2024-03-01"));
    }

    @Test
    public void onlyWholeMonthsAreSaved() throws Exception {
        Cage march = marchCage();
        // The ranking ends on 2024-03-15, so it covers only part of the month and the save is
        // refused without writing.
        RankingIdentifier part = new RankingIdentifier(ALPHA, ALL, march.rankingId.startDate, Obsavo.xmlStringToDate("2024-03-15"));
        ui = restore(new Cage(part, march.interactionSpec, march.individuals, march.matrix));
        click(ui, "Save Ranking to Obsavo");
        answer("Cannot save to Obsavo", "OK");
        assertNull(saved("2024-03-01"));
    }

    @Test
    public void dumpWritesTheStateAndAsksBeforeOverwriting() throws Exception {
        File file = File.createTempFile("dump", ".xml");
        file.deleteOnExit();
        // Exchanges AMY and UNK, giving { 7, 1, 2, 3, 4, 5, 6, 0 }.
        edt(() -> ranks.swap(0, 7, null));
        click(ui, "Dump Ranker State to XML File");
        choose(file);
        // createTempFile has already made the file, so the chooser always asks to overwrite it.
        answer("Overwrite the existing file?", "Yes");
        answer("Ranker state successfully dumped.", "OK");
        assertArrayEquals(new int[] { 7, 1, 2, 3, 4, 5, 6, 0 }, Cage.loadFromXML(file).ranks.get());

        // The second swap returns to the sname order; answering No keeps the first dump in the
        // file, as the load shows.
        edt(() -> ranks.swap(0, 7, null));
        click(ui, "Dump Ranker State to XML File");
        choose(file);
        answer("Overwrite the existing file?", "No");
        assertArrayEquals(new int[] { 7, 1, 2, 3, 4, 5, 6, 0 }, Cage.loadFromXML(file).ranks.get());
        // Dumped means saved: closing asks nothing; the second swap came after it.
        click(ui, "Close Current Ranking");
        // The question appears because the model changed after the last dump; Yes lets the window
        // close.
        answer("This ranking has not been saved.", "Yes");
        waitUntil(() -> Main._welcomeUI.isShowing());
    }

    @Test
    public void printWritesTheMatrixAndTheStats() throws Exception {
        File file = File.createTempFile("print", ".txt");
        file.deleteOnExit();
        // With the History tab in front, the stats printed are still those of the order printed.
        edt(() -> find(ui, JTabbedPane.class, 0).setSelectedIndex(1));
        edt(() -> ranks.slide(5, 0, null));
        click(ui, "Print Ranker State to Text File");
        choose(file);
        answer("Overwrite the existing file?", "Yes");
        answer("File successfully printed.", "OK");
        String text = Files.readString(file.toPath());
        assertTrue(text, text.startsWith("Alpha ALL 2024-03-01~2024-03-31\nagonistic 2024-03-01~2024-03-31\n"));
        // Rows run in the printed order with 1-based ranks, X on the diagonal and dots for zero
        // counts; ROK's row shows 2 toward BEN, which is the count the matrix shows at (0, 2)
        // after the same slide.
        assertTrue(text, text.contains("ROK 1| X 1 2 . . . 1 .\nAMY 2| . X . 3 1 . . .\n"));
        // Matches the stats panel after the same slide, which drops the reversed pairs from 4 to
        // 2.
        assertTrue(text, text.contains("# pairs rev.: 2\n"));
        assertTrue(text, text.contains("Pairs with max. rev. distance: SUB (7) vs. ROK (1)\n"));
    }

    @Test
    public void closeAsksWhenUnsaved() throws Exception {
        edt(() -> ranks.swap(0, 1, null));
        click(ui, "Close Current Ranking");
        answer("This ranking has not been saved.", "No");
        // No keeps the ranking window open and the welcome window hidden.
        assertTrue(call(() -> ui.isShowing() && !Main._welcomeUI.isShowing()));
        click(ui, "Close Current Ranking");
        answer("This ranking has not been saved.", "Yes");
        // Yes disposes the window and clears Main._mainUI before the welcome window shows again.
        waitUntil(() -> Main._welcomeUI.isShowing() && !ui.isDisplayable() && Main._mainUI == null);
    }

    @Test
    public void exitAndClosingTheWindowAskWhenUnsaved() throws Exception {
        edt(() -> ranks.swap(0, 1, null));
        // A WINDOW_CLOSING event raises the same question as the menu item.
        close(ui);
        answer("This ranking has not been saved.", "No");
        assertTrue(call(() -> ui.isShowing()));
        close(ui);
        answer("This ranking has not been saved.", "Yes");
        waitUntil(() -> Main._welcomeUI.isShowing() && Main._mainUI == null);

        ui = restore(marchCage());
        Ranking restored = ranks(ui);
        edt(() -> restored.swap(0, 1, null));
        // exitStatus traps the System.exit call and reports its status, 0 here, while the JVM
        // keeps running.
        assertEquals(0, exitStatus(() -> {
            click(ui, "Exit");
            answer("This ranking has not been saved.", "Yes");
        }));
        assertFalse(call(() -> Main._db.isConnected()));
    }

    @Test
    public void viewMenuScalesTheFonts() throws Exception {
        // The first header cell's font gives the base size for every later comparison.
        float size = call(() -> find(ui, HeaderPanel.Cell.class, 0).getFont().getSize2D());
        click(ui, "Increase Font Size");
        click(ui, "Increase Font Size");
        // The clicks were queued on the event thread before this check, so they have run by the
        // time it passes; two increases give 1.1 × 1.1 = 1.21 times the base.
        waitUntil(() -> ui.isShowing());
        // Checks the first component of each listed class found in the window.
        for (Class<?> type : Main.CLASSES_WITH_CHANGABLE_FONT_SIZES) {
            Font font = call(() -> find(ui, type.asSubclass(java.awt.Component.class), 0).getFont());
            assertEquals(type.getName(), size * 1.21f, font.getSize2D(), 0.01f);
        }
        click(ui, "Decrease Font Size");
        click(ui, "Decrease Font Size");
        click(ui, "Decrease Font Size");
        waitUntil(() -> ui.isShowing());
        // Three decreases from 1.21 times leave 1.21 / 1.331, about 0.909 of the base, that is
        // size / 1.1.
        assertEquals(size / 1.1f, call(() -> find(ui, MainUI.RankLabel.class, 0).getFont().getSize2D()), 0.01f);
        click(ui, "Reset Font Size");
        waitUntil(() -> ui.isShowing());
        assertEquals(size, call(() -> find(ui, InteractionMatrixDisplay.DisplayEntry.class, 0).getFont().getSize2D()), 0.01f);
    }
}
