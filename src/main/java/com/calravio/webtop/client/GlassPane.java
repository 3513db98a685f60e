/*
 * Translucent overlay panel that veils whatever lies beneath it and, once a frame is set, draws a
 * shadow around that internal frame. The look and feel installed at paint time picks the style.
 * Infor gives a gray veil with stepped shadow lines on the sides and bottom, CommonUI a black veil
 * with a ten-ring rounded halo, and Ux3 a white veil with a four-ring halo. Any other look and
 * feel paints as a plain panel. setFrame supplies the frame whose bounds paint reads on every
 * repaint.
 */
package com.calravio.webtop.client;

import com.calravio.laf.CommonUILookAndFeel;
import com.calravio.laf.InforLookAndFeel;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class GlassPane extends JPanel {
    /**
     * Frame whose bounds position the shadow; while null, only the veil is painted.
     */
    private JInternalFrame m_frame;
    private ResizeHandler resizeListener;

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

    public void setFrame(JInternalFrame a_frame)
    {
        m_frame = a_frame;

	// A ResizeHandler is attached only under the Infor look and feel and only for resizable
	// frames. The && short-circuits, so the frame is dereferenced only in that look and feel.
	if (UIManager.getLookAndFeel() instanceof InforLookAndFeel &&
	    m_frame.isResizable())
        {
	    resizeListener =
		new ResizeHandler(this, m_frame, 0, 3, 6, 3);
        }
    }

    private void init()
    {
        // Large bounds with no opacity let the overlay span a wide area while components below
        // still show through the translucent fill.
        setSize(4000, 4000);
        setOpaque(false);
    }

    public void paint( Graphics g )
    {
	// A frame with zero width or height gets no veil or shadow, only the default panel painting.
	if ( (m_frame != null) &&
	     ((m_frame.getWidth() == 0) ||
	      (m_frame.getHeight() == 0)) )
        {
            super.paint (g);
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			     RenderingHints.VALUE_ANTIALIAS_ON);
	g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
			     RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
			     RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

	// Infor is tested before CommonUI and Ux3, so it takes precedence if a look and feel would
	// match more than one check.
	if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
        {
            AlphaComposite alphaComp =
		AlphaComposite.getInstance(AlphaComposite.SRC_OVER, SSALookAndFeel.getFloatProperty("Dialog.alphacomposite"));
            g2d.setComposite(alphaComp);
            g2d.setColor(new Color(180, 180, 180));
            g2d.fillRect(0, 0, getWidth(), getHeight());

            if (m_frame != null)
            {
                g.setColor(new Color(100,100,100));
                int c = 1;
                // There are six passes, with alpha falling by 0.14 each time: 1.0, 0.86, 0.72,
                // 0.58, 0.44, 0.30. Each pass draws one bottom row, i-1 pixels below the frame. On
                // passes 2, 4 and 6 it also draws a column on each side, with c moving 1, 2, 3
                // pixels outward, so outer columns start lower and end higher.
                for (int i = 1; i < 7; i++)
                {
                    alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - ((float) ((i - 1) * 2 * 0.07)));
                    g2d.setComposite(alphaComp);
                    if ((i == 2) || (i == 4) || (i == 6))
                    {
                        g2d.drawLine(
                              m_frame.getX() - c,
                              m_frame.getY() + i,
                              m_frame.getX() - c,
                              m_frame.getY() + m_frame.getHeight() + 5 - c);
                        g2d.drawLine(
                              m_frame.getX() + m_frame.getWidth() + c - 1,
                              m_frame.getY() + i,
                              m_frame.getX() + m_frame.getWidth() + c - 1,
                              m_frame.getY() + m_frame.getHeight() + 5 - c);
                        c++;
                    }
                     g2d.drawLine(
                             m_frame.getX(),
                             m_frame.getY() + m_frame.getHeight() + i - 1,
                             m_frame.getX() + m_frame.getWidth() - 1,
                             m_frame.getY() + m_frame.getHeight() + i - 1);
                }
            }
        }
	else
	if (UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
        {
            AlphaComposite alphaComp =
		AlphaComposite.getInstance(AlphaComposite.SRC_OVER, CommonUILookAndFeel.getFloatProperty("Dialog.alphacomposite"));
            g2d.setComposite(alphaComp);
            g2d.setColor(Color.BLACK);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            if (m_frame != null)
            {
		int shadowSize = 10;
		int xPos = m_frame.getX();
		int yPos = m_frame.getY();
		int width = m_frame.getWidth() - 1;
		int height = m_frame.getHeight() - 1;
		int borderArc = 6;

		float alpha = 0.01f;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				     RenderingHints.VALUE_ANTIALIAS_ON);

		// Ten black rings go from offset 10 inward to offset 1. Alpha rises by 0.01 after each of
		// the outer five and by 0.02 after each of the inner five. That gives 0.01 to 0.05, then
		// 0.06, 0.08, 0.10, 0.12 and 0.14, so the halo darkens toward the frame edge.
		for (int i = shadowSize; i > 0; i--)
		{
		    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		    g2d.drawRoundRect( xPos - i, yPos - i,
				       width + (2 * i), height + (2 * i),
				       borderArc * 2, borderArc * 2 );
		    if (i > shadowSize / 2)
			alpha += 0.01;
		    else
			alpha += 0.02;
		}
	    }
	}
	else
	if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
        {
            AlphaComposite alphaComp =
		AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
            g2d.setComposite(alphaComp);
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, getWidth(), getHeight());

            if (m_frame != null)
            {
		int shadowSize = 4;
		int xPos = m_frame.getX();
		int yPos = m_frame.getY();
		int width = m_frame.getWidth() - 1;
		int height = m_frame.getHeight() - 1;
		int borderArc = 3;

		float alpha = 0.0f;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				     RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(Color.BLACK);

		// Four rings at offsets 4 to 1 get alpha 0.0, 0.05, 0.10 and 0.15, so the outermost ring
		// is fully transparent.
		for (int i = shadowSize; i > 0; i--)
		{
		    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		    g2d.drawRoundRect( xPos - i, yPos - i,
				       width + (2 * i), height + (2 * i),
				       borderArc * 2, borderArc * 2 );
		    alpha += 0.05;
		}
	    }
	}
	else
	    super.paint(g);
    }
}
