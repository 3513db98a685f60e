package com.calravio.mpinstall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
A very basic ini file reader.

**/

public class IniFileReader {

	static final	int			TRIM_WHITE_SPACE  = 3;

	protected   	static 	String	lastErrors = "";
	protected		static 	String	lastEoln = "";
	protected		static 	int		numErrors = 0;

	private			Hashtable		indextable;
	private			Hashtable		sections;
	private			static final    String none = "(none)";


	/**
	Creates an empty IniFileReader object.
	**/
	public IniFileReader() {
		startEmpty();
	}

	/**
	Initializes the empty section tables.
	**/
	protected void startEmpty() {
		sections	= new Hashtable();
		indextable  = new Hashtable();
	}

	/**
	Creates a new IniFileReader object, and loads the contents of the filename
  	listed into the new object.
	**/
	public static IniFileReader getReader(String filename) {
		try {
			FileReader fr = new FileReader(filename);
			return getReader(new BufferedReader(fr));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Error occured while reading " + filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error occured while reading " + filename);
		}
		return null;
    }

	/**
	This is a special-case method that pulls a file (supposedly) within a zip
  	into the IniFileReader.
  	**/
	public static IniFileReader getReader(ZipFile fileMount, ZipEntry file) {
		try {
			InputStream fileStream = fileMount.getInputStream(file);
			InputStreamReader fr = new InputStreamReader(fileStream);
			return getReader(new BufferedReader(fr));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("Error occured while reading " + file.getName());
		}
		catch (IOException e) {
			e.printStackTrace();
			System.out.println("Error occured while reading " + file.getName());
		}
		return null;
    }

	/**
	Reads all lines from the reader and parses them into a new IniFileReader.
	**/
	public static IniFileReader getReader(BufferedReader reader) throws FileNotFoundException, IOException {
		String tempStr = "";

		Vector preLines = new Vector();
		while ((tempStr = reader.readLine()) != null)
			preLines.add(tempStr);

		String[] lines = new String[preLines.size()];
		for (int i = 0; i < preLines.size(); i++)
			lines[i] = (String)preLines.get(i);

		return new IniFileReader(lines);
	}

	public IniFileReader(byte[] byteString) throws IOException {
		startEmpty();

		if (byteString != null && byteString.length != 0)
			addByteArray(byteString);
	}

	public IniFileReader(String[] lines) throws IOException {
		startEmpty();

		if (lines != null && lines.length != 0)
			add(lines);
	}

	public void addByteArray(byte[] byteString) throws IOException {
		if (byteString != null && byteString.length != 0) {
			add(byteString);
		}
	}

	public void addLines(String[] lines) throws IOException {
		if (lines != null && lines.length != 0) {
			add(lines);
		}
	}

	public static String getLastErrors() { return lastErrors; }
	public static int getNumErrors() { return numErrors; }

	public static String[] toLines(byte[] string) {
		// Uses the trimming flag, so trailing spaces are removed from every line.
		return toLines(string, IniFileReader.TRIM_WHITE_SPACE);
	}

	/**
	 * Splits bytes into lines, accepting LF, CR or CRLF endings. It resets and then fills the
	 * static lastEoln, lastErrors and numErrors fields, so results from an earlier call are lost
	 * and concurrent calls share them.
	 */
	public static String[] toLines(byte[] str, int spaceFlag) {
		numErrors = 0;
		lastEoln = "";
		lastErrors = "";

		if (str == null || str.length == 0)
			return new String[0];

		byte[] eoln = null;
		Stack result = new Stack();

		int index = 0;
		int lineNumber = 0;
		int len = str.length;

		// Each pass pushes exactly one line, so text after the last line ending still becomes a
		// final line, while a trailing ending adds no empty line.
		while (index < len)		// guaranteed to push result inside while() loop
		{
			int lastIndex = index;

			// get first part
			while (index < len && str[index] != 10 && str[index] != 13)
				index++;
			int realIndex = index;
			// Trimming stops at negative bytes, so trailing bytes of multibyte characters stay;
			// only ASCII control characters and spaces are removed.
			if (spaceFlag >= IniFileReader.TRIM_WHITE_SPACE)
				while (realIndex > lastIndex && 0 <= str[realIndex - 1] && (str[realIndex - 1] <= ' '))
					realIndex--;
			result.push(new String(str, lastIndex, realIndex - lastIndex));
			lineNumber++;

			// Reaching the end without an ending is noted in lastErrors but not counted in
			// numErrors.
			if (index == len) {
				// guaranteed EOF
				lastErrors += " eoln? " + lineNumber;
				continue;
			}

			// The first line ending seen fixes the style for the whole buffer; later endings that
			// differ are still accepted as line breaks, but each is recorded and counted.
			if (eoln != null) {
				// repeat check for eoln delimiter
				int nextIndex = index;
				boolean found = true;
				for (int i = 0; i < eoln.length; i++) {
					if (index >= len || str[index++] != eoln[i]) {
						found = false;
						break;
					}
				}
				if (found)
					continue;
				index = nextIndex;
				// With CRLF expected, a lone CR is logged as M and a lone LF as X; the single byte
				// is consumed by the index++ below.
				if (eoln.length == 2) {
					if (str[index] == 13)
						lastErrors += " M" + lineNumber;
					else
						lastErrors += " X" + lineNumber;;
				}
				else if (str[index] == 13) {
					// With a one-byte style, a CRLF pair counts as one break (D), so "a\r\nb"
					// under LF style still gives two lines, not three.
					if (index + 1 < len && str[index + 1] == 10) {
						index++;
						lastErrors += " D" + lineNumber;
					}
					else
						lastErrors += " M" + lineNumber;
				}
				else if (str[index] == 10)
					lastErrors += " X" + lineNumber;
				else
					throw new RuntimeException("cannot handle: " + str[index] + str[index + 1] + " when using " + lastEoln + " line endings");
				index++;
				numErrors++;
			}
			else {
				if (str[index] == 10) {
					eoln = new byte[1];
					eoln[0] = 10;
					lastEoln = "nix";
				}
				else {
					// A CR followed by LF selects CRLF and skips both bytes; a CR alone selects
					// the CR style.
					if (str[index] == 13) {
						if (index + 1 < len && str[index + 1] == 10) {
							eoln = new byte[2];
							eoln[0] = 13;
							eoln[1] = 10;
							index++;
							lastEoln = "doze";
						}
						else {
							eoln = new byte[1];
							eoln[0] = 13;
							lastEoln = "mac";
						}
					}
					else
						throw new RuntimeException("huh? no eoln at " + lineNumber);
				}

				index++;
			}
		}

		// pop-up stack
		int size = result.size();
		String[] lines = new String[size];

		// The stack is emptied from the top, filling the array back to front, so lines keep their
		// input order.
		while (size-- > 0)
			lines[size] = (String)result.pop();

		return lines;
	}

	/**
	 * Prints the lines and the line-ending diagnostics for a sample text to standard error.
	 */
	protected static void doLines(String name, String whole) {
		System.err.println(name + ":");
		String[] lines = IniFileReader.toLines(whole.getBytes());
		for (int j = 0; j < lines.length; j++)
			System.err.println("     <" + lines[j] + ">");
		System.err.println("last eoln == " + lastEoln + ";  " +
				IniFileReader.getNumErrors() + " Errors: " +
				IniFileReader.getLastErrors());
		System.err.println();
	}

	/**
	 * Exercises toLines on empty text, text with no ending, each ending style and each pair of
	 * mixed styles.
	 */
	public static void testLines() {
		IniFileReader.doLines("empty", "");
		IniFileReader.doLines("no eoln", "no eoln");
		{
			String[] eolns = new String[] { "\n", "\r", "\r\n" };
			for (int i = 0;  i < eolns.length;  i++) {
				System.err.println("===== " + i);
				String eoln = eolns[i];
				IniFileReader.doLines("lacks end", "one eoln" + eoln + "two lines");
				IniFileReader.doLines("3 lines only", eoln + eoln + eoln);
				for (int j = 0; j < eolns.length; j++) {
					if (i == j)
						continue;
					IniFileReader.doLines("mixed " + j, "start" + eoln + " change " + eolns[j]);
				}

			}
		}
	}

	protected void add(byte[] byteString) throws IOException {
		add(IniFileReader.toLines(byteString));
	}

	protected static String rtrim(String string) {
    	if (string == null)
        	return "";
	   	return IniFileReader.rtrim(string.getBytes());
	}
	protected static String rtrim(byte[] byteString) {
		if (byteString == null)
        	return "";
		int i = byteString.length;
		// Only ASCII whitespace and control bytes are trimmed; negative bytes stop the loop.
		while (i > 0 && 0 <= byteString[i - 1] && byteString[i - 1] <= ' ')
			i--;
		return new String(byteString, 0, i);
	}

	/**
	Extracts the section name from a line of the form [name].

	@param line line to parse.
	@return Section name or null if there isn't one.
 	**/
	public static String getSectName(String line)
 	{
		// Both brackets must be present after trimming; "[a] ; x" is not a section line.
		line = line.trim();
		if (line.startsWith("[") && line.endsWith("]"))
			return line.substring(1, line.length() - 1).trim();
		return null;
	}

	/**
	 * Lines are trimmed before parsing. Key lines that appear before any section header are
	 * ignored. Later keys with "=" replace earlier values in the same section.
	 */
	protected void add(String[] lines) throws IOException {
		int index = 0;

		String line;
		String newSect;
		String sectName = null;
		int len = lines.length;

		while (index < len) {
			// parse each line
			line = lines[index++].trim();

			if (line.length() == 0)		// empty line
				continue;
			else if (line.startsWith(";"))	// comment
				continue;
			else if (line.startsWith("#"))	// comment
				continue;
			else if ((newSect = IniFileReader.getSectName(line)) != null) {
				addSection(newSect);
				sectName = newSect;
			}
			else if ((line).indexOf("+=") != -1 && (sectName != null)) {
				int eq = line.indexOf("+=");
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 2).trim();
				Hashtable ht = getHashOfSectionItems(sectName);
				Vector v = (Vector)ht.get(name);

				if (v == null)
					v = new Vector();

				v.addElement(value);
				ht.put (name, v);
			}
			else if (line.indexOf('=') != -1 && (sectName != null)) {
				int eq = line.indexOf('=');
				String name = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();

				// For a value that opens with a quote and does not close on the same line, the
				// following lines are taken right-trimmed up to one ending in a quote. The lines are
				// joined with newlines, and the last line gets none.
				if (value.startsWith("'"))  {
					// quoted value, possibly continued over several lines
					value = value.substring(1);
					if (!value.endsWith("'"))
						{
						boolean done = false;
						value += "\n";
						while (!done) {
							if (index >= len)
								throw new IOException("eof reached before end of multiline");
							String newLine = IniFileReader.rtrim(lines[index++]);
							if (newLine.endsWith("'"))
								{
								done = true;
								newLine = newLine.substring(0, newLine.length() - 1);
								}
							value += done ? newLine : newLine + "\n";
							}
						}
					else
						value = value.substring(0, value.length() - 1);
					}
				else if (value.equals("*")) {
					// block value enclosed in { ... } on the following lines
					if (index + 1 > len)
						throw new IOException("Too few lines for multiline");
					String newLine = IniFileReader.rtrim(lines[index++]);
					if (! newLine.equals("{"))
						throw new IOException("No { after *");
					value = "";
					// A block body is kept without trimming and ends at a line whose trimmed text
					// is "}". Running out of lines throws IOException.
					for (;;) {
						newLine = lines[index++];
						if (newLine.trim().equals("}"))
							break;
						value += newLine + "\n";
						if (index >= len)
							throw new IOException("eof reached before end of multiline");
						}
					}

				// Creates the section when needed, although a section header will already have
				// added it.
				Hashtable ht = getWriteHashOfSectionItems(sectName);
				ht.put (name, value);
			}
		}
	}

  	/**
	Get inifile into a HashTable.

	@return ini data as a hashtable.
	**/
	public Hashtable getIniFileHash() {
	    return sections;
	}

	/**
	Saves the current ini file to a byte array.

	@return byte array to write to IO.
	**/
	public byte[] saveToByteArray() throws IOException {
		ByteArrayOutputStream writeBytes 	= new ByteArrayOutputStream();
		BufferedWriter streamWriter			= new BufferedWriter(new OutputStreamWriter(writeBytes));
		// Names come from hash order, so the file may list sections and keys in a different order
		// from the input.
		String[]	sect					= getSectionNames();

		// for each section
		for (int i = 0; i < getNumberOfSections(); i++) {
			streamWriter.newLine();
			streamWriter.newLine();
			streamWriter.write("[");
			streamWriter.write(sect[i], 0, sect[i].length());
			streamWriter.write("]");
			streamWriter.newLine();
			streamWriter.newLine();

			String sectItems[] = getSectionItems(sect[i]);

			for (int j=0; j < getNumberOfSectionItems(sect[i]); j++) {
				Object value = getSectionItemObject(sect[i], sectItems[j]);
				if (value instanceof String) {
					streamWriter.write(sectItems[j], 0, sectItems[j].length());
					String stringValue = (String)value;
					streamWriter.write("=");
					// Values that contain a newline are wrapped in quotes so add(String[]) reads
					// them back as a multiline value.
					if (stringValue.indexOf("\n") != -1)
						streamWriter.write("'");
					streamWriter.write(stringValue, 0, stringValue.length());
					if (stringValue.indexOf("\n") != -1)
						streamWriter.write("'");
					streamWriter.newLine();
				}
				else if (value instanceof Vector ) {
					Vector vec = (Vector)value;
					String vecString = "";
					Enumeration vE = vec.elements();
					while (vE.hasMoreElements())	{
						streamWriter.write(sectItems[j], 0, sectItems[j].length());
						streamWriter.write("+=");
						vecString = (String)vE.nextElement();
						streamWriter.write(vecString, 0, vecString.length());
						streamWriter.newLine();
					}
				}
			}
		}
		streamWriter.flush();
		streamWriter.close();
		return writeBytes.toByteArray();
	}

	/**
	Saves the current ini file to a file.

	@param filename to write to.
	**/
	public void saveToFile(String filename) throws IOException {
		byte[] saveBytes = saveToByteArray();
		FileOutputStream fos = new FileOutputStream(filename);
		fos.write(saveBytes);
		fos.close();
	}

  	/**
	* Get the number of sections.
	*
	* @return	number of sections.
	*/
	public int getNumberOfSections() {
		return sections.size();
	}

	/**
	* Get the list of section names and put it in an array.
	*
	* @return	Array of section names
	*/
	public String[] getSectionNames() {
		String[] sectNames = new String[getNumberOfSections()];
		Enumeration sectionnames = sections.keys();
		int index = 0;

		while (sectionnames.hasMoreElements()) {
			sectNames[index] = (String)sectionnames.nextElement();
			index++;
		}
		return sectNames;
	}

	/**
 	* Add a new section.
   	*/
	public void addSection(String sectionName)
	{
		// A null or empty name maps to "(none)"; adding an existing section keeps its items.
		if ((sectionName == null) || sectionName.equals(""))
			sectionName = none;

		if (sections.get(sectionName) != null)
			return;

		// The stored number is the count at insertion time; removeSection does not renumber, so
		// the numbers can repeat later.
		indextable.put (sectionName, new Integer(indextable.size()));

		Hashtable sect = new Hashtable();
		sections.put(sectionName, sect);
	}

	/**
 	* Remove a section.
   	*/
	public void removeSection(String sectionName)
	{
		if ((sectionName == null) || sectionName.equals(""))
			sectionName = none;
		indextable.remove(sectionName);
		sections.remove(sectionName);
	}

	/**
	* Get the number of section items
	*/
	public int getNumberOfSectionItems(String sectionName) {
		Hashtable sectionItemstable = getHashOfSectionItems(sectionName);

		if (sectionItemstable == null)
			return 0;
		else
			return sectionItemstable.size();
	}

	/**
     * Get the hash table for the specified section, creating the section if needed.
     *
     * @param sectionName	Name of the section
     *
     * @return	Hash table containing the section information
     */
    public Hashtable getWriteHashOfSectionItems(String sectionName) {
		if ((sectionName == null) || sectionName.equals(""))
			sectionName = none;

	    Hashtable sectionitems = (Hashtable)sections.get(sectionName);

		if (sectionitems == null) {
			addSection(sectionName);
		    sectionitems = (Hashtable)sections.get(sectionName);
		}

		return sectionitems;
	}

     /**
     * Get the hash table for the specified section for reading.
     *
     * @param sectionname	Name of the section
     *
     * @return	Hash table containing the section information
     */
	public Hashtable getHashOfSectionItems (String sectionname) {
		Hashtable sectitems = (Hashtable)sections.get(sectionname);
	    	return sectitems;
	}

	/**
	* Get the list of section items in an array
	*
	* @param	sectionName	Section Name
	*
	* @return	array of section items
	*/
	public String[] getSectionItems(String sectionName) {
		Hashtable sectionItemstable = getHashOfSectionItems(sectionName);

		if (sectionItemstable == null)
			return new String[0];

		Enumeration sectionItems = sectionItemstable.keys();
		String[] sectionitems = new String[sectionItemstable.size()];

		int index = 0;
		while (sectionItems.hasMoreElements()) {
			sectionitems[index] = (String)sectionItems.nextElement();
			index++;
		}
		return sectionitems;
	}

	public Object getSectionItemObject(String sectionName, String sectionItemName) {
	    Hashtable sectionItemstable = getHashOfSectionItems(sectionName);
		if (sectionItemstable == null)
			return null;

		Object value = sectionItemstable.get(sectionItemName);
		return value;

	}

	/**
	* Get the section Item
	*
	* @param		sectionName		Section Name
	* @param		sectionItemName Section Item Name
	*
	* @return								Value of the section Item
	*/
	public String getSectionItemValue(String sectionName, String sectionItemName) {
		Hashtable sectionItemstable = getHashOfSectionItems(sectionName);
		if (sectionItemstable == null)
			return null;

		if ((sectionItemName == null) || (sectionItemName.length() == 0))
			return null;

		Object value = sectionItemstable.get(sectionItemName);

		if (value != null) {
			String stringval = "";
			if (value instanceof String )
				stringval = (String)value;
			else if (value instanceof Vector ) {
				Vector vec = (Vector) value;
				// For a Vector the first element is returned; an empty Vector throws
				// NoSuchElementException.
				stringval = (String)vec.firstElement();	//get first element
			}
			else
				throw new RuntimeException("(" + value.getClass().getName() + ") " + value);
			return stringval;
		}

		// not found; is it of the form section_foo?
		String prefix = sectionName + "_";

		if (sectionItemName.length() > prefix.length() &&
				prefix.equals(sectionItemName.substring(0, prefix.length())))
			return null;	// already tried it; we're done

		String newVal = (String)sectionItemstable.get(sectionName + "_" + sectionItemName);

		return newVal;
	}

	/**
 	* Add section item
   	*/
	public void addSectionItem(String sectionName,String sectionItem,String sectnItemvalue) {
		Hashtable sectionItemstable = getWriteHashOfSectionItems(sectionName);
		sectionItemstable.put(sectionItem, sectnItemvalue);
	}

/**
 	* Add section item value for a multi-line entry.
   	*/
	public void addMultilineSectionItem(String sectionName, String sectionItem, String sectnItemvalue) {
		// The quotes are stored inside the value, and saveToByteArray writes its own quotes only
		// when the value has a newline.
		sectnItemvalue = "'" + sectnItemvalue + "'";
		addSectionItem(sectionName, sectionItem, sectnItemvalue);
	}


	/**
 	* change section item value
   	*/
	public void changeSectionItemValue(String sectionName,String sectionItem,String newValue) {
		Hashtable sectionItemstable = getWriteHashOfSectionItems(sectionName);
		sectionItemstable.put(sectionItem, newValue);
	}

	/**
 	* Remove a section Item
   	*/
	public void removeSectionItem(String sectionName, String sectionItem) {
		Hashtable sectionItemstable = getHashOfSectionItems(sectionName);

		if (sectionItemstable == null)
			return;
		sectionItemstable.remove(sectionItem);
	}

	/**
	* Get a section item as an array.
	*
	* @param sectionName	Section
	* @param sectionItem	Section Item Name
	*
	* @return An array of values
	*/
	public String[] getSectionItemArray(String sectionName, String sectionItem) {
		String sectionItemvalueArray[];
		Hashtable sectionItemstable = getHashOfSectionItems(sectionName);
		if (sectionItemstable == null)
			return new String[0];

		//is value a String or Vector?
		Object value = sectionItemstable.get(sectionItem);

		if(value == null)
			return new String[0];

		if(value instanceof Vector) {
			Vector vec = (Vector) value;
			sectionItemvalueArray = new String[vec.size()];
			vec.copyInto(sectionItemvalueArray);
			return sectionItemvalueArray;
		}
		else if(value instanceof String) {
			sectionItemvalueArray = new String[1];
			sectionItemvalueArray[0] = (String)value;
			return sectionItemvalueArray;
		}
		else
			throw new RuntimeException("bad obj (" + sectionItem + "): " + value.toString());
	}

	/**
 	* Remove a value from a multi-valued section item.
   	*/
	public void removeSectionItemArray(String sectionName,String sectionItem,String sectnItemvalue) {
		Hashtable sectionitemstable = getHashOfSectionItems(sectionName);
		if (sectionitemstable == null)
			return;

		Object value = sectionitemstable.get(sectionItem);
		if(value == null)
			return;

		// The item must hold a Vector; a String value throws ClassCastException.
		Vector sectnItemvalueVector = (Vector)value;
		sectnItemvalueVector.removeElement(sectnItemvalue);
	}
}
