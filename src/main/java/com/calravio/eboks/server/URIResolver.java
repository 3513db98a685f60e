package com.calravio.eboks.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
* This class resolves URIs to streams within the files system.
* For this a base is required which is added on each href processed.
*
**/
public class URIResolver implements javax.xml.transform.URIResolver
{
//--------------------------------------------------------------------------
// Data members

  private String m_base;

//--------------------------------------------------------------------------
// Constructor

  /**
  * Constructor with a base path as parameter.
  * this path is added on each resolve
  *
  **/
  public URIResolver(String a_base)
  {
    m_base = a_base;
  }

//--------------------------------------------------------------------------
// Public methods

  /**
  * Resolves the specified URI to a stream.
  * It adds the set base to the href and returns that as stream
  *
  **/
  public Source resolve(String href, String base)
  {
    // href is appended to the base as is; the base given by the processor is ignored.
    File file = new File(m_base + href);
    if(!file.exists())
    {
      LogUtil.println("File does not exist: " + file.getAbsolutePath());
      // Returning null lets the transformer fall back to its own default resolution.
      return null;
    }
    FileInputStream fis = null;
    
    try
    {
      fis = new FileInputStream(file);    
    }
    catch(IOException e)
    {
    }

    // If opening fails, fis is null and the source carries no stream.
    StreamSource source = new StreamSource(fis);
    return source;
  }
}
