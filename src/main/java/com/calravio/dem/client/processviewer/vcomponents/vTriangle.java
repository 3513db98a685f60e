/*
 * Paints a triangle component in a fixed order: the inherited drawing, then either a print outline
 * or, on screen, a border chosen by m_borderLine, the triangle body and the selection marks.
 * Subclasses give the shape by overriding the empty hooks. Those hooks read the static s_lasty,
 * which draw sets before it calls any of them.
 */
package com.calravio.dem.client.processviewer.vcomponents;

import java.awt.Graphics;
import java.awt.Polygon;

/**
 * vTriangle is a base class for Triangles.  It implements common functionality for Triangles.
 *
 */
public class vTriangle extends vComponent {
        /**
         * Shared by every triangle instance; vTriangleRight rebuilds it while painting.
         */
        protected static Polygon s_triangle = null;

        /**
         * Static, so it holds the height from the most recent opaque draw of any triangle; the
         * hooks rely on draw having just set it.
         */
        static protected int s_lasty = 0;
        public void draw(Graphics g) {

                if (!isTransparent()) {
                	super.draw(g);
                	// height of an equilateral triangle with side m_width
                	s_lasty = (int)Math.sqrt(m_width*m_width - m_width/2*(m_width/2));
                	if (getParent().isInPrintMode()) {
                		drawPrintTriangle(g);
                	}
                	else 
                	{
                		if (m_rect == null)
                			m_rect = new vCompRectangle(m_startx, m_starty, m_width, m_height, getSelectColor());
		
                		// Values outside 0 to 5 draw no border at all.
                		switch (m_borderLine) {
						case 0:
								drawOutdent(g);
								break;
						case 1:
								drawHeavyOutdent(g);
								break;
						case 2:
								drawIndent(g);
								break;
						case 3:
								drawHeavyIndent(g);
								break;
						case 4:
								drawShadow(g);    
								break;
						case 5:
								drawEmptyBorder(g); 
								break;
                          
                		}

                		// The selection marks come last so they paint over the body.
                		drawTriangle(g);
                		drawSelect(g);
                	}
                }
        }

        protected void drawOutdent(Graphics g) {
        }
        protected void drawHeavyOutdent(Graphics g) {
        }
        protected void drawIndent(Graphics g) {
        }
        protected void drawHeavyIndent(Graphics g) {
        }
        protected void drawShadow(Graphics g) {
        }
        protected void drawEmptyBorder(Graphics g) {
        }
        protected void drawTriangle(Graphics g) {
        }
   	
        
        protected void drawPrintTriangle(Graphics g) {
        	
        }


}
