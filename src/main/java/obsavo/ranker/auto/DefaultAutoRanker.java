/*
 * Sorts a cage's ranking into a default order and returns it as a new array. The ranking is a list
 * of indices into cage.individuals, and it is copied before sorting, so cage.ranks is left as it
 * was. Individuals are grouped first by their classification on the ranking's start date, in the
 * order set by the static table. Within a group, adult males sort by birth (youngest first),
 * juveniles and unknowns sort by birth (oldest first), and adult females sort by sname alone. Any
 * remaining tie is broken by sname.
 */
package obsavo.ranker.auto;

import obsavo.db.Individual;
import obsavo.db.Individual.IndividualClassification;
import obsavo.ranker.Cage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;

public class DefaultAutoRanker {
	
	/**
	 * A lower value sorts earlier, so every adult male comes before every subadult male, who comes
	 * before every adult female.
	 */
	private static final EnumMap<IndividualClassification,Integer> INDIVIDUAL_CLASSIFICATION_ORDER
		= new EnumMap<IndividualClassification,Integer>(IndividualClassification.class);
	
	static {
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.ADULT_MALE, 0);
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.SUBADULT_MALE, 1);
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.ADULT_FEMALE, 2);
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.JUV_MALE, 3);
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.JUV_FEMALE, 4);
		INDIVIDUAL_CLASSIFICATION_ORDER.put(IndividualClassification.UNKNOWN, 5);
	}
	
	public static int[] rank(final Cage cage) {
		// Arrays.sort with a Comparator only accepts object arrays, so the indices are boxed into
		// Integer before sorting.
		Integer[] newRank = new Integer[cage.ranks.size()];
		for (int i = 0; i < cage.ranks.size(); i++)
			newRank[i] = cage.ranks.get(i);
		
		Arrays.sort(newRank, new Comparator<Integer>() {
			@Override
			public int compare(Integer i, Integer j) {
				Individual a = cage.individuals[i];
				Individual b = cage.individuals[j];
				// The same individual compared with itself is equal, which skips the date and name
				// checks.
				if (a == b)
					return 0;
				// Classification is taken at the ranking's start date, so one individual can fall
				// into different groups in rankings with different start dates.
				Date rankDate = cage.rankingId.startDate;
				
				IndividualClassification ac = a.getClassification(rankDate);
				IndividualClassification bc = b.getClassification(rankDate);
				
				if (ac == bc) {
					// An adult male born after another sorts before him. Two males born at the
					// same moment are ordered by sname.
					if (ac == IndividualClassification.ADULT_MALE) {
						// younger ranks higher
						if (a.birth.before(b.birth))
							return 1;
						if (a.birth.after(b.birth))
							return -1;
						return a.sname.compareTo(b.sname);
					} else if (ac == IndividualClassification.ADULT_FEMALE) {
						return a.sname.compareTo(b.sname);
					} else {
						// older ranks higher
						if (a.birth.before(b.birth))
							return -1;
						if (a.birth.after(b.birth))
							return 1;
						return a.sname.compareTo(b.sname);
					}
				} else {
					// Different groups are ordered only by their table position, and birth dates
					// are never compared across groups.
					return INDIVIDUAL_CLASSIFICATION_ORDER.get(ac).compareTo(
							INDIVIDUAL_CLASSIFICATION_ORDER.get(bc));
				}
			}
		});
		
		// The sorted indices are unboxed into the primitive array the caller receives.
		int[] newIntRank = new int[newRank.length];
		for (int i = 0; i < newRank.length; i++)
			newIntRank[i] = newRank[i];
		return newIntRank;
	}

}
