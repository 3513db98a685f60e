/*
 * Holds the settings shared by command-tree commands: an action ID, labels, a button mode and an
 * always-show-as-button flag. It also wraps an ICommandHandler, which isStandardCommand consults.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.util.EnumeratedType;

/**
 * This class handles behavior common to the commands of a command tree.
 */
public class CommandHandler
{

    /**
     * The three button modes; info registers these constants.
     */
    static public class ButtonMode extends EnumeratedType
    {
        private ButtonMode(String name)
        {
            super(name);
        }
        static public final ButtonMode NO_BUTTON = new ButtonMode("no_button");
        static public final ButtonMode BUTTON = new ButtonMode("button");
        static public final ButtonMode DEFAULT_BUTTON = new ButtonMode("default_button");
        static public final Info info = new Info(ButtonMode.class);
    }

    final private ICommandHandler m_handler;
    private String m_actionID = null;
    /**
     * Starts as an empty array; hasLabels treats null and empty the same way.
     */
    private String[] m_labelSet = new String[0];
    /**
     * Commands are not shown as buttons until a mode is set.
     */
    private ButtonMode m_buttonMode = ButtonMode.NO_BUTTON;
    private boolean m_isAlwaysShowAsButton = false;

    public CommandHandler(ICommandHandler handler)
    {
        m_handler = handler;
    }

    public void setActionID(String actionID)
    {
        m_actionID = actionID;
    }

    public String getActionID()
    {
        return m_actionID;
    }

    public void setLabels(String[] t)
    {
        m_labelSet = t;
    }

    public String[] getLabels()
    {
        return m_labelSet;
    }

    public boolean hasLabels()
    {
        return m_labelSet != null && m_labelSet.length > 0;
    }

    /**
     * Reads the action ID from the wrapped handler, not from m_actionID. An ID starting with
     * "form:" is not standard, and the wrapped handler must return a non-null ID, because calling
     * startsWith on null throws a NullPointerException.
     */
    public boolean isStandardCommand()
    {
        return !m_handler.getActionID().startsWith("form:");
    }

    public void setButtonMode(ButtonMode buttonMode)
    {
       m_buttonMode = buttonMode;
    }

    public ButtonMode getButtonMode()
    {
        return m_buttonMode;
    }

    public boolean isAlwaysShowAsButton()
    {
        return m_isAlwaysShowAsButton;
    }

    public void setAlwaysShowAsButton(boolean alwaysShow)
    {
        m_isAlwaysShowAsButton = alwaysShow;
    }

}
