/*
 * Supplies a Swing text-field UI delegate whose look depends on the look and feel installed
 * globally at call time. createUI returns a new delegate for each component, the caret comes from
 * SSATextUI, and under InforLookAndFeel or CommonUILookAndFeel the preferred height is fixed. The
 * nested border checks the same look-and-feel test on every paint and either draws image edges or
 * a rounded rectangle with background-colored corners. Its insets always add two pixels to the
 * component's margin on each side.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

public class SSATextFieldUI extends BasicTextFieldUI   
{    
    public static ComponentUI createUI(final JComponent c){
		return new SSATextFieldUI();
	}
	
    @Override
	protected Caret createCaret()
    {
    	return SSATextUI.createCaret();
    }
    
    @Override
	public Dimension getPreferredSize( JComponent c )
    {
    	// Only the height is overridden; for example, a super preferred size of 150x24 becomes
    	// 150x20 under either of these two look and feels.
    	if( (UIManager.getLookAndFeel() instanceof InforLookAndFeel) ||
			(UIManager.getLookAndFeel() instanceof CommonUILookAndFeel))
    	{
    		return new Dimension( super.getPreferredSize(c).width, 20 );
    	}
    	else
    	{
    		return super.getPreferredSize(c);
    	}
    }

    /**
     * Implementing UIResource marks this border as supplied by the look and feel, so Swing may
     * replace it when the UI is reinstalled, unlike a border set by application code.
     */
    protected static class SSATextFieldBorder extends AbstractBorder
    implements UIResource
    {
        /**
         * Constructor for the SSATextFieldBorder object
         */
        public SSATextFieldBorder()
        {
        }        
               
        @Override
        public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
        {
        	// The look and feel is read on every paint, so one border instance follows a
        	// look-and-feel switch without being rebuilt.
        	if( (UIManager.getLookAndFeel() instanceof InforLookAndFeel) ||
				(UIManager.getLookAndFeel() instanceof CommonUILookAndFeel))
        		paintInforBorder(c, g, x, y, width, height);
        	else
        		paintSSABorder(c, g, x, y, width, height);                               
        }
        

        private void paintInforBorder(Component c, Graphics g, int x, int y, int width, int height)
        {        	
        	// Read-only text components and HomepageUI components get a flat one-pixel rectangle;
        	// all others get four stretched edge images. With width 100, the left and right images
        	// are 2 pixels wide at x and x+98, the top spans x+2 for 96 pixels at 3 high, and the
        	// bottom spans the same 96 pixels at 2 high.
        	if( (c instanceof JTextComponent && !((JTextComponent)c).isEditable()) || WebtopUIType.getTypeOf(c) == WebtopUIType.HomepageUI )
        	{
        		g.setColor( getBorderColor( c ) );
        		g.drawRect( x, y, width-1, height-1 );       
        	}
        	else
        	{
        		// draw left edge
        		g.drawImage( ResourceFactory.makeIcon( "laf/icons/text_left.png" ).getImage(), x, y, 2, height, null );

        		// draw top edge
        		g.drawImage( ResourceFactory.makeIcon( "laf/icons/text_top.png" ).getImage(), x + 2, y, width - 4, 3, null );

        		// draw right edge
        		g.drawImage( ResourceFactory.makeIcon( "laf/icons/text_right.png" ).getImage(), x + width - 2, y, 2, height, null );

        		// draw bottom edge
        		g.drawImage( ResourceFactory.makeIcon( "laf/icons/text_bottom.png" ).getImage(), x + 2, y + height -2, width - 4, 2, null );
        	}
        	
        	// Drawn after the edges so the focus rectangle overlays whichever edge style was
        	// chosen above.
        	if( c.hasFocus() )
        	{
        		g.setColor( getFocusBorderColor( c ) );
    			g.drawRect( x, y, width-1, height-1 );        		
        	}
        }
        
        private static final String FIELD_WITH_FOCUS_BORDERCOLOR_ID = "FieldWithFocus.borderColor";
        private static final String FIELD_BORDERCOLOR_ID = "Field.borderColor";
        
        private void paintSSABorder( Component c, Graphics g, int x, int y, int width, int height )
        {
        	if( c.hasFocus() )
        	{
        		g.setColor( getFocusBorderColor( c ) );
        	}
        	else
        	{
        		g.setColor( getBorderColor( c ) );
        	}
        	// Arc size 5 rounds the corners, but the square corner pixels outside the arc are not
        	// touched by this call and are covered below.
        	g.drawRoundRect( x, y, width-1, height-1, 5, 5 );
			/* Find background color of the parent. */
			Component parent;
			// The loop has an empty body and stops at the first opaque ancestor, whose background
			// is what shows behind the field.
			for( parent = c.getParent(); parent != null
					&& !parent.isOpaque(); parent = parent.getParent() );
			// With no opaque ancestor the color stays the border color, so the corner lines below
			// are painted in the border color instead.
			if( parent != null )
			{
				g.setColor( parent.getBackground() );
			}

			/* Draw the "round" lines of the border. */
			// Top left corner.
			g.drawLine( x, y, x + 1, y );
			// Each corner gets two two-pixel lines sharing the corner pixel, so three pixels per
			// corner take the background color and the border looks rounded.
			g.drawLine( x, y, x, y + 1 );
			// Top right corner
			g.drawLine( x + width - 1, y, x + width - 1 - 1, y );
			g.drawLine( x + width - 1, y, x + width - 1, y + 1 );
			// Bottom right corner
			g.drawLine( x + width - 1, y + height - 1, x + width - 1 - 1,
					y + height - 1 );
			g.drawLine( x + width - 1, y + height - 1, x + width - 1,
					y + height - 1 - 1 );
			// Bottom left corner
			g.drawLine( x, y + height - 1, x + 1, y + height - 1 );
			g.drawLine( x, y + height - 1, x, y + height - 1 - 1 );

        }
        
        Color getBorderColor( Component c )
        {
        	return SSALookAndFeel.getColorProperty( FIELD_BORDERCOLOR_ID );
        }
        
        Color getFocusBorderColor( Component c )
        {
        	return SSALookAndFeel.getColorProperty( FIELD_WITH_FOCUS_BORDERCOLOR_ID );
        }

        /**
         * Gets the borderInsets attribute of the SSATextFieldBorder object
         *
         * @param c Component for which to get the border insets..
         * @return The borderInsets value
         */
        @Override
		public Insets getBorderInsets( Component c )
        {
            // A fresh Insets is built on each call so the values filled in by the two-argument
            // overload are not shared between callers.
            return getBorderInsets( c, new Insets( 0,0,0,0 ) );
        }


        @Override
        public Insets getBorderInsets( Component c, final Insets insets )
        {
            // Only text components have a margin; anything else, or a null margin, gets a flat 2
            // on every side. For example, a margin of 3,5,3,5 yields insets of 5,7,5,7.
            final Insets margin = (c instanceof JTextComponent) ?
                ((JTextComponent)c).getMargin() : null;
            insets.top    = (margin != null) ? 2+margin.top : 2;
            insets.left   = (margin != null) ? 2+margin.left : 2;
            insets.bottom = (margin != null) ? 2+margin.bottom : 2;
            insets.right  = (margin != null) ? 2+margin.right : 2;
            return insets;
        }
    }
}
