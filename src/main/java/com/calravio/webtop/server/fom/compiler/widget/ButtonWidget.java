package com.calravio.webtop.server.fom.compiler.widget;

public class ButtonWidget extends BaseWidget implements ICommandHandler {

	
	/**
	 * Action ID and labels live in this handler; the accessors below forward to it.
	 */
	private final CommandHandler m_handler = new CommandHandler(this);
    private String m_bindObject;
    private int m_alternativeNumber = 0;
    private boolean m_showOnSynchronizedmenuBar;
	
	public ButtonWidget() {
	}
	
	/**
	 * Labels are set before the action ID, both through the handler.
	 */
	public ButtonWidget(String labels[], String actionID) {
		setLabels(labels);
		setActionID(actionID);
	}
	
	 
	/**
	 * Returns the ID for this action.
	 */
	public String getActionID() {
		return m_handler.getActionID();
	}

	/**
	 * Returns <code>true</code> if this command should be handled by the
	 * standard command processor and <code>false</code> if by the current
	 * component processor.
	 */
	public boolean isStandardCommand() {
		return m_handler.isStandardCommand();
	}
	
    /**
     * Sets the labels used by this widget.
     */
    public void setLabels(String[] strings) {
		m_handler.setLabels(strings);
	}
    
    /**
     * Returns the labels used by this widget.
     */
    public String[] getLabels() {
    	return m_handler.getLabels();
    }

	/**
     * Sets the action ID.
     */
    public void setActionID(String actionID) {
    	this.m_handler.setActionID(actionID);
    }

	/**
     * Returns short cut key for command.
     */
    public String getShortcutKey() {
        // Buttons never provide a shortcut key here.
        return null;
    }

    /**
     * Returns the bound object.
     */
    public String getBindObject() {
        return m_bindObject;
    }
    
    /**
     * Sets the bound object.
     */
    public final void setBindObject(String bindObject) {
        this.m_bindObject = bindObject;
    }
    
    /**
     * Specifies whether this button has a bound object or not. 
     */
    public boolean hasBindObject() {
        // An empty string still counts as a bound object; only null does not.
        return m_bindObject != null;
    }

	
	public void setAlternativeNumber(int i) {
		m_alternativeNumber = i;	
	}

	public int getAlternativeNumber() {
		return m_alternativeNumber;
	}

	/**
	 * Reads the same flag that setShowOnSyncronizedlMenuBar sets.
	 */
	public boolean showButtonInDetails() {
		return this.m_showOnSynchronizedmenuBar;
	}

	
	public void setShowOnSyncronizedlMenuBar(boolean show) {
		this.m_showOnSynchronizedmenuBar = show;
	}
    
}
