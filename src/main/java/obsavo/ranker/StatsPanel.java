/*
 * Computes reversal statistics for a ranking of an interaction matrix, shows them in a Swing
 * panel, and lets the user jump to a reversed pair. The nested Stats class scans entries below the
 * diagonal in rank order. The panel listens for ranking changes and marks its cached Stats stale,
 * then recomputes when visible, on being shown, or before printing. Combo box items after the
 * placeholder line up index for index with the Stats pair lists, so actionPerformed can map a
 * selection back to rank positions (i, j) for the matrix display.
 */
package obsavo.ranker;

import obsavo.db.Individual;
import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatsPanel extends JPanel implements RankingChangedListener, ActionListener {

	private static final long serialVersionUID = 1330200575513632020L;
	protected final InteractionMatrixDisplay _interactionMatrixDisplay;
	protected final Ranking _ranks;
	protected final int[][] _matrix;
	protected final Individual[] _individuals;
	protected Stats _stats;
	/**
	 * False means _stats no longer matches _ranks. rankingChanged sets it false and redisplay sets
	 * it true after recomputing.
	 */
	protected boolean _statsUpToDate;
	
	protected final String[] _componentNames = new String[] {
		"# pairs rev.:",
		"# pairs significantly rev.:",
		"Max. rev. magnitude:",
		"Pairs with max. rev. magnitude:",
		"Max. rev. distance:",
		"Pairs with max. rev. distance:"
	};
	
	protected final String[] _componentDescriptions = new String[] {
		"<html><b>Number of reversed pairs</b>:<br>" +
			"i.e., number of positive entries below diagonal</html>",
			
		"<html><b>Number of significantly reversed pairs</b>:<br>" +
			"i.e., number of positive entries below diagonal<br>" +
			"with at least 2 interactions</html>",		
		
		"<html><b>Maximum reversal magnitude</b>:<br>" +
			"i.e., the maximum value among positive entries below diagonal,<br>" +
			"or 0 if there are no positive entries below diagonal</html>",
		
		"<html><b>Pairs with the maximum reversal magnitude</b>:<br>" +
			"select the pair to highlight the corresponding matrix entry</html>",
			
		"<html><b>Maximum reversal distance in ranks</b>:<br>" +
			"i.e., the maximum difference between actor/actee ranks<br>" +
			"among posititve entries below diagonal,<br>" +
			"or 0 if there are no positive entries below diagonal</html>",
		"<html><b>Pairs with the maximum reversal distance</b>:<br>" +
			"select the pair to highlight the corresponding matrix entry</html>",
	};
	
	protected final Component[] _components;
	
	protected final JLabel _numPairsReversed;
	protected final JLabel _numPairsSignificantlyReversed;
	protected final JLabel _maxReversalMagnitude;
	protected final JComboBox _pairsWithMaxReversalMagnitude;
	protected final JLabel _maxReversalDistance;
	protected final JComboBox _pairsWithMaxReversalDistance;
	
	public StatsPanel(InteractionMatrixDisplay interactionMatrixDisplay, Ranking ranks, Individual[] individuals, int[][] matrix) {
		_interactionMatrixDisplay = interactionMatrixDisplay;
		_ranks = ranks;
		_matrix = matrix;
		_individuals = individuals;
		// Stats already computes in its constructor, but the flag starts false, so the first
		// redisplay computes again.
		_stats = new Stats(ranks, matrix);
		_statsUpToDate = false;
		
		_numPairsReversed = new JLabel();
		_numPairsReversed.setHorizontalAlignment(SwingConstants.LEFT);
		_numPairsSignificantlyReversed = new JLabel();
		_numPairsSignificantlyReversed.setHorizontalAlignment(SwingConstants.LEFT);
		_maxReversalMagnitude = new JLabel();
		_maxReversalMagnitude.setHorizontalAlignment(SwingConstants.LEFT);
		_pairsWithMaxReversalMagnitude = new JComboBox();
		_maxReversalDistance = new JLabel();
		_maxReversalDistance.setHorizontalAlignment(SwingConstants.LEFT);
		_pairsWithMaxReversalDistance = new JComboBox();
		
		_ranks.addChangedListener(this);
		
		double border = 5;
		// Column 1 holds the names and column 3 the values, with 5-pixel border columns around
		// them; the heights give six content rows at odd indices separated by border rows.
		double[] tableLayoutWidths =  new double[] { border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border };
		double[] tableLayoutHeights = new double[] { border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border };
		setLayout(new TableLayout(tableLayoutWidths, tableLayoutHeights));
		
		// Parallel by index with _componentNames and _componentDescriptions, which the layout loop
		// and print both rely on.
		_components = new Component[] {
			_numPairsReversed,
			_numPairsSignificantlyReversed,
			_maxReversalMagnitude,
			_pairsWithMaxReversalMagnitude,
			_maxReversalDistance,
			_pairsWithMaxReversalDistance
		};
		for (int i=0; i<_components.length; ++i) {
			JLabel label = new JLabel(_componentNames[i]);
			label.setToolTipText(_componentDescriptions[i]);
			// Row 1+i*2 skips the border rows, so i=0 lands on row 1 and i=5 on row 11; the name
			// is right-aligned and the value fills its cell.
			add(label, "1 "+(1+i*2)+" r c");
			add(_components[i], "3 "+(1+i*2)+" f c");
		}

		// rankingChanged skips the work while the panel is hidden, so changes that arrived
		// meanwhile are applied here when it is shown.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				if (!_statsUpToDate)
					redisplay();
			}
		});
	}
	
	/**
	 * The combo boxes show items through toString, and each call yields a distinct object even for
	 * equal strings.
	 */
	protected static Object makeObject(final String s) {
		return new Object() {
			@Override
			public String toString() {
				return s;
			}
		};
	}
	
	protected void redisplay() {
		// Recomputes only when stale; otherwise just refreshes the widgets from the cached values.
		if (!_statsUpToDate) {
			_stats.compute(_ranks, _matrix);
			_statsUpToDate = true;
		}
		
		_numPairsReversed.setText(Integer.toString(_stats.numPairsReversed));
		_numPairsSignificantlyReversed.setText(Integer.toString(_stats.numPairsSignificantlyReversed));
		
		_maxReversalMagnitude.setText(Integer.toString(_stats.maxReversalMagnitude));
		// The listener is detached while the box is cleared and refilled, so the selection changes
		// this causes do not reach actionPerformed.
		_pairsWithMaxReversalMagnitude.removeActionListener(this);
		_pairsWithMaxReversalMagnitude.removeAllItems();
		// Item 0 is a placeholder, so pair k lands at item k+1. Names come from _individuals via
		// ranks.get, and the numbers are 1-based positions; i=4, j=1 shows as "A (5) vs. B (2)".
		_pairsWithMaxReversalMagnitude.addItem(makeObject(_stats.iWithMaxReversalMagnitude.isEmpty() ? "(None)" : "(Click to Choose)"));
		for (int k=0; k<_stats.iWithMaxReversalMagnitude.size(); ++k) {
			int i = _stats.iWithMaxReversalMagnitude.get(k);
			int j = _stats.jWithMaxReversalMagnitude.get(k);
			_pairsWithMaxReversalMagnitude.addItem(makeObject(
				_individuals[_ranks.get(i)].sname+" ("+(i+1)+") vs. "+
				_individuals[_ranks.get(j)].sname+" ("+(j+1)+")"));
		}
		_pairsWithMaxReversalMagnitude.addActionListener(this);
		
		_maxReversalDistance.setText(Integer.toString(_stats.maxReversalDistance));
		_pairsWithMaxReversalDistance.removeActionListener(this);
		_pairsWithMaxReversalDistance.removeAllItems();
		_pairsWithMaxReversalDistance.addItem(makeObject(_stats.iWithMaxReversalDistance.isEmpty() ? "(None)" : "(Click to Choose)"));
		for (int k=0; k<_stats.iWithMaxReversalDistance.size(); ++k) {
			int i = _stats.iWithMaxReversalDistance.get(k);
			int j = _stats.jWithMaxReversalDistance.get(k);
			_pairsWithMaxReversalDistance.addItem(makeObject(
				_individuals[_ranks.get(i)].sname+" ("+(i+1)+") vs. "+
				_individuals[_ranks.get(j)].sname+" ("+(j+1)+")"));
		}
		_pairsWithMaxReversalDistance.addActionListener(this);
	}

	@Override
	public void rankingChanged(RankingChangeEvent e) {
		// The stale flag is set even while hidden, so componentShown or print can catch up later.
		_statsUpToDate = false;
		if (isVisible())
			redisplay();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JComboBox source = (JComboBox) e.getSource();
		int selectedIndex = source.getSelectedIndex();
		// -1 means no selection, as after removeAllItems, and 0 is the placeholder; neither names
		// a pair.
		if (selectedIndex == -1 || selectedIndex == 0)
			return;
		
		if (source == _pairsWithMaxReversalMagnitude) {
			// Subtracting 1 undoes the placeholder offset used when the items were added.
			int i = _stats.iWithMaxReversalMagnitude.get(selectedIndex-1);
			int j = _stats.jWithMaxReversalMagnitude.get(selectedIndex-1);
			_interactionMatrixDisplay.selectDisplayEntry(i, j);
			
		} else if (source == _pairsWithMaxReversalDistance) {
			int i = _stats.iWithMaxReversalDistance.get(selectedIndex-1);
			int j = _stats.jWithMaxReversalDistance.get(selectedIndex-1);
			_interactionMatrixDisplay.selectDisplayEntry(i, j);
		}
	}

	/**
	 * <code>print</code> writes the statistics to the specified
	 * <code>PrintStream</code>.
	 * 
	 * @param ps a <code>PrintStream</code> value
	 */
	public void print(PrintStream ps) {
		if (!_statsUpToDate)
			redisplay();
		// Uses the longest name as the field width so "%1$Ns" right-aligns every name to the same
		// column.
		int maxWidth = 0;
		for (int i=0; i<_componentNames.length; ++i) {
			int len = _componentNames[i].length();
			if (maxWidth < len)
				maxWidth = len;
		}

		for (int i=0; i<_components.length; ++i) {
			ps.format("%1$"+maxWidth+"s ", _componentNames[i]);
			if (_components[i] instanceof JLabel) {
				ps.print(((JLabel)_components[i]).getText());
			} else if (_components[i] instanceof JComboBox) {
				JComboBox box = (JComboBox)_components[i];
				// Starts at 1 to skip the placeholder, so an empty pair list prints nothing after
				// the name.
				for (int j=1; j<box.getItemCount(); ++j) {
					if (j != 1)
						ps.print(", ");
					ps.print(box.getItemAt(j));
				}
			}
			ps.println();
		}
	}
	
	/**
	 * Positions i and j are rank positions; the matrix is indexed by the individuals at those
	 * positions. The i and j lists at the same index form one pair.
	 */
	public static class Stats {
		protected int numPairsReversed;
		protected int numPairsSignificantlyReversed;
		protected int maxReversalMagnitude;
		protected ArrayList<Integer> iWithMaxReversalMagnitude;
		protected ArrayList<Integer> jWithMaxReversalMagnitude;
		protected int maxReversalDistance;
		protected ArrayList<Integer> iWithMaxReversalDistance;
		protected ArrayList<Integer> jWithMaxReversalDistance;
		
		public Stats(Ranking ranks, int[][] matrix) {
			compute(ranks, matrix);
		}
		
		/**
		 * Two passes: the first finds the maxima, and the second collects the pairs that reach
		 * them. The second pass needs the final maxima, so it cannot be merged into the first.
		 */
		public void compute(Ranking ranks, int[][] matrix) {
			// first pass computes scalar stats
			numPairsReversed = 0;
			numPairsSignificantlyReversed = 0;
			maxReversalMagnitude = 0;
			maxReversalDistance = 0;
			
			for (int i=0; i<ranks.size(); ++i) {
				for (int j=0; j<i; ++j) {
					// With j<i, a positive entry means the individual ranked lower (at i) has
					// interactions toward one ranked higher (at j), which counts as a reversal.
					if (matrix[ranks.get(i)][ranks.get(j)] > 0) {
						++numPairsReversed;
						// A value above 1 means at least 2 interactions.
						if (matrix[ranks.get(i)][ranks.get(j)] > 1)
							++numPairsSignificantlyReversed;
						if (matrix[ranks.get(i)][ranks.get(j)] > maxReversalMagnitude)
							maxReversalMagnitude = matrix[ranks.get(i)][ranks.get(j)];
						// The distance is the gap in rank positions, e.g. i=7 and j=2 give 5.
						if (i-j > maxReversalDistance)
							maxReversalDistance = i-j;
					}
				}
			}
			
			// second pass detects max reversal magnitude and distance pairs
			iWithMaxReversalMagnitude = new ArrayList<>();
			jWithMaxReversalMagnitude = new ArrayList<>();
			iWithMaxReversalDistance = new ArrayList<>();
			jWithMaxReversalDistance = new ArrayList<>();
			// Without any reversal both maxima stay 0, and the equality test below would list
			// every zero entry, so the lists are left empty.
			if (numPairsReversed > 0) {
				for (int i=0; i<ranks.size(); ++i) {
					for (int j=0; j<i; ++j) {
						if (matrix[ranks.get(i)][ranks.get(j)] == maxReversalMagnitude) {
							iWithMaxReversalMagnitude.add(i);
							jWithMaxReversalMagnitude.add(j);
						}
						// The positive check matters because the distance test alone would also
						// match non-reversed zero entries at that rank gap.
						if (matrix[ranks.get(i)][ranks.get(j)] > 0 && i-j == maxReversalDistance) {
							iWithMaxReversalDistance.add(i);
							jWithMaxReversalDistance.add(j);
						}
					}
				}
			}
		}
	}
}
