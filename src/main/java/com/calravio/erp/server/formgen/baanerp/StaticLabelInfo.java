package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFFieldAlignment;
import com.calravio.webtop.server.webtopform.WFLabel;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one label read from a session definition node, with its screen position, size, text and
 * alignment, and turns it into a webtop label.
 */
class StaticLabelInfo extends InfoObject
{

	private static final String ALIGNMENT_TAG = "ALIGNMENT";

	private static final String DESCRIPTION_CONTEXT = "description";

	private static final String LABEL_TAG = "LABEL";

	private static final String HEIGHT_TAG = "HEIGHT";

	private static final String LENGTH_OF_SPECIAL_TAG = "LENGTH_OF_SPECIAL";

	private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";

	private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";

	private static final String SPEC_LABEL = "ttadv.spec.label";

	private static final String TYPE_OF_SPECIAL_TAG = "TYPE_OF_SPECIAL";

	private int m_position_column;

	private int m_position_row;

	private int m_size_length;

	private int m_size_height;

	private String m_description;
	
	private FieldAlignmentType m_alignment = FieldAlignmentType.NONE;

	/**
	 * This method initialize the static label or "text"
	 * 
	 * @param a_sessDef
	 *            session definition
	 * @param a_node
	 *            xml node
	 */
	final void initialize(SessionDefinition a_sessDef, Node a_node)
	{
		setSessDefReference(a_sessDef);
		readOneStaticLabel(a_node);
	}

	/**
	 * This method should parse out a static label out of XML node
	 * 
	 * @param a_node
	 *            xml node
	 */
	private void readOneStaticLabel(Node a_node)
	{

		Element staticLabelElement = (Element) a_node;
		// With contracts on, the node's TYPE_OF_SPECIAL value must be the spec label type; with
		// contracts off the check always passes.
		Contract.require(Contract.isOff()
				|| SPEC_LABEL.equals(Util.getDataValueOf(staticLabelElement, TYPE_OF_SPECIAL_TAG)) ? null
				: "Type must be label");

		// Each of these four tags must hold an integer string; a missing or non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		m_position_column = Integer.parseInt(Util.getDataValueOf(staticLabelElement, COLUMN_SCREEN_POSITION_TAG));
		m_position_row = Integer.parseInt(Util.getDataValueOf(staticLabelElement, ROW_SCREEN_POSITION_TAG));
		m_size_length = Integer.parseInt(Util.getDataValueOf(staticLabelElement, LENGTH_OF_SPECIAL_TAG));
		m_size_height = Integer.parseInt(Util.getDataValueOf(staticLabelElement, HEIGHT_TAG));

		setDescription(staticLabelElement);
		
		// Alignment is read last and falls back to NONE when the tag does not carry the adjustment
		// prefix.
		setFieldAlignment (staticLabelElement);
	}

	/**
	 * This method should create a static label in webtop form
	 * 
	 * @param a_wfGroup
	 *            webtop form group
	 * @param a_formOffset
	 *            webtop form offset
	 */
	final void buildOneStaticLabel(IWFControlFactory a_wfGroup, int a_formOffset)
	{

		// Rows are shifted up by the form offset so labels sit relative to the form; for example
		// row 12 with offset 10 lands on row 2. Columns are not shifted.
		WFPosition wfPosition = new WFPosition(m_position_row - a_formOffset, m_position_column);
		WFLabel wfLabel = a_wfGroup.creaddWFLabel(getDescription(), getStatLabelSize(), wfPosition);
		wfLabel.setAlignment(getWFFieldAlignment());
	}

	/**
	 * This method return the WFFieldAlignment
	 * 
	 * @return WFFieldAligment
	 */
	final WFFieldAlignment getWFFieldAlignment()
	{
		// Maps between the two alignment enums by constant name, so both must keep the same
		// constant names for every alignment value.
		WFFieldAlignment result = (WFFieldAlignment) WFFieldAlignment.info.value(getFieldAlignment().toString());
		return result;
	}

	/**
	 * change an XML node of type text to a form label.
	 * 
	 * @param a_sessDef
	 * @param a_node
	 */
	final void textAsLabel(SessionDefinition a_sessDef, Node a_node)
	{
		setSessDefReference(a_sessDef);
		// Text nodes use X/Y and string-length tags instead of the label tags, and carry no height
		// or alignment.
		convertTextTolabel(a_node);
	}

	/**
	 * Reads position, length and text of a text node into this label.
	 * 
	 * @param a_node
	 *            text node
	 */
	private void convertTextTolabel(Node a_node)
	{
		Element textElement = (Element) a_node;

		m_position_column = Integer.parseInt(Util.getDataValueOf(textElement, "X_POSITION"));
		m_position_row = Integer.parseInt(Util.getDataValueOf(textElement, "Y_POSITION"));
		m_size_length = Integer.parseInt(Util.getDataValueOf(textElement, "STRING_LENGTH"));
		// A text node is always a single line high.
		m_size_height = 1;
		String textString = Util.getDataValueOf(textElement, "TEXT_STRING");
		// Surrounding whitespace is trimmed from the text, but percent signs are not processed as
		// they are for labels.
		setDescription(textString.trim());
	}

	/**
	 * @param a_position_column
	 *            the position_column to set
	 */
	final void setPositionColumn(int a_position_column)
	{
		m_position_column = a_position_column;
	}

	/**
	 * @param a_position_row
	 *            the position_row to set
	 */
	final void setPositionRow(int a_position_row)
	{
		m_position_row = a_position_row;
	}

	/**
	 * @param a_size_length
	 *            the size_length to set
	 */
	final void setSizeLength(int a_size_length)
	{
		m_size_length = a_size_length;
	}

	/**
	 * @param a_size_height
	 *            the size_height to set
	 */
	public void setSizeHeight(int a_size_height)
	{
		m_size_height = a_size_height;
	}

	/**
	 * @return wfSize of type labelInfo
	 */
	private WFSize getStatLabelSize()
	{
		return new WFSize(m_size_length, m_size_height);
	}

	/**
	 * Sets description from node context
	 * 
	 * @param a_labelElement
	 *            static label node
	 */
	private void setDescription(Node a_labelElement)
	{
		// The context-specific label text is read first, then its percent signs are processed
		// before storing.
		m_description = Util.processPercentSign(Util.readLabelWithContext(a_labelElement, LABEL_TAG, DESCRIPTION_CONTEXT));
	}

	/**
	 * sets the labeldescription to the given value
	 * 
	 * @param a_description
	 *            to be set
	 */
	private void setDescription(String a_description)
	{
		m_description = a_description;
	}

	/**
	 * Return the description of the current Labelinfo
	 * 
	 * @return String
	 */
	final String getDescription()
	{
		return m_description;
	}

	/** Sets FieldAlignment for this field.
	 * 
	 * @param a_domainElement The domain element containing the field alignment
	 *     tag.
	 */
	private void setFieldAlignment(Element a_domainElement)
	{
		String fieldalignment = Util.getDataValueOf(a_domainElement, ALIGNMENT_TAG);	
		// Only values with the adjustment prefix are looked up; any other value, including an
		// empty one, gives NONE.
		if (fieldalignment.startsWith("ttadv.adju.")) 
		{
			m_alignment = (FieldAlignmentType)FieldAlignmentType.info.baanValue(fieldalignment);
		}
		else
		{
			m_alignment = FieldAlignmentType.NONE;
		}
	}
	
	/** the fieldalignment for this field
	 * 
	 * @param aFieldAlignmentType fieldalignment
	 */
	final void setFieldAlignment(FieldAlignmentType aFieldAlignmentType)
	{
		m_alignment = aFieldAlignmentType;
	}
		
	/** Returns FieldAlignment for this field.
	 * 
	 * @return FieldAlignment for this field.
	 */
	final FieldAlignmentType getFieldAlignment()
	{
		return m_alignment;
	}
}
