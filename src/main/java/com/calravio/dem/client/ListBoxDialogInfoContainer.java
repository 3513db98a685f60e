/*
 * Keeps one static, process-wide list of ListBoxItemInfo entries: reset empties it and add appends
 * in call order.
 */
package com.calravio.dem.client;

import java.util.Vector;

public class ListBoxDialogInfoContainer
{
  static private Vector s_infoVector = new Vector();

  static public void reset()
  {
    ListBoxDialogInfoContainer.s_infoVector.removeAllElements();
  }

  static public void add(ListBoxItemInfo a_info)
  {
    ListBoxDialogInfoContainer.s_infoVector.addElement(a_info);
  }

  static public Vector getInfoVector()
  {
    // Returns the shared vector itself, not a copy, so callers see and can alter the live
    // contents.
    return ListBoxDialogInfoContainer.s_infoVector;
  }



}
