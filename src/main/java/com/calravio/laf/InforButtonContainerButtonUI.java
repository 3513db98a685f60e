/*
 * Paints a toolbar-style button as a stretched background image framed by an image border whose
 * edge pieces switch to "pressed" images while the button model is armed. installDefaults wraps
 * this UI's PressableButtonBorder in a compound border with a 2-pixel empty margin on the top and
 * left. paint and paintButtonPressed draw their background image inside that compound border's
 * insets, then delegate to SSAButtonUI. The border object keeps mutable edge images that
 * paintBorder resets on every call, so each UI instance owns its own border.
 */
package com.calravio.laf;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;

/**
 * Renders button containers.
 */
public class InforButtonContainerButtonUI extends SSAButtonUI
{
    /**
     * Field initializers run in declaration order, and border below is built from this factory, so
     * this field must stay declared before border or createBorder would be called on null.
     */
    private ButtonContainerButtonBorderFactory borderFactory = new ButtonContainerButtonBorderFactory();

    private Image                              defaultBackground = ResourceFactory.makeIcon("laf/icons/toolbar_btn_over_bg.png").getImage();

    private Image                              pressedBackground = ResourceFactory.makeIcon("laf/icons/toolbar_btn_press_bg.png").getImage();

    private PressableButtonBorder              border = borderFactory.createBorder();

    public static ComponentUI createUI(JComponent c)
    {
        // A fresh UI per component gives every button its own PressableButtonBorder, whose edge
        // images are switched during painting.
        return new InforButtonContainerButtonUI();
    }

    /**
     * Installs component specific defaults.
     */
    protected void installDefaults(AbstractButton b)
    {
    	super.installDefaults(b);
    	
        // Must run after super.installDefaults so this compound border replaces any border the
        // superclass installs; paintBackground relies on a non-null border being present.
        b.setBorder(createBorder());
    }

    /**
     * Paints the background and the text.
     */
    public void paint(Graphics g, JComponent c)
    {
        paintBackground(getDefaultBackground(), g, c);

        super.paint(g, c);
    }

    /**
     * Paints the pressed background.
     */
    protected void paintButtonPressed(Graphics g, AbstractButton b)
    {
        paintBackground(getPressedBackground(), g, b);

        super.paintButtonPressed(g, b);
    }
    
    /**
     * Draws the image scaled to fill the area inside the compound border's insets. Example: image
     * insets of 3 on every side plus the (2,2,0,0) margin give top 5, left 5, bottom 3, right 3,
     * so a 40x20 button gets the image at (5,5), sized 32x12.
     */
    private void paintBackground(Image background, Graphics g, JComponent c)
    {
        // Paint background taking border insets into account

        Insets ins = c.getBorder().getBorderInsets(c);

        g.drawImage(background, 0 + ins.left, 0 + ins.top, c.getWidth() - ins.left - ins.right, c.getHeight()
                - ins.top - ins.bottom, null);
    }

    /**
     * These four gap getters all return 0, replacing any offset the superclass would otherwise
     * supply.
     */
    protected int getDashedRectGapHeight()
    {
        return 0;
    }

    protected int getDashedRectGapWidth()
    {
        return 0;
    }

    protected int getDashedRectGapX()
    {
        return 0;
    }

    protected int getDashedRectGapY()
    {
        return 0;
    }

    private Image getPressedBackground()
    {
        return pressedBackground;
    }

    private Image getDefaultBackground()
    {
        return defaultBackground;
    }

    private Border createBorder()
    {
        // The empty border is the outer part, so the image border is drawn 2 pixels in from the
        // top and left edges and flush with the bottom and right.
        return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0), border);
    }

    /**
     * Loads the six edge images once per UI instance and hands them to a single
     * PressableButtonBorder.
     */
    private class ButtonContainerButtonBorderFactory
    {
        private Image leftDefault     = ResourceFactory.makeIcon("laf/icons/toolbar_btn_over_left.png").getImage();

        private Image centerDefault   = ResourceFactory.makeIcon("laf/icons/toolbar_btn_over_topbottom.png").getImage();

        private Image rightDefault    = ResourceFactory.makeIcon("laf/icons/toolbar_btn_over_right.png").getImage();

        private Image leftPressed     = ResourceFactory.makeIcon("laf/icons/toolbar_btn_press_left.png").getImage();

        private Image centerPressed   = ResourceFactory.makeIcon("laf/icons/toolbar_btn_press_topbottom.png")
                                              .getImage();

        private Image rightPressed    = ResourceFactory.makeIcon("laf/icons/toolbar_btn_press_right.png").getImage();

        public ButtonContainerButtonBorderFactory()
        {
        }

        public PressableButtonBorder createBorder()
        {
            return new PressableButtonBorder(leftDefault,
                                             centerDefault,
                                             rightDefault,
                                             leftPressed,
                                             centerPressed,
                                             rightPressed);
        }
    }

    private class PressableButtonBorder extends ImageBorder
    {
        private Image leftDefault;

        private Image centerDefault;

        private Image rightDefault;

        private Image leftPressed;

        private Image centerPressed;

        private Image rightPressed;

        public PressableButtonBorder(Image leftDefault,
                                     Image centerDefault,
                                     Image rightDefault,
                                     Image leftPressed,
                                     Image centerPressed,
                                     Image rightPressed)
        {
            // ImageBorder takes (top, left, bottom, right), so the center image serves as both top
            // and bottom. Insets are measured from these default images only and stay the same
            // when the pressed images are swapped in.
            super(centerDefault, leftDefault, centerDefault, rightDefault);

            this.leftDefault = leftDefault;
            this.centerDefault = centerDefault;
            this.rightDefault = rightDefault;

            this.leftPressed = leftPressed;
            this.centerPressed = centerPressed;
            this.rightPressed = rightPressed;
        }

        /**
         * Resets the edges to the default images on every call, so images set for a previous armed
         * paint never linger. Only the armed state is checked, not whether the button is pressed.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // Get default button images
            setLeft(leftDefault);
            setTop(centerDefault);
            setRight(rightDefault);
            setBottom(centerDefault);

            if (c instanceof AbstractButton)
            {
                AbstractButton b = (AbstractButton) c;

                // If armed, get the button's pressed images
                if (b.getModel().isArmed())
                {
                    setLeft(leftPressed);
                    setTop(centerPressed);
                    setRight(rightPressed);
                    setBottom(centerPressed);
                }
            }

            super.paintBorder(c, g, x, y, width, height);
        }
    }

    /**
     * Border built from four images, with insets fixed at construction from the top and bottom
     * image heights and the left and right image widths.
     */
    private class ImageBorder implements Border
    {
        private Image  top;

        private Image  right;

        private Image  bottom;

        private Image  left;

        private Insets insets;

        public ImageBorder(Image top, Image left, Image bottom, Image right)
        {
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.left = left;

            int iTop = top.getHeight(null);
            int iLeft = left.getWidth(null);
            int iBottom = bottom.getHeight(null);
            int iRight = right.getWidth(null);

            insets = new Insets(iTop, iLeft, iBottom, iRight);
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
         */
        public Insets getBorderInsets(Component c)
        {
            return insets;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.border.Border#isBorderOpaque()
         */
        public boolean isBorderOpaque()
        {
            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.border.Border#paintBorder(java.awt.Component,
         *      java.awt.Graphics, int, int, int, int)
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // The left and right images span the full height, corners included. The top and bottom
            // images span only the gap between them. Example: width 40 with left and right insets
            // of 3 draws top and bottom strips from x+3, 34 pixels wide.
            Insets ins = getBorderInsets(c);

            // top
            g.drawImage(top, x + ins.left, y, width - ins.left - ins.right, ins.top, null);

            // left
            g.drawImage(left, x, y, ins.left, height, null);

            // bottom
            g.drawImage(bottom, x + ins.left, y + height - ins.bottom, width - ins.left - ins.right, ins.bottom, null);

            // right
            g.drawImage(right, x + width - ins.right, y, ins.right, height, null);

        }

        public Image getTop()
        {
            return top;
        }

        /**
         * Setters change only the drawn image and never the insets computed in the constructor.
         */
        public void setTop(Image top)
        {
            this.top = top;
        }

        public Image getRight()
        {
            return right;
        }

        public void setRight(Image right)
        {
            this.right = right;
        }

        public Image getBottom()
        {
            return bottom;
        }

        public void setBottom(Image bottom)
        {
            this.bottom = bottom;
        }

        public Image getLeft()
        {
            return left;
        }

        public void setLeft(Image left)
        {
            this.left = left;
        }
    }

}
