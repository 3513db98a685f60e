package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.File;

/**
 * A class to temporarily capture conversion information.This class is basically
 * a collection of attributes
 */
public class ConversionInfo implements Cloneable
{

    // ---------------------------------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------------------------------
    private static final String ALL = "(all)";
    private static final String ENVIRONMENT_SEPARATOR = " | ";
    private static final String EMPTY_STRING = "";
    private static final String MODELETO_DEFAULT = "zzz";
    private static final String MODULEFROM_DEFAULT = "aaa";
    private static final String PACKTO_DEFAULT = "zz";
    private static final String PACKFROM_DEFAULT = "  ";

    // ---------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------
    /** the environment for which the data in this object is to be used. @stereotype simple */
    private String m_environment;
    /** directory where the XFE Root specific information should be stored. @stereotype simple */
    private String m_xfeRootDir;
    /** the temp directory used for BSL processes. @stereotype simple */
    private String m_tempDir;
    /** the base directory for the cache in which the serialized cache files are stored. @stereotype simple */
    private String m_cacheDir;

    /** the classpath of the jar files and directories. @stereotype simple */
    private String m_frameworkClassPath;
    /** the username of the baan environment. @stereotype simple */
    private String m_userName;
    /** the password of the baan environment. @stereotype simple */
    private String m_password;
    /** the hostname of the baan environment. @stereotype simple */
    private String m_hostname;
    /** the bsehostname of the baan environment. @stereotype simple */
    private String m_bse;
    /** the package from field. @stereotype simple */
    private String m_packFrom;
    /** the package to field. @stereotype simple */
    private String m_packTo;
    /** the module from field. @stereotype simple */
    private String m_modFrom;
    /** the module to field. @stereotype simple */
    private String m_modTo;
    /** the session from field. @stereotype simple */
    private String m_sessFrom;
    /** the session to field. @stereotype simple */
    private String m_sessTo;
    /** the package modules. @stereotype simple */
    private String[] m_packageModuleArray;
    /** the log directory. @stereotype simple */
    private String m_logDir;
    /** the keepSource flag. @stereotype simple */
    private boolean m_keepSource;
    /** the Language of the Applications. Example: E (English) @stereotype simple */
    private String m_language;
    /** the Package combination (Example - 814FP02) @stereotype simple */
    private String m_packComb;
    /** the name of the shell used to invoke the baan environment. @stereotype simple */
    private String m_bshell;
    /** Command used to invoke the baan environment. @stereotype simple */
    private String m_command;
    private String m_port;
    private String m_protocol;

    private String m_baanVersion;
    /** "refresh" fetches fresh XFE dumps before converting; other values reuse the dumps present */
    private String m_method;

    /** Info without environment; the caller sets host, bse and directories itself. */
    public ConversionInfo(){
    }

    public String getMethod(){
        return m_method;
    }

    public void setMethod(String a_method){
        m_method = a_method;
    }

    /**
     * Builds the info for one named environment and fills the connection fields from the Webtop
     * properties of that environment. Fails fast on a null or empty name, because every later
     * property lookup is keyed by it.
     */
    public ConversionInfo(String a_environment){
        if(StringUtil.isEmpty(a_environment)){
            // Thrown as a NullPointerException even when the name is only empty, so callers that
            // catch on type see both cases the same way.
            throw new NullPointerException("Environment is a mandatory parameter for ConversionInfo");
        }
        m_environment = a_environment;
        // Set to empty first so the fields start as empty strings; the property lookups below then
        // overwrite them with whatever the lookup returns.
        m_hostname = EMPTY_STRING;
        m_bse = EMPTY_STRING;
        
        WebtopProperties webtopProperties = WebtopProperties.getInstance();
        this.setHostname(webtopProperties.getBaanEnvironmentParam(a_environment, "HOST"));
        this.setBse(webtopProperties.getBaanEnvironmentParam(a_environment, "BSE"));
        this.setBaanVersion(webtopProperties.getBaanEnvironmentParam(a_environment, "BAANVERSION"));
        this.setBshell(webtopProperties.getBaanEnvironmentParam(a_environment, "BSHELL"));
        this.setCommand(webtopProperties.getBaanEnvironmentParam(a_environment, "COMMAND"));
        this.setPort(webtopProperties.getBaanEnvironmentParam(a_environment, "PORT"));
        this.setProtocol(webtopProperties.getBaanEnvironmentParam(a_environment, "PROTOCOL"));
    }

    // ---------------------------------------------------------------------------------------
    // IMPLEMENTATION
    // ---------------------------------------------------------------------------------------

    /** Retrieves bse hostname */
    public String getBse(){
        return m_bse;
    }

    /** Set bse hostname */
    public void setBse(String a_bseFromConnection){
        m_bse = a_bseFromConnection;
    }

    /* Retrieves the cache directory */
    public String getCacheDir(){
        return m_cacheDir;
    }

    /* Set the cache directory */
    public void setCacheDir(String a_cacheDir){
        m_cacheDir = a_cacheDir;
    }

    /** Retrieves the framework classpath */
    public String getFrameworkClassPath(){
        return m_frameworkClassPath;
    }

    /** Set the framework classpath */
    public void setFrameworkClassPath(String a_frameworkClassPath){
        m_frameworkClassPath = a_frameworkClassPath;
    }

    /** Retrieves the hostname */
    public String getHostname(){
        return m_hostname;
    }

    /** Set the hostname */
    public void setHostname(String a_hostnameFromConnection){
        m_hostname = a_hostnameFromConnection;
    }

    /** Retrieves the value to keep source or not */
    public boolean isKeepSource(){
        return m_keepSource;
    }

    /** Set the value for keepsource */
    public void setKeepSource(boolean a_keepSource){
        m_keepSource = a_keepSource;
    }

    /** Retrieves the log directory */
    public String getLogDir(){
        // When no log directory was set, it is derived from the temp directory, e.g. temp "/tmp/x"
        // gives "/tmp/x/log". If the temp directory is also unset, the result is "null" followed
        // by the separator and "log".
        return m_logDir == null ? getTempDir() + File.separator + "log" : m_logDir;
    }

    /** Set the logs directory */
    public void setLogDir(String a_logDir){
        m_logDir = a_logDir;
    }

    /** Retrieves the package from. */
    public String getPackFrom(){
        // An empty or null value falls back to two spaces, the low end of the package range, so an
        // unset bound never narrows the selection.
        return StringUtil.notEmpty(m_packFrom) ? m_packFrom : PACKFROM_DEFAULT;
    }

    /** Set the package from. */
    public void setPackFrom(String a_packFrom){
        // Package codes are kept to at most two characters, e.g. "tdxx" becomes "td"; null stays
        // null so the getter default still applies.
        m_packFrom = truncate(a_packFrom, 2);
    }

    /** Retrieves the package to. */
    public String getPackTo(){
        return StringUtil.notEmpty(m_packTo) ? m_packTo : PACKTO_DEFAULT;
    }

    /** Set the package to. */
    public void setPackTo(String a_packTo){
        m_packTo = truncate(a_packTo, 2);
    }

    /** Retrieves the module from. */
    public String getModFrom(){
        // Only null falls back to the default here, unlike the package getters; an empty string
        // set by a caller is returned as is.
        return m_modFrom != null ? m_modFrom : MODULEFROM_DEFAULT;
    }

    /** Set the module from. */
    public void setModFrom(String a_modFrom){
        // Module codes are kept to at most three characters, e.g. "tdsls" becomes "tds".
        m_modFrom = truncate(a_modFrom, 3);
    }

    /** Retrieves the module to. */
    public String getModTo(){
        return m_modTo != null ? m_modTo : MODELETO_DEFAULT;
    }

    /**
     * Set the module to.
     */
    public void setModTo(String a_modTo){
        m_modTo = truncate(a_modTo, 3);
    }

    /* Retrieves the session from. */
    public String getSessFrom(){
        // Null becomes an empty string for the lower session bound, while the upper bound getter
        // returns null unchanged.
        return m_sessFrom != null ? m_sessFrom : "";
    }

    /* Set the session from. */
    public void setSessFrom(String a_sessFrom){
        m_sessFrom = a_sessFrom;
    }

    /**
     * Retrieves the sessions to.
     */
    public String getSessTo(){
        return m_sessTo;
    }

    /* Set the sessions to. */
    public void setSessTo(String a_sessTo){
        m_sessTo = a_sessTo;
    }

    /** Retrieves the Temporary directory. */
    public String getTempDir(){
        return this.m_tempDir;
    }

    /** Set the Temporary directory. */
    public void setTempDir(String a_tempDir){
        m_tempDir = a_tempDir;
    }

    /** Retrieves the Xfe root directory. */
    public String getXfeRootDir(){
        return this.m_xfeRootDir;
    }

    /** Set the xfe directory. */
    public void setXfeRootDir(String a_xfeDir){
        m_xfeRootDir = a_xfeDir;
    }

    /**
     * Retrieves the Language of the applications.
     * 
     * @sharpen.property
     */
    public final String getLanguage(){
        return this.m_language;
    }

    /**
     * @sharpen.property
     */
    public final void setLanguage(String a_language){
        m_language = a_language;
    }

    public final String getPackComb(){
        return this.m_packComb;
    }

    /**
     * @sharpen.property
     */
    public String getUserName(){
        return this.m_userName;
    }

    /**
     * @sharpen.property
     */
    public void setUserName(String a_userName){
        this.m_userName = a_userName;
    }

    /**
     * @sharpen.property
     */
    public String getPassword(){
        return this.m_password;
    }

    /**
     * @sharpen.property
     */
    public void setPassword(String a_password){
        this.m_password = a_password;
    }

    /**
     * @sharpen.property
     */
    public void setPackComb(String a_packComb){
        this.m_packComb = a_packComb;
    }

    /**
     * @sharpen.property
     */
    public String getBaanVersion(){
        return m_baanVersion;
    }

    /**
     * @sharpen.property
     */
    public void setBaanVersion(String a_baanVersion){
        m_baanVersion = a_baanVersion;
    }

    /**
     * @sharpen.property
     */
    public String getBshell(){
        return m_bshell;
    }

    /**
     * @sharpen.property
     */
    public void setBshell(String a_bshell){
        m_bshell = a_bshell;
    }

    /**
     * @sharpen.property
     */
    public String getCommand(){
        // Null becomes an empty string so callers can build a command line without a null check.
        return m_command != null?m_command:"";
    }

    /**
     * @sharpen.property
     */
    public void setCommand(String a_command){
        m_command = a_command;
    }

    /**
     * @sharpen.property
     */
    public String getPort(){
        return m_port;
    }

    /**
     * @sharpen.property
     */
    public void setPort(String a_port){
        m_port = a_port;
    }

    /**
     * @sharpen.property
     */
    public String getProtocol(){
        return m_protocol;
    }

    /**
     * @sharpen.property
     */
    public void setProtocol(String a_protocol){
        m_protocol = a_protocol;
    }

    /**
     * Returns null for null input and the string unchanged when it already fits; otherwise keeps
     * the first a_size characters.
     */
    private String truncate(String a_string, int a_size){
        if(a_string == null){
            return null;
        }
        else{
            if(a_string.length() > a_size){
                return a_string.substring(0, a_size);
            }
        }
        return a_string;
    }

    public String getEnvironment(){
        return m_environment;
    }

    /**
     * Joins host, bse, package combination and language with " | ", skipping empty parts. With
     * host "h1" and language "2" the result is "h1 | 2". With no host the text starts with the
     * separator. If every part is empty it returns "(all)".
     */
    public String getEnvironmentInfo(){
        StringBuffer environmentInfo = new StringBuffer(100);
        if(StringUtil.notEmpty(m_hostname)){
            environmentInfo.append(m_hostname);
        }
        if(StringUtil.notEmpty(m_bse)){
            environmentInfo.append(ENVIRONMENT_SEPARATOR);
            environmentInfo.append(m_bse);
        }
        if(StringUtil.notEmpty(m_packComb)){
            environmentInfo.append(ENVIRONMENT_SEPARATOR);
            environmentInfo.append(m_packComb);
        }
        if(StringUtil.notEmpty(m_language)){
            environmentInfo.append(ENVIRONMENT_SEPARATOR);
            environmentInfo.append(m_language);
        }
        if(environmentInfo.length() == 0){
            return ALL;
        }
        return environmentInfo.toString();
    }

    /** Clone the ConversionInfo object. */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

    public String[] getPackageModuleArray(){
        // Never returns null; an unset array reads as empty, which matches hasPackageModules
        // returning false.
        return m_packageModuleArray != null ? m_packageModuleArray : new String[0];
    }

    public void setPackageModuleArray(String[] a_packageModuleArray){
        m_packageModuleArray = a_packageModuleArray;
    }

    /**
     * A null or empty CSV leaves the current array unchanged instead of clearing it. Items are
     * split on commas only, so surrounding spaces stay in each item.
     */
    public void setPackageModuleArray(String a_packageModuleCSV){
        if(StringUtil.notEmpty(a_packageModuleCSV)){
            m_packageModuleArray = a_packageModuleCSV.split(",");
        }
    }

    public boolean hasPackageModules(){
        return m_packageModuleArray != null && m_packageModuleArray.length > 0;
    }

    /** Retrieves the attributes as text. */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("environment:" + m_environment + "; ");
        sb.append("hostname:" + m_hostname + "; ");
        sb.append("bse:" + m_bse + "; ");
        sb.append("bshell:" + m_bshell + "; ");
        sb.append("port:" + m_port + "; ");
        sb.append("protocol:" + m_protocol + "; ");
        sb.append("version:" + m_baanVersion + "; ");
        sb.append("command:" + m_command + "; ");
        sb.append("user:" + m_userName + "; ");
        sb.append("lang:" + m_language + "; ");
        sb.append("packcomb:" + m_packComb + "; ");
        sb.append("packmods:" + toCSV(m_packageModuleArray) + "; ");
        sb.append("packfrom:" + m_packFrom + "; ");
        sb.append("packto:" + m_packTo + "; ");
        sb.append("modfrom:" + m_modFrom + "; ");
        sb.append("modto:" + m_modTo + "; ");
        sb.append("xfedir:" + m_xfeRootDir + "; ");
        sb.append("tempdir:" + m_tempDir + "; ");
        sb.append("logdir:" + m_logDir + "; ");
        sb.append("fwcpdir:" + m_frameworkClassPath + "; ");
        sb.append("cachedir:" + m_cacheDir + "; ");
        return sb.toString();
    }

    /** Joins the strings with commas; null gives an empty string. */
    private String toCSV(String[] strings){
        String result = EMPTY_STRING;
        if(strings != null){
            for(int i = 0; i < strings.length; i++){
                result += (',' + strings[i]);
            }
        }
        return result.length() > 0?result.substring(1):result;
    }
}
