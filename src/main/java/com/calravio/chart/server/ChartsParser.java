/*
 * Splits a document holding many CHARTDATA elements into per-chart XML strings, kept in a
 * process-wide table keyed by each element's UUID attribute. handleCharts parses with a fresh
 * handler, which re-serialises every element from the start of a CHARTDATA through its end and
 * stores the buffer when that element closes. getChart later returns the text by id, and
 * removeChart drops it. Only element names and attributes are copied, not element text.
 */
package com.calravio.chart.server;

import com.calravio.webtop.util.StringUtil;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ChartsParser extends DefaultHandler
{
  /**
   * Shared by all callers of the static methods; a later chart with the same UUID replaces the
   * earlier one.
   */
  private static Hashtable s_charts = new Hashtable();
  
  /**
   * Non-null at start, so elements before the first CHARTDATA are written here too, but each
   * CHARTDATA swaps in a new buffer. After a CHARTDATA closes this is null, and elements are
   * skipped until the next one opens.
   */
  private StringBuffer     m_currentChart = new StringBuffer();
  private String           m_currentId;
  
  public static void handleCharts(String a_chartsXML)
  {
    try {
      XMLReader parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      // Do not resolve external entities or DTDs
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser.setContentHandler(new ChartsParser());
      InputSource is = new InputSource(new StringReader(a_chartsXML));
      parser.parse(is);
    } catch(Exception e) {
      e.printStackTrace();
      throw new RuntimeException("The charts xml cannot be parsed.");
    }
  }
  
  public static String getChart(String a_id)
  {
    // Stored as a StringBuffer and converted on each call, so each call builds a new String from
    // the buffer.
    StringBuffer xml = (StringBuffer)s_charts.get(a_id);
    if(xml == null)
    {
      // Built-in test chart for the id "test".
      if(a_id.equals("test"))
      {
        // The first two data points contain non-ASCII characters in their HREF.
        String testxml = "<CHARTDATA " + 
          "      TYPE='bar'" +
          "\t\tTITLE='Chart demo'" +
          "\t\tSUBTITLE='Webtop \u4e08'" +
          "\t\tXTITLE='Category'" +
          "\t\tYTITLE='Value'" +
          "\t\tXTYPE='string'" +
          "\t\tYTYPE='long'>" +
          "\t\t\t<SERIES TITLE='Series 1' HREF='http://Series 1' COLOR='0000ff'> " +
          "\t\t\t\t<DATA X='Joris' Y='10'  HREF='http://localhost/test/servlet/com.calravio.chart.servlet.ChartServlet?chartid=test&amp;width=400&amp;height=400&amp;skin=ms&amp;imagemap=true&amp;test=bla\u00ff\u00aa' COLOR='0000ff' />" +
          "\t\t\t\t<DATA X='Joris' Y='40'   HREF='http://www.nu.nl?bla=test&amp;bla2=\u00ff\u00aa' COLOR='0000ff' />" +
          "\t\t\t\t<DATA X='Annelot' Y='20'   HREF='http://Series 1.2' COLOR='00ff00' />" +
          "\t\t\t\t<DATA X='Noor' Y='5' COLOR='ff0000' />" +
          "\t\t\t\t<DATA X='Sander' Y='30'   HREF='http://Series 1.4' COLOR='00ffff' />" +
          "\t\t\t</SERIES>" +
          "</CHARTDATA>";
        return testxml;
      }
      else
      {
        // Builds a comma-separated list of the stored ids for the error message, in the
        // Hashtable's enumeration order.
        StringBuffer ids = new StringBuffer();
        Enumeration e = s_charts.keys();
        while(e.hasMoreElements())
        {
          ids.append((String)e.nextElement());
          if(e.hasMoreElements())
            ids.append(", ");
        }
        String msg = "No chart with id: " + a_id + ", only: " + ids.toString() + " are available";
        throw new RuntimeException(msg);
      }
    }
    
    return xml.toString();
  }
  
  public static void removeChart(String a_id)
  {
    s_charts.remove(a_id);
  }
  
  public void startElement(String not_used_1, String not_used_2, String name, Attributes attributes) throws SAXException {
    if(name.equals("CHARTDATA"))
    {
      m_currentChart = new StringBuffer();
      m_currentId = attributes.getValue("UUID");
    }
    
    // Each attribute value is double-quoted after StringUtil.normalize. Every element is written
    // as an open tag, even when empty, and endElement adds the matching close tag.
    if(m_currentChart != null)
    {
      m_currentChart.append("<");
      m_currentChart.append(name);
      for(int i=0; i<attributes.getLength(); i++)
      {
        m_currentChart.append(" ");
        m_currentChart.append(attributes.getQName(i));
        m_currentChart.append("=\"");
        m_currentChart.append(StringUtil.normalize(attributes.getValue(i)));
        m_currentChart.append("\"");
      }
      m_currentChart.append(">");
    }
  }

  public void endElement(String not_used_1, String not_used_2, String name) throws SAXException
  {
    if(m_currentChart != null)
    {
      m_currentChart.append("</" + name + ">");
    }
    if(name.equals("CHARTDATA"))
    {
      // The close tag is appended before storing, so the saved text ends with </CHARTDATA>.
      s_charts.put(m_currentId, m_currentChart);
      m_currentChart = null;
    }
  }

  public void characters(char[] chars, int start, int length)
  {
  }
}
