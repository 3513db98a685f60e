package com.calravio.laf;

import com.calravio.webtop.client.SplitToolbarCheckboxButton;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XTab;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * One UI delegate is shared by every check box, so it must hold no per-component state; focusColor
 * is overwritten on each install, and paint is synchronized for that reason.
 */
public class CommonUICheckBoxUI extends BasicCheckBoxUI
{
    // Shared UI instance
    private static final CommonUICheckBoxUI commonUICheckBoxUI = new CommonUICheckBoxUI();
    private static final String HOMEPAGE_CHECKBOX_TEXT = "Homepage.CheckBox.Text";
    
    public static ComponentUI createUI(JComponent c)
    {
        // Made non-opaque here, before any install, so the UI paints only what paint draws and the
        // parent background shows through.
        c.setOpaque(false);
        return commonUICheckBoxUI;
    }
    
	/**
     * Called to install default configuration for the check box UI.
     * 
     * @param b The button to configure.
     */
    public void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        // Read after super.installDefaults so this look and feel's focus key, built from the
        // property prefix, takes effect.
        focusColor = UIManager.getColor(getPropertyPrefix() + "focus");
    }
    
    /**
     * Paint the checkbox with the appropriate update to the background color.
     * 
     * @param g The graphics content to paint.
     * @param c The component to configure.
     */
    public synchronized void paint(Graphics g, JComponent c)
    {
    	if ( c instanceof XCheckBox.XCheckBoxCheckBox )
    	{
	    	// Assumes an XCheckBoxCheckBox is always placed directly inside an XCheckBox; any
	    	// other parent raises ClassCastException.
	    	XCheckBox xcb = (XCheckBox)c.getParent();
	    	if (!xcb.isInGrid())
	    	{
				// Check whether the parent of the XCheckBox component 
				// is XTab.TabPage.  If so, then use the TabPage's 
				// background color as the background color of the 
				// checkbox
				Component parent = getParentOfClass(c, XTab.TabPage.class);
				// With no TabPage ancestor the background stays as it was.
				if (parent != null)
				    c.setBackground(parent.getBackground());
			}
	    }
		else if ( c instanceof SplitToolbarCheckboxButton )
			{
				AbstractButton b = (AbstractButton) c;	
				
	    		Image backgroundImage = getBlankSplitButtonBackgroundImage(b);
				// The blank background is drawn at a fixed 22x20 before super.paint, so the box
				// and text land on top of it.
				g.drawImage(backgroundImage, 0, 0, 22, 20, null);
	    	}     	
        super.paint(g, c);
    }
    
    private Image getBlankSplitButtonBackgroundImage(AbstractButton b)
    {
    	String[] iconPaths = WebtopUIType.getTypeOf(b).getIconPathHierarchy();
    	
    	ButtonModel model = b.getModel();
    	Image backgroundImage = null;
    	if ( model.isEnabled() && b.isEnabled() )
    	{
    		if ( model.isPressed() )
    		{
    			backgroundImage =  ResourceFactory.seekIcon("icn_blank_press_menu.png", b, iconPaths).getImage();
    		}
    		// rollover
    		else if ( model.isRollover() )
    		{
    			backgroundImage =  ResourceFactory.seekIcon("icn_blank_over_menu.png", b, iconPaths).getImage();
    		}
    		// default enabled
    		else
    		{			
				// Re-enabled on each default-state paint so rollover images keep working after the
				// button was disabled.
				b.setRolloverEnabled (true);				
    			backgroundImage =  ResourceFactory.seekIcon("icn_blank_defaultenabled_menu.png", b, iconPaths).getImage();
    		}
    	}
    	// disabled
    	else
    	{		
    		backgroundImage =  ResourceFactory.seekIcon("icn_blank_disabled_menu.png", b, iconPaths).getImage();
    	}
    	
    	return backgroundImage;
    }
    
    public Dimension getPreferredSize(JComponent c)
    {
    	// Split toolbar buttons report their own preferred size rather than the one Basic computes
    	// from icon and text.
    	if ( c instanceof SplitToolbarCheckboxButton )
    		return c.getPreferredSize();
    	else
    		return super.getPreferredSize(c);
    }
    
    /**
     * Returns the parent of the component passed in as a parameter, with the
     * type specified objectClass
     *
     * @param c Component
     * @param objectClass the class of the parent which to search for 
     * @return container the parent of specified type containing the component c 
     */
    private Component getParentOfClass(Component c, Class<?> objectClass)
    {
		Component container = c.getParent();
		// The test on c's class never changes inside the loop; it only stops the search when c
		// itself is exactly objectClass. Matching is by exact class, so subclasses of objectClass
		// are not found.
		while ( container != null && c.getClass() != objectClass )
		{
			if ( container != null && container.getClass() == objectClass )
				return container;
			container = container.getParent();
		}
		return null;
    }
    
	/**
	 * Implements a dashed focus rect
	 * @overrides BasicCheckBoxUI.paintFocus
	 */
	protected void paintFocus(Graphics g, Rectangle textRect, Dimension d)
	{
		g.setColor(getFocusColor());
		
		BasicGraphicsUtils.drawDashedRect(g, textRect.x, textRect.y, textRect.width, textRect.height);
	}
	
	protected Color getFocusColor()
	{
		return focusColor;
	}
	
	protected Color focusColor;
    
	protected void paintText(Graphics g, AbstractButton b, Rectangle rect, String text) 
	{ 
		// Forced non-opaque on every text paint, so a background set elsewhere is not filled by
		// the button.
		b.setOpaque(false);
		
		ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics();
        // Text under a ShiftedLabel is always white, ahead of the homepage colour and the button
        // foreground.
        if (isChildOf(b, TableLayout.ShiftedLabel.class))
        {
        	g.setColor(Color.WHITE);
        }
        else if (WebtopUIType.getTypeOf(b) == WebtopUIType.HomepageUI)
        {
            g.setColor(SSALookAndFeel.getColorProperty(HOMEPAGE_CHECKBOX_TEXT));    	
        }
        else
            g.setColor(b.getForeground());
	
		// The baseline is rect.y plus the ascent, so rect is the text's top-left corner; the
		// mnemonic character is underlined.
		BasicGraphicsUtils.drawString(g, text, model.getMnemonic(), 
			rect.x, rect.y + fm.getAscent());   
	}  
	
	private boolean isChildOf(Component objectToCheck, Class parentClass)
	{
		Component parent = objectToCheck.getParent();
		while(parent != null)
		{
			// Compares class names, not Class objects, and does not accept subclasses.
			if (parent.getClass().getName().equals(parentClass.getName()))
				return true;
			parent = parent.getParent();
		}
		return false;
	}
}
