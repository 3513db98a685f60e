/*
 * Check box embedded in a print menu item that stores a three-valued mode as Swing flags:
 * disabled, quick (selected) or advanced (not selected), each drawn with its own icon. Its parent
 * must be a CommonUIPrintFlowMenuItem, since the constructor and the handlers cast to that type.
 * Toggling the box fires the given Command through its action listener. Escape or Shift+Left
 * returns focus to the owner the parent recorded, and releasing the mouse on a disabled box clicks
 * the parent item and closes the enclosing popup.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class CommonUIPrintStateCheckBox extends JCheckBox implements KeyListener, MouseListener {

    private ImageIcon m_checkIcon; 
    private ImageIcon m_uncheckIcon; 
    private ImageIcon m_disabledIcon; 
    private JMenuItem m_parentItem; 
    private static final int INSETS = 2; 

    public CommonUIPrintStateCheckBox(Command command, String commandName, String commandState, JMenuItem parentItem) {
        m_parentItem = parentItem; 
        initializeImages();
        // The cast fails with ClassCastException for any other parent; commandName "print" and id
        // "pdf" give the name "print_mi_pdf_qflowItem".
        setName(commandName + "_mi_" + ((CommonUIPrintFlowMenuItem)m_parentItem).getCommandID() + "_qflowItem");
        setIcon(m_uncheckIcon);
        setSelectedIcon(m_checkIcon);
        setDisabledIcon(m_disabledIcon);
        // Starts hidden; the parent shows it when the mouse enters the enabled item.
        setVisible(false);
        setState(commandState);
        // A negative top margin of 2 pixels shifts the icon upward inside the box.
        setMargin(new Insets(-INSETS, 0, 0, 0));
        addActionListener(command);
        addKeyListener(this);
        this.addMouseListener(this);
    }

    private void initializeImages() {
        m_checkIcon = ResourceFactory.makeIcon("laf/icons/printFlowQuick.png");
        m_uncheckIcon = ResourceFactory.makeIcon("laf/icons/printFlowAdvanced.png");
        m_disabledIcon = ResourceFactory.makeIcon("laf/icons/printFlowDisabled.png");
    }

    /**
     * Calling equals on the literal makes a null state safe: null or any string other than
     * "disabled" or "quick" gives an enabled, unselected box, which reads back as "advanced".
     */
    public void setState(String state) {
        if ("disabled".equals(state)) {
            setSelected(false);
            setEnabled(false);
        } else {
            setEnabled(true);
            if ("quick".equals(state)) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }
    }

    public String getState() {
        if (!isEnabled()) {
            return "disabled";
        } else {
            if (isSelected()) {
                return "quick";
            } else {
                return "advanced";
            }
        }
    }

    public void keyPressed(KeyEvent event) {
    }

    public void keyReleased(KeyEvent event) {
        // By operator precedence this means Escape alone, or Shift+Left. Focus goes back to the
        // owner recorded by the parent's last menu key press, if any.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE || (event.isShiftDown()) && event.getKeyCode() == KeyEvent.VK_LEFT) {
            // Null when the parent has not yet seen a menu key press, in which case focus stays
            // where it is.
            if (((CommonUIPrintFlowMenuItem)m_parentItem).getComponentToFocus() != null) {
                ((CommonUIPrintFlowMenuItem)m_parentItem).getComponentToFocus().requestFocus(); 
            }
        }
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
        // Shades the parent with the look-and-feel hover color while the pointer is over the box;
        // mouseExited resets it to white.
        m_parentItem.setBackground(UIManager.getColor("MenuItem.mouseOverBack"));
        // Visibility flips on each enter and each exit instead of being set to a fixed value.
        if (!isVisible()) {
            setVisible(true);
        } else { 
            setVisible(false);
        }
    }

    public void mouseExited(MouseEvent event) {
        m_parentItem.setBackground(Color.WHITE);
        if (!isVisible()) {
            setVisible(true);
        } else { 
            setVisible(false);
        }
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
        // Only a disabled box reacts: the release is passed on to the parent item as a click, the
        // hover shading and box are cleared, and the popup holding the item is closed.
        if (!isEnabled()) {
            m_parentItem.doClick();
            m_parentItem.setBackground(Color.WHITE);  
            setVisible(false);
            
            // Null when the parent item is not inside a popup, so nothing is closed.
            JPopupMenu popupMenu = ((CommonUIPrintFlowMenuItem)m_parentItem).getParentPopup(); 
            if (popupMenu != null) {
                if (popupMenu.isVisible()) {
                    popupMenu.setVisible(false); 
                }
            }
        }
    }
}
