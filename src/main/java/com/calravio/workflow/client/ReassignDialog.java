/*
 * Lets the user pick users for reassigning one workflow activity. A group combo box and that
 * group's user list sit on the left, arrow buttons in the middle and the assigned users on the
 * right. Group names come from the XML given to the constructor. Choosing a group, by action or
 * Enter, asks WorkflowDataServlet for that group's users and replaces the left list with the
 * reply. The three list models are shared by the key listeners, buttons and server callbacks.
 * Users move between the two lists until afterOk sends the assigned names with the activity id and
 * later refreshes the worklist.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ReassignDialog extends InternalFrame
{
	/**
	 * Group names parsed in parseGroupXML; its selected item is what onSelectGroup sends as
	 * group.id.
	 */
	DefaultComboBoxModel m_groupsModel = new DefaultComboBoxModel();
	/**
	 * Users of the current group; cleared and refilled by each getUsersOfGroup reply, and also
	 * receives users moved back from the assigned list.
	 */
	DefaultListModel m_groupUsersModel = new DefaultListModel();
	/**
	 * Users chosen for the activity; afterOk reads it in list order to build the user.0, user.1,
	 * ... arguments.
	 */
	DefaultListModel m_assignedUsersModel = new DefaultListModel();

	JComboBox m_groups;
	JList m_groupUsers;
	JList m_assignedUsers;
	/**
	 * Sent as activity.id in the reassignActivity request.
	 */
	String m_activityId;

	private static final String	ELEM_USERGROUPLIST			= "USERGROUPLIST";
	private static final String	ELEM_USERGROUP				= "GROUP";
	private static final String	ELEM_GROUPUSERLIST			= "GROUPUSERLIST";
	private static final String	ELEM_USER					= "USER";
	private static final String	ATTR_GROUPNAME				= "GROUPNAME";
	private static final String	ATTR_NAME					= "NAME";

	/**
	 * Same as the other constructor, using the Framework from Framework.getInstance().
	 */
	public ReassignDialog(String a_groupsXML, String a_activityId)
	{
		this(Framework.getInstance(), a_groupsXML, a_activityId);
	}

	public ReassignDialog(Framework a_fw, String a_groupsXML, String a_activityId)
	{
		super(a_fw);
		m_activityId = a_activityId;
		
		JPanel content = new JPanel();
		content.setLayout(new FixedBoxLayout(content, BoxLayout.LINE_AXIS));

		JPanel leftPart = new JPanel();
		leftPart.setLayout(new FixedBoxLayout(leftPart, BoxLayout.PAGE_AXIS));
		JLabel groupsLabel = new JLabel(getFramework().getResource("REASSIGN.Groups"));
		groupsLabel.setAlignmentX(0);
		m_groups = new JComboBox(m_groupsModel);
		m_groups.setPreferredSize(new Dimension(200, 20));
		m_groups.setAlignmentX(0);
		m_groups.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onSelectGroup();				
			}
		});
		m_groups.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// Only a bare Enter is handled, so Enter with Alt, Ctrl or Shift keeps its normal
				// behaviour; after loading the users, focus moves on from the combo box.
				if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					onSelectGroup();
					m_groups.transferFocus();
					e.consume();
				}				
			}
		});
		JLabel groupUsersLabel = new JLabel(getFramework().getResource("REASSIGN.Users"));
		groupUsersLabel.setAlignmentX(0);
		m_groupUsers = new JList(m_groupUsersModel);
		// Multiple selection lets several users be moved by one button press or Enter.
		m_groupUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_groupUsers.setVisibleRowCount(10);
		m_groupUsers.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					assignUser();
					e.consume();
				}
			}
		});
		JScrollPane groupUsersScrollPane = new JScrollPane(m_groupUsers);
		groupUsersScrollPane.setPreferredSize(new Dimension(200, 200));
		groupUsersScrollPane.setAlignmentX(0);
		leftPart.add(groupsLabel);
		leftPart.add(m_groups);
		leftPart.add(groupUsersLabel);
		leftPart.add(groupUsersScrollPane);

		JPanel assignButtons = new JPanel();
		assignButtons.setLayout(new FixedBoxLayout(assignButtons, BoxLayout.PAGE_AXIS));
		// The left arrow moves selected assigned users back to the group list; the right arrow
		// below assigns selected group users.
		ImageButton deAssignButton = new ImageButton(a_fw, ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif"));
		deAssignButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif"));
		deAssignButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeAssignedUser();	
			}
		});
		ImageButton assignButton = new ImageButton(a_fw, ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif"));
		assignButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif"));
		assignButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				assignUser();				
			}
		});
		assignButtons.add(deAssignButton);
		assignButtons.add(assignButton);

		JPanel assignedPart = new JPanel();
		assignedPart.setLayout(new FixedBoxLayout(assignedPart, BoxLayout.PAGE_AXIS));
		JLabel assignedLabel = new JLabel(getFramework().getResource("REASSIGN.Assigned"));
		assignedLabel.setAlignmentX(0);
		m_assignedUsers = new JList(m_assignedUsersModel);
		m_assignedUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane assignedScrollPane = new JScrollPane(m_assignedUsers);
		assignedScrollPane.setPreferredSize(new Dimension(200, 200));
		assignedScrollPane.setAlignmentX(0);
		m_assignedUsers.setVisibleRowCount(10);
		m_assignedUsers.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					removeAssignedUser();
					e.consume();
				}
			}
		});
		assignedPart.add(assignedLabel);
		assignedPart.add(assignedScrollPane);

		content.add(leftPart);
		// Fixed 10-pixel gaps between the three columns and after the last one.
		content.add(Box.createRigidArea(new Dimension(10, 10)));
		content.add(assignButtons);
		content.add(Box.createRigidArea(new Dimension(10, 10)));
		content.add(assignedPart);
		content.add(Box.createRigidArea(new Dimension(10, 10)));

		setContent(content);
		addOKButton();
		addCancelButton();
		setTitle(getFramework().getResource("REASSIGN.Title"));

		// Runs after the combo box listener is attached; in Swing, adding a non-null first name to
		// the empty model selects it and fires the action listener, so the first group's users are
		// requested while the dialog is built.
		parseGroupXML(a_groupsXML);		
	}

	/**
	 * Mirror of assignUser: moves the selected assigned users to the end of the group user list.
	 */
	private void removeAssignedUser()
	{
		int[] selected = m_assignedUsers.getSelectedIndices();
		// Indices are processed from highest to lowest so a removal never shifts an index still to
		// be handled; with {1,3} selected, removing 3 first leaves 1 valid, whereas removing 1
		// first would turn the old 3 into 2. As a result, the users are appended in reverse order.
		for(int i = selected.length - 1; i >= 0; i--)
		{
			if(selected[i] >= 0)
			{
				String user = (String)m_assignedUsersModel.elementAt(selected[i]);
				m_assignedUsersModel.removeElementAt(selected[i]);
				m_groupUsersModel.addElement(user);
				// Selects each newly appended user in turn, so after the loop only the last one
				// moved stays selected.
				m_groupUsers.setSelectedIndex(m_groupUsersModel.getSize()-1);
			}
		}
	}
	
	/**
	 * Moves the selected group users to the end of the assigned list, using the same reverse walk
	 * as removeAssignedUser and leaving only the last one moved selected.
	 */
	private void assignUser()
	{
		int[] selected = m_groupUsers.getSelectedIndices();
		for(int i = selected.length - 1; i >= 0; i--)
		{
			if(selected[i] >= 0)
			{
				String user = (String)m_groupUsersModel.elementAt(selected[i]);
				m_groupUsersModel.removeElementAt(selected[i]);
				m_assignedUsersModel.addElement(user);
				m_assignedUsers.setSelectedIndex(m_assignedUsersModel.getSize()-1);
			}
		}		
	}
	
	/**
	 * Parse the XML with the groups
	 * 
	 * @param a_groupsXML
	 */
	private void parseGroupXML(String a_groupsXML)
	{
		XMLElement xmlUserGroupList = new XMLElement();
		xmlUserGroupList.parseString(a_groupsXML);

		// Each direct child of the parsed root adds its NAME attribute as one group, whatever the
		// child's element name. Names are appended without clearing the model; the constructor is
		// the only caller.
		Enumeration groupsEnum = xmlUserGroupList.enumerateChildren();
		if(!groupsEnum.hasMoreElements())
			return;

		while(groupsEnum.hasMoreElements())
		{
			XMLElement elt = (XMLElement)groupsEnum.nextElement();
			String group = elt.getStringAttribute(ATTR_NAME);
			m_groupsModel.addElement(group);
		}		
	}
	
	/**
	 * Parse the XML for the group users
	 * 
	 * @param a_groupUsersXML
	 */
	private void parseUsersOfGroupXML(String a_groupUsersXML)
	{
		// Clearing first makes a group switch replace the list instead of appending to it; this
		// runs inside the reply callback of onSelectGroup.
		m_groupUsersModel.removeAllElements();
		
		XMLElement xmlUsers = new XMLElement();
		xmlUsers.parseString(a_groupUsersXML);

		Enumeration usersEnum = xmlUsers.enumerateChildren();
		if(!usersEnum.hasMoreElements())
			return;

		while(usersEnum.hasMoreElements())
		{
			XMLElement elt = (XMLElement)usersEnum.nextElement();
			String user = elt.getStringAttribute(ATTR_NAME);
			m_groupUsersModel.addElement(user);
		}		
	}
	
	/**
	 * Group selected, fill list with users
	 */
	private void onSelectGroup()
	{
		String selectedGroup = (String)m_groupsModel.getSelectedItem();
		
		Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
		req.setArg("method", "getUsersOfGroup");
		req.setArg("group.id", selectedGroup);
		// The reply is handled later by this callback; its callResult argument holds the users
		// XML. When there is no response, the current list is left as it was.
		CommLib.InvokeLater r = new CommLib.InvokeLater(){
			public void run()
			{
				if(m_response != null)
				{
					parseUsersOfGroupXML(m_response.getArg("callResult"));
				}
			}
		};
		req.send(r);
	}
	
	/*
	 *  Send the reassignment of the activity to the assigned users.
	 */
	public boolean afterOk()
	{
		// With no assigned users, nothing is sent. Either way the method returns true at once,
		// without waiting for the reply.
		if(m_assignedUsersModel.size()>0)
		{
			Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
			req.setArg("method", "reassignActivity");
			req.setArg("activity.id", m_activityId);
			// Tells the server how many user.i arguments follow; for example, two assigned users
			// give nr.of.users=2, user.0 and user.1 in list order.
			req.setArg("nr.of.users", ""+m_assignedUsersModel.size());
			for(int i=0;i<m_assignedUsersModel.size();i++)
			req.setArg("user."+i, (String)m_assignedUsersModel.elementAt(i));

			CommLib.InvokeLater r = new CommLib.InvokeLater()
			{
				public void run()
				{
					// The worklist is refreshed only when a response arrived.
					if(m_response != null)
					{
						((Backend)ReassignDialog.this.getFramework().getBackend("workflow")).refreshContent("worklist",false);
					}
				}
			};
			// This callback is flagged not to run on the AWT event thread, unlike the group-users
			// callback, which leaves the flag at its default.
			r.m_callRunInAWTThread = false;
			req.send(r);
		}
		return true;
	}
}
