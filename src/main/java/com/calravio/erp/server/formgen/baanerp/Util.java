/*
 * Static helpers that read XFE form descriptions held as a DOM tree. Lookups return the trimmed
 * text or attribute of the first element matching a tag, or walk a node path one tag name per
 * level. Label readers join or lay out the DESCRIPTION elements under a node. They strip shortcut
 * ampersands, turn percent signs into CR line breaks and compute each label's row and column
 * offset for a LabelSet. Other helpers split session codes, insert extensions before a "-digits"
 * suffix and turn line breaks into spaces.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.LabelSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods for XFE generation.
 */
public class Util extends InfoObject {
	private Util() {
	}

	/**
	 * Uses the first matching descendant in document order and returns its first child's value,
	 * trimmed. Returns the empty string when no element matches or the match has no child.
	 */
	public static final String getDataValueOf
		(Element a_start,
		 String a_tag) {
		NodeList nodeList = a_start.getElementsByTagName(a_tag);

		if (nodeList.getLength() > 0) {
			Node node = nodeList.item(0).getFirstChild();
			if (node != null) {
				return node.getNodeValue().trim();
			}
		}

		return EMPTY_STRING;
	}

	/**
	 * Any exception yields the empty string, including the NullPointerException from item(0) when
	 * no element matches. A missing attribute also gives empty, since getAttribute returns "" for
	 * it.
	 */
	public static final String getAttrValueOf
		(Element a_start,
		 String a_tag,
		 String an_attribute) {
		NodeList nodeList = a_start.getElementsByTagName(a_tag);
		try {
			return ((Element)nodeList.item(0)).getAttribute(an_attribute).trim();
		}
		catch (Exception ex) {
		}

		return EMPTY_STRING;
	}

	/**
	 * True only when the tag's ID attribute is exactly "1". "2", an empty value or a missing tag
	 * all give false.
	 */
	static final boolean getERPEngineBoolean
		(Element a_start,
		 String a_tag) {
		return TRUE_VALUE.equals(getAttrValueOf(a_start, a_tag, ID_ATTR));
	}

	/**
	 * Unlike getDataValueOf, this returns null rather than "" when the first child is missing or
	 * is not a text node.
	 */
	public static final String getNodeDataValue (Node a_node) {
		Node childNode = a_node.getFirstChild();
		String result = null;

		if ((childNode != null) && (childNode.getNodeType() == Node.TEXT_NODE))
			result = childNode.getNodeValue().trim();

		return result;
	}

	/**
	 * The first entry must name a_sourceNode itself, and the remaining entries are matched level
	 * by level below it.
	 */
	public static final Node matchPath
		(Node a_sourceNode,
		 String[] a_searchSpec) {
		return deepSearchForNode(a_sourceNode, a_searchSpec, true);
	}

	/**
	 * Every entry is matched below a_sourceNode, so an empty spec returns a_sourceNode unchanged.
	 */
	public static final Node descendTag
		(Node a_sourceNode,
		 String[] a_searchSpec) {
		return deepSearchForNode(a_sourceNode, a_searchSpec, false);
	}

	/**
	 * matchPath and descendTag for a path written as one string, e.g. "\\ROOT\\FORMS\\FORM".
	 */
	public static final Node matchPath(Node a_sourceNode, String a_path) {
		return matchPath(a_sourceNode, splitPath(a_path));
	}

	public static final Node descendTag(Node a_sourceNode, String a_path) {
		return descendTag(a_sourceNode, splitPath(a_path));
	}

	/**
	 * A session code such as "tdsls4100m000" is split into package "td", module "sls" and session
	 * "4100m000".
	 */
	static final String getPackageCode(String a_sessionCode) {
		return a_sessionCode.substring(0, 2);
	}

	static final String getModuleCode(String a_sessionCode) {
		return a_sessionCode.substring(2, 5);
	}

	static final String getSessionCode(String a_sessionCode) {
		return a_sessionCode.substring(5);
	}

	private static String[] splitPath(String a_path) {
		// Dropping the leading backslash keeps split from producing an empty first element, so
		// "\\ROOT\\FORMS" becomes {"ROOT", "FORMS"}. The regex matches one backslash.
		return (a_path.startsWith(BACKSLASH) ? a_path.substring(1) : a_path).split("\\\\");
	}

	/**
	 * Takes the first child with the wanted name at each level and never backtracks into later
	 * siblings that share that name. If any level has no match, the result is null.
	 */
	private static Node deepSearchForNode
		(Node a_sourceNode,
		 String[] a_searchSpec,
		 boolean a_sourceNodeIncluded) {

		if ((a_sourceNodeIncluded) &&
			((a_searchSpec.length == 0) ||
			 (!a_searchSpec[0].equals(a_sourceNode.getNodeName()))))
			return null;

		Node currentNode = a_sourceNode;
		int specLength = a_searchSpec.length;

		for (int i = a_sourceNodeIncluded ? 1 : 0; i < specLength; i++) {
			if (currentNode == null)
				break;

			String searchTag = a_searchSpec[i];
			NodeList nodeList = currentNode.getChildNodes();
			// Cleared before the scan so a level without a match leaves null, and the next
			// iteration then stops the walk.
			currentNode = null;
			int listLength = nodeList.getLength();

			for (int j = 0; j < listLength; j++) {
				Node childNode = nodeList.item(j);
				String nodeName = childNode.getNodeName();

				if (searchTag.equals(nodeName)) {
					currentNode = childNode;
					break;
				}
			}
		}

		return currentNode;
	}

	/**
	 * Searches direct children only and returns the first whose name matches. A null parent, a
	 * null name or no match gives null.
	 */
	public static Node getChildNode
		(Node a_parentNode,
		 String a_childNodeName) {

		NodeList nodeList = null;

		if ((a_parentNode != null) &&
			(a_childNodeName != null))
			nodeList = a_parentNode.getChildNodes();

		if (nodeList != null) {
			int listLength = nodeList.getLength();

			for (int i = 0; i < listLength; i++) {
				Node childNode = nodeList.item(i);
				String nodeName = childNode.getNodeName();

				if (a_childNodeName.equals(nodeName))
					return childNode;
			}
		}

		return null;
	}

	private static final char PERCENT_SIGN_CHAR = '%';
	private static final String PERCENT_SIGN = "%";

	// ERP XFE multi-line labels are delimited with percent signs:
	// "Label 1%Label 2%Label 3%Label 4%Label 5%Label 6"

	private static final String CR = "\r";

	// A single '%' becomes a line break, a doubled '%' becomes a literal '%'.
	static final String processPercentSign (String a_string) {
		// Example: "A%B%%C" becomes "A\rB%C". The single % at 1 becomes CR, and the search resumes
		// at 3. The %% at 3 loses one sign, and the search resumes at 4, past the kept %.
		int fromPos = 0;
		String string = a_string;

		int percentPos;
		while ((percentPos = string.indexOf(PERCENT_SIGN, fromPos)) != -1) {
			if (string.startsWith(PERCENT_SIGN, percentPos + 1)) {
				string = string.substring(0, percentPos) + string.substring(percentPos + 1, string.length());
				fromPos = percentPos + 1;
			} else {
				string = string.substring(0, percentPos) + Util.CR + string.substring(percentPos + 1, string.length());
				fromPos = percentPos + Util.CR.length() + 1;
			}
		}
		return string;
	}

	/**
	 * Uses only the first direct child named a_tag. A null child makes the inner call fail, so the
	 * fallback text is returned.
	 */
	static final String readLabelWithContext(Node a_node, String a_tag, String a_context) {
		return readLabelWithContext(getChildNode(a_node, a_tag), a_context);
	}

	/**
	 * Joins the ID attributes of all DESCRIPTION descendants whose CONTEXT matches, separated by
	 * '%', then strips shortcut ampersands. No match gives "", and any exception gives the
	 * fallback text.
	 */
	static final String readLabelWithContext(Node a_node, String a_context) {
		try {
			NodeList nodeList = ((Element) a_node).getElementsByTagName(DESCRIPTION_TAG);
			String result = EMPTY_STRING;
			int length = nodeList.getLength();

			for (int i = 0; i < length; i++) {
				Element descriptionNode = (Element) nodeList.item(i);

				if (descriptionNode.getAttribute(CONTEXT_ATTR).equals(a_context)) {
					if (!EMPTY_STRING.equals(result))
						result += PERCENT_SIGN;

					result += descriptionNode.getAttribute(ID_ATTR).trim();
				}
			}

			return removeShortcutKeyIndicator(result);
		} catch (Exception ex) {
		}

		return "Label not found in XFE";
	}

	/**
	 * Read in a node's labels and positions.
	 *
	 * Note that field tags are represented as:
	 *
	 * <field LENGTH=n>
	 *
	 * Currently, the only attribute read from <field> tags is LENGTH
	 */
	static final void readLabelsInto(LabelSet a_labelSet, Node a_node) {
		readLabelsInto(a_labelSet, a_node, true);
	}
	static final void readLabelsInto(LabelSet a_labelSet, Node a_node, int a_firstGridHeaderRow) {
		readLabelsInto(a_labelSet, a_node, true, a_firstGridHeaderRow);
	}
	static final void readLabelsInto(LabelSet a_labelSet, Node a_node, boolean a_processPercentSign) {
		readLabelsInto(a_labelSet, a_node, a_processPercentSign, 0);
	}

	/**
	 * A first pass finds the smallest nonzero XPOS as the left edge, xStartPos. The second pass
	 * adds each description with its row offset from the previous label's last row and its column
	 * offset from the previous label's last column.
	 */
	static final void readLabelsInto(LabelSet a_labelSet, Node a_node, boolean a_processPercentSign,
	                                 int a_firstGridHeaderRow) {
		int length = 0;
		int height = 0;
		int ypos = 0;
		int yposNew = 0;
		int xpos = 0;
		int xStartPos = 0;
		int xLastPos = 0;
		int extraSpace = 0;

		// Do we have a <field>?
		boolean isfield = false;

		Contract.require
			( (!Contract.isOff() && a_labelSet == null)
			  ? "expected a valid LabelSet object to read into"
			  : null);

		NodeList nodeList = ( (Element)a_node ).getElementsByTagName(DESCRIPTION_TAG);

		// initialize ypos with the first grid header row
		// This is a workaround because
		// we need absolute positions for
		// grid headers when the labels
		// are located above the grid
		// separator.
		ypos = a_firstGridHeaderRow;

		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Element descriptionNode = (Element)nodeList.item(i);
			if (descriptionNode.hasAttribute(XPOS_ATTR)) {
				String xposValue = descriptionNode.getAttribute(XPOS_ATTR).trim();
				xStartPos = (xStartPos != 0) ? Math.min(xStartPos, Integer.parseInt(xposValue)) :
											   Integer.parseInt(xposValue);
			}
		}

		for (int i = 0; i < len; i++) {
			Element descriptionNode = (Element)nodeList.item(i);
			String context = descriptionNode.getAttribute(CONTEXT_ATTR).trim();
			String label = descriptionNode.getAttribute(ID_ATTR).trim();
			label = removeShortcutKeyIndicator(label);
			if (a_processPercentSign)
			{
				label = processPercentSign(label);
			}

			if (descriptionNode.hasAttribute(YPOS_ATTR))
				yposNew = Integer.parseInt(descriptionNode.getAttribute(YPOS_ATTR).trim());

			if (descriptionNode.hasAttribute(XPOS_ATTR))
				xpos = Integer.parseInt(descriptionNode.getAttribute(XPOS_ATTR).trim());

			// On a new row, the column reference moves to just left of the edge, so the offset
			// becomes xpos - xStartPos. With edge 5 and XPOS 8, the offset is 8 - 4 - 1 = 3.
			if ((ypos != yposNew) && (xpos != 0))
				xLastPos = xStartPos - 1;
			else
				if (xLastPos == 0)
					xLastPos = xpos;

			// Length is measured from the left edge. XPOS 8, edge 5 and LENGTH 10 give 13.
			if (descriptionNode.hasAttribute(LENGTH_ATTR))
				length = (xpos - xStartPos) + Integer.parseInt(descriptionNode.getAttribute(LENGTH_ATTR).trim());
			else
				length = (xpos - xStartPos) + label.length();

			if (descriptionNode.hasAttribute(HEIGHT_ATTR)) {
				height = Integer.parseInt(descriptionNode.getAttribute(HEIGHT_ATTR).trim());
				if (height > 1) {
					int lHeight = 1;
					// Counts lines as CR count + 1, then pads with CRs until the label spans
					// HEIGHT lines. "A\rB" with HEIGHT 4 gets two more CRs.
					for (int start = label.indexOf(CR); start != -1; start = label.indexOf(CR, start), lHeight++)
						start++;
					for (int j = lHeight; j < height; j++)
						label += CR;
				}
			}
			else
				height = 1;

			if (descriptionNode.hasAttribute(IS_FIELD_ATTR)) {
				// isfield is never reset inside the loop, so alignment padding is skipped for this
				// and every later description.
				isfield = true;
				label = "<field LENGTH=" + descriptionNode.getAttribute(LENGTH_ATTR).trim() + ">" + label + "</field>";
			}

			extraSpace = 0;
			// With LENGTH 10 and a 4-character label, right alignment adds 6 columns and centering
			// adds (10 - 4) / 2 = 3.
			if (!isfield) {
				if (descriptionNode.hasAttribute(ALIGNMENT_ATTR)) {
					int alignment = Integer.parseInt(descriptionNode.getAttribute(ALIGNMENT_ATTR).trim());

					// right alignment ?
					if (alignment == RIGHT_ALIGNED)
						extraSpace = Integer.parseInt(descriptionNode.getAttribute(LENGTH_ATTR).trim()) - label.length();
					// Center alignment ?
					else if (alignment == CENTERED)
						extraSpace = (Integer.parseInt(descriptionNode.getAttribute(LENGTH_ATTR).trim()) - label.length()) / 2;
				}
			}

			// Zero means no row is known yet, so the first label gets row offset 0. A nonzero
			// a_firstGridHeaderRow makes that offset relative to the header row instead.
			if (ypos == 0) // first time
				ypos = yposNew;

			a_labelSet.addOrConcat(context, label, length, height, yposNew - ypos, xpos - xLastPos - 1 + extraSpace);
			// Holds the label's last occupied row. A label at row 3 with height 2 leaves 4, so a
			// label at row 5 gets offset 1.
			ypos = yposNew + height - 1;
			xLastPos = xStartPos + length - 1;
		}
	}

	private static final char DASH_CHAR = '-';
	private static final String DASH = "-";

	/**
	 * Inserts the extension before a "-digits" suffix: "name-2" with "_x" becomes "name_x-2". Ids
	 * without such a suffix get the extension appended.
	 */
	final static String addExtentionToSourceId
		(String a_sourceId,
		 String a_extention) {
		String fullFieldName;

		if (hasReferenceSuffix(a_sourceId)) {
			String basicFieldName = a_sourceId.substring(0, getReferenceSuffixIndex(a_sourceId));
			String referenceSuffix = a_sourceId.substring(getReferenceSuffixIndex(a_sourceId));
			fullFieldName = basicFieldName + a_extention + referenceSuffix;
		} else
			fullFieldName = a_sourceId + a_extention;

		return fullFieldName;
	}

	private static int getReferenceSuffixIndex
		(String a_sourceId) {
		// Algorithm:
		// find longest suffix that is a number
		// and preceded by DASH_CHAR
		// otherwise, return -1
		int result = -1;

		if (!a_sourceId.endsWith(DASH))
		{
			int nameIndex;

			// Walks back over trailing digits and stops on the first non-digit. That character
			// must be '-' for a suffix to count.
			for (nameIndex = a_sourceId.length() - 1; Character.isDigit(a_sourceId.charAt(nameIndex)); nameIndex--) {

			}

			if (a_sourceId.charAt(nameIndex) == DASH_CHAR)
				result = nameIndex;
		}

		return result;
	}

	private static boolean hasReferenceSuffix
		(String a_sourceId) {
		return getReferenceSuffixIndex(a_sourceId) > -1;
	}

	private static final char AMPERSAND_CHAR = '&';
	private static final char SPACE_CHAR = ' ';

	/**
	 * Drops each '&' unless a space or '%' follows it or it is the last character. "&File & Save&"
	 * becomes "File & Save&".
	 */
	private static String removeShortcutKeyIndicator(String a_string) {
		int stringLength = a_string.length();
		StringBuffer result = new StringBuffer(stringLength);

		for (int i = 0; i < stringLength; i++) {
			char aChar = a_string.charAt(i);

			if (aChar != AMPERSAND_CHAR)
				result.append(aChar);
			else
			if (i < stringLength - 1) {
				char nextChar = a_string.charAt(i+1);

				if ((nextChar == SPACE_CHAR) || (nextChar == PERCENT_SIGN_CHAR))
					result.append(aChar);
			}
			else
				result.append(aChar);
		}

		return result.toString();
	}

	private static final String SPACE = " ",
	                    EMPTY_STRING = "";

	private static final String FALSE_VALUE = "2", TRUE_VALUE = "1";

	private static final String ID_ATTR = "ID";

	private static final String BACKSLASH = "\\";	//$NON-NLS-1$
	private static final char BACKSLASH_CHAR = '\\';
	private static final String DESCRIPTION_TAG = "DESCRIPTION";	//$NON-NLS-1$
	private static final String CONTEXT_ATTR = "CONTEXT";	//$NON-NLS-1$
	private static final String LENGTH_ATTR = "LENGTH";	//$NON-NLS-1$
	private static final String XPOS_ATTR = "XPOS";	//$NON-NLS-1$
	private static final String YPOS_ATTR = "YPOS";	//$NON-NLS-1$
	private static final String IS_FIELD_ATTR = "IS_FIELD";	//$NON-NLS-1$
	private static final String HEIGHT_ATTR = "HEIGHT";	//$NON-NLS-1$
	private static final String ALIGNMENT_ATTR = "ALIGNMENT";	//$NON-NLS-1$

	private static final int RIGHT_ALIGNED = 3;
	private static final int CENTERED = 4;



	// *** From here until end, line breaks
	// *** are turned into spaces.
	// ***

	static String filterCRLF(String a_string) {
		// LF always becomes a space. When no CR touches a space, each CR becomes a space too;
		// otherwise filter rebuilds the string.
		String result = a_string.replace('\n', ' ');

		if ((result.indexOf(" \r") == -1) && (result.indexOf("\r ") == -1))
			return result.replace('\r',' ');

		return filter('\r', result);
	}

	/**
	 * Each segment before a CR is prefixed with one space in place of that CR, and the tail is
	 * appended as is. "a \rb" becomes " a b".
	 */
	private static String filter(char a_char, String a_string) {
		String result = EMPTY_STRING;

		int startindex = 0;
		int stringlength = a_string.length();
		int index = a_string.indexOf(a_char, startindex);

		while (index >= 0) {
			if (index > 0)
				result += SPACE + a_string.substring(startindex, index);

			if (index < stringlength)
				startindex = index + 1;

			index = a_string.indexOf(a_char, startindex);
			if (index < 0)
				result += a_string.substring(startindex, a_string.length());
		}

		if (EMPTY_STRING.equals(result))
			return a_string;
		else
			return result;
	}

}
