/*
 * Individual records one individual's data in final fields, filled by the full constructor, by
 * copying another Individual, or by fromXML. sname, bioId, name and birth are required. Every
 * other field may be null. toXML writes each non-null field as an attribute of an "individual"
 * element and fromXML reads them back, so a missing attribute becomes null again.
 * getClassification derives an age and sex category at a given date from sex, matured and ranked.
 */
package obsavo.db;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Holds information of one individual
 */
public class Individual {
  public final String sname;
  public final Integer bioId;
  public final String name;
  public final String pid;
  public final Date birth;
  public final BigDecimal bStatus;
  public final Character sex;
  public final BigDecimal matGrp;
  public final Date statDate;
  public final Integer status;
  public final Integer dCause;
  public final Integer dCauseNatureConfidence;
  public final Integer dCauseAgentConfidence;
  public final Date entrydate;
  public final Character entrytype;
  public final Date matured;
  public final Date ranked;

  public static enum IndividualClassification {
    ADULT_FEMALE,
      JUV_FEMALE,
      ADULT_MALE,
      SUBADULT_MALE,
      JUV_MALE,
      UNKNOWN
      }

  /**
   * Linear scan that returns the index of the first element whose sname equals the given one, or
   * -1 when none match or the array is empty; for example "ABC" found in inds[2] returns 2. sname
   * must be non-null.
   */
  public static int findIndividualBySname (String sname, Individual[] inds) {
    for (int i=0; i < inds.length; ++i) {
      if (sname.equals(inds[i].sname))
        return i;
    }
    return -1;
  }

  /** Constructor
   */
  public Individual
    (String sname, Integer bioId, String name, String pid, Date birth,
     BigDecimal bStatus, Character sex, BigDecimal matGrp,
     Date statDate, Integer status, Integer dCause,
     Integer dCauseNatureConfidence, Integer dCauseAgentConfidence,
     Date entrydate, Character entrytype, Date matured, Date ranked)
  {
    // Only the four required fields are checked, and only when assertions are enabled (-ea);
    // otherwise nulls are stored unchanged.
    assert ((sname != null) && (bioId != null) &&
      (name != null) && (birth != null));

    this.sname = sname;
    this.bioId = bioId;
    this.name = name;
    this.pid = pid;
    this.birth = birth;
    this.bStatus = bStatus;
    this.sex = sex;
    this.matGrp = matGrp;
    this.statDate = statDate;
    this.status = status;
    this.dCause = dCause;
    this.dCauseNatureConfidence = dCauseNatureConfidence;
    this.dCauseAgentConfidence = dCauseAgentConfidence;
    this.entrydate = entrydate;
    this.entrytype = entrytype;
    this.matured = matured;
    this.ranked = ranked;
  }

  /** Clone an individual object
   */
  public Individual (Individual other) {
    // Each field reference is copied as is, so the Date and BigDecimal objects are shared with
    // other rather than duplicated.
    this.sname = other.sname;
    this.bioId = other.bioId;
    this.name = other.name;
    this.pid = other.pid;
    this.birth = other.birth;
    this.bStatus = other.bStatus;
    this.sex = other.sex;
    this.matGrp = other.matGrp;
    this.statDate = other.statDate;
    this.status = other.status;
    this.dCause = other.dCause;
    this.dCauseNatureConfidence = other.dCauseNatureConfidence;
    this.dCauseAgentConfidence = other.dCauseAgentConfidence;
    this.entrydate = other.entrydate;
    this.entrytype = other.entrytype;
    this.matured = other.matured;
    this.ranked = other.ranked;
  }


  /** Returns classification of the individual at a given date
   */
  public IndividualClassification getClassification (Date rankDate) {
    // Only 'F' and 'M' are recognised; a null sex or any other character falls through to UNKNOWN.
    if ((sex != null) && (sex.charValue() == 'F')) {
      // "not before" makes the matured date itself count, so rankDate equal to matured already
      // gives ADULT_FEMALE; a null matured always gives JUV_FEMALE.
      if ((matured != null) && (! rankDate.before(matured))) {
        return IndividualClassification.ADULT_FEMALE;
      }
      else {
        return IndividualClassification.JUV_FEMALE;
      }
    }
    else if ((sex != null) && (sex.charValue() == 'M')) {
      // ranked is tested before matured, so a ranked male is ADULT_MALE whatever his matured date.
      // Example: matured 2001-03-01, ranked 2003-06-01, rankDate 2002-01-01 fails the ranked test,
      // passes the matured test, and returns SUBADULT_MALE.
      if ((ranked != null) && (! rankDate.before(ranked))) {
        return IndividualClassification.ADULT_MALE;
      }
      else if ((matured != null) && (! rankDate.before(matured))) {
        return IndividualClassification.SUBADULT_MALE;
      }
      else {
        return IndividualClassification.JUV_MALE;
      }
    }
    else {
      return IndividualClassification.UNKNOWN;
    }
  }

  /** Converts to XML representation
   */
  public Element toXML (final Document doc) {
    Element ret = doc.createElement("individual");

    // The required attributes are always written; optional ones are omitted when null so that
    // fromXML's hasAttribute checks restore null.
    ret.setAttribute("sname", sname);
    ret.setAttribute("bioId", bioId.toString());
    ret.setAttribute("name", name);
    if (pid != null)
      ret.setAttribute("pid", pid);
    // Dates go through Obsavo.dateToXMLString, the counterpart of the xmlStringToDate calls in
    // fromXML.
    ret.setAttribute("birth", Obsavo.dateToXMLString(birth));
    if (bStatus != null)
      ret.setAttribute("bStatus", bStatus.toString());
    if (sex != null)
      ret.setAttribute("sex", sex.toString());
    if (matGrp != null)
      ret.setAttribute("matGrp", matGrp.toString());
    if (statDate != null)
      ret.setAttribute("statDate", Obsavo.dateToXMLString(statDate));
    if (status != null)
      ret.setAttribute("status", status.toString());
    if (dCause != null)
      ret.setAttribute("dCause", dCause.toString());
    if (dCauseNatureConfidence != null)
      ret.setAttribute("dCauseNatureConfidence",
                       dCauseNatureConfidence.toString());
    if (dCauseAgentConfidence != null)
      ret.setAttribute("dCauseAgentConfidence",
                       dCauseAgentConfidence.toString());
    if (entrydate != null)
      ret.setAttribute("entrydate", Obsavo.dateToXMLString(entrydate));
    if (entrytype != null)
      ret.setAttribute("entrytype", entrytype.toString());
    if (matured != null)
      ret.setAttribute("matured", Obsavo.dateToXMLString(matured));
    if (ranked != null)
      ret.setAttribute("ranked", Obsavo.dateToXMLString(ranked));

    return ret;
  }

  /** Loads from XML representation
   */
  public static Individual fromXML (final Element e)
    throws Obsavo.LoadFromXMLException {
    // The element name is checked only when assertions are enabled.
    assert (e.getNodeName().equals("individual"));

    // Required attributes are read without hasAttribute; DOM returns an empty string for an absent
    // one, so a missing bioId makes new Integer throw NumberFormatException. For sex and entrytype
    // only the first character is kept, so "Female" is read as 'F'.
    return new Individual
    (e.getAttribute("sname"), new Integer(e.getAttribute("bioId")),
     e.getAttribute("name"), e.hasAttribute("pid") ? e.getAttribute("pid") :
     null, Obsavo.xmlStringToDate(e.getAttribute("birth")),
     e.hasAttribute("bStatus") ?  (new BigDecimal(e.getAttribute("bStatus"))) :
     null, e.hasAttribute("sex") ?
     (new Character(e.getAttribute("sex").charAt(0))) : null,
     e.hasAttribute("matGrp") ?
     (new BigDecimal(e.getAttribute("matGrp"))) : null,
     e.hasAttribute("statDate") ?
     Obsavo.xmlStringToDate(e.getAttribute("statDate")) : null,
     e.hasAttribute("status") ?
     (new Integer(e.getAttribute("status"))) : null,
     e.hasAttribute("dCause") ?
     (new Integer(e.getAttribute("dCause"))) : null,
     e.hasAttribute("dCauseNatureConfidence") ?
     (new Integer(e.getAttribute("dCauseNatureConfidence"))) : null,
     e.hasAttribute("dCauseAgentConfidence") ?
     (new Integer(e.getAttribute("dCauseAgentConfidence"))) : null,
     e.hasAttribute("entrydate") ?
     Obsavo.xmlStringToDate(e.getAttribute("entrydate")) : null,
     e.hasAttribute("entrytype") ?
     (new Character(e.getAttribute("entrytype").charAt(0))) : null,
     e.hasAttribute("matured") ?
     Obsavo.xmlStringToDate(e.getAttribute("matured")) : null,
     e.hasAttribute("ranked") ?
     Obsavo.xmlStringToDate(e.getAttribute("ranked")) : null);
  }
}
