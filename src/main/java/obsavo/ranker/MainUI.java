/*
 * Main window of the ranker: it shows the cage's individuals as a slidable header along the top
 * and a swappable header down the side, with an interaction matrix, Stats and History tabs and a
 * message pane, all built over the one shared ranks object. The menus save the ranking to Obsavo
 * (logging in first if needed), dump it to XML, print it as text, apply automatic rankings and
 * rescale fonts. Close, exit and about requests go to the listeners passed in; close and exit are
 * first checked against the saved flag. That flag is set by ranksSaved after a successful save or
 * dump and cleared by a one-shot listener on the next ranking change.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingInfo;
import obsavo.ranker.auto.AlphabeticalAutoRanker;
import obsavo.ranker.auto.DefaultAutoRanker;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;

public class MainUI extends JFrame 
{
    private static final long serialVersionUID = -1020260228492294181L;
    
    /**
     * Anonymous listeners below use this as the parent of their dialogs, because inside them
     * `this` is the listener, not the frame.
     */
    private final MainUI _this = this;

    private final Obsavo _db;
    private final Cage _cage;
    private boolean _ranksSaved = false; // cleared again as soon as the ranking changes
    /**
     * Exponent of the font scale used by updateUI: each step multiplies default font sizes by 1.1,
     * so -2 gives about 0.83 and +3 about 1.33; zero restores the defaults.
     */
    private int _fontSizeDelta = 0;

    // GUI elements

    private final InteractionMatrixDisplay _interactionMatrixDisplay;

    private final SlidableHeader _slidableHeader;
    private final SwappableHeader _swappableHeader;

    private final StatsPanel _statsPanel;
    private final HistoryPanel _historyPanel;
    /**
     * Stream of the message panel, handed to both headers and the history panel so their output
     * lands in the bottom pane.
     */
    private final PrintStream _out;

    private final JFileChooser _xmlFileChooser;
    private final JFileChooser _textFileChooser;
    
    /**
     * Receives windowClosing only after confirmClosing agrees, so an unsaved ranking is never
     * closed without asking.
     */
    private final WindowListener _windowListener;
    /**
     * Receives the "main.close", "exit" and "about" action commands; the first two only after
     * confirmClosing returns true.
     */
    private final ActionListener _actionListener;
    private final LoginUI _loginUI;
    /**
     * Built per window from this frame, the database and the cage, so loads act on this window's
     * ranking.
     */
    private final LoadUI _loadUI;

    /**
     * Marks the current ranking as saved, then registers a listener that clears the mark at the
     * first ranking change and unregisters itself. Each call adds its own listener, and each one
     * removes only itself when it fires.
     */
    public void ranksSaved() 
    {
        _ranksSaved = true;
        
        _cage.ranks.addChangedListener(new RankingChangedListener()
       {
           @Override
           public void rankingChanged(RankingChangeEvent e) {
               _ranksSaved = false;
               _cage.ranks.removeChangedListener(this);
           }             
       });  
    }

    /**
     * Returns true at once when the ranking is saved; otherwise it asks, and only an explicit Yes
     * returns true, so No or closing the dialog keeps the window open.
     */
    private boolean confirmClosing()
    {
        if (!_ranksSaved) 
        {
            String[] options = { "Yes", "No" };
            // options[1] makes No the preselected button, so pressing Enter does not close an
            // unsaved ranking.
            int n = JOptionPane.showOptionDialog(this, "This ranking has not been saved.\nAre you sure you want to close it?",
                "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            
            if (n == JOptionPane.YES_OPTION) 
                return true;
            
            return false;
        }
        else 
            return true;
    }
    
    private JMenu setupFileDatabaseMenu() 
    {
        JMenu     fileDatabaseMenu;
        JMenuItem saveToDatabase, dumpToFile, printRank, closeRank, exit;
        
        fileDatabaseMenu = new JMenu("File/Database");
        fileDatabaseMenu.setMnemonic(KeyEvent.VK_F); // keyboard short-cut (alt-F)
        
        saveToDatabase = new JMenuItem("Save Ranking to Obsavo");
        saveToDatabase.setMnemonic(KeyEvent.VK_S); // keyboard short-cut (alt-S)
        saveToDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) 
            {
                // Without a connection the login dialog runs first and the save happens only in
                // its success callback; the second callback handles a cancelled login by doing
                // nothing.
                if (!_db.isConnected()) {
                    _loginUI.start(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {                        
                            saveToDatabase();
                        } }, new ActionListener() {
                            public void actionPerformed(ActionEvent arg0) {
                                // do nothing
                            } });
                }
                else { 
                    saveToDatabase();
                }
            }
        });
        fileDatabaseMenu.add(saveToDatabase);

        dumpToFile = new JMenuItem("Dump Ranker State to XML File");
        dumpToFile.setMnemonic(KeyEvent.VK_D);
        dumpToFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writing an existing file needs a second Yes; any other answer returns before
                // anything is written.
                if (_xmlFileChooser.showOpenDialog(_this) == JFileChooser.APPROVE_OPTION)
                {
                    if (_xmlFileChooser.getSelectedFile().exists()) {
                        String[] options = { "Yes", "No" };
                        int n = JOptionPane.showOptionDialog(_this, "Overwrite the existing file?",
                                                             "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (n != JOptionPane.YES_OPTION)
                            return;
                    }
                    try {
                        _cage.dumpToXML(_xmlFileChooser.getSelectedFile());
                        // A successful dump counts as saving, so closing afterwards asks nothing
                        // until the ranking changes again.
                        ranksSaved();
                        Utils.showMessageDialog(_this, "Ranker state successfully dumped.");                    
                    } catch(Obsavo.DumpToXMLException exception) {
                        Utils.showErrorDialog(_this, exception.getMessage());
                    } 
                }
            }
        });
        fileDatabaseMenu.add(dumpToFile);

        printRank = new JMenuItem("Print Ranker State to Text File");
        printRank.setMnemonic(KeyEvent.VK_P);
        printRank.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_textFileChooser.showSaveDialog(_this) == JFileChooser.APPROVE_OPTION)
                {
                    if (_textFileChooser.getSelectedFile().exists()) {
                        String[] options = { "Yes", "No" };
                        int n = JOptionPane.showOptionDialog(_this, "Overwrite the existing file?",
                                                             "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                        if (n != JOptionPane.YES_OPTION)
                            return;
                    }
                    PrintStream ps = null;
                    try {                    
                        // The false argument truncates the chosen file rather than appending to
                        // it.
                        ps = new PrintStream(new FileOutputStream(_textFileChooser.getSelectedFile(), false));
                    } catch (FileNotFoundException exception) {
                        Utils.showErrorDialog(_this, "Error printing to file: " + exception.getMessage());
                        // Returns before anything is printed when the file cannot be opened.
                        return;
                    }
                    // The cage's state is written first and the stats after it, both into the same
                    // file.
                    _cage.print(ps); 
                    _statsPanel.print(ps);                
                    ps.close();
                    // PrintStream keeps its write errors to itself, so they are asked for here.
                    if (ps.checkError())
                        Utils.showErrorDialog(_this, "Error printing to file " + _textFileChooser.getSelectedFile());
                    else
                        Utils.showMessageDialog(_this, "File successfully printed.");
                }
            }
        });
        fileDatabaseMenu.add(printRank);

        closeRank = new JMenuItem("Close Current Ranking");
        closeRank.setMnemonic(KeyEvent.VK_C); 
        // The outer listener tells this item apart from exit by this command string.
        closeRank.setActionCommand("main.close");
        closeRank.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed (ActionEvent e)
            {
                if (confirmClosing()) 
                    _actionListener.actionPerformed(e);
            }
        });
        fileDatabaseMenu.add(closeRank);

        exit = new JMenuItem("Exit");
        exit.setMnemonic(KeyEvent.VK_E);
        exit.setActionCommand("exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (confirmClosing()) 
                    _actionListener.actionPerformed(e);
            }
        });
        fileDatabaseMenu.add(exit);

        return fileDatabaseMenu;
    }
    
    /**
     * Obsavo only takes a ranking that covers exactly one calendar month, from its first day to
     * its last. Anything else is refused here, but the XML dump and the text print still work.
     * Nothing is written until the user answers Yes. On an SQLException the saved mark is left as
     * it was.
     */
    private void saveToDatabase() 
    {
        if (!Obsavo.isStartOfMonth(_cage.rankingId.startDate) || 
            !Obsavo.isEndOfMonth(_cage.rankingId.endDate) ||
            !Obsavo.isInSameMonth(_cage.rankingId.startDate, _cage.rankingId.endDate))
        {
            JOptionPane.showMessageDialog(this, "Cannot save to Obsavo: ranking does not start and end on\n" +
                "the first and the last days of the same month!\n" +
                "(You can still save it in XML or print as text.)");
        }
        else {
            try {
                // A null result means Obsavo holds no ranking for this id, so only a plain
                // confirmation is asked; otherwise both orders are shown so the user can compare
                // before overwriting.
                RankingInfo existingRankingInfo = _db.getRankingInfo(_cage.rankingId);
                boolean proceed = true;
                if (existingRankingInfo != null) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("Existing ranking found for " + _cage.rankingId.toString() + ":\n");
                    for (int i = 0; i < existingRankingInfo.snames.size(); i++) {
                        // ranks.get(i) is the index of the individual at position i, so snames are
                        // listed in rank order: ranks [2,0,1] over snames [A,B,C] prints "C A B".
                        buf.append(existingRankingInfo.snames.get(existingRankingInfo.ranks.get(i)));
                        if (i < existingRankingInfo.snames.size()-1)
                            buf.append(" ");
                    }
                    buf.append("\nYour ranking:\n");
                    for (int i = 0; i < _cage.individuals.length; i++) {
                        // Same rank-order listing for the current cage, using each individual's
                        // sname.
                        buf.append(_cage.individuals[_cage.ranks.get(i)].sname);
                        if (i < _cage.individuals.length-1)
                            buf.append(" ");
                    }
                    buf.append("\nDo you want to overwrite the existing ranking?");
                    
                    String[] options = { "Yes", "No" };
                    int n = JOptionPane.showOptionDialog(this, buf.toString(),
                        "Saving to Obsavo", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
                        null, options, options[1]);
                    
                    // Only Yes proceeds; No or closing the dialog leaves the database untouched.
                    proceed = (n == JOptionPane.YES_OPTION);
                }
                else {
                    String[] options = { "Yes", "No" };
                    int n = JOptionPane.showOptionDialog(this, "Are you sure you want to save it to the database?",
                        "Saving to Obsavo", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, 
                        null, options, options[1]);
                    
                    proceed = (n == JOptionPane.YES_OPTION);
                }
                
                if (proceed) {
                    // Stores the cage's individuals together with the current rank array under
                    // this ranking id; the saved mark is set only once this write has returned.
                    _db.writeRankingInfo(_cage.rankingId, _cage.individuals, _cage.ranks.get());
                    ranksSaved();
                    Utils.showMessageDialog(this, "Ranking saved to Obsavo!");
                }
            } catch (SQLException e) {
                Utils.showErrorDialog(this, e.getMessage());
            }
        }
    }
    
    /**
     * Hides the frame, recomputes each font from its stored default, reapplies the look-and-feel
     * to every component, repacks and shows it again. Scaling from the default rather than the
     * current font keeps repeated clicks from compounding: a default of 12 with delta 2 gives 12 *
     * 1.21 = 14.52.
     */
    private void updateUI() {
        this.setVisible(false);
        
        float scale = (float)Math.pow(1.1, _fontSizeDelta);
        Class[] classes = Main.CLASSES_WITH_CHANGABLE_FONT_SIZES;
        for (int i = 0; i < classes.length; i++) {
            // Each class listed in Main.CLASSES_WITH_CHANGABLE_FONT_SIZES needs a ".font.default"
            // entry in UIManager, or deriveFont is called on null.
            Font font = (Font)UIManager.get(classes[i].getName() + ".font.default");
            // The scaled font goes under the ".font" key, which RankLabel and the other listed
            // classes read back when their UI is updated.
            UIManager.put(classes[i].getName() + ".font", new FontUIResource(font.deriveFont(font.getSize()*scale)));
        }
        SwingUtilities.updateComponentTreeUI(_this);
        pack();
        
        this.setVisible(true);
    }
    
    private JMenu setupRankMenu() {
        JMenu     rankMenu;
        JMenuItem loadFromDatabase, alphabeticalRank, defaultRank;

        rankMenu = new JMenu("Rank");
        rankMenu.setMnemonic(KeyEvent.VK_R); // keyboard short-cut (alt-R)
        
        loadFromDatabase = new JMenuItem("Load/Incorporate from Obsavo");
        loadFromDatabase.setMnemonic(KeyEvent.VK_L);
        loadFromDatabase.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Callback handed to LoadUI for when loading finishes; its body is empty, so
                // nothing else happens here after a load.
                final ActionListener loadedActionListener = new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    }
                };
                
                // Same login-first pattern as saving: the load dialog opens only after a
                // successful login, and a cancelled login does nothing.
                if (!_db.isConnected()) {
                    _loginUI.start(new ActionListener() {
                        public void actionPerformed(ActionEvent arg0) {                        
                            _loadUI.start(loadedActionListener);
                        }}, new ActionListener() {
                            public void actionPerformed(ActionEvent arg0) {
                                // do nothing
                            }});
                }
                else {
                    _loadUI.start(loadedActionListener);
                }
            }
        });
        
        rankMenu.add(loadFromDatabase);
        
        alphabeticalRank = new JMenuItem("Alphabetical");
        alphabeticalRank.setMnemonic(KeyEvent.VK_A);
        alphabeticalRank.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                // The auto-ranker computes a new order from the cage, and it is applied through
                // permute on the shared ranks, which every view is built over.
                int[] newRanks = AlphabeticalAutoRanker.rank(_cage);
                _cage.ranks.permute(newRanks, null);
            } 
        });
        rankMenu.add(alphabeticalRank);

        defaultRank = new JMenuItem("Default Rules");
        defaultRank.setMnemonic(KeyEvent.VK_D);
        defaultRank.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] newRanks = DefaultAutoRanker.rank(_cage);
                _cage.ranks.permute(newRanks, null);
            }
        });
        rankMenu.add(defaultRank);

        return rankMenu;
    }
        
    private JMenu setupViewMenu() {
        JMenu     viewMenu;
        JMenuItem decreaseFont, resetFont, increaseFont;

        // View menu for setting font.
        viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);

        decreaseFont = new JMenuItem("Decrease Font Size");
        decreaseFont.setMnemonic(KeyEvent.VK_D);
        decreaseFont.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The delta has no bounds; each click moves the scale one step of 1.1 further.
                _fontSizeDelta--;
                updateUI();                
            }
        });
        viewMenu.add(decreaseFont);

        resetFont = new JMenuItem("Reset Font Size");
        resetFont.setMnemonic(KeyEvent.VK_R);
        resetFont.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                // Zero gives a scale of 1.1^0 = 1, so every font returns to its stored default.
                _fontSizeDelta = 0;
                updateUI();
            }
        });
        viewMenu.add(resetFont);

        increaseFont = new JMenuItem("Increase Font Size");
        increaseFont.setMnemonic(KeyEvent.VK_I);
        increaseFont.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                _fontSizeDelta++;
                updateUI();
            }
        });
        viewMenu.add(increaseFont);
        
        return viewMenu;
    }

    private JMenu setupHelpMenu() 
    {
        JMenu helpMenu;
        JMenuItem about;

        helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H); // keyboard short-cut (alt-H)
        
        about = new JMenuItem("About");
        about.setMnemonic(KeyEvent.VK_A);
        about.setActionCommand("about");
        // About is wired straight to the outer listener, with no confirmation, because it does not
        // close anything.
        about.addActionListener(_actionListener);
        helpMenu.add(about);

        return helpMenu;
    }    
    
    /**
     * Stores the collaborators, builds the menus, the matrix with its headers and rank labels, the
     * tabs and the message pane, then packs, centres and shows the frame. The window is visible as
     * soon as the constructor returns.
     */
    public MainUI(final WindowListener windowListener, final ActionListener actionListener,
                  final Obsavo db, 
                  final Cage cage, 
                  final JFileChooser textFileChooser,
                  final JFileChooser xmlFileChooser,
                  final LoginUI loginUI) 
    {        
        setTitle(cage.rankingId.toString() + "; " + cage.interactionSpec.toString());

        final boolean showRank = true; // show rank labels next to the headers
        
        _db = db;
        _cage = cage;
        _textFileChooser = textFileChooser;
        _xmlFileChooser = xmlFileChooser;
        _windowListener = windowListener;
        _actionListener = actionListener;
        _loginUI = loginUI;
        _loadUI = new LoadUI(this, db, cage);
        
        // With DO_NOTHING_ON_CLOSE the frame stays open unless the outer window listener acts, and
        // that listener is reached only after confirmClosing.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() { 
            public void windowClosing(WindowEvent e) {
                if (MainUI.this.confirmClosing())
                    _windowListener.windowClosing(e);                
            }
        });
        
        /**
         * Create menus.
         */
        JMenuBar bar = new JMenuBar();
        bar.add(setupFileDatabaseMenu());
        bar.add(setupRankMenu());
        bar.add(setupViewMenu());
        bar.add(setupHelpMenu());        
        setJMenuBar(bar);
        
        /**
         * Create the main data panel.
         */
        JPanel dataPanel = new JPanel();
        // Both headers and the matrix display share _cage.ranks, so reordering through one header
        // is seen by all three views.
        _slidableHeader = new SlidableHeader(_cage.ranks, _cage.individuals);
        _swappableHeader = new SwappableHeader(_cage.ranks, _cage.individuals);
        _interactionMatrixDisplay = new InteractionMatrixDisplay(_cage.ranks, _cage.matrix);

        // Table layout
        final int totalWidth = 1 + (showRank ? 1 : 0) + _cage.ranks.size();
        final int totalHeight = 1 + (showRank ? 1 : 0) + _cage.ranks.size();
        
        double tableLayoutWidths[] = new double[totalWidth];
        double tableLayoutHeights[] = new double[totalHeight];
        for (int i = 0; i < totalWidth; i++) tableLayoutWidths[i] = TableLayout.PREFERRED;
        for (int i = 0; i < totalHeight; i++) tableLayoutHeights[i] = TableLayout.PREFERRED;
        tableLayoutWidths[0] = TableLayout.PREFERRED;
        tableLayoutHeights[0] = TableLayout.PREFERRED;
        if (showRank) {
            tableLayoutWidths[1] = TableLayout.PREFERRED;
            tableLayoutHeights[1] = TableLayout.PREFERRED;
        }
        dataPanel.setLayout(new TableLayout(tableLayoutWidths, tableLayoutHeights));

        // Add headers and the interaction matrix
        dataPanel.add(_slidableHeader, new TableLayoutConstraints(1+(showRank ? 1:0), 0, totalWidth-1, 0));
        // The swappable header fills column 0 over rows 2 to totalHeight-1, and the matrix takes
        // the block both headers border.
        dataPanel.add(_swappableHeader, new TableLayoutConstraints(0, 1+(showRank ? 1:0), 0, totalHeight-1));
        dataPanel.add(_interactionMatrixDisplay, new TableLayoutConstraints(1+(showRank ? 1:0), 1+(showRank ? 1:0), totalWidth-1, totalHeight-1));

        // Add rank labels
        if (showRank) {
            for (int i = 0; i < _cage.ranks.size(); i++) {
                // Rank numbers start at 1: the label in column 2+i and the one in row 2+i both
                // read i+1.
                dataPanel.add(new RankLabel(i), new TableLayoutConstraints(2+i, 1));
                dataPanel.add(new RankLabel(i), new TableLayoutConstraints(1, 2+i));
            }
        }

        JScrollPane dataScrollPane = new JScrollPane(dataPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The data area starts at half the screen width and three quarters of its height, and
        // scrolls when the matrix is larger.
        dataScrollPane.setPreferredSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width/2,
            Toolkit.getDefaultToolkit().getScreenSize().height*3/4));
        
        /**
         * Create tabbed pane for additional panels.
         */
        _statsPanel = new StatsPanel(_interactionMatrixDisplay, _cage.ranks, _cage.individuals, _cage.matrix);
        _historyPanel = new HistoryPanel(_cage.ranks);
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Stats", null, _statsPanel, "Show stats about the current ranking");
        tabbedPane.addTab("History", null, _historyPanel, "Show/undo history of reordering operations");
        tabbedPane.setSelectedIndex(0);
        tabbedPane.setMinimumSize(new Dimension(20, 20));
        // The tab pane starts at the stats panel's preferred size; the small minimum lets the
        // split divider squeeze it.
        tabbedPane.setPreferredSize(_statsPanel.getPreferredSize());
        
        /**
         * Create scroll panel for message.
         */
        MessagePanel messagePanel = new MessagePanel(500);
        // The headers and the history panel only get this stream after it exists, so it is set
        // here, after they are built.
        _out = messagePanel.getPrintStream();
        _slidableHeader.setOut(_out);
        _swappableHeader.setOut(_out);
        _historyPanel.setOut(_out);
        
        /**
         * Layout the GUI.
         */        
        JSplitPane splitTopPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dataScrollPane, tabbedPane);
        // Data and tabs sit side by side in the top split, with the message panel under both.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitTopPane, messagePanel);
        getContentPane().add(splitPane);        
        // pack must run before setLocationRelativeTo(null), which centres the frame on the screen
        // using its final size.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Dark, centred label showing a 1-based rank number, placed in the rank row and rank column of
     * the data panel.
     */
    public static class RankLabel extends JLabel {
        private static final long serialVersionUID = 1L;
        public RankLabel (int i)
        {
            super();
            this.setHorizontalAlignment(SwingConstants.CENTER);
            // The font is read from UIManager under this class's own name, the key updateUI writes
            // when this class is among the scalable ones.
            this.setFont((Font)UIManager.get(getClass().getName()+".font"));
            this.setOpaque(true);
            this.setBackground(Color.DARK_GRAY);
            this.setForeground(Color.LIGHT_GRAY);        
            this.setText(Integer.toString(i+1));
            this.setToolTipText(Integer.toString(i+1));
        }
        /**
         * Called by updateComponentTreeUI during font scaling; rereading the font here lets rank
         * labels follow the new size, since the look-and-feel update alone does not restore it.
         */
        public void updateUI() {
            super.updateUI();
            this.setFont((Font)UIManager.get(getClass().getName()+".font"));
        }
    }

    /**
     * Redraws the matrix and both headers and has the stats panel redisplay, so everything matches
     * the current cage after a change outside these views.
     */
    public void refresh () {
        _interactionMatrixDisplay.refresh();
        _swappableHeader.refresh();
        _slidableHeader.refresh();        
        _statsPanel.redisplay();
    }
}
