package ilog.views.gantt.builder.wizard;

import ilog.views.applications.util.wizard.IlvWizardPage;
import ilog.views.applications.util.wizard.IlvWizardPanel;
import ilog.views.builder.IlvBuilder;
import ilog.views.builder.wizard.IlvBuilderWizard;
import ilog.views.builder.wizard.IlvBuilderWizardPage;
import ilog.views.builder.wizard.IlvStartPage;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.action.IlvZoomToFitAction;
import ilog.views.gantt.builder.docview.IlvGanttBuilderDocument;
import ilog.views.gantt.builder.util.IlvGanttCSVDataSource;
import ilog.views.gantt.builder.util.IlvGanttMemoryDataSource;
import ilog.views.gantt.project.IlvGanttDataSource;
import ilog.views.gantt.project.IlvGanttJDBCDataSource;
import ilog.views.gantt.project.IlvGanttProjectConfiguration;
import ilog.views.gantt.project.IlvGanttXMLDataSource;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * Wizard to edit or create {@link ilog.views.gantt.IlvGanttChart}
 * and {@link ilog.views.gantt.IlvScheduleChart} instances.
 */
public class IlvGanttWizard extends IlvBuilderWizard
{

    /** Default stylesheet for gantt chart and schedule chart */
    public static final String WIZARD_CSS = "chart { background: #EBEBEB; } sheet { } table { } timeScale { } horizontalGrid { } " +
        "verticalGrid { } activity { class: ilog.views.gantt.graphic.renderer.IlvBasicActivityBar; } " +
        "activity:parent { class: ilog.views.gantt.graphic.renderer.IlvActivitySummary; mainBar: @+mainBar; startSymbol: @+symbol; " +
        "endSymbol: @+symbol; } Subobject#mainBar { class: ilog.views.gantt.graphic.renderer.IlvActivityBar; background: #CCDDFF; bottomMargin: 0.3; } " +
        "Subobject#symbol { class: ilog.views.gantt.graphic.renderer.IlvActivitySymbol;" +
        " foreground: darkblue; } " +
        "activity:leaf { class: ilog.views.gantt.graphic.renderer.IlvBasicActivityBar;" +
        " background: #71DBDA ; label: @name; graphic: \"@\" } " +
        "activity:milestone { class: ilog.views.gantt.graphic.renderer.IlvBasicActivitySymbol; shape: DIAMOND; foreground: #00CCCC; background: #007373 ; label: @; graphic: \"@\" } " +
        "constraint { class: ilog.views.gantt.graphic.IlvConstraintGraphic; foreground: #008484; background: #000000; lineWidth: 2; " +
        " } ";

    /**
     * Resource bundle key for the wizard tile
     */
    protected static final String WIZARD_TITLE = "GanttWizard.Title";

    /**
     * Resource bundle key for the re-configure wizard tile
     */
    protected static final String RECONFIGURE_WIZARD_TITLE = "GanttWizard.ReconfigureDataTitle";

    /**
     * Resource bundle key for the wizard initial width
     */
    protected static final String WIDTH = "GanttWizard.Width";

    /**
     * Resource bundle key for the wizard initial height
     */
    protected static final String HEIGHT = "GanttWizard.Height";

    /**
     * Bundle name to localise the wizard labels
     */
    protected static final String WIZARD_I18N = "ilog.views.gantt.builder.wizard.wizard";

    /**
     * Id of the page to choose the type of the chart
     */
    public static final String GANTT_TYPE_PAGE = "Wizard_Gantt_Type_Page";

    /**
     * Id of the model type in the wizard
     */
    public static final String GANTT_MODEL_ID = "Gantt_model";

    /** Preferred width of the preview chart */
    private static final int PREVIEW_WIDTH = 300;

    /** Preferred height of the preview chart */
    private static final int PREVIEW_HEIGHT = 250;

    /**
     * Id of the page to map the flat file
     */
    public static final String FLATFILE_MAPPING_PAGE = "Wizard_Gantt_Flat_File_Mapping_Page";

    /**
     * Id of the page to map the JDBC source
     */
    public static final String JDBC_MAPPING_PAGE = "Wizard_Gantt_JDBC_Mapping_Page";

    private IlvStylable stylable;

    private Map<IlvWizardPage, String> cssByPage = new HashMap<>();

    private String defaultCSS;

    private Context context = null;

    private EventListenerList listeners = new EventListenerList();

    /**
     * Constructor.
     *
     * @param builder     the builder running this wizard
     * @param title       the wizard title
     * @param messagesBundle wizard labels localisation bundle
     */
    public IlvGanttWizard(IlvBuilder builder, String title,
                          String messagesBundle) {
        // A null title or bundle falls back to the gantt wizard defaults.
        super(builder, title != null ?
                title : IlvGanttWizard.WIZARD_TITLE,
                messagesBundle != null ?
                        messagesBundle : IlvGanttWizard.WIZARD_I18N);
        context = new IlvGanttWizard.Context();
        // The width and height messages must parse as integers, otherwise construction fails with
        // NumberFormatException.
        int width = Integer.parseInt(IlvWizardPanel.getMessage(IlvGanttWizard.WIDTH));
        int height = Integer.parseInt(IlvWizardPanel.getMessage(IlvGanttWizard.HEIGHT));
        this.setPreferredSize(new Dimension(width, height));
    }

    /**
     * Get the configuration mode
     *
     * @return true if only the mapping needs to be changed
     */
    public boolean isReconfigureMode() {
        return reconfigureMode;
    }

    private boolean reconfigureMode;

    /**
     * Set the configuration mode The mode is true when only the mapping needs
     * to be changed in the wizard
     *
     * @param b a boolean
     */
    public void setReconfigureMode(boolean b) {
        // The title is only updated when the mode actually changes.
        if (isReconfigureMode() != b) {
            reconfigureMode = b;
            setTitle(isReconfigureMode()
                    ? IlvWizardPanel.getMessage(IlvGanttWizard.RECONFIGURE_WIZARD_TITLE)
                    : IlvWizardPanel.getMessage(IlvGanttWizard.WIZARD_TITLE));
        }
    }

    /**
     * Notifies the finish listeners.
     */
    protected void finish() {
        // Listeners are taken as a snapshot array, so adding or removing a listener inside a
        // callback does not affect this round.
        EventListener[] ls = listeners.getListeners(ActionListener.class);
        for (EventListener el : ls) {
            ((ActionListener) el).actionPerformed(null);
        }
    }

    /**
     * Add a finish listener to the wizard triggered when the wizard ends.
     *
     * @param l the listener to add
     */
    public void addFinishListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    /**
     * Remove a finish listener to the wizard triggered when the wizard ends.
     *
     * @param l the listener to remove
     */
    public void removeFinishListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }

    /**
     * Create the chart using a project.
     *
     * @param config The configuration created
     * @return the associated chart
     */
    protected IlvStylable createStylable(IlvGanttProjectConfiguration config) {
        String type = config.getChartType();
        // Only the chart types "activity" and "resource" are accepted; any other value, null
        // included, is rejected below.
        if (("activity".equals(type))) {
            IlvGanttChart result = new IlvGanttChart();
            try {
                // A styling error is printed and the chart is still returned, unstyled or partly
                // styled.
                config.apply(result);
            } catch (IlvStylingException e) {
                e.printStackTrace(System.err);
            }
            return result;
        } else if ("resource".equals(type)) {
            IlvScheduleChart result = new IlvScheduleChart();
            try {
                config.apply(result);
            } catch (IlvStylingException e) {
                e.printStackTrace(System.err);
            }
            return result;
        }
        throw new IllegalArgumentException("Unknown " + type + " project configuration type");
    }

    /**
     * Create the chart attached to a builder document.
     *
     * @param doc The document associated to this wizard
     * @return the associated chart
     */
    protected IlvStylable createStylable(IlvGanttBuilderDocument doc) {
        IlvHierarchyChart chart = null;
        IlvGanttProjectConfiguration config = null;
        if (doc != null) {
            chart = doc.getChart();
            config = doc.getGanttConfiguration();
        }

        IlvHierarchyChart result = null;
        // A missing chart and a gantt chart both give a gantt chart; any other hierarchy chart
        // gives a schedule chart.
        if ((chart == null) || (chart instanceof IlvGanttChart)) {
            result = new IlvGanttChart();
        } else {
            result = new IlvScheduleChart();
        }
        if (chart == null) {
            result.setGanttModel(IlvGanttBuilderDocument.createDefaultGanttModel());
        } else {
            result.setGanttModel(chart.getGanttModel());
        }
        // The descriptor starts with no data source; getDataSource reads it from here.
        context.modelDescriptor = new IlvGanttModelDescriptor(result.getGanttModel(), null, null);
        // Sheets recorded by pages during a previous run are discarded so they do not restyle the
        // new chart.
        cssByPage.clear();

        if (chart == null) {
            // No existing chart: start from the default style sheet.
            String css = WIZARD_CSS;
            // The default sheet is only reset when no chart exists; when editing an existing chart
            // the previous default sheet is kept and getStyleSheets still puts it first.
            setDefaultCSS(css);
            if (css != null) {
                try {
                    result.setStyleSheets(new String[] {css });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // The new chart copies the existing chart's sheets rather than rebuilding them
                // from the page cache.
                result.setStyleSheets(chart.getStyleSheets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get the component being constructed in this wizard.
     *
     * @return chart being built by this wizard
     */
    final public IlvStylable getStylable() {
        return stylable;
    }

    /**
     * Set the chart being constructed in this wizard and use it as the
     * preview component.
     *
     * @param chart The chart.
     */
    public void setStylable(IlvStylable chart) {
        this.stylable = chart;
        if (chart != null) {
            // Any non-null stylable must be a JComponent, otherwise this cast throws
            // ClassCastException.
            JComponent gantt = (JComponent) chart;
            gantt
                    .setPreferredSize(new Dimension(IlvGanttWizard.PREVIEW_WIDTH, IlvGanttWizard.PREVIEW_HEIGHT));
            setPreviewComponent(gantt);
        } else {
            setPreviewComponent(null);
        }
    }

    protected void previewComponentShown() {
        // When the preview component is built, display all the rows
        // of the component, set 100 pixels as divider location and
        // zoom to fit the chart.
        JComponent p = getPreviewComponent();
        if (p instanceof IlvHierarchyChart) {
            IlvHierarchyChart gantt = (IlvHierarchyChart) p;
            // The divider is put at 100 pixels before rows are expanded and the layout is
            // refreshed.
            gantt.setDividerLocation(100);
            gantt.expandAllRows();
            gantt.revalidate();
            gantt.repaint();
            zoomToFit(gantt);
        }
    }

    /*
     * Perform a Zoom To Fit on the preview chart.
     */
    static void zoomToFit(final IlvHierarchyChart gantt) {
        final IlvZoomToFitAction action = new IlvZoomToFitAction(gantt, "",
                null, null, "", "");
        // The zoom is posted to the event queue so that it runs after the pending revalidation has
        // laid the chart out.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                action.perform();
            }
        });

    }

    /**
     * Get the chart being constructed in this wizard.
     * This method returns the stylable as an IlvHierarchyChart.
     *
     * @return chart being built by this wizard, null if the stylable is not
     * an IlvHierarchyChart
     */
    final public IlvHierarchyChart getChart() {
        IlvStylable chart = getStylable();
        // A stylable that is not a hierarchy chart gives null, so callers of getChart must handle
        // null.
        return (chart instanceof IlvHierarchyChart) ? (IlvHierarchyChart) chart
                : null;
    }

    /**
     * Set the chart being constructed in this wizard.
     *
     * @param chart The chart.
     */
    public void setChart(IlvHierarchyChart chart) {
        setStylable(chart);
    }

    /**
     * Retrieve the IlvGanttWizard associated to a page.
     *
     * @param page The wizard page.
     * @return The wizard, null if built from another wizard class.
     */
    static public IlvGanttWizard getWizard(IlvBuilderWizardPage page) {
        IlvBuilderWizard wizard = page.getBuilderWizard();
        return (wizard instanceof IlvGanttWizard) ? (IlvGanttWizard) wizard
                : null;
    }

    /**
     * Retrieve the wizard Context associated to a page.
     * Context is a concept internal to the IlvGanttWizard implementation. Own
     * wizard page implementations are supposed to be aware of this IlvGanttWizard
     * implementation specific.
     *
     * @param page The wizard page
     * @return The context data structure, null if the page's wizard has
     * been built from another wizard.
     */
    static public IlvGanttWizard.Context getContext(IlvBuilderWizardPage page) {
        IlvGanttWizard wizard = getWizard(page);
        return (wizard == null) ? null : wizard.getContext();
    }

    /**
     * Retrieve the model descriptor associated to a page.
     * Context is a concept internal to the IlvGanttWizard implementation. Own
     * wizard page implementations are supposed to be aware of this IlvGanttWizard
     * implementation specific.
     *
     * @param page The wizard page
     * @return The model descriptor data structure, null if the page's wizard
     * has been built from another wizard.
     */
    static public IlvGanttModelDescriptor getModelDescriptor(IlvBuilderWizardPage page) {
        Context context = getContext(page);
        return (context == null) ? null : context.modelDescriptor;
    }

    /**
     * Define the model descriptor associated to a page.
     * Context is a concept internal to the IlvGanttWizard implementation. Own
     * wizard page implementations are supposed to be aware of this IlvGanttWizard
     * implementation specific.
     *
     * @param page The wizard page
     * @param md The new model descriptor, ignored if the context cannot be
     * retrieved.
     */
    static public void setModelDescriptor(IlvBuilderWizardPage page,
                                          IlvGanttModelDescriptor md) {
        Context context = getContext(page);
        if (context != null) {
            context.modelDescriptor = md;
        }
    }

    /**
     * No separate preview component is created; the chart is the preview.
     */
    protected JComponent createPreviewComponent() {
        // Returning null means setStylable supplies the preview, so the chart itself is shown.
        return null;
    }

    /**
     * Return the context of the wizard.
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Gets the data source associated to the resulting data model.
     */
    public IlvGanttDataSource getDataSource() {
        // This throws NullPointerException if no model descriptor was set yet, for example before
        // edit or after a page set it to null.
        IlvGanttDataSource data = getContext().modelDescriptor.b();
        return data;
    }

    /**
     * Sets the default style sheet.
     */
    public void setDefaultCSS(String css) {
        defaultCSS = css;
    }

    /**
     * Returns the default style sheet.
     */
    public String getDefaultCSS() {
        return defaultCSS;
    }

    /**
     * Records the style sheet set by a page.
     */
    protected final void setCSS(IlvWizardPage page, String css) {
        cssByPage.put(page, css);
    }

    /**
     * Returns the style sheet set by a page.
     */
    protected final String getCSS(IlvWizardPage page) {
        return cssByPage.get(page);
    }

    /**
     * Returns the default style sheet followed by all style sheets recorded
     * by the pages.
     * @return the list of style sheets
     */
    public String[] getStyleSheets() {
        Collection<String> col = cssByPage.values();
        String[] sheets = new String[cssByPage.size()];
        sheets = col.toArray(sheets);
        if (defaultCSS != null) {
            // The default sheet is placed first so that every page sheet comes after it; page
            // sheets keep the iteration order of the hash map, which is not the page order.
            String[] newSheets = new String[cssByPage.size() + 1];
            newSheets[0] = defaultCSS;
            System.arraycopy(sheets, 0, newSheets, 1, sheets.length);
            return newSheets;
        }
        return sheets;
    }

    /**
     * This method returns the default style sheet, the style sheets of the
     * wizard pages and, optionally, the style sheet of the given page. It
     * should be called when the preview panel has to be displayed.
     * @param page The wizard page invoking getStyleSheets
     * @param withoutCurrentPageCSS if should not include the stylesheets set by the
     * given wizard page
     * @return a list of style sheets
     */
    public String[] getStyleSheets(IlvWizardPage page, boolean withoutCurrentPageCSS) {
        Iterator<IlvWizardPage> it = getPageIterator();
        IlvWizardPage currentPage = null;
        List<String> sheets = new ArrayList<>();
        if (defaultCSS != null) {
            sheets.add(defaultCSS);
        }
        // Sheets are collected in page iteration order, so a later page's rules come after those
        // of earlier pages.
        while (it.hasNext()) {
            currentPage = it.next();
            String val = cssByPage.get(currentPage);
            if (val != null && currentPage != page) {
                sheets.add(val);
            }
        }
        if (!withoutCurrentPageCSS) {
            // The given page's sheet is appended last, since the page loop above skips it; when
            // the page has no recorded sheet a null entry is added.
            sheets.add(cssByPage.get(page));
        }
        // The array is sized to the page map, not to the list; toArray allocates a larger array
        // when the list is longer, and when the list is shorter the slot after the last sheet is
        // set to null.
        return sheets.toArray(new String[cssByPage.size()]);
    }

    /**
     * Start a new gantt chart.
     *
     * @return true if this wizard is finished properly.
     */
    public boolean newChart() {
        return edit((IlvGanttBuilderDocument) null);
    }

    /**
     * Edit an existing Gantt or Resource chart, provided as an
     * {@link IlvGanttBuilderDocument}.
     * @param doc The builder document to be edited or null to create
     * a new one.
     * @return true if this wizard is finished properly.
     */
    public boolean edit(IlvGanttBuilderDocument doc) {
        return edit(doc, false);
    }

    /**
     * Edit an existing Gantt or Resource chart, provided as an
     * {@link IlvGanttBuilderDocument}. When the model already exists, the
     * wizard starts on the data source page.
     * @param doc The builder document to be edited or null to create
     * a new one.
     * @param existingModel if the model already exist, we only create the last
     * page to edit and configure this model.
     *
     * @return true if this wizard is finished properly.
     */
    public boolean edit(IlvGanttBuilderDocument doc, boolean existingModel) {
        // This value is computed but not read afterwards.
        boolean createMode = (doc == null) || (doc.getChart() == null);
        // The preview chart is rebuilt on every edit, which also clears the sheets recorded by
        // pages and resets the model descriptor.
        setStylable(createStylable(doc));
        IlvWizardPage lastPage = null;
        // Recorded for the pages, which may build a shorter sequence when the model already
        // exists.
        existingModel_ = existingModel;
        if (!existingModel) {
            if (doc != null) {
                lastPage = getOrCreatePage("IlvEditChartPage");
            } else {
                lastPage = new IlvStartPage();
            }
        } else {
            // The data has been changed, a new model descriptor has to be built
            getChart().setGanttModel(doc.getGanttConfiguration().getGanttModel());
            context.modelDescriptor = new IlvGanttModelDescriptor(
                    doc.getGanttConfiguration().getGanttModel(), doc
                    .getGanttConfiguration().getDataSource(), null);
            IlvGanttDataSource data = getDataSource();
            // A data source of another type leaves lastPage null, so the wizard is given no first
            // page.
            if (data != null) {
                if (data instanceof IlvGanttMemoryDataSource) {
                    lastPage = getOrCreatePage("IlvMemoryConnectionPage");
                } else if (data instanceof IlvGanttCSVDataSource) {
                    lastPage = getOrCreatePage("IlvCSVConnectionPage");
                } else if (data instanceof IlvGanttXMLDataSource) {
                    lastPage = getOrCreatePage("IlvXMLConnectionPage");
                } else if (data instanceof IlvGanttJDBCDataSource) {
                    lastPage = getOrCreatePage("Wizard_JDBC_Page");
                }
            } else {
                lastPage = getOrCreatePage("Wizard_DataSource_Page");
            }
        }
        // Despite its name, lastPage is the page the wizard starts on.
        setFirstPage(lastPage);
        // Runs the wizard; the result reports whether it finished properly.
        return go(true);
    }

    boolean existingModel_;

    /**
     * Records the style sheet of a page and applies all style sheets to the
     * preview chart.
     */
    public void setStyleSheet(IlvWizardPage sourcePage, String css) {
        // The page sheet is recorded before the preview is refreshed so that the list built below
        // already contains it.
        setCSS(sourcePage, css); // Record the new style in the cache
        // Preview the modification
        try {
            // Passing false includes the source page's sheet at the end of the list.
            String[] sheets = getStyleSheets(sourcePage, false);
            // getChart returns null when the stylable is not a hierarchy chart; the resulting
            // exception is caught below like a styling failure.
            getChart().setStyleSheets(sheets);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected IlvWizardPage createPage(String clsName) {
        if ("Wizard_Template_Page".equals(clsName)) {
            return new IlvGanttTemplatePage();
        } else if ("Wizard_DataSource_Page".equals(clsName)) {
            return new IlvGanttDataSourceChoicePage();
        } else if ("Wizard_XML_Page".equals(clsName)) {
            return new IlvXMLConnectionPage();
        } else if ("Wizard_MemoryDataSource_Page".equals(clsName)) {
            return new IlvMemoryConnectionPage();
        } else if ("Wizard_JDBC_Page".equals(clsName)) {
            return new IlvJDBCConnectionPage();
        } else if ("Wizard_FlatFile_Page".equals(clsName)) {
            return new IlvCSVConnectionPage();
        } else if (FLATFILE_MAPPING_PAGE.equals(clsName)) {
            return new IlvDataMappingPage(FLATFILE_MAPPING_PAGE, true);
        } else if (JDBC_MAPPING_PAGE.equals(clsName)) {
            return new IlvDataMappingPage(JDBC_MAPPING_PAGE, true);
        } else if ("Wizard_Mapping_Page".equals(clsName)) {
            return new IlvDataMappingPage("Wizard_Mapping_Page", true);
        } else if ("Wizard_Readonly_Mapping_Page".equals(clsName)) {
            return new IlvDataMappingPage("Wizard_Readonly_Mapping_Page",
                    false);
        } else if ("Wizard_Theme_Page".equals(clsName)) {
            return new IlvGanttThemePage();
        } else if (GANTT_TYPE_PAGE.equals(clsName)) {
            return new IlvGanttTypeChoicePage();
        }
        // Names not listed here are passed on to the base wizard.
        return super.createPage(clsName);
    }

    /** {@inheritDoc} */
    @Override
    public void back() {
        // The sheets are computed before moving back, while the current page is still the one
        // being left, so its own sheet is excluded from the restored list.
        String[] sheets = getStyleSheets(getCurrentPage(), true);
        super.back();
        try {
            // Restore the style sheets without those of the page we left
            getStylable().setStyleSheets(sheets);
        } catch (Exception e) {
            /* Invalid style sheets are ignored */
        }
    }

    /**
     * Utility method to create a JPanel.
     *
     * @param mgr Layout.
     * @return A panel.
     */
    static public JPanel createJPanel(LayoutManager mgr) {
        JPanel result = new JPanel(mgr);
        result.setBackground(Color.white);
        result.setOpaque(true);
        return result;
    }

    /**
     * Utility method to create a text label from a I18N message.
     *
     * @param message I18N message
     * @return A label.
     */
    static public JLabel createJLabel(String message) {
        JLabel result = new JLabel(IlvWizardPanel.getMessage(message));
        result.setBackground(Color.white);
        result.setOpaque(true);
        result.setHorizontalAlignment(SwingConstants.LEADING);
        return result;
    }

    /**
     * Show an error dialog.
     *
     * @param parent Parent component.
     * @param messageKey Key for I18N message.
     * @param exception exception if not null
     */
    static public void showErrorBox(Component parent, String messageKey,
                                    Exception exception) {
        String message = IlvWizardPanel.getMessage(messageKey);
        Object content = message;
        if (exception != null) {
            // When an exception is given, the dialog shows the message followed by the exception.
            content = new Object[] { content, exception };
        }
        JOptionPane.showMessageDialog(parent, content, IlvWizardPanel
                .getMessage("GanttWizard.Error.Title"),
                JOptionPane.ERROR_MESSAGE);
    }

    //
    // Wizard context.
    //

    /**
     * Context specific data for this wizard.
     * The following code is an example for pages built by this wizard
     * to get and set this context;
     * <pre>
     *     IlvGanttWizard.Context context = getContext();
     *     context.modelDescriptor = ...;
     * </pre>
     * <p><i>Note: The existence of this class and its getContext() methods is
     * internal to the IlvGanttWizard implementation.</i>
     */
    static public final class Context
    {
        /**
         * Set by createStylable and edit, and by pages through setModelDescriptor.
         */
        IlvGanttModelDescriptor modelDescriptor;
    }
}
