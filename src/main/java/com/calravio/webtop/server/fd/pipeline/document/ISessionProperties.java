package com.calravio.webtop.server.fd.pipeline.document;

/**
 * This interface represents session data.
 * 
 * 
 */
public interface ISessionProperties {


    /**
     * Gets the language being used
     * 
     * @return string access language
     */
    public String getLanguage() ;
    /**
     * Gets the session ID
     * 
     * @return string session ID
     */
 public String getSessionId();

    /**
     * Gets the mode for this session
     * 
     * @return string session mode
     */
    public String getSessionMode();

    /**
     * 
     * @return long containing last modified date of session
     */
    public long getSessionLastModified();

    /**
     * 
     * @return string containing generated java class name
     */
    public String getClassName();
}
