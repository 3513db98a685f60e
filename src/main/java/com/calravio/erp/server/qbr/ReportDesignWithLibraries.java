package com.calravio.erp.server.qbr;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * @notthreadsafe
 */
public class ReportDesignWithLibraries extends AbstractReportDesign implements IReportDesign {

	// Constants for parsing the returned XML from ERP. 
	private static final String NAMESPACE_URI = "http://www.eclipse.org/birt/2005/design";
	private static final Logger LOG = Logger.getLogger(ReportDesignWithLibraries.class);

	private static final String TAG_IMAGES = "images";
	private static final String TAG_RESOURCES = "resources";
	private static final String TAG_LIBRARIES = "libraries";
	private static final String TAG_REPORT_DESIGN = "reportDesign";

	private static final String REPORT_DLL = "ottdllrpt.com";
	private static final String GET_DESIGN_DATA_FUNCTION = "ttdllrpt.com.get.report.data.full";
	private static final String DESIGN_IPARAM = "i.rpt.design";
	private static final String PACC_IPARAM = "i.pacc";
	private static final String LOCALE_IPARAM = "i.loca";
	private static final String MULTILEVEL_IPARAM = "multi.level";
	private static final String REPORTDATA_OPARAM = "o.rpt.data";

	private static final String PACKCOMB = "package.combination";
	private static final boolean MULTILEVEL_LIBS = true;

	private SAXBuilder m_builder = createSAXBuilder();
	/* copy of the returned xml data in 'Info' objects */
	private final List<Info> m_infos = new ArrayList<Info>();
	/* the information of the top-level design */
	private Info m_designInfo;
	/* the locale setting */
	private final String m_locale;

	/* filter for getting the image elements */
	private Filter m_imageFilter = new Filter() {
		public boolean matches(Object a_object) {
			return a_object instanceof Element && "image".equals(((Element) a_object).getName());
		}
	};
	/* filter for getting the libraries elements */
	private Filter m_librariesFilter = new Filter() {
		public boolean matches(Object a_object) {
			return a_object instanceof Element && "list-property".equals(((Element) a_object).getName()) && "libraries".equals(((Element) a_object).getAttributeValue("name"));
		}
	};
	/* filter for getting the libraries file-name elements */
	private Filter m_libraryFileNameFilter = new Filter() {
		public boolean matches(Object a_object) {
			return a_object instanceof Element && "property".equals(((Element) a_object).getName()) && "fileName".equals(((Element) a_object).getAttributeValue("name"));
		}
	};
	/* used to write a jdom tree to a file stream */
	private XMLOutputter m_outputter;
	/* reusable saxbuilder */
	private SAXBuilder m_saxBuilder;

	/**
	 * The locale is left null, so initDesign would send an empty locale; this constructor is used
	 * only by main.
	 */
	private ReportDesignWithLibraries(final Connection a_connection) {
		super(a_connection);
		m_locale = null;
	}

	/**
	 * Constructor
	 * @param a_designName the name of the QBR design
	 * @param a_locale the name of the QBR locale
	 * @param a_connection the connection to the baan
	 */
	public ReportDesignWithLibraries(final String a_designName, final String a_locale, final Connection a_connection) {
		this(a_designName, a_locale, a_connection, WebtopUtils.getFullHTMLDirectory());
	}

	/**
	 * Constructor
	 * @param a_designName the name of the design (without extension)
	 * @param a_locale the locale
	 * @param a_connection the connection to the ERP
	 * @param a_cacheRoot the cache location
	 */
	private ReportDesignWithLibraries(final String a_designName, final String a_locale, final Connection a_connection, final String a_cacheRoot) {
		super(a_designName, a_connection, StringUtil.notEmpty(a_cacheRoot) ? new File(a_cacheRoot) : null);
		m_locale = a_locale;
	}

	/* (non-Javadoc)
	 * @see com.calravio.erp.server.qbr.AbstractReportDesign#getReportDesignPath()
	 */
	@Override
	public String getReportDesignPath() throws ReportStatusException {
		// The remote listing is loaded first because both the fetch list and m_designInfo come
		// from it; nothing is fetched or checked before it succeeds.
		initDesign();
		final List<Info> filesToFetch = getFilesToFetch();
		for (Info info : filesToFetch) {
			final File localFile = getLocalFile(info);
			final File localFileParent = localFile.getParentFile();
			if (!localFileParent.exists()) {
				localFileParent.mkdirs();
			}
			copyFile(info.getRemotePath(), localFile);
			/* set the last modified time to that of the BN server */
			if (info.getLastModified() != null) {
				localFile.setLastModified(info.getLastModified().getTime());
			}

			/* do special post-processing */
			if (localFile.getName().endsWith(".rptdesign") || (MULTILEVEL_LIBS && localFile.getName().endsWith(".rptlibrary"))) {
				treatImagesSpecial(localFile);
			}
		}
		// This check comes after the fetch loop, so when the listing had no reportDesign element
		// any library, resource or image entries are still not fetched, since m_infos is filled
		// only inside that element, and the call ends here with STATUS_DESIGN_NOT_PRESENT.
		if (m_designInfo == null) {
			ReportStatusException ex = new ReportStatusException(ReportStatusException.STATUS_DESIGN_NOT_PRESENT);
			LOG.error(ex.getMessage());
			throw ex;
		}
		return getLocalFile(m_designInfo).getPath();
	}

	/**
	 * this only effectuates when local file is a library
	 * 
	 * what it does:
	 * -changes the libraries file-name entries to absolute file names
	 * @throws ReportStatusException if the file could not be parsed
	 */
	@SuppressWarnings("unchecked")
	private void treatLibrariesSpecial(File a_localFile) throws ReportStatusException {
		try {
			Map<Element, String> propertyFileMap = Collections.emptyMap();
			final Document document = getSAXBuilder().build(a_localFile);
			/* make a map of the all the libraries.file-names */
			for (Iterator<Element> iter = document.getDescendants(m_librariesFilter); iter.hasNext();) {
				final Element librariesElement = iter.next();
				/* look for child elements with file names */
				for (Iterator<Element> iterator = librariesElement.getDescendants(m_libraryFileNameFilter); iterator.hasNext();) {
					final Element propertyElement = iterator.next();
					final String fileName = propertyElement.getTextTrim();
					// The empty map is immutable, so a real map is created before the first put.
					if (propertyFileMap.isEmpty()) {
						propertyFileMap = new HashMap<Element, String>();
					}
					propertyFileMap.put(propertyElement, fileName);
				}
			}
			final File parentFile = a_localFile.getParentFile();
			/* set the library file paths to the current file path (we copied the libraries as well) */
			for (Map.Entry<Element, String> entry : propertyFileMap.entrySet()) {
				final Element propertyElement = entry.getKey();
				final String fileName = entry.getValue();
				final File libraryFile = new File(parentFile, fileName);
				// Each library fileName is replaced by the absolute path of a file with that name
				// next to this file, since the libraries are copied into the same directory.
				propertyElement.setText(libraryFile.toURI().getPath());
			}
			
			saveXMLToLocalFile(a_localFile, document);
		} catch (JDOMException e) {
			ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_PARSE_ERROR);
			LOG.error(ex.getMessage(), e);
			throw ex;
		} catch (IOException e) {
			ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_IO_ERROR);
			LOG.error(ex.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * this treatment is only done on the top design and on libraries
	 * 
	 * what it does:
	 * -changes any image source, encoded as filename, to absolute images filename
	 * @throws ReportStatusException if the parsing of the document failed
	 */
	@SuppressWarnings("unchecked")
	private void treatImagesSpecial(File a_localFile) throws ReportStatusException {
		try {
			final Document document = getSAXBuilder().build(a_localFile);
			final Namespace namespace = Namespace.getNamespace(NAMESPACE_URI);
			/* Filter all image source="file" entries */
			for (Iterator<Element> iter = document.getDescendants(m_imageFilter); iter.hasNext();) {
				final Element imageElement = iter.next();
				// Only the first property child of an image is inspected; an image whose first
				// property is not source="file" is left unchanged.
				final Element propertyElement = imageElement.getChild("property", namespace);
				if (propertyElement != null) {
					String nameAtt = propertyElement.getAttributeValue("name");
					if ("source".equals(nameAtt)) {
						final String propertyText = propertyElement.getTextTrim();
						if ("file".equals(propertyText)) {
							/* get the file name of the image in the expression node */
							final Element expressionElement = imageElement.getChild("expression", namespace);
							if (expressionElement != null) {
								nameAtt = expressionElement.getAttributeValue("name");
								if ("uri".equals(nameAtt)) {
									final String imageName = expressionElement.getTextTrim();
									// Quotes are stripped because the uri expression holds a
									// quoted literal. The image name is resolved against the
									// directory of the rewritten file, and is written back quoted
									// as a file URI.
									final File imageFile = new File(a_localFile.getParentFile(), trimDoubleQuotes(imageName));
									expressionElement.setText("\"" + imageFile.toURI() + "\"");
								}
							}
						}
					}
				}
			}
			saveXMLToLocalFile(a_localFile, document);
		} catch (JDOMException e) {
			ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_PARSE_ERROR);
			LOG.error(ex.getMessage(), e);
			throw ex;
		} catch (IOException e) {
			ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_IO_ERROR);
			LOG.error(ex.getMessage(), e);
			throw ex;
		}
	}

	private void saveXMLToLocalFile(final File a_localFile, final Document a_document) throws IOException {
		/* save the time, everytime we 'touch' the file */
		final long savedLastModified = a_localFile.lastModified();
		final FileOutputStream fos = new FileOutputStream(a_localFile);
		// The output is always UTF-8, whatever encoding the parsed file declared.
		final OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
		final BufferedWriter writer = new BufferedWriter(osw);
		getXMLOutPutter().output(a_document, writer);
		// If output fails, the writer is not closed and the saved time is not restored.
		writer.close();
		/* restore the time */
		a_localFile.setLastModified(savedLastModified);
	}

	private List<Info> getFilesToFetch() {
		List<Info> fetchList = Collections.emptyList();
		/* see if the top design file needs to be treated */
		if (m_designInfo != null && infoNeedsFetch(m_designInfo)) {
			fetchList = new ArrayList<Info>();
			fetchList.add(m_designInfo);
		}
		/* see if any of the other files need to be treated */
		for (Info info : m_infos) {
			if (infoNeedsFetch(info)) {
				// The list starts out as the immutable empty list, so it is replaced before the
				// first add.
				if (fetchList.isEmpty()) {
					fetchList = new ArrayList<Info>();
				}
				fetchList.add(info);
			}
		}
		return fetchList;
	}

	private boolean infoNeedsFetch(final Info a_info) {
		final String remotePath = a_info.getRemotePath();
		/* an empty remote path means: 'not my concern' */
		if (StringUtil.notEmpty(remotePath)) {
			final File localFile = getLocalFile(a_info);
			/* now check if the file is present */
			if (!localFile.exists()) {
				return true;
			}
			final Date infoDate = a_info.getLastModified();
			/* an unavailable date means: either not very smart or 'not my concern' */
			if (infoDate != null && infoDate.after(new Date(localFile.lastModified()))) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void initDesign() throws ReportStatusException {
		final Connection connection = getConnection();
		/* the pacc parameter */
		final Parameter paccParam = new Parameter(PACC_IPARAM, "in");
		paccParam.setType("string");
		paccParam.setValue(connection.getConnectionData().getString(PACKCOMB));
		/* the design name parameter */
		final Parameter designParam = new Parameter(DESIGN_IPARAM, "in");
		designParam.setType("string");
		designParam.setValue(getDesignName());
		/* the locale parameter */
		final Parameter localeParam = new Parameter(LOCALE_IPARAM, "in");
		localeParam.setType("string");
		// A null locale is sent as an empty string.
		localeParam.setValue(m_locale == null ? "" : m_locale);
		/* the multi-level parameter */
		final Parameter multilevelParam = new Parameter(MULTILEVEL_IPARAM, "in");
		multilevelParam.setType("i8");
		multilevelParam.setValue(MULTILEVEL_LIBS ? 1 : 0);
		/* the output data XML */
		final Parameter reportDataParam = new Parameter(REPORTDATA_OPARAM, "out");
		reportDataParam.setType("node");
		
		// The function returns an i8 status, read below; the report listing comes back as XML in
		// the out parameter.
		final BaanDLLCall dllCall = connection.createDLLCall(REPORT_DLL, GET_DESIGN_DATA_FUNCTION, "i8", new Parameter[] { paccParam, designParam, localeParam, multilevelParam, reportDataParam });
		try {
			dllCall.execute();
		} catch (BaanDLLCallException e) {
			ReportStatusException ex = wrapBaanDllException(dllCall, e);
			LOG.error(ex.getMessage(), e);
			throw ex;
		}
		final long status = dllCall.getReturnLongValue();
		/* if the function returns an error status: no further processing is done */
		if (status != ReportStatusException.STATUS_OK) {
			// The ERP status is cast to int so that it matches the int status constants; a value
			// outside int range would wrap.
			ReportStatusException ex = new ReportStatusException(((int) status));
			LOG.error(ex.getMessage());
			throw ex;
		}
		/* store the returned data (partially) attribute (as xml) in an info object */
		final String xml = reportDataParam.getXMLValueAsString();
		// An empty reply leaves m_designInfo null, which getReportDesignPath reports as a missing
		// design.
		if (StringUtil.notEmpty(xml)) {
			try {
				// This builder has external entities and external DTD loading switched off, so the
				// XML returned from the ERP cannot make the parser read other resources.
				final Document xmlDocument = m_builder.build(new StringReader(xml));
				/* now parse the document */
				final Element addFilesElement = xmlDocument.getRootElement();
				Element reportDesignElement = addFilesElement.getChild(TAG_REPORT_DESIGN);
				if (reportDesignElement != null) {
					// deal with design/filename
					m_designInfo = new Info(getName(reportDesignElement), getRemotePath(reportDesignElement), getLastModified(reportDesignElement));
					// The cache is narrowed to the directory of the design on the server, so every
					// later getLocalFile call resolves below that directory. initDesign runs on
					// each getReportDesignPath call, so calling it twice on one instance nests
					// that directory again and appends the listing entries to m_infos a second
					// time.
					File remoteFile = new File(removePhysicalPartFromPath(m_designInfo.getRemotePath()));
					setCache(new File(getCache(), remoteFile.getParent()));
					// deal with libraries=list-property
					Element librariesElement = reportDesignElement.getChild(TAG_LIBRARIES);
					if (librariesElement != null) {
						final List<Element> libraryList = librariesElement.getChildren();
						for (Element libraryElement : libraryList) {
							if (libraryElement != null) {
								m_infos.add(new Info(getName(libraryElement), getRemotePath(libraryElement), getLastModified(libraryElement)));
							}
						}
					}
					// deal with resources=list-property
					Element resourcesElement = reportDesignElement.getChild(TAG_RESOURCES);
					if (resourcesElement != null) {
						final List<Element> resourceList = resourcesElement.getChildren();
						for (Element resourceElement : resourceList) {
							if (resourceElement != null) {
								m_infos.add(new Info(getName(resourceElement), getRemotePath(resourceElement), getLastModified(resourceElement)));
							}
						}
					}
					// deal with images=list-property
					final Element imagesElement = reportDesignElement.getChild(TAG_IMAGES);
					if (imagesElement != null) {
						final List<Element> imageList = imagesElement.getChildren();
						for (Element imageElement : imageList) {
							if (imageElement != null) {
								m_infos.add(new Info(getName(imageElement), getRemotePath(imageElement), getLastModified(imageElement)));
							}
						}
					}
				}
			} catch (JDOMException e) {
				ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_PARSE_ERROR);
				LOG.error(ex.getMessage(), e);
				throw ex;
			} catch (IOException e) {
				ReportStatusException ex = new ReportStatusException(e, ReportStatusException.STATUS_IO_ERROR);
				LOG.error(ex.getMessage(), e);
				throw ex;
			}
		}
	}

	private String getName(final Element a_element) {
		// Returns null when there is no name child.
		return a_element.getChildText("name");
	}

	private String getRemotePath(final Element a_element) {
		final String remotePath = a_element.getChildText("path");
		if (StringUtil.notEmpty(remotePath)) {
			return getActualPath(remotePath);
		}
		// A missing path yields null, and infoNeedsFetch then skips the entry.
		return null;
	}

	private Date getLastModified(final Element a_element) {
		final String date = a_element.getChildText("lastUpdate");
		// The value "0" and an empty value both mean no date, which disables the age check for
		// that file. Example: "1200000000" seconds gives 1200000000000 ms. A non-numeric value
		// throws NumberFormatException.
		if (StringUtil.notEmpty(date) && !"0".equals(date)) {
			/* convert the date to long and multiply by thousand: from secs to msecs */
			return new Date(Long.valueOf(date) * 1000l);
		}
		return null;
	}

	private String trimDoubleQuotes(final String a_string) {
		if (StringUtil.isEmpty(a_string)) {
			return a_string;
		}
		/* poor man's */
		return a_string.replace("\"", " ").trim();
	}

	private XMLOutputter getXMLOutPutter() {
		if (m_outputter == null) {
			// The raw format keeps the whitespace of the document unchanged.
			m_outputter = new XMLOutputter(Format.getRawFormat());
		}
		return m_outputter;
	}

	private SAXBuilder getSAXBuilder() {
		if (m_saxBuilder == null) {
			m_saxBuilder = createSAXBuilder();
		}
		return m_saxBuilder;
	}

	/* builder that does not resolve external entities or DTDs */
	private static SAXBuilder createSAXBuilder() {
		final SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/* NOTE: EXAMPLE CODE on how to test in stand alone mode */
	static Connection openConnection() throws BaanConnectionException {
		Connection connection = ConnectionManager.createConnection(ConnectionMethod.REXEC);
		connection.setBackend("erp-host.example"); // login.backend
		connection.setBSE("/prod/toolsdev/Latest/bse"); // login.bse
		connection.setBaanIV(false); // login.baaniv
		connection.setBshellName("bshell_latest"); // login.bshell
		connection.setCommand("-set BAAN_SCM_GRP=testgroup"); // login.cmdline
		connection.setPort(512); // login.port
		connection.setUser("testuser"); // login.userid
		connection.setPassword("<password>"); // login.password
		connection.connect();
		return connection;
	}

	/* NOTE: EXAMPLE CODE on how to test in stand alone mode */
	public static void main(String[] args) throws ReportStatusException, BaanConnectionException {
		Connection connection = openConnection();
		// The package combination must be in the connection data before use, because initDesign
		// reads it for the pacc parameter.
		connection.getConnectionData().putString(PACKCOMB, "76b4");
		try {
			ReportDesignWithLibraries rd = new ReportDesignWithLibraries(connection);
			rd.copyFile("/prod/toolsdev/Latest/bse/tools/tt7.6_b4/bttzzz/bzzztest.properties", new File("c:/Zooi/test_8859.properties"));
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			connection.close();
		}
	}
}
