package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.LayoutType;

/**
 * A menu entry is the main class that represent the menu entries rendered
 * in the menu structures.
 */
public class WFCommandGroup extends WFBaseCommandGroup
{
    /**
     * WFCommandGroup objects should only be made
     * through the 'creadd' methods of the containers
     * that can contain this container.
     */
    WFCommandGroup(IControlOrGroupContainer a_container,
             String a_label,
             String an_actionId,
             boolean a_showOnSynchronizedMenuBar)
    {
		// The label is passed to the CommandGroup and set again just below through setLabel.
		super(a_container, new CommandGroup(a_label, an_actionId, 
             a_showOnSynchronizedMenuBar));

        setLabel(a_label);
    }

    /**
     * Sets this command group to be shown as a button.
     */
    public void setButton()
    {
        // Only switches the layout to BUTTON; nothing here switches it back.
        getControlOrGroup().setLayoutType(LayoutType.BUTTON);
    }

    public void addSeparator()
    {
        ((CommandGroup)getControlOrGroup()).addSeparator();
    }
}
