package com.calravio.eboks.server;

import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
* This class holds all the xsls within a hashtable.
* That way they can be accessed faster and the transformation happens
* more quickly.
*
* @stereotype singleton
**/
public class StyleSheetStorage
{
//--------------------------------------------------------------------------
// Data members

  private static StyleSheetStorage s_styleSheetStorage;
  private Hashtable m_templates;
  private TransformerFactory m_factory;

//--------------------------------------------------------------------------
// Constructor

  /**
  * Singleton constructor
  *
  **/
  private StyleSheetStorage()
  {
    m_templates = new Hashtable();
    init();
  }

//--------------------------------------------------------------------------
// Public methods

  /**
  * Returns the instance of the style sheet storage
  *
  **/
  public static StyleSheetStorage getInstance()
  {
    // Not synchronized, so two threads may each build an instance on first use.
    if(s_styleSheetStorage == null)
    {
      s_styleSheetStorage = new StyleSheetStorage();
    }
    return s_styleSheetStorage;
  }

  /**
  * Inits the storage
  *
  **/
  private synchronized void init()
  {
  }

  /**
  * Resets the style sheet storage
  *
  **/
  public synchronized void reset()
  {
    // Clearing the factory makes getTransformer create a new one on the next call.
    m_factory = null;
    m_templates = new Hashtable();
    init();
  }

  /**
  * Returns a transformer for the given stylesheet.
  * The stylesheet is read and stored on first use.
  * An exception will be thrown if the template cannot be created.
  *
  * @param a_category the file name of the stylesheet
  * @return transformer
  **/
  public Transformer getTransformer( String a_category)
  {
    if ( m_factory == null ) {
      m_factory = TransformerFactory.newInstance();
    }
    Templates templates
      = (Templates)m_templates.get(a_category);
    if( templates == null ) {
      // read stores the template under the same name, so the second lookup finds it; read throws
      // if it cannot.
      read(a_category);
      
    }
    templates
      = (Templates)m_templates.get(a_category);
    if( templates == null ) throw new EBoksException("eboks.error.fatal",
      "Can not xsl for "+a_category);
    Transformer result = null;
    try {
      // Templates are cached, but each call gets a new Transformer.
      result = templates.newTransformer();
    }
    catch( TransformerConfigurationException tce ) {
      throw new EBoksException("eboks.error.fatal",
          "Couldn't create transformer from template",tce);
    }
  return result;
  }

//--------------------------------------------------------------------------
// Private methods

  /**
  * Reads and stores the XSL with the given file name.
  * It is looked up as resource first and then in the xsl
  * directory of the help directory. @see #getTransformer
  *
  **/
  private void read( String a_xslFileName)
  {
    // read resource as stream
    
    InputStream is = null;
    is = WebtopUtils.getResourceAsStream(a_xslFileName);

    // The classpath resource is tried first; the help directory xsl folder is used only when it is
    // absent.
    if(is == null)
    {
      try
      {
        is = new FileInputStream(FileUtil.getHelpDir() + "xsl" + File.separator + a_xslFileName);
      }
      catch(FileNotFoundException fnfe)
      {
        throw new EBoksException("eboks.error.fatal",
          "Cannot find xsl file: " + a_xslFileName);
      }
    }
    
    // read the template
    try
    {
      // get the template
      StreamSource stylesheetSource = new StreamSource(is);
      Templates templates = null;
      // The input stream is not closed after the templates are built.
      templates = m_factory.newTemplates(stylesheetSource);
      m_templates.put(a_xslFileName, templates);
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      throw new EBoksException("eboks.error.fatal",
            "Can not handle xsl file "+a_xslFileName,e);
    }
  }

}
