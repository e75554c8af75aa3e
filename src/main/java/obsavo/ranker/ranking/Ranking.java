/*
 * Holds an ordering of n items, where _ranks[p] is the item at position p. It starts as the
 * identity order 0..n-1 or as a caller-supplied order. Each of swap, slide and permute changes the
 * array in place. It then sends every registered listener an event that names the change and the
 * caller-given source object. Listeners are called from a snapshot array, so a listener may add or
 * remove listeners during notification without disturbing the loop.
 */
package obsavo.ranker.ranking;

import java.util.ArrayList;

public class Ranking {
	protected int[] _ranks;
	
	protected ArrayList<RankingChangedListener> _changedListeners;
	
	public Ranking(int n) {
		_ranks = new int[n];
		for (int i = 0; i < n; i++)
			_ranks[i] = i;
		
		_changedListeners = new ArrayList<RankingChangedListener>();
	}
	
	/**
	 * Entries are copied one by one. A repeated value trips the assert only when assertions are
	 * enabled. A value outside 0..n-1 throws ArrayIndexOutOfBoundsException when it indexes seen.
	 */
	public Ranking(int[] ranks) {
		this(ranks.length);
		boolean[] seen = new boolean[ranks.length];
		for (int i = 0; i < seen.length; i++)
			seen[i] = false;
		for (int i = 0; i < ranks.length; i++) {
			_ranks[i] = ranks[i];
			assert(!seen[_ranks[i]]);
			seen[_ranks[i]] = true;
		}
	}
	
	public void addChangedListener(RankingChangedListener listener) {
		_changedListeners.add(listener);
	}
	
	public void removeChangedListener(RankingChangedListener listener) {
		_changedListeners.remove(listener);
	}
	
	public int size() {
		return _ranks.length;
	}
	
	public int get(int i) {
		return _ranks[i];
	}
	
	/**
	 * Returns a copy, so callers cannot change the order without going through a method that fires
	 * events.
	 */
	public int[] get() {
		return _ranks.clone();
	}
	
	public void swap(int i, int j, Object swapper) {
		if (i == j)
			return;
		
		int tmp = _ranks[i];
		_ranks[i] = _ranks[j];
		_ranks[j] = tmp;
		
		for (RankingChangedListener listener :
			_changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]))
		{
			listener.rankingChanged(new RankingChangeEvent.Swap(swapper, this, i, j));
		}
	}
	
	/**
	 * Moves one item and shifts the items in between by one place. For example, [a,b,c,d] with
	 * slide(0,2) becomes [b,c,a,d], and slide(2,0) turns that back into [a,b,c,d].
	 */
	public void slide(int from, int to, Object slider) {
		if (from == to)
			return;
		
		int tmp = _ranks[from];
		if (from > to) {
			for (int i = from; i > to; i--)
				_ranks[i] = _ranks[i-1];
		} else {
			for (int i = from; i < to; i++)
				_ranks[i] = _ranks[i+1];
		}
		_ranks[to] = tmp;
		
		for (RankingChangedListener listener :
			_changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]))
		{
			listener.rankingChanged(new RankingChangeEvent.Slide(slider, this, from, to));
		}
	}
	
	public void permute(int []newRanks, Object permuter) {
		// The old order is kept so the event can report both states. The event's after field is
		// the caller's newRanks array itself.
		int[] before = _ranks.clone();
		for (int i = 0; i < _ranks.length; i++)
			_ranks[i] = newRanks[i];
		
		for (RankingChangedListener listener :
			_changedListeners.toArray(new RankingChangedListener[_changedListeners.size()]))
		{
			listener.rankingChanged(new RankingChangeEvent.Permute(permuter, this, before, newRanks));
		}
	}
}
