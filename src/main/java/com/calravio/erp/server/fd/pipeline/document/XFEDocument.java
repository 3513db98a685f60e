package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XFEDocument extends FormDefinitionDocument {

	/** Tags for retrieving XML elements */
	private static final String ERROR_TAG = "ERROR";

	private static final String SLASH = "/";

	private static final  String ALMOST_MIDNIGHT = " 11:59 PM";
	private static final String LAST_GRID_HEADER_ROW_TAG = "LAST_GRID_HEADER_ROW";
	private static final String FIRST_GRID_HEADER_ROW_TAG = "FIRST_GRID_HEADER_ROW";
	private static final String HEADER_TAG = "HEADER";
	private static final String FORM_TAG = "FORM";
	private static final String FORMS_TAG = "FORMS";
	private static final String MMT_WINDOW_TYPE = "15";
	private static final String WINDOW_TYPE_TAG = "WINDOW_TYPE";
	private static final String CORELLI = "Corelli";
	private static final String TOPLINES_TAG = "TOPLINES";
	private static final String BACKEND_VERSION_NAME_TAG = "BACKEND_VERSION_NAME";
	private static final String TYPE_GBF = "GBF";
	private static final String TYPE_3GL = "3GL";
	private static final String TYPE_4GL = "4GL";
	private static final String TYPE_ATTR = "TYPE";
	private static final String PVRC_ATTR = "PVRC";
	private static final String SESSION_TAG = "SESSION";
	private static final String FORM_PVRC_ATTR = "FORM_PVRC";
	private static final String XFE_VERSION_ATTR = "XFE_VERSION";
	private static final String DESCRIPTION_ATTR = "DESCRIPTION";
	private static final String NOT_ENABLED_CODE = "99";
	private static final String ID_ATTR = "ID";
	private static final String ERROR_NODE = "ERROR";
	private static final String ERRORLOG_NODE = "ERRORLOG";
	private static final String ROOT_NODE = "ROOT";

	/**
	 * Session ids that are typed PARALLEL, but only when the backend version is exactly "Corelli".
	 */
	private static Set s_parallelSessions = new HashSet();

	static {
		s_parallelSessions.add("tphrs3800m000");
		s_parallelSessions.add("tppdm1870m000");
		s_parallelSessions.add("tppin0810m000");
		s_parallelSessions.add("tppin0820m000");
		s_parallelSessions.add("tppin4810m000");
		s_parallelSessions.add("tpppc1821m000");
		s_parallelSessions.add("tpppc1841m000");
		s_parallelSessions.add("tpppc1881m000");
		s_parallelSessions.add("tpppc2811m000");
		s_parallelSessions.add("tpppc2816m000");
		s_parallelSessions.add("tpppc2850m000");
		s_parallelSessions.add("tpppc2880m000");
		s_parallelSessions.add("tpppc3840m000");
		s_parallelSessions.add("tpppc4811m000");
		s_parallelSessions.add("tpppc4850m000");
		s_parallelSessions.add("tpppc5840m000");
		s_parallelSessions.add("tppss6800m000");
		s_parallelSessions.add("tppss6805m000");
		s_parallelSessions.add("tppss6810m000");
		s_parallelSessions.add("tppss6850m000");
		s_parallelSessions.add("tpptc0821m000");
		s_parallelSessions.add("tpptc0822m000");
		s_parallelSessions.add("tpptc1810m000");
		s_parallelSessions.add("tpptc1812m000");
		s_parallelSessions.add("tpptc1835m000");
		s_parallelSessions.add("tpptc2810m000");
		s_parallelSessions.add("tpptc2812m000");
		s_parallelSessions.add("tpptc3801m000");
	}

	//
	// Instance members.
	// ----------------------------------
	private String m_version;

	/**
	 * Stays null when TYPE matches none of 4GL, 3GL or GBF and neither override applies.
	 */
	private ERPSessionProperties.Type m_type;
	private String m_backendVersion;
	private int m_toplines;
	private int m_lastGridHeader;
	private int m_firstGridHeader;
	private String m_formVrc;
	private String m_sessionVrc;
	private String[] m_errors;
	private boolean m_webtopEnabled = true;
	private SessionProperties m_sessionProperties;

	//
	// Constructors for the class
	// ----------------------------------
	public XFEDocument(Node a_rootNode) {
		super(a_rootNode, null);
	}

	public XFEDocument(File a_file, DOMParser a_parser) throws IOException,
			SAXException {
		super(a_file, a_parser);
	}

	//
	// Overrides.
	// ----------------------------------

	/**
	 * Initializes the session properties by parsing all fields from XML.
	 */
	protected void init() {
		Node rootNode = getRootNode();
		// A ROOT document is read directly. For an ERRORLOG, the first ROOT child supplies the
		// properties if it exists, and then the errors are collected. Any other root name is
		// accepted here without error, leaving all properties unset.
		String nodeName = getRootNode().getNodeName();
		if (ROOT_NODE.equals(nodeName)) {
			setSessionProperties((Element) rootNode);
		} else if (ERRORLOG_NODE.equals(nodeName)) {
			Node rootNodeInXFEWithErrors = null;
			NodeList childNodes = rootNode.getChildNodes();
			int length = childNodes.getLength();
			// The loop stops at the first ROOT child element; any later ones are ignored.
			for (int i = 0; i < length && rootNodeInXFEWithErrors == null; i++) {
				Node childNode = childNodes.item(i);
				if (Element.ELEMENT_NODE == childNode.getNodeType()
						&& ROOT_NODE.equals(childNode.getNodeName())) {
					rootNodeInXFEWithErrors = childNode;
				}
			}
			if (rootNodeInXFEWithErrors != null) {
				setSessionProperties((Element) rootNodeInXFEWithErrors);
			}
			// Properties are set before errors are collected, so an error log that wraps a ROOT
			// still exposes session data.
			validateRootNode();
		}
	}

	/**
	 * Checks to make sure we have an XFEDocument type and collects the
	 * errors of an error log.
	 */
	private void validateRootNode() {
		String nodeName = getRootNode().getNodeName();
		if (!ROOT_NODE.equals(nodeName)) {
			if (!ERRORLOG_NODE.equals(nodeName)) {
				throw ExecutionException.createXFEException(
						"This document does not seem to be an XFE form dump",
						null, false);
			} else {
				List errorList = new ArrayList();
				NodeList errorNodeList = ((Element) getRootNode())
						.getElementsByTagName(ERROR_NODE);
				for (int i = 0; i < errorNodeList.getLength(); i++) {
					Node errorNode = errorNodeList.item(i);
					if (Element.ELEMENT_NODE == errorNode.getNodeType()
							&& ERROR_NODE.equals(errorNode.getNodeName())) {
						NamedNodeMap attributes = errorNode.getAttributes();
						// An ERROR element without an ID or DESCRIPTION attribute makes
						// getNamedItem return null, so this lookup throws NullPointerException.
						String errorCode = getAttributeFrom(attributes, ID_ATTR);
						// A code-99 error marks the session as not enabled and causes
						// isWebTopEnabled to return false. Once set, the flag never goes back to
						// true.
						if (NOT_ENABLED_CODE.equals(errorCode)) {
							m_webtopEnabled = false;
							errorList.clear();
						}
						String description = getAttributeFrom(attributes,
								DESCRIPTION_ATTR);
						errorList.add(errorCode + ": \"" + description + "\"");
					}
				}
				// Each ERROR is recorded as 'code: "description"' in document order. Reaching code
				// 99 clears the errors gathered before it, so the list starts from that entry and
				// keeps only the errors that follow.
				m_errors = (String[]) errorList
						.toArray(new String[errorList.size()]);
			}
		}
	}

	/**
	 * Returns the value of the named attribute.
	 */
	private String getAttributeFrom(NamedNodeMap attributes, String attributeName) {
		return attributes.getNamedItem(attributeName).getNodeValue();
	}

	/**
	 * Sets all of the session's properties.
	 */
	private void setSessionProperties(Element a_rootElement) {
		if (a_rootElement != null) {
			// Set general top level parameters.
			m_version = a_rootElement.getAttribute(XFE_VERSION_ATTR);
			m_formVrc = a_rootElement.getAttribute(FORM_PVRC_ATTR);

			// Get the HEADER tag for the given XML doc. HEADER holds info about
			// the session.
			Element sessionHeaderElement = matchPath(a_rootElement,
					new String[] { ROOT_NODE, SESSION_TAG, HEADER_TAG });
			// Set session
			if (sessionHeaderElement != null) {
				m_sessionVrc = sessionHeaderElement.getAttribute(PVRC_ATTR);
				setSessionId(sessionHeaderElement.getAttribute(ID_ATTR));
				extractBackendVersion(sessionHeaderElement);
				extractType(sessionHeaderElement);
				extractTopLines(sessionHeaderElement);
			}

			// Set the grid header rows
			Element formsElement = matchPath(a_rootElement,
					new String[] { ROOT_NODE, FORMS_TAG });
			if (formsElement != null) {
				// Only the first FORM supplies grid header rows. When there is no FORMS or FORM,
				// both rows keep the int default of 0, not -1.
				Element firstFormElement = getFirstElementCalled(formsElement,
						FORM_TAG);
				if (firstFormElement != null) {
					Element firstGridHeaderRowElement = getFirstElementCalled(
							firstFormElement, FIRST_GRID_HEADER_ROW_TAG);
					Element lastGridHeaderRowElement = getFirstElementCalled(
							firstFormElement, LAST_GRID_HEADER_ROW_TAG);
					setFirstGridHeaderRow(firstGridHeaderRowElement);
					setLastGridHeaderRow(lastGridHeaderRowElement);
				}
			}
		}
	}

	/**
	 * Retrieves the back end version from the XML document.
	 */
	private void extractBackendVersion(Element sessionHeaderElement) {
		Element backendElement = getFirstElementCalled(sessionHeaderElement,
				BACKEND_VERSION_NAME_TAG);
		// HEADER must contain BACKEND_VERSION_NAME with text content. A missing element or an
		// empty element throws NullPointerException. The value is trimmed, so surrounding
		// whitespace still matches "Corelli".
		setBackendVersion(backendElement.getFirstChild().getNodeValue().trim());
	}

	/**
	 * Retrieves the global toplines value from the XML document.
	 */
	private void extractTopLines(Element sessionHeaderElement) {
		// The value defaults to -1 first, so a missing TOPLINES element or non-numeric text leaves
		// -1. An empty TOPLINES element still throws, because getFirstChild returns null.
		setToplines(-1);
		Element toplinesElement = getFirstElementCalled(sessionHeaderElement,
				TOPLINES_TAG);
		if (toplinesElement != null) {
			String toplines = toplinesElement.getFirstChild().getNodeValue();
			if (toplines != null) {
				try {
					setToplines(Integer.parseInt(toplines.trim()));
				} catch (NumberFormatException n) {
					// Will default to -1
				}
			}
		}
	}

	/**
	 * Extracts the type, either REGULAR_4GL, REGULAR_3GL or GBF. Parallel
	 * sessions on a Corelli back end become PARALLEL; otherwise an MMT window
	 * type makes it MMT.
	 */
	private void extractType(Element sessionHeaderElement) {
		String type = sessionHeaderElement.getAttribute(TYPE_ATTR);
		// 4GL
		if (TYPE_4GL.equals(type)) {
			setType(ERPSessionProperties.Type.REGULAR_4GL);
		}
		// 3GL
		else if (TYPE_3GL.equals(type)) {
			setType(ERPSessionProperties.Type.REGULAR_3GL);
		}
		// GBF
		else if (TYPE_GBF.equals(type)) {
			setType(ERPSessionProperties.Type.GBF);
		}
		// Check whether this document is of PARALLEL or MMT type.
		if (CORELLI.equals(getBackendVersion())
				&& s_parallelSessions.contains(getSessionId())) {
			setType(ERPSessionProperties.Type.PARALLEL);
		} else {
			// a window type of 15 means MMT
			Element windowElement = getFirstElementCalled(sessionHeaderElement,
					WINDOW_TYPE_TAG);
			// WINDOW_TYPE must be present in HEADER whenever the PARALLEL branch is not taken; a
			// missing element throws NullPointerException here.
			String windowTypeId = windowElement.getAttribute(ID_ATTR);
			if (windowTypeId != null && MMT_WINDOW_TYPE.equals(windowTypeId)) {
				setType(ERPSessionProperties.Type.MMT);
			}
		}
	}

	/**
	 * @param a_lastGridHeaderRowElement The a_lastGridHeaderRowElement to set.
	 */
	private void setLastGridHeaderRow(Node a_lastGridHeaderRowElement) {
		m_lastGridHeader = setHeaderRow(a_lastGridHeaderRowElement);
	}

	/**
	 * @param a_firstGridHeaderRowElement The a_firstGridHeaderRowElement to set.
	 */
	private void setFirstGridHeaderRow(Node a_firstGridHeaderRowElement) {
		m_firstGridHeader = setHeaderRow(a_firstGridHeaderRowElement);
	}

	/**
	 * Parses the header row number, or returns -1 if it is missing or not a
	 * number.
	 */
	private int setHeaderRow(Node a_headerRowNode) {
		// Missing or non-numeric rows give -1, the same sentinel as toplines. The text is not
		// trimmed, so padded numbers such as " 3" also give -1.
		if (a_headerRowNode != null) {
			try {
				return Integer.parseInt(getNodeDataValue(a_headerRowNode));
			} catch (NumberFormatException e) {
				// Will default to -1
			}
		}
		return -1;
	}

	/**
	 * @return Returns the m_backendVersion.
	 */
	public String getBackendVersion() {
		return m_backendVersion;
	}

	/**
	 * @param a_toplines The a_toplines to set.
	 */
	private void setToplines(int a_toplines) {
		m_toplines = a_toplines;
	}

	/**
	 * @param a_backendVersion The a_backendVersion to set.
	 */
	private void setBackendVersion(String a_backendVersion) {
		m_backendVersion = a_backendVersion;
	}

	/**
	 * @param a_type The a_type to set.
	 */
	private void setType(ERPSessionProperties.Type a_type) {
		m_type = a_type;
	}

	/**
	 * @return Returns the version.
	 */
	public final String getVersion() {
		return m_version;
	}

	/**
	 * @return Returns the m_firstGridHeader.
	 */
	public int getFirstGridHeaderRow() {
		return m_firstGridHeader;
	}

	/**
	 * @return Returns the m_lastGridHeader.
	 */
	public int getLastGridHeaderRow() {
		return m_lastGridHeader;
	}

	/**
	 * @return Returns the m_toplines.
	 */
	public int getToplines() {
		return m_toplines;
	}

	/**
	 * @return Returns the type.
	 */
	public ERPSessionProperties.Type getType() {
		return m_type;
	}

	/**
	 * @return Returns the formPvrc.
	 */
	public final String getFormVrc() {
		return m_formVrc;
	}

	/**
	 * @return Returns the sessionPvrc.
	 */
	public final String getSessionVrc() {
		return m_sessionVrc;
	}

	/**
	 * A date is given to us as "YEAR,MONTH,DAY". The returned date is set to
	 * 11:59 PM of that day.
	 */
	static Date convertToDate(String a_dateString) {
		if (StringUtil.notEmpty(a_dateString)) {
			// Extract month, date, year
			int length;
			length = a_dateString.length();
			int start = 0;
			int end = a_dateString.indexOf(',');
			if (end != -1) {
				String year = a_dateString.substring(start, end);
				// check to still have a string
				if (end < length) {
					start = end + 1;
					end = a_dateString.indexOf(',', start);
					if (end != -1 && end <= length) {
						String month = a_dateString.substring(start, end);
						// This is always true because indexOf returned a valid index. A trailing
						// comma yields an empty day, which then fails to parse and returns null.
						if (end < length) {
							String day = a_dateString.substring(end + 1);
							// the US short date and time, as "1/5/2016 11:59 PM"
							DateFormat dateFormat = new java.text.SimpleDateFormat("M/d/yy h:mm a", Locale.US);
							try {
								return dateFormat.parse(month + SLASH + day
										+ SLASH + year + ALMOST_MIDNIGHT);
							} catch (ParseException e) {
								// return null
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * The session's properties as read from the dump, made on first use so that they take the
	 * definition's last modified time set after parsing.
	 */
	public SessionProperties getSessionProperties() {
		if (m_sessionProperties == null) {
			m_sessionProperties = new SessionProperties(null);
			m_sessionProperties.setSessionId(getSessionId());
			m_sessionProperties.setBackendVersion(getBackendVersion());
			if (m_type != null)
				m_sessionProperties.setType((SessionProperties.Type) SessionProperties.Type.info.value(m_type.toString()));
			m_sessionProperties.setToplines(getToplines());
			m_sessionProperties.setXFEVersion(getVersion());
			m_sessionProperties.setLastModified(getDefinitionLastModified());
		}
		return m_sessionProperties;
	}

	/**
	 * @return Returns the errors.
	 */
	public final String[] getErrors() {
		return m_errors;
	}

	/**
	 * @return Returns true if any errors exist.
	 */
	public final boolean hasErrors() {
		// Only an error log sets errors; a plain ROOT document leaves them null, and this returns
		// false.
		return m_errors != null && m_errors.length > 0;
	}

	/**
	 * @return Returns false if the error log reported the session as not enabled.
	 */
	final boolean isWebTopEnabled() {
		return m_webtopEnabled;
	}

}
