package com.calravio.webtop.client.dialogs;

import java.util.Date;

/**
 * Interface for setting a date in a text box.
 */
public interface ICalendarListener {
  /**
   * Receives the chosen date; returns a boolean result to the caller.
   */
  public boolean setDate(Date date);
}
