package com.calravio.erp.server.fd.pipeline.document;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Helper class for caching xfe basic info - only session id and last modified date.
 */
public class XFEBasicInfoReader extends DefaultHandler {

  /**
   * Created lazily without synchronization, and the one instance keeps parse state in fields, so
   * it must not parse two files at once.
   */
  public static XFEBasicInfoReader m_instance;

  private static final String SEPARATOR = ":";

  private static final String ROOT_ELMNT = "ROOT";
  private static final String SESSION_ELMNT = "SESSION";
  private static final String FORMS_ELMNT = "FORMS";
  private static final String FORM_ELMNT = "FORM";
  private static final String HEADER_ELMNT = "HEADER";
  private static final String DATE_ELMNT = "DATE";

  private static final String ID_ATTR = "ID";

  /**
   * Paths are built as ":" plus each element name, e.g. ":ROOT:SESSION", matching what addToPath
   * produces.
   */
  private static final String ROOT_SESSION_PATH = SEPARATOR + ROOT_ELMNT + SEPARATOR + SESSION_ELMNT;
  private static final String ROOT_FORM_PATH = SEPARATOR + ROOT_ELMNT + SEPARATOR + FORMS_ELMNT + SEPARATOR + FORM_ELMNT;

  private static final String SESSION_DATE_PATH = SEPARATOR + ROOT_ELMNT + SEPARATOR + SESSION_ELMNT + SEPARATOR
                                                  + HEADER_ELMNT + SEPARATOR + DATE_ELMNT;
  private static final String FORM_DATE_PATH = SEPARATOR + ROOT_ELMNT + SEPARATOR + FORMS_ELMNT + SEPARATOR
                                               + FORM_ELMNT + SEPARATOR + HEADER_ELMNT + SEPARATOR + DATE_ELMNT;


  // Paths for documents dumped inside an ERRORLOG element
  private static final String ERRORLOG_PATH = SEPARATOR + "ERRORLOG";
  /**
   * The same paths are also matched under an ERRORLOG root, so error dumps yield an id and date
   * too.
   */
  private static final String ERRORLOG_ROOT_SESSION_PATH = ERRORLOG_PATH + ROOT_SESSION_PATH;
  private static final String ERRORLOG_ROOT_FORM_PATH = ERRORLOG_PATH + ROOT_FORM_PATH;
  private static final String ERRORLOG_SESSION_DATE_PATH = ERRORLOG_PATH + SESSION_DATE_PATH;
  private static final String ERRORLOG_FORM_DATE_PATH = ERRORLOG_PATH + FORM_DATE_PATH;

  // all the info the user wants
  private XFEBasicInfo m_basicInfo;
  private Date m_lastModified; //latest date found in the document
  private String m_currentPath;
  private String m_partialDate;
  private String m_sessionId;


  /**
   * Created per instance; with a single shared instance, this reader is reused for every file.
   */
  private XMLReader m_xmlReader = XMLReaderFactory.createXMLReader();

  /**
   * Instantiates this class
   */
  private XFEBasicInfoReader () throws SAXException {
    m_currentPath = "";
    m_partialDate = "";
    // do not resolve external entities
    m_xmlReader.setFeature ("http://xml.org/sax/features/external-general-entities", false);
    m_xmlReader.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
    m_xmlReader.setContentHandler (this);
    m_xmlReader.setErrorHandler (this);
  }

  public static  void main( String[] argv ) throws Exception
  {
    XFEBasicInfoReader instance = XFEBasicInfoReader.getInstance();
    XFEBasicInfo     info     = instance.getXFEBasicInfo(new File(argv[0]));
    System.out.println(info.getSessionId() + " : " + info.getLastModified());
  }


  /**
   *  Obtains the single instance of this class
   */
  public static XFEBasicInfoReader getInstance() throws SAXException {
    if (m_instance == null) {
      m_instance = new XFEBasicInfoReader();
    }
    return m_instance;
  }

  /**
   * called by SAX.
   */
  public void startElement (String uri, String localName, String qName, Attributes attributes) {
    // Checked before addToPath, so the path is still the SESSION element when its HEADER child
    // opens.
    if (atSessionElement() && HEADER_ELMNT.equals(localName)) {
      m_sessionId = attributes.getValue(ID_ATTR);
    }
    addToPath (localName);
  } //end startElement

  /**
   * This is used for parsing the date
   */
  public void endElement (String uri, String localName, String qName) {

    if (atDateElement()) {
      java.util.Date date = XFEDocument.convertToDate (m_partialDate);
      // Keeps the latest of all session and form dates; unparsable dates are skipped.
      if (date != null && (m_lastModified == null || date.after (m_lastModified))) {
          m_lastModified = date;
      }
      // Reset so text from one DATE element does not run into the next.
      m_partialDate = "";
    }

    deleteFromPath (localName);
  } // endElement

  /**
   * This is used for parsing the date
   */
  public void characters (char ch[], int start, int length) {
    // Gather text only if we are at certain XML elements
    if (atDateElement()) {
      // Text may arrive in several chunks, so pieces are joined after trimming.
      m_partialDate += new String (ch, start, length).trim();
    }
  } // end characters

  public void endDocument() throws SAXException {
    super.endDocument();

    // The id and date fields are cleared before each parse, so a document without them yields
    // null values.
    m_currentPath = "";
    m_basicInfo = new XFEBasicInfo (m_sessionId, m_lastModified);
  }

  /**
   * Obtains a minimal set of information from the Xfe file
   */
  public XFEBasicInfo getXFEBasicInfo (File xfe) throws IOException, SAXException {
    m_currentPath = "";
    m_partialDate = "";
    m_sessionId = null;
    m_lastModified = null;
    // FileReader decodes with the platform default charset, not the encoding declared in the XML.
    FileReader fReader = new FileReader (xfe);
    try {
      InputSource input = new InputSource (fReader);
      m_xmlReader.parse (input);
    } finally {
      fReader.close();
    }
    // Holds what endDocument built; if parsing throws, this line is not reached.
    return m_basicInfo;
  }

  private void deleteFromPath (String node) {
    // Drops the last ":name" segment; the node argument is not used, as tags are assumed balanced.
    m_currentPath = m_currentPath.substring (0, m_currentPath.lastIndexOf (SEPARATOR));
  } //end deleteFromPath

  private void addToPath (String node) {
    m_currentPath = m_currentPath + SEPARATOR + node;
  } //end addToPath

  private boolean atSessionElement() {
    return (ROOT_SESSION_PATH.equals(m_currentPath) || ERRORLOG_ROOT_SESSION_PATH.equals(m_currentPath));
  }

  private boolean atDateElement() {
    return (SESSION_DATE_PATH.equals (m_currentPath) || FORM_DATE_PATH.equals (m_currentPath)
                               ||  ERRORLOG_SESSION_DATE_PATH.equals (m_currentPath)
                               || ERRORLOG_FORM_DATE_PATH.equals (m_currentPath));
}
}
