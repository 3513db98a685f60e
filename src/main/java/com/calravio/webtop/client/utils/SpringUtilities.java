package com.calravio.webtop.client.utils;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Lays out the children of a container with a SpringLayout as a grid.
 */
public class SpringUtilities
{
	private SpringUtilities()
	{
	}

	/**
	 * Places the first rows * cols children of a_parent, row by row, in a grid whose columns are
	 * as wide as their widest cell and whose rows are as high as their highest cell, and sizes
	 * a_parent to hold the grid.
	 *
	 * @param a_parent a container whose layout is a SpringLayout
	 * @param a_initialX the left margin
	 * @param a_initialY the top margin
	 * @param a_xPad the space between columns
	 * @param a_yPad the space between rows
	 */
	public static void makeCompactGrid(Container a_parent, int a_rows, int a_cols, int a_initialX,
		int a_initialY, int a_xPad, int a_yPad)
	{
		// a_parent must use a SpringLayout and hold at least rows * cols children, or the cast or
		// getComponent throws.
		SpringLayout layout = (SpringLayout) a_parent.getLayout();
		Spring x = Spring.constant(a_initialX);
		for (int c = 0; c < a_cols; c++)
		{
			// Starting at 0, the column width becomes the widest cell, and every cell in the
			// column gets it.
			Spring width = Spring.constant(0);
			for (int r = 0; r < a_rows; r++)
			{
				width = Spring.max(width, getCell(layout, a_parent, r, c, a_cols).getWidth());
			}
			for (int r = 0; r < a_rows; r++)
			{
				SpringLayout.Constraints cell = getCell(layout, a_parent, r, c, a_cols);
				cell.setX(x);
				cell.setWidth(width);
			}
			// With initialX 5, widths 40 and 60 and xPad 10, x ends at 5 + 50 + 70 = 125, one pad
			// past the last column.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(a_xPad)));
		}
		Spring y = Spring.constant(a_initialY);
		for (int r = 0; r < a_rows; r++)
		{
			Spring height = Spring.constant(0);
			for (int c = 0; c < a_cols; c++)
			{
				height = Spring.max(height, getCell(layout, a_parent, r, c, a_cols).getHeight());
			}
			for (int c = 0; c < a_cols; c++)
			{
				SpringLayout.Constraints cell = getCell(layout, a_parent, r, c, a_cols);
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(a_yPad)));
		}
		SpringLayout.Constraints parent = layout.getConstraints(a_parent);
		// The parent's south and east edges follow the final y and x, so its size fits the grid
		// including the trailing pads.
		parent.setConstraint(SpringLayout.SOUTH, y);
		parent.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getCell(SpringLayout a_layout, Container a_parent, int a_row,
		int a_col, int a_cols)
	{
		// Children are taken row by row: row 1, column 2 of a 3-column grid is child 5.
		Component c = a_parent.getComponent(a_row * a_cols + a_col);
		return a_layout.getConstraints(c);
	}
}
