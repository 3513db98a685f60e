package com.calravio.eboks.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReader;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

/**
 * Extracts text from a Microsoft Word file, using
 * POI.
 */
public class WordExtractor implements POIFSReaderListener {

	/**
	 * Input file.
	 */
	private String m_wordFileName;

	/**
	 * Document text.
	 */
	private String m_text;

	/**
	 * Title.
	 */
	private String m_title;

	/**
	 * Keywords.
	 */
	private String m_keywords;

	/**
	 * Constructor.
	 */
	public WordExtractor(String wordFileName) throws Exception {
		m_wordFileName = wordFileName;

		// get document text
		InputStream in = new FileInputStream(m_wordFileName);
		m_text = extractText(in);

		// get title, keywords
		POIFSReader reader = new POIFSReader();
		// Only the summary information stream is delivered to processPOIFSReaderEvent, which fills
		// the title and keywords.
		reader.registerListener(this, "\005SummaryInformation");
		in = new FileInputStream(m_wordFileName);
		reader.read(in);
	}

	/**
	 * Returns the document text
	 * @return Document text.
	 */
	public String getText() {
		return m_text;
	}

	/**
	 * Returns the document title.
	 * @return Document title, or null if not available.
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * Returns the document keywords.
	 * @return Document keywords, or null if not available.
	 */
	public String getKeywords() {
		return m_keywords;
	}

	/**
	 * Extracts the text of a Word document.
	 * 
	 * @param in Stream to read from
	 * @return String Text in the open word doc
	 * @exception Exception Can't create the POIFSFileSystem; can't read from in
	 */
	public String extractText(InputStream in) throws Exception {

		ArrayList pieces = new ArrayList();

		POIFSFileSystem filesystem = new POIFSFileSystem(in);
		DocumentEntry headerProps = (DocumentEntry) filesystem.getRoot().getEntry("WordDocument");
		DocumentInputStream din = filesystem.createDocumentInputStream("WordDocument");
		byte[] header = new byte[headerProps.getSize()];

		din.read(header);
		din.close();

		// The header must reach the four bytes at 0x1a2 that hold fcClx, the offset of the piece
		// table in the table stream.
		checkRange(header, 0, 0x1a2 + 4);

		int info = LittleEndian.getShort(header, 0xa);
		// Bit 0x200 of the flags at 0xa picks which table stream, "1Table" or "0Table", holds the
		// piece table.
		boolean fTableStream = ((info & 0x200) != 0);
		int fcClx = LittleEndian.getInt(header, 0x1a2);

		String tableName = fTableStream ? "1Table" : "0Table";

		byte[] bufTable = new byte[((DocumentEntry) filesystem.getRoot().getEntry(tableName)).getSize()];

		din = filesystem.createDocumentInputStream(tableName);
		din.read(bufTable);
		din.close();

		// read the piece table; the result is the number of bytes per unicode character
		int mode = findText(bufTable, fcClx, pieces);

		StringBuffer textBuffer = new StringBuffer();
		int size = pieces.size();
		for (int i = 0; i < size; i++) {
			WordTextPiece nextPiece = (WordTextPiece) pieces.get(i);
			int start = nextPiece.getStart();
			int length = nextPiece.getLength();
			boolean usesUnicode = nextPiece.usesUnicode();

			// Unicode pieces take length * mode bytes; the product is made long so a large length
			// cannot overflow before the bounds check.
			checkRange(header, start, usesUnicode ? (long) length * mode : (long) length);

			String text;
			if (usesUnicode) {
				text = new String(header, start, length * mode, "UTF-16LE");
			}
			else {
				text = new String(header, start, length, "ISO-8859-1");
			}

			textBuffer.append(text).append(' ');
		}
		return textBuffer.toString();
	}

	private static int findText(byte[] bufTable, int offset, ArrayList pieces) throws IOException {

		int pos;
		int cpos;
		int piececount;

		pos = offset;
		checkRange(bufTable, pos, 1);
		// skip the GrpPrl entries
		while (0x01 == bufTable[pos]) {
			pos++;
			checkRange(bufTable, pos, 2);
			cpos = LittleEndian.getShort(bufTable, pos);
			if (cpos < 0)
				throw new IOException("corrupted Word file");
			pos += 2 + cpos;
			checkRange(bufTable, pos, 1);
		}

		// must be 0x2 when piece table start
		if (0x02 != bufTable[pos])
			throw new IOException("corrupted Word file");

		// cpos of the part must equal to cbLex of the FIB !!! Won't be
		// checked here
		pos++;
		checkRange(bufTable, pos, 4);
		// number of pieces coded by this part
		piececount = (LittleEndian.getInt(bufTable, pos) - 4) / 12;
		if (piececount < 0)
			throw new IOException("corrupted Word file");
		pos += 4;
		checkRange(bufTable, pos, (long) (piececount + 1) * 4);
		// position of FC in the piece descriptor of the first piece
		cpos = pos + ((piececount + 1) * 4);
		checkRange(bufTable, cpos, (long) piececount * 8);

		// bytes per character of the unicode pieces
		int rc = 2;

		// for each piece
		for (int k = 0; k < piececount; k++) {
			// get the FC value from the Piece Descriptor
			int fc = LittleEndian.getInt(bufTable, cpos + (k * 8) + 2);

			// characters number
			int length = 0;
			boolean usesUnicode;
			// A clear 0x40000000 bit marks a two-byte piece; when set, the bit is removed and fc
			// halved to get the byte offset of single-byte text.
			if ((fc & 0x40000000) == 0) {
				// UNICODE text
				usesUnicode = true;
			}
			else {
				usesUnicode = false;
				fc = (fc & ~(0x40000000));
				fc /= 2;
			}

			// A piece's character count is the difference of two adjacent character positions.
			length = LittleEndian.getInt(bufTable, pos + ((k + 1) * 4)) - LittleEndian.getInt(bufTable, pos + (k * 4));

			pieces.add(new WordTextPiece(fc, length, usesUnicode));
		}

		return rc;
	}

	private static void checkRange(byte[] buf, long offset, long length) throws IOException {
		if (offset < 0 || length < 0 || offset + length > buf.length)
			throw new IOException("corrupted Word file");
	}

	/**
	 * Reads title and keywords from the summary information stream.
	 * 
	 * @param e The event for the summary information stream
	 */
	public void processPOIFSReaderEvent(POIFSReaderEvent e) {
		SummaryInformation summaryInfo;

		try {
			InputStream input = e.getStream();
			summaryInfo = (SummaryInformation) PropertySetFactory.create(input);
		}
		catch (Exception ex) {
			// A stream that cannot be read as summary information is turned into an unchecked
			// exception, so the constructor fails.
			throw new RuntimeException("Property set stream \"" + e.getPath() + "" + e.getName() + "\": " + ex);
		}
		// extract title, keywords
		m_title = summaryInfo.getTitle();
		m_keywords = summaryInfo.getKeywords();
	}
}
