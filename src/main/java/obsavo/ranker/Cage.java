/*
 * Holds one ranking of a group of individuals: identifiers, the individuals, an order over them
 * and a square integer matrix between them. The constructor wraps each individual and copies the
 * matrix, and it falls back to a Ranking built from the count when no order is given. print
 * renders the matrix as a text table, with rows and columns both reordered through ranks.
 * dumpToXML and loadFromXML write and read one XML layout, in which the matrix is stored as its
 * nonzero cells only. Both XML methods share one parser factory, configured once when the class
 * loads.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.Individual;
import obsavo.db.InteractionSpec;
import obsavo.db.RankingIdentifier;
import obsavo.ranker.ranking.Ranking;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Cage {

    /**
     * Shared by dumpToXML and loadFromXML; the static block below applies its settings once,
     * before either method can run.
     */
    private static DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();

    static {
        // Keep the parser from resolving external entities and DTDs.
        try {
            _factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            _factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        // XInclude processing is switched off as well; unlike setFeature this call declares no
        // checked exception, so it sits outside the try.
        _factory.setXIncludeAware(false);
    }
    
    public final RankingIdentifier rankingId;
    public final InteractionSpec interactionSpec;
    /**
     * Indexed by each individual's original position, the same index used for the rows and columns
     * of matrix.
     */
    public final IndividualHeader[] individuals;
    /**
     * Maps a display position to an index into individuals and matrix, as print uses ranks.get(i)
     * for row i.
     */
    public final Ranking ranks;
    /**
     * Only the reference is final; the rows are the constructor's own copies but stay mutable.
     */
    public final int[][] matrix;

    /**
     * individuals and matrix are dereferenced without null checks, so both must be non-null; ranks
     * may be null.
     */
    public Cage(
            RankingIdentifier rankingId,
            InteractionSpec interactionSpec,
            Individual[] individuals,
            int[] ranks,
            int[][] matrix) {
        this.rankingId = rankingId;
        this.interactionSpec = interactionSpec;
        this.individuals = new IndividualHeader[individuals.length];
        for (int i=0; i<individuals.length; i++) {
            this.individuals[i] = new IndividualHeader(individuals[i]);
        }
        // Without an explicit order, a Ranking is built from the individual count alone.
        if (ranks == null) this.ranks = new Ranking(individuals.length);
        else this.ranks = new Ranking(ranks);
        // clone on the outer array copies only the row references, so each row is cloned too;
        // after this, changes to the caller's matrix do not reach this one.
        this.matrix = matrix.clone();
        for (int i=0; i<matrix.length; i++) {
            this.matrix[i] = matrix[i].clone();
        }
    }

    /**
     * Passes a null ranks, so the default Ranking is used.
     */
    public Cage(
            RankingIdentifier rankingId,
            InteractionSpec interactionSpec,
            Individual[] individuals,
            int[][] matrix) {
        this (rankingId, interactionSpec, individuals, null, matrix);
    }


    /**
     * Prints s the given number of times, and nothing when times is zero or negative.
     */
    private void printRepeat(PrintStream out, int times, String s) {
        for (int i=0; i<times; i++) {
            out.print(s);
        }
    }

    
    /**
     * Prints the identifiers and a timestamp, then the short names written vertically as column
     * headers, a row of column numbers, an underline, and one labelled row per individual.
     */
    public void print(PrintStream out) {

        out.println(rankingId);
        out.println(interactionSpec);
        out.println("Printed on " + Obsavo.datetimeToString(Calendar.getInstance().getTime()));
        out.println();

        // Width of the row-label column, taken from the longest short name.
        int maxHeaderLength = 0;
        for (int i=0; i<individuals.length; i++) {
            int len = individuals[i].sname.length();
            if (maxHeaderLength < len) maxHeaderLength = len;
        }
        // Rank numbers are sized from ranks.size()+1; for example, a size of 9 gives "10", which
        // is 2 wide.
        int maxRankWidth = Integer.toString(ranks.size() + 1).length();
        // Each cell starts as wide as a rank number, so the column numbers printed below fit; the
        // loop then widens it to the widest matrix value.
        int maxEntryWidth = maxRankWidth;
        for (int i=0; i<matrix.length; i++) {
            for (int j=0; j<matrix[i].length; j++) {
                int len = Integer.toString(matrix[i][j]).length();
                if (maxEntryWidth < len) maxEntryWidth = len;
            }
        }
        // One extra character keeps a space between adjacent cells; for example, a largest value
        // of 125 gives cells 4 wide.
        maxEntryWidth++;
        
        // One output line per character position: line i holds character i of each name,
        // right-aligned in its cell, or blanks where the name is shorter, so the names read from
        // top to bottom.
        for (int i=0; i<maxHeaderLength; i++) {
            // The indent equals the row-label width of name, space, rank number and bar; for
            // example, 3+1+2+1=7 for names of 3 characters and ranks 2 wide.
            printRepeat(out, maxHeaderLength + 1 + maxRankWidth + 1, " ");
            for (int j=0; j<individuals.length; j++) {
                // Columns follow the ranked order, the same as the rows below.
                String sname = individuals[ranks.get(j)].sname;
                if (sname.length() > i) {
                    out.format("%1$" + maxEntryWidth + "s", sname.charAt(i) + "");
                } else {
                    printRepeat(out, maxEntryWidth, " ");
                }
            }
            out.println();
        }
        printRepeat(out, maxHeaderLength + 1 + maxRankWidth + 1, " ");
        for (int i=0; i<individuals.length; i++) {
            out.format("%1$" + maxEntryWidth + "d", i+1);
        }
        out.println();
        
        printRepeat(out, maxHeaderLength + 1 + maxRankWidth + 1, " ");
        printRepeat(out, individuals.length * maxEntryWidth, "_");
        out.println();


        for (int i=0; i<individuals.length; i++) {
            String sname = individuals[ranks.get(i)].sname;
            out.format("%1$" + maxHeaderLength + "s %2$" + maxRankWidth + "d" + "|",
                    sname, i+1);
            for (int j=0; j<individuals.length; j++) {
                // Cells are looked up through ranks in both dimensions, so the table shows the
                // matrix reordered, while the row and column numbers are display positions.
                int x = matrix[ranks.get(i)][ranks.get(j)];
                // The diagonal shows X whatever value is stored there, and any other zero shows as
                // a dot.
                if (i == j) { printRepeat(out, maxEntryWidth-1, " "); out.print("X"); }
                else if (x != 0) out.format("%1$" + maxEntryWidth + "d", x);
                else { printRepeat(out, maxEntryWidth-1, " "); out.print("."); }
            }
            out.println();
        }
        out.println();
    }


    /**
     * Builds a DOM tree under a root ranking element and serializes it to file; each checked XML
     * failure, and the factory configuration Error, is rethrown as DumpToXMLException.
     */
    public void dumpToXML(File file) throws Obsavo.DumpToXMLException {
        try {

            DocumentBuilder builder = _factory.newDocumentBuilder();
            Document document = builder.newDocument();

            Element rankingE = document.createElement("ranking");
            document.appendChild(rankingE);

            rankingE.appendChild(this.rankingId.toXML(document));
            rankingE.appendChild(this.interactionSpec.toXML(document));

            Element individualsE = document.createElement("individuals");
            individualsE.setAttribute("n", String.valueOf(individuals.length));
            rankingE.appendChild(individualsE);

            for (int i=0; i<individuals.length; i++) {
                individualsE.appendChild(individuals[i].toXML(document));
            }

            Element ranksE = document.createElement("ranks");
            ranksE.setAttribute("n", String.valueOf(ranks.size()));
            rankingE.appendChild(ranksE);

            for (int i=0; i<ranks.size(); i++) {
                Element e = document.createElement("rank");
                // Each rank child stores ranks.get(i), so document order carries the display
                // position.
                e.setAttribute("i", String.valueOf(ranks.get(i)));
                ranksE.appendChild(e);
            }

            Element matrixE = document.createElement("matrix");
            // Both loops run to individuals.length, matching the n that loadFromXML uses to size a
            // square matrix.
            matrixE.setAttribute("n", String.valueOf(individuals.length));
            rankingE.appendChild(matrixE);

            for (int i=0; i<individuals.length; i++) {
                for (int j=0; j<individuals.length; j++) {
                    // Only nonzero cells are written, with their original indices rather than
                    // ranked positions; loadFromXML restores the rest as zero.
                    if (matrix[i][j] != 0) {
                        Element e = document.createElement("entry");
                        e.setAttribute("i", String.valueOf(i));
                        e.setAttribute("j", String.valueOf(j));
                        e.setAttribute("v", String.valueOf(matrix[i][j]));
                        matrixE.appendChild(e);
                    }
                }
            }

            // A new TransformerFactory is created on each call; with no stylesheet, newTransformer
            // gives an identity transform that writes the DOM to the file.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(file));

        } catch (ParserConfigurationException e) {
            throw new Obsavo.DumpToXMLException("XML parser configuration error", e);
        } catch (TransformerConfigurationException e) {
            throw new Obsavo.DumpToXMLException("XML transformer configuration error", e);
        } catch (TransformerException e) {
            throw new Obsavo.DumpToXMLException("XML transformer error", e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new Obsavo.DumpToXMLException("XML transformer factory configuration error", e);
        }
    }



    /**
     * Reads the layout that dumpToXML writes. Children of the root are matched by name in any
     * order, unknown elements are skipped, and a repeated element replaces the earlier one. An
     * absent ranks element leaves ranks null, so the constructor builds the default Ranking. Parse
     * and I/O failures are wrapped in LoadFromXMLException, while a non-numeric attribute throws
     * NumberFormatException from Integer.parseInt, which is not caught here.
     */
    public static Cage loadFromXML(File file) throws Obsavo.LoadFromXMLException {

        try {
            DocumentBuilder builder = _factory.newDocumentBuilder();
            Document document = builder.parse(file);

            Element rankingE = document.getDocumentElement();

            RankingIdentifier rankingId = null;
            InteractionSpec interactionSpec = null;
            Individual[] individuals = null;
            int[] ranks = null;
            int[][] matrix = null;

            for (Node child = rankingE.getFirstChild(); child != null; child = child.getNextSibling()) {

                // Whitespace text and comments between elements are skipped.
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;
                Element e = (Element)child;
                
                if (e.getNodeName().equals("rankingId")) {
                    rankingId = RankingIdentifier.fromXML(e);
                    continue;
                }

                if (e.getNodeName().equals("interactionSpec")) {
                    interactionSpec = InteractionSpec.fromXML(e);
                    continue;
                }

                if (e.getNodeName().equals("individuals")) {
                    int n = Integer.parseInt(e.getAttribute("n"));
                    individuals = new Individual[n];
                    int count = 0;
                    // Child nodes that are not elements, such as the line breaks of an indented
                    // file, are skipped. The "n" attribute must match the number of elements exactly.
                    for (Node nc = e.getFirstChild(); nc != null; nc = nc.getNextSibling()) {
                        if (nc.getNodeType() != Node.ELEMENT_NODE) continue;
                        Element ec = (Element)nc;
                        // Checked before storing, so an extra element fails with a message instead
                        // of an array index error.
                        if (count >= n) throw new Obsavo.LoadFromXMLException("element <individuals> contains too many <individual> subelements");
                        individuals[count] = Individual.fromXML(ec);
                        count++;
                    }
                    if (count < n) throw new Obsavo.LoadFromXMLException("element <individuals> contains too few <individual> subelements");
                    continue;
                }

                if (e.getNodeName().equals("ranks")) {
                    int n = Integer.parseInt(e.getAttribute("n"));
                    ranks = new int[n];
                    int count = 0;
                    for (Node nc = e.getFirstChild(); nc != null; nc = nc.getNextSibling()) {
                        // The tag name of each child is not checked, so any element counts as a
                        // rank.
                        if (nc.getNodeType() != Node.ELEMENT_NODE) continue;
                        Element ec = (Element)nc;
                        if (count >= n) throw new Obsavo.LoadFromXMLException("element <ranks> contains too many <rank> subelements");
                        ranks[count] = Integer.parseInt(ec.getAttribute("i"));
                        count++;
                    }
                    if (count < n) throw new Obsavo.LoadFromXMLException("element <ranks> contains too few <rank> subelements");
                    continue;
                }

                if (e.getNodeName().equals("matrix")) {
                    int n = Integer.parseInt(e.getAttribute("n"));
                    // Sized from n; for example, n=3 gives a 3x3 array whose cells stay 0 unless
                    // an entry sets them.
                    matrix = new int[n][n];
                    for (int i=0; i<n; i++) for (int j=0; j<n; j++) matrix[i][j] = 0;
                    for (Node nc = e.getFirstChild(); nc != null; nc = nc.getNextSibling()) {
                        if (nc.getNodeType() != Node.ELEMENT_NODE) continue;
                        Element ec = (Element)nc;
                        int i = Integer.parseInt(ec.getAttribute("i"));
                        int j = Integer.parseInt(ec.getAttribute("j"));
                        int v = Integer.parseInt(ec.getAttribute("v"));
                        // Each entry needs both indices inside 0..n-1 and a positive value, since
                        // zero cells are never written; a repeated i,j pair overwrites the earlier
                        // value.
                        if (i < 0 || i >= n) throw new Obsavo.LoadFromXMLException(
                                "index i of element <entry i='" + i + "' .../> is out of bounds");
                        if (j < 0 || j >= n) throw new Obsavo.LoadFromXMLException(
                                "index j of element <entry ... j='" + j + "' .../> is out of bounds");
                        if (v <= 0) throw new Obsavo.LoadFromXMLException(
                                "value v of element <entry ... v='" + v + "/> element is not positive");
                        matrix[i][j] = v;
                    }
                    continue;
                }
            }

            // The constructor wraps each Individual and copies the matrix row by row.
            return new Cage(rankingId, interactionSpec, individuals, ranks, matrix);


        } catch (ParserConfigurationException e) {
            throw new Obsavo.LoadFromXMLException("XML parser configuration error", e);
        } catch (SAXException e) {
            throw new Obsavo.LoadFromXMLException("XML parsing error", e);
        } catch (IOException e) {
            throw new Obsavo.LoadFromXMLException("error reading file " + file, e);
        }
    }



}// Cage
