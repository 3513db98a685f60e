/*
 * Applies the session customization carried by a response to a CustomizeHandler, as an InvokeLater
 * callback. It takes the first child of the sessionCustomization argument and walks that element's
 * children, sending each one by its tag name, compared without regard to case, to the handler's
 * fields, label-style, label, group or command method. Field and column nodes are also kept in a
 * fresh SessionGridCustomizations, and tags with any other name are skipped.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;

class CustomizeHandlerClosure
  extends CommLib.InvokeLater
{
  private final CustomizeHandler handler;

  CustomizeHandlerClosure(CustomizeHandler handler) {
    this.handler = handler;
  }


  public void run ()
  {
    Response response = this.m_response;
    // With no response the handler is left untouched.
    if (response == null)
    {
      return;
    }
    XMLElement customize = response.getArgAsElt("sessionCustomization");
    if (customize != null && !customize.getChildren().isEmpty())
    {
      XMLElement rootElt = (XMLElement)customize.getChildren().firstElement();

      if (rootElt != null)
      {
        // Replaced before the walk, so the stored fields and columns come from this response
        // alone.
        handler.gridCustomizations = handler.new SessionGridCustomizations();
        Enumeration nagitator = rootElt.enumerateChildren();
        while (nagitator.hasMoreElements())
        {
          XMLElement node = (XMLElement)nagitator.nextElement();
          String nodeName = node.getName();
          if ("FIELDS".equalsIgnoreCase(nodeName))
          {
            handler.handleFields(node);
            handler.gridCustomizations.storeFields(node);
          }
          else if ("LABELSTYLES".equalsIgnoreCase(nodeName))
          {
            handler.handleLabelStyles(node);
          }
          else if ("LABELS".equalsIgnoreCase(nodeName))
          {
            handler.handleLabels(node);
          }
          else if ("GROUPS".equalsIgnoreCase(nodeName))
          {
            handler.handleGroups(node);
          }
          else if ("COMMANDS".equalsIgnoreCase(nodeName))
          {
            handler.handleCommands(node);
          }
          else if ("COLUMNS".equalsIgnoreCase(nodeName))
          {
            // Columns are only stored, with no matching handle call.
            handler.gridCustomizations.storeColumns(node);
          }
        }
      }
    }
  }
}
