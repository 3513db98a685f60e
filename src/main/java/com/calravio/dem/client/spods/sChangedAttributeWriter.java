/*
 * Narrows the view attribute writer to attributes changed after the threshold tick.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sChangedAttributeWriter extends sViewAttributeWriter
{
  private sTick m_threshold;

  public sChangedAttributeWriter(sWritableContext wctxt, long v, sTick t)
  {
    super(wctxt, v);
    m_threshold = t;
  }

  public sChangedAttributeWriter(sWritableContext wctxt, Hashtable table,long v, sTick t)
  {
    super(wctxt, table, v);
    m_threshold = t;
  }

  public boolean test(sAttribute attr)
  {
    // The change check runs first, so super.test() only runs for attributes changed since the
    // threshold.
    return(attr.hasChanged(m_threshold) &&
           super.test(attr));
  }
}
