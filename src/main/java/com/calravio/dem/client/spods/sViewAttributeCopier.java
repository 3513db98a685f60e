/*
 * Copier filter that accepts an attribute only when the target element has an attribute with the
 * same key that carries the given view.
 */
package com.calravio.dem.client.spods;

public class sViewAttributeCopier extends sAttributeCopier
{
 private long m_view;

 public sViewAttributeCopier(sElement elem, long aView)
 {
  super(elem);

  m_view = aView;
 }

 public boolean test(sAttribute attr)
 {
  // The lookup runs on the target, not on the source attribute, so the target decides which views
  // are copied.
  sAttribute anAttr = getTarget().find(attr.getKey(), true);

  return anAttr != null && anAttr.hasView(m_view);
 }
}
