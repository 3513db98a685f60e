package com.calravio.webtop.client;

import com.calravio.laf.IIconId;
import com.calravio.laf.IconIdHelper;
import com.calravio.webtop.client.widgets.CommandButton;

import javax.swing.BorderFactory;

/**
 * extends the CommandButton class to implement the IIconId and ICheckableButton interfaces.
 */
public class CommonUIToolBarButton extends CommandButton implements IIconId, ICheckableButton {
    /**
     * Constructor.
     * 
     * @param command -
     *        The command associated with this button.
     * @param a_display -
     *        A value of DISPLAY_NONE, DISPLAY_TINY, DISPLAY_SHORT, or DISPLAY_LONG
     */
    public CommonUIToolBarButton(Command command, int a_display) {
        super(command, a_display);

    }

    public String getIconId() {
        Command command = getCommand();
        // Returns null when there is no command or the command uses its own icon, so no icon id is
        // applied.
        return command == null || command.isUseCommandIcon() ? null : IconIdHelper.getIconId(command);
    }

    public void setChecked(boolean a_checked) {
        if (a_checked) {
            // A lowered bevel border is the checked look; the unchecked state restores the shared
            // UNCHECKED_BORDER.
            setBorder(BorderFactory.createLoweredBevelBorder());
        } else {
            setBorder(UNCHECKED_BORDER);
        }
    }
}
