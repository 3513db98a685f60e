package com.calravio.webtop.client.widgets;

import com.calravio.internet.client.HtmlPane;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Panel that lays out widgets in a grid, optionally with a titled border.
 */
public class XGroup extends JPanel implements IHideable
{
    public static final int FIRST = 1;
    public static final int ALL = 2;
    public static final int NONE = 3;
    
	//Constants used to indicate alignment of widgets within columns
	public static int LEFT_ALIGNED = 0;
	public static int CENTER_ALIGNED = 1;
	public static int RIGHT_ALIGNED = 2;
	
	//private class variables
	private AlignedGridBagLayout layout = new AlignedGridBagLayout();
	protected GridBagConstraints constr = new GridBagConstraints();
	private XWidget m_borderWidget = null;
	private ComponentTitledBorder m_widgetBorder;
	private JPanel m_widgetPanel = null;
	private boolean m_showBorder = false;
	private boolean m_makeMaxWidth = false;
	private String m_label = "";
	private int m_numberOfRows = 0;
	private int m_numberOfColumns = 0;
	private boolean m_isDashboard = false;
	protected XVirtualGroup m_group;
	private boolean m_isVerticalResizable = false;
    private boolean m_isHorizontalResizable = false;
    private boolean m_gridAdded = false;
    private ICustomizeHandler m_customizeHandler;
    private XLabel m_customizeLabel;
    private AbstractFormWidget m_form;
    private Framework m_framework;
    
    /**
     * Gets the Framework attribute of the XGroup object
     *
     * @return    The Framework value
     */
    public Framework getFramework() {
        return m_framework;
    }
    
    /**
     * Gets the MakeMaxWidth attribute of the XGroup object
     *
     * @return    The MakeMaxWidth value
     */
    public boolean getMakeMaxWidth() {
        return m_makeMaxWidth;
    }


    /**
     * Gets the ShowBorder attribute of the XGroup object
     *
     * @return    The ShowBorder value
     */
    public boolean getShowBorder() {
        return m_showBorder;
    }


    /**
     * Gets the NumberOfColumns attribute of the XGroup object
     *
     * @return    The NumberOfColumns value
     */
    protected int getNumberOfColumns() {
        return m_numberOfColumns;
    }


    /**
     * Gets the NumberOfRows attribute of the XGroup object
     *
     * @return    The NumberOfRows value
     */
    protected int getNumberOfRows() {
        return m_numberOfRows;
    }


	/**
	 * Returns the group label, taken from the personalize label when personalizing.
	 */
	public String getLabel()
	{
		if (m_customizeHandler != null)
		{
			return m_customizeLabel.getLabel();
		}
		return m_label;
	}

    
	protected boolean isHorizontalResizable()
	{
		return m_isHorizontalResizable;
	}

    
	public void setHorizontalResizable(boolean isHorizontalResizable)
	{
		m_isHorizontalResizable = isHorizontalResizable;
	}

    
	public void setVerticalResizable(boolean isVerticalResizable)
	{
		m_isVerticalResizable = isVerticalResizable;
	}

    
	protected boolean isVerticalResizable()
	{
		return m_isVerticalResizable;
	}

    
    /**
     * Constructor for the XGroup object
     */
    public XGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth, String a_label) {

        this(a_fw, a_numrow, a_numcolumn, a_showBox, a_makeMaxWidth, 1, a_label, null, false);
    }


    /**
     * Constructor for the XGroup object
     */
    public XGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth, int a_columnAlignment, String a_label, XCheckBox a_checkbox, boolean a_isDashboard) {
    this(a_fw, a_numrow, a_numcolumn, a_showBox, a_makeMaxWidth, a_columnAlignment, a_label, a_checkbox, a_isDashboard, false, null, null);
}
    
	/**
	 * Constructor for the XGroup object
	 * This constructor allows a flag for personalizing.
	 *
	 * @param a_customize	Flag to determine if the group should be on personalize
	 * @param a_group		Container group to be personalized
     * @param a_handler The handler managing the personalization if personalizing
	 */
	public XGroup(Framework a_fw, int a_numrow, int a_numcolumn, boolean a_showBox, boolean a_makeMaxWidth, int a_columnAlignment, String a_label, XCheckBox a_checkbox, boolean a_isDashboard, boolean a_customize, XVirtualGroup a_group, ICustomizeHandler a_handler)
	{
		m_framework = a_fw;
		applyComponentOrientation(m_framework.getComponentOrientation());
		m_makeMaxWidth = a_makeMaxWidth;
		m_numberOfRows = a_numrow;
		m_numberOfColumns = a_numcolumn;
		m_isDashboard = a_isDashboard;
		m_label = a_label;
		setVirtualGroup(a_group);
		if (a_customize)
		{
			customize(false, a_handler);
		}
		else if (a_checkbox != null) 
		{ 
			borderize(a_checkbox); 
		}
		else if (a_showBox)
		{
			m_showBorder = true;
			setBorder(new TitledBorder(a_label));
		}
        // The shared constraints start each cell at the leading top corner with no fill; addItem
        // restores these defaults after every add, so each call begins from the same state.
        constr.anchor = GridBagConstraints.FIRST_LINE_START;
        constr.fill = GridBagConstraints.NONE;
        constr.weighty = 0.0;
        constr.ipady = 1;
	setColumnAlignment(a_columnAlignment);
        // The layout goes on the content panel, not on this panel, because borderize may have
        // replaced this panel's layout with null and moved the children into an inner panel.
        getContentPanel().setLayout(layout);
    }


    /**
     * Sets the Form attribute of the XGroup object
     *
     * @param a_form The new Form value
     */
    public void setForm(AbstractFormWidget a_form) {
        m_form = a_form;
    }
    
    /**
     * Shows the given widget in the border and moves the content into an inner panel.
     */
    protected void borderize(XWidget a_widget) 
    {
        m_borderWidget = a_widget;
        m_borderWidget.setFont(getTitleFont());
        m_widgetBorder = new ComponentTitledBorder(m_borderWidget);
        setBorder(m_widgetBorder);
        m_widgetPanel = new JPanel();
        m_widgetPanel.setOpaque(false);
        // With a null layout, doLayout positions the border widget and the inner panel by hand;
        // the widget must be added first, before the inner panel.
        setLayout(null);
        add(m_borderWidget);
        //need to add the label before the rest of the components
        add(m_widgetPanel);
        m_showBorder = true;
    }


    /**
     * Replaces the border with one showing the given widget.
     *
     * @param a_widget The widget shown in the border
     */
    public void addBorderWidget(XWidget a_widget) 
    {
        // The old border is cleared first so the new component border is the only one, and the
        // layout is re-applied afterwards because getContentPanel now returns the new inner panel.
        setBorder(null);
        borderize(a_widget);
        getContentPanel().setLayout(layout);
    }
    
    
    /**
     * Associates a font with the label being used in any borders that the group makes
     * 
     * @return Font - the font to be used for the border title
     */
    public Font getTitleFont() 
    {
    	return UIManager.getFont("TitledBorder.font");
    }


	/**
	 * Gets the column alignment of the layout.
	 * 
	 * @return int
	 */
	public int getColumnAlignment()
	{
		return layout.getColumnAlignment();
	}
	

	/**
	 * Sets the column alignment of the layout.
	 */
	public void setColumnAlignment(int columnAlignment)
	{
		layout.setColumnAlignment(columnAlignment);
	}
	
	
    /**
     * Adds a component at the given grid position.
     */
    public void addItem(Component c, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan) 
    {
    	addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, 0);
    }

    /**
     * Adds a component at the given grid position, optionally right aligned.
     */
    public void addItem(Component c, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan, boolean a_isRightAligned) 
    {
    	if(a_isRightAligned)
    	{
    		addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, RIGHT_ALIGNED);
    	}
    	else
    	{
    		addItem(c, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan, 0);
    	}
    }
        
    /**
	* Adds a component at the given grid position with the given alignment.
	*/
	public void addItem(Component c, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan, int a_Alignment)
	{
		// Grids and HTML panes make the whole group resizable both ways, which getMaximumSize then
		// uses to let the group grow past its preferred size.
		if (c instanceof XGrid || c instanceof HtmlPane)
		{
			setVerticalResizable(true);
			setHorizontalResizable(true);
		}
		if (c instanceof XEdit)
		{
			setHorizontalResizable(true);
		}
        else if (c instanceof XGroup)
        {
            XGroup group = (XGroup) c;
            addItem(group, a_rownumber, a_columnnumber, a_rowSpan, a_colSpan);
            return;
        }
        constr.weightx = 0.0;
        
        //If the component is in the last column, let it take the extra width
        if (m_numberOfColumns == a_columnnumber + a_colSpan)
        {
            constr.weightx = 1.0;
        }
        // This sets weighty on the shared constraints without clearing it first, so it only holds
        // for this add because the reset at the end of the method zeroes it again.
        if (m_numberOfRows == a_rownumber + a_rowSpan)
        {
            constr.weighty = 1.0;
		}

        //Finally, customize the behavior for specific components
		if (c instanceof XTab)
		{
			setHorizontalResizable(true);
			constr.weightx = 1.0;
			constr.weighty = 1.0;
			constr.fill = GridBagConstraints.BOTH;
		}
		else if (c instanceof XGrid)
		{
			m_gridAdded = true;
			constr.weightx = 1.0;
			constr.weighty = 1.0;
			constr.fill = GridBagConstraints.BOTH;
		}
		else if (c instanceof XChart)
        {
            setVerticalResizable(true);
            setHorizontalResizable(true);
            constr.weightx = 1.0;
            constr.weighty = 1.0;
            constr.fill = GridBagConstraints.BOTH;
        }
		else if (c instanceof JTextArea || c instanceof JScrollPane|| c instanceof XLine || c instanceof XLinedWidget)
		{
			constr.weightx = 1.0;
			constr.weighty = 1.0;
			constr.fill = GridBagConstraints.BOTH;
	    }
        else if (c instanceof XDashBoardButton)
        {
            constr.weightx = 1.0;
            constr.fill = GridBagConstraints.BOTH;
        }
		else if (a_Alignment == RIGHT_ALIGNED)
		{
			constr.anchor = GridBagConstraints.FIRST_LINE_END;
		}
		
		else if (a_Alignment == CENTER_ALIGNED)
		{
			constr.anchor = GridBagConstraints.CENTER;
		}
        else if (c.getAlignmentX() < 0.2)
        {
            constr.anchor = GridBagConstraints.FIRST_LINE_START;
        }
        else if (c.getAlignmentX() > 0.7)
        {
            constr.anchor = GridBagConstraints.FIRST_LINE_END;
        }
        constr.gridy = a_rownumber;
        constr.gridx = a_columnnumber;
        constr.gridwidth = a_colSpan;
        constr.gridheight = a_rowSpan;
		// Label-style widgets are only adjusted under the Infor look and feel.
		if (c instanceof XWidget && (UIManager.getLookAndFeel() instanceof InforLookAndFeel))
		{
			XWidget xw = (XWidget) c;
			if (xw.showAsLabel())
			{
				constr.anchor = GridBagConstraints.FIRST_LINE_END;
				if (m_framework.isInBidiMode())
				{
					constr.insets = new Insets(0, 5, 0, 20);
				}
				else
				{
					constr.insets = new Insets(0, 20, 0, 5);
				}
			}
		}
        getContentPanel().add(c, constr);
        // Constraints are shared across calls, so every field changed above is put back to its
        // default; otherwise the next item would inherit weights, fill, anchor or insets.
        constr.weightx = 0.0;
        constr.weighty = 0.0;
        constr.fill = GridBagConstraints.NONE;
        constr.anchor = GridBagConstraints.FIRST_LINE_START;
        constr.insets = new Insets(0,0,0,0);
    }


    /**
     * Adds a nested group at the given grid position.
     *
     * @param group          The group to add
     * @param a_rownumber    The row
     * @param a_columnnumber The column
     * @param a_rowSpan      The number of rows spanned
     * @param a_colSpan      The number of columns spanned
     */
    public void addItem(XGroup group, int a_rownumber, int a_columnnumber, int a_rowSpan, int a_colSpan) 
    {
        // Resizability spreads upward: a resizable child makes this group resizable too, so the
        // outer group's maximum size can grow as well.
        if (group.isVerticalResizable())
        {
        	setVerticalResizable(true);
        }
        if (group.isHorizontalResizable())
        {
	        setHorizontalResizable(true);
        }
    	// Bordered or max-width groups fill their cell, but they only stretch vertically when they
    	// can resize that way.
    	if (group.getShowBorder() || group.getMakeMaxWidth()) 
        {
            constr.weightx = 1.0;
            if (group.isVerticalResizable())
            {
            	constr.weighty = 1.0;
            }
            constr.fill = GridBagConstraints.BOTH;
        }
        
        //If the component is in the last column, let it take the extra width
        if (m_numberOfColumns == a_columnnumber + a_colSpan
        	|| group.isHorizontalResizable())
        {
            constr.weightx = 1.0;
        }
        
        constr.gridy = a_rownumber;
        constr.gridx = a_columnnumber;
        constr.gridwidth = a_colSpan;
        constr.gridheight = a_rowSpan;
        getContentPanel().add(group, constr);
        // The values 1 and 2 are CENTER_ALIGNED and RIGHT_ALIGNED; a nested group using either one
        // makes this layout do column alignment.
        if (group.getColumnAlignment() == 2 || group.getColumnAlignment() == 1)
        {
            layout.setColumnAligmentNeeded(true);	
        }
        
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0.0;
        constr.weighty = 0.0;
    }

    public void addRadioGroup(Object a_group) 
    {
    }


    public void cloneWidget() 
    {
    }


    /**
     * Gets the ContentPanel attribute of the XGroup object
     *
     * @return The ContentPanel value
     */
    public JPanel getContentPanel() 
    {
        if (m_borderWidget != null) 
        {
            return m_widgetPanel;
        }
        else 
        {
            return this;
        }
    }


    /**
     * Tells whether a widget is shown in the border.
     *
     * @return true if a border widget is set
     */
    public boolean hasBorderWidget() 
    {
        return m_borderWidget != null;
    }


    /**
     * Lays out the group and refreshes child borders when the preferred width changes.
     */
    public void doLayout() 
    {
        // The preferred size is taken before and after layout so that child borders are refreshed
        // only when the width actually changes.
        Dimension oldPrefSize = getPreferredSize();
              
        if (m_borderWidget == null) 
        {
            try 
            {
                // A NullPointerException thrown during the standard layout is swallowed, so layout
                // carries on instead of failing.
                super.doLayout();
            }
            catch (NullPointerException e) 
            {
            }
        }
        else 
        {
            Insets insets = getInsets();
            Rectangle rect = getBounds();
            // The bounds are turned into local coordinates: the border widget goes where the
            // component border draws its title, and the inner panel fills the area inside the
            // insets.
            rect.x = 0;
            rect.y = 0;
            Rectangle compR = m_widgetBorder.getComponentRect(rect, insets);
            m_borderWidget.setBounds(compR);
            rect.x += insets.left;
            rect.y += insets.top;
            rect.width -= insets.left + insets.right;
            rect.height -= insets.top + insets.bottom;
            getContentPanel().setBounds(rect);
            getContentPanel().doLayout();
        }
        Dimension newPrefSize = getPreferredSize();
        
        if (newPrefSize.width != oldPrefSize.width)
        {
            // Clearing and then resetting each child's border, on a later event-dispatch pass,
            // makes borders that depend on width be laid out again at the new size.
            Runnable r = new Runnable() {
                public void run()
                {
                    for (int j = 0; j < XGroup.this.getComponentCount(); j++)
                    {
                        if ((JComponent) getComponent(j) instanceof JComponent)
                        {
                            JComponent comp = (JComponent) getComponent(j);
                            Border border = comp.getBorder();
                            comp.setBorder(null);
                            comp.setBorder(border);
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }


    /**
     * Gets the MinimumSize attribute of the XGroup object
     *
     * @return The MinimumSize value
     */
    public Dimension getMinimumSize() 
    {
        if (m_borderWidget == null) 
        {
            return super.getMinimumSize();
        }
        // The content panel's size is cloned so that adding the border insets does not change the
        // Dimension that the panel returned.
        Dimension d = (Dimension) (getContentPanel()).getMinimumSize().clone();
        if (m_borderWidget.getMinimumSize().width > d.width) 
        {
            d.width = m_borderWidget.getMinimumSize().width;
        }
        Insets borderInsets = m_widgetBorder.getBorderInsets(m_borderWidget);
        d.height += borderInsets.top;
        d.height += borderInsets.bottom;
        d.width += borderInsets.left;
        d.width += borderInsets.right;
        return d;
    }

    /**
     * Gets the PreferredSize attribute of the XGroup object
     *
     * @return The PreferredSize value
     */
    public Dimension getPreferredSize() 
    {
        if (m_borderWidget == null) 
        {
            Dimension d = super.getPreferredSize();
            
            //Make room for the border title
            if (getBorder() instanceof TitledBorder)
            {
            	TitledBorder border = (TitledBorder) getBorder();
				if (border.getTitle() != null)
				{
					// The width is raised to fit the title text plus 20 pixels, so a narrow group
					// does not cut off its titled border.
					int w = m_framework.getLabelWidth(border.getTitle()) + 20;
					if (w > d.width)
					{
						d.width = w;
					}  
				}
            }
            return d;
        }
        Dimension d = (Dimension) getContentPanel().getPreferredSize().clone();
        if (m_borderWidget.getPreferredSize().width > d.width) 
        {
            d.width = m_borderWidget.getPreferredSize().width;
        }
        Insets borderInsets = m_widgetBorder.getBorderInsets(m_borderWidget);
        d.height += borderInsets.top;
        d.height += borderInsets.bottom;
        d.width += borderInsets.left;
		d.width += borderInsets.right;
        return d;
    }


	public Dimension getMaximumSize()
	{
		// A group that cannot resize in a direction is capped at its preferred size in that
		// direction; a resizable direction uses the standard maximum.
		if (!isVerticalResizable() && !isHorizontalResizable())
		{
			return getPreferredSize();
		}
		else if (isVerticalResizable() && !isHorizontalResizable())
		{
			Dimension maxHorizontalSize = getPreferredSize();
			Dimension maxVerticalSize = super.getMaximumSize();
			return new Dimension(maxHorizontalSize.width, maxVerticalSize.height);
		}	
		else if (!isVerticalResizable() && isHorizontalResizable())
		{
			Dimension maxHorizontalSize = super.getMaximumSize();
			Dimension maxVerticalSize = getPreferredSize();
			return new Dimension(maxHorizontalSize.width, maxVerticalSize.height);
		}
		else
		{
			return super.getMaximumSize();
		}
	}

	public void setVirtualGroup(XVirtualGroup a_group)
	{
		m_group = a_group;
        if (m_group != null)
		{
			// The group registers itself with the virtual group here; the constructor calls this
			// before customize, which only borderizes when a virtual group is set.
			m_group.addMember(this);
		}
	}
	
	public XVirtualGroup getVirtualGroup()
	{
		return m_group;
	}
	
	public int getGroupId()
	{
		return m_group != null ? m_group.getGroupId() : -1;
	}


	/**
     * Shows or hides the group, or only its personalize label while personalizing.
     * 
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(boolean visible) 
    {
    	// While personalizing, visibility applies to the personalize label. A hidden group is
    	// first shown with the handler briefly detached, so the label stays visible and only its
    	// state changes.
    	if (m_customizeHandler != null && m_customizeHandler.isInitialized())
    	{
    		if (m_customizeHandler.isInitialized() && !isVisible())
    		{
    			ICustomizeHandler keep = m_customizeHandler;
    			m_customizeHandler = null;
    			setVisible(true);
    			m_customizeHandler = keep;
    			setVisible(visible);
    		}
    		else
    		{
    	    		m_customizeLabel.setVisible(visible);
    		}
    	}
    	else
    	{
    	    // The form may veto the change through its header; when it returns false, the group's
    	    // visibility is left as it is.
    	    if (m_form != null && !m_form.updateGroupVisibilityInHeader(this, visible))
    	    {
    	        return;
    	    }
    	    
    	    super.setVisible(visible);
	        
	        Container parent = getParent();
	        // A parent that is not a group is shown only while at least one of its children is
	        // visible, so hiding the last child also hides the parent.
	        if (parent != null && !(parent instanceof XGroup))
	        {
	            boolean foundVisible = false;
	            Component[] components = parent.getComponents();
	            for (int i = 0; i < components.length; i++)
	            {
	                if (components[i].isVisible())
	                {
	                    foundVisible = true;
	                }
	            }
	            parent.setVisible(foundVisible);
	        }
    	}
    }


	public boolean isOpaque() 
	{
		//Dashboard groups are always opaque unless personalizing
		if (m_isDashboard && m_customizeHandler == null)
		{
			return true;
		}
		return super.isOpaque();
	}


	protected void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
    }
    
    
    /**
     * Sets the group label.
     * 
     * @param a_text the new label
     */
    public void setLabel(String a_text) 
    {
    	setLabel(a_text, false);
    }

    /**
     * Sets the group label and updates the tab page, personalize label or border title.
     * 
     * @param a_text the new label
     * @param a_callFromCustomizeLabel true when called by the personalize label itself
     */
    protected void setLabel(String a_text, boolean a_callFromCustomizeLabel) 
    {
    	m_label = a_text;
    	if (getParent() instanceof XContainer)
    	{
    		XContainer container = (XContainer) getParent();
			// A group directly inside a container also renames that container's tab page.
			if (container.m_tabPage != null)
			{
				container.m_tabPage.setLabel(a_text);
			}
    	}	
    	
		// The flag stops a loop: when the personalize label itself reports a new text, the label
		// is not set again.
		if (m_customizeHandler != null && !a_callFromCustomizeLabel)
		{
			m_customizeLabel.setLabel(a_text);
		}
        else if (getBorder() instanceof TitledBorder)
        {
            TitledBorder border = (TitledBorder) getBorder();
            border.setTitle(a_text);
        }
    }
	
	public XLabel getCustomizeLabel()
	{
		return m_customizeLabel;
	}

	/**
	 * If the group belongs to a virtual group, creates a personalize label as its border
	 * and registers the group with the handler.
	 * 
	 * @param a_dependent unused
	 * @param a_handler the handler managing the personalization
	 */
	private void customize(boolean a_dependent, ICustomizeHandler a_handler)
	{
		// Personalizing only takes effect for groups with a virtual group; otherwise no label or
		// handler is stored, and getLabel and setVisible behave as usual.
		if (m_group != null)
		{
		    m_customizeHandler = a_handler;
		    m_customizeLabel = new XLabel(m_framework, null, null, null, false);
			m_customizeLabel.setOpaque(true);
		    m_customizeLabel.customizeFor(this, a_handler);
	        if (m_label != null)
	        {
	        	m_customizeLabel.setLabel(m_label);
	        }
		    borderize(m_customizeLabel);
		    validate();
	        if (a_handler != null)
	        {
	            a_handler.registerWidget(this);
	        }
		}
	}
	
	/**
     * Method reset.
     */
    public void reset()
    {
        if (m_customizeHandler != null)
        {
            m_customizeLabel.reset();
        }
    }
    
    /**
     * Method containsMandatoryItems.
     * @return boolean
     */
    public boolean containsMandatoryItems()
    {
        // Returns false when not personalizing; otherwise it is true only if some widget in the
        // group is visible while personalizing, mandatory, and not display-only.
        List<XWidget> fieldList = Collections.emptyList();
        if (m_customizeHandler != null)
        {
            fieldList = m_customizeHandler.getXWidgetsInGroup(this);
            for (XWidget widget : fieldList)
            {
                if (widget.isVisibleCustomize() && widget.getMandatory() && !widget.isDisplayOnly())
                {
                    return true;
                }
            }
        }
        return false;
    }
	
	public boolean hasGrid()
	{
		return m_gridAdded;
	}
	public final ComponentTitledBorder getWidgetBorder()
	{
		return m_widgetBorder;
	}
	
    /**
     * Method getTabNumber.
     * @return String - the tab number
     */
    public String getTabNumber()
    {
    	// Defaults to "1" when no XContainer is found among the ancestors.
    	String tabnumber = "1";
    	Component parent = getParent();
		while (parent != null && !(parent instanceof XContainer))
		{
			parent = parent.getParent();
		}
    	if(parent != null)
    	{
    		XContainer container = (XContainer) parent;
    		tabnumber = container.getContainerId();
    	}
		return tabnumber;
    }
    
	/**
	 * Returns the dashboard flag of this group.
	 * @return true if this group was created as a dashboard group.
	 */
	public boolean isDashboard()
	{
		return m_isDashboard;
	}
}
