package com.calravio.erp.server.ds;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Reads ds messages from a data input stream.
 */
public final class DsNetReader
{
	public static final int DS_INTERNAL = 1;
	
	private static final int INITIAL_ARRAY_CAPACITY = 4096;
	
	private static Logger LOG = Logger.getLogger(DsNetReader.class);
	private DataInputStream m_is;

	public DsNetReader(DataInputStream is)
	{
		m_is = is;
	}

	/**
	 * Read a ds message on the form: <marker><family><type><pid><oid><number of attributes><attributes>
	 * 
	 * @return A ds message that includes type, pid, oid and all the attributes.
	 */
	public DsMessage readMessage() throws IOException
	{
		DsMessage dsMes = null;
		// Resynchronises on the stream before the header. Any bytes in front of the marker are
		// discarded.
		readMessNumber();

		int family = m_is.readUnsignedShort();

		switch (family)
		{
			case DS_INTERNAL :
				{
					int type = m_is.readUnsignedShort();
					int pid = m_is.readInt();
					int oid = m_is.readInt();

					int numAttrib = m_is.readInt();
					Hashtable<Integer, DsAttribute> attributes = new Hashtable<Integer, DsAttribute>();
					
					for (int i = 0; i < numAttrib; i++)
					{
						DsAttribute dsAttribute = readAttribute();						
						// Attributes are keyed by type, so a repeated type keeps only the last
						// value.
						attributes.put(new Integer(dsAttribute.getType()), dsAttribute);
					}
					
					dsMes = new DsMessage(family, type, pid, oid, attributes);
					break;
				}
			case 7 :
				// Family 7 carries no header fields or attributes beyond the family word.
				dsMes = new DsMessage(family, 0, 0, 0, null);
				break;
			default :
				throw new IOException("Unexpected message family: " + family);
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug(dsMes);
		}

		return dsMes;
	}

	/**
	 * Skips unsigned bytes up to the start of a message. Reading stops as soon
	 * as the previous byte is 0x9a and the current byte is 0xea.
	 * 
	 * @throws IOException
	 */
	private void readMessNumber() throws IOException
	{
		int currentByte = 0;
		int previousByte = 0;

		currentByte = m_is.readUnsignedByte();

		// The loop stops once the previous byte is 154 (0x9a) and the current byte is 234 (0xea).
		// A 0x9a or 0xea on its own does not end the scan. The stream is positioned after the
		// two-byte marker.
		while (previousByte != 154 || currentByte != 234)
		{
			previousByte = currentByte;
			currentByte = m_is.readUnsignedByte();
		}
	}

	/**
	 * Read an attribute. The attribute consists of a 2 byte unsigned id and its value(s).
	 * The encoding of the value depends on the data type of the attribute:
	 * 
	 * integer: a 4 byte integer
	 * string: a modified UTF-8 string
	 * void: a 4 byte length followed by that number of bytes
	 * short array: a 4 byte length followed by that number of 2 byte shorts
	 * int array: a 4 byte length followed by that number of 4 byte integers
	 * 
	 * @return returns the filled in attribute
	 * @throws IOException
	 */
	private DsAttribute readAttribute() throws IOException
	{
		DsAttribute attr;
		
		int attributeType = m_is.readUnsignedShort();
		
		try
		{
			// An unknown attribute id becomes an IOException, which stops the run loop.
			attr = new DsAttribute(attributeType);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Illegal attribute Id: " + attributeType);
		}

		int datatype = attr.getDataType();
		
		switch (datatype)
		{
			case 1 :
			case 2 :
				attr.setValue(m_is.readInt());
				break;
			case 3 :
				attr.setValue(readString());
				break;
			case 4 :
				attr.setValue(readVoid());
				break;
			case 5 :
				attr.setValue(readShortArray());
				break;
			case 6 :
			case 8 :
				attr.setValue(readIntArray());
				break;
			default :
				throw new IOException("Illegal attribute type: " + datatype + "for attribute: " + attributeType);
		}

		return attr;
	}

	private String readString() throws IOException
	{
		try
		{
			String retStr = m_is.readUTF();
			return retStr;
		}
		catch (UTFDataFormatException e)
		{
			throw new IOException("UTF-8 String format error");
		}
	}

	private byte[] readVoid() throws IOException
	{
		int totalRead = 0;

		int length = m_is.readInt();

		// A negative length is read as an empty value, while the array readers reject it.
		if (length < 0)
		{
			length = 0;
		}
		
		// Capacity starts at no more than 4096 and doubles only as data arrives. A forged huge
		// length cannot allocate memory up front. For example, length 10000 grows 4096, then 8192,
		// then 10000.
		byte[] buffer = new byte[Math.min(length, INITIAL_ARRAY_CAPACITY)];

		while (totalRead < length)
		{
			if (totalRead == buffer.length)
			{
				// The 2L product avoids int overflow, and the min keeps the final array exactly
				// length long.
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, 2L * buffer.length));
			}

			// read may return fewer bytes than asked for, so the loop continues until length bytes
			// are in.
			int part = m_is.read(buffer, totalRead, buffer.length - totalRead);
			
			if (part < 0)
			{
				throw new IOException("unexpected EOF read");
			}
			totalRead += part;
		}
		
		return buffer;
	}

	private short[] readShortArray() throws IOException
	{
		int length = m_is.readInt();

		if (length < 0)
		{
			throw new IOException("Illegal array length: " + length);
		}

		short[] buffer = new short[Math.min(length, INITIAL_ARRAY_CAPACITY)];
		
		for (int i = 0; i < length; i++)
		{
			if (i == buffer.length)
			{
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, 2L * buffer.length));
			}
			buffer[i] = m_is.readShort();
		}
		
		return buffer;
	}

	private int[] readIntArray() throws IOException
	{
		int length = m_is.readInt();

		if (length < 0)
		{
			throw new IOException("Illegal array length: " + length);
		}

		int[] buffer = new int[Math.min(length, INITIAL_ARRAY_CAPACITY)];
		
		for (int i = 0; i < length; i++)
		{
			if (i == buffer.length)
			{
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, 2L * buffer.length));
			}
			buffer[i] = m_is.readInt();
		}
		
		return buffer;
	}
}
