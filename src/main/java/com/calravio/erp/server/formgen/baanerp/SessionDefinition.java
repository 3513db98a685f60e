/*
 * Builds the web form model for one ERP session from its XML dump: the static create picks a
 * dynamic or static subclass from a header flag, and that subclass reads session info, common
 * commands, forms, groups, fields and tabs into the shared collections held here. generateAll and
 * generate then turn those collections into a Form by looping over the requested representations,
 * recording each as the current build, and building canvases, standard buttons, tabs and command
 * areas for it. Much of the building code reads shared state set here during the loop, such as the
 * current representation, the current index id and the sequence counter. The session info must
 * therefore be read before anything is generated.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.IFOMGenerator;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.WFBackend;
import com.calravio.webtop.server.webtopform.WFBaseCommandGroup;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFCommandArea;
import com.calravio.webtop.server.webtopform.WFForm;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An <code>SessionDefinition</code> represents a Virtual Form Definition
 * (VFD).
 */
@SuppressWarnings("all")
public abstract class SessionDefinition extends InfoObject implements IFOMGenerator
{
    /**
     * Index id used by generate when the caller passes an empty index id.
     */
    private static final String  FIRST_INDEX_ID = "1";

    private static final String  ROOT_TAG = "ROOT";
    private static final String  SESSION_TAG = "SESSION";
    private static final String  HEADER_TAG = "HEADER";
    private static final String  FORMS_TAG = "FORMS";
    private static final String  COMMON_FORM_COMMANDS_TAG = "COMMON_FORM_COMMANDS";

    /**
     * Path from the document root to the commands shared by every form; readAllInfo parses it into
     * the common command collection.
     */
    private static final String[]  ROOT_FORMS_COMMON_FORM_COMMANDS_PATH = { ROOT_TAG,
                                                                            FORMS_TAG,
                                                                            COMMON_FORM_COMMANDS_TAG};
    /**
     * Boolean in the session header; create returns a DynSessionDefinition when it is true and a
     * StatSessionDefinition otherwise.
     */
    private static final String  DYNAMIC_FORM_TAG = "DYNAMIC_FORM";
    /**
     * Header path that create requires; a document without it is rejected before any subclass is
     * built.
     */
    private static final String[]  ROOT_SESSION_HEADER_PATH = {ROOT_TAG,
                                                                SESSION_TAG,
                                                                HEADER_TAG};

    /**
     * Names of user variables written onto every generated WFForm by generateForm; the secondary
     * title is added only when the session has one.
     */
    private static final String BACKEND_VERSION_UVAR = "BACKEND_VERSION";
    private static final String XFE_VERSION_UVAR = "XFE_VERSION";
    private static final String PROTOCOL_VERSION_UVAR = "PROTOCOL_VERSION";
    private static final String CUSTOMIZATION_PROHIBITED_UVAR = "CUSTOMIZATION_PROHIBITED";
    private static final String SECONDARY_TITLE_UVAR = "SECONDARY_TITLE";

    /**
     * Standard command removed from the standard buttons whenever the session or any tab has
     * print-bound commands of its own.
     */
    private static final String FILE_PRINT_CMD = "file.print";

    /**
     * Id of the first index; buildRepresentation gives its canvas the plain representation name
     * unless the Corelli switching flag is set.
     */
    private static final String ONE = "1";

    /*--------------------------------------------------------------*
     * Data Members
     *--------------------------------------------------------------*/

    //Variables
    private SessionInfo m_sessionInfo = null;
    /**
     * Forms read by the subclass factory; every form, field and standard-command lookup goes
     * through it.
     */
    private FormCollection m_formCollection = null;
    /**
     * Union of every form's field collection, built once by readAllInfo after the forms are read.
     */
    private GroupCollection m_groupCollection = null;    //only used if static
    private FieldCollection m_fieldCollection = null;    //singleton
    /**
     * Filled only through setCommonCommandCollection, so it never holds a FIELD-bound command.
     */
    private CommandCollection m_commonCommandCollection = null; //commands common for all forms

    /**
     * Set and read only through setSessionIsDynamic, setSessionIsStatic and sessionIsDynamic;
     * getRepresentations and buildRepresentation consult isDynamic() instead.
     */
    private boolean m_sessionIsDynamic = false;
    /**
     * Representation currently being built; generateForm sets it before each buildRepresentation
     * call, so builders read it through getCurrentRepresentation.
     */
    private Representation m_representationOfCurrentBuild = null;
    /**
     * Lazily filled cache of the representations this session offers; see getRepresentations.
     */
    private RepresentationSet m_representationsAvailable = null;
    /**
     * Counter handed out by getNextAvailableSeqMode; it starts at 10005, grows by 10 per call and
     * is not reset between generate calls.
     */
    private int m_nextSeqMode = 10005;
    /**
     * Index id of the canvas being built when dynamic index switching is on; it stays "1" until
     * buildRepresentation walks an index list.
     */
    private String m_currentIndex = ONE;
    private boolean m_richView = false;

    /**
     * When true, the first index also gets a suffixed canvas name; setting it to true also enables
     * dynamic index switching on the session info.
     */
    private boolean m_dynamicIndexSwitchingForCorelli;

    //---------------------------------------------------------------
    //Constructors
    //---------------------------------------------------------------
    //SessionDefinition()
    //---------------------------------------------------------------
    /**
     * Default constructor. Intended to be extended to provide means to create
     * subclass instances.
     */
    //---------------------------------------------------------------
    SessionDefinition()
    {
        // Makes getSessDefReference() on this object return the session itself, so inherited
        // lookups such as getCurrentIndex resolve against this definition.
        super.setSessDefReference(this);
    }
    
    //---------------------------------------------------------------
    //create()
    //---------------------------------------------------------------
    public static SessionDefinition create(Node a_node)
    {
    	// Returns null when the dump lacks ROOT/SESSION/HEADER, and that case is turned into an
    	// XFE exception just below.
    	Element sessionElement = (Element)Util.matchPath(a_node, ROOT_SESSION_HEADER_PATH);

        if (sessionElement == null)
        {
            throw ExecutionException.createXFEException(
                "Parsing form failed", 
                new FormParseException("XFE dump should contain ROOT/SESSION/HEADER element"),
                false);
        }
        
        try
        {
            // The header flag alone decides the subclass; each subclass constructor parses the
            // whole document.
            if (Util.getERPEngineBoolean(sessionElement, DYNAMIC_FORM_TAG))
            {
                return new DynSessionDefinition(a_node);
            }
            else
            {
                return new StatSessionDefinition(a_node);
            }
        }
        catch (FormParseException e)
        {
            // Parse errors raised while constructing either subclass reach callers as the same
            // "Parsing form failed" XFE exception as a missing header.
            throw ExecutionException.createXFEException("Parsing form failed", e, false);
        }
    }

    //----------------------------------------------------------------------------
    //Conversion to other session definition types (static or dynamic)
    //----------------------------------------------------------------------------
    abstract StatSessionDefinition asStatic() throws FormParseException;
    /**
     * Converts this definition into the other session kind; both conversions may fail with a parse
     * error.
     */
    abstract DynSessionDefinition asDynamic() throws FormParseException;

    //-------------------------------------------------------------
    //Factory methods  ---->>>
    //-------------------------------------------------------------
    final CommandCollection createCommandCollection(Node a_node)
  	    throws FormParseException 
    {  
        // The collection is bound to this session before it parses the node, so its commands can
        // reach session state while initializing.
        CommandCollection commandCollection = new CommandCollection(this);
        commandCollection.initialize(a_node);
        return commandCollection;
    }
    
    StandardCommandCollection createStandardCommandCollection(Node a_node)
    {
        StandardCommandCollection standardCommandCollection = new StandardCommandCollection(this);
        standardCommandCollection.initialize(a_node);
        return standardCommandCollection;
    }
    
    MenuCollection createMenuCollection(Node a_menuNode)
    {
        MenuCollection menuCollection = new MenuCollection(this);
        menuCollection.initialize(a_menuNode);
        return menuCollection;
    }
    
    MenuInfo createmenuInfo(Node a_menuFieldNode)
    {
    	MenuInfo menuInfo = new MenuInfo();
    	menuInfo.initialize(this, a_menuFieldNode);
    	return menuInfo;
    }

    /**
     * Order matters: session info comes first, then the common commands, then the forms. The field
     * union is merged from the forms, and the groups and tabs are created last; reading fields
     * before forms would merge nothing.
     */
    final void readAllInfo(Node a_inDoc) throws FormParseException
    {
        //Session info
        m_sessionInfo = new SessionInfo(this, a_inDoc);

        //Common form commands
        Node commonFormCommandsNode = Util.matchPath(a_inDoc, ROOT_FORMS_COMMON_FORM_COMMANDS_PATH);
        // Rejects the whole document with a FormParseException if a common command is bound to a
        // field.
        setCommonCommandCollection(createCommandCollection(commonFormCommandsNode));
        
        //Forms
        m_formCollection = createFormCollection(a_inDoc);
        // The group collection is only meaningful for static sessions; the dynamic subclass may
        // return null here.
        m_groupCollection = createGroupCollection(a_inDoc);
        m_fieldCollection = mergeAllFieldCollections();
        setTabCollection(createTabCollection(a_inDoc));
    }
    
    FormInfo createFormInfo(Node a_node) throws FormParseException
    {
        FormInfo formInfo = new FormInfo(this);
        formInfo.initialize(a_node);
        return formInfo;
    }

    /**
     * Requires readAllInfo to have run; with contracts enabled a missing SessionInfo fails with a
     * message instead of a later NullPointerException.
     */
    final WFBackend createWFBackend()
    {
        Contract.require(!Contract.isOff() 
                          && getSessionInfo() == null ? "No SessionInfo available yet" : null);
    
        String shortName = getSessionInfo().getShortName();
        //Backend identifier is the basic session name without any specific configuration version.
        return new WFBackend(shortName, 
                             getSessionInfo().getFocusEventsNeeded());
    }

    //-------------------------------------------------------------
    //Factory methods <<<---
    //-------------------------------------------------------------

    //-------------------------------------------------------------
    //Abstract factory method ----->>>
    //-------------------------------------------------------------
    // Subclasses must implement these methods since it differs between
    // session types what type of objects to create
    //-------------------------------------------------------------
    abstract WFForm createWFForm();

    /**
     * Each subclass decides which concrete collections and info objects it creates; readAllInfo
     * calls the collection factories in a fixed order.
     */
    abstract FormCollection createFormCollection(Node a_inDoc) throws FormParseException;

    abstract TabCollection createTabCollection(Node a_node) throws FormParseException;

    abstract GroupBoxCollection createGroupBoxCollection(Node a_node) throws FormParseException;

    abstract LabelCollection createLabelCollection(Node a_node) throws FormParseException;

    abstract GroupCollection createGroupCollection(Node a_inDoc) throws FormParseException;

    abstract GroupInfo createGroupInfo(Node a_groupNode);

    abstract FieldInfo createFieldInfo(FieldCollection a_fieldCollection, Node a_formNode, Node a_fieldNode) throws FormParseException;

    abstract FieldInfo createSegFieldInfo(FieldCollection a_fieldCollection, Node a_formNode, Node a_fieldNode) throws FormParseException;

    abstract FieldInfo createDateFieldInfo(FieldCollection a_fieldCollection, Node a_formNode, Node a_fieldNode) throws FormParseException;

    abstract FieldInfo createOptionSetFieldInfo(FieldCollection a_fieldCollection, Node a_formNode, Node a_fieldNode) throws FormParseException;

    abstract CommandInfo createCommandInfo(Node a_commandNode);

    //----------------------------------------------------------------------------
    //addSatellites()
    //    Adds a satellite to Form a_form, if suitable. Subclasses implements.
    //----------------------------------------------------------------------------
    abstract void addSatellites(Form a_form);

    //-------------------------------------------------------------
    //Abstract factory method <<<-----
    //-------------------------------------------------------------
    @Override
    public Form generateAll() 
    {
        // A null index collection is passed on as a null index list, which makes
        // buildRepresentation build one canvas per representation.
        IndexCollection indexCollection = getSessionInfo().getIndexCollection();
        return generateForm(getRepresentations(), 
                            indexCollection != null ?  indexCollection.getIndicesInSort() : null);
    }

    /**
     * Builds a single representation and at most one index; it returns null when no offered
     * representation matches the request.
     */
    @Override
    public Form generate(String a_representation, String a_indexId) 
    {
        // An empty or null index id falls back to "1".
        String indexId = (StringUtil.notEmpty(a_indexId) ? a_indexId : FIRST_INDEX_ID);
    
        // Pick out desired Representations
        for (final Representation rep : Representation.values()) 
        {
            final String repStr = a_representation.toLowerCase();
            // Matching is a case-insensitive prefix test over Representation values in declaration
            // order, so the first constant whose name begins the request wins. For example, a
            // request of "overview_2" matches OVERVIEW, provided the session offers it.
            if (repStr.startsWith(rep.toString().toLowerCase())
                && getRepresentations().hasRepresentation(rep)) 
            {
                Collection<Index> singleIndex = null;

                IndexCollection indexCollection = getSessionInfo().getIndexCollection();
                // The single-index list is built only when sorted indices exist; otherwise null is
                // passed and no per-index canvases are made.
                if (indexCollection != null && indexCollection.hasIndicesInSort())
                {
                    singleIndex = new ArrayList<Index>(1);
                    singleIndex.add(getSessionInfo().getIndexCollection().getIndexById(indexId));
                }
                    
                return generateForm(new RepresentationSet(rep), singleIndex);
            }
        }
    
        return null;
    }
    
    //----------------------------------------------------------------------------
    //generateForm
    //----------------------------------------------------------------------------
    private Form generateForm(RepresentationSet a_representationSet, Collection<Index> a_indexList) 
    {
        // The shared WFMap singleton is emptied first so entries from an earlier generation do not
        // leak into this form.
        WFMap.getInstance().clear();
    
        WFForm wfForm = createWFForm();
        wfForm.addUserVar(BACKEND_VERSION_UVAR, 
                          getSessionInfo().getBackendVersionName());
        wfForm.addUserVar(XFE_VERSION_UVAR, 
                          getSessionInfo().getXFEVersion()); 
        wfForm.addUserVar(PROTOCOL_VERSION_UVAR, 
                          getSessionInfo().getThinERPVersion());
        wfForm.addUserVar(CUSTOMIZATION_PROHIBITED_UVAR, 
                          String.valueOf(getSessionInfo().isCustomizationProhibited()));
        
        String secondaryTitle = getSessionInfo().getSecondarySessionTitle();
        if (secondaryTitle != null)
        {
            wfForm.addUserVar(SECONDARY_TITLE_UVAR, 
                              secondaryTitle);
        }

        try
        {
            for (final Representation representationType : a_representationSet) 
            {
                // Builders called from buildRepresentation read the current representation, so it
                // must be set before each build.
                m_representationOfCurrentBuild = representationType;
                buildRepresentation(wfForm, a_indexList);
            }
        }
        catch (FormParseException e)
        {
            // Parse errors from any representation abort the whole generation; no partial form is
            // returned.
            throw ExecutionException.createXFEException("Parsing form failed", 
                                                        e, 
                                                        false);
        }
    
        // Satellites are added to the finished Form only after every representation has been
        // built.
        Form form = wfForm.getForm();
    
        // Add Satellites if applicable
        addSatellites(form);
    
        return form;
    }

    /**
     * A null file name makes a DOMWriter with its default constructor; otherwise the writer
     * targets the named file. Printing starts at depth 0.
     */
    void printXML(Node a_node, 
                  String a_fileName)
    {
        DOMWriter domWriter = null;
        if (a_fileName == null)
        {
            domWriter = new DOMWriter();

        }
        else
        {
            domWriter = new DOMWriter(a_fileName);
        }
        domWriter.print(a_node, 0);
    }

    /**
     * Creates a command area of the given type on the container and fills it with the subset's
     * commands in the subset's order.
     */
    final WFCommandArea buildAreaUnder(IWFContainerFactory a_wfContainerFactory,
                                       WFCommandArea.AreaType a_areaType,
                                       CommandCollection.SortedSubset a_commandSet)
    {
        WFCommandArea wfCommandArea = a_wfContainerFactory.creaddWFCommandArea(a_areaType);
        buildCommandListUnder(wfCommandArea, a_commandSet);
        return wfCommandArea;
    }

    //--------------------------------------------------------------------------------
    //buildRepresentation()
    //--------------------------------------------------------------------------------
    private void buildRepresentation(WFForm a_wfForm,
                                     Collection<Index> a_indexList)
        throws FormParseException
    {
        // A representation with no elements of its own adds no canvas at all to the form.
        if (!formHasElementsWithRepresentation())
        {
            return;
        }

        //Pick the standard commands and remove file.print if appropriate.
        StandardCommandCollection standardCommandCollection = null;
        
        //For a dynamic form, all standard commands are under the single form.
        //For a static form, they must come from all forms.
        if (isDynamic())
        {
            // A dynamic session keeps all standard commands under its single form; a static one
            // merges them from every form into a fresh collection.
            standardCommandCollection = getFirstFormInfo().getStandardCommandCollection();
        }
        else
        {
            standardCommandCollection = new StandardCommandCollection(this);
            for (FormInfo currentFormInfo : getAllFormInfo())
            {
                standardCommandCollection.mergeStandardCommandCollection(currentFormInfo.getStandardCommandCollection());
            }
        }

        // Session or tab print commands replace the generic file.print standard button.
        if (hasFormCommandsOfTypePrint())
        {
            standardCommandCollection.removeStandardCommand(FILE_PRINT_CMD);
        }

        // The lowercased representation string becomes the canvas name, with "_" and the index id
        // appended in the per-index case.
        String representation = getCurrentRepresentation().toString().toLowerCase();

        // One canvas per index is made only for overview or zoom builds, with switching on and an
        // index list given; every other case makes one canvas.
        if (getSessionInfo().hasDynamicIndexSwitching() && (inOverview() || inZoom()) && a_indexList != null)
        {
            Iterator<Index> iter = a_indexList.iterator();
            while (iter.hasNext())
            {
                Index index = iter.next();
                // Recorded before the canvas is built so getCurrentIndexId returns this index
                // while its tabs and commands are built.
                m_currentIndex = index.getId();

                
                WFCanvas wfCanvas = null;
                // Example: for indices 1 and 2 under a representation named overview, the canvases
                // are "overview" and "overview_2"; with the Corelli flag set they are "overview_1"
                // and "overview_2".
                if (ONE.equals(m_currentIndex) && !m_dynamicIndexSwitchingForCorelli)
                {
                    wfCanvas = a_wfForm.creaddWFCanvas(getSessionInfo().getDescription(), representation);
                }
                else
                {
                    wfCanvas = a_wfForm.creaddWFCanvas(getSessionInfo().getDescription(), representation + "_" + m_currentIndex);
                }
                
                //StandardButtons.
                standardCommandCollection.buildStandardCommands(wfCanvas);

                buildAllUnder(wfCanvas);
            }

        }
        else
        {
            WFCanvas wfCanvas = a_wfForm.creaddWFCanvas(getSessionInfo().getDescription(), 
                                               representation);

            //StandardButtons.
            standardCommandCollection.buildStandardCommands(wfCanvas);

            buildAllUnder(wfCanvas);
        }
    }
    //end buildRepresentation

    //----------------------------------------------------------------------------
    //buildAllUnder()
    //----------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    private void buildAllUnder(WFCanvas a_wfCanvas) 
        throws FormParseException
    {
        // Tabs are built before the command areas, so those areas follow the tabs on the canvas.
        buildAllTabs(a_wfCanvas);
        
        //Build Command Areas for session and group buttons
        CommandCollection commandCollection = getCommandCollection();
        // FORM-bound session commands go to a SESSION area and PRINT-bound ones to a PRINT area.
        // An empty subset creates no area.
        CommandCollection.SortedSubset cmdSet = 
            new CommandCollection.SortedSubset(commandCollection, BindType.FORM);
        if (cmdSet.size() > 0)
        {
            buildAreaUnder(a_wfCanvas, WFCommandArea.AreaType.SESSION, cmdSet);
        }

        cmdSet = new CommandCollection.SortedSubset(commandCollection, BindType.PRINT);
        if (cmdSet.size() > 0)
        {
            buildAreaUnder(a_wfCanvas, WFCommandArea.AreaType.PRINT, cmdSet);
        }
        
        // Group commands get areas on the canvas only when there is exactly one tab: GROUP
        // commands in a second SESSION area and PRINT_GROUP commands in a second PRINT area.
        if (getTabCollection().hasSingleTab())
        {
            commandCollection = getTabCollection().getSingleTab().getTabCommandCollection();
            cmdSet = new CommandCollection.SortedSubset(commandCollection, BindType.GROUP);
            if (cmdSet.size() > 0)
            {
                buildAreaUnder(a_wfCanvas, WFCommandArea.AreaType.SESSION, cmdSet);
            }

            cmdSet = new CommandCollection.SortedSubset(commandCollection, BindType.PRINT_GROUP);
            if (cmdSet.size() > 0)
            {
                buildAreaUnder(a_wfCanvas, WFCommandArea.AreaType.PRINT, cmdSet);
            }
        }
    }

    /**
     * Each command adds its own subtree to the area, in the sorted subset's order.
     */
    private final void buildCommandListUnder(WFCommandArea a_wfCommandArea, 
                                             CommandCollection.SortedSubset a_commandSet) 
    {
        WFBaseCommandGroup wfCommandGroup = a_wfCommandArea;
        for (CommandInfo commandInfo : a_commandSet.getCommands())
        {
            commandInfo.buildCommandTreeUnder(wfCommandGroup);
        }
    }

    /**
     * Delegates all tab building to the collection returned by the subclass.
     */
    final void buildAllTabs(WFCanvas a_wfCanvas)
        throws FormParseException
    {
        TabCollection tabs = getTabCollection();
        tabs.build(a_wfCanvas);
    }

    //----------------------------------------------------------------------------
    //Property access
    //----------------------------------------------------------------------------
    final SessionInfo getSessionInfo()
    {
        return m_sessionInfo;
    }

    List<FormInfo> getAllFormInfo()
    {
        return m_formCollection.getAllFormInfo();
    }

    FormInfo getFormInfo(String a_formId)
    {
        return m_formCollection.getFormInfo(a_formId);
    }

    FormInfo getFirstFormInfo()
    {
        return m_formCollection.getFirstFormInfo();
    }

    abstract TabCollection getTabCollection();

    abstract void setTabCollection(TabCollection a_tabCollection);

    void setFormCollection(FormCollection a_formCollection)
    {
        m_formCollection = a_formCollection;
        return;
    }
    
    //get the collection of groups (static representations only)
    GroupCollection getGroupCollection()
    {
        return m_groupCollection;
    }

    abstract FormCollection getFormCollection();

    Collection<GroupInfo> getGroupInfo()
    {
        return m_groupCollection.getGroupInfo();
    }

    GroupInfo getGroupInfo(int a_id)
    {
        if (m_groupCollection == null)
        {
            return null;
        }
        else
        {
            return m_groupCollection.getGroupInfo(a_id);
        }
    }
    GroupInfo getRootGroupInfo()
    {
    	if (m_groupCollection == null)
    	{
    		return null;
    	}
    	else
    	{
    		return m_groupCollection.getRootGroupInfo();
    	}
    }

    void setGroupCollection(GroupCollection a_groupCollection)
    {
        m_groupCollection = a_groupCollection;
        return;
    }

    FieldCollection getFieldCollection()
    {
        return m_fieldCollection;
    }

    List<? extends FieldInfo> getFieldInfoUnion()
    {
        return m_fieldCollection.getFieldInfo();
    }

    List<? extends FieldInfo> getFieldInfoOnForm(String a_formId)
    {
        return getFormInfo(a_formId).getFieldCollection().getFieldInfo();
    }

    /**
     * Resolves the current index id to its Index through the session reference set in the
     * constructor.
     */
    final Index getCurrentIndex()
    {
        return getSessDefReference()
                   .getSessionInfo()
                   .getIndexCollection()
                   .getIndexById(getSessDefReference().getCurrentIndexId());
    }

    List<? extends FieldInfo> getFieldInfoOnFirstForm()
    {
        return getFirstFormInfo().getFieldCollection().getFieldInfo();
    }

    FieldCollection createFieldCollection(FormInfo a_formInfo, Node a_formNode)
        throws FormParseException 
    {
        FieldCollection fieldCollection = new FieldCollection(this);
        fieldCollection.initialize(a_formNode, a_formInfo);
        return fieldCollection;
    }

    CommandCollection getCommandCollection()
    {
        return m_commonCommandCollection;
    }
    
    /**
     * Computed on first call and cached, so later changes to the session-kind answers are not
     * reflected.
     */
    private RepresentationSet getRepresentations()
    {
        if (m_representationsAvailable == null)
        {
            m_representationsAvailable = new RepresentationSet();
            
            if (isOverviewSession())
            {
                m_representationsAvailable.addRepresentation(Representation.OVERVIEW);
                // Only dynamic overview sessions add SATELLITE; for example, a dynamic overview
                // and detail session yields OVERVIEW, SATELLITE and DETAIL.
                if (isDynamic()) {
                  // Dynamic overview sessions also offer a satellite representation
                  m_representationsAvailable.addRepresentation(Representation.SATELLITE);
                }
            }
            if (isDetailSession())
            {
                m_representationsAvailable.addRepresentation(Representation.DETAIL);
            }
            if (isZoomSession())
            {
                m_representationsAvailable.addRepresentation(Representation.ZOOM);
            }
        }
        
        return m_representationsAvailable;
    }

    /**
     * These setters only flip m_sessionIsDynamic and have no effect on which subclass is in use.
     */
    final void setSessionIsDynamic()
    {
        m_sessionIsDynamic = true;
    }
    final void setSessionIsStatic()
    {
        m_sessionIsDynamic = false;
    }
    
    final boolean sessionIsDynamic() 
    {
        return m_sessionIsDynamic;
    };

    abstract boolean isOverviewSession();
    abstract boolean isZoomSession();
    abstract boolean isDetailSession();
    @Override
    abstract boolean hasRepeatingGroup();

    /**
     * Returns the type of the first form whose type is not 4. If every form has type 4, the result
     * is 4 from the last form.
     */
    int getFormsType()
    {
        int formType = 0;
        formType = getFirstFormInfo().getFormType();
        
        // Take the first form type that is not 4
        for (FormInfo formInfo : getAllFormInfo())
        {
            formType = formInfo.getFormType();
            if (formType != 4)
            {
                break;
            }
        }
        
        return formType;
    }

    /**
     * True as soon as any form allows more than one occurrence.
     */
    boolean isMultiOccurence()
    {
        for (FormInfo formInfo : getAllFormInfo())
        {
            if (formInfo.getNumberOfOccurrences() > 1) return true;
        }
        
        return false;
    }
    
    //--------------------------------------------------------------------------------
    //getCurrentRepresentation(), matchesRepresentation()
    //--------------------------------------------------------------------------------
    final Representation getCurrentRepresentation()
    {
        // Outside a generateForm loop this is null; with contracts enabled the require reports it.
        Contract.require(!Contract.isOff() && m_representationOfCurrentBuild == null 
                          ? "RepresentationSet not set" : null);
        
        return m_representationOfCurrentBuild;
    }

    /**
     * The representation of the current build as a RepresentationType; DETAILS, OVERVIEW, ZOOM
     * and SATELLITE follow the order of Representation.
     */
    final RepresentationType getRepresentationType()
    {
        // The ordinal is shifted by one, so the first Representation constant maps to
        // RepresentationType 1, the second to 2, and so on.
        return RepresentationType.create(getCurrentRepresentation().ordinal() + 1);
    }

    /**
     * The set must not be null; with contracts enabled a null set fails here.
     */
    final boolean matchesRepresentation(IRepresentationSet a_representationSet)
    {
        Contract.require(!Contract.isOff() && a_representationSet == null 
                          ? "RepresentationSet must not be null" : null);
        
        // While a satellite is being built, elements marked for overview are included, since
        // SATELLITE is checked against OVERVIEW.
        if (m_representationOfCurrentBuild == Representation.SATELLITE) 
        {
          // A satellite will just match an overview representation request
          return a_representationSet.hasRepresentation(Representation.OVERVIEW);
        }
        else
        {
            // Now, treat other rep:s normally.
            return a_representationSet.hasRepresentation(m_representationOfCurrentBuild);
        }
    }
    
    /**
     * Returns the current value and then advances it, so successive calls give 10005, 10015,
     * 10025.
     */
    final int getNextAvailableSeqMode()
    {
        int result = m_nextSeqMode;
        m_nextSeqMode += 10;
        return result;
    }

    final String getCurrentIndexId()
    {
        // With switching on, the id set by buildRepresentation is returned. Otherwise the first
        // sorted index wins, and m_currentIndex ("1" unless changed) is the fallback when there is
        // none.
        if (getSessionInfo().hasDynamicIndexSwitching())
        {
            return m_currentIndex;
        }
        else
        {
            Index regularSessionIndex = getSessionInfo().getIndexCollection().getFirstSortedIndex();
            if (regularSessionIndex != null)
            {
                return regularSessionIndex.getId();
            }
            else
            {
                return m_currentIndex;
            }
        }            
    }

    abstract boolean formHasElementsWithRepresentation();

    //----------------------------------------------------------------------------
    //mergeAllFieldCollections()
    //----------------------------------------------------------------------------
    private FieldCollection mergeAllFieldCollections()
    {
        // Gathers one field collection per form in form order and merges them into the single
        // session-wide union.
        List<FieldCollection> fieldCollections = new ArrayList<FieldCollection>();
        for (FormInfo formInfo : getAllFormInfo())
        {
            fieldCollections.add(formInfo.getFieldCollection());
        }

        return FieldCollection.union(fieldCollections);
    }
    
    /**
     * True if the session has any PRINT command or any tab has a PRINT_GROUP command; it stops at
     * the first hit.
     */
    private boolean hasFormCommandsOfTypePrint() throws FormParseException
    {
        //Session commands
        CommandCollection.SortedSubset printCommands = 
            new CommandCollection.SortedSubset(getCommandCollection(), BindType.PRINT);

        if (printCommands.size() > 0) return true;
        
        //Group commands
        TabCollection tabCollection = getTabCollection();
        for (TabInfo tabInfo : tabCollection.getTabInfos())
        {
            CommandCollection.SortedSubset printGroupCommands = 
                new CommandCollection.SortedSubset(tabInfo.getTabCommandCollection(), BindType.PRINT_GROUP);
            if (printGroupCommands.size() > 0) return true;
        }
        
        return false;
    }
    
    /**
     * Checks every common command before storing; on the first FIELD-bound command it throws,
     * naming its call object, and leaves the field unchanged.
     */
    private void setCommonCommandCollection(CommandCollection a_commonCommandCollection)
        throws FormParseException
    {
        //Extract the field commands and validate that there are none in the common session commands.
        for (CommandInfo commandInfo : a_commonCommandCollection.getCommandInfo())
        {
            if (BindType.FIELD.equals(commandInfo.getBindType()))
            {
                throw new FormParseException("The COMMON_FORM_COMMANDS section in the XFE dump should not " + 
                                             "contain any fieldcommands (" + commandInfo.getCallObject() + ")");
            }
        }
                
        m_commonCommandCollection = a_commonCommandCollection;
    }

    @Override
    boolean hasRichView()
    {
        return m_richView;
    }

    void setRichView(boolean a_richView)
    {
        m_richView = a_richView;
    }

    /**
     * Requires the session info to be read when the flag is true.
     */
    public void setDynamicIndexSwitchingForCorelli(boolean a_dynamicIndexSwitchingFlag)
    {
        m_dynamicIndexSwitchingForCorelli = a_dynamicIndexSwitchingFlag;
        // Passing false clears only the local flag; switching already enabled on the session info
        // stays on.
        if (a_dynamicIndexSwitchingFlag)
        {
            getSessionInfo().setDynamicIndexSwitching(a_dynamicIndexSwitchingFlag);
        }
    }

}
