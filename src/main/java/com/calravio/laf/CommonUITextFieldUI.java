/*
 * Text field delegate that, for homepage components, sets the homepage foreground and background
 * colours on the component just before each paint, then lets SSATextFieldUI paint as usual.
 */
package com.calravio.laf;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

/**
 * TextField UI delegate for Common UI
 * 
 */
public class CommonUITextFieldUI extends SSATextFieldUI {
    private static final String HOMEPAGEUI_TEXTFIELD_FOREGROUND_COLOR_ID = "Homepage.TextField.Foreground";
    private static final String HOMEPAGEUI_TEXTFIELD_BACKGROUND_COLOR_ID = "Homepage.TextField.Background";
    
    public static ComponentUI createUI(JComponent c) {
        return new CommonUITextFieldUI();
    }
    
    protected void paintSafely(Graphics g) {
        JTextComponent component = getComponent();
        WebtopUIType uiType = WebtopUIType.getTypeOf(component);
        // The colours are written onto the component itself, so they remain after painting;
        // components of other types keep whatever colours they already have.
        if (uiType == WebtopUIType.HomepageUI) {
            component.setForeground(SSALookAndFeel.getColorProperty(HOMEPAGEUI_TEXTFIELD_FOREGROUND_COLOR_ID));
            component.setBackground(SSALookAndFeel.getColorProperty(HOMEPAGEUI_TEXTFIELD_BACKGROUND_COLOR_ID));
        }
        super.paintSafely(g);
    }
    
}
