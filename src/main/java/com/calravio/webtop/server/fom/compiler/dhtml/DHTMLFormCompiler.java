/*
 * Turns a form model into DHTML output by driving an IDHTMLFormBuilder. generate stores the
 * builder and points it at the target's writer, then resolves the controls type and calls
 * handleForm. handleForm builds the form model, visits the data sources, compiles areas, lays the
 * controls out into a Table and emits that table cell by cell. Nested content is emitted inside
 * ICommand callbacks handed to the builder, so it sits inside its parent construct. m_builder is
 * set only while generate runs, so the handlers that leaf contents call back into must run within
 * that call.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSources;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.EnumeratedSet;
import com.calravio.webtop.server.fom.FloatType;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IDataSourceVisitor;
import com.calravio.webtop.server.fom.IPhysicalGroup;
import com.calravio.webtop.server.fom.IntegerType;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.RelatedView;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.fom.StringType;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.tables.LeafCell;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.fom.compiler.tables.TableCell;
import com.calravio.webtop.server.fom.generator.IFormSourceGenerator;
import com.calravio.webtop.server.fom.generator.IFormSourceTarget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;
import com.calravio.webtop.server.util.MultiwayTree;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DHTMLFormCompiler 
    implements IDataSourceVisitor,
	       IFormSourceGenerator
{
    /**
     * Produces the leaf cell contents when LayoutEngine lays out the form.
     */
    private final DHTMLLeafLayouter m_leafLayouter = new DHTMLLeafLayouter();
    /**
     * Shared by every area; each compile call gets the current builder.
     */
    private final DHTMLAreaCompiler m_areaCompiler = new DHTMLAreaCompiler();
    /**
     * Null outside generate; set at the start and cleared after handleForm returns normally.
     */
    private IDHTMLFormBuilder m_builder;
    /**
     * The resolved representation: the caller's value, or the form default when that was null or
     * empty.
     */
    private String m_controlsType;
    private DHTMLForm m_dhtmlForm;
  

    //derives the column type and string case from the view's data type
    public void visitPropertyView(final PropertyView view) {
        // type stays null for data types other than the five checked below, and stringCase is set
        // only for strings.
        String type = null;
        String stringCase = null;
        boolean isMandatory = false;
        
        DataType dataType = view.getDataType();
        
        // With no data type the column is built as not mandatory, with a null type.
        if(dataType != null)
        {
        	isMandatory = dataType.isMandatory();
        }
        
        if (dataType instanceof DateType) {
            type = "date";
        }
        else if (dataType instanceof StringType) {
            StringType stringType = (StringType) dataType;
            if(stringType.isMultiByte()) {
            	type = "string_mb";
            }
            else {
            	type = "string";
            }
            // The case setting is passed to the builder as its toString text.
            stringCase = stringType.getCase().toString();
        }
        else if (dataType instanceof FloatType) {
            type = "number";
        }
        else if (dataType instanceof IntegerType) {
            // Integers and floats share the "number" column type, so the builder cannot tell them
            // apart.
            type = "number";
        }
        else if (dataType instanceof EnumeratedSet) {
            type = "enum";
        } 


        // The column is built before its dependents are visited, so their output follows it in
        // depth-first order.
        m_builder.buildDataSourceColumn(view, view.getId(), type, stringCase, view.isBrowsable(), isMandatory, view.getBrowseSession());
        for(DataSource source : view.getDependents()){
            source.accept(this);
        }
    }


    public void visitBackendStorage(BackendStorage storage) {
        Iterator iter = storage.getDependents().iterator();
        // Each check yields a message only when contracts are on and the rule is broken; otherwise
        // null is passed. Together they require exactly one dependent, a SelectedView, and a
        // location.
        Contract.require(!Contract.isOff() && !iter.hasNext() ? "backend storage should have at least one dependent" : null); 
        Contract.require(!Contract.isOff() && !(iter.next() instanceof SelectedView)
            ? "backend storage should have just a SelectedView dependent" : null); 
        Contract.require(!Contract.isOff() && iter.hasNext()
            ? "backend storage should have at most one dependent" : null);
        Contract.require(!Contract.isOff() && storage.getLocation() == null ? "backend storage should have a location" : null);

        // Takes a fresh iterator because the checks above may have advanced the first one.
        final SelectedView selectedView = (SelectedView) storage.getDependents().iterator().next();
        Location location = storage.getLocation();
        DHTMLDataSource dataSource = new DHTMLDataSource();
        dataSource.setBackendID(location.getBackend().toString());
        dataSource.setBackendSourceName(location.getSource());
        dataSource.setFocusEventsNeeded(location.focusEventsAreNeeded());
        // Backend ID, source name and focus flag are copied from the location; the selected view
        // is visited inside the command so its columns nest within this data source.
        m_builder.buildDataSource(storage, dataSource, new ICommand() {
            public void execute() {
                selectedView.accept(DHTMLFormCompiler.this);
            }
        });

    }

    public void visitSelectedView(SelectedView view) {
        Iterator iter = view.getDependents().iterator();
        // Dependents are visited in the order the view returns them.
        while (iter.hasNext()) {
            DataSource dataSource = (DataSource) iter.next();
            dataSource.accept(this);
        }
    }

    public void visitRelatedView(RelatedView view) {
        Iterator iter = view.getDependents().iterator();
        while (iter.hasNext()) {
            DataSource dataSource = (DataSource) iter.next();
            dataSource.accept(this);
        }

    }

    public String generate(final Form form, String controlsType, IFormSourceTarget target) {
	try {
		// Uses a new default builder and turns a DHTMLException into a generator
		// ExecutionException carrying its localized message.
		return generate(form, controlsType, target, new DHTMLFormBuilder());
	}
	catch(DHTMLException e){
		throw ExecutionException.createGeneratorException(e.getLocalizedMessage(),e,false);
	}
    }


    public String generate(final Form form, String controlsType, IFormSourceTarget target, IDHTMLFormBuilder builder)
        throws DHTMLException {
        this.m_builder = builder;
        // The writer must be set before handleForm, because every build call writes through it.
        m_builder.setPrintWriter(target.getPrintWriter());
        m_controlsType = controlsType;
        // For example, a null or "" controlsType falls back to form.getDefaultControlsType().
        if ((m_controlsType == null) || (m_controlsType.length() == 0)) {
            m_controlsType = form.getDefaultControlsType();
        }
	
        handleForm(form);
	m_builder = null;
        // Returns the controls type actually used, which can differ from the argument.
        return m_controlsType;
    }


    public void handleTable(Table table) {
	// The single-argument form always requests maximum width.
	handleTable(table,true);
    }

    public void handleTable(Table table,boolean makeMaxWidth){
        DHTMLGroup group = new DHTMLGroup();
        group.setLabel(table.getLabel());
        group.setId(table.getId());
        // Size is given as rows, then columns; the cells are emitted inside the builder command so
        // they land within this group.
        group.setSize(table.getNumberOfRows(), table.getNumberOfColumns());
        group.setShowBox(table.getBoxed());
        group.setCheckboxField(table.getCheckboxField());
        group.setDashboardGroup(table.isDashboardGroup());
        group.setMakeMaxWidth(makeMaxWidth);
        group.setDerivedFrom(table.getDerivedFrom());
	group.setGroupAlignment(table.getGroupAlignment());
        m_builder.buildGroup(group, new ICommand() {
            public void execute() {
                handleTableCells(table);
            }
        });
    }


    void handleMultiGroup(final MultiGroup multiGroup) {
        DHTMLGrid group = new DHTMLGrid();
        group.setActionID(multiGroup.getActionID());
        // The enum layout type reaches the grid as its lowercased string.
        group.setLayoutType(multiGroup.getLayoutType().toString().toLowerCase());
        group.setOrientation(multiGroup.getGridOrientation());
        group.setStepSize(multiGroup.getStepSize());
        m_builder.buildGrid(multiGroup.getDataSource(), group, new ICommand() {
            public void execute() {
                execute(multiGroup.getControlOrGroups());
            }

            // Flattens nested groups: only Edit controls at any depth are compiled into the grid,
            // and other controls are skipped.
            private void execute(Collection cogs) {
                Iterator iter = cogs.iterator();
                while (iter.hasNext()) {
                    ControlOrGroup cog = (ControlOrGroup) iter.next();
                    if (cog instanceof Group) {
                        execute(((Group) cog).getControlOrGroups());
                    }
                    else if (cog instanceof Edit) {
                        handleEditInGrid((Edit) cog);
                    }
                }
	    }

        }
	);
    }
    

    void handleAreas(IControlOrGroupContainer container) {
        Iterator iterator = container.getAreas().iterator();
        while (iterator.hasNext()) {
            // Every area is cast to Group and compiled with the builder that is current now.
            Group areaGroup = (Group) iterator.next();
            m_areaCompiler.compile(areaGroup, m_builder);
        }
    }


    private void handleEditInGrid(Edit edit) {
        Contract.require(!Contract.isOff() && (edit.getDataSource() == null)
            ? new StringBuffer().append("edit control ").append(edit).append(" should have a data source").toString()
            : null
	    );
        // A new edit compiler is created for each edit in a grid.
        final DHTMLEditCompiler compiler = new DHTMLEditCompiler();
        compiler.compile(edit, true, m_builder);
    }


    private void handleForm(final Form form) throws DHTMLException {
        // A null form writes nothing.
        if (form == null) {
            return;
        }
        Controls controls = form.getControlsOfType(m_controlsType);
        m_dhtmlForm = new DHTMLForm();
        m_dhtmlForm.setHeader(form.getHeader());
        m_dhtmlForm.setTitle(controls.getTitle());
        m_dhtmlForm.setRepresentation(m_controlsType);
        m_dhtmlForm.setUserVars(form.getUserVars());
        m_dhtmlForm.setGroupStructure(controls.getGroupStructure());
        // The group map is built from the chosen controls' group structure; see initGroupMap.
        m_dhtmlForm.setGroupMap(initGroupMap(new HashMap(), controls));
        m_dhtmlForm.setSatellites(form.getSatellites());
        m_builder.buildForm(m_dhtmlForm, new ICommand() {
            public void execute() {

		// Order inside the form: data sources first, then common areas, then areas of the chosen
		// type, then the laid-out table.
		if (form.getDataSources() != null) {
		    handleDataSources(form.getDataSources());
		}
                handleAreas(form.getCommonControls());
                handleAreas(form.getControlsOfType(m_controlsType));
		Table table = (new LayoutEngine(m_leafLayouter)).layout(form, m_controlsType);
		// The outermost table must have no box and no label.
		Contract.check(!Contract.isOff() && table.getBoxed() ? "outer table should not have a box around it" : null);
		Contract.check(!Contract.isOff() && table.getLabel() != null ? "outer table should not have a label" : null);
		// Max width is requested when the table has at most one column or has a box anywhere in
		// its tree; a 3-column table with no boxes gets false.
		handleTable(table,
			    table.getNumberOfColumns() <= 1 || containsBoxes(table));
	    }
        });
    }


    /**
     * Maps each group id in the structure to the physical groups of its direct child ids, or to
     * null for ids with no children. Roots are ids never listed as a child. Example: structure
     * {A:[B,C], B:[D]} gives children {B,C,D}, root A, tree A(B(D),C), so A maps to the groups of
     * B and C, B to those of D, and C and D to null.
     */
    private Map initGroupMap(Map groupMap, Controls controls) {
        if (controls.hasGroupStructure()) {
            Map<String, List<String>> structure = controls.getGroupStructure();
            Set<String> children = new HashSet<String>();
            for (List<String> ids : structure.values())
                children.addAll(ids);
            Map idMap = initGroupIdMap(new HashMap(), controls);
            for (String id : structure.keySet())
                if (!children.contains(id))
                    fillMapWithGroups(groupMap, toTree(id, structure), idMap);
        }

        return groupMap;
    }


    /**
     * The group of the id with the groups below it, as the structure (group id to child ids) gives them.
     */
    private MultiwayTree toTree(String a_id, Map<String, List<String>> a_structure) {
        MultiwayTree tree = new MultiwayTree(a_id);
        List<String> children = a_structure.get(a_id);
        // Ids with no entry in the structure become leaves.
        if (children != null)
            for (String child : children)
                tree.add(toTree(child, a_structure));
        return tree;
    }

    private void fillMapWithGroups(Map map, MultiwayTree tree, Map idMap) {
        String rootId = (String) tree.getRootData();
        if (tree.hasChildNodes()) {
            Collection children = tree.getChildNodes();
            // An id reached under more than one root gets the new groups appended to its existing
            // collection.
            if (!map.containsKey(rootId)) {
                map.put(rootId, groupsOf(children, idMap));
            }
            else {
                Collection oldValue = (Collection) map.get(rootId);
                Collection newValue = groupsOf(children, idMap);
                oldValue.addAll(newValue);
            }
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Object child = iterator.next();
                // Only subtree nodes are recursed into.
                if (child instanceof MultiwayTree) {
                    fillMapWithGroups(map, (MultiwayTree) child, idMap);
                }
            }
        }
        else {
            // A leaf is recorded as null only when it is absent, so an existing collection is not
            // overwritten.
            if (!map.containsKey(rootId)) {
                map.put(rootId, null);
            }
        }
    }


    /**
     * Concatenates, in child order, the physical groups registered under each node's id; ids with
     * no physical group add nothing.
     */
    private Collection groupsOf(Collection nodes, Map groupIdMap) {
        Collection result = new ArrayList();
        Iterator iterator = nodes.iterator();
        while (iterator.hasNext()) {
            MultiwayTree node = (MultiwayTree) iterator.next();
            Collection groups = (Collection) groupIdMap.get((String) node.getRootData());
            if (groups != null) {
                result.addAll(groups);
            }
        }
        return result;
    }


    /**
     * Walks the container tree depth-first and registers every group reporting isPhysicalGroup
     * under its id, using a list because several groups can share one id.
     */
    private Map initGroupIdMap(Map groupIdMap, IControlOrGroupContainer container) {
        if (container.hasGroup()) {
            Collection groups = container.getGroups();
            Iterator iterator = groups.iterator();
            while (iterator.hasNext()) {
                Object group = iterator.next();
                if (group instanceof IPhysicalGroup) {
                    IPhysicalGroup physicalGroup = (IPhysicalGroup) group;
                    if (physicalGroup.isPhysicalGroup()) {
                        String id = physicalGroup.getId();
                        if (!groupIdMap.containsKey(id)) {
                            groupIdMap.put(id, new ArrayList());
                        }
                        ((Collection) groupIdMap.get(id)).add(group);
                    }
                }
                // Recurses into any group that is itself a container, physical or not.
                if (group instanceof IControlOrGroupContainer) {
                    initGroupIdMap(groupIdMap, (IControlOrGroupContainer) group);
                }
            }
        }

        return groupIdMap;
    }


    private void handleTableCells(Table table) {
        Collection cells = table.getCells();
        Iterator iter = cells.iterator();
        while (iter.hasNext()) {
            TableCell cell = (TableCell) iter.next();
            // The builder's position is set before each cell: column as x, row as y, and colSpan
            // and rowSpan as the size.
            m_builder.setPosition(new Rectangle(Position.createXY(cell.getColumn(), cell.getRow()),
                Size.create(cell.getColSpan(), cell.getRowSpan())));
            if (cell.isLeaf()) {
                handleLeafCell(cell.asLeaf());
            }
            else {
                Table nestedTable = cell.asNested().getTable();
                // Nested tables follow the same max-width rule as the outer table.
                handleTable(nestedTable,nestedTable.getNumberOfColumns() <= 1 || containsBoxes(nestedTable));
            }
        }
    }

    /**
     * True when this table or any table nested under it, at any depth, is boxed.
     */
    private boolean containsBoxes(Table table) {
	if(table.getBoxed()){
	    return true;
	}
	else{
	    Iterator iter = table.getCells().iterator();
            while(iter.hasNext()){
		TableCell cell = (TableCell) iter.next();
		if(!cell.isLeaf()){
		    Table nestedTable = cell.asNested().getTable();
		    if(nestedTable.getBoxed()){
			return true;
		    }
		    else if(containsBoxes(nestedTable)){
			return true;
		    }
		}
	    }
	}

	return false;
    }

    private void handleLeafCell(LeafCell cell) {
        DHTMLLeafCellContents cellContents = (DHTMLLeafCellContents) cell.getContents();
        // Passing this compiler lets the cell contents call back into it while building.
        cellContents.buildTo(m_builder, this);
    }


    private void handleDataSources(final DataSources dataSources) {
        // Each top-level source dispatches to the matching visit method, which then walks its
        // dependents.
        for (DataSource ds : dataSources.getDataSources()) {
            ds.accept(this);
        }
    }

}
