/*
 * Packs help and shortcut requests into string maps and passes each, tagged with a
 * SharepointEntityType, to the ICompanyOnClient given at construction, which does the sending.
 */
package com.calravio.webtop.client;

import java.util.HashMap;
import java.util.Map;

public class CompanyOnWebPartsClient
{
	private ICompanyOnClient m_companyOnClient;
	private String m_themeName;
	
    public CompanyOnWebPartsClient(ICompanyOnClient a_companyOnClient)
    {
    	m_companyOnClient = a_companyOnClient;
    }
    
    /**
     * Sends a contextual help request.
     * @param a_windowId - String - Identifies the window that you want to display the help files for.
     */
    public void contextHelp(String a_windowId, String a_contextHelpURL)
    {
    	// These keys are the field names the receiver gets; HashMap keeps null arguments as null
    	// values.
    	Map<String, String> data = new HashMap<String, String>();
    	data.put("windowId", a_windowId);
    	data.put("contextHelpURL", a_contextHelpURL);
    	
        m_companyOnClient.sendMessage(SharepointEntityType.HELP, data);
    }
	
	public void setShortcutContext(String a_name,
	                               String a_description,
	                               boolean a_absoluteURL,
	                               String a_context)
	{
	    Map<String, String> data = new HashMap<String, String>();
	    data.put("name", a_name);
	    data.put("description", a_description);
	    // All map values are strings, so the flag travels as "true" or "false".
	    data.put("absoluteURL", a_absoluteURL ? "true" : "false");
	    data.put("shortcutContext", a_context);

	    m_companyOnClient.sendMessage(SharepointEntityType.SHORTCUT, data);

	}

}
