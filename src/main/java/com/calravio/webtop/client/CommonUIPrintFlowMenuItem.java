/*
 * Menu item for a command that can carry a trailing check box for a quick-mode state; the box
 * shows while the pointer is over the item and can be reached by Shift+Right. The item listens to
 * its own menu keys and mouse events, remembers which component held focus at the last key press,
 * and marks the default command with an icon. setQuickModeCommand must be called before the state
 * accessors or any mouse event, since these use the check box directly.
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
	private CommonUIPrintStateCheckBox m_checkbox;
	private String m_commandID;
	private boolean m_defaultCommand;
	private Component m_componentToFocus;
	
	public CommonUIPrintFlowMenuItem(String a_id, String a_label, boolean a_defaultCommand) {
		super(a_label);
		
		setCommandID(a_id);
		m_defaultCommand = a_defaultCommand;
		// The trailing flow layout places the check box at the end of the item, after the label.
		setLayout(new FlowLayout(FlowLayout.TRAILING, 5, 0));
		if (a_defaultCommand)
			setIcon(ResourceFactory.makeIcon("laf/icons/icon_currentsession_8x8.png"));
		
		addMenuKeyListener(this);
		addMouseListener(this);
	}
	
	public void setQuickModeCommand(Command cmd, String testId, String a_quickState) {
		m_checkbox = new CommonUIPrintStateCheckBox(cmd,testId,a_quickState,this);
		add(m_checkbox);
	}
	
	/**
	 * Removes every "form:" occurrence, so "form:print" is stored as "print".
	 */
	public void setCommandID(String id){
		if (id.indexOf("form:") != -1){
			id = id.replace("form:", "");
		}		
		m_commandID = id;
	}
	
	public String getCommandID() {
		return m_commandID;
	}
	
	public String getQuickModeState() {
		return m_checkbox.getState();
	}
	
	public void setQuickModeState(String state){
		m_checkbox.setState(state);
	}

	public boolean isDefaultCommand() {
		return m_defaultCommand;
	}

	public void setDefaultCommand(boolean a_defaultCommand) {
		m_defaultCommand = a_defaultCommand;
	}

	public void menuKeyTyped(MenuKeyEvent e) {
	}

	/**
	 * The focus owner is saved on every key press before any focus change, so getComponentToFocus
	 * can return it later; Shift+Right on the highlighted item moves focus into the check box.
	 */
	public void menuKeyPressed(MenuKeyEvent e) {
		m_componentToFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		
		if (e.isShiftDown() && getModel().isArmed() && e.getKeyCode() == KeyEvent.VK_RIGHT) {
			m_checkbox.requestFocusInWindow();
		}
	}
	
	/**
	 * Walks up the parent chain to the nearest enclosing popup menu, or returns null if there is
	 * none.
	 */
	public JPopupMenu getParentPopup(){
		if(getParent() != null){
			Component comp = getParent();
			while( comp != null){
				if(comp instanceof JPopupMenu)
					return (JPopupMenu)comp;
				else{
					comp = comp.getParent();
				}
			}
		}
		return null;
	}
	
	public Component getComponentToFocus() {
		return m_componentToFocus;
	}

	public void menuKeyReleased(MenuKeyEvent e) {
	}
	
	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	/**
	 * The check box shows while the pointer is over an enabled item and hides when it leaves; a
	 * release toggles its visibility either way.
	 */
	public void mouseEntered(MouseEvent e) {
		if (isEnabled() && !m_checkbox.isVisible())
			m_checkbox.setVisible(true);
	}

	public void mouseExited(MouseEvent e) {
		if (isEnabled() && m_checkbox.isVisible())
			m_checkbox.setVisible(false);
	}

	public void mouseReleased(MouseEvent e) {
		if (m_checkbox.isVisible())
			m_checkbox.setVisible(false);
		else
			m_checkbox.setVisible(true);
	}
}
