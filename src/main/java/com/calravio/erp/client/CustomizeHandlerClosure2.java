/*
 * A label widget on the handler's framework, styled by name, which can be hidden and reports that
 * it has no separate label.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.XLabel;

class CustomizeHandlerClosure2 extends XLabel
{
  private final CustomizeHandler handler;

  CustomizeHandlerClosure2(CustomizeHandler handler, String labelText, boolean labelFontBold, String labelAlignDefinitionString, String labelStyleName)
  {
    super(handler.getFramework(), labelText, labelAlignDefinitionString, null);this.handler = handler;setLabelStyle(labelStyleName);
  }
  /**
   * Always false, whatever text the widget shows.
   */
  public boolean hasLabel () {
    return false;
  }

  public boolean isHideable()
  {
    return true;
  }
}
