/*
 * Renders an HTML diagnostics page about the Webtop installation and its servlet container.
 * showGeneralInfo writes the page head and the header from getHeader, then four tables in a fixed
 * order. These are build info from VersionInfo; framework and logging settings from
 * WebtopProperties, Log4jProperties and the root logger; container details from the ServletContext
 * passed to the constructor; and the sorted Java system properties. The server name is static
 * state set through setServerName and shared by every instance.
 */
package com.calravio.webtop.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.DateUtil;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Diagnostic
{
    /**
     * Null until setServerName runs; getHeader then prints the text null in its place.
     */
    private static String s_serverName;
    private WebtopProperties m_webtopProperties;
    private ServletContext m_servletContext;
    
    // Constructor
    public Diagnostic(ServletContext servletContext)
    {
        m_servletContext = servletContext;
        // The properties singleton is fetched once here and reused for the writability check and
        // for every value in the framework table.
        m_webtopProperties = WebtopProperties.getInstance();
    }

    public static void setServerName(String serverName)
    {
        s_serverName = StringUtil.normalize(serverName);
    }
    
    /**
     * Returns a two-row HTML table: server name and build, date and time on top, and subTitle in
     * large type below. Date and time use the default locale and time zone, taken at the moment of
     * the call.
     */
    public static String getHeader(String subTitle)
    {
        StringBuffer html = new StringBuffer();

        html.append("<TABLE width='100%'><TR valign=top>");
        html.append("<TD><B><FONT SIZE=2 FACE='Arial'>Server name: " + s_serverName + "</FONT></B></TD>");

        //get current date time with Date()
        Date date = new Date();
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        DateFormat df2 = DateFormat.getDateInstance();

        html.append("<TD align=right><B><FONT SIZE=2 FACE='Arial'>Webtop build: ");
        html.append(VersionInfo.getBuildNumber());
        html.append("<BR>Current date: ");
        html.append(df2.format(date));
        html.append("<BR>Current time: ");
        html.append(df.format(date));
        html.append("</FONT><B></TD>");

        html.append("</TR>");
        html.append("<TR valign=bottom><TD colspan=2><B><FONT SIZE=5 FACE='Arial'>" + subTitle + "</FONT></B><HR></TD></TR>");
        html.append("</TABLE>");

        return(html.toString());
    }
    

    public void showGeneralInfo(String servletPath, PrintWriter out, int sessionTimeout)
    {
        // The container prefix is the part of the path before /servlet, so
        // /mywebtop/servlet/Diagnostic gives /mywebtop; a path that begins with /servlet gives
        // /webtop.
        int posService = servletPath.indexOf("/servlet");
        String webTopServer = "";
        if (posService == 0)
            webTopServer = "/webtop";
        else
            webTopServer = servletPath.substring(0, posService);
        
        out.println("<HTML><HEAD><TITLE>Webtop / Servlet container diagnostics</TITLE></HEAD>");
        // The prefix comes from the request path, so it is HTML-attribute encoded before it goes
        // into the stylesheet link.
        out.println("<link rel='stylesheet' type='text/css' href='" + StringUtils.encodeHtmlAttribute(webTopServer) + "/stylesheets/ssa/admin.css'>");
        out.println("<BODY class='BODY' oncontextmenu='return false' topmargin=5>");
        out.println(getHeader("Webtop / Servlet container diagnostics"));
        
        // The order of these calls is the order of the sections on the page.
        printWebtopVersion(out);
        printWebtopProperties(servletPath, out);
        printWebserverVersion(out, sessionTimeout); 
        printSystemProperties(out); 
        
        out.println("</BODY><HTML>");
        // Flushing pushes the whole page out through the caller's writer; the writer is not closed
        // here.
        out.flush();
    } 

    
    private void printWebtopVersion(PrintWriter out)
    {
        // Get the build date and time of the backend.

        String buildDate = VersionInfo.getBuildDate();
        String buildTime = VersionInfo.getBuildTime();
        String buildNumber = VersionInfo.getBuildNumber();
        String version = VersionInfo.getVersion();
        String formgeneratorversion = VersionInfo.getFormGeneratorVersion();
        
        out.println("<H2 CLASS='clsAdminLabel'>Webtop build info</H2>");
        out.println("<TABLE Border=\"2\" WIDTH=\"100%\">");  
        out.println("<TR><TD>Webtop version</TD><TD>" + version + "</TD><TR>");
        out.println("<TR><TD>Form Generator version</TD><TD>" + formgeneratorversion + "</TD><TR>");
        out.println("<TR><TD>Build number</TD><TD>" + buildNumber + "</TD><TR>");
        out.println("<TR><TD>Build date</TD><TD>" + buildDate + "</TD><TR>");
        out.println("<TR><TD>Build time</TD><TD>" + buildTime + "</TD><TR>");
        out.println("</TABLE>");
        out.println("<HR>");
    }

    
    private void printWebtopProperties(String servletPath, PrintWriter out)
    {
        Log4jProperties logProperties = Log4jProperties.getInstance();
        Logger rootLogger = Logger.getRootLogger();

        out.println("<H2 CLASS='clsAdminLabel'>Webtop framework properties</H2>");
        out.println("<TABLE Border=\"2\" WIDTH=\"100%\">");
        
        String directory;
        String warning = "";
        
        // A red warning row comes before the configuration file row only when WebtopProperties
        // reports the file as not writable.
        if (!m_webtopProperties.isWritable()) 
        {
            out.println("<TR><TD COLSPAN=2><FONT color=red>WARNING: " + WebtopUtils.getWebtopConfigPath() + "WebtopProperties.xml is not writable for the Servlet container</FONT></TD></TR>");
        }
        
        out.println("<TR><TD>Configuration file</TD><TD>" + WebtopUtils.getWebtopConfigPath() + "WebtopProperties.xml</TD></TR>");
        out.println("<TR><TD>Login Authenticator</TD><TD>" + m_webtopProperties.getLoginAuthenticator() + "</TD></TR>");
        out.println("<TR><TD>Login Authorizer</TD><TD>" + m_webtopProperties.getLoginAuthorizer() + "</TD></TR>");
        directory = m_webtopProperties.getUserContextDirectory();
        // Both checks run on the same path, and the writable check comes second, so when both fail
        // only the not-writable text is shown. A missing directory fails both checks.
        File f = new File(directory);
        if (!f.isDirectory())
            warning = " (warning: this is not a directory!)";
        if (!f.canWrite())
            warning = " (warning: this directory is not writable!)";
        out.println("<TR><TD>User profile directory</TD><TD>" + directory + "<FONT color=red>" + warning  + "</FONT></TD></TR>");
        out.println("<TR><TD>Log configuration file</TD><TD>" + logProperties.getConfigFile() + "</TD></TR>");
        out.println("<TR><TD>Main log file</TD><TD>" + logProperties.getMainLogFile() + "</TD></TR>");
        Level level = rootLogger.getLevel();
        out.println("<TR><TD>Log root level</TD><TD>" + level.toString()+ "</TD></TR>");
        
        out.println("</TABLE>");
        out.println("<HR>");
    }

    
    private void printWebserverVersion(PrintWriter out, int sessionTimeOut)
    {
        out.println("<H2 CLASS='clsAdminLabel'>Servlet container identification</H2>");
        out.println("<TABLE Border=\"2\" WIDTH=\"100%\">");
        out.println("<TR><TD>Web server</TD><TD>" + m_servletContext.getServerInfo() + "</TD></TR>");
        out.println("<TR><TD>Servlet API major version</TD><TD>" + m_servletContext.getMajorVersion() + "</TD></TR>");
        out.println("<TR><TD>Servlet API minor version</TD><TD>" + m_servletContext.getMinorVersion() + "</TD></TR>");
        // Timeouts below 1200 are printed in red with a warning; for example 900 is flagged and
        // 1800 is not.
        if (sessionTimeOut < 1200)
            out.println("<TR><TD><FONT color=red>HTTP Session timeout</FONT></TD><TD><FONT color=red>" + sessionTimeOut + " (warning: HTTP Session timeout must be at least 1200 seconds)</FONT></TD></TR>");
        else
            out.println("<TR><TD>HTTP Session timeout</TD><TD>" + sessionTimeOut + "</TD></TR>");
        out.println("<TR><TD>Web server JVM running since</TD><TD>" + getJvmStartDate() + "</TD></TR>");
        out.println("</TABLE>");
        out.println("<HR>");
    }
    
    
    private void printSystemProperties(PrintWriter out)
    {
        out.println("<H2 CLASS='clsAdminLabel'>Java system properties</H2>");
        out.println("<TABLE Border=\"2\" WIDTH=\"100%\">");  
        // Keys are sorted case-insensitively by sortEnumeration, so names that differ only in case
        // sit next to each other.
        Enumeration enumeration = sortEnumeration(System.getProperties().keys());
        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            if (key.startsWith("[") || key.startsWith("bus."))
                continue;
            // Each value is looked up again by key, so a property removed after the keys were
            // copied prints as null.
            String value = System.getProperty(key);
            out.println("<TR><TD>" + key + "</TD><TD>" + value + "</TD></TR>");
        }
        out.println("</TABLE>");
        out.println("<HR>");
    }
    
    
    /**
     * Insertion sort on each element's lowercased toString: each element goes before the first
     * existing one that compares greater, so equal keys keep their input order. For example, b, A,
     * a gives A, a, b: A is placed before b, then a goes after A because it is not less than it.
     * The cost grows with the square of the element count.
     */
    public static Enumeration sortEnumeration(Enumeration e)
    {
        Enumeration result = e;
        try
        {
            Vector v = new Vector();
            while (e.hasMoreElements())
            {
                Object o = e.nextElement();
                int i;
                for (i = 0; i < v.size(); i++)
                    if (o.toString().toLowerCase().compareTo(v.elementAt(i).toString().toLowerCase()) < 0)
                        break;
                v.insertElementAt(o, i);
            }
            result = v.elements();
        }
        catch (Exception ex)
        {  
        }
        // When copying throws, the enumeration passed in is returned as it stands.
        return result;
    }
    
    
    private String getJvmStartDate()
    {
        // The runtime bean's start time is in milliseconds since the epoch, which is what Date
        // takes.
        return(DateUtil.asString(new Date(ManagementFactory.getRuntimeMXBean().getStartTime())));
    }
    
}
