/*
 * Shows a square interaction matrix as a grid of toggle buttons whose rows and columns follow the
 * current order of a Ranking, so the cell at positions i, j shows the matrix entry for whatever is
 * ranked at those positions. It registers itself as a listener on that Ranking and, on each
 * change, rewrites only the cells whose positions moved.
 */
package obsavo.ranker;

import obsavo.ranker.ranking.Ranking;
import obsavo.ranker.ranking.RankingChangeEvent;
import obsavo.ranker.ranking.RankingChangedListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class InteractionMatrixDisplay extends JPanel implements RankingChangedListener
{
	private static final long serialVersionUID = 3799732940123199825L;

	public InteractionMatrixDisplay (Ranking ranks, int[][] interactionMatrix)
	{
		_ranks = ranks;
		_interactionMatrix = interactionMatrix;
		_displayEntries = new DisplayEntry[_ranks.size()][_ranks.size()];
		_displayGroup = new ButtonGroup();
		// Never added to the panel; selecting it through the group is the only way to leave every
		// visible cell deselected.
		_displayNoneSelected = new JToggleButton();

		_ranks.addChangedListener(this);

		setLayout(new GridLayout(_ranks.size(), _ranks.size()));

		for (int i = 0; i < _ranks.size(); i++)
		{
			for (int j = 0; j < _ranks.size(); j++)
			{
				_displayEntries[i][j] = new DisplayEntry(i, j);
				add(_displayEntries[i][j]);
				_displayGroup.add(_displayEntries[i][j]);
			}
		}
		_displayGroup.add(_displayNoneSelected);

		refresh();
	}

	public Ranking getRanks()
	{
		return _ranks;
	}

	/**
	 * Gives the widest value in characters, counting a minus sign; e.g. 7, 12 and -3 give 2, and
	 * an empty matrix gives 0.
	 */
	public int getDisplayCellWidth()
	{
		int maxDisplayLength = 0;
		for (int i = 0; i < _interactionMatrix.length; i++)
		{
			for (int j = 0; j < _interactionMatrix[i].length; j++)
			{
				if (Integer.toString(_interactionMatrix[i][j]).length() > maxDisplayLength)
					maxDisplayLength = Integer.toString(_interactionMatrix[i][j]).length();
			}
		}
		return maxDisplayLength;
	}

	public int getDisplayCellHeight()
	{
		return 1;
	}

	public void selectDisplayEntry(int i, int j)
	{
		_displayEntries[i][j].setSelected(true);
	}

	private void refreshDisplayEntry(int i, int j)
	{
		// A selected cell is deselected before its value is replaced, so the selection cannot stay
		// on a cell that now shows a different pair.
		if (_displayEntries[i][j].isSelected())
			_displayNoneSelected.setSelected(true);
		// _ranks.get maps a display position to a matrix index, so the values follow the ranking
		// order.
		_displayEntries[i][j].setValue(_interactionMatrix[_ranks.get(i)][_ranks.get(j)]);
	}

	public void refresh()
	{
		for (int i = 0; i < _ranks.size(); i++)
		{
			for (int j = 0; j < _ranks.size(); j++)
			{
				refreshDisplayEntry(i, j);
			}
		}
	}

	// documentation inherited from interface RankingChangedListener
	public void rankingChanged(RankingChangeEvent e)
	{
		if (e instanceof RankingChangeEvent.Slide)
		{
			RankingChangeEvent.Slide slideEvent = (RankingChangeEvent.Slide) e;
			// Only positions lower..upper change. E.g. a slide from 2 to 5 among 8 refreshes
			// columns 2 to 5 in every row, then rows 2 to 5 in columns 0, 1, 6 and 7, so no cell
			// is refreshed twice.
			int lower = slideEvent.from > slideEvent.to ? slideEvent.to : slideEvent.from;
			int upper = slideEvent.from > slideEvent.to ? slideEvent.from : slideEvent.to;
			for (int i = 0; i < _ranks.size(); i++)
			{
				for (int j = lower; j <= upper; j++)
				{
					refreshDisplayEntry(i, j);
				}
			}
			for (int i = lower; i <= upper; i++)
			{
				for (int j = 0; j < lower; j++)
				{
					refreshDisplayEntry(i, j);
				}
				for (int j = upper + 1; j < _ranks.size(); j++)
				{
					refreshDisplayEntry(i, j);
				}
			}
		}
		else if (e instanceof RankingChangeEvent.Swap)
		{
			// A swap changes only two positions: rows i and j are refreshed in full, then columns
			// i and j in the other rows.
			int i = ((RankingChangeEvent.Swap) e).i;
			int j = ((RankingChangeEvent.Swap) e).j;
			for (int k = 0; k < _ranks.size(); k++)
			{
				refreshDisplayEntry(i, k);
				refreshDisplayEntry(j, k);
			}
			for (int k = 0; k < _ranks.size(); k++)
			{
				if (k != i && k != j)
				{
					refreshDisplayEntry(k, i);
					refreshDisplayEntry(k, j);
				}
			}
		}
		else if (e instanceof RankingChangeEvent.Permute)
		{
			refresh();
		}
	}

	public static class DisplayEntry extends JToggleButton
	{
		private static final long serialVersionUID = 997196787831598016L;

		public DisplayEntry(int i, int j)
		{
			setFont((Font) UIManager.get(getClass().getName() + ".font"));
			setMargin(insets);
			// Diagonal cells, which pair a position with itself, stand out in light grey.
			if (i == j)
				setBackground(Color.LIGHT_GRAY);
			else
				setBackground(Color.WHITE);
		}

		@Override
		public void updateUI()
		{
			super.updateUI();
			setFont((Font) UIManager.get(getClass().getName() + ".font"));
		}

		public void setValue(int value)
		{
			// Zero shows as a blank cell with no tool tip.
			setText(value == 0 ? "" : Integer.toString(value));
			if (value == 0)
				setToolTipText(null);
			else
				setToolTipText(Integer.toString(value));
		}

		private static final Insets insets = new Insets(0, 0, 0, 0);
	}

	private final Ranking _ranks;
	private final int[][] _interactionMatrix;
	private final DisplayEntry[][] _displayEntries;
	private final ButtonGroup _displayGroup;
	private final JToggleButton _displayNoneSelected;
}
