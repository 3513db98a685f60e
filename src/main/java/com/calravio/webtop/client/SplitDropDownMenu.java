package com.calravio.webtop.client;

import java.awt.Point;

import javax.swing.JMenu;
import javax.swing.UIManager;

/**
 * Drop-down half of a split button; the reported height is fixed at 20 and the name is testId +
 * subclass postfix + "_Down".
 */
public abstract class SplitDropDownMenu  extends JMenu {
	private static final long serialVersionUID = 1L;
	
	private static final int BUTTON_HEIGHT = 20;
	private static final String NAME_POSTFIX = "_Down";
	
	private String description = "";
    private int menuWidth = 0;
    protected String testId;
    
    public void addNotify() {
        super.addNotify();
        
        if(getParent()!= null){
        	applyComponentOrientation(getParent().getComponentOrientation());
        }
    }
    
    public String getUIClassID(){
	     return "SplitDropDownMenuUI";
	}

    public SplitDropDownMenu(String stringAttribute, String testId)
	{
		super(stringAttribute);
		this.setOpaque(false);
		this.testId = testId;
	}
	
	public void setDescription(String descritpion){
		this.description = descritpion;
	}
	
	/**
     * Returns the height of the button
     * @return height
     */
    public int getHeight(){
        return BUTTON_HEIGHT;
    }
	
	public String getDescription(){
		return this.description;
	}

    public int getMenuWidth() {
        return menuWidth;
    }

    public void setMenuWidth(int width) {
        menuWidth = width;
    }
    
	/** Shifts the popup origin left by the menu width when the default
     *  origin is at or beyond the default popup x offset minus the menu width.
     */
    protected Point getPopupMenuOrigin() {
        Point origin = super.getPopupMenuOrigin();
        int defaultXOffset = UIManager.getInt("Menu.menuPopupOffsetX"); //$NON-NLS-1$
        if (origin.x >= defaultXOffset - menuWidth) {
            origin.x -= menuWidth;
        }
        return origin;
    }


    /**
     * Derived from fields, so setName has no effect.
     */
    public String getName(){
        return testId + getNamePostfix() + NAME_POSTFIX;
    }

	protected abstract String getNamePostfix();
	
}
