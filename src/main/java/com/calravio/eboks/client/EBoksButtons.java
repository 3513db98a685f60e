/*
 * Provides the row of toolbar buttons shown on an EBoksForm and routes their actions to that form
 * or to its Backend. Each button is stored under its key and wired to a Command built from this
 * panel and that key. Back and forward step the Backend's history, and changeState enables them
 * from that history. It then asks the Backend for the document's parent ids, which later decide
 * whether the locate button is enabled and where sync navigates.
 */
package com.calravio.eboks.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.util.StringUtil;

import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;

public class EBoksButtons
    extends JPanel {
  private static final String BACK_BUTTON_KEY = "back";
  private static final String FORWARD_BUTTON_KEY = "forward";
  private static final String PRINT_BUTTON_KEY = "print";
  private static final String SYNC_BUTTON_KEY = "sync";
  private static final String SEARCH_BUTTON_KEY = "search";

  private EBoksForm m_parent;
  private Hashtable m_buttons;

  public EBoksButtons(EBoksForm parent) {
    super();
    m_buttons = new Hashtable();
    // The parent must be set before any addButton call, because addButton reads button labels
    // through the parent's framework.
    setParent(parent);
    this.addButton(this.BACK_BUTTON_KEY);
    this.addButton(this.FORWARD_BUTTON_KEY);
    this.addButton(this.PRINT_BUTTON_KEY);
    this.addButton(this.SYNC_BUTTON_KEY);
    this.addButton(this.SEARCH_BUTTON_KEY);
    // The edit button is added only for users allowed to edit web help, and only when the form
    // code has no '^', which Backend.createForm treats as a popup help code.
    if (UserContext.getInstance(m_parent.getFramework().getCommLib()).editWebHelp() &&
        (parent.getFormCodeIncludingBackendAndVersion().indexOf("^")==-1)){
    this.addButton("edit");
  }

  }

  public void handleClick() {}

  protected void setParent(EBoksForm parentWidget) {
    m_parent = parentWidget;
  }

  private void addButton(String id) {
    this.addButton(id, false);
  }

  private void addButton(String id, boolean speedButton) {
    // The label resource comes from the upper-cased key, e.g. "back" gives "WT_TB_BACK.text".
    String resource = "WT_TB_" + id.toUpperCase();
    JButton button = null;
    if (speedButton) {
      button = new JButton("?");
    }
    else {
      button = new JButton(m_parent.getFramework().
                           getResource(resource + ".text"));
    }
    button.setFocusable(true);
    Command command = new Command(this, id);
    button.addActionListener(command);
    m_buttons.put(id, button);
    this.add(button);
  }

  public void print() {
    m_parent.print();
  }

  public void back() {
    m_parent.getEBoksBackend().back(1);
  }

  public void forward() {
    m_parent.getEBoksBackend().forward(1);
  }

  public void search() {
    m_parent.search();
  }

  public void history() {}

  /**
   * Backend.back does nothing when the history holds fewer than the requested number of entries.
   */
  public void goBack(Integer number) {
    m_parent.getEBoksBackend().back(number.intValue());
  }

  public void future() {}

  public void goForward(Integer number) {
    m_parent.getEBoksBackend().forward(number.intValue());
  }

  protected void changeState() {
    JButton back = (JButton) m_buttons.get(this.BACK_BUTTON_KEY);
    JButton forward = (JButton) m_buttons.get(this.FORWARD_BUTTON_KEY);
    if (m_parent == null) {
      back.setEnabled(false);
      forward.setEnabled(false);
    }
    else {
      // Checking for one step is enough here, because the back and forward buttons each move by a
      // single entry.
      if (m_parent.getEBoksBackend().hasHistory(1)) {
        back.setEnabled(true);
      }
      else {
        back.setEnabled(false);
      }
      if (m_parent.getEBoksBackend().hasFuture(1)) {
        forward.setEnabled(true);
      }
      else {
        forward.setEnabled(false);
      }
    }
    this.updateLocateButtonState();
  }

  /**
   * updateLocateButtonState, request the path information that decides the state of the locate button
   */
  private void updateLocateButtonState() {
    EBoksForm activeForm = m_parent;
    String fromBackendId = activeForm.getFromBackend();
    // Only documents opened from the "eboks" backend have a navigation path; Backend.createForm
    // uses "eboks" when no frombackend is given.
    if (fromBackendId.equalsIgnoreCase("eboks")) {
      String formCode = activeForm.getFormCodeIncludingBackendAndVersion();
      ((Backend) activeForm.getBackend()).updateLocateButtonState(formCode,
          activeForm);
    }
  }

  /**
   * refreshLocateButtonState, disable the locate button when no path information is available
   * @param parentId String
   */
  public void refreshLocateButtonState(String parentId) {
    // Backend.sync throws when it has no parent ids, so disabling this button keeps that call from
    // being reached while no path is known.
    JButton sync = (JButton) m_buttons.get(this.SYNC_BUTTON_KEY);
    // Enabled only while path information is available.
    sync.setEnabled(!StringUtil.isEmpty(parentId));
  }

  /**
   * sync, locate the document on the navigation tree
   */
  public void sync() {
    EBoksForm activeForm = m_parent;
    String fromBackendId = activeForm.getFromBackend();
    if (fromBackendId.equalsIgnoreCase("eboks")) {
      ((Backend) m_parent.getBackend()).sync();
    }
  }

  public void edit(){
  final Runnable r = new Runnable()
{
    public void run(){
      EBoksForm activeForm = m_parent;

      EditHelpForm form = new EditHelpForm(activeForm.getBackend(), activeForm.getFormCode(), activeForm.m_version, activeForm.m_lc);
      m_parent.getFramework().getWorkbook().showForm(form);
    }
  };
  // The edit form is created from a task queued on the response-handling thread rather than
  // directly in this call.
  m_parent.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
  }

  public void html(){
    m_parent.printHtml();
  }
}
