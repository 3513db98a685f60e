/*
 * Builds the dialog that either creates a shortcut, edits an existing one, or opens a web page
 * when neither a shortcut bar nor an item is set. Callers first register backends with
 * addBackendToDialog, then optionally set the bar, the item and the selected index, and only then
 * call construct, which lays out one radio button per registered backend. Each backend's values
 * live in a Hashtable in m_backends; the radio handler copies the chosen table into the two text
 * fields. beforeOK validates the fields and then updates and saves the item, adds a new item to
 * the bar, or hands the page to the framework.
 */
package com.calravio.webtop.client.shortcutbar;

import com.calravio.eboks.client.Backend;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * This class represents the New shortcut (and consequently the
 * Edit shortcut) dialog in webtop.
 */
public class NewEditShortcutDialog extends InternalFrame
{
  /**
   * Index into m_backends of the chosen backend; it must be a valid index before construct reads
   * that element.
   */
  private int m_selected = 0;
  /**
   * One Hashtable per registered backend, in registration order, which is also the order and index
   * of the radio buttons.
   */
  private Vector m_backends = new Vector();
  /**
   * Created only in construct, and only when a row's "backend" value is "internet"; it stays null
   * otherwise.
   */
  private JCheckBox m_showInSeparateBrowser = null;
  private JCheckBox m_showAtStartup = null;

  private JLabel m_shortcutLabel = null;
  private JLabel m_descriptionLabel = null;
  private JTextField m_shortcutEdit = null;
  private JTextField m_descriptionEdit = null;

  private ShortcutBar m_shortcutBar = null;

  /**
   * Stays null unless the dialog was built in edit mode, because setShortcutItem ignores the item
   * otherwise.
   */
  private ShortcutItem m_shortcutItem = null;
  
  /** Set to true if constructed for Edit. false otherwise. */
  private boolean m_editmode = false;

  /**
   * Constructor of the Dialog.
   * @param a_fw Framework.
   * @param a_editmode boolean. True if this dialog is constructed for edit.false if it is constructed for new
   */
  public NewEditShortcutDialog(Framework a_fw, boolean a_editmode)
  {
    super(a_fw);
    setTitle(a_editmode ? getFramework().getResource("WT_SCP_POP_RENAME_ITEM.text") : getFramework().getResource("WT_SCP_POP_ADD_ITEM.text"));
    addOKButton();
    addCancelButton();
    m_editmode = a_editmode;
  }

  /**
   * Sets the shortcut bar the shortcut belongs to.
   * @param shortcutBar ShortcutBar.
   */
  protected void setShortcutBar(ShortcutBar shortcutBar)
  {
    m_shortcutBar = shortcutBar;
  }

  /**
   * Sets the shortcut item to edit. Only taken over in edit mode.
   * @param a_item ShortcutItem.
   */
  protected void setShortcutItem(ShortcutItem a_item)
  {
    if (m_editmode)
    {
      m_shortcutItem = a_item;
    }
  }

  /**
   * Adds each backend from the list to a member list.
   * @param a_item ShortcutItem, if a_item is null then only backend will be added, otherwise
   * the shortcutitem will be added to the backend list as well
   * @param a_backend AbstractBackend.
   * @param a_isEboks been used to indicate if the added backend is EBoks's Online Help page backend
   * @return boolean true if a_item belongs to the added backend, otherwise false
   */
  public boolean addBackendToDialog(ShortcutItem a_item, AbstractBackend a_backend, boolean a_isEboks)
  {    
	  // The table always gets "label", "label2", "id", "description", "docked" and "backend".
	  // "action" is set only for the item's own backend and "tooltip" only for the others, so
	  // readers null-check those two keys.
	  boolean selected = false;
	  Hashtable tabel = new Hashtable();
	  if(a_isEboks)
	  {
		  tabel.put("label", a_backend.getApplicationHelpLabel());  
	  }
	  else
	  {
		  tabel.put("label", a_backend.getApplicationLabel());  
	  }
	  tabel.put("label2", a_backend.getApplicationLabel());
	  if(a_isEboks)
	  {
		  // For the help-page case the stored id comes from a new Backend, while the "backend" key
		  // below keeps the passed backend's id.
		  tabel.put("id", new Backend().getId());
	  }
	  else
	  {
		  tabel.put("id", a_backend.getId());
	  }
	  // The item matches when its backend id equals the id this row stores, using the same
	  // regular-or-help rule as the id above.
	  if (a_item != null && ((!a_isEboks && a_item.getBackend().getId().equals(a_backend.getId())) || (a_isEboks && a_item.getBackend().getId().equals(new Backend().getId()))) )
	  {
		  tabel.put("description", a_item.getDescription());
		  tabel.put("action", a_item.getActionString());
		  // "true" only when the item's type is "docked", otherwise an empty string.
		  tabel.put("docked", a_item.getType().equals("docked") ? "true" : "");
		  selected = true;
	  }
	  else
	  {
		  tabel.put("description", "");
		  tabel.put("tooltip", a_backend.getApplicationToolTip());
		  tabel.put("docked", a_backend.getModeDefault());         
	  } 
	  tabel.put("backend", a_backend.getId());
	  m_backends.add(tabel);
	  return selected;
  }

  /**
   * Set which item is selected.
   * @param a_selected int.
   */
  public void setSelected(int a_selected)
  {
    m_selected = a_selected;
  }

  public void construct()
  {
    // With neither a bar nor an item, beforeOK takes its web-page branch, so the title switches to
    // match.
    if (m_shortcutBar == null && m_shortcutItem == null)
      setTitle(getFramework().getResource("WT_SHOWPAGE.text"));

    getFramework().isInBidiMode();

    int backendCount = m_backends.size();
    int rows = backendCount + 3;
    
    int cols = 2;

    XGroup  panel     = new XGroup(getFramework(), rows, cols, false, false, null);
    XGroup  internetSettings     = new XGroup(getFramework(), 2, 1, true, false, getFramework().getResource("WT_SCP.webpagesettings"));
    
    for (int i = 0; i < m_backends.size(); i++)
    {
      Hashtable table = (Hashtable)m_backends.elementAt(i);

      // The web page check boxes are created only when an internet backend is listed.
      if (table.get("backend").toString().equals("internet"))
      {
        // Preselects the separate-browser box from the table's "docked" value. For an existing
        // item the choice is replaced below by the negation of shouldBeDocked.
        boolean docked = table.get("docked").equals("true");
        m_showInSeparateBrowser = new JCheckBox(getFramework().getResource("WT_SCP.opensepbrowser"));
        m_showInSeparateBrowser.setSelected(docked);
        internetSettings.addItem(m_showInSeparateBrowser, 0, 0, 1, 1);
        m_showInSeparateBrowser.addActionListener(this);
        m_showAtStartup = new JCheckBox(getFramework().getResource("WT_SCP.showatstartup"));
        internetSettings.addItem(m_showAtStartup, 1, 0, 1, 1);
        m_showAtStartup.addActionListener(this);
        if (m_shortcutItem!=null)
        {
          m_showInSeparateBrowser.setSelected(!m_shortcutItem.shouldBeDocked());
          m_showAtStartup.setSelected(m_shortcutItem.shouldBeShownAtStartup());
        }
        // The boxes are usable only while this internet row is the selected one. actionPerformed
        // re-enables or disables them when the selection changes.
        m_showInSeparateBrowser.setEnabled((i==m_selected));
        m_showAtStartup.setEnabled((i==m_selected));
        // The startup box is shown only in the web-page case, where no shortcut bar is set.
        m_showAtStartup.setVisible(m_shortcutBar == null);      
      }
    }

    ButtonGroup group= new ButtonGroup();
    for (int i = 0; i < m_backends.size(); i++)
    {
      Hashtable table = (Hashtable)m_backends.elementAt(i);

      JRadioButton button = new JRadioButton(table.get("label").toString());
      // The index is encoded into the action command so that actionPerformed can parse it back,
      // e.g. "radiobutton2" gives index 2.
      button.setActionCommand("radiobutton" + i);
      button.addActionListener(this);
      group.add(button);
      panel.addItem(button, i, 0, 1, 2);

      if (i == m_selected)
      {
        button.setSelected(true);
      }
    }

    Hashtable tabel = (Hashtable)m_backends.elementAt(m_selected);
    // Rows 0 to n-1 hold the buttons. The settings group goes at n+1, then the shortcut and
    // description rows. For example, with two backends they land at rows 3, 4 and 5.
    panel.addItem(internetSettings, m_backends.size() + 1, 0, 1, 2);
    m_shortcutLabel = new JLabel(tabel.get("label").toString() + ":");
    m_descriptionLabel = new JLabel(getFramework().getResource("WT_SCP.descriptionlbl"));
    panel.addItem(m_shortcutLabel, m_backends.size() + 2, 0, 1, 1);
    panel.addItem(m_descriptionLabel, m_backends.size() + 3, 0, 1, 1);

    m_shortcutEdit = JTextComponentCreator.createTextField(15);
    if (tabel.get("action") != null)
    {
      m_shortcutEdit.setText(tabel.get("action").toString());
    }
    Dimension mins = m_shortcutEdit.getPreferredSize();
    m_shortcutEdit.setMinimumSize(mins);

    m_descriptionEdit = JTextComponentCreator.createTextField(15);
    m_descriptionEdit.setText(tabel.get("description").toString());
    String tooltipText = (tabel.get("tooltip") != null) ? tabel.get("tooltip").toString() : null;
    m_shortcutEdit.setToolTipText(tooltipText);
    mins = m_descriptionEdit.getPreferredSize();
    m_descriptionEdit.setMinimumSize(mins);

    panel.addItem(m_shortcutEdit, m_backends.size() + 2, 1, 1, 1);
    panel.addItem(m_descriptionEdit, m_backends.size() + 3, 1, 1, 1);

    panel.setBorder(new EmptyBorder(0, 5, 0, 5));

    Container dialog = getContentPane();
    dialog.add(panel);

    pack();

    setResizable(false);
  }

  /**
   * Checks if the edits are empty. If not sets the ShortcutItem if set (ie not for Internet).
   * @return boolean, returns true or false if successful or not
   */
  @Override
  public boolean beforeOK()
  {
    // Both fields are checked up front, but only the two shortcut branches reject empty values;
    // the web-page branch passes them through as they are.
    boolean emptySessionID = m_shortcutEdit.getText().isEmpty();
    boolean emptyShortcutDesc = m_descriptionEdit.getText().isEmpty();
    if ((m_editmode) && (m_shortcutItem != null))
    {
      if(emptySessionID || emptyShortcutDesc)
      {
        buildErrorMessage();
        return false;
      }
      
      Hashtable tabel = (Hashtable) m_backends.elementAt(m_selected);
      // Rewrites the item in place with the selected backend's "id" and the fixed type "session",
      // then saves it under the group bar's home page pane id.
      m_shortcutItem.update(m_descriptionEdit.getText(), (String) tabel.get("id"), "session", "", m_shortcutEdit.getText());
      addWebPageSettings(m_shortcutItem);

      m_shortcutItem.save(m_shortcutBar.getGroupBar().getHomePagePaneId());
    }
    else if (m_shortcutBar != null)
    {
      // new shortcut
      Hashtable tabel = (Hashtable) m_backends.elementAt(m_selected);

      if(emptySessionID || emptyShortcutDesc)
      {
        buildErrorMessage();
        return false;
      }
      
      ShortcutItem item = new ShortcutItem(getFramework(),
          m_descriptionEdit.getText(), (String) tabel.get("id"), "session",
          "", m_shortcutEdit.getText());
      item.setShortcutBar(m_shortcutBar);
      addWebPageSettings(item);

      m_shortcutBar.addShortcut(item);
      item.save(m_shortcutBar.getGroupBar().getHomePagePaneId());
    }    
    else // new dialog
    {
    	// Passes the startup box state and the negated separate-browser state as the docking flag.
    	// This branch reads both check boxes, which exist only if an internet backend was
    	// registered.
    	getFramework().addInternetView(m_shortcutEdit.getText(),m_descriptionEdit.getText(),
    			m_showAtStartup.isSelected(), !m_showInSeparateBrowser.isSelected());
    	}
    return true;
  }
  
  private void buildErrorMessage()
  {
    String message = "";
    ArrayList<String> params = new ArrayList<String>();
    String sessionIDText = m_shortcutLabel.getText();
    String shortcutDescText = m_descriptionLabel.getText();
    if(m_shortcutEdit.getText().isEmpty())
    {
      // Drops the label's last character, e.g. "Session:" becomes "Session", so the field name
      // reads cleanly in the message.
      params.add(sessionIDText.substring(0, sessionIDText.length() - 1));
    }
    if(m_descriptionEdit.getText().isEmpty())
    {
      params.add(shortcutDescText.substring(0, shortcutDescText.length() - 1));
    }
    
    // Called only when at least one field is empty, so params holds one or two names. These fill
    // the placeholders of the matching resource pattern through MessageFormat.
    if(params.size() == 1)
    {
      message = getFramework().getResource("WT_CREATESHOTCUT.onefieldempty");
    }
    else if(params.size() == 2)
    {
      message = getFramework().getResource("WT_CREATESHOTCUT.bothfieldempty");
    }
    
    ModalDialog.showWarning(getFramework(), MessageFormat.format(message, params.toArray()));
  }

  /**
   * Sets the passed ShortcutItem docked and startup attributes if its backend is internet.
   * @param a_item ShortcutItem.
   */
  private void addWebPageSettings(ShortcutItem a_item)
  {
    if (a_item.getBackend().getId().equals("internet"))
    {
      // Null clears an attribute instead of storing "false"; the startup flag is stored as "true"
      // only when its box is checked.
      a_item.setDocked(m_showInSeparateBrowser.isSelected() ? "false" : null);
      a_item.setShowAtStartup(m_showAtStartup.isSelected() ? "true" : null);
    }
  }

  /**
   * Handles the backend radio buttons and the web page setting check boxes.
   * @param e ActionEvent.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // The superclass handles the event first; the code below only reacts to radio buttons and the
    // two check boxes.
    super.actionPerformed(e);
    
    String actionCommand = e.getActionCommand();
    if (actionCommand.startsWith("radiobutton"))
    {
      int index = Integer.parseInt(actionCommand.substring("radiobutton".length()));
      Hashtable tabel = (Hashtable)m_backends.elementAt(index);
      m_shortcutLabel.setText(tabel.get("label").toString() + ":");
      // A backend without an "action" entry leaves the previous text in the shortcut field rather
      // than clearing it.
      if (tabel.get("action") != null)
      {
        m_shortcutEdit.setText(tabel.get("action").toString());
      }
      String tooltipText = (tabel.get("tooltip") != null) ? tabel.get("tooltip").toString() : null;
      m_shortcutEdit.setToolTipText(tooltipText);
      m_descriptionEdit.setText(tabel.get("description").toString());
      m_selected = index;
      // The null check in the else branch covers dialogs with no internet row, where the boxes
      // were never created.
      if (((Hashtable)m_backends.elementAt(m_selected)).get("backend").equals("internet"))
      {
        m_showInSeparateBrowser.setEnabled(true);
        m_showAtStartup.setEnabled(true);
      }
      else if (m_showInSeparateBrowser != null)
      {
        m_showInSeparateBrowser.setEnabled(false);
        m_showAtStartup.setEnabled(false);
      }
    }
    // For new shortcuts and web pages the two boxes exclude each other. Checking one unchecks and
    // disables the other, and unchecking it enables the other again.
    if (m_shortcutItem == null)
    {
      if (e.getSource() == m_showInSeparateBrowser)
      {        
        if (m_showInSeparateBrowser.isSelected()) m_showAtStartup.setSelected(false);
        m_showAtStartup.setEnabled(!m_showInSeparateBrowser.isSelected());
      }
      if (e.getSource() == m_showAtStartup)
      {
        if (m_showAtStartup.isSelected()) m_showInSeparateBrowser.setSelected(false);
        m_showInSeparateBrowser.setEnabled(!m_showAtStartup.isSelected());        
      }
    }
  }
}
