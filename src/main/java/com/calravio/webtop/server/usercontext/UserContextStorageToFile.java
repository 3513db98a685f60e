/*
 * Stores user profile (WUC) documents as files laid out as
 * home/[tenant/]user/[environment/]name.suffix. The home directory comes from WebtopProperties,
 * and the tenant level appears only in SaaS mode with a non-null tenant. The constructor fills the
 * static home and suffix fields, which every static path method reads, so an instance must exist
 * before getUserWUCHomeDir, getFullPathName or isSSOWUC are called. Reads go through a filtering
 * stream that drops line breaks and indentation outside tags. Writes go through
 * UserContextValidatingFileWriter, which writes the file only on close. Listing also moves
 * profiles from a user's root directory into their environment subdirectory.
 */
package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Vector;

public class UserContextStorageToFile implements UserContextStorage
{
    private static final String INCLUDEFILE_EXTENSION = ".winc";


    /**
     * Drops CR and LF bytes, and any whitespace that follows a '>' or a line break, until the next
     * non-whitespace byte; whitespace after a '<' is kept. For example, "<a>\n  <b x='1'/>" reads
     * as "<a><b x='1'/>".
     */
    private class NoWhitespaceInXMLInputStream extends FilterInputStream
    {
        /**
         * Starts true, so leading whitespace at the start of the stream is dropped. It turns true
         * after '>' or a line break, and false after '<' or the first kept non-whitespace byte.
         */
        private boolean FilterOn = true;

        public NoWhitespaceInXMLInputStream(java.io.InputStream stream)
        {
            super(stream);
        }

        public int read() throws java.io.IOException
        {
            return ignoreWhiteSpace(super.in.read());
        }

        public int read(byte[] b, int off, int len) throws java.io.IOException
        {
            int cnt;
            // End of stream passes through as -1. Otherwise the chunk is compacted in place, and
            // the count returned can be smaller than the count read.
            if ((cnt = super.in.read(b, off, len)) == -1) return -1;

            return removeWhiteSpace(b, off, cnt);
        }

        /**
         * Single-byte form of the same filter: when the current byte is dropped, it reads further
         * bytes from the underlying stream and filters them recursively.
         */
        private int ignoreWhiteSpace(int c) throws java.io.IOException
        {
            switch(c)
            {
            case '<':
            FilterOn = false;
            break;

            case '>':
            FilterOn = true;
            break;

            case '\n':
            case '\r':
            FilterOn = true;
            // Line breaks are never returned; the next byte is filtered instead.
            return ignoreWhiteSpace(super.in.read());
            default:
            if (FilterOn)
            {
                int tc = c;
                // A value of -1 cast to char is not whitespace, so the loop also stops at end of
                // stream, and the recursive call returns -1 with FilterOn already false.
                while (Character.isWhitespace((char)tc))
                {
                    tc = super.in.read();
                }
                FilterOn = false;
                return ignoreWhiteSpace(tc);
            }
            
            break;
            }
            return c;
        }

        private int removeWhiteSpace(byte[] b, int off, int cnt)
        {
            // j counts the kept bytes and is the write position relative to off. It never passes
            // the read position i, so each byte is read before it can be overwritten.
            int j = 0;
            for (int i = off; i < off+cnt; i++)
            {
                switch((char)b[i])
                {
                // Stop Filtering Whitespaces
                case '<':
                FilterOn = false;
                b[off+j] = b[i];
                j++;
                break;

                // Start Filtering Whitespaces
                case '>':
                FilterOn = true;
                b[off+j] = b[i];
                j++;
                break;

                // Start Filtering
                case '\n':
                case '\r':
                FilterOn = true;
                // Line breaks are never copied.
                break;

                default:
                if (FilterOn)
                {
                    if (!Character.isWhitespace((char)b[i]))
                    {
                        FilterOn = false;
                        b[off+j] = b[i];
                        j++;
                    }
                } else {
                    b[off+j] = b[i];
                    j++;
                }
                break;
                }
            }
            // For "<a>\n  x" (7 bytes) this keeps '<', 'a', '>' and 'x' at off..off+3 and returns
            // 4.
            return j;
        }
    }
    
    /**
     * Both fields are static and shared by all instances and static methods. Each construction
     * overwrites the home directory.
     */
    private static String m_WUCHome = null;
    /**
     * Held without the dot; paths add "." + suffix, while the listing checks only compare file
     * names against the suffix with endsWith.
     */
    private static String m_WUCFileSuffix = null;
    private UserContextLog m_Log = new UserContextLog("UserContextStorageToFile");


    protected UserContextStorageToFile()
    {
        // get the WUC home directory from the properties
        WebtopProperties wp = WebtopProperties.getInstance();
        m_WUCHome = wp.getUserContextDirectory();
        m_Log.info( "Constructor: WUCHome is " +  m_WUCHome );
        File wucDir = new File(m_WUCHome);
        if(!wucDir.exists()) {
            wucDir.mkdirs();
        }
        // The trailing separator lets paths be built as home + user without a separator in
        // between.
        if( !m_WUCHome.endsWith( java.io.File.separator) )
        {
            // make sure we end home with a slash
            m_WUCHome = m_WUCHome.concat( java.io.File.separator);
        }
        // Only the first instance reads the suffix; later instances keep it.
        if(m_WUCFileSuffix == null) {
            m_WUCFileSuffix = wp.getUserContextSuffix();
        }
    }
    
    public InputStream getWUCDocInputStream( String a_tenant, 
                                             String a_env, 
                                             String a_UserName, 
                                             String a_WUCName)
    throws UserContextException
    {
        InputStream WUCStream = null;
        
        // check for profile in user dir and environment dir
        WUCStream = getCleanXMLStream(getFullPathName(a_tenant, a_env, a_UserName, a_WUCName));
        if (WUCStream == null) {
            // nope, not there - check for profile in user dir
            WUCStream = getCleanXMLStream(getFullPathName(a_tenant,null, a_UserName, a_WUCName));
        }
        // return what was found (could be stream or null)
        return WUCStream;
    }

    public Writer getWUCDocWriter( String a_tenant, 
                                   String a_env, 
                                   String a_UserName, 
                                   String a_WUCName )
    throws UserContextException
    {
    	 String msg = null;
         String userFriendlyMsg = null;

        // make sure that the directory tree under %WUCHOME%\%username% exists before
        // we try to put the file that is supposed to be in there
        WebtopUtils.checkFilePath( a_tenant );
        WebtopUtils.checkFilePath( a_env );
        WebtopUtils.checkFilePath( a_UserName );
        WebtopUtils.checkFilePath( a_WUCName );

        // The directory must exist before the writer's close creates the file in it.
        File f = new File( getUserWUCHomeDir(a_tenant, a_env, a_UserName, a_WUCName) );
        if( !f.exists() )
        {
            f.mkdirs();
        }
        
        String fullPathName = getFullPathName(a_tenant, a_env, a_UserName, a_WUCName);
        try
        {
            // Nothing reaches the file until the returned writer is closed; closing validates the
            // buffered XML against the schema and then writes it in UTF-8.
            return new UserContextValidatingFileWriter(fullPathName);
        }
        catch( Exception e )
        {
            msg = "getWUCDocWriter: failed to create, open or close file " + fullPathName;
            m_Log.error( msg );
            userFriendlyMsg = "Could not create, read or close file for the profile.";
			// The user-facing text is followed by the cause's message.
			throw new UserContextException(userFriendlyMsg + "\n" + e.getMessage());
        }
    }

    public void deleteWUCDoc( String a_tenant, 
                       		  String a_env, 
                       		  String a_userName, 
                       		  String a_WUCName )
    {
        String fullPathName = null;
        String msg = null;
        
        WebtopUtils.checkFilePath( a_tenant );
        WebtopUtils.checkFilePath( a_env );
        WebtopUtils.checkFilePath( a_userName );
        WebtopUtils.checkFilePath( a_WUCName );
        fullPathName = getFullPathName(a_tenant, a_env, a_userName, a_WUCName);
        File f = new File(fullPathName);
        // A missing file is only logged, and the delete call that follows then has no effect.
        if( !f.exists() )
        {
            msg = "deleteWUCDoc: failed to delete non-existing file " + fullPathName;
            m_Log.info(msg);
        }
		f.delete();
    }

    /**
     * Treats a file as SSO when its name ends with the suffix, its profile has an environment
     * value, and that environment's PROTOCOL parameter equals "jca.baanlogin.sso". The file does
     * not need to exist, and any exception while loading it yields false.
     */
    private static boolean isSSOWUC(File a_wucFile, String a_tenant, String a_userName) {
        if (a_wucFile.getAbsolutePath().endsWith(m_WUCFileSuffix)) {
            // The WUC name is the file name up to its last dot, for example "main.wuc" gives
            // "main".
            String wucName = a_wucFile.getName().substring(0, a_wucFile.getName().lastIndexOf('.'));
            try {
                UserContext uc = new UserContext(a_tenant, a_userName, wucName);
                String env = uc.getWUCValue("erp", "settings", "environment", "baan.environment");
                if (env == null) return false;
                String protocol = WebtopProperties.getInstance().getBaanEnvironmentParam(env, "PROTOCOL");
                // Putting the constant first makes a null protocol give false.
                return "jca.baanlogin.sso".equals(protocol);
            } catch(Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public String[] listWUCDocs( String a_tenant, String a_env, String a_userName )
    {
        // A null environment gives the user's root directory, where both passes below start.
        File WUCDir = new File( getUserWUCHomeDir(a_tenant, null, a_userName, null) );
        File[] WUCFiles;
        Vector list = new Vector();
        String[] wucs;
        String wucName;
        if( WUCDir.exists() )
        {
            // bring in all WUCs in user directory and move to env subdir!
            WUCFiles = WUCDir.listFiles();
            for( int i = 0; i < WUCFiles.length; i++ )
            {
                // get all wuc files in user dir and move to right env subdir
                if( WUCFiles[i].getAbsolutePath().endsWith( m_WUCFileSuffix ) ) {
                    // SSO profiles are left in the root directory.
                    if (isSSOWUC(WUCFiles[i], a_tenant, a_userName)) {
                        continue;
                    }
                    wucName = WUCFiles[i].getName().substring( 0, WUCFiles[i].getName().lastIndexOf( '.' ) );
                    try {
                        UserContext uc = new UserContext( a_tenant, a_userName, wucName );
                        String env = uc.getWUCValue( "erp", "settings", "environment", "baan.environment" );
                        if( env != null ) {
                            // this will be saved to the right wuc
                            Writer pout = getWUCDocWriter( a_tenant, env, a_userName, wucName );
                            DOMWriter domwriter = new DOMWriter( pout );
                            // remove this attribute since it should not
                            // be active when loading into dialog
                            uc.getDocument().getDocumentElement().removeAttribute( "READONLY" );
                            domwriter.print( uc.getDocument(), 0 );
                            // Closing runs validation and the real file write. An invalid document
                            // throws here, the exception is caught below, and the original in the
                            // root directory is kept.
                            pout.close();  //makes sure buffers are flushed
                            // delete old wuc in user directory
                            WUCFiles[i].delete();

                        }
                    } catch( Exception e ) {
                        // On any failure the profile stays in the root directory and is still
                        // listed below when the environment is null.
                        e.printStackTrace();
                    }
                }
            }
            // then collect the WUC names in the user directory and its env subdirs
            WUCFiles = WUCDir.listFiles();
            for( int i = 0; i < WUCFiles.length; i++ ) {
                if (WUCFiles[i].isDirectory()) {
                    // The environment is compared with the directory name after the same
                    // identifier conversion getUserWUCHomeDir uses.
                    if (a_env == null || StringUtil.stringToIdentifier(a_env,false).equals(WUCFiles[i].getName())) {
                        File[] moreWUCs = WUCFiles[i].listFiles();
                        for (int j = 0; j < moreWUCs.length; j++) {
                            if( moreWUCs[j].getAbsolutePath().endsWith( m_WUCFileSuffix ) ) {
                                wucName = moreWUCs[j].getName().substring(0, moreWUCs[j].getName().lastIndexOf( '.' ));
                                // With no environment filter, names come back as "env/name", for
                                // example "PROD/b". getUserWUCHomeDir recognises the separator in
                                // such a name and skips its own environment level.
                                if (a_env == null) wucName = WUCFiles[i].getName() + File.separator + wucName;
                                list.add(wucName);
                            }
                        }
                    }
                } else
                if( WUCFiles[i].getAbsolutePath().endsWith( m_WUCFileSuffix ) ) {
                    // Root-level profiles are listed only when no environment is requested.
                    if (a_env == null) {
                        list.add(WUCFiles[i].getName().substring(0, WUCFiles[i].getName().lastIndexOf( '.' )));
                    }
                }
            }
            // Order follows File.listFiles, which does not guarantee any order.
            wucs = new String[list.size()];
            list.copyInto( wucs );
            return wucs;
        }
        // Null means the user has no directory; an existing but empty directory gives an empty
        // array.
        return null;
    }

    public boolean existsWUCName( String a_tenant, String a_env, String a_userName, String a_wucName )
    {
        WebtopUtils.checkFilePath( a_tenant );
        WebtopUtils.checkFilePath( a_env );
        WebtopUtils.checkFilePath( a_userName );
        WebtopUtils.checkFilePath( a_wucName );
        File WUCFile =
            new File(getFullPathName(a_tenant, a_env, a_userName, a_wucName));
        return (WUCFile.exists());
    }

    /**
     * Get the timestamp of the last modification of the user's window
     * configuration (WUC) document.
     *
     * @param	a_WUCName the name of the WUC
     * @return time of last modification of the file that is used to store
     *		the user's WUC persistently;
     *		the unit is milliseconds
     */

    public long getLastModified( String a_tenant, 
                                 String a_env, 
                                 String a_UserName, 
                                 String a_WUCName )
    {
         WebtopUtils.checkFilePath( a_tenant );	
         WebtopUtils.checkFilePath( a_env );	
         WebtopUtils.checkFilePath( a_UserName );	
         WebtopUtils.checkFilePath( a_WUCName );	

        File WUCFile =  new File( getFullPathName(a_tenant, a_env, a_UserName, a_WUCName) );
        // File.lastModified returns 0 when the file does not exist.
        return WUCFile.lastModified();
    }

    private NoWhitespaceInXMLInputStream getCleanXMLStream(String a_FileName)
    throws UserContextException
    {
        try
        {
            File f = new File(a_FileName);
            if (!f.exists()) {
                return null;
            } else {
                // The caller owns and must close the returned stream.
                return new NoWhitespaceInXMLInputStream(new FileInputStream(f));
            }
        }
        catch (IOException e)
        {
            String msg = "getCleanXMLStream: ran into an I/O error on file " + a_FileName;
            m_Log.error(msg);
            // FileNotFoundException, raised for example when the path is a directory, ends up here
            // as well.
            throw new UserContextException("getCleanXMLStream: IOEXception occurred: \t" + e.getMessage());
        }
    }

    /**
     * Turns "a:b" into "b@a", for example "corp:jdoe" becomes "jdoe@corp". Only the first two
     * parts survive when there are more colons; names without a colon are returned unchanged.
     */
    public static String getDirectoryName(String a_userName) {
        if (a_userName.indexOf(":") != -1) {
            a_userName = a_userName.replaceAll (":", "@");
            String[] split = a_userName.split("@");
            a_userName = split[1] + "@" + split[0];
        }
        return a_userName;
    }

    public static String getUserWUCHomeDir(String a_tenant, String a_env, String a_userName, String a_WUCName)
    {
        WebtopUtils.checkFilePath( a_tenant );
        WebtopUtils.checkFilePath( a_env );
        WebtopUtils.checkFilePath( a_userName );
        WebtopUtils.checkFilePath( a_WUCName );
		// Backslashes become underscores, for example "CORP\\jdoe" becomes "CORP_jdoe".
		a_userName = a_userName.replaceAll( "\\\\", "_" );

        // The colon swap follows. The prefix below is home/tenant/user in SaaS mode with a
        // non-null tenant, and home/user otherwise.
        a_userName = getDirectoryName(a_userName);

        // checks for an environment and appends it if
        // we have one
        String pathPrefix = WebtopProperties.getInstance().isSaasMode() && null != a_tenant ? 
        		m_WUCHome + a_tenant  + File.separator  + a_userName : m_WUCHome + a_userName;
        String envDir = null;
        if (a_env != null) {
            envDir = StringUtil.stringToIdentifier(a_env, false);
        }
        if (a_WUCName != null) {
            // A WUC name with a separator, as produced by listWUCDocs, already carries its
            // environment directory.
            int index = a_WUCName.indexOf (File.separator);
            if (index != -1) {
                 envDir = null;
            }
        }
        if (envDir != null) {
            // check if wuc is really sso
            File wucFile = new File( pathPrefix + File.separator + envDir + File.separator
                                     + a_WUCName + "." + m_WUCFileSuffix);
            // SSO profiles stay in the user's root directory, so the environment level is dropped
            // for them.
            if (isSSOWUC(wucFile, a_tenant, a_userName)) {
                envDir = null;
            }
        }
        if (envDir != null) {
        	return pathPrefix
        	+ File.separator + envDir;
        } else {
            return pathPrefix;
        }
    }


    /**
     * Return the full path name of the file in which the user's profile (WUC) is 
     * persistently stored.
     *
     * Purpose:  Unfortunately, the users of UserContextInstance
     * needs to know about the exact name of the file that is going
     * to hold the user's persistent data.
     * So, this gets to be the one-and-only source of information about this.
     *
     */

    public static String getFullPathName(String a_tenant, String a_env, 
										 String a_UserName, String a_WUCName)
    {
        // For example, home "/wuc/", user "jdoe", environment "PROD" and name "main", with suffix
        // "wuc" and a non-SSO profile, give "/wuc/jdoe/PROD/main.wuc".
        String ret = getUserWUCHomeDir(a_tenant, a_env, a_UserName, a_WUCName)
               				 + File.separator + a_WUCName + "." + m_WUCFileSuffix;
        return ret;
    }
    
    
    /**
     * Get an array of InputStreams pointing to the XML include documents that are 
     * associated with the given user profile (WUC).  These include documents 
     * are supposed to be placed under the directory named %WUCDIR%\%WUCNAME%_winc%
     * and have the extension .winc 
     * 
     */
    public InputStream[] getIncludeInputStreams( String a_tenant, 
                                                 String a_env, 
                                                 String a_userName, 
                                                 String a_WUCName )
    throws UserContextException
    {
        // An empty array comes back when the include directory is missing.
        File[] includeFiles = getIncludeFiles(a_tenant, a_env, a_userName, a_WUCName);
        InputStream[] streams = new InputStream[includeFiles.length];
        try
        {
            for (int i = 0; i < includeFiles.length; i++) {
                streams[i] = new java.io.FileInputStream( includeFiles[i] );
            }
            return streams;
        }
        catch (FileNotFoundException e)
        {
            // The cause is kept on the wrapping exception.
            throw new UserContextException( "Failed to create array of InputStreams for include files", e );
        }
    }
    
    public void deleteIncludes( String a_tenant, 
                                String a_env, 
                                String a_userName, 
                                String a_WUCName )
    throws UserContextException
    {
        File[] includeFiles = getIncludeFiles(a_tenant, a_env, a_userName, a_WUCName);
        for (int i = 0; i < includeFiles.length; i++) {
            // A file that still exists but cannot be deleted fails at once.
            if( includeFiles[i].exists() &&
					!includeFiles[i].delete()) {
                throw new UserContextException( "(1) Failed to delete include file " + includeFiles[i].getPath());
            }
			// The deletion may not be visible yet,
			// so wait while the file still exists.
			int testcount = 0;
			// Polls up to 100 times at 100 ms, about 10 seconds; an interrupt only cuts one sleep
			// short.
			while (includeFiles[i].exists() && testcount++ < 100) {
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
				}
			}
            // A file still present after polling fails with the second message.
            if (includeFiles[i].exists()) {
                throw new UserContextException( "(2) Failed to delete include file " + includeFiles[i].getPath());
            }
        }
    }
    
    private File[] getIncludeFiles( String a_tenant, 
                                     String a_env, 
                                     String a_userName, 
                                     String a_WUCName )
    {
        // The include files live in the directory <WUC name>_winc
        String dirName = a_WUCName + "_winc";
        // The include directory "<name>_winc" sits beside the WUC file, in the same directory
        // getUserWUCHomeDir gives it.
        File includeDir = new File( getUserWUCHomeDir(a_tenant, a_env, a_userName, a_WUCName), dirName );
        if (includeDir.exists() && includeDir.isDirectory()) {
            File[] includeFiles = includeDir.listFiles( new FilenameFilter() {
                    public boolean accept( File a_dir, String a_name ) {
                        return (a_name.endsWith( INCLUDEFILE_EXTENSION ));
                    }} );
            
            // File.listFiles returns null on an I/O error; an empty array is returned in that
            // case.
            if (includeFiles != null) {
                return includeFiles;
            }
        }
        return new File[0];
    }
    
    /**
     * Get the names of the directories directly under the WUC home directory.
     *
     * @return an array of directory names, empty if there are none
     */
    public String[] getFirstLevelDirectories()
    {
        // These are user directories, or tenant directories in SaaS mode.
        return getDirectories(m_WUCHome);
    }
    
    public String[] getDirectoriesInDirectory(String topDirectory) {
        // topDirectory is relative to the home directory, for example a tenant name, which yields
        // that tenant's user directories.
        return getDirectories(m_WUCHome + topDirectory + File.separator);
    }
    
    private String[] getDirectories(String directoryPath) {
        String[] arr;
        Vector users = new Vector();
        File dir = new File(directoryPath);
        // The empty prefix makes the result plain directory names.
        listUsers( dir, users, "" );
        arr = new String[users.size()];
        users.copyInto( arr );
        return arr;
    }

    /**
     * Adds the names of the direct subdirectories of the given directory,
     * each prefixed with a_prefix, to a_users.
     */
    private void listUsers( File a_directory, Vector a_users, String a_prefix )
    {
        File dir = a_directory;
        File[] names;
        String name;

        // A path that is missing or is not a directory adds nothing, which yields an empty array.
        if( dir.isDirectory() )
        {
            names = dir.listFiles();
            for( int i = 0; i < names.length; i++ ) {
                if( names[i].isDirectory() ) {
                    name = names[i].getName();
                    a_users.addElement(a_prefix+name);
                }
            }
        }
    }
}
