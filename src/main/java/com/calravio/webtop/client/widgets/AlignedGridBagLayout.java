package com.calravio.webtop.client.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;

/**
 * derivation from GridBagLayout which allows customized alignment of form "columns" for all <code>Container</code>s
 * which use this layout (or a subclass) as their <code>Layout</code>.
 * 
 * This layout offers support for using a 'columnAlignment' property, which you can use to have all 'columns' in the form get aligned.
 */

public class AlignedGridBagLayout extends GridBagLayout
{

	private int columnAlignment = AlignedGridBagLayout.NOCOLUMNSALIGNED; //defaulting it to no column alignments
	private boolean m_columnAligmentNeeded = false;
	private boolean m_inLayoutSynchronization = false;
	//linked container so as to synchronize the layout of both panels side by side,
	//so that both use the same column dimensions.
	private Container linkedContainer = null;

	/**
	 * constants for setting the behavior of the AlignedGridBagLayout 
	 */
	public static final int FIRSTCOLUMNALIGNED = 1;
	public static final int ALLCOLUMNSALIGNED = 2;
	public static final int NOCOLUMNSALIGNED = 3;  // defaulted value

	/**
	 * getter for indicating if we need synchronization of columns and doing some extra layout work
	 * @return
	 */
	protected boolean isColumnAligmentNeeded()
	{
		return m_columnAligmentNeeded;
	}
	protected void setColumnAligmentNeeded(boolean columnAligmentNeeded)
	{
		m_columnAligmentNeeded = columnAligmentNeeded;
	}
	public int getColumnAlignment()
	{
		return columnAlignment;
	}
	public void setColumnAlignment(int columnAlignment)
	{
		this.columnAlignment = columnAlignment;
	}
	public Container getLinkedContainer()
	{
		return linkedContainer;
	}
	public void setLinkedContainer(Container linkedContainer)
	{
		this.linkedContainer = linkedContainer;
	}
	/**
	 * Aligns columns only when the flag is set. The default grid arrangement always runs
	 * afterwards, using whatever widths and weights the sync wrote.
	 */
	protected void arrangeGrid(Container parent)
	{
		if (isColumnAligmentNeeded())
		{
			//if we don't have a linked container, it is relatively staightforward.
			//the horizontal grids within the vertical one can be easily determined.
			//and the layout arranged accordingly
			if (linkedContainer == null)
			{
				synchronizeLayouts(parent, false, true);
			}
			//there are two sub-panels, they have to be synced, but in such a way,
			//that we do not run into infinite recursion
			else if (!m_inLayoutSynchronization)
			{
				m_inLayoutSynchronization = true;
				synchronize2Containers(parent, linkedContainer);
				m_inLayoutSynchronization = false;
			}
		}
		super.arrangeGrid(parent);
	}
	/**
	 * Makes two passes over the child containers. The first pass collects the widest width of each
	 * column among children whose layout aligns FIRST or ALL columns. The second pass writes those
	 * widths back. A child that is an XGroup is measured through its content panel.
	 */
	private void synchronizeLayouts(Container parent, boolean doSuperArrangeGrid, boolean doContainerLayoutCall)
	{
		m_inLayoutSynchronization = true;
		Component[] components = parent.getComponents();
		int[] maxColuwidth_ = null;
		//first pass to determine the grid's dimensions for AlignedGridBagLayout components  
		for (int cmpIndex = 0; cmpIndex < components.length; cmpIndex++)
		{
			Component cmp = parent.getComponent(cmpIndex);
			if (cmp instanceof Container)
			{
				Container c = (Container)cmp;
				// The size is set to the preferred size first so that getLayoutDimensions reports
				// a real grid rather than a zero-sized one.
				c.setSize(c.getPreferredSize()); //need to set the size of the container, so the layout manager can determine the dimensions of its grid.
				//with the side panels, the size is 0 on the first pass, so need to set the preferred size here as well.
				c.doLayout();					 //basically eliminates the size problem on the first pass.

				if (c instanceof XGroup)
					c = ((XGroup)c).getContentPanel();

				//if the component uses the AlignedGridBagLayout, we can determine the component sub-sizes from
				if (c.getLayout() instanceof AlignedGridBagLayout)
				{
					AlignedGridBagLayout subLayout = (AlignedGridBagLayout)c.getLayout();
					if (subLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED || subLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
					{
						int[] colwidth_ = subLayout.getLayoutDimensions()[0];
						if (maxColuwidth_ == null)
						{
							maxColuwidth_ = colwidth_;
						}
						else {
							//resize array if neccesary - this should never be the case, but lets be sure
							if (maxColuwidth_.length < colwidth_.length)
							{
								int[] tempColwidth_ = new int[colwidth_.length];
								for (int arrayIndex = 0; arrayIndex < maxColuwidth_.length; arrayIndex++)
								{
									tempColwidth_[arrayIndex] = maxColuwidth_[arrayIndex];
								}
								maxColuwidth_ = tempColwidth_;
							}
							//keep the maximum width per column
							for (int arrayindex = 0; arrayindex < colwidth_.length; arrayindex++)
							{
								// Keeps the maximum width per column. For example, {80,120} and
								// {100,90,40} give {100,120,40}, with the shorter array padded
								// with zeros.
								maxColuwidth_[arrayindex] = Math.max(maxColuwidth_[arrayindex], colwidth_[arrayindex]);
							}
						}
					}
				}
			}
		}

		//now second pass where we set the absolute width on all the columns of this container
		for (int cmpIndex = 0; cmpIndex < components.length; cmpIndex++)
		{
			Component cmp = parent.getComponent(cmpIndex);
			if (cmp instanceof Container)
			{
				Container c = (Container)cmp;
				if (c instanceof XGroup)
					c = ((XGroup)c).getContentPanel();
				LayoutManager lm = c.getLayout();
				//	if the component uses the AlignedGridBagLayout, we can determine the component sub-sizes from
				if (lm instanceof AlignedGridBagLayout)
				{
					AlignedGridBagLayout alignedGridLayout = (AlignedGridBagLayout)lm;
					if (alignedGridLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED || alignedGridLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
					{
						int[] colwidth_ = alignedGridLayout.getLayoutDimensions()[0];
						// now override the weights and widths, depening on the way the grid should be re-aligned.
						if (colwidth_.length > 0)
						{
							double[] colweights = new double[colwidth_.length - 1];
							//find the actual column (ie Component index) for which we have to change the width.
							int componentIndexEnd = 0;

							//if we are in rigid alignment mode
							if (alignedGridLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
							{
								// ALL aligns every column except the last one present in both
								// arrays. For example, lengths 4 and 3 give an end of 2, so
								// columns 0 and 1 are forced. FIRST forces column 0 only.
								componentIndexEnd = Math.min(colwidth_.length, maxColuwidth_.length) - 1;
							}
							else if (alignedGridLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED)
							{
								componentIndexEnd = 1;
							}
							double[] weights_ = new double[colwidth_.length];

							//change all the 'strict' alignments to the new sizes.
							for (int columnIndex = 0; columnIndex < componentIndexEnd; columnIndex++)
							{
								colwidth_[columnIndex] = maxColuwidth_[columnIndex];
							}

							//now set the 'flex' columns to the appropriate sizes
							int weightStartIndex = doSuperArrangeGrid ? componentIndexEnd : colwidth_.length - 1;

							//reset the leading weights to zero and give the weight to the trailing columns
							for (int indexWeight = 0; (indexWeight + 1) < weightStartIndex; indexWeight++)
							{
								weights_[indexWeight] = 0.0;
							}
							for (int indexWeight = weightStartIndex; indexWeight < colwidth_.length; indexWeight++)
							{
								weights_[indexWeight] = 1;
							}

							// now set the new column weights and widths
							alignedGridLayout.columnWeights = weights_;
							alignedGridLayout.columnWidths = colwidth_;
						}
					}
				}
				//the layout changed, now call doLayout on the container, if needed
				if (doContainerLayoutCall)
					c.doLayout();
			}
		}
		m_inLayoutSynchronization = false;
	}

	private void synchronize2Containers(Container parent, Container linkedContainer)
	{
		// The linked container's column widths are taken as they stand and imposed on the parent.
		adjustMaxSizes(parent, determineMaxSizes(linkedContainer, null, true));
	}

	/**
	 * Returns the container's column widths when no sizes are passed in. Otherwise it merges them
	 * with the passed sizes, either by a per-column maximum or, when widthAdjustment is set, by
	 * running totals. For example, {100,50} merged with {120,40} gives {120,30]: column 0 grows by
	 * 20 and column 1 gives the 20 back, so the total stays 150.
	 */
	private int[] determineMaxSizes(Container container, int[] maxSizesOfBothContainer_, boolean widthAdjustment)
	{
		//this will cause the layout of the container to be determined
		container.doLayout();
		int editorWidthOfMaxPanel = 0;
		int editorWidthWithoutweight = 0;
		int maxMaxSize = 0;
		if (container instanceof XGroup)
			container = ((XGroup)container).getContentPanel();
		if (container.getLayout() instanceof AlignedGridBagLayout)
		{
			AlignedGridBagLayout subLayout = (AlignedGridBagLayout)container.getLayout();
			if (subLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED || subLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
			{
				int[] colwidth_ = subLayout.getLayoutDimensions()[0];
				if (maxSizesOfBothContainer_ == null)
				{
					maxSizesOfBothContainer_ = colwidth_;
				}
				else {
					//resize array if neccesary - this should never be the case, but lets be sure
					if (maxSizesOfBothContainer_.length < colwidth_.length)
					{
						int[] tempColwidth_ = new int[colwidth_.length];
						for (int arrayIndex = 0; arrayIndex < maxSizesOfBothContainer_.length; arrayIndex++)
							tempColwidth_[arrayIndex] = maxSizesOfBothContainer_[arrayIndex];
						maxSizesOfBothContainer_ = tempColwidth_;
					}

					//compare the cumulative column widths of this container with those collected so far,
					//widening a column where this container needs more room and taking the excess back from the following columns
					for (int arrayindex = 0; arrayindex < colwidth_.length; arrayindex++)
					{
						if (widthAdjustment)
						{
							editorWidthWithoutweight += colwidth_[arrayindex];
							editorWidthOfMaxPanel += maxSizesOfBothContainer_[arrayindex];

							if (editorWidthWithoutweight > editorWidthOfMaxPanel + maxMaxSize)
							{
								maxSizesOfBothContainer_[arrayindex] += (editorWidthWithoutweight - editorWidthOfMaxPanel - maxMaxSize);
								maxMaxSize = maxMaxSize + editorWidthWithoutweight - editorWidthOfMaxPanel;
							}
							else {
								if (maxMaxSize > 0)
								{
									if (maxMaxSize <= maxSizesOfBothContainer_[arrayindex])
									{
										maxSizesOfBothContainer_[arrayindex] -= maxMaxSize;
										maxMaxSize = 0;
									}
									else {
										maxMaxSize = maxMaxSize - maxSizesOfBothContainer_[arrayindex];
										maxSizesOfBothContainer_[arrayindex] = 0;

									}
								}
							}
						}
						else {
							maxSizesOfBothContainer_[arrayindex] = Math.max(maxSizesOfBothContainer_[arrayindex], colwidth_[arrayindex]);
						}
					}
				}
			}
		}
		return maxSizesOfBothContainer_;
	}
	private void adjustMaxSizes(Container container, int[] maxSize_)
	{
		LayoutManager lm = container.getLayout();

		//now adjust the widths
		if (lm instanceof AlignedGridBagLayout)
		{
			AlignedGridBagLayout subLayout = (AlignedGridBagLayout)lm;
			if (subLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED || subLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
			{
				// Replaces all the widths and gives every column weight 1, so extra space is
				// spread evenly.
				subLayout.columnWidths = maxSize_;
				double weights_[] = new double[maxSize_.length];
				for (int i = 0; i < maxSize_.length; i++)
				{
					weights_[i] = 1.0D;
				}
				subLayout.columnWeights = weights_;
			}
			container.doLayout();
		}
	}

	/**
	 * Works like the second pass of synchronizeLayouts, but scales the forced widths by
	 * factorMaxSize with truncation. For example, 101 * 0.5 gives 50.
	 */
	private void adjustMaxSizes(Container container, int[] maxSize_, boolean widthEditAdjustment, boolean doLayoutOfContainer, double factorMaxSize)
	{
		if (container instanceof XGroup)
			container = ((XGroup)container).getContentPanel();
		LayoutManager lm = container.getLayout();

		//now adjust the widths
		if (lm instanceof AlignedGridBagLayout)
		{
			AlignedGridBagLayout subLayout = (AlignedGridBagLayout)lm;
			if (subLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED || subLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
			{
				int[] colwidth_ = subLayout.getLayoutDimensions()[0];
				// now override the weights and widths, depening on the way the grid should be re-aligned.
				if (colwidth_.length > 0)
				{
					double[] colweights = new double[colwidth_.length - 1];
					//find the actual column (ie Component index) for which we have to change the width.
					int componentIndexEnd = 0;

					//if we are in rigid alignment mode
					if (subLayout.getColumnAlignment() == AlignedGridBagLayout.ALLCOLUMNSALIGNED)
					{
						componentIndexEnd = Math.min(colwidth_.length, maxSize_.length) - 1;
					}
					else if (subLayout.getColumnAlignment() == AlignedGridBagLayout.FIRSTCOLUMNALIGNED)
					{
						componentIndexEnd = 1;
					}
					double[] weights_ = new double[colwidth_.length];

					//change all the 'strict' alignments to the new sizes.
					for (int columnIndex = 0; columnIndex < componentIndexEnd; columnIndex++)
					{
						colwidth_[columnIndex] = (int)((double)maxSize_[columnIndex] * factorMaxSize);
					}

					//now set the 'flex' columns to the appropriate sizes
					int weightStartIndex = widthEditAdjustment ? componentIndexEnd : colwidth_.length - 1;

					//reset the leading weights to zero and give the weight to the trailing columns
					for (int indexWeight = 0; (indexWeight + 1) < weightStartIndex; indexWeight++)
					{
						weights_[indexWeight] = 0.0;
					}
					for (int indexWeight = weightStartIndex; indexWeight < colwidth_.length; indexWeight++)
					{
						weights_[indexWeight] = 1;
					}

					// now set the new column weights and widths
					subLayout.columnWeights = weights_;
					subLayout.columnWidths = colwidth_;
				}
			}
		}
		if (doLayoutOfContainer)
			container.doLayout();
	}

}
