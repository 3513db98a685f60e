/*
 * Shows a modal dialog for a home page's id and title, used both to create a new home page and to
 * rename an open one. Passing no form means creation: the id is checked for length and uniqueness
 * before OK is accepted, and then a home page is started under that id. Passing a form locks its
 * id, pre-fills its title and on OK only renames it. The key listener enables OK only while both
 * fields hold text.
 */
package com.calravio.homepages.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class HomePageSettings extends InternalFrame implements KeyListener
{

  private JTextField m_id;
  private JTextField m_title;
  /**
   * Null when creating a new home page; every check below uses this to pick between creating and
   * editing.
   */
  private HomePageForm m_homePageForm;

  public HomePageSettings(Framework a_fw, HomePageForm a_homePageForm)
  {
    super(a_fw);

    m_homePageForm = a_homePageForm;

    XGroup group = new XGroup(getFramework(), 2, 2, false, false, "");

    // labels
    group.addItem(new JLabel(getFramework().getResource("WT_HOMEPAGE.id")), 0, 0, 1, 1);
    group.addItem(new JLabel(getFramework().getResource("WT_HOMEPAGE.title")), 1, 0, 1, 1);

    // fields
    m_id = JTextComponentCreator.createTextField();
    m_id.setColumns(20);
    m_id.setText("");
    // An existing home page keeps its id, so the field is filled with its form code and made
    // read-only.
    if (m_homePageForm != null)
    {
      m_id.setText(m_homePageForm.getFormCode());
      m_id.setEditable(false);
    }
    m_id.addKeyListener(this);

    m_title = JTextComponentCreator.createTextField();
    m_title.setColumns(30);
    m_title.setText("");
    if (m_homePageForm != null)
    {
      m_title.setText(m_homePageForm.getTitle());
      m_title.requestFocusInWindow();
    }
    m_title.addKeyListener(this);

    group.addItem(m_id, 0, 1, 1, 1);
    group.addItem(m_title, 1, 1, 1, 1);

    setContent(group);

    addOKButton(false);
    addCancelButton();

    setTitle(getFramework().getResource("WT_HOMEPAGE.settings"));

    // Shown from the constructor, so every field and button must be set up before this call.
    showModal();
  }

  public String getHomePageId()
  {
    return m_id.getText();
  }

  public String getHomePageTitle()
  {
    return m_title.getText();
  }

  public boolean beforeOK()
  {
    if (m_homePageForm == null)
    { // only for new homepages

      // check the length of the id
      if (getHomePageId().length() > 28)
      {
        ModalDialog.showError(getFramework(), getFramework().getResource("WT_HOMEPAGE.ID_too_long"));
        return false;
      }

      // check that the id is not used yet
      boolean exists = false;
      // Passing null keeps the tree the node provider already holds, and its root nodes are the
      // saved home pages.
      TreeNode[] homePages = getFramework().getBackend("homepages").getNodeProvider().getRootNodes(
        null);
      for (int i = 0; i < homePages.length && !exists; i++)
      {
        if ((homePages[i].getNodeId()).equals(getHomePageId()))
        {
          exists = true;
        }
      }

      if (exists)
      {
        ModalDialog.showError(getFramework(), getFramework().getResource("WT_HOMEPAGE.idexists"));
        return false;
      }
    }
    return true;
  }

  public boolean afterOk()
  {
    if (m_homePageForm == null)
    { // only for new homepages

      Hashtable props = new Hashtable();
      props.put("title", getHomePageTitle());
      // The id becomes the form code, and the title goes in under the key the backend reads when
      // it builds the form.
      getFramework().startApplication("homepages", getHomePageId(), props);
    }
    else
    {
      m_homePageForm.setTitle(getHomePageTitle());
      m_homePageForm.updateTitle();
    }
    return true;
  }

  public void keyPressed(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyReleased(KeyEvent e)
  {
    // For example, when editing a page whose id is already filled in, clearing the title disables
    // OK until text is typed again.
    if ((m_id.getText().length() > 0) && (m_title.getText().length() > 0))
    {
      getRootPane().getDefaultButton().setEnabled(true);
    }
    else
    {
      getRootPane().getDefaultButton().setEnabled(false);
    }
  }

}
