package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.AMPMFormatType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFDataType;
import com.calravio.webtop.server.webtopform.WFDate;
import com.calravio.webtop.server.webtopform.WFDouble;
import com.calravio.webtop.server.webtopform.WFEnumerate;
import com.calravio.webtop.server.webtopform.WFFloat;
import com.calravio.webtop.server.webtopform.WFInteger;
import com.calravio.webtop.server.webtopform.WFLong;
import com.calravio.webtop.server.webtopform.WFString;
import com.calravio.webtop.server.webtopform.WFText;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used for acquiring domain information from a Document Object
 * (w3c) and keeping the resulting domain constraints.
 */
class BaanDomainInfo
{
	private static final String DATE_IDENTIFIER =
			"D"; //$NON-NLS-1$
	private static final String UNICODE_TIME_IDENTIFIER =
			"U"; //$NON-NLS-1$
	private static final String UNICODE_DATE_IDENTIFIER =
			"u"; //$NON-NLS-1$

	private static final String EMPTY_STRING =
			""; //$NON-NLS-1$
	private static final String DIGITS_AFTER_TAG =
			"NUMBER_OF_DIGITS_AFTER"; //$NON-NLS-1$
	private static final String PERCENTSIGN =
			"%"; //$NON-NLS-1$
	private static final String LENGTH_ATTR =
			"LENGTH"; //$NON-NLS-1$

	private static final String ALIGNMENT_DATA_HEADER =
			"ttadv.adju."; //$NON-NLS-1$

	private static final String ALIGNMENT_TAG =
			"ALIGNMENT"; //$NON-NLS-1$
	private static final String LOWER =
			"lower"; //$NON-NLS-1$
	private static final String UPPER =
			"upper"; //$NON-NLS-1$
	private static final String CONVERSION_TAG =
			"CONVERSION"; //$NON-NLS-1$
	private static final String DATA_TYPE_TAG =
			"DATA_TYPE"; //$NON-NLS-1$

	private static final String DOMAIN_CODE_TAG =
			"DOMAIN_CODE"; //$NON-NLS-1$
	private static final String DISPLAY_LENGTH_OF_ENUM_TAG =
			"DISPLAY_LENGTH_OF_ENUM"; //$NON-NLS-1$

	private static final String DIGITS_BEFORE_TAG =
			"NUMBER_OF_DIGITS_BEFORE"; //$NON-NLS-1$
	private static final String DISPLAY_FORMAT_TAG =
			"DISPLAY_FORMAT"; //$NON-NLS-1$
	private static final String ID_ATTR =
			"ID"; //$NON-NLS-1$
	private static final String DESCRIPTION_TAG =
			"DESCRIPTION"; //$NON-NLS-1$
	private static final String CONSTANT_ATTR =
			"CONSTANT"; //$NON-NLS-1$

	private static final String ENUM_TAG =
			"ENUM"; //$NON-NLS-1$
	private static final String MAX_LENGTH_ATTR =
			"MAX_LENGTH"; //$NON-NLS-1$
	private static final String ENUMERATE_TAG =
			"ENUMERATE"; //$NON-NLS-1$
	private static final String STRING_LENGTH_TAG =
			"STRING_LENGTH"; //$NON-NLS-1$

	private static final String ELEMENT_ERROR =
			"Invalid element passed to this method"; //$NON-NLS-1$

	private static final String DOMAIN_TAG =
			"DOMAIN"; //$NON-NLS-1$

	private static final String AMPM =
			"AMPM"; //$NON-NLS-1$
	private static final String SECONDS =
			"SECONDS"; //$NON-NLS-1$

	private static final int DISPLAY_DATE = 0x01;
	private static final int DISPLAY_TIME = 0x02;

    final DomainType _domainType;
	private String m_domainName;

	/**
	 * @stereotype moped-enumerated-type
	 */
	public static class TimeFormatType extends BaanEnumeratedType
	{
		static final TimeFormatType SHORT     = new TimeFormatType( "no" );
		static final TimeFormatType LONG      = new TimeFormatType( "yes" );
		static final TimeFormatType UNDEFINED = new TimeFormatType( "undefined" );

		public TimeFormatType( String a_contantName )
		{
			super( a_contantName );
		}

		static final BaanEnumeratedType.BaanInfo info = new BaanEnumeratedType.BaanInfo(TimeFormatType.class, "ttyeno");    //$NON-NLS-1$
	}

	private String m_domainCase = EMPTY_STRING;
	private int m_length = 0;
	private int m_displayLength = 0;
	private int m_displayHeight = 1;
	private int m_maxInputLength = 0;
	private int m_lengthBefore = 0;
	private int m_lengthAfter = 0;
	private List<Integer> m_enumValues;
	private List<String> m_enumLabels;
	private List<String> m_enumTypes;
	private boolean m_enumWithBlankOption;
	private int m_dateTimeDisplay = 0;
	private int m_dateLength = 0;
	private int m_timeLength = 0;
	private boolean m_orderIsDateTime = true;
	private AMPMFormatType m_ampmFormatType = null;
	private Element m_domainElement;
	private FieldAlignmentType m_fieldAlignment = FieldAlignmentType.NONE;
	private boolean m_isNumeric;
	
	/**
	 * @link aggregation
	 * @associates <{TimeFormatType}
	 */
	private TimeFormatType m_timeFormat;

	/**
	 * Constructor where the domain information is read into the class on calling
	 * of the constructor.
	 *
	 * @param a_domainElement
	 *            the Element contains the domain node of the XML code
	 */
	BaanDomainInfo( Element a_domainElement ) throws FormParseException
	{
        m_domainElement = a_domainElement;
        // Field with no domain specified
		if ( a_domainElement.hasChildNodes() )
		{
			setDomainName( a_domainElement );
			String domainType = Util.getDataValueOf( a_domainElement, DATA_TYPE_TAG );
			// The type has to be resolved before readBaanDomainInfo runs, because it selects which
			// length rules apply.
			_domainType = (DomainType) DomainType.info.baanValue( domainType );
			setDomainCase( a_domainElement );
			setFieldAlignment(a_domainElement);
			readBaanDomainInfo( a_domainElement );
		}
		else
			_domainType = DomainType.DT_NODATA;
	}

	/**
	 * This is a private method, called by the constructor
	 * BaanDomainInfo(Element) in order to read the information saved in
	 * the domain file.
	 *
	 * @param a_domainElement
	 *            the Element contains the domain node of the XML code
	 */
	private void readBaanDomainInfo( Element a_domainElement ) throws FormParseException
	{
		Contract.require( !Contract.isOff()
				&& !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );

		if ( DomainType.DT_STRING.equals( _domainType ) || DomainType.DT_STRING_MB.equals( _domainType ))
		{
			m_isNumeric = false;
			setLength( a_domainElement, STRING_LENGTH_TAG );
			setDisplayLength( a_domainElement, STRING_LENGTH_TAG );
			setMaxInputLength( a_domainElement, STRING_LENGTH_TAG );
		}
		else if ( DomainType.DT_ENUMERATED.equals( _domainType ) || DomainType.DT_SET.equals( _domainType ) )
		{
			m_isNumeric = false;

			// The ENUMERATE element is a sibling of the domain element under the same parent and
			// not a child of it. When it is absent, the enum lists stay null and the lengths stay
			// 0.
			Element enumElement = (Element) Util.getChildNode( a_domainElement
					.getParentNode(), ENUMERATE_TAG );

			if ( enumElement != null )
			{
				// MAX_LENGTH must be a parseable integer. It sets the length, the display length
				// and the input limit alike, because an enumeration is shown by its longest label.
				int maxLength = Integer.parseInt( enumElement
						.getAttribute( MAX_LENGTH_ATTR ) );
				setDisplayLength( maxLength );
				setLength( maxLength );
				setMaxInputLength( maxLength );

				NodeList enumValueList = enumElement
						.getElementsByTagName( ENUM_TAG );
				int length = enumValueList.getLength();
				for ( int i = 0; i < length; i++ )
				{
					Element enumValue = (Element) enumValueList.item( i );
					int enumIndex = Integer.parseInt( enumValue
							.getAttribute( CONSTANT_ATTR ) );
					Element description = (Element) Util.getChildNode(
							enumValue, DESCRIPTION_TAG );
					// Each ENUM element must have a DESCRIPTION child, otherwise a
					// NullPointerException follows. Duplicate CONSTANT values abort parsing
					// through addEnumerationValue.
					String enumText = description.getAttribute( ID_ATTR );
					addEnumerationValue( enumIndex, enumText );
				}
			}
		}
		else if ( DomainType.DT_DOUBLE64.equals( _domainType ) || DomainType.DT_FLOAT32.equals( _domainType ) )
		{
			m_isNumeric = true;
			setLengthBefore( a_domainElement );
			setLengthAfter( a_domainElement );
			// The length is the sum of the digits before and after the separator and excludes the
			// separator itself; e.g. 5 before and 2 after give 7.
			setLength( getLengthAfter() + getLengthBefore() );
			// The input limit counts one extra position for the decimal separator only when there
			// are digits after it; e.g. 5 before and 2 after give 5 + 3 = 8, while 5 before and 0
			// after give 5.
			setMaxInputLength( getLengthBefore()
								+ (getLengthAfter() == 0? 0: getLengthAfter() + 1) );

			Element displayFormatElement = (Element)Util.getChildNode(
              a_domainElement, DISPLAY_FORMAT_TAG );

            int length = getLengthOfDisplayFormat( displayFormatElement );
            // A positive length from the display format overrides both the display length and the
            // input limit computed above, so the domain digit counts only apply when the format
            // yields 0.
            if ( length > 0 )
            {
                setDisplayLength( length );
                setMaxInputLength( length );
            }
            else
            {
                // Without a display format the display width is three quarters of the total digit
                // count once that count exceeds 4, truncated toward zero; e.g. 7 digits before and
                // 3 after give a length of 10 and a display length of 7, while 4 digits stay 4.
                // The input limit is then the length plus 2, here 12.
                setDisplayLength( (getLength() > 4) ? (int) (getLength() * 0.75) : getLength() );
                setMaxInputLength( getLength() + 2 );
            }
		}
		else if ( DomainType.DT_UBYTE8.equals( _domainType ) || DomainType.DT_INTEGER16.equals( _domainType ) ||
				    DomainType.DT_LONG32.equals( _domainType ) || DomainType.DT_TEXT.equals( _domainType ) )
		{
			// DT_TEXT shares the integer length rules but is the only type in this branch that is
			// not numeric.
			m_isNumeric = !DomainType.DT_TEXT.equals(_domainType);
            setLengthBefore( a_domainElement );
            setLength( a_domainElement, DIGITS_BEFORE_TAG );
            setMaxInputLength( a_domainElement, DIGITS_BEFORE_TAG );

            Element displayFormatElement = (Element)Util.getChildNode(
              a_domainElement, DISPLAY_FORMAT_TAG );

            int length = getLengthOfDisplayFormat( displayFormatElement );
            if ( length > 0 )
            {
                setDisplayLength( length );
            }
            else
            {
                setDisplayLength( getLength() );
            }
		}
		else if ( DomainType.DT_DATE.equals( _domainType )
					|| DomainType.DT_UTCDATE.equals( _domainType))
		{
			m_isNumeric = false;
			Element displayFormatElement = (Element)Util.getChildNode( a_domainElement, DISPLAY_FORMAT_TAG );
			//If DISPLAY_FORMAT is not present, then throw an error.
			if( !displayFormatElement.hasChildNodes() )
			{
				throw  new FormParseException(
					"Field \"" + getFieldname() +
					"\" has been set to use the format specifier according to domain, "
					+"but no format specifier is present.\nPlease check Display Format properties of related field."  );
			}

			// The display length must be set before the format is applied, since it becomes the
			// date or time length when only one part is shown.
			setDisplayLength( a_domainElement, DISPLAY_LENGTH_OF_ENUM_TAG );
			setDisplayFormat( displayFormatElement, getDisplayLength() );
		}
	}

	/**
	 * This is a private method, called by the constructor BaanDomainInfo( Element )
	 * in order to set the domain name.
	 *
	 * @param a_domainElement
	 *            the Element contains the domain node of the XML code
	 */
	private void setDomainName( Element a_domainElement )
	{
		Contract.require( !Contract.isOff() && !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );
		m_domainName = Util.getNodeDataValue( Util
				.getChildNode( a_domainElement, DOMAIN_CODE_TAG ) );
	}

	final String getDomainName()
	{
		return m_domainName;
	}

	/**
	 * Returns the <code>WFDataType</code> object generated for this
	 * object's domain. for example, this method would produce for the
	 * "DT_UBYTE8" domain type a WFByte instance representing
	 * the contents of the domain.
	 *
	 * @return The <code>WFDataType</code> object cerated for this object's
	 *         domain whose contents is populated through this object's
	 *         domain constraint. If this object has an unknown domain, <code>
	 *         null</code> is returned.
	 */
	final WFDataType getWFDataType()
	{
		WFDataType result = null;

		if ( DomainType.DT_STRING.equals( _domainType ) || DomainType.DT_STRING_MB.equals(_domainType) )
		{
			WFString wfString = new WFString( getLength() );
			wfString.setCase( getDomainCase() );
			if (DomainType.DT_STRING_MB.equals(_domainType))
			{
				wfString.setCharacterType(WFString.CharType.MULTIBYTE);
			}
			result = wfString;
		}
		else if ( DomainType.DT_ENUMERATED.equals( _domainType )
				|| DomainType.DT_SET.equals( _domainType ) )
		{
			WFEnumerate wfEnumerate = null;
			if ( isEnumWithBlankOption() )
			{
				wfEnumerate = new WFEnumerate( new WFInteger(), WFEnumerate.Option.HAS_BLANK_OPTION );
			}
			else
			{
				wfEnumerate = new WFEnumerate( new WFInteger(), WFEnumerate.Option.NO_BLANK_OPTION );
			}

			if ( hasEnumerationValues() )
			{
				int size = getEnumerationValues().size();
				for ( int i = 0; i < size; i++ )
				{
					Integer enumValueValue = getEnumerationValues()
							.get( i );
					String enumValueDescription = getEnumerationLabels()
							.get( i );
					// Types are indexed in parallel with values, so they are only present once
					// setEnumType has padded the list to the full value count.
					if ( hasEnumerationTypes() )
					{
						String enumType = getEnumerationTypes().get( i );
						wfEnumerate.creaddWFEnumValue( enumValueValue
								.toString(), enumValueDescription, enumType );
					}
					else
					{
						wfEnumerate.creaddWFEnumValue( enumValueValue.toString(),
								enumValueDescription );
					}
				}
			}

			if ( DomainType.DT_SET.equals( _domainType ) )
			{
				wfEnumerate.setMultiSelect( true );
			}

			result = wfEnumerate;
		}
		else if ( DomainType.DT_UBYTE8.equals( _domainType ) )
		{
			result = new WFByte();
		}
		else if ( DomainType.DT_INTEGER16.equals( _domainType ) )
		{
			result = new WFInteger();
		}
		else if ( DomainType.DT_LONG32.equals( _domainType ) )
		{
			result = new WFLong();
		}
		else if ( DomainType.DT_FLOAT32.equals( _domainType ) )
		{
			result = new WFFloat();
		}
		else if ( DomainType.DT_DOUBLE64.equals( _domainType ) )
		{
			result = new WFDouble();
		}
		else if ( DomainType.DT_UTCDATE.equals( _domainType ) )
		{
			WFDate wfDate = new WFDate(WFDate.Type.UTC);
			result = wfDate;
		}
		else if ( DomainType.DT_DATE.equals( _domainType ) )
		{
			result = new WFDate(WFDate.Type.NO_UTC);
		}
		else if ( DomainType.DT_TEXT.equals( _domainType ) )
		{
			// The text capacity is the line length multiplied by the display height; e.g. 40
			// characters by 3 lines gives 120.
			result = new WFText(getLength() * getDisplayHeight());
		}
		else if ( DomainType.DT_SET.equals( _domainType ) ||
					DomainType.DT_NODATA.equals( _domainType ) )
		{
			result = null;
		}

		return result;
	}

	private boolean hasEnumerationValues()
	{
		return getEnumerationValues() != null;
	}

	/**
	 * This is a private method, called by the constructor BaanDomainInfo( Element )
	 * in order to set the domain case.
	 *
	 * @param a_domainElement the Element contains the domain node of the XML code
	 */
	private void setDomainCase( Element a_domainElement )
	{
		Contract.require( !Contract.isOff() && !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );

		String domainCase = Util.getDataValueOf( a_domainElement, CONVERSION_TAG );

		// Only a conversion ending in "upper" or "lower" sets a case; anything else leaves the
		// empty string.
		if ( domainCase != null )
		{
			if ( domainCase.endsWith( UPPER ) )
			{
				m_domainCase = UPPER;
			}
			else if ( domainCase.endsWith( LOWER ) )
			{
				m_domainCase = LOWER;
			}
		}
	}

	final String getDomainCase()
	{
		return m_domainCase;
	}

	/**
	 * This is a private method, called by the constructor BaanDomainInfo( Element )
	 * in order to set the fieldAlignment.
	 *
	 * @param a_domainElement the Element contains the domain node of the XML code
	 */
	private void setFieldAlignment( Element a_domainElement )
	{
        String fieldalignment = Util.getDataValueOf( a_domainElement, ALIGNMENT_TAG );

        // Only values that carry the alignment prefix are looked up; anything else, or an unknown
        // value, keeps NONE. A null from getDataValueOf would throw here.
        if( fieldalignment.startsWith( ALIGNMENT_DATA_HEADER ))
        {
            FieldAlignmentType fieldAlignmentType =
                    (FieldAlignmentType)FieldAlignmentType.info.baanValue(fieldalignment);
            if(fieldAlignmentType != null)
                m_fieldAlignment = fieldAlignmentType;
        }
	}

	final void setFieldAlignment( FieldAlignmentType a_fieldAlignmentType )
	{
		m_fieldAlignment = a_fieldAlignmentType;
	}

	final FieldAlignmentType getFieldAlignment()
	{
		return m_fieldAlignment;
	}

	private void setLength( Element a_domainElement, String a_tagName )
	{

		Contract.require( !Contract.isOff() && !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );
		m_length = Integer.parseInt( Util.getDataValueOf( a_domainElement, a_tagName ) );
	}

	private void setLength( int a_length )
	{
		m_length = a_length;
	}

	/**
	 * Returns the field length.
	 *
	 * @return the length of the field which is either
	 *            the length specified in the a_domainElement XML.
	 *         or the length from the DISPLAY FORMAT tag.
	 */
	final int getLength()
	{
		// A length of 0 means none was read from the domain, so the display length is used in its
		// place.
		if ( m_length != 0 )
			return m_length;
		else
			return m_displayLength;
	}

    final int getLengthOfDisplayFormat( Element a_displayFormatElement )
	{
		Contract.require( !Contract.isOff() && !DISPLAY_FORMAT_TAG.equals( a_displayFormatElement.getTagName() ) ? ELEMENT_ERROR : null );
		int result = 0;
		String length = a_displayFormatElement.getAttribute( LENGTH_ATTR );

		// A non-empty LENGTH attribute takes precedence over the format text and must parse as an
		// integer, otherwise NumberFormatException propagates. If there is neither an attribute
		// nor text, the result is 0, which callers treat as "no display format length".
		if ( StringUtil.notEmpty(length) )
		{
			result = Integer.parseInt( length );
		}
		else
		{
			Node firstChild = a_displayFormatElement.getFirstChild();
			if ( firstChild != null )
			{
				String format = firstChild.getNodeValue().trim();

				if ( StringUtil.notEmpty(format) )
				{
					if ( format.startsWith( PERCENTSIGN ) )
					{
						int formatLength = format.length();
						String lengthFromFormat = EMPTY_STRING;

						// Only the digits that directly follow the leading percent sign are read,
						// and scanning stops at the first non-digit. The result is that number
						// plus one, so "%8.2f" yields 9 and "%12d" yields 13; a format with no
						// digit after the sign yields 0.
						for ( int i = 1; i < formatLength; i++ )
						{
							if ( Character.isDigit( format.charAt( i ) ) )
							{
								lengthFromFormat += format.charAt( i );
								result = Integer.parseInt( lengthFromFormat ) + 1;
							}
							else
								break;
						}
					}
					else
					{
						// A format without a leading percent sign is taken as a picture whose
						// character count is the length, less one when it holds a 'V' anywhere;
						// e.g. "ZZZ9V99" gives 6. Only one 'V' is subtracted, however many appear.
						result = format.length();
						if ( format.indexOf( 'V' ) >= 0 )
							result--;
					}
				}
			}
		}
		return result;
	}

	final void setDisplayLength( Element a_domainElement, String a_tagName )
	{
		String displayLength = Util.getDataValueOf( a_domainElement, a_tagName );

		// A missing or non-numeric value leaves the previous display length unchanged instead of
		// failing.
		if ( displayLength != null )
		{
			try
			{
				m_displayLength = Integer.parseInt( displayLength );
			}
			catch ( NumberFormatException e )
			{
			}
		}
	}

	final void setDisplayLength( int a_length )
	{
		m_displayLength = a_length;
	}

	/**
	 * Returns the field length determined from the saved domain.
	 *
	 * @return the field length determined from the saved domain. This
	 *            length may conform to the physical field.
	 */
	final int getDisplayLength()
	{
		return m_displayLength;
	}

	final void setMaxInputLength( Element a_domainElement, String a_tagName )
	{
		m_maxInputLength = Integer.parseInt( Util.getDataValueOf( a_domainElement, a_tagName ) );
	}

	final void setMaxInputLength( int a_maxInputLength )
	{
		m_maxInputLength = a_maxInputLength;
	}

	final int getMaxInputLength()
	{
		return m_maxInputLength;
	}

	private void setLengthBefore( Element a_domainElement )
	{
		Contract.require( !Contract.isOff() && !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );
		m_lengthBefore = Integer.parseInt( Util.getDataValueOf( a_domainElement, DIGITS_BEFORE_TAG ) );
	}

	final int getLengthBefore()
	{
		return m_lengthBefore;
	}

	private void setLengthAfter( Element a_domainElement )
	{
		Contract.require( !Contract.isOff() && !DOMAIN_TAG.equals( a_domainElement.getTagName() ) ? ELEMENT_ERROR : null );
		m_lengthAfter = Integer.parseInt( Util.getDataValueOf( a_domainElement, DIGITS_AFTER_TAG ) );
	}

	final int getLengthAfter()
	{
		return m_lengthAfter;
	}

	final private void addEnumerationValue(int a_number, String a_label) throws FormParseException
	{
		if (m_enumValues == null)
		{
			m_enumValues = new ArrayList<Integer>();
		}
		if (m_enumLabels == null)
		{
		    m_enumLabels = new ArrayList<String>();
		}

		int pos = 0;
		int numberOfValues = numberOfEnumerationValues();
		// The values are kept sorted ascending, and the labels stay at the same index as their
		// values, so the new entry goes after every existing value that is less than or equal to
		// it; e.g. inserting 3 into [1, 2, 5] gives position 2.
		while (pos < numberOfValues && getEnumerationValue(pos) <= a_number)
		{
		    pos++;
		}

		Integer value = new Integer(a_number);
		// The duplicate check runs after the position search but before anything is inserted, so a
		// rejected value leaves both lists unchanged.
		if (m_enumValues.contains(value))
		{
			throw new FormParseException("Duplicate enumvalues not allowed");
		}

		// Values and labels must always be inserted together at the same position; getWFDataType
		// pairs them by index.
		m_enumValues.add(pos, value);
		m_enumLabels.add(pos, a_label);
	}

	final void setEnumType( String a_type, int an_enumValue ) throws FormParseException
	{
		//Ensure our list of enumeration types is properly initialised
		if ( m_enumTypes == null )
		{
			// The type list is created lazily at the size of the value list and padded with empty
			// strings, so it can be indexed in parallel with the values. It therefore must not be
			// created before all enumeration values have been added.
			m_enumTypes = new ArrayList<String>( m_enumValues.size() );
			int listSize = m_enumValues.size();
			for ( int i = 0; i < listSize; i++ )
				m_enumTypes.add( EMPTY_STRING );
		}

		int index = m_enumValues.indexOf( new Integer( an_enumValue ));

		//Throw an exception for duplication of enum types.
		if ( m_enumTypes.contains( a_type ) )
		{
			throw new FormParseException("Failed to generate form - duplicate enum type");
		}

		// The index is -1 when the given enum value is not in the list, and the set call then
		// throws IndexOutOfBoundsException.
		m_enumTypes.set( index, a_type );
	}

	final List<Integer> getEnumerationValues()
	{
		return m_enumValues;
	}

	final List<String> getEnumerationLabels()
	{
		return m_enumLabels;
	}

	private List<String> getEnumerationTypes()
	{
		return m_enumTypes;
	}

	private boolean hasEnumerationTypes()
	{
		return getEnumerationTypes() != null;
	}

	private int numberOfEnumerationValues()
	{
		return m_enumValues.size();
	}

	private int getEnumerationValue( int a_pos )
	{
		return m_enumValues.get( a_pos ).intValue();
	}

	final void setDisplayFormat( Element a_displayFormatElement, int a_displayLength ) throws FormParseException
	{
		// The flags are reset first so that repeated calls do not accumulate date or time bits
		// from an earlier format.
		clearDateTimeDisplay();

		// extract format specifier, exception if not exists
		String displayFormat = a_displayFormatElement.getFirstChild().getNodeValue().trim();
		if ( StringUtil.isEmpty(displayFormat) )
		{
			throw new FormParseException(
				"Field \"" + getFieldname() +
				"\" with a domain of Date or UTCDate does not have a format specifier (neither according to domain nor custom-defined).\n" +
				"Please check Display Format properties of related field."  );
		}

			// if the large letter U does not appear, then only ONE filed on the screen
		if ( (displayFormat.indexOf( UNICODE_DATE_IDENTIFIER ) >= 0 )
			|| ( displayFormat.indexOf( DATE_IDENTIFIER ) >= 0 ))
		{
			addDateDisplay();
		}
		if ( displayFormat.indexOf( UNICODE_TIME_IDENTIFIER ) >= 0 )
			addTimeDisplay();
		String formatLength = a_displayFormatElement.getAttribute(LENGTH_ATTR);
		if (StringUtil.notEmpty(formatLength))
		{
			// The order is only re-derived when a LENGTH attribute exists, because that attribute
			// is the "date,time" or "time,date" pair that setDateLength and setTimeLength split at
			// the comma. Only the unicode date and time identifiers are compared here; the plain
			// date identifier is not.
			m_orderIsDateTime =
				(displayFormat.indexOf(UNICODE_DATE_IDENTIFIER)
					< displayFormat.indexOf(UNICODE_TIME_IDENTIFIER));
		}
		// This must run after the date and time flags and the order have been set above, because
		// it chooses which lengths to read from those flags.
		setUTCDateDisplayLength( a_displayFormatElement, a_displayLength );

		setAMPMFormat( a_displayFormatElement );
		setTimeFormat( a_displayFormatElement );
	}

	/**
	 * Returns a boolean value to determine if the UTCDateTime field has
	 * date and time format specified.
	 *
	 * @return a value of <code>true</code> if the UTCDateTime object has both
	 * date format and time format specified.
	 */
	final boolean bothDateAndTime()
	{
		return hasDateDisplay() && hasTimeDisplay();
	}

	final void addDateDisplay()
	{
		Contract.require( !Contract.isOff() &&
				!DomainType.DT_DATE.equals( _domainType ) &&
				!DomainType.DT_UTCDATE.equals( _domainType )
				? "Only a domain of type Date or UTCDateTime " +
				"have its DateDisplay set" : null );
		// Bit 1 marks the date part and bit 2 the time part; both can be set at the same time.
		m_dateTimeDisplay |= 1;
	}

	final boolean hasDateDisplay()
	{
		return (m_dateTimeDisplay & 1) == 1;
	}

	final void addTimeDisplay()
	{
		Contract.require( !Contract.isOff() &&
				!DomainType.DT_DATE.equals( _domainType ) &&
				!DomainType.DT_UTCDATE.equals( _domainType )
				? "Only a domain of type Date or UTCDateTime " +
				"have its DateDisplay set" : null );
		m_dateTimeDisplay |= 2;
	}

	final boolean hasTimeDisplay()
	{
		return (m_dateTimeDisplay & 2) == 2;
	}

	private void clearDateTimeDisplay()
	{
		m_dateTimeDisplay = 0;
	}

	private void setDateLength( int a_number )
	{
		m_dateLength = a_number;
	}

	private void setDateLength( Element a_displayFormatElement )
	{
		String formatLength = a_displayFormatElement.getAttribute(LENGTH_ATTR);

		if ( formatLength == null || formatLength.equals(EMPTY_STRING) )
			return;

		// The LENGTH attribute must contain a comma here, otherwise indexOf returns -1 and
		// substring throws. The first number belongs to the date when the order is date-then-time,
		// and to the time otherwise; e.g. "10,8" with date first gives a date length of 10.
		if ( orderIsDateTime() )
			m_dateLength = Integer.parseInt( formatLength.substring( 0, formatLength.indexOf(',') ));
		else
			m_dateLength = Integer.parseInt( formatLength.substring( formatLength.indexOf(',') + 1 ));
	}


	final int getDateLength()
	{
		return m_dateLength;
	}

	private void setTimeLength( int a_number )
	{
		m_timeLength = a_number;
	}

	private void setTimeLength( Element a_displayFormatElement )
	{
		String formatLength = a_displayFormatElement.getAttribute(LENGTH_ATTR);

		if ( StringUtil.notEmpty(formatLength) )
		{
			if ( orderIsDateTime() )
				m_timeLength = Integer.parseInt( formatLength.substring( formatLength.indexOf(',') + 1 ));
			else
				m_timeLength = Integer.parseInt( formatLength.substring( 0, formatLength.indexOf(',') ));
		}
	}

	final int getTimeLength()
	{
		return m_timeLength;
	}

	final boolean orderIsDateTime()
	{
		return m_orderIsDateTime;
	}

	private void setUTCDateDisplayLength( Element a_displayFormatElement,
						int a_overallLength )
	{
		// When only one part is shown, the whole display length goes to that part. When both are
		// shown, the lengths come from the comma-separated LENGTH attribute, and if that attribute
		// is empty both keep their earlier values.
		if ( bothDateAndTime() )
		{
			setDateLength( a_displayFormatElement );
			setTimeLength( a_displayFormatElement );
		}		
		else if ( hasDateDisplay() )
			setDateLength( a_overallLength );		
		else if ( hasTimeDisplay() )
			setTimeLength( a_overallLength );		
	}
	
	private String getFieldname()
	{
		// The field name is the trimmed text of the first child of the domain element's parent, so
		// that first child must be a text node.
		return m_domainElement.getParentNode().getFirstChild().getNodeValue().trim();
	}

	/**
	 * This is a private method, called by setDisplayFormat( Element, int )
	 *  in order to extract AMPM display
	 *
	 * @param a_displayElement the Element contains the DISPLAY FORMAT node of the XML code
	 */
	private void setAMPMFormat( Element a_displayElement )
	{
		m_ampmFormatType = AMPMFormatType.NO; // set default value
		String formatType = a_displayElement.getAttribute(AMPM);
		if (StringUtil.notEmpty(formatType))
		{
			m_ampmFormatType = AMPMFormatType.parse( formatType );
		}
	}

	/**
	 * returns the AMPM format type
	 * @return the AMPM format type
	 */
	protected AMPMFormatType getAMPMFormat() {
		return m_ampmFormatType;
	}

	/**
	 * This is a private method, called by setDisplayFormat( Element, int )
	 *  in order to extract time display format "short or long"
	 *
	 * @param a_displayElement the Element contains the DISPLAY FORMAT node of the XML code
	 */
	private void setTimeFormat( Element a_displayElement )
	{
		m_timeFormat = TimeFormatType.UNDEFINED; // set default value
		String seconds = a_displayElement.getAttribute( SECONDS );
		if ( StringUtil.notEmpty(seconds) )
		{
			TimeFormatType timeFormat = (TimeFormatType)
					TimeFormatType.info.baanValue( seconds );
			if ( timeFormat != null )
			{
				m_timeFormat = timeFormat;
			}
		}
	}

	/**
	 * method returns whether a long time format was specified
	 * @return <code>true</code> if long format was specified,
	 * <code>false</code> otherwise
	 */
	public boolean hasLongTimeFormat()
	{
		if ( !TimeFormatType.UNDEFINED.equals( m_timeFormat ) )
		{
			return (TimeFormatType.LONG.equals( m_timeFormat ));
		}
		else
		{
			// resort to Baan field length
			return (m_timeLength >= 8);
		}
	}

	final boolean isEnumWithBlankOption()
	{
		return m_enumWithBlankOption;
	}

	final void setEnumWithBlankOption( boolean a_enumWithBlankOption )
	{
		m_enumWithBlankOption = a_enumWithBlankOption;
	}

	/**
	 * used for setting the display height of a text multi-line field
	 * @param a_height the display height
	 */
	final void setDisplayHeight( int a_height )
	{
		m_displayHeight = a_height;
	}

	/**
	 * getter method to return the dispay height (for multi line text fields)
	 * @return the height of the display field
	 */
	final int getDisplayHeight()
	{
		return m_displayHeight;
	}

    boolean isNumeric()
    {
        return m_isNumeric;
    }
}
