package com.calravio.erp.client.bi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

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

	@Test
	public void aCharacterWindowRowOfLineDrawCrossesIsPainted() throws Exception
	{
		final Line line = new Line();
		line.chars = new int[21];
		for (int x = 0; x < 20; x++)
		{
			line.chars[x] = (CWindowConstants.CWIN_LINEDRAW << 16) | CWindowConstants.LD_LHV;
		}
		line.touched = true;
		line.first = 0;
		line.last = 19;
		DsBase base = new DsBase(null, 1, "base")
		{
			public Line getLine(int r) { return line; }
			public int getNumRows() { return 1; }
			public int getNumColumns() { return 20; }
			public int getFontWidth() { return 8; }
			public int getFontHeight() { return 16; }
			public int getFontBase() { return 3; }
			public void touchChars(int r0, int r1, int c0, int c1) { }
		};
		Graphics2D g = new BufferedImage(160, 16, BufferedImage.TYPE_INT_RGB).createGraphics();
		g.setClip(0, 0, 160, 16);
		new BiCwindow(base).paint(g);
		assertFalse(line.touched);
	}

	@Test
	public void aCharacterWindowMovedDownIsDrawnAtItsNewRow() throws Exception
	{
		DsBase base = characterScreen(0);
		DsCwindow window = characterWindow(base, 2, 5);
		DsMessage text = message(13);
		text.addAttribute(attribute(3, 0));
		text.addAttribute(attribute(4, 0));
		text.addAttribute(attribute(31, 0));
		DsAttribute value = new DsAttribute(11);
		value.setValue("AB");
		text.addAttribute(value);
		window.handleMessage(text);
		window.changeObject(message(14, 69, 3));
		// moved from row 0 to row 4
		window.changeObject(message(14, 36, 24, 17, 4, 18, 0));
		assertEquals('A', DsCwindow.getCh(base.getLine(4).chars[0]));
		assertEquals('B', DsCwindow.getCh(base.getLine(4).chars[1]));
		assertEquals(' ', DsCwindow.getCh(base.getLine(0).chars[0]));
	}

	@Test
	public void aCharacterWindowSwitchedTo80ColumnsKeepsItsRows() throws Exception
	{
		DsCwindow window = characterWindow(characterScreen(0), 2, 5);
		DsMessage text = message(13);
		DsAttribute value = new DsAttribute(11);
		value.setValue("\u001b\u0006");
		text.addAttribute(value);
		window.handleMessage(text);
		Values geometry = new Values();
		window.getGeometry(geometry);
		assertEquals(2, geometry.num_rows);
		assertEquals(80, geometry.num_cols);
	}

	@Test
	public void aCharacterScreenSizedByItsWindowsIsAsTallAsThem() throws Exception
	{
		// flag 0x01: the screen takes the extent of its mapped windows
		DsBase base = characterScreen(0x01);
		DsCwindow window = characterWindow(base, 2, 5);
		window.changeObject(message(14, 69, 3));
		assertEquals(2, base.getNumRows());
		assertEquals(5, base.getNumColumns());
	}

	@Test
	public void aSubwindowGetsTheRowsAndColumnsAskedFor() throws Exception
	{
		DsBase base = characterScreen(0);
		DsCwindow context = characterWindow(base, 4, 10);
		// the server and process tables that would hold the context as object 2 of process 0
		DsMessageServer server = new DsMessageServer(null, null);
		DsProcess process = new DsProcess(server, 0, "process");
		table(server, "m_processTable").put(0, process);
		table(process, "m_objectTable").put(2, context);
		DsCwindow subwindow = new DsCwindow(server, 3, "subwindow");
		subwindow.m_Parent = base.getParent();
		// type 2: a subwindow of object 2, at row 1, column 2, two rows of five columns
		subwindow.initObject(message(2, 36, 2, 12, 2));
		subwindow.changeObject(message(2, 36, 2, 17, 1, 18, 2, 19, 2, 20, 5));
		Values geometry = new Values();
		subwindow.getGeometry(geometry);
		assertEquals(2, geometry.num_rows);
		assertEquals(5, geometry.num_cols);
	}

	private static Hashtable<Object, Object> table(Object a_owner, String a_name) throws Exception
	{
		Field field = a_owner.getClass().getDeclaredField(a_name);
		field.setAccessible(true);
		return (Hashtable<Object, Object>) field.get(a_owner);
	}

	/** A 10 by 20 character screen with the flags given, in a main window that hands it out. */
	private static DsBase characterScreen(int a_flags) throws Exception
	{
		final DsBase base = new DsBase(null, 1, "main");
		base.m_Parent = new DsMwindow(null, 1, "main")
		{
			public DsBase getBaseWindow() { return base; }
		};
		base.m_Component = new BiCwindow(base);
		base.changeObject(message(14, 50, a_flags, 19, 10, 20, 20));
		return base;
	}

	/** A window of the rows and columns given, created at row 0, column 0 of the screen. */
	private static DsCwindow characterWindow(DsBase a_base, int a_rows, int a_columns) throws Exception
	{
		DsCwindow window = new DsCwindow(null, 2, "window");
		window.m_Parent = a_base.getParent();
		window.initObject(message(2));
		window.changeObject(message(2, 36, 1, 17, 0, 18, 0, 19, a_rows, 20, a_columns));
		return window;
	}

	/** A message of the type given with the integer attributes given as id, value pairs. */
	private static DsMessage message(int a_type, int... a_idsAndValues)
	{
		DsMessage message = new DsMessage(1, a_type, 0, 2, null);
		for (int i = 0; i < a_idsAndValues.length; i += 2)
		{
			message.addAttribute(attribute(a_idsAndValues[i], a_idsAndValues[i + 1]));
		}
		return message;
	}

	private static DsAttribute attribute(int a_id, int a_value)
	{
		DsAttribute attribute = new DsAttribute(a_id);
		attribute.setValue(a_value);
		return attribute;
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
