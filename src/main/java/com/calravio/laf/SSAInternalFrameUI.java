/*
 * Internal frame UI that chooses the frame's decoration by frame type. Frames that isStartup
 * accepts get the startup layout and the image header pane. All other frames get
 * SSAInternalFrameTitlePane. Unless the look and feel's name is "Blue", they also get a border
 * that paints a 5-pixel strip along the top.
 */
package com.calravio.laf;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.dialogs.StartupDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

public class SSAInternalFrameUI extends WebUIInternalFrameUI
{
    public SSAInternalFrameUI(JInternalFrame frame)
    {
        super(frame);
        
        if (isStartup(frame))
        {
            setStartupLayout(frame);
        }
        else
        {
            Border border =
            	new Border() {
                public void paintBorder(Component c, Graphics g, int x,
                        int y, int width, int height) 
                {    
                	//Use the same color as the window under a floatable.
					if(m_dialogColor == null)
					{
						// The strip color is worked out on first paint and cached in
						// m_dialogColor. It is the top color of the enclosing DockableFrame when
						// that frame is maximizable, and gray otherwise.
						DockableFrame frame = SSATabbedPaneUI.getDockableFrameParent((JComponent)c);		
						if(frame != null && frame.isMaximizable())
							m_dialogColor = ((DockableFrameUI)frame.getUI()).getTopColor();
						else
							m_dialogColor = Color.GRAY;
					}
					
					g.setColor(m_dialogColor);
					// Only the top 5 pixels are filled, matching the top inset of 5, so the frame
					// content starts below the strip.
					g.fillRect(0, 0, width, 5);					
                }
                
                public boolean isBorderOpaque()
                {
                    return false;
                }

                public Insets getBorderInsets(Component c)
                {
                    return new Insets(5, 0, 0, 0);
                }
            };
            
            // Calling equals on the literal also handles a look and feel whose name is null.
            if (!"Blue".equals(UIManager.getLookAndFeel().getName())) {
            	frame.setBorder(border);
            }
        }
    }
    
    /**
     * Shared by every paint of this UI's border, so the color is looked up once per UI instance.
     */
    private Color m_dialogColor;

    public static ComponentUI createUI(JComponent c)
    {
        return new SSAInternalFrameUI((JInternalFrame) c);
    }

    protected JComponent createNorthPane(JInternalFrame w)
    {
        // Startup frames get the image pane, which takes a StartupDialog; all other frames get the
        // text title pane.
        if (isStartup(frame))
            return new SSAInternalFrameImagePane((StartupDialog) w);
        else
            return new SSAInternalFrameTitlePane(w);
    }
}
