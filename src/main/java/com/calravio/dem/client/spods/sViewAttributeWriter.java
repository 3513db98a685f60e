/*
 * Attribute writer that writes only attributes carrying the given view and also accepted by the
 * inherited filter.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sViewAttributeWriter extends sAttributeWriter
{
 private long m_view;

 public sViewAttributeWriter(sWritableContext wctxt, long v)
 {
  super(wctxt);
  m_view = v;
 }

 public sViewAttributeWriter(sWritableContext wctxt, Hashtable table, long v)
 {
  super(wctxt, table);
  m_view = v;
 }

 public  boolean test(sAttribute attr)
 {
  // The view check runs first, so the inherited test is never called for attributes outside the
  // view.
  return attr.hasView(m_view) && super.test(attr);
 }

}
