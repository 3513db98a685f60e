/*
 * Modal dialog that collects an id and a title for a new shortcut pane in a homepage. The
 * constructor lays out two labelled text fields prefilled from its arguments, adds OK and Cancel,
 * and shows itself modally. beforeOK rejects an id already present in the user context. afterOk
 * then starts the "homepages" shortcut application with the docking manager and title, and stores
 * group 0 as the new pane's active group.
 */
package com.calravio.homepages.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ShortcutSettings extends InternalFrame {
	private JTextField m_id;
	private JTextField m_title;
	private DockingManager m_dockingManager;
	private HomePageForm m_homePageForm;
	
	public ShortcutSettings(Framework a_fw, DockingManager a_manager, HomePageForm a_homePageForm, String a_id, String a_title) {
		super(a_fw);
		setTitle(a_fw.getResource("WT_HOMEPAGE.shortcut"));
		m_dockingManager = a_manager;
		m_homePageForm = a_homePageForm;
		
		XGroup group = new XGroup(getFramework(), 2, 2, false, false, "");
		
		group.addItem(new JLabel(getFramework().getResource("WT_HOMEPAGE.id")), 0, 0, 1, 1);
		group.addItem(new JLabel(getFramework().getResource("WT_HOMEPAGE.title")), 1, 0, 1, 1);
		
		m_id = JTextComponentCreator.createTextField();
		m_id.setColumns(30);
		m_id.setText(a_id);
		
		m_title = JTextComponentCreator.createTextField();
		m_title.setColumns(30);
		m_title.setText(a_title);
		
		group.addItem(m_id, 0, 1, 1, 1);
		group.addItem(m_title, 1, 1, 1, 1);
		
		setContent(group);
		
		addOKButton();
		addCancelButton();
		showModal();
	}
	
	public boolean beforeOK() {
		UserContext uc = UserContext.getInstance(getFramework().getCommLib());
		// The key is "shortcuts", the homepage form code, ".shortcut." and the id; for example,
		// form code "hp1" and id "sales" give "shortcutshp1.shortcut.sales". afterOk writes under
		// the same key.
		if (uc.getWUCElement("webtop", "shortcuts" + m_homePageForm.getFormCode() + ".shortcut." + m_id.getText()) != null) {
			ModalDialog.showError(getFramework(), getFramework().getResource("WT_HOMEPAGE.idexists"));
			return false;
		}
		return true;
	}
	
	public boolean afterOk() {
		Hashtable props = new Hashtable();
		props.put("dockingManager", m_dockingManager);
		props.put("title", m_title.getText());
		getFramework().startApplication("homepages", "shortcut." + m_id.getText(), props);
		
		// Store the active group of the new shortcut pane
		UserContext uc = UserContext.getInstance(getFramework().getCommLib());
		uc.setWUCValue("webtop", "shortcuts" + m_homePageForm.getFormCode() + ".shortcut." + m_id.getText(), "shortcutpane", "activegroup", "0");
		
		return true;
	}
}
