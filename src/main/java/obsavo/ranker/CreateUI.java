/*
 * Builds a form of seven inputs whose group, rank type and interaction class choices are read from
 * the database when the window is made, so the constructor itself can throw SQLException. Pressing
 * Create parses the four typed dates, builds a RankingIdentifier and an InteractionSpec, reads the
 * individuals and their interaction matrix into a new Cage, and, when a ranking of the same group
 * and rank type has been saved, passes it to IncorporatorUI with that cage. The cage is then
 * stored, the window disposed and the listener given to start called, and that listener reads the
 * cage back through getCage.
 */
package obsavo.ranker;

import obsavo.db.Group;
import obsavo.db.Individual;
import obsavo.db.InteractionSpec;
import obsavo.db.Obsavo;
import obsavo.db.RankType;
import obsavo.db.RankingIdentifier;
import obsavo.db.RankingInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create dialog, asking which ranking to create from Obsavo: group, rank type and dates of the
 * ranking, and class and dates of the interactions counted.
 */
public class CreateUI extends JFrame {

  private static final long serialVersionUID = 1L;

  /**
   * Used by the Create handler for individuals, the matrix and saved rankings; the choice lists
   * come from the same object, passed to the constructor.
   */
  private final Obsavo _db;

  /**
   * Called once the cage has been created.
   */
  private ActionListener _createdActionListener;

  /**
   * The cage created, null until then.
   */
  private Cage _cage;

  /**
   * Reference to the frame is necessary for use in anonymous listeners.
   */
  private final CreateUI frame = this;

  /**
   * @param db
   *          connected Obsavo, from which the choices are read.
   */
  public CreateUI(Obsavo db) throws SQLException {
    /* ==========
     *  Settings
     * ========== */
    _db = db;
    setTitle("Create Ranking from Obsavo");
    // Closing the window, like Cancel, disposes it without setting the cage or calling the
    // listener, so the caller hears only of a successful Create.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    /* ============
     *  Components
     * ============ */
    final JComboBox<Group> groupInput = new JComboBox<Group>(db.getGroups());
    final JComboBox<RankType> rankTypeInput = new JComboBox<RankType>(db.getRankTypes());
    final JTextField startInput = new JTextField(10);
    final JTextField endInput = new JTextField(10);
    final JComboBox<String> classInput = new JComboBox<String>(db.getInteractionClasses());
    final JTextField interactionStartInput = new JTextField(10);
    final JTextField interactionEndInput = new JTextField(10);

    JPanel inputPanel = new JPanel(new GridBagLayout());
    addRow(inputPanel, "Group: ", groupInput);
    addRow(inputPanel, "Rank Type: ", rankTypeInput);
    // Dates stay plain text until Create is pressed; a malformed one raises LoadFromXMLException,
    // which is shown in an error dialog while the window stays open.
    addRow(inputPanel, "Ranking Start (yyyy-MM-dd): ", startInput);
    addRow(inputPanel, "Ranking End (yyyy-MM-dd): ", endInput);
    addRow(inputPanel, "Interaction Class: ", classInput);
    addRow(inputPanel, "Interactions Start (yyyy-MM-dd): ", interactionStartInput);
    addRow(inputPanel, "Interactions End (yyyy-MM-dd): ", interactionEndInput);

    JPanel buttonPanel = new JPanel(new FlowLayout());
    JButton create = new JButton("Create");
    create.setMnemonic(KeyEvent.VK_C);
    create.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          Group group = (Group) groupInput.getSelectedItem();
          RankType rankType = (RankType) rankTypeInput.getSelectedItem();
          RankingIdentifier rankingId = new RankingIdentifier(group, rankType,
              Obsavo.xmlStringToDate(startInput.getText()),
              Obsavo.xmlStringToDate(endInput.getText()));
          InteractionSpec interactionSpec = new InteractionSpec(
              (String) classInput.getSelectedItem(),
              Obsavo.xmlStringToDate(interactionStartInput.getText()),
              Obsavo.xmlStringToDate(interactionEndInput.getText()));
          // The individuals array read here is passed on to the matrix query, so the matrix is
          // built for exactly these individuals.
          Individual[] individuals = _db.getIndividuals(rankingId);
          Cage cage = new Cage(rankingId, interactionSpec, individuals,
                               _db.getInteractionMatrix(rankingId, interactionSpec, individuals));
          // The latest saved ranking of this group and rank type is the starting order.
          Date latest = _db.getLatestRankingDateSaved(rankingId);
          if (latest != null) {
            // The identifier is rebuilt with the latest saved date alone to read that month's
            // ranking; when info is still null, nothing is incorporated.
            RankingInfo info = _db.getRankingInfo(new RankingIdentifier(group, rankType, latest));
            if (info != null)
              IncorporatorUI.incorporate(frame, "Load Latest Ranking from Obsavo", cage, info, true);
          }
          // The cage is stored before dispose and the listener call because the listener, as in
          // Main.create, reads it through getCage; start must already have set the listener.
          _cage = cage;
          dispose();
          _createdActionListener.actionPerformed(e);
        }
        catch (Obsavo.LoadFromXMLException | SQLException ex) {
          // Every caught failure happens before the cage is stored, so _cage stays null and the
          // form can be submitted again.
          Utils.showErrorDialog(frame, ex.getMessage());
        }
      }
    });
    // Enter in any field triggers Create, as the root pane's default button.
    getRootPane().setDefaultButton(create);
    buttonPanel.add(create);
    JButton cancel = new JButton("Cancel");
    // Alt+A is used because Alt+C already belongs to Create.
    cancel.setMnemonic(KeyEvent.VK_A);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    buttonPanel.add(cancel);

    /* ===========
     *  Structure
     * =========== */
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JLabel("Create Ranking", JLabel.CENTER), BorderLayout.PAGE_START);
    getContentPane().add(inputPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
    setResizable(false);
    pack();
    // A null location centres the packed window on the screen.
    setLocationRelativeTo(null);
  }

  /**
   * Adds a right-aligned label and its input as the next row.
   */
  private static void addRow(JPanel panel, String label, Component input) {
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 10, 2, 10);
    // Each row adds two components, so the count halved is the next row: after three rows the
    // count is 6 and the new row is 3. gridx is left relative, placing label then input left to
    // right.
    c.gridy = panel.getComponentCount() / 2;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel(label, JLabel.RIGHT), c);
    c.anchor = GridBagConstraints.WEST;
    panel.add(input, c);
  }

  /**
   * Shows the dialog.
   * 
   * @param createdActionListener
   *          {@link #_createdActionListener}
   */
  public void start(ActionListener createdActionListener) {
    // The listener is stored before the window shows, so it is in place before Create can be
    // pressed.
    _createdActionListener = createdActionListener;
    setVisible(true);
  }

  /**
   * @return the cage created, or null before Create succeeded.
   */
  public Cage getCage() {
    return _cage;
  }

}
