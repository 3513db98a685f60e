/*
 * Builds a dialog for reassigning one workflow activity: the user picks a group, moves some of its
 * users into an assigned list, and confirms. The constructor lays out a group column, a pair of
 * arrow buttons and an assigned column, then fills the group combo box from the XML it is given.
 * Picking a group sends a getUsersOfGroup request whose reply replaces the left list. The arrows
 * and the Enter key move selected names between the two list models. On OK, afterOk sends a
 * reassignActivity request with the assigned names and then refreshes the worklist once a response
 * arrives.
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
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This dialog handles the Reassign user dialog. Users can choose a group which contains an user. This user can
 * be assigned to the list.
 */
public class ReassignDialog extends InternalFrame
{

  /**
   * Group names read from the constructor XML; the selected entry is the group whose users are
   * requested.
   */
  DefaultComboBoxModel m_groupsModel = new DefaultComboBoxModel();
  /**
   * Users of the last loaded group who are not yet assigned; cleared and refilled on every group
   * reply.
   */
  DefaultListModel m_groupUsersModel = new DefaultListModel();
  /**
   * Names that afterOk sends in order as user.0, user.1 and so on; group changes never clear it.
   */
  DefaultListModel m_assignedUsersModel = new DefaultListModel();

  JComboBox  m_groups;
  JList      m_groupUsers;
  JList      m_assignedUsers;
  /**
   * Sent unchanged as activity.id in the reassign request.
   */
  String     m_activityId;

  private final static String ELEM_USERGROUPLIST = "USERGROUPLIST";
  private final static String ELEM_USERGROUP = "GROUP";
  private final static String ELEM_GROUPUSERLIST = "GROUPUSERLIST";
  private final static String ELEM_USER = "USER";

  private final static String ATTR_GROUPNAME = "GROUPNAME";
  private final static String ATTR_NAME = "NAME";

  public ReassignDialog(final Framework framework, String xml, String activityId)
  {
    super(framework);
    m_activityId = activityId;

    // axis 2: horizontal, axis 3: vertical
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FixedBoxLayout(mainPanel, 2));
    
    JPanel groupPanel = new JPanel();
    groupPanel.setLayout(new FixedBoxLayout(groupPanel, 3));
    
    JLabel groupsLabel = new JLabel(getFramework().getResource("REASSIGN.Groups"));
    groupsLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    m_groups = new JComboBox(m_groupsModel);
    m_groups.setPreferredSize(new Dimension(200,20));
    m_groups.setAlignmentX(JComponent.LEFT_ALIGNMENT);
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
        // Enter with no modifier reloads the users of the shown group and moves focus on;
        // consuming the event keeps the key from being processed further.
        if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER)
        {
          onSelectGroup();
          m_groups.transferFocus();
          e.consume();
        }
      }
    });
    JLabel usersLabel = new JLabel(getFramework().getResource("REASSIGN.Users"));
    usersLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    m_groupUsers = new JList(m_groupUsersModel);
    // Multiple selection lets one click or keypress move several users at once.
    m_groupUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_groupUsers.setVisibleRowCount(10);
    m_groupUsers.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
          assignUser();
          e.consume();
        }
      }
    });            
    JScrollPane groupUsersPane = new JScrollPane(m_groupUsers);
    groupUsersPane.setPreferredSize(new Dimension(200, 200));
    groupUsersPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    groupPanel.add(groupsLabel);
    groupPanel.add(m_groups);
    groupPanel.add(usersLabel);
    groupPanel.add(groupUsersPane);
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FixedBoxLayout(buttonPanel, 3));
    ImageButton leftButton = new ImageButton(framework, ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif"));
    leftButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif"));
    // The left arrow returns selected assigned users to the group list; the right arrow below does
    // the reverse.
    leftButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e){
        removeAssignedUser();
      }
    });
    ImageButton rightButton = new ImageButton(framework, ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif"));
    rightButton.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif"));
    rightButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e){
        assignUser();
      }
    });
    
    buttonPanel.add(leftButton);
    buttonPanel.add(rightButton);
    JPanel assignedPanel = new JPanel();
    assignedPanel.setLayout(new FixedBoxLayout(assignedPanel, 3));
    JLabel assignedLabel = new JLabel(getFramework().getResource("REASSIGN.Assigned"));
    assignedLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    m_assignedUsers = new JList(m_assignedUsersModel);
    m_assignedUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    JScrollPane assignedUsersPane = new JScrollPane(m_assignedUsers);
    assignedUsersPane.setPreferredSize(new Dimension(200, 200));
    assignedUsersPane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    m_assignedUsers.setVisibleRowCount(10);
    m_assignedUsers.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if(!e.isAltDown() && !e.isControlDown() && !e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
          removeAssignedUser();
          e.consume();
        }
      }
    });
    assignedPanel.add(assignedLabel);
    assignedPanel.add(assignedUsersPane);
    
    mainPanel.add(groupPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(10,10)));
    mainPanel.add(buttonPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(10,10)));
    mainPanel.add(assignedPanel);
    mainPanel.add(Box.createRigidArea(new Dimension(10,10)));
    
    setContent(mainPanel);
    addOKButton();
    addCancelButton();
    setTitle(getFramework().getResource("REASSIGN.Title"));
    // Runs last, after every widget and model is built, so the combo box is filled only when the
    // dialog is complete.
    parseGroupXML(xml);
  }

  private void removeAssignedUser()
  {
    int indices[] = m_assignedUsers.getSelectedIndices();
    // Walks the selected indices from last to first so each removal leaves the lower indices still
    // valid; with [1, 3] it removes 3 then 1, whereas ascending order would shift old item 4 into
    // slot 3. An empty selection skips the loop.
    for(int e = indices.length - 1; e >= 0; e--)
    {
      if(indices[e] >= 0)
      {
        String user = (String) m_assignedUsersModel.elementAt(indices[e]);
        m_assignedUsersModel.removeElementAt(indices[e]);
        // The name is appended to whatever group is now shown, not necessarily the group it came
        // from; each append also moves the selection to the newest row.
        m_groupUsersModel.addElement(user);
        m_groupUsers.setSelectedIndex(m_groupUsersModel.getSize()-1);
      }
    }
  }

  private void assignUser()
  {
    int indices[] = m_groupUsers.getSelectedIndices();
    // Same reverse walk as removeAssignedUser, moving names to the assigned list; nothing stops
    // one name from being added twice if it is assigned from two groups.
    for(int e = indices.length - 1; e >= 0; e--)
    {
      if(indices[e] >= 0)
      {
        String user = (String) m_groupUsersModel.elementAt(indices[e]);
        m_groupUsersModel.removeElementAt(indices[e]);
        m_assignedUsersModel.addElement(user);
        m_assignedUsers.setSelectedIndex(m_assignedUsersModel.getSize()-1);
      }
    }
  }
  
  private void parseGroupXML(String xml)
  {
    XMLElement root = new XMLElement();
    root.parseString(xml);

    // Every child of the root adds its NAME attribute to the combo box, whatever the child element
    // is called, in document order.
    for(Enumeration children = root.enumerateChildren(); children.hasMoreElements(); /* */)
    {
      if(!children.hasMoreElements())
        return;

      XMLElement child = (XMLElement)children.nextElement();
      String name = child.getStringAttribute(ATTR_NAME);
      m_groupsModel.addElement(name);
    }
  }

  private void parseUsersOfGroupXML(String xml)
  {
    // Clearing first makes each reply replace the list rather than add to it; assigned users are
    // untouched, so a user already assigned can show up again here.
    m_groupUsersModel.removeAllElements();
    XMLElement root = new XMLElement();
    root.parseString(xml);

    for(Enumeration children = root.enumerateChildren(); children.hasMoreElements(); /* */)
    {
      if(!children.hasMoreElements())
        return;

      XMLElement child = (XMLElement)children.nextElement();
      String name = child.getStringAttribute(ATTR_NAME);
      m_groupUsersModel.addElement(name);
    }
  }

  private void onSelectGroup()
  {
    String group = (String)m_groupsModel.getSelectedItem();
    
    // The selected group name itself is sent as group.id.
    Request request = new Request(getFramework(), "WorkflowDataServlet", "workflow");
    request.setArg("method", "getUsersOfGroup");
    request.setArg("group.id", group);

    request.send(new CommLib.InvokeLater()
    {
      public void run()
      {
        // A null response leaves the current user list as it was; the reply's callResult is parsed
        // like the group XML, one NAME per child.
        if(m_response != null)
          parseUsersOfGroupXML(m_response.getArg("callResult"));
      }
    });
  }
   
  public boolean afterOk()
  {
    // With nothing assigned no request is sent, and the method still returns true.
    if(m_assignedUsersModel.size() > 0) {
      Request request = new Request(getFramework(), "WorkflowDataServlet", "workflow");
      request.setArg("method", "reassignActivity");
      request.setArg("activity.id", m_activityId);
      
      // The count goes first so the receiver knows how many numbered user arguments follow; for
      // two names it sends nr.of.users "2", user.0 and user.1.
      request.setArg("nr.of.users", ""+m_assignedUsersModel.size());              
      for(int i=0; i<m_assignedUsersModel.size(); i++) 
      {
        request.setArg("user." + i, (String) m_assignedUsersModel.elementAt(i));
      }
  
      CommLib.InvokeLater callback = new CommLib.InvokeLater()
      {
        public void run()
        {
          if(m_response != null)
            ((Backend)ReassignDialog.this.getFramework().getBackend("workflow")).refreshContent("worklist", false);
        }
      };
      // This callback is flagged not to run in the AWT thread, unlike the one in onSelectGroup,
      // which keeps the default; it only triggers a worklist refresh after a non-null response.
      callback.m_callRunInAWTThread = false;
      request.send(callback);      
    }
    return true;
  }
}
