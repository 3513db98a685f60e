package com.calravio.erp.server.homepage;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.Filter;
import org.jdom.input.SAXBuilder;

/**
 * Class that manages storage to and fetching from the ERP of homepages and
 * their resources.
 *
 */
public class HomepageStorage
{
	public static final String TYPE_ARCHIVE = "HPA";
	public static final String TYPE_RESOURCE = "PROPERTIES";
	private static final int BUFSIZE = 1024;
	private static final String BSE_VAR = "${BSE}";
	private static final String LISTNODE_PARAM = "o.afiles";
	private static final String REPORT_DLL = "ottdllrpt.com";
	private static final String LIST_FUNCTION = "ttdllrpt.get.homepages.from.dd";
	private static final String STORE_FUNCTION = "ttdllrpt.com.add.homepage.to.dd";
	private static final String FILEDESC_PARAM = "i.file.desc";
	private static final String PACKAGECOMBINATION_PARAM = "i.pacc";
	private static final String PACKAGE_PARAM = "i.cpac";
	private static final String PACKAGE_FROM_PARAM = "i.cpac" + ".f";
	private static final String PACKAGE_TO_PARAM = "i.cpac" + ".t";
	private static final String MODULE_PARAM = "i.cmod";
	private static final String MODULE_FROM_PARAM = "i.cmod" + ".f";
	private static final String MODULE_TO_PARAM = "i.cmod" + ".t";
	private static final String ADDFILE_FROM_PARAM = "i.pblb.f";
	private static final String ADDFILE_TO_PARAM = "i.pblb.t";
	private static final String FILE_IN_PARAM = "mb";
	private static final String OVERWRITE_PARAM = "i.overwrite";
	private static final String EXTENSION_PARAM = "i.bext";
	private static final String FILE_OUT_PARAM = "o.physical.file";
	/**
	 * The backend function reports success with a return value of 0; any other value is treated as
	 * an error code.
	 */
	private static final long STATUS_SUCCES = 0;
	private SAXBuilder builder = new SAXBuilder();
	private final Connection m_connection;
	private final String m_packageCombination;

	/**
	 * Constructor
	 * 
	 * @param connection
	 *            the connection used for contacting the system
	 * @param pacc
	 *            the package combination
	 */
	public HomepageStorage(Connection connection, String pacc)
	{
		m_connection = connection;
		m_packageCombination = pacc;
	}

	/**
	 * Stores a homepage archive on the server
	 * 
	 * @param homepage
	 *            the homepage archive to store
	 * @param overwrite
	 *            flag specifying if an already existing archive with the same
	 *            name may be overwritten
	 * @return an overall error number
	 * @throws HomepageException
	 *             if the homepage archive could not be stored
	 */
	public long store(final IHomepageArchive homepage, final boolean overwrite)
			throws HomepageException
	{
		// Every required field is checked before the connection is touched, so a missing package,
		// module, name, title or type fails with -100 without making a backend call.
		IHomepageInfo info = homepage.getHomepageInfo();

		// Set the package comination
		// ---------------------------
		if (m_packageCombination == null) throw new HomepageException(
				"Package Combination not specified",
				-100);

		Parameter pacc = new Parameter(PACKAGECOMBINATION_PARAM, "in");
		pacc.setType("string");
		pacc.setValue(m_packageCombination);

		// Set the package
		// ---------------------------
		String pkg = info.getPackage();
		if (pkg == null) throw new HomepageException("Package not specified",
				-100);

		Parameter cpac = new Parameter(PACKAGE_PARAM, "in");
		cpac.setType("string");
		cpac.setValue(pkg);

		// Set the module
		// ---------------------------
		String mod = info.getModule();
		if (mod == null) throw new HomepageException("Module not specified",
				-100);

		Parameter cmod = new Parameter(MODULE_PARAM, "in");
		cmod.setType("string");
		cmod.setValue(mod);

		// Set the add file name
		// ---------------------------
		String name = info.getName();
		if (name == null) throw new HomepageException(
				"Name cannot be undefined (null)",
				-100);

		Parameter mb = new Parameter(FILE_IN_PARAM, "in");
		mb.setType("string");
		mb.setValue(name);

		// Set the file description
		// ---------------------------
		String title = info.getTitle();
		if (title == null) throw new HomepageException(
				"Title cannot be undefined (null)",
				-100);

		Parameter filedesc = new Parameter(FILEDESC_PARAM, "in");
		filedesc.setType("string");
		filedesc.setValue(title);

		// Set the file extension
		// ---------------------------
		Parameter bext = new Parameter(EXTENSION_PARAM, "in");
		bext.setType("string");

		String extValue = info.getType();
		if (StringUtil.isEmpty(extValue)) throw new HomepageException(
				"Type (extension) of file " + info.getName()
						+ " not specified", -100);

		bext.setValue(info.getType());

		// Set overwrite parameter
		// -----------------------
		Parameter overwriteParam = new Parameter(OVERWRITE_PARAM, "in");
		// The overwrite flag travels as an integer, 1 for true and 0 for false, because the
		// parameter is declared with type i8.
		overwriteParam.setType("i8");
		overwriteParam.setValue(overwrite ? 1 : 0);

		// Set the path name
		// ---------------------------
		Parameter mbb = new Parameter(FILE_OUT_PARAM, "out");
		mbb.setType("string");
		// The backend writes the target path into this out parameter, so it needs a buffer; a path
		// longer than 512 characters cannot be returned whole.
		mbb.setStringLength(512);

		// The same connection check is repeated before each backend call; a missing or closed
		// connection always fails with -113.
		if ((m_connection == null) || !m_connection.isOpen()) throw new HomepageException(
				"No open connection with the ERP system available",
				-113);

		// Call the Dll
		// ---------------------------
		BaanDLLCall dllCall = m_connection.createDLLCall(REPORT_DLL,
				STORE_FUNCTION, "i8", new Parameter[] { pacc, cpac,
						cmod, mb, filedesc, bext, overwriteParam, mbb });
		try
		{
			dllCall.execute();
		} catch (BaanDLLCallException e)
		{
			// An unknown DLL, an unknown function or an argument mismatch is reported as -102 (not
			// supported); any other call failure becomes -101.
			if (isNotSupportedError(e)) throwNotSupportedException(e);
			throw new HomepageException(
					"Failed to create an entry in Additional Files for homepage archive "
							+ homepage.getFile().getName() + " to server", e,
					-101);
		}

		// Get the return value
		// -----------------
		long returnValue = dllCall.getReturnLongValue();
		// The archive bytes are copied only after the backend has created the Additional Files
		// entry and returned the path where they must go.
		if (returnValue == STATUS_SUCCES)
		{
			File archive = null;
			InputStream in = null;
			// The returned path may begin with ${BSE}, which must be expanded against the
			// connection before the file is opened remotely.
			String target = getActualPath(mbb.getStringValue());
			OutputStream out = null;
			try
			{
				int read;

				byte[] buffer = new byte[BUFSIZE];
				if ((m_connection == null) || !m_connection.isOpen()) throw new HomepageException(
						"No open connection with the ERP system available",
						-113);

				out = new BufferedOutputStream(m_connection.openForWrite(target,
						false));
				in = new BufferedInputStream(new FileInputStream(homepage
						.getFile()));

				// Copying runs in chunks of BUFSIZE, 1024 bytes. For example, a 2500-byte file
				// takes three writes of 1024, 1024 and 452 bytes, and the loop ends when read
				// returns -1.
				read = in.read(buffer, 0, BUFSIZE);
				while (read > -1)
				{
					out.write(buffer, 0, read);
					read = in.read(buffer, 0, BUFSIZE);
				}
				// The streams are closed only on the success path, so an IOException while copying
				// leaves them open.
				out.close();
				in.close();
			} catch (IOException e)
			{
				throw new HomepageException(
						"Failed to write homepage archive "
								+ homepage.getFile().getName()
								+ " to server", e,
						-101);
			}
		} else
			throw new HomepageException(
					String
							.format(
									"Execution of function %s in %s on ERP LN to store homepage archive %s returned with errorcode %d",
									STORE_FUNCTION, REPORT_DLL, homepage
											.getFile().getName(), returnValue),
					(int) returnValue);
		return returnValue;
	}

	/**
	 * Reports that the called DLL function is not supported on the backend.
	 * 
	 * @param e
	 *            the failed DLL call
	 * @throws HomepageException
	 *             always
	 */
	private void throwNotSupportedException(BaanDLLCallException e)
			throws HomepageException
	{
		// This method always throws. Its callers still throw their own exception after calling it
		// only because the compiler cannot see that it never returns.
		throw new HomepageException("Function "
				+ e.getBaanDLLCall().getFunction() + " in DLL "
				+ e.getBaanDLLCall().getDLL() + " is not supported on "
				+ m_connection.getConnectionData().getBackend(), e,
				-102);
	}

	/**
	 * Fetches a list of all homepage elements over all packages and modules
	 * that have the given extension.
	 * 
	 * @param ext
	 *            Extension of the homepage elements that should be fetched.
	 * @return An array of <code>HomepageInfo</code> objects.
	 * @throws HomepageException
	 *             if the list could not be retrieved or parsed
	 */
	public IHomepageInfo[] listByType(final String ext)
			throws HomepageException
	{
		// Passing blank-to-'z' ranges matches every package (2 characters), module (3) and name
		// (45). Those lengths are the field widths the backend compares against.
		List<HomepageStoreInfo> homepageList = getStoreInfos(ext,
				getStringWithFillChar(2, ' '), getStringWithFillChar(2, 'z'),
				getStringWithFillChar(3, ' '), getStringWithFillChar(3, 'z'),
				getStringWithFillChar(45, ' '), getStringWithFillChar(45, 'z'));

		// The list holds HomepageStoreInfo objects, a subclass of HomepageInfo, so this cast of
		// the array is valid.
		return (HomepageInfo[]) homepageList
				.toArray(new HomepageStoreInfo[homepageList.size()]);
	}

	/**
	 * Returns a list of IHomepageInfo object that belong an archive. Both the
	 * homepage resource and it's corresponding archive us chosen.
	 * 
	 * @param archiveName
	 * @param packageName
	 * @param module
	 * @return the homepage infos of the archive and its resource
	 * @throws HomepageException
	 */
	public IHomepageInfo[] listArhiveElements(String archiveName,
			String packageName, String module) throws HomepageException
	{
		// The archive name is padded to 45 characters with spaces for the lower bound and with 'z'
		// for the upper bound. This selects every stored name that starts with archiveName.
		String from = getStringWithFillChar(archiveName, 45, ' ');
		String to = getStringWithFillChar(archiveName, 45, 'z');

		List<HomepageStoreInfo> homepageList = new ArrayList<HomepageStoreInfo>();
		// The archive and its resource are two separate backend queries, one for the HPA extension
		// and one for PROPERTIES, and their results are combined.
		homepageList.addAll(getStoreInfos(TYPE_ARCHIVE, packageName,
				packageName, module, module, from, to));
		homepageList.addAll(getStoreInfos(TYPE_RESOURCE, packageName,
				packageName, module, module, from, to));

		return homepageList
				.toArray(new HomepageStoreInfo[homepageList.size()]);
	}

	/**
	 * Generic method to call referenced dll & function, process the resulting
	 * xml and return a list of homepage storeinfo's. This method should in
	 * principle only be used when getting the homepages from LN. This method
	 * will be called when listing homepages like <code>listArchiveElements</code>
	 * or <code>listByType</code> - it differs in how the parameter for
	 * packageFrom, packageTo, moduleFrom, moduleTo, nameFrom, nameTo is used.
	 * 
	 * @param extension
	 * @param packageFrom
	 * @param packageTo
	 * @param moduleFrom
	 * @param moduleTo
	 * @param nameFrom
	 * @param nameTo
	 * @throws HomepageException
	 */
	private List<HomepageStoreInfo> getStoreInfos(String extension,
			String packageFrom, String packageTo, String moduleFrom,
			String moduleTo, String nameFrom, String nameTo)
			throws HomepageException
	{
		// This shared empty list is immutable. A nonzero status or an empty response returns it as
		// is, so callers must not add to the result in those cases.
		List<HomepageStoreInfo> homepageList = Collections.emptyList();

		// Set the package comination
		// -------------------------------
		Parameter packageCombination = new Parameter(PACKAGECOMBINATION_PARAM,
				"in");
		packageCombination.setType("string");
		// Unlike store(), this method does not check the package combination for null; the value
		// is passed on unchanged.
		packageCombination.setValue(m_packageCombination);

		// Package from
		// ----------------
		Parameter packageFromParam = new Parameter(PACKAGE_FROM_PARAM,
				"in");
		packageFromParam.setType("string");
		packageFromParam.setValue(packageFrom);

		// Package to
		// -------------
		Parameter packageToParam = new Parameter(PACKAGE_TO_PARAM, "in");
		packageToParam.setType("string");
		packageToParam.setValue(packageTo);

		// Module from
		// ----------------
		Parameter moduleFromParam = new Parameter(MODULE_FROM_PARAM,
				"in");
		moduleFromParam.setType("string");
		moduleFromParam.setValue(moduleFrom);

		// Module to
		// -------------
		Parameter moduleToParam = new Parameter(MODULE_TO_PARAM, "in");
		moduleToParam.setType("string");
		moduleToParam.setValue(moduleTo);

		// name from
		// ----------------
		Parameter nameFromParam = new Parameter(ADDFILE_FROM_PARAM,
				"in");
		nameFromParam.setType("string");
		nameFromParam.setValue(nameFrom);

		// name to
		// -------------
		Parameter nameToParam = new Parameter(ADDFILE_TO_PARAM, "in");
		nameToParam.setType("string");
		nameToParam.setValue(nameTo);

		// extension
		// -------------
		Parameter ext = new Parameter(EXTENSION_PARAM, "in");
		ext.setType("string");
		ext.setValue(extension);

		Parameter out = new Parameter(LISTNODE_PARAM, "out");
		out.setType("node");

		if ((m_connection == null) || !m_connection.isOpen()) throw new HomepageException(
				"No open connection with the ERP system available",
				-113);

		BaanDLLCall dllCall = m_connection.createDLLCall(REPORT_DLL,
				LIST_FUNCTION, "i8", new Parameter[] {
						packageCombination, packageFromParam, packageToParam,
						moduleFromParam, moduleToParam, nameFromParam,
						nameToParam, ext, out });

		try
		{
			dllCall.execute();
		} catch (BaanDLLCallException e)
		{
			if (isNotSupportedError(e)) throwNotSupportedException(e);
			throw new HomepageException(e,
					-105);
		}

		long returnValue = dllCall.getReturnLongValue();
		// A nonzero status from the list function is not an error here; it simply produces an
		// empty result.
		if (returnValue != 0) return homepageList;

		String response = out.getXMLValueAsString();

		if (StringUtil.isEmpty(response)) return homepageList;

		try
		{
			Element rootElement = builder.build(new StringReader(response))
					.getRootElement();
			// The filter walks all descendants, so homePage elements are found at any depth, not
			// only as direct children of the root.
			Iterator<?> homePages = rootElement.getDescendants(new Filter()
			{
				public boolean matches(Object obj)
				{
					return (obj instanceof Element)
							&& HomepageStoreInfo.TAG_HOME_PAGE
									.equals(((Element) obj).getName());
				}
			});

			homepageList = new ArrayList<HomepageStoreInfo>();
			while (homePages.hasNext())
			{
				Element homePage = (Element) homePages.next();
				HomepageStoreInfo info = new HomepageStoreInfo(homePage);
				homepageList.add(info);
			}
		} catch (JDOMException e)
		{
			throw new HomepageException(
					"Cannot parse response of ERP LN system", e,
					-103);
		} catch (IOException e)
		{
			throw new HomepageException(e,
					-104);
		}
		return homepageList;
	}

	/**
	 * Returns length copies of fillChar, for example (3, 'z') gives "zzz".
	 */
	private String getStringWithFillChar(final int length, final char fillChar)
	{
		return getStringWithFillChar("", length, fillChar);
	}

	/**
	 * Copies original over the start of a filled buffer, for example ("ab", 5, ' ') gives "ab   ".
	 * An original longer than length throws StringIndexOutOfBoundsException.
	 */
	private String getStringWithFillChar(final String original,
			final int length, final char fillChar)
	{
		String org = original;
		if (org == null) org = "";

		char[] ca = new char[length];
		Arrays.fill(ca, fillChar);
		org.getChars(0, org.length(), ca, 0);
		StringBuffer buf = new StringBuffer(String.valueOf(ca));
		return buf.toString();
	}

	/*
	 * Helper method, it retrieves the needed <code>HomepageStoreInfo</code>,
	 * the one we want to fetch, from the files that on which we want to store.
	 * <p>Note: when the file is not found, this method will also try to fetch
	 * it with the extension in upper case. E.g. if the file name was
	 * originally "ck.hpa" but the file name is "ck.HPA" on the receiving
	 * end, then we still want to be able to fetch the file. The package,
	 * module and extension must still correctly define the file in this case.
	 * @param info the homepage storeinfo we are looking for.
	 * @return the homepagestoreinfo corresponding to this info.
	 * @throws HomepageException if the list could not be retrieved or parsed
	 */
	private HomepageStoreInfo getStoreInfo(IHomepageInfo info)
			throws HomepageException
	{
		String pkg = info.getPackage();
		String mod = info.getModule();
		String name = info.getName();
		String ext = info.getType();

		if (StringUtil.isEmpty(ext)) throw new HomepageException(
				"Type (extension) of file " + name + " not specified",
				-100);

		// The name is used as both the lower and upper bound, so this asks for that exact file.
		List<HomepageStoreInfo> homepageList = getStoreInfos(ext, pkg, pkg, mod,
				mod, name, name);

		// If not found, try again with all the uppercase letters for extension
		if ((homepageList == null) || homepageList.isEmpty())
		{
			// Only do when there is actually a point to the name.
			if (name.lastIndexOf('.') != -1)
			{
				// Upper-cases the characters after the last '.', for example "ck.hpa" becomes
				// "ck.HPA". If the name has no dot, it is left as it is and queried again
				// unchanged.
				char[] ca = name.toCharArray();
				int index = ca.length - 1;
				while ((ca[index] != '.') && (index != 0))
				{
					ca[index] = Character.toUpperCase(ca[index]);
					index--;
				}

				name = String.valueOf(ca);
			}
			homepageList = getStoreInfos(ext, pkg, pkg, mod, mod, name, name);
		}

		// Only an exact single match counts. No match, or more than one, gives null.
		if ((homepageList != null) && (homepageList.size() == 1))
			return homepageList.get(0);

		return null;
	}

	/**
	 * Fetches the archive from the remote server and returns a new
	 * <code>IHomePageArchive</code>. Note that the archive must have been
	 * stored before it can be fetched.
	 * 
	 * @param homepageInfo
	 *            the homepage archive to fetch.
	 * @param destDirectory
	 *            the destination directory where to put all the files in. If
	 *            the directory is <code>null</code>, a system-dependant
	 *            temporary directory is chosen, where the files is the
	 *            homepages to fetch are put.
	 * @return the fetched homepage archive
	 * @throws HomepageException
	 *             if the archive is not present or could not be fetched
	 */
	final IHomepageArchive fetch(final IHomepageInfo homepageInfo,
			final File destDirectory) throws HomepageException
	{
		// getStoreInfo is called twice, so the backend is queried twice for each fetch.
		if (getStoreInfo(homepageInfo) == null) throw new HomepageException(
				"Archive \"" + homepageInfo.getName()
						+ "\" not present on \""
						+ m_connection.getConnectionData().getBackend() + "\"",
				-109);

		String pathName = getStoreInfo(homepageInfo).getPath();
		pathName = getActualPath(pathName);

		File file = null;
		File dir = destDirectory;
		if (dir == null)
		{
			// Without a destination directory, the file goes straight into java.io.tmpdir.
			String tempDir = System.getProperty("java.io.tmpdir");
			dir = new File(tempDir);
		}

		InputStream in = null;
		OutputStream out = null;
		try
		{
			// The local file takes the requested name, not the stored name, even when the match
			// was found with an upper-cased extension.
			file = new File(dir, homepageInfo.getName());
			out = new BufferedOutputStream(new FileOutputStream(file));
			if ((m_connection == null) || !m_connection.isOpen()) throw new HomepageException(
					"No open connection with the ERP system available",
					-113);

			in = m_connection.openForRead(pathName, false);
			byte[] buffer = new byte[BUFSIZE];

			int read = 0;
			// The loop runs until read returns -1. A read of 0 bytes writes nothing and continues.
			while (read != -1)
			{
				read = in.read(buffer, 0, BUFSIZE);
				if (read > 0) out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (IOException e)
		{
			throw new HomepageException("Could not fetch archive from \""
					+ m_connection.getConnectionData().getBackend()
					+ "\"\nPlease check \"" + pathName + "\"", e,
					-104);
		}

		return file != null ? new HomepageArchive(dir, homepageInfo) : null;
	}

	private String getActualPath(String path) throws HomepageException
	{
		// Expands a leading ${BSE} into the connection's BSE directory; any other path, including
		// null or empty, is returned unchanged.
		if (StringUtil.notEmpty(path) && path.startsWith(BSE_VAR))
		{
			if (m_connection != null && m_connection.isOpen())
			{
				String bse = m_connection.getConnectionData().getBSE();
				return bse + path.substring(BSE_VAR.length());
			} else throw new HomepageException(
					"No open connection with the ERP system available",
					-113);
		} else return path;
	}

	/**
	 * Main method just for testing purposes
	 * 
	 * @param args
	 *            the commandline arguments
	 */
	public static void main(String[] args) throws HomepageException
	{
		Connection connection = ConnectionManager.createConnection(ConnectionMethod.REXEC);

		connection.setBaanIV(false);
		connection.setBackend("erp-host.example");
		connection.setBSE("/prod/toolsdev/Latest/bse");
		connection.setPort(512);
		connection.setBshellName("bshell_latest");
		connection.setUser("testuser");
		connection.setPassword("<password>");
		connection.setCommand("-set BAAN_SCM_GRP=testgroup");

		try
		{
			connection.connect();
			HomepageStorage fs = new HomepageStorage(connection, "76b4");
			IHomepageInfo[] list = fs
					.listByType(HomepageStorage.TYPE_RESOURCE);
			System.out.println("After list:");
			for (int i = 0; i < list.length; i++)
			{
				System.out.println(list[i].getName());
				System.out.println(list[i].getTitle());
				System.out.println(list[i].getPackage());
				System.out.println(list[i].getModule());
				HomepageStoreInfo info = (HomepageStoreInfo) list[i];
				System.out.println(info.getPath());
				System.out.println();
			}

			HomepageInfo info = new HomepageInfo("testpage.zip", "Test page",
					"tl", "gen")
			{
				public String getType()
				{
					return TYPE_RESOURCE;
				}
			};
			HomepageArchive homepage = new HomepageArchive(
					new File("C:\\Shared"), info);
			fs.store(homepage, true);
			list = fs.listByType(HomepageStorage.TYPE_RESOURCE);
			System.out.println("After store:");
			for (int i = 0; i < list.length; i++)
			{
				System.out.println(list[i].getName());
				System.out.println(list[i].getTitle());
				System.out.println(list[i].getPackage());
				System.out.println(list[i].getModule());
				HomepageStoreInfo hpinfo = (HomepageStoreInfo) list[i];
				System.out.println(hpinfo.getPath());
				System.out.println();

				File dir = new File("c:/temp/fetchtest");
				if (!dir.exists()) dir.mkdirs();
				IHomepageArchive fetched = fs.fetch(list[i], dir);
				System.out.println("Fetched: "
						+ fetched.getHomepageInfo().getName() + "("
						+ fetched.getHomepageInfo().getTitle() + ")");
			}
		} catch (BaanConnectionException e)
		{
			e.printStackTrace();
		} finally
		{
			connection.close();
		}
	}

	private static boolean isNotSupportedError(BaanDLLCallException e)
	{
		BaanDLLCall dllCall = e.getBaanDLLCall();

		// These three conditions mean the backend lacks the function or its signature, as opposed
		// to the call failing at run time.
		return dllCall.dllIsUnknown() || dllCall.functionIsUnknown()
				|| dllCall.argumentMisMatch();
	}

	final Connection getConnection()
	{
		return m_connection;
	}

	private class HomepageStoreInfo extends HomepageInfo
	{
		private static final String TAG_HOME_PAGE = "homePage";
		private static final String TAG_NAME = "name";
		private static final String TAG_DESCRIPTION = "description";
		private static final String TAG_PACKAGE = "pkg";
		private static final String TAG_MODULE = "mod";
		private static final String TAG_PATH = "path";

		private String m_path;

		private HomepageStoreInfo(Element homepageElement)
		{
			// An element with another tag leaves every field unset. Any missing child element
			// causes a NullPointerException from trim().
			if ((homepageElement != null)
					&& TAG_HOME_PAGE.equals(homepageElement.getName()))
			{
				setName(homepageElement.getChildText(TAG_NAME).trim());
				setTitle(homepageElement.getChildText(TAG_DESCRIPTION).trim());
				setPackage(homepageElement.getChildText(TAG_PACKAGE).trim());
				setModule(homepageElement.getChildText(TAG_MODULE).trim());
				m_path = homepageElement.getChildText(TAG_PATH).trim();
			}
		}

		String getPath()
		{
			return m_path;
		}
	}
}
