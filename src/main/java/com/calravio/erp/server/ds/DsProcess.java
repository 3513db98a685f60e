package com.calravio.erp.server.ds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * DsProcess object.
 * It handles the messages for a given process.
 * E.g. a (3gl) program or a tpc_daemon.
 * It contains the objectTable with strong references
 * to all the object's of this process.
 * If an object is destroyed it must also be removed from the objectTable.
 */
public final class DsProcess {

    private DsMessageServer m_messageServer = null;
    private int m_processId = 0;
    private String m_name = null;
    private boolean m_charmode = false;

    private Hashtable m_objectTable = new Hashtable();
    private Stack<DsCWindow> m_windows = new Stack<DsCWindow>();

    /**
     * Constructor.
     * @param  msgServer  MessageServer Object.
     * @param  pid  Process id.
     * @param  name  Name of the process.
     */
    public DsProcess(DsMessageServer msgServer, int pid, String name) {
        m_messageServer = msgServer;
        m_processId = pid;
        m_name = name;
    }

    /**
     * Clean up of all DsObjects in the process
     * objectTable.
     */
    public void dispose() {

        DsObject object;
        // Each pass takes a fresh Enumeration because destroyObject removes the entry it was
        // given, even when the object is not disposed. The table therefore shrinks every pass and
        // the loop always ends.
        while (!m_objectTable.isEmpty()) {
            Enumeration e = m_objectTable.elements();
            object = (DsObject) e.nextElement();
            destroyObject(object);
        }
    }

    /**
     * Get the DsObject with object identifier oid.
     * @param  oid  object identifier.
     * @return  A DsObject instance or null if the object is not in the objectTable.
     */
    public DsObject getObject(int oid) {
        // Keys are boxed Integer oids. Lookups rely on Integer equality, so every put and remove
        // must box the oid the same way.
        return ((DsObject) m_objectTable.get(new Integer(oid)));
    }

    /**
     * Get the process identifer.
     * @return  The process identifer.
     */
    public int getPid() {
        return (m_processId);
    }

    /**
     * Get the messageServer.
     * @return The messageServer.
     */
    public DsMessageServer getMessageServer() {
        return m_messageServer;
    }

    /**
     * Called  by the messageServer to handle an incoming
     * messages. Based on the message type the message is
     * either retained by the process object or delegated
     * to the specified object.
     * @param  request  Incoming request message.
     * @return  Reply message or null if there is no reply.
     * @exception  ThreeGLException  Throwed if an exception occured.
     */
    public DsMessage handleIncomingMessage(DsMessage request) throws ThreeGLException {

        DsMessage reply = null;
        switch (request.getType()) {
        // Types 2 and 23 both create an object. createObject tells them apart: type 2 always makes
        // a top-level window, while type 23 takes the object type from attribute 67.
        case 2: // fall through
        case 23:
            createObject(request);
            break;
        case 9:
            linkObject(request);
            break;
        case 25:
            // Type 25 goes to the newest window still on the stack. With no window there is no
            // reply and no error.
            DsCWindow topWindow = getTopWindow();
            if (topWindow != null)
                reply = topWindow.getObject(request);
            else
                reply = null;
            break;
        case 27:
            destroyObject(request);
            break;
        case 28:
        // Types 28 to 32 are routed by the parent oid in attribute 7, not by the oid of the
        // message.
        case 29:
        case 30:
        case 31:
        case 32:
            reply = dispatchToParentObject(request);
            break;
        default:
            // dispatch to object with object identifier in the message
            reply = dispatchToObject(request);
        }
        return (reply);
    }

    /**
     * Create and add a new object identified by the object identifier
     * in the specified message with properties specified in the
     * message.
     * @param  request  Request message.
     * @exception  ThreeGLException  Throwed if an error occurred.
     */
    private void createObject(DsMessage request) throws ThreeGLException {

        int oid = request.getOid();
        int objectType;
        // Type 3 is the top-level window case in the switch below.
        if (request.getType() == 2)
            objectType = 3;
        else {
            // get type of object and remove type attribute from the request message
            DsAttribute attrType = request.getAttribute(67);
            if (attrType == null)
                throw new ThreeGLException("Unknown type for object " + oid);
            else {
                objectType = attrType.getValueInt();
                // The type and name attributes are stripped, so the new object only handles the
                // remaining properties.
                request.removeAttribute(67);
            }
        }
        // The new object handles the request before it is put in the objectTable. If that throws,
        // the oid is never registered. An oid that is already present has its entry replaced
        // without notice.
        DsObject newObject = null;
        // get name of object remove name attribute from the request message
        DsAttribute attrName = request.getAttribute(251);
        String objectName;
        if (attrName != null) {
            objectName = attrName.getValueString();
            request.removeAttribute(251);
        }
        else // create default name for this type of object
            objectName = DsObject.getTypeName(objectType);
        switch (objectType) {
        case 3:
            // create the top-level window
            newObject = new DsCWindow(m_messageServer, oid, objectName, this);
            // Pushed so that getTopWindow returns the most recent window. removeObject takes it
            // off the stack again.
            m_windows.push((DsCWindow) newObject);
            break;
        case 61:
            // create a connector
            newObject = new DsConnector(m_messageServer, oid, objectName);
            // Set the pid of the connector to the pid of the request.
            ((DsConnector) newObject).setPid(request.getPid());
            break;
        default:
            newObject = new DsDummy(m_messageServer, oid, objectName, objectType);
            break;
        }
        // let the newly created object handle the message
        newObject.handleIncomingMessage(request);

        // add object to ojbectTable
        m_objectTable.put(new Integer(oid), newObject);
    }

    /**
     * Destroys the object identified by the object identifier in
     * the specified message.
     * @param  request  Request message.
     * @exception  ThreeGLException  Throwed if object not found in the objectTable.
     */
    private void destroyObject(DsMessage request) throws ThreeGLException {

        int oid = request.getOid();
        // An unknown oid raises an exception here; unlike dispatchToObject, oid 0 gets no
        // exemption.
        DsObject object = getObject(oid);
        if (object == null)
            throw new ThreeGLException("Object " + oid + " not found in process " + this);
        destroyObject(object);
    }

    /**
     * Destroys the specified DsObject.
     * @param  object  DsObject instance.
     */
    private void destroyObject(DsObject object) {

        // When another process still holds the object through linkObject, only this process's
        // entry goes and the object stays alive.
        if (m_messageServer.objectReferenceCount(object.getOid()) <= 1)
            // destroy only if there are no more
            // references to this object
            object.dispose();
        removeObject(object);
    }

    /**
     * Removes an object from the process object table.
     * @param  object  Object that is removed
     */
    public void removeObject(DsObject object) {

        // A window is removed from the stack wherever it sits, not only from the top.
        m_objectTable.remove(new Integer(object.getOid()));
        if (object instanceof DsCWindow)
            m_windows.remove(object);
    }

    /**
     * Put an object of another process in the objectTable of this process.
     * @param  request  Link request message.
     * @exception  ThreeGLException  Throwed if the process the object
     *                              belongs to does not exist or if
     *                              the object is not found in the objectTable of the
     *                              given process.
     */
    private void linkObject(DsMessage request) throws ThreeGLException {

        int oid = request.getOid();
        // Attribute 8 names the process that owns the object. It is left in the message.
        DsAttribute attrPid = request.getAttribute(8);
        if (attrPid == null)
            throw new ThreeGLException("Unknown process for link object of " + oid);
        int fromPid = attrPid.getValueInt();
        DsProcess fromProcess = m_messageServer.getProcess(fromPid);
        if (fromProcess == null)
            throw new ThreeGLException("Process " + fromPid + " does not exist");
        DsObject object = fromProcess.getObject(oid);
        if (object == null)
            throw new ThreeGLException("Object " + oid + " not found in process " + fromProcess);
        // The same instance now sits in both processes' tables under the same oid.
        m_objectTable.put(new Integer(oid), object);
    }

    /**
     * Dispatch incoming message to the destined object specified by the
     * object identifier in the specified message.
     * @param  request  Request message.
     * @return  Reply message or null if there is no reply.
     * @exception  ThreeGLException  Throwed if object is not found in the objectTable.
     */
    private DsMessage dispatchToObject(DsMessage request) throws ThreeGLException {

        int oid = request.getOid();
        // Oid 0 gets no reply instead of an exception.
        if (oid != 0) {
            DsObject object = getObject(oid);
            if (object == null)
                throw new ThreeGLException("Object " + oid + " not found in process " + this);
            else
                return object.handleIncomingMessage(request);
        }
        else
            // Don't throw exception on Empty OID.
            return null;
    }

    /**
     * Dispatch subobject message.
     * Called by process object when a request must be delegated
     * to a parent object that handles subobjects.
     * @param  request  Request message.
     * @return  Reply message or null if there is no reply.
     * @exception  ThreeGLException  Throwed if object is not found in the objectTable.
     */
    private DsMessage dispatchToParentObject(DsMessage request) throws ThreeGLException {

        DsAttribute attrParent = request.getAttribute(7);
        if (attrParent == null)
            throw new ThreeGLException("Unknown parent for subobject");
        int parentOid = attrParent.getValueInt();
        // remove parent attribute from the message
        request.removeAttribute(7);
        DsObject parent = getObject(parentOid);
        if (parent == null)
            throw new ThreeGLException("Object " + parentOid + " not found in process " + this);
        return parent.handleIncomingMessage(request);
    }

    /**
     * Get chartmode of the process.
     * @return boolean True if chartmode.
     */
    public boolean isCharmode() {

        return m_charmode;
    }

    /**
     * Set charmode flag of this process.
     * @param  charMode  True if charmode.
     */
    public void setCharmode(boolean charMode) {

        this.m_charmode = charMode;
    }

    /**
     * Override toString of Object.
     */
    @Override
    public String toString() {

        return (m_name + " (pid = " + m_processId + ")");
    }

    /**
     * Returns the top-level window of this process or null if there
     * no top-level window in this process.
     * @return The top-level window.
     */
    public DsCWindow getTopWindow() {

        if (m_windows.size() > 0)
            return m_windows.peek();
        else
            return null;
    }
}
