/*
 * Makes sure the SSAWebPrint files in the client's temporary directory match the version the
 * server offers. installBWPrint asks the user context for the server's version and fails early if
 * there is none. It then compares that version with the text getVersion reads from the local
 * Version.txt. On a mismatch it downloads SSAWebPrint.zip through FileTransferer into the
 * temporary directory, extracts it there and deletes the zip. It returns true whether or not a
 * download happened.
 */
package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public abstract class WebPrintUtil {
    public static boolean installBWPrint(Framework a_fw) throws SecurityException {
        UserContext userContext = UserContext.getInstance(a_fw.getCommLib());
        
        String availableSSAWebPrintVersion = userContext.getAvailableSSAWebPrintVersion();
        // An empty server version ends the install as a failure before any local file is read or
        // downloaded.
        if (StringUtil.isEmpty(availableSSAWebPrintVersion)) {
            Tracer.getInstance().trace("WARNING -- version of SSAWebPrint available on server could not be obtained!");
            return false;
        }
        
        String version = getVersion();
        // This is a prefix test because getVersion returns its whole 64-character buffer: a file
        // holding 2.1 yields 2.1 followed by unused NUL characters, which still starts with 2.1. A
        // missing file yields an empty string, which never starts with a non-empty version, so the
        // download runs.
        if (!version.startsWith(availableSSAWebPrintVersion)){
            Tracer.getInstance().trace(String.format("About to download SSAWebPrint.zip. Current version: \"%s\" Expected version: \"%s\"", version, availableSSAWebPrintVersion));
            String zipFileName = SystemUtil.getTemporaryDirectory() + "SSAWebPrint.zip";
            long availableSSAWebPrintFileSize = userContext.getAvailableSSAWebPrintFileSize();
            Hashtable params = new Hashtable();
            params.put("backend", "webtop");
            params.put("method", "downloadFile");
            params.put("dialogTitle", zipFileName);
            params.put("clientFile", zipFileName);
            params.put("serverFile", "lib\\SSAWebPrint.zip");
            params.put("textMode", "FALSE");
            params.put("size", String.valueOf(availableSSAWebPrintFileSize));
            params.put("readOnly", "FALSE");            
            FileTransferer.downloadFile(a_fw, params, availableSSAWebPrintFileSize);
            // The zip is extracted into the same temporary directory that getVersion reads
            // Version.txt from.
            FileUtil.extract(zipFileName, SystemUtil.getTemporaryDirectory());
            FileUtil.remove(zipFileName);            
        }
        
        return true;
    }

    private static String getVersion() throws SecurityException {
        FileReader filereader;
        try {
            filereader = new FileReader(SystemUtil.getTemporaryDirectory() + "SSAWebPrint\\Version.txt");
            // The file is read once into a fixed 64-character buffer, and any unfilled part of the
            // buffer stays in the returned string.
            char[] buffer = new char[64];
            filereader.read(buffer);
            String version = new String(buffer);
            filereader.close();
            return version;
        } 
        catch (FileNotFoundException e2) {
            return "";
        } 
        catch (IOException e1) {
            return "";
        }
    }
    
}
