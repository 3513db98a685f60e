package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;

import java.util.Enumeration;

/**
 * Toolbar settings dialog class.<br>
 */
public class CustomizeToolbarDialog extends CustomizeDialog
{
  public CustomizeToolbarDialog(
    Framework framework,
    String backend,
    String sessionCode,
    String sessionMode,
    String sessionIndex )
  {
    super(framework, backend, sessionCode, sessionMode, sessionIndex);

    if (framework.getWebtop().inGuiTestMode())
    {
      setName("dialog_personalize_toolbar");
    }
  }

  /**
   * Registers the given toolbar commands.
   * 
   * @param e
   *          java.util.Enumeration
   */
  public void populate( Enumeration e )
  {
    // A null enumeration leaves the dialog empty and skips rerender().
    if (e == null)
      return;
    while (e.hasMoreElements())
    {
      register(e.nextElement(), 0);
    }
    rerender();
  }

  /**
   * Restores the visibility given by the backend.
   */
  protected void reset()
  {
    Command command;
    for (Enumeration e = getCommands(); e.hasMoreElements();)
    {
      command = (Command) e.nextElement();
      int[] val = (int[]) command.getInfo2();
      // The toolbar goes back to the backend's own defaults. This also turns initially hidden (-2)
      // commands into hidden (-1).
      val[1] = command.wasInitialHiddenByBackend() ? -1 : 1;
    }
    super.reset();
  }

  /**
   * Returns the tag of the customization element.
   * 
   * @return java.lang.String
   */
  protected String getTag()
  {
    return "TOOLBAR";
  }

  protected boolean isCommandVisible( Command c )
  {
    return !c.isToolBarHidden();
  }

  /**
   * Command c should be shown.
   * 
   * @param c
   */
  protected void showCommand( Command c )
  {
    c.showToolBar();
  }

  /**
   * Command c should be hidden.
   * 
   * @param c
   */
  protected void hideCommand( Command c )
  {
    c.hideToolBar();
  }
}
