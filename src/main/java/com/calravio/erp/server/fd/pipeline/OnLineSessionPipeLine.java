package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.erp.server.formgen.baanerp.OnlineFormRetriever;
import com.calravio.webtop.server.fd.pipeline.AbstractOnlineSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.lang.Contract;

import org.w3c.dom.Node;

/**
 * Pipeline that fetches form definitions from the backend over the given connection.
 */
public class OnLineSessionPipeLine extends AbstractOnlineSessionPipeLine
{


	public OnLineSessionPipeLine(Connection connection, String tempDir, String cacheDir, String pkgCombination)
	{
		super(new JavaSourceGenerator(), "erp.jar", tempDir, cacheDir, pkgCombination);
		m_connection = connection;
		ConnectionData conData = connection.getConnectionData();
		LOG.debug("Connection: " + conData.getUser() + "@" + conData.getBackend()
				  +  "  TempDir: " + tempDir
				  + "  CacheDir: " + cacheDir);
	}



	/**
	 * get the top lines count from the mode
	 * Translation: startFormName + "_tl" + <topLines> => <formMode>
	 * <br>a mode mmt with topLines x becomes a submode mmt_tl<x> (in the main session)
	 * @param mode the entered mode
	 * @return the specified top-lines, or -1 if none are specified
	 */
	private int getTopLines(String mode)
	    {
	    if (mode != null)
            {
            // Everything after "_tl" must be an integer: "mmt_tl4" gives 4, and "mmt_tlx" throws
            // NumberFormatException.
            int pos = mode.indexOf("_tl");
            if (pos >= 0)
                return Integer.valueOf(mode.substring(pos+3));
            } 
        return -1;
	    }


    /**
	 * strip _tl<x> appendix
	 * @param mode the entered mode
	 * @return the form mode without the _tl<x> appendix
	 */
	private String getFormMode(String mode)
	    {
	    if (mode != null)
            {
            // "mmt_tl4" becomes "mmt"; a mode without "_tl" is returned as it is.
            int pos = mode.indexOf("_tl");
            if (pos >= 0)
                return mode.substring(0,pos);
            } 
        return mode;
	    }


    /**
	 * Generate sourcecode for a form, stored in the backend.
	 * <br>
	 * The form is identified by the name of the session and the session mode.
	 * The generated sourcecode will be stored on the File System, from where it can
	 * be retrieved.
	 * @param session -- name of the session
	 * @param mode -- mode of the session
	 * <br>    If the mode specifies lines (of a tabular cell), then that is reflected
	 *         in the given session, e.g. tabgroups (in the main session).
	 *         "topLines" is derived from the form-mode name being asked,
	 *         e.g. translating startFormName + "_tl" + 4       => mmt_tl4
	 *
	 * @param language
	 * @throws ExecutionException
	 * @see SessionPipeLine
	 */
	public void convert(String session, String mode, String language)
	{
		// Set the language to be used
		setLanguage(language);
		
		// calculate internal "topLines" value from the form mode
		String formMode = getFormMode(mode);
		// topLines is -1 when the mode has no "_tl" part, which retrieveFormDefinitionDocument
		// also uses as its default.
		int topLines = getTopLines(mode);

		// convert the session
		LOG.debug("Start conversion for " + session + " in " + mode + " mode in language " + language);
		// The document is fetched with topLines but generated under the stripped mode, so
		// "mmt_tl4" produces code for mode "mmt".
		generate(retrieveFormDefinitionDocument(session, topLines), formMode);
		LOG.debug("Finished conversion for  " + session + " in " + mode + " mode in language " + language);
	}


	/**
	 * Check if the generated sourcecode is still up
	 * to date, comparing the creation dates of the
	 * cached session and its backend counterpart
	 *@param session -- name of the session
	 * @param mode -- mode of the session
	 * @param language
	 * @throws ExecutionException
	 * @see SessionPipeLine
	 */
	public boolean isUpToDate(String session, String mode, String language)
	{
		// check if the sessionDump was modified in the backend after the cached session was created
		LOG.debug("Comparing date for " + session + " in " + mode + " mode in language " + language);
		// A new checker per call reads the package combination from the connection data on each
		// check.
		OnlineSessionChecker checker = new OnlineSessionChecker(m_connection);
		return checker.isUpToDate(this, session, mode, language);
	}


	/**
	 * Retrieve the <code>FormDefinitionDocument</code> via remote call to backend
	 * @param formName
	 * @return
	 * @throws ExecutionException
	 */
	protected final FormDefinitionDocument retrieveFormDefinitionDocument(String formName) throws ExecutionException
	{
		return retrieveFormDefinitionDocument(formName,-1);
	}


	/**
	 * Retrieve the <code>FormDefinitionDocument</code> via remote call to backend
	 * @param formName
	 * @param topLines - limit maximum lines in grid controls
	 * @return
	 * @throws ExecutionException
	 */
	protected final FormDefinitionDocument retrieveFormDefinitionDocument(String formName, int topLines) throws ExecutionException
	{
		// setLanguage must be called first; convert does this before retrieving.
		Contract.require(!Contract.isOff() && getLanguage() == null ? "Language required !" : null);
		try
		{
			OnlineFormRetriever fRetrieve = new OnlineFormRetriever(m_connection);
			// The form date is fetched in a second backend call, so the definition and its date
			// come from separate requests.
			Node n = fRetrieve.getFormDefinition(getLanguage(), formName, topLines);

			// create an XFEDocument wrapper to ensure internal consistency
			XFEDocument xfeDoc = new XFEDocument(n);

			// The PipeLine needs to know the Last Modified time of the dump ...
			xfeDoc.setSessionLastModified(fRetrieve.getFormDate(getLanguage(), formName));
			return xfeDoc;
		}
		catch (BaanDLLCallException e)
		{
			throw ExecutionException.createXFEException("Could not retrieve XFE dump through DLL call " + formName, e, false);
		}
	}


	private final Connection m_connection;
 }
