package com.calravio.laf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * <p>
 * UI Delegate for a {@link javax.swing.JRadioButton JRadioButton} component.
 * <br/>
 */
public class SSARadioButtonUI extends BasicRadioButtonUI {
  /*
   * Single static instance to share amongst all class instances.  This will
   * speed-up the lookup of the UI delegate that will be used for each instance
   * as well as save resources.
   */
  private final static SSARadioButtonUI ssaRadioButtonUI =
    new SSARadioButtonUI();

  /**
   * The UI delegate's border x padding.  This defines how many pixels are left
   * between the box drawn around the button label and the button border.
   */
  protected int dashedRectGapX;

  /**
   * The UI delegate's border y padding.  This defines how many pixels are left
   * between the box drawn around the button label and the button border.
   */
  protected int dashedRectGapY;

  /**
   * The UI delegate's border width.  This defines the width of the box drawn
   * around the button label.
   */
  protected int dashedRectGapWidth;

  /**
   * The UI delegate's border height.  This defines the height of the box drawn
   * around the button label.
   */
  protected int dashedRectGapHeight;

  /**
   * Save the radio button focus color used in the LaF.
   */
  protected Color focusColor;

  /**
   * Whether or not this class has been initialized or not.
   */
  private boolean initialized = false;

  /**
   * Factory method for creating component UI delegates.
   *
   * @param c the radio button to create the UI delegate for
   *
   * @return the UI delegate
   */
  public static ComponentUI createUI(JComponent c)
  {
    // Every radio button shares this one delegate, so the gap and focus fields set in
    // installDefaults are shared by all of them.
    return ssaRadioButtonUI;
  }

  /**
   * Called to install the UI delegate on the associated radio button.  The
   * dashed rectangle gaps and the focus color are read once from the
   * UIManager.
   *
   * @param b the radio button to install the UI delegate upon
   */
  public void installDefaults(AbstractButton b)
  {
    // The base defaults are installed on every call, including for later buttons that share this
    // delegate.
    super.installDefaults(b);

    // The UIManager values are read only on the first install of the shared instance. Later
    // installs reuse them.
    if (!initialized)
    { // initialize our data members
      // Each of these keys must map to an Integer. A missing key throws NullPointerException, and
      // any other type throws ClassCastException.
      dashedRectGapX = ((Integer)UIManager.get("Button.dashedRectGapX")).
        intValue();

      dashedRectGapY = ((Integer)UIManager.get("Button.dashedRectGapY")).
        intValue();

      dashedRectGapWidth = ((Integer)UIManager.get("Button.dashedRectGapWidth")).
        intValue();

      dashedRectGapHeight = ((Integer)UIManager.get("Button.dashedRectGapHeight")).
        intValue();

      // The key is built from getPropertyPrefix, so for the basic radio button UI it is
      // RadioButton.focus. UIManager.getColor returns null when the value is not a Color.
      focusColor = UIManager.getColor(getPropertyPrefix() + "focus");

      initialized = true;
    }
  }

  /**
   * Obtain the focus color for this UI.
   *
   * @return the radio button's focus color
   */
  protected Color getFocusColor()
  {
    return focusColor;
  }

  /**
   * Special focus highlighting display for radio buttons inside the
   * application.
   *
   * @param g the graphics context
   * @param textRect the text bound if there is any text appearing on the
   *        radio button
   * @param d the size of the radio button
   */
  protected void paintFocus(Graphics g, Rectangle textRect, Dimension d)
  {
    g.setColor(getFocusColor());

    // The dashed outline follows the text bounds exactly, with no padding around them.
    BasicGraphicsUtils.drawDashedRect(g, textRect.x, textRect.y, textRect.width,
      textRect.height);
  }
}
