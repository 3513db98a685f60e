package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * this scroll pane removes the page up/down and ctrl home/end key actions and sets an empty border.
 */
public class LightScrollPane extends ScrollPane {

    /**
     * Private: instances are built through createScrollPane.
     */
    private LightScrollPane(Framework a_fw, Component a_view) {
        super(a_view);
        // In bidi mode the view is switched to right-to-left before the pane copies its
        // orientation. A null framework leaves the view's orientation unchanged.
        if(a_fw != null && a_fw.isInBidiMode())
            a_view.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        applyComponentOrientation(a_view.getComponentOrientation());
        
        InputMap map = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The keys are removed from every parent input map too. Removing them from the first map
        // alone would leave parent bindings active.
        while (map != null) {
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK));
            map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK));
            map = map.getParent();
        }
        
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }
    
    /**
     * Static factory method which allows for setting up the proper component orientation
     * @param a_fw
     * @param a_view
     * @return
     */
    public static LightScrollPane createScrollPane(Framework a_fw, Component a_view) {
        return new LightScrollPane(a_fw, a_view);
    }
	/**
	 * override preferred size so the horizontal scroll bar height is included in the height calculation
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		
		// The bar's height is added only when it is both visible and actually showing on screen.
		if (getHorizontalScrollBar().isVisible() && getHorizontalScrollBar().isShowing()) {
			d.height += getHorizontalScrollBar().getPreferredSize().height;
		}
		
		return d;
	}
}
