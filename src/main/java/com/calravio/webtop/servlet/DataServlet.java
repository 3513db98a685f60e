package com.calravio.webtop.servlet;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.util.VersionInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Abstract Servlet handling form field data and business logic calls to the backend.
 * The actual backend operation is performed in subclasses.
 *
 */

public abstract class DataServlet extends WebTopServlet
{
  private static final Logger LOG = Logger.getLogger(DataServlet.class);

  //---------------------------------------------------------------------
  //HttpServlet implementation
  //---------------------------------------------------------------------
  public void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
  {
    HttpSession session = req.getSession();
    WebTopResponse response = new WebTopResponse();

    String methodName = req.getParameter("method");
    LOG.debug("doPost() starts handling request for method: " + methodName);

    // Every request must carry a method parameter.
    if (methodName == null)
    {
      throw WebTopException.createWebtopFatalException(null, 
                                         "HTTP request doesn't contain \"method\" parameter", null, false);
    }
    // Handle getFormFieldData method

    if (methodName.equalsIgnoreCase("getFormFieldData"))
    {
      String info = getInfoForDataCall(req);
      // Because of operator precedence, the message is passed only when contract checking is on
      // and info is null; otherwise null is passed.
      Contract.check( !Contract.isOff() && 
        info == null ? "DataServlet.doPost(): expected a valid callInfo parameter in request" : null);
      response.setArg("callResult", getFormFieldData(info, session, response));

      // Pass linkSessionCode back.
      if( req.getAttribute("linkSessionCode") != null)
        response.setArg("linkSessionCode", (String)req.getAttribute("linkSessionCode"));
    }

    else if (methodName.equalsIgnoreCase("callBusinessLogic"))
    {
      String info = getInfoForLogicCall(req);
      Contract.check( !Contract.isOff() && 
        info == null ? "DataServlet.doPost(): expected a valid callInfo parameter in request" : null);
      response.setArg("callResult", callBusinessLogic(info, session, response));

    }

    else if (methodName.equalsIgnoreCase("getVersionInfo"))
    {
      response.setArg("versionInfo", getVersionInfo());
    }

    else
    {
      // The default implementation throws, so subclasses must override it to accept extra methods.
      // When it throws, no response is sent.
      handleBackendSpecificMethod(req, response);
    }

    response.send(res);

    LOG.debug("doPost() finished handling request for method "+methodName);
  }

  //---------------------------------------------------------------------
  //Public abstract methods
  //---------------------------------------------------------------------
  /**
   * Gets form field data from the backend.
   *
   * @param   callInfo           a string holding information for this method call
   * @param   session            The session object.
   * @param   transactionObject  A transient structure that can be used to keep information 
   * @return  the call result
   */
  protected abstract String getFormFieldData(String callInfo,
                                             HttpSession session, WebTopResponse transactionObject)
    throws ServletException;


  /**
   * Executes a business logic function in the backend.
   *
   * @param   info      a string holding information for this method call
   * @param   session   The session object.
   * @param   transactionObject  A transient structure that can be used to keep information 
   * @return  the call result
   * @throws  ServletException   Thrown if the call cannot be handled.
   */
  protected abstract String callBusinessLogic(String info, HttpSession session,
                                              WebTopResponse transactionObject) throws ServletException;

  //---------------------------------------------------------------------
  //Protected methods
  //---------------------------------------------------------------------
  /**
   * returns a string containing an info identifying the subject
   * for 'getFormFieldData' call.
   * subclasses must overide this method if parameter other than 'callInfo' holds this information
   */

  protected String getInfoForDataCall(HttpServletRequest req)
  {
    // Defaults to the callInfo parameter; a missing parameter yields null.
    return req.getParameter("callInfo");
  }

  /**
   * returns a string containing an info identifying the subject for
   * 'callBusinessLogic' call.
   * subclasses must overide this method if parameter other than 'callInfo' holds this information
   */

  protected String getInfoForLogicCall(HttpServletRequest req)
  {
    return req.getParameter("callInfo");
  }

  /**
   * handles backend specific methods
   */

  protected void handleBackendSpecificMethod(HttpServletRequest req,
                                             WebTopResponse transactionObject)
  {
    String methodName = req.getParameter("method");
    throw WebTopException.createWebtopFatalException(null, 
      "HTTP request posted for unknown method \"" + methodName + "\"", null, false);
  }

  private String getVersionInfo()
  {
    StringBuffer buf = new StringBuffer();
    // Produces a quoted pair, e.g. version 1.2 and build 34 give "'1.2','34'".
    buf.append("'").append(VersionInfo.getVersion()).append("','");
    buf.append(VersionInfo.getBuildNumber()).append("'");
    return buf.toString();
  }
}
