package com.calravio.erp.server.connection;

import com.calravio.chart.server.ChartsParser;
import com.calravio.webtop.server.util.AutoCompleteParser;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dv.util.Base64;
import org.w3c.dom.Node;

/**
 * Similar to java.lang.reflect.Method, but representing a call to a method in a
 * DLL.
 * 
 */
public class BaanDLLCall
{
    /**
     * A class logger.
     */
    private static Logger LOG = Logger.getLogger(BaanDLLCall.class);

    /**
     * The connection used that belongs to the BaanDLLCall.
     */
    private Connection    m_connection;

    /**
     * The name of the DLL which contains the method
     */
    private String        m_dllName;

    /**
     * The name of the method call to be performed
     */
    private String        m_functionName;

    /**
     * The parameters for the call
     */
    private Parameter[]   m_parameterArray;

    /**
     * The returnvalue of the call
     */
    private Parameter     m_returnValue;

    /**
     * The Strings of errors as reported by the BaanConnection.
     */
    private List<String>  m_errors;

    /**
     * The object that converts this BaanDLLCall to a XML request.
     */
    private RequestCreator m_requestCreator;

    /**
     * The object that parses an XML reply to values in the BaanDLLCall.
     */
    private ReplyParser m_replyParser;

    /**
     * creates the object
     */
    BaanDLLCall(Connection a_connection)
    {
        m_returnValue = new Parameter();
        m_errors = new ArrayList<String>();
        m_connection = a_connection;
    }

    /**
     * this sets the name of the DLL for the call
     * 
     * @param a_dllName
     *            the DLL name
     */
    public void setDLL(String a_dllName)
    {
        m_dllName = a_dllName;
    }

    /**
     * This sets the name of the function to be called
     * 
     * @param a_functionName
     *            the functionName to be called
     */
    public void setFunction(String a_functionName)
    {
        m_functionName = a_functionName;
        // The return value's name is the lower-cased function name, e.g. "GetData" gives
        // "getdata"; a null function throws here.
        m_returnValue.setName(a_functionName.toLowerCase());
    }

    /**
     * This sets the type of the value that the method returns.
     * 
     * @param a_returnType
     *            the returnType
     */
    public void setReturnType(String a_returnType)
    {
        m_returnValue.setType(a_returnType);
    }

    /**
     * This method sets the whole array of parameters at once
     * 
     * @param a_parameterArray
     *            the array of parameters to be called
     */
    public void setParameters(Parameter[] a_parameterArray)
    {
        m_parameterArray = a_parameterArray;
    }

    /**
     * Executes the call on the connection this BaanDLLCall is part of. If
     * execution fails a BaanDLLCallException is thrown.
     */
    public void execute() throws BaanDLLCallException
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Calling 'execute' on BaanDLLCall " + m_dllName + "::" + m_functionName);
        }
        m_connection.executeDLLCall(this);
    }

    /**
     * Gets the return value of the call as an int.
     * 
     * @return the return value.
     */
    public int getReturnIntValue()
    {
        return m_returnValue.getIntValue();
    }

    /**
     * Gets the return value of the call as a long.
     * 
     * @return the return value.
     */
    public long getReturnLongValue()
    {
        return m_returnValue.getLongValue();
    }

    /**
     * Gets the return value of the call as a String.
     * 
     * @return the return value.
     */
    public String getReturnStringValue()
    {
        return m_returnValue.getStringValue();
    }
    
    /**
     * Gets the return value of the call as a boolean.
     * 
     * @return the return value.
     */
    public boolean getReturnBooleanValue()
    {
        return m_returnValue.getBooleanValue();
    }

    /**
     * Gets the return value of the call as a double.
     * 
     * @return the return value.
     */
    public double getReturnDoubleValue()
    {
        return m_returnValue.getDoubleValue();
    }
    
    /**
     * Gets the returnvalue from the dllCall as an XML Node.
     * 
     * @return the returnvalue
     */
    public Node getReturnXMLValue()
    {
        return m_returnValue.getXMLValue();
    }
    
    public String getReturnXMLValueAsString()
    {
        return m_returnValue.getXMLValueAsString();
    }

    /**
     * getter for DLL
     */
    public String getDLL()
    {
        return m_dllName;
    }

    /**
     * gets the function name that belongs to this BaanDLLCall instance
     * 
     * @return the function name
     */
    public String getFunction()
    {
        return m_functionName;
    }

    /**
     * gets the return type of this BaanDLLCall instance
     * 
     * @return string representing the type
     */
    public String getReturnType()
    {
        return m_returnValue.getType();
    }

    /**
     * getter for parameterArray
     */
    public Parameter[] getParameters()
    {
        return m_parameterArray;
    }

    /**
     * Gets the parameter with the given name.
     * 
     * @param a_parameterName
     *            the parameter's name (case sensitive)
     * @return the parameter, or <code>null</code> if the parameter does not
     *         exist.
     */
    public Parameter getParameter(String a_parameterName)
    {
        boolean found = false;
        int index = 0;
        Parameter result = null;

        // Stops at the first match, so with duplicate names the earliest parameter wins; a null
        // array throws a NullPointerException.
        while (!found && index < m_parameterArray.length) {
            if (a_parameterName.equals(m_parameterArray[index].getName())) {
                found = true;
                result = m_parameterArray[index];
            }
            index++;
        }
        return result;
    }

    /**
     * Gets a byte array representation of this BaanDLLCall's XML request.
     */
    public byte[] getRequestMessage()
    {
        return getRequestCreator().createRequest();
    }

    /**
     * Compares case-sensitively, so only these exact lower-case names count.
     */
    public boolean isInterestedInDsMessages()
    {
        // There's only 2 public methods that could possibly run datasetmethods.
        return ("getformfielddata".equals(m_functionName) || "callbusinesslogic".equals(m_functionName));
    }

    public void parseReplyMessage(byte[] a_reply, ByteArrayOutputStream a_dsMessages) throws BaanDLLCallException
    {
        String replyMessage = null;
        try {
            // If decoding fails, replyMessage stays null and the steps below will fail on it.
            replyMessage = new String(a_reply, "UTF8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException ex) {
            LOG.error("UnsupportedEncodingException was thrown for encoding 'UTF8'");
        }
        byte[] dsBytes = (a_dsMessages != null) ? a_dsMessages.toByteArray() : null;
        // Dataset messages are merged only when the stream is given and not empty.
        if (dsBytes != null && dsBytes.length > 0){
            final String biRegex = "<SESSION[^>]+MODE=\"CHAR\"[^>]+>";
            // The pattern is compiled lazily into a static field without locking; two threads may
            // each compile one, which gives the same result.
            if (s_biSessionPattern == null)
            {
                s_biSessionPattern = Pattern.compile(biRegex);
            }
            final Matcher matcher = s_biSessionPattern.matcher(replyMessage);
            boolean replyHasCharSession = matcher.find();
            StringBuilder dsSession = new StringBuilder();
            if (replyHasCharSession)
            {
                String session = matcher.group();
                // A self-closing tag becomes an opening tag so the DsMessages child and closing
                // tag can follow it.
                session = session.replaceFirst("/>", ">");
                dsSession.append(session);
            }
            else
            {
                dsSession.append("<SESSION ID=\"BI\">");
            }
            dsSession.append("<DsMessages>");
            dsSession.append("<![CDATA[");
            // Base64 keeps the binary messages valid inside CDATA, which could not hold a literal
            // "]]>".
            dsSession.append(Base64.encode(dsBytes));
            dsSession.append("]]>");
            dsSession.append("</DsMessages>");
            dsSession.append("</SESSION>");
            if (replyHasCharSession)
            {
                // The matched CHAR session tag is swapped for the rebuilt session, which keeps its
                // attributes and adds the messages.
                replyMessage = replyMessage.substring(0, matcher.start()) + 
                               dsSession +
                               replyMessage.substring(matcher.end());
            }
            else
            {
                // Without a CHAR session the BI session goes before the result's closing tags; the
                // second replacement handles a self-closing callResult by opening it and closing
                // it after the session.
                replyMessage = replyMessage.replaceFirst (
                    "</callResult></callbusinesslogic>", dsSession.toString () +
                    "</callResult></callbusinesslogic>");
                replyMessage = replyMessage.replaceFirst (
                    "/></callbusinesslogic>", ">" + dsSession.toString () +
                    "</callResult></callbusinesslogic>");
            }
        }
        // Charts and autocomplete blocks are cut out before parsing so the reply parser never sees
        // them.
        replyMessage = stripAndHandleCharts(replyMessage);
        
        replyMessage = stripAndHandleAutoComplete(replyMessage);
        
        getReplyParser().parseReplyString(replyMessage);
    }
    
    /**
     * 
     * thread to process the tuples and write out to a cache.
     *
     */
    private class AutoCompleteProcessor implements Runnable{
    	
    	private String m_xml;
    	private int m_startAutoCompleteNode;
    	private int m_endAutoCompleteNode;
    	
    	
    	
    	public AutoCompleteProcessor(String xml,int startAutoCompleteNode,int endAutoCompleteNode) {
			super();
			this.m_xml = xml;
			this.m_startAutoCompleteNode = startAutoCompleteNode;
			this.m_endAutoCompleteNode = endAutoCompleteNode;
		}

		/**
		 * Runs on its own thread, so a failure here does not reach the caller of
		 * parseReplyMessage.
		 */
		@Override
		public void run() {
			String companynr = m_connection.getConnectionData().getString("company.number");
			String environment = m_connection.getConnectionData().getEnvironment();
			// The caller passes the autocomplete start plus 14, so a missing tag gives 13 and not
			// -1; only the end index guards that case.
			if (m_startAutoCompleteNode > -1 && m_endAutoCompleteNode > -1){
				String metadataxml = m_xml.substring(m_startAutoCompleteNode,m_endAutoCompleteNode);	
				AutoCompleteParser.handleAutoComplete(metadataxml, companynr, environment);
			}
			//check fast lane tuples
			int index = m_xml.indexOf("<TUPLES");
			if (index!=-1){
				int index2 = m_xml.indexOf("</TUPLES>");
				if (index2!=-1){
					// 9 is the length of "</TUPLES>", so the closing tag is kept in the substring.
					String tuplesxml = m_xml.substring(index,index2+9);
					AutoCompleteParser.handleAutoComplete(tuplesxml, companynr, environment);
				}
			}
		}
    	
    	
    	
    }

    /**
     * Adds a collection of errors to this BaanDLLCall.
     */
    public void addErrors(List<String> a_errors)
    {
        m_errors.addAll(a_errors);
    }

    /**
     * Removes all errors associated with this call instance.
     */
    public void clearErrors()
    {
        m_errors.clear();
    }

    /**
     * Gets all errors as a collection of Strings.
     * 
     * @return the Strings of errors that belong to this BaanDLLCall.
     */
    public List<String> getErrors()
    {
        // A copy, so callers cannot change the stored errors.
        return new ArrayList<String>(m_errors);
    }

    /**
     * Checks whether this BaanDLLCall instance has errors.
     * 
     * @return true if this BaanDLLCall has errors, false otherwise.
     */
    public boolean hasErrors()
    {
        return m_errors.size() > 0;
    }

    /**
     * Gets a string with all errors, each error being displayed on a new line.
     * 
     * @return a single newline delimited String.
     */
    public String getErrorsAsString()
    {
        StringBuilder errorMessage;
        int errorSize;
        
        String result;
        
        if (hasErrors()) {
            errorMessage = new StringBuilder();
            errorMessage.append(m_errors.get(0));
            errorSize = m_errors.size();
            
            for (int i = 1; i < errorSize; i++) {
                errorMessage.append('\n');
                errorMessage.append(m_errors.get(i));
            }
            
            result = errorMessage.toString();
        } else {
            result = null;
        }
        
        return result;
    }

    /**
     * Executes this call and stores possible errors in a WebTop response.
     * 
     * @param a_response The WebTopResponse to store the errors in.
     * @throws BaanDLLCallException
     */
    public void executeCallAndStoreErrors(WebTopResponse a_response) throws BaanDLLCallException
    {
        try {
            execute();
        } finally {
            // In finally so errors are still reported when execute throws; the exception is then
            // passed on.
            if (hasErrors() && a_response != null)
                a_response.setArg("bwerror", getErrorsAsString());
        }
    }

    /**
     * getter for returnValue as Parameter reference. Package-private to
     * protect other classes from accessing values directly
     */
    Parameter getReturnValueAsParameter()
    {
        return m_returnValue;
    }

    /**
     * This returns a (shared) RequestCreator so it can be used multiple times
     * on the data in this Connection.
     * 
     * @return the RequestCreator for this Request
     */
    private RequestCreator getRequestCreator()
    {
        if (m_requestCreator == null) {
            m_requestCreator = new RequestCreator(this);
        }
        return m_requestCreator;
    }

    /**
     * @return the shared ReplyParser for this response.
     */
    private ReplyParser getReplyParser()
    {
        if (m_replyParser == null) {
            m_replyParser = new ReplyParser(this);
        }
        return m_replyParser;
    }
    
    /**
     * Checks if the XML contains a <CHARTS> node and if it does, handles it with the charts parser. 
     * 
     * @param a_xml
     * @return XML string with <CHARTS> node removed
     */
    private String stripAndHandleCharts(String a_xml) {
        int index = a_xml.indexOf("<CHARTS>");
        if (index!=-1){
            int index2 = a_xml.indexOf("</CHARTS>");
            if (index2!=-1){
                // 9 is the length of "</CHARTS>"; only the first CHARTS block is handled and
                // removed.
                String chartsxml = a_xml.substring(index,index2+9);
                ChartsParser.handleCharts(chartsxml);
                a_xml = a_xml.substring(0,index)+ a_xml.substring(index2+9);
            }
        }
        return a_xml;
    }
    
    /**
     * Checks if the XML contains a <AUTOCOMPLETE> node and if it does, handles it with the autocomplete parser. 
     * 
     * @param a_xml
     * @return XML string with <AUTOCOMPLETE> node removed
     */
    private String stripAndHandleAutoComplete(String a_xml){
    	int index = a_xml.indexOf("<AUTOCOMPLETE>");
    	int index2 = -1;
    	if (index!=-1){
    		index2 = a_xml.indexOf("</AUTOCOMPLETE>");
    	}
    	if (WebtopProperties.getInstance().getAutoComplete()){
	    	//create a thread
	    	
	    	Thread autoCompleteThread = new Thread(new AutoCompleteProcessor(a_xml,index+14,index2));
	    	autoCompleteThread.setPriority(Thread.MIN_PRIORITY);
	    	autoCompleteThread.start();
    	}
    	//then cut out of doc
    	if (index2!=-1){
            // 15 is the length of "</AUTOCOMPLETE>"; the cut happens whether or not autocomplete
            // is enabled.
            a_xml = a_xml.substring(0,index)+ a_xml.substring(index2+15);
        }

    	return a_xml;
    }
    
    /**
     * Determines if the method name is unknown
     * @return true if method is unknown
     */
    public boolean functionIsUnknown() {
        String error = getErrorsAsString();
        // Matches only when the whole error text equals this message, so one extra error makes it
        // false.
        return StringUtil.notEmpty(error) && (("methodName '" + this.getFunction() + "' unknown in dll '" + this.getDLL() + "'").equals(error));
    }
    
    /**
     * Determines if the number of arguments is wrong
     * @return true if the number of arguments is wrong
     */
    public boolean argumentMisMatch() {
        String error = getErrorsAsString();
        return StringUtil.notEmpty(error) && error.startsWith("Illegal number of args ");
    }
    
    /**
     * Determines if the dll is unknown
     * @return true if dll is unknown
     */
    public boolean dllIsUnknown(){
    	String error = getErrorsAsString();
    	return StringUtil.notEmpty(error) && error.startsWith("can't load dll '" + this.getDLL());
    }
    
    private static Pattern s_biSessionPattern;
}
