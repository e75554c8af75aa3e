package obsavo.db;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Holds a ranking type, such as the rank types of table rnktypes
 */
public class RankType {
  /** Ranking type, as stored in rnktypes.rnktype
   */
  public final String type;
  /** Description of the ranking type
   */
  public final String descr;

  /** Constructor
   */
  public RankType (String type, String descr) {
    this.type = type;
    this.descr = descr;
  }

  /** Returns the type as a quoted SQL string literal
   */
  public String toSQLLiteral () {
    return "'" + type.replace("'", "''") + "'";
  }

  /** Returns a human-readable string representation
   */
  public String toString () {
    return (descr == null) ? type : type + " - " + descr;
  }

  /** Convert to XML representation
   */
  public Element toXML (final Document doc) {
    Element elem = doc.createElement("rankType");
    elem.setAttribute("type", type);
    // A null description is left out, and fromXML turns it back into null.
    if (descr != null)
      elem.setAttribute("descr", descr);
    return elem;
  }

  /** Load from XML representation
   */
  public static RankType fromXML (final Element e) {
    assert (e.getNodeName().equals("rankType"));
    return new RankType (e.getAttribute("type"),
                         e.hasAttribute("descr") ? e.getAttribute("descr") : null);
  }
}
