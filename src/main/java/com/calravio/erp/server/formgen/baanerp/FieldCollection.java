/*
 * Builds the list of field descriptors for one form from its parsed XML definition. Each FIELDS
 * entry under FORM/CHILDREN/FORM_FIELDS is paired, for dynamic forms, with the FORM_FIELDS_DYNAMIC
 * entry that has the same SERIAL_NUMBER. A factory on the session definition then builds the
 * descriptor, chosen by whether the field has domain segments, a date domain or an optionset
 * control. Optionset fields also add radio button entries, which are later linked to the child
 * fields whose enum constant matches the button value. The static union merges several
 * collections, and the sorted views order fields by sequence mode or by column and row.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Collection of the FieldInfo objects of a form. The fields are read from the tags
 * Form -> Children -> Form_Fields and Form -> Children -> Form_Fields_Dynamic.
 */
class FieldCollection extends InfoObject
{
    /**
     * Tag names matched in the form XML; OPTIONSET is the WINDOWS_CONTROL value that marks a field
     * as an optionset.
     */
    private final static String FORM_TAG = "FORM";
    private final static String CHILDREN_TAG = "CHILDREN";
    private final static String FORM_FIELDS_DYNAMIC_TAG = "FORM_FIELDS_DYNAMIC";
    private final static String FORM_FIELDS_TAG = "FORM_FIELDS";
    private final static String FIELDS_TAG = "FIELDS";
    private final static String FIELD_NAME_TAG = "FIELD_NAME";
    private final static String DOMAIN_SEGMENTS_TAG = "DOMAIN_SEGMENTS";
    private final static String SERIAL_NUMBER = "SERIAL_NUMBER";
    private final static String OPTIONSET = "ttadv.ctrl.optionset";
    private final static String WINDOWS_CONTROL_TAG = "WINDOWS_CONTROL";
    private final static String DOMAIN_TAG = "DOMAIN";
    private final static String DATA_TYPE_TAG = "DATA_TYPE";
    private final static String PERIOD_SIGN = ".";

    /**
     * Tag paths handed to Util.matchPath and Util.descendTag, listed from the starting node
     * downward.
     */
    private final static String[] FORM_CHILDREN_FORM_FIELDS_DYNAMIC_PATH = { FORM_TAG, CHILDREN_TAG,
            FORM_FIELDS_DYNAMIC_TAG };
    private final static String[] FORM_CHILDREN_FORM_FIELDS_PATH = { FORM_TAG, CHILDREN_TAG, FORM_FIELDS_TAG };
    private final static String[] FIELD_NAME_DOMAIN_SEGMENTS_PATH = { FIELD_NAME_TAG, DOMAIN_SEGMENTS_TAG };
    private final static String[] FIELD_NAME_DOMAIN_PATH = { FIELD_NAME_TAG, DOMAIN_TAG };

    /**
     * Fields in insertion order; getFieldInfo() returns this same list object, so callers holding
     * it see later additions and replacements.
     */
    private List<FieldInfo> m_fieldInfoList = new ArrayList<FieldInfo>(250);
    /**
     * Its isDynamic flag decides whether dynamic entries are read; it stays null until initialize
     * is called.
     */
    private FormInfo m_currentFormInfo = null;

    /**
     * Used by union, which only adds existing descriptors; no session definition is set, so the
     * factory methods must not be reached on such an instance.
     */
    private FieldCollection() {
    }

    /**
     * The session definition supplies the create methods that build every descriptor read by
     * initialize.
     */
    FieldCollection(final SessionDefinition a_sessDef) {
        setSessDefReference(a_sessDef);
    }

    final void initialize(final Node a_formNode, final FormInfo a_currentFormInfo) throws FormParseException {
        // Must come before reading, because readAllFieldInfo asks the form info whether it is
        // dynamic.
        setCurrentFormInfoReference(a_currentFormInfo);
        readAllFieldInfo(a_formNode);
    }

    /**
     * This method will read <b><code>all</code></b> the fields belonging to the FORM tag (cfr.
     * <code>a_formNode</code>).<br/>
     * Will take into account:
     * <ol>
     * <li>The presence of fields with DOMAIN_SEGMENTS.</li>
     * <li>The presence of DATE and UTCDATE domains.</li>
     * <li>The presence of fields of type optionset.</li>
     * </ol>
     */
    private void readAllFieldInfo(final Node a_formNode) throws FormParseException {
        Element formFieldsElement = (Element) Util.matchPath(a_formNode, FORM_CHILDREN_FORM_FIELDS_PATH);
        Element formFieldsDynamicElement = (Element) Util.matchPath(a_formNode, FORM_CHILDREN_FORM_FIELDS_DYNAMIC_PATH);

        // A message is passed only when contract checks are on and the element is missing; the
        // dynamic element is required only for dynamic forms.
        Contract.require(!Contract.isOff() && formFieldsElement == null ? "FORM_FIELDS tag required" : null);
        Contract.require(!Contract.isOff() && formFieldsDynamicElement == null && m_currentFormInfo.isDynamic()
            ? "FORM_FIELDS_DYNAMIC tag required" : null);

        NodeList formFieldsList = formFieldsElement.getElementsByTagName(FIELDS_TAG);
        // Stays null for static forms, so every field is then built with a null dynamic element
        // and can never be classed as an optionset.
        NodeList formFieldsDynamicList = null;
        if (m_currentFormInfo.isDynamic()) {
            formFieldsDynamicList = formFieldsDynamicElement.getElementsByTagName(FIELDS_TAG);
        }

        Element fieldElement                      = null;
        Element fieldDynamicElement               = null;
        FieldInfo fieldInfo                       = null;
        // Collects the radio buttons of all optionsets so they can be linked after the whole form
        // is read, when every child field they may point to is in the list.
        List<DynRadiobuttonInfo> additionalFields = new ArrayList<DynRadiobuttonInfo>(250);
        int fieldSerialNumber                     = 0;
        int listlength                            = formFieldsList.getLength();
        List<DynRadiobuttonInfo> additionalInfo   = null;
        int size                                  = 0;
        for (int i=0; i < listlength; i++) {
            fieldElement       = (Element) formFieldsList.item(i);
            // SERIAL_NUMBER must hold an integer; Integer.parseInt throws NumberFormatException
            // otherwise.
            fieldSerialNumber  = Integer.parseInt(Util.getDataValueOf(fieldElement, SERIAL_NUMBER));
            if (null != formFieldsDynamicList) {
                fieldDynamicElement = getFieldDynamicElement(fieldSerialNumber, formFieldsDynamicList);
            }

            fieldInfo = null;
            // The tests run in order and the first match wins: a segmented field with a date
            // domain is built as segmented, and a date field with an optionset control as a date.
            if (null != Util.descendTag(fieldElement, FIELD_NAME_DOMAIN_SEGMENTS_PATH)) {
                fieldInfo = newSegFieldInfo(fieldElement, fieldDynamicElement);
            }
            else if (fieldIsOfTypeDate(fieldElement)) {
                fieldInfo = newDateFieldInfo(fieldElement, fieldDynamicElement);
            }
            else if (fieldIsOptionSet(fieldDynamicElement)) {
                fieldInfo = newOptionSetFieldGroupInfo(fieldElement, fieldDynamicElement);
                // The generated buttons are added to this collection before the optionset itself,
                // so they come before it in insertion order.
                additionalInfo = ((OptionSetFieldInfo)fieldInfo).createAdditionalInfoObjects(fieldElement,
                                                                                             fieldDynamicElement);
                size = additionalInfo.size();
                for (int j=0; j < size; j++) {
                    this.addFieldInfo(additionalInfo.get(j));
                    additionalFields.add(additionalInfo.get(j));
                }
            }

            // Unmatched fields, and any factory that returned null, fall back to the plain
            // factory.
            if (null == fieldInfo) {
                fieldInfo = newFieldInfo(fieldElement, fieldDynamicElement);
            }

            Contract.require(!Contract.isOff() && fieldInfo == null ? "A FieldInfo object should be present" : null);
            this.addFieldInfo(fieldInfo);
        }

        rearrangeChildrenForExtraFields(additionalFields);
    }

    /*
     * Links the children of an optionset to the radio buttons whose value matches their enum constant
     */
    private void rearrangeChildrenForExtraFields(final List<DynRadiobuttonInfo> a_extraRadiobuttonFields) {
        // Every field in the list must be a DynFieldInfo, since getFieldInfoForSeqMode casts each
        // one it scans.
        DynFieldInfo child;
        DynFieldInfo optionset;
        Map childrenByConstant;
        DynFieldInfo relatedChild;
        DynFieldInfo nextFieldInfo;
        DynRadiobuttonInfo button;

        // Each pass takes the first pending button and removes it, plus every button reached
        // through its next chain, so the loop ends once all have been handled.
        while (0 < a_extraRadiobuttonFields.size()) {
            button = a_extraRadiobuttonFields.get(0);
            child  = getFieldInfoForSeqMode(button.getChildField());

            if (null == child) {
                a_extraRadiobuttonFields.remove(button);
                continue;
            }

            // A child with enum constant 0 is not tied to a button value, so the button is left
            // without a child.
            if (child.getBehindEnumConstant() == 0) {
                button.setChild(0);
                a_extraRadiobuttonFields.remove(button);
                continue;
            }

            optionset = getFieldInfoForSeqMode(child.getParentField());
            // The optionset stops pointing at the children, which are moved under the matching
            // buttons below.
            optionset.setChild(0);
            childrenByConstant = new HashMap();
            // Maps the whole chain of siblings by enum constant; if two siblings share a constant,
            // the later one in the chain wins.
            while (null != child) {
                childrenByConstant.put(new Integer(child.getBehindEnumConstant()), child);
                child = getFieldInfoForSeqMode(child.getNextField());
            }

            // Example: buttons with values 1 and 2 chained by next field, and children with
            // constants 1 and 2; each button gets the sequence mode of the child with its value as
            // its child, that child gets the button as parent, and its next link is cleared.
            while (null != button) {
                button.setChild(0);
                relatedChild = (DynFieldInfo) childrenByConstant.get(new Integer(button.getValue()));
                if (null != relatedChild) {
                    button.setChild(relatedChild.getSequenceMode());
                    relatedChild.setParent(button.getSequenceMode());
                    relatedChild.setNext(0);
                }

                a_extraRadiobuttonFields.remove(button);

                // The chain ends at the first next field that is not a radio button, or when next
                // is 0.
                nextFieldInfo = getFieldInfoForSeqMode(button.getNextField());
                if (nextFieldInfo instanceof DynRadiobuttonInfo) {
                    button = (DynRadiobuttonInfo) nextFieldInfo;
                }
                else {
                    button = null;
                }
            }
        }
    }

    /*
     * "factory" methods
     */
    private FieldInfo newFieldInfo(final Node a_fieldElement, final Node a_fieldDynamicElement) throws FormParseException
    {
        // Each factory gives the session definition this collection along with both XML nodes; the
        // dynamic node may be null.
        return getSessDefReference().createFieldInfo(this, a_fieldElement, a_fieldDynamicElement);
    }

    private FieldInfo newSegFieldInfo(final Node a_fieldElement, final Node a_fieldDynamicElement)
            throws FormParseException {
        return getSessDefReference().createSegFieldInfo(this, a_fieldElement, a_fieldDynamicElement);
    }

    private FieldInfo newDateFieldInfo(final Node a_fieldElement, final Node a_fieldDynamicElement)
            throws FormParseException {
        return getSessDefReference().createDateFieldInfo(this, a_fieldElement, a_fieldDynamicElement);
    }

    private FieldInfo newOptionSetFieldGroupInfo(final Node a_fieldElement, final Node a_fieldDynamicElement)
            throws FormParseException {
        return getSessDefReference().createOptionSetFieldInfo(this, a_fieldElement, a_fieldDynamicElement);
    }

    Collection getSortedFieldCollection()
    {
        // TreeMap orders by ascending sequence mode; fields with the same sequence mode overwrite
        // each other, so fewer values than fields can come back.
        Map sortedFieldCollection = new TreeMap();

        // lets copy everything in a sorted collection
        Iterator i = getFieldInfo().iterator();
        while (i.hasNext())
        {
            FieldInfo currentFieldInfo = (FieldInfo) i.next();
            sortedFieldCollection.put(new Integer(currentFieldInfo.getSequenceMode()), currentFieldInfo);
        }

        return sortedFieldCollection.values();
    }

    Collection getVerticalSortedFieldCollection()
    {
        // Key is row plus right column times 100, so row 3 in right column 2 gives 203 and sorts
        // after every field of column 1 while rows stay below 100; equal keys overwrite, and every
        // field must be a StatFieldInfo.
        Map sortedFieldCollection = new TreeMap();

        // lets copy everything in a vertically sorted collection
        Iterator i = getFieldInfo().iterator();
        while (i.hasNext())
        {
            StatFieldInfo currentFieldInfo = (StatFieldInfo) i.next();
            sortedFieldCollection.put(
                new Integer(currentFieldInfo.getPositionRow() + (currentFieldInfo.getPositionRightColumn() * 100)),
                currentFieldInfo);
        }

        return sortedFieldCollection.values();
    }

    /*
     * Creates a FieldCollection from a list of other FieldCollections It should not contain duplicates of FieldInfo
     * objects.
     */
    static FieldCollection union(final List a_fieldCollections)
    {
        // Collections are merged in list order, so the first collection's descriptor wins for a
        // name seen in several.
        FieldCollection result = new FieldCollection();
        // Holds names with their element extension added; contains is a linear search.
        List visitedFieldNames = new ArrayList(250);
        Iterator i = a_fieldCollections.iterator();
        while (i.hasNext())
        {
            FieldCollection fieldCollection = (FieldCollection)i.next();
            Iterator f = fieldCollection.getFieldInfo().iterator();
            while (f.hasNext())
            {
                FieldInfo fieldInfo = (FieldInfo) f.next();
                String fieldName = Util.addExtentionToSourceId( fieldInfo.getName(),
                        fieldInfo.getElementExtension() );
                if (visitedFieldNames.contains(fieldName))
                {
                    // For a repeated name with a browse, the browse type is copied onto the
                    // descriptor already kept, found by its plain name, which gives the first kept
                    // entry with that name.
                    if(fieldInfo.hasBrowse()) {
                        FieldInfo fieldInfoFromCollection = result.getFieldInfo(fieldInfo.getName());
                        Contract.require(!Contract.isOff() && fieldInfoFromCollection == null ? "FieldInfo " + fieldInfo.getName() + " not present in FieldCollection" : null );
                        fieldInfoFromCollection.setBrowseType(fieldInfo.getBrowseType());
                    }

                    if (DomainType.DT_UTCDATE.equals(fieldInfo.getDomainInfo()._domainType))
                    {
                        FieldInfo visitedFieldInfo = result.getFieldInfo(fieldInfo.getName());
                        Contract.require(!Contract.isOff() && visitedFieldInfo == null ? "FieldInfo " + fieldInfo.getName() + " not present in FieldCollection" : null );

                      // A kept UTC date that already shows both date and time is left as is;
                      // otherwise the newer one replaces it if it has both, or is added beside it
                      // if it adds the missing date or time display.
                      if (!visitedFieldInfo.getDomainInfo().bothDateAndTime())
                      {
                          if (fieldInfo.getDomainInfo().bothDateAndTime())
                          {
                              result.replaceFieldInfo(visitedFieldInfo, fieldInfo);
                          }
                          else {
                              // add the field if it has date or time display the visited field lacks
                              if ( (!visitedFieldInfo.getDomainInfo().hasDateDisplay()
                                      && fieldInfo.getDomainInfo().hasDateDisplay()) ||
                                     (!visitedFieldInfo.getDomainInfo().hasTimeDisplay()
                                      && fieldInfo.getDomainInfo().hasTimeDisplay())
                                     ) {
                                  result.addFieldInfo(fieldInfo);
                              }
                          }
                      }
                    }
                } else
                {
                    // Skipped fields are not recorded in visitedFieldNames, so a later field of
                    // the same name that carries data can still be added.
                    if (fieldInfo.domainNoData()&&!(fieldInfo.isLabelOnly())) {
                        // skip fields without data that are not label only
                        continue;
                    }
                    else {
                        visitedFieldNames.add(fieldName);
                        result.addFieldInfo(fieldInfo);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    final List<? extends FieldInfo> getFieldInfo()
    {
        return m_fieldInfoList;
    }

    private void setCurrentFormInfoReference(final FormInfo a_currentFormInfo)
    {
        m_currentFormInfo = a_currentFormInfo;
    }

    final FormInfo getCurrentFormInfoReference()
    {
        return m_currentFormInfo;
    }

    /**
     * lookup a field by name
     */
    final FieldInfo getFieldInfo(final String a_fieldName)
    {
        // Linear search that returns the first field with this exact name, or null; a_fieldName
        // must not be null.
        Iterator iter = m_fieldInfoList.iterator();
        while (iter.hasNext())
        {
            FieldInfo fieldInfo = (FieldInfo)iter.next();
            if (a_fieldName.equals(fieldInfo.getName()))
                return fieldInfo;
        }
        return null;
    }

    /**
     * @return <code>true</code> if the <code>&lt;DATA_TYPE&gt;</code> of the <code>&lt;DOMAIN&gt;</code> tag of the
     *         field (cfr. <code>a_fieldElement</code>) maps to <code>DT_DATE</code> or <code>DT_UTCDATE</code>
     */
    private boolean fieldIsOfTypeDate(final Element a_fieldElement) {
        boolean result = false;
        // Reads DATA_TYPE under FIELD_NAME/DOMAIN; an empty or absent value leaves the result
        // false, as does a value that baanValue does not map.
        Element dataTypeElement = (Element)Util.descendTag(a_fieldElement, FIELD_NAME_DOMAIN_PATH);
        String dataType         = Util.getDataValueOf(dataTypeElement, DATA_TYPE_TAG);
        if (StringUtil.notEmpty(dataType)) {
            DomainType domainType = (DomainType)DomainType.info.baanValue(dataType);
            result                = null != domainType
                                    &&
                                    (DomainType.DT_DATE.equals(domainType) || DomainType.DT_UTCDATE.equals(domainType));
        }

        return result;
    }

    /**
     * @return <code>true</code> if <code>a_fieldDynamicElement</code> is not null and the value of its sub tag
     *         <code>&lt;WINDOWS_CONTROL&gt;</code> equals <b><code>ttadv.ctrl.optionset</code></b>.
     */
    private boolean fieldIsOptionSet(final Element a_fieldDynamicElement)
    {
        boolean result = false;
        if (a_fieldDynamicElement != null)
        {
            String windowsControl = Util.getDataValueOf(a_fieldDynamicElement, WINDOWS_CONTROL_TAG);
            result = OPTIONSET.equals(windowsControl);
        }
        return result;
    }

    /*
     * Lookup a field in a FORM_FIELDS_DYNAMIC tag based upon the serial number
     */
    private Element getFieldDynamicElement(final int a_serial, final NodeList a_nodeList) {
        Element fieldDynamicElement          = null;
        int fieldDynamicSerialNumber         = 0;
        // Called once per form field, this linear scan returns the first entry whose serial
        // matches, or null; every entry checked before the match must hold a numeric
        // SERIAL_NUMBER.
        final int listLength                 = a_nodeList.getLength();

        for (int j=0; j < listLength; j++) {
            fieldDynamicElement      = (Element) a_nodeList.item(j);
            fieldDynamicSerialNumber = Integer.parseInt(Util.getDataValueOf(fieldDynamicElement, SERIAL_NUMBER));
            if (fieldDynamicSerialNumber == a_serial) {
                return fieldDynamicElement;
            }
        }
        return null;
    }

    /*
     * Adds a FieldInfo object to this FieldCollection
     */
    final void addFieldInfo(final FieldInfo a_fieldInfo)
    {
        // Appends without a duplicate check, so union can hold two descriptors with the same name.
        m_fieldInfoList.add(a_fieldInfo);
    }

    /*
     * replace fieldinfo in this FieldCollection with another FieldInfo object
     */
    final void replaceFieldInfo(final FieldInfo a_thisFieldInfo, final FieldInfo a_withThisFieldInfo) {
        // The replacement goes to the end of the list, not into the old position; if the old field
        // is absent, only the append happens.
        m_fieldInfoList.remove(a_thisFieldInfo);
        m_fieldInfoList.add(a_withThisFieldInfo);
    }

    /**
     * lookup a field based on it's sequence mode
     */
    private DynFieldInfo getFieldInfoForSeqMode(final int a_seqMode)
    {
        DynFieldInfo fieldInfo;
        // Sequence mode 0 stands for "no field" in child, parent and next links, so it returns
        // null without scanning.
        if (0 != a_seqMode) {
            Iterator i = m_fieldInfoList.iterator();
            while (i.hasNext()) {
                fieldInfo = (DynFieldInfo) i.next();
                if (fieldInfo.getSequenceMode() == a_seqMode) {
                    return fieldInfo;
                }
            }
        }
        return null;
    }

    final int size()
    {
        // Counts every entry, including the radio buttons added for optionsets.
        return m_fieldInfoList.size();
    }
}
