package com.calravio.erp.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * class <code>FileTransferServlet</code>
 *
 * The servlet for WebTop client-only applets file up/downloads
 */
public class FileTransferServlet extends com.calravio.webtop.servlet.FileTransferServlet
{
    private static final Logger LOG = Logger.getLogger(FileTransferServlet.class);

    /**
     * Uploads the file from the client to the server
     * The parameters are found in the hashtable
     * serverFile  -> full path to the file on the server
     * toOrFromBaanServer -> true if the uploading is from client to the Baan Server, false if it is to the WebTop Server
     * textMode -> set to true if the file will be uploaded in text mode
     */
    public void uploadFile(HttpServletRequest aRequest, HttpServletResponse aResponse, Hashtable aParams) throws IOException
    {
        try{
            // Get all the parameters needed
            String serverFile = (String)aParams.get("serverFile");
            boolean toOrFromBaanServer = ((String)aParams.get("toOrFromBaanServer")).equalsIgnoreCase("TRUE");
            boolean textMode = ((String)aParams.get("textMode")).equalsIgnoreCase("TRUE");
            // Reported as a 500 through the catch below.
            if(StringUtil.isEmpty(serverFile))
            {
                 throw new IOException();
            }
            WebtopUtils.checkFilePath(serverFile);
            // Open the destination stream
            OutputStream os = null;
            if(toOrFromBaanServer)
            {    // Open the destination stream
                 String destinationFile = serverFile;
                 Connection connection = ConnectionManager.getOpenConnection(aRequest.getSession());
                 os = connection.openForWrite(destinationFile, textMode);
            }
            else
            {
                // Backslashes become the platform separator, so the upload folder is the uploaded
                // folder under the config path on any system.
                String uploadDirectory = (WebtopUtils.getWebtopConfigPath() + "\\uploaded\\").replace('\\', File.separatorChar);
                String destinationFile = (uploadDirectory + serverFile).replace('\\', File.separatorChar);
                // The containment check runs before makeSurePathExists, so a name such as ..\x
                // neither creates folders nor writes outside the upload folder.
                if (!isInsideDirectory(uploadDirectory, destinationFile))
                {
                    throw new IOException("Invalid file path: " + serverFile);
                }
                makeSurePathExists(destinationFile);
                os = new FileOutputStream(destinationFile);   // Local repository
            }
            // Open the input stream
            BufferedInputStream is = new BufferedInputStream(aRequest.getInputStream());
            read(is, os);
        }
        catch(IOException ioe)
        {
            LOG.error("Cannot upload file",ioe);
            aResponse.sendError(500,ioe.toString());
        }
    }

    /* Download from the server and upload to the client
     * The parameters are found in the hashtable
     * serverFile  -> full path to the file on the server
     * toOrFromBaanServer -> true if the downloading is from the Baan Server, false if it is from the WebTop Server
     * textMode -> set to true if the file will be downloaded in text mode
     * mimeType -> content type of the response
     */
    public void downloadFile(HttpServletRequest aRequest, HttpServletResponse aResponse, Hashtable aParams) throws IOException
    {
        try{
            // Get the file to be downloaded
            String serverFile = (String)aParams.get("serverFile");
            String sourceFile = serverFile;
            WebtopUtils.checkFilePath(sourceFile);
            boolean toOrFromBaanServer = ((String)aParams.get("toOrFromBaanServer")).equalsIgnoreCase("TRUE");
            String tMode =(String)aParams.get("textMode");
            // Unlike upload, a missing textMode here simply means false.
            boolean textMode = Boolean.parseBoolean(tMode);
            String mimeType  =(String)aParams.get("mimeType");
            // Only a non-empty mime type is set; otherwise the response keeps its default type.
            if(StringUtil.notEmpty(mimeType)){
                aResponse.setContentType(StringUtils.removeCRLF(mimeType));
            }
            BufferedOutputStream os = new BufferedOutputStream(aResponse.getOutputStream());
            // Open the input stream
            InputStream is = null;
            if(toOrFromBaanServer)
            {    // Open the input stream
                 Connection connection = ConnectionManager.getOpenConnection(aRequest.getSession());
                 is = connection.openForRead(sourceFile,textMode);
            }
            else
            {
                String htmlDirectory = WebtopUtils.getFullHTMLDirectory();
                sourceFile = htmlDirectory + serverFile;
                // Both separators are normalised in the path and in the directory alike, so the
                // prefix compare in isInsideDirectory sees one form.
                sourceFile = sourceFile.replace('/', File.separatorChar);
                sourceFile = sourceFile.replace('\\', File.separatorChar);
                htmlDirectory = htmlDirectory.replace('/', File.separatorChar);
                htmlDirectory = htmlDirectory.replace('\\', File.separatorChar);
                if (!isInsideDirectory(htmlDirectory, sourceFile))
                {
                    throw new IOException("Invalid file path: " + serverFile);
                }
                is = new FileInputStream(sourceFile);
            }
            read(is,os);
        }
        catch(IOException ioe)
        {
            LOG.error("Cannot download file",ioe);
            aResponse.sendError(500,ioe.toString());
        }

    }

    // returns true if the given path resolves to a location below the given directory
    private static boolean isInsideDirectory(String a_directory, String a_path) throws IOException
    {
        String directory = new File(a_directory).getCanonicalPath();
        String path = new File(a_path).getCanonicalPath();
        if (!directory.endsWith(File.separator) && !directory.endsWith("\\"))
        {
            directory += File.separator;
        }
        return path.startsWith(directory);
    }
}
