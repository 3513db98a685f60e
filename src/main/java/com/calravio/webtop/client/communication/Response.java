package com.calravio.webtop.client.communication;

import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains a response form the server.
 */
public class Response
{
	/**
	 * SUCCES (0) is the default category; the other values match Request's constants.
	 */
	public static final int SUCCES=0,
                            INFO=1,
                            GENERAL=2,
                            SESSION_FATAL=3,
                            WEBTOP_FATAL=4;
                            
	private Hashtable _args = new Hashtable();
	private int _errorCategory = SUCCES;
	
/**
 * Adds an response argument, which contains an
 * XMLElement.
 */
  public void setArg(String a_name, XMLElement a_element)
  {
      if (a_name != null && a_element != null)
	        _args.put(a_name, a_element);
  }

  /**
   * Gets the content of the response argument. (a CDATA string)
   */
  public String getArg(String a_name)
  {
      XMLElement element = (XMLElement)_args.get(a_name);
      if (element != null)
        return element.getContent();
      else
        return null;
  }

  /**
   * return this element in case you expect a rootElement
   * The root element could be for controlcontainers only
   * @param a_name
   * @return the first child of the argument, or null
   */
  public XMLElement getArgAsElt( String a_name)
  {
    XMLElement element = (XMLElement)_args.get(a_name);
    // Only the first child is returned; an arg with no children gives null, just like a missing
    // one.
    if ( element != null && element.getChildren().size() > 0 )
      return (XMLElement) element.getChildren().firstElement();
    else
      return null;    
  }

/**
 * Gets the content of the response argument. (a CDATA string)
 * @returns a String. In case the argument is not in the returned Response
 * the a_default is returned
 */
  public String getArgAsString(String a_name, String a_default)
  {
      XMLElement element = (XMLElement)_args.get(a_name);
      if (element != null)
        return element.getContent();
      else
        return a_default;
  }
  
/**
 * Gets all argument names.
 */
  public Enumeration getArgNames()
  {
      return _args.keys();
  }
  
/**
 * Gets all argument names.
 */
  public String[] getArgNamesArray()
  {
      // The array is sized from _args first and then filled from its keys, so changing _args in
      // between breaks the match.
      String[] array = new String[_args.size()];
      int i=0;
      for (Enumeration e=getArgNames(); e.hasMoreElements(); i++)
      {
          String arg = (String)e.nextElement();
          array[i] = arg;
      }
      return array;
  }  
  
  public String toString()
  {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<RESPONSE>");
      for (Enumeration e=_args.keys(); e.hasMoreElements(); )
	  {
	      String key = (String)e.nextElement();
	      // Content is written out as is, with no escaping or CDATA, so the result may not be
	      // valid XML.
	      String value = ((XMLElement)_args.get(key)).getContent();
	      buffer.append("<ARG NAME='");
	      buffer.append(key);
	      buffer.append("'>");
	      buffer.append(value);
	      buffer.append("</ARG>");
	  }
      buffer.append("</RESPONSE>");
      return buffer.toString();
  }

/**
 * Sets the error category - SUCCES, INFO, GENERAL, SESSION_FATAL,
 * WEBTOP_FATAL    
 */
  public void setErrorCategory(int a_category)
  {
      _errorCategory = a_category;
  }
  
  /**
   * Gets the error category.
   */
  public int getErrorCategory()
  {
      return _errorCategory;
  }
}
