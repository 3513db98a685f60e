/*
 * Shows one row of a workflow data source as a read-only tabbed table of names and values. The
 * constructor stores the data source and row. It then reads the process description from the
 * response XML when a response is given, and only afterwards builds the content, because
 * createContent reads m_processDescription. createContent fills a general tab and, when the source
 * has attributes, a UDA tab. It does this by calling addLine once per line, and addLine advances a
 * shared one-element row counter so that consecutive lines stack down each TableLayout panel.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TableLayout;
import com.calravio.webtop.client.TableLayoutFactory;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.widgets.FixedWidthEditorKit;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.LinkStyledDocument;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public class PropertiesDialog extends InternalFrame
{
  private WorkflowDataSource m_ds = null;
  private int m_row = 0;
  /**
   * Null unless a response was given and its XML parsed; createContent adds its line only when it
   * is set.
   */
  private String m_processDescription = null;
  /**
   * The fixed width handed to the editor kit of every value pane, so long values wrap instead of
   * widening the panel.
   */
  private final static int m_scrollTextAreaWidth = 300;

  public PropertiesDialog(WorkflowDataSource a_ds, Response a_response, int a_row)
  {
    // Uses the framework singleton; otherwise the same as the four-argument constructor.
    this(Framework.getInstance(), a_ds, a_response, a_row);
  }

  public PropertiesDialog(Framework a_fw, WorkflowDataSource a_ds, Response a_response, int a_row)
  {
	super(a_fw);
	m_ds = a_ds;
	m_row = a_row;
	// The process description is only read when a response is given
	if (a_response != null)
	   m_processDescription = getProcessDescription(a_response);
	// Must stay after the description is read, or the general tab would never show the description
	// line.
	setContent(createContent(a_row));
  }


  /**
   * Adds one label/value line to a_panel at row n[0] and leaves n[0] on the row after it. n is an
   * array so the caller's counter advances across calls. A bold line is a header of two HTML
   * labels taking one row. The value of any other line goes into a read-only text pane that is 1
   * row high, or 3 rows when it contains a line break. For example, "x\ny" added at n[0]=4 takes
   * rows 4–6 and leaves n[0]=7.
   */
  public void addLine(JPanel a_panel, String a_onLeft, String a_onRight, int[] n, boolean a_bold)
  {
    if ( a_bold )
	{
	  // Both branches put the left cell at x 1 and the right cell at x 22, so header cells line up
	  // with the value cells below them.
	  a_panel.add(new JLabel("<html><b>" + a_onLeft + "</b></html>"), new Rectangle(1, n[0], 20, 1));
	  a_panel.add(new JLabel("<html><b>" + a_onRight + "</b></html>"), new Rectangle(22, n[0], 40, 1));
	  n[0]++;
	}
	else
	{
          String value = a_onRight;
          if (value == null)
          {
            // A null value becomes empty, so the indexOf check and setText below work and the line
            // still shows its label.
            value = "";
            
          }
          // Height of one line by default (otherwise it will be 3 lines)
          int h = 1;
          // Check for a line break; if so use more rows
          if (value.indexOf("\n") != -1)
          {
            // Any number of line breaks gives 3 rows. A five-line value still gets 3 rows and
            // relies on the pane's own wrapping and height.
            h = 3;
          }

          JTextPane widget = JTextComponentCreator.createTextPane();
	  // Each pane gets its own editor kit and a LinkStyledDocument bound to that widget; these are
	  // not shared between lines.
	  widget.setEditorKit(new FixedWidthEditorKit(m_scrollTextAreaWidth, new LinkStyledDocument(getFramework(), widget)));

	  widget.setText(value);
	  widget.setEditable(false);
	  a_panel.add(new JLabel(a_onLeft), new Rectangle(1, n[0], 20, 1));
	  a_panel.add(widget, new Rectangle(22, n[0], 40, h));
          // Advancing by h keeps the next line below a 3-row pane.
          n[0] += h;
	}
  }

  /**
   * Builds the tabs for a_row: tab 0 holds the default columns plus an optional process
   * description, and tab 1 holds the attributes. An attribute is skipped when it has no field or
   * no formatted value.
   */
  public JComponent createContent(int a_row)
  {
	String[] columnIds = m_ds.getDefaultColumns();
	String[] attrIds = m_ds.getAttributes();

	JTabbedPane tabs = new JTabbedPane();

	// Display default columns
	JPanel panelProp = new JPanel();
	TableLayout tl = TableLayoutFactory.createTableLayout(getFramework().getWebtop().inCommonUI());
	panelProp.setLayout(tl);

	// One counter is shared by both panels. It is reset to 1 at the second panel, so each panel
	// has its header on row 1 and its values from row 2.
	int[] n = new int[1];
	n[0] = 1;
	addLine(panelProp, getFramework().getResource("PROPERTIES_DIALOG.name"), getFramework().getResource("PROPERTIES_DIALOG.value"), n, true);
	for(int i=0; i<columnIds.length; i++)
	{
	  addLine(panelProp, m_ds.getColumnLabel(columnIds[i]), m_ds.getFormattedValue(a_row, columnIds[i]), n, false);
	}

	if (m_processDescription != null)
	{
	  addLine(panelProp, m_ds.getColumnLabel("PROCESSDESCRIPTION"), m_processDescription, n, false);
	}

	tabs.add(panelProp);

	// Display UDA tab
	JPanel panelAttrs = new JPanel();
	TableLayout tl2 = TableLayoutFactory.createTableLayout(getFramework().getWebtop().inCommonUI());
	panelAttrs.setLayout(tl2);

	n[0] = 1;
	addLine(panelAttrs, getFramework().getResource("PROPERTIES_DIALOG.name"), getFramework().getResource("PROPERTIES_DIALOG.value"), n, true);
	for(int i=0; i<attrIds.length; i++)
	{
	  AbstractDatasource.Field f = m_ds.getField(a_row, attrIds[i]);
	  if(f != null)
	  {
	    String value = m_ds.getFormattedValue(a_row, attrIds[i]);
	    if (value != null)
	    {
	      // The attribute tab labels values with the raw attribute id, unlike the general tab,
	      // which uses column labels.
	      addLine(panelAttrs, attrIds[i], value, n, false);
	    }
	  }
	}
	// The tab is added whenever attributes exist, even if every one was skipped. In that case it
	// shows only its header line.
	if(attrIds.length > 0)
	{
	  tabs.add(panelAttrs);
	  // Index 1 exists only because panelAttrs was just added as the second tab.
	  tabs.setTitleAt(1, getFramework().getResource("PROPERTIES.UDA"));
	}

	tabs.setTitleAt(0, getFramework().getResource("PROPERTIES.general"));

	return tabs;
  }

  /**
   * Parses the activity details XML from the response's callResult argument and joins the content
   * of each child of PROCESSDESCRIPTION, each followed by a newline. Children "A" and one with
   * null content give "A\n\n". On a parse error it returns null, and the general tab then has no
   * description line.
   */
  public String getProcessDescription(Response a_response)
  {
    String processDescription = null;
    try
    {
      String activityDetails = a_response.getArg("activity.details.callResult");
      XMLElement activityDetailsXML = new XMLElement();
      activityDetailsXML.parseString(activityDetails);

      StringBuffer description = new StringBuffer();
      XMLElement desc = activityDetailsXML.getElement("PROCESSDESCRIPTION");
      Enumeration descEnum = desc.enumerateChildren();
      while ( descEnum.hasMoreElements() )
      {
        XMLElement line = (XMLElement) descEnum.nextElement();

        String content = line.getContent();
        // The trailing newline means any description with at least one child contains a break, so
        // addLine gives it 3 rows.
        description.append((content == null ? "" : content) + '\n');
      }

      processDescription = description.toString();
    }
    catch (XMLParseException e)
    {
      //do nothing
    }
    return processDescription;
  }


}
