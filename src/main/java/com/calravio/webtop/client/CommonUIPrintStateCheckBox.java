/*
 * Shows a three-state print-flow toggle inside a print-flow menu item. The state string is kept
 * only as the enabled and selected flags, so setState and getState translate between them, and the
 * quick, advanced and disabled icons follow from those flags. The box starts hidden and flips its
 * visibility on each mouse enter and exit while tinting the parent item. A release on a disabled
 * box acts as a click on the parent item and closes its popup, and Escape or Shift+Left hands
 * focus to a component the parent item supplies.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Component;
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

/**
 * A custom extension for CommonUIPrintFlowMenuItem keeps responsible for showing and manipulating
 * state checkbox.
 */
public class CommonUIPrintStateCheckBox extends JCheckBox implements KeyListener, MouseListener {

    private ImageIcon m_checkIcon;

    private ImageIcon m_uncheckIcon;

    private ImageIcon m_disabledIcon;

    private JMenuItem m_parentItem;

    private static final int INSETS = 2;

    /**
     * Constructor
     * 
     * @param a_state "disabled", "quick" or any other value for the advanced state
     */
    public CommonUIPrintStateCheckBox(Command cmd, String testId, String a_state, JMenuItem a_item) {

        // The parent must be a CommonUIPrintFlowMenuItem; the cast on the next line and those in
        // the key and mouse handlers fail otherwise.
        m_parentItem = a_item;
        // Icons are loaded before the setIcon calls below, which would otherwise receive null.
        initializeImages();
        setName(testId + "_mi_" + ((CommonUIPrintFlowMenuItem) a_item).getCommandID() + "_qflowItem");

        setIcon(m_uncheckIcon);
        setSelectedIcon(m_checkIcon);
        setDisabledIcon(m_disabledIcon);
        setVisible(false);
        setState(a_state);
        // The negative top margin lifts the icon by INSETS pixels inside the box.
        setMargin(new Insets(-INSETS, 0, 0, 0));
        addActionListener(cmd);
        addKeyListener(this);
        addMouseListener(this);
    }

    /**
     * initializeImages - Load all the icon images that you need for this component
     */
    private void initializeImages() {
        m_checkIcon = ResourceFactory.makeIcon("laf/icons/printFlowQuick.png");
        m_uncheckIcon = ResourceFactory.makeIcon("laf/icons/printFlowAdvanced.png");
        m_disabledIcon = ResourceFactory.makeIcon("laf/icons/printFlowDisabled.png");
    }

    /**
     * Any value other than "disabled" or "quick", null included, gives the advanced state: enabled
     * and unselected, so getState then returns "advanced".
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

    /**
     * The enabled check comes first, so a disabled box reports "disabled" whatever its selection.
     */
    public String getState() {
        if (!isEnabled()) {
            return "disabled";
        }
        if (isSelected()) {
            return "quick";
        }
        return "advanced";
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent e) {

    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent e) {

    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent e) {
        // Either key combination moves focus out; nothing happens when the parent item offers no
        // component.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE || (e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_LEFT)) {
            Component c = ((CommonUIPrintFlowMenuItem) m_parentItem).getComponentToFocus();
            if (c != null) {
                c.requestFocusInWindow();
            }
        }

    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {
        // Only a disabled box forwards the release; an enabled one is toggled by JCheckBox and
        // fires the command registered as its action listener.
        if (!isEnabled()) {
            m_parentItem.doClick();
            m_parentItem.setBackground(Color.WHITE);
            this.setVisible(false);
            JPopupMenu popup = ((CommonUIPrintFlowMenuItem) m_parentItem).getParentPopup();
            if (popup != null && popup.isVisible()) {
                popup.setVisible(false);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        // Visibility is flipped, not set: starting hidden, an enter shows the box and the matching
        // exit hides it again.
        m_parentItem.setBackground(UIManager.getColor("MenuItem.mouseOverBack"));
        if (!isVisible()) {
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
    }

    public void mouseExited(MouseEvent e) {
        m_parentItem.setBackground(Color.WHITE);
        if (!isVisible()) {
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
    }

}
