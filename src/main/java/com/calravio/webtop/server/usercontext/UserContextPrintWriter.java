package com.calravio.webtop.server.usercontext;

import com.branerix.webui.server.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * UserContextPrintWriter creates an internal temporary file writer on the given file name and
 * guarantees the operation of renaming the temporary file to the given WUC document name
 * when the UserContextPrintWriter stream is closed without a write error.
 */
public class UserContextPrintWriter extends PrintWriter {
	protected static final String TEMP_PREFIX = "_";
	
	private String m_originalFileName = null;
	
	/** The logger. */
	private UserContextLog m_Log = new UserContextLog(this.getClass().getName());
	
	private boolean m_backupCreated;
	
	/**
	 * Writes go to a "_"-prefixed temp file beside the target in UTF-8. The target changes only
	 * when close succeeds.
	 */
	public UserContextPrintWriter(String a_userContextFileName, boolean autoFlush) throws IOException {
		super(getTempFileWriter(a_userContextFileName), autoFlush);
		m_originalFileName = a_userContextFileName;
	}
	
	
	public UserContextPrintWriter(String a_userContextFileName) throws IOException {
		this(a_userContextFileName, false);
	}
	
	
	/**
	 * This close consists of two phases :
	 * Phase 1: Get the old version out the way -
	 *      Step 1 : Rename the existing mydashboard.xml to __mydashboard.xml  (i.e. temporarily out the way!!)
	 * Phase 2: Get the new in it's place -
	 *      Step 1 : Rename _mydashboard.xml to mydashboard.xml
	 *      Step 2 : Delete (if created) __mydashboard.xml
	 *      NOTE: renameTo() doesn't always return anything nice like an exception when it fails. So some informational
	 *              handling is provided
	 * Also note : only the names are changed until Step 2 of Phase 2 is complete!
	 */
	public void close() {
		// The stream must be closed before the rename, or the temp file may be incomplete or
		// locked.
		super.close();
		if (checkError()) {
			m_Log.error(StringUtils.logSanitize("Failed to write " + m_originalFileName)
					+ "\n!!! Changes made to the Webtop environment have not been saved !!!");
			return;
		}
		persistTempFile(m_originalFileName);	
	}
	
	
	private static OutputStreamWriter getTempFileWriter(String a_userContextFileName) throws IOException {
		File userContextFile = new File(a_userContextFileName);
	
		FileOutputStream fileOutputStream = new FileOutputStream(userContextFile.getParent() + File.separator + TEMP_PREFIX + userContextFile.getName());
		
		return new OutputStreamWriter(fileOutputStream, "UTF8");
	}
	
	
	/**
	 * The old file becomes "__name", the temp file "_name" becomes "name", and then "__name" is
	 * deleted. If the first rename fails, the temp file stays and the original is untouched.
	 */
	private void persistTempFile(String a_userContextFileName) {
		// Note that the temporary file and the Original File are different files
		File orgFile = new File(a_userContextFileName);
		File tempFile = new File(orgFile.getParent() + File.separator + TEMP_PREFIX + orgFile.getName());
		File tempTempFile = new File(orgFile.getParent() + File.separator + TEMP_PREFIX + TEMP_PREFIX +  orgFile.getName());
	
	
		/**
		 * <<<<<< Phase 1 (Step 1) Begin Here>>>>>>
		 */
		if (orgFile.exists()) {
  		/* There is original file. We will rename it to be able 
  		to rename temporary file
   		 */

                    if (! orgFile.renameTo(tempTempFile))
                    {	// Unsuccessful rename, say why and quit the method
                        // File system error?
       
                        String errorMessage = "Failed to rename " + a_userContextFileName;
       
                        // Nothing separates the file name and this text in the message.
                        errorMessage += "Possible cause(s): disk full or write-protected or " +
                                tempTempFile.getAbsolutePath() + " already exists.\n";
       
                        errorMessage += "!!! Changes made to the Webtop environment have not been saved !!!";
                        m_Log.error (StringUtils.logSanitize(errorMessage));
                        return;
                    }
   
                    orgFile = new File(a_userContextFileName);                  

		}
		/**
		 * Phase 2 (Step 1) 
		 */
		// rename to original
		if (tempFile.renameTo(orgFile))
		{
			/**
			 * Phase 2 (Step 2) 
			 */
			// Delete the moved-away original if it was created
			tempTempFile.delete();
		}
		/**
		 * Phase 2 - Failed messages
		 * 
		 * All we could do to make sure nothing is changed, everything's back to normal
		 * and therefore clear to just reload the session
		 */
		else
		{	/* File system error?
			*  do a quick attempt to revert back
			*/
			tempTempFile.renameTo(orgFile);
				
			String errorMessage = "Failed to rename " + tempFile.getAbsolutePath() + " to " + a_userContextFileName;
			errorMessage += "\n";
			errorMessage += "Possible cause(s): disk full or write-protected or " + orgFile.getAbsolutePath() + " already exists.\n";
			errorMessage+= "!!! Changes made to the Webtop environment have not been saved !!!";
			m_Log.error(errorMessage);
		}   
	}
}
