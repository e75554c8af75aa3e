package obsavo.db;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Holds information to identify a study group
 */
public class Group {
  /** Group id, as stored in groups.gid
   */
  public final BigDecimal gid;
  /** Name of the group
   */
  public final String name;

  /** Constructor
   */
  public Group (BigDecimal gid, String name) {
    this.gid = gid;
    this.name = name;
  }

  /** Returns the gid as a numeric SQL literal
   */
  public String toSQLLiteral () {
    return gid.toPlainString();
  }

  /** Returns a human-readable string representation
   */
  public String toString () {
    return name;
  }

  /** Convert to XML representation
   */
  public Element toXML (final Document doc) {
    Element elem = doc.createElement("group");
    elem.setAttribute("gid", gid.toPlainString());
    elem.setAttribute("name", name);
    return elem;
  }

  /** Load from XML representation
   */
  public static Group fromXML (final Element e) {
    assert (e.getNodeName().equals("group"));
    return new Group (new BigDecimal(e.getAttribute("gid")), e.getAttribute("name"));
  }
}
