/*
 * Describes the attributes a ds message carries. A fixed table maps each attribute id to its wire
 * datatype and a name, and each DsAttribute takes its datatype from that table when built, so an
 * id outside the table cannot become an attribute. The value is stored untyped, and each getter
 * except getValueString returns an empty default when the stored value is of another type.
 * getResource answers a resource query by looking up the asked id in the same table and replying
 * with two attributes built from that row's name and datatype columns.
 */
package com.calravio.erp.server.ds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One attribute (resource) of a ds message: an id, the datatype that id always has on the wire,
 * and its value. The datatype decides how DsNetReader and DsNetWriter encode the value.
 */
public final class DsAttribute
{
    /**
     * Datatype codes used in the second column of s_resources and returned by getDataType.
     */
    public static final int DT_INT = 1;
    public static final int DT_STRING = 3;
    public static final int DT_VOID = 4;
    public static final int DT_SHORT_ARRAY = 5;
    public static final int DT_INT_ARRAY = 6;

    /** Reply attributes of DsNgetResource. */
    private static final int RESOURCE_NAME = 200;
    private static final int RESOURCE_DATATYPE = 201;

    /**
     * id, datatype and name of every attribute the ds objects exchange.
     */
    private static final Object[][] s_resources = {
        {3, DT_INT, "x"},
        {4, DT_INT, "y"},
        {5, DT_INT, "width"},
        {6, DT_INT, "height"},
        {7, DT_INT, "parent"},
        {8, DT_INT, "pid"},
        {11, DT_STRING, "messageText"},
        {14, DT_STRING, "name"},
        {15, DT_STRING, "title"},
        {17, DT_INT, "row"},
        {18, DT_INT, "column"},
        {19, DT_INT, "windowWidth"},
        {20, DT_INT, "windowHeight"},
        {25, DT_INT, "oleData"},
        {36, DT_INT, "messageType"},
        {38, DT_INT, "openMode"},
        {39, DT_INT, "oleAction"},
        {42, DT_SHORT_ARRAY, "displayInfo"},
        {44, DT_INT, "topWindow"},
        {50, DT_INT, "flags"},
        {52, DT_INT, "value"},
        {55, DT_INT, "processGroup"},
        {58, DT_INT, "button"},
        {61, DT_INT, "serverType"},
        {62, DT_STRING, "serverVersion"},
        {67, DT_INT, "objectType"},
        {69, DT_INT, "stateChange"},
        {87, DT_INT, "item"},
        {88, DT_INT, "reason"},
        {115, DT_INT, "rootX"},
        {116, DT_INT, "rootY"},
        {128, DT_INT, "eventMask"},
        {137, DT_INT, "itemCount"},
        {183, DT_INT, "startRow"},
        {184, DT_INT, "endRow"},
        {185, DT_INT, "startColumn"},
        {186, DT_INT, "endColumn"},
        {193, DT_INT, "numClasses"},
        {194, DT_INT, "numResources"},
        {195, DT_INT, "numSubObjectClasses"},
        {196, DT_INT_ARRAY, "classList"},
        {197, DT_STRING, "className"},
        {198, DT_INT_ARRAY, "resourceAccessList"},
        {199, DT_INT_ARRAY, "resourceList"},
        {RESOURCE_NAME, DT_STRING, "resourceName"},
        {RESOURCE_DATATYPE, DT_INT, "resourceDatatype"},
        {203, DT_INT_ARRAY, "subObjectClassList"},
        {205, DT_INT, "numEvents"},
        {206, DT_INT_ARRAY, "eventList"},
        {207, DT_STRING, "eventName"},
        {208, DT_STRING, "eventMaskName"},
        {210, DT_STRING, "progId"},
        {215, DT_VOID, "buffer"},
        {244, DT_INT, "status"},
        {245, DT_INT, "exitCode"},
        {246, DT_STRING, "fileName"},
        {251, DT_STRING, "objectName"},
        {252, DT_INT, "modifiers"},
        {270, DT_INT, "state"},
        {271, DT_INT, "time"},
        {349, DT_INT, "fileId"},
        {353, DT_INT, "frameIndicator"},
    };

    /**
     * Index of s_resources by id, each value being the table row itself ({id, datatype, name}). It
     * is filled once by the static block below; a duplicate id in the table would keep only the
     * later row.
     */
    private static final Map<Integer, Object[]> s_resourceTable = new HashMap<Integer, Object[]>();

    static
    {
        for (Object[] resource : s_resources)
        {
            // Column 0 is an Integer through autoboxing of the array literal, so this cast holds
            // for every row.
            s_resourceTable.put((Integer)resource[0], resource);
        }
    }

    /**
     * Always a key of s_resourceTable, because the constructor rejects other ids; toString relies
     * on this when it reads the name.
     */
    private final int m_type;
    private final int m_dataType;
    /**
     * Holds whatever the last setValue stored (Integer, String, byte[], short[] or int[]), or null
     * until one runs.
     */
    private Object m_value;

    /**
     * @throws IllegalArgumentException if the id is not a known attribute.
     */
    public DsAttribute(int a_type)
    {
        Object[] resource = s_resourceTable.get(a_type);
        if (resource == null)
        {
            throw new IllegalArgumentException("Unknown attribute id: " + a_type);
        }
        m_type = a_type;
        // The datatype comes only from the table and never from the value. For example, id 42
        // always gives DT_SHORT_ARRAY (5), whatever setValue later stores.
        m_dataType = ((Integer)resource[1]).intValue();
    }

    /**
     * Answers DsNgetResource: the object id field of the request carries the attribute id asked
     * about.
     */
    public static DsMessage getResource(DsMessage request) throws ThreeGLException
    {
        // The attribute asked about travels in the object id field. For example, oid 5 finds the
        // row {5, DT_INT, "width"}.
        Object[] resource = s_resourceTable.get(request.getOid());
        if (resource == null)
        {
            throw new ThreeGLException("Resource " + request.getOid() + " not supported");
        }
        DsMessage reply = new DsMessage();
        reply.setReply(request);

        // Both reply attributes are table entries themselves (200 and 201), so these constructors
        // cannot throw. For oid 5 the reply holds resourceName = "width" and resourceDatatype = 1.
        DsAttribute name = new DsAttribute(RESOURCE_NAME);
        name.setValue((String)resource[2]);
        reply.addAttribute(name);

        DsAttribute dataType = new DsAttribute(RESOURCE_DATATYPE);
        dataType.setValue(((Integer)resource[1]).intValue());
        reply.addAttribute(dataType);

        return reply;
    }

    public int getType()
    {
        return m_type;
    }

    public int getDataType()
    {
        return m_dataType;
    }

    public void setValue(int a_value)
    {
        m_value = Integer.valueOf(a_value);
    }

    public void setValue(String a_value)
    {
        m_value = a_value;
    }

    public void setValue(byte[] a_value)
    {
        m_value = a_value;
    }

    public void setValue(short[] a_value)
    {
        m_value = a_value;
    }

    public void setValue(int[] a_value)
    {
        m_value = a_value;
    }

    /**
     * @return the integer value, 0 when none is set.
     */
    public int getValueInt()
    {
        // Also 0 when a value of another type is stored, so 0 cannot tell an unset value from a
        // stored zero.
        return (m_value instanceof Integer) ? ((Integer)m_value).intValue() : 0;
    }

    public String getValueString() throws ThreeGLException
    {
        // Unlike the other getters, a missing or non-string value raises an exception instead of
        // giving a default.
        if (!(m_value instanceof String))
        {
            throw new ThreeGLException("Attribute " + this + " has no string value");
        }
        return (String)m_value;
    }

    public byte[] getValueVoid()
    {
        // Returns the stored array itself, not a copy, so changes to it reach this attribute. A
        // new empty array is returned only when no byte[] is stored.
        return (m_value instanceof byte[]) ? (byte[])m_value : new byte[0];
    }

    public short[] getValueShortArray()
    {
        return (m_value instanceof short[]) ? (short[])m_value : new short[0];
    }

    public int[] getValueIntArray()
    {
        return (m_value instanceof int[]) ? (int[])m_value : new int[0];
    }

    @Override
    public String toString()
    {
        // Arrays are summarised for logs: byte arrays by their length only, short and int arrays
        // by their contents.
        Object value = m_value;
        if (value instanceof byte[])
        {
            value = ((byte[])value).length + " bytes";
        }
        else if (value instanceof short[])
        {
            value = Arrays.toString((short[])value);
        }
        else if (value instanceof int[])
        {
            value = Arrays.toString((int[])value);
        }
        // Example: id 5 holding 640 prints "width(5) = 640"; an attribute with no value set prints
        // "= null".
        return s_resourceTable.get(m_type)[2] + "(" + m_type + ") = " + value;
    }
}
