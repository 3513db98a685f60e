package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * Provides methods to access low-level system settings that normally get
 * blocked by the Java sandbox.
 *
 */
public class SystemUtil
{
    private static String   m_tempDir        = null;

    private static String   m_userHomeDir    = null;

    private static String   s_appDir   = null;

    private static String   s_desktopDir     = null;

    private static String   s_cookieFile     = null;
    
    private static Properties   m_cookie     = null;
    
    private static SimpleDateFormat  s_dateFormat = null;
    
    private static SimpleDateFormat  s_timeFormat = null;
    
    private static SimpleDateFormat  s_timeFormatSeconds = null;
    
    private static String s_windowsTimeZone = null;
    
    private static Boolean s_token = Boolean.TRUE;

    /**
     * Returns the (absolute) temporary directory, including the trailing
     * File.separator.
     */
    public static String getTemporaryDirectory() throws SecurityException
    {
        // The path of a real temp file is used so the directory matches what the platform actually
        // gives. If that fails, java.io.tmpdir is used.
        if (m_tempDir == null) {
            File tmpFile = null;
            try {
                String dummyFileName = "dummywebtoptmpfile";
                tmpFile = File.createTempFile(dummyFileName, "tmp");
                m_tempDir = tmpFile.getAbsolutePath();
                // Everything before the prefix is taken as the directory. The path returned by
                // createTempFile already ends in a separator at that point.
                int index = m_tempDir.indexOf(dummyFileName);
                if (index == -1) {
                    throw new IOException("Unexpected tmp file name");
                }

                // strip the tmp file name
                m_tempDir = m_tempDir.substring(0, index);
                // The probe file exists only to learn the directory. The result of delete is
                // ignored.
                tmpFile.delete();
            } catch (IOException e) {
                m_tempDir = System.getProperty("java.io.tmpdir");
                if (!m_tempDir.endsWith(File.separator)) {
                    m_tempDir = m_tempDir + File.separator;
                }
            }
        }

        return m_tempDir;
    }

    /**
     * Returns the (absolute) user home directory, including the trailing
     * File.separator.
     */
    public static String getUserHomeDirectory() throws SecurityException
    {
        if (m_userHomeDir == null) {
            m_userHomeDir = System.getProperty("user.home");
            if (m_userHomeDir != null) {
                File exist = new File(m_userHomeDir);
                // A home path that is not an existing directory is discarded, and the temp
                // directory is used instead.
                if (!exist.exists() || !exist.isDirectory()) {
                    m_userHomeDir = null;
                }
            }

            if (m_userHomeDir == null) {
                m_userHomeDir = getTemporaryDirectory();
            }

            if (!m_userHomeDir.endsWith(File.separator)) {
                m_userHomeDir = m_userHomeDir + File.separator;
            }
        }

        return m_userHomeDir;
    }
    
    /**
     * Returns the (absolute) Application directory, including the trailing
     * File.separator. Returns the .Infor/WebUI subdirectory of the user's home
     * directory. All user-relevant, Webtop-related files are stored here to avoid
     * conflicts with other applications. Missing directories are created. If a
     * directory cannot be created, the deepest existing parent is returned instead.
     */
    public static String getApplicationDirectory() throws SecurityException {
        String userHome = null;
        // Each sub-folder is appended only after it exists or has just been created. If creation
        // fails, the deepest existing level is cached for the rest of the run.
        if (s_appDir == null)
        {
	        userHome = getUserHomeDirectory();
	        s_appDir = userHome;
	
	        if (s_appDir != null && getSubFolder(s_appDir, ".Infor")) {
	            s_appDir += ".Infor" + File.separator;
	            if (getSubFolder(s_appDir, "WebUI")) {
	                s_appDir += "WebUI" + File.separator;
	            }
	        }
        }
        return s_appDir;
    }

    /**
	 * Returns the (absolute) desktop directory, including the trailing
	 * File.separator.
	 */
	public static String getDesktopDirectory()
	{

		if (s_desktopDir == null) {
			FileSystemView fsv = FileSystemView.getFileSystemView();
			if (fsv != null) {
				File folder = fsv.getHomeDirectory();
				if (folder != null) {
					s_desktopDir = folder.getAbsolutePath();
					if (!s_desktopDir.endsWith(File.separator)) {
						s_desktopDir += File.separator;
					}
				}
			}
		}
		return s_desktopDir;
	}

    /**
     * Returns true if the desired subdirectory exists, or if it can successfully be created. This method knows nothing about the
     * application specific directory, this is just a generic createFolder method.
     *
     * @return true if the desired subdirectory exists, or if it can successfully be created.
     */
    private static boolean getSubFolder(String curPath, String subFolder) {
        boolean dirExists = false;
        if (!curPath.endsWith(File.separator)) {
            curPath += File.separator;
        }
        // mkdir creates a single level only, so curPath must already exist. A plain file with this
        // name also counts as existing.
        File fileDir = new File(curPath + subFolder);
        if (!fileDir.exists()) {
            dirExists = fileDir.mkdir();
        } else {
            dirExists = true;
        }

        return dirExists;
    }

    
    
    /**
     * Returns the (absolute) path of the cookie file in the application directory.
     * Before returning the location, an old cookie file in the user home directory
     * is moved to the application directory if it doesn't exist there yet.
     */
    private static String getCookieFilePath() throws SecurityException
    {
        if (s_cookieFile == null)
        {
            // s_cookieFile is cached before the move is attempted, so the move is tried at most
            // once.
            s_cookieFile = getApplicationDirectory() + "webtopcookie.properties";
            //the userHome might not have the webtopcookie.properties, for instance in the case of a
            //new installation, therefore, this method does nothing in case the file with the
            //given name does not exist in user home directory 
            moveIfNecessary("webtopcookie.properties");
         }
        return s_cookieFile;
    }
    

    /**
     * Returns the value of the cookie property
     */
    public static String getCookieProperty(String a_propName)
    {
        String       val;
    	try
        {
            // The cookie is loaded once and then cached. If the file is missing, m_cookie stays
            // empty, all later reads return "", and the file is never reloaded.
            if (m_cookie == null)
            {
                m_cookie = new Properties();
                FileInputStream fis = new FileInputStream(getCookieFilePath());             
                m_cookie.load(fis);
            }
            val = m_cookie.getProperty(a_propName);
            // Absent properties are reported as "", so callers never receive null.
            if (val == null) val = "";
            return val;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * If a file with the given last part path exists in the user home directory, but it 
     * doesn't exist in the application directory, it will be moved to the application directory.
     * Otherwise, this method does nothing. 
     * 
     * Attention: The given partial path corresponds to the directory structure at the 
     * user home directory. Please keep the directory structure after the moving or 
     * change the partial path correspondingly.
     */
    public static void moveIfNecessary(String lastPartPath)
    {
        // move file if necessary
        String srcComplPath = getUserHomeDirectory() + lastPartPath;
        File src = new File(srcComplPath);
        // When the application directory equals the home directory, source and destination would
        // be the same, so nothing is moved.
        if (src.exists() && getApplicationDirectory() != null &&
            !getApplicationDirectory().equals(getUserHomeDirectory()))
        {
            String destComplPath = getApplicationDirectory() + lastPartPath;
            // A trailing separator is appended even when the destination names a file, as it does
            // for webtopcookie.properties.
            if (!destComplPath.endsWith(File.separator))
            {
                destComplPath += File.separator;
            }                

            File dest = new File(destComplPath);
            // Nothing is moved if the destination already exists, so data already in the
            // application directory wins. The delete runs only after the rename reports success.
            if (!dest.exists() && src.renameTo(dest))
            {
                src.delete();
            }
       }
    }

    

    /**
     * Changes the value of a file format cookie property
     */
    public static void setCookieProperty(String a_propName,
                                         String a_propValue)
    {
        try
        {
            if (m_cookie == null)
            {
                m_cookie = new Properties();
                if (new File(getCookieFilePath()).exists())
                {
                    FileInputStream fis = new FileInputStream(getCookieFilePath());                
                    m_cookie.load(fis);
                }
                
            }

            m_cookie.setProperty(a_propName, a_propValue);
            // Every set rewrites the whole properties file.
            FileOutputStream fos = new FileOutputStream(getCookieFilePath());
            try
            {
                m_cookie.store(fos, "");
            } finally
            {
                fos.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows an error message that we can't run in full security mode :-(
     */
    public static void showAccessControlExceptionMessage(Framework a_fw)
    {
    	InternalFrame dlg = new InternalFrame(a_fw);
        String msg = a_fw.getResource("TRUSTED_ERROR_1");
        dlg.setContent(ModalDialog.getMessagePanel(a_fw,
                                                   msg,
                                                   "error.gif",
                                                   false));
        dlg.setTitle(a_fw.getResource("TRUSTED_ERROR_TITLE"));
        dlg.addOKButton();
        dlg.showModal();
    }
    /**
     * @return the canonical hostname, or null if it cannot be determined
     */
    public static String getHostName()
    {
        try
        {
            InetAddress localAddress = InetAddress.getLocalHost();
            String hostName = localAddress.getCanonicalHostName();
            // An empty host name counts as failure, so callers receive null rather than "".
            if(!StringUtil.notEmpty(hostName))
            {
                throw new Exception();
            }
            return hostName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * @return IP address, or null if it cannot be determined
     */
    public static String getIPAddress()
    {
        try
        {
            InetAddress localAddress = InetAddress.getLocalHost();
            String ipAddress = localAddress.getHostAddress();
            if(!StringUtil.notEmpty(ipAddress))
            {
                throw new Exception();
            }
            return ipAddress;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true if we can access the temp directory.
     */
    public static boolean hasAccess()
    {
        try
        {
            // Only a SecurityException counts as no access. Other I/O failures are handled inside
            // getTemporaryDirectory.
            getTemporaryDirectory();
            return true;
        } catch (SecurityException e)
        {
            return false;
        }
    }
    
    /**
     * Unlike getHostName, this returns the plain host name rather than the canonical one, and
     * returns "" on failure instead of null.
     */
    public static String getHostname()
    {
        try {
            InetAddress localAddress = InetAddress.getLocalHost();
            String hostName = localAddress.getHostName();
            return hostName;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Creates a *windows* shortcut on the user's desktop with the given name
     * that points to the given url. Attention this only creates a windows shortcut.
     */
    public static void createDesktopShortcut(String a_url,
                                             String a_name) throws IOException, SecurityException
    {
        // The path is built from user.home plus a fixed "\Desktop\" folder, not from
        // getDesktopDirectory, so it only fits the Windows layout.
        String desktop = System.getProperty("user.home") + "\\Desktop\\";
        FileOutputStream fos = new FileOutputStream(desktop+a_name+ ".url");
        // The .url file is written as ASCII with CRLF line endings, as Windows expects.
        OutputStreamWriter osw = new OutputStreamWriter(fos, "ASCII");
        osw.write("[InternetShortcut]\r\nURL=");
        osw.write(a_url);
        osw.close();
        fos.close();
    }
    /**
     * 
     * Formats the given number of milliseconds & returns formatted date/time String 
     * in the locale-specific format.
     *  
     * @param utcMilliSec -
     *            number of milliseconds for which to generate date/time String
     * @return the formatted date/time String, or an empty String if utcMilliSec is not positive
     */
    public static String getFormattedDateFromUTC(Framework a_fw, long utcMilliSec) {
    	String formattedTime = "";
	    String formattedDate = "";
	    // Values of zero or less give "". Date and time are joined only when both are non-empty.
	    if (utcMilliSec > 0) {
			Date date = new Date();
			date.setTime(utcMilliSec);
			formattedTime = getTimeFormatWithoutSeconds(a_fw).format(date);
			formattedDate = getDateFormat(a_fw).format(date);
			if (!("".equals(formattedDate)) && !("".equals(formattedTime))) {
				formattedDate = formattedDate + " " + formattedTime;
			}
	    }
	    return formattedDate;	    
    }
    
    /**
     * Formats the given number of seconds (specific to the backend server) &
     * returns formatted date/time String in the locale-specific format.
     * 
     * @param utcSec -
     *            number of seconds for which to generate date/time String
     * @return the formatted date/time String
     */
    public static String getFormattedDateFromBackendUTC(Framework a_fw, long utcSec) {
        // The backend sends seconds, so the value is scaled to milliseconds. For example, 1000
        // becomes 1000000.
        return getFormattedDateFromUTC(a_fw, utcSec * 1000);
    }
    
    /**
     * Accessor methods for the date/time formats. The format info is
     * retrieved on first use and, on Unix, again after a locale change.
     */

    public static SimpleDateFormat getTimeFormatWithoutSeconds(Framework a_fw){
    	// s_token is a shared lock, so only one thread rebuilds the formats at a time. The
    	// returned instance is shared and is not guarded while it is in use.
    	synchronized (s_token){
			// s_dateFormat serves as the flag for "formats loaded", because getDateTimeInfo always
			// assigns it.
			if (s_dateFormat == null || (isUnixOS() && a_fw.getWebtop().localeHasChanged())){
			    //not retrieved yet or locale changed, call getDateTimeInfo
		        getDateTimeInfo(a_fw);
			}
    	}
        return s_timeFormat;
    }
    
    public static SimpleDateFormat getTimeFormatWithSeconds(Framework a_fw){
    	synchronized (s_token){
			if (s_dateFormat == null || (isUnixOS() && a_fw.getWebtop().localeHasChanged())){
			    //not retrieved yet or locale changed, call getDateTimeInfo
		        getDateTimeInfo(a_fw);
			}
    	}
        return s_timeFormatSeconds;
        
    }
    
    public static SimpleDateFormat getDateFormat(Framework a_fw){
        synchronized (s_token){
	        if (s_dateFormat == null || (isUnixOS() && a_fw.getWebtop().localeHasChanged())){
	            //not retrieved yet or locale changed, call getDateTimeInfo
	            getDateTimeInfo(a_fw);
	        }
        }
        return s_dateFormat;
    }

    public static String getWindowsTimezone(Framework a_fw){
        synchronized (s_token){
	        if (s_dateFormat == null || (isUnixOS() && a_fw.getWebtop().localeHasChanged())){
	            //not retrieved yet or locale changed, call getDateTimeInfo
	            getDateTimeInfo(a_fw);
	        }
        }
        return s_windowsTimeZone;
    }
    
    /**
     * Retrieves information this client PC's date and time formats
     */
    private static void getDateTimeInfo(Framework a_fw) {
        StringBuffer result = new StringBuffer();
        SimpleDateFormat format = null;
        String parts[] = null;
        String datePattern = null;
        String timePattern = null;
        
        if(isUnixOS()){
	        //use java API to get format informations
	        datePattern = ((SimpleDateFormat)(DateFormat.getDateInstance(DateFormat.SHORT))).toPattern();
	        timePattern = ((SimpleDateFormat)(DateFormat.getTimeInstance(DateFormat.MEDIUM))).toPattern();
	        s_windowsTimeZone =  java.util.Calendar.getInstance().getTimeZone().getDisplayName();
	        format = new SimpleDateFormat(datePattern);
	        // The locale-changed flag is cleared only on the Unix path, because only there does a
	        // locale change trigger a reload.
	        a_fw.getWebtop().setLocaleHasChanged(false);
        }else{
	        //use the win32 executable to get the format infomations
	        try {
	            AppStarter.startLocalApplication(a_fw, "webtopwin32.exe getdateandtimeformat", true, null, result);
	            // The helper is expected to print "datePattern###timePattern###timeZone". With
	            // fewer than three parts, every field stays null and the defaults below are used.
	            parts = result.toString().split("###");
		        if (parts.length > 2){
		            datePattern = parts[0];
		            timePattern = parts[1];
                    s_windowsTimeZone = parts[2];
		            format = new SimpleDateFormat(datePattern);
		        }
	        } catch (Exception e) {
                            // The time zone is set to an empty string so callers get "" rather
                            // than null when the helper cannot be started.
                            s_windowsTimeZone = "";
	        }
        }
        
        // By this point format may be null even when datePattern is set, so datePattern and format
        // must be reassigned together.
        if (datePattern == null || datePattern.equals("") || format == null){
            //local date format not received or unable to interpret local format
	        format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            datePattern = format.toPattern();
        }
        
        // A pattern without a year is swapped for the LONG locale pattern, on the assumption that
        // the long form includes one.
        if (datePattern.indexOf("y") == -1){
            //local date format doesn't have an year part?!?
            format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            datePattern = format.toPattern();
        }
        // A two-digit year is widened in place. For example, "M/d/yy" becomes "M/d/yyyy". Only the
        // first "yy" is replaced.
        if (datePattern.indexOf("yyyy") == -1){
            //normalize year part into 4-digit year:
            int indexOfYear = datePattern.indexOf("yy");
            if (indexOfYear > -1){
                datePattern = datePattern.substring(0, indexOfYear) + "yyyy" + datePattern.substring(indexOfYear+2);
            }
        }
        //normalize month part into double-digit month:
        if (datePattern.indexOf("MM") == -1){
	        int indexOfMonth = datePattern.indexOf("M");
	        if (indexOfMonth > -1){
	            datePattern = datePattern.substring(0, indexOfMonth) + "MM" + datePattern.substring(indexOfMonth+1);
	        }
        }
        
        //normalize day part into double-digit day:
        if (datePattern.indexOf("dd") == -1){
	        int indexOfDay = datePattern.indexOf("d");
	        if (indexOfDay > -1){
	            datePattern = datePattern.substring(0, indexOfDay) + "dd" + datePattern.substring(indexOfDay+1);
	        }
        }
        
        // The format object is reused and given the normalized pattern. Strict parsing is then
        // switched on, so input such as month 13 is rejected rather than rolled over.
        s_dateFormat = format;
        s_dateFormat.applyPattern(datePattern);
        s_dateFormat.setLenient(false);
        
        // Without a time pattern from the helper, the JVM's SHORT and MEDIUM time formats are
        // used. If either is not a SimpleDateFormat, a 24-hour pattern is used instead.
        if (timePattern == null || timePattern.length() == 0){
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);       
            if(!(timeFormat instanceof SimpleDateFormat)){
                    s_timeFormat = new SimpleDateFormat("HH:mm");
            }
            else{   
                    s_timeFormat = (SimpleDateFormat)timeFormat;
                    //a 12-hour pattern without am/pm marker (e.g. "hh:mm") is ambiguous,
                    //so the marker is added.
                    if(s_timeFormat.toPattern().equals("hh:mm"))
                    	s_timeFormat = new SimpleDateFormat("hh:mm aa");
                    else if(s_timeFormat.toPattern().equals("KK:mm"))
                    	s_timeFormat = new SimpleDateFormat("KK:mm aa");
                    	
            }
            
            
            timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
            if(!(timeFormat instanceof SimpleDateFormat)){
                    s_timeFormatSeconds = new SimpleDateFormat("HH:mm:ss");
            }
            else{   
                    s_timeFormatSeconds = (SimpleDateFormat)timeFormat;
                    if(s_timeFormatSeconds.toPattern().equals("hh:mm:ss"))
                    	s_timeFormatSeconds =  new SimpleDateFormat("hh:mm:ss aa");
                    else if(s_timeFormatSeconds.toPattern().equals("KK:mm:ss"))
                    	s_timeFormatSeconds =  new SimpleDateFormat("KK:mm:ss aa");
            }
            
        } else {
        	//Windows uses "tt" for the am/pm marker, SimpleDateFormat uses "a";
        	//map the Windows marker to the java one.
            timePattern = timePattern.replaceFirst("tt", "aa");

            
            // A pattern that has seconds is kept as the seconds format, and the format without
            // seconds is derived from it. Otherwise the reverse happens below.
            if (timePattern.indexOf("s") != -1) {
                s_timeFormatSeconds = new SimpleDateFormat (timePattern);
                timePattern = removeSecondsFromPattern(timePattern);
                s_timeFormat = new SimpleDateFormat(timePattern);
            } else {
                s_timeFormat = new SimpleDateFormat (timePattern);
                // build a pattern with seconds by inserting them after the minutes,
                // using the first separator found in the pattern
                char separator = ':';
                boolean foundSeparator = false;
                String patternWithSeconds = "";
                for (int i = 0; i < timePattern.length(); i++) {
                    if (!Character.isLetter(timePattern.charAt(i)) && !foundSeparator) {
                        separator = timePattern.charAt(i);
                        foundSeparator = true;
                    }
                    // A seconds field is inserted when a run of 'm' ends. For example, "h.mm tt" →
                    // "h.mm.ss tt" after mapping. If the pattern ends in "mm", no seconds are
                    // added.
                    if (i > 0 && timePattern.charAt(i - 1) == 'm' && timePattern.charAt(i) != 'm') {
                        patternWithSeconds += separator + "ss";
                    }
                    patternWithSeconds += timePattern.charAt(i);
                }

                s_timeFormatSeconds = new SimpleDateFormat (patternWithSeconds);
            }
        }
    }
    
    
    //remove seconds portion from the pattern (for example, HH:mm:ss to HH:mm) 
    private static String removeSecondsFromPattern (String a_pattern){
        String newPattern = a_pattern;
        int startindex = a_pattern.indexOf("s");
        if (startindex > 0){
            char charBefore = a_pattern.charAt(startindex-1);
            if (!Character.isDigit(charBefore))
                startindex = startindex -1;
        }
        //assumption here is that there's no "seconds" in the name of the time separator:
        int endindex = a_pattern.lastIndexOf("s")+1;
        newPattern = a_pattern.substring(0,startindex)+a_pattern.substring(endindex);
        return newPattern;
    }
    
    /**
     * Returns the current version of the JVM.
     */
    public static String getJavaVersion()
    {
        return System.getProperty("java.version");
    }

    /**
     * Returns true if the current java version is equal to or later than the given
     * version (a_version). The versions are compared as strings.
     */
    public static boolean isJavaVersionHigherOrEqualTo( String a_version )
    {
        // This is a plain string comparison, not a numeric one. For example, "1.10" compares lower
        // than "1.6".
        return ( a_version.compareTo( getJavaVersion() ) <= 0);
    }
    
    /**
     * Get the directory path where node (i.e. frame or tab) related files are to be saved.
     * This is the WebtopMenuCache subdirectory of the application directory. An existing
     * WebtopMenuCache directory in the user home directory is moved there if necessary.
     * If the directory cannot be created, the application directory is returned.
     * 
     * @return File path of the directory where node files are saved.
     */
    public static String getNavigationNodesSaveDirectory()
    {
        String result = getApplicationDirectory();
        try
        {
            moveIfNecessary("WebtopMenuCache");
            String dirPath = result + "WebtopMenuCache" + File.separator;
            // If the directory cannot be created, the application directory itself is used.
            if (!new File(dirPath).exists())
            {
                // does not exist yet?!?
                boolean success = new File(dirPath).mkdir();
                if( !success ) {
                	dirPath = result;
                }
                
            }
            result = dirPath;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    
    public static DecimalFormatSymbols getNumFormatSymbols()
    {
        return new DecimalFormatSymbols();
    }
    
    /**
     * Quick test
     */
    public static void main(String[] args)
    {
        System.out.println("Current java version: " + getJavaVersion());
        boolean b1 = isJavaVersionHigherOrEqualTo( "1.6.0" );
        boolean b2 = isJavaVersionHigherOrEqualTo( "1.5.0_12" );
        boolean b3 = isJavaVersionHigherOrEqualTo( "1.5.0_11" );
        boolean b4 = isJavaVersionHigherOrEqualTo( "1.5.0_10" );
        boolean b5 = isJavaVersionHigherOrEqualTo( "1.5.0" );
        boolean b6 = isJavaVersionHigherOrEqualTo( "1.4" );
        System.out.println("" + b1 + b2 + b3 + b4 + b5 + b6 + "");

        
        String loginUrl = "http://webtop-host.example:81/webtop/servlet/jws/login?webtop.method=silent.login&startupbackend=erp&startupform=ttaad2500m000&baan.environment=testenv1&startupargument1=arg1&startupargument2=arg2";
        java.util.Hashtable result = Framework.getNameValues(loginUrl);
        java.util.Enumeration e = result.keys();
        while (e.hasMoreElements())
        {
            String key = (String)e.nextElement();
            System.out.println(key + "=" + result.get(key));
        }
    }
    
    /**
     * XML representation of available printers
     */
    public static String getPrinters(Framework a_fw)
    {
        StringBuffer result = new StringBuffer();
        if(isWindows())
        {
            try {
                AppStarter.startLocalApplication(a_fw,"webtopwin32.exe getprinterinfo", true, null, result);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            result.append("<PRINTERS/>");
        }
        return result.toString();
    }
    
    public static boolean isWindows()
    {
        // This assumes os.name is set. A missing property would throw a NullPointerException.
        String os = System.getProperty("os.name").toLowerCase();
        return os.indexOf("windows") != -1;
    }
    
    /**
     * Returns the localized, formatted date String for the given a_utcDate.  Note: if the
     * given a_utcDate is not valid, or it is empty, this method returns an empty string.
     * 
     * @param a_utcDate long data to be localized/formatted
     */
    public static String getLocalFormattedDate( Framework a_fw, String a_utcDate ) {
        try {
            long utcDate = Long.parseLong(a_utcDate);
            return getLocalFormattedDate(a_fw, utcDate);
        } catch (NumberFormatException e) {
            return "";
        }

    }
    
    /**
     * Returns the localized, formatted date String for the given a_utcDate.    Note: if the
     * given a_utcDate is 0, this method returns an empty string.
     * 
     * @param a_utcDate number of milliseconds to be localized/formatted
     */
    public static String getLocalFormattedDate( Framework a_fw, long a_utcDate ) {
        if( a_utcDate == 0 ) {
            return "";
        } else {
            return SystemUtil.getFormattedDateFromUTC(a_fw, a_utcDate);
        }
    }
    /**
     * Returns true if the os is Unix. For now this
     * method returns true for Mac Os X and Linux
     */
    public static boolean isUnixOS(){
        String os = System.getProperty("os.name").toLowerCase();
        // Matching "nux" covers Linux. Other Unix systems are not matched.
        return (os.indexOf("mac os") != -1 || os.indexOf("nux") != -1);
    }
	/**
     * Returns true if the os is MacOS. For now this
     * method returns true for Mac Os X
     */	
    public static boolean isMacOS() {
        String os = System.getProperty("os.name").toLowerCase();
        return (os.indexOf("mac os") != -1);
    }
    /**
     * Returns true if the input parameter has triggered a popup menu to appear. On windows,
     * e.isPopupTrigger() will do the trick. On other systems, the popup is triggered on
     * release of the right mouse button and, on MacOS, also on ctrl+click.
     * @return True if on Windows and popup trigger is true.  
     * True if not on Windows, the mouse button was released and it is the right mouse button; 
     * or, on a mac, the left mouse button with control modifier. 
     * false otherwise.
     */
    public static boolean isPopupTrigger(MouseEvent e){
    	if(isWindows()){
    		if(e.isPopupTrigger()){
    			return true;
    		}
    	}else if((e.getID() == MouseEvent.MOUSE_RELEASED)){
    		if(SwingUtilities.isRightMouseButton(e)){
    			return true;
    		}else if(isMacOS()){
    			if(SwingUtilities.isLeftMouseButton(e) && e.isControlDown()){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Non-Windows dragging and dropping is disabled when running in JNLP or Applet mode. We can 
     * check if this is the case by determining if the root for the given component is an instance 
     * of PluginEmbeddedFrameCALayer.
     * 
     * @param component a Component to determine if running in Webstart or Applet.
     * 
     * */
    public static boolean isDragAndDropAllowedOnMac(Component component) {
		Component rootComponent = SwingUtilities.getRoot(component);
		// The root's class name is matched as text. getRoot may return null for a component that
		// is not attached to a window.
		if(rootComponent.getClass().toString().contains("PluginEmbeddedFrameCALayer")){
			return false;
		}
		return true;
	}
}
