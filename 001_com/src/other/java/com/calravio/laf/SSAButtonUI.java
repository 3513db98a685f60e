/*
 * Swing button UI delegate whose painting depends on the installed look and feel. Under
 * InforLookAndFeel it draws a three-slice image background picked from the button model's state
 * and the button's kind, then lays out and paints the icon, text and focus itself in superPaint.
 * Under CommonUILookAndFeel it paints only that content, and under any other look and feel it
 * recolours the background on press or rollover and defers to BasicButtonUI. installDefaults
 * chooses UIManager keys per button subclass and caches focus-gap values that paintFocus reads
 * later. installListeners makes "..." text and ImageButton types turn into icons. The nested
 * border draws a rounded outline except under Infor.
 */
package com.calravio.laf;

import com.calravio.webtop.client.ButtonContainerButton;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.ToolbarButton;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class SSAButtonUI extends BasicButtonUI
{

   /**
    * Read in installDefaults from UIManager under the property-prefix keys and used by paintFocus
    * to shrink the dashed focus rectangle; UIManager.getInt yields 0 when the key holds no
    * Integer.
    */
   private int m_dashedRectGapX;
   private int m_dashedRectGapY;
   private int m_dashedRectGapWidth;
   private int m_dashedRectGapHeight;
   /**
    * Colour for the dashed focus rectangle; UIManager.getColor yields null when the key holds no
    * Color.
    */
   private Color m_focusColor;

   /**
    * Each call builds a new instance, so the gap and focus values cached by installDefaults belong
    * to one button.
    */
   public static ComponentUI createUI(JComponent x)
   {
      return new SSAButtonUI();
   }

   /* (non-Javadoc)
    * @see javax.swing.plaf.basic.BasicButtonUI#installDefaults(javax.swing.AbstractButton)
    */
   protected void installDefaults(AbstractButton b)
   {
      // The Basic defaults go in first so that the Infor-specific colours, font and border below
      // can replace them.
      super.installDefaults(b);

      // The default settings for the button. These will be overwritten
      // for subcomponents that have their own settings.
      String background_name = "Button.background";
      String fg_name = "Button.foreground";
      String font_name = "Button.font";
      String border_name = "Button.border";

      // Subcomponent settings
      if (b instanceof GroupBar.Group) {
         background_name = "GroupBarGroup.background";
         fg_name = "GroupBarGroup.foreground";
         font_name = "GroupBarGroup.font";
         border_name = "GroupBarGroup.border";
      } else if (b instanceof ToolbarButton) {
         background_name = "ToolbarButton.background";
         // A non-opaque toolbar button lets its parent show through where paint draws no
         // background slices, for example when it is enabled and not rolled over.
         b.setOpaque(false);
      }

      // Group bar groups get no rollover.
      if (!(b instanceof GroupBar.Group)) {
         // Rollover must be enabled for model.isRollover() to become true, and paint relies on
         // that to pick the "over" images; group bar groups never get it.
         b.setRolloverEnabled(true);
      }

      // Colours, font and border are installed only under Infor; LookAndFeel.installColorsAndFont
      // replaces only values that are null or UIResource, so explicitly set colours survive.
      if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
         LookAndFeel.installColorsAndFont(b, background_name, fg_name, font_name);
         LookAndFeel.installBorder(b, border_name);
      }

      // All buttons use the hand cursor.
      b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

      // BasicButtonUI's prefix is "Button.", so the keys read here are for example
      // "Button.dashedRectGapX" and "Button.focus".
      String pp = getPropertyPrefix();
      this.m_dashedRectGapX = UIManager.getInt(pp + "dashedRectGapX");
      this.m_dashedRectGapY = UIManager.getInt(pp + "dashedRectGapY");
      this.m_dashedRectGapWidth = UIManager.getInt(pp + "dashedRectGapWidth");
      this.m_dashedRectGapHeight = UIManager.getInt(pp + "dashedRectGapHeight");
      this.m_focusColor = UIManager.getColor(pp + "focus");
   }

   protected int getDashedRectGapX()
   {
      return this.m_dashedRectGapX;
   }

   protected int getDashedRectGapY()
   {
      return this.m_dashedRectGapY;
   }

   protected int getDashedRectGapWidth()
   {
      return this.m_dashedRectGapWidth;
   }

   protected int getDashedRectGapHeight()
   {
      return this.m_dashedRectGapHeight;
   }

   protected Color getFocusColor()
   {
      return this.m_focusColor;
   }

   /**
    * A plain JButton counts as a toolbar button as soon as it has an icon, which gives it 3-pixel
    * end caps in paint and no extra width in getPreferredSize; a "..." button converted by the
    * text listener falls into this group.
    */
   protected boolean isToolbarButton(JComponent btn)
   {
      return btn instanceof ToolbarButton || (btn instanceof JButton && ((JButton)btn).getIcon() != null);
   }

   /* (non-Javadoc)
    * @see javax.swing.plaf.ComponentUI#getPreferredSize(javax.swing.JComponent)
    */
   public Dimension getPreferredSize(JComponent c)
   {
      // Under Infor, non-toolbar buttons get 16 extra pixels of width, room for the two 8-pixel
      // end caps that paint draws, and every resized button is fixed at 20 pixels high; for
      // example a Basic preferred size of 60x24 becomes 76x20.
      if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
         if (c instanceof GroupBar.Group || c instanceof ShortcutItem)
            return super.getPreferredSize(c);
         else if (isToolbarButton(c))
            return new Dimension(super.getPreferredSize(c).width, 20);
         return new Dimension(super.getPreferredSize(c).width + 16, 20);
      } else
         return super.getPreferredSize(c);
   }

   protected void installListeners(AbstractButton b)
   {
      super.installListeners(b);
      
      // When the text becomes "..." under Infor, it is swapped for the "more" icons and cleared;
      // the setText("") call fires this listener again, but "" does not equal "..." so it stops
      // there.
      b.addPropertyChangeListener("text", new PropertyChangeListener(){
         public void propertyChange(PropertyChangeEvent ev) {
            if (UIManager.getLookAndFeel() instanceof InforLookAndFeel && "...".equals(b.getText())) {
               b.setIcon(ResourceFactory.makeIcon("laf/icons/btn_more_enabled.png"));
               b.setRolloverIcon(ResourceFactory.makeIcon("laf/icons/btn_more_over.png"));
               b.setText(""); // remove the ...
            }
         }
      });
      
      // change the icon if this button has a new buttontype
      b.addPropertyChangeListener("buttontype", new PropertyChangeListener(){
         // Reapplies the type-specific icons whenever a "buttontype" property change is fired on
         // the button.
         public void propertyChange(PropertyChangeEvent e) {
            changeIcon(b);
         }
      });
      
      // if icon is replaced and it's a different icon update
      b.addPropertyChangeListener("icon", new PropertyChangeListener(){
         // For an ImageButton of type BROWSE, AUTOCOMPLETE or CALENDAR, any icon change is
         // followed by reapplying that type's icons, so an icon set from outside is replaced.
         public void propertyChange(PropertyChangeEvent e) {
            changeIcon(b);
         }
      });
   }

   /**
    * These rectangles are static and shared by every button this class paints, so superPaint must
    * zero them before each layout.
    */
   private static Rectangle viewRect = new Rectangle();
   private static Rectangle textRect = new Rectangle();
   private static Rectangle iconRect = new Rectangle();

   public void paintButtonPressed(Graphics g, JComponent b)
   {
      paint(g, b);
   }

   /**
    * Repeats the Basic content painting: it lays out the icon and text inside the insets, then
    * paints the icon, the text or HTML view, and the focus, in that order so the focus ends up on
    * top.
    */
   protected void superPaint(Graphics g, JComponent c)
   {
      AbstractButton b = (AbstractButton)c;
      ButtonModel model = b.getModel();

      FontMetrics fm = g.getFontMetrics();
      Insets i = c.getInsets();

      // viewRect is the component minus its insets; an 80x20 button with insets (2,5,3,6) gives
      // x=5, y=2, width 80-(6+5)=69, height 20-(3+2)=15.
      viewRect.x = i.left;
      viewRect.y = i.top;
      viewRect.width = b.getWidth() - (i.right + viewRect.x);
      viewRect.height = b.getHeight() - (i.bottom + viewRect.y);

      // layoutCompoundLabel writes its result into iconRect and textRect, so values left over from
      // another button's paint are cleared first.
      textRect.x = textRect.y = textRect.width = textRect.height = 0;
      iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

      // layout the text and icon
      g.setFont(c.getFont());

      // The returned string may be shortened with an ellipsis to fit viewRect; with null text the
      // icon-text gap is 0 so the icon is not pushed aside.
      String text = SwingUtilities.layoutCompoundLabel(
         c, fm, b.getText(), b.getIcon(),
         b.getVerticalAlignment(), b.getHorizontalAlignment(),
         b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
         viewRect, iconRect, textRect,
         b.getText() == null ? 0 : b.getIconTextGap());

      // Sets the text shift offset to zero, so paintText draws at textRect without a pressed
      // offset.
      clearTextShiftOffset();

      // paint the button content
      if (model.isArmed() && model.isPressed())
         paintButtonPressed(g, b);

      // Paint the icon
      if (b.getIcon() != null)
         paintIcon(g, c, iconRect);

      // Paint the text
      if (text != null && !text.equals("")) {
         // For HTML text, BasicHTML keeps a rendering View in this client property, and that view
         // paints into textRect instead of the plain string.
         View v = (View)c.getClientProperty(BasicHTML.propertyKey);
         if (v != null) {
            v.paint(g, textRect);
         } else {
            paintText(g, b, textRect, text);
         }
      }

      // Paint the Focus
      if (b.isFocusPainted() && b.hasFocus())
         paintFocus(g, b, viewRect, textRect, iconRect);
   }

   public void paint(Graphics g, JComponent c)
   {
      if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
         // These three component kinds get no image background under Infor, only the laid-out
         // icon, text and focus.
         if (c instanceof GroupBar.Group || c instanceof ShortcutItem || c instanceof ButtonContainerButton)
            superPaint(g, c);
         else {
            AbstractButton b = (AbstractButton)c;
            ButtonModel model = b.getModel();

            // This search path list is handed to every seekIcon call below to locate the image
            // files for this component's UI type.
            String[] iconPathHierarchy = WebtopUIType.getTypeOf(c).getIconPathHierarchy();

            Image bg_left = null;
            Image bg_ctr = null;
            Image bg_right = null;
            // Default buttons have their own image set, checked in the order pressed or selected,
            // disabled, rollover, enabled; a default button that is also a toolbar button gets no
            // images at all.
            if (c instanceof JButton && ((JButton)c).isDefaultButton()) {
               if (!isToolbarButton(c)) {
                  // Default Button
                  if (model.isPressed() || model.isSelected()) {
                     bg_left = ResourceFactory.seekIcon("btn_formdefault_press_left.png", b, iconPathHierarchy).getImage();
                     bg_ctr = ResourceFactory.seekIcon("btn_formdefault_press_ctr.png", b, iconPathHierarchy).getImage();
                     bg_right = ResourceFactory.seekIcon("btn_formdefault_press_right.png", b, iconPathHierarchy).getImage();
                  } else {
                     if (!model.isEnabled()) {
                        bg_left = ResourceFactory.seekIcon("btn_formdefault_disabled_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("btn_formdefault_disabled_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("btn_formdefault_disabled_right.png", b, iconPathHierarchy).getImage();
                     } else if (model.isRollover()) {
                        bg_left = ResourceFactory.seekIcon("btn_formdefault_over_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("btn_formdefault_over_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("btn_formdefault_over_right.png", b, iconPathHierarchy).getImage();
                     } else {
                        bg_left = ResourceFactory.seekIcon("btn_formdefault_enabled_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("btn_formdefault_enabled_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("btn_formdefault_enabled_right.png", b, iconPathHierarchy).getImage();
                     }
                  }
               }
            } else if (c instanceof ArrowButton) {
               // combo box arrow icons
               b.setIcon(ResourceFactory.seekIcon("btn_combobox_enabled.png", b, iconPathHierarchy));
               // Combo box arrows get their icons reset on every paint and are painted by
               // BasicButtonUI; the three slice images stay null, so the drawImage calls below
               // draw nothing for them.
               b.setRolloverIcon(ResourceFactory.seekIcon("btn_combobox_over.png", b, iconPathHierarchy));
               super.paint(g, c);
            } else {
               // Ordinary buttons: pressed or selected wins over every other state; a disabled
               // toolbar button and an enabled, non-rolled-over toolbar button get no background
               // images.
               if (model.isPressed() || model.isSelected()) {
                  if (isToolbarButton(c)) {
                     bg_left = ResourceFactory.seekIcon("toolbar_btn_press_left.png", b, iconPathHierarchy).getImage();
                     bg_ctr = ResourceFactory.seekIcon("toolbar_btn_press_ctr.png", b, iconPathHierarchy).getImage();
                     bg_right = ResourceFactory.seekIcon("toolbar_btn_press_right.png", b, iconPathHierarchy).getImage();
                  } else {
                     bg_left = ResourceFactory.seekIcon("btn_form_press_left.png", b, iconPathHierarchy).getImage();
                     bg_ctr = ResourceFactory.seekIcon("btn_form_press_ctr.png", b, iconPathHierarchy).getImage();
                     bg_right = ResourceFactory.seekIcon("btn_form_press_right.png", b, iconPathHierarchy).getImage();
                  }
               } else {
                  if (!model.isEnabled()) {
                     if (!isToolbarButton(c)) {
                        bg_left = ResourceFactory.seekIcon("btn_form_disabled_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("btn_form_disabled_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("btn_form_disabled_right.png", b, iconPathHierarchy).getImage();
                     }
                  } else if (model.isRollover()) {
                     if (isToolbarButton(c)) {
                        bg_left = ResourceFactory.seekIcon("toolbar_btn_over_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("toolbar_btn_over_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("toolbar_btn_over_right.png", b, iconPathHierarchy).getImage();
                     } else {
                        bg_left = ResourceFactory.seekIcon("btn_form_over_left.png", b, iconPathHierarchy).getImage();
                        bg_ctr = ResourceFactory.seekIcon("btn_form_over_ctr.png", b, iconPathHierarchy).getImage();
                        bg_right = ResourceFactory.seekIcon("btn_form_over_right.png", b, iconPathHierarchy).getImage();
                     }
                  } else if (!isToolbarButton(c)) {
                     bg_left = ResourceFactory.seekIcon("btn_form_enabled_left.png", b, iconPathHierarchy).getImage();
                     bg_ctr = ResourceFactory.seekIcon("btn_form_enabled_ctr.png", b, iconPathHierarchy).getImage();
                     bg_right = ResourceFactory.seekIcon("btn_form_enabled_right.png", b, iconPathHierarchy).getImage();
                  }
               }
            }
            // The left and right slices are drawn at a fixed width and the centre slice is
            // stretched between them, all scaled to the component height; a 76x20 form button
            // draws left at 0 (8 wide), centre at 8 (60 wide) and right at 68 (8 wide), while
            // toolbar buttons use 3-pixel caps.
            if (isToolbarButton(c)) {
               if (bg_left != null)
                  g.drawImage(bg_left, 0, 0, 3, c.getHeight(), null);
               if (bg_ctr != null)
                  g.drawImage(bg_ctr, 3, 0, c.getWidth() - 6, c.getHeight(), null);
               if (bg_right != null)
                  g.drawImage(bg_right, c.getWidth() - 3, 0, 3, c.getHeight(), null);
            } else {
               if (bg_left != null)
                  g.drawImage(bg_left, 0, 0, 8, c.getHeight(), null);
               if (bg_ctr != null)
                  g.drawImage(bg_ctr, 8, 0, c.getWidth() - 16, c.getHeight(), null);
               if (bg_right != null)
                  g.drawImage(bg_right, c.getWidth() - 8, 0, 8, c.getHeight(), null);
            }
            // Content is painted after the background so the icon, text and focus sit on top of
            // the slices.
            superPaint(g, c);
         }
      } else if (UIManager.getLookAndFeel() instanceof CommonUILookAndFeel) {
         // This look and feel gets the content layout only, with no image background and no colour
         // change.
         superPaint(g, c);
      } else {
         // Outside both custom looks, the background colour is switched on every paint between the
         // mouse-over colour and Button.background; toolbar buttons, groups and container buttons
         // keep their own background.
         if (!(c instanceof ToolbarButton) && !(c instanceof GroupBar.Group) && !(c instanceof ButtonContainerButton)) {
            AbstractButton b = (AbstractButton)c;
            ButtonModel model = b.getModel();

            if (model.isPressed() || model.isRollover())
               b.setBackground(SSALookAndFeel.getColorProperty("Button.mouseOverColor"));
            else
               b.setBackground(UIManager.getColor("Button.background"));
         }
         super.paint(g, c);
      }
   }

   /**
    * Only getIcon() is painted here, at the top-left of iconRect; rollover and pressed icons are
    * not looked at.
    */
   protected void superPaintIcon(Graphics g, JComponent c, Rectangle iconRect)
   {
      AbstractButton b = (AbstractButton)c;
      Icon icon = b.getIcon();

      if (icon == null)
         return;

      ButtonModel model = b.getModel();

      // Set the composite to cause shading on certain things.
      Graphics2D g2 = (Graphics2D)g;

      // These hints stay set on g after this method returns; only the composite is put back.
      g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

      int x = iconRect.x;
      int y = iconRect.y;

      // Change the alpha depending on which state the button is in
      if ((model.isPressed() && model.isArmed())) {
         g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 1.0f));
      } else if (model.isRollover()) {
         g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 1.0f));
      } else if (!model.isEnabled()) {
         g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.3f));
      } else {
         g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 1.0f));
      }

      // Paint the icon
      icon.paintIcon(c, g, x, y);

      // reset the alpha to 1.0 for other processes
      g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 1.0f));
   }
   
   /**
    * If the button is an ImageButton, assigns the icons that match its type.
    * 
    * @param btn
    * @return True if the button was changed. False otherwise.
    */
   protected boolean changeIcon(JComponent btn)
   {
      if (btn instanceof ImageButton) {
         ImageButton ibtn = (ImageButton)btn;

         // Uses the same UI-type search path as paint, so the icons are found in the same places
         // as the background images.
         String[] iconPathHierarchy = WebtopUIType.getTypeOf(btn).getIconPathHierarchy();
         ImageButton.Type type = ibtn.getType();
         if (ImageButton.Type.BROWSE.equals(type)) {
            ibtn.setIcon(ResourceFactory.seekIcon("btn_lookupdialog_enabled.png", ibtn, iconPathHierarchy));
            ibtn.setRolloverIcon(ResourceFactory.seekIcon("btn_lookupdialog_over.png", ibtn, iconPathHierarchy));
         } else if (ImageButton.Type.AUTOCOMPLETE.equals(type)) {
            ibtn.setIcon(ResourceFactory.seekIcon("btn_autocomplete_enabled.png", ibtn, iconPathHierarchy));
            ibtn.setRolloverIcon(ResourceFactory.seekIcon("btn_autocomplete_over.png", ibtn, iconPathHierarchy));
            ibtn.setName("_autocomplete");
         } else if (ImageButton.Type.CALENDAR.equals(type)) {
            ibtn.setIcon(ResourceFactory.seekIcon("btn_datepicker_enabled.png", ibtn, iconPathHierarchy));
            ibtn.setRolloverIcon(ResourceFactory.seekIcon("btn_datepicker_over.png", ibtn, iconPathHierarchy));
            ibtn.setName("_calendar");
         } else {
            return false;
         }
         return true;
      }
      return false;
   }

   protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect)
   {
      // The custom icon painting with disabled fading applies only under Infor; other looks use
      // the Basic icon painting.
      if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
         superPaintIcon(g, c, iconRect);
      } else
         super.paintIcon(g, c, iconRect);
   }

   /**
    * Paints the focus around the button area
    * 
    * @param g
    *           the Graphics object
    * @param b
    *           the button that requested this rendering
    * @param viewRect
    *           the view rectangle of the button
    * @param textRect
    *           the text rectangle of the button
    * @param iconRect
    *           the icon rectangle of the button
    */
   protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
   {
      // The focus rectangle is derived from the component size, border insets and cached gaps
      // alone, not from the passed rectangles; an 80x20 button with insets (2,5,3,6) and gaps
      // 2,2,4,4 draws at (7,4) with size 65x11.
      int width = b.getWidth();
      int height = b.getHeight();

      // Take the border insets into account
      Insets insets = b.getBorder().getBorderInsets(b);

      g.setColor(getFocusColor());
      BasicGraphicsUtils.drawDashedRect(g, insets.left + getDashedRectGapX(), insets.top + getDashedRectGapY(), width - insets.left - insets.right
         - getDashedRectGapWidth(), height - insets.top - insets.bottom - getDashedRectGapHeight());
   }

   /* (non-Javadoc)
    * @see javax.swing.plaf.basic.BasicButtonUI#uninstallUI(javax.swing.JComponent)
    */
   public void uninstallUI(JComponent b)
   {
      // The hand cursor set in installDefaults is taken off so the component does not keep it
      // under another UI.
      super.uninstallUI(b);

      b.setCursor(Cursor.getDefaultCursor());
   }

   /**
    * SSAButtonBorder - Paints the colored border for the button.
    * 
    */
   protected static class SSAButtonBorder extends AbstractBorder implements UIResource
   {
      public SSAButtonBorder()
      {
      }

      /**
       * Paints the border for the button.
       * @param c
       * @param g
       * @param x
       * @param y
       * @param width
       * @param height
       */
      public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
      {
         // No border is painted under the Infor look and feel.
         if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
            return;
         
         int down = 0;
         boolean isDefaultButton = false;

         if (c instanceof AbstractButton) {
            ButtonModel model = ((AbstractButton)c).getModel();
            // down is 1 only while the button is both pressed and armed, that is, while the mouse
            // is held inside it.
            down = (model.isPressed() && model.isArmed() ? 1 : 0);
            if (c instanceof JButton) {
               isDefaultButton = ((JButton)c).isDefaultButton();
            }
         }
         int bx = x;
         int by = y;
         int bw = width;
         int bh = height;

         if (isDefaultButton) {
            g.setColor(SSALookAndFeel.getColorProperty("DefaultButton.borderColor"));
         } else {
            g.setColor(SSALookAndFeel.getColorProperty("Button.borderColor"));
         }
         // Outer outline with arc 5; for an 80-pixel-wide border it spans x 0 to 79.
         g.drawRoundRect(bx, by, bw - 1, bh - 1, 5, 5);
         // The two pixels at each outer corner are redrawn in the parent's background colour to
         // round the corners further, so the component must have a parent when painted.
         g.setColor(c.getParent().getBackground());
         // Upper left
         g.drawLine(bx, by, bx + 1, by);
         g.drawLine(bx, by, bx, by + 1);
         // Upper right
         g.drawLine(bx + (bw - 1), by, bx + (bw - 1) - 1, by);
         g.drawLine(bx + (bw - 1), by, bx + (bw - 1), by + 1);
         // Bottom right
         g.drawLine(bx + (bw - 1), by + (bh - 1), bx + (bw - 1) - 1, by + (bh - 1));
         g.drawLine(bx + (bw - 1), by + (bh - 1), bx + (bw - 1), by + (bh - 1) - 1);
         // Bottom left
         g.drawLine(bx, by + (bh - 1), bx + 1, by + (bh - 1));
         g.drawLine(bx, by + (bh - 1), bx, by + (bh - 1) - 1);

         // Shrinking by one and shifting by one when pressed gives, for width 80, an inner outline
         // spanning x 0 to 78 normally and 1 to 79 when pressed.
         if (down != 0) {
            bx++;
            by++;
         }
         bw = bw - 1;
         bh = bh - 1;
         // The inner outline always uses the ordinary button border colour, even on a default
         // button.
         g.setColor(SSALookAndFeel.getColorProperty("Button.borderColor"));
         g.drawRoundRect(bx, by, bw - 1, bh - 1, 2, 2);
      }

      /**
       * Returns the insets for the border.
       * @param c
       */
      public Insets getBorderInsets(Component c)
      {
         // Zero insets under Infor let layout and paintFocus use the whole button; otherwise the
         // insets are 2 top, 5 left, 3 bottom and 6 right.
         if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
            return new Insets(0, 0, 0, 0);
         return new Insets(2, 5, 3, 6);
      }
   }
}
