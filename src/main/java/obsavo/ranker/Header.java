/*
 * Supplies the display text and tooltip text for a header.
 */
package obsavo.ranker;

public interface Header {
    
    public String getText();
    
    public String getToolTipText();
    
}
