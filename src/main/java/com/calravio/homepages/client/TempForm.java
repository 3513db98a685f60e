/*
 * Form widget that passes its backend and form code to the base widget and holds the given
 * shortcut item.
 */
package com.calravio.homepages.client;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;

public class TempForm extends AbstractFormWidget
{
  private ShortcutItem m_item;

  public TempForm(Backend a_backend, String a_formCode, ShortcutItem a_item)
  {
    super(a_backend, a_formCode);
    m_item = a_item;
  }
}
