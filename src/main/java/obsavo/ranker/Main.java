package obsavo.ranker;

import obsavo.db.Obsavo;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Starts the ranker: shows the welcome window and handles the commands of all windows.
 */
public class Main {

    /**
     * Classes whose components take their font from UIManager under getClass().getName() +
     * ".font"; the View menu scales these from ".font.default".
     */
    public static final Class[] CLASSES_WITH_CHANGABLE_FONT_SIZES = new Class[] {
        MainUI.RankLabel.class,
        InteractionMatrixDisplay.DisplayEntry.class,
        HeaderPanel.Cell.class
    };

    static Obsavo _db;
    static LoginUI _loginUI;
    static AboutUI _aboutUI;
    static JFileChooser _xmlFileChooser;
    static JFileChooser _textFileChooser;
    static WelcomeUI _welcomeUI;
    /** The ranking window; at most one is open, while the welcome window is hidden. */
    static MainUI _mainUI;

    private static final ActionListener _actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals("welcome.create")) {
                // Aborting the login leaves the welcome window as it was.
                if (_db.isConnected())
                    create();
                else
                    _loginUI.start(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            create();
                        } }, new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // do nothing
                            } });
            } else if (command.equals("welcome.restore")) {
                restore();
            } else if (command.equals("about")) {
                _aboutUI.setVisible(true);
            } else if (command.equals("main.close")) {
                _mainUI.dispose();
                _mainUI = null;
                _welcomeUI.setVisible(true);
            } else if (command.equals("exit")) {
                if (_db.isConnected()) {
                    try {
                        _db.disconnect();
                    } catch (SQLException ex) {
                        // the program ends all the same
                    }
                }
                System.exit(0);
            }
        }
    };

    /**
     * Closing the welcome window exits; a ranking window forwards its closing only after its own
     * confirmation, and it then closes that ranking.
     */
    private static final WindowListener _windowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            _actionListener.actionPerformed(new ActionEvent(e.getWindow(), ActionEvent.ACTION_PERFORMED,
                e.getWindow() == _welcomeUI ? "exit" : "main.close"));
        }
    };

    private static void create() {
        final CreateUI createUI;
        try {
            createUI = new CreateUI(_db);
        } catch (SQLException e) {
            Utils.showErrorDialog(_welcomeUI, e.getMessage());
            return;
        }
        createUI.start(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open(createUI.getCage());
            }
        });
    }

    private static void restore() {
        if (_xmlFileChooser.showOpenDialog(_welcomeUI) == JFileChooser.APPROVE_OPTION) {
            try {
                // The ranking equals its file, so there is nothing to save yet.
                open(Cage.loadFromXML(_xmlFileChooser.getSelectedFile())).ranksSaved();
            } catch (Obsavo.LoadFromXMLException e) {
                Utils.showErrorDialog(_welcomeUI, e.getMessage());
            }
        }
    }

    private static MainUI open(Cage cage) {
        _mainUI = new MainUI(_windowListener, _actionListener, _db, cage,
                             _textFileChooser, _xmlFileChooser, _loginUI);
        _welcomeUI.setVisible(false);
        return _mainUI;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The fonts must be in place before any window is made.
                Font font = UIManager.getFont("Label.font");
                for (Class c : CLASSES_WITH_CHANGABLE_FONT_SIZES) {
                    UIManager.put(c.getName() + ".font.default", font);
                    UIManager.put(c.getName() + ".font", font);
                }
                try {
                    _db = new Obsavo();
                } catch (ClassNotFoundException e) {
                    Utils.showErrorDialog(null, "PostgreSQL driver not found: " + e.getMessage());
                    System.exit(1);
                }
                _loginUI = new LoginUI(_db);
                _aboutUI = new AboutUI();
                _xmlFileChooser = new JFileChooser();
                _xmlFileChooser.setFileFilter(new FileNameExtensionFilter("XML files (*.xml)", "xml"));
                _textFileChooser = new JFileChooser();
                _textFileChooser.setFileFilter(new FileNameExtensionFilter("Text files (*.txt)", "txt"));
                _welcomeUI = new WelcomeUI(_windowListener, _actionListener);
                _welcomeUI.setVisible(true);
            }
        });
    }
}
