package com.calravio.erp.server.fd.pipeline.document;

/**
 * A container for label information read from an XFE document.<BR>
 * All properties but the path are fixed at construction. <code>equals</code> and <code>hashCode</code>
 * ignore the path.
 */
public class XFELabelInfo {
  private String m_code;
  private String m_length;
  private String m_height;
  private String m_context;
  private String m_id;
  /**
   * This property is <b>mutable</b>
   */
  private String m_path;

  XFELabelInfo (String code, String length, String height, String context, String id) {
    // All five must be non-null because equals and hashCode use them without null checks.
    if (code != null && length != null && height != null && context != null && id != null) {
      m_code = code;
      m_length = length;
      m_height = height;
      m_context = context;
      m_id = id;
    } else {
      throw new NullPointerException ("Null arguments not allowed");
    }
  }

  //no setters except for the path
  public final String getCode() {
    return m_code;
  }

  public final String getContext() {
    return m_context;
  }

  public final String getHeight() {
    return m_height;
  }

  public final String getId() {
    return m_id;
  }

  public final String getLength() {
    return m_length;
  }

  public final String getPath() {
    return m_path;
  }

  public final void setPath (String xpath) {
    m_path = xpath;
  }

  /**
   * The path is left out, so labels differing only in path are equal.
   */
  public boolean equals (Object obj) {
    boolean isEqual = false;
    if (obj instanceof XFELabelInfo) {
      XFELabelInfo other = (XFELabelInfo) obj;

      isEqual = m_code.equals (other.m_code)
                && m_context.equals (other.m_context)
                && m_height.equals (other.m_height)
                && m_length.equals (other.m_length)
                && m_id.equals (other.m_id);
    }
    return isEqual;
  } //end equals

  /**
   * Concatenating the fields is consistent with equals, though different splits such as "ab"+"c"
   * and "a"+"bc" collide.
   */
  public int hashCode() {
    StringBuffer sb = new StringBuffer();
    sb.append (m_code);
    sb.append (m_length);
    sb.append (m_height);
    sb.append (m_context);
    sb.append (m_id);
    return (sb.toString().hashCode());
  }

} //end XFELabelInfo
