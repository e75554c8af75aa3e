/*
 * Describes a single change to a Ranking for its listeners. Every event carries the object that
 * asked for the change and the Ranking itself. Each subclass also records the data for its kind of
 * change: the two swapped positions, the from and to positions of a slide, or the whole order
 * before and after a permute. Each toString prints positions and items 1-based.
 */
package obsavo.ranker.ranking;

public abstract class RankingChangeEvent {
	public final Object source;
	
	public final Ranking ranks;
	
	public RankingChangeEvent(Object source, Ranking ranks) {
		this.source = source;
		this.ranks = ranks;
	}
	
	public static class Swap extends RankingChangeEvent {
		public final int i;
		public final int j;
		
		public Swap(Object swapper, Ranking ranks, int i, int j) {
			super(swapper, ranks);
			this.i = i;
			this.j = j;
		}
		
		public String toString() {
			// Positions are stored 0-based but printed 1-based, so Swap(..., 0, 2) prints SWAP(1,
			// 3).
			return "SWAP(" + (i+1) +", " + (j+1) + ")";
		}
	}
	
	public static class Slide extends RankingChangeEvent {
		public final int from;
		public final int to;
		
		public Slide(Object slider, Ranking ranks, int from, int to) {
			super(slider, ranks);
			this.from = from;
			this.to = to;
		}
		
		public String toString() {
			return "SLIDE(" + (from+1) + "->" + (to+1) + ")";
		}
	}
	
	public static class Permute extends RankingChangeEvent {
		/**
		 * Full copies of the order, holding the item at each position before and after the change.
		 */
		public final int[] before;
		public final int[] after;
		
		public Permute(Object permuter, Ranking ranks,
			int[] before, int[] after) {
			
			super(permuter, ranks);
			
			this.before = before;
			this.after = after;
		}
		
		public String toString() {
			// Builds the text with plain concatenation. For example, before [0,1,2] and after
			// [2,0,1] print PERMUTE([1, 2, 3] -> [3, 1, 2]).
			String s = "PERMUTE([";
			for (int i = 0; i < before.length; i++) {
				if (i > 0)
					s += ", ";
				s += (before[i]+1);
			}
			s += "] -> [";
			for (int i = 0; i < after.length; i++) {
				if (i > 0)
					s += ", ";
				s += (after[i]+1);
			}
			s += "])";
			return s;
		}
	}
}
