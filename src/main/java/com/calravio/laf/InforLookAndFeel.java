package com.calravio.laf;

import javax.swing.UIDefaults;

public class InforLookAndFeel extends SSALookAndFeel
{
    public String getDescription()
    {
        return "The Corporate LookAndFeel";
    }

    public String getID()
    {
        return "Corporate";
    }

    public String getName()
    {
        return "Corporate";
    }

    /**
     * Helps establish which combo box we use for our look and feel
     * 
     * @param table
     * 			the defaults table to register the UI classes in
     * @see #getDefaults()
     */
    protected void initClassDefaults(UIDefaults table)
    {
        // super runs first so that the entry below overrides the inherited ComboBoxUI mapping.
        super.initClassDefaults(table);
        String pkg = "com.calravio.laf.";
        
        // Alternating key/value pairs: a UI class ID followed by the fully qualified class name.
        final Object[] classes = 
        {
        	"ComboBoxUI",				pkg + "InforComboBoxUI"
        };
        
        table.putDefaults(classes);
    }
}
