/*
 * Wraps an Individual record as a Header. getText gives the short sname label. getToolTipText
 * builds an HTML string from the inherited fields: it always lists sname, name, bioId and birth,
 * and adds each other field only when it is non-null, with dates formatted through
 * Obsavo.dateToString.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Individual;

/**
 * Tooltip for each animal
 */
public class IndividualHeader extends Individual implements Header {

  public IndividualHeader(Individual indiv) {
    super(indiv);
  }

  /**
   * @see Header#getToolTipText()
   */
  public String getToolTipText() {
    StringBuffer sb = new StringBuffer();
    // The html prefix makes Swing render the b and br tags in the tooltip as markup rather than
    // literal text.
    sb.append("<html>");
    sb.append("<b>" + sname + "</b>" + " (" + name + ")");
    sb.append("<br>bioId: " + bioId);
    if (pid != null)
      sb.append("<br>pid: " + pid);
    sb.append("<br>birth: " + Obsavo.dateToString(birth));
    if (bStatus != null)
      sb.append("<br>bStatus: " + bStatus);
    if (sex != null)
      sb.append("<br>sex: " + sex);
    if (matGrp != null)
      sb.append("<br>matGrp: " + matGrp);
    if (statDate != null)
      sb.append("<br>statDate: " + Obsavo.dateToString(statDate));
    if (status != null)
      sb.append("<br>status: " + status);
    if (dCause != null)
      sb.append("<br>dCause: " + dCause);
    if (dCauseConfidence != null)
      sb.append("<br>dCauseConfidence: " + dCauseConfidence);
    if (matured != null)
      sb.append("<br>matured: " + Obsavo.dateToString(matured));
    if (ranked != null)
      sb.append("<br>ranked: " + Obsavo.dateToString(ranked));
    sb.append("</html>");
    return sb.toString();
  }

  /**
   * @see Header#getText()
   */
  public String getText() {
    return sname;
  }

}
