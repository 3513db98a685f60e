package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.ControlType;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.LabelSet;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFDataType;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFFieldAlignment;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class stores all the information that is known about certain GUI fields. The results of parsing the 
 * pre-defined display nodes (of the DTD), as well as the parsing of the form dump are stored in instances of this
 * class, as well as subclass instances.
 * This is an abstract class. Subclasses provide the field type specific reading through the hook method
 * readAllFieldInfo(Node, Node), which is called by initialize().
 */
abstract class FieldInfo extends InfoObject implements IFieldInfo, Cloneable, IRepresentationSet
{
    //**************************************** INNER CLASSES **************************************************
    /* This local class is used to enumerate the possible field modes from the FORMDUMP */
    static class FieldType extends BaanEnumeratedType {
        static final FieldType DISPLAY = new FieldType("display");  //visible, but input is protected
        static final FieldType INPUT = new FieldType("input");      //visible and input is enabled
        static final FieldType DISPLAY_ON_DEMAND = new FieldType("display.alone");      //is not displayed by default
        static final FieldType INPUT_ON_DEMAND = new FieldType("input.alone");          //is not displayed by default
        static final BaanInfo info = new BaanInfo(FieldType.class, "ttadv.typf");
        
        private FieldType(String a_constantName){
            super(a_constantName);
        }        
    }

    /*****************************************   STATIC TAG NAMES   */
    /* The constants are used to refer to specific data elements of the FORM DUMP. */
    private static final String ECHO_FIELD_TAG = "ECHO_FIELD";
    private static final String PROGRAM_TAG = "PROGRAM";
    private static final String ELEMENT_TAG = "ELEMENT";
    private static final String MANDATORY_INPUT_TAG = "MANDATORY_INPUT";

    /** Used for mandatory field test*/
    private static final String NO = "ttyeno.no";
    private static final String YES = "ttyeno.yes";
    private static final String ZERO = "0";
    private static final String MANDATORY_ATTR = "MANDATORY";
    private static final String INITIAL_VALUE_TAG = "INITIAL_VALUE";

    private static final String EMPTY_STRING = "";
    private static final String ZOOM_TAG = "ZOOM";
    
    // some static strings
    private static final String FIELD_LABELS_TAG = "FIELD_LABELS";
    private static final String FIELDS_TAG = "FIELDS";
    private static final String FIELD_NAME_TAG = "FIELD_NAME";
    private static final String DOMAIN_SEGMENTS_TAG = "DOMAIN_SEGMENTS";
    // static strings used much through the code (to optimize checks)
    
    static final String FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH[] = {FIELDS_TAG, FIELD_NAME_TAG, DOMAIN_SEGMENTS_TAG};
    private static final String ELEMENT_SEPARATOR = ":";

    //**************************************************************************************************************
    //************************** INSTANCE VARIABLES ****************************************************************
    //**************************************************************************************************************
    /** A reference back to the owning collection node */
    private FieldCollection m_myFieldCollection = null;
    /** The serial number from BaanERP - this is sometimes used to coordinate with a field listed in FORMDYN */
    private int m_serialNumber;
    /** This remembers the sequence mode of the field. */
    private int m_seqMode;
    /** The field name (dir.name), i.e. tiitm.item*/
    private String m_name;
    private String m_elementNumber;
    private FieldType m_fieldType;
    private BrowseType m_browse = BrowseType.NONE;
    
    private RepresentationSet m_representationSet = new RepresentationSet();
    
    /** In Webtop world, a field can have only one control type in all its occurrences. In BaanERP world, it can have several.*/
    private ControlType m_controlType = null;
    private DisplayInfo m_displayInfo;
    private boolean m_echoField;
    private boolean m_mandatoryForTable = false;
    private boolean m_mandatoryForField = false; 
    private int m_checkBoxTrueValue = 1;       //1 is usually true
    /** The labels that are used for the field when rendering to GUI */
    private LabelSet m_labelSet;
    /** The zoom session is stored here for easy reference when the data source is generated */
    /** The zoom session is the program field in the FORMDUMP, whereas the zoom in the FORMDUMP
     *  just indicates _if_ the field has a zoom so the session can be what ever the FORMDUMP says*/
    private String m_zoomSession = EMPTY_STRING;

    
    //**************************************************************************************************************
    //************************** METHODS ***************************************************************************
    //**************************************************************************************************************
    
    // * //////////////////////////////////////////////////////////////////////////////////////////
    // * ////////////////// Structure and Initialization of this Node ////////////////////////////////
    // * //////////////////////////////////////////////////////////////////////////////////////////
    
    /** 
     * Creates a field for the given session definition. 
     */
    FieldInfo(SessionDefinition a_sessDef)
    {
        setSessDefReference(a_sessDef);
    }
    
    /** 
     * This method <i>must be called</i> after the constructor has been called. This method will
     * initialize this object with its owning FieldCollection and read the field information.
     */
    final void initialize(FieldCollection a_fieldCollection, Node a_fieldNode, Node a_fieldDynamicNode)
        throws FormParseException {
        // The collection has to be set before readAllFieldInfo runs, because setLabelSet() reads
        // the current form info through m_myFieldCollection. Called earlier, it would fail on a
        // null collection.
        m_myFieldCollection = a_fieldCollection;
        // The readAllFieldInfo() method might need to read information stored in
        // m_myFieldCollection.
        // This call will always get a node named FIELDS
        readAllFieldInfo(a_fieldNode, a_fieldDynamicNode);
        // This has to run after readAllFieldInfo, since it reads m_displayInfo and the control
        // type and mandatory flags that are set there.
        checkForBlankOption();            // possible add blank option for listboxes
    }     
    
    private void checkForBlankOption() {
        // A blank entry is added only to enumerated fields that are not checkboxes or radio
        // buttons and are not mandatory in any way, so that such a field can be left empty.
        if( DomainType.DT_ENUMERATED.equals(m_displayInfo._domainType) &&
              !(isCheckbox() || isRadiobutton() 
              || isMandatoryForField()  || isMandatoryForTable()) ) {
            getDomainInfo().setEnumWithBlankOption(true);
        }
    }   
    
    void readAllFieldInfo(Node a_fieldNode) throws FormParseException
    {
        // The condition turns into a message only when contracts are on and the node is null. When
        // it is null, the require gets null as its argument.
        Contract.require(!Contract.isOff() && a_fieldNode == null ? "No FieldNode passed to FieldInfo" : null); 
        // readOneField must come first because it sets m_name, which later error messages use
        // through getName().
        readOneField((Element)a_fieldNode);
        m_displayInfo = new DisplayInfo((Element)a_fieldNode);
    }
    
    /**
     * Reads and saves the data of the given FIELDS element: serial number, name, field type,
     * sequence mode, mandatory flags, element number, echo, zoom, labels and zoom session.
     */
    private void readOneField(Element a_fieldElement) throws FormParseException {
        Contract.require(!Contract.isOff() && a_fieldElement == null ? "Argument should not be null" : null);
        Contract.require(!Contract.isOff() && !FIELDS_TAG.equals(a_fieldElement.getNodeName())
                         ? "An element named FIELDS should be passed to this method" : null);
        setSerialNumber(a_fieldElement);
        setName(a_fieldElement);
        setFieldType(a_fieldElement);      // need this to set input and display modes
        setSequenceMode(a_fieldElement);
        setMandatory(a_fieldElement);  // Sets for table or field
        setElementNumber(a_fieldElement);
        setEcho(a_fieldElement);
        setBrowseType(a_fieldElement);
        setLabelSet((Element)Util.getChildNode(a_fieldElement, FIELD_LABELS_TAG));
        setZoomSession(a_fieldElement);
    }
    
    /**
     * Read all the needed information specific to the field type. This need to be implemented in subclasses
     */
    abstract void readAllFieldInfo(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException;
        
    /**
     * After all processing is done for this field info, create an appropriate field edit
     * control for inclusion in a web page.
     */   
    abstract WFEdit addEdit(IWFControlFactory a_controlFactory);

    /**
     * After all processing is done for this field info, create an appropriate column object
     * for inclusion in a web page.
     */   
    abstract WFEdit addColumn(IWFControlFactory a_controlFactory);

    /** Reads the control type of this field from the given element. */
    abstract void setControlType(Element a_fieldElement);

    /** Reads the value that stands for true when this field is shown as a checkbox. */
    abstract void readCheckboxTrueValue(Element a_fieldElement);
        
    WFEdit.Type getWFEditType() {
        WFEdit.Type result = null;
        ControlType type = getControlType();
        // A null control type leaves the result null, and the contract below then fails when
        // contracts are on. With contracts off, null is returned.
        if( type != null ) {        // in case used as parameter field
            if( ControlType.EDITBOX == type ) {
                result = WFEdit.Type.EDITBOX;
            }else if( ControlType.TEXTAREA == type ) {
                result = WFEdit.Type.TEXTAREA;
            }else if( ControlType.CHECKBOX == type ) {
                    result = WFEdit.Type.CHECKBOX;
            }else if( ControlType.COMBOBOX == type ) {
                    result = WFEdit.Type.COMBOBOX;
            }else if( ControlType.LABELONLY == type ) {
                    result= WFEdit.Type.LABELONLY;  
            }else if( ControlType.LISTBOX == type ) {
                    result = WFEdit.Type.LISTBOX;
            }else if( ControlType.LISTBOX_STRING == type ) {
                    result = WFEdit.Type.LISTBOX_STRING;
            }else if( ControlType.OPTIONSET == type ) {
                    result = WFEdit.Type.RADIOBUTTON;
            }else if( ControlType.PICTURE == type ) {
                    result = WFEdit.Type.PICTURE;
            }
        }
        // sounds a bit harsh, but it would not make any sense 
        // to go further if the field and its associated edit type are not determined
        Contract.require(!Contract.isOff() && result == null ? "Unknown type of Edit" : null);
        return result;
    }
    
    // * //////////////////////////////////////////////////////////////////////////////////////////
    // * ///////////////////// Accessors for instance information ////////////////////////////////
    // * //////////////////////////////////////////////////////////////////////////////////////////
    
    // this is used to identify the field for retrieving detail information of section and block boxes
    private void setSerialNumber(Element a_fieldElement)
    {
        String serialNumber = Util.getDataValueOf(a_fieldElement, "SERIAL_NUMBER");
        // SERIAL_NUMBER has to be an integer string. Anything else throws NumberFormatException
        // while the field is being read.
        m_serialNumber = Integer.parseInt(serialNumber);
    }
    
    final int getSerialNumber()
    {
        return m_serialNumber;
    }
    
    private void setName(Element a_fieldElement) 
    {
        m_name = Util.getDataValueOf(a_fieldElement, FIELD_NAME_TAG);
        // field names with $ in them are impossible to reference in Javascript. Replace with _
        if (m_name.indexOf("$") >= 0) {
            int length = m_name.length();
            StringBuffer fieldName = new StringBuffer(length);
            for (int i = 0; i < length; i++) {
                char ch = m_name.charAt(i);
                if (ch == '$') {
                    fieldName.append('_');
                } else {
                    fieldName.append(ch);
                }
            }
            m_name = fieldName.toString();
        }
    }
    
    /**
     * Returns the name of the field; this is the value of the FIELD_NAME 
     * sub-tag of the FIELDS tag, with every '$' replaced by '_'.
     * @return the name of the field. 
     */
    final String getName()
    {
        return m_name;
    }
    
    /**
     * Saves the field mode as one of "display", "input", "display.alone", or
     * "input.alone" as a FieldType constant
     */
    private void setFieldType(Element a_fieldElement)
    {
        String fieldType = Util.getDataValueOf(a_fieldElement, "FIELD_TYPE");
        m_fieldType = (FieldType)FieldType.info.baanValue(fieldType);
    }

    /** Returns the sequence mode of this field. */
    final int getSequenceMode() 
    {
        return m_seqMode;
    }
    
    final void setSequenceMode(int a_mode) 
    {
        m_seqMode = a_mode;
    }
    
    /** Returns true if the sequence mode for this field matches the parameter*/
    final boolean hasSequenceMode(int a_seqMode)
    {
        return m_seqMode == a_seqMode;
    } 
    
    private void setSequenceMode(Element a_fieldElement)
    {
        String mode = Util.getDataValueOf(a_fieldElement, "SEQUENCE_MODE");
        // SEQUENCE_MODE has to parse as an integer, or a NumberFormatException is thrown.
        m_seqMode = Integer.parseInt(mode);
    }
    
    /**
     * Saves the element number of this currently processed field;
     * The full name has a : followed by an integer if the field is inside a record under a scrollbox
     * Element numbers below 1 are stored as 1   
     * tiacs.camu     DOMAIN_SEGMENTS = 0 or 1      ELEMENT = 0
     * tiitm.item     DOMAIN_SEGMENTS = 1           ELEMENT = 1
     * tiitm.item:2   DOMAIN_SEGMENTS = 1           ELEMENT = 2
     */
    private void setElementNumber(Element a_fieldElement)
    {
        String elementNumber = Util.getDataValueOf(a_fieldElement, ELEMENT_TAG);
        // This could happen when a zero-based index was returned for the entry
        if (Integer.parseInt(elementNumber) < 1) {
            m_elementNumber = "1";
        } else {
            m_elementNumber = elementNumber;
        }
    }
    
    /**
     *  Returns the element extension of this field: the separator ':' followed by the element number.
     */
    final String getElementExtension()
    {
        return ELEMENT_SEPARATOR + m_elementNumber;
    }

    private void setEcho(Element a_fieldElement)
    {
        m_echoField = Util.getERPEngineBoolean(a_fieldElement, ECHO_FIELD_TAG);
    }
    
    // * /////////////////////////////////////////////////////////////////////////////////////////////////
    //  * -----------------    information that the fieldinfo objects need from the owner collection       
    // * /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Return true if this field is an echo field, which basically means that it 
     * should NOT be obscured by a GUI.
     */
    private boolean isEchoField()
    {
        return m_echoField;
    }
    
    /** Returns true if the table part of this field's name equals the given main table name */
    private boolean isMainTableField(String a_mainTableName) 
    {
        Contract.require(!Contract.isOff() && a_mainTableName == null ? "A null argument is not allowed for this method" : null);
        boolean result = false;
        // A dot at index 0 gives no table part, so such a name is never a main-table field. Names
        // without a dot are never main-table fields either.
        int dotIndex = m_name.indexOf('.');
        if( dotIndex > 0) {
            // this is a type table.field
            String tableNameInFieldName = m_name.substring(0, dotIndex);
            if( tableNameInFieldName.equals(a_mainTableName) ) {
                result = true;
            }
        }
        return result;
    }

    
    // * /////////////////////////////////////////////////////////////////////////////////////////// 
    // * -----------------    ControlType       
    // * -----------------------------------------------------------------------------------------------
    // * /////////////////////////////////////////////////////////////////////////////////////////// 
       
    /**
     * Sets the control type used to display the data of this field.
     * An edit box with a display height above 1 is reported as a textarea by getControlType().
     */
    final void setControlType(ControlType a_controlType){
        m_controlType = a_controlType;
     }
   
    final ControlType getControlType(){
        // An edit box whose display height is more than 1 is reported as a textarea, so the stored
        // value and the returned value can be different. isCheckbox(), isRadiobutton() and
        // getWFEditType() all see the converted value.
        if( ControlType.EDITBOX == m_controlType) {
            if( getDomainInfo().getDisplayHeight() > 1 ) {
                return ControlType.TEXTAREA;
            }
        }
        return m_controlType;
    }           
 
    final boolean isRadiobutton() {
        return (ControlType.OPTIONSET == getControlType());
    }
    final boolean isCheckbox() {
        return (ControlType.CHECKBOX == getControlType());
    }
    
    final boolean isLabelOnly() {
        return (ControlType.LABELONLY == getControlType());
    }
    
    final void setCheckboxTrueValue(int a_trueValue)
    {
        m_checkBoxTrueValue = a_trueValue;
    }
    
    final int getCheckboxTrueValue()
    {
        return m_checkBoxTrueValue;
    }

    
    // * /////////////////////////////////////////////////////////////////////////////////////////////////
    // * ///////////////////// zoom and zoom handling ////////////////////////////////////////////////////
    // * ////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Find out what type of zoom - if any - should be used for
     * this field (only one zoom can be set per field). 
     * Returns BrowseType.NONE if the field has no zoom.
     */
    final BrowseType getBrowseType()
    {
        return m_browse;
    }
    
    //** Used in processing zoom related data */
    final void setBrowseType(BrowseType a_browseType)
    {
        m_browse = a_browseType;
    }

    final void setBrowseType(Element a_fieldElement)
    {       
        String browseData = Util.getDataValueOf(a_fieldElement, ZOOM_TAG);
        Contract.require(!Contract.isOff() && browseData == null ? "The " + ZOOM_TAG + " element in the form dump should contain a value, returned null instead" : null);
        Contract.require(!Contract.isOff() && EMPTY_STRING.equals(browseData) ? "The " + ZOOM_TAG + " element in the form dump should contain a value, returned empty instead" : null);
        m_browse = (BrowseType)BrowseType.info.baanValue(browseData);
    }
        
    /**
     * Returns TRUE if this field as a zoom associated with it. 
     * For the record (again), a ZOOM edit control has a browse button associated with it.
     */
    final boolean hasBrowse()
    {
        return !BrowseType.NONE.equals(m_browse);
    }
    
    // * /////////////////////////////////////////////////////////////////////////////////////////////////
    // * ///////////////////// Labels ////////////////////////////////////////////////////////////////////
    // * ///////////////////// Description and Modifiers ////////////////////////////////////////////////
    // * ////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * The FIELD_LABELS node contains the require static description labels for the field.
     * These labels contain information/descriptions for this field that is generalized for this
     * form, or across all forms. This info is specific for these values:<dl>
     * <dt>blue headings <dd>This label is mostly used for the column heading in overviews
     *                    as it is normally abbreviated. This is called a grid label in BaanERP
     * <dt>section labels <dd>This is called a category label in BaanERP
     * <dt>detail labels <dd>Descriptions of the field that are used to the left of a field on
     *           a detail/new/change form.
     * <dt>overview labels <dd>The tooltip that is created for overview fields.
     * </dl>
     * This methods reads the FIELD_LABELS node, then invokes the 
     * more generic Util.readLabelsInto() method to read the 
     * labels. In the case of static forms, this is specific to
     * the current form variant
     * 
     * @param a_fieldElement the FIELD_LABELS child node within the FIELDS node that should be read.
     */
    void setLabelSet(Element a_fieldElement){
        // The label set is created only once, so later calls add labels into the same set rather
        // than replacing it.
        if( m_labelSet == null ) {
            m_labelSet = new LabelSet();
        }
        // Static forms read labels relative to the first grid header row of the current form
        // variant. Other form infos use the generic reader.
        if( m_myFieldCollection.getCurrentFormInfoReference() instanceof com.calravio.erp.server.formgen.baanerp.StaticFormInfo) { 
            StaticFormInfo currentInfo = (StaticFormInfo)m_myFieldCollection.getCurrentFormInfoReference();
            int firstHeaderRow = currentInfo.getFirstGridHeaderRow();
            Util.readLabelsInto(m_labelSet, a_fieldElement, firstHeaderRow);
        }else{    
            Util.readLabelsInto(m_labelSet, a_fieldElement);
        }
    }
    
    /** Returns True if a description exists for this field */
    final boolean hasLabelSet()
    {
        return (m_labelSet != null && m_labelSet.hasLabels());
    }
    
    final String getDetailLabel(){
        // The "so description" context wins over "description". An empty label is returned as null
        // so callers treat it as missing.
        String label = m_labelSet.getLabelWithContext("so description");
        if( label == null ) {
            label = m_labelSet.getLabelWithContext("description");
        }
        if( EMPTY_STRING.equals(label) ) {
            return null;
        }else {
            return label;
        }
    }
    
    /** 
     * This returns the detail label for front-end use. A colon is appended to the label, 
     * unless that field is a CheckBox or the label is a single character that is no letter or digit.
     * Trailing whitespace is kept after the colon.
     */
    final String getDetailLabelForEdit()
    {
        String label = getDetailLabel();
        if( label != null && !isCheckbox() ) 
        {
            // A one-character label that is not a letter or digit, such as "*", is kept as it is
            // with no colon.
            if(label.length()==1 && !Character.isLetterOrDigit(label.charAt(0))){
                return label;
            }else{
                return appendColon(label);
            }
        }
        return label;
    }
    
    private String appendColon(String a_label) 
    {
        if(a_label.length()==0){
            return a_label;
        }
        char lastChar =a_label.charAt(a_label.length()-1);
        if( !Character.isWhitespace(lastChar) ) {
            return a_label + ':';
        }else {
            // Trailing whitespace is peeled off one character at a time and added back after the
            // colon. Example: "Item  " becomes "Item:  ". A label that is all whitespace ends up
            // with a colon before the whitespace, because the recursion reaches the empty string
            // and returns it without a colon.
            return appendColon(a_label.substring(0, a_label.length()-1)) + String.valueOf(lastChar);
        }
    }
    
    /**
     * Stores the value of the PROGRAM sub element of this field's FIELDS element.
     * The next 2 methods are used much for the zoom handling
     */
    final void setZoomSession(Element a_fieldElement)
    {
        m_zoomSession = Util.getDataValueOf(a_fieldElement, PROGRAM_TAG);
    }
    
    final String getZoomSession(){
        return m_zoomSession;
    }
    
    /**
     * Returns a label value for this field.
     * If there are more than one label, one should be selected, but WF can only handle one label.
     * This method will look for a label with the 'mo description' as label context, and only 
     * move to the 'description' label context if the first one was not found
     */
    final String getOverviewLabel()
    {
        // Unlike getDetailLabel, an empty string is returned as is here, not as null. Both label
        // getters assume the label set has been read, or they hit a null set.
        String label = m_labelSet.getLabelWithContext("mo description");
        if( label == null ) {
            label = m_labelSet.getLabelWithContext("description");
        }
        return label;
    }    
    
    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ----------------  IRepresentation Set 
    // * ////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    final public void addRepresentation(Representation type)
    {
    	m_representationSet.addRepresentation(type);
    }
    
    @Override
    final public void removeRepresentation(Representation a_representation)
    {
    	m_representationSet.removeRepresentation(a_representation);
    }
    
    @Override
    final public boolean hasRepresentation(Representation a_representation)
    {
    	return m_representationSet.hasRepresentation(a_representation);
    }
    
    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ----------------  Miscellaneous 
    // * ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Reads whether the field is mandatory for the table (MANDATORY attribute of the
     * INITIAL_VALUE node) and whether it is mandatory for the field.
     */
    private void setMandatory(Element a_fieldElement)
    throws FormParseException 
    {
        // The INITIAL_VALUE child is assumed to exist. The next call reads its node name with no
        // null check.
        Element initValue = (Element )Util.getChildNode(a_fieldElement, INITIAL_VALUE_TAG);
        setMandatoryForTable(initValue);
        setMandatoryForField(a_fieldElement);
    }

    private void setMandatoryForField(Element a_fieldElement) 
    {
        m_mandatoryForField = Util.getERPEngineBoolean(a_fieldElement, MANDATORY_INPUT_TAG);
    }
    
    final boolean isMandatoryForField() {
        return m_mandatoryForField;
    }
    
    private void setMandatoryForTable(Element a_initValueElement)
        throws FormParseException 
    {
        Contract.require(!Contract.isOff() && !INITIAL_VALUE_TAG.equals(a_initValueElement.getNodeName())
            ? "Wrong element passed to setMandatory" : null);
        // determines if the field is mandatory in table columns
        String yesNo = a_initValueElement.getAttribute(MANDATORY_ATTR);
        m_mandatoryForTable = testMandatoryForTable(yesNo);
    }

    final boolean isMandatoryForTable() {
        return m_mandatoryForTable;
    }

    
    /** Used to determine if an attribute contains a value that makes it mandatory
     *  Returns true for "ttyeno.yes", false for "ttyeno.no", empty or "0";
     *  any other value causes a FormParseException
     */
    private boolean testMandatoryForTable(String a_string)
        throws FormParseException 
    {
        Contract.require(!Contract.isOff() && a_string == null ? "A null argument is not allowed for this method" : null);
        // Only these four values are accepted, and their positions must match the index constants
        // below. Reordering the array without changing the constants would change which value
        // counts as mandatory.
        final String[] mandatoryStrings = {YES, NO, EMPTY_STRING, ZERO};
        final int YES_INDEX = 0;
        final int NO_INDEX = 1;
        final int EMPTY_INDEX = 2;
        final int ZERO_INDEX = 3;
        
        boolean result = false;
        int mandatoryValue = -1;
        // does not search very deep in this array
        for (int i = 0; i < mandatoryStrings.length; i++) {
            if (a_string.equals(mandatoryStrings[i])) {
                mandatoryValue = i;
                break;
            }
        }
        
        switch (mandatoryValue) {
            case YES_INDEX:
                result = true;
                break;
            case NO_INDEX:
            case EMPTY_INDEX:
            case ZERO_INDEX:
                result = false;
                break;
            // Any other MANDATORY attribute value stops parsing for the whole form.
            default:
                // something seriously wrong happened
                throw new FormParseException("The parsing of this form went wrong on field: " + getName() + "  Please report this to your support organization");
        }

        return result;

    }    
    
    /** The size of the 'balloon' that should be used to hold a field of this domain type;
     *  Width in characters, and height in nbr of rows.
     *  Checkbox columns in Table get a smaller width (for the mark)
     */ 
    final WFSize getSize()
    {
        // A checkbox without labels gets width 2, one character for the cell and one for the mark.
        // A checkbox that has labels uses the domain display size.
        if( isCheckbox() && !hasLabelSet()) {
            // columns and checkbox fields have the same size methods
            return new WFSize(2);           // one char for cell, one for check
        }
        return new WFSize(getDomainInfo().getDisplayLength(), getDomainInfo().getDisplayHeight());
    }
    
    /**
     * The maximum number of characters that can go into a field.
     * If the max input length is not set, defaults to the size of the field.
     */
    final int getMaxLength()
    {
        int maxLength = getDomainInfo().getMaxInputLength();
        // A max input length of 0 means it is not set, and the display width is used instead.
        // Checkboxes keep 0.
        if ( (!isCheckbox()) && (maxLength == 0) ) {
             maxLength = getSize().getWidth();
        }
        return maxLength;
    }  
    
    /**
     * Used to identify the correct field node in the multi tree node for defaults
     */
    String getSourceId(){
        String fieldName = getName();
        if(hasElementExtension()){
            // Example: field tiitm.item with ELEMENT 2 has the extension ":2", and that is passed
            // together with the name to build the source id.
            fieldName = Util.addExtentionToSourceId(fieldName, getElementExtension());
        }
        return fieldName;
    }
    
    final boolean hasElementExtension(){
        // Only element numbers of 2 and above add an extension. Element 1 and a clamped 0 both
        // give the bare field name.
        return (Integer.parseInt(m_elementNumber) > 1);
    }
    
    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ----------------  edit handling of data
    // * ////////////////////////////////////////////////////////////////////////////////////////////

    final WFEdit.InputMode getWFInputMode(){
        WFEdit.InputMode result = WFEdit.InputMode.READ_WRITE;
        // The display and display.alone modes are read-only, and every other mode, including an
        // unknown or null field type, is read-write.
        if(FieldType.DISPLAY.equals(m_fieldType) || FieldType.DISPLAY_ON_DEMAND.equals(m_fieldType)){
            result = WFEdit.InputMode.READ_ONLY;
        }
        return result;
    }

    final WFEdit.DisplayMode getWFDisplayMode(){
        WFEdit.DisplayMode result = WFEdit.DisplayMode.VISIBLE;
        // The on-demand modes (".alone") are hidden. setHidden() switches the visible modes to
        // these.
        if(FieldType.DISPLAY_ON_DEMAND.equals(m_fieldType) || FieldType.INPUT_ON_DEMAND.equals(m_fieldType)){
            result = WFEdit.DisplayMode.HIDDEN;
        }
        return result;
    }

    final WFEdit.BrowseMode getWFBrowseMode(){
        WFEdit.BrowseMode result = WFEdit.BrowseMode.NOBROWSE;
        if (hasBrowse()) {
            result = WFEdit.BrowseMode.BROWSE;
        }
        return result;
    }
    
    final WFEdit.PasswordMode getPasswordMode(){
        WFEdit.PasswordMode result = WFEdit.PasswordMode.NOPASSWORD;
        // A field that is not an echo field is shown as a password field.
        if (!isEchoField()) {
            result = WFEdit.PasswordMode.PASSWORD;
        }
        return result;
    }
    
    final WFDataSource getWFDataSource(){
    	WFDataSource wfDataSource = new WFDataSource(getSourceId(), getWFDataType());
        // A label is attached to the data source only for fields of the session's main table that
        // have labels.
        if (isMainTableField(getSessDefReference().getSessionInfo().getMainTableName()) &&
            hasLabelSet()) {
            wfDataSource.setLabel(getDetailLabel());
        }
        if (hasBrowse()) {
        	wfDataSource.setZoomSession(getZoomSession());
        }    
        return wfDataSource;
    }
    
    final WFDataType getWFDataType(){
    	BaanDomainInfo domainInfo = getDomainInfo();
        WFDataType result  = domainInfo.getWFDataType();
        if(result == null ){
            // A null Webtop data type is accepted only for the no-data domain. The Set domain is
            // accepted only for Corelli or Baan IV, and every other case hits unreachable.
            if( DomainType.DT_TEXT.equals(m_displayInfo._domainType)) {
                Contract.unreachable("A field with a Text domain should not appear here");
            }else if (DomainType.DT_SET.equals(m_displayInfo._domainType) && !isCorelliOrBaanIV() ) {
                Contract.unreachable("The Set datatype is not supported anymore. Please modify the domain of field " + getName());
            }else if( DomainType.DT_NODATA.equals(m_displayInfo._domainType) ) {
                result = null;
            }else {
                Contract.unreachable("Invalid datatype specified for " + getName());
            }
        }else {
            // for simple Edits this works - ComboBoxEdits require an additional step.
            result.setMandatory(m_mandatoryForField || m_mandatoryForTable);
        }
        return result;
    }

    final FieldAlignmentType getFieldAlignment(){
    	return getDomainInfo().getFieldAlignment();
    }
    
    final boolean isUTC() {
        return DomainType.DT_UTCDATE.equals(m_displayInfo._domainType);
    }
    
    final boolean isDate() {
        return DomainType.DT_DATE.equals(m_displayInfo._domainType);
    }
    
    final boolean domainNoData() {
        return DomainType.DT_NODATA.equals(m_displayInfo._domainType);
    }
    
    /**
     * In some cases, the InputMode on an IWFEdit has to be altered depending on the type 
     * of the current session
     */
    void setWFInputModeForSessionType(WFEdit a_wfEdit){
        // In a display session every edit is forced to read-only, whatever its field mode is.
        if( SessionType.DISPLAY.equals(getSessionType()) ) {
            a_wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
        }
    }

    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ---------------- methods for determining the type of field 
    // * that we are working on
    // * ////////////////////////////////////////////////////////////////////////////////////////////
    
    /** 
     * Marks each enumeration value of the domain as the checkbox true value or false value.
     */
    final void readCheckboxTypes() throws FormParseException
    {
        BaanDomainInfo domainInfo = getDomainInfo();
        List<Integer> enumerationValues = domainInfo.getEnumerationValues();
        if(enumerationValues != null){
            for (Iterator<Integer> iter = enumerationValues.iterator(); iter.hasNext();) {
                int enumValue = (int)iter.next();
                String typeValue = "falsevalue";
                // Only the enumeration value that equals the checkbox true value (1 by default) is
                // marked true, and all the others are false. This assumes setCheckboxTrueValue has
                // already run.
                if( enumValue == getCheckboxTrueValue() ){
                    typeValue = "truevalue";
                }   
                domainInfo.setEnumType(typeValue, enumValue);
            }
        }
    }
    
    
    /** Switches the field type to its hidden (on demand) counterpart. */
    final void setHidden(){
        if( FieldType.DISPLAY.equals(m_fieldType) ) {
            m_fieldType = FieldType.DISPLAY_ON_DEMAND;
        }else if( FieldType.INPUT.equals(m_fieldType) ) {
            m_fieldType = FieldType.INPUT_ON_DEMAND;
        }
    }
    
    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ---------------- Navigation from children to Parents
    // * ////////////////////////////////////////////////////////////////////////////////////////////

    final FormInfo getMyFormInfo()
    {
        Contract.require(!Contract.isOff() && m_myFieldCollection == null
                ? "FieldInfo object hasn't been properly initialized" : null);
        return getMyFieldCollection().getCurrentFormInfoReference();
    }

    final FieldCollection getMyFieldCollection()
    {
        Contract.require(!Contract.isOff() && m_myFieldCollection == null
                ? "FieldInfo object hasn't been properly initialized" : null);
        return m_myFieldCollection;
    }
        
    final boolean isOverviewField() 
    {
    	return hasRepresentation(Representation.OVERVIEW);
    }    
    
    final boolean isDetailField() 
    {
    	return hasRepresentation(Representation.DETAIL);
    }   
  
    final boolean isZoomField() 
    {
    	return hasRepresentation(Representation.ZOOM);
    }

    final DisplayInfo getDomainInfo(){
        return m_displayInfo;
    }
    
    // * //////////////////////////////////////////////////////////////////////////////////////////// 
    // * ---------------- COLUMN STUFF
    // * ////////////////////////////////////////////////////////////////////////////////////////////
 

    /**
     * Numeric columns are right aligned; otherwise the field alignment of the domain is used.
     */
    WFFieldAlignment getWFFieldAlignmentForColumn()
    {
        // Numeric columns are always right aligned. For edits this happens only when the domain
        // has no alignment of its own.
        if( isNumeric() ){
        	return WFFieldAlignment.RIGHT;
        }
        return (WFFieldAlignment)WFFieldAlignment.info.value(getFieldAlignment().toString());
    }


    protected boolean isNumeric(){
        return getDomainInfo().isNumeric();
    }

    WFFieldAlignment getWFFieldAlignmentForCommonEdit(){
        if(hasDefaultFieldAlignment() && isNumeric()){
            return WFFieldAlignment.RIGHT;
        }
        return (WFFieldAlignment)WFFieldAlignment.info.value(getFieldAlignment().toString());
    }
    
    private boolean hasDefaultFieldAlignment(){
        return FieldAlignmentType.NONE.equals(getFieldAlignment());
    }
    
    final FieldType getFieldType()
    {
    	return m_fieldType;
    }
    
    final boolean matchesRepresentation()
    {
    	// The session definition decides the match, and this field is passed to it as the
    	// representation set.
    	return getSessDefReference().matchesRepresentation(this);
    }
    
    @Override
    protected final Object clone() {
    	try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
    	// Reached only if super.clone() throws. The caller then gets null.
    	return null;
    }
}
