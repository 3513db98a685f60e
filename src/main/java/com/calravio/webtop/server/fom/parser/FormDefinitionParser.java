/*
 * Builds a Form model from a form-definition XML document by acting as a SAX content handler. The
 * document is either read by a Xerces reader or replayed from a DOM node through SAXOutputter.
 * startElement creates a model object for each element and moves "current" pointers (control
 * container, data source, typable, enumerated set, value) down into it. endElement moves them back
 * up through getContainer, getSource or getTypable. Controls that name a SOURCEID are recorded by
 * ID and bound when a data source with that ID starts. Every pointer lives in instance fields, so
 * one instance handles one document at a time and is reset after each parse.
 */
package com.calravio.webtop.server.fom.parser;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.CommonControls;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSources;
import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.EnumeratedSet;
import com.calravio.webtop.server.fom.FloatType;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.FormatType;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IDataSourceRef;
import com.calravio.webtop.server.fom.ITypable;
import com.calravio.webtop.server.fom.IntegerType;
import com.calravio.webtop.server.fom.Label;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.RelatedView;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.fom.StringType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.lang.Contract;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The parse methods return the Form built, and the SAX callbacks are driven by the reader or by
 * SAXOutputter.
 */
public class FormDefinitionParser extends DefaultHandler
{

    private static Category log = Category
                    .getInstance(FormDefinitionParser.class);

    /**
     * Stays null if the reader cannot be created in the constructor.
     */
    private org.xml.sax.XMLReader m_parser = null;
    /**
     * The form being built. It is non-null only between the FORM start tag and the end of a parse.
     */
    private Form m_form;
    /**
     * The group, command group, multigroup or controls section that new controls are added to. It
     * is null outside COMMONCONTROLS and CONTROLS.
     */
    private IControlOrGroupContainer m_currentControlOrGroupContainer;
    private DataSource m_currentDataSource;
    /**
     * Receives the data type from STRING, INTEGER, FLOAT, DATE and TIME. It is the current data
     * source, or the open enumerated set inside SET.
     */
    private ITypable m_currentTypable;
    private EnumeratedSet m_currentEnumeratedSet;
    private Value m_currentValue;
    /**
     * Nesting depth inside a skipped element. At 0 nothing is being skipped; each start tag inside
     * a skipped subtree adds 1 and each end tag removes 1.
     */
    private int m_ignoredElementsLevel = 0;
    private boolean m_inLocation = false;

    /**
     * Maps a SOURCEID string to a Vector of the controls that referred to it, in document order.
     */
    private Hashtable m_dataSourceRefs = new Hashtable();

    /**
     * Set by each handled start tag and cleared by any end tag, so characters can tell text
     * directly inside VALUE from text elsewhere.
     */
    private String m_lastStartedElementName;
    /**
     * Text of the open VALUE element, built across several characters calls.
     */
    private String m_valueString;
    /**
     * One Columns entry per open VALIGN element, so nested VALIGNs each apply their own range when
     * they close.
     */
    private final Stack m_valignExposedColumnsStack = new Stack();

    public FormDefinitionParser()
    {
        try
        {
            // The reader is created by class name and this handler receives its events.
            m_parser = XMLReaderFactory
                            .createXMLReader("org.apache.xerces.parsers.SAXParser");
            // With namespace processing off, qName carries the element name exactly as written,
            // and that is the name startElement matches.
            m_parser.setFeature("http://xml.org/sax/features/namespaces", false);
            m_parser
                            .setFeature(
                                            "http://xml.org/sax/features/namespace-prefixes",
                                            false);

            m_parser.setContentHandler(this);
        }
        catch (SAXException e)
        {
            // Only logs; m_parser stays null, so a later parse(InputSource) fails with a
            // NullPointerException that is reported as a ParseException.
            log.fatal("Problems instantiating SAXParser");
        }
    }

    private static String selectCharacters(char[] chars, int start, int length)
    {
        return new String(chars, start, length);
    }

    public void startElement(String uri, String localName, String qName,
                    Attributes attributes)
    {
        // Inside a skipped subtree, nested start tags only raise the depth so that the matching
        // end tags bring it back to 0.
        if (inIgnoredElement())
        {
            startIgnoredElement();
            return;
        }
        if (qName.equals("FORM"))
        {
            m_form = new Form();
            // Data source references are per form, so those left from an earlier document are
            // dropped here.
            m_dataSourceRefs.clear();

            int numUserVars = attributes.getLength();
            if (numUserVars > 0)
            {
                for (int i = 0; i < numUserVars; i++)
                    // every attribute becomes a user variable
                    m_form.addUserVar(attributes.getQName(i), attributes
                                    .getValue(i));
            }
        }
        else if (qName.equals("COMMONCONTROLS"))
        {
            CommonControls commonControls = new CommonControls();
            m_form.setCommonControls(commonControls);
            m_currentControlOrGroupContainer = commonControls;
        }
        else if (qName.equals("CONTROLS"))
        {
            // For example, TYPE="main" INDEX="2" gives "main_2", while INDEX="1" or no INDEX keeps
            // "main". TYPE="detail" INDEX="2" stays "detail".
            String type = attributes.getValue("TYPE");
            String index = attributes.getValue("INDEX");
            // Append _INDEX to type if INDEX is not 1, except for
            // detail and satellite controls.
            if (!"detail".equals(type) && !"satellite".equals(type))
            {
                if ((index != null) && (!index.equals("1")))
                {
                    type = type + "_" + index;
                }
            }
            Controls controls = new Controls(type, attributes.getValue("TITLE"));
            m_form.addControls(controls);
            m_currentControlOrGroupContainer = controls;
        }
        else if (qName.equals("GROUP"))
        {
            Group group = new Group();
            group.setDebugID(attributes.getValue("DEBUG_ID"));
            group.setLayoutType(attributes.getValue("TYPE"));
            group.setSize(attributes.getValue("SIZE"));
            group.setPosition(attributes.getValue("POSITION"));
            group.setLabel(attributes.getValue("LABEL"));
            // Boolean.valueOf gives true only for "true" in any case, so a missing SHOWBOX means
            // no box.
            group.setShowBox(Boolean.valueOf(attributes.getValue("SHOWBOX")));
            if (group.getShowBox())
            {
                // CHECKBOX is read only when the box is shown.
                group.setCheckboxField(attributes.getValue("CHECKBOX"));
            }
            group.setId(attributes.getValue("ID"));
            String childrenPerRowValue = attributes.getValue("CHILDRENPERROW");
            int childrenPerRow;
            // -1 means all children in one row
            if (childrenPerRowValue == null)
            { // default: based on direction
                childrenPerRow = "horizontal".equalsIgnoreCase(attributes
                                .getValue("DIRECTION")) ? -1
                                : 1;
            }
            else if (childrenPerRowValue.equalsIgnoreCase("all"))
            {
                childrenPerRow = -1;
            }
            else
            { // specific number
                childrenPerRow = Integer.valueOf(childrenPerRowValue)
                                .intValue();
            }
            group.setChildrenPerRow(childrenPerRow);
            group.setShowAsTabs("tabbed".equalsIgnoreCase(attributes
                            .getValue("TYPE")));
            // The group is added to its parent first, then becomes the container for its children;
            // endElement climbs back through getContainer().
            m_currentControlOrGroupContainer.add(group);
            m_currentControlOrGroupContainer = group;
        }
        else if (qName.equals("MULTIGROUP"))
        {
            MultiGroup multiGroup = new MultiGroup();
            multiGroup.setLayoutType(attributes.getValue("TYPE"));
            multiGroup.setLabel(attributes.getValue("LABEL"));
            multiGroup.setActionID(attributes.getValue("ACTIONID"));
            String sourceId = attributes.getValue("SOURCEID");
            // Throws through Contract when SOURCEID is missing and contracts are on. The
            // multigroup is bound only if a data source with this ID starts later.
            storeDataSourceRef(sourceId, multiGroup);
            m_currentControlOrGroupContainer.add(multiGroup);
            m_currentControlOrGroupContainer = multiGroup;
        }
        else if (qName.equals("VALIGN"))
        {
            String fromStr = attributes.getValue("FROM");
            // The defaults are FROM 0 and TO -1, and both ends are inclusive unless written as
            // "false". For example, FROM="1" TO="3" TOINCLUSIVE="false" gives Columns(1, true, 3,
            // false).
            int from = (fromStr == null ? 0 : Integer.valueOf(fromStr).intValue());
            String toStr = attributes.getValue("TO");
            int to = (toStr == null ? -1 : Integer.valueOf(toStr).intValue());
            boolean fromInclusive = !"false".equalsIgnoreCase(attributes.getValue("FROMINCLUSIVE"));
            boolean toInclusive = !"false".equalsIgnoreCase(attributes.getValue("TOINCLUSIVE"));
            ControlOrGroup.Columns exposedColumns = new ControlOrGroup.Columns(
                                            from, fromInclusive, to, toInclusive);
            // The range is not applied yet. When VALIGN closes, it is given to the last child of
            // the current container, which is the control or group declared inside it.
            m_valignExposedColumnsStack.push(exposedColumns);
        }
        else if (qName.equals("COMMAND") && attributes.getValue("MENU") != null)
        {
            // commands with a MENU attribute are ignored
            startIgnoredElement();
        }
        else if (qName.equals("COMMANDGROUP"))
        {
            // A command group is handled as a Group, so the GROUP-style climb through
            // getContainer() in endElement applies to it as well.
            Group group = new CommandGroup(attributes.getValue("LABEL"),
                            attributes.getValue("ACTIONID"));

            group.setDebugID(attributes.getValue("DEBUG_ID"));
            m_currentControlOrGroupContainer.add(group);
            m_currentControlOrGroupContainer = group;
        }
        else if (qName.equals("COMMAND"))
        {
            final String actionId = attributes.getValue("ACTIONID");
            // The message is non-null only when contracts are on and ACTIONID is missing.
            Contract.require(!Contract.isOff() && actionId == null
                            ? "expected a valid action ID" : null);
            MenuCommand menuCommand = new MenuCommand(actionId);
            menuCommand.setBindObject(attributes.getValue("BINDOBJECT"));
            menuCommand.setLayoutType(attributes.getValue("TYPE"));
            menuCommand.setSize(attributes.getValue("SIZE"));
            menuCommand.setPosition(attributes.getValue("POSITION"));
            menuCommand.setLabels(new String[] { attributes.getValue("LABEL") });
            menuCommand.setShortcutKey(attributes.getValue("SHORTCUT"));
            String seqNo = attributes.getValue("SEQNO");
            // A missing SEQNO becomes -1.
            menuCommand.setSeqNo(seqNo == null ? -1 : Integer.valueOf(seqNo).intValue());
            m_currentControlOrGroupContainer.add(menuCommand);
        }
        else if (qName.equals("BUTTON"))
        {
            final String actionId = attributes.getValue("ACTIONID");
            Contract.require(!Contract.isOff() && actionId == null
                            ? "expected a valid action ID" : null);
            Button button = new Button(actionId);
            button.setBindObject(attributes.getValue("BINDOBJECT"));
            button.setLayoutType(attributes.getValue("TYPE"));
            button.setSize(attributes.getValue("SIZE"));
            button.setPosition(attributes.getValue("POSITION"));
            button.setLabels(new String[] { attributes.getValue("LABEL") });
            m_currentControlOrGroupContainer.add(button);
        }
        else if (qName.equals("EDIT"))
        {
            Edit edit = new Edit();
            String label = attributes.getValue("LABEL");
            String type = attributes.getValue("TYPE");
            // Radio buttons never get the LABEL text as their label.
            if ((label != null) && (!"radiobutton".equalsIgnoreCase(type)))
            {
                edit.setLabel(label);
            }
            String maxLength = attributes.getValue("MAXLENGTH");
            if (maxLength != null)
                edit.setMaxLength(Integer.valueOf(maxLength));
            // These flags go by presence only: READONLY="false" still sets read-only, and the same
            // holds for HIDDEN, DEP_ON_PAR, PASSWORD and MODE.
            if (attributes.getValue("READONLY") != null)
                edit.setReadOnly(true);
            if (attributes.getValue("HIDDEN") != null)
                edit.setHidden(true);
            if (attributes.getValue("DEP_ON_PAR") != null)
                edit.setDependentOnParent(true);

            // set the control type attribute
            String controlType = attributes.getValue("TYPE");
            // Without TYPE the edit defaults to an edit box.
            if (controlType != null)
                edit.setControlType(controlType);
            else
                edit.setControlType(ControlType.EDITBOX);

            if (attributes.getValue("PASSWORD") != null)
                edit.setShowAsPassword(true);
            edit.setSize(attributes.getValue("SIZE"));
            edit.setPosition(attributes.getValue("POSITION"));
            if (attributes.getValue("MODE") != null)
                edit.setShowBrowseButton(true);
            edit.setValue(attributes.getValue("VALUE"));

            FormatType format = (FormatType) FormatType.info
                            .value(attributes.getValue("FORMAT"));
            edit.setFormat(format);

            // EDIT always records its SOURCEID, so an edit without one fails the Contract check in
            // storeDataSourceRef when contracts are on.
            m_currentControlOrGroupContainer.add(edit);
            String sourceId = attributes.getValue("SOURCEID");
            storeDataSourceRef(sourceId, edit);
        }
        else if (qName.equals("LABEL"))
        {
            Label labelObject = new Label();
            labelObject.setLayoutType(attributes.getValue("TYPE"));
            labelObject.setText(attributes.getValue("TEXT"));
            labelObject.setPosition(attributes.getValue("POSITION"));
            labelObject.setSize(attributes.getValue("SIZE"));
            labelObject.setLabelPosition(attributes.getValue("LABELPOSITION"));

            if (attributes.getValue("DEP_ON_PAR") != null)
                labelObject.setDependentOnParent(true);

            // Unlike EDIT, a label records a data source reference only when it names one.
            if (attributes.getValue("SOURCEID") != null)
            {
                String sourceId = attributes.getValue("SOURCEID");
                storeDataSourceRef(sourceId, labelObject);
            }

            m_currentControlOrGroupContainer.add(labelObject);
        }
        else if (qName.equals("DATASOURCES"))
        {
            DataSources dataSources = new DataSources();
            // BACKENDSTORAGE reads the data sources through m_form.getDataSources(), so this
            // element opens the data source section.
            m_form.setDataSources(dataSources);
        }
        else if (qName.equals("BACKENDSTORAGE"))
        {
            BackendStorage backendStorage = new BackendStorage();
            m_form.getDataSources().add(backendStorage);
            backendStorage.setID(attributes.getValue("ID"));
            // Binds only controls recorded so far. Controls must come before the data source in
            // the document, because storeDataSourceRef never binds anything itself.
            attachToControls(backendStorage);

            // push on stack
            m_currentDataSource = backendStorage;
            // Type elements that follow now describe this storage.
            m_currentTypable = m_currentDataSource;
        }
        else if (qName.equals("SELECTEDVIEW"))
        {
            SelectedView selectedView = new SelectedView();
            // The view becomes a dependent of the enclosing data source, and endElement returns to
            // that source through getSource(). Unlike BACKENDSTORAGE and PROPERTYVIEW, it does not
            // bind controls by ID.
            m_currentDataSource.addDependent(selectedView);
            selectedView.setID(attributes.getValue("ID"));

            // push on stack
            m_currentDataSource = selectedView;
            m_currentTypable = m_currentDataSource;
        }
        else if (qName.equals("PROPERTYVIEW"))
        {
            PropertyView propertyView = new PropertyView();
            propertyView.setPropertyName(attributes.getValue("NAME"));
            m_currentDataSource.addDependent(propertyView);
            propertyView.setID(attributes.getValue("ID"));
            // MODE="browse" in any case makes the property browsable. READONLY follows
            // Boolean.valueOf, so a missing value means false.
            propertyView.setBrowsable("BROWSE".equalsIgnoreCase(attributes
                            .getValue("MODE")));
            propertyView.setZoomSession(attributes.getValue("ZOOMSESSION"));
            propertyView.setReadOnly(Boolean
                            .valueOf(attributes.getValue("READONLY")));
            // Controls whose SOURCEID matches this view's ID are bound to the view.
            attachToControls(propertyView);

            // push on stack
            m_currentDataSource = propertyView;
            m_currentTypable = m_currentDataSource;
        }
        else if (qName.equals("RELATEDVIEW"))
        {
            RelatedView relatedView = new RelatedView();
            // Same nesting as SELECTEDVIEW: it becomes a dependent of the enclosing source and is
            // left through getSource(); no controls are bound by ID.
            m_currentDataSource.addDependent(relatedView);
            relatedView.setID(attributes.getValue("ID"));

            // push on stack
            m_currentDataSource = relatedView;
            m_currentTypable = m_currentDataSource;
        }
        else if (qName.equals("STRING"))
        {
            StringType stringType = new StringType();
            String maxLength = attributes.getValue("MAXLENGTH");
            if (maxLength != null)
                stringType.setMaxLength(Integer.valueOf(maxLength));
            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                stringType.setMandatory(Boolean.valueOf(mandatory));
            String caze = attributes.getValue("CASE");
            if (caze != null)
                stringType.setCase(caze);
            // Inside SET, the type goes to the enumerated set; otherwise it goes to the current
            // data source.
            m_currentTypable.setDataType(stringType);
        }
        else if (qName.equals("INTEGER"))
        {
            IntegerType integerType = new IntegerType();
            String bits = attributes.getValue("BITS");
            if (bits != null)
                integerType.setBits(Integer.valueOf(bits));
            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                integerType.setMandatory(Boolean.valueOf(mandatory));
            m_currentTypable.setDataType(integerType);
        }
        else if (qName.equals("FLOAT"))
        {
            FloatType floatType = new FloatType();
            // The type is attached before MANDATORY is read; the object is the same, so the order
            // does not change the result.
            m_currentTypable.setDataType(floatType);
            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                floatType.setMandatory(Boolean.valueOf(mandatory));
        }
        else if (qName.equals("DATE"))
        {
            DateType dateType = new DateType();
            dateType.setIsTime(false);

            String type = attributes.getValue("TYPE");
            // The match is case-sensitive: only "UTC" sets UTC, "utc" sets false, and a missing
            // TYPE leaves the DateType default.
            if (type != null)
                dateType.setIsUTC(type.equals("UTC"));
            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                dateType.setMandatory(Boolean.valueOf(mandatory));
            m_currentTypable.setDataType(dateType);

        }
        else if (qName.equals("TIME"))
        {
            DateType dateType = new DateType();
            // TIME differs from DATE only in this flag.
            dateType.setIsTime(true);
            String type = attributes.getValue("TYPE");
            if (type != null)
                dateType.setIsUTC(type.equals("UTC"));
            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                dateType.setMandatory(Boolean.valueOf(mandatory));
            m_currentTypable.setDataType(dateType);
        }
        else if (qName.equals("SET"))
        {
            // The message is non-null only when contracts are on and a SET is already open.
            Contract.require(!Contract.isOff() && m_currentEnumeratedSet != null
                            ? "nested enumerated sets are not (yet?) supported" : null);
            EnumeratedSet enumeratedSet = new EnumeratedSet();
            // The set is the data type of the data source, but it becomes the typable itself, so a
            // type element inside SET describes its members; closing SET restores the previous
            // typable through getTypable().
            m_currentDataSource.setDataType(enumeratedSet);

            // push on stack
            m_currentEnumeratedSet = enumeratedSet;
            m_currentTypable = m_currentEnumeratedSet;

            String mandatory = attributes.getValue("MANDATORY");
            if (mandatory != null)
                enumeratedSet.setMandatory(Boolean.valueOf(mandatory));
        }
        else if (qName.equals("VALUE"))
        {
            Value value = new Value();
            String description = attributes.getValue("DESCRIPTION");
            if (description != null)
                value.setDescription(description);
            String type = attributes.getValue("TYPE");
            if (type != null)
                value.setType(type);
            // Requires an open SET; the value is added before its text is known.
            m_currentEnumeratedSet.addValue(value);

            // hold on
            m_currentValue = value;
            // Starts the buffer empty so that characters can append and endElement can store the
            // trimmed text.
            m_valueString = "";
        }
        else if (qName.equals("LOCATION"))
        {
            // The message is non-null only when contracts are on and a LOCATION is already open;
            // m_inLocation is cleared when LOCATION closes.
            Contract.require(!Contract.isOff() && m_inLocation
                            ? "nested LOCATION tags are not supported" : null);
            m_inLocation = true;
            Location location = new Location();
            location.setBackend(attributes.getValue("BACKEND"));
            location.setSource(attributes.getValue("SOURCE"));
            String focusEventsNeeded = attributes.getValue("FOCUSEVENTS");
            // Boolean.valueOf, so a missing FOCUSEVENTS means false.
            location.setFocusEventsNeeded(Boolean.valueOf(focusEventsNeeded));
            m_currentDataSource.setLocation(location);
        }
        else
        {
            // Unknown elements are skipped along with their whole subtree.
            log.warn("ignoring element " + qName);
            startIgnoredElement();
        }
        // Also runs for the two skipped branches, but characters returns early while skipping, so
        // the name has no effect there.
        m_lastStartedElementName = qName;
    }

    /**
     * SAX may split text across several calls. Pieces inside VALUE are appended untrimmed, and the
     * whole value is trimmed when VALUE closes.
     */
    public void characters(char[] chars, int start, int length)
    {
        if (inIgnoredElement())
        {
            return;
        }
        String rawString = selectCharacters(chars, start, length);
        // Whitespace-only text outside VALUE is dropped. Inside VALUE it is kept, so spaces
        // between split text pieces survive and only the ends are trimmed.
        if (rawString.trim().equals("") && !"VALUE".equals(m_lastStartedElementName))
        {
            return;
        }
        // The name is null right after any end tag, so non-blank text such as the "x" in
        // "<LABEL/>x" lands here.
        if (m_lastStartedElementName == null)
        {
            Contract.unreachable(
                            "outside of an element, only whitespace is allowed, "
                                            + "but found: \"" + rawString + "\"");
        }
        else
        {
            // Text inside any other element is discarded.
            if (m_lastStartedElementName.equals("VALUE"))
            {
                m_valueString += rawString;
            }
        }

    }

    public void endElement(String uri, String localName, String qName)
    {
        if (inIgnoredElement())
        {
            // Consumes the end tag of the skipped element itself when the depth drops from 1 to 0.
            endIgnoredElement();
        }
        else
        {
            // Later text belongs to no started element, which characters rejects unless it is
            // whitespace.
            m_lastStartedElementName = null;
            // GROUP and COMMANDGROUP use separate ifs, but their names are distinct from the chain
            // that follows, so at most one branch runs.
            if (qName.equals("GROUP"))
                m_currentControlOrGroupContainer = ((Group) m_currentControlOrGroupContainer)
                                .getContainer();
            if (qName.equals("COMMANDGROUP"))
                m_currentControlOrGroupContainer = ((Group) m_currentControlOrGroupContainer)
                                .getContainer();
            if (qName.equals("MULTIGROUP"))
            {
                m_currentControlOrGroupContainer = ((MultiGroup) m_currentControlOrGroupContainer)
                                .getContainer();
            }
            else if (qName.equals("VALIGN"))
            {
                // Pops the range pushed by the matching VALIGN start. Inner VALIGNs close first,
                // so each pops its own entry.
                ControlOrGroup.Columns exposedColumns = (ControlOrGroup.Columns) m_valignExposedColumnsStack
                                .pop();
                ControlOrGroup controlOrGroup = getLast(m_currentControlOrGroupContainer);
                controlOrGroup.exposeColumns(exposedColumns);
            }
            else if (qName.equals("COMMONCONTROLS"))
            {
                // Leaving a control section means no container is current until the next one
                // opens.
                m_currentControlOrGroupContainer = null;
            }
            else if (qName.equals("CONTROLS"))
            {
                m_currentControlOrGroupContainer = null;
            }
            else if (qName.equals("BACKENDSTORAGE"))
            {
                // pop off stack
                m_currentDataSource = null;
                // Backend storage is the root of its data source tree, so there is no parent to
                // return to.
                m_currentTypable = m_currentDataSource;
            }
            else if (qName.equals("SELECTEDVIEW"))
            {
                // pop off stack
                m_currentDataSource = ((SelectedView) m_currentDataSource)
                                .getSource();
                m_currentTypable = m_currentDataSource;
            }
            else if (qName.equals("PROPERTYVIEW"))
            {
                // pop off stack
                m_currentDataSource = ((PropertyView) m_currentDataSource)
                                .getSource();
                m_currentTypable = m_currentDataSource;
            }
            else if (qName.equals("RELATEDVIEW"))
            {
                // pop off stack
                m_currentDataSource = ((RelatedView) m_currentDataSource)
                                .getSource();
                m_currentTypable = m_currentDataSource;
            }
            else if (qName.equals("SET"))
            {
                // pop off stack
                m_currentTypable = m_currentEnumeratedSet.getTypable();
                m_currentEnumeratedSet = null;
            }
            else if (qName.equals("VALUE"))
            {
                // pop off stack
                m_currentValue.setValue(m_valueString.trim());
                m_currentValue = null;
            }
            else if (qName.equals("LOCATION"))
            {
                // The message is non-null only when contracts are on and no LOCATION is open.
                Contract.require(!Contract.isOff() && !m_inLocation
                                ? "should be in a LOCATION" : null);
                m_inLocation = false;
            }
        }
    }

    /**
     * Throws parse exception inside
     */
    public Form parse(InputSource inputSource) throws ParseException
    {
        Form form = null;
        // The message is non-null only when contracts are on and a form is already in progress on
        // this instance; otherwise m_form is null because each parse resets it.
        Contract.require(!Contract.isOff() && m_form != null
                        ? "currentGroup should be null, but is "
                                        + m_currentControlOrGroupContainer : null);
        try
        {
            this.m_parser.parse(inputSource);
            // The reference is copied before the finally block clears m_form.
            form = m_form;
        }
        catch (SAXException ex)
        {
            // The wrapped exception is kept when there is one; otherwise the SAXException itself
            // is kept.
            throw new ParseException(ex.getException() != null ? ex.getException() : ex);
        }
        catch (Exception ex)
        {
            // Covers runtime failures thrown from the handler, such as NumberFormatException or
            // ClassCastException.
            throw new ParseException(ex);
        }
        finally
        {
            // Runs on success and on failure so the instance can parse again. m_dataSourceRefs is
            // left as is and is cleared when the next FORM starts.
            resetParseState();
        }
        return form;
    }

    /**
     * Parses an already parsed DOM Node
     */
    public Form parse(Node node) throws ParseException
    {
        Form form = null;
        try
        {
            // SAXOutputter walks the DOM node and calls this handler's callbacks, so the same
            // startElement and endElement logic builds the form.
            final SAXOutputter saxOutputter = new SAXOutputter(this);
            saxOutputter.process(node);
            form = m_form;
        }
        catch (SAXException ex)
        {
            // Only SAXException is wrapped here; runtime exceptions from the handler pass out
            // unwrapped.
            throw new ParseException(ex.getException() != null ? ex.getException() : ex);
        }
        finally
        {
            resetParseState();
        }
        return form;
    }

    private void attachToControls(DataSource dataSource)
    {
        // A data source without an ID binds nothing.
        String id = dataSource.getID();
        if (id != null)
        {
            for (Enumeration e = getDataSourceRefs(id); e.hasMoreElements();)
            {
                IDataSourceRef dataSourceRef = (IDataSourceRef) e
                                .nextElement();
                dataSourceRef.setDataSource(dataSource);
            }
        }
    }

    /**
     * Creates the Vector for an ID on first use. Duplicate references are kept, and order follows
     * the document.
     */
    private void storeDataSourceRef(String dataSourceID,
                    IDataSourceRef dataSourceRef)
    {
        Contract.require(!Contract.isOff() && dataSourceID == null
                        ? "expected a valid data source ID" : null);

        if (!(m_dataSourceRefs.containsKey(dataSourceID)))
        {
            m_dataSourceRefs.put(dataSourceID, new Vector());
        }
        ((Vector) m_dataSourceRefs.get(dataSourceID))
                        .addElement(dataSourceRef);
    }

    /**
     * An unknown ID gives an empty enumeration rather than null, so attachToControls needs no null
     * check.
     */
    private Enumeration getDataSourceRefs(String dataSourceID)
    {
        Vector vector = (Vector) m_dataSourceRefs.get(dataSourceID);
        if (vector == null)
        {
            vector = new Vector();
        }
        return vector.elements();
    }

    private void startIgnoredElement()
    {
        m_ignoredElementsLevel++;
    }

    private void endIgnoredElement()
    {
        // The message is non-null only when contracts are on and the depth is already 0 or below.
        Contract.require(!Contract.isOff() && m_ignoredElementsLevel <= 0
                        ? "level of ignored elements should be > 0, but is "
                                        + m_ignoredElementsLevel : null);
        m_ignoredElementsLevel--;
    }

    private boolean inIgnoredElement()
    {
        return m_ignoredElementsLevel > 0;
    }

    /**
     * Clears every per-parse pointer, the skip depth and the VALIGN stack.
     */
    private void resetParseState()
    {
        m_form = null;
        m_currentControlOrGroupContainer = null;
        m_currentDataSource = null;
        m_currentTypable = null;
        m_currentEnumeratedSet = null;
        m_currentValue = null;
        m_ignoredElementsLevel = 0;
        m_inLocation = false;
        m_lastStartedElementName = null;
        m_valignExposedColumnsStack.clear();
    }

    /**
     * Returns the most recently added child of the container, or null when there is no container.
     */
    private static ControlOrGroup getLast(IControlOrGroupContainer container) {
        ControlOrGroup last = null;
        if (container != null) {
            List controlOrGroups = container.getControlOrGroups();
            last = (ControlOrGroup)controlOrGroups.get(controlOrGroups.size() - 1);
        }
        return last;
    }

}
