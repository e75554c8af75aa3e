/*
 * Callback that a Ranking calls after each swap, slide or permute, passing the event.
 */
package obsavo.ranker.ranking;

public interface RankingChangedListener {
	public void rankingChanged(RankingChangeEvent e);
}
