package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;

public class OnlineSessionChecker{
  private static final Category LOG = Category.getInstance(OnlineSessionChecker.class);
  
  /**
   * The connection that can be used by the session checker to check the timestamps of the session
   * components against the ones in the backend
   */
  private final Connection m_connection;
  
  /**
   * The session pipeline is responsible for locating the session components and needs to be used 
   * for retrieving the timestamp of the cached session
   */
  private final SessionPipeLine m_sessionPipeline;
  
  /**
   * Constructor
   * 
   * @param connection the <code>Connection</code> that can be used to check the XFE Dump of the session against a live backend
   * @param sessionPipeline the pipeline used to locate the cached session
   */
  public OnlineSessionChecker( Connection connection, SessionPipeLine sessionPipeline) {
    m_connection = connection;
    m_sessionPipeline = sessionPipeline;
  }

  /**
   * Checks whether the form in the image is up-to-date with the one in the live backend
   * 
   * @param sessionProperties the properties of the session to check
   * @return true if the cached session is at least as recent as the backend session
   */
  public boolean isUpToDate( ERPSessionProperties sessionProperties ) {
    String sessionID = sessionProperties.getSessionId();
    File imageFile = new File( m_sessionPipeline.getFullyQualifiedClassFileName( sessionProperties ) );
    long imageTimeStamp = imageFile.lastModified();
    // The backend is queried even when the image file is missing; a failing call surfaces as an
    // ExecutionException out of isUpToDate.
    long backendTimeStamp = getFormDate( sessionProperties );
    if( LOG.isDebugEnabled() ){
      String sessionMode = sessionProperties.getSessionMode();
      DateFormat dateFormatter = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG );
      String imageDate = dateFormatter.format( new Date( imageTimeStamp ) );
      String backendDate = dateFormatter.format( new Date( backendTimeStamp ) );
      LOG.debug( "Last modified date of cached session: " + imageDate + " -- " +
          "Last modified date of backend session: " + backendDate + " -- " +
          "Session: " + sessionID + sessionMode );
    }
    // A timestamp of 0 means missing information: File.lastModified returns 0 when the image file
    // does not exist. Either zero forces "not up to date" so the session is rebuilt rather than
    // trusted. The backend's -1 for "undefined" is not zero, so it compares as older than any
    // existing image and counts as up to date.
    return ( imageTimeStamp == 0 || backendTimeStamp == 0 ) ? false : imageTimeStamp >= backendTimeStamp;
  }
  
  /**
   * Retrieves the last modified date of the session from the backend
   * 
   * @return the last modified date of the session
   */
  private long getFormDate( ERPSessionProperties sessionProperties ) throws ExecutionException {
    // A retriever is created per call; it holds only the connection, so nothing is cached between
    // checks.
    OnlineFormRetriever formRetriever = new OnlineFormRetriever( m_connection );
    long formDate;
    try {
      formDate = formRetriever.getFormDate( sessionProperties );
    } catch( BaanDLLCallException e ) {
      // The backend failure is wrapped so callers deal only with pipeline ExecutionExceptions; the
      // original cause is kept.
      throw ExecutionException.createXFEException( "Could not retrieve form date from backend", e, false );
    }
    return formDate;
  }
}
