/*
 * Loads and maintains one process-wide configuration held in an XML properties file, grouped into
 * categories of named string properties. getInstance builds the instance from WebtopProperties.xml
 * in the configuration path. Construction registers built-in defaults through init. getInstance
 * then initializes log4j, instantiates every class listed under Backends, turns named company
 * colours into packed RGB numbers, and builds the environment collection. LOG is assigned before
 * backends are created, so instantiation failures can be logged. Backends, colours and servlet
 * services sit in static tables that each reload replaces. Most other methods are typed getters
 * and setters built on getProperty with a fallback, changeProperty and deleteProperty.
 */
package com.calravio.webtop.server.util;

import Acme.Crypto.SE;

import com.branerix.webui.server.backend.ErpEnvironment;
import com.branerix.webui.servlet.Admin;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

public class WebtopProperties extends XMLReadWriteProperties
{
	/**
	 * The shared instance, replaced each time getInstance(true) runs; several getters below read
	 * through it rather than through this.
	 */
	private static WebtopProperties s_webtopProperties = null;
	/**
	 * Assigned only in getInstance, after Log4jProperties.initialize, so it is null until the
	 * first getInstance call finishes that step.
	 */
	private static Logger LOG;
    /**
     * Targets whose backend reports isDependent() false, in the order the Backends section lists
     * them; getAvailableBackends(false) returns this collection.
     */
    private static Collection<String> m_independentBackends;
    /**
     * A TreeSet, so targets come out sorted by name; removeBackend rewrites the Backends section
     * in this order.
     */
    private static Collection<String> m_allBackends;
    /**
     * Maps a target, the property name under Backends, to its instantiated backend; getBackend and
     * getBackendByClassName both search this table.
     */
    private static Hashtable<String, AbstractBackend> m_backends;
    /**
     * Fixed map from service name to servlet class, used when getPhysicalServlet is asked for the
     * "webtop" target; init refills it each time.
     */
    private static Hashtable<String, String> s_webtopservices;
    /**
     * Company to colour value; initCompanyColors replaces each recognised colour name by the
     * decimal string of its packed RGB value.
     */
    private static Hashtable<String, String> m_companyColors;
    /**
     * Public key names. USERNAME, PASSWORD and DAEMON_DIRECTORY also serve as keys for the
     * environment defaults set in initEnvironments.
     */
    public static final String HOST = "HOST";
    public static final String BSE = "BSE";
    public static final String PROTOCOL = "PROTOCOL";
    public static final String PORT = "PORT";
    public static final String BSHELL = "BSHELL";
    public static final String COMMAND = "COMMAND";
    public static final String BAANVERSION = "BAANVERSION";
    public static final String SYSTEMMESSAGEALLOWED = "SYSTEMMESSAGEALLOWED";
    public static final String SYSTEMMESSAGEPOLL = "SYSTEMMESSAGEPOLL";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String DAEMON_DIRECTORY = "DIRECTORY";
    public static final String DEFAULTFONTNAME = "DEFAULTFONTNAME";
    public static final String DEFAULTFONTSIZE = "DEFAULTFONTSIZE";
    /**
     * BAANERP doubles as the category read by getBusComponentName.
     */
    public static final String BAANERP = "BaanERP";
    public static final String BAANIV = "BaanIV";

    private static final String CAT_LOGIN = "Login";
    private static final String PROP_UPN = "sso.upn.usage";
    private static final String CAT_SSO_ADFS = "ADFS_SSO";
    /**
     * Property read by isSaasMode; init gives it the default "false" under the same name.
     */
    private static final String INFOR24MODE = "infor24Mode";
    private static final String DEFAULT_JRE_DOWNLOAD_URL = "http://java.com/download";
    
    /**
     * Each WebtopProperty ties a category, a name and a fallback; get returns the fallback when
     * the property is absent, which here is an empty string.
     */
    private final WebtopProperty propertyHeapSpace = new WebtopProperty("HeapSpace", "heap.size", "");
    private final WebtopProperty propertyJreUrl = new WebtopProperty("ClientJava", "jre.url", DEFAULT_JRE_DOWNLOAD_URL);
    private final WebtopProperty propertyJwsSupported = new WebtopProperty("General", "jws.supported", "false");

    /**
     * Filled from the properties by initEnvironments; lookups, creation, deletion and filtered
     * selection all go through it.
     */
    private final EnvironmentCollection m_environments = new EnvironmentCollection();
    /**
     * Read from the General property log.environments; it turns on the error logging in
     * getEnvironments and is passed to the collection's build and selectBy.
     */
    private boolean m_logEnvironments = false;
    
    /**
     * Private, so instances come only from getInstance; the superclass is given the file path
     * first, then init registers the defaults.
     */
    private WebtopProperties(String a_path)
    {
        super(a_path);
        init();
    }
    
    /**
     * Registers defaults for the SSO, login, backend, servlet, language, general and compression
     * categories. It also refills the static service table and makes sure the user-context
     * directory exists. Final, and called from the constructor.
     */
    public final void init()
    {
        // General Stuff
    	
    	//Set ADFS property
    	addPropertyDefault(CAT_SSO_ADFS,"webservice","http://hostname.domain.com:9680/IFSServices/ConfigurationService.svc");
    	// With this default, isSaasMode is false unless the file sets the flag.
    	addPropertyDefault(CAT_SSO_ADFS,"infor24Mode","false");
    	
    	addPropertyDefault(CAT_LOGIN, "webtoplogin.allowmodifyusercontext", "true");

    	addPropertyDefault(CAT_LOGIN, "webtoplogin.allowoverridepassword", "true");

    	addPropertyDefault(CAT_LOGIN, "webtoplogin.authenticator", "com.calravio.erp.server.BaanAuthenticator");
    	addPropertyDefault(CAT_LOGIN, "webtoplogin.authorizer", "com.calravio.webtop.server.login.PropertiesAuthorizer");

    	addPropertyDefault(CAT_LOGIN, "https.port", "8443");

    	// The default is stored as the enum's string form; getSsoUpnUsage parses it back.
    	addPropertyDefault(CAT_LOGIN, PROP_UPN, Admin.SsoUpnUsage.OFF.toString());

        // Add the known backends
        addPropertyDefault("Backends", "eboks", "com.calravio.eboks.server.Backend");
        // Each Backends entry maps a target name to a class name; initBackends instantiates each
        // of them.
        addPropertyDefault("Backends", "erp", "com.calravio.erp.server.Backend");
        addPropertyDefault("Backends","dem","com.calravio.dem.server.Backend");
        addPropertyDefault("Backends", "workflow", "com.calravio.workflow.server.Backend");

        // Host, port and mapping defaults for servlet URLs; getServletMapping and
        // getRelativeServletMapping read the mapping.
        addPropertyDefault("Servlets", "host", "localhost");
        addPropertyDefault("Servlets", "port", "80");        
        addPropertyDefault("Servlets", "mapping", "/servlet");

        // Add the supported languages
        addPropertyDefault("I18N", "he", "hebrew");
        // I18N maps a language code to a language name; getLanguageName and addLanguage use the
        // code as the property name.
        addPropertyDefault("I18N", "zh-tw", "chinesetraditional");
        addPropertyDefault("I18N", "zh-cn", "chinese");
        addPropertyDefault("I18N", "zh-cn", "chinesesimplified");
        addPropertyDefault("I18N", "da", "danish");
        addPropertyDefault("I18N", "nl", "dutch");
        addPropertyDefault("I18N", "en", "english");
        addPropertyDefault("I18N", "fi", "finnish");
        addPropertyDefault("I18N", "fr", "french");
        addPropertyDefault("I18N", "de", "german");
        addPropertyDefault("I18N", "it", "italian");
        addPropertyDefault("I18N", "ja", "japanese");
        addPropertyDefault("I18N", "ko", "korean");
        addPropertyDefault("I18N", "es", "spanish");  
        addPropertyDefault("I18N", "sv", "swedish");        
        addPropertyDefault("I18N", "pt-br", "portugesebrazilian");
        addPropertyDefault("I18N", "pt", "portugese");
        addPropertyDefault("I18N", "pt", "portugeseeuropean");
        addPropertyDefault("I18N", "ar", "arabic");
        addPropertyDefault("I18N", "ru", "russian");
        
		addPropertyDefault("I18N", "uk", "ukrainian");
		addPropertyDefault("I18N", "bg", "bulgarian");
		addPropertyDefault("I18N", "sk", "slovak");
		addPropertyDefault("I18N", "tr", "turkish");
		addPropertyDefault("I18N", "vi", "vietnamese");

        
        // The key "default" is not a language code; its value names the fallback language.
        addPropertyDefault("I18N", "default", "english");

        // Built by plain concatenation with the configuration path, so that path has to end with a
        // separator for the directory to land inside it.
        addPropertyDefault("General", "webtop.user.context.dir", WebtopUtils.getWebtopConfigPath() +
			"usercontexts");
		addPropertyDefault("General", "webtop.user.context.suffix", "wuc");
		addPropertyDefault("General", "webtop.user.context.pool.size", "101");
        // Skins are stored only as property names with the prefix webtop.skin.; getSkins strips
        // the prefix, so these four yield ssa, ms, purple and blue.
        addPropertyDefault("General", "webtop.skin.ssa", "");
        addPropertyDefault("General", "webtop.skin.ms", "");
        addPropertyDefault("General", "webtop.skin.purple", "");
        addPropertyDefault("General", "webtop.skin.blue", "");

        // Log configuration defaults to webtoplog.xml in the configuration path, which moveTo
        // later repoints.
        addPropertyDefault("General", "webtop.logconfiguration", WebtopUtils.getWebtopConfigPath() + "webtoplog.xml");

        // Default threshold of 100; getMinimumSize4Compression falls back to 0 only if the
        // property is missing entirely.
        addPropertyDefault("Compression", "min.size", "100");
        
        // A new table on every init, so a reload through getInstance(true) replaces the service
        // map as well.
        s_webtopservices = new Hashtable<String, String>();
        s_webtopservices.put("NavigationServlet", "com.calravio.webtop.servlet.WebTopNavigationServlet");
        s_webtopservices.put("UserSettingsServlet", "com.calravio.webtop.servlet.login.UserSettingsServlet");
        s_webtopservices.put("WebtopAdminServlet", "com.calravio.webtop.servlet.AdminServlet");
        s_webtopservices.put("WUCServlet", "com.calravio.webtop.servlet.WUCServlet");
        s_webtopservices.put("LoginServlet", "com.calravio.webtop.servlet.login.LoginServlet");
        s_webtopservices.put("FormCacheDisposeServlet", "com.calravio.erp.servlet.FormCacheDisposeServlet");
        s_webtopservices.put("FormServlet", "com.calravio.webtop.servlet.FormServlet");
        s_webtopservices.put("UtilServlet", "com.calravio.webtop.servlet.UtilServlet");
        s_webtopservices.put("OnlineFormGenerationServlet", "com.calravio.erp.servlet.OnlineFormGenerationServlet");
        s_webtopservices.put("OfflineFormGenerationServlet", "com.calravio.erp.servlet.OfflineFormGenerationServlet");
        s_webtopservices.put("FileTransferServlet", "com.calravio.webtop.servlet.FileTransferServlet");
        s_webtopservices.put("JarServlet", "com.calravio.webtop.servlet.JarServlet");
        s_webtopservices.put("AppletBuilderServlet", "com.calravio.webtop.servlet.login.AppletBuilderServlet");
        s_webtopservices.put("JNLPBuilder", "com.calravio.webtop.servlet.login.JNLPBuilderServlet");
        s_webtopservices.put("URLBuilder", "com.calravio.webtop.servlet.login.URLBuilderServlet");

        // make sure the user context directory exists
        File dir = new File(getUserContextDirectory());

        // The path falls back to the JVM temp directory when unset. mkdir creates only the last
        // path component, so the parent directory has to exist already.
        if (!dir.isDirectory())
        {
            dir.mkdir();
        }
    }
    
    /**
     * Moves the configuration from oldPath to newPath. Both paths are joined to file names by
     * plain concatenation, so each must end with a separator. It repoints the defaults, moves the
     * usercontexts directory, then either moves the properties file or reloads from one already at
     * the destination. Last, it moves the log configuration and reinitializes log4j.
     */
    public void moveTo(String oldPath, String newPath)
    {
    	// Defaults are repointed first so that later reads of these two settings resolve to the
    	// new location.
    	addPropertyDefault("General", "webtop.user.context.dir", newPath + "usercontexts");
        addPropertyDefault("General", "webtop.logconfiguration", newPath + "webtoplog.xml");
    	
    	// File.renameTo reports failure through its boolean result instead of throwing, and that
    	// result is not read here.
    	File orgUserContextPath = new File(oldPath + "usercontexts");
    	File newUserContextPath = new File(newPath + "usercontexts");
    	// The rename runs only when the old usercontexts directory exists.
    	if(orgUserContextPath.exists())
    	{
    		orgUserContextPath.renameTo(newUserContextPath);
    	}
    	
    	File newPropFile = new File(newPath + "WebtopProperties.xml");
    	// With no file at the destination, the current file is renamed there and m_propertiesfile
    	// is updated, so later writes go to the new place.
    	if(!newPropFile.exists())
        {
    		m_propertiesfile.renameTo(newPropFile); 
    		m_propertiesfile = newPropFile;
        }
    	else
    	{
    		// A file already at the destination takes precedence: its content is loaded, and
    		// backends and company colours are rebuilt from it.
    		reloadFromOtherFile(newPath + "WebtopProperties.xml");
    		s_webtopProperties.initBackends();
    		s_webtopProperties.initCompanyColors();
    	}
    	
    	File oldLogPropFile = new File(oldPath + "webtoplog.xml");
    	File newLogPropFile = new File(newPath + "webtoplog.xml");
    	oldLogPropFile.renameTo(newLogPropFile);
    	// Log4j is reinitialized only after webtoplog.xml has been renamed into the new directory.
    	Log4jProperties.reInitialize();
    }
    
    /**
     * Add a language to the pool of available languages.
     */
    public void addLanguage(String a_language, String a_lc)
    {
        // The code is the property name and the language name is the value, the reverse of the
        // parameter order.
        changeProperty("I18N", a_lc, a_language);
    }
    
    /**
     * Packs three channels into a 24-bit int, masking each to 0..255; for example toInt(0, 255,
     * 255) gives 0x00FFFF, which is 65535.
     */
    private static int toInt(int r, int g, int b) 
    { 
    	  return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0); 
    }
    
    
    /**
     * Rebuilds the colour table from the CompanyColors category. It normalises recognised names to
     * numbers and writes the numeric form back to the properties.
     */
    private void initCompanyColors()
    {
    	m_companyColors = new Hashtable<String, String>();
    	Iterator<String> iter = getPropertyNames("CompanyColors").iterator();
		while(iter.hasNext())
		{
			String company = iter.next();
			String color = getProperty("CompanyColors", company);
			
			String newColor = null;
			// Only these seven exact lower-case names are translated; "red", for example, becomes
			// 255 << 16, which is "16711680". Any other value, including an earlier numeric one,
			// is kept unchanged.
			if("aqua".equals(color))
			{
				newColor = ""+ toInt(0, 255, 255);
			}
			else if("green".equals(color))
			{
				newColor = "" + toInt(0, 255, 0);
			}
			else if("red".equals(color))
			{
				newColor = "" + toInt(255, 0, 0);
			}
			else if("blue".equals(color))
			{
				newColor = "" + toInt(0, 0, 255);
			}
			else if("gray".equals(color))
			{
				newColor = "" + toInt(200, 200, 200);
			}
			else if("yellow".equals(color))
			{
				newColor = "" + toInt(255, 255, 0);
			}
			else if("white".equals(color))
			{
				newColor = "" + toInt(255, 255, 255);
			}
			
			if(newColor != null)
			{
				// Rewrites the stored property so that the file holds the numeric form from now
				// on; addCompanyColor also puts the value into the table.
				removeCompanyColor(company);
				addCompanyColor(company, newColor);
				color = newColor;
			}
			
			// A company whose value is missing or unrecognised is still entered, with its raw
			// value.
			m_companyColors.put(company, color);
		}
    }
    
    /**
     * Instantiates the backends listed in the Backends section of 
     * WebtopProperties.xml and registers the configurable properties 
     * they provide as defaults.
     */
    private void initBackends()
    {
        // create all backends from WebtopProperties.xml and introspect all of them
        m_backends = new Hashtable<String, AbstractBackend>();
        // All three tables are replaced rather than cleared, so a rebuild also drops targets
        // removed from the file.
        m_allBackends = new TreeSet<String>();
        m_independentBackends = new Vector<String>();
        Iterator<String> iter = getPropertyNames("Backends").iterator();

        while (iter.hasNext())
        {
            String target = iter.next();
            String backendClassName = getProperty("Backends", target);

            // A class that cannot be loaded, instantiated or cast yields null, which has already
            // been logged; that target is then left out of all tables.
            AbstractBackend backend = instantiateBackend(backendClassName);
            if (backend != null)
            {
                // add backend to dictionaries
                m_backends.put(target, backend);
                m_allBackends.add(target);
                // Only backends reporting isDependent() false go into the independent list, while
                // every created backend goes into m_allBackends.
                if (!backend.isDependent())
                    m_independentBackends.add(target);

                // introspect and process configurable properties
                AbstractBackend.DefaultProperty[] props = backend.getDefaultProperties();
                if (props != null)
                    for (int i = 0; i < props.length; i++)
                        addPropertyDefault(props[i].m_category,
                                           props[i].m_propertyName,
                                           props[i].m_value);
            }
        }
    }   
    
    private void initEnvironments()
    {
    	// equalsIgnoreCase returns false for null, so a missing property leaves logging off.
    	m_logEnvironments = "true".equalsIgnoreCase(getProperty("General", "log.environments"));
    	
    	// The environment defaults come from the SSO category and are empty strings when absent.
    	m_environments.setDefault(USERNAME, getProperty(CAT_SSO_ADFS, "username", ""));
    	m_environments.setDefault(PASSWORD, getProperty(CAT_SSO_ADFS, "password", ""));
    	m_environments.setDefault(DAEMON_DIRECTORY, getProperty(CAT_SSO_ADFS, "baanLoginDirectory", ""));
    	// build runs only after all three defaults are set.
    	m_environments.build(this, m_logEnvironments);
    }

    /////////////////////////////////////////////
    // methods which operate on backend objects
    /////////////////////////////////////////////
    public AbstractBackend getBackend(String a_backend)
    {
        // Returns null for an unknown target.
        return m_backends.get(a_backend);
    }

    /**
     * Linear scan comparing the exact runtime class name, so a subclass of the requested class
     * does not match; null when nothing matches.
     */
    public AbstractBackend getBackendByClassName(String a_backendClassname)
    {
        Enumeration<AbstractBackend> e = m_backends.elements();
        while (e.hasMoreElements())
        {
            AbstractBackend backend = e.nextElement();
            if (backend.getClass().getName().equals(a_backendClassname))
                return backend;
        }
        return null;
    }    
    
    /////////////////////////////////////////////
    // methods which handle property files
    /////////////////////////////////////////////

    public String getLogConfigFile() {
        // Reads through the shared instance rather than this one.
        return s_webtopProperties.getProperty("General", "webtop.logconfiguration");
    }

    public static synchronized WebtopProperties getInstance()
    {
        return getInstance(false);
    }    

    /**
     * With a_reload true, a fresh instance is built even if one exists. Init, log4j setup,
     * backends, colours and environments all rerun, and the static tables are replaced. Objects
     * still holding the previous instance keep its state.
     */
    public static synchronized WebtopProperties getInstance(boolean a_reload)
    {
        if ((s_webtopProperties == null) || a_reload)
        {
            File webtopPropertiesFile = new File(new File(WebtopUtils.getWebtopConfigPath()), "WebtopProperties.xml");

            s_webtopProperties = new WebtopProperties(webtopPropertiesFile.getPath());
            
            // Init log4j
            Log4jProperties.initialize();
            LOG = Logger.getLogger(WebtopProperties.class);

            s_webtopProperties.initBackends();      
            s_webtopProperties.initCompanyColors();
            
            s_webtopProperties.initEnvironments();
        }
        return s_webtopProperties;
    }

    public final int getPropertyInt(String aCategory,String aProperty) 
    {
        // A missing property yields -1.
        return this.getPropertyInt(aCategory,aProperty,-1);
    }
    
    /**
     * Returns aDefault only when the property is absent. A value that does not parse is logged and
     * gives -1, so "abc" returns -1 even when aDefault is 101.
     */
    public final int getPropertyInt(String aCategory,String aProperty,int aDefault)
    {
        String propertyValue = this.getProperty(aCategory,aProperty);
        
        if(propertyValue == null)
        {
            return aDefault;
        }
        
        int intValue = -1;
        try
        {
            intValue = Integer.parseInt(propertyValue);
        } 
        catch(NumberFormatException e)
        {
            LOG.error("Property " + aProperty + " in category " + aCategory + " can not be converted to an integer!");
        }

        return intValue;
    }

    
    /////////////////////////////////////////////
    // methods which operate on WebtopProperties.xml
    /////////////////////////////////////////////

    public String getPhysicalServlet(String aTarget, String aService)
    {
        String servletClass = "";
        // The target "webtop" is matched ignoring case and resolved through the fixed service
        // table. Any other target must be a registered backend, whose service implementation is
        // trimmed.
        if (aTarget.equalsIgnoreCase("webtop"))
        {
            servletClass = s_webtopservices.get(aService);
        } 
        else
        {
            // get the serviceimplementation of a service implemented in a Backend.
            // use the target to get the Backend.                 
            servletClass = getBackend(aTarget).getServiceImplementation(aService).trim(); 
        }

        // Return the servlet mapping followed by the servlet class.
        // Always add a / between the 2.
        // Usually the mapping starts with a slash but not necessarily.

        String mapping = getServletMapping();

        // Normalises the mapping to begin and end with a slash. For example "servlet" becomes
        // "/servlet/" and an empty mapping becomes "/", and the class name is then appended.
        if (!mapping.endsWith("/"))
            mapping += "/";        

        if (!mapping.startsWith("/"))
            mapping = "/" + mapping;                    

        return mapping + servletClass;
    }

    public Collection<String> getAvailableBackends(boolean a_includeFramework)
    {
        // Returns the static collection itself, so callers see changes that later backend
        // operations make.
        if (a_includeFramework)
            return m_allBackends;
        else
            return m_independentBackends;
    }

    public Enumeration<String> getLanguages()
    {
         // The languages come from LanguageToLCConverter, not from reading the I18N category here.
         return LanguageToLCConverter.getAvailableLanguages();
    }    

    // returns the skins which are available
    public Enumeration<String> getSkins()
    {
        // Collects each distinct suffix after "webtop.skin." among the General property names, in
        // the order getPropertyNames gives them. "webtop.skin.blue", for example, yields "blue".
        Vector<String> skinVector = new Vector<String>();
        Iterator<String> iter = getPropertyNames("General").iterator();

        while(iter.hasNext())
        {
        	String property = iter.next();
        	String prefix = "webtop.skin.";
        	if(property.startsWith(prefix))
        	{
        		String skin = property.substring(prefix.length());
				if (!skinVector.contains(skin))
				{
					skinVector.addElement(skin);
				}
        	}
        }
        return skinVector.elements();
    }

    public String getBusComponentName(String aEnvironment)
    {
        // The environment name is placed between a fixed prefix and the suffix ".buscomponent" to
        // form the property name.
        String buscomponent = getProperty(BAANERP, "baanerp.environment." + aEnvironment + ".buscomponent");
        
        // Remove all spaces
        String withoutspacechars = StringUtil.replace(buscomponent, " ", "");
        
        return withoutspacechars;
    }

    public String getServletMapping()
    {
        // Defaults to "/servlet" and only trims whitespace; getPhysicalServlet adds any missing
        // slashes.
        String mapping = getProperty("Servlets", "mapping", "/servlet");

        // Trim the mapping of leading / trailing spaces.
        mapping = mapping.trim();
        return mapping;
    }

    public String getRelativeServletMapping()
    {
        // Defaults to "servlet". The leading slash is stripped before trimming, so "/servlet "
        // becomes "servlet", while " /servlet" keeps its slash.
        String mapping = getProperty("Servlets", "mapping", "servlet");

        // Strip the leading slash
        if (mapping.startsWith("/"))
            mapping = mapping.substring(1);

        // Trim the mapping of leading / trailing spaces.
        mapping = mapping.trim();
        return mapping;
    }

    /////////////////////////////////////////////
    // methods for accessing folders
    /////////////////////////////////////////////
        
    /**
     * Return the recording directory.
     */
    public String getRecordingDirectory()
    {
        // Falls back to the JVM temp directory when unset.
        return getProperty("General", "recording.dir", System.getProperty("java.io.tmpdir"));
    } 
     
	public int getUserContextPoolSize() {
		return getPropertyInt("General", "webtop.user.context.pool.size", 101);
	}
	
	public void setUserContextPoolSize(String a_poolsize)
	{
        // A non-numeric argument throws NumberFormatException. Values below 101 are raised to 101,
        // so "50" is stored as "101".
        int poolsize = Integer.parseInt(a_poolsize);		
		if( poolsize < 101 ) {
			poolsize = 101;	//default is 101
		}		
		changeProperty("General", "webtop.user.context.pool.size", Integer.toString(poolsize));
	}	
	
	public String getDefaultUserContext() {
		// Falls back to the name "default" when unset.
		return getProperty("General", "webtop.user.context.pool.defaultWUC", "default");
	}
	
	/**
	 * Return the directory where webtop user contexts are stored.
	 */
	public String getUserContextDirectory() {
		// Uses the same temp-directory fallback that init relies on when creating the directory.
		return getProperty("General", "webtop.user.context.dir", System.getProperty("java.io.tmpdir"));
	}	
	public void setUserContextDirectory(String a_dir) {
		changeProperty("General", "webtop.user.context.dir", a_dir);
	}	
	/**
	 * Return the suppress warning in use.
	 */
	public String getUserContextSuppressWarningInUse() {
		return getProperty("General", "webtop.user.context.suppress.warning.in.use","false");
	}	 
	
	public void setUserContextSuppressWarningInUse(String a_suppressWarningInUse) {
		changeProperty("General", "webtop.user.context.suppress.warning.in.use", a_suppressWarningInUse);
	}	
	
	public String getHomepageExportDirectory() {
		return getProperty("General", "webtop.homepage.export.dir", "");
	}		
	
	public void setHomepageExportDirectory(String a_dir) {
		changeProperty("General", "webtop.homepage.export.dir", a_dir);
	}	
	
	public String getHomepageArchive() {
		return getProperty("General", "webtop.homepage.archive", "");
	}	
	
	public void setHomepageArchive(String a_archive) {
		changeProperty("General", "webtop.homepage.archive", a_archive);
	}		
	
	public String getHomepageImportDirectory() {
		return getProperty("General", "webtop.homepage.import.dir", "");
	}		
		
	public void setHomepageImportDirectory(String a_dir) {
		changeProperty("General", "webtop.homepage.import.dir", a_dir);
	}	
	
	public String getUserContextSuffix() {
		return getProperty("General", "webtop.user.context.suffix", "wuc");
	}	

	public String getLanguageName(String a_languageCode)
	{
		   // Returns null for a code that has no I18N entry.
		   String resourceFile = getProperty("I18N", a_languageCode);
		   return resourceFile;
	}	
    /**
     * Instantiates a backend class.
     * @param a_backendImplementation the classname
     */
    private AbstractBackend instantiateBackend(String a_backendImplementation)
    {
        AbstractBackend backend = null;
        try
        {
            Class<?> backendClass = Class.forName(a_backendImplementation);
            // A class that is not an AbstractBackend fails this cast with ClassCastException,
            // which is handled below.
            backend = (AbstractBackend)backendClass.newInstance();
            return backend;
        }
        catch (NoClassDefFoundError ex)
        {
            LOG.error("Can't find backend class: " + a_backendImplementation, ex);
        }
        catch (ClassNotFoundException ex)
        {
            LOG.error("Can't find backend class: " + a_backendImplementation, ex);
        }
        catch (InstantiationException ex)
        {
            LOG.error("Can't instantiate backend class: " + a_backendImplementation, ex);
        }
        catch (IllegalAccessException ex)
        {
            LOG.error("Trouble in backend class.", ex);
        }
        catch (ClassCastException ex)
        {
            LOG.error("This class (" + a_backendImplementation +
                      ") does not extend the AbstractBackend class.", ex);
        }

        return null;
    }

    /**
     * Adds the backend of the class to the Backends section and registers it.
     * @return false if the class cannot be instantiated as a backend
     */
    public boolean addBackend(String a_backendClassName)
    {
        // The class is instantiated once just to learn its identifier. It is written under that
        // identifier, and initBackends then recreates every listed backend, this one included.
        AbstractBackend backend = instantiateBackend(a_backendClassName);
        if (backend == null)
            return false;
        changeProperty("Backends", backend.getIdentifier(), a_backendClassName);
        initBackends();
        return true;
    }

    /** remove a backend from the list */
    public void removeBackend(String a_backend)
    {
        // The target must be registered, because its backend is used directly. Its dependents are
        // looked up by class name and removed first, recursively by their identifiers. It is then
        // dropped from all tables, the remaining entries are rewritten, and its own property is
        // deleted last.
        AbstractBackend backendImpl = getBackend(a_backend);
        Enumeration<String> dependentBackends = backendImpl.getDependentBackends();
        while (dependentBackends.hasMoreElements())
        {
            String depBackendClassname = dependentBackends.nextElement();
            AbstractBackend depBackend = getBackendByClassName(depBackendClassname);
            if (depBackend != null)
                removeBackend(depBackend.getIdentifier());
        }

        m_backends.remove(a_backend);
        m_allBackends.remove(a_backend);
        // Vector.remove(Object) removes the first equal element, and the call does nothing for a
        // dependent backend that was never in this list.
        m_independentBackends.remove(a_backend);

        // re-write the backends section
        Iterator<String> iter = m_allBackends.iterator();
        while (iter.hasNext())
        {
            String backend = iter.next();
            // The class name is taken from the live backend object, not from the stored property.
            String className = m_backends.get(backend).getClass().getName();
            changeProperty("Backends", backend, className);
        }
        // delete the removed backend last
        deleteProperty("Backends", a_backend);
    }

    /**
     * The flag is stored inverted: showing the logo deletes the property, and hiding it writes an
     * empty value under no.companylogo.on.report.
     */
    public void setShowCompanyLogoOnReport(boolean a_showCompanyLogo)
    {
        if (a_showCompanyLogo)
            deleteProperty("General", "no.companylogo.on.report");
        else
            changeProperty("General", "no.companylogo.on.report", "");
    }

    public void setShowNavigationOnReport(boolean a_showNavigation)
    {
        if (a_showNavigation)
            deleteProperty("General", "no.navigation.on.report");
        else
            changeProperty("General", "no.navigation.on.report", "");
    }

    public boolean getShowCompanyLogoOnReport()
    {
        // Any present value, even an empty one, means hidden; only absence means shown.
        return ((s_webtopProperties.getProperty("General", "no.companylogo.on.report")) == null) ? true : false;
    }

    public boolean getShowNavigationOnReport()
    {
        return ((s_webtopProperties.getProperty("General", "no.navigation.on.report")) == null) ? true : false;
    }
    public Collection<String> getBaanEnvironments()
    {
	   return getEnvironments(EnvironmentCollection.Filter.NONE);
    }

    public Collection<String> getBaanEnvironments(String protocol)
    {
	   return getEnvironments(EnvironmentCollection.Filter.PROTOCOL_NAME, protocol);
    }

    public Collection<String> getNonSSOEnvironments()
    {
    	return getEnvironments(EnvironmentCollection.Filter.NON_SSO);
    }

    /**
     * Selects environment names with the given filter; protocol is an empty array unless the
     * PROTOCOL_NAME variant passes one.
     */
    private Collection<String> getEnvironments( EnvironmentCollection.Filter filter, String ... protocol)
    {
	   Collection<String> envs = m_environments.selectBy(filter, m_logEnvironments, protocol);

	   // A null or empty result triggers one full reload through getInstance(true), and the query
	   // reruns on the new instance's collection. This instance's logging flag still controls the
	   // messages.
	   if( envs == null || envs.size() == 0)
	   {
		   if(m_logEnvironments)
		   {
			   LOG.error("No environments present, reloading WebtopProperties.xml");
		   }
    	   // try to load the properties once again and rebuild the environments
    	   WebtopProperties props = WebtopProperties.getInstance(true);
    	   envs = props.m_environments.selectBy(filter, m_logEnvironments, protocol);
		   if(m_logEnvironments)
		   {
	    	   if( envs != null && envs.size() != 0 )
	    	   {
				   LOG.error("Reloading WebtopProperties.xml fixed the presence of environments");
	    	   }
	    	   else
	    	   {
				   LOG.error("After reloading WebtopProperties.xml there are still no environment available");
	    	   }
		   }
    	}
    	return envs;
    }

    public String getBaanEnvironmentParam(String a_displayName, String a_paramKey)
    {
    	// An unknown display name raises a fatal exception; for a known one the parameter value is
    	// returned trimmed.
    	EnvironmentCollection.PropertiesEnvironment environment = m_environments.get(a_displayName);
        if(environment == null) 
        {
            throw WebTopException.createWebtopFatalException(
                    null, 
                    "ERP Environment string in WebtopProperties.xml not valid",
                    null,
                    false);
        }
        return environment.get(a_paramKey).trim();
    }

    public Hashtable<String,String> getBaanEnvironmentParams(String displayName)
    {
    	EnvironmentCollection.PropertiesEnvironment environment = m_environments.get(displayName);
    	if(environment == null)
    	{
            throw WebTopException.createWebtopFatalException(
                    null,
                    "ERP Environment string in WebtopProperties.xml not valid",
                    null,
                    false);
        }

        Hashtable<String, String> parameters = environment.getPropertiesAsHashTable();
        return parameters; 	
    }

    public ErpEnvironment getBaanEnvironment(String environmentName)
    {
    	// Unlike the two lookups above, a missing environment is created on demand instead of
    	// raising an error.
    	EnvironmentCollection.PropertiesEnvironment environment = m_environments.get(environmentName);
    	if(environment == null)
    	{
    		environment = m_environments.create(environmentName);
    	}

        return ErpEnvironment.create(environment);
    }

    public void removeBaanEnvironment(String a_displayName)
    {
    	m_environments.delete(a_displayName);
    }
    
    public boolean isSaasMode(){
    	// parseBoolean is true only for "true" in any case; null or any other value gives false.
    	return Boolean.parseBoolean(getProperty(CAT_SSO_ADFS, INFOR24MODE));

    }

    public String getCompanyColor(String a_company)
    {
    	// Returns null for a company with no entry.
    	return m_companyColors.get(a_company);
    }

	public void addCompanyColor(String a_company, String a_color)
	{
		// Removal first means both the table entry and the stored property are replaced.
		removeCompanyColor(a_company);
		m_companyColors.put(a_company, a_color);
		changeProperty("CompanyColors", a_company, a_color);
	}

	public void removeCompanyColor(String a_company)
	{
		m_companyColors.remove(a_company);
		deleteProperty("CompanyColors", a_company);
	}

    public Enumeration<String> getCompanyColors()
    {
    	// Enumerates the keys of the current static table.
    	return m_companyColors.keys();
    }
    
    public int getMinimumSize4Compression() {
        // The fallback 0 applies only if the property is absent, because init supplies 100.
        return getPropertyInt("Compression", "min.size", 0);
    }
    
    public void setMinimumSize4Compression(String minsize) {
        changeProperty("Compression", "min.size", minsize);
    }
    
    public String getHeapSpaceSize() {
    	return propertyHeapSpace.get();
    }

    public void setHeapSpaceSize(String heapSize) {
    	// An empty or missing size deletes the property, so get then returns the empty default.
    	if ( StringUtil.isEmpty(heapSize) ) {
    		propertyHeapSpace.delete();
    	} else {
    		propertyHeapSpace.change(heapSize);
    	}
    }

    public String getJreDownloadUrl() {
    	return propertyJreUrl.get();
    }

    public void setJreDownloadUrl(final String url) {
    	// The argument must not be null. Setting the default URL deletes the property rather than
    	// storing a copy of the default.
    	if ( url.equals(DEFAULT_JRE_DOWNLOAD_URL) ) {
    		propertyJreUrl.delete();
    	} else {
    		propertyJreUrl.change(url);
    	}
    }

    public boolean isJWSSupported() {
        return Boolean.parseBoolean(propertyJwsSupported.get());
    }

    public void setJWSSupported(final boolean jwsSupported) {
    	// false deletes the property, so reading falls back to "false".
    	if (jwsSupported) 
    		propertyJwsSupported.change("true");
    	else 
    		propertyJwsSupported.delete();
    }
    
    /**
     * Inner, non-static class, so change, get and delete act on the enclosing instance's
     * properties.
     */
    private final class WebtopProperty {
    	private final String category;
    	private final String name;
    	private final String defaultValue;
    	
    	WebtopProperty(final String category, final String name, final String defaultValue) {
    		this.category = category;
    		this.name = name;
    		this.defaultValue = defaultValue;
    	}
    	
    	void change(final String newValue) {
    		changeProperty(category, name, newValue);
    	}
    	
    	String get() {
    		return getProperty(category, name, defaultValue);
    	}

    	void delete() {
    		deleteProperty(category, name);
    	}
    }

	public void setWorkflowServer(String a_server)
	{
		// Null or empty deletes the entry, and getWorkflowServer then returns the placeholder
		// "provide server".
		if( a_server==null || "".equals( a_server ) )
			deleteProperty( "workflow", "server" );
		else
			changeProperty("workflow", "server", a_server );
	}
	
	public void setWorkflowVersion(String a_version)
	{
		changeProperty("workflow", "version", a_version );
	}
	
	public String getWorkflowServer()
	{
		return s_webtopProperties.getProperty("workflow", "server", "provide server");
	}
	
	public String getWorkflowVersion()
	{
		return s_webtopProperties.getProperty("workflow", "version", "7.4");
	}
	
	/**
	 * A value that does not parse falls back to 7.40f; "7.5", for example, gives 7.5f.
	 */
	public float getWorkflowVersionAsFloat() {
		try {
	        return Float.parseFloat( getWorkflowVersion() );
		} catch (NumberFormatException e) {
	        return 7.40f;
		}
	}
	
	public void setAutoRefresh(String a_autoRefresh)
	{
		// Anything other than exactly "on", null included, is stored as "off"; the match is
		// case-sensitive.
		if( !"on".equals(a_autoRefresh) )
			a_autoRefresh = "off";

		changeProperty( "workflow", "auto.refresh",   a_autoRefresh );
	}

	public String getAutoRefresh()
	{
		return s_webtopProperties.getProperty( "workflow", "auto.refresh", "off" );
	}

	public void setAutoRefreshWorklist(String a_autoRefresh)
	{
		if( !"on".equals(a_autoRefresh) )
			a_autoRefresh = "off";

		changeProperty( "workflow", "auto.refresh.worklist", a_autoRefresh );
	}

	public String getAutoRefreshWorklist()
	{
		return s_webtopProperties.getProperty( "workflow", "auto.refresh.worklist", "off" );
	}

	public void setAutoRefreshInterval(String a_interval)
	{
        // Only null is replaced by "300", so an empty string is stored as it is.
        if (a_interval == null) {
            a_interval = "300";
		}
		
		changeProperty("workflow", "refresh.interval", a_interval);
	}
	
	/**
	 * @return true if the generated form sources are kept (BaanERP property form.keep.source)
	 */
	public boolean getFormKeepSource()
	{
		// Only "true" in any case counts; a missing property reads as false.
		return "true".equalsIgnoreCase(getProperty("BaanERP", "form.keep.source"));
	}

	public String getLoginAuthenticator()
	{
		return getProperty(CAT_LOGIN, "webtoplogin.authenticator");
	}

	public String getLoginAuthorizer()
	{
		return getProperty(CAT_LOGIN, "webtoplogin.authorizer");
	}

	public String getAdminPassword() 
	{
		// A stored non-empty value is passed through SE's ds. When the value is absent or empty,
		// the servlet init parameter WebtopAdminPassword is returned instead.
		String encryptedPassword = getProperty("General", "webtop.admin.password");
		if ( null != encryptedPassword && !"".equals( encryptedPassword ) )
		{
			return SE.getInstance().ds(encryptedPassword);
		}
		else
		{
			return WebtopUtils.getInitParameter("WebtopAdminPassword");  // Fallback to the init parameter
		}
	}
	
	public void setAdminPassword(String newPassword) 
	{
		// Null or empty input is ignored, so this method never clears the stored value.
		if ( ( null == newPassword ) || ( "".equals( newPassword ) ) ) 
		{
			return;
		}
		String encryptedPassword = SE.getInstance().es(newPassword);
		changeProperty("General", "webtop.admin.password" , encryptedPassword);
	}
	
	public String getAutoRefreshInterval()
	{
		return s_webtopProperties.getProperty( "workflow", "refresh.interval", "300" );
	}	
	
	public String getAllowSavePassword()
	{
		return s_webtopProperties.getProperty( "workflow", "wf.allow.save.password", "on" );
	}
	
    public void setAllowSavePassword(String a_allow) 
    {
        if (!("on".equals(a_allow)))
        {
            a_allow = "off";
        }
        changeProperty("workflow", "wf.allow.save.password", a_allow);
    }
    
    ////////////
    //
    //  Auto complete settings
    //
    ///////////
    
    public boolean getAutoComplete() 
    {
    	// Only the exact value "yes" enables the feature, and a missing property counts as "yes".
    	return "yes".equals(getProperty("autocomplete", "enabled", "yes"));
    }
    
    public void setAutoComplete(boolean state) 
    {
    	String enabled = state?"yes" : "no";
    	changeProperty("autocomplete", "enabled", enabled);
    }
    
    public int getAutoCompleteEntries()
    {
    	// Falls back to 5 entries when absent; a value that does not parse gives -1 through
    	// getPropertyInt.
    	return getPropertyInt("autocomplete", "max.entries", 5);
    }
    
    public void setAutoCompleteEntries(int noEntries)
    {
    	changeProperty("autocomplete", "max.entries",new Integer(noEntries).toString());
    }
    
    public int getAutoCompleteTimer()
    {
    	// Falls back to 500 milliseconds when absent.
    	return getPropertyInt("autocomplete", "interval1", 500);
    }
    
    public void setAutoCompleteTimer(int millisecs)
    {
    	changeProperty("autocomplete", "interval1",new Integer(millisecs).toString());
    }
    
	public String getLocalReportviewer()
    {
        return getProperty("report", "localhost.viewerApp", "reportviewer");
    }

	public void setLocalReportviewer(String a_virtualDir)
	{
		// Null or empty deletes the entry so that the getter falls back; the other report setters
		// below follow the same rule.
		if (a_virtualDir == null || a_virtualDir.length() == 0)
		{
			deleteProperty("report", "localhost.viewerApp");
		}
		else
		{
			changeProperty("report", "localhost.viewerApp", a_virtualDir);
		}
	}
    
	public String getReportviewerHost(String a_default)
    {
        return getProperty("report", "reportviewer.host", a_default);
    }

	public void setReportviewerHost(String a_host)
	{
		if (a_host == null || a_host.length() == 0)
		{
			deleteProperty("report", "reportviewer.host");
		}
		else
		{
			changeProperty("report", "reportviewer.host", a_host);
		}
	}

	public String getReportviewerPort(String a_default)
    {
        return getProperty("report", "reportviewer.port", a_default);
    }

	public String getReportviewerHttpsPort(String a_default)
    {
        return getProperty("report", "reportviewer.https.port", a_default);
    }

	public void setReportviewerPort(String a_port)
	{
		if (a_port == null || a_port.length() == 0)
		{
			deleteProperty("report", "reportviewer.port");
		}
		else
		{
			changeProperty("report", "reportviewer.port", a_port);
		}
	}

	public void setReportviewerHttpsPort(String a_port)
	{
		if (a_port == null || a_port.length() == 0)
		{
			deleteProperty("report", "reportviewer.https.port");
		}
		else
		{
			changeProperty("report", "reportviewer.https.port", a_port);
		}
	}

	public String getReportviewerSecure()
    {
        return getProperty("report", "reportviewer.secure", "false");
    }

	public void setReportviewerSecure(String a_secure)
	{
		if (a_secure == null || a_secure.length() == 0)
		{
			deleteProperty("report", "reportviewer.secure");
		}
		else
		{
			changeProperty("report", "reportviewer.secure", a_secure);
		}
	}
    
    public String getReportviewerURL(String a_baanEnvironment)
    {
        return getProperty("report", "viewerUrl." + a_baanEnvironment);
    }

    public void setReportviewerURL(String a_baanEnvironment, String a_viewerURL)
    {
    	// A null URL deletes the mapping for that environment.
    	if (a_viewerURL == null) 
    	{
    		deleteProperty("report", "viewerUrl." + a_baanEnvironment);
    	}
    	else
    	{
            // Only one trailing slash is stripped: "a/b/" becomes "a/b", while "a//" becomes "a/".
            if (a_viewerURL.endsWith("/"))
            {
                a_viewerURL = a_viewerURL.substring(0, a_viewerURL.length()-1);
            }
            changeProperty("report", "viewerUrl." + a_baanEnvironment, a_viewerURL);
    	}
	}

    public boolean addLogicalIdMapping(String a_logicalId, String a_baanEnvironment)
    {
    	// Deletes every existing id that matches ignoring case, so "ABC" replaces "abc". The loop
    	// runs over a TreeSet copy, so deleting during iteration does not disturb it. The method
    	// returns true on its only path.
    	for (String logicalId : getLogicalIdMappings())
    	{
    		if (logicalId.equalsIgnoreCase(a_logicalId))
    		{
    			deleteProperty("LogicalIdMapping", logicalId);
    		}
    	}
    	changeProperty("LogicalIdMapping", a_logicalId, a_baanEnvironment);
    	return true;
    }

    public void removeLogicalIdMapping(String a_logicalId)
    {
    	deleteProperty("LogicalIdMapping", a_logicalId);
    }

    public Collection<String> getLogicalIdMappings()
    {
    	Collection<String> propertyNames = getPropertyNames("LogicalIdMapping");
    	// Copied into a TreeSet, so the names come back sorted and separate from the underlying
    	// property names.
    	return new TreeSet<String>(propertyNames);
    }

    public String getLogicalIdMapping(String a_logicalId)
    {
    	return getProperty("LogicalIdMapping", a_logicalId);
    }

	private String getSynchronizerCategory()
    {
    	return "synchronizer";
    }
	
	/**
	 * The four values are written one by one into the synchronizer category.
	 */
	public void setSynchronizerParams(String a_environment, String a_company, String a_username, String a_password){
	    changeProperty(getSynchronizerCategory(), "environment", a_environment);
	    changeProperty(getSynchronizerCategory(), "company", a_company);
	    changeProperty(getSynchronizerCategory(), "username", a_username);
	    changeProperty(getSynchronizerCategory(), "password", a_password);
	}

    public Hashtable<String, String> getSynchronizerParams()
    {
    	// Each of the four keys falls back to an empty string when its property is absent.
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	addSynchronizerParam(params, "environment", "");
    	addSynchronizerParam(params, "company", "");
    	addSynchronizerParam(params, "username", "");
    	addSynchronizerParam(params, "password", "");
    	return params;
    }

    public Admin.SsoUpnUsage getSsoUpnUsage()
    {
    	// The stored string is parsed back into the enum; init sets the default OFF.
    	return Admin.SsoUpnUsage.parse( getProperty(CAT_LOGIN, PROP_UPN) );
    }
    
    public void setSsoUpnUsage(Admin.SsoUpnUsage ssoUpnUsage)
    {
    	// DISABLED is never written, so passing it leaves the stored value unchanged.
    	if( ssoUpnUsage != Admin.SsoUpnUsage.DISABLED)
    		changeProperty(CAT_LOGIN, PROP_UPN, ssoUpnUsage.toString());
    }
    
    private void addSynchronizerParam(Hashtable<String, String> a_params, String a_key, String a_default)
    {
    	a_params.put(a_key, getProperty(getSynchronizerCategory(), a_key, a_default));
    }
    
    public boolean isLoggingEnvironments()
    {
    	return m_logEnvironments;
    }
}
