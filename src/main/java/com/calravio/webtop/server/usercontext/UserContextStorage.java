/*
 * Declares the storage operations for user profile (WUC) documents, keyed by tenant, environment,
 * user name and WUC name. The operations cover reading and writing a document, reading and
 * deleting its include documents, deleting a document, listing, existence and modification time.
 * Only the read, write and include operations declare UserContextException; the others report
 * nothing through checked exceptions.
 */
package com.calravio.webtop.server.usercontext;

import java.io.InputStream;
import java.io.Writer;

interface UserContextStorage
{
    /**
     * Returns a stream over the stored document for the given keys.
     */
    public InputStream getWUCDocInputStream( String a_tenant,
                                      String a_env, 
                                      String a_UserName, 
                                      String a_WUCName)
    throws UserContextException;
    
    /**
     * Returns a writer that receives a new version of the document.
     */
    public Writer getWUCDocWriter( String a_tenant, 
                                   String a_env, 
                                   String a_UserName, 
                                   String a_WUCName)
    throws UserContextException;
    
    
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
    throws UserContextException;
    
    
    public void deleteWUCDoc( String a_tenant,
                       		  String a_env,
                       		  String a_userName,
                       		  String a_WUCName );


    public void deleteIncludes( String a_tenant, 
                                String a_env, 
                                String a_userName, 
                                String a_WUCName )
    throws UserContextException;
    
    /**
     * Takes no tenant or user keys; it works on the storage root only.
     */
    public String[] getFirstLevelDirectories();
    
    public String[] listWUCDocs( String a_tenant, 
                                 String a_env, 
                                 String a_userName );



    public boolean existsWUCName( String a_tenant, 
                                  String a_env, 
                                  String a_userName,
                                  String a_wucName );
    

    public long getLastModified( String a_tenant, 
                                 String a_env, 
                                 String a_UserName, 
                                 String a_WUCName );
    
    
    /**
     * Lists directories below the named top-level directory of the storage root.
     */
    public String[] getDirectoriesInDirectory(String topDir);
}
