/*
 * Base for server-side objects that answer requests routed to them by a DsMessageServer.
 * handleIncomingMessage picks the action from the request type. It first checks each request
 * attribute against the subclass's access table through checkAttributeTable, then calls
 * initObject, changeObject, getObject or queryObject. Subclasses supply the table, the
 * initialisation and the process group, and may override the change, get and query handlers; the
 * base handles only the event mask (128), attribute 7 and the object type (67). Static helpers
 * describe object classes by type number, and sendEvent filters outgoing events by the mask before
 * passing them to the server.
 */
package com.calravio.erp.server.ds;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * DsObject - Provides a base class for application-defined object types
 */
public abstract class DsObject
{
    /**
     * Every call to removeObject, sendEvent and getObject(int,int) goes through this server, so it
     * must be non-null before any of them runs.
     */
    protected  DsMessageServer m_msgServer = null;  // Creating Message Server
    protected  int m_objectId = 0;
    protected  String m_name = null;
    /**
     * Returned for attribute 67 by getObject; nothing in this class assigns it after construction.
     */
    protected  int m_type = 0;                      // Application-defined object type
    /**
     * Changed from attribute 128 in changeObject and passed to DsMessage.inEventMask by sendEvent
     * to decide whether an event goes out.
     */
    protected  int m_eventMask = -1;                // Mask to screen outgoing events with

    // Attribute access types
    protected static final int AA_CREATE = 1;   // Can be specified when object is created
    /**
     * The access values are distinct bits, so one table entry can combine them, e.g. 3 allows both
     * create and set.
     */
    protected static final int AA_SET = 2;      // Can be set via a DS_M_change_request
    protected static final int AA_GET = 4;      // Can be retrieved via a DS_M_get_state_request
    protected static final int AA_QUERY = 8;    // Can be used in a DS_M_query_state_request
    
    // Object Types
    public static final int   DsCshellWindow =  1;
    public static final int   DsCmwindow =  2;
    public static final int   DsCcwindow =  3;
    public static final int   DsCgwindow =  4;
    public static final int   DsCpwindow =  5;
    public static final int   DsCbarMenu =  6;
    public static final int   DsCpopupMenu =  7;
    public static final int   DsCpulldownMenu =  8;
    public static final int   DsCcascadeButton =  9;
    public static final int   DsCseparator =  10;
    public static final int   DsCcolormap =  11;
    public static final int   DsCpushButton =  12;
    public static final int   DsCgpart =  13;
    public static final int   DsCmenuButton =  14;
    public static final int   DsClabel =  15;
    public static final int   DsCrowColumn =  16;
    public static final int   DsCbarButton =  17;
    public static final int   DsCfield =  18;
    public static final int   DsCscrollbar =  19;
    public static final int   DsCframe =  20;
    public static final int   DsCarrowButton =  21;
    public static final int   DsCgc =  22;
    public static final int   DsCacceleratorTable =  23;
    public static final int   DsCscrollWindow =  24;
    public static final int   DsCspeedBar =  25;
    public static final int   DsCspeedBarButton =  26;
    public static final int   DsCcheckBox =  27;
    public static final int   DsCfont =  28;
    public static final int   DsCradioBox =  29;
    public static final int   DsCradioButton =  30;
    public static final int   DsCpixmap =  31;
    public static final int   DsClistBox =  32;
    public static final int   DsCcomBox =  33;
    public static final int   DsCdDComBox =  34;
    public static final int   DsCdDListBox =  35;
    public static final int   DsCmenuCheckBox =  36;
    public static final int   DsCpasswordField =  37;
    public static final int   DsCtemplate =  38;
    public static final int   DsCdrawnButton =  39;
    public static final int   DsCtext =  40;
    public static final int   DsCslider =  41;
    public static final int   DsCtoolBar =  42;
    public static final int   DsCcolorCell =  43;
    public static final int   DsColeClassFactory =  44;
    public static final int   DsColeServer =  45;
    public static final int   DsColeAutomation =  46;
    public static final int   DsCtabButton =  47;
    public static final int   DsCapplication =  48;
    public static final int   DsCfile =  49;
    public static final int   DsChelpViewer =  50;
    public static final int   DsCgrid =  51;
    public static final int   DsCtabFrame =  52;
    public static final int   DsCstatusBar =  53;
    public static final int   DsCtrackbar =  54;
    public static final int   DsCgraph =  55;
    public static final int   DsCclipboard =  56;
    public static final int   DsCtree =  57;
    public static final int   DsCurl =  58;
    public static final int   DsCmessageBox =  59;
    public static final int   DsCbrowseButton =  60;
    public static final int   DsCconnector =  61;
    public static final int   DsCnavigator =  62;
    public static final int   DsCxmaClient =  63;
    public static final int   DsCdateTime =  64;
    


    /**
     * Highest valid type number; s_ObjectNames has one more entry because index 0 is a
     * placeholder, so a new type needs a constant, an array entry and a raise of this value
     * together.
     */
    private static final int NumObjectTypes = 64;

    // Names not enclosed in "<>" are classes reported by getObjectClassList
     private static final String s_ObjectNames[] = {
        "<unknown object>",
        "<DsCshellWindow>",
		"<DsCmwindow>",
		"<DsCcwindow>",
		"<DsCgwindow>",
		"<DsCpwindow>",
		"<DsCbarMenu>",
		"<DsCpopupMenu>",
		"<DsCpulldownMenu>",
		"<DsCcascadeButton>",
		"<DsCseparator>",
		"<DsCcolormap>",
		"<DsCpushButton>",
		"<DsCgpart>",
		"<DsCmenuButton>",
		"<DsClabel>",
		"<DsCrowColumn>",
		"<DsCbarButton>",
		"<DsCfield>",
		"<DsCscrollbar>",
		"<DsCframe>",
		"<DsCarrowButton>",
		"<DsCgc>",
		"<DsCacceleratorTable>",
		"<DsCscrollWindow>",
		"<DsCspeedBar>",
		"<DsCspeedBarButton>",
		"<DsCcheckBox>",
		"<DsCfont>",
		"<DsCradioBox>",
		"<DsCradioButton>",
		"<DsCpixmap>",
		"<DsClistBox>",
		"<DsCcomBox>",
		"<DsCdDComBox>",
		"<DsCdDListBox>",
		"<DsCmenuCheckBox>",
		"<DsCpasswordField>",
		"<DsCtemplate>",
		"<DsCdrawnButton>",
		"<DsCtext>",
		"<DsCslider>",
		"<DsCtoolBar>",
		"<DsCcolorCell>",
		"<DsColeClassFactory>",
		"<DsColeServer>",
		"<DsColeAutomation>",
		"<DsCtabButton>",
		"<DsCapplication>",
		"<DsCfile>",
		"<DsChelpViewer>",
		"<DsCgrid>",
		"<DsCtabFrame>",
		"<DsCstatusBar>",
		"<DsCtrackbar>",
		"<DsCgraph>",
		"<DsCclipboard>",
		"<DsCtree>",
		"<DsCurl>",
		"<DsCmessageBox>",
		"<DsCbrowseButton>",
		"DsCconnector",
		"<DsCnavigator>",
		"<DsCxmaClient>",
		"<DsCdateTime>"
    };
    
    /**
     * Only the server, id and name are set here; m_type and m_eventMask keep their defaults until
     * subclass or change handling sets them.
     */
    public DsObject(DsMessageServer msgServer, int oid, String name)
    {
        m_msgServer = msgServer;
        m_objectId = oid;
        m_name = name;
    }
    
    public void dispose()
    {
    }
    
    /**
     * The base dispose does nothing, so any cleanup a subclass needs beyond removal from the
     * server must be its own.
     */
    protected void removeObject()
    {
        m_msgServer.removeObject(this);
    }
    
    /**
     * Returns the table name for 1 to 64, otherwise the number as text, e.g. 61 gives DsCconnector
     * and 99 gives "99"; 0 gives "0", never the placeholder entry.
     */
    public static String getTypeName(int objectType)
    {
        if ((objectType >= 1) && (objectType <= NumObjectTypes))
        {
            return s_ObjectNames[objectType];
        }
        StringBuffer sb = new StringBuffer();
        sb.append(objectType);
        return new String(sb);
    }
    
    /**
     * Two passes over the names: the first counts entries without a leading bracket to size the
     * array, the second fills it with their type numbers. With the current table only 61
     * qualifies, so the reply carries 1 as attribute 193 and {61} as attribute 196.
     */
    public static DsMessage getObjectClassList(DsMessage request)
    {
        int count = 0;
        for (int i = 0; i <= NumObjectTypes; i++)
        {
            if (! s_ObjectNames[i].startsWith("<"))
            {
                count++;
            }
        }
        int[] list = new int[count];
        count = 0;
        for (int i = 0; i <= NumObjectTypes; i++)
        {
            if (! s_ObjectNames[i].startsWith("<"))
            {
                list[count++] = i;
            }
        }
        DsMessage reply = new DsMessage();
        reply.setReply(request);
        DsAttribute numClasses = new DsAttribute(193);
        numClasses.setValue(count);
        reply.addAttribute(numClasses);
        DsAttribute classList = new DsAttribute(196);
        classList.setValue(list);
        reply.addAttribute(classList);
        return reply;
    }
    
    /**
     * The request's oid field carries the object type being asked about, not an object id. Only
     * the connector type is answered. Its {attribute, access} rows from DsConnector are split into
     * two parallel arrays and returned with their count, an empty sub-object list and DsMessage's
     * event list. Any other type throws ThreeGLException.
     */
    public static DsMessage getObjectClass(DsMessage request) throws ThreeGLException
    {
        int objectType = request.getOid();
		int[] evtList = DsMessage.getEventList();
		int[] subObjectList = new int[0];
        switch (objectType)
        {
        case DsCconnector:
            int[][] attrList = DsConnector.getAttributeList();
            int size = attrList.length;
            int[] resList = new int[size];
            int[] accList = new int[size];
            for (int i = 0; i < size; i++)
            {
                resList[i] = attrList[i][0];
                accList[i] = attrList[i][1];
            }
            DsMessage reply = new DsMessage();
            reply.setReply(request);
            DsAttribute className = new DsAttribute(197);
            className.setValue(s_ObjectNames[objectType]);
            reply.addAttribute(className);
            DsAttribute numResources = new DsAttribute(194);
            numResources.setValue(size);
            reply.addAttribute(numResources);
            DsAttribute resourceList = new DsAttribute(199);
            resourceList.setValue(resList);
            reply.addAttribute(resourceList);
            DsAttribute resourceAccessList 
            	= new DsAttribute(198);
            resourceAccessList.setValue(accList);
            reply.addAttribute(resourceAccessList);
            DsAttribute numSubObjectClasses 
            	= new DsAttribute(195);
            numSubObjectClasses.setValue(subObjectList.length);
            reply.addAttribute(numSubObjectClasses);
            DsAttribute subObjectClassList 
            	= new DsAttribute(203);
            subObjectClassList.setValue(subObjectList);
            reply.addAttribute(subObjectClassList);
            DsAttribute numEvents = new DsAttribute(205);
            numEvents.setValue(evtList.length);
            reply.addAttribute(numEvents);
            DsAttribute eventList = new DsAttribute(206);
            eventList.setValue(evtList);
            reply.addAttribute(eventList);
            return reply;
        default:
            throw new ThreeGLException("Object type " + objectType + " not supported");
        }
    }
    
    /**
     * Throws for every request, whatever its contents.
     */
    public static DsMessage getSubObjectClass(DsMessage request) throws ThreeGLException
    {
        throw new ThreeGLException("Subobjects are only supported for DsCgwindow objects");
    }
    
    public final int getOid()
    {
        return m_objectId;
    }

    /**
     * Maps attribute id to access bits from {id, access} rows; returns null for a null list, and a
     * later duplicate id replaces the earlier entry.
     */
    protected static Hashtable createAttributeHashTable(int[][] attributeList) 
    {
        Hashtable attributeTable = null;
        if (attributeList != null)
        {
            int size = attributeList.length;
            attributeTable = new Hashtable(size);
            for (int i = 0; i < size; i++)
            {
                attributeTable.put(new Integer(attributeList[i][0]), new Integer(attributeList[i][1]));
            }
        }
        return attributeTable;
    }
    
    protected abstract Hashtable getAttributeTable();
    
    /**
     * Each request attribute must be in the table with the requested bit, e.g. an entry of 3
     * passes AA_SET since 3 & 2 is 2 but fails AA_GET since 3 & 4 is 0. When getAttributeTable
     * returns null, nothing is checked.
     */
    public final void checkAttributeTable(DsMessage request, int attributeCheck)
        throws ThreeGLException
    {
        Map attributes = request.getAttributes();
        Hashtable attributeTable = getAttributeTable();
        if (attributeTable != null)
        {
            Iterator iter = attributes.values().iterator();
            while (iter.hasNext())
            {
                DsAttribute attribute = (DsAttribute)iter.next();
                int attributeType = attribute.getType();
                Integer value = (Integer)attributeTable.get(new Integer(attributeType));
                if (value == null || (value.intValue() & attributeCheck) == 0)
                {
                    throw new ThreeGLException("attribute " + attribute + " not supported in object " + this);
                }
            }
        }
    }
    /**
     * Create requests run initObject before changeObject so the object is set up before attributes
     * are applied. Ping, destroy, exit and change return null here; only get and query produce a
     * reply.
     */
    public final DsMessage handleIncomingMessage(DsMessage request)
        throws ThreeGLException
    {
        DsMessage reply = null;
        
        switch (request.getType())    // Get DS Message Type - used for individual Requests
        {
        case 2:	// DS_M_create_request
        case 23:	// DS_M_create_wid_request
            checkAttributeTable(request, AA_CREATE);    // Do check if Attrib can be created
            initObject(request);    
            changeObject(request);
            break;
        case 7:	// DS_M_ping_request
        case 13:	// DS_M_destroy_request
        case 15:	// DS_M_exit_request
            break;
        case 14:	// DS_M_change_request
        case 24:	// DS_M_window_create_complete
            checkAttributeTable(request, AA_SET);    // See if it can be set
            changeObject(request);
            break;
        case 18:	// DS_M_get_state_request
        case 25:	// DS_M_global_write
            checkAttributeTable(request, AA_GET);    // See if it can be Get
            reply = getObject(request);
            break;
        case 26:	// DS_M_query_state_request
            checkAttributeTable(request, AA_QUERY);
            reply = queryObject(request);
            break;
        default:
            throw new ThreeGLException("Unknown message type " + request.getType());
        }
        return reply;
    }
    
    protected abstract void initObject(DsMessage request) throws ThreeGLException;
    
    protected abstract int getProcessGroup();
    
    /**
     * Handles only attribute 128 and removes it from the request map after use; any other
     * attribute still in the map reaches the default case and throws, including when an override
     * calls this method.
     */
    protected void changeObject(DsMessage request) throws ThreeGLException
    {
        Map attributes = request.getAttributes();
        Iterator iter = attributes.values().iterator();
        while (iter.hasNext())
        {
            DsAttribute attribute = (DsAttribute)iter.next();
            int attributeType = attribute.getType();
            switch (attributeType)
            {
                case 128:
                    m_eventMask = attribute.getValueInt();
                    attributes.remove(new Integer(attributeType));
                    break;
                default:
                    throw new ThreeGLException("Attribute " + attribute + " not implemented in object " + this);
            }
        }
    }
    
    /**
     * Reuses the request's own attribute objects, setting their values before adding them: 128
     * gets the event mask, 7 gets 0 and 67 gets m_type. Any other attribute type is left out of
     * the reply without error.
     */
    protected DsMessage getObject(DsMessage request)
    {
        DsMessage reply = new DsMessage();
        reply.setReply(request);
        Map attributes = request.getAttributes();
        Iterator iter = attributes.values().iterator();
        while (iter.hasNext())
        {
            DsAttribute attribute = (DsAttribute)iter.next();
            int attributeType = attribute.getType();
            switch (attributeType)
            {
                case 128:
                    attribute.setValue(m_eventMask);
                    reply.addAttribute(attribute);
                    break;
                case 7:
                    attribute.setValue(0);
                    reply.addAttribute(attribute);
                    break;
                case 67:
                    attribute.setValue(m_type);
                    reply.addAttribute(attribute);
                    break;
            }
        }
        return reply;
    }
    
    /**
     * The base answer is an empty reply addressed to the request.
     */
    protected DsMessage queryObject(DsMessage request) throws ThreeGLException
    {
        DsMessage reply = new DsMessage();
        reply.setReply(request);
        return reply;
    }
    
    public String toString()
    {
        return (m_name + " (oid = " + m_objectId + ")");
    }
    
    /**
     * Events outside m_eventMask are dropped without error; otherwise the event is stamped with
     * this object's id, its process group and the flush flag before the server sends it.
     */
    protected final void sendEvent(DsMessage event, boolean flush)
    {
        if (event.inEventMask(m_eventMask))
        {
            event.setOid(m_objectId);
            event.setPid(getProcessGroup());
            event.setFlush(flush);
            m_msgServer.sendEvent(event);
        }
    }
    
    /**
     * Returns null when the server knows no process for pid; otherwise returns whatever that
     * process gives for oid.
     */
    public final DsObject getObject(int pid, int oid)
    {
        DsProcess process = m_msgServer.getProcess(pid);
        DsObject object = null;
        if (process != null)
        {
            object = process.getObject(oid);
        }
        return object;
    }
    
}
