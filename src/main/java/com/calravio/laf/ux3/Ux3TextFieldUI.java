/*
 * Forces text fields to a 20-pixel height with 20 extra pixels of width. For underlined fields it
 * swaps the real foreground at paint time between link colours for disabled, hovered and normal
 * states. A listener remembers the colour set from outside, ignoring the temporary changes, so it
 * can be restored when underlining is off.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSATextFieldUI;
import com.calravio.webtop.client.widgets.UnderlinedTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class Ux3TextFieldUI extends SSATextFieldUI
{
	private JComponent 	m_component;
	private boolean	   	m_mouseOver = false;
	private Color		  	m_foregroundColor;
	/**
	 * True only while setTempForeground runs, so the foreground listener can tell its own changes
	 * from external ones.
	 */
	private boolean	   	m_tempForegroundBeingSet;

	public static ComponentUI createUI (JComponent c)
	{
		Ux3TextFieldUI ui = new Ux3TextFieldUI();

		// Each UI is bound to the component it was created for. installDefaults and paintSafely
		// read this field rather than a parameter.
		ui.m_component = c;
		return ui;
	}  
	
   public void installDefaults()
   {
		super.installDefaults();
		
		if (m_component instanceof UnderlinedTextField) {
			m_component.addMouseListener (new MouseAdapter() {
				public void mouseEntered(MouseEvent e)
				{
					m_mouseOver = true;
					m_component.repaint();
				}
				public void mouseExited(MouseEvent e)
				{
					m_mouseOver = false;
					m_component.repaint();
				}
			});
		}
	}
	
	public void installUI(JComponent c) {
	   super.installUI(c);
		
		c.addPropertyChangeListener ("foreground", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!m_tempForegroundBeingSet)
					m_foregroundColor = (Color)evt.getNewValue();
			}
		});
		// Seeds the remembered colour with the foreground present after installation; later
		// changes arrive through the listener.
		m_foregroundColor = c.getForeground();
	}
	
	private void setTempForeground (Color a_color)
	{
		m_tempForegroundBeingSet = true;
		Color foreground = m_component.getForeground();
		// Only a different colour is set, so a paint that keeps the same colour causes no
		// foreground change.
		if (!foreground.equals (a_color))
			m_component.setForeground (a_color);
		m_tempForegroundBeingSet = false;
	}
       
   public Dimension getPreferredSize(JComponent c)
   {
		Dimension size = super.getPreferredSize (c);
		// Height is always 20 whatever the font, and width is the superclass value plus 20; for
		// example, 80 becomes 100.
		return new Dimension (size.width + 20, 20);
	}

   public Dimension getMinimumSize (JComponent c)
   {
		Dimension size = super.getMinimumSize (c);
		return new Dimension (size.width + 20, 20);
	}

   public Dimension getMaximumSize (JComponent c)
   {
		Dimension size = super.getMaximumSize (c);
		return new Dimension (size.width + 20, 20);
	}

   protected void paintSafely (Graphics a_g)
   {
		if (m_component instanceof UnderlinedTextField) {
			UnderlinedTextField tf = (UnderlinedTextField)m_component;

			if (tf.isUnderlined()) {
				if (!tf.isEnabled())
					setTempForeground (Ux3LookAndFeel.getColorProperty ("disabledlink"));
				else if (m_mouseOver)
					setTempForeground (Ux3LookAndFeel.getColorProperty ("orange"));
				else
					setTempForeground (Ux3LookAndFeel.getColorProperty ("azure"));
			}
			else {
				// With underlining off, the last colour set from outside is put back.
				setTempForeground (m_foregroundColor);
			}
		}

   	((Graphics2D) a_g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintSafely (a_g);
	}

}
