/*
 * Wraps a command in a ButtonContainerButton, always fixing its display mode to
 * CommandButton.TEXT_ONLY.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.ButtonContainerButton;
import com.calravio.webtop.client.Command;

public class ToolbarTextButton extends ButtonContainerButton{

    public ToolbarTextButton(Command command) {
      super(command, CommandButton.TEXT_ONLY);
    }

}
