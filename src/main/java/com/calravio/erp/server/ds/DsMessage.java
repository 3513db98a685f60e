/*
 * Models one message as a family (request, reply, event, signal and so on), a type number within
 * that family, a process id, an object id and a map of attributes keyed by attribute type. Three
 * static name tables, indexed by the type constants, give getName and toString readable names. A
 * reply is built by creating an empty message and calling setReply or setErrorReply with the
 * request, which copies its type, process id and object id; getEventClass follows this path. Event
 * messages also carry a flush flag and can be tested against the per-type bits in s_eventMask
 * through inEventMask.
 */
package com.calravio.erp.server.ds;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class DsMessage implements Cloneable
{
    public static final short DS_MESSNO1 = 154;
    public static final short DS_MESSNO2 = 234;

    /**
     * Message families, held in m_family; getName uses the family to pick which name table to
     * read, and toString uses it to pick a label.
     */
    public static final int DS_REQUEST = 1;
    public static final int DS_INQUIRY = 2;
    public static final int DS_REPLY = 3;
    public static final int DS_EVENT = 4;
    public static final int DS_REPLY_ERROR = 5;
    public static final int DS_SIGNAL = 6;
    public static final int DS_SYNC_SIGNAL = 7;
    public static final int DS_MUL_FATAL_ERROR = 8;
    public static final int DS_DLL = 9;
    public static final int DS_EXT_EVENT = 10;

    /**
     * Request types, used as m_type for the request, reply and reply-error families; each value is
     * also the index of its name in s_requestNames, so a new type needs a name at the same
     * position.
     */
    public static final int DsNinitServer = 0;
    public static final int DsNcreateProcess = 1;
    public static final int DsNcreateCWindow = 2;
    public static final int DsNchangeProcess = 3;
    public static final int DsNchangeWindow = 4;
    public static final int DsNdestroyWindow = 5;
    public static final int DsNcreateMainWindow = 6;
    public static final int DsNdrawCPrim = 7;
    public static final int DsNdestroyProcess = 8;
    public static final int DsNlinkObject = 9;
    public static final int DsNcloseServer = 10;
    public static final int DsNsetStatusField = 11;
    public static final int DsNgetServer = 12;
    public static final int DsNprintString = 13;
    public static final int DsNchangeCWindow = 14;
    public static final int DsNprintPrimitive = 15;
    public static final int DsNchangeMainWindow = 16;
    public static final int DsNgetMainWindow = 17;
    public static final int DsNgetCWindow = 18;
    public static final int DsNchangeServer = 19;
    public static final int DsNsendMessage = 20;
    public static final int DsNgetWindow = 21;
    public static final int DsNprintAux = 22;
    public static final int DsNcreateObject = 23;
    public static final int DsNchangeObject = 24;
    public static final int DsNgetObject = 25;
    public static final int DsNqueryObject = 26;
    public static final int DsNdestroyObject = 27;
    public static final int DsNcreateSubObject = 28;
    public static final int DsNchangeSubObject = 29;
    public static final int DsNgetSubObject = 30;
    public static final int DsNquerySubObject = 31;
    public static final int DsNdestroySubObject = 32;
    public static final int DsNfieldInput = 33;
    public static final int DsNgetObjectClassList = 34;
    public static final int DsNgetObjectClass = 35;
    public static final int DsNgetSubObjectClass = 36;
    public static final int DsNgetResource = 37;
    public static final int DsNsendEvent = 38;
    public static final int DsNgetEventClass = 39;
    public static final int DsNDLLsend = 40;
    public static final int DsNDLLrecv = 41;
    /**
     * Bound used by getName; it equals the length of s_requestNames and must stay one past the
     * last request type.
     */
    private static final int NumRequestTypes = 42;

    /**
     * Event types; each value indexes both s_eventNames and s_eventMask, which both hold
     * NumEventTypes entries.
     */
    public static final int DsNunknownEvent = 0;
    public static final int DsNbuttonPress = 1;
    public static final int DsNbuttonRelease = 2;
    public static final int DsNmotionNotify = 3;
    public static final int DsNkeyPress = 4;
    public static final int DsNmoveWindow = 5;
    public static final int DsNresizeWindow = 6;
    public static final int DsNmenuSelect = 7;
    public static final int DsNfieldSelect = 8;
    public static final int DsNscrollbarSelect = 9;
    public static final int DsNenterNotify = 10;
    public static final int DsNleaveNotify = 11;
    public static final int DsNsetFocus = 12;
    public static final int DsNoptionSelect = 13;
    public static final int DsNbuttonDPress = 14;
    public static final int DsNclientMessage = 15;
    public static final int DsNtimerEvent = 16;
    public static final int DsNbuttonSelect = 17;
    public static final int DsNbucketMessage = 18;
    public static final int DsNprocessEvent = 19;
    public static final int DsNchangeFocus = 20;
    public static final int DsNsliderSelect = 21;
    public static final int DsNcheckBoxSelect = 22;
    public static final int DsNlistBoxSelect = 23;
    public static final int DsNradioBoxSelect = 24;
    public static final int DsNarmButton = 25;
    public static final int DsNdisarmButton = 26;
    public static final int DsNoleEvent = 27;
    public static final int DsNtermination = 28;
    public static final int DsNgridEvent = 29;
    public static final int DsNDLLEvent = 30;
    public static final int DsNtabSelect = 31;
    public static final int DsNhelpEvent = 32;
    public static final int DsNtreeSelect = 33;
    private static final int NumEventTypes = 34;

    /**
     * Signal types; each value indexes s_signalNames, and NumSignalTypes bounds the lookup in
     * getName.
     */
    public static final int DsNmess = 0;
    public static final int DsNkillProcess = 1;
    public static final int DsNkillProcessGroup = 2;
    public static final int DsNdebugProcess = 3;
    public static final int DsNsync = 4;
    public static final int DsNabort = 5;
    public static final int DsNshell = 6;
    public static final int DsNrestart = 7;
    public static final int DsNtimerSignal = 8;
    public static final int DsNchildExit = 9;
    public static final int DsNuserSignal = 10;
    private static final int NumSignalTypes = 11;

    /**
     * Mask bit per event type, indexed by event type; a 0 entry gives that type no bit, so
     * getEventList leaves it out and inEventMask never matches it, e.g. entry 4 (DsNkeyPress) is
     * 0x08 while entry 5 (DsNmoveWindow) is 0.
     */
    private static final int[] s_eventMask = {0, 0x01, 0x02, 0x04, 0x08, 0, 0x20, 0x40, 0x80,0x100, 0, 0, 
                                         0x800, 0x0, 0x2000, 0, 0 , 0x8000, 0, 0, 0x1000,0, 0, 0x100000,
                                         0, 0, 0, 0x1000000, 0x2000000, 0x4000000, 0, 0x10000000, 0x20000000, 0x40000000};

    private int m_family;
    /**
     * Meaning depends on m_family: a request type for requests and replies, an event type for
     * events, a signal type for signals.
     */
    private int m_type;
    private int m_processId;
    /**
     * For signals set by setSignal this holds the signal value, and for getEventClass requests it
     * holds the event type asked for.
     */
    private int m_objectId;
    /**
     * Keyed by each attribute's own type, so the message holds at most one attribute per type.
     */
    private Map<Integer, DsAttribute> m_attributes;
    /**
     * Starts true in both constructors; toString shows it only for event and extended-event
     * families.
     */
    private boolean m_flush;

    private static final String s_requestNames[] = { "DsNinitServer", "DsNcreateProcess", "DsNcreateCWindow",
                                                "DsNchangeProcess", "DsNchangeWindow", "DsNdestroyWindow",
                                                "DsNcreateMainWindow", "DsNdrawCPrim", "DsNdestroyProcess",
                                                "DsNlinkObject", "DsNcloseServer", "DsNsetStatusField",
                                                "DsNgetServer", "DsNprintString", "DsNchangeCWindow",
                                                "DsNprintPrimitive", "DsNchangeMainWindow", "DsNgetMainWindow",
                                                "DsNgetCWindow", "DsNchangeServer", "DsNsendMessage",
                                                "DsNgetWindow", "DsNprintAux", "DsNcreateObject",
                                                "DsNchangeObject", "DsNgetObject", "DsNqueryObject",
                                                "DsNdestroyObject", "DsNcreateSubObject", "DsNchangeSubObject",
                                                "DsNgetSubObject", "DsNquerySubObject", "DsNdestroySubObject",
                                                "DsNfieldInput", "DsNgetObjectClassList", "DsNgetObjectClass",
                                                "DsNgetSubObjectClass", "DsNgetResource", "DsNsendEvent",
                                                "DsNgetEventClass", "DsNDLLsend", "DsNDLLrecv" };
    /**
     * Entry 0 reads "unknown event" rather than the constant name, so getName returns that text
     * for type 0.
     */
    private static final String s_eventNames[] = { "unknown event", "DsNbuttonPress", "DsNbuttonRelease",
                                                "DsNmotionNotify", "DsNkeyPress", "DsNmoveWindow",
                                                "DsNresizeWindow", "DsNmenuSelect", "DsNfieldSelect",
                                                "DsNscrollbarSelect", "DsNenterNotify", "DsNleaveNotify",
                                                "DsNsetFocus", "DsNoptionSelect", "DsNbuttonDPress",
                                                "DsNclientMessage", "DsNtimerEvent", "DsNbuttonSelect",
                                                "DsNbucketMessage", "DsNprocessEvent", "DsNchangeFocus",
                                                "DsNsliderSelect", "DsNcheckBoxSelect", "DsNlistBoxSelect",
                                                "DsNradioBoxSelect", "DsNarmButton", "DsNdisarmButton",
                                                "DsNoleEvent", "DsNtermination", "DsNgridEvent", 
                                                "DsNDLLEvent", "DsNtabSelect", "DsNhelpEvent", "DsNtreeSelect" };
    private static final String s_signalNames[] = { "DsNmess", "DsNkillProcess", "DsNkillProcessGroup",
                                                "DsNdebugProcess", "DsNsync", "DsNabort", "DsNshell",
                                                 "DsNrestart", "DsNtimerSignal", "DsNchildExit",
                                                "DsNuserSignal" };

    /**
     * Answers an event-class request whose object id names the event type, returning a reply with
     * three attributes: the event name under type 207, its mask bit under 128 and the name plus
     * "Mask" under 208. For an object id of 4 the reply holds "DsNkeyPress", 0x08 and
     * "DsNkeyPressMask"; a type whose mask entry is 0 is still answered, with mask 0.
     */
    public static DsMessage getEventClass(DsMessage request) throws ThreeGLException
    {
        int eventType = request.getOid();
        // Type 0 (unknown event) and anything at or past NumEventTypes are rejected with
        // ThreeGLException instead of indexing the tables.
        if (eventType > 0 && eventType < NumEventTypes)
        {
            DsMessage reply = new DsMessage();
            // Copies the request's type, process id and object id and sets the reply family, so
            // the caller can match this reply to its request.
            reply.setReply(request);

            DsAttribute eventName = new DsAttribute(207);
            eventName.setValue(s_eventNames[eventType]);
            reply.addAttribute(eventName);

            DsAttribute eventMask = new DsAttribute(128);
            eventMask.setValue(s_eventMask[eventType]);
            reply.addAttribute(eventMask);

            DsAttribute eventMaskName = new DsAttribute(208);
            eventMaskName.setValue(s_eventNames[eventType] + "Mask");
            reply.addAttribute(eventMaskName);

            return reply;
        }
        else
        {
            throw new ThreeGLException("Event type " + eventType + " not supported");
        }
    }

    /**
     * Returns, in ascending order, every event type whose s_eventMask entry is nonzero; the first
     * loop sizes the array and the second fills it, so type 0 and e.g. type 5 are absent while
     * types 1 to 4 appear.
     */
    public static int [] getEventList()
    {
        int count = 0;
        int i;
        for (i = 0; i < NumEventTypes; i++)
        {
            if (s_eventMask[i] != 0)
            {
                count++;
            }
        }

        int[] eventList = new int[count];
        // Reset so the count can serve as the write position in the second pass.
        count = 0;
        for (i = 0; i < NumEventTypes; i++)
        {
            if (s_eventMask[i] != 0)
            {
                eventList[count] = i;
                count++;
            }
        }

        return eventList;
    }

    /**
     * Creates an empty message with family 0, which matches no family constant, so toString
     * reports an unknown family until a setter such as setReply assigns one.
     */
    public DsMessage()
    {
        m_family =0;
        m_type = 0;
        m_processId = 0;
        m_objectId = 0;
        m_attributes = new HashMap<Integer, DsAttribute>();
        m_flush = true;
    }

    /**
     * A non-null map is stored itself rather than copied, so later changes made by the caller
     * through that map show up in this message; null gives an empty map.
     */
    public DsMessage(int family, int type, int processId, int objectId,
                     Hashtable<Integer, DsAttribute> attributes)
    {
        m_family = family;
        m_type = type;
        m_processId = processId;
        m_objectId = objectId;
        if (attributes != null)
        {
            m_attributes = attributes;
        }
        else
        {
            m_attributes = new HashMap<Integer, DsAttribute>();
        }
        m_flush = true;
    }

    public void setFamily(int family)
    {
        m_family = family;
    }

    public void setType(int type)
    {
        m_type = type;
    }

    public void setPid(int processId)
    {
        m_processId = processId;
    }

    public void setOid(int objectId)
    {
        m_objectId = objectId;
    }

    /**
     * Same rule as the constructor: the given map is kept by reference, and null is replaced by an
     * empty map so attribute lookups never meet a null map.
     */
    public void setAttributes(Hashtable<Integer, DsAttribute> attributes)
    {
        if (attributes != null)
        {
            m_attributes = attributes;
        }
        else
        {
            m_attributes = new HashMap<Integer, DsAttribute>();
        }
    }

    public int getFamily()
    {
        return m_family;
    }

    public int getType()
    {
        return m_type;
    }

    public int getPid()
    {
        return m_processId;
    }

    public int getOid()
    {
        return m_objectId;
    }

    /**
     * Returns the live map, so changes through it alter this message directly.
     */
    public Map<Integer, DsAttribute> getAttributes()
    {
        return m_attributes;
    }

    /**
     * Returns null when no attribute of that type is present.
     */
    public DsAttribute getAttribute(int attributeType)
    {
        return m_attributes.get(new Integer(attributeType));
    }

    /**
     * An attribute whose type is already present replaces the earlier one.
     */
    public void addAttribute(DsAttribute Attribute)
    {
        m_attributes.put(new Integer(Attribute.getType()), Attribute);
    }

    public DsAttribute removeAttribute(int attributeType)
    {
        return m_attributes.remove(new Integer(attributeType));
    }

    /**
     * Copies every attribute of the other message into this one, replacing any with the same type;
     * the DsAttribute objects themselves are shared between both messages.
     */
    public void addAttributes(DsMessage message)
    {
        Map<Integer, DsAttribute> attributes = message.getAttributes();
        for (DsAttribute attribute : attributes.values())
        {
            addAttribute(attribute);
        }
    }

    /**
     * Looks up the type in the table that matches the family; replies and error replies reuse the
     * request names, and any other family or an out-of-range type yields "?".
     */
    public String getName()
    {
        String name = "?";
        switch (m_family)
        {
            case DS_REQUEST:
            case DS_REPLY:
            case DS_REPLY_ERROR:
                if (m_type >= 0 && m_type < NumRequestTypes)
                {
                    name = s_requestNames[m_type];
                }
                break;
            case DS_EVENT:
            case DS_EXT_EVENT:
                if (m_type >= 0 && m_type < NumEventTypes)
                {
                    name = s_eventNames[m_type];
                }
                break;
            case DS_SIGNAL:
                if (m_type >= 0 && m_type < NumSignalTypes)
                {
                    name = s_signalNames[m_type];
                }
                break;
        }
        return name;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        switch (m_family)
        {
            case DS_REQUEST:
                sb.append("Request ");
                sb.append(getName());
                break;
            case DS_REPLY:
                sb.append("Reply ");
                sb.append(getName());
                break;
            case DS_REPLY_ERROR:
                sb.append("Reply Error ");
                sb.append(getName());
                break;
            case DS_EVENT:
                sb.append("Event ");
                sb.append(getName());
                break;
            case DS_SIGNAL:
                sb.append("Signal ");
                sb.append(getName());
                break;
            // Fatal errors and synchronization messages print no type name.
            case DS_MUL_FATAL_ERROR:
                sb.append("Fatal Error ");
                break;
            case DS_SYNC_SIGNAL:
                sb.append("Synchronization");
                break;
            case DS_EXT_EVENT:
                sb.append("Extended Event ");
                sb.append(getName());
                break;
            // Families without a case here, such as DS_INQUIRY and DS_DLL, end up in this branch.
            default:
                sb.append("unknown message family");
        }
        sb.append(" process = ").append(m_processId);
        sb.append("; object = ").append(m_objectId);
        if (m_attributes != null)
        {
            for (DsAttribute attribute : m_attributes.values())
            {
                sb.append("\n").append(attribute.toString());
            }
        }
        // The flush marker is printed only for event families, even though the flag is kept for
        // every message.
        if ((m_family == DS_EVENT || m_family == DS_EXT_EVENT) && m_flush)
        {
            sb.append("\n*** Flush ***");
        }
        return sb.toString();
    }

    /**
     * True only for requests of the get, query, initServer and getEventClass types, i.e. those
     * whose sender waits for a reply; every other family returns false.
     */
    public boolean expectReply()
    {
        return (m_family == DS_REQUEST &&
                (m_type == DsNinitServer	||
                 m_type == DsNgetServer	||
                 m_type == DsNgetObject	||
                 m_type == DsNqueryObject	||
                 m_type == DsNgetSubObject	||
                 m_type == DsNquerySubObject	||
                 m_type == DsNgetObjectClassList	||
                 m_type == DsNgetObjectClass	||
                 m_type == DsNgetSubObjectClass	||
                 m_type == DsNgetResource	||
                 m_type == DsNgetEventClass));
    }

    /**
     * Turns this message into a reply to the request by taking its type, process id and object id;
     * attributes and the flush flag are left as they are.
     */
    public void setReply(DsMessage request)
    {
        m_family = DS_REPLY;
        m_type = request.getType();
        m_processId = request.getPid();
        m_objectId = request.getOid();
    }

    /**
     * Same as setReply but with the error-reply family, so getName still resolves the request
     * name.
     */
    public void setErrorReply(DsMessage request)
    {
        m_family = DS_REPLY_ERROR;
        m_type = request.getType();
        m_processId = request.getPid();
        m_objectId = request.getOid();
    }

    public void setFlush(boolean flush)
    {
        m_flush = flush;
    }

    public boolean getFlush()
    {
        return m_flush;
    }

    /**
     * The object id field carries the signal value here.
     */
    public void setSignal(int type, int pid, int value)
    {
        m_family = DS_SIGNAL;
        m_type = type;
        m_processId = pid;
        m_objectId = value;
    }

    /**
     * Marks this as an extended event of type DsNoleEvent; process id, object id and attributes
     * are left unchanged.
     */
    public void setOleEvent()
    {
        setExtEvent(DsNoleEvent);
    }

    private void setEvent(int type)
    {
        m_family = DS_EVENT;
        m_type = type;
    }

    private void setExtEvent(int type)
    {
        m_family = DS_EXT_EVENT;
        m_type = type;
    }

    /**
     * Tests whether the event type's mask bit is among the given bits: a DsNkeyPress event (bit
     * 0x08) matches a mask of 0x0C but not 0x01. For an event family, m_type must lie between 0
     * and NumEventTypes - 1, or the array lookup throws.
     */
    public boolean inEventMask(int mask)
    {
        return (m_family == DS_EVENT || m_family == DS_EXT_EVENT) && ((s_eventMask[m_type] & mask) != 0);
    }

    @Override
    public DsMessage clone()
    {
        try
        {
            DsMessage dsMsg = (DsMessage) super.clone();
            dsMsg.m_attributes = new HashMap<Integer, DsAttribute>(m_attributes);
            return dsMsg;
        }
        catch (CloneNotSupportedException e)
        {
            // Since the class implements Cloneable, super.clone does not throw here and this
            // branch is not reached.
            return null;
        }
    }
}
