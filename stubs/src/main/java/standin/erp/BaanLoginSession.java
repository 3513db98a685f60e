// Plain stand-in for the business-logic server (the ERP application server with its bshell), a
// host this tree does not hold: the "BaanLogin" transport of com.calravio.erp.server.ds.DsSessionLayer,
// with the DS messages that carry the DLL calls and file operations to the connector object.
package standin.erp;

import com.calravio.erp.server.ds.BaanCrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One connection: the login (user and password checked against the data), ipc_boot, the bshell
 * hand-shake, then the DS messages: init server, create the process and its connector object
 * (class 61), and answer the connector's OLE events (attribute 353 = 1 request, 3 open, 5 read,
 * 7 write, 9 close, 11 stop; 215 buffer, 246 path, 38 mode, 349 file id, 50 eof, 244 status) by
 * changing the connector object (353 = 2, 4, 6, 8, 10).
 */
class BaanLoginSession
{
	private static final int PID = 2;
	private static final int CONNECTOR = 1;

	/** datatypes of the attributes the client sends: 1 int, 3 string, 4 bytes, 5 shorts */
	private static final Map<Integer, Integer> s_types = new HashMap<Integer, Integer>();

	static
	{
		for (int id : new int[] { 7, 8, 38, 50, 61, 67, 244, 349, 353 })
			s_types.put(id, 1);
		for (int id : new int[] { 14, 62, 210, 246, 251 })
			s_types.put(id, 3);
		s_types.put(215, 4);
		s_types.put(42, 5);
	}

	private final ErpData m_data;
	private final DataInputStream m_in;
	private final DataOutputStream m_out;

	BaanLoginSession(ErpData a_data, DataInputStream a_in, DataOutputStream a_out)
	{
		m_data = a_data;
		m_in = a_in;
		m_out = a_out;
	}

	/**
	 * Serves the connection after the first byte ('B' of "BaaNLogin") was read.
	 */
	void serve() throws IOException
	{
		readString();
		m_in.readShort();
		m_in.readShort();
		m_in.readShort();
		String user = readString();
		String password = readString();
		m_in.readShort();
		readString();
		readString();
		String login = check(user, password);
		m_out.writeShort(1);
		m_out.writeShort(0);
		m_out.writeShort(0);
		writeString(login != null ? "" : "Login incorrect");
		if (login == null)
			return;

		int count = Integer.parseInt(readString());
		for (int i = 0; i < count; i++)
			readString();
		writeString("ipc_boot oke");
		writeString("server oke");
		readString();
		writeString("O.K.");
		readString();

		send(0, 1, 0, new Object[0]);
		send(1, PID, 0, new Object[] { 14, "ottstpcondaemon" });
		send(23, PID, CONNECTOR, new Object[] { 67, 61 });

		DllCalls calls = new DllCalls(m_data, login);
		ServerFiles files = new ServerFiles(m_data);
		Map<Integer, ByteArrayOutputStream> reads = new HashMap<Integer, ByteArrayOutputStream>();
		while (true)
		{
			Map<Integer, Object> event = readMessage();
			if (event == null || !event.containsKey(353))
				continue;
			int fileId = event.containsKey(349) ? (Integer)event.get(349) : 0;
			switch ((Integer)event.get(353))
			{
				case 1:
					byte[] answer = calls.answer((byte[])event.get(215));
					// the call's display messages come before its answer
					for (Object[] message : calls.display())
						send((Integer)message[0], (Integer)message[1], (Integer)message[2], (Object[])message[3]);
					send(14, PID, CONNECTOR, new Object[] { 353, 2, 215, answer });
					break;
				case 3:
					int mode = (Integer)event.get(38);
					send(14, PID, CONNECTOR, new Object[] { 353, 4, 349, files.open((String)event.get(246), (mode & 0x02) != 0) });
					break;
				case 5:
					byte[] content = files.read(fileId);
					int offset = 0;
					do
					{
						int length = content == null ? 0 : Math.min(ServerFiles.BLOCK, content.length - offset);
						byte[] block = new byte[length];
						if (length > 0)
							System.arraycopy(content, offset, block, 0, length);
						offset += length;
						boolean eof = content == null || offset == content.length;
						send(14, PID, CONNECTOR, new Object[] { 353, 6, 349, fileId, 50, eof ? 1 : 0, 244,
								content == null ? 1 : 0, 215, block });
					}
					while (content != null && offset < content.length);
					break;
				case 7:
					boolean eof = (Integer)event.get(50) != 0;
					boolean written = files.write(fileId, (byte[])event.get(215), eof);
					if (eof)
						send(14, PID, CONNECTOR, new Object[] { 353, 8, 349, fileId, 244, written ? 0 : 1 });
					break;
				case 9:
					send(14, PID, CONNECTOR, new Object[] { 353, 10, 349, fileId, 244, files.close(fileId) ? 0 : 1 });
					break;
				default:
					return;
			}
		}
	}

	/**
	 * @return the login of the user whose name and password give the encrypted ones, or null
	 */
	private String check(String a_user, String a_password)
	{
		for (String login : m_data.getLogins())
		{
			if (sameEncryption(login, a_user))
				return sameEncryption(m_data.getUser(login).getAttribute("password"), a_password) ? login : null;
		}
		return null;
	}

	/**
	 * The cipher starts from a seed that it writes as the first character; the text is encrypted
	 * again until the same seed comes up, and the results are compared.
	 */
	private static synchronized boolean sameEncryption(String a_text, String a_encrypted)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			String encrypted = BaanCrypt.crypt(a_text);
			if (encrypted == null)
				return false;
			if (encrypted.charAt(0) == a_encrypted.charAt(0))
				return encrypted.equals(a_encrypted);
		}
		return false;
	}

	/**
	 * Sends a DS request (family 1) with the attributes given as id, value pairs.
	 */
	private void send(int a_type, int a_pid, int a_oid, Object[] a_attributes) throws IOException
	{
		m_out.writeByte(0x9A);
		m_out.writeByte(0xEA);
		m_out.writeShort(1);
		m_out.writeShort(a_type);
		m_out.writeInt(a_pid);
		m_out.writeInt(a_oid);
		m_out.writeInt(a_attributes.length / 2);
		for (int i = 0; i < a_attributes.length; i += 2)
		{
			m_out.writeShort((Integer)a_attributes[i]);
			Object value = a_attributes[i + 1];
			if (value instanceof Integer)
				m_out.writeInt((Integer)value);
			else if (value instanceof String)
				m_out.writeUTF((String)value);
			else
			{
				m_out.writeInt(((byte[])value).length);
				m_out.write((byte[])value);
			}
		}
		m_out.flush();
	}

	/**
	 * Reads one message of the client.
	 * 
	 * @return the attributes of a reply or extended event, null for other messages
	 */
	private Map<Integer, Object> readMessage() throws IOException
	{
		int previous = m_in.readUnsignedByte();
		int current = m_in.readUnsignedByte();
		while (previous != 0x9A || current != 0xEA)
		{
			previous = current;
			current = m_in.readUnsignedByte();
		}
		int family = m_in.readUnsignedShort();
		switch (family)
		{
			case 1:
			case 3:
			case 5:
			case 10:
				m_in.readUnsignedShort();
				m_in.readInt();
				m_in.readInt();
				Map<Integer, Object> attributes = new HashMap<Integer, Object>();
				for (int n = m_in.readInt(); n > 0; n--)
				{
					int id = m_in.readUnsignedShort();
					Integer type = s_types.get(id);
					if (type == null)
						throw new IOException("Attribute " + id + " is not known");
					attributes.put(id, readValue(type));
				}
				return attributes;
			case 6:
				m_in.readUnsignedShort();
				m_in.readInt();
				m_in.readInt();
				return null;
			case 8:
				m_in.readInt();
				m_in.readInt();
				return null;
			case 7:
				return null;
			default:
				throw new IOException("Message family " + family + " is not known");
		}
	}

	private Object readValue(int a_type) throws IOException
	{
		switch (a_type)
		{
			case 1:
				return m_in.readInt();
			case 3:
				return m_in.readUTF();
			case 4:
				byte[] bytes = new byte[m_in.readInt()];
				m_in.readFully(bytes);
				return bytes;
			default:
				short[] shorts = new short[m_in.readInt()];
				for (int i = 0; i < shorts.length; i++)
					shorts[i] = m_in.readShort();
				return shorts;
		}
	}

	private String readString() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = m_in.read(); b > 0; b = m_in.read())
			bytes.write(b);
		return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private void writeString(String a_text) throws IOException
	{
		m_out.write((a_text + "\0").getBytes(StandardCharsets.ISO_8859_1));
		m_out.flush();
	}
}
