/*
 * Extends the selected-output context with a threshold tick, which callers read through
 * getThreshold.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.util.Hashtable;

public class sChangedContext extends sSelectedContext
{
  private sTick m_threshold;

  public sChangedContext(BufferedWriter stream, Hashtable sel, sTick t)
  {
    super(stream, sel);
    m_threshold = t;
  }

  public sTick getThreshold()
  {
    return(m_threshold);
  }
}
