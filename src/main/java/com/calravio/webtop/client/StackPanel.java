package com.calravio.webtop.client;

import com.calravio.webtop.client.toplevelmenu.CurrentAppsMenuItem;
import com.calravio.webtop.client.toplevelmenu.Ux3NavPanel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * The stack panel.  It shows one frame at a time and lets the user choose which one.
 * 
 */
public class StackPanel extends JPanel {
	/**
	 * Card names come from this counter, which only grows, so a name is never reused after a frame
	 * is removed.
	 */
	private int m_id = 0;
  /**
   * Keyed by the frame's hashCode, so two frames with equal hash codes would overwrite each
   * other's entry.
   */
  private HashMap<Integer,Object[]> m_idMap = new HashMap<Integer,Object[]>();  // frame hash code -> {card id, menu item}

  private JMenu m_currentAppsMenu;
	private Ux3NavPanel m_ux3NavPanel;

	public StackPanel() {
		setLayout(new CardLayout());
	}

	/**
	 * Add a new frame to the stack.  Frame is not shown until it is the active frame.
	 * @param a_frame the frame to add
	 */
	public void addFrame(final Workbook.UndockableFrame a_frame) {
		// Taken before the increment, so the first frame gets card "0", the next "1", and so on.
		final String idString = Integer.toString(m_id);
    a_frame.applyComponentOrientation(getComponentOrientation());
		super.add(a_frame, idString);
		JRadioButtonMenuItem item = new CurrentAppsMenuItem(a_frame.getTitle());
		item.applyComponentOrientation(m_currentAppsMenu.getComponentOrientation());
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
        showFrame(a_frame, true);
			}
		});
		item.setOpaque(false);
		m_currentAppsMenu.add(item);
		// Selecting once the item is in the menu makes the new frame's item the checked one and
		// sets Back and Forward; selecting does not fire the listener, so showFrame does not run.
		select(item);
    // The card id stored here must match the name the frame was added to the CardLayout under, or
    // showFrame shows nothing.
    m_idMap.put(new Integer(a_frame.hashCode()), new Object[] {idString, item});
		m_id++;
    // The menu only makes sense with a choice, so it stays disabled until at least two frames are
    // on the stack.
    m_currentAppsMenu.setEnabled(m_idMap.size() > 1);
    if(m_ux3NavPanel != null)
      m_ux3NavPanel.addFrame(a_frame);
	}
	
	/**
	 * Remove a frame from the stack.  If it was the active frame, then the new active frame is unknown.
	 * @param a_frame the frame to remove
	 */
	public void removeFrame(final Workbook.UndockableFrame a_frame) {
		// Throws NullPointerException if the frame was never added, since the map lookup returns
		// null.
		final JRadioButtonMenuItem item = (JRadioButtonMenuItem)m_idMap.get(a_frame.hashCode())[1];
		m_currentAppsMenu.remove(item);
		// Strips every listener, including the anonymous one from addFrame, so the item no longer
		// refers to the frame.
		while (item.getActionListeners().length > 0) {
			item.removeActionListener(item.getActionListeners()[0]);
		}
    m_idMap.remove(new Integer(a_frame.hashCode()));
		super.remove(a_frame);
    m_currentAppsMenu.setEnabled(m_idMap.size() > 1);
    if(m_ux3NavPanel != null)
      m_ux3NavPanel.removeFrame(a_frame);
	}

	/**
	 * Set the menu to be used for Current Applications.  There is one menu for the entire app.
	 * @param a_menu the new menu
	 */
	public void setCurrentAppsMenu(JMenu a_menu) {
		m_currentAppsMenu = a_menu;
		// Requires the menu to be non-null; with a nav panel present the menu is hidden and the
		// panel does the navigation.
		if(m_ux3NavPanel != null)
		    m_currentAppsMenu.setVisible(false);//hide it if we have a nav panel
	}

	/**
	 * Show the frame and select its item in the current apps menu.
	 * @param a_frame the frame to show
	 * @param a_selectTabPage true if the tab page should be selected
	 */
	public void showFrame(Workbook.UndockableFrame a_frame, boolean a_selectTabPage) {
		CardLayout cl = (CardLayout)getLayout();
    	// The frame must have been added through addFrame; otherwise the lookup yields null and
    	// this line throws.
    	String idString = (String) m_idMap.get(new Integer(a_frame.hashCode()))[0];
    	cl.show(this, idString);
    	JRadioButtonMenuItem item = (JRadioButtonMenuItem)m_idMap.get(new Integer(a_frame.hashCode()))[1];
    	select(item);
    	if (a_selectTabPage) {
    		a_frame.getTabPage().select();
    	}
    	if(m_ux3NavPanel != null)
    	      m_ux3NavPanel.selectFrame(a_frame);
	}

	/**
	 * Select a current apps menu item.  This also enable or disables the first two menu items for
	 * Back and Forward.
	 * @param a_item the item to select
	 */
	private void select(JRadioButtonMenuItem a_item) {
		// Walks all menu components, but only radio items are frames; the other entries are
		// skipped.
		for (int i = 0; i < m_currentAppsMenu.getMenuComponentCount(); i++) {
			Component item = m_currentAppsMenu.getMenuComponent(i);
			if (item instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem radio = (JRadioButtonMenuItem)item;
				radio.setSelected(item == a_item);
				if (item == a_item) {
					// The first two components are taken to be Back and Forward; Back is disabled
					// when the selected item sits at index 3, taken as the oldest frame.
					m_currentAppsMenu.getMenuComponent(0).setEnabled(i != 3);
					// Forward is disabled when the selected item is the last component, that is
					// the newest frame.
					m_currentAppsMenu.getMenuComponent(1).setEnabled(i != m_currentAppsMenu.getMenuComponentCount() - 1);
				}
			}
		}
	}

	/**
	 * Go back one frame in the stack.  This simulates the user selecting the most recently older frame.
	 */
	public void back() {
		// Tracks the last radio item seen before the selected one; if the selected item is the
		// first, nothing happens.
		JRadioButtonMenuItem prev = null;
		for (int i = 0; i < m_currentAppsMenu.getMenuComponentCount(); i++) {
			Component item = m_currentAppsMenu.getMenuComponent(i);
			if (item instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem radio = (JRadioButtonMenuItem)item;
				if (radio.isSelected() && (prev != null)) {
					// Clicking fires the item's listener, so the card, the menu and the nav panel
					// all update exactly as for a user choice.
					prev.doClick();
					return;
				}
				else {
					prev = radio;
				}
			}
		}
	}

	/**
	 * Go forward one frame in the stack.  This simulates the user selecting the most recently newer frame.
	 */
	public void forward() {
		// Set once the selected item is passed; the next radio item after it is the one clicked.
		// If the selected item is last, nothing happens.
		boolean next = false;
		for (int i = 0; i < m_currentAppsMenu.getMenuComponentCount(); i++) {
			Component item = m_currentAppsMenu.getMenuComponent(i);
			if (item instanceof JRadioButtonMenuItem) {
				JRadioButtonMenuItem radio = (JRadioButtonMenuItem)item;
				if(next) {
					radio.doClick();
					return;
				}
				else if (radio.isSelected()) {
					next = true;
				}
			}
		}
	}

	/**
	 * Set a new title for the given frame.  This is the title that the user can choose when in stack
	 * mode.
	 * @param a_frame the frame to retitle
	 * @param a_title the new title
	 * @param a_tooltip the tooltip text
	 */
	public void setTitle(Workbook.UndockableFrame a_frame, String a_title, String a_tooltip) {
    	JMenuItem item = (JMenuItem)m_idMap.get(new Integer(a_frame.hashCode()))[1];
	    item.setText(a_title);
	    if(m_ux3NavPanel != null) {
	      m_ux3NavPanel.setTitle(a_frame, a_title, a_tooltip);
	    }
	}

	/**
	 * Sets if the frame is hidable or not.
	 * @param a_frame the frame to hide or show
	 * @param a_hidable true if it should be hidable
	 */
	public void setHidable(final Workbook.UndockableFrame a_frame, boolean a_hidable) {
	    if(m_ux3NavPanel != null) {
	      m_ux3NavPanel.setHidable(a_frame, a_hidable);
	    }
	}

	/**
	 * Set the panel to be used when the currentapps menu is hidden.  This occurs when the
	 * UX3 UI is in use.
	 * @param a_panel the panel
	 */
	public void setUx3NavPanel(final Ux3NavPanel a_panel) {
		m_ux3NavPanel = a_panel;
	}
}
