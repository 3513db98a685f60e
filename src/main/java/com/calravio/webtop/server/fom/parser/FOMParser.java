package com.calravio.webtop.server.fom.parser;

import com.calravio.webtop.server.fom.Form;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * FOM parser, implemented as a singleton. Uses the SAX-XML-parser (through the
 * JDOM API).
 * 
 */
public class FOMParser 
{
	// -- singleton (instance is retrieved by means of getInstance())
   
	private static FOMParser m_instance;
    /**
     * Shared by every call through the single instance; SAXBuilder is not meant for use by several
     * threads at once.
     */
    private SAXBuilder m_builder;

    private FOMParser() 
    {
        m_builder = new SAXBuilder();
        // do not resolve external entities or DTDs
        m_builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        m_builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        m_builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Returns a single instance of this class
     * @return FOMParser
     */
    public static FOMParser getInstance() 
    {
    	// Lazy creation without synchronization; two threads arriving at once could each build an
    	// instance.
    	if(m_instance == null)
    	{
    		m_instance = new FOMParser();
    	}
    	
        return m_instance;
    }
    
    public synchronized Form parse(InputStream a_inputStream) throws FOMParseException
    {
        try 
        {
            return parseDocument(m_builder.build(a_inputStream));
        }
        catch (JDOMException e) 
        {
            throw new FOMParseException(FOMParseException.Cause.PARSE_ERROR, e);
        } 
        catch (IOException e) 
        {
        	throw new FOMParseException(FOMParseException.Cause.IO_ERROR, e);
        }
    }
    
    /**
     * Parses the given FOM document file.
     * @param a_file FOM document
     * @return Form created from the given FOM document
     * @throws FOMParseException 
     */
    public synchronized Form parse(File a_file) throws FOMParseException 
    {
    	try 
        {
            return parseDocument(m_builder.build(a_file));
        }
        catch (JDOMException e) 
        {
            throw new FOMParseException(FOMParseException.Cause.PARSE_ERROR, e);
        } 
        catch (IOException e) 
        {
        	throw new FOMParseException(FOMParseException.Cause.IO_ERROR, e);
        }
    }

    /**
     * Builds the form from the root (session) element of the document.
     * @param a_document XML document
     * @return Form of the session
     * @throws FOMParseException
     */
    private Form parseDocument(Document a_document) throws FOMParseException 
    {
    	Element sessionElement = a_document.getRootElement();
    	// All the form building happens in the Session constructor; parse errors from there pass
    	// straight through.
    	Session session = new Session(sessionElement);
    	return session.getForm();
    }
    
    static public void main(String[] args) throws FOMParseException, IOException
	{
    	FOMParser fomParser = FOMParser.getInstance();
    	// Path is relative to the working directory, so this only runs from the project root.
    	Form form = fomParser.parse(new File("src_server/com/calravio/webtop/server/fom/parser/example.xml"));
    	Element xml = form.toXML();
    	XMLOutputter ouputter = new XMLOutputter(Format.getPrettyFormat());
    	ouputter.output(xml, System.out);
	}

}
