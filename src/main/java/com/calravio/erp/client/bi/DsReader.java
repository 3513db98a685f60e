/*
 * Decodes a Base64 string into binary messages and passes each one to the inbox mailbox, blocking
 * until the consumer has taken the previous one. Each message starts with a discarded short number
 * and a short family; family 1 carries pid, oid, type and a counted list of typed attributes,
 * family 7 carries nothing. Attribute payloads are read by the data type the DsAttribute reports
 * for its id. setMailBox must be called before handle.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.Base64;
import com.calravio.webtop.client.communication.Tracer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

public class DsReader {
	/**
	 * Upper bound on the first array allocation; a larger declared length is reached by doubling
	 * as data arrives, so a corrupt length fails at end of stream instead of being allocated up
	 * front.
	 */
	private static final int INITIAL_ARRAY_CAPACITY = 1024;

	private MailBox m_inbox;

	private DsMessageServer m_messageServer;

	public DsReader(DsMessageServer messageServer) {
		m_messageServer = messageServer;
	}

	public void setMailBox(MailBox mailBox) {
		m_inbox = mailBox;
	}

	public DsMessage readNextMessage(DataInputStream dataStream) throws IOException {
		Hashtable attributes = null;

		readMessNumber(dataStream);
		short messType = dataStream.readShort();

		DsMessage message = null;

		switch (messType) {
		case 1:
			// Big-endian fields in this order: unsigned 16-bit pid, 32-bit oid, 32-bit type,
			// 32-bit attribute count.
			int pid = dataStream.readUnsignedShort();
			int oid = dataStream.readInt();
			int type = dataStream.readInt();
			
			int nofAttributes = dataStream.readInt();
			attributes = new Hashtable();

			for (int i = 0; i < nofAttributes; i++) {
				DsAttribute attribute = readAttribute(dataStream);
				Integer key = new Integer(attribute.getType());
				// Attributes are keyed by id, so a repeated id keeps only the last one read.
				attributes.put(key, attribute);
			}
			message = new DsMessage(messType, pid, oid, type, attributes);
			break;

		case 7:
			// Family 7 messages get zero ids and a null attribute table.
			message = new DsMessage(messType, 0, 0, 0, attributes);
			break;

		default:
			throw new IOException("Unexpected message family: " + messType);
		}

		return (message);
	}

	// the message number is read and discarded
	private void readMessNumber(DataInputStream dataStream) throws IOException {
		dataStream.readShort();
	}

	private DsAttribute readAttribute(DataInputStream dataStream) throws IOException {
		DsAttribute attribute = null;
		short attributeType = dataStream.readShort();

		try {
			// DsAttribute rejects unknown ids with IllegalArgumentException, turned here into an
			// IOException that ends handle.
			attribute = new DsAttribute(attributeType);
		}
		catch (IllegalArgumentException e) {
			throw new IOException("Illegal attribute Id: " + attributeType);
		}

		int attributeDataType = attribute.getDataType();

		switch (attributeDataType) {
		case 1:
		case 2:
			int intValue = dataStream.readInt();
			attribute.setValue(intValue);
			break;

		case 3:
			String stringValue = readString(dataStream);
			attribute.setValue(stringValue);
			break;

		case 5:
			short[] shortValue = readShortArray(dataStream);
			attribute.setValue(shortValue);
			break;

		case 6:
		case 8:
			int[] intValueArray = readIntArray(dataStream);
			attribute.setValue(intValueArray);
			break;

		case 4:
			byte[] byteValue = readVoid(dataStream);
			attribute.setValue(byteValue);
			break;

		default:
			throw new IOException("Illegal attribute type: " + attributeDataType + "for attribute: " + attributeType);
		}

		return (attribute);
	}

	private String readString(DataInputStream dataStream) throws IOException {
		String stringValue;
		try {
			// readUTF expects a two-byte length followed by modified UTF-8 bytes.
			stringValue = dataStream.readUTF();
		}
		catch (UTFDataFormatException e) {
			throw new IOException("UTF-8 String format error");
		}

		return (stringValue);
	}

	private byte[] readVoid(DataInputStream dataStream) throws IOException {
		byte[] byteValue;
		int len;

		len = dataStream.readInt();
		// A negative blob length yields an empty array, while the short and int array readers
		// reject it.
		if (len < 0) {
			len = 0;
		}
		byteValue = new byte[Math.min(len, INITIAL_ARRAY_CAPACITY)];
		int n = 0;
		while (n < len) {
			if (n == byteValue.length) {
				byte[] grown = new byte[grownCapacity(byteValue.length, len)];
				System.arraycopy(byteValue, 0, grown, 0, n);
				byteValue = grown;
			}
			// read may return fewer bytes than asked, so the loop continues until len bytes are
			// in.
			int c = dataStream.read(byteValue, n, byteValue.length - n);
			if (c < 0) {
				throw new IOException("unexpected EOF read");
			}
			n += c;
		}

		return (byteValue);
	}

	private short[] readShortArray(DataInputStream dataStream) throws IOException {
		short[] shortValues;
		int len;

		len = dataStream.readInt();
		if (len < 0) {
			throw new IOException("Illegal array length: " + len);
		}
		shortValues = new short[Math.min(len, INITIAL_ARRAY_CAPACITY)];

		for (int i = 0; i < len; i++) {
			if (i == shortValues.length) {
				short[] grown = new short[grownCapacity(shortValues.length, len)];
				System.arraycopy(shortValues, 0, grown, 0, i);
				shortValues = grown;
			}
			shortValues[i] = dataStream.readShort();
		}

		return (shortValues);
	}

	private int[] readIntArray(DataInputStream dataStream) throws IOException {
		int[] intValues;
		int len;

		len = dataStream.readInt();
		if (len < 0) {
			throw new IOException("Illegal array length: " + len);
		}
		intValues = new int[Math.min(len, INITIAL_ARRAY_CAPACITY)];

		for (int i = 0; i < len; i++) {
			if (i == intValues.length) {
				int[] grown = new int[grownCapacity(intValues.length, len)];
				System.arraycopy(intValues, 0, grown, 0, i);
				intValues = grown;
			}
			intValues[i] = dataStream.readInt();
		}

		return (intValues);
	}

	private static int grownCapacity(int current, int len) {
		// Doubles the capacity but never beyond len; the long arithmetic keeps 2 * current from
		// overflowing. Example: len 3000 grows 1024, 2048, 3000.
		return (int) Math.min((long) len, 2L * current);
	}

	public void handle(String encodedMessages) {

		ByteArrayInputStream bi = new ByteArrayInputStream(Base64.decode(encodedMessages));

		DataInputStream di = new DataInputStream(bi);
		Tracer.getInstance().trace("");
		Tracer.getInstance().trace("DS messages to handle: ");
		Tracer.getInstance().trace("-----------------------------------------------------------");
		while (true) {
			try {
				DsMessage message = readNextMessage(di);
				if (Tracer.getInstance().isEnabled()) {
					Tracer.getInstance().trace(message.toString());
				}
				// Blocks while the mailbox still holds an unread message.
				m_inbox.put(message);
			}
			catch (EOFException e) {

				// End of stream is the normal end of the batch.
				break;
			}
			catch (IOException e) {
				// Any other read error abandons the remaining messages; those already put stay
				// delivered.
				e.printStackTrace();
				break;
			}
		}
		Tracer.getInstance().trace("-----------------------------------------------------------");
	}

}
