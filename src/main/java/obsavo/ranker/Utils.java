/*
 * Both methods block until a JOptionPane is closed over parent and differ only in title and icon;
 * a null parent uses a default frame.
 */
package obsavo.ranker;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Dialogs shared by the windows of the ranker.
 */
public class Utils {

  public static void showMessageDialog(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Message",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showErrorDialog(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Error",
                                  JOptionPane.ERROR_MESSAGE);
  }
}
