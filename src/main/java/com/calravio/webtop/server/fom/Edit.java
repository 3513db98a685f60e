/*
 * Describes one edit field of a form and turns it into XML. Size and maximum length fall back on
 * the attached data source's data type whenever the field's own values are negative, using a
 * private visitor that dispatches through DataType.accept. Display flags select a type code
 * through getType, browse and smart-link checks read the data source's browse settings, and toXML
 * writes a LayoutType child with effective and raw settings, followed by the data source's own
 * XML.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Size;

import org.jdom.Element;

public class Edit extends Control implements IDataSourceRef {
	
	/**
	 * Reads the maximum length of whatever data type it is given; every visit method does the
	 * same, so the width is -1 when the type has no maximum length. The constructor runs the visit
	 * at once, so getWidth is ready right after construction.
	 */
	private static class EditFieldWidthComputer implements IDataTypeVisitor {
		private int m_width;

		public EditFieldWidthComputer(DataType a_dataType) {
			a_dataType.accept(this);
		}

		public int getWidth() {
			return m_width;
		}

		public void visitStringType(StringType a_stringType) {
			m_width = a_stringType.getMaxLength();
		}

		public void visitIntegerType(IntegerType a_integerType) {
			m_width = a_integerType.getMaxLength();
		}

		public void visitFloatType(FloatType a_floatType) {
			m_width = a_floatType.getMaxLength();
		}

		public void visitDateType(DateType a_dateType) {
			m_width = a_dateType.getMaxLength();
		}

		public void visitEnumeratedSet(EnumeratedSet a_enumeratedSet) {
			m_width = a_enumeratedSet.getMaxLength();
		}
	}

	// constructors
	public Edit() {
	}

	public Edit(Position a_position) {
		setPosition(a_position);
	}

	public void accept(IControlOrGroupVisitor a_visitor) {
		a_visitor.visitEdit(this);
	}
	

	// attributes
	private int m_maxLength = -1;
	private boolean m_readOnly = false;
	private boolean m_hidden = false;
	private boolean m_showBrowseButton = false;
	private boolean m_showAsPassword = false;
	private boolean m_partOfGridHeader = false;
	/**
	 * Defaults to NO, and setClock keeps it non-null so toXML can write formattype without a
	 * check.
	 */
	private ClockType m_clock = ClockType.NO;
	private boolean m_longTimeFormat;
	private String m_value = null;
	private ControlType m_controlType = ControlType.EDITBOX;

	// relationships
	private DataSource m_dataSource = null;
	private boolean m_initialHidden = false;
	private boolean m_showAsLabel;
	private boolean m_isNumeric = false;

	/**
	 * A negative value makes getMaxLength fall back to the data source's data type, while toXML
	 * still writes this raw value as maxlength.
	 */
	public void setMaxLength(int a_maxLenght) {
		m_maxLength = a_maxLenght;
	}

	public boolean getReadOnly() {
		return m_readOnly;
	}

	public void setReadOnly(boolean a_readOnly) {
		m_readOnly = a_readOnly;
	}

	public void setHidden(boolean a_hidden) {
		m_hidden = a_hidden;
	}
	
	public boolean isHidden() {
		return m_hidden;
	}
	
	public boolean isVisible() {
		return !m_hidden;
	}

	public void setInitialHidden(boolean a_initialHidden) {
		m_initialHidden = a_initialHidden;
	}
	
	public boolean isInitialHidden() {
		return m_initialHidden;
	}
	
	public void setDataSource(DataSource dataSource) {
		m_dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return m_dataSource;
	}

	public boolean hasDataSource() {
		return m_dataSource != null;
	}
	
	public void setWidth(int a_y) {
		setSize(1, a_y);
	}
	
	public Size getSize() {
		Size size = super.getSize();
		// A negative width means none was set: the width then becomes the data type's maximum
		// length and the stored height is kept, so width -1, height 1 and a StringType with
		// maximum length 30 give 30 by 1. This path needs a data source.
		if (size.getWidth() < 0 )
			return Size.create(new EditFieldWidthComputer(getDataSource().getDataType()).getWidth(), super.getSize().getHeight());
		else
			return size;
	}
	
	public int getMaxLength() {
		int width = -1;
		// The own length wins when it is zero or more, otherwise the data type's length is used:
		// own -1 with an IntegerType of length 10 gives 10, while own 0 gives 0.
		if ( m_maxLength >= 0 )
			width = m_maxLength;
		else
			width = new EditFieldWidthComputer(getDataSource().getDataType()).getWidth();
		return width;
	}
	
	public void setControlType(String a_controlTypeString)
	{
		m_controlType = (ControlType) ControlType.info.value(a_controlTypeString);
		// The message is built only when contracts are on and the name matched no constant;
		// otherwise null is passed to Contract.check.
		Contract.check(!Contract.isOff() && m_controlType == null
				? "Unknown ControlType encountered: " + a_controlTypeString : null);
	}

	public void setControlType(ControlType a_controlType)
	{
		m_controlType = a_controlType;
	}
		
	public ControlType getControlType()
	{
		return m_controlType;
	}
		
	public void setShowBrowseButton(boolean a_showBrowseButton) {
		m_showBrowseButton = a_showBrowseButton;
	}
	
	public boolean getShowBrowseButton() {
		return m_showBrowseButton;
	}
	
	public void setShowAsPassword(boolean a_showAsPassword) {
		m_showAsPassword = a_showAsPassword;
	}
	
	public boolean getShowAsPassword() {
		return m_showAsPassword;
	}
	
	public void setPartOfGridHeader(boolean a_partOfGridHeader) {
		m_partOfGridHeader = a_partOfGridHeader;
	}
	
	public boolean getPartOfGridHeader() {
		return m_partOfGridHeader;
	}
	
	public void setValue(String a_value) {
		m_value = a_value;
	}
	
	public String getValue() {
		return m_value;
	}
	
	public boolean hasValue() {
		return m_value != null;
	}
	
	/**
	 * Null is mapped to NO so the clock is never null.
	 */
	public void setClock(ClockType a_clock) {
		if (a_clock == null)
			m_clock = ClockType.NO;
		else
			m_clock = a_clock;
	}
	
	public ClockType getClock() {
		return m_clock;
	}
	
	/**
	 * Goes through getSize, so a height above 1, such as 3, makes it a text area even when the
	 * width came from the data type.
	 */
	boolean isTextArea() {
		return getSize().getHeight() > 1;
	}
	
	public String toString() {
		String result = Util.getShortClassname(getClass()) + ":" + m_dataSource.getId();
		if ( hasLabel() ) {
			result += " (" + getLabel() +")";
		}
		return result;
	}
	
	public boolean isBrowsable() {
		return getDataSource().isBrowsable();
	}
	
	/**
	 * Null and empty browse sessions both give null, so callers need only a null test.
	 */
	public String getZoomSession() {
		String sessionCode = getDataSource().getBrowseSession();
		if(sessionCode != null && sessionCode.length() > 0)
			return sessionCode;
		else return null;
	}

	/**
	 * Needs a browsable data source and a zoom session that does not start with m; a session s1
	 * qualifies, m1 does not.
	 */
	public boolean isSmartLinkable() {
		return isBrowsable() && getZoomSession() != null && !getZoomSession().startsWith("m");
	}
	
	public final String getType() {
		// Flags are tested in a fixed order, so read-only wins over browse button and password: a
		// read-only field with a browse button gives 2, and a field with none of the three flags
		// gives 1.
		if ( getReadOnly() )
			return "2";
		if (getShowBrowseButton() )
			return "3";
		if (getShowAsPassword() )
			return "5";
		return "1";
	}
	
	Element toXML() {
		Element element = super.toXML();
		// Without a data source the datasource attribute reads undefined and no data source
		// element is appended; width, height and eff_maxlength come from getSize and getMaxLength
		// and may be derived from the data type, while maxlength is the raw own value.
		element.setAttribute("datasource", m_dataSource != null ? m_dataSource
				.getId() : "undefined");
		
		Element layoutElement = new Element("LayoutType");
		element.addContent(layoutElement);
		
		layoutElement.addContent(new Element("controltype").setText(m_controlType.toString()));
		layoutElement.addContent(new Element("width").setText(String.valueOf(getSize().getWidth())));
		layoutElement.addContent(new Element("height").setText(String.valueOf(getSize().getHeight())));
		layoutElement.addContent(new Element("eff_maxlength").setText(String.valueOf(getMaxLength())));
		layoutElement.addContent(new Element("maxlength").setText(String.valueOf(m_maxLength)));
		layoutElement.addContent(new Element("formattype").setText(m_clock.toString()));
		layoutElement.addContent(new Element("readonly").setText(String.valueOf(m_readOnly)));
		layoutElement.addContent(new Element("hidden").setText(String.valueOf(m_hidden)));
		layoutElement.addContent(new Element("browse").setText(String.valueOf(m_showBrowseButton)));
		layoutElement.addContent(new Element("password").setText(String.valueOf(m_showAsPassword)));
		layoutElement.addContent(new Element("field_alignment").setText(getFieldAlignment().toString()));
		layoutElement.addContent(new Element("part_of_gridheader").setText(String.valueOf(m_partOfGridHeader)));
		
		// The value element appears only when a value was set.
		if ( getValue() != null ) {
			layoutElement.addContent(new Element("value").setText(getValue()));
		}
		
		if ( m_dataSource != null )
			element.addContent(m_dataSource.toXML());
		return element;
	}

	public boolean hasLongTimeFormat() {
		return m_longTimeFormat;
	}

	public void setLongTimeFormat(boolean a_longTimeFormat) {
		m_longTimeFormat = a_longTimeFormat;
	}

	public final boolean showAsLabel() {
		return m_showAsLabel;
	}

	public final void setShowAsLabel(boolean a_showAsLabel) {
		this.m_showAsLabel = a_showAsLabel;
	}

	public final boolean isNumeric() {
		return m_isNumeric;
	}

	public final void setNumeric(boolean numeric) {
		this.m_isNumeric = numeric;
	}
}
