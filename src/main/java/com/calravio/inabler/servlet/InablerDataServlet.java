/*
 * Serves form field data from the Inabler backend to WebTop clients, treating GET and POST the
 * same. The shared handler reads the request parameters, requires a "method" parameter and, for
 * "getFormFieldData", calls getFormFieldData and puts its XML string into the WebTop response as
 * "callResult" before sending it. getFormFieldData turns a parameter table into an InfRequest with
 * XMLRequestBuilder and fills in login, host, port and platform from the current Inabler
 * environment. It then runs the request through an XMLEngine and follows the chain of linked
 * InfResponse objects, gathering their XML.
 */
package com.calravio.inabler.servlet;

import com.infinium.base.Application;
import com.infinium.base.User;
import com.infinium.beans.InfRequest;
import com.infinium.beans.InfResponse;
import com.infinium.xml.XMLBeanUtils;
import com.infinium.xml.XMLEngine;
import com.infinium.xml.XMLRequestBuilder;
import com.calravio.inabler.server.InablerBackend;
import com.calravio.inabler.server.InablerEnviroment;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.DataServlet;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

/**
 * Delivers form field data from the Inabler backend.
 */
public class InablerDataServlet extends WebTopServlet 
{
    //---
    // Category to log messages.
    //---
    private final static Category LOG = Category.getInstance(DataServlet.class);

    /**
     * Handles a get request.
     *
     * @param a_request The HTTP request.
     * @param a_response The HTTP response.
     * @exception IOException
     * @exception ServletException
     */
    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException, ServletException {
        handleDoGetAndPost(a_request, a_response);
    }

    /**
     * Handles a post request.
     *
     * @param a_request The HTTP request.
     * @param a_response The HTTP response.
     * @exception IOException
     * @exception ServletException
     */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response)
        throws ServletException, IOException {
        handleDoGetAndPost(a_request, a_response);
    }

    /**
     * Performs the servlet's request handling which is in common for get
     * and post requests.
     *
     * @param a_request Servlet request.
     * @param a_response Servlet response.
     * @exception IOException
     * @exception ServletException
     */
    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException, ServletException {
        HttpSession session = a_request.getSession();
        WebTopResponse webtopResponse = new WebTopResponse();
        String method = a_request.getParameter("method");
        // currently only the form field data method is supported
        String formId = a_request.getParameter("sessionCode");
        String format = a_request.getParameter("format");
        String startup = a_request.getParameter("startup");
        String param = a_request.getParameter("param");
        
        LOG.debug("doPost() starts handling request for method: " + method);
        // A missing method parameter ends the request with a fatal WebTopException before anything
        // is written to the response.
        if (method == null) {
            WebTopException ex = WebTopException.createWebtopFatalException(null, "HTTP request doesn't contain \"method\" parameter", null, false);
            throw ex;
        }
        // The method name is matched without regard to case; any other method value still sends
        // the empty WebTopResponse, just without a callResult argument.
        if (method.equalsIgnoreCase("getFormFieldData")) {
            String callResult = "";
            // Startup mode is on only when the parameter is exactly "true"; "TRUE" or a missing
            // parameter both give false.
            callResult = getFormFieldData(formId, session, webtopResponse, "true".equals(startup), param);
            webtopResponse.setArg("callResult", callResult);
        } 
        webtopResponse.send(a_response);
    }
  
  protected String getFormFieldData(String a_formId, HttpSession a_session,
          WebTopResponse a_webtopResponse, boolean startupForm, String a_param)
          throws ServletException {
      String result = "";
      try {
          
          String dataKey = "??";
          InfRequest request = null;
          Hashtable params = new Hashtable();
          Application appl;
          User user = null;
          String sessionId = a_session.getId();
          // The backend registered under "inabler" must be an InablerBackend; any other type
          // raises a ClassCastException, which the catch below turns into a ServletException.
          InablerBackend backend = (InablerBackend) WebtopProperties.getInstance()
                  .getBackend("inabler");
          InablerEnviroment environment = backend
                  .getCurrentEnvironment();
          XMLEngine xmlEngine = new XMLEngine();
          appl = environment;
          params.put("Type", "Write");          
          // A startup form is addressed through the menu source with a path-like Param, e.g.
          // system "S1", version "2" and form "F10" give "S1/2/F10".
          if (startupForm) {
              params.put("SourceID", "menu");
              params.put("Param", environment.getSystem() + "/" + environment.getVersion() + "/" 
                      + a_formId);
          } else {
              // A null, empty or whitespace-only param falls back to the fixed WriteParam "05".
              if (a_param == null || a_param.trim().equals("")) {
                  params.put("WriteParam", "05");
              } else {
                  params.put("WriteParam", a_param);
              }
              params.put("SourceID", a_formId);
          }
          params.put("Encoded", "Yes");
          params.put("proxyId", environment.getId());
          params.put("SessionID", sessionId);
          params.put("AppID", "w3app");
          XMLRequestBuilder builder = new XMLRequestBuilder();
          try {
              request = (InfRequest)builder.buildRequest(params);
          } catch (Exception e) {
              e.printStackTrace();
          }
          // might be null
          user = (User) a_session.getAttribute(User.class.getName());
          if (user != null) {
              request.setLogin(user.getName(), user.getPassword());
          }

          request.addAttribute("_contextPath", environment.getContextPath());
          // The unique id is the session id from its 21st character on, so a 32-character id
          // yields its last 12 characters; an id of fewer than 20 characters throws, which ends up
          // as a ServletException.
          request.setUniqueID(sessionId.substring(20));
          request.setPort(environment.getPort());
          request.setHost(environment.getHost());
          request.setPlatform(environment.getPlatform());
          InfResponse res = new InfResponse();
          // The engine writes its results into res, which becomes the head of the response chain
          // walked below.
          xmlEngine.processInfRequest(request, appl, user, res);
          // The buffer starts with the XML declaration once and is never reset, so each response
          // carrying a "Source" attribute appends its XML after the earlier ones, and result holds
          // the whole text so far; if none has a Source, result stays "".
          StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
          while (res != null) {
              Enumeration en = res.getHeaderNames();
              if (en != null) {
                  String key = null;
                  String value = null;
                  while (en.hasMoreElements()) {
                      key = (String) en.nextElement();
                      value = res.getHeader(key);
                      if (value != null && value.length() > 0) {
                      }
                      
                  }
              }
              if (res.getAttribute("Source") != null) {
                  sb.append(XMLBeanUtils.getXML(res));
                  result = sb.toString();
              }
              // The chain goes on only while the next response's "InfResponse" attribute really is
              // an InfResponse; anything else, or no next response, ends the loop.
              if (res != null && res.getNextResponse() != null) {
                  Object nextResponse = res.getNextResponse().getAttribute("InfResponse");
                  if (nextResponse instanceof InfResponse) {
                      res = (InfResponse)nextResponse;
                  } else {
                      res = null;
                  }
              } else {
                  res = null;
              }
          }
      } catch (Exception e) {
          // Every failure is logged with the form id and rethrown as a ServletException, so
          // callers never get a partial result.
          LOG.error("getFormFieldData() failed for form: " + a_formId, e);
          throw new ServletException("Could not retrieve form field data", e);
      }
      return result;
  }

    /**
     * @see WebTopServlet#callBusinessLogic(String, HttpSession, WebTopResponse)
     */
    protected String callBusinessLogic(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse)
        throws ServletException {
        // Always returns null, whatever call info is passed.
        return null;
    }
}
