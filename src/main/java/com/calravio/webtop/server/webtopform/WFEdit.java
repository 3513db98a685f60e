package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Wraps a FOM Edit. Every setter casts getControlOrGroup() to Edit, so the wrapped object must
 * stay an Edit for the life of this instance.
 */
public class WFEdit extends WFVisibleControl implements IWFControlFactory {
    private Type m_type;

    /**
     * setType passes the constant's name string to the Edit as its control type. Renaming a
     * constant therefore changes what the Edit receives.
     */
    public static class Type extends EnumeratedType {
        public static final Type EDITBOX = new Type("editbox");
        public static final Type TEXTAREA = new Type("textarea");
        public static final Type DATEBOX = new Type("datebox");
        public static final Type TIMEBOX = new Type("timebox");
        public static final Type LISTBOX = new Type("listbox");
        public static final Type LISTBOX_STRING = new Type("listbox_string");
        public static final Type CHECKBOX = new Type("checkbox");
        public static final Type LABELONLY = new Type("label_only");
        public static final Type RADIOBUTTON = new Type("radiobutton");
        public static final Type COMBOBOX = new Type("combobox");
        public static final Type PICTURE = new Type("picture");

        private Type(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(Type.class);
    }

    public static class InputMode extends EnumeratedType {
        public static final InputMode READ_WRITE = new InputMode("read_write");
        public static final InputMode READ_ONLY = new InputMode("read_only");

        private InputMode(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(InputMode.class);
    }

    public static class DisplayMode extends EnumeratedType {
        public static final DisplayMode VISIBLE = new DisplayMode("visible");
        public static final DisplayMode HIDDEN = new DisplayMode("hidden");

        private DisplayMode(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(DisplayMode.class);
    }

    public static class BrowseMode extends EnumeratedType {
        public static final BrowseMode NOBROWSE = new BrowseMode("nobrowse");
        public static final BrowseMode BROWSE = new BrowseMode("browse");

        private BrowseMode(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(BrowseMode.class);
    }

    public static class PasswordMode extends EnumeratedType {
        public static final PasswordMode NOPASSWORD = new PasswordMode("nopassword");
        public static final PasswordMode PASSWORD = new PasswordMode("password");

        private PasswordMode(String a_constantName) {
            super(a_constantName);
        }

        public final static Info info = new Info(PasswordMode.class);
    }    

    /**
     * setClock looks up a ClockType by this constant's name string. These names must match the
     * ClockType constant names, or the lookup will not find a value.
     */
    public static class WFClockType extends EnumeratedType {
        public WFClockType(String a_contantName) {
            super(a_contantName);
        }

        static final WFClockType NO = new WFClockType("no");
        static final WFClockType BEFORE = new WFClockType("before");
        static final WFClockType AFTER = new WFClockType("after");
        public final static Info info = new Info(WFClockType.class);
    }
        
    /**
     * Builds an Edit with no position. initialize then fills in the type, size, length, data
     * source and default modes.
     */
    WFEdit(IControlOrGroupContainer a_container, Type an_editType, WFSize a_size, int a_maxLength, WFDataSource a_dataSource) {
        super(a_container, new Edit());

        initialize(an_editType, a_size, a_maxLength, a_dataSource);
    }
    
    /**
     * The position is read from a_wfPosition inside the super call, so a_wfPosition must not be
     * null.
     */
    WFEdit(IControlOrGroupContainer a_container, Type an_editType, WFPosition a_wfPosition, WFSize a_size, int a_maxLength, WFDataSource a_dataSource) {
        super(a_container, new Edit(a_wfPosition.getPosition()));
        
        initialize(an_editType, a_size, a_maxLength, a_dataSource);
    }
    
    /**
     * Applies the given values, then resets every mode to its default. A new WFEdit is read-write,
     * visible, has no browse button, is not a password field, has no clock and has no field
     * alignment. The value starts as null.
     */
    private void initialize(Type an_editType, WFSize a_size, int a_maxLength, WFDataSource a_dataSource) {
        // setType runs first and calls toString on an_editType, so a null type fails here before
        // anything else is set.
        setType(an_editType);
        setSize(a_size);
        setMaxLength(a_maxLength);
        setWFDataSource(a_dataSource);
        setValue(null);
        setInputMode(InputMode.READ_WRITE);                                
        setDisplayMode(DisplayMode.VISIBLE);                    
        setBrowseMode(BrowseMode.NOBROWSE);                    
        setPasswordType(PasswordMode.NOPASSWORD);
        setClock(WFClockType.NO);  
        setFieldAlignment(WFFieldAlignment.NONE);  
    }            

    /**
     * Sets the value attribute of the WFEdit object
     * 
     * @param a_value
     *            The new value value
     */
    public void setValue(String a_value) {
        ((Edit) getControlOrGroup()).setValue(a_value);
    }

    /**
     * Sets the type attribute of the WFEdit object
     * 
     * @param a_type
     *            The new type value
     */
    public void setType(Type a_type) {
        // The type is also kept in this field because getType returns it from here rather than
        // from the Edit.
        m_type = a_type;
        ((Edit) getControlOrGroup()).setControlType(a_type.toString());
    }

    public Type getType() {
        return m_type;
    }    
    
    /**
     * Sets the inputMode attribute of the WFEdit object
     * 
     * @param an_inputMode
     *            The new inputMode value
     */
    public void setInputMode(InputMode an_inputMode) {
        // Every mode other than READ_ONLY clears the read-only flag. A null mode throws
        // NullPointerException.
        if (an_inputMode.equals(InputMode.READ_ONLY)) {
            ((Edit) getControlOrGroup()).setReadOnly(true);
        } else {
            ((Edit) getControlOrGroup()).setReadOnly(false);
        }
    }

    /**
     * Sets the displayMode attribute of the WFEdit object
     * 
     * @param a_displayMode
     *            The new displayMode value
     */
    public void setDisplayMode(DisplayMode a_displayMode) {
        // Only HIDDEN hides the Edit; every other mode shows it. A null mode throws
        // NullPointerException.
        if (a_displayMode.equals(DisplayMode.HIDDEN)) {
            ((Edit) getControlOrGroup()).setHidden(true);
        } else {
            ((Edit) getControlOrGroup()).setHidden(false);
        }
    }

    /**
     * Sets the browseMode attribute of the WFEdit object
     * 
     * @param a_browseMode
     *            The new browseMode value
     */
    public void setBrowseMode(BrowseMode a_browseMode) {
        // Only BROWSE shows the browse button; every other mode hides it.
        if (a_browseMode.equals(BrowseMode.BROWSE)) {
            ((Edit) getControlOrGroup()).setShowBrowseButton(true);
        } else {
            ((Edit) getControlOrGroup()).setShowBrowseButton(false);
        }
    }

    /**
     * Sets the passwordType attribute of the WFEdit object
     * 
     * @param a_passwordType
     *            The new passwordType value
     */
    public void setPasswordType(PasswordMode a_passwordType) {
        // Only PASSWORD masks the input; every other mode shows it as plain text.
        if (a_passwordType.equals(PasswordMode.PASSWORD)) {
            ((Edit) getControlOrGroup()).setShowAsPassword(true);
        } else {
            ((Edit) getControlOrGroup()).setShowAsPassword(false);
        }
    }
    
    /**
     * Sets the maxLength attribute of the WFEdit object
     * 
     * @param a_maxLength
     *            The new maxLength value
     */
    public void setMaxLength(int a_maxLength) {
        ((Edit) getControlOrGroup()).setMaxLength(a_maxLength);
    }

    /**
     * Sets the clock attribute of the WFEdit object
     * 
     * @param a_format
     *            The new clock value
     */
    public void setClock(WFClockType a_format) {
        ((Edit) getControlOrGroup()).setClock((ClockType) ClockType.info.value(a_format.toString()));
    }

    /**
     * Sets the longTimeFormat attribute of the WFEdit object
     * 
     * @param a_longTimeFormat
     *            The new longTimeFormat value
     */
    public void setLongTimeFormat(boolean a_longTimeFormat) {
        ((Edit) getControlOrGroup()).setLongTimeFormat(a_longTimeFormat);
    }

    /**
     * Sets the fieldAlignment attribute of the WFEdit object
     * 
     * @param a_fieldAlignment
     *            The new fieldAlignment value
     */
    public void setFieldAlignment(WFFieldAlignment a_fieldAlignment) {
        ((Edit) getControlOrGroup()).setFieldAlignment(getFOMFieldAlignment(a_fieldAlignment));
    }

    /**
     * Sets the rightAligned attribute of the WFEdit object
     * 
     * @param rightAligned
     *            The new rightAligned value
     */
    public void setRightAligned(boolean rightAligned) {
        ((Edit) getControlOrGroup()).setRightAligned(rightAligned);
    }

    /**
     * Sets the initialHidden attribute of the WFEdit object
     * 
     * @param initialHidden
     *            The new initialHidden value
     */
    public void setInitialHidden(boolean initialHidden) {
        ((Edit) getControlOrGroup()).setInitialHidden(initialHidden);
    }

    /**
     * Sets the numeric attribute of the WFEdit object
     * 
     * @param isNumeric
     *            The new numeric value
     */
    public void setNumeric(boolean isNumeric) {
        ((Edit) getControlOrGroup()).setNumeric(isNumeric);
    }
    
    /**
     * This function tells a control whether it should change to label mode or
     * not.
     * 
     * @param a_asLabel
     *            True makes the control appear as a label.
     */
    public void setShowAsLabel(Boolean a_asLabel) {
        ((Edit) getControlOrGroup()).setShowAsLabel(a_asLabel);
    }
    
    /**
     * Method getLabel returns the label if the embedded control is not null
     * 
     * @return String - Label or null
     */          
    public String getLabel() {
        // Returns null when no control or group is wrapped, instead of failing.
        String result = null;
        if (getControlOrGroup() != null) {
            result = getControlOrGroup().getLabel();
        }
        return result;
    }
    
    /**
     * Method setLabel sets the label and its position on the embedded control.
     * 
     */                  
    public void setLabel(String a_label, String a_labelPosition) {
        	// Unlike getLabel, this has no null check. It also requires the wrapped object to be a
        	// Control, because it sets the label position.
        	getControlOrGroup().setLabel(a_label);
        	((Control)getControlOrGroup()).setLabelPosition(a_labelPosition);
    }
    
    /**
     * Method resetLabel clears the label of the embedded control.
     */
    public void resetLabel() {
        // Only the label text is cleared; the label position stays as it was.
        getControlOrGroup().setLabel(null);
    }
    
}
