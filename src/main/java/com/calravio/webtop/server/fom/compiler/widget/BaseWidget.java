package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Carries ordering, grouping and visibility state shared by the widgets.
 */
public abstract class BaseWidget extends Widget {
	
	private int m_serialNumber;
	private String m_groupId;
    private int m_parentDependency;
    private boolean m_initialHidden;
    
    /**
     * A plain widget adds only itself to the set.
     */
    public void addAllWidgetsTo(WidgetSet set) {
        set.add(this);
    }
    
    public int getParentDependency() {
        return m_parentDependency;
    }
    
    public void setParentDependency(int parentDependency) {
        this.m_parentDependency = parentDependency;
    }
    
    /**
     * Returns the group id.
     */
    public String getGroupId() {
        return this.m_groupId;
    }
    
    /**
     * Sets the group id.
     */
    public final void setGroupId(String groupId) {
        this.m_groupId = groupId;
    }

    /**
     * Returns the serial number that this widget has within a sequential
     * queue of widget objects.
     */
    public int getSerialNumber() {
        // Defaults to 0 until setSerialNumber is called.
        return this.m_serialNumber;
    }
    
	/**
	 * Sets the serial number.
	 */
	public void setSerialNumber(int number) {
		this.m_serialNumber = number;
	}
	
	/**
	 * Tells the widget if it must be initialized as hidden.
	 */
	public void setInitialHidden(boolean hidden) {
		this.m_initialHidden = hidden;
	}
	
	/**
	 * Returns <code>true</code> if the widget must be initialized as hidden and
	 * <code>false</code> if not.
	 */
	public boolean isInitialHidden() {
		return this.m_initialHidden;
	}

}
