/*
 * An ImageButton that carries an id string and a use-icon flag. Both are set when the button is
 * built and read back through getters, and the constructors mirror ImageButton's forms with and
 * without an icon.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;

import javax.swing.Icon;

public class IdentifiableImageButton extends ImageButton
{
    private String id;
    /**
     * Stays false unless one of the two constructors taking a_useIcon sets it.
     */
    private boolean m_useIcon = false;
    
    public IdentifiableImageButton(Framework framework, String id)
    {
        super(framework);
        this.id = id;
    }
    
    public IdentifiableImageButton(Framework framework, String id, boolean a_useIcon) {
        super(framework);
        this.id = id;
        m_useIcon  = a_useIcon;
    }


    public IdentifiableImageButton(Framework framework, String id, Icon icon)
    {
        super(framework, icon);
        this.id = id;
    }
    
    public IdentifiableImageButton(Framework framework, String id, Icon icon, boolean a_useIcon) {
        super(framework, icon);
        this.id = id;
        m_useIcon  = a_useIcon;
    }

    public String getId()
    {
        return id;
    }

    public boolean isUseIcon() {
        return m_useIcon;
    }
}
