/*
 * Builds the start-up menu window: a title label above a single column of four buttons. Every
 * button reports to the one ActionListener the caller passes in, and the buttons differ only in
 * their action command strings: welcome.create, welcome.restore, about and exit. Closing the
 * window is left entirely to the caller's WindowListener.
 */
package obsavo.ranker;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Welcome dialog, showing a menu of main functions: create/load/restore,
 * about, and exit.
 */
public class WelcomeUI extends JFrame {

  private static final long serialVersionUID = 1L;

  public WelcomeUI(WindowListener windowListener,
      ActionListener actionListener) {
    /* ==========
     *  Settings
     * ========== */
    setTitle("Welcome");
    // The owner of the welcome screen UI is responsible to exit upon dispose.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE, this listener is the only thing that reacts when the user closes
    // the window.
    addWindowListener(windowListener);

    /* ============
     *  Components
     * ============ */
    JLabel title = new JLabel("Obsavo Ranker v1.2.1");
    title.setAlignmentX(CENTER_ALIGNMENT);
    // A GridLayout with zero rows and one column grows by one row for each button added and gives
    // every button the same size.
    Container buttons = new JPanel(new GridLayout(0, 1));
    JButton create = new JButton("Create/load ranking from Obsavo");
    create.setMnemonic(KeyEvent.VK_C);
    // The caller's listener tells the buttons apart by these command strings, so a change to any
    // string here needs the matching change in that listener.
    create.setActionCommand("welcome.create");
    create.addActionListener(actionListener);
    buttons.add(create);
    JButton restore = new JButton("Restore ranker state from XML file");
    restore.setMnemonic(KeyEvent.VK_R);
    restore.setActionCommand("welcome.restore");
    restore.addActionListener(actionListener);
    restore.setAlignmentX(CENTER_ALIGNMENT);
    buttons.add(restore);
    JButton about = new JButton("About");
    about.setMnemonic(KeyEvent.VK_A);
    about.setActionCommand("about");
    about.addActionListener(actionListener);
    about.setAlignmentX(CENTER_ALIGNMENT);
    buttons.add(about);
    JButton exit = new JButton("Exit");
    exit.setMnemonic(KeyEvent.VK_E);
    exit.setActionCommand("exit");
    exit.addActionListener(actionListener);
    exit.setAlignmentX(CENTER_ALIGNMENT);
    buttons.add(exit);

    /* ===========
     *  Structure
     * =========== */
    getContentPane().setLayout(new BoxLayout(getContentPane(),
                                             BoxLayout.Y_AXIS));
    // The vertical BoxLayout stacks the title above the button panel, and the title's
    // CENTER_ALIGNMENT centres it horizontally over the panel.
    getContentPane().add(title);
    getContentPane().add(buttons);
    setResizable(false);
    pack();
    setLocationRelativeTo(null);
  }

}
