/*
 * Icon-only split button half, built with empty text, that reports its command's icon id and names
 * itself by command id. Its orientation is forced left-to-right for the "help.current" command
 * when the language found on the nearest AbstractFormWidget ancestor is "hebrew".
 */
package com.calravio.webtop.client;

import com.calravio.laf.IIconId;
import com.calravio.laf.IconIdHelper;

import java.awt.ComponentOrientation;
import java.awt.Container;

public class SplitToolbarButtonMenu extends SplitButtonMenu implements IIconId {

	private static final int BUTTON_HEIGHT = 20;
	private static final String NAME_PREFIX = "_tb_";//$NON-NLS-1$
	private static String s_language = null;
	
    /**
	 * Creates a button without text.
	 */
	
	public SplitToolbarButtonMenu(Command command, String testId)
	{
		super("", command, testId); //$NON-NLS-1$
		this.setOpaque(false);
	}
	
    /**
     * Returns the height of the button
     * @return height
     */
    public int getHeight() {
        return BUTTON_HEIGHT;
    }
    
    public String getIconId() {
    	if(getCommand() == null){
    		return "";//$NON-NLS-1$
    	}
    	
    	// A missing command and a null id both give an empty string.
    	String id = IconIdHelper.getIconId(getCommand());
    	if(id == null)
    		id = ""; //$NON-NLS-1$
    	
    	return id;
    }
    
	public String getNamePostfix() {
		return NAME_PREFIX + (getCommand() == null ? "" : getCommand().getId());//$NON-NLS-1$
	}
	
	@Override
	public ComponentOrientation getComponentOrientation() {
		Command command = getCommand();
		if (command != null && 
				"help.current".equals(command.getId()) && //$NON-NLS-1$
				"hebrew".equals(getLanguage())) { //$NON-NLS-1$
			return ComponentOrientation.LEFT_TO_RIGHT;
		} else {
			return super.getComponentOrientation();
		}
	}
	
	private String getLanguage() {
		// The language is cached in a static field, so the first successful lookup fixes it for
		// every instance. Until an ancestor is found, the lookup repeats on each call.
		if (s_language == null) {
			Container parent = getParent();
			 
			while (parent != null) {
				if (parent instanceof AbstractFormWidget) {
					s_language = ((AbstractFormWidget)parent).getFramework().getWebtop().getLanguage();
					// Clearing parent ends the walk at the first matching ancestor.
					parent = null;
				} else {
					parent = parent.getParent();
				}
			}
		}
		
		return s_language;
	}
}
