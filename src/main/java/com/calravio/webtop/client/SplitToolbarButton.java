package com.calravio.webtop.client;

import com.calravio.laf.IIconId;
import com.calravio.laf.IconIdHelper;

import javax.swing.JMenu;

/**
 * This is a drop down menu specifically for the group of buttons on the toolbar.  It 
 * hosts no text; its icon is determined from its id.
 */
public class SplitToolbarButton  extends JMenu implements IIconId {
	/**
	 * The id used to determine the IIconId to use.
	 */
	private String id;
	
	/**
	 * Constructor for a split button without text.
	 * @param id The id used to determine the IIconId to use.
	 */
	public SplitToolbarButton(String id) {
        // The menu is created with empty text, so it shows only its icon.
        super("");
        this.id = id;
	}
	
	/**
	 * Gets the id associated with this split button.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @see com.calravio.laf.IIconId#getIconId()
	 */
	public String getIconId() {
		// The icon is looked up from the id, not from a command.
		return IconIdHelper.getIconId(id);
	}
}
