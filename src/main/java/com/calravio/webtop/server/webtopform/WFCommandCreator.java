package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IControlOrGroupContainer;

/**
 * Creates commands in a given container.
 */

class WFCommandCreator
{
    private final IControlOrGroupContainer m_container;

    WFCommandCreator(IControlOrGroupContainer a_container)
    {
        m_container = a_container;
    }

   /**
     * Creates a command with an 4GL ActionID (used for reference).
     *
     * @param a_labelSet translatable labels
     * @param an_actionId the id to fire the action of the command in the 4GL.
     * @param a_buttonMode the mode (button or other) in which the command will show up.
     * @param a_showOnDetails indicates if the command is to be shown on details or not
     */
    final WFCommand creaddWFCommand(final String[] a_labelSet, final String an_actionId, 
                                    WFCommand.ButtonMode a_buttonMode,
                                    boolean a_showOnDetails)
    {
        // No bind object is given here, so the command is created unbound.
        return new WFCommand(m_container, a_labelSet, an_actionId, null, 
                             a_buttonMode,
                             a_showOnDetails);
    }
}
