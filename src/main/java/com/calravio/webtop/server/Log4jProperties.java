/*
 * Keeps a log4j XML configuration file and an in-memory DOM of it in step. When the file is
 * missing or will not parse, it writes a default with a main appender, a synchronizer appender,
 * two loggers and a root. A single instance, built by initialize or getInstance, loads the
 * document and wraps its appender, logger, root and filter elements in inner classes that cache
 * values and edit the matching DOM nodes. It then hands the file to log4j with a file watch.
 * Public setters change the DOM through those wrappers, save writes the whole DOM back, and the
 * construct*Args methods flatten the current settings into string maps.
 */
package com.calravio.webtop.server;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class parses the log4j.xml document.<br>
 * This class is also responsible for creating a default webtop/log4j.xml document if it doesn't already exist.<br>
 * This class is a singleton, making it difficult to test.
 */
public class Log4jProperties
{
	/**
	 * Matched exactly against a filter element's class attribute in readFilters, and written into
	 * new filter elements; filters with any other class are ignored.
	 */
	private static final String LEVEL_FILTER_CLASS = "com.calravio.webtop.server.util.LevelFilter";
	private static final String USER_FILTER_CLASS = "com.calravio.webtop.server.util.UserFilter";

	/**
	 * Qualified tag name, prefix included; getRootElement finds the document root only by this
	 * exact name.
	 */
	private static final String ELT_LOG4JROOT = "log4j:configuration";

	private static final String ELT_PARAM = "param";
	private static final String ATTR_PAR_NAME = "name";
	private static final String ATTR_PAR_VALUE = "value";

	private static final String ELT_APPENDER = "appender";
	private static final String ATTR_APP_NAME = "name";
	private static final String ATTR_APP_CLASS = "class";
	private static final String ATTR_APP_FILE = "file";
	private static final String ATTR_APP_MAXFILESIZE = "MaxFileSize";
	private static final String ATTR_APP_MAXBACKUP = "MaxBackupIndex";



	private static final String ELT_LAYOUT = "layout";
	private static final String ATTR_LAY_CLASS = "class";
	private static final String ATTR_LAY_CONVPATT = "ConversionPattern";

	private static final String ELT_FILTER = "filter";
	private static final String ATTR_FILT_CLASS = "class";
	private static final String ATTR_FILT_LEVEL = "level";
	private static final String ATTR_FILT_USER = "user";

	private static final String ELT_ROOT = "root";
	private static final String ELT_ROOT_PRIO = "priority";
	private static final String ELT_ROOT_APPREF = "appender-ref";
	private static final String ATTR_ROOT_PRIOVAL = "value";
	private static final String ATTR_ROOT_APPREF = "ref";

	private static final String ELT_LOGGER = "logger";
	private static final String ELT_LOG_LEVEL = "level";
	private static final String ATTR_LOG_NAME = "name";

	/*
	 * Appender and logger names; the synchronizer & exchange connector log to a separate logfile
	 */
	private static final String MAIN_APP_NAME = "main";
	/**
	 * Names read back in extractAppenders and extractLoggers to recognise the synchronizer
	 * appender and the two loggers that write to it.
	 */
	private static final String SYNC_APP_NAME = "syncappender";
	private static final String SYNC_LOG_NAME = "com.branerix.pim.synchronizer";
	private static final String EXCH_LOG_NAME = "com.microsoft.schemas.exchange";

	private static final Logger LOG  = Logger.getLogger(Log4jProperties.class);

	/**
	 * Single shared instance; set by initialize only while null, and replaced unconditionally by
	 * reInitialize.
	 */
	private static Log4jProperties s_log4jproperties = null;

	private File m_log4JConfigFile = null;
	private String m_path2logsettings = null;

	/**
	 * DOM shared by every wrapper below; each wrapper edits nodes of this document, so
	 * writeDocument saves all their changes at once.
	 */
	private Document m_document;
	private ConvAppender m_mainAppender;
	private ConvAppender m_synchronizerAppender;
	private ConvLogger m_synchronizerLogger;
	private ConvLogger m_exchangeLogger;
	/**
	 * Keyed by appender name, which is "user" followed by the user id; rebuilt empty on every
	 * load.
	 */
	private Hashtable<String, ConvAppender> m_userAppenders;
	private ConvRoot m_root;

	/**
	 * Steps run in order: the DTD is copied before any write because the written file names it as
	 * its system doctype; a missing file is generated and written first, so load always parses a
	 * file on disk. A file that fails to parse is overwritten by the default and loaded again. Any
	 * exception is printed to standard error rather than thrown.
	 */
	private Log4jProperties(String  path2logsettings)
	{
		m_path2logsettings = path2logsettings;
		m_log4JConfigFile = new File(path2logsettings);

		makeSureDtdPresent(m_log4JConfigFile.getParentFile());

		if (!m_log4JConfigFile.exists())
		{
			createDefaultDocument();
			writeDocument(m_path2logsettings);
		}
		try
		{
			boolean loaded = load(m_log4JConfigFile);
			if (!loaded)
			{
				createDefaultDocument();
				writeDocument(m_path2logsettings);
				load(m_log4JConfigFile);
			}
			else // log4j.xml was available, adapt for backward compatibility issues
			{
				if (m_synchronizerAppender == null)
				{
					// this is part of the backward compatible actions, if the document did not contain the appender 'SYNC_APP_NAME' -> add one
					m_synchronizerAppender = createDefaultSyncAppender(m_document);
					// The added loggers start at the current main level, so synchronizer output
					// begins at the same threshold as the main log.
					m_synchronizerLogger = new ConvLogger(m_document, SYNC_LOG_NAME, getMainLevel());
					m_synchronizerLogger.addAppenderRef(m_synchronizerAppender.getName());
					m_exchangeLogger = new ConvLogger(m_document, EXCH_LOG_NAME, getMainLevel());
					m_exchangeLogger.addAppenderRef(m_synchronizerAppender.getName());
					// Loggers go just before root and the synchronizer appender just after main,
					// keeping appenders ahead of loggers and loggers ahead of root, the order the
					// log4j DTD lays out.
					getRootElement().insertBefore(m_synchronizerLogger.getNode(), m_root.getNode());
					getRootElement().insertBefore(m_exchangeLogger.getNode(), m_root.getNode());
					getRootElement().insertBefore(m_synchronizerAppender.getNode(), m_mainAppender.getNode().getNextSibling());
					// Saving and reloading rebuilds every wrapper from the reparsed file, so the
					// fields end up pointing at nodes of the new document.
					writeDocument(m_path2logsettings);
					load(m_log4JConfigFile);
				}
			}


			try
			{
				// log4j checks the file every 10000 ms (10 s) and reconfigures when it changes, so
				// a later save() takes effect without another configure call.
				DOMConfigurator.configureAndWatch(m_log4JConfigFile.getCanonicalPath(), 10000L);

				LOG.info("Log4J initialization successfull");
			}
			catch (FactoryConfigurationError fce)
			{
				fce.printStackTrace();
			}

		}
		catch (Exception e)
		{
			System.err.println("Log4j initialization failed !");
			e.printStackTrace();
		}
	}

	/**
	 * Copies the log4j.dtd that is packaged with this project into the configuration directory if it is missing there.
	 * @param a_configDirectory directory that holds the log4j configuration file
	 */
	private void makeSureDtdPresent(File a_configDirectory)
	{
		String dtdPath;
		File dtd;

		// The DTD is expected beside the configuration file because writeDocument declares it by
		// the relative name log4j.dtd.
		dtdPath = a_configDirectory.getPath()+File.separator+"log4j.dtd";
		dtd = new File(dtdPath);
		if (!dtd.exists())
		{
			String srcDtdPath;
			File srcDtd;

			// The packaged copy comes from the lib folder under the HTML directory; a failed copy
			// is only printed, and construction carries on.
			srcDtdPath = WebtopUtils.getFullHTMLDirectory();
			srcDtdPath += "lib"+File.separator+"log4j.dtd";
			srcDtd = new File(srcDtdPath);

			try
			{
				FileUtil.copyFile(srcDtd, dtd);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

  public String getConfigFile() {
    return m_path2logsettings;
  }

	/**
	 * Creates a default webtop/log4j.xml document in memory.
	 * @return false if no document builder could be created
	 */
	private boolean createDefaultDocument()
	{
		Level level;
		String logPath;

		// One level, ERROR, is used for the root and for both default loggers.
		level = Level.ERROR;

		logPath = WebtopUtils.getWebtopConfigPath();
		logPath += "webtop.log";
		// Every backslash is doubled, so a path such as C:\cfg\webtop.log is stored as
		// C:\\cfg\\webtop.log in the param value.
		logPath = logPath.replace("\\", "\\\\");
		ConvAppender newApp;
		ConvAppender syncApp;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			m_document = db.newDocument();
			// The root element is appended to the document before the appenders are built, because
			// createDefaultSyncAppender gets its document through getRootElement.
			Element elt = m_document.createElement(ELT_LOG4JROOT);
			m_document.appendChild(elt);
			elt.setAttribute("xmlns:log4j", "http://jakarta.apache.org/log4j/");

			// Wrappers built from a Document create no element yet; each element is built on the
			// first getNode call, below, from the values given here.
			newApp = new ConvAppender(elt.getOwnerDocument(), MAIN_APP_NAME, logPath);
			syncApp = createDefaultSyncAppender(elt.getOwnerDocument());
			ConvRoot rootConf = new ConvRoot(elt.getOwnerDocument(), level);
			rootConf.addAppenderRef(MAIN_APP_NAME);

			ConvLogger syncLogger = new ConvLogger(elt.getOwnerDocument(), SYNC_LOG_NAME, level);
			syncLogger.addAppenderRef(syncApp.getName());

			ConvLogger exchLogger = new ConvLogger(elt.getOwnerDocument(), EXCH_LOG_NAME, level);
			exchLogger.addAppenderRef(syncApp.getName());

			Vector<String> appRefs = new Vector<>();
			appRefs.add(MAIN_APP_NAME);

			// Children are appended as appenders, then loggers, then root, the same order the
			// upgrade path in the constructor keeps.
			elt.appendChild(newApp.getNode());
			elt.appendChild(syncApp.getNode());
			elt.appendChild(syncLogger.getNode());
			elt.appendChild(exchLogger.getNode());
			elt.appendChild(rootConf.getNode());

			return true;
		}
		catch (ParserConfigurationException pce)
		{
			return false;
		}
	}

	/**
	 * Builds an unattached appender named syncappender that writes synchronizer.log in the webtop
	 * config directory, with backslashes doubled as in createDefaultDocument. Its document comes
	 * from the current root element, so m_document must already contain that element.
	 */
	private ConvAppender createDefaultSyncAppender(Document document)
	{
		String syncPath = WebtopUtils.getWebtopConfigPath();
		syncPath += "synchronizer.log";
		syncPath = syncPath.replace("\\", "\\\\");
		return new ConvAppender(getRootDoc(), SYNC_APP_NAME, syncPath);
	}

	/**
	 * Returns null when m_document has no root configuration element; otherwise the owner
	 * document, which is m_document itself.
	 */
	private Document getRootDoc()
	{
		Element root = getRootElement();
		if (root != null)
		{
			return root.getOwnerDocument();
		}
		else
		{
			return null;
		}
	}

	private Element getRootElement()
	{
		// Takes the first element with the qualified root tag anywhere in the document; item(0) is
		// null when there is none.
		NodeList roots = m_document.getElementsByTagName(ELT_LOG4JROOT);
		Element root = (Element) roots.item(0);
		return root;
	}


	/**
	 * Yields four keys under logger.main., for example logger.main.file, logger.main.level,
	 * logger.main.filesize (the size without its KB suffix) and logger.main.fileNr.
	 */
	public Hashtable<String, String> constructMainAppArgs()
	{
		Hashtable<String, String> args = new Hashtable<>();

		String base = "logger."+MAIN_APP_NAME+".";

		createAppArgs(args, m_mainAppender, base);

		args.put(base+"filesize", m_mainAppender.getMaxFileSize());
		args.put(base+"fileNr", String.valueOf(m_mainAppender.getMaxBackupIndex()));

		return args;
	}

	/**
	 * Holds only logger.sync.file and logger.sync.level; the synchronizer's size and count follow
	 * the main appender (see setSyncLogger).
	 */
	public Hashtable<String, String> construcSyncAppArgs()
	{
		Hashtable<String, String> args = new Hashtable<>();

		String base = "logger.sync.";

		createAppArgs(args, m_synchronizerAppender, base);

		return args;
	}

	/**
	 * One file and one level key per user, for example logger.user.42.file for a user filter
	 * naming 42. Appenders without a user filter are skipped, and the map is empty when there are
	 * no user appenders.
	 */
	public Hashtable<String, String> constructUserAppArgs()
	{
		Hashtable<String, String> args = new Hashtable<>();

		ConvUserFilter uFilt;
		ConvAppender app;
		String base, userBase;

		base = "logger.user.";
		if (m_userAppenders != null)
		{
			Enumeration<ConvAppender> appsEnum = m_userAppenders.elements();

			while (appsEnum.hasMoreElements())
			{
				app = appsEnum.nextElement();
				uFilt = app.getUserFilter();

				if (uFilt != null)
				{
					userBase = base+uFilt.getUser()+".";

					createAppArgs(args, app, userBase);
				}
			}
		}

		return args;
	}

	/**
	 * The level comes from the appender's own level filter, or else from the root priority. For
	 * example, an appender with no filter under a DEBUG root gets the value DEBUG.
	 */
	private void createAppArgs(Hashtable<String, String> args, ConvAppender app, String base)
	{
		args.put(base+"file", app.getFileName());
		String value = "";
		ConvLevelFilter filt = app.getLevelFilter();

		if (filt == null)
		{
			value = m_root.getPriority().toString();
		}
		else
		{
			value = filt.getLevel().toString();
		}

		args.put(base+"level", value);
	}


	/**
	 * The level is set before setMainAndRootLevel so that method sees the new main level when
	 * choosing the root level. Every user appender takes the main size and backup count. Nothing
	 * is saved here, and nothing changes when no main appender was loaded. Level.toLevel turns an
	 * unrecognised string into DEBUG.
	 */
	public void setMainLogger(String a_logLevel, String a_fileName, String a_fileSize, int a_nrOfFiles)
	{
		if (m_mainAppender != null)
		{
			setMainLevel(Level.toLevel(a_logLevel));
			setMainAndRootLevel();

			m_mainAppender.setFileName(a_fileName);
			m_mainAppender.setMaxFileSize(a_fileSize);
			m_mainAppender.setMaxBackupIndex(a_nrOfFiles);

			Enumeration<ConvAppender> users = m_userAppenders.elements();
			ConvAppender user;
			while (users.hasMoreElements())
			{
				user = users.nextElement();
				user.setMaxFileSize(a_fileSize);
				user.setMaxBackupIndex(a_nrOfFiles);
			}
		}
	}

	/**
	 * Changes the file of the main logger, keeping its level, size and number of files, and saves.
	 */
	public void setMainLogFile(String a_fileName)
	{
		setMainLogger(getMainLevel().toString(), a_fileName, m_mainAppender.getMaxFileSize(), m_mainAppender.getMaxBackupIndex());
		save();
	}

	/**
	 * Changes the level of the main logger, keeping its file, size and number of files, and saves.
	 */
	public void setMainLevel(String a_logLevel)
	{
		setMainLogger(a_logLevel, getMainLogFile(), m_mainAppender.getMaxFileSize(), m_mainAppender.getMaxBackupIndex());
		save();
	}

	/**
	 * The synchronizer appender copies the main size and backup count, and both synchronizer
	 * loggers follow the main level. The file is not saved here.
	 */
	public void setSyncLogger(String a_fileName)
	{
		if (m_synchronizerAppender != null)
		{
			m_synchronizerAppender.setFileName(a_fileName);
			m_synchronizerAppender.setMaxFileSize(m_mainAppender.getMaxFileSize());
			m_synchronizerAppender.setMaxBackupIndex(m_mainAppender.getMaxBackupIndex());
		}
		if (m_synchronizerLogger != null)
		{
			m_synchronizerLogger.setPriority(getMainLevel());
		}
		if (m_exchangeLogger != null)
		{
			m_exchangeLogger.setPriority(getMainLevel());
		}
	}

	/**
	 * Sets the level of the main appender (through its level filter, or through the root priority if it has none)
	 * and of the synchronizer & exchange loggers<br></br>
	 * The root represents a default logger that is triggered when a request is made to a logger that is non-existent or configured as all.
	 * @param newMainLevel new level of the main appender
	 */
	private void setMainLevel(Level newMainLevel)
	{
		Level oldMainLevel;
		oldMainLevel = getMainLevel();

		// Nothing is touched when the level is unchanged, so an equal level leaves the filter, the
		// root and both loggers as they are.
		if (!oldMainLevel.equals(newMainLevel))
		{
			ConvLevelFilter levFilt = m_mainAppender.getLevelFilter();
			if (levFilt != null)
			{
				levFilt.setLevel(newMainLevel);
			}
			else
			{
				m_root.setPriority(newMainLevel);
			}
			if (m_synchronizerLogger != null)
			{
				m_synchronizerLogger.setPriority(newMainLevel);
			}
			if (m_exchangeLogger != null)
			{
				m_exchangeLogger.setPriority(newMainLevel);
			}
		}
	}

	/**
	 * Reads the level from the main appender's level filter if it has one, otherwise from the root
	 * priority; the main appender and the root must already be loaded.
	 */
	public Level getMainLevel()
	{
		Level mainLevel;
		if (m_mainAppender.getLevelFilter() != null)
		{
			mainLevel = m_mainAppender.getLevelFilter().getLevel();
		}
		else
		{
			mainLevel = m_root.getPriority();
		}
		return mainLevel;
	}

	public String getMainLogFile()
	{
		String file;

		file = m_mainAppender.getFileName();

		return file;
	}

	/**
	 * Adapts the log level of the root and main appender
	 * The root is assigned the lowest level available of both the main & user appenders<br></br>
	 * The main appender keeps its current level, through a level filter only when it differs from the root level.
	 */
	private void setMainAndRootLevel()
	{
		Level mainLevel;
		Level newRootLevel;
		ConvLevelFilter levFilt;

		// Example: main WARN with a user filter at DEBUG gives a DEBUG root, so main receives a
		// WARN level filter. With no user filters, the root becomes WARN and any main filter is
		// dropped.
		mainLevel = getMainLevel();
		newRootLevel = getLowestPriority(mainLevel);
		levFilt = m_mainAppender.getLevelFilter();
		if (levFilt != null)
		{
			if (!newRootLevel.equals(mainLevel))
			{
				levFilt.setLevel(mainLevel);
			}
			else
			{
				// When the root already has the main level, a main filter would add nothing, so it
				// is removed.
				m_mainAppender.setLevelFilter(null);
			}
		}
		else
		{
			if (!newRootLevel.equals(mainLevel))
			{
				levFilt = new ConvLevelFilter(m_mainAppender.getDoc(), mainLevel);
				m_mainAppender.setLevelFilter(levFilt);
			}
		}

		m_root.setPriority(newRootLevel);
	}

	/**
	 * Defines specific configuration settings messages for a user<br></br>
	 * Creates an appender, adds an appender reference to the root, adds a level filter and a user filter if empty<br></br>
	 * <strong>Side-effects:</strong>
	 * <ul>
	 * 	<li>log level of the root may change if the passed user level is lower than it.</li>
	 * </ul>
	 * @param a_user : user that the specific settings apply for
	 * @param a_logLevel : prio of the user specified messages
	 * @param a_fileName : logfile where user specified messages end up
	 */
	public void setUserLogger(String a_user, String a_logLevel, String a_fileName)
	{
		ConvAppender userApp;
		ConvUserFilter userfilt;
		ConvLevelFilter levFilter;
		Level level;
		String appName;


		// The appender key is "user" plus the user id, for example user42; a second call for the
		// same user only changes the file name and the level.
		appName = "user"+a_user;
		userApp = m_userAppenders.get(appName);
		if (userApp == null)
		{
			// The appender element does not exist yet; setUserFilter's getNode call builds it, and
			// then the filter and size parameters are added to it.
			userApp = new ConvAppender(getRootDoc(), appName, a_fileName);
			userfilt = new ConvUserFilter(userApp.getDoc(), a_user);
			userApp.setUserFilter(userfilt);
			userApp.setMaxFileSize(m_mainAppender.getMaxFileSize());
			userApp.setMaxBackupIndex(m_mainAppender.getMaxBackupIndex());

			// The reference goes on the root, so the appender receives every event that reaches
			// the root, and its user filter selects that user's events.
			m_root.addAppenderRef(userApp.getName());

			m_userAppenders.put(userApp.getName(), userApp);
		}
		else
		{
			userApp.setFileName(a_fileName);
		}
		levFilter = userApp.getLevelFilter();
		// Level.toLevel maps an unrecognised level string to DEBUG.
		level = Level.toLevel(a_logLevel);
		if (levFilter == null)
		{
			levFilter = new ConvLevelFilter(userApp.getDoc(), level);
			userApp.setLevelFilter(levFilter);
		}
		else
		{
			levFilter.setLevel(level);
		}

		// This places the appender right after the main appender. Because DOM insertBefore moves a
		// node that is already in the tree, an existing user appender is repositioned rather than
		// duplicated.
		getRootElement().insertBefore(userApp.getNode(), m_mainAppender.getNode().getNextSibling());

		// Recomputed last, so a user level below the current root lowers the root and may give the
		// main appender its own level filter.
		setMainAndRootLevel();
	}

	/**
	 * Removes the root reference, the map entry and the appender element for that user. The root
	 * level is left as it is, and save must be called to persist.
	 */
	public void removeUserLogger(String a_user)
	{
		String appName = "user"+a_user;
		ConvAppender userApp = m_userAppenders.get(appName);
		if (userApp != null)
		{
			m_root.removeAppenderRef(userApp.getName());
			m_userAppenders.remove(userApp.getName());
			userApp.clear();
		}
	}

	/**
	 * Starts from the base level and keeps the lowest user filter level found. For example, base
	 * ERROR with user filters INFO and DEBUG returns DEBUG, while with no user filters it returns
	 * the base unchanged.
	 */
	private Level getLowestPriority(Level a_baseLevel)
	{
		ConvLevelFilter filter;
		Level retLevel;

		retLevel = a_baseLevel;

		if (m_userAppenders != null)
		{
			Enumeration<ConvAppender> apps = m_userAppenders.elements();
			ConvAppender app;
			while (apps.hasMoreElements())
			{
				app = apps.nextElement();
				filter = app.getLevelFilter();
				if (filter != null && !filter.getLevel().isGreaterOrEqual(retLevel))
				{
					retLevel = filter.getLevel();
				}
			}
		}

		return retLevel;
	}

	public void save()
	{
		writeDocument(m_path2logsettings);
	}

	/**
	 * Returns false on a parser setup, parse or I/O failure, leaving m_document as it was. On
	 * success, every wrapper field is rebuilt from the parsed document.
	 */
	private boolean load(File a_docFile)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();
			try
			{
				m_document = db.parse(a_docFile);
			}
			catch (SAXException saxe)
			{
				return false;
			}
			catch (IOException ioe)
			{
				return false;
			}
		}
		catch (ParserConfigurationException pce)
		{
			return false;
		}
		extractInformation(getRootDoc());
		return true;
	}

	private void extractInformation(Document a_document)
	{
		// Appenders are read first; loggers and the root only refer to appenders by name, so the
		// order between them carries no dependency.
		extractAppenders(a_document);
		extractLoggers(a_document);
		extractRoot(a_document);
	}

	/**
	 * Only appenders named main, syncappender or starting with "user" are kept; unnamed and other
	 * appenders stay in the file but are not wrapped. The main and sync fields are not cleared
	 * first.
	 */
	private void extractAppenders(Document a_document)
	{
		m_userAppenders = new Hashtable<>();

		NodeList appList = a_document.getElementsByTagName(ELT_APPENDER);
		Element appNode;
		ConvAppender app;

		String name;

		for (int i = 0; i < appList.getLength(); i++)
		{
			appNode = (Element) appList.item(i);
			app = new ConvAppender(appNode);
			name = app.getName();
			if (name != null && !"".equals(name))
			{
				if (name.equals(MAIN_APP_NAME))
				{
					m_mainAppender = app;
				}
				else if (name.equals(SYNC_APP_NAME))
				{
					m_synchronizerAppender = app;
				}
				else if (name.startsWith("user"))
				{
					m_userAppenders.put(app.getName(), app);
				}
			}
		}

	}

	private void extractRoot(Document a_document)
	{
		// Wraps the first root element; that wrapper reads its priority and appender references at
		// construction.
		NodeList elts = a_document.getElementsByTagName(ELT_ROOT);
		Element rootElt = (Element) elts.item(0);
		m_root = new ConvRoot(rootElt);
	}

	private void extractLoggers(Document a_document)
	{
		// A logger whose name matches none of the three cases is left in the document untouched.
		NodeList elts = a_document.getElementsByTagName(ELT_LOGGER);
		Element node;
		ConvLogger logger;
		for (int i = 0; i < elts.getLength(); i++)
		{
			node = (Element) elts.item(i);
			logger = new ConvLogger(node);
			if (logger.getName().equals(SYNC_LOG_NAME))
			{
				m_synchronizerLogger = logger;
			}
			else if (logger.getName().equals(SYNC_APP_NAME)) // logger named after the appender: rename it to the synchronizer logger
			{
				m_synchronizerLogger = logger;
				m_synchronizerLogger.setName(SYNC_LOG_NAME);
			}
			else if (logger.getName().equals(EXCH_LOG_NAME))
			{
				m_exchangeLogger = logger;
			}
		}
	}

	/**
	 * Builds the instance on first use from the log configuration path in WebtopProperties.
	 */
	public static Log4jProperties getInstance()
	{
		initialize();
		return s_log4jproperties;
	}

	public static void initialize()
	{
		String logconfigFile;

		if (s_log4jproperties == null)
		{
			WebtopProperties webtopProperies = WebtopProperties.getInstance();
			logconfigFile = webtopProperies.getLogConfigFile();
			s_log4jproperties = new Log4jProperties(logconfigFile);
		}
	}

	/**
	 * Always builds a fresh instance, rereading or regenerating the file; earlier instances keep
	 * their own DOM.
	 */
	public static void reInitialize()
	{
		String logconfigFile;

		WebtopProperties webtopProperies = WebtopProperties.getInstance();
		logconfigFile = webtopProperies.getLogConfigFile();
		s_log4jproperties = new Log4jProperties(logconfigFile);
	}

	/**
	 * When the file is missing it is created first, and a failed creation returns without writing.
	 * Transformer and stream errors are printed, not thrown, and the stream is closed in every
	 * case once opened.
	 */
	private void writeDocument(String file)
	{
		Source source;
		Result result;
		Transformer transformer;
		TransformerFactory transFact;
		FileOutputStream out = null;
		File f;

		f = new File(file);

		if (!f.exists())
		{
			try
			{
				if (!f.createNewFile())
				{
					return;
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				return;
			}
		}

		try
		{
			out = new FileOutputStream(file);

			transFact = TransformerFactory.newInstance();
			transformer = transFact.newTransformer();

			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			// The system doctype is the relative name log4j.dtd, which resolves against the config
			// directory where makeSureDtdPresent put the file.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "log4j.dtd");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// This processor-specific output property sets the indent width to four spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			result = new StreamResult(out);
			source = new DOMSource(m_document);
			transformer.transform(source, result);
		}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch (TransformerConfigurationException tce)
		{
			tce.printStackTrace();
		}
		catch (TransformerException te)
		{
			te.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children, so params inside a
	 * layout or filter are candidates too. The first one in document order whose name attribute
	 * matches is returned, or null if none matches.
	 */
	private static Element getParamNode(Element a_parent, String a_paramName)
	{
		NodeList paramNodes = a_parent.getElementsByTagName(ELT_PARAM);
		Element child = null;
		for (int i = 0; i < paramNodes.getLength(); i++)
		{
			child = (Element) paramNodes.item(i);
			if (child.getAttribute(ATTR_PAR_NAME).equals(a_paramName))
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * Returns null when no such param exists. A param without a value attribute yields an empty
	 * string, as DOM getAttribute does for absent attributes.
	 */
	private static String getParamValue(Element a_node, String a_paramName)
	{
		Element child;

		child = getParamNode(a_node, a_paramName);
		if (child != null)
		{
			String value = child.getAttribute(ATTR_PAR_VALUE);
			return value;
		}
		else
		{
			return null;
		}
	}


	/**
	 * The new element is not attached; callers append, insert or use it in replaceChild.
	 */
	private static Element createParamNode(Document a_document, String a_name, String a_value)
	{
		Element param = a_document.createElement(ELT_PARAM);
		param.setAttribute(ATTR_PAR_NAME, a_name);
		param.setAttribute(ATTR_PAR_VALUE, a_value);
		return param;
	}

	/**
	 * Encapsulates the log4j.xml &lt;logger&gt; elements
	 */
	private class ConvLogger extends AbstractLogger
	{
		/**
		 * Set after the super constructor when built from values; this is safe because the element
		 * is created lazily on the first getNode, after this assignment.
		 */
		private String name;

		public ConvLogger(Document a_doc, String name, Level priority)
		{
			super(a_doc, priority);
			this.name = name;
		}

		public ConvLogger(Element node)
		{
			super(node);
		}

		protected Element getRootNode()
		{
			Element node = getDoc().createElement(ELT_LOGGER);
			node.setAttribute(ATTR_LOG_NAME, name);
			return node;
		}

		protected String getLevelElementName()
		{
			return ELT_LOG_LEVEL;
		}

		/**
		 * Reads the priority and appender refs, then the name; this runs inside the AbstractConv
		 * constructor.
		 */
		protected void extractInformation(Element a_node)
		{
			super.extractInformation(a_node);
			name = a_node.getAttribute(ATTR_LOG_NAME);
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
			getNode().setAttribute(ATTR_LOG_NAME, name);
		}
	}

	/**
	 * Generic class providing functionality that is common for a <logger> or <root> element<br></br>
	 * Deals with the priority & appender references that the root or any reference carries<br></br>
	 * <strong>Side-effects:</strong>
	 * <ul>
	 * 	<li>Do not <em>change/add/remove</em> references in the underlying document that are accessed and maintained through the m_appRefs vector</li>
	 * </ul>
	 *
	 */
	private abstract class AbstractLogger extends AbstractConv
	{
		/**
		 * Mirrors the appender-ref children. It is created eagerly in the value constructor but
		 * only by readAppRefNode when read from an element, so it stays null for an element with
		 * no appender-ref children.
		 */
		private Vector<String> m_appRefs; //vector with the appender references
		private Level m_priority;

		public AbstractLogger(Document a_doc, Level a_priority)
		{
			super(a_doc);
			m_priority = a_priority;
			m_appRefs = new Vector<>();
		}

		public AbstractLogger(Element element)
		{
			super(element);
		}

		/**
		 * Concrete classes must define the root node their children get appended on
		 * @return the new, empty element
		 */
		protected abstract Element getRootNode();

		/**
		 * Concrete classes must define the name of the level node that is appended on the parent node
		 * @return the element name of the level node
		 */
		protected abstract String getLevelElementName();

		/**
		 * Replaces the first level child with a new one carrying the level; equal levels leave the
		 * DOM untouched.
		 */
		public void setPriority(Level a_level)
		{
			if (!a_level.equals(m_priority))
			{
				NodeList elts;
				Element oldNode, newNode;
				elts = getNode().getElementsByTagName(getLevelElementName());
				oldNode = (Element) elts.item(0);
				newNode = createPrioNode(getDoc(), a_level);
				getNode().replaceChild(newNode, oldNode);
				m_priority = a_level;
			}
		}

		public Level getPriority()
		{
			return m_priority;
		}

		/**
		 * Builds the element with its priority child and one appender-ref per name then held in
		 * m_appRefs.
		 */
		public Element createNode(Document a_doc)
		{
			Document doc = a_doc;
			Element node = getRootNode(), prioNode;
			prioNode = createPrioNode(doc, m_priority);
			node.appendChild(prioNode);
			addAppenderNodes(doc, node, m_appRefs.elements());

			return node;
		}

		private Element createPrioNode(Document a_doc, Level a_prio)
		{
			Element prioNode = a_doc.createElement(getLevelElementName());
			prioNode.setAttribute(ATTR_ROOT_PRIOVAL, a_prio.toString());
			return prioNode;
		}

		private void addAppenderNodes(Document a_doc, Element a_rootNode, Enumeration<String> a_appRefs)
		{
			String appRef;
			Element node;

			while (a_appRefs.hasMoreElements())
			{
				appRef = a_appRefs.nextElement();
				node = a_doc.createElement(ELT_ROOT_APPREF);
				node.setAttribute(ATTR_ROOT_APPREF, appRef);
				a_rootNode.appendChild(node);
			}
		}

		/**
		 * getNode runs before the name is added to m_appRefs, so a lazily built element gets the
		 * earlier refs from createNode and this ref only once, here.
		 */
		public void addAppenderRef(String appRef)
		{
			Document doc = getDoc();
			Element node = doc.createElement(ELT_ROOT_APPREF);
			node.setAttribute(ATTR_ROOT_APPREF, appRef);
			getNode().appendChild(node);

			m_appRefs.add(appRef);
		}

		/**
		 * Removes every appender-ref child whose ref matches; only names present in m_appRefs are
		 * acted on, and Vector.remove drops the first occurrence.
		 */
		public void removeAppenderRef(String appRef)
		{
			NodeList nodes;
			if (m_appRefs.contains(appRef))
			{
				nodes = getNode().getElementsByTagName(ELT_ROOT_APPREF);
				Element node;
				String value;
				for (int i = 0; i < nodes.getLength(); i++)
				{
					node = (Element) nodes.item(i);
					value = node.getAttribute(ATTR_ROOT_APPREF);
					if (value.equals(appRef))
					{
						getNode().removeChild(node);
					}
				}
				m_appRefs.remove(appRef);
			}
		}

		/**
		 * Every matching level descendant is read in turn, so the last one sets the priority.
		 */
		protected void extractInformation(Element a_node)
		{
			NodeList childs = a_node.getElementsByTagName(getLevelElementName());
			Element child;
			for (int i = 0; i < childs.getLength(); i++)
			{
				child = (Element) childs.item(i);
				readPrioNode(child);
			}

			childs = a_node.getElementsByTagName(ELT_ROOT_APPREF);
			for (int i = 0; i < childs.getLength(); i++)
			{
				child = (Element) childs.item(i);
				readAppRefNode(child);
			}
		}

		private void readPrioNode(Element a_prioNode)
		{
			m_priority = Level.toLevel(a_prioNode.getAttribute(ATTR_ROOT_PRIOVAL));
		}

		private void readAppRefNode(Element a_appRefNode)
		{
			if (m_appRefs == null)
			{
				m_appRefs = new Vector<>();
			}
			m_appRefs.add(a_appRefNode.getAttribute(ATTR_ROOT_APPREF));
		}
	}

	/**
	 * This class is a generic class to encapsulate an element in a document<br></br>
	 * The element is either read from the document, or created lazily from the document on first access.
	 */
	private abstract class AbstractConv
	{
		private Document m_parentDoc;
		private Element m_node;

		public AbstractConv(Document a_doc)
		{
			m_parentDoc = a_doc;
		}

		/**
		 * extractInformation runs here, before the subclass constructor body and its field
		 * initializers, so subclasses must not depend on their own initialized fields inside it.
		 */
		public AbstractConv(Element a_node)
		{
			m_node = a_node;
			m_parentDoc = a_node.getOwnerDocument();
			extractInformation(m_node);
		}

		protected abstract void extractInformation(Element a_node);

		/**
		 * A wrapper built from a Document creates its element on the first call and returns that
		 * same element afterwards.
		 */
		public Element getNode()
		{
			if (m_node == null && m_parentDoc != null)
			{
				m_node = createNode(m_parentDoc);
			}
			return m_node;
		}

		public Document getDoc()
		{
			return m_parentDoc;
		}

		/*
		 * Constructs the node from scratch using the parameter.
		 */
		public abstract Element createNode(Document a_doc);

		/**
		 * removes the current element from its parent node
		 */
		public void clear()
		{
			// The element must already have a parent; it is detached but remains owned by the same
			// document.
			getNode().getParentNode().removeChild(getNode());
		}
	}

	/**
	 * Encapsulates the metadata specified in <root> element
	 */
	private class ConvRoot extends AbstractLogger
	{
		public ConvRoot(Element a_logRootNode)
		{
			super(a_logRootNode);
		}

		public ConvRoot(Document a_doc, Level a_priority)
		{
			super(a_doc, a_priority);
		}

		protected Element getRootNode()
		{
			Element node = getDoc().createElement(ELT_ROOT);
			return node;
		}

		/**
		 * The root element uses a priority child, where logger elements use a level child;
		 * AbstractLogger picks the tag through this method.
		 */
		protected String getLevelElementName()
		{
			return ELT_ROOT_PRIO;
		}
	}

	/**
	 * Encapsulates the properties that make up an <appender> element in the log4j.xml document
	 */
	private class ConvAppender extends AbstractConv
	{
		/**
		 * Every appender built here is written with this class, whatever class an appender read
		 * from the file had.
		 */
		private static final String APPENDER_CLASS = "org.apache.log4j.RollingFileAppender";
		private String m_name;
		private ConvLevelFilter m_levFilter;
		private ConvUserFilter m_usrFilter;
		private String m_fileName;
		/**
		 * These two initializers run after the super constructor's extractInformation call,
		 * replacing what it read.
		 */
		private int m_nrOfHistFiles = 0;
		private String m_maxFileSize = "";

		public ConvAppender(Element a_appNode)
		{
			super(a_appNode);
			// Reads the element a second time so m_nrOfHistFiles and m_maxFileSize hold the file's
			// values after the field initializers have run.
			extractInformation(a_appNode);
		}

		public ConvAppender(Document a_doc, String a_name, String a_fileName)
		{
			super(a_doc);
			m_name = a_name;
			m_fileName = a_fileName;
		}

		protected void extractInformation(Element a_appNode)
		{
			m_name = a_appNode.getAttribute(ATTR_APP_NAME);
			m_fileName = getParamValue(a_appNode, ATTR_APP_FILE);
			String fileSize = getParamValue(a_appNode, ATTR_APP_MAXFILESIZE);
			if (fileSize != null)
			{
				// The size is stored without its unit: a value of 512KB becomes 512, and
				// setMaxFileSize appends KB again when writing.
				m_maxFileSize = fileSize.replace("KB", "");
			}
			String backupIndex = getParamValue(a_appNode, ATTR_APP_MAXBACKUP);
			try
			{
				// A missing param (null) or non-numeric text throws and falls back to 0, which
				// setMaxBackupIndex treats as no param.
				m_nrOfHistFiles = Integer.valueOf(backupIndex).intValue();
			}
			catch (Exception e)
			{
				m_nrOfHistFiles = 0;
			}

			readFilters(a_appNode);

		}

		private void readFilters(Element a_appNode)
		{
			// When an appender has several filters of one class, the last one read is kept.
			NodeList filterNodes = a_appNode.getElementsByTagName(ELT_FILTER);
			Element filterNode;
			String className;

			for (int i = 0; i < filterNodes.getLength(); i++)
			{
				filterNode = (Element) filterNodes.item(i);
				className = filterNode.getAttribute(ATTR_FILT_CLASS);
				if (className.equals(LEVEL_FILTER_CLASS))
				{
					m_levFilter = new ConvLevelFilter(filterNode);
				}
				else if (className.equals(USER_FILTER_CLASS))
				{
					m_usrFilter = new ConvUserFilter(filterNode);
				}
			}

		}

		public String getName()
		{
			return m_name;
		}

		public String getFileName()
		{
			return m_fileName;
		}

		public void setFileName(String fileName)
		{
			// The file param is replaced only when the name differs; that param must already exist
			// for replaceChild to find it.
			if (!fileName.equals(m_fileName))
			{

				Element oldNode = getParamNode(getNode(), ATTR_APP_FILE);
				Element newNode = createFileNode(getDoc(), fileName);
				getNode().replaceChild(newNode, oldNode);
				m_fileName = fileName;
			}
		}

		public ConvLevelFilter getLevelFilter()
		{
			return m_levFilter;
		}

		/**
		 * Removes the current filter's element, then appends the new one, which is built on its
		 * first getNode. Passing null only removes the filter.
		 */
		public void setLevelFilter(ConvLevelFilter a_levelFilter)
		{
			if (m_levFilter != null)
			{
				getNode().removeChild(m_levFilter.getNode());
			}
			if (a_levelFilter != null)
			{
				getNode().appendChild(a_levelFilter.getNode());
			}
			m_levFilter = a_levelFilter;
		}

		public ConvUserFilter getUserFilter()
		{
			return m_usrFilter;
		}

		public void setUserFilter(ConvUserFilter a_userFilter)
		{
			if (m_usrFilter != null)
			{
				getNode().removeChild(m_usrFilter.getNode());
			}
			if (a_userFilter != null)
			{
				getNode().appendChild(a_userFilter.getNode());
			}
			m_usrFilter = a_userFilter;
		}

		public String getMaxFileSize()
		{
			return m_maxFileSize;
		}

		/**
		 * Replaces the <param name="MaxFileSize"...> node of the appender element
		 * @param maxFileSize size in KB, an empty value only removes the node
		 */
		public void setMaxFileSize(String maxFileSize)
		{
			// Any existing MaxFileSize param is removed first, and a new one is inserted as the
			// first child. For example, 512 is written as 512KB.
			Element newNode, oldNode = getParamNode(getNode(), ATTR_APP_MAXFILESIZE);

			if (oldNode != null)
			{
				oldNode.getParentNode().removeChild(oldNode);
			}
			if (maxFileSize != null && !maxFileSize.equals(""))
			{
				newNode = createParamNode(getDoc(), ATTR_APP_MAXFILESIZE, maxFileSize+"KB");
				getNode().insertBefore(newNode, getNode().getFirstChild());
				m_maxFileSize = maxFileSize;
			}
		}

		public int getMaxBackupIndex()
		{
			return m_nrOfHistFiles;
		}

		/**
		 * Replaces the <param name="MaxBackupIndex"...> node of the appender element
		 * @param index number of backup files, a value of 0 or less only removes the node
		 */
		public void setMaxBackupIndex(int index)
		{
			// A new param is written only for a positive count; the node goes first, ahead of the
			// file param and layout.
			Element oldNode = getParamNode(getNode(), ATTR_APP_MAXBACKUP);

			if (oldNode != null)
			{
				oldNode.getParentNode().removeChild(oldNode);
			}
			if (index > 0)
			{
				Element newNode = createParamNode(getDoc(), ATTR_APP_MAXBACKUP, String.valueOf(index));
				getNode().insertBefore(newNode, getNode().getFirstChild());
				m_nrOfHistFiles = index;
			}
		}

		/**
		 * The element holds the name, class, file param and layout only; filters and size params
		 * are added later through their setters.
		 */
		public Element createNode(Document a_doc)
		{
			Document doc = a_doc;
			Element node = doc.createElement(ELT_APPENDER);
			node.setAttribute(ATTR_APP_NAME, m_name);
			node.setAttribute(ATTR_APP_CLASS, APPENDER_CLASS);
			node.appendChild(createFileNode(doc, m_fileName));
			ConvLayout layout = new ConvLayout();
			node.appendChild(layout.createNode(a_doc));
			return node;
		}

		public Element createFileNode(Document a_doc, String a_filename)
		{
			Element node = createParamNode(a_doc, ATTR_APP_FILE, a_filename);
			return node;
		}

	}

	private class ConvLayout
	{
		private static final String CLASS = "org.apache.log4j.PatternLayout";
		/**
		 * Standard log4j pattern fields: padded level, last part of the logger name, ISO 8601
		 * date, thread, then message and line separator.
		 */
		private static final String PATTERN = "%-5p %c{1} %d{ISO8601} [%t] - %m%n";

		public Element createNode(Document a_doc)
		{
			Document doc = a_doc;
			Element node = doc.createElement(ELT_LAYOUT);
			node.setAttribute(ATTR_LAY_CLASS, CLASS);
			node.appendChild(createParamNode(doc, ATTR_LAY_CONVPATT, PATTERN));
			return node;
		}

	}

	/**
	 * Wraps a filter element of LEVEL_FILTER_CLASS that carries its threshold in a param named
	 * level.
	 */
	private class ConvLevelFilter extends AbstractConv
	{
		private Level m_level;

		public ConvLevelFilter(Element a_levelFilter)
		{
			super(a_levelFilter);
		}

		public ConvLevelFilter(Document a_doc, Level a_level)
		{
			super(a_doc);
			m_level = a_level;
		}

		protected void extractInformation(Element a_filterNode)
		{
			// A missing level param gives null, which Level.toLevel turns into DEBUG.
			m_level = Level.toLevel(getParamValue(a_filterNode, ATTR_FILT_LEVEL));
		}

		public Element createNode(Document a_doc)
		{
			Document doc = a_doc;
			Element node = doc.createElement(ELT_FILTER);
			node.setAttribute(ATTR_FILT_CLASS, LEVEL_FILTER_CLASS);
			node.appendChild(createLevelNode(doc, m_level));
			return node;
		}

		private Element createLevelNode(Document a_doc, Level a_level)
		{
			Element node = createParamNode(a_doc, ATTR_FILT_LEVEL, a_level.toString());
			return node;
		}

		public Level getLevel()
		{
			return m_level;
		}

		public void setLevel(Level a_level)
		{
			// Levels are compared by reference; the level param is replaced in the filter element
			// only when they differ.
			if (m_level != a_level)
			{
				Element oldNode = getParamNode(getNode(), ATTR_FILT_LEVEL);
				Element newNode = createLevelNode(getDoc(), a_level);
				getNode().replaceChild(newNode, oldNode);
				m_level = a_level;
			}
		}
	}

	/**
	 * Wraps a filter element of USER_FILTER_CLASS whose user param names the user the appender is
	 * for; constructUserAppArgs uses that name in its keys.
	 */
	private class ConvUserFilter extends AbstractConv
	{
		private String m_user;

		public ConvUserFilter(Element a_filterNode)
		{
			super(a_filterNode);
		}

		public ConvUserFilter(Document a_doc, String a_user)
		{
			super(a_doc);
			m_user = a_user;
		}

		public String getUser()
		{
			return m_user;
		}

		protected void extractInformation(Element a_filterNode)
		{
			m_user = getParamValue(a_filterNode, ATTR_FILT_USER);
		}

		public Element createNode(Document parentDoc)
		{
			Document doc = parentDoc;
			Element node = doc.createElement(ELT_FILTER);
			node.setAttribute(ATTR_FILT_CLASS, USER_FILTER_CLASS);
			node.appendChild(createParamNode(doc, ATTR_FILT_USER, m_user));
			return node;
		}

	}
}
