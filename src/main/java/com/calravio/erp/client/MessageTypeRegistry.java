package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps two mirrored maps, type to sessions and session to types, so a session can be removed
 * without scanning every type.
 */
public class MessageTypeRegistry {
	
	/**
	 * Shared iterator returned for types with no sessions; next returns null instead of throwing,
	 * and remove does nothing.
	 */
	private static final Iterator<String> EMPTY_ITERATOR = new Iterator<String>() {
		
		public boolean hasNext()
		{
			return false;
		}
		
		public String next()
		{
			return null;
		}
		
		public void remove()
		{		
		}
	};

	/**
	 * Maps the LN message types to the framework sessions that want workflow tasks.
	 */
	private Map<String,List<String>> sessionsByType = new HashMap<String,List<String>>();
	
	/**
	 * Maps the framework sessions to the LN message types for which they want work flow tasks
	 */
	private Map<String,List<String>> typesBySession = new HashMap<String, List<String>>();

	public MessageTypeRegistry() {
	}

	public void registerSessionForMessageType(String sessionID, String messageType, Framework client) {
		// This lookup creates an empty list for an unknown type, so an unknown type counts as
		// having no sessions yet.
		List<String> sessionsList = getSessionListForMessageType(messageType);
		// The workspace is told once per type, when the first session registers; the check
		// precedes the add for that reason.
		if (sessionsList.isEmpty()) 
			onFirstRegistration(messageType, client);
		
		// Duplicate registrations are ignored in both maps, so one unregisterSession fully removes
		// a session.
		if (!sessionsList.contains(sessionID))
			sessionsList.add(sessionID);
		
		List<String> typesList = getMessageTypeListForSession(sessionID);
		if (!typesList.contains(messageType))
			typesList.add(messageType);
	}

	public void unregisterSession(String sessionID, Framework client) {
		if (!typesBySession.containsKey(sessionID))
			return;
		
		// Each type whose last session leaves triggers onLastRegistration, pairing with
		// onFirstRegistration.
		for (String messageType : typesBySession.get(sessionID)) {
			List<String> sessionsList = getSessionListForMessageType(messageType);
			
			sessionsList.remove(sessionID);
			
			if (sessionsList.isEmpty())
				onLastRegistration(messageType, client);
		}
		
		// Removed only after the loop, since the loop iterates this session's own type list.
		typesBySession.remove(sessionID);
	}
	
	public Iterator<String> getSessionsForMessageType(String messageType) {
		// This also inserts an empty list for unknown types, so reading grows sessionsByType.
		List<String> sessionsList = getSessionListForMessageType(messageType);
		return sessionsList.isEmpty() ? EMPTY_ITERATOR : sessionsList.iterator();
	}
	
	public boolean hasSessionsForMessageType(String messageType) {
		// Checks containsKey first so that a pure query does not create an entry.
		return sessionsByType.containsKey(messageType) && !sessionsByType.get(messageType).isEmpty();
	}
	
	/**
	 * This allows subclasses to provide behavior to perform when the first
	 * Workspace session requesting notification of a specific message type is
	 * added.
	 */
	protected void onFirstRegistration(String messageName, Framework client) {
		// A null client skips the workspace notification but registration still proceeds.
		if (client != null) {
			client.getWebtop().handleLNMessageInWorkspace(true, messageName);
		}
	}
	
	/**
	 * This allows subclasses to provide behavior to perform when the last
	 * Workspace session requesting notification of a specific message type is
	 * removed. 
	 */
	protected void onLastRegistration(String messageName, Framework client) {
		if (client != null) {
			client.getWebtop().handleLNMessageInWorkspace(false, messageName);
		}
	}
	
	private List<String> getSessionListForMessageType(String messageType) {
		if (!sessionsByType.containsKey(messageType))
			sessionsByType.put(messageType, new ArrayList<String>());
		return sessionsByType.get(messageType);
	}
	
	private List<String> getMessageTypeListForSession(String sessionID) {
		if (!typesBySession.containsKey(sessionID))
			typesBySession.put(sessionID, new ArrayList<String>());
		return typesBySession.get(sessionID);
	}
}
