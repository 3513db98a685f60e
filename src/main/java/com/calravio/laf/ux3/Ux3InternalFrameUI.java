/*
 * Supplies the Ux3 look for internal frames: on top of the inherited frame UI it makes the frame
 * opaque, antialiases text and builds its own title pane. Frames for which isInternalPopup or
 * isStartup is true get a gray line border with fixed padding when the UI is constructed. The same
 * two checks are passed on to the title pane built in createNorthPane. Swing reaches the class
 * through the static createUI factory.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.WebUIInternalFrameUI;
import com.calravio.webtop.client.Workbook;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ComponentUI;

/**
 * LAF for Internal Frames.
 */
public class Ux3InternalFrameUI extends WebUIInternalFrameUI 
{
    public static final int TOP_WIDTH = 0;
    public static final int LEFT_WIDTH = 0;
    public static final int BOTTOM_WIDTH = 0;
    public static final int RIGHT_WIDTH = 0;
    public static final int INNER_BORDER_WIDTH = 0;
    
    public static ComponentUI createUI(JComponent c) 
    {
        // The cast throws ClassCastException if this UI is requested for a component that is not a
        // JInternalFrame.
        return new Ux3InternalFrameUI((JInternalFrame)c);
    }
    
    protected void installDefaults() 
    {
        super.installDefaults();
        // An opaque frame tells Swing that it paints its whole area, so nothing behind it is
        // painted first.
        frame.setOpaque(true);
    }

    
    public Dimension getPreferredSize(JComponent c) 
    {
        Dimension dim = super.getPreferredSize(c);
        // Returns a new Dimension with the inherited width and height, so a caller that changes it
        // leaves the superclass's object untouched.
        return new Dimension(dim.width, dim.height);
    }
    
    
    public Ux3InternalFrameUI(JInternalFrame frame) 
    {
        super(frame);
        
        // for homepage or popup display custom border
        if (isInternalPopup(frame) || isStartup(frame))
        {
            Border inside = new EmptyBorder(20, 25, 15, 25);
            Border outside = new LineBorder(new Color(179,179,179));
            // The outer part is a one-pixel gray line; inside it is empty padding of 20 top, 25
            // left, 15 bottom and 25 right pixels.
            CompoundBorder border = new CompoundBorder(outside,inside)
            {
                // Overrides the default answer so the compound border reports itself as opaque to
                // Swing's painting.
                public boolean isBorderOpaque()
                {
                    return true;
                }
            };
            frame.setBorder(border);
        }
    }
    
    protected JComponent createNorthPane(JInternalFrame w) 
    {
        // Passes the same popup and startup checks that the constructor uses, so the title pane
        // can match the border choice.
        return new Ux3InternalFrameTitlePane(w, isInternalPopup(frame), isStartup(frame));
    }

    public void paint(Graphics g, JComponent c)
    {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g,c);
    }
    
    /**
     * Walks up from c and returns true once an ancestor is a Workbook.Dialog, starting at the
     * grandparent, so a direct parent that is a dialog does not count. For example, c inside a
     * panel inside a Dialog returns true, while c placed directly in a Dialog returns false. A
     * null c, a c with no parent, or reaching the top of the hierarchy returns false.
     */
    private boolean isDialogDescendent(Component c)
    {
    	if (c == null)
    	{
    		return false;
    	}
    	Component parent = c.getParent();
    	if (parent == null)
    	{
    		return false;
    	}
	    parent = c.getParent();
	    while (parent != null)
	    {
	    	Component dad = parent.getParent();
	    	if (dad == null)
	    	{
	    		return false;
	    	}
	    	if (dad instanceof Workbook.Dialog)
	    	{
	    		return true;
	    	}
	    	parent = dad;
	    }
	    return false;
    }    
    
}
