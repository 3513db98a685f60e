/*
 * Renders an HTML table that lists the root log4j logger and then each logger LogManager currently
 * knows, each with its level as a syslog-style number. The page is written in one pass to the
 * response writer. Any exception stops output where it is, so the client may get a cut-off table
 * while the error goes to this class's own logger.
 */
package com.calravio.webtop.servlet.admin;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LogAdminServlet extends HttpServlet {
    private static Logger LOG = Logger.getLogger(LogAdminServlet.class);

    public LogAdminServlet()
    {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        try {
            Logger rootLogger; int highest; PrintWriter out = response.getWriter();
            response.setContentType("text/html");
            out.println("<HTML><HEAD><TITLE>Logging settings</TITLE></HEAD><BODY oncontextmenu='return false'>");
            out.println("<H2>Logging settings</H2>");
            out.println("<TABLE><TR><TH>Category</TH><TH>Priority</TH></TR>");
            rootLogger = Logger.getRootLogger();
            // The root row uses the level set on the root logger, while later rows use the
            // effective level, which is inherited from the nearest ancestor that has a level set.
            highest = rootLogger.getLevel().getSyslogEquivalent();
            out.println("<TR><TD>" + rootLogger.getName() + "</TD><TD>" + highest + "</TD></TR>");
            Enumeration loggers = LogManager.getCurrentLoggers();
            while (loggers.hasMoreElements()) {
                Logger logger = (Logger) loggers.nextElement();
                highest = logger.getEffectiveLevel().getSyslogEquivalent();
                out.println("<TR><TD>" + logger.getName() + "</TD><TD>" + highest + "</TD></TR>");
            }
            out.println("</TABLE></BODY></HTML>");
        } catch (Exception exception) {
            LOG.error("couldn't get all categories", exception);
        }
    }
}
