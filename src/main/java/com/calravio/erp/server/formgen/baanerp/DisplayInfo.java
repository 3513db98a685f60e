/*
 * Builds the display sizing for one form field. The superclass reads the domain element found
 * under FIELD_NAME/DOMAIN, and the field's own settings then replace domain values wherever the
 * field is not linked to its domain. The constructor reads the three link flags from the field
 * element before calling adjustToFieldDomainInfo, because that method branches on those flags and
 * on the inherited domain type. Domain types that adjustToFieldDomainInfo does not handle keep the
 * domain's values unchanged.
 */
package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DisplayInfo extends BaanDomainInfo {

	private static final String FIELD_NAME_TAG = "FIELD_NAME";
	private static final String DOMAIN_TAG = "DOMAIN";
	/**
	 * Path from the field element down to its domain element, which is passed to the superclass
	 * constructor.
	 */
	private static final String[] FIELD_NAME_DOMAIN_PATH = { FIELD_NAME_TAG, DOMAIN_TAG };
    
    private static final String LINK_INPUT_LENGTH_DIGITS_TAG = "LINK_INPUT_LENGTH_DIGITS";
    private static final String LINK_DISPLAY_LENGTH_DIGITS_TAG = "LINK_DISPLAY_LENGTH_DIGITS";
    private static final String DISPLAY_FORMAT_LINKED_TAG = "DISPLAY_FORMAT_LINKED";
    private static final String INPUT_LENGTH_DIGITS_TAG = "INPUT_LENGTH_DIGITS";
    private static final String DISPLAY_LENGTH_DIGITS_TAG = "DISPLAY_LENGTH_DIGITS";
    private static final String DISPLAY_FORMAT_TAG = "DISPLAY_FORMAT";
    
	/**
	 * Link flags: true keeps the domain's display format, display length or maximum input length,
	 * and false lets the field's own value replace it.
	 */
	private boolean m_displayFormatLinkedToDomain;
	private boolean m_linkDisplayLengthDigitsToDomain;
    private boolean m_linkMaxInputLengthToDomain;

	DisplayInfo(Element a_fieldElement) throws FormParseException {
		super((Element)Util.descendTag(a_fieldElement, FIELD_NAME_DOMAIN_PATH));
        setLinkDisplayLengthDigitsToDomain(a_fieldElement);
        setDisplayFormatLinkedToDomain(a_fieldElement);
        setLinkMaxInputLengthToDomain(a_fieldElement);
		adjustToFieldDomainInfo(a_fieldElement);
		}


	private void adjustToFieldDomainInfo(Element a_fieldElement) throws FormParseException {
		// String domains take display length and maximum input length straight from the field's
		// digit tags, each only when that length is unlinked.
		if (DomainType.DT_STRING.equals(_domainType) || DomainType.DT_STRING_MB.equals(_domainType)) {
			if (!hasLinkDisplayLengthDigitsToDomain()) {
				setDisplayLength(a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
				}
			if (!hasLinkMaxInputLengthToDomain()) {
				setMaxInputLength(a_fieldElement, INPUT_LENGTH_DIGITS_TAG);
				}
			}
		else {
			// For floating-point domains, an unlinked display length comes from the display
			// format's length when it is positive, otherwise from DISPLAY_LENGTH_DIGITS. For
			// example, a format of length 10 gives a display length of 10 and, with input
			// unlinked, a maximum input of 10.
			if (DomainType.DT_DOUBLE64.equals(_domainType) || DomainType.DT_FLOAT32.equals(_domainType)) {
				if (!hasLinkDisplayLengthDigitsToDomain()) {
					Element displayFormatElement = (Element) Util.getChildNode(a_fieldElement, DISPLAY_FORMAT_TAG);
					int length = getLengthOfDisplayFormat(displayFormatElement);
					if (length > 0) {
						setDisplayLength(length);
					} else {
						setDisplayLength(a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
					}
				}
			
				// A linked display length can still be replaced by the field's own format length
				// when the format itself is unlinked.
				if (hasLinkDisplayLengthDigitsToDomain() && !hasDisplayFormatLinkedToDomain()) {
					Element displayFormatElement = (Element) Util.getChildNode(a_fieldElement, DISPLAY_FORMAT_TAG);
					int length = getLengthOfDisplayFormat(displayFormatElement);
					if (length > 0) {
						setDisplayLength(length);
					}
				}
					
				// Maximum input copies the display length settled by the two steps above, so this
				// step must stay after them.
				if (!hasLinkMaxInputLengthToDomain()) {
					setMaxInputLength(getDisplayLength());
				}
			} else if (DomainType.DT_UBYTE8.equals(_domainType) || DomainType.DT_INTEGER16.equals(_domainType) || DomainType.DT_LONG32.equals(_domainType) || DomainType.DT_TEXT.equals(_domainType)) {
					// Integer, byte and text domains take the field's display length when either
					// the length or the format is unlinked.
					if (!hasLinkDisplayLengthDigitsToDomain() || !hasDisplayFormatLinkedToDomain()) {
						setDisplayLength(a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
					}
			} else if (DomainType.DT_DATE.equals(_domainType) || DomainType.DT_UTCDATE.equals(_domainType)) {
				// A date with an unlinked format needs a DISPLAY_FORMAT element with content; an
				// empty element aborts parsing with the domain name in the message.
				if (!hasDisplayFormatLinkedToDomain()) {
					Element displayFormatElement = (Element) Util.getChildNode(a_fieldElement, DISPLAY_FORMAT_TAG);
					if (!displayFormatElement.hasChildNodes()) {
						throw new FormParseException("Domain: " + getDomainName() + " has been set to use a custom-defined format specifier, but no format specifier is present." + " Please check Display Format properties of related field.");
					} else {
						// Both branches end the same way: the display length comes from the field,
						// then the format is set from the element using that length.
						if (hasLinkDisplayLengthDigitsToDomain()) {
							setDisplayLength(a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
							setDisplayFormat(displayFormatElement, getDisplayLength());
						} else {
							setDisplayLength(a_fieldElement, DISPLAY_LENGTH_DIGITS_TAG);
							if(!hasDisplayFormatLinkedToDomain()) {
								setDisplayFormat(displayFormatElement, getDisplayLength());
							}
						}
					}
				}
			}
		}
	}    
    
    private void setDisplayFormatLinkedToDomain(Element a_fieldElement) {
        m_displayFormatLinkedToDomain = Util.getERPEngineBoolean(a_fieldElement, DISPLAY_FORMAT_LINKED_TAG);
    }
    
    private boolean hasDisplayFormatLinkedToDomain() {
        return m_displayFormatLinkedToDomain;
    }
    
    private void setLinkDisplayLengthDigitsToDomain(Node a_fieldNode) {
        m_linkDisplayLengthDigitsToDomain = Util.getERPEngineBoolean((Element)a_fieldNode, LINK_DISPLAY_LENGTH_DIGITS_TAG);
    }
    
    boolean hasLinkDisplayLengthDigitsToDomain() {
        return m_linkDisplayLengthDigitsToDomain;
    }

    private void setLinkMaxInputLengthToDomain(Element a_fieldElement) {
        m_linkMaxInputLengthToDomain = Util.getERPEngineBoolean(a_fieldElement, LINK_INPUT_LENGTH_DIGITS_TAG);
		// For strings, an unlinked input length of 0 is treated as linked, so the domain's maximum
		// input length stays; a value that is not an integer makes parseInt throw
		// NumberFormatException.
		if((DomainType.DT_STRING.equals(_domainType)||DomainType.DT_STRING_MB.equals(_domainType)) && !m_linkMaxInputLengthToDomain) {
			int inputLength= Integer.parseInt(Util.getDataValueOf(a_fieldElement,INPUT_LENGTH_DIGITS_TAG));
			if(inputLength == 0)
				m_linkMaxInputLengthToDomain = true;
		}
    }
    
    private boolean hasLinkMaxInputLengthToDomain() {
        return m_linkMaxInputLengthToDomain;
    }
}
