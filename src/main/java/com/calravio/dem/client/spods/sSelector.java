/*
 * Marks elements in a shared table. Only elements that are not yet marked and that shouldMark
 * accepts get processed.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sSelector extends sElementFunction
{
 private Hashtable m_marker;

 public sSelector(Hashtable table)
 {
  m_marker = table;
 }

 /**
  * The base version refuses every element, so nothing is marked unless a subclass overrides this.
  */
 public boolean shouldMark(sElement elem)
 {
  return false;
 }

 public  boolean test(sElement elem)
 {
  return !m_marker.containsKey(elem) && shouldMark(elem);
 }

 public  void process(sElement elem)
 {
  // A fresh placeholder object is stored; only the presence of the key matters.
  m_marker.put(elem, new Object());
 }

 protected Hashtable getMarker()
 {
  return m_marker;
 }
}
