/*
 * Shows a modal dialog that sets up one homepage pane of the kind fixed by the prefix pair passed
 * in (workload, alert or report) and starts it when the user confirms. Choosing a backend runs
 * updateBackendSelected, which for backends with predefined panes ticks the checkbox and so runs
 * updatePredefinedCheckBoxSelected. That method fetches the pane list on the response handle
 * thread, refills the pane combo box and ends in updatePredefinedItemSelected, which copies the
 * chosen pane's name and function into the title and list fields. On OK, afterOk rejects an id
 * already stored in the user context and otherwise starts the "homepages" application.
 */
package com.calravio.homepages.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class WorkLoadSettings extends InternalFrame implements ActionListener
{
	/**
	 * Each pair holds a resource key prefix at index 0, also sent to the backend when fetching
	 * predefined panes, and an application id prefix at index 1, used by afterOk.
	 */
	public static final String[] TYPE_WORKLOAD = {"HOMEPAGE_WORKLOAD", "workload"};
	public static final String[] TYPE_ALERT = {"HOMEPAGE_ALERT", "alert"};
	public static final String[] TYPE_REPORT = {"HOMEPAGE_REPORT", "report"};
	
	private JComboBox m_backends;
	private JTextField m_list;
	private JTextField m_title;
	private String[] m_prefix;
	private DockingManager m_dockingManager;
	private HomePageForm m_homePageForm;
	private JCheckBox m_predefinedCheckbox;
	private JComboBox m_predefinedItems;
	/**
	 * Reply from the backend's getPredefinedHomepagePanes, written on the response handle thread
	 * and read by updatePredefinedItemSelected; its children line up with the pane combo box
	 * entries.
	 */
	protected XMLElement m_predefinedList;

	public WorkLoadSettings(Framework a_fw, DockingManager a_manager, HomePageForm a_homePageForm, String a_title, String a_backend, String a_list, String[] a_typePrefix)
	{
		super(a_fw);
		
		m_prefix = a_typePrefix;
		setTitle(getFramework().getResource(m_prefix[0] + ".title"));
		
		m_dockingManager = a_manager;
		m_homePageForm = a_homePageForm;
		
		XGroup group = new XGroup(getFramework(), 5, 2, false, false, "");
		group.addItem(new JLabel(getFramework().getResource("HOMEPAGE_SETTINGS_PLUGIN.label")),0,0,1,1);
		
	    // A JComboBox selects the first item added, so the first backend stays selected unless one
	    // has the id "erp"; if several do, the last one wins.
	    m_backends = new JComboBox();
		//add the available backends
		for(int i = 0; i < getFramework().getAvailableBackends().length; i++)
		{
		  AbstractBackend backend = getFramework().getAvailableBackends()[i];
		  m_backends.addItem(backend);
		  
		  if(backend.getId().equals("erp"))
		  {
			  m_backends.setSelectedIndex(i);
		  }
		}
		
		// The listener is attached only after the combo box is filled, because adding items fires
		// action events while m_predefinedCheckbox is still null.
		m_backends.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateBackendSelected();
			}
		});
		
		m_predefinedCheckbox = new JCheckBox(getFramework().getResource(m_prefix[0] + ".predefined"),true);
		m_predefinedCheckbox.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updatePredefinedCheckBoxSelected();
			}
		});
		group.addItem(m_predefinedCheckbox, 1, 0, 1, 1);
		
		m_predefinedItems = new JComboBox();
		m_predefinedItems.setPreferredSize(new Dimension(200, m_predefinedItems.getPreferredSize().height));
		// removeAllItems and addItem also fire this listener, so updatePredefinedItemSelected runs
		// during every refill, at times with no item selected.
		m_predefinedItems.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updatePredefinedItemSelected();
			}
		});
		group.addItem(m_predefinedItems, 1, 1, 1, 1); 

		group.addItem(new JLabel(getFramework().getResource("HOMEPAGE_SETTINGS_TITLE.label")),2,0,1,1);
		
		group.addItem(new JLabel(getFramework().getResource(m_prefix[0] + ".list")),3,0,1,1);
		
		m_title = JTextComponentCreator.createTextField();
		m_title.setColumns(30);
		m_title.setText(a_title);
		
		m_list = JTextComponentCreator.createTextField();
		m_list.setColumns(30);
		m_list.setText(a_list);
		
		group.addItem(m_backends, 0, 1, 1, 1);
		group.addItem(m_title,2,1,1,1);
		group.addItem(m_list,3,1,1,1);

		setContent(group);
	
		addOKButton();
		addCancelButton();
		
		// Called once by hand because the constructor never changes the selection after the
		// listener is attached.
		updateBackendSelected();
		
		showModal();
	}
	
	/**
	 * A backend with predefined panes forces the checkbox on and reloads the list; any other
	 * backend empties and disables both predefined controls.
	 */
	protected void updateBackendSelected()
	{
		
		if(((AbstractBackend)m_backends.getSelectedItem()).supportsPredefinedHomepagePanes())
		{
			m_predefinedCheckbox.setEnabled(true);
			m_predefinedItems.setEnabled(true);
			m_predefinedCheckbox.setSelected(true);
			updatePredefinedCheckBoxSelected();
		}
		else
		{
			m_predefinedCheckbox.setEnabled(false);
			m_predefinedCheckbox.setSelected(false);
			m_predefinedItems.setEnabled(false);
			m_predefinedItems.removeAllItems();
		}
	}

	/**
	 * When the checkbox is ticked, the list field is locked so its value comes only from the
	 * chosen pane; unticking unlocks it but keeps the text it holds.
	 */
	protected void updatePredefinedItemSelected()
	{
    	if(m_predefinedCheckbox.isSelected())
    	{
    		m_list.setEnabled(false);
    		if(m_predefinedList != null && m_predefinedItems.getSelectedIndex() >= 0)
    		{
				// The combo box index matches the child index only if every child has a "name"
				// element; with no pane selected (the list emptied for a refill) the fields are
				// cleared.
				XMLElement pane = (XMLElement)m_predefinedList.getChildren().get(m_predefinedItems.getSelectedIndex());
				m_title.setText(pane.getElement("name").getContent());
				m_list.setText(pane.getElement("function").getContent());
    		}
    		else
    		{
    			m_title.setText("");
    			m_list.setText("");
    		}
    	}
    	else
    	{
    		m_list.setEnabled(true);
    	} 		
	}

	/**
	 * Ticking schedules the fetch and refill; unticking empties the combo box and then unlocks the
	 * list field through updatePredefinedItemSelected.
	 */
	protected void updatePredefinedCheckBoxSelected()
	{
    	if(m_predefinedCheckbox.isSelected())
    	{
			m_predefinedItems.setEnabled(true);
			// call backend for get the predefined list
			Runnable r = new Runnable(){
				@Override
				public void run()
				{
					// Runs on the response handle thread, not on the AWT thread, so the backend
					// call does not hold up the dialog.
					m_predefinedList = ((AbstractBackend) m_backends.getSelectedItem()).getPredefinedHomepagePanes(m_prefix[0]);
					if(m_predefinedList != null)
					{
						// Only children named "name" (in any case) become entries; a null reply
						// leaves the old entries in place.
						m_predefinedItems.removeAllItems();
			    		Enumeration e = m_predefinedList.getChildren().elements();
			    		while(e.hasMoreElements())
			    		{
			    			XMLElement item = (XMLElement)e.nextElement();
			    			Enumeration e2 = item.getChildren().elements();
			    			while(e2.hasMoreElements())
			    			{
			    				XMLElement element = (XMLElement)e2.nextElement();
			    				if("name".equalsIgnoreCase(element.getName()))
			    				{
			    					m_predefinedItems.addItem(element.getContent());
			    				}
			    			}
			    		}
					}
					// Called after the refill so the fields show the first pane, or are cleared
					// when the list came back empty.
					updatePredefinedItemSelected();
				}
			};
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    	}
    	else
    	{
    		m_predefinedItems.removeAllItems();
    		m_predefinedItems.setEnabled(false);
    		updatePredefinedItemSelected();
    	}
	}

	
	@Override
	public boolean afterOk()
	{
		//Find out if the ID is already used
		UserContext uc = UserContext.getInstance(getFramework().getCommLib());
		
		// The id is "shortcuts" + form code + "." + type resource + "." + list text, so form code
		// "F", type "T" and list "L" give "shortcutsF.T.L".
		String wucComponent = "shortcuts" + m_homePageForm.getFormCode();
		wucComponent+="." + getFramework().getResource(m_prefix[0] + ".type") + ".";
		wucComponent+=m_list.getText();
		
		// Any existing element under this id counts as a duplicate, and afterOk returns false
		// without starting anything.
		if(uc.getWUCElement("webtop","framework",wucComponent)!=null)
		{
			ModalDialog.showError(getFramework(),getFramework().getResource("HOMEPAGE_SETTINGS_PLUGIN.idExists"));
			return false;
		}
		
		Hashtable props = new Hashtable();
		props.put("dockingManager", m_dockingManager);
		props.put("title", m_title.getText());

		// For TYPE_WORKLOAD with backend "erp" and list "L" the application id is
		// "workload.erp.L"; the title and docking manager travel in the property table.
		getFramework().startApplication("homepages",
				m_prefix[1] + "." + ((AbstractBackend)m_backends.getSelectedItem()).getId() + "." + m_list.getText(), props);

		return true;
	}
}
