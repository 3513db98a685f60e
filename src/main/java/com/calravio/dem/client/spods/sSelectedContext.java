/*
 * Writing context that can also report whether an element belongs to a selection table, judging
 * only by the table's keys.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.util.Hashtable;

public class sSelectedContext extends sWritableContext
{
 private Hashtable m_selection;

 public sSelectedContext(BufferedWriter stream, Hashtable sel)
 {
  super(stream);

  m_selection = sel;
 }
 
 /**
  * The table's values are ignored; the table can be the one an sSelector fills.
  */
 public boolean isSelected(sElement elem)
 {
  return m_selection.containsKey(elem);
 }
}
