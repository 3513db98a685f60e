/*
 * Text field that can draw an underline below its text and, after makePassword, masks input.
 * getForeground and getSelectedTextColor return the background and selection colors, so the normal
 * text vanishes. setForeground keeps the real color in m_foregroundColor, and paintComponent uses
 * it to draw asterisks over the hidden text.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.LineMetrics;

import javax.swing.JTextField;

/**
 * A text field that can be underlined...
 * 
 * This textfield also acts like a password field after makePassword() is called
 */
public class UnderlinedTextField extends JTextField {

    private boolean m_underlined = false;
    private boolean m_password = false;
    private Color m_foregroundColor = Color.BLACK;
    
    public UnderlinedTextField() {
        super();
    }

    public UnderlinedTextField(final int a_columns) {
        super(a_columns);
    }
    
    public boolean isUnderlined() {
        return m_underlined;
    }

    public void setUnderlined(final boolean a_underlined) {
        if (a_underlined != m_underlined) {
            m_underlined = a_underlined;
            
            repaint();
        }
    }

    public void makePassword() {
        if (!m_password) {
            m_password = true;
            // In a monospaced font every character has the same width, so the asterisk string
            // covers the same width as the hidden text.
            Font monospacedFont = new Font("Monospaced", getFont().getStyle(), getFont().getSize());
            setFont(monospacedFont);
            
            repaint();
        }
    }    

    public void setForeground(final Color color) {
        m_foregroundColor = color;
        
        super.setForeground(color);
    }
    
    public Color getForeground() {
        if (m_password)
            return getBackground();
        else
            return super.getForeground();
    }
    
    public Color getSelectedTextColor() {
        if (m_password)
            return getSelectionColor();
        else
            return super.getSelectedTextColor();
    }
    
    public void paintComponent(final Graphics a_graphics) {
        super.paintComponent(a_graphics);
        
        // Extra painting runs only when there is text. The underline's y is the top inset plus
        // line height, underline offset and 2 pixels, and its width is the full text width.
        if ((m_underlined || m_password) && getText().length() > 0) {
            final FontMetrics fm = getFontMetrics(getFont());
            final LineMetrics lm = fm.getLineMetrics(getText(), a_graphics);

            int x = getInsets().left;
            int y = getInsets().top + Math.round(lm.getHeight() + lm.getUnderlineOffset() + 2);
            int w = fm.stringWidth(getText());
            
            if (m_password) {
                a_graphics.setColor(m_foregroundColor);
                
                // One asterisk per character is drawn a little above the underline position in the
                // real foreground color. The color is then set to getForeground(), which in
                // password mode is the background and is used for any underline.
                a_graphics.drawString(getText().replaceAll(".","*"), x, y - 6);
                
                a_graphics.setColor(getForeground());
            }
            
            if (m_underlined) {
                if (getComponentOrientation().isLeftToRight()) {
                    a_graphics.drawRect(x, y, w, (int)lm.getUnderlineThickness());
                } else {
                    // In right-to-left orientation the underline is right-aligned, inset by x from
                    // the right edge.
                    a_graphics.drawRect(getWidth() - w - x, y, w, (int)lm.getUnderlineThickness());
                }
            }
        }
    }

}
