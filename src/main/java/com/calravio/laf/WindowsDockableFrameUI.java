package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.basic.BasicDockableFrameTitlePane;
import com.jidesoft.plaf.basic.BasicDockableFrameUI;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Dockable frame UI that sets localized tooltips on the title bar buttons.<br>
 * The DockableFrameUI is responsible for creating the NorthPane of the frame.
 * This creates a {@link WindowsDockableFrameTitlePane} for its north pane.
 */
public class WindowsDockableFrameUI extends BasicDockableFrameUI
{
	/**
	 * Frame the tooltips are looked up for; also used to find the Webtop.
	 */
	private final DockableFrame m_frame;
	private WindowsDockableFrameTitlePane m_titlePane;
	/**
	 * Stays null until a Framework is found; the title pane retries on each paint until then.
	 */
	protected Framework m_framework = null;
	
	/**
	 * Title pane that sets its button tooltips when painted.
	 */
    private class WindowsDockableFrameTitlePane extends BasicDockableFrameTitlePane
    {
        WindowsDockableFrameTitlePane(DockableFrame a_frame)
        {
            super(a_frame);
        }
        
        public void paintComponent(Graphics g)
        {
            // Once the framework is found the tooltip lookup stops, so later resource changes are
            // not picked up.
            if(m_framework == null)
            {
                setTooltips();
            }
            super.paintComponent(g);
        }
        
        protected void setTooltips() //called at paint time until the framework is found
        {
            Webtop webtop = WebtopFinder.find(m_frame);
            
            if(webtop != null)
            {
                m_framework = webtop.getFramework();                                    // get framework from webtop
                
                if(m_framework != null)
                {
                    String closeTooltip = m_framework.getResource("WINDOW_TOOLTIP.close"); //get tooltip val
                    String maxTooltip = m_framework.getResource("WINDOW_TOOLTIP.max");
                    String toggleTooltip = m_framework.getResource("WINDOW_TOOLTIP.toggle");
                    
                    // A null resource keeps the existing tooltip; hidden buttons are skipped.
                    if(_closeButton.isVisible() && closeTooltip != null)
                        _closeButton.setToolTipText(closeTooltip);                            //set close button tooltip
                    
                    if(_maximizeButton.isVisible() && maxTooltip != null)                      //set max button tooltip
                        _maximizeButton.setToolTipText(maxTooltip);
                    
                    if(_autohideButton.isVisible() && toggleTooltip != null)                //set tooltip for autohide
                        _autohideButton.setToolTipText(toggleTooltip);
                }
            }
        }  
    }

    public WindowsDockableFrameUI(DockableFrame a_frame)
	{
		super(a_frame);
		m_frame = a_frame;
	}

	public static ComponentUI createUI(JComponent comp)
	{
		return(new WindowsDockableFrameUI((DockableFrame)comp));
	}
	
	protected JComponent createNorthPane(DockableFrame dockableframe)
    {
        // The title pane is created once and reused, so repeated calls return the same component.
        if (m_titlePane == null) 
            m_titlePane = new WindowsDockableFrameTitlePane(dockableframe);
        return m_titlePane;
    }
}
