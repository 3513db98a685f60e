/*
 * Finds an element that carries a given attribute key, optionally with an equal value, an element
 * type and a zero-based position among matches. It reuses sFinder's start, process and result
 * handling and replaces only the test.
 */
package com.calravio.dem.client.spods;

public class sValueFinder extends sFinder
{
 /**
  * The key is looked up with elem.find together with m_flddelegate, which init always sets to
  * true.
  */
 private sKey m_key;
 private sValue m_value;
 private boolean m_flddelegate;

 public sValueFinder(sElement elem, sKey k)
 {
  super(elem);
  init(k);
 }

 public sValueFinder(sElement elem, sKey k, sValue val)
 {
  super(elem);
  init(k);
  m_value = val;
 }

 public sValueFinder(sElement elem, sKey k, sValue val, int n)
 {
  super(elem, n);
  init(k);
  m_value = val;
 }

 public sValueFinder(sElement elem, sKey k, sType t)
 {
  super(elem, t, -1);
  init(k);
 }

 public sValueFinder(sElement elem, sKey k, sType t, int n)
 {
  super(elem, t, n);
  init(k);
 }

 public sValueFinder(sElement elem, sKey k, sValue val, sType t)
 {
  super(elem, t, -1);
  init(k);
  m_value = val;
 }

 public sValueFinder(sElement elem, sKey k, sValue val, sType t, int n)
 {
  super(elem, t, n);
  init(k);
  m_value = val;
 }

 private void init(sKey k)
 {
  m_key = k;
  m_flddelegate = true;
 }

 /**
  * The counter advances only after the type, key and value checks pass, so the position counts
  * only fully matching elements. With no value given, any element that has the attribute matches.
  */
 public boolean test(sElement elem)
 {
  if( getType() == null || elem.isOfType(getType()) )
  {
   sAttribute attr = elem.find(m_key, m_flddelegate);
   if( 
     attr != null &&
	    (m_value == null || attr.getValue().isEqual(m_value)) &&
     (getIndex() < 0 || m_count++ == getIndex())
    )
    return true;
  }

  return false;
 }
}
