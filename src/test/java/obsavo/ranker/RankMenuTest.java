package obsavo.ranker;

import static obsavo.ranker.Gui.*;
import static org.junit.Assert.*;

import obsavo.db.Obsavo;
import obsavo.ranker.ranking.Ranking;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** Rank > Alphabetical, Default Rules and Load/Incorporate, in a ranking window that Main opened. */
public class RankMenuTest {

    private MainUI ui;
    private Ranking ranks;

    @Before
    public void setUp() throws Exception {
        clearRanks();
        start();
        Cage cage = marchCage();
        // AMY BEN FIA JUF JUM ROK SUB UNK, reversed.
        cage.ranks.permute(new int[] { 7, 6, 5, 4, 3, 2, 1, 0 }, null);
        ui = restore(cage);
        ranks = ranks(ui);
    }

    @Test
    public void alphabeticalAndDefaultRulesOrderEveryClassification() throws Exception {
        click(ui, "Alphabetical");
        waitUntil(() -> ranks.get()[0] == 0);
        assertEquals("AMY BEN FIA JUF JUM ROK SUB UNK", order(ui));
        // On 2024-03-01: adult males, younger first; the subadult male; adult females by sname;
        // the juvenile male; the juvenile female; the one of unknown sex.
        click(ui, "Default Rules");
        waitUntil(() -> ranks.get()[0] == 1);
        assertEquals("BEN ROK SUB AMY FIA JUM JUF UNK", order(ui));
    }

    @Test
    public void loadIncorporatesASavedRankingAfterLogin() throws Exception {
        Obsavo db = obsavo();
        // Saved without UNK, who then follows the others.
        db.writeRankingInfo(month("2024-03-01"), db.getIndividuals(month("2024-03-01")), new int[] { 5, 1, 6, 0, 2, 4, 3 });
        db.disconnect();

        click(ui, "Load/Incorporate from Obsavo");
        connect("5432");
        JFrame load = window(JFrame.class, "Load");
        assertEquals("2024-03-01", call(() -> find(load, JTextField.class, 0).getText()));
        click(load, "Load");
        String question = answer("Do you wish to proceed?", "No");
        assertTrue(question, question.contains("Your ranking will be changed to:<br><b><i>ROK</i></b> <b><i>BEN</i></b>"));
        assertEquals("UNK SUB ROK JUM JUF FIA BEN AMY", order(ui));
        // Closing the question without an answer changes nothing either.
        click(ui, "Load/Incorporate from Obsavo");
        click(window(JFrame.class, "Load"), "Load");
        JDialog dialog = window(JDialog.class, "Do you wish to proceed?");
        close(dialog);
        waitUntil(() -> !dialog.isShowing());
        assertEquals("UNK SUB ROK JUM JUF FIA BEN AMY", order(ui));

        click(ui, "Load/Incorporate from Obsavo");
        click(window(JFrame.class, "Load"), "Load");
        answer("Do you wish to proceed?", "Yes");
        waitUntil(() -> ranks.get()[0] == 5);
        assertEquals("ROK BEN SUB AMY FIA JUM JUF UNK", order(ui));
    }

    @Test
    public void aMonthWithNothingSavedOrABadDateChangesNothing() throws Exception {
        login();
        click(ui, "Load/Incorporate from Obsavo");
        JFrame load = window(JFrame.class, "Load");
        // Nothing saved: the cage's own start.
        assertEquals("2024-03-01", call(() -> find(load, JTextField.class, 0).getText()));
        click(load, "Load");
        answer("No ranking is saved for the month starting 2024-03-01.", "OK");
        edt(() -> find(load, JTextField.class, 0).setText("March"));
        click(load, "Load");
        answer("'March' is not formatted correctly as a date", "OK");
        assertTrue(call(() -> load.isShowing()));
        assertEquals("UNK SUB ROK JUM JUF FIA BEN AMY", order(ui));
        click(load, "Cancel");
        waitUntil(() -> !load.isShowing());
    }
}
