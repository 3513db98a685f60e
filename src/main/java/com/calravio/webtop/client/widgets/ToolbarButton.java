/*
 * Command button that shows its checked state through its border: a lowered bevel when checked,
 * otherwise UNCHECKED_BORDER, which it also starts with.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICheckableButton;

import javax.swing.BorderFactory;

public class ToolbarButton extends CommandButton implements ICheckableButton {

    public ToolbarButton(Command command,int display) {
        super(command,display);
        setBorder(UNCHECKED_BORDER);
    }

    public void setChecked(final boolean a_checked) {
        if (a_checked)
            setBorder(BorderFactory.createLoweredBevelBorder());
        else
            setBorder(UNCHECKED_BORDER);
    }
    
}
