/*
 * Connects shortcut handling to two different targets. One constructor wires a web-parts client
 * that receives a ShortcutContext's fields, and the other wires a Framework that opens a shortcut
 * in the ERP application. setShortcutContext needs the client-based instance, and showShortcut
 * needs the Framework-based one.
 */
package com.calravio.webtop.client;

public class SharepointShortcutContextHandler implements IShortcutContextHandler
{
  private static final String ERP = "erp"; // String constant for the ERP app
  private CompanyOnWebPartsClient m_companyOnWebPartsClient;
  private Framework m_framework;


  public SharepointShortcutContextHandler(CompanyOnWebPartsClient a_companyOnWebPartsClient)
  {
    this.m_companyOnWebPartsClient = a_companyOnWebPartsClient;
  }


  public SharepointShortcutContextHandler(Framework a_framework)
  {
    this.m_framework = a_framework;
  }


  public void setShortcutContext(ShortcutContext a_context)
  {
    // Unpacks the context into four arguments in the order name, description, absolute-URL flag,
    // context string.
    this.m_companyOnWebPartsClient.setShortcutContext(
        a_context.getName(),
        a_context.getDescription(),
        a_context.getAbsoluteURL(),
        a_context.getContext());
  }


  public void showShortcut(String a_shortcutContext)
  {
    // Passes the shortcut string as the second argument and null as the third.
    this.m_framework.startApplication(ERP, a_shortcutContext, null);
  }

}
