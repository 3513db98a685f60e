/*
 * Internal-frame delegate that treats startup dialogs specially. For them it applies the startup
 * layout and, through createNorthPane, an SSAInternalFrameImagePane header. All other frames get a
 * 5-pixel top border and an SSAInternalFrameTitlePane.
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
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

/**
 * SSAInternalFrameUI uses a custom title pane to customize the UI.
 */
public class SSAInternalFrameUI extends WebUIInternalFrameUI
{

	
	private Color m_dialogColor;
	/**
	 * Instantiates a new SSA internal frame ui.
	 *
	 * @param a_frame the frame
	 */
	public SSAInternalFrameUI (JInternalFrame a_frame)
	{
		super(a_frame);
		
		if (isStartup(a_frame))
		{
			setStartupLayout(a_frame);
		}
		else
		{
			a_frame.setBorder(new Border()
			{
				
				@Override
				public void paintBorder(final Component a_c, final Graphics a_g, final int a_x, final int a_y, final int a_width, final int a_height)
				{
					// The band color is resolved on first paint and then kept: the top color of an
					// enclosing maximizable DockableFrame, otherwise gray.
					if (m_dialogColor == null)
					{
						final DockableFrame frame = SSATabbedPaneUI.getDockableFrameParent((JComponent)a_c);
						if (frame != null && frame.isMaximizable())
						{
							m_dialogColor = ((DockableFrameUI)frame.getUI()).getTopColor();
						}
						else
						{
							m_dialogColor = Color.GRAY;
						}
					}
					a_g.setColor(m_dialogColor);
					// Only a 5-pixel band at the top is filled, matching the top inset below; a_x
					// and a_y are ignored, so the band starts at the graphics origin.
					a_g.fillRect(0, 0, a_width, 5);
				}
				
				@Override
				public boolean isBorderOpaque()
				{
					return false;
				}
				
				@Override
				public Insets getBorderInsets(final Component a_c)
				{
					return new Insets(5, 0, 0, 0);
				}
			});
		}
	}

	
    /**
     * Create the SSA InternalFrame UI.
     * @param a_comp the component
     * @return ComponentUI
     */
	public static ComponentUI createUI(JComponent a_comp)
	{
		return new SSAInternalFrameUI((JInternalFrame)a_comp);
	}
	
	@Override
	protected JComponent createNorthPane(JInternalFrame w) 
	{
		// The startup case needs w to be a StartupDialog, since it is cast.
		if (isStartup(this.frame))
			return new SSAInternalFrameImagePane((StartupDialog) w) ;
		else    
			return new SSAInternalFrameTitlePane(w);
	}
	
	
}
