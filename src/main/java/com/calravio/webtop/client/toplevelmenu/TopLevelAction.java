package com.calravio.webtop.client.toplevelmenu;

import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.trusted.SystemUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

public class TopLevelAction implements ActionListener
{
    private TreeNode m_treeNode;

    public TopLevelAction(TreeNode treeNode)
    {
        m_treeNode = treeNode;
    }

    public void actionPerformed(ActionEvent e)
    {
        // for mac we use the SHIFT key for opening floating
        // for other systems we use the CTRL key for the same
        if ((SystemUtil.isMacOS()) && ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0)
            || (!SystemUtil.isMacOS()) && ((e.getModifiers() & InputEvent.CTRL_MASK) != 0))
        {
            // The "floating" param is written on every action, true or false, and always before
            // onAction, so the node reads the mode of this click.
            m_treeNode.addParam("floating", "true");
        }
        else
        {
            m_treeNode.addParam("floating", "false"); // normal action
        }
        m_treeNode.onAction();
    }
}
