/*
 * Holds the settings for one external desk, filled through setters, and assembles them into the
 * desk startup URL. getStartupUrl also reads the current language from the webtop URL parameters
 * and the UX3 style flag through the stored framework, so the result reflects the webtop state at
 * the time of the call. The acknowledge command and result fields are read by
 * ExternalDeskSessionHandler to match a finished workbench command.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;

import java.awt.Font;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExternalDeskInfo {
  private String m_webUrl;
  private String m_backendUrl;
  private String m_backendTicket;
  private String m_company;
  private String m_themeName;
  private boolean m_tracingEnabled;
  private Font m_font;
  private String m_conId;
  private String m_query;
  private String m_ackCommand;
  private String m_ackResult;
  
  private Framework m_fw;

  public ExternalDeskInfo(Framework fw)
  {
    m_fw = fw;
  }
  
  public String getWebUrl()
  {
    return  m_webUrl;
  }
  
  public void setWebUrl(String webUrl)
  {
    m_webUrl = webUrl;
  }
  
  public String getBackendUrl()
  {
    return  m_backendUrl;
  }
  
  public void setBackendUrl(String backendUrl)
  {
    m_backendUrl = backendUrl;
  }
  
  public String getBackendTicket()
  {
    return  m_backendTicket;
  }
  
  public void setBackendTicket(String backendTicket)
  {
    m_backendTicket = backendTicket;
  }
  
  public void setCompany(String company)
  {
    m_company = company;
  }
  
  public String getCompany()
  {
    return m_company;
  }

  public String getThemeName()
  {
    return  m_themeName;
  }
  
  public void setThemeName(String themeName)
  {
    m_themeName = themeName;
  }
  
  public boolean isTracingEnabled()
  {
    return m_tracingEnabled;
  }
  
  public void setTracingEnabled(boolean tracingEnabled)
  {
    m_tracingEnabled = tracingEnabled;
  }
  
  public Font getFont()
  {
    return  m_font;
  }
  
  public void setFont(Font font)
  {
    m_font = font;
  }
  
  public String getConId()
  {
    return m_conId;
  }

  public void setConId(String conId)
  {
    m_conId = conId;
  }
  
  public String getQuery()
  {
    return m_query;
  }

  public void setQuery(String query)
  {
    m_query = query;
  }
  
  public String getStartupUrl()
  {
    // Parameters come in a fixed order: backend, ticket and company always, then logging,
    // inforThemeName, font and fontSize, conId, inforStyle, inforCurrentLanguage and the query
    // only when set.
    StringBuffer s = new StringBuffer();
    String language = m_fw.getWebtop().getUrlParameter("inforCurrentLanguage");
    
    // A null web URL is appended as the text null.
    s.append(getWebUrl());
    s.append("?");
    appendParam("backend", getBackendUrl(), s);
    s.append("&");
    appendParam("ticket", getBackendTicket(), s);
    s.append("&");
    appendParam("company", getCompany(), s);
    if (m_tracingEnabled)
      s.append("&logging=" + "true");
    if (m_themeName != null)
    { 
      s.append("&");
      appendParam("inforThemeName", m_themeName, s);
    }
    if (m_font != null)
    {
      s.append("&");
      // The font contributes its family and integer point size, e.g. a 12-point Dialog font gives
      // font=Dialog&fontSize=12.
      appendParam("font", m_font.getFamily(), s);
      s.append("&");
      appendParam("fontSize", String.valueOf(m_font.getSize()), s);
    }
    if (m_conId != null)
    {
      s.append("&");
      appendParam("conId", m_conId, s);
    }
    if (m_fw.getWebtop().isUx3Style())
      s.append("&inforStyle=3.0");
    if (language != null)
    {
      s.append("&");
      appendParam("inforCurrentLanguage", language, s);
    }
    if (m_query != null)
      s.append("&").append(m_query);
    return s.toString();
  }
  
  private void appendParam(String name, String val, StringBuffer s)
  {
    // Null values become empty, so a missing ticket still yields ticket= in the URL; values are
    // UTF-8 URL-encoded, e.g. a b becomes a+b.
    if (val == null)
      val = "";
    s.append(name);
    s.append("=");
    try {
	s.append(URLEncoder.encode(val, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
	// should not happen
	e.printStackTrace();
	s.append(val);
    }
  }
  
  public String getAckCommand()
  {
    return m_ackCommand;
  }

  public void setAckCommand(String ackCommand)
  {
    m_ackCommand = ackCommand;
  }
  
  public String getAckResult()
  {
    return m_ackResult;
  }

  public void setAckResult(String ackResult)
  {
    m_ackResult = ackResult;
  }
}
