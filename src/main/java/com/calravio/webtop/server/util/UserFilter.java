/*
 * A log4j filter that lets an event go on through the filter chain only when the user name held by
 * LogContext equals the configured user, and denies it otherwise.
 */
package com.calravio.webtop.server.util;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
* User filter.
*/
public class UserFilter extends Filter
{
    //--------------------------------------------------
	// Members
	//--------------------------------------------------

    /**
    * The user
    */
	private String m_user;

    //--------------------------------------------------
	// Get and Set Methods
	//--------------------------------------------------

    /**
    * Sets the user
    */
    public void setUser(String a_user)
    {
        m_user = a_user;
    }

    /**
    * Gets the user
    */
    public String getUser()
    {
        return m_user;
    }

    //--------------------------------------------------
	// Implementation
	//--------------------------------------------------

    public int decide(LoggingEvent aLogEvent) 
    {
        String user = LogContext.getInstance().getUsername();
        // A null current user, or a null configured user, never matches, so the event is denied.
        if(user != null && user.equals(m_user)) 
        {
            return(NEUTRAL);
        }
        return(DENY);
    }
}
