/*
 * Grid is a format group read from a subfile XML node: the superclass constructor collects the
 * fields and their highest row first, and loadProperties then parses the layout attributes rrw,
 * nr, fr, fc, lc, mw and ns. Only the first row, the row count and the row height are exposed; the
 * row height uses the fields' highest row rather than the last row computed here.
 */
package com.calravio.inabler.server.formgen;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Grid extends FormatGroup
{
	
	private int m_recordWidth;
	private int m_numberOfRows;
	private int m_firstRow;
	private int m_firstCol;
	private int m_lastRow;
	private int m_lastCol;
	private int m_maxWidth;
	private int m_spacesBetweenCols;
	private int m_numberOfCols;
	
	
	/**
	 * Constructer subfile sets xml traversing node 
	 *
	 * @param mainNode
	 */
	public Grid (Node mainNode) 
	{
		// Read in Subfile
		super(mainNode);
		loadProperties();
	}

	protected int getFirstRow() { return m_firstRow; }
	protected int getNumberOfRows() { return m_numberOfRows; }
	
	/**
	 * For example, fr=5 with the highest field on row 7 gives 3, and FormWriter treats anything
	 * above 1 as a multi-row record.
	 */
	protected int getRowHeight() 
	{
		return getLastRow() - m_firstRow + 1;
	}
	
	/**
	 * 
	 * reads the subfile specific properties
	 */
	private void loadProperties()
	{
		NamedNodeMap subfileNodeAttrs = getMainNode().getAttributes();
	
		m_recordWidth = 0;
		// rrw is optional and defaults to 0. nr, fr, fc and lc are required: a missing one throws
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		if(subfileNodeAttrs.getNamedItem("rrw") != null && !subfileNodeAttrs.getNamedItem("rrw").getNodeValue().equals(""))
		{
			m_recordWidth = Integer.parseInt(subfileNodeAttrs.getNamedItem("rrw").getNodeValue());
		}
		
		
		m_numberOfRows = Integer.parseInt(subfileNodeAttrs.getNamedItem("nr").getNodeValue());
		m_firstRow = Integer.parseInt(subfileNodeAttrs.getNamedItem("fr").getNodeValue());
		m_firstCol = Integer.parseInt(subfileNodeAttrs.getNamedItem("fc").getNodeValue());
		// For example, fr 5, nr 10 and rrw 2 give 5 + 20 - 1 = 24; with rrw missing the result is
		// fr - 1.
		m_lastRow = m_firstRow + (m_numberOfRows * m_recordWidth) -1;
		m_lastCol = Integer.parseInt(subfileNodeAttrs.getNamedItem("lc").getNodeValue());
		m_maxWidth = 80;
		// mw defaults to 80 when it is absent or empty.
		if(getMainNode().getAttributes().getNamedItem("mw") != null && !getMainNode().getAttributes().getNamedItem("mw").getNodeValue().equals(""))
		{
			m_maxWidth = Integer.parseInt(subfileNodeAttrs.getNamedItem("mw").getNodeValue());
		}
		
		m_spacesBetweenCols = 0;
		if (getMainNode().getAttributes().getNamedItem("ns") != null &&
							!subfileNodeAttrs.getNamedItem("ns").getNodeValue().equals(""))
		{
			int tempCols = Integer.parseInt(subfileNodeAttrs.getNamedItem("ns").getNodeValue());
			if (tempCols > 0)
				m_spacesBetweenCols = tempCols;
		}
			
		m_numberOfCols = 0;
		// The column count is computed only when ns is positive, as mw divided by lc and rounded
		// up; for example, 80 / 30 gives 3.
		if (m_spacesBetweenCols > 0)
			m_numberOfCols = (int) Math.ceil((double) m_maxWidth/m_lastCol);
	}
	
}
