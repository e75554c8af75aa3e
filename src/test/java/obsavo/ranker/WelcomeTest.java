/*
 * Drives the welcome window through Main's own listeners: the login form with a refused and an
 * accepted port, aborting the login, the create form with a saved earlier ranking and a bad date,
 * restoring dumped, broken and indented XML files, the About window and Exit. setUp empties the
 * ranks table and restarts the program, which also disconnects Main._db, so each test that needs
 * the database calls login or fills in the login form itself.
 */
package obsavo.ranker;

import static obsavo.ranker.Gui.*;
import static org.junit.Assert.*;

import obsavo.db.Obsavo;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The welcome window's buttons, the login and the create form, through Main's own listeners. */
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        clearRanks();
        start();
    }

    /** Fills in the create form for Alpha, ALL and agonistic, with the given ranking start. */
    private static JFrame create(String start, String end) throws Exception {
        click(Main._welcomeUI, "Create/load ranking from Obsavo");
        JFrame form = window(JFrame.class, "Create Ranking");
        edt(() -> {
            // Index 1 of the second combo box is read as Alpha's ALL ranking.
            find(form, JComboBox.class, 1).setSelectedIndex(1);   // ADF, ALL
            find(form, JComboBox.class, 2).setSelectedItem("agonistic");
            // The four text fields hold the ranking's start and end, then the interaction spec's
            // start and end.
            String[] dates = { start, end, "2024-03-01", "2024-03-31" };
            for (int i = 0; i < 4; i++)
                find(form, JTextField.class, i).setText(dates[i]);
        });
        click(form, "Create");
        return form;
    }

    @Test
    public void loginThenCreateOpensTheRankingWindow() throws Exception {
        click(Main._welcomeUI, "Create/load ranking from Obsavo");
        // Nothing answers on port 1, so the error names localhost:1 and the login window stays
        // open with no connection.
        JFrame login = connect("1");
        assertTrue(answer("refused", "OK").contains("localhost:1"));
        assertTrue(call(() -> login.isShowing() && !Main._db.isConnected()));

        connect("5432");
        JFrame form = window(JFrame.class, "Create Ranking");
        // Disposing the form that the login opened lets create reopen it through the welcome
        // button, now without a login.
        edt(() -> form.dispose());
        assertTrue(call(() -> Main._db.isConnected() && !login.isShowing()));

        create("2024-03-01", "2024-03-31");
        waitUntil(() -> Main._mainUI != null && Main._mainUI.isShowing());
        MainUI ui = call(() -> Main._mainUI);
        // The title joins the ranking's group, type and dates with the interaction type and its
        // dates.
        assertEquals("Alpha ALL 2024-03-01~2024-03-31; agonistic 2024-03-01~2024-03-31", call(() -> ui.getTitle()));
        assertEquals("AMY BEN FIA JUF JUM ROK SUB UNK", order(ui));
        // Entry 2 is row 0, column 2, AMY toward FIA, the same 3 the ranking tests read.
        assertEquals("3", call(() -> find(ui, InteractionMatrixDisplay.DisplayEntry.class, 2).getText()));
        assertFalse(call(() -> Main._welcomeUI.isShowing()));
    }

    @Test
    public void abortingTheLoginLeavesTheWelcomeWindow() throws Exception {
        click(Main._welcomeUI, "Create/load ranking from Obsavo");
        // Abort closes the login without connecting and without opening the create form.
        click(window(JFrame.class, "Database Login"), "Abort");
        waitUntil(() -> !Main._loginUI.isShowing());
        assertTrue(call(() -> Main._welcomeUI.isShowing() && !Main._db.isConnected()));
        assertFalse(showing(JFrame.class, "Create Ranking"));
    }

    @Test
    public void createStartsFromTheLatestSavedRanking() throws Exception {
        Obsavo db = obsavo();
        // Saves February with March's eight individuals as ROK BEN SUB AMY FIA JUM JUF UNK,
        // indices 5, 1, 6, 0, 2, 4, 3, 7.
        db.writeRankingInfo(month("2024-02-01"), db.getIndividuals(month("2024-03-01")), new int[] { 5, 1, 6, 0, 2, 4, 3, 7 });
        db.disconnect();
        login();
        create("2024-03-01", "2024-03-31");
        waitUntil(() -> Main._mainUI != null);
        // The same individuals: applied without a question.
        assertEquals("ROK BEN SUB AMY FIA JUM JUF UNK", order(call(() -> Main._mainUI)));
    }

    @Test
    public void aBadDateKeepsTheFormOpen() throws Exception {
        login();
        // An end date of "March" cannot be parsed; the error leaves the form open and no ranking
        // window.
        JFrame form = create("2024-03-01", "March");
        assertTrue(answer("'March' is not formatted correctly as a date", "OK").length() > 0);
        assertTrue(call(() -> form.isShowing() && Main._mainUI == null));
        click(form, "Cancel");
        waitUntil(() -> !form.isShowing());
    }

    @Test
    public void restoreOpensTheDumpedCage() throws Exception {
        Cage cage = marchCage();
        // The slide is made before restore dumps the cage, so the dumped file holds ROK first.
        cage.ranks.slide(5, 0, null);
        MainUI ui = restore(cage);
        assertEquals("ROK AMY BEN FIA JUF JUM SUB UNK", order(ui));
        assertFalse(call(() -> Main._welcomeUI.isShowing()));
        // Restored means saved: closing asks nothing.
        click(ui, "Close Current Ranking");
        waitUntil(() -> Main._welcomeUI.isShowing() && Main._mainUI == null);

        File broken = File.createTempFile("broken", ".xml");
        broken.deleteOnExit();
        // The start date cannot be parsed, so the restore reports it and stays on the welcome
        // window.
        Files.writeString(broken.toPath(), "<ranking><rankingId startDate=\"someday\" endDate=\"2024-03-31\"/></ranking>");
        click(Main._welcomeUI, "Restore ranker state from XML file");
        choose(broken);
        answer("'someday' is not formatted correctly as a date", "OK");
        assertTrue(call(() -> Main._welcomeUI.isShowing() && Main._mainUI == null));

        // An indented file, with line breaks between the elements, restores the same.
        File indented = File.createTempFile("indented", ".xml");
        indented.deleteOnExit();
        cage.dumpToXML(indented);
        // Puts a line break and two spaces between every pair of adjacent elements.
        Files.writeString(indented.toPath(), Files.readString(indented.toPath()).replace("><", ">\n  <"));
        assertEquals("ROK AMY BEN FIA JUF JUM SUB UNK", order(restore(indented)));
    }

    @Test
    public void aboutIsShownFromTheWelcomeWindowAndTheHelpMenu() throws Exception {
        click(Main._welcomeUI, "About");
        waitUntil(() -> Main._aboutUI.isShowing());
        click(Main._aboutUI, "OK");
        waitUntil(() -> !Main._aboutUI.isShowing());
        // button also searches the ranking window's menu bar, which holds the Help menu's About
        // item.
        click(restore(marchCage()), "About");
        waitUntil(() -> Main._aboutUI.isShowing());
    }

    @Test
    public void exitDisconnectsAndEndsTheProgram() throws Exception {
        login();
        // The Exit button ends the program with status 0 and disconnects the database first.
        assertEquals(0, exitStatus(() -> click(Main._welcomeUI, "Exit")));
        assertFalse(call(() -> Main._db.isConnected()));
        // Closing the welcome window exits too.
        assertEquals(0, exitStatus(() -> close(Main._welcomeUI)));
    }
}
