/*
 * Turns a template list XML reply into grid rows for the "templatelist" list type. Each child
 * element of the root becomes one row with ID, NAME, OWNER and VERSION attributes plus a
 * DESCRIPTION built from the text of the DESCRIPTION element's children. initColumnInfo gives the
 * base class the column ids, types and widths. executeRowCommand reads a row's ID, NAME and
 * DESCRIPTION back and asks the workflow backend to create a process from that template.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;
import java.util.Vector;

public class TemplateListDataSource extends WorkflowDataSource
{
  public TemplateListDataSource(Framework a_fw, IContentProvider a_contentProvider)
  {
    super(a_fw, a_contentProvider, "templatelist");
  }

  protected void initColumnInfo()
  {
    // Three parallel arrays indexed by column: ID is typed LONG with width 6, and the others are
    // STRING.
    m_defaultColumns = new String[] { "ID", "NAME", "OWNER", "VERSION", "DESCRIPTION" };
    m_defaultColumnsType = new String[] { "LONG", "STRING", "STRING", "STRING", "STRING" };
    m_defaultColumnsWidth = new String[] { "6", "30", "20", "20", "30" };
  }

  public void parseContentXML(String a_xmlWorkList)
  {
    // Runs before the empty-reply check, so it happens even when the reply has no children.
    setInitialContent();

    XMLElement xmlTemplateList = new XMLElement();
    xmlTemplateList.parseString(a_xmlWorkList);

    Enumeration activitiesEnum = xmlTemplateList.enumerateChildren();
    if (!activitiesEnum.hasMoreElements())
      return;

    // Reused for every row and emptied at the end of each pass, so each addRow receives exactly
    // five id/value pairs.
    Vector columnIds = new Vector();
    Vector columnIdsValue = new Vector();

    while (activitiesEnum.hasMoreElements())
    {
      XMLElement elt = (XMLElement)activitiesEnum.nextElement();

      columnIds.addElement("ID");
      // A missing attribute becomes an empty string instead of null.
      columnIdsValue.addElement(elt.getStringAttribute("ID", ""));

      columnIds.addElement("NAME");
      columnIdsValue.addElement(elt.getStringAttribute("NAME", ""));

      columnIds.addElement("OWNER");
      columnIdsValue.addElement(elt.getStringAttribute("OWNER", ""));

      columnIds.addElement("VERSION");
      columnIdsValue.addElement(elt.getStringAttribute("VERSION", ""));

      StringBuffer description = new StringBuffer();
      // Each child's content is followed by a newline, and null content counts as empty; lines "a"
      // and "b" give "a\nb\n".
      XMLElement desc = elt.getElement("DESCRIPTION");
      Enumeration descEnum = desc.enumerateChildren();
      while (descEnum.hasMoreElements())
      {
        XMLElement line = (XMLElement)descEnum.nextElement();
        String content = line.getContent();
        description.append((content == null ? "" : content) + "\n");
      }
      columnIds.addElement("DESCRIPTION");
      columnIdsValue.addElement(description.toString());

      String[] columnIdsArray = new String[columnIds.size()];
      columnIds.copyInto(columnIdsArray);
      String[] columnIdsValueArray = new String[columnIdsValue.size()];
      columnIdsValue.copyInto(columnIdsValueArray);
      addRow(columnIdsArray, columnIdsValueArray, null);

      columnIds.removeAllElements();
      columnIdsValue.removeAllElements();
    }
  }

  public void executeRowCommand(int a_row)
  {
    // Reads the same three fields that TemplateListForm.onCreateProcess passes to createProcess.
    String id = getField(a_row, "ID").getValue();
    String name = getField(a_row, "NAME").getValue();
    String description = getField(a_row, "DESCRIPTION").getValue();
    ((Backend)getFramework().getBackend("workflow")).createProcess(id, name, description);
  }
}
