/*
 * Tab pane painter that, on first paint, finds the Webtop that encloses the painted component. If
 * that Webtop's framework is in bidi mode, it switches the component given at construction to
 * right-to-left, then paints normally.
 */
package com.calravio.laf;

import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.ComponentOrientation;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class BidiTabbedPaneUI extends BasicJideTabbedPaneUI{
	
	private Framework m_framework;
	private JComponent m_component;
	
	public static ComponentUI createUI(JComponent c)
	{
		return new BidiTabbedPaneUI(c);
	}
	
	public BidiTabbedPaneUI(JComponent c)
	{
		m_component = c;
	}
	
	public void paint(Graphics g, JComponent c)
	{
		// m_framework stays null until a Webtop is found, so the lookup repeats on each paint
		// until then and never after.
		if (m_framework == null) {
			Webtop findWebTop = WebtopFinder.find(c);
			if (findWebTop != null) {
				m_framework = findWebTop.getFramework();
				if(m_framework.isInBidiMode())
					m_component.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			}
		}
		
		super.paint(g, c);
	}

}
