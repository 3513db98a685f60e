/*
 * Turns one group-box element of a form definition into screen coordinates and a label, then draws
 * it through a container factory. initialize must run first: it stores the parent session
 * definition and parses column, row, length, height and label into fields that buildOneGroupBox
 * and the overlap tests later read. overlapsWith and insideOf compare two boxes' rectangles so
 * that a caller can reject boxes that partly cross another.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFFieldAlignment;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class GroupBox  extends InfoObject
{
	//*** MODULE VARIABLES ***
	private int m_position_column;
	private int m_position_row;
	private int m_size_length;
	private int m_size_height;
	private String m_label;

	//*** INITIALIZATION ***

	//---initialize---
	void initialize(SessionDefinition parent, Node fieldsNode)
	{
		setSessDefReference(parent);
		getOneGroupBox(fieldsNode);
	}
	
//*** METHODS ***
	
	//---buildOneGroupBox---
	final void buildOneGroupBox(IWFContainerFactory factory, int offset)
	{
		// Only the row is shifted by the caller's offset, and both sizes grow by one, so a length
		// of 10 and a height of 3 become an 11 by 4 size.
		WFPosition pos = new WFPosition(m_position_row - offset, m_position_column);
		WFSize size = new WFSize(m_size_length + 1, m_size_height + 1);
		// With a control factory, a height below 1 gives a labelled line with flag false, and a
		// length below 1 gives the same call with flag true. Any other factory always gets a group
		// box, even at zero size.
		if (m_size_height < 1 && factory instanceof IWFControlFactory)
		{
			((IWFControlFactory)factory).creaddWFLine(getGroupboxLabel(), size, pos, false).setAlignment(WFFieldAlignment.CENTRE);
		}
		else
		{
			if (m_size_length < 1 && factory instanceof IWFControlFactory)
			{
				((IWFControlFactory)factory).creaddWFLine(getGroupboxLabel(), size, pos, true).setAlignment(WFFieldAlignment.CENTRE);
			}
			else
			{
				WFGroup group  = factory.creaddWFGroupBox(pos, size);
				String label = getGroupboxLabel();
				// getGroupboxLabel returns null for an empty label, so the group is then left
				// without one.
				if (label != null)
				{
					group.setLabel(label);
				}
			}
		}
	}

	//---getColumnPosition---
	protected int getColumnPosition()
	{
		return m_position_column;
	}

	//---getRowPosition---
	protected int getRowPosition()
	{
		return m_position_row;
	}

	//---getLength---
	protected int getLength()
	{
		return m_size_length;
	}

	//---getHeight---
	protected int getHeight()
	{
		return m_size_height;
	}
	
	//---setGroupboxLabel---
	private void setGroupboxLabel(Node fieldsNode)
	{
		m_label = Util.processPercentSign(Util.readLabelWithContext(fieldsNode, LABEL_TAG, DESCRIPTION_CONTEXT));
	}

	final String getGroupboxLabel()
	{
		if (StringUtil.isEmpty(m_label))
		{
			return null;
		}
		else
		{
			return m_label;
		}
	}
	//---getOneGroupBox---
        private void getOneGroupBox(Node fieldsNode)
	{
		// The node must be an Element or the cast throws, and a non-numeric value makes
		// Integer.parseInt throw NumberFormatException out of initialize.
		Element fieldNode = (Element) fieldsNode;
		m_position_column = Integer.parseInt(Util.getDataValueOf(fieldNode, COLUMN_SCREEN_POSITION_TAG));
		m_position_row = Integer.parseInt(Util.getDataValueOf(fieldNode, ROW_SCREEN_POSITION_TAG));
		m_size_length = Integer.parseInt(Util.getDataValueOf(fieldNode, LENGTH_OF_SPECIAL_TAG));
		m_size_height = Integer.parseInt(Util.getDataValueOf(fieldNode, HEIGHT_TAG));
		setGroupboxLabel(fieldNode);
	}

	//---overlapsWith---
	protected boolean overlapsWith(GroupBox otherGroup)
	{
		if (otherGroup.equals(this))
		{
			return false;
		}
		else
		{
			boolean overlapsOnX = false;
			boolean overlapsOnY = false;
			// The strict bounds test only this box's origin: if the other box is at row 2 with
			// height 5, rows 3 to 6 match but rows 2 and 7 do not.
			if (otherGroup.getRowPosition() < m_position_row && m_position_row < otherGroup.getRowPosition()+otherGroup.getHeight())
			{
				overlapsOnX = true;
			}
			if (otherGroup.getColumnPosition() < m_position_column && m_position_column < otherGroup.getColumnPosition()+otherGroup.getLength())
			{
				overlapsOnY = true;
			}
			// A box that lies wholly inside the other counts as nested, not overlapping.
			return overlapsOnX && overlapsOnY && !this.insideOf(otherGroup);
		}
	}
	
	//---insideOf---
	boolean insideOf(GroupBox otherGroup)
	{
		if (otherGroup.equals(this))
		{
			return false;
		}
		else
		{
			boolean overlapsOnX = false;
			boolean overlapsOnY = false;
			// Both ends must lie strictly within the other box: row 4 with height 5 ends at 9,
			// which is inside another box at row 2 with height 10 ending at 12.
			if (m_position_row > otherGroup.getRowPosition() && m_position_row + m_size_height < otherGroup.getRowPosition()+otherGroup.getHeight())
			{
				overlapsOnX = true;
			}
			if (m_position_column > otherGroup.getColumnPosition() && m_position_column + m_size_length < otherGroup.getColumnPosition()+otherGroup.getLength())
			{
				overlapsOnY = true;
			}
			return overlapsOnX && overlapsOnY;
		}
	}

	//--- Constants ---
	private static final String HEIGHT_TAG = "HEIGHT";
	private static final String LENGTH_OF_SPECIAL_TAG = "LENGTH_OF_SPECIAL";
	private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";
	private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";
	private static final String DESCRIPTION_CONTEXT = "description";
	private static final String LABEL_TAG = "LABEL";
}
