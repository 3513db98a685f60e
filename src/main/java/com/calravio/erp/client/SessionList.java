package com.calravio.erp.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sessions from one backend response; insertion order decides processing order.
 */
public class SessionList
{

	/**
	 *  List of session objects.
	 */
	private List<Session> m_sessions;

	/**
	 * Error list.
	 */
	private List<String> m_errors;

	private String m_company;

	/**
	 * Kept after that session is removed, so an emptied list can still report it.
	 */
	private String m_IdOfMMTParentStartedOnBackend;

	public SessionList()
	{
		m_sessions = new ArrayList<Session>();
		m_company = null;
		m_IdOfMMTParentStartedOnBackend = null;
	}

	/**
	 * searches a session list to see if it contains a session which uses the specified ID to replace its own ID.
	 * after checking all sessions from that list, returns false, if there is no session who has a special ID.
	 */
	public final boolean isSessionIDReplaced(String checkID)
	{
		Session sessionToCheck;
		for (Iterator<Session> it = m_sessions.iterator(); it.hasNext();)
		{
			sessionToCheck = it.next();
			if (sessionToCheck.getOldID() != null && sessionToCheck.getOldID().equals(checkID))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if this session list contains progressbar info.
	 * 
	 */
	public final boolean containsProgressbarInfo()
	{
		Session sessionToCheck;
		for (Iterator<Session> it = m_sessions.iterator(); it.hasNext();)
		{
			sessionToCheck = it.next();
			if (sessionToCheck.getProgress() != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the number of sessions in this list.
	 * 
	 */
	public final int getSessionCount()
	{
		return m_sessions.size();
	}

	/**
	 * Returns a Session from the list.
	 * 
	 */
	public final Session getSession(int i)
	{
		return m_sessions.get(i);
	}

	/**
	 * Adds a session to the list.
	 * 
	 */
	public final void addSession(Session session)
	{
		// Any MMT form started on the backend is recorded; a later one replaces the earlier id.
		if (session.isStartedOnBackend() && session.getMode().equals(SessionMode.MMT_FORM))
			m_IdOfMMTParentStartedOnBackend = session.getID();

		// The new session has a different ID
		if (m_sessions.size() > 0 && session.getOldID() != null)
		{
			// Sessions that take over another id go first, ahead of the sessions they replace; the
			// first session of an empty list is always appended.
			m_sessions.add(0, session);
		}
		else if (m_sessions.size() > 0 && session.getSubstID() != null)
		{
			m_sessions.add(0, session);
		}
		// Progress bar. Needs to be first.
		else if (m_sessions.size() > 0 && session.hasProgress())
		{
			// Progress sessions go to the front too; a later front insert pushes an earlier one
			// back.
			m_sessions.add(0, session);
		}
		else if (m_sessions.size() > 0 && session.isClosed())
		{
			/**
			 * If we are closing a session, we must first check to make sure that
			 * we don't have a session referencing another one being closed.
			 */
			boolean addToList = true;
			// A closed session is dropped when an already listed session replaces its id through
			// oldID or substID; the scan covers the whole list.
			for (int i = 0; i < m_sessions.size(); i++)
			{
				Session currentSession = m_sessions.get(i);
				if (null != currentSession && null != currentSession.getOldID() && currentSession.getOldID().equals(session.getID()))
				{
					addToList = false;
				}
				if (null != currentSession && null != currentSession.getSubstID() && currentSession.getSubstID().equals(session.getID()))
				{
					addToList = false;
				}
			}

			if (addToList)
			{
				m_sessions.add(0, session);
			}
		}
		else
		{
			// Any other session keeps arrival order at the end.
			m_sessions.add(session);
		}
	}

	/**
	 * Removes an element (session) from the list
	 * 
	 */
	public void removeSession(int i)
	{
		m_sessions.remove(i);
	}

	/**
	 * Returns true if this session list contains a generic error.
	 * 
	 */
	public final boolean hasGenericError()
	{
		// m_errors is created on the first error, so getGenericErrors returns null until then.
		return (m_errors != null && m_errors.size() >= 1);
	}

	/**
	 * Returns the errors of this session list.
	 * 
	 */
	public final List<String> getGenericErrors()
	{
		return m_errors;
	}

	/**
	 * Add an error message to this session list.
	 * 
	 */
	public final void addGenericError(String msg)
	{
		if (m_errors == null)
		{
			m_errors = new ArrayList<String>();
		}
		m_errors.add(msg);
	}

	public Session findSessionByID(String id)
	{
		Iterator<Session> sesIt = m_sessions.iterator();
		while (sesIt.hasNext())
		{
			Session aSession = sesIt.next();
			// Every session in the list must have a non-null ID; the first match wins.
			if (aSession.getID().equals(id))
			{
				return aSession;
			}
		}
		return null;
	}

	// Returns the ID of an MMT parent session started by the backend
	// if this list has become empty, otherwise null.
	public String getIdIfEmptyAndDidContainMMTParentStartedByBackend()
	{
		// Non-null only when the list is empty and an MMT parent was added earlier.
		if (m_IdOfMMTParentStartedOnBackend != null && m_sessions.isEmpty())
			return m_IdOfMMTParentStartedOnBackend;
		return null;
	}
}
