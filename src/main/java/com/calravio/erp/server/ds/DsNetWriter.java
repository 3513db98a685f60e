/*
 * Serializes DsMessage objects onto a DataOutputStream in a big-endian binary layout. writeMessage
 * is the only public entry point. It writes a two-byte marker and a short family code, then hands
 * off to a per-family writer. Most of these writers emit the message type, process id and object
 * id, then a body. Reply families carry a counted list of typed attributes through writeAttribute
 * and its helpers. Event families write a fixed sequence of values, chosen by event type from the
 * static s_events table. Every call on one instance shares the stream, so writeMessage is
 * synchronized.
 */
package com.calravio.erp.server.ds;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class DsNetWriter
{
    /**
     * Set once at construction and never replaced; each message is written straight into it, so
     * buffering depends on how the caller built the stream.
     */
    private DataOutputStream m_os;
    private static Logger LOG = Logger.getLogger(DsNetWriter.class);

    /**
     * Width codes used in the second column of the event tables: SHORT_PARAM writes two bytes,
     * INT_PARAM four.
     */
    private static final int SHORT_PARAM = 0;
    private static final int INT_PARAM = 1;
    
    /**
     * Each row is {attribute id, width code}; writeEvent walks rows in order, so row order is the
     * wire order and editing a row changes what the reader must expect.
     */
    private static int[][] s_mouseParams = {
        { 3, SHORT_PARAM },
        { 4, SHORT_PARAM },
        { 271, INT_PARAM },
        { 270, INT_PARAM },
        { 115, SHORT_PARAM },
        { 116, SHORT_PARAM },
    };
    private static int[][] s_motionParams = {
        { 3, SHORT_PARAM },
        { 4, SHORT_PARAM },
        { 270, INT_PARAM },
        { 115, SHORT_PARAM },
        { 116, SHORT_PARAM },
    };
    
    /**
     * The same id can have different widths in different tables, as 270 is an int in s_mouseParams
     * but a short here, so widths must be checked per table.
     */
    private static int[][] s_keyPressParams = {
        { 52, INT_PARAM },
        { 270, SHORT_PARAM },
    };
    
    private static int[][] s_resizeWindowParams = {
        { 20, SHORT_PARAM },
        { 19, SHORT_PARAM },
        { 5, SHORT_PARAM },
        { 6, SHORT_PARAM },
    };
        
    private static int[][] s_selectParams = {
        { 52, SHORT_PARAM },
    };
    
    private static int[][] s_buttonParams = {
        { 271, SHORT_PARAM },
        { 270, SHORT_PARAM },
        { 58, SHORT_PARAM },
    };
    
    private static int[][] s_scrollbarSelectParams = {
        { 88, SHORT_PARAM },
        { 52, INT_PARAM },
    };
        
    private static int[][] s_listboxSelectParams = {
        { 87, INT_PARAM },
        { 137, INT_PARAM },
        { 252, SHORT_PARAM },
    };
    
    private static int[][] s_changeFocusParams = {
        { 52, INT_PARAM },
    };
    
    private static int[][] s_gridEventParams = {
        { 17, INT_PARAM },
        { 18, INT_PARAM },
        { 5, INT_PARAM },
        { 6, INT_PARAM },
        { 183, INT_PARAM },
        { 185, INT_PARAM },
        { 184, INT_PARAM },
        { 186, INT_PARAM },
        { 50, SHORT_PARAM },
        { 252, SHORT_PARAM },
    };
        
    private static int[][] s_helpEventParams = {
        { 52, INT_PARAM },
        { 17, INT_PARAM },
        { 18, INT_PARAM },
        { 252, INT_PARAM },
    };
    
    private static int[][] s_terminationParams = {
        { 252, INT_PARAM },
        { 245, INT_PARAM },
    };
    
    private static int[][] s_oleEventParams = {
        { 252, INT_PARAM },
        { 39, INT_PARAM },
        { 244, INT_PARAM },
        { 25, INT_PARAM },
    };
    
    
    /**
     * Event types mapped here write only type, pid and oid, with no trailing values.
     */
    private static int[][] s_noEventParams = {};
    
    // Maps event type to the attributes written for that event
    private static final Hashtable s_events = new Hashtable(25);
    
    static {
    // Several event types share one table, for example 1, 2 and 14 all use s_mouseParams; a type
    // missing from this map is written without parameters rather than rejected.
    s_events.put(new Integer(1), s_mouseParams);
    s_events.put(new Integer(14), s_mouseParams);
    s_events.put(new Integer(2), s_mouseParams);
    s_events.put(new Integer(3), s_motionParams);
    s_events.put(new Integer(4), s_keyPressParams);
    s_events.put(new Integer(6), s_resizeWindowParams);
    s_events.put(new Integer(7), s_selectParams);
    s_events.put(new Integer(17), s_buttonParams);
    s_events.put(new Integer(31), s_selectParams);
    s_events.put(new Integer(8), s_noEventParams);
    s_events.put(new Integer(9), s_scrollbarSelectParams);
    s_events.put(new Integer(21), s_scrollbarSelectParams);
    s_events.put(new Integer(23), s_listboxSelectParams);
    s_events.put(new Integer(33), s_listboxSelectParams);
    s_events.put(new Integer(20), s_changeFocusParams);
    s_events.put(new Integer(12), s_noEventParams);
    s_events.put(new Integer(29), s_gridEventParams);
    s_events.put(new Integer(32), s_helpEventParams);
    s_events.put(new Integer(28), s_terminationParams);
    s_events.put(new Integer(27), s_oleEventParams);
    }

    
    public DsNetWriter(DataOutputStream os)
    { 
    	m_os = os; 
    }
    
    /**
     * An unsupported family throws IOException after the marker and family short are already
     * written, leaving a partial message on the stream.
     */
    public synchronized void writeMessage(DsMessage dsMes) throws IOException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(dsMes);
        }
        
        writeMessNumber();
        int family = dsMes.getFamily();
        m_os.writeShort(family);
        // Families 1, 3, 5 and 10 share the reply layout; family 7 has no body beyond the family
        // short.
        switch (family)
        {
            case 1:
            case 3:
            case 5:
            case 10:
                writeReply(dsMes);
                break;
            case 4:
                writeEvent(dsMes);
                break;
            case 7:
                break;
            case 6:
                writeSignal(dsMes);
                break;
            case 8:
                writeFatalError(dsMes);
                break;
            default:
                throw new IOException("Not supported message family: " + family);
        }
        // Flushing only on request lets several messages go out in one underlying write.
        if (dsMes.getFlush())
        {
        	m_os.flush();
        }
    }
    
    private void writeMessNumber() throws IOException
    {
        // Fixed two-byte marker that opens every message, ahead of the family code.
        m_os.writeByte(0x9a);
        m_os.writeByte(0xea);
    }
    
    private void writeReply(DsMessage dsMes) throws IOException
    {
        m_os.writeShort(dsMes.getType());     // Writes a short Message Type
        m_os.writeInt(dsMes.getPid());     // Writes an int Process Identifier
        m_os.writeInt(dsMes.getOid());     // Writes an int Object Identifier
        Map attributes = dsMes.getAttributes();    // Get the DsAttributes contained in the DS message object
        if (attributes != null)
        {
            int numAttributes = attributes.size();    // Get the count of attributes in the DS Message object
            m_os.writeInt(numAttributes);    // Write an int as count of attributes
            // Attributes go out in the map's values iteration order, so the reader must identify
            // each one by its type short, not by position.
            Iterator iter = attributes.values().iterator();
            while (iter.hasNext())
            {
                DsAttribute attribute = (DsAttribute)iter.next();
                writeAttribute(attribute);
            }
        }
        else
        {
            m_os.writeInt(0);    // No attributes, so write a zero count
        }
    }
    
    /**
     * Data types 1 and 2 write one int, 3 a UTF string, 4 a length plus raw bytes, and 5, 6 and 8
     * a count plus elements. An unknown data type throws after the type short is already out.
     */
    private void writeAttribute(DsAttribute attr) throws IOException
    {
        int attrType = attr.getType();
        m_os.writeShort(attrType);    // Write a short as attribute type

        int dataType = attr.getDataType();
        switch (dataType)
        {
            case 1:
            case 2:
                m_os.writeInt(attr.getValueInt());
                break;
            case 3:
                // When getValueString throws ThreeGLException, the attribute type short is already
                // out but no value follows, so the failure is passed on as an IOException.
                try
                {
                	writeString(attr.getValueString());
                }
                catch (ThreeGLException e)
                {
                    throw new IOException("Cannot read string value for attribute: " + attrType, e);
                }
                break;
            case 4:
                writeVoid(attr.getValueVoid());
                break;
            case 5:
                writeShortArray(attr.getValueShortArray());
                break;
            case 6:
            case 8:
                writeIntArray(attr.getValueIntArray());
                break;
            default:
                throw new IOException("Illegal attribute datatype: "
                + dataType + "for attribute: " + attrType);
        }
    }
    
    /**
     * writeUTF prefixes a two-byte byte length and uses modified UTF-8; more than 65535 encoded
     * bytes throws UTFDataFormatException.
     */
    private void writeString(String str) throws IOException
    {
        m_os.writeUTF(str);
    }
    
    /**
     * An int count followed by exactly that many bytes, e.g. {1,2,3} becomes 00 00 00 03 01 02 03.
     */
    private void writeVoid(byte[] value) throws IOException
    {
        m_os.writeInt(value.length);
        m_os.write(value, 0, value.length);
    }
    
    private void writeShortArray(short[] value) throws IOException
    {
        m_os.writeInt(value.length);
        for (int i = 0; i < value.length; i++)
        {
            m_os.writeShort(value[i]);
        }
    }
    
    private void writeIntArray(int[] value) throws IOException
    {
        m_os.writeInt(value.length);
        for (int i = 0; i < value.length; i++)
        {
            m_os.writeInt(value[i]);
        }
    }
    
    /**
     * A missing attribute is written as 0, so every event of one type has the same length. Short
     * rows keep only the low 16 bits of the int, e.g. 70000 becomes 4464.
     */
    private void writeEvent(DsMessage dsMes) throws IOException
    {
        m_os.writeShort(dsMes.getType());
        m_os.writeInt(dsMes.getPid());
        m_os.writeInt(dsMes.getOid());
        int[][] eventParams = (int[][])s_events.get(new Integer(dsMes.getType()));
        if (eventParams != null)
        {
            for (int i = 0; i < eventParams.length; i++)
            {
                DsAttribute attr = dsMes.getAttribute(eventParams[i][0]);
                int value = 0;
                if (attr != null)
                {
                	value = attr.getValueInt();
                }
                if (eventParams[i][1] == INT_PARAM)
                {
                    m_os.writeInt(value);
                }
                else
                {
                    m_os.writeShort((short)value);
                }
            }
        }
    }
    
    private void writeSignal(DsMessage dsMes) throws IOException
    {
        m_os.writeShort(dsMes.getType());
        m_os.writeInt(dsMes.getPid());
        m_os.writeInt(dsMes.getOid());
    }
    
    /**
     * Unlike the other families, no message type short is written, only pid and oid.
     */
    private void writeFatalError(DsMessage dsMes) throws IOException
    {
        m_os.writeInt(dsMes.getPid());
        m_os.writeInt(dsMes.getOid());
    }
}
