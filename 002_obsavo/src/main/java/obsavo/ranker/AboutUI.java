/*
 * Shows a fixed-size window of version and credit lines with an OK button. Both OK and the
 * window's close control only hide the frame, so the same instance can be shown again with
 * setVisible(true).
 */
package obsavo.ranker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class AboutUI extends JFrame {

  private static final long serialVersionUID = 1L;

  public AboutUI() {
    /* ==========
     *  Settings
     * ========== */
    setTitle("About Obsavo Ranker");
    // Hiding rather than disposing keeps the frame reusable, which matches what the OK button
    // does.
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    /* ============
     *  Components
     * ============ */
    JTextArea text = new JTextArea();
    text.append("Obsavo Ranker v1.2.1\n");
    text.append("v1.1, v1.2, v1.2.1 by Alex Moreau <alex@mail.example>\n");
    text.append("v1.0 by Sam Lee\n");
    text.append("v0.9 by Robin Hale and Sam Lee\n");
    text.append("Initial Java version by Sam Lee\n");
    text.append("Original FoxPro version by Alex Moreau\n");
    JButton ok = new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    /* ===========
     *  Structure
     * =========== */
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(text, BorderLayout.CENTER);
    getContentPane().add(ok, BorderLayout.SOUTH);
    setResizable(false);
    // pack runs after all components are added and before centring, so setLocationRelativeTo(null)
    // centres the final size.
    pack();
    setLocationRelativeTo(null);
  }
}
