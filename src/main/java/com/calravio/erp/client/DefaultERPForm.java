/*
 * Builds an ERP form whose widgets, grids, charts and commands are all bound to one data source
 * created during construction. Construction registers the ERP command table and picks the
 * top-level container: a two-pane splitter for MMT headers, a plain container otherwise, switched
 * to border layout for satellite forms. The create methods delegate to the widget factory returned
 * by getWF(), passing the shared data source and turning integer ids into virtual groups of the
 * top-level container through getVirtualGroup. Views reach the container through addView, and
 * initialize() later copies the form's ctrl TAB bindings onto the splitter.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.widgets.MGrid2;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XCharacterGroup;
import com.calravio.webtop.client.widgets.XChart;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XComboBox;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XDashBoardButton;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XGroupLabel;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XRadioButton;
import com.calravio.webtop.client.widgets.XRadioGroup;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XTextArea;
import com.calravio.webtop.client.widgets.XTime;
import com.calravio.webtop.client.widgets.XVirtualGroup;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

public class DefaultERPForm extends ERPForm
{
    /**
     * Grids made by createGrid and createYGrid, in creation order; getGrids enumerates this list,
     * while needScrollPane consults the data source's own grid map instead.
     */
    private Vector<XGrid> m_grids = new Vector<XGrid>();
    private JPanel m_searchPanel;

    /**
     * Set only in initThis from the backend and copied onto each grid at creation, so grids made
     * here all get the value read at construction.
     */
    private boolean gridCustomizable = false;

    /**
     * Created once in initThis and shared by the session handler and by every widget the create
     * methods build.
     */
    private DataSource m_dataSource;
    private XContainer m_topLevelContainer;
    /**
     * True by default; noScrollPane clears it, and both addView and needScrollPane read it, so it
     * must be cleared before views are added to take effect on layout.
     */
    private boolean m_needScrollPane = true;
    private JPanel m_aboveGridPanel;
    private JComponent m_additionalToolbarComponent;

    public DefaultERPForm(Backend backend, String formText, Session session)
    {
        this(backend, formText, session, false, false);
    }

    public DefaultERPForm(Backend backend, String formText, Session session, boolean showToolBarCommands, boolean lightweighToolBar)
    {
        super(backend, formText, session, showToolBarCommands, lightweighToolBar);
        // Field initializers run only after the super call returns, so the data source and
        // container stay null until initThis finishes.
        initThis();
    }

    private void initThis()
    {
        // Only a Backend supplies the customization right; with any other backend grids stay
        // non-customizable.
        if (getBackend() instanceof Backend)
        {
            setGridCustomizable(((Backend)getBackend()).getCufiAuthByUser());
        }
        FourGLSessionHandler erpFourGLSessionHandler = getFourGLSessionHandler();
        // The data source must exist before the command table is filled, because the ERP commands
        // are taken from it.
        m_dataSource = createDataSource();
        // The session handler receives the same data source instance the widgets use.
        erpFourGLSessionHandler.setDataSource(m_dataSource);

        CommandsERP erpCommands = m_dataSource.getERPCommands();
        initERPCommandTable(erpCommands);

        // MMT headers get a splitter that places the first two added widgets in a split pane.
        if (isMMTHeader())
        {
            m_topLevelContainer = new MMTDraggableSplitter();
        }
        else
        {
            m_topLevelContainer = new XContainer(getFramework(), "-1", this);
        }
        // satellite forms lay out their view with a border layout
        if (isSatellite())
        {
            // addView relies on this layout when it places satellite views at CENTER.
            m_topLevelContainer.setLayout(new BorderLayout());
        }
        // Registers the chosen container as the form's top level, which addView and
        // getVirtualGroup use from then on.
        setTopLevelContainer(m_topLevelContainer);
    }

    private void setGridCustomizable(boolean p_value)
    {
        gridCustomizable = p_value;
    }

    /**
     * Maps each command name to the matching constant of the data source's command object, so
     * later lookups by name resolve.
     */
    private void initERPCommandTable(CommandsERP erpCommands)
    {
        erpCommands.addCommand("ask.helpinfo", erpCommands.CMD_ASK_HELPINFO);
        erpCommands.addCommand("edit.copy_to_clipboard", erpCommands.CMD_EDIT_COPY_TO_CLIPBOARD);
        erpCommands.addCommand("edit.copy_to_excel", erpCommands.CMD_EDIT_COPY_TO_EXCEL);
        erpCommands.addCommand("view.previous_record", erpCommands.CMD_VIEW_PREVIOUS_RECORD);
        erpCommands.addCommand("view.next_record", erpCommands.CMD_VIEW_NEXT_RECORD);
        erpCommands.addCommand("view.customize_toolbar", erpCommands.CMD_VIEW_CUSTOMIZE_TOOLBAR);
        erpCommands.addCommand("view.customize_menu", erpCommands.CMD_VIEW_CUSTOMIZE_MENU);
        erpCommands.addCommand("help.currentsession", erpCommands.HELP_CURRENTSESSION);
        erpCommands.addCommand("help.aboutbaan", erpCommands.HELP_ABOUTBAAN);
        erpCommands.addCommand("workflow.cancel", erpCommands.WORKFLOW_CANCEL);
    }

    public void addColumn(String field_name, String colHeading, boolean enableSort, boolean isTrimmed, String align, String formatStg)
    {
        // Silently ignored while no data source exists.
        if (m_dataSource != null)
            m_dataSource.addColumn(field_name, colHeading, enableSort, isTrimmed, align, formatStg);
    }

    /**
     * Adds the given component to the top level container.
     */
    public void addView(JComponent p_comp)
    {
        // Satellite forms and forms without a scroll pane put the component at CENTER of a border
        // layout; a later CENTER add is the only one the layout positions.
        if (isSatellite())
        {
            m_topLevelContainer.add(p_comp, BorderLayout.CENTER);
        }
        else if (! m_needScrollPane)
        {
            // Resets the layout on every call, so the container's previous layout is dropped.
            m_topLevelContainer.setLayout(new BorderLayout());
            m_topLevelContainer.add(p_comp, BorderLayout.CENTER);
        }
        else
        {
            // For the MMT splitter, the first two components added here become its top and bottom
            // panes.
            m_topLevelContainer.addWidget(p_comp);
        }
    }

    @Override
    public JPanel getSearchPanel()
    {
        // Created lazily once; the first call also adds it through addView, so its place among the
        // views depends on when it is first requested.
        if (m_searchPanel == null)
        {
            m_searchPanel = new JPanel();
            m_searchPanel.setName("SearchPanel");
            m_searchPanel.setLayout(new BorderLayout());
            addView(m_searchPanel);
        }
        return m_searchPanel;
    }

    public void setAdditionalToolbarComponent(JComponent p_comp)
    {
        m_additionalToolbarComponent = p_comp;
    }

    public JComponent getAdditionalToolbarComponent()
    {
        return m_additionalToolbarComponent;
    }

    public void addStandardCommand(String commandNumStr, String anotherNumStr, String newName)
    {
        // Throws when no command with that name is known; for example "file.close" with newName
        // "Exit" gets the text "Exit" and the tooltip "Exit".
        Command command = getDataSource().getCommand(commandNumStr);
        if (command == null)
        {
            throw new RuntimeException("Standard Command " + '"' + commandNumStr + '"' + " not found");
        }
        else
        {
            if (newName != null && newName.length() > 0)
            {
                command.forceText(newName);
                if ("file.close".equals(commandNumStr))
                {
                    command.setTooltip(newName);
                }
            }
            // Placed in the "std" toolbar of the session button bar.
            addCommand("SESSIONBUTTONBAR", "std", command, true, true);
            // Any non-null value, even an empty string, makes this the default command; its
            // content is not read.
            if (anotherNumStr != null)
            {
                setDefaultCommand(command);
            }
        }
    }

    public void addPrintCommand(Command cmd)
    {
        if (cmd == null)
        {
            // A null command is rejected with an exception.
            throw new RuntimeException("Print Command " + '"' + cmd + '"' + " not found");
        }
        else
        {
            // The same command goes under both the PRINT tag and the session button bar, each in
            // the "print" toolbar.
            addCommand("PRINT", "print", cmd, false, true);
            addCommand("SESSIONBUTTONBAR", "print", cmd, false, true);
        }
    }

    public void addSpecificCommand(String tag, String toolbar, Command cmd)
    {
        if (cmd == null)
        {
            // A null command is rejected with an exception before anything is registered.
            throw new RuntimeException("Specific Command " + '"' + cmd + '"' + " not found");
        }

        else
        {
            addCommand(tag, toolbar, cmd, true, true);
        }
    }

    public void addSpecificFakeCommand(String tag, String toolbar, String text)
    {
        // A placeholder command with text only; the overload below adds a tooltip.
        addFakeCommand(tag, toolbar, text, null, null, true, true);
    }

    public void addSpecificFakeCommand(String tag, String toolbar, String text, String tooltip)
    {
        addFakeCommand(tag, toolbar, text, tooltip, null, true, true);
    }

    public void addSeparator()
    {
        // Separators without an explicit tag go under "SPECIFIC".
        addSeparator("SPECIFIC");
    }

    public XGroup createPageGroup()
    {
        // One column and one row; the int overload differs only in the column count.
        return getWF().createXGroup(1, 1, false, true, 3, null, null, false);
    }

    public XGroup createPageGroup(int cols)
    {
        return getWF().createXGroup(cols, 1, false, true, 3, null, null, false);
    }

    public XTab createWorkBook()
    {
        return getWF().createXTab();
    }

    public XTab.TabPage addTabPage(String caption, String name, JComponent pane, XTab xTab)
    {
        // The pane is wrapped in a named container so the tab page always holds a container.
        XContainer cnt = getWF().createXContainer(name);

        cnt.addWidget(pane);

        return xTab.addTabPage(caption, cnt);
    }

    public XCharacterGroup createWidgetSpace(int cols, int rows)
    {
        return getWF().createXCharacterGroup(cols, rows, false);
    }

    public XGrid createGrid(Command cmd, String name)
    {
        // Bound to the shared data source, gets the customization flag and is tracked for
        // getGrids; createYGrid follows the same steps.
        XGrid oGrid = getWF().createXGrid(m_dataSource, cmd, name);
        oGrid.setCustomizable(gridCustomizable);
        m_grids.add(oGrid);
        return oGrid;
    }

    public XGrid createYGrid(Command cmd, String name)
    {
        XGrid oGrid = getWF().createYGrid(m_dataSource, cmd, name);
        oGrid.setCustomizable(gridCustomizable);
        m_grids.add(oGrid);
        return oGrid;
    }

    public Enumeration<XGrid> getGrids()
    {
        return m_grids.elements();
    }

    public XCharacterGroup createBox(int cols, int lines)
    {
        // Differs from createWidgetSpace only in passing true as the last factory argument.
        return getWF().createXCharacterGroup(cols, lines, true);
    }

    public XChart createChart(String name, String x, String y, int cols, int rows)
    {
        return getWF().createXChart(m_dataSource, name, x, y, cols, rows);
    }

    public XGroupLabel createXGroupLabel(String name, int id, int gridpos_id)
    {
        // The id is resolved through getVirtualGroup, so a negative id passes no group.
        return getWF().createXGroupLabel(name, getVirtualGroup(id), gridpos_id);
    }

    public XCharacterGroup createBox(int cols, int lines, String f_text, boolean f_border, int id, boolean anyBorder)
    {
        return getWF().createXCharacterGroup(cols, lines, true, f_text, f_border, getVirtualGroup(id), anyBorder);
    }

    public XEdit createInput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        // Each edit variant below differs only in the structural type code it passes to
        // createXEdit.
        return createXEdit(1, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createOutput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(2, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createBrowse(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(3, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createDateInput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(4, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createDateOutput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(7, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createDateUTCInput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        // Delegates to createDateInput, so it yields the same edit as a plain date input, while
        // the UTC output has its own code.
        return createDateInput(cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createDateUTCOutput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(8, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createDateBrowse(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(6, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createNumericInput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(9, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XEdit createPassWord(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text, boolean f_ghost,
        String f_lookup)
    {
        return createXEdit(5, cols, fld_size, fld_name, owner, id, f_border, f_text, f_ghost, f_lookup);
    }

    public XTime createTimeInput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, boolean f_ghost)
    {
        // Input and output time fields differ only in the boolean passed after the fixed 0.
        return getWF().createXTime(cols, m_dataSource, fld_name, owner, 0, false, f_border, getVirtualGroup(id), f_ghost);
    }

    public XTime createTimeOutput(int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, boolean f_ghost)
    {
        return getWF().createXTime(cols, m_dataSource, fld_name, owner, 0, true, f_border, getVirtualGroup(id), f_ghost);
    }

    public XListBox createListBox(XListItem[] items, int size, String fld_name, XWidget comp, int bufferSize, int id, boolean f_border, boolean f_ghost)
    {
        // List and combo boxes take their items directly and bind the selected value to the named
        // field of the data source.
        return getWF().createXListBox(items, size, m_dataSource, fld_name, comp, 0, bufferSize, f_border, getVirtualGroup(id), f_ghost);
    }

    public XComboBox createComboBox(XListItem[] items, int ySize, String fld_name, XWidget comp, int xSize, int id, boolean f_border)
    {
        return getWF().createXComboBox(items, ySize, m_dataSource, fld_name, comp, 0, xSize, f_border, getVirtualGroup(id), false);
    }

    private XEdit createXEdit(int structuralType, int cols, int fld_size, String fld_name, XWidget owner, int id, boolean f_border, String f_text,
        boolean f_ghost, String f_lookup)
    {
        // Reorders the arguments into the factory's order, with a fixed 0 and the id resolved to a
        // virtual group.
        return getWF().createXEdit(cols, fld_size, structuralType, m_dataSource, fld_name, owner, 0, f_lookup, getVirtualGroup(id), f_ghost, f_text, f_border);
    }

    public XLabel createLabel(String field_name, XWidget owner, String link_name, int id, String f_lookup, boolean i_size, boolean f_border)
    {
        return getWF().createXLabel(field_name, m_dataSource, owner, link_name, getVirtualGroup(id), i_size, f_lookup, f_border);
    }

    public XCheckBox createCheckBox(String fld_name, String ch_value, String caption, String f_lookup, String f_pict, String align, XWidget owner, int id, boolean f_border,
        boolean f_ghost)
    {
        return getWF().createXCheckBox(fld_name, caption, align, m_dataSource, f_pict, owner, 0, ch_value, f_lookup, getVirtualGroup(id), f_ghost, f_border, null);
    }

    public XCheckBox createCheckBox(String fld_name, String ch_value, String caption, String f_lookup, String f_pict, String align, int id)
    {
        // Variant with no owner and no border or ghost flags; the factory receives a null owner
        // and true.
        return getWF().createXCheckBox(fld_name, caption, align, m_dataSource, f_pict, null, 0, ch_value, f_lookup, getVirtualGroup(id), true);
    }

    public XButton createFieldButton(Command cmd, String caption)
    {
        // Buttons are bound to the data source together with the command they run.
        return getWF().createXButton(cmd, m_dataSource, caption);
    }

    public XDashBoardButton createDashBoardButton(Command cmd, String caption)
    {
        return getWF().createXDashBoardButton(cmd, m_dataSource, caption);
    }

    public XDashBoardButton createDashBoardButton(String caption, String f_umgBitmap, String f_bgBitmap, String toolTip, String f_lookup, XWidget owner, Command cmd)
    {
        return getWF().createXDashBoardButton(caption, f_umgBitmap, f_bgBitmap, toolTip, m_dataSource, f_lookup, owner, cmd);
    }

    public XRadioGroup createRadioGroup(XRadioButton[] radios, String f_text, XWidget comp, int id)
    {
        // The radio buttons are grouped under one data source binding, with the id resolved to a
        // virtual group.
        return getWF().createXRadioGroup(radios, m_dataSource, f_text, comp, 0, null, getVirtualGroup(id));
    }

    public XTextArea createTextArea(String f_name, int ySize, int xSize, int maxChars, XWidget owner, boolean f_border, int id)
    {
        return getWF().createXTextArea(m_dataSource, f_name, ySize, xSize, maxChars, owner, f_border, getVirtualGroup(id));
    }

    public XVirtualGroup getVirtualGroup(int id)
    {
        // negative ids have no virtual group
        XVirtualGroup res = null;
        // For example id 3 is looked up and created on first request, so later widgets with id 3
        // share that group; id -1 yields null.
        if (id >= 0)
        {
            // is one available with the given id ???
            res = m_topLevelContainer.getXVirtualGroup(id);
            // if the virtual group specified by this id is not already available, a new one
            // with this EXACT id will be created!
            if (res == null)
            {
                // the id of this virtual group must be this id!!!
                res = m_topLevelContainer.createVirtualGroup(id);
            }
        }
        return res;
    }

    @Override
    final CustomizeHandler createCustomizeHandler(String prefix, String userCustFile, boolean startFinalizeNow)
    {
        // Final, so every subclass uses the customize handler built for this form.
        return new CustomizeHandler4DefaultERPForm(this, prefix, userCustFile, startFinalizeNow);
    }

    @Override
    public void initialize()
    {
        // Runs the inherited initialization first, then reads the form's focused-window key
        // bindings.
        super.initialize();
        // let ctrl TAB / ctrl shift TAB in the split pane run the form's actions
        if(m_topLevelContainer instanceof MMTDraggableSplitter) {
            InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        
            Object keyCtrlTab = imap.get(KeyStroke.getKeyStroke("ctrl TAB"));
            Object keyCtrlShiftTab = imap.get(KeyStroke.getKeyStroke("ctrl shift TAB"));
            // The actions are copied only when both key strokes and both actions are bound, so the
            // splitter gets both or neither.
            if(keyCtrlTab != null && keyCtrlShiftTab != null) {
                Action ctrlTab = getActionMap().get(keyCtrlTab);
                Action ctrlShiftTab = getActionMap().get(keyCtrlShiftTab);

                if(ctrlTab != null && ctrlShiftTab != null) {
                    ((MMTDraggableSplitter)m_topLevelContainer).setAlternateCtrlTabAction(ctrlTab);
                    ((MMTDraggableSplitter)m_topLevelContainer).setAlternateCtrlShiftTabAction(ctrlShiftTab);
                }
            }
        }
    }

    @Override
    public boolean isXmlForm()
    {
        // Always reports an XML form.
        return true;
    }

    @Override
    protected void addGridRowContextMenuOptions(JPopupMenu contextMenu)
    {
        // just forward this call to the menu handler, let the application code decide
        // what to do!
        if (getMenuHandler() != null)
        {
            // Does nothing when no menu handler is set.
            getMenuHandler().addGridRowContextMenuOptions(contextMenu);
        }
    }

    public void setAboveGridPanel(JPanel comp)
    {
        m_aboveGridPanel = comp;
    }

    public JPanel getAboveGridPanel()
    {
        return m_aboveGridPanel;
    }

    /**
     * Disables the scroll pane of this form.
     */
    public void noScrollPane()
    {
        m_needScrollPane = false;
    }

    @Override
    public boolean needScrollPane()
    {
        // Cases in order: scroll pane turned off gives false; a grid map whose entry "1" is an
        // MGrid2 gives true; no grids on a non-MMT form gives true; anything else, such as a grid
        // "1" of another type, gives false.
        if (! m_needScrollPane)
        {
            return false;
        }
        else if (getDataSource().getGrids().size() > 0 && getDataSource().getGrids().get("1") instanceof MGrid2)
        {
            return true;
        }
        else if (getDataSource().getGrids().size() == 0 && ! isMMTForm())
        {
            // forms without grids get a scroll pane, unless they are MMT forms
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Holds the first added widget until a second arrives, then shows both in a split pane at
     * CENTER.
     */
    private class MMTDraggableSplitter extends XContainer
    {
        private JSplitPane m_splitPane;
        private JComponent m_top;
        private JComponent m_bottom;

        public MMTDraggableSplitter()
        {
            super(DefaultERPForm.this.getFramework(), "-1", DefaultERPForm.this);
            setLayout(new BorderLayout());
        }

        @Override
        public void addWidget(JComponent comp)
        {
            // A further call after the second repeats the else branch with the new component as
            // bottom.
            if (m_top == null)
            {
                m_top = comp;
            }
            else
            {
                m_bottom = comp;
                // Nothing is shown for the first component until this split pane is built.
                m_splitPane = ERPFormParser.createSplitPane(DefaultERPForm.this.getFramework(), m_top, m_bottom);
                add(m_splitPane, BorderLayout.CENTER);
                // Needed because the split pane may be added after the container is already laid
                // out.
                validate();
            }
        }

        /**
         * Lets Ctrl+Tab in the split pane run the given action.
         */
        public void setAlternateCtrlTabAction(Action ctrlTab) {
            setAlternateAction(KeyStroke.getKeyStroke("ctrl TAB"), ctrlTab);
        }

        public void setAlternateCtrlShiftTabAction(Action ctrlShiftTab) {
            setAlternateAction(KeyStroke.getKeyStroke("ctrl shift TAB"), ctrlShiftTab);
        }
        
        /**
         * Does nothing before the split pane exists, that is, before two widgets were added.
         */
        private void setAlternateAction(KeyStroke key, Action action) {
            if(m_splitPane != null) {
                InputMap imap = m_splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                // The action is replaced only under a key the split pane already binds, keeping
                // that key's action name.
                Object ob = imap.get(key);
                if(ob != null)
                    m_splitPane.getActionMap().put(ob, action);
            }
        }
    }
}
