package com.calravio.erp.client.bi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * DsReader decodes the 3GL screen messages of a callBusinessLogic reply; each attribute's value
 * is read by the datatype its id has.
 */
public class DsReaderTest
{
	@Test
	public void attributesAreDecodedByTheDatatypeOfTheirId() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = header(bytes, 4);
		out.writeShort(15);		// title: string
		out.writeUTF("Items");
		out.writeShort(224);	// dialog: boolean
		out.writeInt(1);
		out.writeShort(5);		// width: int
		out.writeInt(80);
		out.writeShort(325);	// command states: int array
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(2);

		DsMessage message = new DsReader(null).readNextMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals(1, message.getFamily());
		assertEquals(4, message.getAttributes().size());
		assertEquals("Items", message.getAttribute(15).getValueString());
		assertTrue(message.getAttribute(224).getValueBool());
		assertEquals(80, message.getAttribute(5).getValueInt());
		assertArrayEquals(new int[] {0, 2}, message.getAttribute(325).getValueIntArray());
	}

	@Test
	public void anUnknownAttributeIdEndsTheBatch() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = header(bytes, 1);
		out.writeShort(9999);
		out.writeInt(0);
		try
		{
			new DsReader(null).readNextMessage(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
			fail();
		}
		catch (IOException e)
		{
			assertEquals("Illegal attribute Id: 9999", e.getMessage());
		}
	}

	/** Message number, family 1, pid, oid, type and the attribute count. */
	private static DataOutputStream header(ByteArrayOutputStream a_bytes, int a_count) throws IOException
	{
		DataOutputStream out = new DataOutputStream(a_bytes);
		out.writeShort(1);
		out.writeShort(1);
		out.writeShort(3);
		out.writeInt(12);
		out.writeInt(2);
		out.writeInt(a_count);
		return out;
	}
}
