/*
 * Text field border that picks its colours from the look and feel by the component's UI type:
 * homepage components get the homepage border colours, and every other type gets the common ones,
 * for both the normal and the focused state.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Component;

public class CommonUITextFieldBorder extends SSATextFieldUI.SSATextFieldBorder {
    // Implementation only for CommonUI.
    private static final String COMMONUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID = "FieldWithFocus.borderColor";
    private static final String COMMONUI_FIELD_BORDERCOLOR_ID = "Field.borderColor";
    private static final String HOMEPAGEUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID = "Homepage.TextFieldWithFocus.BorderColor";
    private static final String HOMEPAGEUI_FIELD_BORDERCOLOR_ID = "Homepage.TextField.BorderColor";
    
    /**
     * @see com.calravio.laf.SSATextFieldUI.SSATextFieldBorder#getBorderColor(java.awt.Component)
     */
    public Color getBorderColor(Component component) {
        // Only HomepageUI is special-cased; any other type falls through to the common colour key.
        WebtopUIType uiType = WebtopUIType.getTypeOf(component);
        if (uiType == WebtopUIType.HomepageUI)
            return SSALookAndFeel.getColorProperty(HOMEPAGEUI_FIELD_BORDERCOLOR_ID);
        else
            return SSALookAndFeel.getColorProperty(COMMONUI_FIELD_BORDERCOLOR_ID);
    }
    
    /**
     * @see com.calravio.laf.SSATextFieldUI.SSATextFieldBorder#getFocusBorderColor(java.awt.Component)
     */
    public Color getFocusBorderColor(Component component) {
        WebtopUIType uiType = WebtopUIType.getTypeOf(component);
        if (uiType == WebtopUIType.HomepageUI)
            return SSALookAndFeel.getColorProperty(HOMEPAGEUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID);
        else
            return SSALookAndFeel.getColorProperty(COMMONUI_FIELD_WITH_FOCUS_BORDERCOLOR_ID);
    }
    
}
