package com.calravio.webtop.server.fom.compiler.tables;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An auxiliary class used to compute widths for a collection of columns that 
 * overlap.
 */
public class WidthsComputer
{
	private final List m_items;	// elements: Item
	private ColumnWidths m_result;


	/**
	 * Constructs a new instance.
	 */
	public WidthsComputer()
	{
		m_items = new ArrayList();
	}


	/**
	 * Adds the widths of a cell that starts at the given column and
	 * spans the given number of columns.
	 */
	public void add(int column, int colSpan, ColumnWidths widths)
	{
		Contract.require(!Contract.isOff() && colSpan < 0 ?
			"expected a valid colspan, instead of " + colSpan : null);
		// The widths may cover fewer columns than the span but never more; a shorter item is
		// "special".
		Contract.require(!Contract.isOff() && widths.getLength() > colSpan ?
			"expected at most " + colSpan + " columns, but was: " + widths : null);

		m_items.add(new Item(column,colSpan,widths));
	}


	/**
	 * Perform the computation.
	 */
	public void compute()
	{
		// Phase 1: compute the maximum column widths of the normal widths
		// i.e. without treating any 'special' widths.
		ColumnWidths normal = new ColumnWidths();
		for (Iterator iter = m_items.iterator(); iter.hasNext(); )
		{
			Item item = (Item) iter.next();
			ColumnWidths w = item.getWidths();
			if (item.isSpecial()) 
				w = w.select(0,w.getLength()-1); // all but the last column.
			normal = normal.max(w.shiftRight(item.getColumn()));
		}

		m_result = normal;

		// Phase 2: Adjust the result widths such that 
		// the treated special widths are also treated.
		for (Iterator iter = m_items.iterator(); iter.hasNext(); )
		{
			Item item = (Item) iter.next();
			if (!item.isSpecial()) continue;

			ColumnWidths w = item.getWidths();

			// Phase 1 widths of the columns the item does not cover, starting at its last covered
			// column.
			IWidth normTotal = normal.total(
				item.getColumn()+w.getLength()-1,	// first missing column
				item.getNumberOfMissingColumns());	// number of missing columns
			
			IWidth lastWidth = w.at(w.getLength()-1);
			// Only the part not already covered there is needed, clamped at zero.
			IWidth adjustedLastWidth = lastWidth.subtractOrZero(normTotal);

			ColumnWidths widthsToAlign = new ColumnWidths(new IWidth[]{adjustedLastWidth},adjustedLastWidth);
			// The remainder goes to the item's last spanned column, e.g. column 2 with span 3 puts
			// it in column 4.
			widthsToAlign = widthsToAlign.shiftRight(item.getColSpan()+item.getColumn()-1);

			m_result = m_result.max(widthsToAlign);
		}
	}


	/**
	 * Return the result of the computation.
	 */
	public ColumnWidths getResult()
	{
		return m_result;
	}



	private static class Item
	{
		private final int m_column;
		private final int m_colSpan;
		private final ColumnWidths m_widths;

		public Item(int column, int colSpan, ColumnWidths widths)
		{
			Contract.require(!Contract.isOff() && widths.getLength() > colSpan ?
				"expected at most " + colSpan + " columns, but was: " + widths : null);

			m_column = column;
			m_colSpan = colSpan;
			m_widths = widths;
		}


		public int getColumn()
		{
			return m_column;
		}


		public int getColSpan()
		{
			return m_colSpan;
		}


		public ColumnWidths getWidths()
		{
			return m_widths;
		}


		/** 
		 * Returns whether the item's widths are special, i.e. whether
		 * the width's length is smaller than its column span.
		 */
		public boolean isSpecial()
		{
			return getNumberOfMissingColumns() > 0;
		}


		/**
		 * @postcondition result >= 0, "number of missing columns may not be negative, but is {result}", result
		 */
		public int getNumberOfMissingColumns()
		{
			// Span minus number of widths, e.g. span 3 with 2 widths is 1 missing column.
			int result = getColSpan() - getWidths().getLength();
			Contract.ensure(!Contract.isOff() && result < 0 ?
				"number of missing columns may not be negative, but is " + result : null);
			return result;
		}
	}
}
