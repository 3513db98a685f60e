/*
 * A command-tree node that a visitor reaches through visitCommand, holding a command's labels,
 * action ID and button mode in a CommandHandler it creates with itself as owner. Its bind object,
 * shortcut key, alternative index and always-show flag live in its own fields instead. The
 * handler-backed accessors only forward, so both objects read and write one copy of that state.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class Command extends CommandTree implements ICommandHandler
{
    /**
     * Created once per command and never replaced, so every forwarded call works on the same
     * handler state.
     */
    final private CommandHandler m_handler = new CommandHandler(this);
    private String m_bindObject;
    private String m_shortcutKey;
    //If AlternativeButton specified, this variable holds its index
    private int m_alternativeNumber = 0;
    private boolean m_AlwaysShowAsButton = false;

    public Command()
    {
    }

    /**
     * Labels are stored before the action ID; both go to the handler rather than to fields here.
     */
    public Command(String[] labels, String actionID)
    {
        setLabels(labels);
        setActionID(actionID);
    }

    public void accept(ICommandTreeVisitor visitor)
    {
        visitor.visitCommand(this);
    }

    public String getActionID()
    {
        return m_handler.getActionID();
    }

    public boolean isStandardCommand()
    {
        return m_handler.isStandardCommand();
    }

    public void setLabels(String[] t)
    {
        m_handler.setLabels(t);
    }

    public String[] getLabels()
    {
        return m_handler.getLabels();
    }

    public boolean hasLabels()
    {
        return m_handler.hasLabels();
    }

    public void setActionID(String actionID)
    {
        m_handler.setActionID(actionID);
    }

    /**
     * Sets how the command is shown as a button.
     */
    final public void setButtonMode(CommandHandler.ButtonMode buttonMode)
    {
       m_handler.setButtonMode(buttonMode);
    }

    final public CommandHandler.ButtonMode getButtonMode()
    {
        return m_handler.getButtonMode();
    }

    /**
     * Any mode other than NO_BUTTON shows a button, and that includes DEFAULT_BUTTON.
     */
    public boolean showButtonInDialogOrBrowse()
    {
        return !m_handler.getButtonMode().equals(CommandHandler.ButtonMode.NO_BUTTON);
    }

    public String getBindObject()
    {
        return m_bindObject;
    }

    final public void setBindObject(String bindObject)
    {
        m_bindObject = bindObject;
    }

    public boolean hasBindObject()
    {
        // Only null counts as missing; an empty string still reports a bind object.
        return m_bindObject != null;
    }

    public String getShortcutKey()
    {
        return m_shortcutKey;
    }

    final public void setShortcutKey(String shortcutKey)
    {
        m_shortcutKey = shortcutKey;
    }

    final boolean hasShortcutKey()
    {
        // Same rule as hasBindObject: only null means no shortcut key.
        return m_shortcutKey != null;
    }

    /**
     * This flag belongs to Command; the one in CommandHandler is separate and is neither read nor
     * set from here.
     */
    public boolean isAlwaysShowAsButton()
    {
        return m_AlwaysShowAsButton;
    }

    public void setAlwaysShowAsButton(boolean alwaysShow)
    {
        m_AlwaysShowAsButton = alwaysShow;
    }

	public void setAlternativeNumber(int alternativeNumber)
	{
		// Stored as given, with no range check; zero is also the value before any call.
		m_alternativeNumber = alternativeNumber;
	}

	public int getAlternativeNumber()
	{
		return m_alternativeNumber;
	}

}
