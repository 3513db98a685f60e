/*
 * Dims everything behind an internal frame with a translucent wash and draws a drop shadow around
 * that frame. The panel is made non-opaque in init, and paint chooses a style by the installed
 * look and feel. Under InforLookAndFeel it paints a grey wash and stepped, fading shadow lines.
 * Under CommonUILookAndFeel it paints a black wash and ten nested rounded outlines. Any other look
 * and feel gets plain panel painting. setFrame supplies the frame to shadow; with no frame set,
 * only the wash is drawn.
 */
package com.calravio.webtop.client;

import com.calravio.laf.CommonUILookAndFeel;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.SSALookAndFeel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class GlassPane extends JPanel
{
	private ResizeHandler resizeListener;
	private JInternalFrame m_frame;

	public GlassPane()
    {
        super();
        init();
    }

    public GlassPane(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        init();
    }

    public GlassPane(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        init();
    }

    public GlassPane(LayoutManager layout)
    {
        super(layout);
        init();
    }
    
    public void setFrame(JInternalFrame frame)
    {
    	m_frame = frame;
    	
    	if ((UIManager.getLookAndFeel() instanceof InforLookAndFeel) &&
    		(m_frame.isResizable()))
    	{
    		// Only a resizable frame under InforLookAndFeel gets a ResizeHandler; for other frames
    		// resizeListener keeps its earlier value.
    		resizeListener = new ResizeHandler(this, m_frame, 0,3,6,3);
    	}
    }

    private void init()
    {
    	// Gives the pane a fixed 4000 by 4000 size up front. Non-opaque so the alpha wash lets the
    	// content behind show through.
    	setSize(4000,4000);
        setOpaque(false);

    }

    public void paint(Graphics g)
    {
    	Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

    	if(UIManager.getLookAndFeel() instanceof InforLookAndFeel)
    	{
    		// A frame with zero width or height skips both wash and shadow.
    		if((m_frame!=null && 
    		   (m_frame.getWidth()==0 || m_frame.getHeight()==0)))
    		{
    			super.paint(g);
    				return;
    		}
    		// Wash opacity comes from the "Dialog.alphacomposite" property.
    		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,SSALookAndFeel.getFloatProperty("Dialog.alphacomposite")));
	        g2d.setColor(new Color(180, 180, 180));
	        g2d.fillRect(0,0, getWidth(), getHeight());
	
			//Infor Look And Feel
			if (m_frame != null)
	        {
	        	//Render shadow					
	        	g.setColor(new Color(100, 100, 100));						
				int count=1;
				
				// Alpha is 1 - (i-1)*0.14, so the six passes use 1.0, 0.86, 0.72, 0.58, 0.44 and
				// 0.30. Each pass draws one bottom line, six rows in all. Only even passes draw
				// side lines, with count stepping 1, 2, 3, so the sides are three pixels wide.
				for(int i = 1; i < 7; i++) {					
					// shadow fades out with each line
					float shadow_alpha = 1.0f - (float)((i-1)*2*0.07);
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,shadow_alpha));
																			
					if(i==2 || i==4 || i==6){																				
							
						//left side
						g2d.drawLine(m_frame.getX()-count,m_frame.getY()+i,m_frame.getX()-count ,m_frame.getY() + m_frame.getHeight()+5 - count);

						//right side
						g2d.drawLine(m_frame.getX()+m_frame.getWidth()+count-1,
						m_frame.getY()+i,		m_frame.getX()+m_frame.getWidth()+count-1,
																m_frame.getY() + m_frame.getHeight()+5 - count);					
					count++;
				
					}
					//bottom 
					g2d.drawLine(m_frame.getX(), m_frame.getY()+m_frame.getHeight() + i-1, m_frame.getX()+m_frame.getWidth()-1, m_frame.getY()+m_frame.getHeight() + i-1);					
				}				

			}
    	}
    	else if (UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
    	{
    		if((m_frame!=null && 
    		   (m_frame.getWidth()==0 || m_frame.getHeight()==0)))
    		{
    			super.paint(g);
    				return;
    		}
    		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,CommonUILookAndFeel.getFloatProperty("Dialog.alphacomposite")));
	        g2d.setColor(Color.BLACK);
	        g2d.fillRect(0,0, getWidth(), getHeight());
	
			//Common UI Look And Feel
			if (m_frame != null)
	        {
				//Render shadow						
				int shadowSize = 10;
				
				int frameX = m_frame.getX();
				int frameY = m_frame.getY();
				// One is subtracted because drawRoundRect covers width+1 by height+1 pixels, so
				// the innermost outline hugs the frame edge.
				int frameWidth = m_frame.getWidth()-1;
				int frameHeight = m_frame.getHeight()-1;
				// arc is the amount of round, the larger the more round
				int arc = 6;
				float startAlpha = .01f;
				float alpha = startAlpha;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
				// Outlines run from 10 pixels out to 1 pixel out. Alpha rises by .01 while i > 5
				// and by .02 after that. The used values are .01 to .05 for i=10..6, then .06,
				// .08, .10, .12 and .14, so the shadow darkens toward the frame.
				for ( int i=shadowSize; i>0; i-- ) 
				{
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
					g2d.drawRoundRect(frameX - i, frameY - i, frameWidth + 2*i, frameHeight + 2*i,
	              	arc*2, arc*2);
		       	if(i>shadowSize/2)
		       		alpha=(float)(alpha+.01);
		       	else
		       		alpha=(float)(alpha+.02);
				}				

			}
    	}
    	else
    		super.paint(g);
    }
}
