package com.calravio.laf;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 * The SSA text field UI has a custom caret. This class uses the caret from SSATextUI.
 * 
 */

public class SSATextFieldUI extends BasicTextFieldUI {

    public static ComponentUI createUI(JComponent c) {
        return new SSATextFieldUI();
    }

    protected Caret createCaret() {
        return SSATextUI.createCaret();
    }

    public Dimension getPreferredSize(JComponent c) {
        // Under the Infor and Ux3 look and feels the preferred height is fixed at 20. Only the
        // width comes from the text.
        if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel || UIManager.getLookAndFeel() instanceof Ux3LookAndFeel) {
            return new Dimension(super.getPreferredSize(c).width, 20);
        } else {
            return super.getPreferredSize(c);
        }
    }

    /**
     * Border for text fields and spinners. Under the Infor look and feels it is drawn from images, otherwise as a
     * rounded rectangle.
     * 
     */
    public static class SSATextFieldBorder extends AbstractBorder implements UIResource {

        private static final String FIELD_WITH_FOCUS_BORDERCOLOR_ID = "FieldWithFocus.borderColor";

        private static final String FIELD_BORDERCOLOR_ID = "Field.borderColor";

        public SSATextFieldBorder() {
        }

        /**
         * Paints the border for the specified component with the specified position and size.
         * 
         * @param c
         *            the component for which this border is being painted
         * @param g
         *            the paint graphics
         * @param x
         *            the x position of the painted border
         * @param y
         *            the y position of the painted border
         * @param width
         *            the width of the painted border
         * @param height
         *            the height of the painted border
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (UIManager.getLookAndFeel() instanceof InforLookAndFeel || UIManager.getLookAndFeel() instanceof CommonUILookAndFeel)
                paintInforBorder(c, g, x, y, width, height);
            else
                paintSSABorder(c, g, x, y, width, height);
        }

        private void paintInforBorder(Component c, Graphics g, int x, int y, int width, int height) {
            
            // && binds tighter than ||. A read-only text component or any HomepageUI component
            // gets the flat rectangle.
            if (c instanceof JTextComponent && !((JTextComponent) c).isEditable() || WebtopUIType.getTypeOf(c)==WebtopUIType.HomepageUI) {
                g.setColor(getBorderColor(c));
                g.drawRect(x, y, width - 1, height - 1);           
            } else {
                // The strips are 2 pixels left and right, 3 on top and 2 at the bottom. The top
                // and bottom are stretched between the side strips, e.g. 96 pixels for width 100.
                g.drawImage(ResourceFactory.makeIcon("laf/icons/text_left.png").getImage(), x, y, 2, height, null);
                g.drawImage(ResourceFactory.makeIcon("laf/icons/text_top.png").getImage(), x + 2, y, width - 4, 3, null);
                g.drawImage(ResourceFactory.makeIcon("laf/icons/text_right.png").getImage(), x + width - 2, y, 2, height, null);
                g.drawImage(ResourceFactory.makeIcon("laf/icons/text_bottom.png").getImage(), x + 2, y + height - 2, width - 4, 2, null);
            }
            // The focus rectangle is drawn last so it overlays whichever border was painted above.
            if (c.hasFocus()) {
                g.setColor(getFocusBorderColor(c));
                g.drawRect(x, y, width - 1, height - 1);
            }
        }

        /**
         * Subclasses return false to push the right-hand edge out of the painted area.
         */
        protected boolean drawRightHandSideOfBorder(Component c, int width) {
            return true;
        }

        private void paintSSABorder(Component c, Graphics g, int x, int y, int width, int height) {
            boolean hasFocus = c.hasFocus();

            // A spinner never holds focus itself. The focus colour therefore follows its editor's
            // text field, which SSACaret repaints on focus changes.
            if (c instanceof JSpinner && ((JSpinner) c).getEditor() instanceof JSpinner.DefaultEditor) {
                JSpinner.DefaultEditor de = (JSpinner.DefaultEditor) ((JSpinner) c).getEditor();
                hasFocus = de.getTextField().hasFocus();
            }
            if (hasFocus)
                g.setColor(getFocusBorderColor(c));
            else
                g.setColor(getBorderColor(c));

            // When the right-hand side is not drawn, extend the border past the visible area.
            boolean draw = drawRightHandSideOfBorder(c, width);
            // Widening by 50 pixels moves the side that would be right-hand in reading order off
            // the clip. In right-to-left the left edge shifts instead, so the visible edge stays
            // put.
            if (!draw) {
                if (c.getComponentOrientation().isLeftToRight())
                    width += 50;
                else {
                    x -= 50;
                    width += 50;
                }
            }

            g.drawRoundRect(x, y, width - 1, height - 1, 5, 5);
            
            Component parent = c.getParent();
            while(parent != null && !parent.isOpaque())
                parent = parent.getParent();
            
            // With no opaque ancestor, the corner pixels below are redrawn in the border colour
            // instead.
            if (parent != null) {
                // use the opaque parent's background so the round corners look transparent.
                g.setColor(parent.getBackground());
            }
            
            // These two-pixel strokes at each corner are drawn after drawRoundRect, so they cover
            // the rounded ends with the background.
            g.drawLine(x, y, x + 1, y);
            g.drawLine(x, y, x, y + 1);
            g.drawLine(x + (width - 1), y, x + (width - 1) - 1, y);
            g.drawLine(x + (width - 1), y, x + (width - 1), y + 1);
            g.drawLine(x + (width - 1), y + (height - 1), x + (width - 1) - 1, y + (height - 1));
            g.drawLine(x + (width - 1), y + (height - 1), x + (width - 1), y + (height - 1) - 1);
            g.drawLine(x, y + (height - 1), x + 1, y + (height - 1));
            g.drawLine(x, y + (height - 1), x, y + (height - 1) - 1);
        }

        /**
         * Returns the border color. This color is retrieved from the lookandfeel theme file.
         * 
         * @return Color
         */
        public Color getBorderColor(Component c) {
            return SSALookAndFeel.getColorProperty(FIELD_BORDERCOLOR_ID);
        }

        /**
         * Returns the border color used when the component has focus. This color is retrieved from the lookandfeel
         * theme file.
         * 
         * @return Color
         */
        public Color getFocusBorderColor(Component c) {
            return SSALookAndFeel.getColorProperty(FIELD_WITH_FOCUS_BORDERCOLOR_ID);
        }

        /**
         * Determines the insets of the border, including the margin of a text component.
         * 
         * @param c
         *            Component
         * @return Insets around the specified component
         */
        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Determines the insets of the border, including the margin of a text component.
         * 
         * @param c
         *            Component
         * @return Insets around the specified component
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            Insets margin = null;
            if (c instanceof JTextComponent)
                margin = ((JTextComponent) c).getMargin();

            // Example: a margin of (1,2,1,2) yields insets of (4,5,3,5). A null margin or a
            // non-text component gives (3,3,2,3).
            insets.top = margin != null ? 3 + margin.top : 3;
            insets.left = margin != null ? 3 + margin.left : 3;
            insets.bottom = margin != null ? 2 + margin.bottom : 2;
            insets.right = margin != null ? 3 + margin.right : 3;
            // The passed-in Insets is overwritten and returned, not copied.
            return insets;
        }
    }

}
