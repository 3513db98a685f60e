/*
 * Encrypts strings into comma-separated lists of signed byte values and decrypts such lists back,
 * through one lazily created shared instance. es and ds only convert between that text form and
 * byte arrays. The actual work happens in encryptString and decryptString, which pass the bytes
 * through EncryptedOutputStream or EncryptedInputStream. Both streams wrap an ACipher that getC
 * builds anew on every call from eight bytes produced by KeyDecoder.
 */
package Acme.Crypto;

import com.calravio.webtop.util.CharToNum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Encryption utility class. Encrypt/Decrypt Strings.
 */

public class SE {

	private static SE instance = null;
	private KeyDecoder keyDecoder = null;

	private SE() {
		keyDecoder = new KeyDecoder();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SE getInstance() {
		if (instance == null) {
			instance = new SE();
		}
		return instance;
	}

	/**
	 * Encrypt string and return encrypted byte array as comma separated string.
	 */
	public String es(String s) {
		byte[] encryptedValue = encryptString(s);
		StringBuffer sEncryptedValue = new StringBuffer();
		// Each byte is written as its signed decimal value in -128..127, so bytes {5, -3} become
		// "5,-3". An empty array gives an empty string.
		for (int i = 0; i < encryptedValue.length; i++) {
			sEncryptedValue.append(encryptedValue[i]);
			if (i < encryptedValue.length - 1) {
				sEncryptedValue.append(",");
			}
		}
		return sEncryptedValue.toString();
	}


	public byte[] encryptString(String s) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			EncryptedOutputStream eOut = new EncryptedOutputStream(getC(), out);
			// Encodes with the platform default charset. decryptString decodes with the default
			// charset as well, so both sides need matching defaults to get the original text back.
			byte[] b = s.getBytes();
			eOut.write(b, 0, b.length);
			eOut.flush();
			byte[] bytes = out.toByteArray();
			eOut.close();
			out.close();
			return bytes;
		} catch (IOException e) {
			// This should not happen.
		}
		// Reached only when the streams throw IOException.
		return null;
	}

	/**
	 * Decrypt encrypted byte array (in encoded form - comma
	 * separated).
	 */
	public String ds(String encodedBytes) {
		// StringTokenizer skips empty tokens, so "5,,-3" yields two bytes. Each token must parse
		// as a byte in -128..127, or Byte.parseByte throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(encodedBytes, ",");
		byte[] bytes = new byte[st.countTokens()];
		int index = 0;
		while (st.hasMoreTokens()) {
			bytes[index] = Byte.parseByte(st.nextToken());
			index++;
		}
		return decryptString(bytes);
	}

	public String decryptString(byte[] bytes) {
		StringBuffer str = new StringBuffer();
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			EncryptedInputStream eIn = new EncryptedInputStream(getC(), in);
			byte[] buffer = new byte[4096];
			int cnt = eIn.read(buffer);
			// Reading stops when read returns 0 or -1.
			while (cnt > 0) {
				str.append(new String(buffer, 0, cnt));
				cnt = eIn.read(buffer);
			}
		} catch (IOException e) {
			// An IOException yields an empty string, while encryptString yields null in the same
			// case.
			return "";
		}
		return str.toString();
	}

	/**
	 * The eight key bytes are derived again on every call, so encryption and decryption always use
	 * the same key.
	 */
	private ACipher getC() {
		return new ACipher(new byte[] {
			keyDecoder.decode("ps82&"),
			keyDecoder.decode("0~sKTi2"),
			keyDecoder.decode("^q:JA"),
			keyDecoder.decode("LLP`+= "),
			keyDecoder.decode("Nq[|hjs"),
			keyDecoder.decode("7VSDf"),
			keyDecoder.decode("Pl!&*Tga"),
			keyDecoder.decode("WeBToB!")
		});
	}

	private class KeyDecoder extends CharToNum {

		KeyDecoder() {
			super();
		}

		/**
		 * Looks up each character's number in m_table. It returns the first value that is odd
		 * while the previous value was even, and the parity of the first character seeds the
		 * check. If no such value occurs, it returns the last value cast to a byte. For values 4,
		 * 6, 9 it returns 9; for values 3, 5 it returns 5.
		 */
		private byte decode(String text) {
			int a = ((Integer) m_table.get(
					new String(new char[] { text.charAt(0) }))).intValue() % 2;
			int b = 0;
			for (int i = 0; i < text.length(); i++) {
				b = ((Integer) m_table.get(
						new String(new char[] { text.charAt(i) }))).intValue();
				if (b % 2 > a) {
					return (byte) b;
				}
				a = b % 2;
			}
			return (byte) b;
		}
	}
}
