package com.calravio.laf;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.JSpinner;
import javax.swing.plaf.UIResource;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

/**
 * Holds the caret shared by the text field UIs of this look and feel.
 */
public class SSATextUI {

    /**
     * Creates a custom caret for this look and feel. Calls {@link SSACaret} extension.
     * 
     * @return The caret for this look and feel.
     */
    public static Caret createCaret() {
        return new SSACaret();
    }

    /**
     * A custom caret that repaints its component, and an enclosing spinner, on focus changes.
     * 
     * @see DefaultCaret
     */
    public static class SSACaret extends DefaultCaret implements UIResource {

        static final int IBeamOverhang = 2;

        public void focusGained(FocusEvent e) {
            super.focusGained(e);
            // The repaint makes the border switch between the normal and focus colours.
            getComponent().repaint();

            if (getComponent().getParent() != null
                    && getComponent().getParent() instanceof JSpinner.DefaultEditor)
                getComponent().getParent().getParent().repaint();
        }

        public void focusLost(FocusEvent e) {
            super.focusLost(e);
            getComponent().repaint();

            if (getComponent().getParent() != null
                    && getComponent().getParent() instanceof JSpinner.DefaultEditor)
                getComponent().getParent().getParent().repaint();
        }

        protected void damage(Rectangle r) {
            if (r != null) {
                // The repaint area is widened to cover the I-beam. Example: r.x=10, width 1 gives
                // x=7 and width 8, covering 3 pixels left and 4 right. A null r is ignored.
                x = r.x - IBeamOverhang - 1;
                y = r.y;
                width = r.width + 2 * IBeamOverhang + 3;
                height = r.height;
                repaint();
            }
        }

    }

}
