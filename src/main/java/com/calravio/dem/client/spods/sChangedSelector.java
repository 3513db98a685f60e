package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sChangedSelector extends sChildParentSelector
{
  private sTick m_threshold;

  public sChangedSelector(Hashtable table, sTick t)
  {
    super(table);
    m_threshold = t;
  }

  /**
   * An element is marked if a child is marked or any of its own attributes changed after the
   * threshold.
   */
  public boolean shouldMark(sElement elem)
  {
    // Super operation returning 'true' takes precedence.
    if(super.shouldMark(elem))
      return(true);

    for(int t = elem.getNAttrs()-1; t >= 0; t--)
    {
      // Any changed attribute marks the element.
      if(elem.getAttr(t).hasChanged(m_threshold))
        return(true);
    }

    return(false);
  }
}
