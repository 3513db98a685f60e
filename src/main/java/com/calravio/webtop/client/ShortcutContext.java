/*
 * Mutable holder for one shortcut's name, description, context string and absolute-URL flag. It is
 * filled through setters and read by SharepointShortcutContextHandler.
 */
package com.calravio.webtop.client;

public class ShortcutContext
{
  private String m_name;
  private String m_description;
  private String m_context;
  private boolean m_absoluteURL;


  /**
   * Starts every string empty and the flag false, so the getters return non-null values until a
   * setter stores null.
   */
  public ShortcutContext()
  {
    m_name = "";
    m_description = "";
    m_context = "";
    m_absoluteURL = false;
  }


  public String getName()
  {
    return m_name;
  }


  public String getDescription()
  {
    return m_description;
  }


  public String getContext()
  {
    return m_context;
  }


  public boolean getAbsoluteURL()
  {
    return m_absoluteURL;
  }


  public void setName(String a_name)
  {
    m_name = a_name;
  }


  public void setDescription(String a_description)
  {
    m_description = a_description;
  }


  public void setContext(String a_context)
  {
    m_context = a_context;
  }


  public void setAbsoluteURL(boolean a_absoluteURL)
  {
    m_absoluteURL = a_absoluteURL;
  }

}
