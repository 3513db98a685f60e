package com.calravio.erp.client;

/**
 * Pairs a text ID with its label; both are fixed once built.
 */
public final class TextField {
  String m_textID;
  String m_textLabel;

  public TextField(String a_textID, String a_textLabel) {
    m_textID = a_textID;
    m_textLabel = a_textLabel;

  }
  /**
   * @return Returns the textID.
   */
  public String getTextID() {
    return m_textID;
  }

  /**
   * @return Returns the textLabel.
   */
  public String getTextLabel() {
    return m_textLabel;
  }
}
