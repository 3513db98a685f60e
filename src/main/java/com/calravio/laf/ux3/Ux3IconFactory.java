/*
 * Returns the inherited shared s_checkBoxIcon field unchanged, including when it is null.
 */
package com.calravio.laf.ux3;

import com.calravio.laf.SSAIconFactory;

import javax.swing.Icon;

public class Ux3IconFactory extends SSAIconFactory
{
    public Icon getCheckBoxIcon() 
    {
        if (s_checkBoxIcon == null) 
        {
        }
        return s_checkBoxIcon;
    }

}
