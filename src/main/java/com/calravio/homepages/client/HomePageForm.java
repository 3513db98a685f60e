package com.calravio.homepages.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.DockableHolderPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPopupMenu;

public class HomePageForm extends AbstractFormWidget
{
  private DockableHolderPanel m_dockableHolderPanel;
  private boolean m_isDirty = false;

  public HomePageForm(Backend a_backend, String a_formCode, String a_title)
  {
    // The form code doubles as the home page id; the layout panel and the help id are keyed by it.
    super(a_backend, a_formCode);
    setTitle(a_title);

    setLayout(new BorderLayout());

    m_dockableHolderPanel = new DockableHolderPanel(getFramework(), a_formCode);

    add(m_dockableHolderPanel, BorderLayout.CENTER);
  }

  /**
   * Loads the layout of the home page.
   * 
   * @see com.calravio.webtop.client.AbstractFormWidget#initializeInResponseHandleThread()
   */
  protected void initializeInResponseHandleThread()
  {
    // Populate the home page
    m_dockableHolderPanel.loadLayout(false);
  }

  public String getTitleForTab()
  {
    return getTitle();
  }

  public String getTitleForHeader()
  {
    return getTitle();
  }

  /**
   * This method gets called right before the frame will be closed and closes the home page.
   * 
   * @see com.calravio.webtop.client.AbstractFormWidget#onBeforeClose()
   */
  public void onBeforeClose()
  {
    close();
  }

  /**
   * Layouts get saved to the wuc.
   */
  public void save()
  {
    m_dockableHolderPanel.saveLayout(getTitle(), false);
  }

  /**
   * Closes all the dockable panels and finally executes AbstractFormWidget.close().
   * 
   * @see com.calravio.webtop.client.AbstractFormWidget#close()
   */
  public void close()
  {
    Runnable superClose = new Runnable()
    {
      public void run()
      {
        // Calls the private helper because the anonymous class cannot call super.close() of the
        // form directly.
        superClose();
      }
    }; // Anonymous inner class
    // The panel receives the callback and decides when the base close runs, so the base close
    // happens after the dockable panels are closed.
    m_dockableHolderPanel.closeAll(superClose);
    removeAll();
    // After close the panel is null, so isClosing and getDockableHolderPanel must not be used on a
    // closed form.
    m_dockableHolderPanel = null;
  }

  public boolean isClosing()
  {
    return m_dockableHolderPanel.isClosing();
  }

  /**
   * This method is passed to closeAll and runs AbstractFormWidget.close().
   */
  private void superClose()
  {
    super.close();
  }

  /**
   * @see com.calravio.webtop.client.AbstractFormWidget#isStartedByFrontend()
   */
  public boolean isStartedByFrontend()
  {
    return true;
  }

  /**
   * This implementation adds no entries and simply returns true.
   * 
   * @see com.calravio.webtop.client.AbstractFormWidget#constructPopupMenu(javax.swing.JPopupMenu,
   *      java.awt.Component)
   */
  protected boolean constructPopupMenu(JPopupMenu a_menu, Component a_source)
  {
    return true;
  }

  public DockableHolderPanel getDockableHolderPanel()
  {
    return m_dockableHolderPanel;
  }

  /**
   * @see com.calravio.webtop.client.AbstractFormWidget#getHelpId()
   */
  public String[] getHelpId()
  {
    return new String[] { "baanerp/homepages/" + getFormCode(), "noversion" };
  }

}
