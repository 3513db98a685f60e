/*
 * Routes GET and POST requests to a physical servlet looked up in WebtopProperties from the target
 * and service parameters. A request missing either parameter, or naming DispatchServlet as its
 * service, is not forwarded: a "ping" method is accepted and only logged when no session exists,
 * while anything else logs an error. Unless the "DispatchServlet.checkLogin" property is "false",
 * a session id is derived by checkLogin. That id is stored as the "session.id" request attribute
 * before forwarding. init also hands the ServletConfig to WebtopUtils for use elsewhere.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.ExceptionUtil;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class DispatchServlet extends WebTopServlet
{
   private static Logger LOG = Logger.getLogger(DispatchServlet.class);
   
   //performs a 'dispatching' operation.
   public final void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
	   handleDoGetAndPost(req, res);
   }
   
   public final void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
   {
	   handleDoGetAndPost(req, res);
   }
   
   // handles the 'dispatching' operation for both GET and POST.
   public final void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
       String target = req.getParameter("target");
       String service = req.getParameter("service");
       
       // A service equal to "DispatchServlet", ignoring case, is handled like a missing parameter
       // and never forwarded.
       if (target == null  || service == null  || "DispatchServlet".equalsIgnoreCase(service))
       {
           String method = req.getParameter("method");
           
           if (method == null || !method.equalsIgnoreCase("ping"))
           {
               LOG.error(this.getClass().getName() + ": Invalid request (target and/or service are not specified!");
           }
           else
           {
        	   // getSession(false) creates no session, so a ping for a missing session is only
        	   // logged.
        	   HttpSession session = req.getSession(false); 
               if (session == null) 
                   LOG.info("'ping' received for non-existing session; remote host = " + req.getRemoteHost());
           }
           return;
       }
       if (LOG.isDebugEnabled())
       {
          LOG.debug("target="+target);
           LOG.debug("service="+service);
       }

       String sessionId = null;
       WebtopProperties renaissanceProperties = WebtopProperties.getInstance();
       // Defaults to "true"; only "false", in any case, turns the check off, and any other value
       // keeps it on.
       String checkLogin = renaissanceProperties.getProperty("Servlets", "DispatchServlet.checkLogin", "true");
       
       if(!checkLogin.equalsIgnoreCase("false"))
       {
           try
           {
               // As shown, checkLogin yields "webtop." plus the target, e.g. target "mail" gives
               // "webtop.mail".
               sessionId = checkLogin(req, res);
           }
           catch(Exception ex)
           {
               LOG.error("-- SILENT LOGIN EXCEPTION --", ex);
               // On failure the client gets an error response carrying the stack trace, and the
               // request is not forwarded.
               sendError(res, "error.exception", ExceptionUtil.stackTraceFor(ex), "");
               return;
           }
       }
       else
       {
           LOG.info("*** DispatchServlet - Login Check Disable! ***");
           // With the check off, every request carries the fixed session id "webtop".
           sessionId = "webtop";
       }
    
       String physicalServlet = renaissanceProperties.getPhysicalServlet(target, service);
       if(sessionId != null)
           req.setAttribute("session.id", sessionId);
       // Forwards with the same request and response, so the target servlet also sees the
       // "session.id" attribute.
       forward(req, res, physicalServlet);
   }
   
   public final String checkLogin(HttpServletRequest req, HttpServletResponse res)
   {
       String target = req.getParameter("target");
       return "webtop."+target;
   }
   
   // run once
    public void init(ServletConfig config) throws ServletException
   {
       super.init(config);
       // Stores the config in WebtopUtils so other code can reach it without a servlet reference.
       WebtopUtils.setServletConfig(config);
   }
}
