/*
 * Checks Obsavo against a sample database, each test starting after Gui.clearRanks with a new
 * connection from Gui.obsavo that is closed after it. The tests cover reading individuals with
 * every field, counting one interaction class over one period into a matrix, writing, replacing
 * and reading rankings, finding the latest saved ranking date, and dumping a cage to XML and
 * loading it back.
 */
package obsavo.db;

import static org.junit.Assert.*;

import obsavo.ranker.Cage;
import obsavo.ranker.Gui;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Obsavo on the sample database that stubs/obsavo-db.sh makes from the shipped schema. */
public class ObsavoTest {

    private Obsavo db;

    @Before
    public void connect() throws Exception {
        Gui.clearRanks();
        db = Gui.obsavo();
    }

    @After
    public void disconnect() throws Exception {
        db.disconnect();
    }

    @Test
    public void individualsAreReadWithEveryField() throws Exception {
        // In December 2023 OLD is still a member: it left on the 31st.
        Individual[] inds = db.getIndividuals(Gui.month("2023-12-01"));
        // The loop leaves a trailing space, so the expected string ends with one; the assertion
        // also fixes the array's order by sname.
        String snames = "";
        for (Individual i : inds) snames += i.sname + " ";
        assertEquals("AMY BEN FIA JUF JUM OLD ROK SUB UNK ", snames);

        // Index 5 is OLD in the order asserted above, and index 6, used below, is ROK.
        Individual old = inds[5];
        assertEquals(Integer.valueOf(109), old.bioId);
        assertEquals("Oldie", old.name);
        assertNull(old.pid);
        assertEquals("2001-03-03", Obsavo.dateToString(old.birth));
        // BigDecimal.equals also compares scale, so the value must read back with one decimal
        // place; new BigDecimal("1") would not equal it.
        assertEquals(new BigDecimal("1.0"), old.bStatus);
        assertEquals(Character.valueOf('F'), old.sex);
        assertEquals(new BigDecimal(1), old.matGrp);
        assertEquals("2023-12-31", Obsavo.dateToString(old.statDate));
        assertEquals(Integer.valueOf(1), old.status);
        assertEquals(Integer.valueOf(2), old.dCause);
        assertEquals(Integer.valueOf(1), old.dCauseNatureConfidence);
        assertEquals(Integer.valueOf(3), old.dCauseAgentConfidence);
        assertEquals("2005-07-01", Obsavo.dateToString(old.entrydate));
        assertEquals(Character.valueOf('I'), old.entrytype);
        assertEquals("2006-01-01", Obsavo.dateToString(old.matured));
        assertNull(old.ranked);
        assertEquals("2019-02-01", Obsavo.dateToString(inds[6].ranked));
        // Missing values stay null rather than reading as 0.
        assertNull(inds[8].bStatus);
        assertNull(inds[8].sex);
    }

    @Test
    public void matrixCountsOneClassInOnePeriod() throws Exception {
        // Rows are actors and columns recipients, both in the order of the comment below, in which
        // OLD no longer appears.
        Cage cage = Gui.marchCage();
        // AMY BEN FIA JUF JUM ROK SUB UNK
        assertEquals(3, cage.matrix[0][2]);   // AMY->FIA: two DSP and a CHS
        assertEquals(1, cage.matrix[5][6]);   // ROK->SUB: the February one is left out
        assertEquals(0, cage.matrix[0][5]);   // AMY->ROK: grooming is affiliative
        assertEquals(2, cage.matrix[5][1]);   // ROK->BEN: the April one is left out
    }

    @Test
    public void rankingIsWrittenReadInRankOrderAndReplaced() throws Exception {
        RankingIdentifier march = Gui.month("2024-03-01");
        Individual[] inds = db.getIndividuals(march);
        assertNull(db.getRankingInfo(march));

        // Each entry is an index into inds by rank: 5, 1, 6 put inds[5] ROK first, then BEN and
        // SUB, as the next line reads back.
        db.writeRankingInfo(march, inds, new int[] { 5, 1, 6, 0, 2, 4, 3, 7 });
        assertEquals("ROK BEN SUB AMY FIA JUM JUF UNK", Gui.order(db.getRankingInfo(march)));
        // Writing the same month again replaces the earlier rows, so eight names are read back
        // rather than sixteen.
        db.writeRankingInfo(march, inds, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 });
        RankingInfo info = db.getRankingInfo(march);
        assertEquals(8, info.snames.size());
        assertEquals("AMY BEN FIA JUF JUM ROK SUB UNK", Gui.order(info));

        // Rows stored out of rank order, as another program may leave them, still read in order.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/obsavo_test", "postgres", "postgres")) {
            // The rows go in with last values 2, 3, 1 and are read back ordered by that value.
            c.createStatement().executeUpdate("INSERT INTO ranks VALUES ('2024-04-01', 1, 'ALL', 'SUB', 2), ('2024-04-01', 1, 'ALL', 'ROK', 3), ('2024-04-01', 1, 'ALL', 'AMY', 1)");
        }
        assertEquals("AMY SUB ROK", Gui.order(db.getRankingInfo(Gui.month("2024-04-01"))));

        // Only whole months are kept.
        assertNull(db.getRankingInfo(new RankingIdentifier(Gui.ALPHA, Gui.ALL, march.startDate, Obsavo.xmlStringToDate("2024-03-30"))));
    }

    @Test
    public void latestSavedDateIsTheLastOnOrBeforeTheStart() throws Exception {
        // Nothing is saved on or before April at this point, so null is returned.
        assertNull(db.getLatestRankingDateSaved(Gui.month("2024-04-01")));
        Individual[] inds = db.getIndividuals(Gui.month("2024-02-01"));
        int[] order = new int[inds.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        db.writeRankingInfo(Gui.month("2024-02-01"), inds, order);
        db.writeRankingInfo(Gui.month("2024-05-01"), inds, order);
        // May lies after the April start, so February is the latest on or before it; a save on the
        // start day itself counts, as the next line shows.
        assertEquals("2024-02-01", Obsavo.dateToString(db.getLatestRankingDateSaved(Gui.month("2024-04-01"))));
        assertEquals("2024-05-01", Obsavo.dateToString(db.getLatestRankingDateSaved(Gui.month("2024-05-01"))));
        // The group with gid 2 has nothing saved, so the lookup is limited to the identifier's
        // group.
        assertNull(db.getLatestRankingDateSaved(new RankingIdentifier(new Group(new BigDecimal(2), "Beta"), Gui.ALL, Obsavo.xmlStringToDate("2024-05-01"))));
    }

    @Test
    public void groupRankTypeAndInteractionSpecSurviveAnXmlDump() throws Exception {
        Cage cage = Gui.marchCage();
        File file = File.createTempFile("cage", ".xml");
        file.deleteOnExit();
        cage.dumpToXML(file);
        Cage loaded = Cage.loadFromXML(file);

        assertEquals(new BigDecimal(1), loaded.rankingId.group.gid);
        assertEquals("Alpha", loaded.rankingId.group.name);
        assertEquals("ALL", loaded.rankingId.rankType.type);
        assertEquals("All members of the group", loaded.rankingId.rankType.descr);
        assertEquals(cage.rankingId.toString(), loaded.rankingId.toString());
        assertEquals("agonistic 2024-03-01~2024-03-31", loaded.interactionSpec.toString());
        // The loaded identifiers still select the same rows.
        assertEquals(8, db.getIndividuals(loaded.rankingId).length);
        // assertArrayEquals compares the nested rows element by element, so any differing count
        // fails.
        assertArrayEquals(cage.matrix, db.getInteractionMatrix(loaded.rankingId, loaded.interactionSpec, db.getIndividuals(loaded.rankingId)));
    }
}
