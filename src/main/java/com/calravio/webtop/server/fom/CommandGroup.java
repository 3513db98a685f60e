/*
 * Labelled group bound to an action ID, with a separator flag and a menu-bar visibility flag that
 * defaults to true. toXML extends the Group element with ACTION_ID and SEPARATOR attributes; the
 * menu-bar flag is not written.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

import org.jdom.Element;

public class CommandGroup extends Group {
    private final String m_actionId   ;
    private       boolean m_separator;
    private       boolean m_showOnSyncronizedMenuBar = true;

    public CommandGroup(String label, String actionId) {
    	setLabel(label);
        m_actionId  = actionId;
    }

    public CommandGroup(String label, String actionId, boolean showOnSyncronizedMenuBar) {
        // Delegates label and action ID setup, then overrides the menu-bar default.
        this(label, actionId);
        m_showOnSyncronizedMenuBar = showOnSyncronizedMenuBar;
    }

    public CommandGroup(String label, String actionId, Position position) {
        // Unlike the other constructors, this one passes the position on to the Group constructor.
        super(position);
        setLabel(label);
        m_actionId  = actionId;
    }


    public void accept(IControlOrGroupVisitor visitor) {
        visitor.visitCommandGroup(this);
    }
    
    public String getActionId() {
        return m_actionId;
    }
    
    /**
     * Only sets the flag; nothing here clears it once set.
     */
    public void addSeparator() {
        m_separator = true;
    }
    
    public boolean isShowOnSyncronizedMenuBar() {
        return m_showOnSyncronizedMenuBar;
    }

    public boolean hasSeparator() {
        return m_separator;
    }

    Element toXML() {
        Element thisDOM = super.toXML();
        // The attributes are only written when set, so readers must treat a missing ACTION_ID or
        // SEPARATOR as unset or false.
        if (m_actionId != null) {
            thisDOM.setAttribute("ACTION_ID"  , m_actionId);
        }
        if (m_separator) {
            thisDOM.setAttribute("SEPARATOR"  , "true");
        }
        return thisDOM;
    }
}
