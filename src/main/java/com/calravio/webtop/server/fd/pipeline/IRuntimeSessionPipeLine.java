package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;

/**
 * This interface specifies the pipeline methods which need to be visible in run time engine 
 */
public interface IRuntimeSessionPipeLine {
    /**
     * Determines if existing generated, compiled Java session can be used
     * 
     * @param a_sessionProperties
     * @return boolean
     */
    public boolean isUpToDate(ISessionProperties a_sessionProperties);

 
   /**
    * Perform conversion on given session properties
    * 
    * @param a_sessionProperties properties of the session to convert
    */
    public void convert(ISessionProperties a_sessionProperties);

    /**
     * Indicate whether to keep generated session file. This flag defaults to false.
     * 
     * @param a_keepSource - if <code>true</code>, generated file will
     *            not be deleted. 
     */
    public void setKeepSource(boolean a_keepSource);
}
