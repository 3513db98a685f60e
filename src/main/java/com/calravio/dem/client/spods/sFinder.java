/*
 * Finds a single element by optional type and optional zero-based position among matches. test
 * filters and counts, process stores the hit, and isDone reports true once a result is held. start
 * must run before a search because it clears the result and the counter.
 */
package com.calravio.dem.client.spods;

public class sFinder extends sElementFunction
{
 private sElement m_result;
 private sType m_type;
 private int m_index;
 protected  int m_count;

 /**
  * An index of -1 means the first match is taken, with no counting.
  */
 public sFinder(sElement elem)
 {
  init(elem, -1);
 }

 public sFinder(sElement elem, int n)
 {
  init(elem,n);
 }

 public sFinder(sElement elem, sType aType)
 {
  init(elem, -1);
  m_type = aType;
 }

 public sFinder(sElement elem, sType aType, int n)
 {
  init(elem, n);
  m_type = aType;
 }

 private void init(sElement elem, int n)
 {
  m_result = elem;
  m_index = n;
 }

 /**
  * Clears the element the constructor stored, so after start getResult stays null until an element
  * is processed.
  */
 public  void start()
 {
  m_count = 0;
  m_result = null;
 }

 /**
  * The counter only advances for elements of the right type, and every call counts, so testing one
  * element twice uses up a position. With n = 2, the calls see counts 0, 1 and 2, and the third
  * matching element is accepted.
  */
 public  boolean test(sElement elem)
 {
  return (
    (m_type == null || elem.isOfType(m_type))
    &&
    (m_index < 0 || m_count++ == m_index)
    );
 }

 public  void process(sElement elem)
 {
  m_result = elem;
 }

 public  boolean isDone()
 {
  return m_result != null;
 }

 public sElement getResult()
 {
  return m_result;
 }

 protected sType getType()
 {
  return m_type;
 }

 protected int getIndex()
 {
  return m_index;
 }

}
