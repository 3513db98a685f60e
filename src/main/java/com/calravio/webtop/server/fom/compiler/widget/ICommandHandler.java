package com.calravio.webtop.server.fom.compiler.widget;

/**
 * Represents an object that can perform commands. These can be hotlist commands
 * or editor commands etc. They can have buttons associated with them as well as
 * a keyboard shortcut.
 */
public interface ICommandHandler {
    /**
     * Return an action ID like 'save and close'
     * @return
     */
    String getActionID();

    /**
     * Return the display labels for this command
     * @return
     */
    String[] getLabels();

    /**
     * Return the keyboard shortcut that can be used to trigger this command
     * @return
     */
    String getShortcutKey();

    /**
     * Return the object the command is bound to
     * @return a string or null
     */
    String getBindObject();
    
    /**
     * Is this a standard command
     * @return
     */
    boolean isStandardCommand();

    /**
     * The reference to this entry may be a "|" seperated string. This is used
     * when the action name in the entry should be associate with an
     * alternative reference.
     */
    void setAlternativeNumber(int a_alternativeNumber);
    
    /**
     * Selects which entry of a "|" separated reference this command is bound to.
     */
    int getAlternativeNumber();
    
    /**
     * Tells whether a button for this command is shown in the details view.
     */
    public boolean showButtonInDetails();

}
