package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * A container of commands: a command area or a (sub)menu.
 */
public abstract class WFBaseCommandGroup extends WFContainer
{
    WFBaseCommandGroup(IControlOrGroupContainer a_container, ControlOrGroup a_controlOrGroup)
    {
        super(a_container, a_controlOrGroup);
    }

    /**
     * Adds a command that shows in the way its container decides (no button mode).
     */
    public WFCommand creaddWFCommand(String[] a_labelSet, String an_actionId, boolean a_showOnDetails)
    {
        // A null button mode is passed on to WFCommandCreator.
        return creaddWFCommand(a_labelSet, an_actionId, null, a_showOnDetails);
    }

    public WFCommand creaddWFCommand(String[] a_labelSet, String an_actionId,
                                     WFCommand.ButtonMode a_buttonMode, boolean a_showOnDetails)
    {
        // A new WFCommandCreator is made for each call. The command goes to the same container
        // that command groups below are created on.
        return new WFCommandCreator(getContainer()).creaddWFCommand(a_labelSet, an_actionId, a_buttonMode, a_showOnDetails);
    }

    public WFCommandGroup creaddWFCommandGroup(String a_label, String an_actionId, boolean a_showOnDetails)
    {
        // The group is built on this group's container, the same one commands are added to.
        return new WFCommandGroup(getContainer(), a_label, an_actionId, a_showOnDetails);
    }
}
