/*
 * Decides whether a compiled session class is still current by comparing the modification time of
 * the cached class file with the backend form date. It also stores that backend date on the
 * session properties. Both methods obtain the date through OnlineFormRetriever.getFormDate, so a
 * date already held on the properties avoids a backend lookup.
 */
package com.calravio.erp.server.fd.pipeline.runtime;

import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class RuntimeSessionChecker {
    private static final Logger LOG =
        Logger.getLogger(RuntimeSessionChecker.class);

    private RuntimeSessionChecker() {
    }

    public static boolean isUpToDate(Connection a_connection, String a_cacheDir,
                                     ERPSessionProperties a_sessionProperties) throws IOException {
        String sessionId = a_sessionProperties.getSessionId();
        File cachedFile =
            new File(SessionPipeLine.getFullyQualifiedClassFileName(a_cacheDir, a_sessionProperties));
        // File.lastModified returns 0 for a missing file, which gives the epoch date, so a missing
        // cache file counts as stale whenever the backend date is later than the epoch.
        Date cachedFileLastModified = new Date(cachedFile.lastModified());
        Date backendSessionLastModified =
            OnlineFormRetriever.getFormDate(a_connection, a_sessionProperties);
        
        if (LOG.isDebugEnabled()) {
            String mode = a_sessionProperties.getSessionMode();
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
            String cachedFileDate = dateFormat.format(cachedFileLastModified);
            String sessionDate = dateFormat.format(backendSessionLastModified);
            LOG.debug("Last modified date of cached session: " +
                      cachedFileDate +
                      " -- Last modified date of backend session: " + sessionDate + 
                      " -- Session: " +
                      sessionId + mode);
        }
        if (cachedFileLastModified != null && backendSessionLastModified != null) {
            // The cache is current when the backend date is not after the file date; equal times
            // count as current.
            return !backendSessionLastModified.after(cachedFileLastModified);
        }
        return false;
    }

    public static Date updateBackendFormDate(Connection a_connection, ERPSessionProperties a_sessionProperties) 
        throws ExecutionException {
        Date backendFormDate = OnlineFormRetriever.getFormDate(a_connection, a_sessionProperties);
        // The backend date is both stored on the properties and returned to the caller.
        a_sessionProperties.setSessionLastModified(backendFormDate);
        return backendFormDate;
    }
    
}
