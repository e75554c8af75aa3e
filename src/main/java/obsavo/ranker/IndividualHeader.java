/*
 * Presents an Individual as a Header by building a copy of an existing Individual. The copy
 * supplies its sname as the label text and an HTML tool tip listing its record fields.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Individual;

public class IndividualHeader extends Individual implements Header
{
    public IndividualHeader (Individual individual)
    {
	    super(individual);
    }

    /** Overridden to display nice HTML tool tips. */
    @Override
    public String getToolTipText ()
    {
        // The sname, name, bioId and birth lines are always written. Each later field gets its own
        // line only when it is non-null, so the tip lists just the values that are set.
        StringBuffer buffer = new StringBuffer();
    	buffer.append("<html>");
    	buffer.append("<b>" + sname + "</b> (" + name + ")");
    	buffer.append("<br>bioId: " + bioId);
    	if(pid != null) buffer.append("<br>pid: " + pid);
    	buffer.append("<br>birth: " + Obsavo.dateToString(birth));
    	if(bStatus != null) buffer.append("<br>bStatus: " + bStatus);
    	if(sex != null) buffer.append("<br>sex: " + sex);
    	if(matGrp != null) buffer.append("<br>matGrp: " + matGrp);
    	if(statDate != null) buffer.append("<br>statDate: " + Obsavo.dateToString(statDate));
    	if(status != null) buffer.append("<br>status: " + status);
    	if(dCause != null) buffer.append("<br>dCause: " + dCause);
        if(dCauseNatureConfidence != null) buffer.append("<br>dCauseNatureConfidence: " + dCauseNatureConfidence);
        if(dCauseAgentConfidence != null) buffer.append("<br>dCauseAgentConfidence: " + dCauseAgentConfidence);
    	if(entrydate != null) buffer.append("<br>Entrydate: " + Obsavo.dateToString(entrydate));
    	if(entrytype != null) buffer.append("<br>Entrytype: " + entrytype);
    	if(matured != null) buffer.append("<br>matured: " + Obsavo.dateToString(matured));
    	if(ranked != null) buffer.append("<br>ranked: " + Obsavo.dateToString(ranked));
        buffer.append("</html>");
        return buffer.toString();
    }

    // documentation inherited from interface Header
    @Override
    public String getText ()
    {
        // The label shows the sname alone; every other field appears only in the tool tip.
        return sname;
    }
}
