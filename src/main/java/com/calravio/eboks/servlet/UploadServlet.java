/*
 * Serves administrative requests over GET and POST, choosing one action by which key appears in
 * the decoded query string. The uploadDocFile action reads a binary request body and writes a file
 * below lcDir. The updateIndex action rebuilds an index for the backend, version and LC that
 * FileUtil derives from lcDir, and getDirs lists LC directories. All output, including errors and
 * stack traces, is written as text to the response through a PrintStream that is handed to
 * LogUtil.startLogging before any action runs.
 */
package com.calravio.eboks.servlet;

import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LogUtil;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadServlet extends EBoksServlet
{

/**
 * Handle get requests.
 */
public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
{
   
   // The true flag tells setConnectionId that this is a GET request; doPost passes false.
   handleDoGetAndPost(req, res, true);

}


public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
{
   
   handleDoGetAndPost(req, res, false);

}


public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException
{
}


/**
 * Retrieve data sent by the client and upload Webtop-content.
 */
public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res, boolean get) throws IOException
{

   WebTopServlet.setConnectionId(this, req, get);

   ServletOutputStream out = res.getOutputStream();
   PrintStream pout = new PrintStream(out);
   LogUtil.startLogging(pout);
   try {

      // Parameters come only from the query string, so the request body stays unread and can be
      // consumed as raw bytes by the upload branch.
      Hashtable nameValues = WebtopServletRequest.getNameValues(
         req.getQueryString(), true /* decode */);

      String lcDir = (String)nameValues.get("lcDir");
      if (nameValues.containsKey("uploadDocFile")) {

         // The request body is read as raw binary data: a length-prefixed
         // path, a length-prefixed password and then the file content.

         // read argument that contains path of file
         InputStream sis = req.getInputStream();
         // Each length prefix is a single byte, so the path and the password can each be at most
         // 255 UTF-8 bytes.
         int pathLength = sis.read();
         byte[] lineBuffer = new byte[pathLength];
         sis.read(lineBuffer);
         String newPath = new String(lineBuffer, "UTF8");

         // read argument that contains the password
         int passwordLength = sis.read();
         lineBuffer = new byte[passwordLength];
         sis.read(lineBuffer);
         String password = new String(lineBuffer, "UTF8");
         String passwordProperty = WebtopProperties.getInstance().getAdminPassword();
         // When no admin password is configured, any supplied password is accepted.
         if (passwordProperty != null &&
             !!!password.equals(passwordProperty)) {
            throw new IOException("error: incorrect password");
         }

         String path = lcDir;
         // Forward slashes are converted so that splitting yields one element per path part, e.g.
         // "docs/en/a.html" becomes [docs, en, a.html].
         newPath = newPath.replace('/',File.separatorChar);
         Vector relativePath = StringUtil.split(newPath, File.separatorChar);
         // Rejects any part equal to "..", e.g. "a/../b".
         if (hasParentReference(relativePath)) {
            throw new IOException("error: invalid path " + newPath);
         }
         // The combined target must also lie inside the help directory once both paths are made
         // canonical, which resolves links and redundant separators.
         if (!new File(path + newPath).getCanonicalFile().toPath().startsWith(
               new File(FileUtil.getHelpDir()).getCanonicalFile().toPath())) {
            throw new IOException("error: invalid path " + path + newPath);
         }
         Enumeration enumeration1 = relativePath.elements();
         String dir = path;
         while (enumeration1.hasMoreElements()) {
            String part = (String)enumeration1.nextElement();
            // The last part is the file name, so only the parts before it become directories;
            // [docs, en, a.html] creates lcDir+"docs" and then lcDir+"docs/en".
            if (enumeration1.hasMoreElements()) {
               dir = dir + part + File.separatorChar;
               File dir_ = new File(dir);
               boolean ok = dir_.mkdir();
               // if dir already exists, the result will be false too
               if (!ok) {
                  pout.println("Cannot create directory: " + dir);
               } else {
                  pout.println("Created directory: " + dir);
               }
            }
         }
         // An existing file at this path is overwritten.
         FileOutputStream fos = new FileOutputStream(path + newPath);
         try {

            // Read all binary information from the input and write to the file accordingly.
            byte[] buffer = new byte[1024];
            // Whatever follows the two prefixed fields in the body is the file content, copied in
            // 1024-byte chunks until read returns -1.
            int readed = -1;
            readed = sis.read(buffer);
            while (!(readed == -1)) {
               fos.write(buffer, 0, readed);
               readed = sis.read(buffer);
            }
            fos.flush();

         } finally {
            fos.close();
         }

         pout.println("done.");

      } else if (nameValues.containsKey("updateIndex")) {

         pout.println("Updating index ...");
         String backend = FileUtil.getBackend(lcDir);
         String version = FileUtil.getVersion(lcDir);
         String lc = FileUtil.getLC(lcDir);
         pout.println("for " + backend + ", " + version + ", " + lc);
         FileUtil.updateIndex(backend, version, lc);

      } else if (nameValues.containsKey("getDirs")) {

         try {
            // Any failure in this branch is printed to the response and is not rethrown.
            String[] lcDirs = FileUtil.getLCDirectories();
            for (int i=0; i<lcDirs.length; i++) {
               String dir = lcDirs[i];
               pout.println(dir);
            }
         } catch (Throwable e) {
            pout.println("error: " + e.toString());
         }

      } else {

         // Reached when none of the three known keys is present.
         pout.println("error: do not know what to do");

      }
            
   } catch (IOException ioe) {

      // IOExceptions are printed and then rethrown so the container sees the failure; other
      // exceptions are only printed.
      ioe.printStackTrace(pout);
      throw ioe;

   } catch (Exception e) {

      e.printStackTrace(pout);
      
   }

   LogUtil.endLogging();

}


/**
 * Returns true if one of the parts of a relative path refers to a parent
 * directory.
 */
private static boolean hasParentReference(Vector parts)
{

   Enumeration e = parts.elements();
   while (e.hasMoreElements()) {
      // Parts are trimmed first, so " .. " also counts, and String.valueOf turns a null element
      // into "null" instead of throwing.
      if ("..".equals(String.valueOf(e.nextElement()).trim())) {
         return true;
      }
   }
   return false;

}

}
