package com.calravio.webtop.server.fom.compiler.widget;

/** Abstract base class to represent multiple (or grouped) commands. */
public abstract class CommandTree
{
	/** Accelerator character to highlight the command's label. */
	private String m_accessKey;
	
	/** Optional flag that tells whether the command must be shown on the synchronized menu bar. */
	private boolean m_showOnSynchronizedMenuBar;
	
	
	/**
	 * Let the given visitor decide what the tree must do with itself.
	 * 
	 * @param a_visitor <code>ICommandTreeVisitor</code> object that makes the decisions
	 */
	public abstract void accept(ICommandTreeVisitor a_visitor);
	
	
	/**
	 * Get the default for the button mode of the tree.<br>
	 * <br>
	 * The default value <code>true</code> results in a button in
	 * the browse or dialog page where the command is placed. 
	 * Specializations should return <code>false</code> if no
	 * such button is needed.
	 * 
	 * @return a <code>boolean</code> containing the value
	 */
	public boolean showButtonInDialogOrBrowse()
	{
		// Subclasses may override this; CommandSet returns false unless a button mode is set.
		return true;
	}
	
	
	/**
	 * Set the accelerator character for the tree's label.
	 * 
	 * @param a_accessKey access key character
	 */
	public void setAccessKey(String a_accessKey)
	{
		m_accessKey = a_accessKey;
	}
	
	
	/** @return the keyboard accelerator character */
	public String getAccessKey()
	{
		return m_accessKey;
	}
	
	
	/** @return <code>true</code> if the command has been selected as a possible one to synchronize on the menu bar */
	public boolean showButtonInDetails()
	{
		// Reads the synchronized menu bar flag, which defaults to false.
		return m_showOnSynchronizedMenuBar;
	}
	
	
	/**
	 * @param a_showOnSynchronizedmenuBar	<code>true</code> if a command must be placed on the synchronized menu bar
	 */
	public void setShowOnSyncronizedMenuBar(boolean a_showOnSynchronizedmenuBar)
	{
		m_showOnSynchronizedMenuBar = a_showOnSynchronizedmenuBar;
	}	

}
