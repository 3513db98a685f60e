package com.calravio.erp.server.homepage;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.input.DOMBuilder;

/**
 * Base class for all classes aiming at transporting data to or from storage;
 * holds the HomepageStorage. Either take it from outside or create it using
 * the static openConnection() method.
 * 
 * 
 */
abstract class HomepageTransport
{
	/**
	 * These become ".hpa" and ".properties", the lower-case file extensions of the two stored
	 * types.
	 */
	static final String HOMEPAGE_ARCHIVE_EXT = "." + HomepageStorage.TYPE_ARCHIVE.toLowerCase();
	static final String HOMEPAGE_RESOURCE_EXT = "." + HomepageStorage.TYPE_RESOURCE.toLowerCase();
	private final File m_tempDir;
	private final HomepageStorage m_storage;

	DOMBuilder m_builder;

	/**
	 * So that the subclasses can ask the base class to resolve information
	 * within an XML tree; this builder may and should be reused.
	 */
	protected DOMBuilder getBuilder()
	{
		// The builder is created lazily on first use and then reused by all callers.
		if (m_builder == null) m_builder = new DOMBuilder();
		return m_builder;
	}

	/**
	 * Constructor; takes all it needs from outside. A temporary directory of
	 * null is not accepted.
	 * 
	 * @param storage
	 *            the storage where all the data of interest are located or to
	 *            where the data have to be pushed.
	 * @param tempDir
	 *            the directory in which the various temporary directories that
	 *            are to be created will be housed, must not be null
	 * @throws HomepageException
	 *             when the temporary directory is null
	 */
	HomepageTransport(final HomepageStorage storage, final File tempDir) throws HomepageException
	{
		m_storage = storage;
		m_tempDir = tempDir;
		// The fields are assigned before the check, but a null tempDir still fails construction
		// with -107.
		if (m_tempDir == null) throw new HomepageException("Location for temporary storage must not be \"null\"", -107);
	}

	/**
	 * Constructor; connects to the backend to construct the storage.
	 * 
	 * @param backend
	 *            the name of backend to store to
	 * @param packageCombination
	 *            the package combination for which the storage will define all
	 *            its work
	 * @param userName
	 *            the name of the user that is used while logging into the
	 *            backend
	 * @param password
	 *            the password for the user while logging into the backend
	 * @param tempDir
	 *            the directory in which the various temporary directories that
	 *            are to be created will be housed.
	 * @throws BaanConnectionException
	 *             if the connection with the backend could not be established
	 */
	HomepageTransport(String backend, String packageCombination, String userName, String password, String tempDir) throws BaanConnectionException, HomepageException
	{
		// Opening the connection happens inside the constructor, so a failed login means no object
		// is created. This constructor does not check tempDir for null.
		Connection connection = openConnection(backend, userName, password);
		m_storage = new HomepageStorage(connection, packageCombination);
		m_tempDir = new File(tempDir);
	}

	final String getExt(String type)
	{
		return "." + type;
	}

	/**
	 * Gives one subdirectory per extension under the temporary directory and creates it if needed;
	 * it returns null only when no temporary directory is set.
	 */
	final File getTempDirFor(String extension)
	{
		File directory = null;
		if (m_tempDir != null) directory = new File(m_tempDir, extension);
		// only create the directory when it does not exist yet, which saves
		// extra calls to the file system
		if ((directory != null) && !directory.exists()) directory.mkdirs();
		return directory;
	}

	/**
	 * The storage used thoroughout the generation process.
	 * 
	 * @throws HomepageException
	 *             when there is no HomepageStorage defined
	 */
	final HomepageStorage getStorage() throws HomepageException
	{
		if (m_storage == null) throw new HomepageException("No HomepageStorage defined", -107);
		return m_storage;
	}

	/**
	 * This method is basically a wrapper to the storage's list method, but any
	 * homepage that is fetched from the server is filtered on the basis of the
	 * prefix. Only homepages for which the filetype equals the given extension
	 * (either properties or hpa) are allowed.
	 * 
	 * @param prefix
	 *            only homepages whose name starts with this prefix are returned
	 * @param type
	 *            only homepages of this type are returned
	 * @throws HomepageException
	 *             if the list could not be retrieved from the storage
	 */
	final IHomepageInfo[] listByPrefix(String prefix, String type) throws HomepageException
	{
		// This starts as the shared immutable empty list and is replaced with an ArrayList only
		// when the first match is found, so nothing is ever added to the shared list.
		List<IHomepageInfo> homepageList = Collections.emptyList();
		IHomepageInfo[] homepages = getStorage().listByType(type);
		for (int i = 0; i < homepages.length; i++)
		{
			IHomepageInfo homepageInfo = homepages[i];
			// A null prefix causes startsWith to throw a NullPointerException, and a name of null
			// does too. An empty prefix matches every homepage.
			if (homepageInfo.getName().startsWith(prefix))
			{
				if (homepageList.isEmpty()) homepageList = new ArrayList<IHomepageInfo>();
				homepageList.add(homepageInfo);
			}
		}
		return homepageList.toArray(new IHomepageInfo[homepageList.size()]);
	}

	/**
	 * Establishes the connection with the specified backend.
	 * 
	 * @param backend
	 *            the backend to connect with
	 * @param user
	 *            the user used for logging into the backend
	 * @param password
	 *            the password used for logging into the backend
	 * @return the connection
	 * @throws BaanConnectionException
	 *             if the connection with the backend could not be established
	 * @throws HomepageException
	 *             if the WebtopProperties or the environment cannot be found
	 */
	@SuppressWarnings("unchecked")
	static Connection openConnection(String backend, String user, String password) throws BaanConnectionException, HomepageException
	{
		Connection connection = null;
		WebtopProperties props = WebtopProperties.getInstance();
        if (props == null) throw new HomepageException("Cannot find WebtopProperties.xml",
                -111);
        if (!props.getBaanEnvironments().contains(backend)) throw new HomepageException("Environment \"" + backend + "\" not present in WebtopProperties.xml",
                -111);
		String host        = props.getBaanEnvironmentParam(backend, "HOST");
		String bse         = props.getBaanEnvironmentParam(backend, "BSE");
		String baanVersion = props.getBaanEnvironmentParam(backend, "BAANVERSION");
		String bShellName  = props.getBaanEnvironmentParam(backend, "BSHELL");
		String command     = props.getBaanEnvironmentParam(backend, "COMMAND");
		String port        = props.getBaanEnvironmentParam(backend, "PORT");
		// A missing PROTOCOL entry causes toLowerCase to fail. The value is read but not used,
		// since only rexec is created below.
		String protocol    = props.getBaanEnvironmentParam(backend, "PROTOCOL").toLowerCase();
		
		// Only rexec is supported
        connection = ConnectionManager.createConnection(ConnectionMethod.REXEC);

		connection.setBackend(host);
        connection.setBSE(bse);
        // The Baan IV mode is switched on only when BAANVERSION is exactly "BaanIV".
        connection.setBaanIV("BaanIV".equals(baanVersion));
        connection.setBshellName(bShellName);
        connection.setCommand(command);
        // A missing or non-numeric PORT throws NumberFormatException before any connection is
        // attempted.
        connection.setPort(Integer.valueOf(port));
        connection.setUser(user);
        connection.setPassword(password);

        connection.connect();

		return connection;
	}

	/**
	 * Closes the connection held by the storage, including one supplied from outside. Calling this
	 * more than once just repeats close().
	 */
	final void closeStorage()
	{
		if (m_storage != null)
		{
			Connection connection = m_storage.getConnection();
			if (connection != null) connection.close();
		}
	}
}
