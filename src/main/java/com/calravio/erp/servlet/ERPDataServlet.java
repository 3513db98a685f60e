/*
 * Turns HTTP request parameters into XML call-info documents and sends them, over the session's
 * backend connection, to DLL functions whose results come back as arguments on a WebTopResponse.
 * getInfoForDataCall builds the call info that opens a session or reads data, and
 * getInfoForLogicCall builds the call info for user events, answers and commands. getFormFieldData
 * and callBusinessLogic then execute that call info. handleBackendSpecificMethod dispatches on the
 * "method" parameter to many smaller backend calls and connection-data lookups. System-message
 * state is shared through the HTTP session: the modification date last reported to the client is
 * stored there and compared with the connection's current date, so each new message is announced
 * once.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.connection.SystemMessage;
import com.calravio.erp.server.connection.SystemMessageManager;
import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.util.AutoComplete;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.DataServlet;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.SpecialCharacterEscaper;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Entry point for all data calls ({@link DataServlet}).
 */
public class ERPDataServlet extends DataServlet {
	    /**
	     * Session attribute key for the Long modification date of the system message last reported
	     * to this session. newSystemMessagePresent compares the connection's current date against
	     * it, and both newSystemMessagePresent and addSystemMessageInfo write it.
	     */
	    private static final String SYSTEMMESSAGE_MODDATE_AS_LONG = "systemmessage.moddate";

    /**
     * Names of request parameters read by getInfoForDataCall and getInfoForLogicCall; each
     * constant is passed to getParameter as it stands.
     */
    private static final String REQ_ZOOM_SESSION = "zoomSession";

    private static final String REQ_WHERE_CLAUSE = "whereClause";

    private static final String REQQ_NUM_RECORDS = "numRecords";

    private static final String REQ_SESSION_MODE = "sessionMode";

    private static final String REQ_FROM_FIELD = "fromField";

    private static final String REQ_SESSION_CODE = "sessionCode";

    private static final String REQ_SESSION_ID = "sessionId";

    /**
     * Read by both call-info builders and written as the WEBUIID attribute, except when it is
     * absent or equal to "0".
     */
    private static final String REQ_WEBUI_ID = "webui.id";

    /**
     * Prefix that marks workbench commands and their parameters. getInfoForLogicCall strips it
     * from the command id, so "workbench:open" is sent as COMMAND ID "open", and
     * addWorkbenchParameters strips it from each parameter name.
     */
    private static final String WBPREFIX = "workbench:"; 

    private static final Logger LOG = Logger.getLogger(ERPDataServlet.class);

    /**
     * Escaper applied to user-entered values before they are placed into the generated XML; it is
     * static and shared by every request this servlet handles.
     */
    private static final SpecialCharacterEscaper m_escaper = new SpecialCharacterEscaper();

    
    /**
     * The servlet container calls destroy when it takes the servlet out of service; the
     * autocomplete cache used by the "autocomplete" method is shut down here.
     */
    public void destroy()
    {
	AutoComplete.shutdown();
    }

    /**
     * Sends the call info to ottstptcintdll.getformfielddata, using an "in" CALLINFO parameter and
     * an "out" callResult parameter, and returns the XML result. Backend errors are stored on the
     * response by executeCallAndStoreErrors. After a successful call, system-message info is
     * attached when a newer message exists. A BaanDLLCallException becomes a webtop-fatal
     * exception with the original as its cause.
     */
    protected String getFormFieldData(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse)
    {
        // The ternary binds looser than &&, so the message is non-null only when contract checking
        // is on and callInfo is null; in every other case null is passed.
        Contract.require(!Contract.isOff() && a_callInfo == null ? "ERPDataServlet.getFormFieldData(): expected a valid callInfo argument" : null);

        // Every DLL call in this class goes over the connection that ConnectionManager holds open
        // for this HTTP session.
        Connection connection = ConnectionManager.getOpenConnection(a_session);

        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        callInfoParam.setXMLValue(a_callInfo);

        Parameter callResultParam = new Parameter("callResult", "out");
        // Typing the output as xmlstring is what lets getXMLValueAsString return the backend's
        // result document after execution.
        callResultParam.setType("xmlstring");

        BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "getformfielddata", "void",
		        new Parameter[] { callInfoParam, callResultParam });

        try
        {
            dllCall.executeCallAndStoreErrors(a_webtopResponse);
            // addSystemMessageInfoIfPresent repeats its own session, enabled and mode checks, so
            // here info is added only when the stored date is older than the connection's current
            // one.
            addSystemMessageInfoIfPresent(a_webtopResponse, a_session);
        }
        catch (BaanDLLCallException ex)
        {
            // Unlike callBusinessLogic, this method does not look at the message id; every failure
            // becomes the same webtop-fatal exception.
            throw WebTopException.createWebtopFatalException(null,
			    "Call to " + "ottstptcintdll" + "." + "getformfielddata" + " failed", ex, false);
        }

        return callResultParam.getXMLValueAsString();
    }

    /**
     * Calls the DLL's <b>callbusinesslogic</b>.
     * 
     * @param a_callInfo XML string containing the call info
     * @param a_session the HttpSession.
     * @return the xml that is passed back.
     * @throws WebTopException the general webtop exception.
     */
    protected String callBusinessLogic(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse)
    {
        // Same precondition form as in getFormFieldData: the message is non-null only when checks
        // are on and the call info is missing.
        Contract.require(!Contract.isOff() && a_callInfo == null ? "ERPDataServlet.callBusinessLogic(): expected a valid callInfo argument" : null);

        Connection connection = ConnectionManager.getOpenConnection(a_session);

        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        callInfoParam.setXMLValue(a_callInfo);

        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");

        // Same CALLINFO-in and callResult-out shape as getformfielddata, but the target function
        // is callbusinesslogic.
        BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "callbusinesslogic", "void", new Parameter[] {callInfoParam, callResultParam});
        
        try
        {
            dllCall.executeCallAndStoreErrors(a_webtopResponse);
            // System-message info is attached only when ConnectionManager allows system messages
            // for this session.
            if (ConnectionManager.systemMessageIsAllowed(a_session))
            {
                addSystemMessageInfoIfPresent(a_webtopResponse, a_session);
            }
        }
        catch (BaanDLLCallException ex)
        {
            // Built from the call object itself, giving "ottstptcintdll.callbusinesslogic" for the
            // text of the exception.
            String functionName = dllCall.getDLL() + "." + dllCall.getFunction();
            // A failure with message id "webtop.error.locale" becomes a general exception. Any
            // other failure becomes session-fatal, so the choice of exception type depends only on
            // that id.
            if ("webtop.error.locale".equals(ex.getMessageId()))
            {
                throw WebTopException.createGeneralException(null, "Call to " + functionName + " failed.", ex, false);
            }
            throw WebTopException.createSessionFatalException(null, "Call to " + functionName + " failed." , ex, false);
        }

        // handleBackendSpecificMethod's functionCall branch puts this string into the callResult
        // response argument.
        String result = callResultParam.getXMLValueAsString();
        return result;
    }

    /**
     * Adds system-message info only when there is a session, messages are enabled (mode not 3 and
     * allowed by ConnectionManager), the mode is not 2, and newSystemMessagePresent reports a
     * newer date. Because the mode defaults to 1, a session without the attribute gets the info on
     * its first call.
     */
    private void addSystemMessageInfoIfPresent(WebTopResponse a_webtopResponse, HttpSession a_session)
    {
        if (a_session != null && systemMessageEnabled(a_session) && getSystemMessageMode(a_session) != 2)
        {
            if (newSystemMessagePresent(a_session))
            {
                addSystemMessageInfo(a_webtopResponse, a_session);
            }
        }
    }

    /**
     * Writes the moddate, length, systemname and type "info" arguments, then stores the date in
     * the session. Later calls to addSystemMessageInfoIfPresent therefore stay silent until the
     * connection reports a later date.
     */
    private void addSystemMessageInfo(WebTopResponse a_webtopResponse, HttpSession a_session)
    {
        if (a_session != null && systemMessageEnabled(a_session))
        {
            long systemMessageModDate = ConnectionManager.getSystemMessageModDate(a_session);
            a_webtopResponse.setArg("systemmessagemoddate", String.valueOf(systemMessageModDate));
            SystemMessage systemMessage = SystemMessageManager.getInstance().getSystemMessage(ConnectionManager.getConnection(a_session));
            // The length is the message size, or "0" when the manager has no message for this
            // connection.
            a_webtopResponse.setArg("systemmessagelength", systemMessage != null ? String.valueOf(systemMessage.size()) :  "0");
            a_webtopResponse.setArg("systemname", ConnectionManager.getSystemName(a_session));
            a_webtopResponse.setArg("systemmessagetype", "info");
            // Recording the date here marks this message as reported; newSystemMessagePresent
            // compares against this value.
            WebTopServlet.setAttribute(a_session, SYSTEMMESSAGE_MODDATE_AS_LONG, new Long(systemMessageModDate));
        }
    }

    /**
     * Writes the info arguments first and then the message text. systemmessagetype is set to
     * "info" by addSystemMessageInfo and then set again here, to "message".
     */
    private void addSystemMessage(WebTopResponse a_webtopResponse, HttpSession a_session)
    {
        if (a_session != null && systemMessageEnabled(a_session))
        {
            addSystemMessageInfo(a_webtopResponse, a_session);
            Connection connection = ConnectionManager.getConnection(a_session);
            a_webtopResponse.setArg("systemmessage", SystemMessageManager.getInstance().getSystemMessage(connection).getMessage());
            a_webtopResponse.setArg("systemmessagetype", "message");
        }
    }

    /**
     * Asks the manager for this connection's message and whether it holds text. getUserInfo calls
     * it right after pollForSystemMessageNow.
     */
    private boolean hasSystemMessage(HttpSession a_session)
    {
        Connection connection = ConnectionManager.getConnection(a_session);
        return SystemMessageManager.getInstance().getSystemMessage(connection).hasMessage();
    }

    /**
     * Messages count as enabled only when the session exists, the mode is not 3 and
     * ConnectionManager allows them for this session.
     */
    private boolean systemMessageEnabled(HttpSession a_session)
    {
        return a_session != null && (getSystemMessageMode(a_session) != 3 && ConnectionManager.systemMessageIsAllowed(a_session));
    }

    /**
     * Reads the Integer session attribute "systemMessage.mode" and unboxes it. The result is 1
     * when there is no session or the attribute is unset.
     */
    private int getSystemMessageMode(HttpSession a_session)
    {
        if (a_session != null)
        {
            Integer mode = (Integer)WebTopServlet.getAttribute(a_session, "systemMessage.mode");
            if (mode != null)
            {
                return mode;
            }
        }
        return 1;
    }

    /**
     * Returns false when there is no session or no connection. When a date was stored earlier,
     * returns true only when the current date is strictly later; for example, stored 100 and
     * current 100 gives false, and current 120 gives true.
     */
    private boolean newSystemMessagePresent(HttpSession a_session)
    {
        if (a_session == null)
        {
            return false;
        }
        Connection connection = ConnectionManager.getConnection(a_session);
        if (connection == null)
        {
            return false;
        }
        Long lastSystemModDate = (Long)WebTopServlet.getAttribute(a_session, SYSTEMMESSAGE_MODDATE_AS_LONG);
        if (lastSystemModDate != null)
        {
            Long currentSystemModDate = new Long(ConnectionManager.getSystemMessageModDate(connection));
            // The comparison is strict, so an unchanged date means the message was already
            // reported.
            return (currentSystemModDate.compareTo(lastSystemModDate) > 0);
        }
        // The first check in a session stores the current date and reports true, so the first data
        // call after login announces any existing message.
        WebTopServlet.setAttribute(a_session, SYSTEMMESSAGE_MODDATE_AS_LONG, new Long(ConnectionManager.getSystemMessageModDate(connection)));
        return true;
    }


    /**
     * Constructs the call info from the given <CODE>HttpServletRequest</CODE>.
     * 
     * @param a_request the given <CODE>HttpServletRequest</CODE>
     * @return the call info as string.
     */
    protected String getInfoForDataCall(HttpServletRequest a_request)
    {

        // Builds CALLINFO XML for a data call. This is either the client's workflow call info,
        // with an optional TUPLES element inserted, or a document assembled from session, company,
        // argument, tuple, key, field and where-clause parameters. numRecords and numLines are
        // read first because both paths use them.
        String numRecords = a_request.getParameter(REQQ_NUM_RECORDS);
        String numLines = a_request.getParameter("numLines");

        String workflowCallInfo = a_request.getParameter("workflow.callinfo");
        // A workflow call info returns early, so none of the session, key or field parameters
        // below are used for it.
        if (workflowCallInfo != null)
        {
            if (numRecords != null || numLines != null)
            {
		String maximizeOverview = a_request.getParameter("maximizeOverview");
		String linesforMaximized = a_request.getParameter("linesforMaximized");
		// Keeps the text up to "</WORKFLOW>", appends the opening TUPLES tag and closes both
		// elements. For example, "<WORKFLOW>x</WORKFLOW>" with numRecords 15 becomes
		// "<WORKFLOW>x<TUPLES LEN="15" CUFISATELLITE="TRUE"></TUPLES></WORKFLOW>". The closing tag
		// must be present, since substring with -1 throws.
		int insertBeforeWorkflow = workflowCallInfo.indexOf("</WORKFLOW>");
		workflowCallInfo = workflowCallInfo.substring(0, insertBeforeWorkflow) 
		+ assembleTuplesElement(numRecords, numLines, maximizeOverview, linesforMaximized)
		+ "</TUPLES></WORKFLOW>";
            }
            return workflowCallInfo;
        }

      String sessionId = a_request.getParameter(REQ_SESSION_ID);
      String sessionCode = a_request.getParameter(REQ_SESSION_CODE);
      String fromField = a_request.getParameter(REQ_FROM_FIELD);
      String sessionMode = a_request.getParameter(REQ_SESSION_MODE);
      String whereClause = a_request.getParameter(REQ_WHERE_CLAUSE);
      String webuiId = a_request.getParameter(REQ_WEBUI_ID);
      // The float flag is set only for the exact value "yes".
      boolean floatSession = "yes".equals(a_request.getParameter("float"));

      String field1 = a_request.getParameter("field1");

      String zoomSession = a_request.getParameter(REQ_ZOOM_SESSION);

        // Numbered parameters are collected from index 1 up to the first gap, so ref1, ref2 and
        // ref4 yield two refs. refs only decide whether smartlink handling runs, while values feed
        // the KEY element.
        Vector refs = new Vector();
        Vector values = new Vector();
        String[] keyFields = null;
        int i = 1;
        while (a_request.getParameter("ref" + i) != null)
        {
            refs.addElement(a_request.getParameter("ref" + i));
            i++;
        }
        i = 1;
        while (a_request.getParameter("value" + i) != null)
        {
            values.addElement(a_request.getParameter("value" + i));
            i++;
        }

        Vector arguments = new Vector();
        i = 1;
        while (a_request.getParameter("argument" + i) != null)
        {
            arguments.addElement(a_request.getParameter("argument" + i));
            i++;
        }

        // The company comes from sessionCompany, or else from the connection data. Any exception
        // from that lookup is swallowed, so company may stay null or empty.
        String company = a_request.getParameter("sessionCompany");
        if (company==null || "".equals(company)){
            try{
                company = getCompanyNumber (a_request.getSession());
            }catch(Exception ex){}
        }
        
        
        /*
             * html has priority over model
             */
        String startupCompany = a_request.getParameter("company");
        // A non-empty "company" parameter overrides both earlier sources.
        if (startupCompany!=null && !"".equals(startupCompany)){
            company = startupCompany;
        }
        
        // The mere presence of rbhp.LogicalId switches the whole call info to the RBHP form built
        // below.
        boolean rbhp = (a_request.getParameter("rbhp.LogicalId") != null);

        // The message is non-null only when checks are on, no sessionId is given, sessionCode or
        // sessionMode is missing, and no rbhp drillback is requested.
        Contract.check(!Contract.isOff() && sessionId == null
		&& (sessionCode == null || sessionMode == null) && !rbhp ? "Either sessionId or (sessionCode and sessionMode) must be specified or a rbhp drillback is required" : null);

      // Smartlink/zoom rewrite: when refs, a zoomSession and a sessionCode are all present, the
      // session code and mode are replaced before the XML is built.
      if (!refs.isEmpty() && zoomSession != null && sessionCode != null) {

        SmartLinkProperties links = SmartLinkProperties.getInstance();
        // Without a SmartLinkProperties instance, this path throws a general exception.
        if (links == null) {
            throw WebTopException.createGeneralException(null, "no smartlinks.properties file", null, false);
        }

          String fromSession = sessionCode;
        // The backend version stored in the session is the environment key for all three smartlink
        // lookups.
        String baanEnv = getBackendVersion(a_request.getSession());

          // When a smartlink exists, the target switches to the detail session only if a first key
          // field, some values and a non-empty detail session are all present. When no link
          // exists, the zoom session becomes the target.
          String toSession = links.getToSession(baanEnv, fromSession, fromField);
          String detailSession = null;
          if (toSession != null) { // check if there is a smartlink
                detailSession = links.getDetailSession(baanEnv, sessionCode, fromField);
                // check if all fields have a value
                keyFields = links.getKeyFields(baanEnv, fromSession, fromField);
                if (keyFields != null && keyFields[0] != null && !values.isEmpty() && detailSession != null && detailSession.length() > 0) {
                    toSession = detailSession;
                }
          } else {
              toSession = zoomSession;
          }
          sessionCode = toSession;

          // The mode follows only whether a detail session was found. An overview with neither
          // numRecords nor numLines gets 15 records, which also makes the TUPLES element appear
          // below.
          if (detailSession == null) {
              sessionMode = "OVERVIEW";
              if (numRecords == null && numLines == null) {
                  // set the default value for an overview
                  numRecords = "15";
              }
          } else {
              sessionMode = "DETAIL";
          }
          // Records the rewritten session code as a request attribute.
          a_request.setAttribute("linkSessionCode", sessionCode);
      }

        // Root element with VERSION 1.1, the optional FLOAT attribute, and WEBUIID unless it is
        // absent or "0".
        StringBuffer callInfo = new StringBuffer("<CALLINFO VERSION='1.1'");
        if (floatSession)
        {
            callInfo.append(" FLOAT=\"TRUE\"");
        }
        if (webuiId != null && !webuiId.equals("0"))
        {
            callInfo.append(" WEBUIID='" + webuiId + "'");
        }
        callInfo.append(">");
        // RBHP form: each parameter starting with "rbhp." becomes an element named by the rest of
        // the name, holding the escaped value. For example, rbhp.LogicalId=abc gives
        // <LogicalId>abc</LogicalId>. Element order follows getParameterNames, and arguments and
        // demoptions are not written in this form.
        if (rbhp)
		{
	    SpecialCharacterEscaper specialCharacterEscaper = new SpecialCharacterEscaper();
		callInfo.append("<RBHP>");
		Enumeration e = a_request.getParameterNames();
		while (e.hasMoreElements()) {
		    String paramName = (String) e.nextElement();
		    if (paramName.startsWith("rbhp.")) {
				String paramValue = a_request.getParameter(paramName);
				paramName = paramName.substring(5);
				callInfo.append("<");
				callInfo.append(paramName);
				callInfo.append(">");
				callInfo.append(specialCharacterEscaper.convert(paramValue));
				callInfo.append("</");
				callInfo.append(paramName);
				callInfo.append(">");
		    }
		}
		callInfo.append("</RBHP>");
		}
		else
		{
        callInfo.append("<SESSION>");
        // A sessionId produces an ID element. Otherwise, CODE carries the mode, the company, the
        // DEM companies and the data language as attributes, with the session code as its text.
        if (sessionId != null) {
            callInfo.append("<ID>");
            callInfo.append(sessionId);
            callInfo.append("</ID>");
        } else {
            callInfo.append("<CODE MODE=\"");
            callInfo.append(sessionMode);
            callInfo.append("\"");
            
            if (company!=null){
                callInfo.append(" COMPANY=\"");
                callInfo.append(company);
                callInfo.append("\"");
            }
            // DEMFINCOMP and DEMLOGCOMP are both written only when the connection data holds
            // fin.company.
            ConnectionData data = getConnectionData(a_request.getSession());
            if (data.getString("fin.company") != null) {
                callInfo.append(" DEMFINCOMP=\"" + data.getString("fin.company") + "\"");
                callInfo.append(" DEMLOGCOMP=\"" + data.getString("log.company") + "\"");
            }

            // data language requested by the client
            String dataLanguage = a_request.getParameter("datalang");
            if (dataLanguage !=null){
            	callInfo.append(" DATALANG=\"");
            	callInfo.append(dataLanguage);
            	callInfo.append("\"");
            }

            callInfo.append(">");
            callInfo.append(sessionCode);
            callInfo.append("</CODE>");
        }
        // argument1, argument2 and so on become ARG elements, in order, written verbatim.
        if (arguments.size() > 0) {
            callInfo.append("<ARGUMENTS>");
            int argsize = arguments.size();
            for (i = 0; i < argsize; i++) {
                callInfo.append("<ARG>");
                callInfo.append(arguments.elementAt(i));
                callInfo.append("</ARG>");
            }
            callInfo.append("</ARGUMENTS>");
        }
        // demoptions is appended verbatim inside SESSION, after the arguments.
        String demOptions = a_request.getParameter("demoptions");
        if (demOptions != null) {
            callInfo.append(demOptions);
        }
        callInfo.append("</SESSION>");
		}

        // TUPLES appears when either count is given. It contains a KEY element and is closed after
        // it.
        if (numRecords != null || numLines != null) {
            String maximizeOverview = a_request.getParameter("maximizeOverview");
            String linesforMaximized = a_request.getParameter("linesforMaximized");
            callInfo.append(assembleTuplesElement(numRecords, numLines, maximizeOverview, linesforMaximized));

            // keyFields is set only on the smartlink path. keyFields[j] is paired with values[j]
            // up to the shorter length, and pairs with an empty key or value are skipped. For
            // example, keys {a,b,c} with values {"1",""} give <KEY><a>1</a></KEY>.
            if (keyFields != null && !values.isEmpty()) {
                String key;
                String value;
                callInfo.append("<KEY>");
                for (int j = 0; j < keyFields.length && j < values.size(); j++) {
                    key = keyFields[j];
                    value = (String) values.get(j);
                    if (key != null && !key.equalsIgnoreCase("") && value != null && !value.equalsIgnoreCase("")) {
                        callInfo.append("<");
                        callInfo.append(key);
                        callInfo.append(">");
                        callInfo.append(m_escaper.convert(value));
                        callInfo.append("</");
                        callInfo.append(key);
                        callInfo.append(">");
                    }
                }
                callInfo.append("</KEY>");
            } else {
                // Otherwise key1/value1, key2/value2 and so on are used until either part of a
                // pair is missing. KEY is written only when the first pair is complete.
                i = 1;
			String key;
			String value;
                key = a_request.getParameter("key" + i);
                value = a_request.getParameter("value" + i);
                if (key != null && value != null) {
                    callInfo.append("<KEY>");
                    while (key != null && value != null) {
                        callInfo.append("<");
                        callInfo.append(key);
                        callInfo.append(">");
                        callInfo.append(m_escaper.convert(value));
                        callInfo.append("</");
                        callInfo.append(key);
                        callInfo.append(">");
                        i++;
                        key = a_request.getParameter("key" + i);
                        value = a_request.getParameter("value" + i);
                    }
                    callInfo.append("</KEY>");
                }
            }
            callInfo.append("</TUPLES>");
        }
         // field1, field2 and so on become empty FIELD elements until the first gap. field1 must
         // exist for any to be sent.
         if (field1 != null) {
            callInfo.append("<FIELDS>");
            String field = field1;
            int k = 1;
            do {
                callInfo.append("<FIELD NAME=\"");
                callInfo.append(field);
                callInfo.append("\"/>");
                k++;
                field = a_request.getParameter("field" + k);
            } while (field != null);
            callInfo.append("</FIELDS>");
        }
        // The where clause goes verbatim into STARTOPTION/WHERE.
        if (whereClause != null) {
            callInfo.append("<STARTOPTION><WHERE>");
            callInfo.append(whereClause);
            callInfo.append("</WHERE></STARTOPTION>");
        }
        callInfo.append("</CALLINFO>");

      // Formatting the XML for the log happens only when info logging is on.
      if (LOG.isInfoEnabled())
        LOG.info("getFormFieldData:" + WebtopUtils.formatXMLString(callInfo));

        return callInfo.toString();
    }

    /**
     * Returns only the opening TUPLES tag; callers append KEY and the closing tag. numRecords "15"
     * alone gives <TUPLES LEN="15" CUFISATELLITE="TRUE">. The maximize attributes need the exact
     * value "TRUE", a non-null maxLines, and either numLines or the LINES-only form.
     */
    private String assembleTuplesElement(String a_numRecords, String a_numLines, String a_maximizeOverview, String a_maxLines)
    {
		final StringBuffer tupples = new StringBuffer();
		if (a_numRecords != null) {
       		tupples.append("<TUPLES LEN=\"");
       		tupples.append(a_numRecords);
            if (a_numLines != null) {
				tupples.append("\" LINES=\"");
            	tupples.append(a_numLines);
           		if (a_maximizeOverview != null && a_maximizeOverview.equals("TRUE") && a_maxLines != null) {
            		tupples.append("\" MAXIMIZEMODELESSOVERVIEW=\"TRUE\" LINESFORMAXIMIZED=\"");
 		           	tupples.append(a_maxLines);
        	    	}
				tupples.append("\" CUFISATELLITE=\"TRUE\">");
        	} else {
				tupples.append("\" CUFISATELLITE=\"TRUE\">");
        	}
            
        } else { 
				// Reached only with numRecords null. Both callers guarantee that numLines is then
				// non-null.
				tupples.append("<TUPLES LINES=\"");
				tupples.append(a_numLines);
            if (a_maximizeOverview != null && a_maximizeOverview.equals("TRUE") && a_maxLines != null) {
        		tupples.append("\" MAXIMIZEMODELESSOVERVIEW=\"TRUE\" LINESFORMAXIMIZED=\"");
                tupples.append(a_maxLines); 
            }
			tupples.append("\" CUFISATELLITE=\"TRUE\">");
        }
    	return tupples.toString();
    }

    /**
     * Returns an unclosed FOCUSTO start tag. Callers add attributes and close it either with "/>"
     * or with ">" followed later by "</FOCUSTO>".
     */
    private String getFocusToTag(boolean a_tabbing) {
	return a_tabbing ? "<FOCUSTO TABBING='TRUE'" : "<FOCUSTO TABBING='FALSE'";
    }

    protected String getInfoForLogicCall(HttpServletRequest a_request)
    {

         // Builds CALLINFO for a business-logic call on an existing session. In a fixed order it
         // adds an EVENT or ANSWER chosen by eventId, a change EVENT with field values, then
         // COMMAND, SENDTOCOMMAND, GBFCOMMAND, DRAGEVENT and TEXTCOMMAND. Several of these can
         // appear in one request.
         String sessionId = a_request.getParameter(REQ_SESSION_ID);
        String eventId = a_request.getParameter("eventId1");
        String fieldValue = a_request.getParameter("fieldValue1");
        String dateValue = a_request.getParameter("dateValue1");
        String commandId = a_request.getParameter("commandId");
        String sendToCommandId = a_request.getParameter("sendToCommandId");
        String focusDirection = a_request.getParameter("direction");
        String tuples = a_request.getParameter("tuples");
        String webuiId = a_request.getParameter(REQ_WEBUI_ID);
        String gbfCommandType = a_request.getParameter("gbfCommandType");
        String dragCommand = a_request.getParameter("dragCommand");
        String textCommandId = a_request.getParameter("textCommandId");
        boolean floatSession = "yes".equals(a_request.getParameter("float"));

       boolean isDateValue = false;
        // dateValue1 replaces fieldValue1 and marks the first changed field as a date.
        if (dateValue != null)
        {
            fieldValue = dateValue;
            isDateValue = true;
        }

        // sessionId is written as the SESSIONID attribute exactly as received.
        StringBuffer callInfo = new StringBuffer("<CALLINFO VERSION='1.1' SESSIONID=\"");
        callInfo.append(sessionId + "\"");
        if (webuiId != null && !webuiId.equals("0"))
        {
            callInfo.append(" WEBUIID='" + webuiId + "'");
        }
        if (floatSession)
        {
            callInfo.append(" FLOAT=\"TRUE\"");
        }
        callInfo.append(">");

        // This chain handles every event except onchange, zoom and text.change, which the later
        // block handles. Branches that clear eventId simply stop it from matching anything
        // further.
        if (eventId != null)
        {
	        if (eventId.equals("onfocus")) {
			boolean tabbing = a_request.getParameter("tabbing") != null;
		    // With a direction, a single FOCUSTO carrying DIR is written, and the from and to
		    // parameters are ignored.
		    if (focusDirection != null) {
		        callInfo.append("<EVENT ID=\"onfocus\">" + getFocusToTag(tabbing)+
						" DIR=\"");
		        callInfo.append(focusDirection);
		        callInfo.append("\"></FOCUSTO></EVENT>");
	            } else {
			String fieldNameFrom = a_request.getParameter("fieldNameFrom");
			String createEmptyFrom = a_request.getParameter("createEmptyFrom");
			String fieldNameTo = a_request.getParameter("fieldNameTo");
			String tupleFrom = a_request.getParameter("tupleNumberFrom");
			String tupleTo = a_request.getParameter("tupleNumberTo");
			String pendingTo = a_request.getParameter("pendingTo");
			
			callInfo.append("<EVENT ID=\"onfocus\">");
			// FOCUSFROM carries a tuple and field when fieldNameFrom is given, is empty when only
			// createEmptyFrom is given, and is omitted otherwise.
			if (fieldNameFrom != null) {
				callInfo.append("<FOCUSFROM><TUPLE NUMBER=\"");
				callInfo.append(tupleFrom);
				callInfo.append("\"><");
				callInfo.append(fieldNameFrom);
				callInfo.append("/></TUPLE></FOCUSFROM>");
			} else if (createEmptyFrom != null) {
				callInfo.append("<FOCUSFROM></FOCUSFROM>");
            	}
			String sessionIDTo = a_request.getParameter("sessionIDTo");
			// Without a target field or session, a self-closing FOCUSTO with PENDING is written
			// only when pendingTo is present; otherwise there is no FOCUSTO at all.
			if (fieldNameTo == null && sessionIDTo == null) {
				if (pendingTo != null) {
				callInfo.append(getFocusToTag(tabbing)+" PENDING='TRUE'/>");
				}
		    } else {
		        // SESSIONID is added when sessionIDTo is given. A TUPLE child is added only for
		        // fieldNameTo.
		        if (sessionIDTo != null) {
			callInfo.append(getFocusToTag(tabbing)+" SESSIONID='");
			callInfo.append(sessionIDTo);
			callInfo.append("'>");
		        } else {
			callInfo.append(getFocusToTag(tabbing)+">");
		        }
		        if (fieldNameTo != null) {
			callInfo.append("<TUPLE NUMBER=\"");
			callInfo.append(tupleTo);
			callInfo.append("\"><");
			callInfo.append(fieldNameTo);
			callInfo.append("/></TUPLE>");
		            }
			callInfo.append("</FOCUSTO>");
			}
			callInfo.append("</EVENT>");
			eventId = null;
	            }
	        }
	        else if (eventId.equals("zoom.on.find")) {
		    // zoom.on.find sends keyFieldName1/keyFieldValue1, keyFieldName2/keyFieldValue2 and so
		    // on as KEY children, stopping at the first missing name, with the originating field
		    // in FROM.
		    String fieldNameFrom = a_request.getParameter("fieldNameFrom");
		    String keyFieldName = a_request.getParameter("keyFieldName1");
		    String keyFieldValue = a_request.getParameter("keyFieldValue1");
		    callInfo.append("<EVENT ID=\"zoom.on.find\" FROM=\"");
		    callInfo.append(fieldNameFrom);
		    callInfo.append("\"><KEY>");
		    int i = 1;
		    while (keyFieldName != null) {
			callInfo.append("<");
			callInfo.append(keyFieldName);
			callInfo.append(">");
			callInfo.append(keyFieldValue);
			callInfo.append("</");
			callInfo.append(keyFieldName);
			callInfo.append(">");
			i++;
			keyFieldName = a_request.getParameter("keyFieldName" + i);
			keyFieldValue = a_request.getParameter("keyFieldValue" + i);
		    }
		    callInfo.append("</KEY></EVENT>");
		}
	        else if (eventId.equals("mark.occur")) {
		    // The tuples parameter is a comma-separated list; "1, 3" gives TUPLE 1 and TUPLE 3
		    // after trimming. It must be present, because StringTokenizer rejects null.
		    String shiftKey = a_request.getParameter("shiftKey");
		    String ctrlKey = a_request.getParameter("ctrlKey");
                callInfo.append("<EVENT ID=\"mark.occur\" SHIFTKEY=\"");
                callInfo.append(shiftKey);
                callInfo.append("\" CTRLKEY=\"");
                callInfo.append(ctrlKey);
                callInfo.append("\"><TUPLES>");
                StringTokenizer tokenizer = new StringTokenizer(tuples, ",");
                while (tokenizer.hasMoreTokens()) {
                    callInfo.append("<TUPLE NUMBER=\"");
                    callInfo.append(tokenizer.nextToken().trim());
                    callInfo.append("\"/>");
                }
			callInfo.append("</TUPLES></EVENT>");
			eventId = null;
	        }
	        else if (eventId.equals("new.occurrence")) {
			// new.occurrence carries no data besides its id.
			callInfo.append("<EVENT ID=\"new.occurrence\"></EVENT>");
		}
	        else if (eventId.equals("onkey")) {
			// Key and state are copied verbatim into attributes.
			callInfo.append("<EVENT ID=\"onkey\" KEY=\"");
			callInfo.append(a_request.getParameter("key"));
		callInfo.append("\" STATE=\"");
			callInfo.append(a_request.getParameter("state"));
			callInfo.append("\"></EVENT>");
	        }
	        else if (eventId.equals("onresize")) {
			// LINES and TUPLES are each optional, so with neither present the event holds a bare
			// TUPLES element.
			String numLines = a_request.getParameter("lines");
			String numTuples = a_request.getParameter("tuples");
			callInfo.append("<EVENT ID=\"onresize\">");
			callInfo.append("<TUPLES");
			if (numLines != null) {
				callInfo.append(" LINES=\"");
				callInfo.append(numLines);
				callInfo.append("\"");
			}
			if (numTuples != null) {
				callInfo.append( " TUPLES=\"");
				callInfo.append(numTuples);
				callInfo.append("\"");
			}
			callInfo.append("></TUPLES></EVENT>");
	        }
	        else if (eventId.equals("onscroll")) {
			// SCROLLTIMES takes precedence; SCROLLVALUE is sent only when scrolltimes is absent,
			// and the two are never sent together.
			String scrollValue = a_request.getParameter("scrollvalue");
			String scrollTimes = a_request.getParameter("scrolltimes");
			callInfo.append("<EVENT ID=\"onscroll\"><TUPLES ");
			if (scrollTimes != null) {
				callInfo.append("SCROLLTIMES=\"");
				callInfo.append(scrollTimes);
			} else {
				callInfo.append("SCROLLVALUE=\"");
				callInfo.append(scrollValue);
			}
			callInfo.append("\"></TUPLES></EVENT>");
	        }
	        else if (eventId.equals("answer.appstart")) {
			// Client answers go into ANSWER rather than EVENT. The app-start result is escaped and
			// the exit code is not.
			String result = a_request.getParameter("answer.result");
			String exitcode = a_request.getParameter("answer.exitcode");
			callInfo.append("<ANSWER><APPSTART RESULT=\"");
		callInfo.append(m_escaper.convert(result));
			callInfo.append("\" EXITCODE=\"");
			callInfo.append(exitcode);
			callInfo.append("\"/></ANSWER>");
	        }
		else if (eventId.equals("answer.open_url")) {
		    // open_url answers carry only the result attribute, written verbatim.
		    String result=a_request.getParameter("answer.result");
		    callInfo.append("<ANSWER>");
		    callInfo.append("<OPENURL RESULT=\"");
		    callInfo.append(result);
		    callInfo.append("\"/>");
		    callInfo.append("</ANSWER>");
		}
	        else if (eventId.equals("answer.filecopy")) {
			// Direction and both file paths are escaped; the result is written verbatim.
			String direction = a_request.getParameter("answer.direction");
			String localfile = a_request.getParameter("answer.localfile");
			String remotefile = a_request.getParameter("answer.remotefile");
			String result = a_request.getParameter("answer.result");
			callInfo.append("<ANSWER><FILE_COPY DIRECTION=\"");
		callInfo.append(m_escaper.convert(direction));
			callInfo.append("\"><FILE LOCALFILE=\"");
		callInfo.append(m_escaper.convert(localfile));
			callInfo.append("\" REMOTEFILE=\"");
		callInfo.append(m_escaper.convert(remotefile));
			callInfo.append("\" RESULT=\"");
			callInfo.append(result);
			callInfo.append("\"/></FILE_COPY></ANSWER>");
	        }
	        else if (eventId.equals("answer.filedialog")) {
		    // answer.filenames is "|"-separated and its first element is the directory. With more
		    // elements, each name that differs (ignoring case) from the directory is joined to it
		    // with a backslash, so "dir|a.txt|b.txt" gives dir\a.txt and dir\b.txt. A single
		    // element is sent as one file. The parameter must be present.
		    callInfo.append("<ANSWER><FILE_DIALOG>");
		    String fileNames = a_request.getParameter("answer.filenames");
		    if (fileNames.length() > 0) {
			Vector v = StringUtil.split(fileNames, "|");
			String directory = (String) v.get(0);
			if (v.size() > 1) {
				Enumeration e = v.elements();
				while (e.hasMoreElements()) {
				    String f = (String) e.nextElement();
				    if (!f.equalsIgnoreCase(directory)) {
				callInfo.append("<FILE NAME=\"" + m_escaper.convert(directory) + "\\"
				    + m_escaper.convert(f) + "\"/>");
				    }
				}
			} else {
		callInfo.append("<FILE NAME=\""+ m_escaper.convert(directory) + "\"/>");
			}
		    }
		    callInfo.append("</FILE_DIALOG></ANSWER>");
	        }
	        else if (eventId.equals("answer.file")) {
		    // The result is escaped and sent as the RESULT attribute of a self-closing FILE
		    // element.
		    callInfo.append("<ANSWER><FILE ");
		    String result = a_request.getParameter("answer.result");
		callInfo.append("RESULT=\""+ m_escaper.convert(result) + "\"/>");
		    callInfo.append("</ANSWER>");
	        }
	        else if (eventId.equals("answer.clientdirectory")) {
			// The client directory result goes into a lowercase result element, escaped.
			callInfo.append("<ANSWER><CLIENT_DIRECTORY>");
			String result = a_request.getParameter("answer.result");
			callInfo.append("<result>");
		callInfo.append(m_escaper.convert(result));
			callInfo.append("</result>");
			callInfo.append("</CLIENT_DIRECTORY>");
			callInfo.append("</ANSWER>");
	        }
	        else if (eventId.equals("answer.request")) {
			// answer.action becomes an attribute name carrying the escaped result, added only when
			// both are present; answer.xmlresult is appended verbatim as the element's content.
			callInfo.append("<ANSWER><REQUEST");
			String action = a_request.getParameter("answer.action");
			String result = a_request.getParameter("answer.result");
			String xmlResult = a_request.getParameter("answer.xmlresult");
			if (action != null && result != null) {
		callInfo.append(" " + action + "='"
			    + m_escaper.convert(result) + "'");
			}
			callInfo.append(">");
			if (xmlResult != null) {
				callInfo.append(xmlResult);
			}
			callInfo.append("</REQUEST></ANSWER>");
	        }
		else if (eventId.equals("incoming.message")) {
		    // The message type is an attribute and message.xmldata is embedded verbatim as the
		    // event's content.
		    String type = a_request.getParameter("message.type");
		    String data = a_request.getParameter("message.xmldata");
	        callInfo.append("<EVENT ID=\"incoming.message\"");
		    callInfo.append(" TYPE=\"").append(type).append("\">");
		    callInfo.append(data);
			callInfo.append("</EVENT>");
		}
		else if (eventId.startsWith("<")) { // just send a plain event
		  callInfo.append(eventId);                
		}
	    else if (eventId.equals("onpersonalize")) {
          // send the new customization to the Application Server
          callInfo.append("<EVENT ID=\"onpersonalize\">"
                          + a_request.getParameter("sessionCustomization")
                          + "</EVENT>");
	    }
	
        }
        // The counter i is shared with the field loop below and later with the filter loop, which
        // resets it.
        int i = 1;
        // These three events carry changed field values for one tuple, followed by an optional
        // focus target.
        if (eventId != null &&
		    (eventId.equals("onchange") ||
		     eventId.equals("zoom") ||
			 eventId.equals("text.change") )) {
            String tupleNumber = a_request.getParameter("tupleNumber1");
            callInfo.append("<EVENT ID=\"");
            callInfo.append(eventId);
            callInfo.append("\"><TUPLE NUMBER=\"");
            callInfo.append(tupleNumber);
            callInfo.append("\">");
            String fieldName = a_request.getParameter("fieldName1");
            // Pairs fieldNameN with fieldValueN until either is missing. A dateValueN replaces the
            // value and adds FORMAT='yyyymmdd' for that field only. For example, fieldName2=b with
            // dateValue2 set gives <b FORMAT='yyyymmdd'>, and a date value alone keeps the loop
            // going.
            while (fieldName != null && fieldValue != null) {
                callInfo.append("<");
                callInfo.append(fieldName);
                // if screen did send a date extra format info
                if (isDateValue)
                {
                   callInfo.append(" FORMAT='yyyymmdd'");
                }
                callInfo.append(">");
                callInfo.append(m_escaper.convert(fieldValue));
                callInfo.append("</");
                callInfo.append(fieldName);
                callInfo.append(">");
                i++;
                fieldName = a_request.getParameter("fieldName" + i);
                fieldValue = a_request.getParameter("fieldValue" + i);
                dateValue = a_request.getParameter("dateValue" + i);
                isDateValue = (dateValue != null);
                if (isDateValue)
                {
                  fieldValue = dateValue;
                }
            }
            callInfo.append("</TUPLE>");
            String sessionIDTo = a_request.getParameter("sessionIDTo");
            String fieldNameFocus =
		    a_request.getParameter("fieldNameFocus1");
		boolean tabbing = a_request.getParameter("tabbing") != null;
	        // With no focus field, direction or target session, only the optional PENDING tag is
	        // written. Otherwise FOCUSTO carries SESSIONID, else DIR, else nothing, and a TUPLE
	        // child only when a focus field is given without a direction.
	        if (fieldNameFocus == null && 
				focusDirection == null && 
				sessionIDTo == null) {
			String pendingTo = a_request.getParameter("pendingTo");
			if (pendingTo != null) {
				callInfo.append(getFocusToTag(tabbing)+" PENDING='TRUE'/>");
			}
			
	        } else {
		    if (sessionIDTo != null) {
			callInfo.append(getFocusToTag(tabbing)+" SESSIONID='");
			callInfo.append(sessionIDTo);
			callInfo.append("'>");
		    } else if (focusDirection != null) {
			callInfo.append(getFocusToTag(tabbing)+" DIR=\""
					+ focusDirection + "\">");
		    } else {
			callInfo.append(getFocusToTag(tabbing)+">");
		    }
		    if (fieldNameFocus != null && focusDirection == null) {
			String tupleNumberFocus = 
			    a_request.getParameter ("tupleNumberFocus1");
			callInfo.append("<TUPLE NUMBER='");
			callInfo.append(tupleNumberFocus);
			callInfo.append("'><");
			callInfo.append(fieldNameFocus);
			callInfo.append("/></TUPLE>");
		    }
		    callInfo.append("</FOCUSTO>");
	        }
		callInfo.append("</EVENT>");
        }

        // The COMMAND element gets its attributes from several optional parameters, followed by
        // child elements for format conditions, tuples, tab folder, option, satellite, filter,
        // sort, Excel sizes and workbench parameters.
        if (commandId != null)
        {
            String textFieldId = null;
		    boolean workbenchCommand = false;
            // "edit.text." is 10 characters long, so "edit.text.descr" becomes command "edit.text"
            // with FIELD "descr". This runs before the workbench check, so that check sees the
            // shortened id.
            if (commandId.startsWith("edit.text."))
            {
                textFieldId = commandId.substring(10);
                commandId = "edit.text";
            }
            if (commandId.startsWith(WBPREFIX))
            {
                commandId = commandId.substring(WBPREFIX.length());
		        workbenchCommand = true;
            }
            callInfo.append("<COMMAND ID=\"");
            callInfo.append(m_escaper.convert(commandId));
            callInfo.append("\"");
            // cmd.id is sent only together with qFlowState; without qFlowState it is ignored.
            String qflow = a_request.getParameter("qFlowState");
            if (qflow != null)
            {
                String cmdId = a_request.getParameter("cmd.id");
                if (cmdId != null)
                {
                    callInfo.append(" CMD.ID=\"");
                    callInfo.append(cmdId);
                    callInfo.append("\"");
                }
                callInfo.append(" QFLOWSTATE=\"");
                callInfo.append(qflow);
                callInfo.append("\"");
            }
            String commandType = a_request.getParameter("commandType");
            if (commandType != null)
            {
                callInfo.append(" TYPE=\"");
                callInfo.append(commandType);
                callInfo.append("\"");
            }
            if (textFieldId != null)
            {
                callInfo.append(" FIELD=\"");
                callInfo.append(textFieldId);
                callInfo.append("\"");
            }
            callInfo.append(">");

		    // A FORMATCONDITION is written only when description, level and active are all
		    // present. The level is lowercased and active is uppercased.
		    if ("fuf.statechange".equals(commandId)) {
	            String description = a_request.getParameter("description");
        	    String level = a_request.getParameter("level");
            	    String active = a_request.getParameter("active");
					if (description != null && level != null && active != null) {
                callInfo.append("<FORMATCONDITION DESC=\"" + m_escaper.convert(description) + "\" LEVEL=\"" 
					+ level.toLowerCase() + "\" ENABLED=\""+ active.toUpperCase() + "\"/>");
					}
		    }
                // The same comma-separated tuples format as mark.occur, read from the same
                // parameter.
                if (tuples != null) {
                    callInfo.append("<TUPLES>");
                    StringTokenizer tokenizer = new StringTokenizer(tuples, ",");
                    while (tokenizer.hasMoreTokens()) {
                        callInfo.append("<TUPLE NUMBER=\"");
                        callInfo.append(tokenizer.nextToken().trim());
                        callInfo.append("\"/>");
              }
              callInfo.append("</TUPLES>");
           }
           String tabFolder = a_request.getParameter("tabFolder");
           if (tabFolder != null)
           {
               callInfo.append("<TABFOLDER NUMBER=\"");
               callInfo.append(tabFolder);
               callInfo.append("\"/>");
           }
           String optionId = a_request.getParameter("optionId");
           if (optionId != null)
           {
               callInfo.append("<OPTION ID=\"");
               callInfo.append(optionId);
               callInfo.append("\"");
               String remember = a_request.getParameter("remember");
               if (remember != null)
               {
                   callInfo.append(" REMEMBER=\"Y\"");
               }
               callInfo.append("/>");
           }
           String satelliteId = a_request.getParameter("satelliteId");
           if (satelliteId != null)
           {
               callInfo.append("<SATELLITE SID=\"");
               callInfo.append(satelliteId);
               callInfo.append("\"/>");
           }
           // FILTER is written when a name or filterField1 exists. PUBLIC is written only with a
           // name. Each filterFieldN becomes an element with escaped OPERAND and VALUE and an
           // optional FORMAT, until the first gap.
           String filterName = a_request.getParameter("filterName");
           String filterField = a_request.getParameter("filterField1");
           if (filterName != null || filterField != null)
           {
               callInfo.append("<FILTER");
               if (filterName != null)
               {
                   callInfo.append(" NAME=\"");
                   callInfo.append(m_escaper.convert(filterName));
                   callInfo.append("\"");
                   if (a_request.getParameter("filterPublic") != null)
                   {
                       callInfo.append(" PUBLIC=\"TRUE\"");
                   }
               }
               callInfo.append(">");
               i = 1;
               while (filterField != null)
               {
                   String filterOperand = a_request.getParameter("filterOperand" + i);
                   String filterValue = a_request.getParameter("filterValue" + i);
                   String filterFormat = a_request.getParameter("filterFormat" + i);
                   callInfo.append("<");
                   callInfo.append(filterField);
                   callInfo.append(" OPERAND=\"");
                   callInfo.append(m_escaper.convert(filterOperand));
                   callInfo.append("\" VALUE=\"");
                   callInfo.append(m_escaper.convert(filterValue));
                   if (filterFormat != null){
                       callInfo.append("\" FORMAT= \"");
                       callInfo.append(filterFormat);                       
                   }
                   callInfo.append("\"/>");
                   i++;
                   filterField = a_request.getParameter("filterField" + i);
               }
               callInfo.append("</FILTER>");
           }
           // The sort direction is optional and only accompanies a sort column.
           String sortColumn = a_request.getParameter("sortcolumn");
           if (sortColumn != null)
           {
               callInfo.append("<SORTONCOLUMN");
               callInfo.append(" NAME=\"");
               callInfo.append(sortColumn);
               callInfo.append("\"");
               String sortDirection = a_request.getParameter("sortdirection");
               if (sortDirection != null)
               {
                   callInfo.append(" DIRECTION=\"");
                   callInfo.append(sortDirection);
                   callInfo.append("\"");
               }
               callInfo.append("/>");
           }

		   // For copy.to.excel, each parameter whose name starts with "size" becomes an element
		   // named by the rest of the name; for example, sizeColA=120 gives <ColA>120</ColA>.
		   if ("copy.to.excel".equals(commandId)) {
			   callInfo.append("<SIZES>");
			   Enumeration sizes = a_request.getParameterNames();
            while (sizes.hasMoreElements()) {
				String name = (String) sizes.nextElement();
                if (name.startsWith("size")) 
                {
    
                    callInfo.append("<");
                    callInfo.append(name.substring(4));
                    callInfo.append(">");
                    callInfo.append(a_request.getParameter(name));
                    callInfo.append("</");
                    callInfo.append(name.substring(4));
                    callInfo.append(">");
                }
            }
			callInfo.append("</SIZES>");
		   }

		   // Workbench parameters are added only for commands that carried the workbench prefix.
		   if (workbenchCommand) {
				addWorkbenchParameters(callInfo, a_request);
		   }

    	   callInfo.append("</COMMAND>");
        }

        // The URL is escaped; the command id is written verbatim.
        if (sendToCommandId != null)
        {
    	    String url = a_request.getParameter("url");
    	    callInfo.append("<SENDTOCOMMAND ID=\"");
	    	callInfo.append(sendToCommandId);
	    	callInfo.append("\"");
	    	if (url != null) {
		    	callInfo.append(" URL=\"" + m_escaper.convert(url) + "\"");
	    	}
    	    callInfo.append("/>");
       }
        // Each optional attribute closes the previous quote and leaves its own open, and the final
        // "\">" closes the last one. For example, ITEM_ID 7, type x and shift TRUE give
        // <GBFCOMMAND ITEM_ID="7" TYPE="x" SHIFTKEY="TRUE">. Shift and ctrl count only for "TRUE",
        // ignoring case.
        if (gbfCommandType != null)
        {
            String gbfCommandId = a_request.getParameter("gbfCommandId");
            String node = a_request.getParameter("node");
            String shiftKey = a_request.getParameter("shiftKey");
            String ctrlKey = a_request.getParameter("ctrlKey");
            callInfo.append("<GBFCOMMAND ");
            if (gbfCommandId != null)
            {
                callInfo.append("ITEM_ID=\"");
                callInfo.append(gbfCommandId);
                callInfo.append("\" ");
            }
            callInfo.append("TYPE=\"");
            callInfo.append(gbfCommandType);
            if ("TRUE".equalsIgnoreCase(shiftKey))
            {
                callInfo.append("\" SHIFTKEY=\"TRUE");
            }
            if ("TRUE".equalsIgnoreCase(ctrlKey))
            {
                callInfo.append("\" CTRLKEY=\"TRUE");
            }
            callInfo.append("\">");
            addNodeElements(a_request, callInfo);
            if (node != null)
            {
                callInfo.append("<TARGET OBJECTID=\"");
                callInfo.append(node);
                callInfo.append("\"/>");
            }
            callInfo.append("</GBFCOMMAND>");
        }
        // A drag carries the source nodes and a target session. OBJECTID is added when targetNode
        // is given and targetId is not empty, and CTRLKEY only for "TRUE".
        if (dragCommand != null)
        {
            String ctrlKey = a_request.getParameter("ctrlKey");
            String targetId = a_request.getParameter("targetId");
            String targetNode = a_request.getParameter("targetNode");
            callInfo.append("<DRAGEVENT>");
            callInfo.append("<SOURCE>");
            addNodeElements(a_request, callInfo);
            callInfo.append("</SOURCE>");
            callInfo.append("<TARGET");
            callInfo.append(" SESSIONID=\"" + targetId + "\"");
            if (targetNode != null && !"".equals(targetId))
            {
                callInfo.append(" OBJECTID=\"" + targetNode + "\"");
            }
            if ("TRUE".equalsIgnoreCase(ctrlKey))
            {
                callInfo.append(" CTRLKEY=\"TRUE\"");
            }
            callInfo.append("/>");
            callInfo.append("</DRAGEVENT>");
        }

        // Text and text code are wrapped in CDATA, so they are not passed through the escaper.
        if (textCommandId != null)
        {
            String text = a_request.getParameter("text");
            String textCode = a_request.getParameter("textcode");
            callInfo.append("<TEXTCOMMAND ID=\"");
            callInfo.append(textCommandId);
            callInfo.append("\">");
            if (text != null)
            {
                callInfo.append("<TEXT><![CDATA[");
                callInfo.append(text);
                callInfo.append("]]></TEXT>");
            }
            if (textCode != null)
            {
                callInfo.append("<TEXTCODE><![CDATA[");
                callInfo.append(textCode);
                callInfo.append("]]></TEXTCODE>");
            }
            callInfo.append("</TEXTCOMMAND>");
        }

        callInfo.append("</CALLINFO>");

        // As in the data call, the XML is formatted for the log only when info logging is on.
        if (LOG.isInfoEnabled())
           LOG.info("callBusinessLogic:" + WebtopUtils.formatXMLString(callInfo));

        return callInfo.toString();
    }

    /**
     * Adds one PARAMETERS element in which each "workbench:NAME" parameter becomes the attribute
     * NAME with its escaped value in single quotes; for example, workbench:mode=edit gives
     * <PARAMETERS mode='edit'/>. Attribute order follows getParameterNames.
     */
    private void addWorkbenchParameters(StringBuffer a_callInfo, HttpServletRequest a_request) {
        a_callInfo.append("<PARAMETERS");
		Enumeration sizes = a_request.getParameterNames();
		while (sizes.hasMoreElements()) {
			String name = (String) sizes.nextElement();
		    	if (name.startsWith(WBPREFIX)) {
				String value = a_request.getParameter(name);
                a_callInfo.append(" " + name.substring(WBPREFIX.length()) + "='"
			    	+ m_escaper.convert(value) + "'");
		    	}
		}
		a_callInfo.append("/>");
	}


    /**
     * node1, node2 and so on become NODE elements until the first gap; nothing is written when
     * node1 is absent. The unnumbered "node" parameter is handled separately by the GBF command.
     */
    private void addNodeElements(HttpServletRequest a_request, StringBuffer callInfo)
    {
        String nodes = a_request.getParameter("node1");
        if (nodes != null)
        {
            callInfo.append("<NODES>");
            int j = 1;
            do
            {
                callInfo.append("<NODE OBJECTID=\"");
                callInfo.append(nodes);
                callInfo.append("\"/>");
                j++;
                nodes = a_request.getParameter("node" + j);
            }
            while (nodes != null);
            callInfo.append("</NODES>");
        }
    }

    /**
     * Calls ottstptcintdll.getstartupsessions with only an output parameter and returns its XML in
     * the callResult argument. A failure becomes a general exception.
     */
    private void callStartupSessions(HttpServletRequest a_request, WebTopResponse a_webtopResponse)
    {
        Connection connection = ConnectionManager.getOpenConnection(a_request.getSession(false));

        Parameter callResultParam = new Parameter("callResult", "out");
        callResultParam.setType("xmlstring");

        BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "getstartupsessions", "void", new Parameter[] {callResultParam});
        
        try
        {
            dllCall.executeCallAndStoreErrors(a_webtopResponse);
        }
        catch (BaanDLLCallException ex)
        {
            throw WebTopException.createGeneralException(null, "Call to ottstptcintdll.getstartupsessions failed", ex, false);
        }

        String callResult = callResultParam.getXMLValueAsString();
        a_webtopResponse.setArg("callResult", callResult);
    }

    /**
     * Dispatches on the "method" parameter, ignoring case, and writes each branch's results as
     * response arguments. An existing session is required. An unknown method name throws a general
     * exception naming it.
     */
    protected void handleBackendSpecificMethod(HttpServletRequest a_request, WebTopResponse a_webtopResponse) 
	{

      String method = a_request.getParameter("method");
      // getSession(false) never creates a session, so a request without one is rejected before any
      // dispatch.
      HttpSession session = a_request.getSession(false);
      if (session == null)
      {
          throw WebTopException.createGeneralException(null, "HTTP session object not initialized!", null, false);
      }
      else if (method.equalsIgnoreCase("autocomplete"))
      {
    	  // The cache key concatenates environment, company and field; "e1", "100" and "item" give
    	  // "e1100item".
    	  String env = getBaanEnvironment(session);
    	  String comp = getCompanyNumber(session);
    	  String field = a_request.getParameter("field");
    	  String value = a_request.getParameter("value");
    	  int maxEntries = WebtopProperties.getInstance().getAutoCompleteEntries();
    	  AutoComplete.RecordSet rs = AutoComplete.get(env + comp + field, value, maxEntries);
    	  
    	  // Codes and trimmed descriptions are each joined with a trailing "~~", so two hits give
    	  // "A~~B~~".
    	  StringBuffer code = new StringBuffer("");
    	  StringBuffer desc = new StringBuffer("");
    	  if (rs != null)
    	  {

    		  // never return more than maxEntries entries
    		  int maxNr = ( (rs.getLength() > maxEntries) ?  maxEntries : rs.getLength() );
    		  for (int i=0; i<maxNr; i++)
    		  {
    			  code.append(rs.getValue(i));
    			  code.append("~~");
    			  desc.append (rs.getDescription(i).trim());
    			  desc.append("~~");
    		  }
    		  // "more" is set when the result count reaches maxEntries, so exactly 10 hits with a
    		  // limit of 10 are flagged as well.
    		  if (rs.getLength() >= maxEntries)
    		  {
    			  a_webtopResponse.setArg("more", "yes");
    		  }
    	  }
    	  a_webtopResponse.setArg("code", code.toString());
    	  a_webtopResponse.setArg("desc", desc.toString());
      	}
      	else if (method.equalsIgnoreCase("getUserInfo")) 
	{
	    // Startup messages are delivered once as bwerror and then removed from the connection
	    // data, so later getUserInfo calls do not repeat them.
	    ConnectionData conData = getConnectionData(session);
	    if (conData.getString("startup.messages") != null) {
		a_webtopResponse.setArg("bwerror", conData.getString("startup.messages"));
		conData.removeString("startup.messages");
	    }
	    String environment = getBaanEnvironment(session);
	    a_webtopResponse.setArg("environment", environment);
	    String packageCombination = getPackageCombination(conData);
	    a_webtopResponse.setArg("packageCombination", packageCombination);

	    // The bse.path, backend, bshell, command and tenant arguments are sent only when the
	    // connection data holds bse.path; tenant additionally has to be non-empty.
	    if (getConnectionData(session).getString("bse.path") != null) {
			a_webtopResponse.setArg("bse.path", getConnectionData(session).getString("bse.path"));
			a_webtopResponse.setArg("backend", getConnectionData(session).getString("backend"));
			a_webtopResponse.setArg("bshell", getConnectionData(session).getBshellName());
			a_webtopResponse.setArg("command", getConnectionData(session).getCommand());
			String tenant = getConnectionData(session).getTenant();
			if(StringUtil.notEmpty(tenant))
			{
				a_webtopResponse.setArg("tenant", tenant);
			}
	    }
	    String language = getLanguage(conData);
	    a_webtopResponse.setArg("language", language);
	    String languageNumber = getLanguageNumber(conData);
	    a_webtopResponse.setArg("languageNumber", languageNumber);
	    String bidiMode = getBidiMode(conData);
	    a_webtopResponse.setArg("bidiMode", bidiMode);
	    String thinERPVersion = getThinERPVersion(conData);
	    a_webtopResponse.setArg("thinERPVersion", thinERPVersion);
	    String backendVersion = getBackendVersion(session);
	    a_webtopResponse.setArg("backendVersion", backendVersion);
	    String cufiAuthorization = getCufiAuthorization(conData);
	    a_webtopResponse.setArg("cufiAuthorization", cufiAuthorization);
		String cdfAuthorization = getCdfAuthorization(conData);
        	a_webtopResponse.setArg("cdfAuthorization", cdfAuthorization);
	    String helpServer = getHelpServer(conData);
	    a_webtopResponse.setArg("helpServer", helpServer);
		// A non-empty help server is also stored as a plain session attribute.
		if (StringUtil.notEmpty(helpServer))
		{
			session.setAttribute("helpServer", helpServer);
		}
	    String messageMode = getMessageMode(conData);
	    a_webtopResponse.setArg("messageMode", messageMode); 
	    String runProgramAllowed = getRunProgramAllowed(conData);
	    a_webtopResponse.setArg("runprogramallowed", runProgramAllowed);
	    String hasStartupSessions = getStartupSessions(conData);
	    a_webtopResponse.setArg("startupsessions", hasStartupSessions);
	    String datalangCode = getDatalangCode(conData);
	    a_webtopResponse.setArg("datalangCode", datalangCode);
	    String datalangDesc = getDatalangDesc(conData);
	    a_webtopResponse.setArg("datalangDesc", datalangDesc);
	    a_webtopResponse.setArg("currentCompanyNumber", getCompanyNumber(session));
	    a_webtopResponse.setArg("currentCompanyDescription", getCompanyDescription(session));
	    // firstdayofweek is sent only when it parses as an integer within Calendar's DAY_OF_WEEK
	    // range, 1 to 7 for the default calendar. A null or non-numeric value throws
	    // NumberFormatException, which is ignored, so the argument is then left out.
	    String firstDayOfWeek = getFirstDayOfWeek(session);
        	try
        	{
            		int firstDayOfWeekNumber = Integer.parseInt(firstDayOfWeek);
            		Calendar calendar = Calendar.getInstance();
           		 // Now check whether firstdayofweek is between allowed value.
            		if (firstDayOfWeekNumber >=  calendar.getMinimum(Calendar.DAY_OF_WEEK) &&
                				firstDayOfWeekNumber <= calendar.getMaximum(Calendar.DAY_OF_WEEK))
            		{
                		a_webtopResponse.setArg("firstdayofweek", firstDayOfWeek);
            		}
        	}
   		catch (NumberFormatException e)
   		{
        	}

        WebtopProperties props = WebtopProperties.getInstance();
        // Each configured company color is sent as "companycolor." followed by the company.
        Enumeration e = props.getCompanyColors();
        while (e.hasMoreElements()) {
         // iterate over all company colors and send them to client.
          String company = (String) e.nextElement();
          String color = props.getCompanyColor(company);
      	a_webtopResponse.setArg("companycolor." + company, color);
        }
	    String thinerpFeatures = conData.getString("thinerp.features");
	    a_webtopResponse.setArg("thinerpFeatures",thinerpFeatures);
	    String prevLogin = conData.getString("previous.login");
	    a_webtopResponse.setArg("previous.login",prevLogin);

	    String licenseInfo = conData.getString("licenseInfo");
	    a_webtopResponse.setArg("licenseInfo",licenseInfo);

        // systemmessageallowed is sent only as "false"; when messages are enabled, the argument is
        // absent.
        boolean systemMessage = systemMessageEnabled(session);
        if (! systemMessage) {
            a_webtopResponse.setArg("systemmessageallowed", "false");
        }

	    String command = conData.getCommand();
	    // BPAT is "true" when the connection command contains "windownames", otherwise "false".
	    if (command != null && command.indexOf("windownames") > -1) {
			a_webtopResponse.setArg("BPAT","true");
		} else {
			a_webtopResponse.setArg("BPAT","false");
		}
	    if ( props.getAutoComplete() == true) 
		{
	    		a_webtopResponse.setArg("autocomplete","true");
	    		a_webtopResponse.setArg("timer", new Integer ( props.getAutoCompleteTimer() ).toString() );
		}
		else
		{
	    		a_webtopResponse.setArg("autocomplete","false");
        	}
        	
        	String baanEnvironment = getConnectionData(session).getEnvironment();
        	// Both values are read per environment. The poll interval is sent as ping.interval
        	// only when SYSTEMMESSAGEALLOWED is "enabled", ignoring case.
        	String poll = WebtopProperties.getInstance().getBaanEnvironmentParam(baanEnvironment, "SYSTEMMESSAGEPOLL");                         
        	String systemMessageAllowed = WebtopProperties.getInstance().getBaanEnvironmentParam(baanEnvironment, "SYSTEMMESSAGEALLOWED");
            if ("enabled".equalsIgnoreCase(systemMessageAllowed))			                                       
        	{		
	       		// use the system message poll interval as ping interval
	        	a_webtopResponse.setArg("ping.interval", poll);  
        	}

	    String filterInfo = conData.getString("filter.info");
	    if(filterInfo!=null){
            	a_webtopResponse.setArg("filter.info", filterInfo);
	    }
	    
        // get current data for system message.
        if (systemMessage)
            {
                pollForSystemMessageNow(session);
                if (hasSystemMessage(session))
            {
                addSystemMessage(a_webtopResponse, session);
                    }
           }                   
	   
      } 
	else if (method.equalsIgnoreCase("getStartupSessions")) {
	    callStartupSessions(a_request, a_webtopResponse);
	}
      else if (method.equalsIgnoreCase("setCompanyByNumber")) {
        String company = a_request.getParameter("company");
        // Each flag is true when its parameter is present, whatever its value.
        setCompanyByNumber(company, session, a_webtopResponse,
			   a_request.getParameter("alsoChangeDEMCompany") != null,
			   a_request.getParameter("onlyChangeDEMCompany") != null);
      } else if (method.equalsIgnoreCase("getCurrentCompany")) {
        a_webtopResponse.setArg("currentCompanyNumber",getCompanyNumber(session));
        a_webtopResponse.setArg("currentCompanyDescription",getCompanyDescription(session));
      } else if (method.equalsIgnoreCase("getPackageCombination")) {
        String packageCombination = getPackageCombination(session);
        a_webtopResponse.setArg("packageCombination", packageCombination);
      } else if (method.equalsIgnoreCase("getPackageVersion")) {
        String pkg = a_request.getParameter("package");
        String packageVersion = getPackageVersion(pkg,session,a_webtopResponse);
        a_webtopResponse.setArg("packageVersion",packageVersion);
      } else if (method.equalsIgnoreCase("getLanguage")) {
        String language = getLanguage(session);
        a_webtopResponse.setArg("language", language);
      } else if (method.equalsIgnoreCase("getLanguageNumber")) {
        String number = getLanguageNumber(session);
        // The language number is returned under the argument name "language", like getLanguage.
        a_webtopResponse.setArg("language", number);
      } else if (method.equalsIgnoreCase("getBidiMode")) {
        String bidiMode = getBidiMode(session);
        a_webtopResponse.setArg("bidiMode", bidiMode);
      } else if (method.equalsIgnoreCase("getLanguageParameters")) {
        ConnectionData conData = getConnectionData(session);
        String language = getLanguage(conData);
        String number = getLanguageNumber(conData);
	    String packComb = getPackageCombination(conData);
        // Returns "language,number,packageCombination". When either language value is missing,
        // "English,2," is used with the package combination appended.
        if (number != null && language != null) {
          a_webtopResponse.setArg("parameters", language + "," + number+","+packComb);
	    } else {
          a_webtopResponse.setArg("parameters", "English,2,"+packComb);
        }
      } else if (method.equalsIgnoreCase("getAboutInfo")) {
        String aboutInfo = getAboutInfo(session);
        a_webtopResponse.setArg("aboutInfo", aboutInfo);
      } else if (method.equalsIgnoreCase("functionCall")) 
	{
          // Arguments are numbered from arg0 here, unlike the 1-based parameters elsewhere. The
          // assembled FUNCTION call info goes through callBusinessLogic, including its
          // system-message handling.
          String sessionID = a_request.getParameter(REQ_SESSION_ID);
          String functionName = a_request.getParameter("functionName");
          StringBuffer xml = new StringBuffer();
          xml.append("<CALLINFO VERSION='1.1' SESSIONID='");
          xml.append(sessionID);
          xml.append("'><FUNCTION NAME='");
          xml.append(functionName);
          xml.append("'>");
          int i = 0;
          String arg = a_request.getParameter("arg" + i);
          while (arg != null) 
	      {
              xml.append("<ARG>");
              xml.append(arg);
              xml.append("</ARG>");
              i++;
              arg = a_request.getParameter("arg" + i);
          }
          xml.append("</FUNCTION></CALLINFO>");
          String callResult = callBusinessLogic(xml.toString(), session, a_webtopResponse);
          a_webtopResponse.setArg("callResult", callResult);
      } 
	else if (method.equalsIgnoreCase("closeConnection")) 
	{
          // callResult is "TRUE" whenever closeConnection returns, because it always returns true.
          closeConnection(a_request);
          a_webtopResponse.setArg("callResult", "TRUE");
      }
	else if (method.equalsIgnoreCase("getSystemMessageInfo")) 
	{
        	// Mode 2 suppresses system-message info, as it does in addSystemMessageInfoIfPresent.
        	if (getSystemMessageMode(session) != 2)
        	{
	        		addSystemMessageInfo(a_webtopResponse, session);
	        }
      }
	else if (method.equalsIgnoreCase("getSystemMessage")) 
	{
          addSystemMessage(a_webtopResponse, session);
      } 
	else if (method.equalsIgnoreCase("getSystemMessageNow")) 
	{
          // get current data for system message.
          pollForSystemMessageNow(session);
          // Unlike getSystemMessage, this fetches the message from the backend before reporting
          // it.
          addSystemMessage(a_webtopResponse, session);
      } 
	else if (method.equalsIgnoreCase("setMessageMode")) 
	{
          String messageMode = a_request.getParameter("value");
          setMessageMode(messageMode, session, a_webtopResponse);
      }
	else if (method.equalsIgnoreCase("setClientInfo")) {
			String maxEntries = a_request.getParameter("value");
          
          // Sets all client information.
          String dateFormat = a_request.getParameter("dateformat");
          String timeFormat = a_request.getParameter("timeformat");
          String decimalSymbol = a_request.getParameter("numdecimalsymbol");
          String thousandSymbol = a_request.getParameter("numthousandsymbol");
          String timeZone = a_request.getParameter("timezone");
          
          // A time zone containing any character above 255 is dropped rather than sent.
          if (!containsOnlyExtendedAscii(timeZone))
          {
            timeZone = null;
          }
          String commonUI = a_request.getParameter("commonui");
                   
          setClientInfo(maxEntries, dateFormat, timeFormat, decimalSymbol, thousandSymbol, timeZone, commonUI, session, a_webtopResponse);
      }
	else if (method.equalsIgnoreCase("setActivityContext")) 
	{
          String activityGUID = a_request.getParameter("value");
          setActivityContext(activityGUID, session, a_webtopResponse);
      }
	else if (method.equalsIgnoreCase("putTextOnServer")) 
	{
          String text = a_request.getParameter("text");
          storeTextOnWebserver(text, a_webtopResponse, session);
      } 
	else if (method.equalsIgnoreCase("getXmlElementFromMethod")) 
	{
          // The dllcall parameter is split at its first dot, so "abc.def.ghi" gives dll "abc" and
          // function "def.ghi". These go to DoDllCall as a single node parameter, and the return
          // node comes back as xmlElement.
          String workload = a_request.getParameter("dllcall");
          String dll = workload.substring(0, workload.indexOf('.'));
          String function = workload.substring(workload.indexOf('.') + 1, workload.length());
          Connection connection = ConnectionManager.getOpenConnection(session);

          Parameter callInfoNode = new Parameter("callInfoNode", "in");
          callInfoNode.setType("node");

          // store the call info in the xml argument of the call node.
          StringBuffer callInfoXml = new StringBuffer();
          callInfoXml.append("<CALLINFO VERSION='1.1'><DLL>");
          callInfoXml.append(dll);
          callInfoXml.append("</DLL><FUNCTION>");
          callInfoXml.append(function);
          callInfoXml.append("</FUNCTION><COMPANYINFO COMPANY=\"");
          callInfoXml.append(getCompanyNumber(session));
          callInfoXml.append("\"/></CALLINFO>");
          callInfoNode.setXMLValue(callInfoXml.toString());

          BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "DoDllCall", "node", new Parameter[] { callInfoNode });

          try {
		dllCall.executeCallAndStoreErrors(a_webtopResponse);
          } catch (BaanDLLCallException e) {
	      // On failure, the exception is thrown only when throwException is "true". Otherwise the
	      // method returns with only the errors stored on the response and no xmlElement.
	      if ("true".equals(a_request.getParameter("throwException"))) {
		      throw WebTopException.createGeneralException(null, "Call to " + dll + "." + function + " failed", e, false);
	      }
	      return;
          }
          a_webtopResponse.setArg("xmlElement", dllCall.getReturnXMLValueAsString());
      	} else 
	if (method.equalsIgnoreCase("retrieveCount"))
	{
		// here this function is used for getting quantity information
          String  function    = a_request.getParameter("function");
          // The function name is split like dllcall. The id, optional amount and optional extra
          // XML form an Item node, passed with the call info to DoCountCall, whose return node
          // becomes "result".
          String  id          = a_request.getParameter("id");
          String  value       = a_request.getParameter("value");
          String  dll         = function.substring(0, function.indexOf('.'));
          function    = function.substring(function.indexOf('.') + 1, function.length());
          String addInfo = a_request.getParameter("additionalInfo");    // optional extra xml

          Connection connection = ConnectionManager.getOpenConnection(session);
	        Parameter callInfoNode = new Parameter("callInfoNode", "in");
	        callInfoNode.setType("node");

          // store the call info in the xml argument of the call node.
          String callInfoXml  =  "<CALLINFO VERSION='1.1'><DLL>" + dll + "</DLL>";
          callInfoXml = callInfoXml + "<FUNCTION>" + function + "</FUNCTION>";
                    
          callInfoXml = callInfoXml + "<COMPANYINFO COMPANY=\"" + getCompanyNumber(session) + "\"/></CALLINFO>";
          callInfoNode.setXMLValue(callInfoXml);

          // additional function argument
			Parameter itemNode = new Parameter("itemNode", "in");
			itemNode.setType("node");

          String itemXml =  "<Item><id>"+ id + "</id>";
          if (value != null)
          {
            itemXml = itemXml + "<amount>"+value+"</amount>";
          }
          if (addInfo != null)
          {
            itemXml = itemXml + addInfo;
          }
          itemXml = itemXml + "</Item>";
			itemNode.setXMLValue(itemXml);
                    

			Parameter callResultNode = new Parameter("callResultNode", "out");
			callResultNode.setType("node");

			BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "DoCountCall",  "node", new Parameter[] { callInfoNode, itemNode});

	        try
		    {
			    dllCall.executeCallAndStoreErrors(a_webtopResponse);
		    }
		catch (BaanDLLCallException e)
		{
				throw WebTopException.createGeneralException(null, "Call to " + dll + "." + function + " failed", e, false);
		}

		a_webtopResponse.setArg("result", dllCall.getReturnXMLValueAsString());
	}
	else if (method.equalsIgnoreCase("dllcall")) 
	{
          // Everything, including the Item argument, is packed into one CALLINFO node.
          // StartSessionFromFunction returns its output through the out node, which becomes
          // callResult.
          String dllcall = a_request.getParameter("dllcall");

          String id = a_request.getParameter("id");
          String amount = a_request.getParameter("amount");
          String addInfo = a_request.getParameter("additionalInfo");

          String dll = dllcall.substring(0, dllcall.indexOf('.'));
          String function = dllcall.substring(dllcall.indexOf('.') + 1, dllcall.length());

          Connection connection = ConnectionManager.getOpenConnection(session);

          Parameter callInfoNode = new Parameter("callInfoNode", "in");
          callInfoNode.setType("node");

          // store the call info in the xml argument of the call node.
          StringBuffer callInfoXml = new StringBuffer();
          callInfoXml.append("<CALLINFO VERSION='1.1'><DLL>");
          callInfoXml.append(dll);
          callInfoXml.append("</DLL><FUNCTION>");
          callInfoXml.append(function);
          callInfoXml.append("</FUNCTION>");
                    
          callInfoXml.append("<COMPANYINFO COMPANY=\"");
          callInfoXml.append(getCompanyNumber(session));
          callInfoXml.append("\"/><ARGUMENT><Item><id>");
          callInfoXml.append(id);
          callInfoXml.append("</id>");
          if(amount != null){
            callInfoXml.append("<amount>");
            callInfoXml.append(amount);
            callInfoXml.append("</amount>");
          }
          if(addInfo != null){
            callInfoXml.append(addInfo);
          }
          callInfoXml.append("</Item></ARGUMENT></CALLINFO>");                    
          callInfoNode.setXMLValue(callInfoXml.toString());

          Parameter callResultNode = new Parameter("callResultNode", "out");
          callResultNode.setType("node");

          BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "StartSessionFromFunction", "void", new Parameter[]{ callInfoNode, callResultNode });

          try {
		dllCall.executeCallAndStoreErrors(a_webtopResponse);
          }
          catch (BaanDLLCallException e) {
		throw WebTopException.createGeneralException(null, "Call to " + dll + "." + function + " failed", e, false);
          }
          a_webtopResponse.setArg("callResult", callResultNode.getXMLValueAsString());
        } 
	else if (method.equalsIgnoreCase("bdecall")) 
	{
          // Invokes a BDE method through the dispatcher with string bde and method names, an XML
          // request, and two XML outputs.
          String bde = a_request.getParameter("bde");
          String bdeMethod = a_request.getParameter("bdemethod");
          Connection connection = ConnectionManager.getOpenConnection(session);

          Parameter bdeParam = new Parameter("i.bde", "in");
          bdeParam.setType("string");
          bdeParam.setValue(bde);

          Parameter bdeMethodParam = new Parameter("i.method", "in");
          bdeMethodParam.setType("string");
          bdeMethodParam.setValue(bdeMethod);

          Parameter requestParam = new Parameter("i.request", "in");
          requestParam.setType("xmlstring");
          requestParam.setXMLValue((a_request.getParameter("request")));

          Parameter responseParam = new Parameter("o.response", "out");
          responseParam.setType("xmlstring");

          Parameter resultParam = new Parameter("o.result", "out");
          resultParam.setType("xmlstring");

          BaanDLLCall dllCall = connection.createDLLCall("ogazzzdispatch", "gazzzdispatch.invoke.bde.method", "i8",
		    new Parameter[] { bdeParam, bdeMethodParam, requestParam, responseParam, resultParam });

          try {
		// execute() is used instead of executeCallAndStoreErrors, so errors reach the client only
		// through the thrown exception.
		dllCall.execute();
          }
          catch (BaanDLLCallException e) {
		throw WebTopException.createGeneralException(null, "Call to " + bde + "." + bdeMethod + " failed", e, false);
          }
          // Prefixing "" turns a null output into the text "null".
          a_webtopResponse.setArg("response", "" + responseParam.getXMLValueAsString());
          a_webtopResponse.setArg("result", "" + resultParam.getXMLValueAsString());
      } 
	else 
	{
          throw WebTopException.createGeneralException(null, "HTTP request posted for unknown method \"" + method + "\"", null, false);
      }
  }

  /**
   * Asks the manager to fetch this connection's message now; the return value is ignored. Callers
   * then read the message through getSystemMessage.
   */
  private void pollForSystemMessageNow(HttpSession a_session)
  {
         Connection connection = ConnectionManager.getConnection(a_session);
         SystemMessageManager.getInstance().getSystemMessageNow(connection);
  }

  /**
   * Removes the user-context attributes, closing the UserContext object first. It then removes the
   * browser attributes and closes the connection, logging any exception without rethrowing it. The
   * session is invalidated unless the request attribute "restart" parses as true, and the method
   * always returns true.
   */
  private boolean closeConnection(HttpServletRequest a_request)
    {
        LOG.debug("Closing connection...");

        HttpSession session = a_request.getSession(false);

        if (session != null)
        {
            WebTopServlet.removeAttribute(session, "webtop.user.context");
            
            UserContext uc = (UserContext) WebTopServlet.getAttribute(session, "webtop.user.context.object");
            
            if (uc != null)
            	uc.close(session);
            WebTopServlet.removeAttribute(session, "webtop.user.context.object");

            WebTopServlet.removeAttribute(session, "MENUBROWSER");
            WebTopServlet.removeAttribute(session, "PROCESSBROWSER");
            try
            {

		ConnectionManager.closeConnection(session);
            }
            catch (Exception ex)
            {
                LOG.debug("Closing connection failed!");
                LOG.error("Exception", ex);
            }
            LOG.debug("Closing connection succeeded!");
            
            // parseBoolean is true only for "true", ignoring case; null or any other value
            // invalidates the session.
            if (!Boolean.parseBoolean((String) a_request.getAttribute("restart")))
            {
            	WebTopServlet.invalidate(session);           	
            }
        }
        return true;
    }
    
    /**
     * Every session-based getter goes through the open connection here, so each call looks the
     * connection up again.
     */
    private ConnectionData getConnectionData(HttpSession a_session)
	throws WebTopException {

		Connection connection = ConnectionManager.getOpenConnection(a_session);
		return connection.getConnectionData();
    }

	/**
	 * Unless only the DEM company is to change, company.number is replaced in the connection data.
	 * With alsoChangeDEMCompany, ChangeDEMCompany is called and its model node is returned as
	 * "models". Passing onlyChangeDEMCompany without alsoChangeDEMCompany changes nothing.
	 */
	private void setCompanyByNumber(final String a_newCompany, final HttpSession a_session, WebTopResponse a_webTopResponse, 
    					boolean a_alsoChangeDEMCompany, final boolean a_onlyChangeDEMCompany) {

	ConnectionData data = getConnectionData(a_session);
    	if (!a_onlyChangeDEMCompany){
        	data.putString("company.number", a_newCompany);
    	}

        if (a_alsoChangeDEMCompany){
            // Change the DEM company for all models
            Connection connection = ConnectionManager.getOpenConnection(a_session);
            ConnectionData connectionData = connection.getConnectionData();

	    Parameter compNumber = new Parameter("comp.number", "in");
	    compNumber.setType("i8");
	    // The company must be numeric, since parseLong throws NumberFormatException otherwise.
	    compNumber.setValue(Long.parseLong(a_newCompany));

            String dataset = connectionData.getString ("dem.dataset");        	

            // Without a stored DEM dataset, an empty dataset element is sent.
            if (dataset == null) dataset = "<dataset/>";
	    Parameter datasetParam = new Parameter("dataset.node.id", "in");
	    datasetParam.setXMLValue(dataset);

	    Parameter outNodeParam = new Parameter("output.node.id", "out");
		outNodeParam.setType("node");

	    Parameter errParam = new Parameter("error.mess", "inout");
            errParam.setType("string");
	    errParam.setValue("");
            errParam.setStringLength(132);

            BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", "ChangeDEMCompany", "i8", new Parameter[] {compNumber, datasetParam, outNodeParam, errParam});

            try {
            	dllCall.execute();
            } 
            catch (BaanDLLCallException exa) {
            		throw WebTopException.createWebtopFatalException (exa.getMessage(), "Could not change the DEM-company.", null, false);
			}
            // Success needs both a non-negative return value and an empty error text. Otherwise
            // the backend's text is thrown as a BaanDLLCallException.
            if (dllCall.getReturnLongValue() >= 0 && "".equals(errParam.getStringValue())){
            	a_webTopResponse.setArg("models", outNodeParam.getXMLValueAsString());
            }
            else
            {
                throw new BaanDLLCallException(dllCall, errParam.getStringValue(), null, null, false);
            }
            
        }
    }

    /**
     * Sends the mode as an i8, so the value must parse as a long. A return value below 1 sends an
     * empty msg.mode; otherwise the requested mode is echoed. out.mess is always returned.
     */
    private void setMessageMode(String a_messageMode, HttpSession a_session, WebTopResponse a_webTopResponse) {

        Connection connection = ConnectionManager.getOpenConnection(a_session);

        Parameter messageMode = new Parameter("messageMode", "in");
	messageMode.setType("i8");
	messageMode.setValue(Long.parseLong(a_messageMode));

	Parameter outParam = new Parameter("out.mess", "inout");
        outParam.setType("string");
        outParam.setValue("");
        outParam.setStringLength(132);

	BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu"
			, "setMessageMode", "i8", new Parameter[] { messageMode ,outParam
               	});
        try {
            dllCall.execute();
        } 
        catch (BaanDLLCallException ex) {
            throw WebTopException.createWebtopFatalException (ex.getMessage(), "Call to "
                        + "ottdllreadmenu"  + ".setMessageMode failed; Could not change the message mode.", null, false);
	}

    	if(dllCall.getReturnLongValue() < 1){
            a_webTopResponse.setArg("msg.mode", "");
            a_webTopResponse.setArg("out.mess", outParam.getStringValue());
        }
        else{
            a_webTopResponse.setArg("msg.mode", a_messageMode);
            a_webTopResponse.setArg("out.mess", outParam.getStringValue());
        }
    }


    /**
     * Builds an INFO document with AUTOSUGGEST always present and each other setting only when
     * given, then passes it as an inout parameter to tc.set.client.info. The value read back
     * afterwards is returned as filter.info and kept in the connection data, where getUserInfo
     * finds it later.
     */
    private void setClientInfo(String a_maxEntries, String dateFormat, String timeFormat, String decimalSymbol, String thousandSymbol, String timeZone, String commonUI, HttpSession a_session, WebTopResponse a_webTopResponse)
    {
      Connection connection = ConnectionManager.getOpenConnection(a_session);
      Parameter info = new Parameter("INFO", "inout");
      
      StringBuffer xmlString = new StringBuffer("<INFO><AUTOSUGGEST>" + a_maxEntries + "</AUTOSUGGEST>");      
      if (dateFormat != null)
      {
        xmlString.append("<DATEFORMAT>" + dateFormat + "</DATEFORMAT>");
      }
      if (timeFormat != null) 
      {
        xmlString.append("<TIMEFORMAT>" + timeFormat + "</TIMEFORMAT>");
      }
      if (decimalSymbol != null)
      {
       xmlString.append("<NUMDECIMALSYMBOL>" + decimalSymbol + "</NUMDECIMALSYMBOL>");
       }
       if (thousandSymbol != null)
       {
       xmlString.append("<NUMTHOUSANDSYMBOL>" + thousandSymbol + "</NUMTHOUSANDSYMBOL>");
       }        
       if (timeZone != null) 
      {
          xmlString.append("<TIMEZONE>" + timeZone + "</TIMEZONE>");
      }
      if (commonUI != null)
      {
          xmlString.append("<COMMONUI>" + commonUI + "</COMMONUI>");
      }
      xmlString.append("</INFO>");
      
      info.setXMLValue(xmlString.toString());
  
      BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", "tc.set.client.info", "void", new Parameter[] { info });
      try {
          dllCall.execute();
      } 
      catch (BaanDLLCallException ex) 
      {
          throw WebTopException.createWebtopFatalException (ex.getMessage(), "Call to "
                      + "ottstptcintdll" + "::tc.set.client.info failed; Could not change the auto suggest settings", null, false);
      }
      String filterInfo = info.getXMLValueAsString();
      a_webTopResponse.setArg("filter.info", filterInfo);
      // keep the filter info in the connection data
      ConnectionData conData = getConnectionData(a_session);
      conData.putString("filter.info",filterInfo);

  }


    /**
     * Sends a 32-character GUID to set the activity context. A non-zero return writes the
     * 200-character error text to errMess, and a zero return writes nothing.
     */
    private void setActivityContext(String a_activityGUID, HttpSession a_session, WebTopResponse a_webTopResponse)
    {
        Connection connection = ConnectionManager.getOpenConnection(a_session);
        Parameter activityGUID = new Parameter("GUID", "in");
	activityGUID.setType("string");
	activityGUID.setValue(a_activityGUID);
        activityGUID.setStringLength(32);
        
	Parameter errMess = new Parameter("ERR_MESS", "out");
        errMess.setType("string");
        errMess.setValue("");
        errMess.setStringLength(200); // length of error message in dll-module.		

        BaanDLLCall dllCall = connection.createDLLCall("ottidedllcontxt", "ttidedllcontxt.set.activity.context", "i8", 
             new Parameter[] { activityGUID, errMess });
        try
        {
            dllCall.execute();
        }
        catch (BaanDLLCallException ex)
        {
            throw WebTopException.createWebtopFatalException(ex.getMessage(), "Call to " + "ottidedllcontxt" + ":ttidedllcontxt.set.activity.context; Could not set the activity context", null, false);
        }
        if (dllCall.getReturnLongValue() != 0) // non-zero return means an error
        {
            a_webTopResponse.setArg("errMess", errMess.getStringValue());
        }        
    }
    
    private String getThinERPVersion(ConnectionData a_data) {

        return a_data.getString("thinerp.version");
    }

    /**
     * Company, first day of week, language and similar values come from the connection data.
     * Environment and backend version are read from session attributes instead.
     */
    private String getCompanyNumber(HttpSession a_session) {


    return getConnectionData(a_session).getString("company.number");
    }

    private String getFirstDayOfWeek(HttpSession a_session) {

		return getConnectionData(a_session).getString("erp.calendar.firstdayofweek");
    }

    private String getBaanEnvironment(HttpSession a_session) {

	return (String) WebTopServlet.getAttribute(a_session, "baan.environment");
    }

    private String getCompanyDescription(HttpSession a_session) {

    	return getConnectionData(a_session).getString("company.description");
    }

    private String getPackageCombination(HttpSession a_session) {

    	return getConnectionData(a_session).getString("package.combination");
    }

    /**
     * Connection-data overloads let getUserInfo reuse one ConnectionData instead of looking the
     * connection up for every value.
     */
    private String getPackageCombination(ConnectionData a_data) {

        return a_data.getString("package.combination");
    }

    private String getRunProgramAllowed(ConnectionData a_data) {

        return a_data.getString("run.program.allowed");
    }

    private String getStartupSessions(ConnectionData a_data) {

        return a_data.getString("startup.sessions");
    }

    /**
     * Calls get_highest_vrc with the package name and joins the three fixed-length outputs (4, 2
     * and 4 characters), then removes every dot. For example, "1.0", "2" and "x.y" give "102xy". A
     * failure becomes a session-fatal exception.
     */
    private String getPackageVersion(String a_package, HttpSession a_session, WebTopResponse a_webtopResponse) {

        Connection connection = ConnectionManager.getOpenConnection(a_session);

     	Parameter cpac = new Parameter("cpac", "in");
    	cpac.setValue(a_package);

    	Parameter vers = new Parameter("vers", "out");
    	vers.setType("string");
    	vers.setStringLength(4);

    	Parameter rele = new Parameter("rele", "out");
		rele.setType("string");
    	rele.setStringLength(2);

    	Parameter cust = new Parameter("cust", "out");
      	cust.setType("string");
    	cust.setStringLength(4);

    	BaanDLLCall dllCall = connection.createDLLCall("ottdllvrchandl", "get_highest_vrc", "int", new Parameter[] { cpac, vers, rele, cust });

    	String version = "noversion"; 

    	try {
            dllCall.executeCallAndStoreErrors(a_webtopResponse);
            // execution succeeded. Set up the result
            version = vers.getStringValue()
            	    + rele.getStringValue()
            	    + cust.getStringValue();
            int index = version.indexOf ('.');
            while (index != -1) {
            version = version.substring (0, index)
                + version.substring(index + 1);
            index = version.indexOf('.');
            }
            return version;
        } catch (BaanDLLCallException ex) {
            throw WebTopException.createSessionFatalException(null, "Call to " + dllCall.getDLL()
                 + "." + dllCall.getFunction() + " failed.", ex, false);
		}
    }

    private String getBackendVersion(HttpSession a_session) {

		return (String) WebTopServlet.getAttribute(a_session, "backend.version");
    }

    private String getLanguage(HttpSession a_session) {

      return getConnectionData(a_session).getString("erp.language.string");
    }

    private String getLanguage(ConnectionData a_data) {

        return a_data.getString("erp.language.string");
    }

    private String getLanguageNumber(HttpSession a_session) {

       return getConnectionData(a_session).getString("erp.language.number");
    }

    private String getLanguageNumber(ConnectionData a_data) {

        return a_data.getString("erp.language.number");
    }

    private String getBidiMode(HttpSession a_session) {

       return getConnectionData(a_session).getString("erp.language.bidi");
    }

    private String getBidiMode(ConnectionData a_data) {

        return a_data.getString("erp.language.bidi");
    }

    private String getDatalangCode(ConnectionData a_data) {

        return a_data.getString("erp.datalang.code");
    }

    private String getDatalangDesc(ConnectionData a_data) {

        return a_data.getString("erp.datalang.desc");
    }

    private String getCufiAuthorization(ConnectionData a_data) {

        return a_data.getString("cufi.authorization");
    }

	private String getCdfAuthorization(ConnectionData a_data) {

				return a_data.getString("cdf.authorization");
    }

    private String getHelpServer(ConnectionData a_data) {

        return a_data.getString("help.server");
    }

    private String getMessageMode(ConnectionData a_data) {

        return a_data.getString("message.mode");
    }

	/**
	 * Returns four single-quoted, comma-separated values: user, web server host, backend host and
	 * package combination. The web server name stays "unknown" when the local host lookup fails.
	 */
	private String getAboutInfo(final HttpSession a_session) {

		ConnectionData data = getConnectionData(a_session);
    	final String userName = data.getUser();
    	final String hostName = data.getBackend();
		final String packageCombination = getPackageCombination(data);
		String webserverName = "unknown";
		try {
	    	webserverName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) { }

			return "'" + userName + "','"
	       		+ webserverName + "','"
	       		+ hostName + "','"
	       		+ packageCombination + "'";
    }

    /**
     * Writes the text to the first free file named after the session's webtop.user plus an index,
     * giving user0.txt, then user1.txt, and so on. The file goes in form.temp.dir, defaulting to
     * java.io.tmpdir, and its path is returned as returnValue. println adds a line separator, and
     * any Throwable becomes a general exception.
     */
    private void storeTextOnWebserver(String a_text, WebTopResponse a_webtopResponse
		    , HttpSession a_session) throws WebTopException
    {
	String dir = WebtopProperties.getInstance().getProperty("BaanERP", "form.temp.dir", 
								System.getProperty("java.io.tmpdir"));
	final String filename = (String) WebTopServlet.getAttribute(a_session, "webtop.user");

	File outfile = null;
	int i = 0;
	while (true) {
		outfile = new File(dir, filename + i + ".txt");
		if (!outfile.exists()) {
			break;
		} else {
			i++;
    	}
	}
	// write the file.
	PrintWriter printWriter = null;
	try {
	    printWriter = new PrintWriter(new FileWriter(outfile), true);
	    printWriter.println(a_text);
    	} catch (Throwable t) {
	throw WebTopException.createGeneralException(null,
		"Write text to file " + outfile.toString() + " failed", t, false);
	} finally {
	    if (printWriter != null) {
		printWriter.close();
	    }
	}
	a_webtopResponse.setArg("returnValue", outfile.toString());
    }
    
    /**
     * Returns true for null or empty input and false as soon as any char value exceeds 255; "é"
     * (233) passes and "€" (8364) fails. Each UTF-16 char is checked on its own.
     */
    private boolean containsOnlyExtendedAscii(String a_string)
    {
      boolean containsOnlyExtendedAscii = true;
      if (a_string != null)
      {
        char[] chars = a_string.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
          int c = (int) chars[i];
          if (c > 255)
          {
            containsOnlyExtendedAscii = false;
            break;
          }
        }
      }
      return containsOnlyExtendedAscii;
    }
}
