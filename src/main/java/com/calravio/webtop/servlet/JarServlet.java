/*
 * Serves files from the applets directory, mostly JAR archives, and answers freshness checks. A
 * request with method isUptoDate compares a file's modification time with a client-supplied value
 * and replies TRUE or FALSE in a WebTopResponse. Other requests map the last URI segment to a file
 * in applets, prefer a .pack.gz or .gz variant when the request is a JAR and the client accepts
 * that encoding, honour If-Modified-Since, and stream the chosen file with matching headers.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.WebTopResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JarServlet extends WebTopServlet {
    
    private static final String JNLP_MIME_TYPE = "application/x-java-jnlp-file";
    private static final String JAR_MIME_TYPE = "application/x-java-archive";
    private static final String PACK200_MIME_TYPE = "application/x-java-pack200";    
    public static final String ACCEPT_ENCODING = "accept-encoding";
    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_ENCODING = "content-encoding";
    public static final String GZIP_ENCODING = "gzip";
    public static final String PACK200_GZIP_ENCODING = "pack200-gzip";
    
    private void sendHtml(HttpServletResponse response, String title) throws IOException {
      PrintWriter writer = response.getWriter();
      writer.println("<html>");
      writer.println("<head>");
      writer.println("<title>ContentType</title>");
      writer.println("</head>");
      writer.println("<body>");
      writer.println(title);
      writer.println("</body>");
      writer.println("</html>");
    }
    
    /**
     * Copies in 8 KB chunks until read returns no more bytes, then closes both streams, so the
     * response output cannot be written afterwards.
     */
    private void sendOut(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int r = in.read(buf);
        while (r > 0) {
            out.write(buf, 0, r);
            r = in.read(buf);
        }
        out.close();
        in.close();
    }
    
    /**
     * A prefix test on canonical paths in which the base itself also counts as inside; the added
     * separator stops /root/applets2 from matching /root/applets.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return filePath.startsWith(basePath);
    }
    
    /**
     * Only logs a missing file; callers decide what to do with the false result.
     */
    boolean checkIfFileExists(String fileName, HttpServletResponse response) {
      File fileObject =  new File(fileName);
      if (!fileObject.exists()) {
        getServletContext().log( "File not found " + fileName );
        // no 404 is sent here; callers fall back to the uncompressed file
        return false;
        
      }
      return true;
    }
    
    public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      handleDoGetAndPost(request, response);
    }
    
    /**
     * @see com.calravio.webtop.servlet.WebTopServlet#handleDoGet(HttpServletRequest, HttpServletResponse)
     */
    public void handleDoGet (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      handleDoGetAndPost(request, response);
    }
    
    public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      String metho = request.getParameter("method");
      // Check if the request is for an update date check.
      if(metho != null && metho.equalsIgnoreCase("isUptoDate")) {
        
        String returnValue = "";
        
        WebTopResponse wfcResponse = new WebTopResponse();
        
        String filename = request.getParameter("filename"); // abresourcebundle.jar.CONTENT
        String directoryname = request.getParameter("dirname"); // applets
        String lastModifiedTime = request.getParameter("lastmodified");
        
        // Starts as TRUE and turns to FALSE when the file is outside the allowed area, missing, or
        // newer than the client's copy.
        String returnType = "<![CDATA[TRUE]]>";        

        String dirPath = getServletContext().getRealPath(directoryname);
        String rootPath = getServletContext().getRealPath("/");
        String theFilename = dirPath + File.separator + filename;
        // dirname must resolve inside the web root and filename inside that directory, which stops
        // .. segments from escaping either one.
        boolean inside = dirPath != null && rootPath != null
            && isInside(new File(rootPath), new File(dirPath))
            && isInside(new File(dirPath), new File(theFilename));
        
        if(inside && checkIfFileExists(theFilename, response)) {
          File file = new File(theFilename);
          // Truncated to whole seconds, so a file stamped 1700 ms compares as 1000 and counts as
          // current against a client value of 1000.
          long fileSeconds = file.lastModified()/1000*1000;
          // Parsed as milliseconds since the epoch, matching File.lastModified.
          long timeSeconds = Long.parseLong(lastModifiedTime);
          if(fileSeconds > timeSeconds) {
            returnType = "<![CDATA[FALSE]]>";
          }
        }
        else {
          returnType = "<![CDATA[FALSE]]>";
        }
        wfcResponse.setArg("returnValue", returnType);
        wfcResponse.send(response);
        return;
      }
      
      String acceptEncoding = request.getHeader(ACCEPT_ENCODING);
      String contentType = request.getContentType();
      String uri = request.getRequestURI();
      // cut off folder name
      int slashPos = uri.lastIndexOf("/");
      // add applets folder to webcontext
      String appletPath = "/applets" + uri.substring(slashPos);
      String outFile = appletPath;
      // find the real path
      String filename = getServletContext().getRealPath("applets") + File.separator+uri.substring(slashPos + 1);
      ServletContext ctx = getServletContext();
      if (filename == null) {
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
      } else {
          
          boolean useCompressed = false;
          String contentEncoding = null;
          // check if it is an jar
          if (acceptEncoding != null && contentType != null && contentType.compareTo(JAR_MIME_TYPE) == 0) {
            // check if browser can accept pack200-gzip files
            if (acceptEncoding.toLowerCase().indexOf(PACK200_GZIP_ENCODING) > -1) {
              contentEncoding = PACK200_GZIP_ENCODING;
              // check if the pack file exists
              useCompressed = checkIfFileExists(filename.concat(".pack.gz"), response);
              if(useCompressed) {
                filename = filename.concat(".pack.gz");
                outFile = outFile.concat(".pack.gz");
              }
            }
            
            // check if browser accepts regular gzip && we didn't find a pack200 file
            if (!useCompressed && acceptEncoding.toLowerCase().indexOf(GZIP_ENCODING) > -1) {
              contentEncoding = GZIP_ENCODING;
              // check if gzip file exists
              useCompressed = checkIfFileExists(filename.concat(".gz"), response);
              if(useCompressed) {
                filename = filename.concat(".gz");
                outFile = outFile.concat(".gz");
              }
            }
          }
          // If we didn't find a compressed file send out uncompressed
          if (!useCompressed) {
                // Clearing the encoding keeps a plain file from being labelled as compressed.
                contentEncoding = null;
                ctx.log("content-encoding=null");
                checkIfFileExists(filename, response);

          }
          File f = new File(filename);
          
          // getDateHeader returns -1 when the header is absent, so any file with a real timestamp
          // is sent; the timestamp is cut to seconds because HTTP dates carry no milliseconds.
          long ifModSince = request.getDateHeader("If-Modified-Since");
          long ts = (f.lastModified()/1000*1000);
          if (ts <= ifModSince) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
          } else {
            
            String cl = Long.toString(f.length());
            // Length and Last-Modified come from the chosen file, compressed or not, so they match
            // the bytes streamed from outFile.
            response.setContentLength(Integer.parseInt(cl));

            response.setDateHeader("Last-Modified", f.lastModified());
            response.setHeader(CONTENT_ENCODING, contentEncoding);
            ctx.log ("content-encoding=" + contentEncoding + " : outFile=" + outFile);

            // The MIME type is looked up from the uncompressed name, so a .jar.gz body is still
            // labelled with the JAR type while Content-Encoding describes the compression.
            if (ctx.getMimeType(appletPath) != null) {
                response.setContentType(ctx.getMimeType(appletPath));
            }
            
            InputStream in = ctx.getResourceAsStream(outFile);
            ServletOutputStream out = response.getOutputStream();
            if (in != null) {
                try {
                    sendOut(in, out);
                } catch (IOException ioe) {
                    // A client that disconnects mid-transfer is only logged and ends the request;
                    // other I/O errors propagate.
                    if ("Broken pipe".equals(ioe.getMessage())) {
                        ctx.log("Broken Pipe while writing");
                        return;
                    } else {
                        throw ioe;
                    }
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } 
          }
      }
    }
}
