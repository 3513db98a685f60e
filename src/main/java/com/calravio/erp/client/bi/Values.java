/*
 * Plain holder of four package-visible ints: row, column, row count, column count.
 */
package com.calravio.erp.client.bi;

class Values
{
    int row;
    int col;
    int num_rows;
    int num_cols;
}
