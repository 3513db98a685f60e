package com.calravio.webtop.servlet;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * {@code DataPoster} submits webtop backend requests, "posted" emulating 
 *       a normal html page submit.
 * 
 */
public class DataPoster
{
  private static final Logger LOG = Logger.getLogger(DataPoster.class);
  //---------------------------------------------------------------------
  //Instance fields
  //---------------------------------------------------------------------
  private Hashtable _data = new Hashtable();
  private String    _url = null;
  /**
   * submit appends to this and never resets it, so repeated submits accumulate content.
   */
  private String    _content = "";
  
  //---------------------------------------------------------------------
  // Construction
  //---------------------------------------------------------------------
  public DataPoster(String url)
  {
    _url = url;
  }
  
  //---------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------
  /**
   *  Posts data to the specified (assumed to be a WebTop) URL. 
   *  If the posted request is successful then the response headers are
   *  loaded into the data Hashtable. Note that this approach
   *  assumes that the response headers are key value pairs of
   *  the form:
   *  <br>
   *  <p>Key1: Value<br>
   *     Key2: Value<br>
   *     Key3: Value<br>
   *     ...
   *  </p>  
   *  <br> 
   *  Callers may request response headers/attributes via
   *  getData(String key)
   */
  public void submit() throws IOException
  {
    URL url = new URL(_url);
    
    String hostname = url.getHost();
    
    int port = url.getPort();
    // URLs without an explicit port use 80 whatever the scheme, and the request goes over a plain
    // socket.
    if (port == -1) port = 80;
    
    // getFile includes any query string, so it is kept in the request line.
    String servletName = url.getFile();
    
    String postdata = getData();
        
    StringBuffer httpRequest = new StringBuffer();
    httpRequest.append("POST "+servletName+" HTTP/1.0\r\n");
    httpRequest.append("Host: "+hostname+"\r\n");
    httpRequest.append("Accept-Language: en-us\r\n");
    httpRequest.append("Accept: */*\r\n");
    httpRequest.append("Pragma: no-cache\r\n");
    httpRequest.append("User-Agent: WebTop DataPoster/1.0\r\n");
    // The length counts chars. This equals the byte count only because the URL-encoded body is
    // ASCII and writeBytes writes one byte per char.
    httpRequest.append("Content-length: "+postdata.length()+"\r\n");
    httpRequest.append("Content-type: application/x-www-form-urlencoded\r\n");
    httpRequest.append("\r\n");
    httpRequest.append(postdata);
        
    Socket sock = new Socket(hostname, port);
    DataOutputStream os = new DataOutputStream( sock.getOutputStream());
    os.writeBytes(httpRequest.toString());
    
    BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
    
    String line = in.readLine(); // status line (should be 200)
    
    // Any status line containing "200" anywhere counts as success.
    if (line.indexOf("200") < 0)
    {
      String statusLine = line;
      LOG.error("HTTP ERROR ["+line+"] on REQUEST:\n"+httpRequest.toString()+"\nOriginal request:\n");
      // Logs the remaining header lines up to the blank separator line, then throws.
      while (line != null && line.length() != 0)
      {
        LOG.error(line);
        line = in.readLine();
      }
      
      throw new IOException(url.toString()+" gave HTTP response "+statusLine);
    }

    // else were ok so read the response data
    // First the HTTP headers
    
    while (line != null && line.length() != 0)
    {
      int splitAt = line.indexOf(":");
      if (splitAt > 0)
      {
        String key = line.substring(0, splitAt).trim();
        String val = line.substring(splitAt+1).trim();
        _data.put(key, val);
      }
      
      line = in.readLine();
    }
    
    // Now pick up the content
    
    while (line != null)
    {
      line = in.readLine();
      if (line != null)
      {
        _content = _content + line;
      }
    }
    
    sock.close();
  }
  
  /**
   *  Set a key value pair that may be submitted
   *  to the server at this URL.
   */
  public final void setData(String key, String value)
  {
    _data.put(key, value);
  }
  
  public final String getData(String key)
  {
    return (String) _data.get(key);
  }

  /**
   *   @return a Request (postable) version of the underlying data. Keys and Values are URLEncoded
   */
  public final String getData()
  {
    // At least one key must be set; an empty table makes the trailing-& strip throw
    // StringIndexOutOfBoundsException. Pair order follows Hashtable enumeration, not the order of
    // insertion.
    String dataAsString = "";
    
    // Url encode the key value pairs...
    Enumeration keys = _data.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      String val = (String)_data.get(key);
      dataAsString += URLEncoder.encode(key) +"=" + URLEncoder.encode(val)+"&";
    }
    
    // Strip off the trailing & before sending..eg: "key1=me&key2=you"  
    return dataAsString.substring(0, dataAsString.length()-1);
  }

  /**
   *  Simply returns the returned content buffer.
   */
  public final String getContent()
  {
    return _content;
  }
  
  //---------------------------------------------------------------------
  // Public static methods
  //---------------------------------------------------------------------
  /**
   *  Command line test program.
   */
  public static final void main(String args[]) throws IOException
  {
    // args[0] is the target URL.
    String url = args[0];
    DataPoster wtposter = new DataPoster(url);
    wtposter.setData("method","validate");
    wtposter.setData("baan.user", "webtop");
    wtposter.setData("baan.password", "<password>");
    wtposter.setData("baan.system", "erp.example");
    wtposter.submit();
    
    System.out.println(wtposter.getData("session.id"));
  }
}
