package obsavo.db;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Holds which interactions are counted: one class of acts over a period
 */
public class InteractionSpec {
  /** Class of acts counted, as stored in acts.class
   */
  public final String interactionClass;
  /** First day of interactions counted
   */
  public final Date startDate;
  /** Last day of interactions counted
   */
  public final Date endDate;

  /** Constructor
   */
  public InteractionSpec
    (String interactionClass, Date startDate, Date endDate) {
    this.interactionClass = interactionClass;
    // The dates are cloned, as in RankingIdentifier.
    this.startDate = (Date)startDate.clone();
    this.endDate = (Date)endDate.clone();
  }

  /** Returns a human-readable string representation
   */
  public String toString() {
    return interactionClass + " " +
      Obsavo.dateToString(startDate) + "~" + Obsavo.dateToString(endDate);
  }

  /** Convert to XML representation
   */
  public Element toXML (final Document doc) {
    Element elem = doc.createElement("interactionSpec");
    elem.setAttribute("class", interactionClass);
    elem.setAttribute("startDate", Obsavo.dateToXMLString(startDate));
    elem.setAttribute("endDate", Obsavo.dateToXMLString(endDate));
    return elem;
  }

  /** Load from XML representation
   */
  public static InteractionSpec fromXML (final Element e)
    throws Obsavo.LoadFromXMLException {
    assert (e.getNodeName().equals("interactionSpec"));
    return new InteractionSpec
      (e.getAttribute("class"),
       Obsavo.xmlStringToDate(e.getAttribute("startDate")),
       Obsavo.xmlStringToDate(e.getAttribute("endDate")));
  }
}
