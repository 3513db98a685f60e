package com.calravio.internet.client;

import javax.swing.JComponent;

/**
 * Implementations that extend java.awt.Component get getWidth and getHeight from the inherited
 * methods, since the signatures match. setUrl or setContent may come before addBrowserToParent, so
 * an implementation must hold that content until it is attached, and must accept calls from both
 * the response thread and the Swing thread.
 */
public interface IBrowser {
    /**
     * Initializes the IBrowser.
     * This method will be called by the response handle thread.
     * 
     * @param url the URL to navigate to.
     */
    public void setUrl(String url);
    
    /**
     * Initialize the IBrowser.
     * This method will be called by the response handle thread.
     * 
     * @param url the URL to navigate to.
     * @param afterPrefix the part of the links that needs to be rewritten since it directs to a page outside
     *         the current browser host location
     */
    public void setUrl(String url, String afterPrefix);
    
    /**
     * Initialize the IBrowser.
     * This method will be called by the response handle thread.
     * 
     * @param html the html to render in the browser.
     */
    public void setContent(String html);
        
	/**
	 * This method will be called by the swing thread.
	 */
    public void destroy();
    
    /**
     * Add this browser to a JComponent.
     * This method will be called by the swing thread.
     * Note that methods like setUrl may be called before 
     * this method is called.
     * 
     *  The JComponent may be an applet.
     *  
     * @param parent
     */
    public void addBrowserToParent(JComponent parent);
    
    
    /**
     * Gets the current width of this component.
     * @return the width of this component
     * @see Component.getWidth
     */
    public int getWidth();
    
    /**
     * Gets the current height of this component.
     * @return the height of this component
     * @see Component.getHeight
     */
    public int getHeight();
    
}
