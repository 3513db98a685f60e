/*
 * Paints the buttons of the Ux3 navigation panel. On each paint it picks a text and underline
 * color from the button's state and enables or disables the button's close button to match.
 * Selection takes precedence over rollover, and rollover over either the button or its close
 * button counts, so moving onto the close button keeps the hover look. The cast in paint limits
 * the delegate to Ux3NavPanel.Ux3NavPanelButton components.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.toplevelmenu.Ux3NavPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class Ux3NavPanelButtonUI extends BasicButtonUI {
    public static ComponentUI createUI(JComponent c) {
        return new Ux3NavPanelButtonUI();
    }

    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Without rollover enabled the model never reports isRollover, and the hover color in
        // paint would never appear.
        b.setRolloverEnabled(true);
        b.setBorderPainted(true);
        b.setBackground(Color.WHITE);
        Font fnt = (Font)UIManager.get("Label.font");
        // With an 11-point Label.font the button gets a 13-point plain font of the same family.
        fnt = new Font(fnt.getFamily(),Font.PLAIN, fnt.getSize() + 2);
        b.setFont(fnt);        
    }
    
    public void paint(Graphics g, JComponent component) {
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Ux3NavPanel.Ux3NavPanelButton button = (Ux3NavPanel.Ux3NavPanelButton)component;
        
        
        Color foregroundColor = Ux3LookAndFeel.getColorProperty("normal");
        
        if (button.isSelected()) 
        {
        	foregroundColor = Ux3LookAndFeel.getColorProperty("azure");
        	// The close button's enabled state is set only here in paint, so it follows the button
        	// state on each repaint.
        	button.getCloseButton().setEnabled(true);
        }
        else if (button.getModel().isRollover() || button.getCloseButton().getModel().isRollover()) 
        {
        	foregroundColor = Ux3LookAndFeel.getColorProperty("navpanelhover");
        	button.getCloseButton().setEnabled(true);
        }
        else
        {
        	// Neither selected nor hovered, so the close button is disabled and the text keeps the
        	// "normal" color.
        	button.getCloseButton().setEnabled(false);
        }
        
        // The color is set before super.paint so the text is drawn in the state color, and it is
        // changed only when it differs.
        if (!button.getForeground().equals(foregroundColor)) {
            button.setForeground(foregroundColor);
        }
        
        super.paint(g, component);
        
        // Draw the line below the button.
        Color color = Color.WHITE;
        if (button.isSelected()) {
            color = Ux3LookAndFeel.getColorProperty("azure");
        }
        else if (button.getModel().isRollover() || button.getCloseButton().getModel().isRollover()) {
            color = Ux3LookAndFeel.getColorProperty("navpanelhover");
        } 
        g.setColor(color);
        // Draws a 3-pixel strip along the bottom, inset 2 pixels on each side. For a 100x30 button
        // it covers x 2 to 97 and y 27 to 29. It is white when the button is neither selected nor
        // hovered.
        g.fillRect(2, button.getHeight() -3, button.getWidth() -4, 3);
        
    }
        
   public Dimension getPreferredSize(JComponent c) {
        Dimension d = super.getPreferredSize(c);
        return d;
   }
}
