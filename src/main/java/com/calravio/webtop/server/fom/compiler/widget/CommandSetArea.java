package com.calravio.webtop.server.fom.compiler.widget;

/**
 * A <code>CommandSet</code> that represents the overall area for data form menu bars.
 * Creating one resets the set of assigned access keys.
 */
public class CommandSetArea extends CommandSet
{

	/**
	 * Default constructor
	 */
	public CommandSetArea()
	{
		// Building an area starts a fresh key space, so keys taken by earlier forms are released.
		reset();
	}
	
	
	/**
	 * Constructor using a title.
	 * 
	 * @param a_label menu bar label for this command set
	 */
	public CommandSetArea(String a_label)
	{
		// The label is set and the action ID is null.
		super(a_label, null);
		reset();
	}
}
