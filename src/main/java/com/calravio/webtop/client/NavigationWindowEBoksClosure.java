/*
 * When confirmed, shows or hides each top-level navigation node according to the matching
 * checkbox, and passes the content ids of unchecked boxes to the backend.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.dialogs.InternalFrame;

import java.util.Vector;

import javax.swing.JCheckBox;

class NavigationWindowEBoksClosure extends InternalFrame
{

    private final JCheckBox[] checkBoxes;
    private final NavigationWindowEBoks owner;

    NavigationWindowEBoksClosure( NavigationWindowEBoks owner, JCheckBox[] checkBoxes) 
    {
        super(owner.getFramework());
        this.owner = owner;
        
        this.checkBoxes = checkBoxes;
    }

    public boolean beforeOK() {
        
        // Apply visibility to the root nodes and collect the disabled groups
        Vector modules = new Vector();
        // Index i pairs checkbox i with root child i and content id i, so there must be no more
        // boxes than root children.
        for (int i=0; i<checkBoxes.length; i++) {    
          ((TreeNode)owner.m_navigationWindow.getRootNode().getChildAt(i)).setVisible(checkBoxes[i].isSelected());
          if (!checkBoxes[i].isSelected()) {
              modules.addElement(owner.m_eboksBackend.getContentId(i));
          }
        }
        // Runs even when every box is checked, and then passes an empty enumeration.
        owner.m_eboksBackend.disableEBoksGroups(modules.elements(), true);

        return true;
    }

 }
