package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Reorders a cage's ranking to agree with a ranking from Obsavo, after showing both rankings and
 * the result to the user.
 */
public class IncorporatorUI
{
    public static void incorporate (Component parent, String title, Cage cage, RankingInfo existingRankingInfo,
                                    boolean silentIfSameIndividuals)
    {
        // referenceRanks and targetRanks hold indices into their sname vectors, listed from the
        // best rank down.
        final Vector<String> referenceSnames = existingRankingInfo.snames;
        final Vector<Integer> referenceRanks = existingRankingInfo.ranks;

        final Vector<String> targetSnames = new Vector<String>(cage.individuals.length);
        for (int i = 0; i < cage.individuals.length; i++)
            targetSnames.add(cage.individuals[i].sname);
        final Vector<Integer> targetRanks = new Vector<Integer>(cage.ranks.size());
        for (int i = 0; i < cage.ranks.size(); i++)
            targetRanks.add(cage.ranks.get(i));

        int[] targetIndividualToNewRank = new int[targetSnames.size()];
        for (int i = 0; i < targetIndividualToNewRank.length; i++)
            targetIndividualToNewRank[i] = -1;

        // Individuals found in both rankings take new ranks 0..numCommonIndividuals-1 in Obsavo
        // order. Matching is by sname and takes the first match in the cage.
        int numCommonIndividuals = 0;
        for (int i = 0; i < referenceRanks.size(); i++)
        {
            int targetIndividualIndex = targetSnames.indexOf(referenceSnames.get(referenceRanks.get(i)));
            if (targetIndividualIndex != -1)
            {
                targetIndividualToNewRank[targetIndividualIndex] = numCommonIndividuals;
                ++numCommonIndividuals;
            }
        }

        // The rest keep their relative cage order and follow the common ones. E.g. Obsavo ranking
        // A B C D and cage ranking D X B give B→0, D→1, X→2, so the result is B D X.
        int numRemainingTargetIndividuals = 0;
        for (int i = 0; i < targetRanks.size(); i++)
        {
            int individualIndex = targetRanks.get(i);
            if (targetIndividualToNewRank[individualIndex] == -1)
            {
                targetIndividualToNewRank[individualIndex] = numCommonIndividuals + numRemainingTargetIndividuals;
                ++numRemainingTargetIndividuals;
            }
        }

        // Holds only if targetRanks lists each cage individual exactly once.
        assert((numCommonIndividuals + numRemainingTargetIndividuals) == targetSnames.size());

        // Inverts the map so that newRanks[rank] is an individual index, the form permute takes.
        int[] newRanks = new int[targetRanks.size()];
        for (int i = 0; i < targetIndividualToNewRank.length; i++)
            newRanks[targetIndividualToNewRank[i]] = i;

        // True when every cage individual is in the Obsavo ranking, even if Obsavo also ranks
        // others.
        boolean sameIndividuals = (numRemainingTargetIndividuals == 0);
        if (!sameIndividuals || !silentIfSameIndividuals)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<html>");
            buffer.append("Ranking for " + existingRankingInfo.rankType.type + ":" + existingRankingInfo.group.name +
                          " on " + Obsavo.dateToString(existingRankingInfo.startDate) + " from Obsavo:<br>");
            for (int i = 0; i < referenceRanks.size(); i++)
            {
                String sname = referenceSnames.get(referenceRanks.get(i));
                String output = sname;
                if (targetSnames.contains(sname))
        		    output = "<b><i>" + output + "</i></b>";
                buffer.append(output);
        	    buffer.append((i == referenceRanks.size() - 1) ? "<br>" : " ");
            }
            buffer.append("Your ranking:<br>");
            for (int i = 0; i < targetRanks.size(); i++)
            {
                String sname = targetSnames.get(targetRanks.get(i));
                String output = sname;
                if (targetIndividualToNewRank[targetRanks.get(i)] < numCommonIndividuals)
                    output = "<b><i>" + output + "</i></b>";
                buffer.append(output);
                buffer.append((i == targetRanks.size() - 1) ? "<br>" : " ");
            }
            buffer.append("Your ranking will be changed to:<br>");
            for (int i = 0; i < newRanks.length; i++)
            {
        	    String sname = targetSnames.get(newRanks[i]);
                String output = sname;
                if (i < numCommonIndividuals)
        		    output = "<b><i>" + output + "</i></b>";
                buffer.append(output);
        	    buffer.append((i == newRanks.length - 1) ? "<br>" : " ");
            }
            buffer.append("Do you wish to proceed?");
            buffer.append("</html>");

            String[] options = {"Yes", "No"};
            int n = JOptionPane.showOptionDialog(parent, buffer.toString(), title,
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE, null,
                                                 options, options[0]);
            // Any answer but Yes, closing the dialog too, leaves cage.ranks unchanged.
            if (n != JOptionPane.YES_OPTION)
                return;
        }

        cage.ranks.permute(newRanks, null);
    }
}
