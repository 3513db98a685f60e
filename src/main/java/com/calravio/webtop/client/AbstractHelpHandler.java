package com.calravio.webtop.client;

import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.Hashtable;

/**
 * Provides context-sensitive help for the client framework.
 */
public abstract class AbstractHelpHandler
    implements IHelpHandler
{
  public static final String INTRODUCTION_HELP_ID = "webtop/webui/c_wui_welcome_introduction";

  private Framework m_framework;
  
  private boolean m_popup;

  /**
   * Constructor.
   * 
   * @param fw
   *            the framework this handler is attached to
   */
  public AbstractHelpHandler(Framework fw)
  {
    m_framework = fw;
  }

  /**
   * Brings up help for the form that owns the keyboard focus, or else for the
   * active form. If no such form exists, the overall Client help is displayed.
   * 
   * @see #onHelp(String, String, Hashtable)
   */
  @Override
  public void onHelp()
  {
    Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

    // Walks up from the component that owns focus to the nearest enclosing form; the loop ends
    // with null when no form contains the focus.
    while (!(comp instanceof AbstractFormWidget) && comp != null)
    {
      comp = comp.getParent();
    }

    // if the focus didn't take/wasn't a valid form, just grab the active form
    if (comp != null)
    {
      // A form that holds the focus takes priority over the workbook's active form.
      AbstractFormWidget form = (AbstractFormWidget) comp;
      form.onHelp();
    }
    else if (m_framework.getWorkbook().getActiveForm() != null)
    {
      m_framework.getWorkbook().getActiveForm().onHelp();
    }
    else
    {
      // Falls back to the introduction page at the current version, with no pattern keys.
      onHelp(INTRODUCTION_HELP_ID, VersionInfo.getVersion(), null);
    }
  }

  public void setIsPopup(boolean popup)
  {
    m_popup = popup;
  }

  public boolean isIsPopup()
  {
    return m_popup;
  }
  /**
   * Executes the open of the context sensitive help document.
   * 
   * @param helpTagString
   *            the ID of the document pointing to the pattern and help key
   * @param version
   *            the version of help required
   * @param patternKeys
   *            the list of pattern keys to use to provide further
   *            context-sensitivity
   */
  public abstract void onHelp(String helpTagString, String version, Hashtable<String, String> patternKeys);
}
