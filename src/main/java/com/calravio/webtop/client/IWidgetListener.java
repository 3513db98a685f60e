package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.CommLib;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Listener for widget actions and events.
 */
public interface IWidgetListener
{
  /**
   * Handle BROWSE action
   */
  public void actionBrowse();

  /**
   * Handle VALUECHANGED event
   */
  public void valueChanged(String value, String oldValue, boolean changeTable, Component comp);

  /**
   * Handle SMARTLINK event
   */
  public void actionSmartLink(String fieldId);

  /**
   * Handle SPECIALKEY event for appropriate properties
   *
   * @param e key event
   */
  public void actionSpecialkey(KeyEvent e);

  /**
   * Handle BEFORECALENDAR event
   */
  public void actionBeforeCalendar();

  /**
   * Handle AUTOCOMPLETE event for appropriate properties
   * @param txt text to use
   * @param action to use
   */
  public void actionAutoComplete(String txt, CommLib.InvokeLater action);
}
