package com.calravio.erp.client.bi;

/**
 * Plain holder for a screen rectangle given by its first and last row and column, clipped in place.
 */
class Values2
{
	int row1;
	int row2;
	int col1;
	int col2;

	/**
	 * Argument order is both rows first, then both columns, not row and column pairs.
	 */
	Values2(int a_row1, int a_row2, int a_col1, int a_col2)
	{
		row1 = a_row1;
		row2 = a_row2;
		col1 = a_col1;
		col2 = a_col2;
	}
}
