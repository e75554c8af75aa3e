package obsavo.ranker;

import obsavo.db.Obsavo;
import obsavo.db.RankingIdentifier;
import obsavo.db.RankingInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Load dialog, asking for the month of a saved ranking of the cage's group and rank type, which is
 * then incorporated into the cage's ranking.
 */
public class LoadUI extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Window the incorporation dialog is shown over.
   */
  private final Component _parent;

  private final Obsavo _db;

  private final Cage _cage;

  /**
   * Called after a saved ranking has been shown to the user.
   */
  private ActionListener _loadedActionListener;

  private final JTextField _dateInput = new JTextField(10);

  /**
   * Reference to the frame is necessary for use in anonymous listeners.
   */
  private final LoadUI frame = this;

  public LoadUI(Component parent, Obsavo db, Cage cage) {
    /* ==========
     *  Settings
     * ========== */
    _parent = parent;
    _db = db;
    _cage = cage;
    setTitle("Load/Incorporate Ranking from Obsavo");
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    /* ============
     *  Components
     * ============ */
    JPanel inputPanel = new JPanel(new FlowLayout());
    inputPanel.add(new JLabel("Ranking of " + cage.rankingId.group.name + " "
                              + cage.rankingId.rankType.type
                              + " for the month starting (yyyy-MM-dd): "));
    inputPanel.add(_dateInput);

    JPanel buttonPanel = new JPanel(new FlowLayout());
    JButton load = new JButton("Load");
    load.setMnemonic(KeyEvent.VK_L);
    load.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          RankingInfo info = _db.getRankingInfo(new RankingIdentifier(
              _cage.rankingId.group, _cage.rankingId.rankType,
              Obsavo.xmlStringToDate(_dateInput.getText())));
          if (info == null) {
            Utils.showMessageDialog(frame, "No ranking is saved for the month starting "
                                    + _dateInput.getText() + ".");
            return;
          }
          setVisible(false);
          IncorporatorUI.incorporate(_parent, getTitle(), _cage, info, false);
          _loadedActionListener.actionPerformed(e);
        }
        catch (Obsavo.LoadFromXMLException | SQLException ex) {
          Utils.showErrorDialog(frame, ex.getMessage());
        }
      }
    });
    getRootPane().setDefaultButton(load);
    buttonPanel.add(load);
    JButton cancel = new JButton("Cancel");
    cancel.setMnemonic(KeyEvent.VK_C);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    buttonPanel.add(cancel);

    /* ===========
     *  Structure
     * =========== */
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(inputPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
    setResizable(false);
    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * Shows the dialog, prefilled with the latest month saved, or the cage's start date where
   * nothing is saved.
   * 
   * @param loadedActionListener
   *          {@link #_loadedActionListener}
   */
  public void start(ActionListener loadedActionListener) {
    _loadedActionListener = loadedActionListener;
    try {
      Date latest = _db.getLatestRankingDateSaved(_cage.rankingId);
      _dateInput.setText(Obsavo.dateToString(latest != null ? latest
                                             : _cage.rankingId.startDate));
    }
    catch (SQLException ex) {
      Utils.showErrorDialog(_parent, ex.getMessage());
      return;
    }
    setVisible(true);
  }

}
