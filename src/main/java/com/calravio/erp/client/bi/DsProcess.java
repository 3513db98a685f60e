/*
 * Holds the objects one process owns, keyed by object id, and routes incoming messages to them by
 * message type. Creation messages build a window object and register it; destroy messages drop it
 * and dispose it only when the message server counts at most one reference; link messages share an
 * object from another process under the same id. Before most dispatches, applyTemplate merges
 * attributes from template objects named in the message, so those templates must already be in
 * this process's table. dispose destroys whatever objects remain.
 */
package com.calravio.erp.client.bi;

import java.util.Hashtable;

/*
 **  Dms Ds Process Object
 */
public final class DsProcess {
	private DsMessageServer m_messageServer = null;
	private int m_processId = 0;
	private String m_name = null;

	/**
	 * Maps an Integer object id to its DsObject; a linked object sits in the tables of several
	 * processes under the same id.
	 */
	private Hashtable m_objectTable = new Hashtable();

	public DsProcess(DsMessageServer messageServer, int processId, String name) {
		m_messageServer = messageServer;
		m_processId = processId;
		m_name = name;
	}

	public String getName() {
		return (m_name);
	}

	public void dispose() {
		// destroy all remaining objects
		while (!m_objectTable.isEmpty()) {
			DsObject dsObject = (DsObject) m_objectTable.elements().nextElement();

			destroyObject(dsObject);
		}
	}

	protected void finalize() {
		if (Debug.isTraceOn(2))
			System.out.println("##DsProcess.finalize: " + this);
	}

	public DsObject getObject(int oid) {
		Integer key = new Integer(oid);
		DsObject dsObject = (DsObject) m_objectTable.get(key);
		return (dsObject);
	}

	public int getPid() {
		return (m_processId);
	}

	public DsMessageServer getMessageServer() {
		return (m_messageServer);
	}

	public DsMessage handleIncomingMessage(DsMessage incomingMessage) throws ThreeGLException {
		DsMessage response = null;

		// Types 2 and 23 create, 27 destroys and 9 links; 28 to 32 go to the object named by
		// attribute 7 and every other type to the object named by the message oid. Destroy and
		// link skip template merging.
		switch (incomingMessage.getType()) {
		case 2:
		case 23:
			applyTemplate(incomingMessage);
			createObject(incomingMessage);
			break;

		case 27:
			destroyObject(incomingMessage);
			break;

		case 9:
			linkObject(incomingMessage);
			break;

		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
			applyTemplate(incomingMessage);
			response = dispatchToParentObject(incomingMessage);
			break;

		default:
			applyTemplate(incomingMessage);
			response = dispatchToObject(incomingMessage);
			break;
		}
		return (response);
	}

	private void createObject(DsMessage incomingMessage) throws ThreeGLException {
		int oid = incomingMessage.getOid();
		int type;

		// Type 2 messages always create object type 3; type 23 messages carry the object type in
		// attribute 67, which is removed so the new object never sees it.
		if (incomingMessage.getType() == 2) {
			type = 3;
		}
		else {
			DsAttribute typeAttribute = incomingMessage.getAttribute(67);
			if (typeAttribute != null) {
				type = typeAttribute.getValueInt();
				incomingMessage.removeAttribute(67);
			}
			else
				throw new ThreeGLException("Unknown type for object " + oid);
		}

		String typeNameNew;
		// Attribute 251 overrides the default type name and is stripped the same way.
		DsAttribute typeNameAttribute = incomingMessage.getAttribute(251);
		if (typeNameAttribute != null) {
			typeNameNew = typeNameAttribute.getValueString();
			incomingMessage.removeAttribute(251);
		}
		else {
			typeNameNew = DsObject.getTypeName(type);
		}
		DsObject object = null;
		switch (type) {

		case 2:
			object = new DsMwindow(m_messageServer, oid, typeNameNew);
			break;

		case 3:
			object = new DsCwindow(m_messageServer, oid, typeNameNew);
			break;

			// these objects will trigger sending of error message to user
		case 44:
			// No object is built for these types, so the registration step below is skipped and
			// the oid stays unknown.
			m_messageServer.killProcess(incomingMessage.getPid(), "Automation not available - Mustrun on MS Windows with MS VM");
			break;

		case 46:
			m_messageServer.killProcess(incomingMessage.getPid(), "Automation not available - Must run on MS Windows with MS VM");
			break;

		case 48:
			m_messageServer.killProcess(incomingMessage.getPid(), "Application Start not available -  Must run on MS Windows with MS VM ");
			break;

		case 49:
			m_messageServer.killProcess(incomingMessage.getPid(), "File Transfer not available - Must run on MS Windows with MS VM");
			break;

		case 55:
			m_messageServer.killProcess(incomingMessage.getPid(), "Graph OCX only supported on MS Windows with MS VM");
			break;

		case 56:
			m_messageServer.killProcess(incomingMessage.getPid(), "Clipboard only supported on MS Windows with MS VM");
			break;

		default:
			throw new ThreeGLException("Object type " + type + " not supported");
		}// end switch
		if (object != null) {
			// The new object handles the remaining attributes before it is registered, so an
			// exception thrown there leaves the oid out of the table.
			object.handleIncomingMessage(incomingMessage);
			Integer key = new Integer(oid);
			m_objectTable.put(key, object);

			if (Debug.isTraceOn(2))
				System.out.println("##DsProcess.createObject: " + object + " in process " + this);
		}
	}

	private void destroyObject(DsMessage incomingMessage) throws ThreeGLException {
		int oid = incomingMessage.getOid();
		DsObject object = getObject(oid);

		if (object == null)
			throw new ThreeGLException("Object " + oid + " not found in process " + this);

		if (Debug.isTraceOn(2))
			System.out.println("##DsProcess.destroyObject: request for " + object);

		destroyObject(object);
	}

	private void destroyObject(DsObject dsObject) {
		// An object linked into another process is only removed from this table while the message
		// server still counts other references; disposal waits for the last one.
		if (m_messageServer.objectReferenceCount(dsObject.getOid()) <= 1) {
			if (Debug.isTraceOn(2))
				System.out.println("##DsProcess.destroyObject: dispose object " + dsObject + " from process " + this);

			dsObject.dispose();
		}

		removeObject(dsObject);
	}

	public void removeObject(DsObject object) {
		Object removed = m_objectTable.remove(new Integer(object.getOid()));

		if (removed != null) {
			if (Debug.isTraceOn(2))
				System.out.println("##DsProcess.removeObject: remove object " + object + " from object table in process " + this);
		}
	}

	private void linkObject(DsMessage incomingMessage) throws ThreeGLException {
		int oid = incomingMessage.getOid();
		DsObject object;

		// Attribute 8 names the process that already owns the object; the same instance is stored
		// here under the same oid.
		DsAttribute processAttribute = incomingMessage.getAttribute(8);
		if (processAttribute != null) {
			int fromPid = processAttribute.getValueInt();
			DsProcess fromProcess = m_messageServer.getProcess(fromPid);

			if (fromProcess == null)
				throw new ThreeGLException("Process " + fromPid + " does not exist");

			object = fromProcess.getObject(oid);
			if (object == null)
				throw new ThreeGLException("Object " + oid + " not found in process " + fromProcess);

			Integer key = new Integer(oid);
			m_objectTable.put(key, object);

			if (Debug.isTraceOn(2))
				System.out.println("##DsProcess.linkObject: link object " + object + " from process " + fromProcess + " to process " + this);
		}
		else
			throw new ThreeGLException("Unknown process for link object of " + oid);
	}

	private DsMessage dispatchToObject(DsMessage incomingMessage) throws ThreeGLException {
		int oid = incomingMessage.getOid();
		DsObject object = getObject(oid);

		if (object == null)
			throw new ThreeGLException("Object " + oid + " not found in process " + this);

		DsMessage response = object.handleIncomingMessage(incomingMessage);

		return (response);
	}

	private DsMessage dispatchToParentObject(DsMessage incomingMessage) throws ThreeGLException {
		DsMessage response = null;
		int subOid;
		DsAttribute oidAttribute = incomingMessage.getAttribute(7);

		if (oidAttribute != null) {
			subOid = oidAttribute.getValueInt();
			// Attribute 7 is removed before dispatch so the target object does not receive it.
			incomingMessage.removeAttribute(7);
		}
		else
			throw new ThreeGLException("Unknown parent for subobject");

		DsObject object = getObject(subOid);
		if (object == null)
			throw new ThreeGLException("Object " + subOid + " not found in process " + this);

		response = object.handleIncomingMessage(incomingMessage);

		return (response);
	}

	private void applyTemplate(DsMessage incomingMessage) throws ThreeGLException {
		// Attribute 236 and then attribute 43 each name a DsTemplate in this process whose
		// attributes are merged in, after the naming attribute is removed. Because each merge lets
		// attributes already in the message win, values from the 236 template take precedence over
		// the 43 template, and the message's own values over both.
		DsAttribute templateAttribute = incomingMessage.getAttribute(236);

		if (templateAttribute != null) {
			int templateOid = templateAttribute.getValueInt();
			DsObject object = getObject(templateOid);

			if (object != null) {
				DsTemplate gcObject;
				try {
					gcObject = (DsTemplate) object;
				}
				catch (ClassCastException e) {
					throw new ThreeGLException("Template object " + templateOid + " in process " + this + " is not of type DsCtemplate");
				}

				incomingMessage.removeAttribute(236);
				gcObject.applyTemplate(incomingMessage);
			}
			else
				throw new ThreeGLException("Template object " + templateOid + " not found in process " + this);
		}

		DsAttribute gclAttribute = incomingMessage.getAttribute(43);

		if (gclAttribute != null) {
			int gclOid = gclAttribute.getValueInt();
			DsObject object = getObject(gclOid);

			if (object != null) {
				DsTemplate gcObject;
				try {
					gcObject = (DsTemplate) object;
				}
				catch (ClassCastException e) {
					throw new ThreeGLException("GC object " + gclOid + " in process " + this + " is not of type DsCgc");
				}

				incomingMessage.removeAttribute(43);
				gcObject.applyTemplate(incomingMessage);
			}
			else
				throw new ThreeGLException("GC object " + gclOid + " not found in process " + this);
		}
	}

	public String toString() {
		return (m_name + " (pid = " + m_processId + ")");
	}
};
