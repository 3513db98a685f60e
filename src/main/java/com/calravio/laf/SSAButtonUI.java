/*
 * Swing button delegate whose defaults, sizing and painting branch on the look and feel that
 * UIManager reports at each call. Under InforLookAndFeel, paint picks a left, center and right
 * image from the button kind and model state, stretches them across the button, and then
 * superPaint lays out and draws the icon, text and focus on top; paintIcon routes to the
 * alpha-aware superPaintIcon. Under CommonUILookAndFeel only superPaint runs. Under any other look
 * and feel, most buttons get a state-dependent background before BasicButtonUI paints them, framed
 * by the nested SSAButtonBorder. installDefaults must run before any focus painting, because it
 * caches the focus color and dashed-rectangle gaps that paintFocus reads.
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
import java.awt.Font;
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
import javax.swing.text.View;

import sun.swing.SwingUtilities2;

/**
 * Button UI that renders Infor-style image buttons and SSA-style rounded
 * borders, depending on the active look and feel.
 */

public class SSAButtonUI extends BasicButtonUI {
    /*******************************************************************************************************************
     * Instance Variables
     ******************************************************************************************************************/

    private int m_dashedRectGapX;

    /**
     * This gap and its three siblings are loaded in installDefaults and shrink the dashed focus
     * rectangle that paintFocus draws inside the border insets; a key missing from UIManager gives
     * 0, so the rectangle then touches the insets.
     */
    private int m_dashedRectGapY;

    private int m_dashedRectGapWidth;

    private int m_dashedRectGapHeight;

    /**
     * Stays null when the look and feel defines no "<prefix>focus" color.
     */
    private Color m_focusColor;

    /*******************************************************************************************************************
     * Overridden Methods
     ******************************************************************************************************************/

    public static ComponentUI createUI(JComponent c)
    {
        // Each component gets its own instance, so the cached gaps and focus color belong to one
        // button.
        return new SSAButtonUI();
    }

    protected void installDefaults(AbstractButton b)
    {
        // The superclass has already installed the defaults for its property prefix; the keys
        // chosen below replace them only under InforLookAndFeel.
        super.installDefaults(b);
        
        String background = "Button.background";
        String foreground = "Button.foreground";
        String font = "Button.font";
        String border = "Button.border";

        // Group bar groups take every key from the GroupBarGroup namespace and, unlike other
        // buttons, are not given rollover here.
        if (b instanceof GroupBar.Group)
        {
            background = "GroupBarGroup.background";
            foreground = "GroupBarGroup.foreground";
            font = "GroupBarGroup.font";
            border = "GroupBarGroup.border";
        }
        else
        {
            if (b instanceof ToolbarButton)
            {
            	background = "ToolbarButton.background";
            	// Non-opaque, so the parent shows through wherever paint draws no images, for
            	// example on an idle toolbar button.
            	b.setOpaque(false);
            }

            // Rollover must be on for model.isRollover() to change, which drives the "over" images
            // and the mouse-over background in paint.
            b.setRolloverEnabled(true);
        }

        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
        {

            // installColorsAndFont and installBorder replace only null or UIResource values, so
            // colors, fonts and borders set by application code are kept.
            LookAndFeel.installColorsAndFont(b, background, foreground, font);
            LookAndFeel.installBorder(b, border);
        }
        
        // set cursor
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // With BasicButtonUI this is "Button.", so the keys read are such as
        // "Button.dashedRectGapX"; a subclass that overrides the prefix reads its own namespace.
        String prefix = getPropertyPrefix();

        m_dashedRectGapX = UIManager.getInt(prefix + "dashedRectGapX");

        m_dashedRectGapY = UIManager.getInt(prefix + "dashedRectGapY");

        m_dashedRectGapWidth = UIManager.getInt(prefix + "dashedRectGapWidth");

        m_dashedRectGapHeight = UIManager.getInt(prefix + "dashedRectGapHeight");

        m_focusColor = UIManager.getColor(prefix + "focus");

    }

    protected int getDashedRectGapX()
    {

        return m_dashedRectGapX;
    }

    protected int getDashedRectGapY()
    {

        return m_dashedRectGapY;
    }

    protected int getDashedRectGapWidth()
    {

        return m_dashedRectGapWidth;
    }

    protected int getDashedRectGapHeight()
    {

        return m_dashedRectGapHeight;
    }

    protected Color getFocusColor()
    {

        return m_focusColor;
    }
    
    /**
     * Any JButton that has an icon counts as toolbar-like, so it gets the 3-pixel caps, the fixed
     * 20-pixel height and none of the idle or disabled form images.
     */
    protected boolean isToolbarButton(JComponent c) {
    	return c instanceof ToolbarButton ||
    			(c instanceof JButton && ((JButton)c).getIcon() != null);
    }
    
    public Dimension getPreferredSize(JComponent c) {
    	// Under InforLookAndFeel most buttons get a fixed height of 20; form buttons are also 16
    	// wider to make room for the two 8-pixel end caps paint draws, so a width of 60 becomes
    	// 76.
    	if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
    		
			// These components keep the basic size because paint draws no cap images for them.
			if(c instanceof GroupBar.Group || c instanceof ShortcutItem)
				return super.getPreferredSize(c);
			
			if (isToolbarButton(c))
				return new Dimension(super.getPreferredSize(c).width, 20);
			
			return new Dimension(super.getPreferredSize(c).width + 16, 20);

		}
    	
    	return super.getPreferredSize(c);
	}

    /**
     * Installs listeners that swap in the matching icons when the text, the
     * button type or the icon of the button change.
     * 
     * @param b
     */
    protected void installListeners(AbstractButton b)
    {
        super.installListeners(b);
        
        // Under InforLookAndFeel, a button whose text becomes exactly "..." is turned into an
        // icon-only "more" button with its own rollover image.
        b.addPropertyChangeListener("text", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
                {
                    if ("...".equals(b.getText()))
                    {
                        b.getModel();
                        String[] path = WebtopUIType.getTypeOf(b).getIconPathHierarchy();
                        b.setIcon(ResourceFactory.seekIcon("btn_more_enabled.png", b, path));
                        b.setRolloverIcon(ResourceFactory.seekIcon("btn_more_over.png", b, path));
                        // Clearing the text fires this listener again, but "" no longer matches,
                        // so the swap happens once.
                        b.setText("");
                    }
                }
            }
        });
        // trigger an icon change when button type property set to
        // something other than normal.
        b.addPropertyChangeListener("buttontype", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Re-runs changeIcon so an ImageButton whose type changes gets the icons for that
                // type at once.
                changeIcon(b);
            }
        });
        
        b.addPropertyChangeListener("icon", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // changeIcon also runs on icon changes; for a matching ImageButton it sets the
                // type's icon again.
                changeIcon(b);
            }
        });
    }

    public void paintButtonPressed(Graphics g, JComponent c)
    {
        // paint reads the pressed state from the model itself, so the pressed look comes from the
        // same image selection.
        paint(g, c);
    }

    /**
     * These three rectangles are shared by every instance and refilled at the start of each
     * superPaint, so they hold the layout of only the paint in progress.
     */
    private static Rectangle viewRect = new Rectangle();

    private static Rectangle textRect = new Rectangle();

    private static Rectangle iconRect = new Rectangle();

    /**
     * Lays out and draws the label, icon and focus in the way BasicButtonUI.paint does, but paints
     * no background; paint calls it after drawing the cap images so the label sits on top.
     */
    protected void superPaint(Graphics g, JComponent c)
    {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();

        // The view area is the button minus its insets; an 80x20 button with insets (2,5,3,6) gets
        // x=5, y=2, width 80-(6+5)=69 and height 20-(3+2)=15.
        viewRect.x = insets.left;
        viewRect.y = insets.top;
        viewRect.width = b.getWidth() - (insets.right + viewRect.x);
        viewRect.height = b.getHeight() - (insets.bottom + viewRect.y);

        // Zeroed so values from an earlier paint or another button do not feed into the layout.
        textRect.height = textRect.width = textRect.y = textRect.x = 0;
        iconRect.height = iconRect.width = iconRect.y = iconRect.x = 0;

        // font specific values.
        Font font = c.getFont();
        g.setFont(font);

        // layout the text and icon
        String text = SwingUtilities.layoutCompoundLabel(
                c, fm, b.getText(), b.getIcon(),
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                viewRect, iconRect, textRect,
                b.getText() == null ? 0 : b.getIconTextGap());

        // With the shift offset at 0, paintText draws the text at its laid-out position and does
        // not nudge it when pressed.
        clearTextShiftOffset();

        // draw the pressed button state
        if (model.isArmed() && model.isPressed())
        {
            paintButtonPressed(g, b);
        }

        // draw the icon
        if (b.getIcon() != null)
        {
            paintIcon(g, c, iconRect);
        }

        // draw the text
        if (text != null && !text.equals(""))
        {
            // Text that Swing has rendered as HTML carries a View in the "html" client property,
            // which paints itself in place of plain text.
            View v = (View) c.getClientProperty("html");
            if (v != null)
            {
                v.paint(g, textRect);
            }
            else
            {
                paintText(g, b, textRect, text);
            }
        }

        // paintFocus reads the border insets, so focus painting needs the button to have a border.
        if (b.isFocusPainted() && b.hasFocus())
        {
            // paint UI specific focus
            paintFocus(g, b, viewRect, textRect, iconRect);
        }
    }

    /**
     * We are only modifying an existing method of drawing to take into account
     * changes to look and feel.
     * 
     * @see javax.swing.plaf.basic.BasicGraphicsUtils#drawStringUnderlineCharAt(Graphics,String,int,int,int)
     */
    protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text)
    {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();
        FontMetrics fm = SwingUtilities2.getFontMetrics(c, g);
        int mnemonicIndex = b.getDisplayedMnemonicIndex();

        // Enabled text uses the button's foreground; disabled text uses the look and feel's
        // inactive control color, whatever the button's own foreground is.
        if (model.isEnabled())
        {
            g.setColor(b.getForeground());
        }
        else
        {
            // use the SSAlookAndFeel inactiveControlTextColor property.
            g.setColor(SSALookAndFeel.getColorProperty("InactiveControlTextColor"));
        }

        // The baseline sits one font ascent below the top of textRect; the mnemonic index
        // underlines the mnemonic character, if any.
        SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemonicIndex,
                    textRect.x + getTextShiftOffset(),
                    textRect.y + fm.getAscent() + getTextShiftOffset());
    }

    /**
     * @see javax.swing.plaf.basic.BasicButtonUI#paint(Graphics,JComponent)
     */
    public void paint(Graphics g, JComponent c)
    {
    	if (UIManager.getLookAndFeel() instanceof InforLookAndFeel) {
    		
    		// GroupBarGroups, ShortcutItems, and ButtonContainerButtons each paint themselves
			if (c instanceof GroupBar.Group || c instanceof ShortcutItem
					|| c instanceof ButtonContainerButton) 
			{
				// These components get only the label layout and no cap images.
				superPaint(g, c);	
				return;
			}

			AbstractButton b = (AbstractButton) c;
			ButtonModel model = b.getModel();

			// The icon path is used only by the ArrowButton branch below.
			String[] path = WebtopUIType.getTypeOf(c).getIconPathHierarchy();

			Image left = null;
			Image center = null;
			Image right = null;

			// Render Infor-style left_part-center_part-right_part
			if (c instanceof JButton && ((JButton) c).isDefaultButton()) {

				// A default button that is toolbar-like gets no images at all, in any state.
				if (!isToolbarButton(c)) {

					// Pressed or selected comes first, then disabled, then rollover, so a disabled
					// button never shows the "over" images.
					if (!model.isPressed() && !model.isSelected()) {

						if (!model.isEnabled()) {

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_disabled_left.png").getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_disabled_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_disabled_right.png")
									.getImage();
						} else if (model.isRollover()) {

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_over_left.png").getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_over_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_over_right.png")
									.getImage();
						} else {

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_enabled_left.png").getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_enabled_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_formdefault_enabled_right.png")
									.getImage();
						}

					} else {

						left = ResourceFactory.makeIcon(
								"laf/icons/btn_formdefault_press_left.png").getImage();
						center = ResourceFactory.makeIcon(
								"laf/icons/btn_formdefault_press_ctr.png").getImage();
						right = ResourceFactory.makeIcon(
								"laf/icons/btn_formdefault_press_right.png").getImage();
					}

				}

			} else if (c instanceof ArrowButton) {// AKA
				// Combobox
				// buttons

				b.setIcon(ResourceFactory.seekIcon(
						"btn_combobox_enabled.png", b, path));
				b.setRolloverIcon(ResourceFactory.seekIcon(
						"btn_combobox_over.png", b, path));

				// The arrow icons are set again on every paint before the basic painting; the code
				// then goes on past the branches with no cap images and runs superPaint as well.
				super.paint(g, c);

			} else {

				// Same precedence as for default buttons: pressed or selected, then disabled, then
				// rollover, then idle.
				if (!model.isPressed() && !model.isSelected()) {

					if (!model.isEnabled()) {

						// Disabled toolbar-like buttons get no images, so only their label is
						// drawn.
						if (!isToolbarButton(c)) { // form button disabled

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_form_disabled_left.png")
									.getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_form_disabled_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_form_disabled_right.png")
									.getImage();
						}

					} else if (model.isRollover()) {

						if (isToolbarButton(c)) {

							left = ResourceFactory.makeIcon(
									"laf/icons/toolbar_btn_over_left.png")
									.getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/toolbar_btn_over_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/toolbar_btn_over_right.png")
									.getImage();
						} else {

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_form_over_left.png").getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_form_over_ctr.png").getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_form_over_right.png")
									.getImage();
						}

					} else {

						// Idle toolbar-like buttons get no images and stay see-through; only
						// rollover and press give them a background.
						if (!isToolbarButton(c)) {

							left = ResourceFactory.makeIcon(
									"laf/icons/btn_form_enabled_left.png")
									.getImage();
							center = ResourceFactory.makeIcon(
									"laf/icons/btn_form_enabled_ctr.png")
									.getImage();
							right = ResourceFactory.makeIcon(
									"laf/icons/btn_form_enabled_right.png")
									.getImage();
						}

					}

				} else {

					if (isToolbarButton(c)) {

						left = ResourceFactory.makeIcon(
								"laf/icons/toolbar_btn_press_left.png")
								.getImage();
						center = ResourceFactory.makeIcon(
								"laf/icons/toolbar_btn_press_ctr.png")
								.getImage();
						right = ResourceFactory.makeIcon(
								"laf/icons/toolbar_btn_press_right.png")
								.getImage();
					} else {

						left = ResourceFactory.makeIcon(
								"laf/icons/btn_form_press_left.png").getImage();
						center = ResourceFactory.makeIcon(
								"laf/icons/btn_form_press_ctr.png").getImage();
						right = ResourceFactory.makeIcon(
								"laf/icons/btn_form_press_right.png").getImage();
					}

				}

			} // not default button, not ArrowButton
			
			
			// Toolbar-like buttons use 3-pixel caps and a center image stretched over the rest;
			// all three images are scaled to the full button height.
			if(isToolbarButton(c)) {
				
				if (left != null) {
					g.drawImage(left, 0, 0, 3, c.getHeight(), null);
				}
				if (center != null) {					
					g.drawImage(center, 3, 0, c.getWidth() - 6, c.getHeight(), null);
				}
				if (right != null) {
					g.drawImage(right, c.getWidth() - 3, 0, 3, c.getHeight(), null);
				}
				
			} else {
			
				// Form buttons use 8-pixel caps; on a 76-pixel-wide button the left cap covers 0
				// to 8, the center starts at 8 with width 60, and the right cap starts at 68.
				if (left != null) {
					g.drawImage(left, 0, 0, 8, c.getHeight(), null);
				}
				if (center != null) {
					g.drawImage(center, 8, 0, c.getWidth() - 16, c.getHeight(), null);
				}
				if (right != null) {
					g.drawImage(right, c.getWidth() - 8, 0, 8, c.getHeight(), null);
				}
			}
			
			// The label, icon and focus are drawn over the images just placed.
			superPaint(g, c);
			return;
			
		} // UIManager.getLookAndFeel() instanceof InforLookAndFeel
    	
    	else if(UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
    	{
    		// Under CommonUILookAndFeel no background is painted, only the label layout.
    		superPaint(g,c);
    		return;
    	}

		// Under any other look and feel these components are painted by BasicButtonUI with their
		// background left as it is.
		if (c instanceof ToolbarButton || c instanceof GroupBar.Group
				|| c instanceof ButtonContainerButton) {
			// these keep their own background
			super.paint(g, c);
			return;

		}

		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();

		// The background is set on the button itself before painting, so it switches between the
		// mouse-over color and the default one as the model changes.
		if (model.isPressed() || model.isRollover()) {
			b.setBackground(SSALookAndFeel.getColorProperty("Button.mouseOverColor"));
		} else {
			b.setBackground(UIManager.getColor("Button.background"));
		}
		
		super.paint(g, c);
	}

    /**
     * Paint the icon.
     * 
     * @param g
     * @param c
     * @param iconRect
     */
    protected void superPaintIcon(Graphics g, JComponent c, Rectangle iconRect)
    {
        AbstractButton b = (AbstractButton)c;
        Icon icon = b.getIcon();
        // A button with no icon draws nothing and leaves the Graphics state unchanged.
        if (icon == null) { return; }

        ButtonModel model = b.getModel();

        Graphics2D g2d = (Graphics2D)g;

        // These rendering hints stay set on g after the method returns.
        g2d.setRenderingHint(
                RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2d.setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        int x = iconRect.x;
        int y = iconRect.y;

        // disabled icons are drawn translucent
        if (model.isPressed() && model.isArmed())
        {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1.0));

        }
        else if (model.isRollover())
        {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1.0));
        }
        else if (!model.isEnabled())
        {
            // Only a disabled button that is neither pressed-and-armed nor rolled over is drawn at
            // 30% opacity; the button's main icon is drawn in every state, and the state shows
            // through alpha alone.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.3));
        }
        else
        {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1.0));
        }

        icon.paintIcon(c, g, x, y);
        // Resets full opacity so the text and focus painted next on the same Graphics are not
        // translucent.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1.0));
    }

    /**
     * Set the custom button icon for specified type (calendar, browse,
     * autocomplete).
     * 
     * @param component
     */
    protected boolean changeIcon(JComponent component)
    {

        // Only ImageButtons are handled, and only when the look and feel's name is not "Blue";
        // every other case returns false.
        if (component instanceof ImageButton) { if (!"Blue".equals(UIManager.getLookAndFeel().getName()))
        {
            ImageButton comp = (ImageButton)component;

            String[] path = WebtopUIType.getTypeOf(component).getIconPathHierarchy();

            ImageButton.Type type = comp.getType();
            
            if (ImageButton.Type.BROWSE.equals(type))
            {
                comp.setIcon(ResourceFactory.seekIcon("btn_lookupdialog_enabled.png", comp, path));
                comp.setRolloverIcon(ResourceFactory.seekIcon("btn_lookupdialog_over.png", comp, path));
                
            }
            else if(ImageButton.Type.AUTOCOMPLETE.equals(type))
            {
                comp.setIcon(ResourceFactory.seekIcon("btn_autocomplete_enabled.png", comp, path));
                comp.setRolloverIcon(ResourceFactory.seekIcon("btn_autocomplete_over.png", comp, path));
                // The autocomplete and calendar types also rename the component; the browse type
                // leaves its name unchanged.
                comp.setName("_autocomplete");
            }
            else if(ImageButton.Type.CALENDAR.equals(type))
            {
                comp.setIcon(ResourceFactory.seekIcon("btn_datepicker_enabled.png", comp, path));
                comp.setRolloverIcon(ResourceFactory.seekIcon("btn_datepicker_over.png", comp, path));
                comp.setName("_calendar");
            }
            else return false;
            
            // True means an icon pair was set; an ImageButton type that is not listed returns
            // false and keeps its icons.
            return true;
        }}
        return false;
    }

    /**
     * Paint the icon with the Infor rendering when that look and feel is
     * active.
     * 
     * @param g
     * @param c
     * @param iconRect
     */
    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect)
    {
        // The look and feel is checked at paint time, so switching it changes icon rendering
        // without reinstalling the delegate.
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
        {
            superPaintIcon(g, c, iconRect);
        }
        else
        {
            super.paintIcon(g, c, iconRect);
        }
    }

    // Paint the custom focus for the button components
    protected void paintFocus(
            Graphics g,
            AbstractButton b,
            Rectangle viewRect,
            Rectangle textRect,
            Rectangle iconRect)
    {

        int width = b.getWidth();
        int height = b.getHeight();

        // Dereferences the border, so a button with a null border fails here.
        Insets ins = b.getBorder().getBorderInsets(b);

        g.setColor(getFocusColor());
        // With border insets (2,5,3,6) on an 80x20 button and all gaps 0, the dashed rectangle is
        // drawn at (5,2), 69 wide and 15 high; the gaps move its origin and reduce its size.
        BasicGraphicsUtils.drawDashedRect(
                g,
                ins.left + getDashedRectGapX(),
                ins.top + getDashedRectGapY(),
                width - ins.left - ins.right - getDashedRectGapWidth(),
                height - ins.top - ins.bottom - getDashedRectGapHeight());
    }

    // uninstallUI to reset the cursor image
    public void uninstallUI(JComponent b)
    {
        super.uninstallUI(b);
        // Undoes the hand cursor set in installDefaults, so a button moved to another delegate
        // does not keep it.
        b.setCursor(Cursor.getDefaultCursor());
    }

    // not perfect border code, but good for custom!
    static protected class SSAButtonBorder extends AbstractBorder implements UIResource
    {
        public SSAButtonBorder() {}

        /**
         * Draws nothing under InforLookAndFeel, where the cap images act as the frame.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
        	if ( !(UIManager.getLookAndFeel() instanceof InforLookAndFeel) )
    		{

	            boolean isPressed = false;
	            boolean isDefault = false;
	            if (c instanceof AbstractButton)
	            {
	                AbstractButton b = (AbstractButton)c;
	                ButtonModel m = b.getModel();
	                isPressed = m.isPressed() && m.isArmed();
	                if (c instanceof JButton)
	                {
	                    isDefault = ((JButton)c).isDefaultButton();
	                }
	            }
	            int px = x;
	            int py = y;
	            int pw = width;
	            int ph = height;
	
	            // draw border without the corner pixels
	            if (isDefault)
	            {
	                g.setColor(SSALookAndFeel.getColorProperty("DefaultButton.borderColor"));
	            }
	            else
	            {
	                g.setColor(SSALookAndFeel.getColorProperty("Button.borderColor"));
	            }
	
	            // The outer frame has arc 5; a default button gets its own border color for it.
	            g.drawRoundRect(px, py, pw - 1, ph - 1, 5, 5);
	
	            // Each corner's pixels are painted over in the parent's background to soften the
	            // rounding, so the button must have a parent when painted.
	            g.setColor(c.getParent().getBackground());
	            g.drawLine(px, py, px + 1, py);
	            g.drawLine(px, py, px, py + 1);
	            g.drawLine(px + (pw - 1), py, px + (pw - 1) - 1, py);
	            g.drawLine(px + (pw - 1), py, px + (pw - 1), py + 1);
	            g.drawLine(px + (pw - 1), py + (ph - 1), px + (pw - 1) - 1, py + (ph - 1));
	            g.drawLine(px + (pw - 1), py + (ph - 1), px + (pw - 1), py + (ph - 1) - 1);
	            g.drawLine(px, py + (ph - 1), px + 1, py + (ph - 1));
	            g.drawLine(px, py + (ph - 1), px, py + (ph - 1) - 1);
	
	            // When pressed, the inner frame moves one pixel right and down to look sunken.
	            if (isPressed)
	            {
	                ++px; ++py;
	            }
	            
	            --pw; --ph;
	            g.setColor(SSALookAndFeel.getColorProperty("Button.borderColor"));
	
	            // For an 80x20 button the outer frame spans (0,0) to (79,19); the inner frame
	            // spans (0,0) to (78,18), or (1,1) to (79,19) when pressed.
	            g.drawRoundRect(px, py, pw - 1, ph - 1, 2, 2);
    		}
        }

        public Insets getBorderInsets(Component c)
        {
        	// Zero insets under InforLookAndFeel let superPaint's view area cover the whole
        	// button.
        	if ( UIManager.getLookAndFeel() instanceof InforLookAndFeel )
        		return new Insets(0, 0, 0, 0);
        	
        	// the old border contents
            return new Insets(2, 5, 3, 6);
        }
    }
}
