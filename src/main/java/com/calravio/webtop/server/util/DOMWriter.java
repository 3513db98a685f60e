package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Prints an XML document.
 * 
 */
public class DOMWriter {

	/** Canonical output. */
	private final boolean canonical = true;

	/** Unformatted output. */
	private boolean unformatted = false;

	/**
	 * True if the input file is a property file, in which case whitespace-only
	 * text nodes are skipped and text values are trimmed.
	 */
	private boolean m_isPropertyFile = false;

	/** Print writer. */
	private PrintWriter out;

	/** Constructor. */
	public DOMWriter() {
		try {
			// The output is not auto-flushing, so nothing reaches System.out until flush() runs or
			// print() finishes a node.
			out = new PrintWriter(new OutputStreamWriter(System.out, "UTF8"));
		} catch (UnsupportedEncodingException e) {
			Contract.unreachable("Encoding UTF8 should be supported by any Java implementation");
		}
	}

	/**
	 * Constructor which takes a fileName to create a DOMWriter to write to a
	 * file.
	 */
	public DOMWriter(String fileName) {
		try {
			// FileOutputStream replaces the contents of an existing file. Open failures go to
			// Contract.unreachable rather than being thrown to the caller.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(
					fileName), "UTF8"));
		} catch (FileNotFoundException e) {
			Contract
					.unreachable(e.getClass().getName() + " occurred on "
							+ e.getMessage()
							+ ". Check if file already exists and is read-only.");
		} catch (IOException e) {
			Contract.unreachable(e.getClass().getName() + " occurred on "
					+ e.getMessage());
		}

	}

	/** Flushes output stream. */
	public void flush() {
		out.flush();
	}

	/** Constructor. */
	public DOMWriter(Writer writer) {
		// An existing PrintWriter is reused as is; any other writer is wrapped.
		if (writer instanceof PrintWriter) {
			out = (PrintWriter) writer;
		} else {
			out = new PrintWriter(writer);
		}
	}

	/**
	 * Prints the specified node, recursively.
	 * 
	 * @param node
	 *            The node to print.
	 * @param level
	 *            The indentation level.
	 */
	public void print(Node node, int level) {
		if (node == null) {
			return;
		}

		short type = node.getNodeType();
		if (!unformatted) {
			if (m_isPropertyFile) {
				// In property-file mode, whitespace-only text nodes return before the newline and
				// indent below, so they leave no blank lines.
				if (type == Node.TEXT_NODE
						&& node.getNodeValue().trim().length() == 0) {
					return;
				}
			}

			// In formatted mode, every node starts on a new line indented by (level - 1) * 4
			// spaces. For example, level 3 gets 8 spaces, and levels 0 and 1 get none.
			out.println("");
			for (int x = 0; x < level - 1; ++x) {
				out.print("    ");
			}
		}

		switch (type) {
		// Print document.
		case Node.DOCUMENT_NODE: {
			Document document = (Document) node;
			// Only the root element is printed; nodes beside it in the document are not.
			print(document.getDocumentElement(), level + 1);
			out.flush();
			break;
		}

		// Print element with attributes.
		case Node.ELEMENT_NODE: {
			out.print('<');
			out.print(node.getNodeName());
			// Attributes are written in name order, so output does not depend on the DOM's
			// attribute order.
			Attr attrs[] = sortAttributes(node.getAttributes());
			for (int i = 0; i < attrs.length; i++) {
				Attr attr = attrs[i];
				out.print(' ');
				out.print(attr.getNodeName());
				out.print("=\"");
				out.print(normalize(attr.getNodeValue()));
				out.print('"');
			}
			out.print('>');
			NodeList childNodes = node.getChildNodes();
			if (childNodes != null) {
				int len = childNodes.getLength();
				for (int i = 0; i < len; i++) {
					print(childNodes.item(i), level + 1);
				}
			}
			break;
		}

		// Handle entity reference nodes.
		case Node.ENTITY_REFERENCE_NODE: {
			// canonical is fixed to true, so entity references are always expanded by printing
			// their children one level deeper.
			if (canonical) {
				NodeList childNodes = node.getChildNodes();
				if (childNodes != null) {
					int len = childNodes.getLength();
					for (int i = 0; i < len; i++) {
						print(childNodes.item(i), level + 1);
					}
				}
			} else {
				out.print('&');
				out.print(node.getNodeName());
				out.print(';');
			}
			break;
		}

		// Print cdata sections.
		case Node.CDATA_SECTION_NODE: {
			// CDATA content is written raw inside a CDATA section, not escaped.
			if (canonical) {
				out.print("<![CDATA[");
				out.print(node.getNodeValue());
				out.print("]]>");
			} else {
				out.print(normalize(node.getNodeValue()));
			}
			break;
		}

		// Print text.
		case Node.TEXT_NODE: {
			// Formatted output lays text out anew, so the text's own line breaks and tabs are dropped.
			out.print(normalize(unformatted ? node.getNodeValue() : node.getNodeValue().replaceAll("[\r\n\t]", "")));
			break;
		}

		// Print processing instruction.
		case Node.PROCESSING_INSTRUCTION_NODE: {
			out.print("<?");
			out.print(node.getNodeName());
			// Processing instruction data is written unescaped, with a separating space only when
			// it is non-empty.
			String data = node.getNodeValue();
			if (data != null && data.length() > 0) {
				out.print(' ');
				out.print(data);
			}
			out.print("?>");
			break;
		}

		case Node.COMMENT_NODE: {
			out.print("<!--");
			out.print(node.getNodeValue());
			out.print("-->");
			break;
		}
		}

		// The closing tag gets its own indented line only if the element has children. An empty
		// element prints as <a></a> and is never self-closed.
		if (type == Node.ELEMENT_NODE) {
			if (node.hasChildNodes() && !unformatted) {
				out.println("");
				for (int x = 0; x < level - 1; ++x) {
					out.print("    ");
				}
			}
			out.print("</");
			out.print(node.getNodeName());
			out.print('>');
		}

		// Flushing after every node means output appears as the recursion proceeds.
		out.flush();

	}

	/** Sets unformatted output. */
	public void setUnformatted(boolean unformatted) {
		this.unformatted = unformatted;
	}

	/** Gets unformatted flag */
	public boolean getUnformatted() {
		return unformatted;
	}

	/** Sets isPropertyFile flag. */
	public void setPropertyFile(boolean m_isPropertyFile) {
		this.m_isPropertyFile = m_isPropertyFile;
	}

	/** Returns a sorted list of attributes. */
	private Attr[] sortAttributes(NamedNodeMap attrs) {

		// A null map, as for non-element nodes, yields an empty array.
		int len = (attrs != null) ? attrs.getLength() : 0;
		Attr array[] = new Attr[len];
		for (int i = 0; i < len; i++) {
			array[i] = (Attr) attrs.item(i);
		}
		// Selection sort by String.compareTo, which is case-sensitive: "Z" sorts before "a".
		for (int i = 0; i < len - 1; i++) {
			String name = array[i].getNodeName();
			int index = i;
			for (int j = i + 1; j < len; j++) {
				String curName = array[j].getNodeName();
				if (curName.compareTo(name) < 0) {
					name = curName;
					index = j;
				}
			}
			if (index != i) {
				Attr temp = array[i];
				array[i] = array[index];
				array[index] = temp;
			}
		}

		return (array);

	}

	/** Normalizes the given string. */
	private String normalize(String s) {
		// Property-file values lose leading and trailing whitespace before escaping.
		if (m_isPropertyFile) {
			s = s.trim();
		}

		// Escapes the markup characters, writes line breaks and tabs as character references and
		// drops every other character below a space.
		return StringUtil.normalize(s);
	}

}
