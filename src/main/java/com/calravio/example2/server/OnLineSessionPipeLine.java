package com.calravio.example2.server;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * Run-time session pipeline, which creates the document definition
 * objects for the presentation layer.
 */
public class OnLineSessionPipeLine extends SessionPipeLine implements IRuntimeSessionPipeLine {

    /**
     * The id of the session associated with the session pipeline.
     */
    private String m_sessionId;

    /**
     * A non-static inner class, so each instance is tied to an enclosing pipeline. Only session id
     * and language are stored; every other getter returns a fixed value.
     */
    public class ExampleSessionProperties implements ISessionProperties {

        private String m_sessionId;
        private String m_language;

        /**
         * Set the user specific language to be used for the current session.
         *
         * @param a_language the language to set.
         */
        public void setLanguage(String a_language)
        {
            m_language = a_language;
        }

        /**
         * Get the current language as used by the user.
         *
         * @return the user language.
         */
        public String getLanguage()
        {
            return m_language;
        }

        public void setSessionId(String a_sessionId) {

            m_sessionId = a_sessionId;

        }

        public String getSessionId() {

            return m_sessionId;

        }

        /**
         * Mode, package name and class name are always null, and last-modified is always 0.
         */
        public String getSessionMode() {

            return null;

        }

        public long getSessionLastModified() {

            return 0;

        }

        public String getPackageName() {

            return null;

        }

        public String getClassName() {

            return null;

        }

    }

    public OnLineSessionPipeLine(HttpServletRequest a_request, String an_intermediateDir, String a_classCacheDir, 
                                 String a_baseClassPath)
    {

        // Only the name "example2.jar" and the three paths reach the superclass; the request is
        // not kept.
        super("example2.jar", an_intermediateDir, a_classCacheDir, a_baseClassPath);

    }

    /**
     * Retrieve the form definition for this session.
     *
     * @return the form definition.
     * @exception <code>ExecutionException</code> is thrown when errors are detected.
     */
    protected FormDefinitionDocument retrieveFormDefinitionDocument() throws ExecutionException 
    {

        // A new, empty document is built on every call, so nothing is shared between retrievals.
        FormDefinitionDocument FormDefinition = new FormDefinitionDocument();

        ExampleSessionProperties props = new ExampleSessionProperties();

        props.setSessionId(m_sessionId);
        props.setLanguage(getLanguage());

        return FormDefinition;

    }

    /**
     * Check whether the metadata is up-to-date for all sessions of the run-time environment.
     *
     * @param a_sessionProperties are the properties of the session.
     * @return always true.
     */
    public boolean isUpToDate(ISessionProperties a_sessionProperties)
    {

        // Always true, whatever properties are passed in.
        return true;

    }

    /**
     * Convert the metadata for the run-time environment; nothing to do here.
     *
     * @param a_sessionProperties are the properties of the session.
     */
    public void convert(ISessionProperties a_sessionProperties)
    {

    }


    private String getLanguage() {

        // Every session gets the same fixed value; nothing from the request is consulted.
        return "2";

    }
}
