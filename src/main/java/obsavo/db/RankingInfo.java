package obsavo.db;

import java.util.Date;
import java.util.Vector;

/** Holds a ranking list
 */
public class RankingInfo extends RankingIdentifier {
  /** List of snames of individuals listed in this ranking list
   */
  public final Vector<String> snames;
  /** List of ranks of each corresponding individual in the name list
   */
  public final Vector<Integer> ranks;

  /** Constructor. The data vectors are copied.
   */
  public RankingInfo
    (Group group, RankType rankType, Date startDate, Date endDate,
     final Vector<String> snames, final Vector<Integer> ranks) {
    super (group, rankType, startDate, endDate);
    // snames and ranks are matched by index, and their lengths are not checked against each other.
    // Copying keeps later changes to the caller's vectors out of this list.
    this.snames = new Vector<String> (snames);
    this.ranks = new Vector<Integer> (ranks);
  }

  /** Constructor. Copy data arrays from RankingIdentifier plus rank data.
   */
  public RankingInfo
    (RankingIdentifier rid, final Vector<String> snames,
     final Vector<Integer> ranks) {
    // The superclass clones rid's dates, so this object does not share them with rid.
    super (rid.group, rid.rankType, rid.startDate, rid.endDate);
    this.snames = new Vector<String> (snames);
    this.ranks = new Vector<Integer> (ranks);
  }
}
