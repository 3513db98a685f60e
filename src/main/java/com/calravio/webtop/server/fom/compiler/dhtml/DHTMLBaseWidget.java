package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A DHTMLBaseWidget is a Widget that does not contain any sub-Widgets.
 */
public abstract class DHTMLBaseWidget extends DHTMLWidget 
{
    
    private int m_serialNumber;
    private String m_groupId;
    private int m_parentDependency;
    private boolean m_initialHidden;

    /**
     * A leaf adds only itself; containers also add their children.
     */
    public void addAllWidgetsTo(DHTMLWidgetSet a_widgetSet)
    {
        a_widgetSet.add(this);
    }

    public int getParentDependency()
    {
        return m_parentDependency;
    }

    public void setParentDependency(int a_dependentOnParent)
    {
        m_parentDependency = a_dependentOnParent;
    }

    /**
     * @return true if the widget depends on a parent widget (a parent dependency other than 0)
     */
    public boolean isDependentOnParent()
    {
        return m_parentDependency != 0;
    }

    String getGroupId()
    {
        return m_groupId;
    }
    
    /**
     * Package-private and final, so only this package can assign the group ID and subclasses
     * cannot change how it is stored.
     */
    final void setGroupId(String a_groupId)
    {
        m_groupId = a_groupId;
    }

    public int getSerialNumber()
    {
        return m_serialNumber;
    }

    public void setSerialNumber(int a_serialNumber)
    {
        m_serialNumber = a_serialNumber;
    }

    public void setInitialHidden(boolean a_initialHidden)
    {
        m_initialHidden = a_initialHidden;
    }
    public boolean isInitialHidden()
    {
        return m_initialHidden;
    }
}
