package com.calravio.laf;

import com.calravio.webtop.client.widgets.ImageLabel;
import com.calravio.webtop.client.widgets.SessionLabel;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class SSALabelUI extends BasicLabelUI 
{
	/**
	 * Returns new SSALabelUI
	 * @param c the component to create LabelUI for
	 * @return the created LabelUI
	 */
	public static ComponentUI createUI(JComponent c) 
	{
		return new SSALabelUI();
	}

	/**
	 * Calls super and then installs defaults on the given label.
	 * @param c the component to install defaults on
	 */
	public void installUI(JComponent c) 
	{
		// Throws ClassCastException for any component that is not a JLabel.
		JLabel p = (JLabel) c;
		super.installUI(p);
		installDefaults(p);
	}

	/**
	 * Calls super
	 * @param c the component to uninstall default lstnr on
	 */
	public void uninstallUI(JComponent c) 
	{
		super.uninstallUI(c);
	}

	/**
	 * Configures defaults on the label we are painting.
	 * @param p the component to configure defaults on
	 */
	protected void installDefaults(JLabel p) 
	{
		String background = "Label.background";
		String foreground = "NULL";
		String font = "Label.font";

		String className = p.getClass().getName();
		// Matched by exact class name, so subclasses or renamed classes fall back to the Label
		// keys.
		if (className.equals("com.calravio.webtop.client.HeaderPanel$WebtopLabel")) 
		{
			background = "WebtopLabel.background";
			foreground = "WebtopLabel.foreground";
			font = "WebtopLabel.font";
		}
		else if(className.equals("com.calravio.webtop.client.ContainerWithTitleBar$ContainerTitle"))
		{
			background = "ContainerTitleBar.background";
			foreground = "ContainerTitle.foreground";
		}

		LookAndFeel.installColorsAndFont(p, background, foreground, font);
	}

	/**
	 * Paints over region of PNG image if utilizing transparency.
	 * @param g graphics object used for painting
	 * @param c component to paint
	 */
	public void paint(Graphics g, JComponent c) 
	{
		// Session and image labels get the tab page background painted behind them, so transparent
		// PNG areas show the tab colour.
		if ((c instanceof SessionLabel) || (c instanceof ImageLabel))
		{
			// Get the size of the label
			Dimension size = c.getSize();

			// Get a reference to the parent container tab page
			parentCont=null;
			// parentCont is cleared before each search. The search climbs to the nearest XTab or
			// TabPage and ends with null at the root.
			recursiveTabParentSearch(c.getParent());
			
			// Set the color on the graphics object to appropriately fill the rectangle
            if (null!=parentCont) {
			    g.setColor(parentCont.getBackground());
            } else {
                // Without a tab ancestor the direct parent's colour is used, so the label must
                // have a parent.
                g.setColor(c.getParent().getBackground());
            }

			// Fill the background of the rectangle size of the label
			// with the proper parent background
			Insets insets = c.getInsets();
			int width  = size.width;
			int height = size.height;

			// Starts at the insets but uses the full label size; the part past the far edges falls
			// outside the label.
			g.fillRect( insets.left, insets.top, width, height);
			
			// Call the super method to do the real painting
			super.paint(g,c);
		}
		else
		{
			super.paint(g,c);
		}
	}
	
	/**
	 * Clears defaults set on this label.
	 * @param p the label to clear defaults on
	 */
	protected void uninstallDefaults(JLabel p) 
	{
		// Only the border is removed; the colours and font set at install stay on the label.
		LookAndFeel.uninstallBorder(p);
	}
	
	private Container parentCont = null;
	private void recursiveTabParentSearch(Container c)
	{
        if ((c==null) || ((c instanceof XTab.TabPage) || (c instanceof XTab)))
        {
            parentCont = c;
        }
        else
        {
            recursiveTabParentSearch(c.getParent());
        }
	}
}
