/*
 * Hands out a check-box icon, creating a CommonUICheckBoxIcon on first request and returning the
 * stored one afterwards.
 */
package com.calravio.laf;

import javax.swing.Icon;

public class CommonUIIconFactory extends SSAIconFactory
{
    public Icon getCheckBoxIcon()
    {
        if (s_checkBoxIcon == null)
        {
            s_checkBoxIcon = new CommonUICheckBoxIcon();
        }

        return s_checkBoxIcon;
    }

}
