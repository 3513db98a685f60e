package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A <code>CommandTree</code> component the represents multiple commands below a certain label. */
public class CommandSet extends CommandTree
{
	/** Label to be used in a <code>MenuBar</code>. */
	private String m_label;
	/** Optional ID to identify the group. */
	private String m_actionId;
	/** List of <code>CommandTree</code> objects that make up the group. */
	private final List<CommandTree> m_trees = new ArrayList<CommandTree>();
	/** Mode (<code>OnSelect</code>,<code>OnEnable</code>,<code>NoButton</code>) of the menu button. */
	private CommandHandler.ButtonMode m_menuButtonMode = CommandHandler.ButtonMode.NO_BUTTON;
	/** Mapping that keeps track of already assigned access keys. */
	private static Map<String, CommandTree> m_accessKeysAssigned = new TreeMap<String, CommandTree>();
	
	/** Plain constructor. */
	public CommandSet()
	{}
	
	
	/**
	 * Constructor using a title.
	 * 
	 * @param a_label menu bar label for this command set
	 */
	public CommandSet(String a_label)
	{
		this.setLabel(a_label);
	}
	
	
	/**
	 * Constructor using a title and custom ID.
	 * 
	 * @param a_label menu bar label for this command set
	 * @param an_actionId ID to identify the CommandSet in other places
	 */
	public CommandSet(String a_label, String an_actionId)
	{
		this.setLabel(a_label);
		m_actionId = an_actionId;
	}
	
	
	/** @return the commandSet ID */
	public String getActionId()
	{
		return m_actionId;
	}
	
	
	/** Reset the current set of assigned access keys. */
	static void reset()
	{
		m_accessKeysAssigned.clear();
	}
	
	
	/**
	 * Let the given visitor decide what the group must do with itself.
	 * 
	 * @param a_visitor <code>ICommandTreeVisitor</code> object that makes the decisions
	 */
	@Override
	public void accept(ICommandTreeVisitor a_visitor)
	{
		a_visitor.visitCommandGroup(this);
	}
	
	
	/**
	 * Add a given <code>CommandTree</code> to the set.
	 * 
	 * @param a_tree <code>CommandTree</code> to add
	 */
	public void addTree(CommandTree a_tree)
	{
		// The key is assigned before the tree is stored, so a tree that gets no free key is still
		// added, with a null access key.
		this.assignAccessKeyTo(a_tree);
		m_trees.add(a_tree);
	}
	
	
	/** @return the list of <code>CommandTree</code> objects in this set */
	public List<CommandTree> getTrees()
	{
		return m_trees;
	}
	
	
	/**
	 * Set the title.
	 * 
	 * @param a_label label for this set
	 */
	public void setLabel(String a_label)
	{
		m_label = a_label;
	}
	
	
	/** @return the menu bar label for this set */
	public String getLabel()
	{
		return m_label;
	}
	
	
	/**
	 * Set the mode of the menu button (<code>NoButton</code> by default).
	 * 
	 * @param a_buttonMode one of the <code>CommandHandler.ButtonMode</code> values
	 */
	public void setButtonMode(CommandHandler.ButtonMode a_buttonMode)
	{
		// A null mode is ignored, so the mode is never null.
		if (a_buttonMode != null)
			m_menuButtonMode = a_buttonMode;
	}
	
	
	/** @return <code>true</code> if the menu button has an <code>OnSelect</code> or <code>OnEnable</code> mode */
	public boolean showButtonInDialogOrBrowse()
	{
		// Any mode other than NO_BUTTON, including a custom one, shows the button.
		return !m_menuButtonMode.equals(CommandHandler.ButtonMode.NO_BUTTON);
	}
	

	
	/*
	 * ...Ensure accelerators
	 */

	/**
	 * Give the tree the best <code>AccessKey</code> that is still available.
	 * 
	 * @param a_commandTree tree to be added
	 */
	private void assignAccessKeyTo(CommandTree a_commandTree)
	{
		if (a_commandTree != null && this.isValidType(a_commandTree))
		{
			// Any earlier key on the tree is cleared first, so a tree that finds no key ends up
			// with none rather than a stale one.
			a_commandTree.setAccessKey(null);
			String label = this.getLabelForAccessKey(a_commandTree);
			if (label != null)
			{
				String accessKey = this.findFreeAccessKey(label);
				if (accessKey != null)
				{
					a_commandTree.setAccessKey(accessKey);
					this.addAssignedAccessKey(accessKey, a_commandTree);
				}
				else
				{
					// A set takes a key from another tree outright, while a command only gets one
					// if an existing owner can move to another letter.
					if (a_commandTree instanceof CommandSet)
						this.takeAnothersAccessKey(a_commandTree);
					else
						this.negotiateForAccessKey(a_commandTree);
				}
			}
		}
	}
	
	
	/**
	 * Give the given tree the <code>AccessKey</code> of another one, which is then
	 * given another one.
	 * 
	 * @param a_commandTree command tree of which the access key should be taken
	 */
	private void takeAnothersAccessKey(CommandTree a_commandTree)
	{
		String label = this.getLabelForAccessKey(a_commandTree);
		if (label != null)
		{
			String victimAccessKey = null;
			
			// The map is a TreeMap, so the entry taken is the one with the alphabetically smallest
			// upper-case key.
			Iterator<Map.Entry<String, CommandTree>> i = m_accessKeysAssigned.entrySet().iterator();
			while (i.hasNext() && victimAccessKey == null)
			{
				Map.Entry<String, CommandTree> mapEntry = i.next();
				CommandTree victimCommandTree = mapEntry.getValue();
				// Every value in the map is a CommandTree, so the first entry is always chosen and
				// the loop runs once when the map is not empty.
				if (victimCommandTree instanceof CommandTree)
				{
					victimAccessKey = mapEntry.getKey();
					
					// reset victim
					victimCommandTree.setAccessKey(null);
					
					// assign pre-empted access key
					a_commandTree.setAccessKey(victimAccessKey);
					this.addAssignedAccessKey(victimAccessKey, a_commandTree);
					
					// find new access key for victim
					this.negotiateForAccessKey(victimCommandTree);
				}
			}
		}
	}
	
	
	/**
	 * Find a free access key of a command tree from which the access key should be taken,
	 * and then assign this key to be claimed by the new command tree.
	 * 
	 * @param a_commandTree tree to add
	 */
	private void negotiateForAccessKey(CommandTree a_commandTree)
	{
		String label = this.getLabelForAccessKey(a_commandTree);
		if (label != null)
		{
			String replacableAccessKey = null;
			
			Iterator<Map.Entry<String, CommandTree>> i = m_accessKeysAssigned.entrySet().iterator();
			while (i.hasNext() && replacableAccessKey == null)
			{
				Map.Entry<String, CommandTree> mapEntry = i.next();
				String previousAccessKey = mapEntry.getKey();

				CommandTree previousCommandTree = mapEntry.getValue();
				// Only keys that occur in the new label, ignoring case, can be handed over; for
				// label "Save" the keys S, A, V and E qualify.
				if (this.isValidType(previousCommandTree) && previousAccessKey != null && (label.toUpperCase().indexOf((previousAccessKey).toUpperCase())) > -1 )
				{
					String previousLabel = this.getLabelForAccessKey(previousCommandTree);
					if (previousLabel != null)
					{
						// The previous owner must find another free letter in its own label before
						// it gives up its key; otherwise the entry is left as it is.
						replacableAccessKey = this.findFreeAccessKey(previousLabel);
						if (replacableAccessKey != null)
						{
							// clean up this assignment
							i.remove();
							
							// new assignment
							previousCommandTree.setAccessKey(replacableAccessKey);
							this.addAssignedAccessKey(replacableAccessKey, previousCommandTree);
							a_commandTree.setAccessKey(previousAccessKey);
							this.addAssignedAccessKey(previousAccessKey, a_commandTree);
						}
					}
				}
			}
		}
	}
	
	
	/*
	 * ...Access keys helpers
	 */
	
	/**
	 * Check if the type of the given argument is valid for assigning an access key.
	 * 
	 * @param commandTree checked tree
	 * @return <code>true</code> if the type is valid
	 */
	private boolean isValidType(CommandTree commandTree)
	{
		return (commandTree instanceof CommandSet || commandTree instanceof CommandTree);
	}
	
	
	/**
	 * Find the label that should lead access key claiming of the given <code>CommandTree</code>.
	 * 
	 * @param commandTree command tree to look for label
	 * @return label leading the tree's claim for an access key
	 */
	private String getLabelForAccessKey(CommandTree commandTree)
	{
		String label = null;
		if (commandTree instanceof Command)
		{
			Command command = (Command)commandTree;
			String[] labels = command.getLabels();
			if (labels != null)
				label = labels[labels.length-1];
		}
		else if (commandTree instanceof CommandSet)
		{
			CommandSet commandGroup = (CommandSet)commandTree;
			label = commandGroup.getLabel();
		}
		return label;
	}
	
	
	/**
	 * Looks for the next free access among all characters of the given label.
	 * 
	 * @param a_label label to be searched
	 * @return <code>String</code> containing the available access key
	 */
	private String findFreeAccessKey(String a_label)
	{
		// Letters are tried in label order, so "Open File" tries O, P, E, N, F and so on, and the
		// first one not already taken wins.
		char[] possibleAccessKeys = this.getAccesKeys(a_label);
		for (int i = 0; i < possibleAccessKeys.length; i++) 
		{
			if (!this.hasAssignedAccessKey(possibleAccessKeys[i]))
				return String.valueOf(possibleAccessKeys[i]);
		}
		return null;
	}
	
	
	/**
	 * Get all letters usable as access key characters from a given menu label String.
	 * 
	 * @param a_label label to scan for access keys
	 * @return character array that contains possible access keys
	 */
	private char[] getAccesKeys(String a_label)
	{
		String result = "";
		
		if (a_label != null) 
		{
			for (int i = 0; i < a_label.length(); i++)
			{
				char c = a_label.charAt(i);
			    // Only letters count; digits, spaces and punctuation never become access keys.
			    if (Character.isLetter(c))
					result += String.valueOf(c);
			}
		}
		return result.toCharArray();
	}


	/**
	 * Check if the given character is already assigned as an access key.
	 * 
	 * @param a_key character in question
	 * @return <code>true</code> if the character is already assigned
	 */
	private boolean hasAssignedAccessKey(char a_key)
	{
		return this.hasAssignedAccessKey(String.valueOf(a_key));
	}
	
	
	/**
	 * Check if the given string is already assigned as an access key.
	 * 
	 * @param a_key String in question
	 * @return <code>true</code> if the key is already assigned
	 */
	private boolean hasAssignedAccessKey(String a_key)
	{
		// The check passes null, meaning no violation, unless contracts are on and the key is not
		// exactly one character.
		Contract.require(!Contract.isOff() && a_key.length() != 1 ? "a key can be a single character only" : null);
		return m_accessKeysAssigned.containsKey(a_key.toUpperCase());
	}
	

	/**
	 * Add a new key to the collection.
	 * 
	 * @param a_key to add
	 * @param a_commandTree to be related to the key
	 */
	private void addAssignedAccessKey(String a_key, CommandTree a_commandTree)
	{
		Contract.require(!Contract.isOff() && a_key.length() != 1 ? "a key can be a single character only" : null);
		m_accessKeysAssigned.put(a_key.toUpperCase(), a_commandTree);
	}
}
