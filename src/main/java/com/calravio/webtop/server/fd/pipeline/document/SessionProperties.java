/*
 * Holds one session's values (id, mode, language, backend version, last-modified time) and derives
 * the generated class name from an injected builder. getClassName asks the builder on each call
 * and rejects a name if any dot-separated part changes under PipelineUtil.makeValidJava.
 * getPackageName cuts the last segment from that name. Only subclasses can set the last-modified
 * time, through the protected final setter.
 */
package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.PipelineUtil;

/**
 * This class stores session data.
 * 
 * 
 */
public abstract class SessionProperties implements ISessionProperties {

    private String m_sessionId;

    private String m_sessionMode;

    private String m_language;

    private String m_backendVersion;

    private long m_lastModified;
    
    /**
     * May be null, in which case getClassName returns an empty string.
     */
    private IClassNameBuilder m_classNameBuilder;

    public SessionProperties(IClassNameBuilder a_classNameBuilder) {
        m_classNameBuilder = a_classNameBuilder;
    }

    public String getLanguage() {
        return m_language;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    /**
     * Returns an empty string for any mode.
     */
    public String getSessionId_Ext(String a_mode) {
        return "";
    }

    public void setLanguage(String a_language) {
        // A message is passed to Contract.require only when contracts are on and the argument is
        // null; otherwise it gets null.
        Contract.require(!Contract.isOff() && a_language == null ? "Null argument not allowed" : null);
        m_language = a_language;
    }

    public void setSessionId(String a_sessionId) {
        Contract.require(!Contract.isOff() && a_sessionId == null ? "Null argument not allowed" : null);

        m_sessionId = a_sessionId;
    }

    public String getBackendVersion() {
        return m_backendVersion;
    }

    public void setBackendVersion(String a_backendVersion) {
        m_backendVersion = a_backendVersion;
    }

    /**
     * Read by the class generator, where a value of 0 or less leaves the class file's timestamp
     * unchanged.
     */
    protected final void setSessionLastModified(long a_lastModified) {
        m_lastModified = a_lastModified;
    }

    public long getSessionLastModified() {
        return m_lastModified;
    }

    /**
     * 
     * @see ISessionProperties#getSessionMode()
     */
    public final String getSessionMode() {
        return m_sessionMode;
    }

    /**
     * Sets the mode for this session
     * 
     * @param a_sessionMode
     */
    public final void setSessionMode(String a_sessionMode) {
        m_sessionMode = a_sessionMode;
    }

    /**
     * The name is neither cached nor stored, so each call builds and validates it again.
     */
    public String getClassName(){
        if(m_classNameBuilder!=null){
            String className = m_classNameBuilder.build();
            validateClassName(className);
            return className;
        }
        return "";
    }
    
    public String getPackageName(){
        String className = getClassName();
        // For "a.b.Form" this yields "a.b"; a name without a dot, including the empty name
        // returned with no builder, makes substring throw StringIndexOutOfBoundsException.
        return className.substring(0, className.lastIndexOf('.'));
    }

    private void validateClassName(String a_className) {
        // split takes a regex, so the dot is escaped to split on literal dots.
        String[] tokens = a_className.split("\\.");
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            // A part that makeValidJava would alter fails the whole name, and the exception comes
            // from the first such part.
            if(! token.equals(PipelineUtil.makeValidJava(token)))
                throw ExecutionException.createGeneralException("Error receiving data","Invalid formatted classname passed",null, false);
         
        }
        
        
    }

    public final IClassNameBuilder getClassNameBuilder() {
        return m_classNameBuilder;
    }
    
}
