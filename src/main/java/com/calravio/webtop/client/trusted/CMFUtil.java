package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**  
 * Only tasked with downloading the cmfuiadap if it needs to be replaced in the temp directory
 */
public abstract class CMFUtil {
		
	/** Verifies what is in the temporary directory is the correct version
	 * If the correct version is not already there, downloads cmf.zip from the server
	 * and extracts it into the temporary directory
	 */
	public static boolean installCMF(Framework framework) throws SecurityException {
		//check for the right version of cmfuiadap
		if (!getVersion(framework,"\"" + SystemUtil.getTemporaryDirectory() + "cmfuiadap.exe\"").startsWith("8.4c.02.5")) {
			// Reached whenever the reported version lacks the expected prefix, including when
			// getVersion returns "" on any failure, so a failed check always leads to a fresh
			// download.
			String sourceFile = SystemUtil.getTemporaryDirectory() + "cmf.zip";
			Hashtable serverParms = new Hashtable();
			serverParms.put("backend", "webtop");
			serverParms.put("dialogTitle", sourceFile);
			serverParms.put("clientFile", sourceFile);
			serverParms.put("serverFile", "\\lib\\cmf.zip");
			serverParms.put("textMode", "FALSE");
			serverParms.put("method", "downloadFile");
			// The size is passed both here as text and to downloadFile as a long; keep the two
			// values equal.
			serverParms.put("size", "235828");
			serverParms.put("readOnly", "FALSE");
			FileTransferer.downloadFile(framework, serverParms, 235828L);
			FileUtil.extract(sourceFile, SystemUtil.getTemporaryDirectory());
			// The archive is deleted only after extraction; later checks rely solely on the
			// extracted executable's version.
			FileUtil.remove(sourceFile);
		}
		// Returns true whether or not a download took place.
		return true;
	}

	/**
	 * Helper function to get the version of cmfuiadap.exe
	 * @param framework
	 * @param fileName the quoted path of cmfuiadap.exe
	 * @return the version information written by cmfuiadap.exe on success, empty string on failure
	 */
	private static String getVersion(Framework framework,String fileName) {
		String versionTempFile = SystemUtil.getTemporaryDirectory() + "cmfversion.txt";
		// The -V output path is quoted so spaces in the temporary directory survive; the file is
		// read only when the exit code is 0.
		if ( AppStarter.startLocalApplication(framework,fileName + " -V \"" + versionTempFile + "\"",true,"",null) == 0 ) {
			try {
				FileReader reader = new FileReader(versionTempFile);
				// Reads at most 64 characters in one call; only the prefix is compared.
				char[] byr = new char[64];
				reader.read(byr);
				String fileInfo = new String(byr);
				reader.close();
				return fileInfo;
			} catch (FileNotFoundException fe) {
				return "";
			} catch (IOException ie) {
				return "";
			}
		} else {
			return "";
		}
	}
}
