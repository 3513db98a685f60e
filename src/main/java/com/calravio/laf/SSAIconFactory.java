package com.calravio.laf;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * Provides looks for various icons for the UI.
 */
public class SSAIconFactory implements Serializable, IIconFactory 
{

    /**
     * Create new SSAIconFactory.
     */
    public SSAIconFactory()
    {
    }
    
    /**
     * Get the check box icon, created lazily.
     */
    public Icon getCheckBoxIcon()
    {
        // The cache is static, so every factory instance returns the same check box icon object.
        if (s_checkBoxIcon == null)
        {
            s_checkBoxIcon = new SSACheckBoxIcon();
        }
        return s_checkBoxIcon;
    }
    
    /**
     * Get the radio button icon, created lazily.
     */
    public Icon getRadioButtonIcon()
    {
        // Same static caching as the check box icon.
        if (s_radioButtonIcon == null)
        {
            s_radioButtonIcon = new RadioButtonIcon();
        }
        return s_radioButtonIcon;
    }

    /**
     * Get the bidi menu icon
     */
    public Icon getBidiMenuArrowIcon()
    {
        // Same static caching; the one arrow icon is shared by all callers.
        if(s_bidiMenuArrowIcon == null)
        {
            s_bidiMenuArrowIcon = new BidiMenuArrowIcon();
        }
        return s_bidiMenuArrowIcon;
    }
    
    /**
     * Cached check box icon.
     */ 
    protected static Icon s_checkBoxIcon;

    /**
     * Cached radio button icon.
     */ 
    protected static Icon s_radioButtonIcon;
    
    /**
     * Cached bidi menu arrow icon.
     */ 
    protected static Icon s_bidiMenuArrowIcon;
}
