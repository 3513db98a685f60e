package com.calravio.webtop.client;

import java.awt.Dimension;

import javax.swing.JCheckBox;

/**
 * This is a specific JCheckBox implementation of our split behavior for
 * the buttons on the toolbar.
 */
public class SplitToolbarCheckboxButton extends JCheckBox {
    
    /**
	 * The prefix used should a name need to automatically be generated for use as a test id.
	 */
	private static final String NAME_PREFIX = "_cb_";
	
	/**
     * The fixed preferred size of the button.
     */
    private Dimension PREFERRED_SIZE = new Dimension(22, 20);
    
    /**
	 * The test identification to allow the components to be located in tools like RFT and Jameleon.
	 */
	protected String testId;
    
    /**
     * Constructor for the check box button used in the toolbar.
     * 
     * @param testId The identifier used to easily identify components in 
     *                 ui test tools like RFT and Jameleon.
     */
    public SplitToolbarCheckboxButton(String testId) {
        super();
        this.testId = testId;
    }
    
    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
    	// The same fixed 22 by 20 instance is returned every time, so changing the returned object
    	// changes this button's size.
    	return this.PREFERRED_SIZE;
    }

    /**
     * Gets the name for the toolbar check box button.
     * 
     * @return the name postfix
     */
    public String getNamePostfix() {
    	return NAME_PREFIX + this.getText();
    }
    
    /**
     * Gets the unique name for the toolbar check box button.
     * 
     */
    public String getName() {
    	// The name is built from testId and the current text; setName has no effect on it.
    	return testId + getNamePostfix();
    }
}
