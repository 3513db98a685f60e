package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Defines a panel, used to house sub-panels.
 */
public class XContainer extends JPanel
{
    /** The identity of the panel */
    private String m_containerId;

    /** The hashtable that holds the virtual groups belonging to this container */
    private Hashtable m_groups = new Hashtable();

    /** The FormWidget associated with the panel */
    private AbstractFormWidget m_form = null;

    /** The tab panel associated with this Container (if any)*/
    protected XTab.TabPage m_tabPage;
    
    /** The framework that the XContainer was created on */
    protected Framework framework;

  /**
   * Initialize this container
   * @param a_fw The framework
   * @param a_containerId The container id; null makes this a top-level container
   * @param a_form The parent Form
   */
    public XContainer(Framework a_fw, String a_containerId, AbstractFormWidget a_form)
    {
        // These aren't rendered at all so make the whole thing boxlayout.
        setLayout(new FixedBoxLayout(this, BoxLayout.PAGE_AXIS));
        
        // Cache this for later
        framework = a_fw;
        // In bidi mode the container aligns right, otherwise left, while widgets added below are
        // always set to left alignment.
        setAlignmentX(framework.isInBidiMode() ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT);
    
        m_form = a_form;
      // A null id is stored as "-1", which is exactly what isTopLevelContainer tests; a real id of
      // "-1" would therefore also count as top level.
      m_containerId = ((a_containerId != null) ? a_containerId : "-1");
        
      this.applyComponentOrientation( framework.getComponentOrientation() );
    }

  /** Retrieve the ID associated with this panel */
  public String getContainerId()
  {
    return m_containerId;
  }

  /** Retrieve the parent form object */
  protected AbstractFormWidget getForm()
  {
    return m_form;
  }

    /**
     * Only top-level containers hide groups here; in any other container this does nothing. The
     * key must be an Integer, as createVirtualGroup stores it.
     */
    public void hideVirtualGroup(Integer a_virtualGroupID)
    {
        //if the virtualgroups are at the top level instead of inside a group...
        if (this.isTopLevelContainer() && !m_groups.isEmpty())
        {
            XVirtualGroup vGroup = (XVirtualGroup) m_groups.get(a_virtualGroupID);

            if (vGroup != null)
             vGroup.setVisible(false);
        }
    }

  /**
   * Let the container create a new virtual group as part of the container
   * @param a_groupId The virtual group id
   * 
   * @return The newly created virtual group
   */
  public XVirtualGroup createVirtualGroup( int a_groupId )
  {
    // A second group with the same id replaces the earlier one in the table.
    XVirtualGroup vgroup = new XVirtualGroup( a_groupId );

    // register the group with this container
    m_groups.put( new Integer( a_groupId ), vgroup );
    
    return vgroup;
  }

  /**
   * Retrieve the virtual group associated with the specified ID
   * 
   * @param a_groupId The virtual group id that wants to be retrieved
   * 
   * @return The virtual group
   */
  public XVirtualGroup getXVirtualGroup( int a_groupId )
  {
     return (XVirtualGroup) m_groups.get( new Integer( a_groupId ) );
  }

  /**
   * Retrieve the xgroup associated with the specified virtual group ID
   * @param a_groupId The virtual group id that wants to be retrieved
   */
  public XGroup getXGroup( int a_groupId ){
    XVirtualGroup xvg = (XVirtualGroup) m_groups.get( new Integer( a_groupId ) );
    if( xvg != null )
    {      
        return xvg.getXGroup();
    }
    return null;
  }

    /**
     * Set the label of the container. Only a container holding a single Group passes the label on to that Group
     * @param a_text The text of the label
     */
    public void setCustomizeLabel(String a_text)
    {
        // The label is applied only when the container's single child is an XGroup; otherwise the
        // call does nothing.
        if (getComponentCount() == 1)
        {
            Component widget = getComponent(0);

            if (widget instanceof XGroup)
            {
              XGroup group = (XGroup) widget;
                group.setLabel(a_text);
            }
        }
    }

    /**
     * Add a JComponent (presumably a Swing widget of some stripe) 
     * to this container.
     * */
    public void addWidget(JComponent widget) 
    {
        // Alignment must always be left
        widget.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(widget);
    }
    
    /**
     * Add a JComponent (presumably a Swing widget of some stripe) 
     * to the beginning of this container.
     * */
    public void insertWidgetAtBeginning(JComponent widget) 
    {
        // Alignment must always be left
        widget.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(widget, 0);
    }

    /** Simple test to see if this container is a top-level container. */
    public boolean isTopLevelContainer()
    {
        return m_containerId.equals("-1");
    }

    /**
     * Override the super's implementation so that we can propagate a setVisible(false)
     * all the way up to the TabPage.  
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Hiding a container placed directly in a TabPage also removes that tab page; showing it
        // does not add the page back.
        super.setVisible(visible);

        // If my parent is a TabPage and I'm being made invisible, then 
        // remove the TabPage as well
        if ( ( (this.getParent() instanceof XTab.TabPage) ) && (visible == false))
            ((XTab.TabPage) this.getParent()).remove();
    }

    /**
     * True if any direct XGrid child exists, or any XGroup child reports a grid; other component
     * types are not searched.
     */
    public boolean hasGrid()
    {
        int compCount = getComponentCount();
        for (int i = 0; i < compCount; i++)
        {
            Component comp = getComponent(i);
            if (comp instanceof XGroup)
            {
              if (((XGroup)comp).hasGrid())
                return true;
            }
            else if (comp instanceof XGrid)
            {
                return true;
            }
        }
        
        return false;
    }
}
