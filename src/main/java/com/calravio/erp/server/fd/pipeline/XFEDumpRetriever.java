package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.DsConnection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.IOUtil;
import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.Unpack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class can be used to retrieve the XFE dumps from the backend.
 */
public class XFEDumpRetriever
{
	/** The status output listener. **/
	private final IStatusListener m_statusListener;

	/**
	 * Set the listener receiving the status output.
	 * 
	 * @param statusListener
	 * The status listener.
	 */
    public XFEDumpRetriever(IStatusListener statusListener)
	{
		m_statusListener = statusListener;
	}
    
	/**
	 * Get the necessary packages and retrieve their XFE dumps into the XFE
	 * working directory. Iterate through all the packages and fill up the
	 * information.
	 * 
	 * @return the XFE working directory, or <code>null</code> if the backend
	 * doesn't support online form cache initialization.
	 * @throws Exception
	 */
	public String fill(ConversionInfo conversionInfo) throws Exception
	{
		// Connect
		DsConnection connection = createBaanConnection(conversionInfo);
		String xfeWorkingDir;
		
		try
		{
		// List the packages that must be retrieved
		List packages = getPackages(connection, conversionInfo.getPackFrom(), conversionInfo.getPackTo());
		
		// Adjust the info object
		adjustConversionInfo(conversionInfo, connection);
		
		xfeWorkingDir = XFEDumpConverter.getXFEWorkingDir(conversionInfo);
		
		// Iterate through all packages
		for (Iterator iter = packages.iterator(); iter.hasNext();)
		{
			String packageCode = (String) iter.next();
			m_statusListener.writeln("Getting XFE dumps for package " + packageCode);

			/*
			 * Create the xfe dump files on the Baan backend and retrieve the path
			 * to the created compressed file  
			 */
			String zipName = null;
			try
			{
				// Only the DLL call failure is treated as missing online support. fill then
				// returns null.
				zipName = createXFEDumps(connection, packageCode);
			}
			catch (BaanDLLCallException ode)
			{
				/*
				 * The backend doesn't support the online generation of the
				 * XFE-files
				 */
				m_statusListener.writeln("Backend does not support online form cache initialization");
				// Packages already downloaded stay in the working directory.
				return null;
			}

			// Download the dump file from the backend
			String downloadedZipName = downloadXFEDumps(connection, zipName, conversionInfo.getXfeRootDir());

			// Collect the user information of the connection
			ConnectionManager.collectUserInfo(connection);

			// Unarchive downloaded file
			unzipXFEDumpFile(downloadedZipName, conversionInfo.getXfeRootDir(), xfeWorkingDir);
		}
		}
		finally
		{
			// Close the connection with remote machine
			connection.close();
		}

		m_statusListener.writeln("All requested XFE dumps succesfully retrieved from " + conversionInfo.getHostname());
		return xfeWorkingDir;
	}

	/**
	 * Create a Baan connection with given connection attributes. If the
	 * connection fails an Exception is thrown, otherwise the connection is
	 * returned.
	 *
	 * @param conversionInfo the conversion information
	 * @return the Baan connection.
	 *
	 * @throws Exception
	 */
	private DsConnection createBaanConnection(ConversionInfo conversionInfo) throws Exception
	{
		m_statusListener.writeln("Creating Baan connection with " + conversionInfo.getHostname());
		
		// Create the connection for the configured protocol
		DsConnection connection = (DsConnection) ConnectionManager.createConnection(
				ConnectionMethod.info.value(conversionInfo.getProtocol()));

		// Setup connection
		connection.setBSE(conversionInfo.getBse());
		connection.setBshellName(conversionInfo.getBshell());
		connection.setCommand(conversionInfo.getCommand());
		connection.setBackend(conversionInfo.getHostname());
		connection.setPort(Integer.parseInt(conversionInfo.getPort()));
		connection.setUser(conversionInfo.getUserName());
		connection.setPassword(conversionInfo.getPassword());
		// This throws NullPointerException when no Baan version is set; any value other than
		// "BaanIV" means a non-IV backend.
		connection.setBaanIV(conversionInfo.getBaanVersion().equals("BaanIV"));

		try
		{
			// Connect
			connection.connect();
		}
		catch (BaanConnectionException e)
		{
			String prefix =  "Error. Connection to the environment could not be established.\n";
			String message;
			switch (e.getReason())
			{
				// Reason 2 is reported as a credential failure; all other reasons get the generic
				// diagnostics hint.
				case 2:
					message = prefix + "Wrong username or password.";
					break;
				default:
					message = prefix + "Use diagnostics to test Baan environment settings.";
					break;
			}
			// The new exception carries only the message; the original cause and its stack trace
			// are dropped.
			throwError(e, message);
		}

		m_statusListener.writeln("Connected to " + conversionInfo.getHostname() + " as " + conversionInfo.getUserName());

		return connection;
	}
    
	/**
	 * Runs the BaanDLL which calls the creation of the xr-forms and the
	 * icon-files. These files are then compressed in the same directory on
	 * the server. The method returns the path to the compressed file.
	 * 
	 * @param connection the connection to the Baan backend.
	 * @param packageCode the package code for which the xfe dumps must be created.
	 * @return the path to the compressed file on the server.
	 */
	private String createXFEDumps(DsConnection connection, String packageCode)
	{
		Parameter clan = new Parameter("clan", "in");
		Parameter cpac_f = new Parameter("cpacf", "in");
		Parameter cpac_t = new Parameter("cpact", "in");
		Parameter cpac = new Parameter("cpac", "out");
		Parameter cmod = new Parameter("cmod", "out");

		// An empty language is passed, and the same package is used as both lower and upper bound,
		// so exactly one package is dumped per call.
		clan.setValue("");
		cpac_f.setValue(packageCode);
		cpac_t.setValue(packageCode);

		cpac.setType("string");
		// Output strings are limited to 256 characters, so a longer server path would come back
		// truncated.
		cpac.setStringLength(256);

		cmod.setType("string");
		cmod.setStringLength(256);

		// Execute the baandll; cpac receives the path to the compressed file
		connection.createDLLCall("ottdllxfe_gen", "dump.sessions.and.icons.from.webtop", "i8",
				new Parameter[] {clan, cpac_f, cpac_t, cpac, cmod}).execute();

		return cpac.getStringValue();
	}

	/**
	 * Downloads a file on the Baan backend to the client's machine and removes
	 * it from the server afterwards.
	 * 
	 * @param connection the connection to the Baan backend.
	 * @param remotePath The remote path to the file which has to be downloaded.
	 * @param localDir The local directory to store the file in.
	 * @return the path to the downloaded local file.
	 * @throws Exception If something goes wrong while downloading a file.
	 */
	private String downloadXFEDumps(DsConnection connection, String remotePath, String localDir) throws Exception
	{
		m_statusListener.writeln("Downloading XFE dump file from Baan backend");

		// Open a connection to a file on the remote server
		InputStream inputStream = null;
		try
		{
			inputStream = connection.openForRead(remotePath, false);
		}
		catch (IOException e)
		{
			throwError(e, "Error while opening connection to the " + connection.getConnectionData().getBackend());
		}

		// Forward slashes are tried first, then backslashes, so both Unix and Windows server paths
		// work.
		int lastSeparatorIndex = remotePath.lastIndexOf("/");
		if (lastSeparatorIndex == -1)
			lastSeparatorIndex = remotePath.lastIndexOf("\\");
		// With no separator the index becomes 0, and the substring below then skips the first
		// character of the name.
		if (lastSeparatorIndex == -1)
			lastSeparatorIndex = 0;

		// Create a path to store the XFE dump file on the local machine
		String zipName = remotePath.substring(lastSeparatorIndex + 1, remotePath.length());
		String localFile = new StringBuffer().append(localDir).append(File.separatorChar).append(zipName).toString();
		int read = 0;

		// Fill the created local file with the data on the remote file
		FileOutputStream fos = null;
		try
		{
			// If writing fails, the partial local file stays on disk.
			fos = new FileOutputStream(localFile);

			int size = 4096;
			byte[] buff = new byte[size];

			while (true)
			{
				// The remote input stream is closed once the copy ends.
				read = inputStream.read(buff);
				if (read != -1)
					fos.write(buff, 0, read);
				else
					break;
			}
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			throwError(e, "Error writing to the file " + localFile);
		}
		finally
		{
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(inputStream);
		}

		// Remove the downloaded file from the server
		BaanDLLCall baanDLLCall = connection.createDLLCall("ottdllxfe_gen", "remove.file.from.server", "i8", null);		

		Parameter filename_i = new Parameter("filename", "in");
		filename_i.setValue(remotePath);
		baanDLLCall.setParameters(new Parameter[] {filename_i});

		try
		{
			baanDLLCall.execute();

			long error = baanDLLCall.getReturnLongValue();
			// A negative return value is reported but not fatal, so the dump file may remain on
			// the server.
			if (error < 0)
			{
				m_statusListener.writeln("Removal of XFE dump file failed. Error = " + error);
			}
		}
		catch (BaanDLLCallException e)
		{
			throwError(e, "Error while downloading \"" + remotePath + "\" from the Baan backend");
		}

		return localFile;
	}

	/**
	 * Takes the XFE dump file, unpacks it and removes the remaining files and
	 * directories.
	 * 
	 * @param zipFile
	 * The complete path to the downloaded dump file.
	 * 
	 * @param	sourceDir
	 *          The source directory
	 * 
	 * @param	workingDir
	 * 			The working directory
	 * 
	 * @throws IOException
	 */
	private void unzipXFEDumpFile(String zipFile, String sourceDir, String workingDir) throws IOException
	{
		m_statusListener.writeln("Unzipping " + zipFile);
		
		// Make sure the working directory exists
		File sourceDirectory = new File(workingDir);
		// The result of mkdirs is ignored; a failure only surfaces when extraction into this
		// directory fails.
		sourceDirectory.mkdirs();
		
		// Decompress the .gz file into the source directory
		Unpack.deflate(sourceDir, zipFile, null, System.out);
		// The gzip archive is expanded next to itself in the root directory, and its tar is then
		// extracted into the working directory.

		// Name of the decompressed archive
		String tarFile = zipFile.substring(0, zipFile.length() - 3);

		m_statusListener.writeln("Extracting " + tarFile + " to " + workingDir);

		// Extract the archive into the working directory
		Unpack.deflate(workingDir, tarFile, null, System.out);

		// Remove the decompressed and the downloaded archive
		(new File(tarFile)).delete();
		(new File(zipFile)).delete();

		// Remove the icons directory
		IOUtil.deleteDirectoryRecursively(new File(new StringBuffer().append(workingDir)
                                                                     .append(File.separatorChar)
                                                                     .append("icons").toString()));
	}

	/**
	 * Returns the packages from packageFrom up to and including packageTo,
	 * taken from the backend or, if that is not possible, from a fixed list.
	 * 
	 * @return the requested packages.
	 */
	private List getPackages(DsConnection connection, String packageFrom, String packageTo)
	{
        final List packages = new ArrayList();

        // Get the online packages
        final SortedList sortedPackages = new SortedList(true);
        Node communicationNode = getPackagesOnline(connection);
        if (communicationNode != null)
        {
            // Children that are not elements, such as whitespace text nodes, are skipped
            for (Node node = communicationNode.getFirstChild(); node != null; node = node.getNextSibling())
            {
                if (!(node instanceof Element))
                    continue;
                Element element = (Element) node;
                final String name = element.getAttribute("NAME");
                if (name != null)
                    sortedPackages.addObject(name);
            }
        }
        else
        {
            // Online is not possible, so the packages are gathered manually
            sortedPackages.addObjectAtLastPositionInSortedList("as");
            sortedPackages.addObjectAtLastPositionInSortedList("bc");
            sortedPackages.addObjectAtLastPositionInSortedList("bp");
            sortedPackages.addObjectAtLastPositionInSortedList("ca");
            sortedPackages.addObjectAtLastPositionInSortedList("cc");
            sortedPackages.addObjectAtLastPositionInSortedList("cf");
            sortedPackages.addObjectAtLastPositionInSortedList("ci");
            sortedPackages.addObjectAtLastPositionInSortedList("cp");
            sortedPackages.addObjectAtLastPositionInSortedList("da");
            sortedPackages.addObjectAtLastPositionInSortedList("dc");
            sortedPackages.addObjectAtLastPositionInSortedList("dm");
            sortedPackages.addObjectAtLastPositionInSortedList("du");
            sortedPackages.addObjectAtLastPositionInSortedList("ec");
            sortedPackages.addObjectAtLastPositionInSortedList("ed");
            sortedPackages.addObjectAtLastPositionInSortedList("em");
            sortedPackages.addObjectAtLastPositionInSortedList("fm");
            sortedPackages.addObjectAtLastPositionInSortedList("nt");
            sortedPackages.addObjectAtLastPositionInSortedList("pf");
            sortedPackages.addObjectAtLastPositionInSortedList("qm");
            sortedPackages.addObjectAtLastPositionInSortedList("tc");
            sortedPackages.addObjectAtLastPositionInSortedList("td");
            sortedPackages.addObjectAtLastPositionInSortedList("te");
            sortedPackages.addObjectAtLastPositionInSortedList("tf");
            sortedPackages.addObjectAtLastPositionInSortedList("tg");
            sortedPackages.addObjectAtLastPositionInSortedList("ti");
            sortedPackages.addObjectAtLastPositionInSortedList("tl");
            sortedPackages.addObjectAtLastPositionInSortedList("tm");
            sortedPackages.addObjectAtLastPositionInSortedList("tp");
            sortedPackages.addObjectAtLastPositionInSortedList("ts");
            sortedPackages.addObjectAtLastPositionInSortedList("tt");
            sortedPackages.addObjectAtLastPositionInSortedList("tu");
            sortedPackages.addObjectAtLastPositionInSortedList("wh");
         }

        // Find the proper start index
        int startIndex = sortedPackages.getPosition(packageFrom);
        // getPosition may return the slot after an equal element; stepping back makes packageFrom
        // itself inclusive.
        if (startIndex > 0 && sortedPackages.elementAt(startIndex - 1).equals(packageFrom))
            startIndex--;

        // Find the proper end index
        int endIndex = sortedPackages.getPosition(packageTo);
        // The end index is moved past an exact match, so packageTo is included. A packageTo before
        // packageFrom gives an empty list.
        if (sortedPackages.size() > endIndex && sortedPackages.elementAt(endIndex).equals(packageTo))
            endIndex++;

        // Add all requested packages
        for (int i = startIndex; i < endIndex; i++)
            packages.add(sortedPackages.elementAt(i));

        return packages;
    }

    /**
     * Returns a object containing all the information of the core-packages in
     * Baan. If online generation is not possible, <code>null</code> is returned.
     * @param connection the connection to the Baan server.
     * @return a object containing all the information of the core-packages in
     * Baan or <code>null</code> if online generation is not possible.
     */
    private Node getPackagesOnline(DsConnection connection)
    {
        final BaanDLLCall baanDLLCall = connection.createDLLCall("ottdllxfe_gen", "get.package.info", "node", null);
        Node communicationNode = null;
        try
        {
            baanDLLCall.execute();
            communicationNode = baanDLLCall.getReturnXMLValue();
        }
        catch (BaanDLLCallException e)
        {
            // Don't do anything
        }
        return communicationNode;
    }

    /**
     * Set the package combination and the language of the connection on the
     * conversion information.
     *
     * @param conversionInfo the conversion information
     * @param connection the connection to the Baan backend.
     */
    private void adjustConversionInfo(ConversionInfo conversionInfo, DsConnection connection)
    {
        ConnectionManager.collectUserInfo(connection);

        String packComb = connection.getConnectionData().getString("package.combination");
        String language = connection.getConnectionData().getString("erp.language.number");

        // The backend's package combination and language replace whatever the caller set. This
        // changes the working directory returned by fill.
        conversionInfo.setPackComb(packComb);
        conversionInfo.setLanguage(language);
    }

	/**
	 * Helper method to throw a new error.
	 * 
	 * @param e The exception that caused the error.
	 * @param msg The detailed message
	 * @throws Exception
	 */
	private void throwError(Exception e, String msg) throws Exception
	{
		Exception err = new Exception(msg);
		err.fillInStackTrace();
		throw err;
	}
}
