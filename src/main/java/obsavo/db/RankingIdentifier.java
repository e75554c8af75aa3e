package obsavo.db;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Holds information to identify a ranking lists
 */
public class RankingIdentifier {
  /** Group this ranking list belongs to
   */
  public final Group group;
  /** Ranking type of this ranking list
   */
  public final RankType rankType;
  /** Start date of this ranking list
   */
  public final Date startDate;
  /** End date of this ranking list
   */
  public final Date endDate;

  /** Constructor
   */
  public RankingIdentifier
    (Group group, RankType rankType, Date startDate, Date endDate) {
    this.group = group;
    this.rankType = rankType;
    // The dates are cloned so that later changes to the caller's Date objects cannot alter this
    // identifier. Both dates must be non-null.
    this.startDate = (Date)startDate.clone();
    this.endDate = (Date)endDate.clone();
  }

  /** Constructor which automatically determines the last day of the month when
      given a datetime 
   */
  public RankingIdentifier
    (final Group group, final RankType rankType, final Date startDate) {
    this.group = group;
    this.rankType = rankType;
    this.startDate = (Date)startDate.clone();
    // startDate must be non-null. Only startDate is cloned here, and endDate is whatever
    // endOfMonth returns.
    this.endDate = Obsavo.endOfMonth (startDate);
  }

  /** Returns a human-readable string representation
   */
  public String toString() {
    return group.name + " " + rankType.type + " " +
      Obsavo.dateToString(startDate) + "~" + Obsavo.dateToString(endDate);
  }

  /** Convert to XML representation
   */
  public Element toXML (final Document doc) {
    Element elem = doc.createElement("rankingId");
    elem.setAttribute("startDate", Obsavo.dateToXMLString(startDate));
    elem.setAttribute("endDate", Obsavo.dateToXMLString(endDate));
    elem.appendChild (rankType.toXML(doc));
    elem.appendChild (group.toXML(doc));

    return elem;
  }

  /** Load from XML representation
   */
  public static RankingIdentifier fromXML (final Element e)
    throws Obsavo.LoadFromXMLException {
    assert (e.getNodeName().equals("rankingId"));

    final Date startDate =
      Obsavo.xmlStringToDate(e.getAttribute("startDate"));
    final Date endDate =
      Obsavo.xmlStringToDate(e.getAttribute("endDate"));
    RankType rt = null;
    Group g = null;

    // A later rankType or group child replaces an earlier one. If either child is absent, it stays
    // null and is passed to the constructor as null.
    for (Node n=e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        Element e2 = (Element)n;
        if (e2.getNodeName().equals("rankType")) {
          rt = RankType.fromXML (e2);
        }
        else if (e2.getNodeName().equals("group")) {
          g = Group.fromXML (e2);
        }
        else {
          // Unknown children are rejected only when assertions are enabled. Otherwise they are
          // skipped.
          assert false;
        }
      }
    }

    return new RankingIdentifier (g, rt, startDate, endDate);
  }
}
