package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

/**
 * A Widget subclass that represents the complete root entry
 * for a Grid. The class contains the container/manager 
 * setup for a grid and its CommandHandler data.
 */
public class GridWidget extends BaseWidget implements IContainer, ICommandHandler
{
	/** Defines the data source that fills this grid. */
	private WidgetDataSource m_dataSource;
	
	/** Layout type. */
	private String m_layoutType = null;
	
	/** Grid orientation. */
	private String m_orientation = null;

	/** Container that organizes the Grid's widgets. */
	private final WidgetContainer m_widgetContainer;
	
	/** Object that holds the command handler data. */
	private final CommandHandler m_handler;
	
	/** Binding Object of the Grid. */
	private String m_bindObject;
	
	/** Flag set when two or more commands have been found with the same ID. */
	private int m_alternativeNumber = 0;
	
	/** Contains step size of this grid. */
	private int m_stepSize = 0;

	/** Default constructor. */
	public GridWidget()
	{
		m_widgetContainer = new WidgetContainer(this);
		m_handler = new CommandHandler(this);
	}

	
	/**
	 * Constructor using the ActionID.
	 * 
	 * @param a_actionID ActionID of the <code>Command</code>
	 */
	public GridWidget(String a_actionID)
	{
		m_widgetContainer = new WidgetContainer(this);
		m_handler = new CommandHandler(this);
		this.setActionID(a_actionID);
	}
	
	
	/** @return set of all labels */
	public String[] getLabels()
	{
		return m_handler.getLabels();
	}
	
	
	/**
	 * Add a <code>Widget</code> to this container, also setting the
	 * flag that indicates this widget is contained in a grid to <code>true</code>.
	 * 
	 * @param a_widget one of the <code>Widget</code> to be added.
	 */
	public void addWidget(Widget a_widget)
	{
		// The in-grid flag is set before the widget is added, so the container only ever holds
		// widgets already marked.
		a_widget.setInGrid(true);
		m_widgetContainer.addWidget(a_widget);
	}
	
	
	/** {@inheritDoc} */
	public void removeWidget(Widget a_widget)
	{
		m_widgetContainer.removeWidget(a_widget);
	}
	
	
	/** {@inheritDoc} */
	public List<Widget> getWidgets()
	{
		return m_widgetContainer.getWidgets();
	}
	
	
	/** {@inheritDoc} */
	public void addAllWidgetsTo(WidgetSet a_widgetSet)
	{
		// Only the grid itself is added, not its child widgets, so tree traversals treat a grid as
		// one unit.
		a_widgetSet.add(this);
	}

	
	/** {@inheritDoc} */
	public int getNumberOfWidgets()
	{
		return m_widgetContainer.getNumberOfWidgets();
	}
	
	
	/**
	 * @param a_widgetIndex index of the widget in this grid
	 * @return the widget at the given index
	 */
	public Widget getWidget(int a_widgetIndex)
	{
		return m_widgetContainer.getWidget(a_widgetIndex);
	}
	
	
	/**
	 * Grids do not have any container. They are entirely standalone.<br>
	 * <br>
	 * This method is redefined since it is specified in <code>IContainer</code>,
	 * and may otherwise contain a null pointer in a recursive traversal.
	 * 
	 * @see IContainer#getParentContainer()
	 */
	public IContainer getParentContainer()
	{
		// Null is returned so recursive climbs through parent containers stop at the grid.
		return null;
	}
	
	
	/** {@inheritDoc} */
	public String getActionID()
	{
		return m_handler.getActionID();
	}
	
	
	/** {@inheritDoc} */
	public boolean isStandardCommand()
	{
		return m_handler.isStandardCommand();
	}
	
	
	/**
	 * Set the data source for this grid.
	 * 
	 * @param a_dataSource <code>WidgetDataSource</code> object to be set
	 */
	public void setDataSource(WidgetDataSource a_dataSource)
	{
		m_dataSource = a_dataSource;
	}
	
	
	/** @return the assigned data source for this grid */
	public WidgetDataSource getDataSource()
	{
		return m_dataSource;
	}
	
	
	/** @return the layout type */
	public String getLayoutType()
	{
		return m_layoutType;
	}
	
	
	/**
	 * Set the layout type.
	 * <p>If not set explicitly, default value is a <code>null</code> <code>String</code>.</p>
	 * 
	 * @param a_layoutType <code>String</code> containing the layout type
	 */
	public void setLayoutType(String a_layoutType)
	{
		m_layoutType = a_layoutType;
	}
	
	
	/** @return the orientation */
	public String getOrientation()
	{
		return m_orientation;
	}
	
	
	/**
	 * Set the orientation.
	 * <p>If not set explicitly, default value is a <code>null</code> <code>String</code>.</p>
	 * 
	 * @param a_orientation <code>String</code> containing the orientation
	 */
	public void setOrientation(String a_orientation)
	{
		m_orientation = a_orientation;
	}
	
	
	/** {@inheritDoc} */
	public void setActionID(String a_actionID)
	{
		m_handler.setActionID(a_actionID);
	}
	
	
	/** @return the shortcutkey, always <code>null</code> for this <code>CommandHandler</code> */
	public String getShortcutKey()
	{
		// A grid never has a shortcut key.
		return null;
	}
	
	
	/** @return getBindObject */
	public String getBindObject() 
	{
		return m_bindObject;
	}

	
	/** @param a_bindObject to be set. */
	final void setBindObject(String a_bindObject) 
	{
		m_bindObject = a_bindObject;
	}
	
	
	/** @return <code>true</code> when a BindObject has been assigned */
	public boolean hasBindObject()
	{
		return (m_bindObject != null);
	}

	
	/** Returns the GridType depending on its setup. */
    public final String getType()
    {
		// The orientation is compared ignoring case; null or any other value gives "XGrid".
		if ("vertical".equalsIgnoreCase(this.getOrientation()))
			return "YGrid";
		if ("multiline".equalsIgnoreCase(this.getOrientation()))
			return "MGrid";
		return "XGrid";
    }
    
    
	/** @see com.calravio.webtop.server.fom.compiler.widget.ICommandHandler#setAlternativeNumber(int) */
	public void setAlternativeNumber(int a_alternativeNumber)
	{
		m_alternativeNumber = a_alternativeNumber;
	}
	
	
	/** @see com.calravio.webtop.server.fom.compiler.widget.ICommandHandler#getAlternativeNumber() */
	public int getAlternativeNumber()
	{
		return m_alternativeNumber;
	}


	/** @return step size number */
	public int getStepSize()
	{
		return m_stepSize;
	}
	

    /**
     * Set step size number.
     * 
     * @param a_stepSize number to set
     */
	public void setStepSize(int a_stepSize)
	{
		m_stepSize = a_stepSize;
	}


	/** @see com.calravio.webtop.server.fom.compiler.widget.Widget#showButtonInDetails() */
	public boolean showButtonInDetails()
	{
		// A grid never shows a button on the details bar, whatever the synchronized flag holds.
		return false;
	}
}
