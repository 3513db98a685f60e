package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.JDOMException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The implementation of this object is NOT synchronized.
 */
public class UserContextPool {

	/**
	 * There is no purpose for this inner class.  It simply helps group together 
	 * related attributes of UserContextPool.
	 */
	protected class DocumentPoolElement {

		/**
		 * The user context document.
		 */
		private Document m_document;
		
		/**
		 * The session that has opened the document for editing.  This field may be 
		 * null if the document was opened for readonly.
		 */
		private HttpSession m_editingSession;
		
		
		/**
		 * Connection id of the editing session, captured when the element is created editable;
		 * null when the element was created read-only.
		 */
		private String m_connId;
				
		/** 
		 * The WUC key for this Document Pool Element.
		 */
		private WUCKey m_key;
		
		/**
		 * Names of imported homepages.  The number of the homepages should be the same with
		 * the number of included userX files and these user files should be named after 
		 * these names (without the extension part).
		 */
		private List m_includeNames = Collections.EMPTY_LIST;
		
		
		/**
		 * When a_editable is false no editing session is recorded, and the element is a read-only
		 * holder that callers drop from the pool.
		 */
		private DocumentPoolElement(Document a_document, WUCKey a_key, HttpSession a_editingSession, boolean a_editable) {
			super();
			setDocument(a_document);
			m_key = a_key;
			
			if (a_editable)
			{
				m_editingSession = a_editingSession;
				m_connId = WebTopServlet.getConnectionId (a_editingSession);
				obtainAccessFor(a_editingSession);
			}
		}
		

		private void setDocument(Document a_document) {
      		m_document = a_document;
		}
	
		
		private Document getDocument() {
      		return m_document;
		}


		private boolean isAccessibleFor(HttpSession a_session) {
			if (m_editingSession == null || a_session == null)
            {
                return false;
            }
            
			// Only the same servlet session and the same connection id count as the editor, so a
			// second connection within one session still gets a read-only copy.
			boolean ok = m_editingSession.getId ().equals(a_session.getId());

            if (ok)
            {
                ok = m_connId.equals (WebTopServlet.getConnectionId (a_session));
            }

			return ok;

		}
		
		
		/**
		 * Returns true only when both sessions exist and their ids differ, meaning a different
		 * session now holds the document; a null on either side counts as not obsolete.
		 */
		private boolean isEditingSessionObsolete(HttpSession a_session) {
			if (m_editingSession == null || a_session == null)
			{	return false;
			}

			boolean same = m_editingSession.getId ().equals(a_session.getId());
			
			return !same;
		}


		/**
		 * Grants editing rights to a_session, returns false when another session or connection
		 * holds them and no force flag is set.
		 */
		private boolean obtainAccessFor(HttpSession a_session) {
			if (a_session == null)
            {
                return false;
            }
            
            if (m_editingSession != null)
            {
            	// A different session id, or the same session from another connection, counts as a
            	// competing editor.
            	if (!a_session.getId ().equals(m_editingSession.getId()) || 
            		(m_connId != null && !m_connId.equals (WebTopServlet.getConnectionId (a_session))))
            	{
            		if(a_session.getAttribute("forceAccess")!=null)
            		{
            			String forceAccess = (String)a_session.getAttribute("forceAccess");
            			// Only the exact value "1" forces the takeover; any other value of the
            			// attribute is refused.
            			if(forceAccess.equals("1"))
            			{
            				// take the document away from the previous editing connection
							m_editingSession.removeAttribute("connection.id." + m_connId);
							m_editingSession.setAttribute ("connection.killed." + m_connId, "yep");
            				// Closing the old session removes this element from the pool, so a
            				// fresh element is created and stored under the same key for the new
            				// session.
            				closeSession(m_editingSession);
            				try 
							{
            					// On failure the error is only logged, and this element stays out
            					// of the pool while a_session is still bound to it below.
            					DocumentPoolElement documentPoolElement = createDocumentPoolElement(m_key, a_session, true);
								m_documentPool.put(m_key, documentPoolElement);
							} 
							catch (UserContextException uce) 
							{
								String error = "Failed to create new DocumentPoolElement for " + m_key;
								m_log.error(error + "\n" + uce.getMessage());
								uce.printStackTrace();
							}
            				// The binder stored in the session ties this element to the session
            				// id, so that unbinding the session releases the document.
            				UserContextSessionBinder bindUserContextToSession = new UserContextSessionBinder(DocumentPoolElement.this, a_session.getId ());
                            
				            a_session.setAttribute ("session.binder", bindUserContextToSession);
                            m_editingSession = a_session;
                            m_connId = WebTopServlet.getConnectionId (a_session);
            			}
            			else
            			{
            				return false;
            			}
            		}
            		else
            		{
	            		return false;  // We no longer let two sessions in the same folder
	            	}
                }
            }
            else
            {
                // No current editor: the first session to ask becomes the editor without any
                // connection check.
                UserContextSessionBinder bindUserContextToSession = new UserContextSessionBinder(DocumentPoolElement.this, a_session.getId ());
                    
                a_session.setAttribute ("session.binder", bindUserContextToSession);
                m_editingSession = a_session;
            }
            
            return true;
		}
		
		
		private boolean hasEditingSession() {
      		return m_editingSession != null;
		}


		/**
		 * Only the current editor can close; a call from any other session is ignored.
		 */
		private void closeSession(HttpSession a_closingSession) {
			if (isAccessibleFor(a_closingSession))
			{
      		    closeSessionById(a_closingSession.getId());
			}
		}
		
		
		private void closeSessionById(String a_sessionId) {		
			// Clearing the editor also drops the element from the pool, which marks its document
			// read-only.
			if (m_editingSession != null  &&  a_sessionId.equals (m_editingSession.getId())) {
				m_editingSession = null;
				removeDocumentPoolElement(m_key);
			}
        }
        

		protected void sessionUnbound(String a_sessionId) {
      		closeSessionById(a_sessionId);
		}

		
		/**
		 * Empty or null names are skipped. The shared empty list is replaced before the first add,
		 * because that shared list cannot be changed.
		 */
		private void addIncludeName(String a_name) {
			if (StringUtil.notEmpty(a_name)) {
				// lazy initialization
				if (m_includeNames.isEmpty()) {
					m_includeNames = new ArrayList();
				}
				
				m_includeNames.add(a_name);
			}
		}
		
		
		private boolean containsIncludeName(String a_name) {
			return m_includeNames.contains(a_name);
		}
		
		
		/** This method returns true if this UserContext 
		 *  document is expired, i.e. if the session timeout is less than 
		 *  the time elapsed since the last access of the editing session
		 */
	    public boolean expired() {
	    	// The max inactive interval is in seconds, so it is scaled to milliseconds. For
	    	// example, 1800 s becomes 1,800,000 ms, and the element expires once more than that
	    	// has passed since the last access. A null editing session throws
	    	// NullPointerException, which is not caught here.
	    	try {
					long currentTime = new Date().getTime();
					long maxInactiveInterval = m_editingSession.getMaxInactiveInterval()*1000;
					long lastAccessedTime = m_editingSession.getLastAccessedTime ();
					return maxInactiveInterval >= 0 && maxInactiveInterval < (currentTime - lastAccessedTime);
		    } catch (IllegalStateException ex) {
		    	//session no longer exists
		    	return true;
		    }
		}
	}
	
	
	/**
	 * WUCKey is a composite of user name and WUC name.  It also communicates
	 * with the server the name of the environment to which the user is logged
	 * in.  Each user is limited to one live userContext view per environment.
	 * This WUCKey implementation will properly segregate 
	 * multiple pools of userContexts for people who login under multiple 
	 * environments.
	 * 
	 */
	protected static class WUCKey {
		private String m_wucKey;
		private String m_environment;
		private String m_userName;
		private String m_wucName;
		
		
		/**
		 * a_customer is accepted but plays no part in the key.
		 */
		protected WUCKey(String a_env, String a_userName, String a_wucName, String a_customer) {
	        if (a_env != null)
	        {
	            a_env = StringUtil.stringToIdentifier (a_env, false);
	        }
			//In the case where the wuc name has a path (the wuc is used for the new hp editor), 
			//the environment is contained in and overloaded in the wuc name, and we must extract
			//that information from the wuc name.
	        if (a_wucName != null)
	        {
				int index = 0;
				// A wuc name like "env<sep>name" replaces the environment with its first part and
				// keeps only the rest as the name. Only the first separator splits.
				if ((index = a_wucName.indexOf (File.separator)) != -1)
                {
                	a_env = a_wucName.substring (0, index);
                    a_env = StringUtil.stringToIdentifier (a_env, false);
                	a_wucName = a_wucName.substring (index+1);
                }
	        }
			// Each part is checked because the parts end up in storage file paths.
			WebtopUtils.checkFilePath (a_env);
			WebtopUtils.checkFilePath (a_userName);
			WebtopUtils.checkFilePath (a_wucName);


			m_wucKey = makeKeyString(a_env, a_userName, a_wucName);
			m_environment = a_env;
			m_userName = a_userName;
			m_wucName = a_wucName;
			
		}
		
		
		protected WUCKey(HttpSession a_session, String a_userName, String a_wucName, String a_customer) {
			this(a_session == null ? null : UserContextPool.getEnvironment(a_session), a_userName, a_wucName, a_customer);
		}

		
		/**
		 * Equality and hashing both use the composed string "env:user:wuc", or "user:wuc" when env
		 * is null, so keys built separately still match.
		 */
		public boolean equals(Object a_object) {
			if (a_object != null  &&  a_object instanceof WUCKey) {
				WUCKey that = (WUCKey)a_object;
				return toString().equals(that.toString());
			}
			
			return false;
		}
		
		
		public int hashCode() {
			return m_wucKey.hashCode();
		}


		public String toString() {
			return m_wucKey;
		}


		private String getUserName() {
      		return m_userName;
		}


		private String getWUCName() {
      		return m_wucName;
		}


		private String getEnvironment() {
      		return m_environment;
		}


		/**
		 * Null parts come out as the text "null" in the key.
		 */
		private String makeKeyString(String a_env, String a_userName, String a_wucName) {
			if (a_env != null) {
				return a_env + ":" + a_userName + ":" + a_wucName;
			}
			
			return a_userName + ":" + a_wucName;
		}
	}
	
	
	
	private class PoolLog extends UserContextLog {
		private PoolLog(String a_id) {
			super(a_id);
		}

		
		/**
		 * Every message is prefixed with the current pool size, for example "[3]\t".
		 */
		void info(String a_message) {
			super.info(poolSize() + a_message);
		}


		void warning(String a_message) {
			super.warning(poolSize() + a_message);
		}
		
		
		void error(String a_message) {
			super.error(poolSize() + a_message);
		}
		
		
		private String poolSize() {
			return "[" + Integer.toString(m_documentPool.size()) + "]\t"; 
		}
	}
	
	
	
	// The name of the attribute under which we store the USER value.
	public final static String ATTR_USER = "USER";
	
	/** The readonly flag. */
	public  final static  String TRUE = "true";
	public  final static  String ATTR_READONLY = "READONLY";
	
	/** This flag is set when the session that owns UserContext object in editable mode was unbound */
	public final static String ATTR_OBSOLETE = "OBSOLETE";
	
	public final static String ATTR_CONNID = "CONNID";
	
	public final static String ATTR_NAME = "NAME";
	
	public final static String ATTR_REVISION = "REVISION";
	
	
	/** The singleton instance. */
	private static UserContextPool m_instance = new UserContextPool();
	
	/** The logger. */
	private final PoolLog m_log;
	
	/** The key is the user name + WUC name; the value is the Document container. */
	private Map m_documentPool = null;

	/** The maximum number of elements in the pool. */
	private int m_maxWUCPoolSize = 0;
	
	/** The UserContext Storage implementation. */
	private final UserContextStorage m_storage = new UserContextStorageToFile();
	
	/** The default UserContext Name. */
	private String  m_defaultWUCName = null;


	static {
		// initialize the singleton
		m_instance.getUserContextProperties();
  	}

	
	private UserContextPool() {
		super();
		
		m_log = new PoolLog("UserContextPool");
  	}


	public static UserContextPool getInstance() {
		return m_instance;
	}


    private static String getEnvironment(HttpSession a_session) {
      String env = null;

      if (a_session != null)
      {
          env = (String)WebTopServlet.getAttribute (a_session, "baan.environment");
      }

      return env;
	}

    public static String getTenant(HttpSession a_session) {
        return (a_session != null) ?
                WebTopServlet.getWebtopTenant(a_session) : null;
    }
  
  /**
   * Runs once from the static initializer. A pool size of 0 is used as the unset marker. An
   * exception here leaves m_documentPool null, and pool calls then fail.
   */
  private void getUserContextProperties() {

    try {
        WebtopProperties wp = WebtopProperties.getInstance();

        if (m_maxWUCPoolSize == 0)
        {
            m_maxWUCPoolSize = wp.getUserContextPoolSize();
        }

        if (m_documentPool == null)
        {
            // A load factor of 1.0 lets the map hold the configured size without rehashing. The
            // map is synchronized per call, but compound get-then-put sequences are not atomic.
            m_documentPool = Collections.synchronizedMap(new HashMap(m_maxWUCPoolSize, 1.0f));
        }

        if (m_defaultWUCName == null)
        {
            m_defaultWUCName = wp.getDefaultUserContext();
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  

	/**
	 * This method gets the DocumentPoolElement from the Map and makes sure that it can be accessed by given session
	 */
	private DocumentPoolElement getDocumentPoolElement4WUC(String a_userName, String a_wucName, HttpSession a_onLoadSession, boolean a_editable)
							throws UserContextException {
		// Get the key first. It is a composite of user name and WUC name.
		WUCKey key = new WUCKey(a_onLoadSession, a_userName, a_wucName, getTenant(a_onLoadSession));

		// Now let's see if we already setup a Document for that user name - WUC name pair
		DocumentPoolElement documentPoolElement = getNonExpiredDocumentPoolElement(key);

		// A new element is kept in the pool only when it has an editor, so read-only opens never
		// occupy pool space.
		if (documentPoolElement == null)
		{
			documentPoolElement = createDocumentPoolElement(key, a_onLoadSession, a_editable);
			if (documentPoolElement.hasEditingSession()) {
				m_documentPool.put(key, documentPoolElement);
			}
		}
        
        // Editable requests always try to take editing rights, even on an existing element, which
        // may force a takeover.
        if (a_onLoadSession != null && a_editable)
        {
        	documentPoolElement.obtainAccessFor(a_onLoadSession);
        }
        
		// An element that still has no editor is evicted, which also stamps its document
		// read-only.
		if (!documentPoolElement.hasEditingSession())
        {
            // Reclaim space.
            removeDocumentPoolElement(key);
        }

      return documentPoolElement;
	}
	
	
	/**
	 * Expired entries are removed lazily on lookup, so an editor whose session timed out frees the
	 * document for the next opener.
	 */
	private DocumentPoolElement getNonExpiredDocumentPoolElement(WUCKey a_wucKey) {
		DocumentPoolElement documentPoolElement = (DocumentPoolElement) m_documentPool.get(a_wucKey);
        if (documentPoolElement != null && documentPoolElement.expired())
        {
            removeDocumentPoolElement(a_wucKey);
      		return null;
        }
		
		return documentPoolElement;
	}
	
	
    /**
     * The document counts as read-only for a_session when another session or connection holds it
     * for editing, as openWUC then gives a_session a read-only copy.
     */
    public boolean isReadonly (HttpSession a_session, String a_userName, String a_wucName)
    {
  		WUCKey key = new WUCKey (a_session, a_userName, a_wucName, getTenant(a_session));

  		// Now let's see if we already setup a Document for that user name - WUC name pair
  		DocumentPoolElement elem = (DocumentPoolElement) m_documentPool.get(key);
  		
  		return (elem != null && elem.hasEditingSession() && !elem.isAccessibleFor(a_session));
    }
	

	/**
	 * This method has two functions at the same time: (1) it searches for a specific Document in the WUC Pool,
	 * and (2) if that Document is not found, then it returns a new document AND it stores that new Document in 
	 * the WUC Pool.  This new Document is the implicit return value of the method.
	 */
	public final Document openWUC(String a_tenant, String a_userName, String a_wucName, HttpSession a_onLoadSession, boolean a_editable, boolean a_importHomePages) throws UserContextException {
	    // Only the editor gets the live pooled document; every other caller gets a deep copy, so
	    // changes made there never reach the pool.
	    DocumentPoolElement docPoolElement = getDocumentPoolElement4WUC(a_userName, a_wucName, a_onLoadSession, a_editable);
		
		Document wucDocument = null;
		
		if (docPoolElement.isAccessibleFor(a_onLoadSession) && a_editable)
		{
		    wucDocument = docPoolElement.getDocument();
			
			String env = null;
            
            if (a_onLoadSession != null)
            {
                env = getEnvironment(a_onLoadSession);
            }
			//In the case where the wuc name has a path (the wuc is used for the new hp editor), 
			//the environment is contained in and overloaded in the wuc name, and we must extract
			//that information from the wuc name.
			int index = 0;
			// The environment taken from the wuc name is written back into the session, so that
			// later saves resolve the same storage location.
			if ((index = a_wucName.indexOf (File.separator)) != -1 && a_editable)
            {
            	env = a_wucName.substring (0, index);
				if(a_onLoadSession != null)
				{
                    WebTopServlet.setAttribute(a_onLoadSession, "baan.environment", env);
				}
            }
			
			if (a_importHomePages) {
				// get includes as array of input streams
				InputStream[] inputStreams = m_storage.getIncludeInputStreams(a_tenant, env, a_userName, a_wucName);
				
				Document[] includeDocs = null;
				
				try {
					includeDocs = getIncludeDocuments(inputStreams);
				}
				catch (Exception e) {
                    m_log.error("Failed to create Include Document " + new WUCKey (env, a_userName, a_wucName, getTenant(a_onLoadSession)) + "\n" + e.getMessage());
                    closeStreams(inputStreams);
        			throw new UserContextException("Failed to create Include Document " + new WUCKey (env, a_userName, a_wucName, getTenant(a_onLoadSession)), e);
                }
				
				// The current WUC is saved, then the element is rebuilt from storage, so the merge
				// starts from the persisted version.
				if (includeDocs != null && includeDocs.length > 0) {
					// First of all let's save the current version of the WUC
					saveWUC(a_onLoadSession, wucDocument);
					
					// Let's remove the DocumentPoolElement associated with the wucDocument from m_documentPool
					removeDocumentPoolElement(new WUCKey (env, a_userName, a_wucName, getTenant(a_onLoadSession)));
					
					// Now let's re-create the DocumentPoolElement from the saved version
					docPoolElement = getDocumentPoolElement4WUC(a_userName, a_wucName, a_onLoadSession, a_editable);
					wucDocument = docPoolElement.getDocument();
					
					//	JDOM DOM creator
					UserContextIncludeMerger merger = new UserContextIncludeMerger(wucDocument);
					
					for (int i = 0; i < includeDocs.length; i++) {
						Document includeDocument = includeDocs[i];
						String includeName = includeDocument.getDocumentElement().getAttribute(ATTR_NAME);
						
						// An include name that is already merged is skipped, so reopening with the
						// same includes does not duplicate content.
						if (!docPoolElement.containsIncludeName(includeName)) {
							merger.mergeDocument(includeDocument);
							docPoolElement.addIncludeName(includeName);
						}
					}
					
					// get final merged WUC
					try {
						wucDocument = merger.getWucDocument();
						docPoolElement.setDocument(wucDocument);
                    }
                    catch(JDOMException e)
                    {
                        closeStreams(inputStreams);
                        
        			    throw new UserContextException("Inclusion failure", e);
                    }
					
					// save as final version
					saveWUC(a_onLoadSession, wucDocument);
					
					closeStreams(inputStreams);
					// The includes are deleted only after the merged result has been saved. A
					// failure before this point leaves them for the next open.
					m_storage.deleteIncludes(getTenant(a_onLoadSession), env, a_userName, a_wucName);
				}
			}
		}
		else
	    {
			// The copy is a non-editor view. It is marked obsolete when another session took over
			// an editable request, and read-only otherwise.
			wucDocument = (Document) docPoolElement.getDocument().cloneNode(true);
			if (docPoolElement.isEditingSessionObsolete (a_onLoadSession) && a_editable)
            {
                 wucDocument = makeObsolete(wucDocument);
            }
			else
            {
                wucDocument = makeReadOnly(docPoolElement, wucDocument);
            }
		}
			
		return wucDocument;
	}
	
	
	private void closeStreams(InputStream[] a_inputStreams) {
		for (int i = 0; i < a_inputStreams.length; i++) {
			try {
				a_inputStreams[i].close();
			} catch (IOException ignored) {
			}
		}
	}
    
    
	/**
	 * Changes the given document in place. The CONNID attribute records which connection holds the
	 * editable copy.
	 */
	private Document makeReadOnly(DocumentPoolElement a_poolElement, Document a_wucDocument)
    {
		a_wucDocument.getDocumentElement().setAttribute(ATTR_CONNID, a_poolElement.m_connId);
        a_wucDocument.getDocumentElement().setAttribute(ATTR_READONLY, "true");

		return a_wucDocument;
	}
	
	
    private Document makeObsolete(Document a_wucDocument)
    {
        a_wucDocument.getDocumentElement().setAttribute(ATTR_READONLY, "true");
        a_wucDocument.getDocumentElement().setAttribute(ATTR_OBSOLETE, "true");
        return a_wucDocument;
    }
    
        

    /* This is called on an implicit close (when a document is opened for editing and the user tries to view a new 
    * document, then a SAVE is forced).
    */
    final void onCloseWUC(HttpSession a_session, Document a_document, String a_userName, String a_wucName) {
		// It is supposed that session may be null
		if (a_session != null) {
			try {
				// This may itself create or take over the element, because it is called with
				// editable set to true.
				DocumentPoolElement element = getDocumentPoolElement4WUC(a_userName, a_wucName, a_session, true);
				if (element.isAccessibleFor(a_session))
				{
					if (a_document != null)
					{
						saveWUC(a_session, a_document);
					}
				}
				element.closeSession(a_session);
			}
			catch (UserContextException e) {
				; // Connection unbinding is done in a static way now
				// A document that was to be saved and was not is reported, not taken as saved.
				if (a_document != null)
					throw WebTopException.createGeneralException(null, "could not save WUC", e, false);
			}
            
		}
	}
	
	
    public void deleteWUC (String a_customer, String a_userName, String a_wucName, HttpSession a_session)
    {
  		String env = getEnvironment(a_session);

  		WUCKey wucKey = new WUCKey (env, a_userName, a_wucName, getTenant(a_session));
  		DocumentPoolElement element = (DocumentPoolElement) m_documentPool.get(wucKey);
  		// Deletion is allowed when no one edits the document or the caller is the editor, so
  		// another user's open edit is never deleted.
  		if (element == null || !element.hasEditingSession() || element.isAccessibleFor(a_session))
  		{
  			removeDocumentPoolElement (wucKey);
  			m_storage.deleteWUCDoc(a_customer, env, a_userName, a_wucName);
  		}
    }
	

    final void saveWUCOverride(HttpSession a_session, Document a_document) throws UserContextException
    {
		// Removing READONLY first lets a read-only copy be written over the stored document.
		a_document.getDocumentElement().removeAttribute(ATTR_READONLY);
        save(a_session, a_document);

    }

	/**
	 * List the names of the existing WUC documents.
	 */
	public final String[] listWUCNames(HttpSession a_session, String a_userName, String a_customer) {
		if (a_userName != null) {
			String env = getEnvironment(a_session);
			String[] WUCDocs = m_storage.listWUCDocs(a_customer, env, a_userName);
			return WUCDocs;
		}
		else {
			return null;
		}
	}

  public final String[] getFirstLevelDirectories() {
    return m_storage.getFirstLevelDirectories();
  }
  
  /**
   * getDirectoriesInDirectory
   * 
   * @param  customerId of the contextuserdir
   * @return the directories in the selected directory
   */
  public final String[]  getDirectoriesInDirectory(String customerId) {  	
  	return m_storage.getDirectoriesInDirectory(customerId);
  }
  	

	public boolean existsWUCName(HttpSession a_session, String a_customer, String a_userName, String a_wucName) {
		String env = getEnvironment(a_session);
		
		return m_storage.existsWUCName(getTenant(a_session), env, a_userName, a_wucName);
	}
	

	final void saveWUC(HttpSession a_session, Document a_document) throws UserContextException {
        String readonly = a_document.getDocumentElement().getAttribute(ATTR_READONLY);
        
		// Documents flagged read-only are never written. Each accepted save stamps REVISION with
		// the current time in milliseconds.
		if (readonly == null  ||  !Boolean.valueOf(readonly).booleanValue()) {
            addRevisionToElement(a_document, a_document.getDocumentElement());
			save(a_session, a_document);
		}
	}
    
    
    private void addRevisionToElement(Document a_document, Element a_element)
    {
		Attr attr = a_document.createAttribute(ATTR_REVISION);
		
		long revision = new java.util.Date().getTime();
		
		attr.setValue(String.valueOf(revision));
		a_element.setAttributeNode(attr);
    }


    private void save(HttpSession a_session, Document a_document) throws UserContextException
    {
        String env = getEnvironment(a_session);
        String user = a_document.getDocumentElement().getAttribute(ATTR_USER);
        String name = a_document.getDocumentElement().getAttribute(ATTR_NAME);
        
		// Without USER and NAME there is no file location, so the save is silently skipped.
		if (!StringUtil.notEmpty(user) || !StringUtil.notEmpty(name))
        {
            return;
        }
        else
        {	
        	Writer pout = m_storage.getWUCDocWriter(getTenant(a_session), env, user, name);
        	
            DOMWriter domwriter = new DOMWriter(pout);
        
            domwriter.print(a_document, 0);
        
            try {
                pout.close();
            }
            catch(IOException e)
            {
                throw new UserContextException(e);
            }
        }
    }

    
	private Document createDocument(HttpSession a_session, WUCKey a_wucKey) throws UserContextException {
		Document document = null;
		// Actually the document can be null in the case a session is not defined
		// or current user hasn't his/her personal profile
		InputStream WUCStream = m_storage.getWUCDocInputStream(getTenant(a_session), a_wucKey.getEnvironment(), a_wucKey.getUserName(), a_wucKey.getWUCName());

		// A missing user document falls back to the "default" user's default WUC.
		if (WUCStream == null)
		{
			WUCStream = m_storage.getWUCDocInputStream(getTenant(a_session), a_wucKey.getEnvironment(), "default", m_defaultWUCName);
		}
		
		try {
			if (WUCStream == null) {
				// Just create an empty Document with an empty(!) UserContext element
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// A new, empty USERCONTEXT document lacks USER and NAME at this point, so its save
				// here is skipped.
				document = factory.newDocumentBuilder().newDocument();
				Element rootElement = document.createElement("USERCONTEXT");
				rootElement.setAttribute("VERSION", "1.0");
				document.appendChild(rootElement);
                saveWUC(a_session, document);
			}
			else {
				DOMParser parser = createParser();
				parser.parse(new InputSource (WUCStream));
				if (WUCStream != null)
				{
					WUCStream.close();
				}
				document = parser.getDocument();
			}
		}
		catch (Exception e) {
			m_log.error("Failed to create UserContext object " + a_wucKey + "\n" + e.getMessage());
			throw new UserContextException("Failed to create UserContext object " + a_wucKey + "\t" + e.getMessage());
		} 
			
		return document;
	}
	
	
	private Document[] getIncludeDocuments(InputStream[] a_inputStreams) throws SAXException, IOException {
		Document[] documents = new Document[a_inputStreams.length];
		
		// One parser is reused; getDocument is read after each parse, before the next parse
		// replaces it.
		DOMParser parser = createParser();
		
		for (int i = 0; i < a_inputStreams.length; i++) {
			InputSource inputSource = new InputSource(a_inputStreams[i]);
			parser.parse(inputSource);
			documents[i] = parser.getDocument();
		}
		
		return documents;
	}
	
	
	private DOMParser createParser() throws SAXException {
		DOMParser parser = new DOMParser();
		// Do not resolve external entities or external DTDs
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return parser;
	}
	
	
	private DocumentPoolElement createDocumentPoolElement(WUCKey a_wucKey, HttpSession a_editingSession, boolean a_editable) throws UserContextException {
		Document WUCDocument = createDocument(a_editingSession, a_wucKey); 
		
		// USER and NAME are forced from the key, so a document loaded from the default fallback
		// saves under the requesting user's name.
		WUCDocument.getDocumentElement().setAttribute(ATTR_USER, a_wucKey.getUserName());
        WUCDocument.getDocumentElement().setAttribute(ATTR_NAME, a_wucKey.getWUCName());

		DocumentPoolElement documentPoolElement = new DocumentPoolElement(WUCDocument, a_wucKey, a_editingSession, a_editable);
		
		return documentPoolElement;
	}
	
	
	private boolean removeDocumentPoolElement(WUCKey a_wucKey) { 
		if (a_wucKey != null) {
			DocumentPoolElement docEl = (DocumentPoolElement) m_documentPool.get(a_wucKey);
			if (docEl != null)
			{
				makeReadOnly(docEl, docEl.getDocument());
			}
			return m_documentPool.remove(a_wucKey) != null;
		}
		
		return false;
	}

}
