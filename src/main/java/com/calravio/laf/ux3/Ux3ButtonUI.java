/*
 * Paints the look-and-feel's buttons from image files chosen by the button's kind and model state.
 * paint sorts each button into one of three kinds: identifiable image buttons get icon sets picked
 * by id, arrow buttons get icons picked by parent focus and filter state, and text buttons get a
 * three-slice background (left cap, stretched middle, right cap). Each path then hands off to
 * BasicButtonUI.paint, which calls back into the overridden paintIcon and paintText. changeIcon
 * updates the icons of ImageButton browse, autocomplete and calendar buttons from the state of
 * their parent XEdit. It runs on property changes, on every paint and while computing the
 * preferred size.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.ArrowButton;
import com.calravio.laf.WebtopUIType;
import com.calravio.webtop.client.ButtonContainerButton;
import com.calravio.webtop.client.CommonUIToolBarButton;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.IdentifiableImageButton;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.ToolbarTextButton;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.util.StringUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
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
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import sun.swing.SwingUtilities2;

public class Ux3ButtonUI extends BasicButtonUI
{
    /**
     * Fixed height returned by getPreferredSize for arrow buttons, icon-only command buttons and
     * text buttons; only the width varies.
     */
    private static final int BUTTON_HEIGHT = 20;

    /**
     * Returns a new instance on each call, so per-instance state such as the cached default-button
     * flag belongs to one component rather than being shared.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new Ux3ButtonUI();
    }

    protected void installDefaults(AbstractButton b)
    {
        super.installDefaults(b);
        // Rollover has to be on for model.isRollover() to report hover, and both the hover slices
        // in paint and the hover lookup in paintIcon depend on it.
        b.setRolloverEnabled(true);
    }

    protected void installListeners(final AbstractButton b)
    {
        super.installListeners(b);
        // Rebuilds the ImageButton icons whenever the button's type or icon property changes, not
        // only at the next paint.
        b.addPropertyChangeListener("buttontype", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                changeIcon(b);
            }
        });
        b.addPropertyChangeListener("icon", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                changeIcon(b);
            }
        });
    }

    // Cached default-button state: -1 unknown, 0 no, 1 yes
    private int m_default = -1;

    public void paint(Graphics g, JComponent component)
    {
        ((java.awt.Graphics2D) g).setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Ux3MenuUI.hover(g, component);

        // Runs at every paint so that browse, autocomplete and calendar icons follow the current
        // focus and filter state of the parent XEdit.
        changeIcon(component);

        AbstractButton button = (AbstractButton) component;
        ButtonModel model = button.getModel();

        String fileName = WebtopUIType.getTypeOf(component).getIconPath();

        boolean defaultButton = false;
        if (component instanceof JButton)
        {
            // The first paint asks the button whether it is the default button; later paints reuse
            // the cached 1 or 0 and never ask again.
            if (m_default == -1)
            {
                defaultButton = ((JButton) component).isDefaultButton();
                m_default = defaultButton ? 1 : 0;
            }
            defaultButton = m_default == 1;
        }

        Color foregroundColor = Color.WHITE;

        // Foreground is forced to white on every paint, which overrides any colour set from
        // outside; paintText and paintFocus both read this value.
        button.setForeground(foregroundColor);

        // A button whose text is exactly "..." becomes an icon-only detail button. Clearing its
        // text at the end means this check fails on later paints, so the icons are assigned only
        // once.
        if ("...".equals(button.getText()))
        {
            button.setRolloverEnabled(true);
            button
            .setIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail.png", true, !button
            .getComponentOrientation().isLeftToRight()));
            button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail_hover.png", true, !button
            .getComponentOrientation().isLeftToRight()));
            button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail.png", true, !button
            .getComponentOrientation().isLeftToRight()));
            button
            .setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail_disabled.png", true, !button
            .getComponentOrientation().isLeftToRight()));
            button.setText("");
            button.setOpaque(false);
        }

        // The empty border has zero insets, so the inset arithmetic in paintFocus works on the
        // bare button size.
        component.setBorder(BorderFactory.createEmptyBorder());

        // The id chooses the icons. Two ids map to fixed image sets, and every other id is looked
        // up through getImage using the icon_<id> naming pattern.
        if (button instanceof IdentifiableImageButton)
        {
            IdentifiableImageButton iib = (IdentifiableImageButton) button;

            if ("open.detail".equals(iib.getId()))
            {
                button.setRolloverEnabled(true);
                button
                .setIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail_hover.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_open.detail_disabled.png", true,
                !button.getComponentOrientation().isLeftToRight()));
                button.setText("");
                button.setOpaque(false);
            }
            else if ("file.save_and_close".equals(iib.getId()))
            {
                button.setRolloverEnabled(true);
                button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_zoom.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button
                .setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_zoom_hover.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_zoom.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button
                .setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/icon_zoom_disabled.png", true, !button
                .getComponentOrientation().isLeftToRight()));
                button.setText("");
                button.setOpaque(false);
            }
            else
            {
                // The plain image serves as both normal and disabled icon, so superPaintIcon fades
                // it to 30% alpha when the button is disabled. The hover image serves for both
                // rollover and pressed. Any image getImage cannot find comes back as null.
                ImageIcon image = getImage(iib, iib.getId(), false);

                button.setRolloverEnabled(true);
                button.setIcon(image);
                button.setDisabledIcon(image);
                image = getImage(iib, iib.getId(), true);
                button.setRolloverIcon(image);
                button.setPressedIcon(image);
                button.setText("");
                button.setOpaque(false);
            }

            // BasicButtonUI.paint does the layout and then calls the overridden paintIcon,
            // paintText and paintFocus of this class.
            super.paint(g, button);
        }
        else if (button instanceof ArrowButton)
        {
            String iconPath = "laf/ux3/icons/";
            XWidget xw = FocusManager.getXWidget(button);
            // In easy-filter mode a 2x2 grey square is filled at the top-right and bottom-right
            // corners. For a 16x20 button these land at (14,0) and (14,18).
            if (xw != null && xw.isInEasyFilter())
            {
                g.setColor(new Color(217, 217, 217));
                g.fillRect(button.getWidth() - 2, 0, 2, 2);
                g.fillRect(button.getWidth() - 2, button.getHeight() - 2, 2, 2);
            }

            // Icon priority is parent focus first, then easy filter, then the plain set. The
            // parent is dereferenced without a check, so an arrow button must already be inside a
            // container when it paints.
            if (button.getParent().hasFocus())
            {
                button.setIcon(ResourceFactory.makeIcon(iconPath+"cb_focus.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setRolloverIcon(ResourceFactory.makeIcon(iconPath+"cb_hover_focus.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setPressedIcon(ResourceFactory.makeIcon(iconPath+"cb_hover_focus.png",
                true, !button.getComponentOrientation().isLeftToRight()));
            }
            else if (xw != null && xw.isInEasyFilter())
            {
                button.setIcon(ResourceFactory.makeIcon(iconPath+"cb_filter.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setRolloverIcon(ResourceFactory.makeIcon(iconPath+"cb_filter_hover.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setPressedIcon(ResourceFactory.makeIcon(iconPath+"cb_filter_hover.png",
                true, !button.getComponentOrientation().isLeftToRight()));
            }
            else
            {
                button.setIcon(ResourceFactory.makeIcon(iconPath+"cb.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setRolloverIcon(ResourceFactory.makeIcon(iconPath+"cb_hover.png",
                true, !button.getComponentOrientation().isLeftToRight()));
                button.setPressedIcon(ResourceFactory.makeIcon(iconPath+"cb_hover.png",
                true, !button.getComponentOrientation().isLeftToRight()));
            }

            // The disabled icon is the same in all three states.
            button
            .setDisabledIcon(ResourceFactory.makeIcon(iconPath+"cb_disabled.png",
            true, !button.getComponentOrientation().isLeftToRight()));
            super.paint(g, button);
        }
        else
        {

            Image left = null;
            Image center = null;
            Image right = null;

            // Only container buttons and buttons that UIUtils reports as having text get
            // background slices. For any other button all three images stay null, and only the
            // icon and text are drawn.
            boolean textButton = component instanceof ButtonContainerButton
            || com.calravio.laf.UIUtils.isButtonWithText(component);

            // Disabled takes precedence, then idle or hover when the button is neither pressed nor
            // selected. Pressed or selected falls to the last branch. Within each state, default
            // buttons get the btn_def images.
            if (!model.isEnabled() || !button.isEnabled())
            {
                if (textButton)
                {
                    left = ResourceFactory.makeIcon("laf/ux3/icons/btn_disabled_l.png").getImage();
                    center = ResourceFactory.makeIcon("laf/ux3/icons/btn_disabled_m.png").getImage();
                    right = ResourceFactory.makeIcon("laf/ux3/icons/btn_disabled_r.png").getImage();
                }
            }
            else if (!model.isPressed() && !model.isSelected() && !button.isSelected())
            {
                if (!model.isRollover())
                {
                    if (textButton)
                    {
                        String formText = "";
                        if (!(button instanceof ToolbarTextButton)) formText = "_form";
                        if (defaultButton)
                        {
                            left = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_l.png").getImage();
                            center = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_m.png").getImage();
                            right = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_r.png").getImage();
                        }
                        else
                        {
                            left = ResourceFactory.makeIcon("laf/ux3/icons/btn_normal_l.png").getImage();
                            center = ResourceFactory.makeIcon("laf/ux3/icons/btn_normal_m.png").getImage();
                            right = ResourceFactory.makeIcon("laf/ux3/icons/btn_normal_r.png").getImage();
                        }
                    }
                }
                else
                {
                    if (textButton)
                    {
                        if (defaultButton)
                        {
                            left = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_hover_l.png").getImage();
                            center = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_hover_m.png").getImage();
                            right = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_hover_r.png").getImage();
                        }
                        else
                        {
                            left = ResourceFactory.makeIcon("laf/ux3/icons/btn_hover_l.png").getImage();
                            center = ResourceFactory.makeIcon("laf/ux3/icons/btn_hover_m.png").getImage();
                            right = ResourceFactory.makeIcon("laf/ux3/icons/btn_hover_r.png").getImage();
                        }
                    }
                }
            }
            else
            {
                if (textButton)
                {
                    if (defaultButton)
                    {
                        left = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_pressed_l.png").getImage();
                        center = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_pressed_m.png").getImage();
                        right = ResourceFactory.makeIcon("laf/ux3/icons/btn_def_pressed_r.png").getImage();
                    }
                    else
                    {
                        left = ResourceFactory.makeIcon("laf/ux3/icons/btn_pressed_l.png").getImage();
                        center = ResourceFactory.makeIcon("laf/ux3/icons/btn_pressed_m.png").getImage();
                        right = ResourceFactory.makeIcon("laf/ux3/icons/btn_pressed_r.png").getImage();
                    }
                }
            }

            // Every branch sets left, center and right together, so once left is non-null the
            // right image is also non-null. The checks on left therefore also guard right.getWidth
            // in the middle slice.
            if (left != null)
            {
                g.drawImage(left, 0, 0, left.getWidth(null), button.getHeight(), null);
            }

            if (center != null && left != null)
            {
                // The middle slice is stretched over the gap between the two caps. With a
                // 100-pixel button and 4-pixel caps it is drawn at x 4 with width 92, and every
                // slice takes the full button height.
                g.drawImage(center, left.getWidth(null), 0, button.getWidth() - right.getWidth(null) - left
                .getWidth(null), button.getHeight(), null);
            }

            if (right != null && left != null)
            {
                // The right cap is drawn at its natural width, flush with the right edge.
                g.drawImage(right, button.getWidth() - right.getWidth(null), 0, right.getWidth(null), button
                .getHeight(), null);
            }

            // A non-opaque button stops ComponentUI.update from filling the background on later
            // repaints, so that fill cannot cover the slices.
            button.setOpaque(false);


            super.paint(g, button);
        }
    } // paint()


    /**
     * Draws the dashed focus rectangle inside the border insets, inset further by a margin on each
     * side. Black is used when the text is empty and the foreground colour otherwise.
     */
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
    {

        int width = b.getWidth();
        int height = b.getHeight();
        Insets ins = b.getBorder().getBorderInsets(b);

        if (StringUtil.isEmpty(b.getText()))
        {
            g.setColor(Color.BLACK);
        }
        else
        {
            g.setColor(b.getForeground());
        }

        // The 3-pixel margin is dropped along any dimension shorter than 15. An 80x20 button with
        // zero insets gets a rectangle at (3,3) of size 74x14. A 12-pixel-wide button gets
        // horizontal margin 0, so the rectangle spans the full 12 pixels.
        int vmargin = 3;
        int hmargin = 3;
        if (height < 15)
        {
            vmargin = 0;
        }
        if (width < 15)
        {
            hmargin = 0;
        }

        BasicGraphicsUtils.drawDashedRect(g, ins.left + hmargin, ins.top + vmargin, width - ins.left - ins.right - 2
        * hmargin, height - ins.top - ins.bottom - 2 * vmargin);
    } // paintFocus()


    /**
     * Arrow buttons are 16 wide and icon-only command buttons are 22 wide. Text buttons take their
     * width from UIUtils.calcButtonWidth. All three use the fixed height.
     */
    public Dimension getPreferredSize(JComponent c)
    {
        if (c instanceof ArrowButton)
        {
            return new Dimension(16, Ux3ButtonUI.BUTTON_HEIGHT);
        }
        if (c instanceof CommandButton && (((CommandButton) c).getText() == null || ((CommandButton) c).getText().equals("")))
        {
            return new Dimension(22, Ux3ButtonUI.BUTTON_HEIGHT);
        }

        if (c instanceof ButtonContainerButton || com.calravio.laf.UIUtils.isButtonWithText(c))
        {
            Dimension ret = new Dimension();
            ret.setSize(com.calravio.laf.UIUtils.calcButtonWidth(c), Ux3ButtonUI.BUTTON_HEIGHT);
            return ret;
        }

        // Any other button first has its icons refreshed, so the basic size calculation measures
        // the icon that will actually be painted.
        changeIcon(c);
        return super.getPreferredSize(c);
    }

    protected void superPaintIcon(Graphics g, JComponent c, Rectangle iconRect)
    {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        // A disabled button with no separate disabled icon, or whose disabled icon is the normal
        // icon, has that icon painted at 30% opacity.
        if (!model.isEnabled() && (b.getDisabledIcon() == null || b.getDisabledIcon() == b.getIcon()))
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));

        super.paintIcon(g, c, iconRect);

        // Resets the composite to fully opaque so that text painted after the icon is not faded.
        // It sets plain SRC_OVER and does not restore whatever composite was there before.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    }

    protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect)
    {
        // Toolbar buttons with an icon id swap in the id's image, using the hover variant while
        // the mouse is over the button.
        if (c instanceof CommonUIToolBarButton)
        {
            CommonUIToolBarButton b = (CommonUIToolBarButton) c;
            String id = b.getIconId();

            ImageIcon image = id != null ? getImage(b, id, b.getModel().isRollover()) : null;
            if (image == null)
                image = ResourceFactory.getMissingIcon();
            // The swap happens only when the current icon is an ImageIcon and the found image is a
            // different object.
            if (image != null && b.getIcon() instanceof ImageIcon && image != ResourceFactory.getMissingIcon())
            {
                ImageIcon c2 = (ImageIcon) b.getIcon();
                if (c2 != image)
                    b.setIcon(image);
            }
        }

        superPaintIcon(g, c, iconRect);
    }

    protected void paintText(Graphics g, AbstractButton c, Rectangle textRect, String text)
    {
        AbstractButton b = c;
        ButtonModel model = b.getModel();


        FontMetrics fm = SwingUtilities2.getFontMetrics(c, g);
        int mnemonicIndex = b.getDisplayedMnemonicIndex();

        /* Draw the Text */
        if (model.isEnabled())
        {
            /*** paint the text normally */
            g.setColor(b.getForeground());
            // The baseline is textRect.y plus the font ascent. The shift offset is added to both
            // coordinates, and the displayed mnemonic character is underlined.
            SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemonicIndex, textRect.x + getTextShiftOffset(),
            textRect.y + fm.getAscent() + getTextShiftOffset());
        }
        else
        {
            /*** paint the text disabled ***/
            g.setColor(Color.WHITE);
            // Disabled text is drawn in white, the same colour that paint forces as the
            // foreground, so the two states are drawn alike.
            SwingUtilities2.drawStringUnderlineCharAt(c, g, text, mnemonicIndex, textRect.x + getTextShiftOffset(),
            textRect.y + fm.getAscent() + getTextShiftOffset());
        }
    } // paintText()


    /**
     * Builds the path laf/ux3/icons/icon_<id>.png, or icon_<id>_hover.png when a_hover is set. For
     * example, id "print" with hover gives icon_print_hover.png. The base image is loaded even
     * when the hover image replaces it.
     */
    private ImageIcon getImage(AbstractButton a_button, String a_id, boolean a_hover)
    {
        ImageIcon imageIcon = ResourceFactory.makeIcon("laf/ux3/icons/icon_" + a_id + ".png", true, !a_button
        .getComponentOrientation().isLeftToRight());

        if (a_hover)
        {
            imageIcon = ResourceFactory.makeIcon("laf/ux3/icons/icon_" + a_id + "_hover.png", true, !a_button
            .getComponentOrientation().isLeftToRight());
        }

        // Returns null, not the placeholder, when the resource factory marks the icon with the
        // description "missing", so callers can tell a real image from a failed lookup.
        return ((imageIcon != null) && !"missing".equals(imageIcon.getDescription())) ? imageIcon : null;
    }


    /**
     * Sets the normal, rollover, pressed and disabled icons of ImageButton browse, autocomplete
     * and calendar buttons. It returns true only for those three types, and false for any other
     * ImageButton type or for components that are not ImageButtons.
     */
    protected boolean changeIcon(JComponent component)
    {

        if (component instanceof ImageButton)
        {
            ImageButton button = (ImageButton) component;
            ImageButton.Type componentType = button.getType();
            boolean textFieldHasFocus = false;
            boolean filter = false;
            // Focus and filter state come only from a parent XEdit, checking its main component
            // rather than the button. Without such a parent both stay false and the plain image
            // set is used.
            if (component.getParent() != null && component.getParent() instanceof XEdit)
            {
                XEdit xedit = (XEdit) component.getParent();
                if (xedit.getMainComponent().hasFocus())
                {
                    textFieldHasFocus = true;
                }
                filter = xedit.isInEasyFilter();
            }
            if (ImageButton.Type.BROWSE.equals(componentType))
            {
                if (textFieldHasFocus)
                {
                    button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_focus.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                }
                else
                {
                    button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button
                    .setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    // Pressed uses the focus-hover image whether or not the text field has focus.
                    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                }
                button
                .setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_browse_disabled.png", true, !button
                .getComponentOrientation().isLeftToRight()));
            }
            else if (ImageButton.Type.AUTOCOMPLETE.equals(componentType))
            {
                if (textFieldHasFocus)
                {
                    button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac_focus.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                }
                else
                {
                    button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_ac_focus_hover.png", true, !button
                    .getComponentOrientation().isLeftToRight()));
                }
                button
                .setDisabledIcon(ResourceFactory.makeIcon(
                "laf/ux3/icons/btn_ac_disabled.png", true, !button.getComponentOrientation().isLeftToRight()));
            }
            else if (ImageButton.Type.CALENDAR.equals(componentType))
            {
                // Only calendar buttons take the filter flag into account, choosing between the
                // btn_calendar_filter images and the plain calendar images; browse and
                // autocomplete ignore it.
                if (filter)
                {
                    if (textFieldHasFocus)
                    {
                        button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter_focus.png", true, !button
                        .getComponentOrientation().isLeftToRight()));
                        button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter_focus_hover.png",
                        true, !button.getComponentOrientation().isLeftToRight()));
                        button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter_focus_hover.png",
                        true, !button.getComponentOrientation().isLeftToRight()));
                    }
                    else
                    {
                        button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter.png", true, !button
                        .getComponentOrientation().isLeftToRight()));
                        button
                        .setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter_hover.png", true,
                        !button.getComponentOrientation().isLeftToRight()));
                        button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_filter_focus_hover.png",
                        true, !button.getComponentOrientation().isLeftToRight()));
                    }
                }
                else    // Not filter
                {
                    if (textFieldHasFocus)
                    {
                        button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_focus.png", true, !button
                        .getComponentOrientation().isLeftToRight()));
                        button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_focus_hover.png", true,
                        !button.getComponentOrientation().isLeftToRight()));
                        button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_focus_hover.png", true,
                        !button.getComponentOrientation().isLeftToRight()));
                    }
                    else
                    {
                        button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar.png", true, !button
                        .getComponentOrientation().isLeftToRight()));
                        button
                        .setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_hover.png", true, !button
                        .getComponentOrientation().isLeftToRight()));
                        button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_focus_hover.png", true,
                        !button.getComponentOrientation().isLeftToRight()));
                    }
                }
                button.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/btn_calendar_disabled.png", true, !button
                .getComponentOrientation().isLeftToRight()));
            }
            else
            {
                return false;
            }
            return true;
        }
        return false;
    }
}
