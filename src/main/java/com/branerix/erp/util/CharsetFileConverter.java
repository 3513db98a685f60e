package com.branerix.erp.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Charset converter for text files between UTF-8 and escaped unicode
 * (ISO-8859-1), similar to native2ascii.
 */
public class CharsetFileConverter {
	private static final String UTF_8 = "UTF-8";
	private static final String ASCII = "ISO-8859-1";


    private CharsetFileConverter() {
        
    }

	/**
	 * Convert an UTF-8 file to an ISO-8859-1 (ascii) file. This function can be
	 * used to convert a 'standard' properties file to an 'escaped unicode'
	 * properties file.<br/>
	 * This function is meant for operating on textfiles, not binary files.
	 * 
	 * @param a_sourceFilePathName
	 *            the path and filename of the source file to convert.
	 * @param a_targetFilePathName
	 *            the path and filename of the target file to save to.
	 */
	public static void utf8ToEscUnicode(String a_sourceFilePathName, String a_targetFilePathName) {
		try {
			// Null paths, and a target that is the source file (checked by the File variant before
			// any file is opened, as opening the target would truncate the source), are rejected.
			// Errors are printed to stderr and swallowed, so a caller of this method cannot tell
			// success from failure; use utf8ToEscUnicodeFile for that.
			if (a_sourceFilePathName == null || a_targetFilePathName == null
					|| !CharsetFileConverter.utf8ToEscUnicodeFile(new File(a_sourceFilePathName), new File(a_targetFilePathName))) {
				System.err.println("CharsetFileConverter -- " + "Filenames incorrect: " 	+ a_sourceFilePathName + " " + a_targetFilePathName);
			}
		} catch (FileNotFoundException e) {
			System.err.println("CharsetFileConverter -- " + "FileNotFoundException" + "\n" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			System.err.println("CharsetFileConverter -- " + "UnsupportedEncodingException" + "\n" + e.getMessage());
		} catch (IOException e) {
			System.err.println("CharsetFileConverter -- " + "IOException" + "\n" + e.getMessage());
		}
	}

	/**
	 * Convert an ISO-8859-1 (ascii) file to an UTF-8 file. This function can be
	 * used to convert an 'escaped unicode' properties file to a 'standard'
	 * properties file.<br/>
	 * This function is meant for operating on textfiles, not binary files.
	 * 
	 * @param a_sourceFilePathName
	 *            the path and filename of the source file to convert.
	 * @param a_targetFilePathName
	 *            the path and filename of the target file to save to.
	 */
	public static void escUnicodeToUTF8(String a_sourceFilePathName, String a_targetFilePathName) {
		try {
			if (a_sourceFilePathName == null || a_targetFilePathName == null
					|| !CharsetFileConverter.escUnicodeToUTF8File(new File(a_sourceFilePathName), new File(a_targetFilePathName))) {
				System.err.println("CharsetFileConverter -- " + "Filenames incorrect: " 	+ a_sourceFilePathName + " " + a_targetFilePathName);
			}
		} catch (FileNotFoundException e) {
			System.err.println("CharsetFileConverter -- " + "FileNotFoundException" + "\n" + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			System.err.println("CharsetFileConverter -- " + "UnsupportedEncodingException" + "\n" + e.getMessage());
		} catch (IOException e) {
			System.err.println("CharsetFileConverter -- " + "IOException" + "\n" + e.getMessage());
		}
	}

	/**
	 * Convert an UTF-8 file to an ISO-8859-1 (ascii) file. This function can be
	 * used to convert a 'standard' properties file to an 'escaped unicode'
	 * properties file.<br/>
	 * This function is meant for operating on textfiles, not binary files.
	 * 
	 * @param a_sourceFile
	 *            the source file to convert.
	 * @param a_targetFile
	 *            the target file to save to.
	 * @return true if the conversion was done, otherwise false.
	 * @throws IOException
	 *             if an i/o error occurred during the conversion.
	 */
	public static boolean utf8ToEscUnicodeFile(File a_sourceFile, File a_targetFile) throws IOException {
		// Null files or a target that is the source are rejected before any file is opened,
		// compared on canonical paths, so "a.txt" and "./a.txt" are recognised as the same file.
		if (a_sourceFile == null || a_targetFile == null || a_targetFile.getCanonicalPath().equals(a_sourceFile.getCanonicalPath())) {
			return false;
		}
		CharsetFileConverter.convert(a_sourceFile, a_targetFile, UTF_8, ASCII);
		return true;
	}

	/**
	 * Convert an ISO-8859-1 (ascii) file to an UTF-8 file. This function can be
	 * used to convert an 'escaped unicode' properties file to a 'standard'
	 * properties file.<br/>
	 * This function is meant for operating on textfiles, not binary files.
	 * 
	 * @param a_sourceFile
	 *            the source file to convert.
	 * @param a_targetFile
	 *            the target file to save to.
	 * @return true if the conversion was done, otherwise false.
	 * @throws IOException
	 *             if an i/o error occurred during the conversion.
	 */
	public static boolean escUnicodeToUTF8File(File a_sourceFile, File a_targetFile) throws IOException {
		if (a_sourceFile == null || a_targetFile == null || a_targetFile.getCanonicalPath().equals(a_sourceFile.getCanonicalPath())) {
			return false;
		}
		CharsetFileConverter.convert(a_sourceFile, a_targetFile, ASCII, UTF_8);
		return true;
	}

	/**
	 * Converts the source file line by line into the target file. If the
	 * source charset is ISO-8859-1, escaped <code>\\uxxxx</code> sequences are
	 * decoded; otherwise, if the target charset is ISO-8859-1, non-ascii
	 * characters are encoded as <code>\\uxxxx</code>.
	 * 
	 * @param a_sourceFile
	 *            the source file to convert.
	 * @param a_targetFile
	 *            the target file to save to.
	 * @param a_sourceCharset
	 *            the charset in the source file.
	 * @param a_targetCharset
	 *            the charset in the target file.
	 * 
	 * @throws IOException
	 *             if an i/o error occurred during the conversion.
	 */
	private static void convert(File a_sourceFile, File a_targetFile, String a_sourceCharset, String a_targetCharset) throws IOException {
		// The reader is opened before the writer, so a missing source throws before the target
		// file is created or truncated. Neither stream is closed if an exception is thrown later.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(a_sourceFile), a_sourceCharset));

		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(a_targetFile), a_targetCharset));

		String line = null;

		do {
			line = reader.readLine();
			if (line != null) {
				// Decoding takes priority: with ISO-8859-1 as source, the line is unescaped and
				// never re-escaped. Any other pair of charsets copies the line unchanged.
				if (ASCII.equals(a_sourceCharset)) {
					line = escUnicode2String(line);
				} else if (ASCII.equals(a_targetCharset)) {
					line = string2EscUnicode(line);
				}
				writer.write(line);
				// newLine() writes the platform separator, so line endings in the target can
				// differ from the source. A final line without a terminator still gets one.
				writer.newLine();
				writer.flush();
			}
		} while (line != null);

		reader.close();
		writer.close();
	}

	/*
	 * Converts encoded <code>\\uxxxx</code> to unicode chars. Other escape
	 * sequences are kept as they are.
	 */
	private static String escUnicode2String(String a_source) {
		int off = 0;
		int len = a_source.length();
		// Output never exceeds the input length, because each escape of six chars yields one char
		// and every other char yields at most one, so len would suffice.
		char[] in = new char[len * 2]; // just need the full lenght, not len-off
		int out = 0;

		int end = off + len;
		while (off < end) {
			char aChar = a_source.charAt(off++);
			if (aChar == '\\') {
				// A lone backslash at the end of the line is kept as is; properties files use it
				// to continue a line.
				if (off >= end) {
					// trailing backslash, e.g. a line continuation
					in[out++] = aChar;
					break;
				}
				aChar = a_source.charAt(off++);
				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = a_source.charAt(off++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					in[out++] = (char) value;
				} else {
					in[out++] = '\\';
					in[out++] = aChar;
				}
			} else {
				in[out++] = aChar;
			}
		}
		return new String(in, 0, out);
	}

	/*
	 * Encodes unicode chars in string to <code>\\uxxxx</code>
	 */
	private static String string2EscUnicode(String a_source) {
		// Null and empty lines come back unchanged; the loop below would also return "" for an
		// empty line.
		if (a_source == null || a_source.length() == 0) {
			return a_source;
		}
		int len = a_source.length();
		// Each char becomes at most six chars, so len * 2 is only an initial capacity and the
		// buffer grows as needed.
		StringBuffer outBuffer = new StringBuffer(len * 2); // not len-off
															// because of the
															// code below

		for (int x = 0; x < len; x++) {
			char aChar = a_source.charAt(x);
			// Handle common case first, selecting largest block that
			// avoids the specials below
			if (aChar >= 0x20 && aChar <= 0x7e) {
				outBuffer.append(aChar);
			} else {
				outBuffer.append('\\');
				outBuffer.append('u');
				outBuffer.append(toHex((aChar >> 12) & 0xF));
				outBuffer.append(toHex((aChar >> 8) & 0xF));
				outBuffer.append(toHex((aChar >> 4) & 0xF));
				outBuffer.append(toHex((aChar) & 0xF));
			}
		}
		return outBuffer.toString();
	}

	/*
	 * Converts a nibble to its lowercase hex digit.
	 */
	private static char toHex(int nibble) {
		return hexDigit[(nibble & 0xF)];
	}

	private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Converts escaped unicode to normal utf8, or vice versa.
	 */
	public static void main(String[] a_args) {

		if (a_args.length != 3) {
			System.out.println("Required parameters:");
			System.out
					.println("\t1st param - conversion type (-u for utf8 to escaped ascii, -e for escaped ascii to utf8)");
			System.out.println("\t2nd param - source filename");
			System.out.println("\t3rd param - target filename");
			// Exits with status 0 even though the arguments were wrong.
			System.exit(0);
		}

		if ("-u".equals(a_args[0])) {
			utf8ToEscUnicode(a_args[1], a_args[2]);
		} else if ("-e".equals(a_args[0])) {
			escUnicodeToUTF8(a_args[1], a_args[2]);
		} else {
			System.err.println("Invalid 1st parameter passed - must be -u or -e");
		}

	}

}
