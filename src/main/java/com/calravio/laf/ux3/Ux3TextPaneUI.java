/*
 * Text pane UI delegate that repaints the component whenever it gains or loses focus, takes its
 * caret from SSATextUI, and turns on text antialiasing before each paint.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSATextUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.Caret;

public class Ux3TextPaneUI extends BasicTextPaneUI
{
  public static ComponentUI createUI(JComponent c) 
  {
    Ux3TextPaneUI ui = new Ux3TextPaneUI();
    return ui;
  }

  public void installUI(final JComponent c)
  {
    super.installUI(c);
    // Both focus callbacks repaint the whole component, so anything drawn differently by focus
    // state is refreshed.
    c.addFocusListener(new FocusListener() 
    {
      public void focusLost(FocusEvent e) 
      {
        c.repaint();
      }
      public void focusGained(FocusEvent e) 
      {
        c.repaint();
      }
    });
  }

  protected Caret createCaret() 
  {
    return SSATextUI.createCaret();
  }
  
  @Override
  protected void paintSafely(Graphics a_g)
  {
  	Graphics2D g2 = (Graphics2D)a_g;
  	// The hint must be set before super.paintSafely draws, so that drawing uses it.
  	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
  	super.paintSafely(a_g);
  }
}
