package obsavo.ranker;

import obsavo.db.Group;
import obsavo.db.InteractionSpec;
import obsavo.db.Obsavo;
import obsavo.db.RankType;
import obsavo.db.RankingIdentifier;
import obsavo.db.RankingInfo;
import obsavo.ranker.ranking.Ranking;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program once per test JVM and drives its windows from the test thread,
 * as a user would, on the sample database that stubs/obsavo-db.sh makes.
 */
public class Gui {

    public static final Group ALPHA = new Group(new BigDecimal(1), "Alpha");
    public static final RankType ALL = new RankType("ALL", "All members of the group");

    public static Obsavo obsavo() throws Exception {
        Obsavo db = new Obsavo();
        db.connect("localhost", "5432", "postgres", "postgres", "obsavo_test", false);
        return db;
    }

    public static void clearRanks() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/obsavo_test", "postgres", "postgres")) {
            c.createStatement().executeUpdate("DELETE FROM ranks");
        }
    }

    public static RankingIdentifier month(String start) throws Exception {
        return new RankingIdentifier(ALPHA, ALL, Obsavo.xmlStringToDate(start));
    }

    /** Alpha's eight members in March 2024, ordered by sname, with their agonistic counts. */
    public static Cage marchCage() throws Exception {
        Obsavo db = obsavo();
        RankingIdentifier id = month("2024-03-01");
        InteractionSpec spec = new InteractionSpec("agonistic", id.startDate, id.endDate);
        Cage cage = new Cage(id, spec, db.getIndividuals(id), db.getInteractionMatrix(id, spec, db.getIndividuals(id)));
        db.disconnect();
        return cage;
    }

    /** The snames of a saved ranking from rank 1 down. */
    public static String order(RankingInfo info) {
        String s = "";
        for (int i = 0; i < info.ranks.size(); i++)
            s += info.snames.get(info.ranks.get(i)) + " ";
        return s.trim();
    }

    /** The ranking that the ranking window shows. */
    static Ranking ranks(MainUI ui) throws Exception {
        return call(() -> find(ui, InteractionMatrixDisplay.class, 0).getRanks());
    }

    /** The snames along the ranking window's top header. */
    static String order(MainUI ui) throws Exception {
        return call(() -> {
            HeaderPanel header = find(ui, SlidableHeader.class, 0);
            String s = "";
            for (int k = 0; k < header.getComponentCount(); k++)
                s += ((HeaderPanel.Cell) header.getComponent(k)).getText() + " ";
            return s.trim();
        });
    }

    /**
     * Starts the program when it hasn't started, and closes whatever the last test left open,
     * the connection too.
     */
    static void start() throws Exception {
        if (call(() -> Main._welcomeUI == null))
            Main.main(new String[0]);
        waitUntil(() -> Main._welcomeUI != null);
        edt(() -> {
            try {
                if (Main._db.isConnected())
                    Main._db.disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            for (Window w : Window.getWindows())
                if (w != Main._welcomeUI && w != Main._loginUI && w != Main._aboutUI)
                    w.dispose();
            Main._mainUI = null;
            Main._welcomeUI.setVisible(true);
        });
    }

    /** Connects the program's Obsavo, as the login would. */
    static void login() throws Exception {
        edt(() -> {
            try {
                Main._db.connect("localhost", "5432", "postgres", "postgres", "obsavo_test", false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Fills in the login form that is showing for the sample database on port, and connects. */
    static JFrame connect(String port) throws Exception {
        JFrame login = window(JFrame.class, "Database Login");
        edt(() -> {
            String[] fields = { "localhost", port, "postgres", "postgres" };
            for (int i = 0; i < fields.length; i++)
                find(login, JTextField.class, i).setText(fields[i]);
            find(login, JComboBox.class, 0).setSelectedItem("obsavo_test");
        });
        click(login, "Connect");
        return login;
    }

    /** Closes the window as its title bar's close button does. */
    static void close(Window w) {
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    /** Restores the cage through the welcome window, and returns the ranking window. */
    static MainUI restore(Cage cage) throws Exception {
        File file = File.createTempFile("cage", ".xml");
        file.deleteOnExit();
        cage.dumpToXML(file);
        return restore(file);
    }

    /** Restores the file through the welcome window, and returns the ranking window. */
    static MainUI restore(File file) throws Exception {
        click(Main._welcomeUI, "Restore ranker state from XML file");
        choose(file);
        waitUntil(() -> Main._mainUI != null && Main._mainUI.isShowing());
        return call(() -> Main._mainUI);
    }

    static <T> T call(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** All texts of labels, buttons and option pane messages in c, one a line. */
    static String texts(Component c) {
        StringBuilder b = new StringBuilder();
        if (c instanceof JLabel) b.append(((JLabel) c).getText()).append('\n');
        if (c instanceof AbstractButton) b.append(((AbstractButton) c).getText()).append('\n');
        if (c instanceof JOptionPane) b.append(((JOptionPane) c).getMessage()).append('\n');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                b.append(texts(child));
        return b.toString();
    }

    static <T extends Component> T find(Component c, Class<T> type, int index) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        collect(c, type, found);
        return found.get(index);
    }

    private static <T extends Component> void collect(Component c, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof JMenu) for (Component child : ((JMenu) c).getMenuComponents()) collect(child, type, found);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, type, found);
    }

    /** Waits for a showing window of the type whose texts hold text. */
    static <W extends Window> W window(Class<W> type, String text) throws Exception {
        Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && texts(w).contains(text))
                    found[0] = w;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static boolean showing(Class<? extends Window> type, String text) throws Exception {
        return call(() -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && texts(w).contains(text))
                    return true;
            return false;
        });
    }

    /** Clicks the button or menu item named text in c, later, since it may open a modal dialog. */
    static void click(Component c, String text) throws Exception {
        AbstractButton button = call(() -> button(c, text));
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    /** The button or menu item named text in c. */
    static AbstractButton button(Component c, String text) {
        java.util.List<AbstractButton> buttons = new java.util.ArrayList<AbstractButton>();
        collect(c, AbstractButton.class, buttons);
        if (c instanceof JFrame && ((JFrame) c).getJMenuBar() != null)
            collect(((JFrame) c).getJMenuBar(), AbstractButton.class, buttons);
        for (AbstractButton b : buttons)
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Waits for the dialog whose texts hold message, answers it with button, and returns its texts. */
    static String answer(String message, String button) throws Exception {
        JDialog dialog = window(JDialog.class, message);
        String texts = call(() -> texts(dialog));
        click(dialog, button);
        waitUntil(() -> !dialog.isShowing());
        return texts;
    }

    static void choose(File file) throws Exception {
        JDialog dialog = window(JDialog.class, "Cancel");
        edt(() -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, 0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Presses the mouse on cell from of the header and releases it over cell to. */
    static void drag(HeaderPanel header, int from, int to) throws Exception {
        edt(() -> {
            Component a = header.getComponent(from);
            Point p = to < 0 ? new Point(-1000, -1000)
                : SwingUtilities.convertPoint(header.getComponent(to), 2, 2, a);
            a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
            a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Runs action and returns the status the program exits with, without ending the JVM. */
    interface Action {
        void run() throws Exception;
    }

    static int exitStatus(Action action) throws Exception {
        int[] status = { Integer.MIN_VALUE };
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit trapped by the test");
            }
        });
        try {
            action.run();
            waitUntil(() -> status[0] != Integer.MIN_VALUE);
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}
