/*
 * Parses one chart description, a CHARTDATA element holding SERIES elements that hold DATA
 * elements, into chart settings and per-series point lists that a chart builder then reads through
 * the getters. The constructor runs a SAX parse with this object as the handler, so startElement
 * fills the title, type and axis fields and appends a ChartData for each SERIES. Each DATA goes to
 * the series opened most recently. Everything comes from attributes, and element text is ignored.
 * Date and time x values are kept raw and are turned into text only when read, using a format
 * built lazily from the locale resolved after parsing.
 */
package com.calravio.chart.server;

import com.calravio.chart.server.ChartGenerator.ChartType;
import com.calravio.chart.server.ChartGenerator.DataType;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ChartXMLReader extends DefaultHandler
{
  private String    m_title;
  private String    m_subtitle;
  private String    m_xtitle;
  private String    m_ytitle;
  private ChartType m_type;
  private DataType  m_xtype;
  private DataType  m_ytype;
  /**
   * Set from XTYPE in startElement; ChartData reads these flags to decide whether and how to turn
   * raw x values into dates.
   */
  private boolean   m_xtypeTime     = false;
  private boolean   m_xtypeDate     = false;

  private boolean   m_inBiDi        = false;
  /**
   * One ChartData per SERIES in document order, so the indexes taken by getChartData and
   * getSeriesPaint follow that order.
   */
  private Vector    m_charts        = new Vector();
  private ChartData m_currentChart;

  private Locale    m_locale;
  private DateFormat m_timeFormat;
  private DateFormat m_dateFormat;

  /**
   * Inner, non-static class, so its methods read the outer reader's x-type flags and date format.
   * Each stored point is a String array of x, y, href and color, with any attribute missing from
   * DATA left null.
   */
  public class ChartData
  {
    public String  m_title;
    public String  m_href;
    public String  m_color;
    public boolean m_showAsLine;
    
    private Vector m_data = new Vector();
    
    public ChartData() {
    }
    
    /**
     * Parses the raw x value of the point as a long; for TIME it is seconds, e.g. 90 gives 90000
     * ms past the epoch. If neither flag is set, the current time is returned.
     */
    public Date getDateOrTime(int a_index)
    {
      String[] x = (String[])m_data.elementAt(a_index);
      if(m_xtypeTime)
      {
        // The value is in seconds
        long l = Long.parseLong(x[0]);
        l *= 1000;    //convert to milliseconds
        return new Date(l);
      }
      if(m_xtypeDate)
      {
          // The value is a day number
          long l = Long.parseLong(x[0]);
          // Shift the day number to days since the Java epoch.
          l -= 719163;
          // Days times 86,400,000 ms per day; e.g. a day number of 719164 leaves 1 after the shift
          // and gives 86,400,000 ms.
          l = l * 1000L * 60L * 60L * 24L;
          return new Date(l);
      }
      return new Date();
    }
    
    public void add(String[] a_data)
    {
      m_data.addElement(a_data);    
    }
    
    /**
     * Returns the stored array itself for non-date x types. For date or time it returns a copy
     * whose first element is the x value formatted with getDateFormat, so callers see display text
     * rather than the raw number.
     */
    public String[] getData(int a_index)
    {
      String[] result = (String[])m_data.elementAt(a_index);
      if(getXTypeIsDateOrTime())
      {
        String[] result2 = new String[result.length];
        result2[0] = getDateFormat().format(getDateOrTime(a_index));
        for(int i=1; i<result.length; i++)
        {
          result2[i] = result[i];
        }
        result = result2;
      }
      
      return result;
    }
    
    public String getHRef()
    {
      return m_href;
    }
        
    /**
     * Index 2 of the point array is the DATA HREF, already passed through encode, which may be
     * null.
     */
    public String getHRef(int a_index)
    {
      String[] data = getData(a_index);
      return data[2];
    }

    /**
     * Index 3 holds the DATA COLOR text, read elsewhere as a hex RGB string, or null if absent.
     */
    public String getColor(int a_index)
    {
      String[] data = getData(a_index);
      return data[3];
    }
    
    public boolean getShowAsLine()
    {
      return m_showAsLine;
    } 
    
    public int size()
    {
      return m_data.size();
    }
  }
  
  public ChartXMLReader(String a_chartXML, String a_lc) throws IOException, SAXException  
  {
    this(a_chartXML, a_lc, false);
  }

  public ChartXMLReader(String a_chartXML, String a_lc, boolean inBiDiMode) throws IOException, SAXException  
  {
    // Must be set before parsing, because preserveBracketChars reads it while startElement runs.
    m_inBiDi = inBiDiMode;
    XMLReader parser = null;
    
    try {
        // Asks for the Xerces SAX parser by class name; creation throws SAXException if that class
        // cannot be loaded.
        parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    } catch(SAXException e) {
        throw e;
    }

    try {
        // Do not resolve external entities or DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.setContentHandler(this);
        InputSource is = new InputSource(new StringReader(a_chartXML));
        parser.parse(is);
    } catch(SAXException e) {
        throw e;
    }
    
    // Starts with the whole code as the language. The switch then replaces it only when every
    // underscore-separated part has exactly two characters, so "en_US" becomes language en and
    // country US, while "eng" stays as given.
    m_locale = new Locale(a_lc);
    
    String[] localeParts = a_lc.split("_");
    switch(localeParts.length)
    {
      case 1: 
        if(localeParts[0].length() == 2)
          m_locale = new Locale(localeParts[0]);
        break;
      case 2: 
        if(localeParts[0].length() == 2 && localeParts[1].length() == 2)
          m_locale = new Locale(localeParts[0], localeParts[1]);
        break;
      case 3:
        if(localeParts[0].length() == 2 && localeParts[1].length() == 2 && localeParts[2].length() == 2)
          m_locale = new Locale(localeParts[0], localeParts[1], localeParts[2]);          
        break;
    }
  }

  public void startElement(String not_used_1, String not_used_2, String name, Attributes attributes) throws SAXException {
    if(name.equals("CHARTDATA"))
    {
      // Chart and axis titles get direction marks around brackets; series titles below do not.
      m_title = preserveBracketChars(attributes.getValue("TITLE"));
      m_subtitle = preserveBracketChars(attributes.getValue("SUBTITLE"));
      m_xtitle = preserveBracketChars(attributes.getValue("XTITLE"));
      m_ytitle = preserveBracketChars(attributes.getValue("YTITLE"));
      // TYPE, XTYPE and YTYPE are upper-cased and applied only when they name a constant of the
      // enum, so an unknown or absent value leaves the field as it was, which is null on first
      // use.
      if(attributes.getValue("TYPE") != null && ChartGenerator.enumContains(ChartType.class, attributes.getValue("TYPE").toUpperCase()))
        m_type = ChartType.valueOf(attributes.getValue("TYPE").toUpperCase());
      if(attributes.getValue("XTYPE") != null && ChartGenerator.enumContains(DataType.class, attributes.getValue("XTYPE").toUpperCase()))
        m_xtype = DataType.valueOf(attributes.getValue("XTYPE").toUpperCase());
      if(attributes.getValue("YTYPE") != null && ChartGenerator.enumContains(DataType.class, attributes.getValue("YTYPE").toUpperCase()))
        m_ytype = DataType.valueOf(attributes.getValue("YTYPE").toUpperCase());
      if(m_xtype == DataType.DATE)
      m_xtypeDate = true;
      else if(m_xtype == DataType.TIME)
        m_xtypeTime = true;

      // A LINE chart is handled as an XY chart from here on, so getType never returns LINE.
      if(m_type == ChartType.LINE) {
        m_type = ChartType.XY;
      }
    }
    else if(name.equals("SERIES"))
    {      
      m_currentChart = new ChartData();
      m_currentChart.m_title = attributes.getValue("TITLE");
      m_currentChart.m_href = attributes.getValue("HREF");
      m_currentChart.m_href = encode(m_currentChart.m_href);
      m_currentChart.m_color = attributes.getValue("COLOR");
      // Only the exact, case-sensitive text LINE marks the series to be drawn as a line.
      m_currentChart.m_showAsLine = "LINE".equals(attributes.getValue("TYPE"));
      m_charts.addElement(m_currentChart);
    }
    else if(name.equals("DATA"))
    {
      String x = attributes.getValue("X");
      String y = attributes.getValue("Y");
      String href = attributes.getValue("HREF");
      href = encode(href);
      String color = attributes.getValue("COLOR");
      // Stored in the order x, y, href, color that getHRef and getColor index into.
      m_currentChart.add(new String[]{x, y, href, color});
    }
  }

  private static final int UNICODE_MARKER_LRM = 8206; //LRM Unicode marker
  private static final int UNICODE_MARKER_RLM = 8207; //RLM Unicode marker
  private static final String m_bracketChars  = "(){}[]";
  /**
   * Wraps each of the six bracket characters in a pair of marks, RLM in bidi mode and LRM
   * otherwise, so "a(b)" becomes a, mark, (, mark, b, mark, ), mark. Null passes through
   * unchanged.
   */
  private String preserveBracketChars(String text){
	  if(text == null)
          return text;

      StringBuilder sb = new StringBuilder();
      for(int i = 0; i< text.length(); i++) {

          if(m_bracketChars.indexOf(text.charAt(i)) >= 0) {
              sb.appendCodePoint(m_inBiDi?UNICODE_MARKER_RLM:UNICODE_MARKER_LRM);
              sb.append(text.charAt(i));
              sb.appendCodePoint(m_inBiDi?UNICODE_MARKER_RLM:UNICODE_MARKER_LRM);
          } else {
              sb.append(text.charAt(i));
          }
      }

      return sb.toString();
  }

  /**
   * Encodes only the part after the first question mark, using URLEncoder's platform-default
   * encoding, then restores = and & so the parameter structure survives; e.g. "x?a=b c&d=e"
   * becomes "x?a=b+c&d=e". A URL without a query is returned unchanged.
   */
  public String encode(String href) 
  {
    if (href != null) 
    {
      int i = href.indexOf('?');
      if (i != -1) 
      {
        String base = href.substring(0,i+1);
        String query = href.substring(i+1, href.length());
        query = URLEncoder.encode(query);
        query = StringUtil.replace(query,"%3D","=");
        query = StringUtil.replace(query,"%26","&");
        return base+query;
      }
      return href;
    }
    return null;
  }

  /**
   * Nothing happens on close; the most recent SERIES stays current until the next one starts.
   */
  public void endElement(String not_used_1, String not_used_2, String name) throws SAXException
  {

  }

  public void characters(char[] chars, int start, int length)
  {
  }

  public int getSeriesSize()
  {
    return m_charts.size();
  }

  /**
   * Colors for each point of one series, each parsed as hex RGB, e.g. "0000ff" gives 255, pure
   * blue. A single point without a color makes the whole result null.
   */
  public Paint[] getSeriesPaint(int a_index)
  {
    ChartData cdata = getChartData(a_index);

    Paint[] data = new Paint[cdata.size()];
    for(int i=0; i<cdata.size(); i++)
    {
      String color = cdata.getColor(i);
      if(color == null) return null;
      data[i] = new Color(Integer.parseInt(color, 16));
    }
    return data;
  }

  /*
   * Return a Paint array of the series colors, or null when there are no series
   * or the first series has no color defined.
   */
  public Paint[] getSeriesPaint()
  {
    // Only the first series is checked for a color; each series is then parsed from its own COLOR
    // as hex RGB.
    if(m_charts.size() > 0)
    {
      // If there is a color for the first one assume the others have colors also.
      if(getChartData(0).m_color == null)
        return null;
      Paint[] data = new Paint[m_charts.size()];
      for(int i=0; i<m_charts.size(); i++)
      {
        data[i] = new Color(Integer.parseInt(getChartData(i).m_color, 16));
      }
      return data;
    }
    return null;
  }
 
  public ChartData getChartData(int a_index)
  {
    return (ChartData)m_charts.elementAt(a_index);
  }
  
  /**
   * Counts line series strictly before a_index; e.g. with series 0 and 2 shown as lines, index 3
   * gives 2 and index 2 gives 1.
   */
  public int getNumberOfLineSeries(int a_index)
  {
    int count=0;
    for(int i=0; i<a_index; i++)
    {
      ChartData data = getChartData(i);
      if(data.m_showAsLine) count++;
    }
    return count;
  }

  public String getTitle()
  {
    return m_title;
  }

  public String getSubtitle()
  {
    return m_subtitle;
  }

  public String getXTitle()
  {
    return m_xtitle;
  }

  public String getYTitle()
  {
    return m_ytitle;
  }

  public ChartType getType()
  {
    return m_type;
  }

  public DataType getXType()
  {
    return m_xtype;
  }

  public DataType getYType()
  {
    return m_ytype;
  }

  public boolean getXTypeIsDateOrTime() {
    return m_xtypeDate || m_xtypeTime;
  }
  
  public boolean getXTypeIsDate() {
    return m_xtypeDate;
  }
  
  public boolean getXTypeIsTime() {
    return m_xtypeTime;
  }
  
  /**
   * Null arguments leave the current format unchanged, and a format set here takes precedence over
   * the lazily built default.
   */
  public void setDateFormat(DateFormat dateFormat, DateFormat timeFormat) {
    if(dateFormat != null)
      m_dateFormat = dateFormat;
    if(timeFormat != null)
      m_timeFormat = timeFormat;
  }
  
  /**
   * Chooses by x type, checking date before time, and caches what it builds. The default date
   * format uses UTC, matching the conversion in getDateOrTime, which counts whole days of
   * milliseconds. The time format keeps DateFormat's default zone. Returns null for other x types.
   */
  public DateFormat getDateFormat() {
    if(getXTypeIsDate()) {
      // If a DateFormat has been set, don't overwrite.
      if(m_dateFormat == null) {
        m_dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, m_locale);
        m_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      }
       return m_dateFormat;
    } else if(getXTypeIsTime()) {
      // If a TimeFormat has been set, don't overwrite.
      if(m_timeFormat == null) {
        m_timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, m_locale);
      }
      return m_timeFormat;
    }
    
    return null;
  }
 
  public Locale getLocale() {
    return m_locale;
  }
}
