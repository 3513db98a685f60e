/*
 * Base type of the command tree, whose nodes are commands, groups and separators. Each node holds
 * an access key, set by the group it is added to, and a flag that showButtonInDetails reports.
 * Subclasses dispatch to a visitor through accept.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

public abstract class DHTMLCommandTree
{
    private String m_accessKey;

    private boolean m_showOnSynchronizedMenuBar;
    
    public abstract void accept(IDHTMLCommandTreeVisitor a_visitor);
    
    /**
     * Separators keep this default of true. Commands and groups override it to test their button
     * mode.
     */
    public boolean showButtonInDialogOrBrowse()
    {
        return true;
    }
    
    public void setAccessKey(String a_accessKey)
    {
        m_accessKey = a_accessKey;
    }
    
    public String getAccessKey()
    {
        return m_accessKey;
    }

    /**
     * Indicates whether the command should be shown in the details screen. 
     */
    public boolean showButtonInDetails()
    {
        return m_showOnSynchronizedMenuBar;
    }
    
    public void setShowOnSyncronizedMenuBar(boolean a_showOnSynchronizedmenuBar)
    {
        m_showOnSynchronizedMenuBar = a_showOnSynchronizedmenuBar;
    }    
}
