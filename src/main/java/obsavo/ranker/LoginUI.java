/*
 * Builds a login window that collects host, port, an SSL flag, user name, password and a database
 * from a fixed list, then passes them to the shared Obsavo instance's connect method. The caller
 * supplies two callbacks through start, which stores them and shows the window. Connect runs the
 * first callback after a successful connection, and Abort runs the second; each hides the window
 * first. A failed connection leaves the window open and shows the SQLException message in an error
 * dialog, so the user can retry.
 */
package obsavo.ranker;

import obsavo.db.Obsavo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Login dialog, prompting the user for Obsavo credentials.
 */
public class LoginUI extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Instance of the Obsavo (i.e., the database connection).
   */
  private final Obsavo _db;

  /**
   * Behavior of the "Connect" button.
   */
  private ActionListener _connectedActionListener;

  /**
   * Behavior of the "Abort" button.
   */
  private ActionListener _abortedActionListener;

  /**
   * Reference to the frame is necessary for use in anonymous listeners.
   */
  private final LoginUI frame = this;

  /**
   * @param db
   *          Obsavo connection.
   */
  public LoginUI(Obsavo db) {
    /* ==========
     *  Settings
     * ========== */
    _connectedActionListener = null;
    // Both callbacks stay null until start is called, so start must come before any button press.
    _abortedActionListener = null;
    _db = db;
    setTitle("Obsavo Login");
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    /* ============
     *  Components
     * ============ */
    final GridBagConstraints c = new GridBagConstraints();

    // One constraints object, c, is shared by all three panels, so each field it sets stays in
    // force until changed. Later blocks therefore reset insets, gridx and gridy before reuse.
    JPanel loginPanel = new JPanel();
    loginPanel.setLayout(new GridBagLayout());
    c.gridx = 0;
    c.gridy = 0;
    c.insets = new Insets(10, 10, 10, 10);
    loginPanel.add(new JLabel("Database Login",
                              SwingConstants.CENTER), c);

    JPanel loginInputLabelPanel = new JPanel();
    loginInputLabelPanel.setLayout(new GridBagLayout());
    // Zero insets pack the label and field grid tightly, replacing the 10-pixel padding used
    // around the title.
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 0;
    c.gridy = 0;
    c.anchor = GridBagConstraints.EAST;
    loginInputLabelPanel.add(new JLabel("Host: ", JLabel.RIGHT), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    final JTextField hostInput = new JTextField
      ("db.ranker.example", 15);
    loginInputLabelPanel.add(hostInput, c);
    c.gridx = 0;
    // Each row increments gridy. Labels sit in column 0 anchored east and inputs sit in column 1
    // anchored west, so each label lines up against its field.
    c.gridy++;
    c.anchor = GridBagConstraints.EAST;
    loginInputLabelPanel.add(new JLabel("Port: ", JLabel.RIGHT), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    final JTextField portInput = new JTextField
      ("5432", 5);
    loginInputLabelPanel.add(portInput, c);
    // The SSL checkbox has no label of its own and sits in column 1, directly under the port
    // field.
    c.gridx = 1;
    c.gridy++;
    c.anchor = GridBagConstraints.WEST;
    final JCheckBox sslInput = new JCheckBox("Use SSL?");
    loginInputLabelPanel.add(sslInput, c);
    sslInput.setSelected(false);
    c.gridx = 0;
    c.gridy++;
    c.anchor = GridBagConstraints.EAST;
    loginInputLabelPanel.add(new JLabel("User Name: ", JLabel.RIGHT), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    final JTextField usernameInput = new JTextField(15);
    loginInputLabelPanel.add(usernameInput, c);
    c.gridx = 0;
    c.gridy++;
    c.anchor = GridBagConstraints.EAST;
    loginInputLabelPanel.add(new JLabel("Password: ", JLabel.RIGHT), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    final JPasswordField passwordInput = new JPasswordField(15);
    loginInputLabelPanel.add(passwordInput, c);
    c.gridx = 0;
    c.gridy++;
    c.anchor = GridBagConstraints.EAST;
    loginInputLabelPanel.add(new JLabel("Database: ", JLabel.RIGHT), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    String[] databaseNames = new String[] { "obsavo", "obsavo_copy",
        "obsavo_test" };
    // The selected item is later cast to String, which holds because the combo box is built only
    // from this String array.
    final JComboBox databaseInput = new JComboBox(databaseNames);
    loginInputLabelPanel.add(databaseInput, c);

    JPanel loginButtonPanel = new JPanel();
    loginButtonPanel.setLayout(new GridBagLayout());
    c.insets = new Insets(10, 10, 10, 10);
    c.gridx = 1;
    c.gridy = 0;
    c.gridx = 1;
    c.gridy = 2;
    // Connect spans two columns. Abort then resets gridwidth to 1 and goes in column 0 of the same
    // row, to Connect's left.
    c.gridwidth = 2;
    JButton connect = new JButton("Connect");
    connect.setMnemonic(KeyEvent.VK_C);
    connect.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String host = hostInput.getText();
        String port = portInput.getText();
        Boolean ssl = sslInput.isSelected();
        String username = usernameInput.getText();
        // getPassword returns a char array, which is turned into a String because connect takes
        // String arguments.
        String password = new String(passwordInput.getPassword());
        String database = (String) databaseInput.getSelectedItem();
        try {
          // If connect throws SQLException, the two lines after it are skipped, so the window
          // stays visible and the connected callback does not run.
          _db.connect(host, port, username, password, database, ssl);
          setVisible(false);
          _connectedActionListener.actionPerformed(e);
        }
        catch (SQLException ex) {
          Utils.showErrorDialog(frame, ex.getMessage());
        }
      }
    });
    // Making Connect the default button lets Enter in any field submit the form.
    getRootPane().setDefaultButton(connect);
    loginButtonPanel.add(connect, c);
    c.gridx = 0;
    c.gridy = 2;
    c.gridwidth = 1;
    JButton abort = new JButton("Abort");
    abort.setMnemonic(KeyEvent.VK_A);
    abort.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        // Abort leaves the connection untouched; it only hides the window and hands control to the
        // caller's callback.
        _abortedActionListener.actionPerformed(e);
      }
    });
    loginButtonPanel.add(abort, c);

    /* ===========
     *  Structure
     * =========== */
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(loginPanel, BorderLayout.PAGE_START);
    getContentPane().add(loginInputLabelPanel, BorderLayout.CENTER);
    getContentPane().add(loginButtonPanel, BorderLayout.PAGE_END);
    setResizable(false);
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * Trigger start with the callbacks.
   * 
   * @param connectedActionListener
   *          {@link #_connectedActionListener}
   * @param abortedActionListener
   *          {@link #_abortedActionListener}
   */
  public void start(ActionListener connectedActionListener,
      ActionListener abortedActionListener) {
    // Both listeners are replaced on every call, so calling start again rewires both buttons
    // without rebuilding the window.
    _connectedActionListener = connectedActionListener;
    _abortedActionListener = abortedActionListener;
    setVisible(true);
  }

}
