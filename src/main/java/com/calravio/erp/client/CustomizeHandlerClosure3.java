/*
 * Dialog frame that, when confirmed, writes each command's chosen visibility back to the handler.
 * beforeOK pairs the labels with sortedCommandVector by index and looks each command up in the
 * handler's m_commands map.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.util.StringUtil;

import java.util.Vector;

class CustomizeHandlerClosure3
  extends InternalFrame
{
  private final Vector sortedCommandVector;
  private final XLabel[] labels;
  private final CustomizeHandler handler;

  CustomizeHandlerClosure3(CustomizeHandler handler, Vector sortedCommandVector, XLabel[] labels)
  {
    super(handler.getFramework());
    this.handler = handler; this.sortedCommandVector = sortedCommandVector; this.labels = labels;
  }

  public boolean beforeOK()
  {
    for (int index = 0; index < this.sortedCommandVector.size(); index++)
    {
      // A null label leaves its command's visibility unchanged.
      XLabel lbl = this.labels[index];
      if (lbl != null)
      {
        // Entries hold fields joined by "##", and the second one is the command key:
        // "Save##cmdSave" yields "cmdSave".
        Vector cmdValues = StringUtil.split(this.sortedCommandVector.elementAt(index).toString(), "##");
        String command = cmdValues.elementAt(1).toString();
        ((CustomizeHandler.CommandInfo)this.handler.m_commands.get(command)).visible = lbl.isVisibleCustomize();
      }
    }
    return true;
  }
}
