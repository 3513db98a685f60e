/*
 * Holds one list-box entry as five strings (id, description, sequence, authorization and its
 * description), set only through the constructor and read back through plain getters.
 */
package com.calravio.dem.client;

public class ListBoxItemInfo
{
  /**
   * These empty-string defaults never survive, because the only constructor assigns every field,
   * so a null argument leaves that field null.
   */
  private String m_id = "";
  private String m_description = "";
  private String m_sequence = "";
  private String m_authorization = "";
  private String m_authorizationdescription = "";


  public ListBoxItemInfo(String a_id, String a_descr, String a_seq,
    String a_aut, String a_autdes)
  {
    this.m_id = a_id;
    this.m_description = a_descr;
    this.m_sequence = a_seq;
    this.m_authorization = a_aut;
    this.m_authorizationdescription = a_autdes;
  }

  public String getId()
  {
    return this.m_id;
  }

  public String getDescription()
  {
    return this.m_description;
  }

  public String getSequence()
  {
    return this.m_sequence;
  }

  public String getAuthorization()
  {
    return this.m_authorization;
  }

  public String getAuthorizationDescription()
  {
    return m_authorizationdescription;
  }

}
