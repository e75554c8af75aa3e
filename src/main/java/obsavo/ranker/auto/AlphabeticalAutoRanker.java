/*
 * Sorts the indices 0 to n-1 of cage.individuals by sname and unboxes them, so element k is the
 * index at rank k; for snames BEN, AMY, FIA it returns 1, 0, 2.
 */
package obsavo.ranker.auto;

import obsavo.ranker.Cage;

import java.util.Arrays;
import java.util.Comparator;

public class AlphabeticalAutoRanker {

	/**
	 * Returns the indices into cage.individuals ordered by sname, in the form that
	 * DefaultAutoRanker.rank returns.
	 */
	public static int[] rank(final Cage cage) {
		Integer[] newRank = new Integer[cage.individuals.length];
		for (int i = 0; i < newRank.length; i++)
			newRank[i] = i;

		// Sorting objects is stable, so equal snames keep their index order.
		Arrays.sort(newRank, new Comparator<Integer>() {
			@Override
			public int compare(Integer i, Integer j) {
				return cage.individuals[i].sname.compareTo(cage.individuals[j].sname);
			}
		});

		int[] newIntRank = new int[newRank.length];
		for (int i = 0; i < newRank.length; i++)
			newIntRank[i] = newRank[i];
		return newIntRank;
	}

}
