/*
 * Title pane for internal frames whose system menu bar reports zero position and width, and whose
 * close and maximize tooltips come from the Framework resources of the Webtop holding the frame.
 */
package com.calravio.laf;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

public class WebUIInternalFrameTitlePane extends BasicInternalFrameTitlePane
{
        public JInternalFrame m_frame = null;
        protected static final Border handyEmptyBorder = new EmptyBorder(0,0,0,0);
        protected Framework m_framework = null;

            public WebUIInternalFrameTitlePane(JInternalFrame internalFrame)
            {
                super(internalFrame);
                m_frame = internalFrame;
            }

        protected JMenuBar createSystemMenuBar()
        {
            // Assigned to the inherited menuBar field as well as returned; overriding getX and
            // getWidth to 0 makes the bar report no position or size to anything that asks.
            menuBar = new SystemMenuBar()
                      {
                        public int getX() 
                        {
                            return 0;
                        }
    
                        public int getWidth()
                        {
                            return 0;
                        }
                      };
            menuBar.setBorderPainted(false);
            return (menuBar);
        }
  
    protected void setTooltips()
    {
        // Lookup runs from the frame to its Webtop and then to its Framework. If either is
        // missing, or a string is null, or its button is hidden, that tooltip is left unchanged.
        // The Framework found is kept in m_framework.
        Webtop webtop = WebtopFinder.find(frame);
        
        if(webtop != null)
        {
            m_framework = webtop.getFramework();
            
            if(m_framework != null)
            {
                String closeTooltip = m_framework.getResource("WINDOW_TOOLTIP.close");
                String maxTooltip = m_framework.getResource("WINDOW_TOOLTIP.max");
                
                if(closeButton.isVisible() && closeTooltip != null)
                    closeButton.setToolTipText(closeTooltip);                            
                
                if(maxButton.isVisible() && maxTooltip != null)
                    maxButton.setToolTipText(maxTooltip); 
            }
        }
    }
}
