package com.calravio.homepages.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.shortcutbar.ShortcutBar;
import com.calravio.webtop.client.shortcutbar.ShortcutGroupBar;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ShortcutForm extends AbstractFormWidget {
	private ShortcutGroupBar m_shortcutGroupBar;
	private ShortcutBar m_shortcutBar;
	/**
 	 * This the full constructor for ShortcutForm
 	 *
 	 * @param a_backend Backend instance that created this Form
	 * @param a_formCode setup code used to configure this Form
	 * @param a_title title of this Form
 	 */
	public ShortcutForm(Backend a_backend, String a_formCode, String a_title) {
		super(a_backend, a_formCode);
    setTitle(a_title);

		m_shortcutGroupBar = new ShortcutGroupBar(getFramework());
		m_shortcutBar = new ShortcutBar(getFramework(), m_shortcutGroupBar);
		add(m_shortcutGroupBar, BorderLayout.CENTER);
		// The single bar is added as an unnamed group; load and save go through the group bar.
		m_shortcutGroupBar.addGroup(null, m_shortcutBar);
    }
	
    protected void onSavePaneInHomePage(String a_homePageId) {
    	// Persists the shortcut groups under the home page the pane belongs to.
    	m_shortcutGroupBar.save();
    }
    
    protected void onLoadPaneInHomePage(final String a_homePageId) {
		Runnable r = new Runnable() {
			public void run() {
		    	// Settings key is the home page id joined to the form code, so the same form on
		    	// different home pages keeps separate shortcuts.
		    	m_shortcutGroupBar.load(a_homePageId, a_homePageId + "." + getFormCode());
			}};
		// Deferred to the event dispatch thread because loading changes Swing components.
		SwingUtilities.invokeLater(r);
    }

	/**
	 * Returns the title to be used for the tab
	 *
	 * @return String containing title
	 */
	public String getTitleForTab() {
		return getTitle();
	}
	
	/** 
	 * Returns title of object that is displayed at top of 
 	 * form.
	 *
	 * @return		title to display in header
	 */
	public String getTitleForHeader() {
		return getTitle();
	}
	
	public JPopupMenu createPopupMenu(Component clickedComponent) {
		// Right-clicking a shortcut gives that item's menu; anywhere else gives the bar's menu.
		if ( clickedComponent instanceof ShortcutItem ) {
			return ((ShortcutItem)clickedComponent).createPopupMenu();
		} else {
			return m_shortcutBar.createPopupMenu();
		}
	}
}
