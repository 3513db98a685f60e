/*
 * Label whose font style is XORed with bold, so a plain font becomes bold and an already bold font
 * becomes plain.
 */
package com.calravio.webtop.client.widgets;

import java.awt.Font;

import javax.swing.JLabel;

public class SessionLabel extends JLabel {

    public SessionLabel(final String a_text) {
        super(a_text);
        
        setFont(getFont().deriveFont(getFont().getStyle() ^ Font.BOLD));
    }
}
