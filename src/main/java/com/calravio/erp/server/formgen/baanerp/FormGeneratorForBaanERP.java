package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.OnlineFormRetriever;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.DOMWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Program class transforming a Baan form for a particular language into
 * an equivalent form. The Baan form is read from an XML form dump.
 */
public class FormGeneratorForBaanERP
{
    private SessionDefinition m_sessionDef = null;
    private OnlineFormRetriever m_retriever;

    public SessionDefinition getSessionDefinition() {
        return m_sessionDef;
    }
    
    public FormGeneratorForBaanERP(Connection a_connection) {
        m_retriever = new OnlineFormRetriever(a_connection);
    }

    public Form convertForm(String lang, String sessionName) throws ExecutionException {
        // retrieve the form from the ERP Engine
        ERPSessionProperties erpSessionProperties = new ERPSessionProperties(null);
        erpSessionProperties.setSessionId(sessionName);
        erpSessionProperties.setLanguage(lang);
        Node inDoc = m_retriever.getFormDefinition(erpSessionProperties);
        Contract.require(!Contract.isOff() && inDoc == null ? "could not retrieve XFE dump for session " + sessionName
                : null);
        return convertToFOM(inDoc);
    }

    private Form convertToFOM(Node inDoc)
    {
        // The created session definition is kept so that getSessionDefinition can return it after
        // the conversion.
        m_sessionDef = SessionDefinition.create(inDoc);
        return m_sessionDef.generateAll();
    }

    /**
       Parses the XML form dump by calling the XML parser on the input file.
    */
    public Node parseInputForm(String a_fileName)
        throws FormParseException
    {
        DOMParser inForm = new DOMParser();

        try{
            // external entities and DTDs are not resolved
            inForm.setFeature("http://xml.org/sax/features/external-general-entities", false);
            inForm.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            inForm.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The file stream is never closed, even when parsing fails.
            inForm.parse(new InputSource(new FileInputStream(a_fileName)));
        }catch(SAXException ex){
            throw new FormParseException(ex.toString());
        }catch(DOMException ex){
            throw new FormParseException(ex.toString());
        }catch(IOException ex){
            throw new FormParseException(ex.toString());
        }
                
        return inForm.getDocument();
    }

    public void writeOutputForm(String an_outputFileName, Document an_outDoc)
    {
        DOMWriter xmlFile = new DOMWriter(an_outputFileName);
        xmlFile.print(an_outDoc, 0);
    }

    private final static  String EMPTY_STRING = "";

    /**
       Returns the output directory for the given subdirectory.
       If a system property "formgendir" has been set,
       its value is prepended to the directory passed
       as parameter. The directory is created if it doesn't exist.

       @param a_subDir the subdirectory to be set up for the output
    */
    public final String getDirectory(String a_subDir)
    {
        String dirName = a_subDir;
        String rootDirName = System.getProperty("formgendir", EMPTY_STRING);
        // Without the formgendir property, the subdirectory is resolved relative to the working
        // directory.
        if (!EMPTY_STRING.equals(rootDirName))
            dirName = rootDirName + File.separator + a_subDir;
        
        File dir = new File(dirName);
        // The result of mkdirs is ignored, so the path is returned even if the directory could not
        // be created.
        if (!dir.exists())
            dir.mkdirs();
        
        return dirName;
    }
}
