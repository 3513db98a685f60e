/*
 * Shows a small, fixed-size internal frame with a text field pre-filled from the item's clean
 * text. On OK, the typed text goes to the item's refreshDescription. Enter and Escape in the field
 * run the same OK and cancel paths as the buttons.
 */
package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RenameShortcutItemDialog extends InternalFrame implements KeyListener
{
    private ShortcutItem m_item;

    private JTextField m_edit;

    public RenameShortcutItemDialog(Framework a_fw, ShortcutItem a_group)
    {
        super(a_fw);
        m_item = a_group;
        this.setTitle(getFramework().getResource("WT_SCP_POP_RENAME_SHORTCUT.text"));
        this.addOKButton();
        this.addCancelButton();
        construct();
    }

    private void construct()
    {
        JPanel content = new JPanel();
        content.add(new JLabel(getFramework().getResource("WT_SCP.descriptionlbl")));

        // The dialog registers itself as the field's key listener, so Enter and Escape are handled
        // while the field has focus.
        m_edit = JTextComponentCreator.createTextField(15);
        m_edit.setText(m_item.getCleanText());
        m_edit.addKeyListener(this);
        content.add(m_edit);

        getContentPane().add(content);
        pack();
        
        setResizable(false);
    }

    public boolean beforeOK()
    {
        try
        {
            // Any exception from the rename is only printed, and the method returns true in every
            // case, including when refreshDescription throws.
            m_item.refreshDescription(m_edit.getText());
        }
        catch(Exception e)
        {
			e.printStackTrace();
        }
        return true;
    }

	public void keyPressed(KeyEvent e)
	{
		switch(e.getKeyCode())
		{
		case KeyEvent.VK_ENTER:
			doOk();
			break;
		case KeyEvent.VK_ESCAPE:
			doCancel();
			break;
		}
	}

	public void keyReleased(KeyEvent e)
	{
		
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
