package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class encapsulates ARG elements that will be placed in the outgoing
 * XML result document.
 */
public class WebTopResponse 
{
	private static Logger LOG = Logger.getLogger(WebTopResponse.class);
	
	public void setArg(String aName, String aValue) 
	{
		if (aValue != null) 
		{
			this._args.put(aName, aValue);
		}		
		else 
		{
			// A null value is stored as an empty string, because Hashtable rejects null values.
			this._args.put(aName, new String());
		}		
	}

	public String getArg(String aName) 
	{
		String value = this._args.get(aName); 
		return value;
	}
	
	/**
    * Write the result to the client.
    * @param aResponse
    */
    public void send(HttpServletResponse aResponse) throws IOException
    {
        PrintWriter out = null;
        GZIPOutputStream outStream = null;
        
        try 
        {
        	StringBuilder response = new StringBuilder();
          	this.getResponseString(response);
  
          	// Responses longer than the configured threshold are sent gzip-compressed; the header
          	// must be set before the body is written.
          	if (response.length() > WebtopProperties.getInstance().getMinimumSize4Compression()) 
            {
          		// compress the response
          		aResponse.setHeader("Content-Encoding", "gzip");
          		outStream = new GZIPOutputStream(aResponse.getOutputStream());
          		outStream.write(response.toString().getBytes("UTF8"));
          		outStream.close();
            }
          	else 
            {
	            out = new PrintWriter(new OutputStreamWriter(aResponse.getOutputStream(), "UTF8"));
	            out.print(response.toString());
	            out.close();	
            }
        }
        catch (IllegalStateException ise) 
        {
        	// the output stream is unavailable; only error responses may fall back to the writer
        	if (this.getArg("error.message") == null)
        	{
        		throw new RuntimeException("Use WebtopServlet.getResponseWriter() instead of HttpServletResponse.getWriter() directly.");
        	}
        	else
        	{
	            out = aResponse.getWriter();
	            out.println("<PRE>");
	            out.println(this.getArg("error.message"));
	            out.println(this.getArg("error.detail"));
	            out.println("</PRE>");
        	}
        }  
    }


	/**
     * Create the XML document response String.
     * @param aOut String buffer to add response entries(nodes)
     */
    protected void getResponseString(StringBuilder aOut) 
    {
    	if (LOG.isDebugEnabled())
    	{
    		LOG.debug("sending wtResponse.......");
    	}
        aOut.append("<RESPONSE>");
        for (Map.Entry<String,String> entry : this._args.entrySet())
        {
            // Names are inserted without escaping, so a name containing a quote or "<" yields
            // malformed XML.
            aOut.append("<ARG NAME='");
            aOut.append(entry.getKey());
            aOut.append("'>");
            String value = entry.getValue();
            // A value wrapped in angle brackets is treated as ready XML and inserted as is, unless
            // it starts with <html> or ends with </html>.
            if (value.startsWith("<") && value.endsWith(">") && !value.startsWith("<html>") && !value.endsWith("</html>"))
            {
                // do not put CDATA
                aOut.append(value);
            }
            else
            {
                // put CDATA, splitting any section terminator contained in the value
                aOut.append("<![CDATA[");
                // Splits "]]>" across two CDATA sections, for example "a]]>b" becomes
                // "a]]]]><![CDATA[>b", so the value cannot end the section early.
                aOut.append(value.replace("]]>", "]]]]><![CDATA[>"));
                aOut.append("]]>");
            }
            aOut.append("</ARG>");
        }
        aOut.append("</RESPONSE>");
    }	

	// instance variables
	private Hashtable<String,String> _args = new Hashtable<String,String>();
}
