/*
 * Text-bearing half of a split button: a JMenu that runs an attached Command and reports its text
 * to the horizontal layout for shortening. Its name joins the test id, a prefix and the text.
 * Setting a mnemonic also copies it onto the sibling SplitTextDropDownMenu in the same menu bar.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.util.StringUtil;

import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuSelectionManager;

public class SplitButtonMenu extends JMenu implements ITextIdentifyableButton, ICommandEnabledComponent
{
	private static final int BUTTON_HEIGHT = 20;
	private static final int PADDING = 5;
	private static final String NAME_PREFIX = "_sb_";//$NON-NLS-1$
	
	private Command command;
	private String description;
	private String shortText = null;
	protected String testId;

	
	public String getUIClassID(){
	     return "SplitButtonMenuUI";
	}
	
    /**
     * Returns the height of the button
     * @return height
     */
    public int getHeight() {
        // Fixed height, whatever the actual bounds are.
        return BUTTON_HEIGHT;
    }
	
    /**
	 * Creates a button with text.
	 */
	
	public SplitButtonMenu(String stringAttribute, Command command, String testId)
	{
		super(stringAttribute);
		description = "";
		this.command = command;
		this.testId = testId;
		// The command must be non-null, because it is dereferenced here to register this widget.
		this.command.attachWidget(this);
	}
	
	public void addNotify() {
        super.addNotify();
        
        if(getParent()!= null){
        	applyComponentOrientation(getParent().getComponentOrientation());
        }
    }
	
	public void setDescription(String descritpion)
	{
		this.description = descritpion;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void deselect()
	{
		fireMenuDeselected();
	}
    
	public MenuSelectionManager getSelectionManager()
	{
        return MenuSelectionManager.defaultManager();
    }
    
	/**
	 * Executes the attached command, if there is one.
	 */
    public void executeCommand()
    {
		if(command != null)
		{
			// Runs the command with a null argument.
			command.execute(null);
		}
    }
    
	protected void fireMenuDeselected()
	{
		super.fireMenuDeselected();
	}
	
	public void deselectMenu()
	{
		fireMenuDeselected();
	}
    
	public Command getCommand()
	{
		return command;
	}
	
	@Override
	public int getMaxTextPixels(int totalPixels) {
		return totalPixels - 2*PADDING;
	}
	
	@Override
	public boolean isTextButton() {
		
		// Only menus with non-empty text count as text buttons and get shrunk, so a toolbar
		// variant built with empty text is never shrunk.
		return !StringUtil.isEmpty(getText());
	}
	
	@Override
	public String getShortenedText() {
		if(shortText == null){
			// Falls back to the full text until setShortenedText stores a cropped version.
			shortText = getText();
		}
		return shortText;
	}

	@Override
	public void setShortenedText(String text) {
		shortText = text;
	}
	
	@Override
	public boolean isShrinkingToolTipRequired() {
		return true;
	}

	@Override
	public String getName() {
		// For example, test id "t1" with text "Save" gives "t1_sb_Save".
		return testId + getNamePostfix();
	}

	public String getNamePostfix() {
		return NAME_PREFIX + getText();
	}

	@Override
	public void setMnemonic(char mnemonic) {
		super.setMnemonic(mnemonic);
		if (getParent() != null) {
			Container c = getParent();
			
			if (c instanceof JMenuBar) {
				JMenuBar parentBar = (JMenuBar)c;

				// Copies the mnemonic to the first SplitTextDropDownMenu in the parent bar only,
				// so both halves answer to the same key.
				for (int i=0;i<parentBar.getMenuCount();i++) {
					if (parentBar.getMenu(i) instanceof SplitTextDropDownMenu) {
						SplitTextDropDownMenu btn = (SplitTextDropDownMenu)parentBar.getMenu(i);
						
						btn.setMnemonic(mnemonic);
						break;
					}
				}
			}
		}
	}
}
