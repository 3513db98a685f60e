package com.calravio.webtop.client.widgets;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The XLine class is intended to provide a means for separating functional
 * groups. The orientation is chosen at construction.
 *
 */
public class XLine extends JSeparator {

    public XLine(boolean isVertical) {
        // Only the orientation changes; everything else is default JSeparator behaviour.
        setOrientation(isVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
    }
}
