/*
 * Declares a source of Swing icons for check boxes, radio buttons and menu arrows.
 */
package com.calravio.laf;

import javax.swing.Icon;

public interface IIconFactory {

    Icon getCheckBoxIcon();

    Icon getRadioButtonIcon();

    Icon getBidiMenuArrowIcon();
                  
}
