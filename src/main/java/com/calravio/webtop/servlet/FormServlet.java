/*
 * Runs form pipeline actions for the backend named by the backend parameter, taking both the
 * pipeline and the session properties from that backend in WebtopProperties, with the pipeline
 * given the applets and web root directories. convert regenerates the form, check reports uptodate
 * or outdated, and delete removes a compiled class under applets. The result is written to the
 * response as plain text, and a WebTopException is rethrown wrapped in a ServletException, with
 * extra logging when the form was not found.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class FormServlet extends AbstractFormServlet
{
  private static final Category LOG = Category.getInstance(FormServlet.class);
  
  public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException 
  {
    String action = request.getParameter( "action" );
    String sessionCode = request.getParameter( "sessionid" );
    String type = request.getParameter( "sessiontype" );
    String backendId = request.getParameter( "backend" );
    // An empty sessiontype is treated the same as an absent one.
    if(type.equals(""))
      type = null;
    String lang = request.getParameter( "lang" );
    // lang only appears in the convert log message.
    if(lang == null)
      lang = getDefaultLanguageCode();

    IRuntimeSessionPipeLine pipeLine;
    try {
      // Stays null for get and delete, so String.valueOf writes the text null for them.
      String result = null;
      pipeLine = getSessionPipeLine(request, backendId,
              getServletContext().getRealPath("/applets"), getServletContext().getRealPath("/"));
      pipeLine.setKeepSource(WebtopProperties.getInstance().getFormKeepSource());
      
      if (action.equals( "get" ))
      {
        System.err.println("Received \"get\" action");
      }
      else if (action.equals( "convert" ))
      {
        LOG.debug("Received request to convert " + sessionCode + type + " for language " + lang );
        ISessionProperties props = getSessionProperties(request, backendId);
        pipeLine.convert(props);
        result = "true";
      }
      else if(action.equals("check"))
      {
        if(pipeLine.isUpToDate(getSessionProperties(request, backendId)))
          result = "uptodate";
        else
          result = "outdated";
      }
      else if(action.equals("delete"))
      {
        String className = request.getParameter("classname");
        if(className != null && !className.equals(""))
        {
        
        String rootDir = getServletContext().getRealPath("applets");
        if(!rootDir.endsWith(File.separator))
          rootDir += File.separator;
        // A dotted class name maps to a path, e.g. com.x.Form becomes applets/com/x/Form.class
        // under the real applets directory.
        String classFileName = rootDir + className.replace('.',File.separatorChar) + ".class";
        File classFile = new File(classFileName);
        // The canonical-path check keeps names containing .. segments or links from deleting files
        // outside applets.
        if (isInside(new File(rootDir), classFile))
          classFile.delete();
        }        
      }
      
      response.getOutputStream().print(String.valueOf(result));

    }
    catch (WebTopException wte) {
      String messageId =  wte.getMessageId();
      if ( messageId != null && messageId.equals("session.form.not.found") ) 
      {
        wte.printStackTrace();
        wte.addLoggingInfo(new StringBuffer().append("sessionCode ").append(sessionCode).toString());
      }
      throw new ServletException( wte );
    }
  }
  
  public String getDefaultLanguageCode() {
    return "2";
  }

  /**
   * Compares canonical paths after adding a trailing separator to the base, so
   * /web/applets2/A.class is not counted as inside /web/applets, and the base directory itself is
   * not inside either.
   */
  private static boolean isInside(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    return file.getCanonicalPath().startsWith(basePath);
  }
  
  private IRuntimeSessionPipeLine getSessionPipeLine(HttpServletRequest request, String backendId,
          String appletDir, String runtimeDir) 
  {
    WebtopProperties props = WebtopProperties.getInstance();
    return props.getBackend(backendId).getSessionPipeLine(request, appletDir, runtimeDir);
  }

  private ISessionProperties getSessionProperties(HttpServletRequest request, String backendId) {
    WebtopProperties props = WebtopProperties.getInstance();
    ISessionProperties sessionProps = props.getBackend(backendId).getSessionProperties(request);
    return sessionProps;
  }
}
