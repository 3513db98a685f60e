package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.SessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.fd.pipeline.AbstractOfflineSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Pipeline that reads form definitions from XML dump files in the xfe directory.
 */
public class OfflineSessionPipeLine extends AbstractOfflineSessionPipeLine
{

	public OfflineSessionPipeLine(String classDir, String cacheDir, String xfeDir, String pkgCombination)
	{
		super(new JavaSourceGenerator(), "erp.jar", classDir, cacheDir, xfeDir, pkgCombination);
	}


	public SessionProperties.Type getSessionTypeOf(String sessionName)
	{
		FormDefinitionDocument fd = retrieveFormDefinitionDocumentFromFile(sessionName);
        SessionProperties sp = ((XFEDocument)fd).getSessionProperties();
        return sp.getType();
    }



	/**
	 * Retrieve a form definition, which is assumed to come from a dump
	 * stored on the file system
	 * @param session
	 * @return
	 * @throws ExecutionException
	 * @see AbstractOfflineSessionPipeLine
	 */
	protected FormDefinitionDocument retrieveFormDefinitionDocument(String session) throws ExecutionException
	{
		// The session name gets ".xml" added here, but getSessionTypeOf passes its name unchanged.
		return retrieveFormDefinitionDocumentFromFile(session + ".xml");
	}


	/**
	 * Retrieve the <code>XFEDocument</code> from a file on the file system
	 * @param fileName
	 * @return
	 * @throws ExecutionException
	 */
	protected FormDefinitionDocument retrieveFormDefinitionDocumentFromFile(String fileName)
	{

		// Only the last file is cached; asking again for the same name returns the same document
		// without reading the file again.
		if (null == m_fileName || !m_fileName.equals(fileName))
		{
			try
			{
				// Create the XFEDocument from the dump
				File sessionXmlFile = new File(getXfeDirectory(), fileName);
		        // The cached name is updated only after a successful parse, so a failed read is
		        // retried on the next call.
		        m_xfeDocument = new XFEDocument(sessionXmlFile, null);

    			// The PipeLine needs to know the Last Modified time of the dump ...
				m_xfeDocument.setDefinitionLastModified(sessionXmlFile.lastModified());
				m_fileName = fileName;
				LOG.debug("Succesfully generated an XFEDocument from file " + fileName);
			}
			catch (IOException e)
			{
				// Could not find the file
				throw ExecutionException.createXFEException("Could not retrieve XFE dump for session "
										   + fileName +
										   " in directory "
										   + getXfeDirectory().getPath(), (Throwable) null, false);
			}
			catch (SAXException sae)
			{
				// XML not well-formed ?
				throw ExecutionException.createXFEException("Could not generate XFEDocument object for session "
										   + fileName +
										   " in directory "
										   + getXfeDirectory().getPath(), (Throwable) null, false);
			}
		}
		else
			LOG.debug("Returning XFEDocument previously generated from file " + fileName);

		return m_xfeDocument;
	}


	private String m_fileName;
	private XFEDocument m_xfeDocument;



 }
