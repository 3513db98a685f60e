/*
 * Holds the current user's settings document: an XML tree of APPLICATION, CATEGORY, COMPONENT and
 * PROPERTY levels, each matched by its NAME attribute. getInstance creates it once per CommLib.
 * The constructor asks the WUC servlet for the server copy, may prefer a local file copy of equal
 * revision, then reads the header attributes and turns on tracing if asked. The getter and setter
 * methods read and edit the tree in memory. save writes it to a local file and, when closing, also
 * sends it to the server and deletes the local file. close marks the context read-only and
 * detaches it, so the next getInstance loads a fresh one.
 */
package com.calravio.webtop.client.communication;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.utils.XmlUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.util.Enumeration;

public class UserContext
{
    public final static String ROLE_HOMEPAGE_CREATOR = "homepagecreator";
    public final static String ROLE_NORMAL_USER = "normaluser";

    public final static String        ATTR_READONLY               = "READONLY";
    public final static String        ATTR_OBSOLETE               = "OBSOLETE";
    public final static String        ATTR_CONNID                 = "CONNID";
    
    /**
     * Argument names in the load reply that carry the version and file size of the available print
     * component.
     */
    private final static String       AVAILABLE_SSAWEBPRINT_FILE_SIZE = "available.ssawebprint.file.size";
    private final static String       AVAILABLE_SSAWEBPRINT_VERSION   = "available.ssawebprint.version";
    

    /**
     * The settings tree in use. It is null when the server returned no usable document, and the
     * element getters then return null.
     */
    private XMLElement m_doc;
    private String     m_userContextName;
    private String     m_user;
    private boolean    m_readOnly = false;
    private boolean    m_obsolete = false;
    private String     m_connid;
    private boolean    m_temporary = false;
    private String     m_role;
    /**
     * Cleared once the in-use question has been shown, and from the start for temporary or
     * Anonymous contexts, so the question appears at most once.
     */
    private boolean    m_showInUseQuestion = true;
    private String     m_environment;
    private CommLib    m_commLib;
    /**
     * Set from the SUPPRESSWARNINGINUSE attribute of the server document. When true, the in-use
     * question is never shown.
     */
    private boolean    m_suppressWarningInUse;
    private String     m_availableSSAWebPrintVersion = "";
    /**
     * Stays -1 until the load reply carries a parseable size, and is set back to -1 when it
     * carries an unparseable one.
     */
    private long       m_availableSSAWebPrintFileSize = -1;
    
    private UserContext(CommLib a_commLib)
    {
    	m_commLib = a_commLib;
        XMLElement serverDoc = getServerWuc();
        // Check for a local user context. If we got a user context
        // from the server use that instead of the local user context, unless the
        // server version (of a modified user context) is read-only
        if (serverDoc != null)
        {
            m_doc = serverDoc;
            // The environment must be read before getLocalWuc runs, because getLocalFile prefixes
            // the file name with it. A local copy saved under another environment is therefore
            // never found.
            String env = getWUCValue("erp", "settings", "environment", "baan.environment");
            if(env != null)
            {
                m_environment = env;
            }
            
            // A read-only server document is used as it is, and its local copy is not even read.
            boolean isServerDocReadOnly = serverDoc.getBooleanAttribute(UserContext.ATTR_READONLY, "true", "false", false);
            
            if(!isServerDocReadOnly)
            {
                // Get local file only if not read-only
                String wucName = serverDoc.getStringAttribute("NAME");
                XMLElement clientDoc = getLocalWuc(wucName);
                if(clientDoc != null)
                {
                    long clientRevision = getRevisionFromWuc(clientDoc);
                    long serverRevision = getRevisionFromWuc(serverDoc);
                    // The local copy replaces the server one only when both carry the same
                    // REVISION. For example, server 7 and local 7 uses the local file, while
                    // server 8 and local 7 keeps the server document. A missing or unparseable
                    // REVISION counts as 0 on either side.
                    if(clientRevision == serverRevision)
                    {
                        m_doc = clientDoc;
                    }
                }
            }
        }
        
        // Runs after m_doc is settled, so the TRACE attribute of the chosen document decides. It
        // runs before the dump below so that the dump can be printed.
        checkTracing();
        if(Tracer.getInstance().isEnabled() && m_doc != null)
        {
            Tracer.getInstance().trace(m_doc.toString());
        }

        // init attributes from document
        m_userContextName = null;
        m_user = null;
        m_role = null;
        m_readOnly = false;
        m_obsolete = false;
        m_temporary = false;
        // With no document, the fields keep the defaults just set. m_connid is not reset here and
        // keeps its initial null.
        if (m_doc != null)
        {
            m_userContextName = m_doc.getStringAttribute("NAME");
            m_user = m_doc.getStringAttribute("USER");
            m_role = m_doc.getStringAttribute("ROLE");
            m_readOnly = m_doc.getBooleanAttribute(ATTR_READONLY, "true", "false", false);
            m_obsolete = m_doc.getBooleanAttribute(ATTR_OBSOLETE, "true", "false", false);
            m_connid = m_doc.getStringAttribute(ATTR_CONNID);
            m_temporary = m_doc.getBooleanAttribute("TEMPORARY", "true", "false", false);
        }

        // Neither a temporary context nor the host's shared one of the server's user "Anonymous"
        // (the window without a log-on) is the user's own profile to take over.
        if(m_temporary || "Anonymous".equals(m_user))
        {
            m_showInUseQuestion = false;
        }
    }
    
    // get revision attribute from wuc
    private long getRevisionFromWuc(XMLElement wucDocument)
    {
         // Returns 0 when REVISION is absent, empty or not a valid long, so two such documents
         // compare equal in the constructor.
         long revision = 0;
         String strRevision = wucDocument.getStringAttribute("REVISION");
         if (strRevision != null && !"".equals(strRevision)) {
             
             try
             {
              revision = Long.valueOf(strRevision);
             }
             catch(Exception e)
             {}
         }
         
        return revision;
    }
    
    public String getEnvironment()
    {
        return m_environment;
    }
    
    public void showInUseMessageIfNeeded()
    {
        // The question is shown only for a read-only context that has not been asked about already
        // and has not opted out through the temporary, Anonymous or server suppression flags.
        if(m_readOnly && m_showInUseQuestion && !m_suppressWarningInUse)
        {
            Runnable onYes = new Runnable()
            {
                @Override
				public void run()
                {
                    // Answering yes asks the server to drop the session identified by m_connid. It
                    // then makes this context writable and removes READONLY from the tree, so a
                    // later local or server save no longer carries it.
                    Request req = new Request(m_commLib.getFramework(),
                            "WUCServlet", "Webtop");
                    req.setArg("method", "RemoveObsoleteSession");
                    req.setArg("connid", m_connid);
                    req.send(null);
                    m_readOnly = false;
                    if(m_doc.getAttribute(ATTR_READONLY) != null)
                    {
                        m_doc.removeAttribute(ATTR_READONLY);
                    }
                 // For title bar update when we switch back from Readonly User Context
                    if(m_commLib.getFramework().getWebtop().getWindowTitle()!=null)
                    {
                     String title =m_commLib.getFramework().getWebtop().getWindowTitle();
                     // The label is cut out of the title by position, and only its first
                     // occurrence is removed. For example, with label " [RO]" the title "Home [RO]
                     // tools" becomes "Home tools".
                     int index = title.indexOf(getReadonlyLabel());
                     if (index != -1)
                     {
                      title = title.substring(0,index)+title.substring(index + getReadonlyLabel().length(),title.length());
                      m_commLib.getFramework().getWebtop().changeWindowTitle(title);
                     }
                    }
                }
            };
            
            // In GUI test mode no dialog appears and the flag stays set, so a later call can still
            // ask.
            if (!Webtop.inGuiTestMode())
            {
            ModalDialog.showQuestion(m_commLib.getFramework(), m_commLib.getFramework().getResource("WUC_IN_USE"), "", onYes);
            m_showInUseQuestion = false;
            }
            }
    }

    /**
     * Builds the context lazily and stores it on the CommLib, not in a static field. The method is
     * synchronized on the class, so concurrent first calls construct and load it only once.
     */
    public static synchronized UserContext getInstance(CommLib a_commLib)
    {
        if (a_commLib.getUserContext() == null)
        {
        	a_commLib.setUserContext(new UserContext(a_commLib));
        }
        return a_commLib.getUserContext();
    }

    public static boolean isLoaded(CommLib a_commLib)
    {
    	// The Framework constructor applies a font cookie before it has created its CommLib.
    	return a_commLib != null && a_commLib.getUserContext() != null;
    }
    
    private void checkTracing()
    {
        if(m_doc != null)
        {
            // Only the exact value "ON" enables tracing, which also prints the version header.
            // Nothing here ever disables tracing again.
            String trace = m_doc.getStringAttribute("TRACE", "OFF");
            if (trace.equals("ON"))
            {
                Tracer.getInstance().enable();
            }
        }
    }

    
    public boolean editWebHelp()
    {
        if(m_doc != null)
        {
            // A missing attribute defaults to "OFF". Any value other than exactly "ON" means
            // false.
            return (m_doc.getStringAttribute("EDITHELP", "OFF").equals("ON"));
        }
        return false;
    }
    
    
    public boolean isWebModeEnabled(String aSessionCode, String aMode)
    {
        // Web mode is disabled unless a WEBMODE element exists and holds an element for the
        // session code whose content equals aMode, ignoring case. For example, content "full"
        // matches aMode "FULL".
        XMLElement webModeElt = XMLElement.findElement(m_doc, "WEBMODE");
        if(webModeElt == null)
            return false;    // not found.. disabled
        XMLElement sessionElt = XMLElement.findElement(webModeElt, aSessionCode);
        if(sessionElt == null)
            return false;    // session not listed.. disabled
        String mode = sessionElt.getContent();
        // if we're here, this means that we've been explictly enabled
        // now check what mode they require..
        return (aMode.equalsIgnoreCase(mode));
    }
    
    
    /* 
     * This is required to display the
     * corporate page to homepage creator.This relies on the user
     * context being set.
     */
    public boolean isHomepageCreator()
    {
        return ROLE_HOMEPAGE_CREATOR.equals(m_role);
    }
    
    public void save()
    {
        // Saves under the name read at construction. Nothing is written while the context is
        // read-only.
        saveLocal(m_doc, m_userContextName);
    }
    
    private void saveLocal(XMLElement document, String wucName)
    {
        if(!isReadOnly())
        {
            try
            {
                // Asking for creation makes sure the file exists before XmlUtil writes to it. Any
                // failure is only printed, and callers are not told.
                File f = getLocalFile(true, wucName);
                XmlUtil.writeXmlToFile(document, f.getPath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void removeLocalSave(String wucName)
    {
        // Used after a close-time server save, so the next load finds no local copy and keeps the
        // server document.
        File f = getLocalFile(false, wucName);
        if(f.exists())
        {
            f.delete();
        }
    }
    
    private File getLocalFile(boolean a_create, String wucName)
    {
        String dir = SystemUtil.getApplicationDirectory();
        if(m_environment != null)
        {
            // With no environment and name "Default", the path is the application directory
            // followed directly by "localWuc_Default.xml". With an environment, its identifier
            // form and an underscore go in front of the name. No separator is inserted after the
            // directory.
            wucName = StringUtil.stringToIdentifier(m_environment, false) + "_" +wucName;
        }
        File f = new File(dir + "localWuc_" + wucName + ".xml");
        if(!f.exists() && a_create)
        {
            try
            {
                // A creation failure is only printed, and the File is returned anyway.
                f.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return f;
    }
    
    private XMLElement getLocalWuc(String wucName)
    {
        File f = getLocalFile(false, wucName);
        if(!f.exists())
        {
            return null;
        }
        XMLElement document = null;
        try
        {
            // A file that cannot be parsed is treated like a missing one: null is returned, and
            // the constructor keeps the server document.
            document = XmlUtil.parseFileToXml(f.getPath());            
        }
        catch (Exception e)
        {
        }
        return document;
    }
    
    /*
     * Wrapper method for responsibility of loading server WUC
     * @return the parsed server user context, or null if none was provided
     */
    private XMLElement getServerWuc()
    {
        String userContextAsString = null;
        
        Response response = getLoadUserContextResponse();
         // Without a reply, the print version and size keep their defaults.
         if(response != null)
        {
            // The server sends the document itself as the reply, which the request keeps under "response".
            userContextAsString = response.getArg("response");
            
            setAvailableSSAWebPrintVersion(response.getArg(AVAILABLE_SSAWEBPRINT_VERSION));
            String availableSSAWebPrintFileSize = response.getArg(AVAILABLE_SSAWEBPRINT_FILE_SIZE);
           
            // An empty or missing size leaves the -1 default, and a non-numeric one sets -1
            // explicitly.
            if (StringUtil.notEmpty(availableSSAWebPrintFileSize)){
            	try
				{
					setAvailableSSAWebPrintFileSize(Long.parseLong(availableSSAWebPrintFileSize));
				} catch (NumberFormatException e)
				{
					// It means that the property doesn't have correct value.
					setAvailableSSAWebPrintFileSize(-1);
				}
            }
        }
		
		XMLElement document = null;
		// A "useClient" reply (in any case) or no reply yields null. The constructor then keeps no
		// document at all, and the local file is not consulted either.
		if (userContextAsString != null && !userContextAsString.equalsIgnoreCase("useClient"))
		{
			try
			{
				document = new XMLElement(true);
				document.parseString(userContextAsString);
				// the server may ask to suppress the in-use warning dialog
				m_suppressWarningInUse = document.getBooleanAttribute("SUPPRESSWARNINGINUSE", "true", "false", false);
			}

			catch (XMLParseException e)
			{
				// On a parse failure the document is discarded, and m_suppressWarningInUse keeps
				// its default false.
				m_commLib.trace("Loading WUC failed!");
				e.printStackTrace();
				document = null;
			}
		}
        return document;
    }
    
    /**
     * Description      : Creates and returns the Response object for call to loadusercontext
     * @return            Response
     */
    private Response getLoadUserContextResponse()
    {
       //-- Prepare the request
        Request request = new Request(m_commLib.getFramework(), "WUCServlet", "webtop");
        request.setArg("method"     , "load");
        request.setArg("language"   , m_commLib.getFramework().getWebtop().getLanguage());

        // If there is a user in preferences, we
        // need to pass it as an 'explicit user context' to the WUCServlet.
        String userId = m_commLib.getFramework().getWebtop().getUser();
        if (userId != null)
        {
            request.setArg("userid", userId);
        }

        boolean webHelpOnly = m_commLib.getFramework().getWebtop().webHelpOnly();
        if (webHelpOnly)
        {
          request.setArg("environment", "webhelp");
        }
       
        //-- Invoke webtop servlet synchronously
        return request.send();
    } // Method: getLoadUserContextResponse

    
    /**
     * A close-time save runs on the event dispatch thread and waits for it to finish. Inside, the
     * order is local write, then server save, then deletion of the local file, so the server copy
     * is the one the next load uses. Other calls only write the local file, on the caller's
     * thread.
     */
    public void save(final boolean a_duringClose, final Framework a_callingFramework)
    {
        // Nothing is written while read-only or without a document.
        if(!isReadOnly() && m_doc != null)
        {
            Runnable r = new Runnable()
            {
                @Override
				public void run()
                {
                    save();
                    if(a_duringClose)
                    {
                        saveOnServer(m_doc, a_callingFramework);
                        removeLocalSave(m_userContextName);
                    }
                }
            };
            if(a_duringClose)
            {
                SwingUtil.invokeOnEventDispatchThreadAndWait(m_commLib.getFramework(), r);
            }
            else
            {
                r.run();
            }
        }
    }
    
    private void saveOnServer(XMLElement wucDocument, Framework a_callingFramework)
    {       
    	if (wucDocument != null)
        {           
            // The revision of the document being saved goes out as clientRevision, alongside the
            // whole serialized tree and a close flag. The traceStart below pushes a start time on
            // the shared Tracer stack.
            long revision = getRevisionFromWuc(wucDocument);
            String userContextAsString = wucDocument.toString();
            // Update the server-side user context
            Tracer.getInstance().traceStart("Saving user context changes...");
            Request request = new Request(a_callingFramework, "WUCServlet");
            request.setArg("method", "saveUserContext");
            request.setArg("UserContext", userContextAsString);
            request.setArg("clientRevision", String.valueOf(revision));
            request.setArg("close", "yes");
            // webhelp mirrors the calling framework's help-only mode, matching the "webhelp"
            // environment used when loading.
            request.setArg("webhelp", a_callingFramework.getWebtop().webHelpOnly() ? "yes" : "no");
            request.send(null);            
        }
            
    }
    
    public boolean isReadOnly()
    {
        return m_readOnly;
    }

    public void close()
    {
        // Marking read-only turns any later save on this instance into a no-op. Clearing the
        // CommLib reference makes the next getInstance build and load a fresh context.
        m_readOnly = true;
        if (m_commLib != null)
        {
        	m_commLib.setUserContext(null);
        }
    }

    /*
     * Function:            getWUCFragment
     */
    public String getWUCFragment(
        String aApplication,
        String aCategory,
        String aComponent,
        String aProperty)
    {
        // Descends one NAME-matched level per argument, and the first null argument stops the
        // descent. For example, ("erp", "settings", null, null) returns the XML text of the whole
        // settings category. A level that does not exist returns an empty string.
        XMLElement elt = m_doc;
        if (aApplication == null) return elt.toString();
        elt = getWUCChild(elt, aApplication);
        if (elt == null) return "";
        if (aCategory == null) return elt.toString();
        elt = getWUCChild(elt, aCategory);
        if (elt == null) return "";
        if (aComponent == null) return elt.toString();
        elt = getWUCChild(elt, aComponent);
        if (elt == null) return "";
        if (aProperty == null) return elt.toString();
        elt = getWUCChild(elt, aProperty);
        if (elt == null) return "";
        return elt.toString();
    }
    public void deleteWUCFragment(
       String aApplication,
       String aCategory,
       String aComponent,
       String aProperty)
   {
       // Removes the element at the depth of the last non-null argument, together with its
       // subtree. For example, ("erp", "settings", null, null) removes the settings category from
       // erp. A missing level makes the call a no-op.
       XMLElement docElt  = m_doc;
       XMLElement appElt   = getWUCChild(docElt , aApplication       );
       if (appElt == null) return;
       if (aCategory == null)
       {  docElt.removeChild(appElt); return;  }
       XMLElement catElt   = getWUCChild(appElt , aCategory    );
       if (catElt == null) return;
       if (aComponent == null)
       {  appElt.removeChild(catElt); return;  }
       XMLElement compElt = getWUCChild(catElt , aComponent   );
       if (compElt == null) return;
       if (aProperty == null)
       {  catElt.removeChild(compElt); return;  }
       XMLElement propElt  = getWUCChild(compElt, aProperty);
       if (propElt != null)
    	   compElt.removeChild(propElt); 
   }
    /*
     * Function:            getWUCValueAsElt
     */
    public XMLElement getWUCValueAsElt(
        String aApplication,
        String aCategory,
        String aComponent,
        String aProperty)
    {
    	// Null when any of the four levels is missing.
    	XMLElement wucElement = getWUCElement(aApplication, aCategory, aComponent, aProperty);
        if (wucElement != null)
        	return getWUCElement(aApplication, aCategory, aComponent, aProperty);
    	return null;
    }
    /*
     * Function:            getWUCValue
     */
    public String getWUCValue(
        String aApplication,
        String aCategory,
        String aComponent,
        String aProperty)
    {
		// Returns the text content of the property element, or null when the path does not exist.
		// setWUCValue relies on that null to tell an unset property from a set one.
		XMLElement elt = getWUCValueAsElt(aApplication, aCategory, aComponent, aProperty);
		if (elt != null)
			return elt.getContent();
		return null;
    }    
    
    /**
     * @param a_application
     * @param a_category
     * @param a_component
     * @param a_property
     * @return the internationalized value of the property
     */
    public String getI18NWUCValue(String a_application, String a_category, String a_component, String a_property)
	{
		String i18nWUCPropertyValue = getWUCValue(a_application, a_category, a_component, a_property);
		// The property name serves as the resource id prefix for the lookup.
		return getI18NValue(m_commLib.getFramework(), a_property, i18nWUCPropertyValue);
	}

	/**
     * Internal helper method to split a "NAME=VALUE" string into separate elements in an array of 2 strings
     *
     * @param a_nameValue
     * @return
     */
    private static String[] splitNameValue(String a_nameValue)
	{
		// Exactly one "=" with text after it is required. "KEY=Value" gives ["KEY","Value"].
		// "a=b=c" gives three parts and "KEY=" gives one part (split drops the trailing empty
		// string), and both are rejected with an empty array. Parts are trimmed only when
		// accepted.
		String[] nameValue = a_nameValue.split("=");
		if (nameValue.length == 2) {
    		nameValue[0] = (nameValue[0]).trim();
    		nameValue[1] = (nameValue[1]).trim();
    		return nameValue;		
    	}
		return new String[] {};		
	}

	/**
     * Returns true if the specified string (e.g. "STRING_MAIN_NODES=Main Nodes") contains an I18N key/value pair.
     *
     * @param a_nameValue the string to be checked
     * @return true if the string contains I18N information
     */
    public static boolean hasI18NValue(String a_nameValue)
    {
       return splitNameValue(a_nameValue).length > 0;
    }

    /**
     * Returns the internationalized value from a string formated as "<NAME>=<VALUE>". The user will know <VALUE> as
     * when <NAME> is provided the framework will look for a resource with a id of <a_id>.<NAME>. If the resource value
     * is found, it is returned. Otherwise, <VALUE> is returned if it has been provided, else <NAME> will be returned.
     *
     * @param a_fw
     * @param a_id
     * @param a_keyValue
     * @return
     */
    public static String getI18NValue(Framework a_fw, String a_id, String a_keyValue)
	{
    	// Null or empty input is returned unchanged, before any split.
    	if (StringUtil.isEmpty(a_keyValue))
    		return a_keyValue;
    	
		String[] keyValue = splitNameValue(a_keyValue);
		if (keyValue.length == 0)
		{
			// No I18N information, use unqualified string as specified
			return a_keyValue;
		}

		// Attempt to fetch the I18N value
		String resourceKey = a_id + "." + keyValue[0];
		Framework framework = a_fw;
		// For example, id "title" and value "STRING_MAIN=Main" look up the resource
		// "title.STRING_MAIN".
		if (framework.resourceExists(resourceKey))
		{
			// I18N value does exist, return it
			return framework.getResource(resourceKey);
		}
		
		// When the resource is missing, the value part is returned, here "Main". The value part
		// can be empty only when it was whitespace, as in "KEY= ", and the key name is then
		// returned instead.
		Tracer.getInstance().trace("Failed to obtain resource value for \"" + resourceKey + "\"");
		
		// I18N value does not exist, try to return english default, else return key name as default fallback
		return (StringUtil.notEmpty(keyValue[1]) ? keyValue[1] : keyValue[0]);
	}
    
    /**
     * Each overload walks the same NAME-matched chain from the document root and returns null at
     * the first missing level.
     */
    public XMLElement getWUCElement(String aApplication)
    {
    	return getWUCChild(m_doc, aApplication);
    }
	
    public XMLElement getWUCElement(
    		String aApplication,
    		String aCategory)
    {
    	XMLElement application = getWUCChild(m_doc, aApplication);
        if (application == null) return null;
    	XMLElement category = getWUCChild(application, aCategory);
    	if (category == null) return null;
    	return category;
    }
    
    public XMLElement getWUCElement(
    		String aApplication,
    		String aCategory,
    		String aComponent)
    {
    	XMLElement application = getWUCChild(m_doc, aApplication);
        if (application == null) return null;
    	XMLElement category = getWUCChild(application, aCategory);
    	if (category == null) return null;
        XMLElement component = getWUCChild(category, aComponent);
        if (component == null) return null;
        return component;
    }
    
    public XMLElement getWUCElement(
	        String aApplication,
	        String aCategory,
	        String aComponent,
	        String aProperty)
    {
        XMLElement application = getWUCChild(m_doc, aApplication);
        if (application == null) return null;
        XMLElement category = getWUCChild(application, aCategory);
        if (category == null) return null;
        XMLElement component = getWUCChild(category, aComponent);
        if (component == null) return null;
        XMLElement property = getWUCChild(component, aProperty);
        if (property == null) return null;
        return property;
    }

    /*
     * Function:            setWUCValue
     */
    public void setWUCValue(
        String aApplication,
        String aCategory,
        String aComponent,
        String aProperty,
        String aValue)
    {
        // An empty value removes the property, and also its component if that leaves the component
        // empty. An equal value is not rewritten. Otherwise the missing levels are created and the
        // value is stored as CDATA.
        String oldValue = getWUCValue(aApplication, aCategory, aComponent, aProperty);
        if (aValue.length() == 0)
        {
            if (oldValue != null)
            {
                delWUCChild(aApplication, aCategory, aComponent, aProperty);
            }
        }
        else
        {
            if (oldValue == null || !oldValue.equals(aValue))
            {
                XMLElement elt = addWUCChild(aApplication, aCategory, aComponent, aProperty);
                // Null only when there is no document, in which case the value is dropped.
                if (elt != null)
                {
                    elt.setContentCDATA(aValue);
                }
            }
        }
    }

    /*
     * Function:            getWUCChild
     */
    public XMLElement getWUCChild(XMLElement aElement, String aNameAttrValue)
    {
        // Only direct children are scanned, in order, and the first whose NAME matches is
        // returned, so a later duplicate name is never reached. A null parent gives null.
        if (aElement != null)
        {
            Enumeration childs = aElement.enumerateChildren();
            while (childs.hasMoreElements())
            {
                XMLElement elt = (XMLElement)childs.nextElement();
                String nameAttrValue = elt.getStringAttribute("NAME");
                if (nameAttrValue.equals(aNameAttrValue))
                {
                    return elt;
                }
            }
        }
        return null;
    }

    public XMLElement addWUCChild(
        String aApplication,
        String aCategory,
        String aComponent,
        String aProperty)
    {
        // Reuses each existing level and creates only the missing ones, with the tags APPLICATION,
        // CATEGORY, COMPONENT and PROPERTY. Repeated calls with the same path therefore return the
        // same property element.
        XMLElement root         = m_doc;
        if ( m_doc != null)
        {
          XMLElement application  = getWUCChild(root, aApplication);
          if (application == null)
          {
              application = new XMLElement();
              application.parseString("<APPLICATION></APPLICATION>");
              application.setAttribute("NAME", aApplication);
              root.addChild(application);
          }
          XMLElement category     = getWUCChild(application, aCategory);
          if (category == null)
          {
              category = new XMLElement();
              category.parseString("<CATEGORY></CATEGORY>");
              category.setAttribute("NAME", aCategory);
              application.addChild(category);
          }
          XMLElement component    = getWUCChild(category, aComponent);
          if (component == null)
          {
              component = new XMLElement();
              component.parseString("<COMPONENT></COMPONENT>");
              component.setAttribute("NAME", aComponent);
              category.addChild(component);
          }
          XMLElement property     = getWUCChild(component, aProperty);
          if (property == null)
          {
              property = new XMLElement();
              property.parseString("<PROPERTY></PROPERTY>");
              property.setAttribute("NAME", aProperty);
              component.addChild(property);
          }
          return property;
        }
        return null;
    }
    
    public void delWUCChild(
            String aApplication,
            String aCategory,
            String aComponent,
            String aProperty)
    {
        // Removes the component after removing the property only when no sibling properties
        // remain under it. The caller checks that the property exists before calling.
        XMLElement category     = getWUCElement(aApplication, aCategory);
        XMLElement component    = getWUCElement(aApplication, aCategory, aComponent);
        XMLElement property     = getWUCElement(aApplication, aCategory, aComponent, aProperty);
        component.removeChild(property);
        // The category is left in place even when this empties it.
        if (!component.enumerateChildren().hasMoreElements())
        {
            category.removeChild(component);
        }
    }

    public String getUserContextName()
    {
        return m_userContextName;
    }
    
    public String getUserContextLabel()
    {
        if(isReadOnly())
        {
            // For example, the name "Default" becomes "Default" followed by the bracketed label
            // from getReadonlyLabel.
            return m_userContextName + getReadonlyLabel();
        }
        return m_userContextName;
    }
    
    public String getReadonlyLabel()
    {
        // The leading space and brackets are part of the label. The in-use handler searches the
        // window title for this exact string to remove it.
        return " [" + m_commLib.getFramework().getResource("WUC_READ_ONLY") + "]";
    }

    public String getUserName()
    {
        return m_user;
    }

	public long getAvailableSSAWebPrintFileSize()
	{
		return m_availableSSAWebPrintFileSize;
	}

	private void setAvailableSSAWebPrintFileSize(long a_availableSSAWebPrintFileSize)
	{
		m_availableSSAWebPrintFileSize = a_availableSSAWebPrintFileSize;
	}

	public String getAvailableSSAWebPrintVersion()
	{
		return m_availableSSAWebPrintVersion;
	}

	private void setAvailableSSAWebPrintVersion(String a_availableSSAWebPrintVersion)
	{
		m_availableSSAWebPrintVersion = a_availableSSAWebPrintVersion;
	}
}
