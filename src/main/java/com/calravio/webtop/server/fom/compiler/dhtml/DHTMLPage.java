/*
 * Abstract page that keeps its command-group areas in insertion order, looked up by label, plus a
 * list of nested pages, while subclasses supply the root group. addArea guards against a second
 * area with a label already present, and getArea expects the label to exist.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The DHTMLPage class represents an HTML page.
 */
public abstract class DHTMLPage
{
  private final List m_areas;

  private final Collection m_nestedPages;

  /**
   * @param rootGroup
   */
  public abstract void setRootGroup(DHTMLGroup rootGroup);

  /**
   * @return Returns the rootGroup.
   */
  public abstract DHTMLGroup getRootGroup();

  public DHTMLPage()
  {
    m_areas = new ArrayList();
    m_nestedPages = new ArrayList();
  }

  public void addArea(DHTMLCommandGroup area)
  {
    // A message is built only when contract checks are on and the label is already taken;
    // otherwise null goes to Contract.require.
    Contract.require(!Contract.isOff() && containsArea(area.getLabel())
      ? "an area called " + area.getLabel() + " should not be present"
      : null);

    m_areas.add(area);
  }

  public DHTMLCommandGroup getArea(String label)
  {
    DHTMLCommandGroup result = null;

    Contract.require(!Contract.isOff() && !containsArea(label)
      ? "an area called " + label + " should be present" : null);

    // Linear scan that returns the first area whose label matches, or null if none does.
    for (int i = 0; i < m_areas.size(); i++)
    {
      DHTMLCommandGroup area = (DHTMLCommandGroup)m_areas.get(i);

      if (label.equals(area.getLabel()))
      {
        result =  area;
        break;
      }
    }

    return result;
  }

  public boolean containsArea(String label)
  {
    boolean result = false;

    // There is no early exit, so the whole list is scanned; a null label throws on equals here, as
    // it does in getArea.
    for (int i = 0; i < m_areas.size(); i++)
    {
      if (label.equals(((DHTMLCommandGroup)m_areas.get(i)).getLabel()))
      {
        result =  true;
      }
    }
    return result;
  }

  public void addNestedPage(DHTMLPage nestedPage)
  {
    m_nestedPages.add(nestedPage);
  }
}
