/*
 * Chooses and paints text field borders. The colour depends on whether the field belongs to the
 * homepage UI or sits inside an easy filter. Disabled or read-only text fields get no border, and
 * fields shorter than 35 pixels get a 20-pixel-high border centred vertically. The inherited
 * border class does the actual drawing.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSATextFieldUI;
import com.calravio.laf.WebtopUIType;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.text.JTextComponent;

public class Ux3TextFieldBorder  extends SSATextFieldUI.SSATextFieldBorder
{
    private static final String COMMONUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID = "FieldWithFocus.borderColor";
    private static final String COMMONUI_FIELD_BORDERCOLOR_ID = "Field.borderColor";
    private static final String HOMEPAGEUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID = "Homepage.TextFieldWithFocus.BorderColor";
    private static final String HOMEPAGEUI_FIELD_BORDERCOLOR_ID = "Homepage.TextField.BorderColor";		
    
    public Color getBorderColor(Component component)
    {
        if (WebtopUIType.getTypeOf(component) == WebtopUIType.HomepageUI)
        {
            return Ux3LookAndFeel.getColorProperty(HOMEPAGEUI_FIELD_BORDERCOLOR_ID);
        }	        
        else if (isFilter(component)) {
            return new Color(217,217,217);
        }
       else {	
        	return Ux3LookAndFeel.getColorProperty(COMMONUI_FIELD_BORDERCOLOR_ID);
       }
    }
       
    public boolean isFilter (Component c) {
        // Only the direct parent is examined, not further ancestors.
        if (c.getParent() instanceof XWidget) {
            XWidget w = (XWidget)c.getParent();
            if (w.isInEasyFilter()) {
                return true;
            }
        }
        return false;
    }
    
    public Color getFocusBorderColor(Component component)
    {
        if (WebtopUIType.getTypeOf(component) == WebtopUIType.HomepageUI)
        {
            return Ux3LookAndFeel.getColorProperty(HOMEPAGEUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID);
        }        
        return Ux3LookAndFeel.getColorProperty(COMMONUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID);
    }

    public boolean isBorderOpaque()
    {
        return false;
    }

    /**
     * Paints the border for the specified component with the specified position and size.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
    	// Center a 20 pixel high border in components lower than 35 pixels
    	if (height < 35){
			// The incoming y is replaced, not offset. For height 30 the border starts at y = 5,
			// and for height 10 at y = -5.
			y = (int) (0.5*(height-20));
    		height = 20;
    	}


		boolean drawBorder = c.isEnabled();

		// Text components must also be editable; any other component only needs to be enabled.
		if (c instanceof JTextComponent && drawBorder)
		{
			JTextComponent tc = (JTextComponent) c;
			drawBorder = tc.isEditable();
		}

		if (drawBorder)
			super.paintBorder(c, g, x, y, width, height);
	}
    
    protected boolean drawRightHandSideOfBorder (java.awt.Component c, int width) {
        if (c.getParent() != null && c.getParent() instanceof XEdit) {
            XEdit xedit = (XEdit)c.getParent();
            // When a browse or calendar button sits beside the field, the right edge is left
            // undrawn and the button is repainted instead. This happens on every border paint.
            if (xedit.hasBrowseButton() || xedit.hasCalendarButton()) {
                xedit.repaintButton();
                return false;
            }
        }
        return true;
    }
}
