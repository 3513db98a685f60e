/*
 * Compiles a form model into widgets by driving an IFormBuilder. generate picks the controls type,
 * then handleForm builds the page; the page's command visits the data sources (backend storage,
 * then its selected view, then property views as columns), compiles areas, lays the form out into
 * a Table, fills empty cells and builds that table. Tables become group widgets whose command
 * positions and builds each cell, recursing into nested tables, while leaf cells build themselves
 * through LeafCellContents with this compiler and builder. Data sources, groups, grids and the
 * page hand their nested content to the builder as an ICommand rather than building it inline. The
 * builder, controls type and page live in instance fields set per generate call, so one instance
 * must not run two generations at once.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceView;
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
import com.calravio.webtop.server.fom.IntegerType;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.RelatedView;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.fom.StringType;
import com.calravio.webtop.server.fom.compiler.layout.LayoutEngine;
import com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents;
import com.calravio.webtop.server.fom.compiler.tables.LeafCell;
import com.calravio.webtop.server.fom.compiler.tables.NestedTableCell;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.fom.compiler.tables.TableCell;
import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.GridWidget;
import com.calravio.webtop.server.fom.compiler.widget.GroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.WidgetDataSource;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;
import com.calravio.webtop.server.fom.generator.IFormSourceGenerator;
import com.calravio.webtop.server.fom.generator.IFormSourceTarget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.ICommand;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Acts as the data-source visitor: each visit method handles one node kind and sends this compiler
 * on to that node's dependents.
 */
public class FormCompiler implements IDataSourceVisitor, IFormSourceGenerator
{
    /**
     * One instance is passed both to LayoutEngine and to EmptyCellFiller during handleForm.
     */
    private final LeafLayouter m_leafLayouter = new LeafLayouter();
    private final AreaCompiler m_areaCompiler = new AreaCompiler();

    /**
     * Per-generation state: m_builder is created in generate and set back to null after it, and
     * m_controlsType holds the representation chosen there.
     */
    private FormPage m_formPage;
    private IFormBuilder m_builder;
    private String m_controlsType;

    /**
     * Requires, when contracts are on, exactly one dependent that is a SelectedView, and a
     * location; with contracts off the short-circuit skips every iter.next() call here.
     */
    public void visitBackendStorage(BackendStorage ds)
    {
        Iterator iter = ds.getDependents().iterator();

        Contract.require(!Contract.isOff() && !iter.hasNext()
            ? "backend storage should have at least one dependent" : null);
        Contract.require(!Contract.isOff() && !(iter.next() instanceof SelectedView)
            ? "backend storage should have just a SelectedView dependent" : null);
        Contract.require(!Contract.isOff() && iter.hasNext()
            ? "backend storage should have at most one dependent" : null);
        Contract.require(!Contract.isOff() && ds.getLocation() == null
            ? "backend storage should have a location" : null);

        // A fresh iterator is taken because the contract checks above may already have advanced
        // iter.
        final DataSourceView selectedView = ds.getDependents().iterator().next();
        Location location = ds.getLocation();

        // The backend id, source name and focus-event flag all come from the storage's location.
        WidgetDataSource wds = new WidgetDataSource();
        wds.setBackendID(location.getBackend().toString());
        wds.setBackendSourceName(location.getSource());
        wds.setFocusEventsNeeded(location.focusEventsAreNeeded());

        // The selected view is visited through a command handed to the builder, so the builder
        // decides when that view, and through it the property columns, are visited.
        m_builder.buildDataSource(ds, wds, new ICommand()
        {
            public void execute() { selectedView.accept(FormCompiler.this); }
        });
    }

    /**
     * Maps the property's data type to a column type string and a text case, emits one data source
     * column, then visits its dependents depth first.
     */
    public void visitPropertyView(PropertyView pv)
    {
        String type = null;
        WidgetDataSource.Column.Case textCase = WidgetDataSource.Column.Case.NOCASE;
        boolean mandatory = false;

        // A null data type leaves type null, case NOCASE and mandatory false; a non-null type
        // matching none of the branches below also keeps type null but still sets mandatory.
        DataType dataType = pv.getDataType();
        if (dataType != null) mandatory = dataType.isMandatory();
        if (dataType instanceof DateType)
        {
            type = "date";
        }
        else if (dataType instanceof StringType)
        {
            StringType st = (StringType) dataType;
            // Multi-byte strings get their own column type so the column can be told apart from a
            // plain string.
            if (st.isMultiByte()) {
                type = "string_mb";
            } else {
                type = "string";
            }
            // Only string types carry a case; any case other than UPPER or LOWER keeps NOCASE.
            StringType.Case theCase = st.getCase();
            if (theCase == StringType.Case.UPPER) {
                textCase = WidgetDataSource.Column.Case.UPPER;
            } else if (theCase == StringType.Case.LOWER) {
                textCase = WidgetDataSource.Column.Case.LOWER;
            }
        }
        else if (dataType instanceof FloatType)
        {
            // Float and integer types both map to "number", so the column type does not
            // distinguish them.
            type = "number";
        }
        else if (dataType instanceof IntegerType)
        {
            type = "number";
        }
        else if (dataType instanceof EnumeratedSet)
        {
            type = "enum";
        }

        m_builder.buildDataSourceColumn(
            pv,
            pv.getId(),
            type,
            textCase,
            pv.isBrowsable(),
            mandatory,
            pv.getBrowseSession());

        // Dependents are visited inline, not through a builder command.
        for (Iterator i = pv.getDependents().iterator(); i.hasNext();)
        {
            DataSourceView dsView = (DataSourceView) i.next();
            dsView.accept(this);
        }
    }

    /**
     * Selected views emit nothing themselves; they only forward the visit to each dependent.
     */
    public void visitSelectedView(SelectedView sv)
    {
        for (Iterator i = sv.getDependents().iterator(); i.hasNext();)
        {
            DataSourceView dsView = (DataSourceView) i.next();
            dsView.accept(this);
        }
    }

    /**
     * Forwards the visit to each dependent, as visitSelectedView does.
     */
    public void visitRelatedView(RelatedView a_view)
    {
        for (Iterator i = a_view.getDependents().iterator(); i.hasNext();)
        {
            ((DataSourceView) i.next()).accept(this);
        }
    }

    /**
     * Builds the whole form through a fresh FormBuilder and returns the controls type actually
     * used; when controlsType is null or empty this is the form's default, so generate(form, "",
     * target) returns form.getDefaultControlsType().
     */
    public String generate(Form form, String controlsType, IFormSourceTarget target)
    {
        try
        {
            m_builder = new FormBuilder();

            m_controlsType = controlsType;

            if ( m_controlsType == null || m_controlsType.length() == 0 )
                m_controlsType = form.getDefaultControlsType();

            // Everything is written to the target's PrintWriter.
            handleForm(form, target.getPrintWriter());

            m_builder = null;
            
            return m_controlsType;

        } catch (WidgetException e) {
            // A WidgetException raised while building is rethrown as a generator
            // ExecutionException, keeping its message and cause.
            throw ExecutionException.createGeneratorException(e.getLocalizedMessage(), e, false);
        }
    }

    /**
     * Shorthand that always asks for maximum width.
     */
    public void handleTable(Table table)
    {
        handleTable(table, true);
    }

    /**
     * Turns a layout table into a group widget carrying the table's label, id, size, box,
     * checkbox, dashboard, derivation and alignment settings; its cells are built by the command
     * given to buildGroup.
     */
    public void handleTable(final Table table, boolean makeMaxWidth)
    {
        GroupWidget group = new GroupWidget();
        group.setLabel(table.getLabel());
        group.setId(table.getId());
        group.setSize(table.getNumberOfRows(), table.getNumberOfColumns());
        group.setShowBox(table.getBoxed());
        group.setCheckboxField(table.getCheckboxField());
        group.setDashboardGroup(table.isDashboardGroup());
        group.setMakeMaxWidth(makeMaxWidth);
        group.setDerivedFrom(table.getDerivedFrom());
        group.setGroupAlignment(table.getGroupAlignment());

        m_builder.buildGroup(group, new ICommand()
        {
            public void execute() { handleTableCells(table); }
        });
    }

    // Build a multi group table (grid).
    void handleMultiGroup(final MultiGroup multiGroup)
    {
        GridWidget grid = new GridWidget();
        grid.setActionID(multiGroup.getActionID());
        // The layout type is sent as its lowercase string form.
        grid.setLayoutType(multiGroup.getLayoutType().toString().toLowerCase());
        grid.setOrientation(multiGroup.getGridOrientation());
        grid.setStepSize(multiGroup.getStepSize());

        // The datasource is already known at the Multi grid object
        m_builder.buildGrid(multiGroup.getDataSource(), grid, new ICommand()
        {
            public void execute()
            {
                execute(multiGroup.getControlOrGroups());
            }

            // Walks the group tree depth first: a Group is flattened into its children and each
            // Edit is built as a grid field, while any other control is skipped.
            private void execute(Collection controlOrGroups)
            {
                for (Iterator iter = controlOrGroups.iterator(); iter.hasNext();)
                {
                    Object o = iter.next();
                    if (o instanceof Group)
                    {
                        execute(((Group)o).getControlOrGroups());
                    }
                    else if (o instanceof Edit)
                    {
                        // only edits are supported in grid fields
                        handleEditInGrid((Edit)o);
                    }
                }
            }
        });
    }

    /**
     * Each area of the container must be a Group; it is compiled by the shared AreaCompiler into
     * the current builder.
     */
    void handleAreas(IControlOrGroupContainer container)
    {
        for (Iterator i = container.getAreas().iterator(); i.hasNext();)
        {
            Group area = (Group) i.next();
            m_areaCompiler.compile(area, m_builder);
        }
    }

    // calls EditCompiler directly
    private void handleEditInGrid(Edit edit)
    {
        // Grid edits skip table layout and go straight to a new EditCompiler; when contracts are
        // on each must have a data source.
        Contract.require(!Contract.isOff() && edit.getDataSource() == null
            ? "edit control " + edit + " should have a data source" : null);

        EditCompiler ec = new EditCompiler();
        ec.compile(edit, true, m_builder);
    }

    /**
     * A null form builds and writes nothing. Otherwise the page's header, title, representation,
     * user variables, group structure and satellites are set before buildForm, and its command
     * builds in a fixed order: data sources, common areas, areas of the chosen controls type, then
     * the laid-out table.
     */
    private void handleForm(final Form form, PrintWriter output) throws WidgetException
    {
        if (form == null) return;

        // getControlsOfType must return a value for the chosen type, since getTitle is called on
        // it.
        Controls controls = form.getControlsOfType(m_controlsType);
        m_formPage = new FormPage();
        m_formPage.setHeader(form.getHeader());
        m_formPage.setTitle(controls.getTitle());
        m_formPage.setRepresentation(m_controlsType);
        m_formPage.setUserVars(form.getUserVars());
        m_formPage.setGroupStructure(controls.getGroupStructure());
        m_formPage.setSatellites(form.getSatellites());

        m_builder.buildForm(m_formPage, output, new ICommand()
        {
            public void execute()
            {
                // save datasources
                if (form.getDataSources() != null)
                    handleDataSources(form.getDataSources());

                // save areas
                handleAreas(form.getCommonControls());
                handleAreas(form.getControlsOfType(m_controlsType));

                // layout table
                Table table = new LayoutEngine(m_leafLayouter).layout(form, m_controlsType);
                // Empty cells are filled after layout and before building, so filler cells are
                // built like any other leaf.
                EmptyCellFiller.fill(table, m_leafLayouter);
                // When contracts are on, the outer table must be unboxed and unlabeled.
                Contract.check(!Contract.isOff() && table.getBoxed()
                    ? "outer table should not have a box around it" : null);
                // The table is then built at maximum width only when it has at most one column or
                // holds a box somewhere in its nesting; a boxless three-column table, for example,
                // is not.
                Contract.check(!Contract.isOff() && table.getLabel() != null
                    ? "outer table should not have a label" : null);

                // save table
                handleTable(table, table.getNumberOfColumns() <= 1 || containsBoxes(table));
            }
        });
    }

    /**
     * Before each cell is built the builder's position is set to the cell's rectangle, x being
     * column, y row, and size column span by row span; a cell at row 2, column 1 spanning 3
     * columns and 1 row gets position (1,2) and size (3,1).
     */
    private void handleTableCells(final Table table)
    {
        for (Iterator i = table.getCells().iterator(); i.hasNext();)
        {
            TableCell cell = (TableCell) i.next();

            m_builder.setPosition(new Rectangle(
                Position.createXY(cell.getColumn(), cell.getRow()),
                Size.create(cell.getColSpan(), cell.getRowSpan())));

            if (cell.isLeaf())
            {
                LeafCell leafCell = cell.asLeaf();
                handleLeafCell(leafCell);
            }
            else
            {
                NestedTableCell nestedCell = cell.asNested();
                Table nestedTable = nestedCell.getTable();
                // Nested tables choose maximum width by the same rule as the outer table.
                handleTable(nestedTable, nestedTable.getNumberOfColumns() <= 1 || containsBoxes(nestedTable));
            }
        }
    }

    /**
     * True when this table, or any table nested in its cells at any depth, is boxed; tables inside
     * tab contents of leaf cells are not examined.
     */
    private boolean containsBoxes(Table table)
    {
        if (table.getBoxed()) return true;

        for (Iterator i = table.getCells().iterator(); i.hasNext();)
        {
            final TableCell cell = (TableCell) i.next();
            if (!cell.isLeaf())
            {
                NestedTableCell nestedCell = cell.asNested();
                Table t = nestedCell.getTable();
                if (t.getBoxed())
                {
                    return true;
                }
                else if (containsBoxes(t))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Contents must be a LeafCellContents or the cast fails; buildTo lends it this builder and
     * compiler only while it builds.
     */
    private void handleLeafCell(final LeafCell cell)
    {
        LeafCellContents contents = (LeafCellContents) cell.getContents();
        contents.buildTo(m_builder, this);
    }

    /**
     * Each data source is visited; for backend storage this starts the chain through its views.
     */
    private void handleDataSources(final DataSources dataSources)
    {
        for (Iterator i = dataSources.getDataSources().iterator(); i.hasNext();)
        {
            DataSource ds = (DataSource) i.next();
            ds.accept(this);
        }
    }

    /**
     * Adds blank label cells to rows that hold a nested table but no leaf, using a character grid
     * per table: 'v' void, 'l' leaf, 'n' nested, 'i' a column void in every row.
     */
    private static class EmptyCellFiller
    {
        /**
         * Fills this table first, then recurses into each nested table and into the table of every
         * tab held in tab contents.
         */
        private static void fill(Table table, LeafLayouter leafLayouter)
        {
            fillTable(table, leafLayouter);

            // traverse nested tables
            for (Iterator i = table.getCells().iterator(); i.hasNext();)
            {
                TableCell cell = (TableCell) i.next();
                if (cell instanceof NestedTableCell)
                {
                    Table t = ((NestedTableCell) cell).getTable();
                    fill(t, leafLayouter);
                }
                else if (cell instanceof LeafCell)
                {
                    ILeafCellContents contents = ((LeafCell) cell).getContents();
                    if (contents instanceof TabsLeafCellContents)
                    {
                        TabsLeafCellContents tabs = (TabsLeafCellContents) contents;
                        for (Iterator j = tabs.getFomTabs().iterator(); j.hasNext();)
                        {
                            TabsLeafCellContents.Tab tab = (TabsLeafCellContents.Tab) j.next();
                            fill(tab.getTable(), leafLayouter);
                        }
                    }
                }
            }
        }

        // Fill table empty space with cells that contains no label ("labelless space")
        private static void fillTable(Table table, LeafLayouter leafLayouter)
        {
            // At most one filler cell is added per row, at the column getVoidIndex picks.
            char[][] rows = getCellArray(table);
            for (int row = 0; row < rows.length; row++)
            {
                int col = getVoidIndex(rows[row]);
                if (col != -1)
                {
                    table.addLeafCell(row, col, leafLayouter.createEmptyLabelLeafCellContents());
                }
            }
        }

        // returns the last void column of a row that holds a nested table and no leaf cell, -1 otherwise
        private static int getVoidIndex(char[] cols)
        {
            // For n v v the result is 2; n v l gives -1 because of the leaf; v v gives -1 with no
            // nested cell; n v i gives 1 because 'i' columns are never picked.
            int voidIndex = -1;
            boolean isPossible = false;

            // Rows of a single column always give -1.
            if (cols.length > 1)
            {
                for (int col = 0; col < cols.length; col++)
                {
                    if (cols[col] == 'v')
                    {
                        voidIndex = col;
                    }
                    else if (cols[col] == 'n')
                    {
                        isPossible = true;
                    }
                    else if (cols[col] == 'l')
                        return -1; // can not be a row with a leaf cell
                }
            }

            return isPossible ? voidIndex : -1;
        }

        private static char[][] getCellArray(Table table)
        {
            // The grid starts all void and each cell stamps its whole span, spans below 1 counting
            // as 1; cells must lie within the table's row and column counts, or the stamping
            // indexes past the array.
            char[][] ret = new char[table.getNumberOfRows()][table.getNumberOfColumns()];

            for (int i = 0; i < ret.length; i++)
            {
                Arrays.fill(ret[i], 'v');
            }

            for (Iterator i = table.getCells().iterator(); i.hasNext();)
            {
                TableCell cell = (TableCell) i.next();
                int cellType = 'l';
                if (cell instanceof NestedTableCell)
                {
                    cellType = 'n';
                }

                int row = cell.getRow();
                int col = cell.getColumn();
                int rowspan = cell.getRowSpan() < 1 ? 1 : cell.getRowSpan();
                int colspan = cell.getColSpan() < 1 ? 1 : cell.getColSpan();

                for (int r = 0; r < rowspan; r++)
                {
                    for (int c = 0; c < colspan; c++)
                    {
                        ret[row + r][col + c] = (char) cellType;
                    }
                }
            }

            // Mark columns consisting only of voids as impossible
            // it will help distinguish them from real voids not belonging to nested cells
            int width = ret.length > 0 ? ret[0].length : 0;
            int height = ret.length;
            // For a 2x3 table with a nested cell at (0,0) and a leaf at (1,1) spanning two
            // columns, the rows are n v v and v l l; no column is void in every row, so nothing
            // becomes 'i', and row 0 later gets a filler at column 2.
            for (int col = 0; col < width; col++)
            {
                boolean impossible = true;
                for (int row = 0; row < height; row++)
                    impossible = impossible && (ret[row][col] == 'v');
                if (impossible)
                {
                    for (int row = 0; row < height; row++)
                        ret[row][col] = 'i';
                }
            }
            return ret;
        }
    }
}
