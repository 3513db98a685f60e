/*
 * Swing button bound to a Command. The display mode chooses whether the command's image, its text
 * or both are shown, and the command is attached to the button and receives its action events.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.ICommandEnabledComponent;

import javax.swing.JButton;

/**
* a command button
*/
public class CommandButton extends JButton implements ICommandEnabledComponent
{
    public static short ICON_AND_TEXT = 0;
    public static short ICON_ONLY = 1;
    public static short TEXT_ONLY = 2;

    private Command command;

    public CommandButton(Command command, int display)
    {
        this.command = command;
        if( display == ICON_AND_TEXT || display == ICON_ONLY )
            setIcon(command.getImage());
        if( display == ICON_AND_TEXT || display == TEXT_ONLY )
            setText(command.getText());
        setToolTipText(command.getTooltip());
        this.command.attachWidget(this);
        addActionListener(command);
        // Icon-only buttons keep JButton's empty default text, so they cannot take focus. A
        // display value outside the three constants shows neither icon nor text and is also
        // unfocusable.
        setFocusable(!"".equals(getText()));
    }

    public Command getCommand()
    {
        return command;
    }

    public String toString()
    {
        return command.getText();
    }
}
