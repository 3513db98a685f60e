/*
 * Runs the online form pipeline for one HTTP session. The constructor takes the logged-in User
 * from the session, using the User class name as the attribute key. retrieveFormDefinitionDocument
 * fetches the named form through an OnlineFormRetriever and keeps both the definition and the
 * retriever's next response in fields, and getNextResponse exposes the response. The Class objects
 * used for the user lookup and for the logger are resolved lazily through loadClass and kept in
 * static fields. A nested ISessionProperties class carries session id, mode and language, and main
 * builds a session-less instance and passes it such properties.
 */
package com.calravio.inabler.server.fdpipeline;

import com.infinium.base.User;
import com.infinium.beans.InfResponse;
import com.calravio.inabler.server.formgen.FormDefinition;
import com.calravio.inabler.server.formgen.OnlineFormRetriever;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class OnLineSessionPipeLine extends SessionPipeLine implements IRuntimeSessionPipeLine
{

    private final JavaSourceGenerator m_javaSourceGenerator = new JavaSourceGenerator();

    public OnLineSessionPipeLine(HttpSession httpSession, String clientVersion, String additionalPath, String resolution)
    {
        // The jar name is fixed here, while the caller's version, path and resolution are handed
        // to the superclass as given.
        super("inabler.jar", clientVersion, additionalPath, resolution);
        this.m_httpSession = httpSession;
        // Without a session the user stays unset
        if(httpSession != null)
        {
         // The attribute key is the fully qualified User class name, taken from userClass, which
         // is loaded on first use and reused by later constructions; a missing attribute leaves
         // m_user null.
         this.m_user = (User) httpSession.getAttribute(((userClass == null) ? (userClass = loadClass("com.infinium.base.User")) : userClass).getName());
        }
    }

    // //////////////////////////////////////////////////////////////////////////////       
    protected FormDefinitionDocument retrieveFormDefinitionDocument( String inablerFormName, String sessionId, String mode, String language) throws ExecutionException
    {

        // The form name becomes a file name by appending .xml, so ORD700F1 gives ORD700F1.xml;
        // when m_fileName already equals that name, the definition kept from an earlier call is
        // returned and the retriever is not contacted.
        String xfeFileName = inablerFormName + ".xml";
        if ((m_fileName != null) && (m_fileName.equals(xfeFileName)))
        {
            LOG.debug("Returning XFEDocument previously generated from file " + xfeFileName);
        }
        else
        {
            /* Retrieve the online form */
             OnlineFormRetriever m_OnlineFormRetriever = new OnlineFormRetriever();
             // Only the first 20 characters of the session id are passed, so substring throws
             // StringIndexOutOfBoundsException when the id is shorter than 20.
             m_FormDefinition = m_OnlineFormRetriever.getFormDefinition( m_user, inablerFormName,
                       this.m_httpSession.getId().substring(0, 20));
             // The response is read right after the definition, from the same retriever instance,
             // and kept so getNextResponse can return it later.
             m_InfResponse =  m_OnlineFormRetriever.getNextResponse();
        }

        return m_FormDefinition;
    }

    private FormDefinition m_FormDefinition;

    private InfResponse m_InfResponse;

    /**
     * Returns the response stored by the last retrieval that reached the retriever, or null if
     * none has yet.
     */
    public InfResponse getNextResponse()
    {
        return m_InfResponse;
    }
    // ////////////////////////////////////////////////////////////////////////////        

    private String m_fileName;

    private HttpSession m_httpSession;

    private User m_user;

    private InablerSessionProperties m_sessionProperties;

    public static void main(String[] args)
    {
        OnLineSessionPipeLine onLineSessionPipeLine;
         // No HTTP session is given, so the constructor skips the lookup and the user stays null.
         onLineSessionPipeLine = new OnLineSessionPipeLine(null, "C:\\Download\\Inabler", "C:\\temp\\inabler\\",
 				"T:\\bfe_ngui\\webapp");
         onLineSessionPipeLine.setKeepSource(true);

        InablerSessionProperties sessionPropertiesDocument = null;

        sessionPropertiesDocument = new InablerSessionProperties();
        sessionPropertiesDocument.setSessionId("ORD700F1_1_VIEW");
        sessionPropertiesDocument.setSessionMode("VIEW");
        sessionPropertiesDocument.setLanguage("2");

        onLineSessionPipeLine.convert(sessionPropertiesDocument);
    }

    void setSessionProperties(InablerSessionProperties inablerSessionProperties)
    {
        m_sessionProperties = inablerSessionProperties;
    }

    /**
     * Reports every session as up to date, whatever properties are passed.
     */
    public boolean isUpToDate(ISessionProperties iSessionProperties)
    {
        return true;
    }

    public void convert(ISessionProperties iSessionProperties)
    {
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can run inside field initializers and constructor expressions without a throws
     * clause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Both Class fields start null, are filled by the first expression that needs them, and are
     * reused afterwards.
     */
    static Class onLineSessionPipeLineClass;

    static Class userClass;

    /**
     * The logger category is keyed by this class, obtained through the cached Class field above.
     */
    private static final Category LOG = Category.getInstance(((onLineSessionPipeLineClass == null) ? (onLineSessionPipeLineClass = loadClass("com.calravio.inabler.server.fdpipeline.OnLineSessionPipeLine")) : onLineSessionPipeLineClass));

    /**
     * Holds the session id, mode and language for the pipeline; last-modified is always 0 and
     * class and package names are always null, so only those three set values carry data.
     */
    private static class InablerSessionProperties implements ISessionProperties
    {
        public InablerSessionProperties()
        {
        }

        /**
         * The language and mode setters are package-private, while setSessionId is public; each
         * one only stores its value.
         */
        void setLanguage(String language)
        {
            m_language = language;
        }

        public String getLanguage()
        {
            return m_language;
        }

        public void setSessionId(String sessionId)
        {
            this.m_sessionId = sessionId;
        }

        public String getSessionId()
        {
            return m_sessionId;
        }

        public long getSessionLastModified()
        {
            return 0;
        }

        public String getClassName()
        {
            return null;
        }

        public String getPackageName()
        {
            return null;
        }

        public String getSessionMode()
        {
            return m_sessionMode;
        }

        void setSessionMode(String sessionMode)
        {
            this.m_sessionMode = sessionMode;
        }

        private String m_language;

        private String m_sessionId;

        private String m_sessionMode;
    }
}
