/*
 * Installs label colours and fonts from UIManager keys chosen by the label's exact runtime class.
 * HeaderPanel's WebtopLabel and ContainerWithTitleBar's ContainerTitle get their own keys, while
 * every other label gets the defaults. When painting, labels of the homepage UI type are also
 * forced to a fixed foreground colour.
 */
package com.calravio.laf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

public class CommonUILabelUI extends BasicLabelUI {

    private WebtopUIType m_webtopUIType;
    /**
     * Read once when the class loads, from the look-and-feel colour properties.
     */
    private static final Color HOMEPAGEUI_LABEL_FOREGROUND_COLOR = CommonUILookAndFeel.getColorProperty( "Homepage.Label.Foreground" );

    public static ComponentUI createUI(JComponent c) {
		// A new instance per label, so the cached UI type below belongs to one component.
		return new CommonUILabelUI();
	}

	public void installUI(JComponent c)	{
		JLabel p = (JLabel)c;
		super.installUI(p);
		installDefaults(p);
	}

	protected void installDefaults(JLabel p) {
		String background = "Label.background";
		String foreground = "NULL";
		String font = "Label.font";
        m_webtopUIType = null;

		String className = p.getClass().getName();
		
		// Exact name matching means subclasses of these labels fall back to the default keys.
		if (className.equals("com.calravio.webtop.client.HeaderPanel$WebtopLabel")) {
			background = "WebtopLabel.background";
			foreground = "WebtopLabel.foreground";
			font = "WebtopLabel.font";
		}
		else if (className.equals("com.calravio.webtop.client.ContainerWithTitleBar$ContainerTitle")) {
			background = "ContainerTitleBar.background";
			foreground = "ContainerTitle.foreground";
		}

		LookAndFeel.installColorsAndFont(p, background, foreground, font);
	}

	protected void uninstallDefaults(JLabel p)	{

		LookAndFeel.uninstallBorder(p);
	}

    public void paint( Graphics a_g, JComponent a_c ) {
        // The type is resolved on first paint rather than at install time and is then cached.
        if( m_webtopUIType == null ) {
            m_webtopUIType = WebtopUIType.getTypeOf(a_c);
        }
        if( m_webtopUIType == WebtopUIType.HomepageUI ) {
            JLabel label = ( JLabel ) a_c;
            // Sets the foreground on every paint, overriding any colour the label was given
            // elsewhere.
            label.setForeground( HOMEPAGEUI_LABEL_FOREGROUND_COLOR );
        }
        super.paint(a_g, a_c);
    }
}
