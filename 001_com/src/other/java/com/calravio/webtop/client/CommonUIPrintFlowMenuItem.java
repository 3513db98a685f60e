/*
 * Menu item for one print command that holds a check box at its trailing edge for switching the
 * command between quick and advanced modes, and shows a marker icon when it is the default print
 * command. The constructor sets the command id, builds the check box with this item as its parent,
 * and registers the item as its own menu-key and mouse listener. Hovering over the enabled item
 * shows the check box and leaving hides it. Shift+Right moves focus into the check box, and the
 * focus owner captured on each menu key press is what the check box later gives focus back to.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

public class CommonUIPrintFlowMenuItem extends JMenuItem implements MenuKeyListener, MouseListener {

    /**
     * Horizontal gap in pixels that the FlowLayout leaves around the check box; the vertical gap
     * below is zero so the check box does not add height to the item.
     */
    private static final int HGAP = 5;
    private static final int VGAP = 0;
    private CommonUIPrintStateCheckBox m_checkbox;
    private String m_commandID;
    private boolean m_defaultPrintCommand; 
    /**
     * Focus owner captured at the most recent menu key press; null until a key has been pressed,
     * and read by the check box to return focus.
     */
    private Component m_componentToFocus; 

    public CommonUIPrintFlowMenuItem(Command command, String commandName, String commandID, String text, boolean defaultPrintCommand, String state) {
        super(text);
        
        
        setCommandID(commandID);
        m_defaultPrintCommand = defaultPrintCommand; 
        // TRAILING alignment puts the added check box at the end of the item: the right side
        // left-to-right, the left side right-to-left.
        setLayout(new FlowLayout(FlowLayout.TRAILING, HGAP, VGAP));
        
        
        if (defaultPrintCommand) {
            // The icon is set only here, so a later call to setDefaultPrintCommand changes the
            // flag but not the icon.
            setIcon(ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png"));
        }
        
     
        // Must run after setCommandID, because the check box constructor reads getCommandID to
        // build its component name.
        builtQuickMode(command, commandName, state);
        addMenuKeyListener(this);
        this.addMouseListener(this);
    }
    
    /**
     * Removes every "form:" occurrence, so "form:print" is stored as "print"; a null id throws
     * NullPointerException at indexOf.
     */
    public void setCommandID(String commandID) {
        if (commandID.indexOf("form:") != -1) {
            commandID = commandID.replace("form:", "");
        }
        m_commandID = commandID;
    }
    
    public String getCommandID() {
        return m_commandID;
    }

    private void builtQuickMode(Command command, String commandName, String commandState) {
        m_checkbox = new CommonUIPrintStateCheckBox(command, commandName, commandState, this);
        this.add(m_checkbox);
    }

    /**
     * The check box maps its own enabled and selected flags to "disabled", "quick" or "advanced".
     */
    public String getQuickModeState() {
        return m_checkbox.getState();
    }

    public void setQuickModeState(String commandState) {
        m_checkbox.setState(commandState);
    }
    
    public boolean isDefaultPrintCommand() {
        return m_defaultPrintCommand;
    }

    public void setDefaultPrintCommand(boolean isDefaultPrintCommand) {
        this.m_defaultPrintCommand = isDefaultPrintCommand;
    }

    public void menuKeyTyped(MenuKeyEvent event) {
    }

    public void menuKeyPressed(MenuKeyEvent event) {
        // Captured before the shortcut test on every key press, so the check box knows where
        // Escape or Shift+Left should send focus.
        m_componentToFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();  
        // Acts only when Shift is held, the key is Right and this item is armed (highlighted) in
        // the menu.
        if (event.isShiftDown() && this.getModel().isArmed() && event.getKeyCode() == KeyEvent.VK_RIGHT) {
            m_checkbox.requestFocus();
        }  
    }

    public void menuKeyReleased(MenuKeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    /**
     * A disabled item never shows the check box on hover.
     */
    public void mouseEntered(MouseEvent event) {
        if (this.isEnabled()) {
            if (!m_checkbox.isVisible()) {
                m_checkbox.setVisible(true);
            } 
        }
    }

    public void mouseExited(MouseEvent event) {
        if (this.isEnabled()) {
            if (m_checkbox.isVisible()) {
                m_checkbox.setVisible(false);
            }
        }
    }

    public void mousePressed(MouseEvent event) {

    }

    /**
     * Unlike enter and exit, a release flips visibility whether or not the item is enabled.
     */
    public void mouseReleased(MouseEvent event) {
          if(m_checkbox.isVisible()) {
              m_checkbox.setVisible(false);
          } else {
              m_checkbox.setVisible(true);
          }
    }
    
    /**
     * Walks up the parent chain and returns the nearest JPopupMenu, or null when the item is not
     * inside one.
     */
    public JPopupMenu getParentPopup() { 
        if (getParent() != null) { 
            Component parent = getParent();
            while (parent != null) {
                if (parent instanceof JPopupMenu) {
                    return (JPopupMenu)parent;
                } else {
                    parent = parent.getParent();
                }
            }            
        }
        return null;
    }
    
    public Component getComponentToFocus() {
        return m_componentToFocus; 
    }

}
