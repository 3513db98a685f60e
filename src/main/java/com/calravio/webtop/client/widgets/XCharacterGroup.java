package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

/**
 * Lays out children on a row/column grid; nested character groups record their own offsets so the
 * top group can route later items into them.
 */
public class XCharacterGroup extends XGroup
{
	public static final int MINIMUM_ROW_HEIGHT = 15;
	public static final int MINIMUM_COLUMN_WIDTH = 4;
	
	/**
	 * Points at the inner group that the last placement went to; it starts as this group.
	 */
	private XCharacterGroup m_currentCharacterGroup = this;
	private List<XCharacterGroup> m_innerCharacterGroups = new ArrayList<XCharacterGroup>();
	
	private int m_rowOffset = 0;
	private int m_columnOffset = 0;
	private int m_extra_row_offset = 0;
	private int m_colSpan = 0;

	private int m_numrow = 0;
	private int m_numcolumn = 0;
	/**
	 * Largest column count for which columnWidths has been set, so columns are not initialized
	 * again for the same or a smaller count.
	 */
	private int m_columnsInitialized = 0;

	private GridBagLayout m_GBLayout = null;

	private JPanel m_filler = null;

	/**
	 * Constructor used for character based view. This is not a typical group -
	 * we are trying to model a surface that is based on row and column
	 * location. The containment relationship is not maintained in the normal
	 * hierarchical way... any group that is nested away from its actual
	 * location happens to think of itself as considered a child of the top
	 * level group. As a result, the top level group monitors where any nested
	 * groups actually end up, and they signal the addWidget process to move away
	 * from them when addWidget is called.
	 * 
	 * This allows us to achieve the following grid:
	 * 
	 * 
	 *          ---------------------------------------
	 * (0,0)---|------------------| (1,2) | (1,3)   |
	 *         |                  ----------         |
	 *         |                  | (2,2)  (2,3)      |
	 *         |                  -----------------   |
	 *         |                  |  g1          ---(3,3)
	 *         |            (3,2) -----------------|  |
	 *         |                  |                    |
	 *         ---------------------------------------
	 *         (3,4)
	 */
	public XCharacterGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox)
	{
		this(a_fw, a_numrow, a_numcolumn, a_showBox, null);
	}
	/**
	 * Constructor used for character based view. This is not a typical group -
	 * we are trying to model a surface that is based on row and column
	 * location. The containment relationship is not maintained in the normal
	 * hierarchical way... any group that is nested away from its actual
	 * location happens to think of itself as considered a child of the top
	 * level group. As a result, the top level group monitors where any nested
	 * groups actually end up, and they signal the addWidget process to move away
	 * from them when addWidget is called.
	 * 
	 * This allows us to achieve the following grid:
	 * 
	 * 
	 *          ---------------------------------------
	 * (0,0)---|------------------| (1,2) | (1,3)   |
	 *         |                  ----------         |
	 *         |                  | (2,2)  (2,3)      |
	 *         |                  -----------------   |
	 *         |                  |  g1          ---(3,3)
	 *         |            (3,2) -----------------|  |
	 *         |                  |                    |
	 *         ---------------------------------------
	 *         (3,4)
	 */
	public XCharacterGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, String a_labeltext)
	{
		this( a_fw, a_numrow, a_numcolumn, a_showBox, a_labeltext, false, false, null, null);
	}

	public XCharacterGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, String a_labeltext, boolean a_dashBoard, boolean a_customize, XVirtualGroup a_group, ICustomizeHandler a_handler)
	{
		super(a_fw, a_numrow, a_numcolumn, a_showBox, true, 0, a_labeltext, null, a_dashBoard, a_customize, a_group, a_handler);
		getContentPanel().setLayout(new GridBagLayout());
		m_numrow = a_numrow;
		m_numcolumn = a_numcolumn;
		initialize();
	}

	private void initialize()
	{
		m_GBLayout = (GridBagLayout) this.getContentPanel().getLayout();
		
		// Every row but the last keeps at least MINIMUM_ROW_HEIGHT; the last row is given 0 so it
		// takes leftover height. For example, 3 rows gives {15, 15, 0}.
		if (m_numrow > 1)
		{
			int[] rowheights = new int[m_numrow];
			Arrays.fill(rowheights, XCharacterGroup.MINIMUM_ROW_HEIGHT);
			// Last row should be stretchy...
			rowheights[m_numrow - 1] = 0;
			m_GBLayout.rowHeights = rowheights;
		}
		if (m_numcolumn > 1)
		{
			initializeColumns(m_numcolumn);
		}

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.gridheight = GridBagConstraints.REMAINDER;
		// The filler sits just past the last row and column and takes all the horizontal weight,
		// so the real cells stay packed to the top left.
		c.gridx = m_numcolumn;
		c.gridy = m_numrow;
		c.weighty = 0;
		c.weightx = 1.0;
		c.ipady = 0;
		c.ipadx = 0;

		if (!isDashboard())
		{
			m_filler = new JPanel();
			add(m_filler, c);
		}
		setOpaque(false);
	}

	protected void removeFiller()
	{
		if (m_filler != null)
		{
			remove(m_filler);
			m_filler = null;
		}
	}
	
	private void initializeColumns(int aNumberOfColumns)
	{
		if (aNumberOfColumns > 1)
		{
			if (aNumberOfColumns > m_columnsInitialized)
			{
				// Only numColumns - 1 widths are set; for example, 5 columns gives four 4-pixel
				// minimums, and the last column has no minimum.
				int[] columnwidths = new int[aNumberOfColumns - 1];
				Arrays.fill(columnwidths, XCharacterGroup.MINIMUM_COLUMN_WIDTH);
				m_GBLayout.columnWidths = columnwidths;
				m_columnsInitialized = aNumberOfColumns;
			}
		}
	}
	
	public void addBorderWidget(XWidget a_widget)
	{
		// It is counterintuitive, but the base group requests a border around
		// the group - and if a border is drawn, the text is ignored. To
		// accommodate this, the base group sets the inset of a dummy title
		// border. This is not quite what we want. Setting the border to null
		// collapses that.
		setBorder(null);
		borderize(a_widget);
		a_widget.setOpaque(false);
		// The layout is replaced, so initialize runs again to reapply the row and column minimums
		// and add a new filler.
		this.getContentPanel().setLayout( new AlignedGridBagLayout() );
		m_columnsInitialized = 0;
		initialize();
	}
	
	protected int getColumnOffset()
	{
		return this.m_columnOffset;
	}

	protected void setColumnOffset(int columnOffset)
	{
		this.m_columnOffset = columnOffset;
	}

	protected void setExtra_row_offset(int extra_row_offset)
	{
		this.m_extra_row_offset = extra_row_offset;
	}

	protected int getRowOffset()
	{
		return this.m_rowOffset;
	}

	protected void setRowOffset(int rowOffset)
	{
		this.m_rowOffset = rowOffset;
	}

	protected int getColSpan()
	{
		return this.m_colSpan;
	}

	protected void setColSpan(int span)
	{
		this.m_colSpan = span;
	}

	protected XCharacterGroup getCurrentCharacterGroup()
	{
		return this.m_currentCharacterGroup;
	}

	protected void setCurrentCharacterGroup(XCharacterGroup currentCharacterGroup)
	{
		this.m_currentCharacterGroup = currentCharacterGroup;
	}

	public void addItem(XCharacterGroup group, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan)
	{
		// Offsets are stored on the inner group before lookup so later items can be tested against
		// its bounds.
		group.setRowOffset(a_rownumber);
		group.setColumnOffset(a_columnnumber);
		group.setColSpan(a_colSpan);
		setCurrentCharacterGroup(this);
		// Shifts one column right when the position already falls inside an existing inner group.
		if ((getCharacterGroup(a_rownumber, a_columnnumber, a_rowSpan, a_colSpan)) != this)
			a_columnnumber += 1;

		// The group is placed directly in this character model container
		// through the alignment-flag overload of addItem.
		addItem(group, a_rownumber, a_columnnumber, a_rowSpan - 1, a_colSpan - 1, false);
		// After the call, the new group becomes current and is added to the list that later
		// lookups search.
		setCurrentCharacterGroup(group);		
		m_innerCharacterGroups.add(group);
	}

	public void addItem(Component c, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan)
	{
		this.addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, 0);
	}

	public void addItem(Component c, int a_rownumber, int a_columnnumber,
			int a_rowSpan, int a_colSpan, boolean a_isRightAligned)
	{
        // The flag maps inversely: true selects LEFT_ALIGNED and false selects RIGHT_ALIGNED.
        if ( a_isRightAligned )
        {
            this.addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, XGroup.LEFT_ALIGNED);
        }
        else
        {
            this.addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, XGroup.RIGHT_ALIGNED);
        }
	}

	
	public void addItem(Component c, int a_rownumber, int a_columnnumber,
			int a_rowSpan, int a_colSpan, int a_Alignment)
	{
		// Coordinates arrive absolute and are turned relative to this group; when an inner group
		// claims the item, the call recurses into it with those reduced coordinates.
		this.setCurrentCharacterGroup(getCharacterGroup(a_rownumber, a_columnnumber, a_rowSpan, a_colSpan));
		a_rownumber -= m_rowOffset;
		a_columnnumber -= m_columnOffset;
			
		if (getCurrentCharacterGroup().equals(this))
		{
			
			// if we're showing a border, we need to keep in mind that
			// our contents are one row lower. Also, if the group 
			// appears in the 0th row of its character group, the title 
			// occupies the relative space of row -1. Only here do we temper
			// for these characteristics.
			if (this.getShowBorder())
			{
				a_rownumber += m_extra_row_offset;
				// With a border, one row is taken off, and m_extra_row_offset can add it back for
				// items in the group's first row.
				super.addItem(c, a_rownumber - 1, a_columnnumber, a_rowSpan, a_colSpan, a_Alignment);
			}
			else
			{
				super.addItem(c, a_rownumber , a_columnnumber, a_rowSpan, a_colSpan, a_Alignment);
			}
		}
		else
		{
			this.getCurrentCharacterGroup().addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan,a_Alignment);
		}
	}

	private XCharacterGroup getCharacterGroup(int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan)
	{
		// The first matching inner group wins, in insertion order; if none matches, this group is
		// used.
		for (XCharacterGroup innerGroup : m_innerCharacterGroups)
		{
			if (locatedInCharacterGroup(innerGroup, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan))
			{
				return innerGroup;
			}
		}
		return this;
	}

	private boolean locatedInCharacterGroup(XCharacterGroup group, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan)
	{		
		// If the item starts within the CharacterGroup
		// But Extends outside of, it is not local.
		if ((a_rownumber >= group.getRowOffset()) && (a_rownumber + a_rowSpan <= (group.getRowOffset() + group.getNumberOfRows())))
		{
			// Column containment starts one column past the offset, matching the one-column shift
			// applied in addItem for nested groups.
			if ((a_columnnumber >= group.getColumnOffset() + 1) && (((a_columnnumber + a_colSpan - 1) <= (group.getColumnOffset() + group.getColSpan()))))
			{
				if (a_rownumber == group.getRowOffset())
				{
					// This has a side effect: an item in the group's first row marks the group so
					// its contents are pushed down one row.
					group.setExtra_row_offset(1);
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{

			return false;
		}
	}

	public XCharacterGroup clone(AbstractDatasource a_ds, int a_rowNumber)
	{
		// Only direct XWidget children are copied, each with its own GridBagConstraints; nested
		// groups and inner-group routing state are not copied.
		XCharacterGroup clonedGroup = new XCharacterGroup(getFramework(), getNumberOfRows(), getNumberOfColumns(), getShowBorder(), getLabel());
		GridBagLayout gbLayout = (GridBagLayout) this.getContentPanel().getLayout();
		XWidget orgWidget;

		for (int i = 0; i < this.getComponentCount(); i++)
		{
			Component tmpWidget = this.getComponent(i);
			
			if (tmpWidget instanceof XWidget)
			{
				orgWidget = (XWidget) tmpWidget;
				Component clonedWidget = orgWidget.cloneWidget();
				GridBagConstraints gc = (GridBagConstraints) gbLayout.getConstraints(tmpWidget).clone();
				clonedGroup.add(clonedWidget, gc);
				((XWidget) clonedWidget).setDataSource(a_ds, a_rowNumber);
			}
		}
		return clonedGroup;
	}

	final public int getRowCount()
	{
		return m_numrow;
	}

	final public int getColumnCount()
	{
		return m_numcolumn;
	}
	
	public void setOpaque(boolean a_opaque)
	{
		super.setOpaque(a_opaque);
		if (m_filler != null)
		{
			m_filler.setOpaque(a_opaque);
		}
	}
	
}
