package com.calravio.erp.server.fd.pipeline.document;

import java.util.Date;

/**
 * This class contains minimal information extracted from an .xfe file.
 */
public class XFEBasicInfo {

  private final String m_sessionId;
  private final java.util.Date m_lastModified;

  /**
   * Used where nothing could be read; both getters then return null.
   */
  XFEBasicInfo () {
    m_sessionId = null;
    m_lastModified = null;
  }
  XFEBasicInfo (String sessionId, java.util.Date lastmodified) {
    m_sessionId = sessionId;
    m_lastModified = lastmodified;
  }

  /**
   * The time when the XFE was last modified
   */
  public final java.util.Date getLastModified () {
    return m_lastModified;
  }

  /**
   * Session ID for this object
   */
  public final String getSessionId () {
    return m_sessionId;
  }
}
