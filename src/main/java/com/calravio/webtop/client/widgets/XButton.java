/*
 * Wraps a Swing button around a Command so that pressing the button fires the command, and the
 * button's label, enabled state and visibility follow that command. The constructor may swap the
 * given command for the root command resolved against the datasource, then registers that command
 * as the button's action listener and attaches this widget to it. setEnabled reads the stored
 * command on every call, and setVisible does too once it is set, so the command must be stored
 * before either runs after construction.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;

import javax.swing.JButton;

public class XButton extends XWidget
{
	Command m_command;
	
    public XButton(Framework a_fw, Command a_command )
    {
        this(a_fw, a_command, "", null);
    }
    
    public XButton(Framework a_fw, Command a_command, String a_fieldName, AbstractDatasource a_ds )
    {
        super(a_fw,a_fieldName,new JButton(),false);
        
        m_mainComponentUsesAllRemainingSpace = true;

        setOpaque(false);
        
        ((JButton)m_mainComponent).setText(a_command.getText()==null?"":a_command.getText());
        // The widget label copies the button text, so a command with null text gives an empty
        // label rather than null.
        setLabel(((JButton)m_mainComponent).getText());
        // The text comes from the command as passed in, before it may be replaced by its root
        // command; the listener registration and widget attachment below use the root.
        a_command = determineRootCommand(a_command, a_ds);
        m_command = a_command;
        ((JButton)m_mainComponent).addActionListener(a_command);
        a_command.attachWidget( this );
        ((JButton)m_mainComponent).addKeyListener(this);
    }

    public void customize(boolean a_depOnParent, ICustomizeHandler a_handler, boolean a_initialHidden){
        super.customize(a_depOnParent, a_handler, a_initialHidden);
        setVisible(true);
        // Passing false here does not force the button off: the override below ignores its
        // argument and takes the command's own enabled state.
        setEnabled(false);
    }
    
    public void setEnabled(boolean enabled)
    {
        // The argument is ignored; both the inner button and the widget take the command's enabled
        // state, so enablement changes only through the command.
        m_mainComponent.setEnabled( m_command.isEnabled() );
        super.setEnabled(m_command.isEnabled());
    }

    public void setReadOnly(boolean readonly)
    {
    }

    @Override
    public void setVisible(boolean a_visible)
    {
        // While a customize handler is set, the button is shown whatever the field or command
        // state.
        if (m_customize != null)
        {
            a_visible = true;
        }
        else
        {
            boolean fieldVisible = a_visible;
            boolean commandVisible = a_visible;
            boolean commandEnabled = true;
            
            AbstractDatasource.Field field = getField();

            if (field != null)
            {
                fieldVisible = field.isVisible();
            }
            
            if (m_command != null)
            {
                commandVisible = m_command.isVisible();
                commandEnabled = m_command.isEnabled();
            }
            
            // A visible field shows the button whenever the command is visible; a hidden field
            // also needs the command enabled. Example: field hidden, command visible but disabled
            // gives false.
            if (fieldVisible)
            {
                a_visible = commandVisible;
            } 
            else
            {
                a_visible = commandVisible && commandEnabled;
            }
        }
        
        super.setVisible(a_visible);
    }
    
    @Override
    public boolean isHideable()
    {
        return false;
    }
    
    public String getCommandId()
    {
        return m_command.getId();
    }
    
    @Override
    protected void visibilityChanged(boolean a_visible)
    {
        // Reports by command id rather than field name, and needs m_customize to be set when
        // visibility changes.
        m_customize.commandVisibilityChanged(getCommandId(),a_visible);        
    }

    public boolean canBeFocusedIfEnabled()
    {       
        return isVisible();
    }

	public int getLeftMargin() {
		return 2;
	}
	
	public int getRightMargin() {
		return 2;
	}
}
