/*
 * Label delegate that installs colors and a font from UI defaults, antialiases text, and gives
 * SessionLabel instances a larger azure font whenever their size is measured.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.widgets.SessionLabel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class Ux3LabelUI extends BasicLabelUI
{
    public static ComponentUI createUI(JComponent c) {
        return new Ux3LabelUI();
    }
    
    
    public void installUI(JComponent c) {
        JLabel label = (JLabel) c;
        super.installUI(label);
        // BasicLabelUI.installUI already calls installDefaults, so this second call applies the
        // colors and font again after the superclass has finished installing.
        installDefaults(label);
    }
    
    protected void installDefaults(JLabel label) {        
        String backgroundProp = "Label.background";
        String foregroundProp = "Label.foreground";
        String fontProp = "Label.font";
        String className= label.getClass().getName();
        // Only labels of exactly this nested class switch to the title bar color keys; subclasses
        // have other names and keep the Label keys.
        if(className.equals("com.calravio.webtop.client.ContainerWithTitleBar$ContainerTitle")){
        	backgroundProp = "ContainerTitleBar.background";
        	foregroundProp = "ContainerTitle.foreground";
        }
        
        // Only colors and fonts that are null or UIResource are replaced, so values set explicitly
        // on the label are kept.
        LookAndFeel.installColorsAndFont(label, backgroundProp, foregroundProp, fontProp);
    }
    
    public Dimension getPreferredSize(JComponent c)
    {
    	if (c instanceof SessionLabel)
    	{
            Font fnt = (Font)UIManager.get("Label.font");
            // Each size query sets the font and foreground on the component itself. For example,
            // an 11-point Label.font gives a 14-point plain font of the same family.
            fnt = new Font(fnt.getFamily(),Font.PLAIN, fnt.getSize() + 3);
			c.setForeground(Ux3LookAndFeel.getColorProperty("azure"));
			c.setFont(fnt);
    	}
    	
    	return super.getPreferredSize(c);
    }

    protected void uninstallDefaults(JLabel label) {
        // Only the border is removed; the colors and font installed earlier stay on the label.
        LookAndFeel.uninstallBorder(label);
    }

    public void paint(Graphics g, JComponent c)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g,c);
    }
}
