/*
 * Holds one individual's biographical record in final fields. It classifies the individual at a
 * given date from its sex and its matured and ranked dates, and converts it to and from an XML
 * "individual" element whose attributes mirror the fields. Optional fields that are null are left
 * out of the XML, and fromXML turns an absent attribute back into null. Dates go through the
 * yyyy-MM-dd helpers, so only the calendar day survives the round trip. findIndividualBySname
 * turns an sname into a position in an ordering array, so a row or column index can be matched to
 * an individual.
 */
package obsavo.db;

import java.math.BigDecimal;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Individual {
    /**
     * getClassification returns these values: females get two classes, males three, and anything
     * else is UNKNOWN.
     */
    public enum IndividualClassification {
        ADULT_FEMALE, JUV_FEMALE, ADULT_MALE, SUBADULT_MALE, JUV_MALE, UNKNOWN
    }

    /**
     * sname, bioId, name and birth are asserted non-null by the constructor and written
     * unconditionally by toXML; the remaining fields may be null.
     */
    public final String sname;
    public final Integer bioId;
    public final String name;
    public final String pid;
    public final Date birth;
    public final Integer bStatus;
    public final Character sex;
    public final BigDecimal matGrp;
    public final Date statDate;
    public final Integer status;
    public final Integer dCause;
    public final Integer dCauseConfidence;
    /**
     * matured and ranked are the thresholds getClassification compares against; getIndividuals
     * fills them with the earliest dates from maturedates and rankdates.
     */
    public final Date matured;
    public final Date ranked;

    /**
     * @param sname the sname to look for
     * @param arrayOrderingOfInds an array of individuals
     * @return the index of the individual with sname 'sname' in 'arrayOrderingOfInds', or -1 if
     * there is none
     */
    public static int findIndividualBySname(String sname, Individual[] arrayOrderingOfInds) {
        // i is declared outside the loop so that after a break it holds the match's index; the
        // scan is linear, the first match wins on duplicate snames, and sname must be non-null.
        int i;
        for (i = 0; i < arrayOrderingOfInds.length; ++i)
            if (sname.equals(arrayOrderingOfInds[i].sname))
                break;
        // indicates an sname not in order
        if (i == arrayOrderingOfInds.length)
            return -1;
        return i;
    }

    public Individual(String sname, Integer bioId, String name, String pid, Date birth,
            Integer bStatus, Character sex, BigDecimal matGrp, Date statDate, Integer status,
            Integer dCause, Integer dCauseConfidence, Date matured, Date ranked) {
        // The assert is checked only when assertions are enabled; otherwise null values are stored
        // as given.
        assert sname != null && bioId != null && name != null && birth != null;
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
        this.dCauseConfidence = dCauseConfidence;
        this.matured = matured;
        this.ranked = ranked;
    }

    /**
     * The copy shares the same Date and BigDecimal objects with copyFrom, so changing a mutable
     * Date through one instance is visible through the other.
     */
    public Individual(Individual copyFrom) {
        this.sname = copyFrom.sname;
        this.bioId = copyFrom.bioId;
        this.name = copyFrom.name;
        this.pid = copyFrom.pid;
        this.birth = copyFrom.birth;
        this.bStatus = copyFrom.bStatus;
        this.sex = copyFrom.sex;
        this.matGrp = copyFrom.matGrp;
        this.statDate = copyFrom.statDate;
        this.status = copyFrom.status;
        this.dCause = copyFrom.dCause;
        this.dCauseConfidence = copyFrom.dCauseConfidence;
        this.matured = copyFrom.matured;
        this.ranked = copyFrom.ranked;
    }

    /**
     * date must be non-null. For a male with matured 2005-03-01 and ranked 2007-06-01: on
     * 2006-01-01 he is SUBADULT_MALE, and on 2007-06-01 itself he is ADULT_MALE, because the test
     * is "not before". A female with no matured date is always JUV_FEMALE.
     */
    public IndividualClassification getClassification(Date date) {
        if (sex != null && sex == 'F') {
            if (matured == null || date.before(matured))
                return IndividualClassification.JUV_FEMALE;
            else
                return IndividualClassification.ADULT_FEMALE;
        } else if (sex != null && sex == 'M') {
            // ranked is tested before matured, so a male with a ranked date but no matured date is
            // still ADULT_MALE from that date on.
            if (ranked != null && !date.before(ranked))
                return IndividualClassification.ADULT_MALE;
            else if (matured != null && !date.before(matured))
                return IndividualClassification.SUBADULT_MALE;
            else
                return IndividualClassification.JUV_MALE;
        } else {
            // if sex unknown, the class is unknown
            return IndividualClassification.UNKNOWN;
        }
    }

    public Element toXML(Document doc) {
        // <!ELEMENT individual>
        // <!ATTLIST individual
        // sname CDATA #REQUIRED
        // bioId CDATA #REQUIRED
        // name CDATA #REQUIRED
        // pid CDATA #IMPLIED
        // birth CDATA #REQUIRED
        // bStatus CDATA #IMPLIED
        // sex CDATA #IMPLIED
        // matGrp CDATA #IMPLIED
        // statDate CDATA #IMPLIED
        // status CDATA #IMPLIED
        // dCause CDATA #IMPLIED
        // dCauseConfidence CDATA #IMPLIED
        // matured CDATA #IMPLIED
        // ranked CDATA #IMPLIED
        // >
        Element result = doc.createElement("individual");
        // Required attributes are set unconditionally, matching #REQUIRED in the DTD comment; a
        // null bioId here throws NullPointerException.
        result.setAttribute("sname", sname);
        result.setAttribute("bioId", bioId.toString());
        result.setAttribute("name", name);
        if (pid != null)
            result.setAttribute("pid", pid);
        // Only the calendar day is written, so any time of day in birth is lost.
        result.setAttribute("birth", Obsavo.dateToXMLString(birth));
        if (bStatus != null)
            result.setAttribute("bStatus", bStatus.toString());
        if (sex != null)
            result.setAttribute("sex", sex.toString());
        if (matGrp != null)
            result.setAttribute("matGrp", matGrp.toString());
        if (statDate != null)
            result.setAttribute("statDate", Obsavo.dateToXMLString(statDate));
        if (status != null)
            result.setAttribute("status", status.toString());
        if (dCause != null)
            result.setAttribute("dCause", dCause.toString());
        if (dCauseConfidence != null)
            result.setAttribute("dCauseConfidence", dCauseConfidence.toString());
        if (matured != null)
            result.setAttribute("matured", Obsavo.dateToXMLString(matured));
        if (ranked != null)
            result.setAttribute("ranked", Obsavo.dateToXMLString(ranked));
        return result;
    }

    /**
     * Only date parse failures are wrapped in LoadFromXMLException; a non-numeric bioId, status or
     * matGrp throws an unchecked NumberFormatException, and sex keeps only the attribute's first
     * character.
     */
    public static Individual fromXML(Element e) throws Obsavo.LoadFromXMLException {
        // Like the constructor's assert, this name check runs only with assertions enabled.
        assert e.getNodeName().equals("individual");
        return new Individual(e.getAttribute("sname"), new Integer(e.getAttribute("bioId")),
                e.getAttribute("name"), e.hasAttribute("pid") ? e.getAttribute("pid") : null,
                Obsavo.xmlStringToDate(e.getAttribute("birth")),
                e.hasAttribute("bStatus") ? new Integer(e.getAttribute("bStatus")) : null,
                e.hasAttribute("sex") ? new Character(e.getAttribute("sex").charAt(0)) : null,
                e.hasAttribute("matGrp") ? new BigDecimal(e.getAttribute("matGrp")) : null,
                e.hasAttribute("statDate") ? Obsavo.xmlStringToDate(e.getAttribute("statDate"))
                        : null,
                e.hasAttribute("status") ? new Integer(e.getAttribute("status")) : null,
                e.hasAttribute("dCause") ? new Integer(e.getAttribute("dCause")) : null,
                e.hasAttribute("dCauseConfidence") ? new Integer(e.getAttribute("dCauseConfidence"))
                        : null,
                e.hasAttribute("matured") ? Obsavo.xmlStringToDate(e.getAttribute("matured")) : null,
                e.hasAttribute("ranked") ? Obsavo.xmlStringToDate(e.getAttribute("ranked")) : null);
    }
}
