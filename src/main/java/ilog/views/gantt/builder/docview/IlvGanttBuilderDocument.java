/*
 * Connects a Builder document to a Gantt chart and the CSS rules that style it. Opening a document
 * goes through initializeDocument or readDocument. These get a chart from the subclass's
 * createChart or from a wizard, bind it with setChart, and then run applyProject. applyProject
 * applies the project configuration, saves bean states, installs model listeners and schedules a
 * zoom to fit. Style edits arrive through applyChanges, which uses the saved bean states to undo
 * and reapply the styling of the affected objects. writeDocument saves the project and a sibling
 * .css file. The row-editing helpers act on the first selected row, and each has a matching *State
 * method that tests the same conditions. Most members dereference the chart field, so setChart
 * must run before styling, printing or row editing.
 */
package ilog.views.gantt.builder.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.appframe.swing.IlvSwingMainWindow;
import ilog.views.builder.IlvBuilder;
import ilog.views.builder.docview.IlvBuilderDocument;
import ilog.views.builder.editor.IlvCSSCustomizer;
import ilog.views.builder.event.StyleChangeEvent;
import ilog.views.builder.gui.IlvContextualFileChooser;
import ilog.views.builder.gui.IlvGraphicEditor;
import ilog.views.builder.propertysheet.IlvBuilderPropertySheet;
import ilog.views.css.model.IlvRule;
import ilog.views.css.model.IlvRuleModel;
import ilog.views.css.model.IlvRuleModelImpl;
import ilog.views.css.model.gantt.IlvGanttCSS;
import ilog.views.css.model.internal.IlvCSSWriter;
import ilog.views.css.selector.IlvSelectorContext;
import ilog.views.css.selector.gantt.IlvGanttSelectorContext;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeUtil;
import ilog.views.gantt.action.IlvZoomInAction;
import ilog.views.gantt.action.IlvZoomOutAction;
import ilog.views.gantt.action.IlvZoomToFitAction;
import ilog.views.gantt.builder.editor.IlvActivityGraphicEditor;
import ilog.views.gantt.builder.editor.IlvConstraintGraphicEditor;
import ilog.views.gantt.builder.editor.IlvGanttGridEditor;
import ilog.views.gantt.builder.editor.IlvGanttSheetEditor;
import ilog.views.gantt.builder.editor.IlvHierarchyChartEditor;
import ilog.views.gantt.builder.editor.IlvTableEditor;
import ilog.views.gantt.builder.editor.IlvTimeScaleEditor;
import ilog.views.gantt.builder.editor.stylerule.IlvRuleWizard;
import ilog.views.gantt.builder.wizard.IlvGanttWizard;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.GanttModelPropertyEvent;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.renderer.IlvActivityGraphicRenderer;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.model.table.IlvTableGanttModel;
import ilog.views.gantt.print.IlvGanttPrintableDocument;
import ilog.views.gantt.print.IlvGanttPrintingController;
import ilog.views.gantt.project.IlvGanttProjectConfiguration;
import ilog.views.gantt.project.IlvGanttXMLDataSource;
import ilog.views.gantt.styling.IlvActivityCSSModel;
import ilog.views.gantt.styling.IlvConstraintCSSModel;
import ilog.views.gantt.styling.IlvGanttCSSManager;
import ilog.views.gantt.styling.IlvGanttCSSModel;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.css.IlvCSSDocument;
import ilog.views.util.css.Util;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvCSSNode;
import ilog.views.util.css.model.IlvDefaultCSSModel;
import ilog.views.util.css.model.IlvDefaultCSSNode;
import ilog.views.util.css.parser.Rule;
import ilog.views.util.css.parser.SimpleSelector;
import ilog.views.util.cssbeans.IlvCSSBeans;
import ilog.views.util.internal.IlvURLUtil;
import ilog.views.util.styling.IlvCSSDeclaration;
import ilog.views.util.styling.IlvCSSFunction;
import ilog.views.util.styling.IlvCSSIOException;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.swing.context.ComponentContextManager;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.print.PrinterException;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A document to ease the creation of a Gantt chart inside a Builder.
 * Subclasses define the chart to create and the default style sheet.
 */
public abstract class IlvGanttBuilderDocument extends IlvBuilderDocument {

    /**
     * Project settings: chart type, Gantt model, data source and style sheets. A fresh instance is
     * created by initializeDocument and readDocument, so it stays null until one of them runs.
     */
    private IlvGanttProjectConfiguration ganttConfiguration;
    /**
     * Assigned only through setChart. Nearly every member reads it without a null check.
     */
    private IlvHierarchyChart chart;
    /**
     * Rule model built for the current chart by setChart. Several members cast it to
     * IlvRuleModelImpl for rule matching, rule trees and bean creation.
     */
    private IlvGanttCSS ganttCSS;
    /**
     * Created once by the constructor and kept for the document's lifetime. setChart only gives it
     * the styling manager of each new chart.
     */
    private IlvGanttSelectorContext ganttSelectorContext;
    /**
     * The three zoom actions are reassigned by every applyProject. zoomIn, zoomOut and zoomToFit
     * therefore need applyProject to have completed first.
     */
    private IlvZoomInAction zoomInAction;
    private IlvZoomOutAction zoomOutAction;
    private IlvZoomToFitAction zoomToFitAction;
    /**
     * Created lazily by getModelView and then reused.
     */
    private IlvTableView tableView;
    /**
     * Created by the first prepareForPrinting call; later calls rebind its printable document to
     * the chart.
     */
    private IlvGanttPrintingController printingController;

    /**
     * badProjectAsked is reset at the start of each handleReadError, so the user answers the
     * keep-project question at most once per failed read. keepBadProject holds that answer for the
     * retries that follow.
     */
    private boolean badProjectAsked = false;
    private boolean keepBadProject = false;
    /**
     * Ensures the editors resource file is added to the application at most once per document.
     */
    private boolean editorsLoaded = false;

    /**
     * Creates an IlvGanttBuilderDocument.
     */
    public IlvGanttBuilderDocument() {
        // The selector context ignores an activity's timeInterval and a constraint's two endpoint
        // activities as attributes. constraintType falls back to the String class.
        ganttSelectorContext = new IlvGanttSelectorContext();
        ganttSelectorContext.setIgnoredAttribute(IlvActivity.class, "timeInterval");
        ganttSelectorContext.setIgnoredAttribute(IlvConstraint.class, "fromActivity");
        ganttSelectorContext.setIgnoredAttribute(IlvConstraint.class, "toActivity");
        ganttSelectorContext.setFallbackAttributeClass(IlvConstraint.class, "constraintType", String.class);

        // Each handler is given this document.
        addCustomizerHandler(new IlvHierarchyChartEditor.Handler(this));
        addCustomizerHandler(new IlvGanttSheetEditor.Handler(this));
        addCustomizerHandler(new IlvTableEditor.Handler(this));
        addCustomizerHandler(new IlvTimeScaleEditor.Handler(this));
        addCustomizerHandler(new IlvGanttGridEditor.Handler(this));
        addCustomizerHandler(new IlvConstraintGraphicEditor.Handler(this));
        addCustomizerHandler(new IlvActivityGraphicEditor.Handler(this));
        addCustomizerHandler(new IlvGraphicEditor.Handler(this));
    }

    /**
     * Retrieves the configuration for a Gantt project.
     *
     * @return Configuration for a Gantt project.
     */
    public IlvGanttProjectConfiguration getGanttConfiguration() {
        // Null until initializeDocument or readDocument has run.
        return ganttConfiguration;
    }

    /**
     * Returns the chart of this document, which contains information about
     * the layout of activities and resources.
     *
     * @return Chart of this document.
     */
    public final IlvHierarchyChart getChart() {
        return chart;
    }

    /**
     * Sets the chart of this document.
     *
     * @param chart Chart of this document.
     */
    public void setChart(IlvHierarchyChart chart) {
        // The field must be assigned first, because getStylingManager reads it. The selector
        // context must receive the new manager before the rule model is built from that context.
        this.chart = chart;
        ganttSelectorContext.setStylingManager(getStylingManager());
        ganttCSS = new IlvGanttCSS(chart, ganttSelectorContext);
        // Registers the chart with the shared component context manager.
        ComponentContextManager.getSingleton().registerTarget(chart);
    }

    /**
     * Returns the same object as getSelectorContext, typed as the Gantt-specific context for use
     * in subclasses.
     */
    protected IlvGanttSelectorContext getGanttSelectorContext() {
        return ganttSelectorContext;
    }

    public IlvSelectorContext getSelectorContext() {
        return ganttSelectorContext;
    }

    /**
     * Reads the chart field directly, so calling it before setChart fails.
     */
    public IlvGanttCSSManager getStylingManager() {
        return chart.getStylingManager();
    }
    
    /**
     * The next three helpers walk down from the styling manager to its CSS model and then to the
     * activity and constraint sub-models used to re-customize styled objects.
     */
    private IlvGanttCSSModel ganttCSSModel() {
        return getStylingManager().getCSSModel();
    }

    private IlvActivityCSSModel activityCSSModel() {
        return ganttCSSModel().getActivityModel();
    }

    private IlvConstraintCSSModel constraintCSSModel() {
        return ganttCSSModel().getConstraintModel();
    }

    /**
     * Gets the IlvGanttView associated to this document.
     */
    protected final IlvGanttView getGanttView() {
        // Scans the views in index order and returns the first IlvGanttView it finds. Returns null
        // when no such view is attached.
        for (int i = 0, n = getViewCount(); i < n; i++) {
            IlvDocumentView view = getView(i);
            if (view instanceof IlvGanttView) {
                return (IlvGanttView)view;
            }
        }
        return null;
    }

    protected IlvCSSBeans getCSSBeans() {
        // Builds the CSS engine lazily. If the beans interpreter has none yet, the subclass's
        // default CSS is loaded through updateCSS. The interpreter is returned even if that load
        // fails.
        if(((IlvCSSBeans)getStylingManager().getBeansInterpreter()).getCSSengine() == null) {
            updateCSS(getDefaultCSS());
        }
        return getStylingManager().getBeansInterpreter();
    }
    
    public IlvCSSFunction[] getCSSFunctions() {
        // Makes sure the CSS engine is set up before the functions are queried.
        getCSSBeans().getFunction("styleSheetURL");
        return super.getCSSFunctions();
    }

    public final IlvRuleModel.RulesSubset getRulesSubset(boolean editable) {
        // An editable request sees every rule; a non-editable request sees only the enabled rules.
        return editable? IlvRuleModel.ALL_RULES : IlvRuleModel.ENABLED_RULES;
    }

    // STYLING PROXYING

    /**
     * Returns an array of the beans modified by the styles attached to the
     * specified CSS rule.
     */
    public Object[] getMatchingObjects(IlvRule rule) {
        return ((IlvRuleModelImpl)ganttCSS).getMatchingObjects(rule);
    }

    /**
     * Rules with a null or "Subobject" type have no objects of their own. Their objects are
     * gathered from every root rule that reaches them, and other rule types are matched directly.
     * For example, if two root rules match [a1, a2] and [b1], the result is [a1, a2, b1]. Root
     * rules whose result is null, empty or starts with null are skipped, and null is returned if
     * none contributes.
     */
    private Object[] getObjectsForRule(IlvRule rule) {
        Object result[] = null;
        String type = rule.getType();
        if (type == null || type.equals("Subobject")) {
            IlvRule rootRules[] = getRootRulesFor(rule);
            for (IlvRule rootRule : rootRules) {
                Object subResult[] = getMatchingObjects(rootRule);
                if (subResult == null || subResult.length <= 0 || subResult[0] == null) {
                    continue;
                }
                if (result != null) {
                    // Concatenates the arrays by building a new one sized to both and copying the
                    // old result first.
                    Object conc[] = new Object[result.length + subResult.length];
                    System.arraycopy(result, 0, conc, 0, result.length);
                    System.arraycopy(subResult, 0, conc, result.length, subResult.length);
                    result = conc;
                } else {
                    result = subResult;
                }
            }
        } else {
            result = getMatchingObjects(rule);
        }
        return result;
    }

    /**
     * Collects the root rules whose additional-rule expansion contains the given rule. The visited
     * set returned by one getAdditionalRules call is passed to the next, and the containment test
     * runs on that returned set.
     */
    private IlvRule[] getRootRulesFor(IlvRule rule) {
        List<IlvRule> rootRulesList = new ArrayList<IlvRule>();
        IlvRule rootRules[] = ((IlvRuleModelImpl)ganttCSS).getRootRules(false);
        HashSet<IlvRule> alreadyProceeded = new HashSet<IlvRule>();
        for (IlvRule rootRule : rootRules) {
            IlvRule _rules[] = new IlvRule[1];
            _rules[0] = rootRule;
            alreadyProceeded = ((IlvRuleModelImpl)ganttCSS).getAdditionalRules(rootRule, _rules, alreadyProceeded, false);
            if (alreadyProceeded.contains(rule)) {
                rootRulesList.add(rootRule);
            }
        }
        return rootRulesList.toArray(new IlvRule[rootRulesList.size()]);
    }

    /**
     * Returns an array of the graphic objects modified by the styles attached to the
     * specified CSS rule.
     */
    public Object[] getMatchingGraphicObjects(IlvRule rule) {
        // Unlike getMatchingObjects, this returns the chart's graphic objects rather than the
        // model beans.
        return ganttCSS.getMatchingGraphicObjects(rule);
    }

    /**
     * Only the activity and constraint rule types count here. Paste enabling and the help message
     * both depend on this test.
     */
    private boolean isGanttRuleType(String type) {
        return "activity".equals(type) || "constraint".equals(type);
    }

    /**
     * Returns the rules that modify the specified bean.
     */
    public IlvRule[] getMatchedRules(Object activity) {
        return ((IlvRuleModelImpl)ganttCSS).getMatchedRules(activity);
    }
    
    /**
     * Depth-first, pre-order search of the CSS node tree below r. Returns the first node whose
     * bean equals o, or null. Every node visited must have a non-null bean, because equals is
     * called on it.
     */
    private static IlvCSSNode findNodeForBean(IlvDefaultCSSModel m, 
                                              IlvCSSNode r,
                                              Object o) {
        if (r.getBean().equals(o)) {
            return r;
        } else {
            Object[] children = m.getChildrenAsArray(r);
            if (children != null) {
                for (Object child : children) {
                    IlvCSSNode c = findNodeForBean(m, (IlvCSSNode)child, o);
                    if (c != null)
                        return c;
                }
            }
            return null;
        }
    }
  
    // --------------------------------------------
    // Builder UI management
    
    /**
     * Gets the CSS responsible for styling to be reloaded when creating
     * a new document.
     */
    public abstract String getDefaultCSS();

    /**
     * Replaces the chart's style sheet with the given CSS. A styling error is printed and reported
     * as false.
     */
    protected boolean updateCSS(String css) {
        try {
            chart.setStyleSheet(css);
            return true;
        } catch (IlvStylingException e) {
            e.printStackTrace();
            return false;
        }
    }

    // --------------------------------------------
    // Selector management
    
    private static ResourceBundle textBundle = ResourceBundle.getBundle("ilog.views.css.swing.text");
    
    /**
     * One writer is shared by all calls to printSelector. Each call clears the buffer first, so
     * the result holds only that rule's selector.
     */
    private static StringWriter ruleWriter = new StringWriter();
    private static PrintWriter rulePrintWriter = new PrintWriter(ruleWriter);
    
    /**
     * Prints each simple selector of the rule with no indent and trims the surrounding whitespace
     * from the text.
     */
    static String printSelector(Rule rule) {
        ruleWriter.getBuffer().setLength(0);
        for (SimpleSelector sel : rule.getSelector()) {
            sel.printCSS(rulePrintWriter, 0);
        }
        return ruleWriter.toString().trim();
    }
    
    /**
     * Delegates to the rule model, which creates a sample bean matching the rule's selector.
     */
    public Object makeBeanFromRule(IlvRule rule) {
        return ((IlvRuleModelImpl)ganttCSS).makeBeanFromRule(rule);
    }

    /**
     * Displays a wizard to add a rule.
     */
    public void addRule() {
        // Puts the selector context in selector-editor mode while the add-rule wizard runs, then
        // restores the previous flag so an outer editor mode is kept.
        IlvSelectorContext selectorContext = getSelectorContext();
        boolean oldEditorMode = selectorContext.inSelectorEditor();
        selectorContext.setSelectorEditor(true);
        // The second argument is true here for adding a rule and false in changeRule for editing
        // one.
        IlvRuleWizard wizard = new IlvRuleWizard(this, true);
        wizard.go(true);
        selectorContext.setSelectorEditor(oldEditorMode);
    }

    /**
     * Displays a wizard to modify a rule.
     */
    public void changeRule() {
        // Editing a required activity rule is confirmed first, as in cutRule and deleteRule.
        if (!confirmRuleAction()) return;
        IlvSelectorContext selectorContext = getSelectorContext();
        boolean oldEditorMode = selectorContext.inSelectorEditor();
        selectorContext.setSelectorEditor(true);
        IlvRuleWizard wizard = new IlvRuleWizard(this, false);
        wizard.go(true);
        selectorContext.setSelectorEditor(oldEditorMode);
    }

    /**
     * Configuration rules disable the cut action and skip the superclass update; other rules get
     * the superclass behaviour.
     */
    public void cutRuleUI(Action cutRuleAction) {
        if (checkEditableRule(cutRuleAction))
            super.cutRuleUI(cutRuleAction);
    }

    /**
     * The cut goes ahead only if confirmRuleAction allows it.
     */
    public void cutRule() {
        if (confirmRuleAction())
            super.cutRule();
    }

    /**
     * Same gating as cutRuleUI, applied to the delete action.
     */
    public void deleteRuleUI(Action delRuleAction) {
        if (checkEditableRule(delRuleAction))
            super.deleteRuleUI(delRuleAction);
    }

    /**
     * The delete goes ahead only if confirmRuleAction allows it.
     */
    public void deleteRule() {
        if (confirmRuleAction())
            super.deleteRule();
    }

    /**
     * Sets the paste state only when the clipboard holds a non-empty rule array and an editable
     * rule is selected. The action is enabled when the first non-null copied type is activity or
     * constraint. In every other case the action's enabled state is left as it was.
     */
    public void pasteRuleUI(Action pasteRuleAction) {
        if (checkEditableRule(pasteRuleAction)) {
            Object object = getClipboard();
            if (object != null
                && getSelectedEditableRule() != null) {
                if (object instanceof IlvRule[]
                    && ((IlvRule[])object).length > 0) {
                    String copiedType = getRuleType((IlvRule[])object);
                    if (isGanttRuleType(copiedType)) {
                        pasteRuleAction.setEnabled(true);
                    } else {
                        pasteRuleAction.setEnabled(false);
                    }
                }
            }
        }
    }
    
    /**
     * Pastes declarations only between rules of the same type. Copied activity rules with a
     * selected constraint rule disable the action, and an all-null copied type also disables it.
     * Unlike pasteRuleUI, configuration rules are not checked here.
     */
    public void pasteDeclarationsUI(Action pasteDeclarationsAction) {
        Object object = getClipboard();
        if (object != null
            && getSelectedEditableRule() != null) {
            if (object instanceof IlvRule[]
                && ((IlvRule[])object).length > 0) {
                String copiedType = getRuleType((IlvRule[])object);
                IlvRule selRule = getSelectedEditableRule();
                if (copiedType != null)
                    pasteDeclarationsAction.setEnabled(copiedType.equals(selRule.getType()));
                else
                    pasteDeclarationsAction.setEnabled(false);
            }
        }
    }

    /**
     * Returns the first non-null type in array order, or null if all are null. For types [null,
     * "constraint", "activity"] the result is "constraint".
     */
    private String getRuleType(IlvRule[] rules) {
        String type = null;
        int length = rules.length;
        int i = 0;
        while (type == null && i < length)
            type = rules[i++].getType();
        return type;
    }

    /**
     * Only an activity rule that declares "class" triggers the confirmation dialog, which is
     * parented on the main Swing frame. The method returns true only when the user picks OK. Every
     * other rule, or no selected rule, passes without a prompt.
     */
    private boolean confirmRuleAction() {
        IlvRule rule = getSelectedEditableRule();
        if (rule != null && "activity".equals(rule.getType())) {
            if (rule.getDeclaration("class") != null) {
                return (JOptionPane.showConfirmDialog(
                            ((IlvSwingMainWindow)getApplication().getMainWindow()).getFrame(),
                            getApplication().getString("Builder.Gantt.ConfirmActionOnRequiredRule"))
                        == JOptionPane.OK_OPTION);
            }
        }
        return true;
    }

    /**
     * For a configuration rule, disables the action and returns false. Otherwise it returns true
     * and leaves the action untouched.
     */
    private boolean checkEditableRule(Action actobj) {
        IlvRule rule = getSelectedEditableRule();
        if (rule != null
            && rule.isConfigurationRule()) {
            actobj.setEnabled(false);
            return  false;
        }
        return true;
    }

    /**
     * Only add/remove events are processed, but every event returns its
     * isAddingWithoutDeclarations flag. A non-null rule has its id's shared objects cleared and
     * all rules revalidated. Each object the rule reaches is then re-styled: activity and
     * constraint graphics re-customize their model object. Other beans found in the CSS tree are
     * restored, have their declared properties reset from the bean state cache, and are customized
     * again.
     */
    protected boolean applyChanges(StyleChangeEvent styleChangeEvent) {
        if (styleChangeEvent instanceof StyleChangeEvent.AddRemove) {
            boolean needRDPC = false;
            IlvRule rule = styleChangeEvent.getRule();
            if (rule != null) {
                // Remove potential ids
                String id = rule.getSelector().getID();
                if (id != null) {
                    getCSSBeans().clearShared(id);
                }
                // Revalidates without init, so the whole CSS model is not reset; only the objects
                // handled below are re-styled.
                validateRules(getAllRules(true), false);
                Object objects[] = getObjectsForRule(rule);
                // Uses the same null, empty and first-null guard as getObjectsForRule.
                if (objects != null && objects.length > 0 && objects[0] != null) {
                    for (Object o : objects) {
                        if (o instanceof IlvActivityGraphic) {
                            activityCSSModel().customize(((IlvActivityGraphic)o).getActivity());
                        } else if (o instanceof IlvConstraintGraphic) {
                            constraintCSSModel().customize(((IlvConstraintGraphic)o).getConstraint());
                        } else {
                            IlvGanttCSSModel m = ganttCSSModel();
                            IlvCSSNode r = (IlvCSSNode)m.getRoot();
                            IlvCSSNode n = findNodeForBean(m, r, o);
                            if (n != null) {
                                // The bean is restored first and its declared properties are then
                                // reset to the values saved in applyProject. A property whose
                                // declaration was removed therefore returns to its saved value
                                // before customize applies the remaining rules.
                                IlvCSSDeclaration[] decls = styleChangeEvent.getDeclarations();
                                m.restore(o);
                                if (decls != null) {
                                    restoreProperties(o, decls);
                                }
                                m.customize(n);
                                // Only this generic-bean branch requests the extra revalidate and
                                // repaint of the chart.
                                needRDPC = true;
                            }
                        }
                    }
                }
            } else {
                // Reset all
                validateRules(getAllRules(true), true);
            }
            if (needRDPC) {
                ((JComponent)chart).revalidate();
                ((Component)chart).repaint();
            }
            // The Gantt view, if one is attached, refreshes its selection from this document.
            IlvGanttView view = getGanttView();
            if (view != null) {
                view.refreshSelection(this);
            }
        }
        return styleChangeEvent.isAddingWithoutDeclarations();
    }

    /**
     * Starts the pre-order walk only when the model root is an IlvDefaultCSSNode.
     */
    private void saveAllBeans() {
        IlvGanttCSSModel m = ganttCSSModel();
        Object o = m.getRoot();
        if (o instanceof IlvDefaultCSSNode)
            saveNodeBeans((IlvDefaultCSSNode)o);
    }
    
    /**
     * A node with a null bean is not saved and its subtree is not visited. Children that are not
     * IlvDefaultCSSNode are skipped.
     */
    private void saveNodeBeans(IlvDefaultCSSNode n) {
        if (n.getBean() != null) {
            saveBean(n.getBean());
            IlvGanttCSSModel m = ganttCSSModel();
            Object[] children = m.getChildrenAsArray(n);
            if (children != null) {
                for (Object child : children) {
                    if (child instanceof IlvDefaultCSSNode)
                        saveNodeBeans((IlvDefaultCSSNode)child);
                }
            }
        }
    }
             
    /**
     * Filled by saveAllBeans during applyProject and read by restoreProperties in applyChanges.
     */
    private IlvBeanStateCache beanStateCache = new IlvBeanStateCache();
    
    /**
     * An introspection failure is logged and that bean is left out of the cache.
     */
    private void saveBean(Object o) {
        try {
            beanStateCache.save(o);
        } catch (IntrospectionException e) {
            IlvGanttBuilderDocument.log(e);
        }
    }
    
    /**
     * Resets only the properties named by the given declarations, each from its cached value.
     */
    private void restoreProperties(Object target, IlvCSSDeclaration[] decls) {
        for (IlvCSSDeclaration decl : decls) {
            beanStateCache.restore(target, decl.getProperty(), false);
        }
    }
    
    /**
     * Runs the superclass validation first. In init mode it then restores and re-customizes the
     * whole CSS model. In every case the chart is revalidated and repainted.
     */
    protected void validateRules(IlvRule[] rules, boolean init) {
        super.validateRules(rules, init);
        if (init) {
            ((IlvAbstractCSSModel)ganttCSSModel()).restore();
            ((IlvAbstractCSSModel)ganttCSSModel()).customize();
        }
        ((JComponent)chart).revalidate();
        ((Component)chart).repaint();
    }
        
    protected boolean checkDuplicateRule() {
        return false;
    }

    /**
     * The beans interpreter is cleared before the model is customized again. The matched rules it
     * then reports come only from this pass, and they are marked as used in the given map.
     */
    protected void checkRulesForErrors(HashMap<Rule, IlvRule> cssRulesMap) throws Exception {
        ((IlvAbstractCSSModel)ganttCSSModel()).getBeansInterpreter().clear();
        ((IlvAbstractCSSModel)ganttCSSModel()).customize();
        markRulesUsed(getCSSBeans().getMatchedRules(), cssRulesMap);
    }

    /**
     * Rebuilds the rule model's tree before returning its root, so the root reflects the current
     * rules.
     */
    public IlvRule makeRuleTree() {
        ((IlvRuleModelImpl)ganttCSS).buildTree();
        return ((IlvRuleModelImpl)ganttCSS).getRootRule();
    }

    /**
     * Loaded when the class initializes; it maps rule names to display names.
     */
    private static ResourceBundle ruleTreeBundle = ResourceBundle.getBundle("ilog.views.gantt.builder.docview.ruletree");

    /**
     * Falls back to the raw rule name when the bundle has no entry or yields null.
     */
    public String getLocalizedName(IlvRule rule) {
        String name = rule.getName();
        
        try {
            String localizedName = ruleTreeBundle.getString(name);
            
            return (localizedName == null ? name : localizedName);
        } catch (MissingResourceException e) {
            return name;
        }
    }

    static {
        // Runs once at class load. It hides listed Swing, layout and focus properties of the
        // chart, sheet, constraint graphic and activity renderer from the Builder property sheet.
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "alignmentX");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "alignmentY");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "autoscrolls");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "debugGraphicsOptions");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "debugGraphicsOptions");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "dividerBorder");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "focusCycleRoot");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "focusable");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "focusTraversalKeysEnabled");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "ignoreRepaint");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvHierarchyChart.class, "visible");

        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "defaultGhostColor");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "defaultXORColor");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "enabled");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "focusCycleRoot");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "focusable");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "focusTraversalKeysEnabled");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "ignoreRepaint");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "keepingAspectRatio");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "rowHeight");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "visibleTime");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "minVisibleTime");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "maxVisibleTime");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvGanttSheet.class, "visible");

        IlvBuilderPropertySheet.setIgnoredProperty(IlvConstraintGraphic.class, "background");
        IlvBuilderPropertySheet.setIgnoredProperty(IlvConstraintGraphic.class, "class");

        IlvBuilderPropertySheet.setIgnoredProperty(IlvActivityGraphicRenderer.class, "class");

        // These two chart properties are also left out when the CSS writer writes style sheets.
        IlvCSSWriter.setIgnoredProperty(IlvHierarchyChart.class, "alignmentX");
        IlvCSSWriter.setIgnoredProperty(IlvHierarchyChart.class, "dividerBorder");
    }

    /**
     * Succeeds only if the superclass accepts the wizard. A null wizard builds a default project;
     * any other wizard must be an IlvGanttWizard. A styling failure in applyProject makes the
     * method return false.
     */
    public boolean initializeDocument(Object wizard) {
        if (!super.initializeDocument(wizard)) {
            return false;
        }
        ganttConfiguration = new IlvGanttProjectConfiguration();
        if (wizard == null) {
            initializeDefaultProject();
        } else {
            initializeFromWizard((IlvGanttWizard)wizard);
        }
        try {
            applyProject();
        } catch (IlvStylingException e) {
            return false;
        }
        return true;
    }

    private void initializeDefaultProject() {
        // Create a default data model if necessary.
        IlvHierarchyChart chart = createChart();
        // Uses the subclass's chart. A sample model is created only when that chart has no model
        // of its own.
        setChart(chart);
        IlvGanttModel ganttModel = chart.getGanttModel();
        if (ganttModel == null) {
            ganttModel = IlvGanttBuilderDocument.createDefaultGanttModel();
            chart.setGanttModel(ganttModel);
        }
        ganttConfiguration.setChartType(chart);
        ganttConfiguration.setGanttModel(ganttModel);
        // The default CSS text is the configuration's only style sheet.
        ganttConfiguration.setStyleSheets(new String[]{getDefaultCSS()});
        
    }

    /**
     * Adopts the wizard's chart if this document has none yet. Otherwise it keeps the existing
     * chart and moves the wizard's model into it. setChart runs in both cases, so the rule model
     * is rebuilt even when the chart object is unchanged.
     */
    private void initializeFromWizard(IlvGanttWizard wizard) {
        IlvHierarchyChart chart = getChart();
        IlvHierarchyChart wizChart = wizard.getChart();
        IlvGanttModel model = wizChart.getGanttModel();
        if (chart == null) {
            chart = wizChart;
        } else {
            chart.setGanttModel(model);
        }
        // Table-backed models configure the chart themselves. Other models get the general
        // factories, so rows created in the chart become general activities, resources,
        // reservations and constraints.
        if (model instanceof IlvTableGanttModel) {
            ((IlvTableGanttModel)model).configureHierarchyChart(chart);
        } else {
            chart.setActivityFactory(new IlvGeneralActivity.Factory());
            chart.setResourceFactory(new IlvGeneralResource.Factory());
            chart.setReservationFactory(new IlvGeneralReservation.Factory());
            chart.setConstraintFactory(new IlvGeneralConstraint.Factory());
        }
        setChart(chart);
        ganttConfiguration.setChartType(chart);
        ganttConfiguration.setGanttModel(model);
        ganttConfiguration.setDataSource(wizard.getDataSource());
        String[] stylesheets = wizard.getStyleSheets();
        ganttConfiguration.setStyleSheets(stylesheets);
    }

    /**
     * Starts from a cleaned document with a fresh configuration and chart. Any failure while
     * reading or applying goes to handleReadError, whose result becomes the return value.
     */
    public boolean readDocument(URL url,
                                IlvFileFilter ganttProjectFileFilter) {
        clean();
        ganttConfiguration = new IlvGanttProjectConfiguration();
        setChart(createChart());
        try {
            ganttConfiguration.read(url);
            return applyProject();
        } catch (Exception e) {
            return handleReadError(url, e);
        }
    }
    
    private boolean handleReadError(URL url, Exception knownCause) {
        // Walk the chain of causes looking for a missing file. If it is the
        // project file, the XML data file or the first style sheet, ask the
        // user for its new location and try again.

        badProjectAsked = false;

        String filename = null;
        Exception e = knownCause;
        try {
            // Each pass looks for a missing file in the current exception. If the user supplies a
            // replacement and the retry fails again, the new exception replaces e and the loop
            // runs again. The loop ends when no missing file is found or no replacement is given.
            while (true) {
                filename = null;
             
                Throwable current = e;
                loop:
                while (current != null) {
                    // A FileNotFoundException message looks like "path (reason)". For "/d/plan.xml
                    // (No such file)" the path "/d/plan.xml" is kept and the walk stops here.
                    if (current instanceof FileNotFoundException) {
                        filename =  ((FileNotFoundException)current).getMessage();
                        int cutpoint = filename.indexOf(" (");
                        if (cutpoint > 0) {
                            filename = filename.substring(0, cutpoint);
                        }
                        filename = new File(filename).getCanonicalPath();
                        break loop;
                    } else if (current instanceof IlvCSSIOException) {
                        filename =  current.getMessage();
                        int cutpoint = filename.indexOf(": ");
                        if (cutpoint > 0) {
                            filename = filename.substring(cutpoint + 2);
                        }
                        if (filename.startsWith("file:")) {
                            try {
                                filename = IlvURLUtil.convertFileURLToFilename(new URL(filename));
                            } catch (MalformedURLException mue) {
                                filename = filename.substring(5);
                            }
                        }
                        filename = new File(filename).getCanonicalPath();
                    }

                    current = (current == null) ? null : current.getCause();
                }

                // Without a missing file, the generic read error is shown below.
                if (filename == null) {
                    break;
                }
                URL theURL;
                // is it the project file?
                if (IlvURLUtil.convertFileURLToFile(url).getCanonicalPath().equals(filename)) {
                    theURL = resolveBadProjectFile(IlvURLUtil.convertFileURLToFilename(url));
                    if (theURL != null) {
                        // Later comparisons and retries use the replacement project location.
                        url = theURL;
                        try {
                            ganttConfiguration.read(theURL);
                            return applyProject();
                        } catch (Exception secondException) {
                            // try again with the new cause
                            e = secondException;
                            continue;
                        }
                    }
                    // The user gave no replacement; the loop ends and the file-not-found message
                    // is shown.
                    break;
                }
                try {
                    try {
                        // The project is re-read to find its data source and style sheets. A read
                        // failure here is ignored so whatever configuration was loaded can still
                        // be inspected.
                        ganttConfiguration.read(url);
                    } catch (IOException ignore) {
                    }
                    // is it the XML file?
                    if (ganttConfiguration.getDataSource() instanceof IlvGanttXMLDataSource) {
                        IlvGanttXMLDataSource xmlSource = (IlvGanttXMLDataSource) ganttConfiguration.getDataSource();
                        URL dataURL = xmlSource.getDataURL();
                        if (dataURL != null
                            && IlvURLUtil.convertFileURLToFile(dataURL).getCanonicalPath().equals(filename)) {
                            theURL = resolveBadProjectFile(IlvURLUtil.convertFileURLToFilename(dataURL));
                            if (theURL != null) {
                                xmlSource.setDataURL(theURL);
                                // The data is reloaded from the new location into a fresh default
                                // model, which replaces the configuration's model before the
                                // retry.
                                IlvDefaultGanttModel model = new IlvDefaultGanttModel();
                                xmlSource.read(model);
                                ganttConfiguration.setGanttModel(model);
                                try {
                                    return applyProject();
                                } catch (Exception secondException) {
                                    e = secondException;
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                    // is it one of the stylesheets?
                    String[] stylesheets = ganttConfiguration.getStyleSheets();
                    // Only the first style sheet is compared with the missing file.
                    String oneStylesheet =
                        (stylesheets == null || stylesheets.length <= 0) ? null : stylesheets[0];
                    if (oneStylesheet != null
                        && IlvURLUtil.convertFileURLToFile(new URL(oneStylesheet)).
                        getCanonicalPath().
                        equals(filename)) {
                        theURL = 
                            resolveBadProjectFile(
                                                  IlvURLUtil.convertFileURLToFilename(new URL(oneStylesheet)));
                        if (theURL  != null) {
                            // After a replacement, the configuration holds just the new style
                            // sheet URL as a one-element array.
                            ganttConfiguration.setStyleSheets(new String[]{theURL.toString()});
                            try {
                                return applyProject();
                            } catch (Exception secondException) {
                                e = secondException;
                                continue;
                            }
                        }
                    }
                } catch (Exception ignore) {
                }
                // Reached when nothing matched, when a step threw, or when no style sheet
                // replacement was chosen.
                break;
            }
        } catch (Exception ignore) {
        }

        // A known filename gives the formatted file-not-found message; otherwise the last
        // exception is reported.
        if (filename != null) {
            IlvBuilder.showErrorBox(getApplication(), 
                                    getApplication().getFormattedString("Builder.Gantt.FileNotFoundFormat", 
                                                                        new Object[] {filename}), null);
        } else {
            IlvBuilder.showErrorBox(getApplication(), "Builder.Gantt.ErrorReadingFile", e);
        }
        return false;
    }

    /**
     * Returns the URL chosen by the user, or null if the user declined to keep the project or
     * cancelled. The chooser opens in the old file's directory with the old file preselected.
     */
    private URL resolveBadProjectFile(String oldLocation) {
        URL theURL;
        IlvApplication app = getApplication();
        if (! editorsLoaded) {
            app.addResourcePropertyFile("ilog.views.builder.gui.editors");
            editorsLoaded = true;
        }
        IlvBuilder builder = IlvBuilder.getBuilder(app);

        // The question is asked only once per handleReadError, and later missing files reuse the
        // answer.
        if (! badProjectAsked) {
            keepBadProject =
                IlvContextualFileChooser.showQuestionDialog(builder.getFrame(),
                                                            app.getString("IlvBuilder.badProjectFile.warning"),
                                                            app.getString("IlvBuilder.badProjectFile.title"));
            badProjectAsked = true;
        }

        if (keepBadProject) {
            String name = (new File(oldLocation)).getName();
            String description = app.getFormattedString("IlvBuilder.badProjectFile.helpDescription",
                                                        new String[] {name});
              
            File f = new File(oldLocation);
            File dir = f.getParentFile();
            theURL = IlvContextualFileChooser.requestURL(builder.getFrame(), dir, f, description);
            return theURL;
        } else {
            return null;
        }
    }

    /**
     * Supplies the chart for new and read documents; called by readDocument and
     * initializeDefaultProject.
     */
    protected abstract IlvHierarchyChart createChart();

    /**
     * Maps each action name to the method of this document that handles it.
     */
    protected void registerMappings(IlvMessageMapper mapper) {
        super.registerMappings(mapper);
        mapper.registerActionMethod("OpenDataWizard", "openDataWizard");
        mapper.registerActionMethod("ZoomIn", "zoomIn");
        mapper.registerActionMethod("ZoomOut", "zoomOut");
        mapper.registerActionMethod("ZoomToFit", "zoomToFit");
    }

    /**
     * The wizard is stored in the application property "wizard", created on first use and shared
     * afterwards. If the user confirms, the wizard's settings are applied to the chart. The rule
     * tree is then rebuilt and the proxy table views are updated, without running applyProject
     * again.
     */
    public void openDataWizard() {
        IlvApplication app = getApplication();
        IlvGanttWizard wizard = (IlvGanttWizard)app.getProperty("wizard");
        if (wizard == null) {
            IlvBuilder builder = IlvBuilder.getBuilder(app);
            wizard = new IlvGanttWizard(builder,
                                        "GanttWizard.ReconfigureDataTitle",
                                        null);
            app.setProperty("wizard", wizard);
        }
        wizard.setReconfigureMode(true);
        // The wizard edits the application's active document, while the results are applied to
        // this one.
        if (wizard.edit((IlvGanttBuilderDocument) app.getActiveDocument(true), true)) {
            initializeFromWizard(wizard);
            makeRuleTree();
            for (int i = 0, n = getViewCount(); i < n; i++) {
                IlvDocumentView view = getView(i);
                if (view instanceof IlvProxyTableView) {
                    ((IlvProxyTableView)view).updateTableView(this);
                }
            }
        }
    }

    public void zoomIn() {
        zoomInAction.perform();
    }

    public void zoomOut() {
        zoomOutAction.perform();
    }

    public void zoomToFit() {
        zoomToFitAction.perform();
    }

    /**
     * Reuses the chart's own zoom-in and zoom-out actions when it has them and creates plain ones
     * otherwise; zoom-to-fit is always new. Style sheets are cleared before the bean states are
     * saved, and the configuration reapplies its style sheets only afterwards. The saved states
     * are therefore the ones applyChanges restores to.
     */
    private boolean applyProject() throws IlvStylingException {
        zoomInAction = chart.getZoomInAction();
        if (zoomInAction == null) {
            zoomInAction = new IlvZoomInAction(chart, "", null, null, "", "");
        }
        zoomOutAction = chart.getZoomOutAction();
        if (zoomOutAction == null) {
            zoomOutAction = new IlvZoomOutAction(chart, "", null, null, "", "");
        }
        zoomToFitAction = new IlvZoomToFitAction(chart, "", null, null, "", "");

        try {
            chart.setStyleSheets(null);
        } catch (IlvStylingException e) {
            e.printStackTrace();
        }

        saveAllBeans();
        
        ((JComponent)chart).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The chart also gets an empty 10-pixel border on every side.
        chart.setStyleSheetDebugMask(4864);
        try {
            // A styling error here propagates to the caller.
            ganttConfiguration.apply(chart);
        } catch (IlvStylingException e) {
            throw e;
        }
        trimRules();
        setModified(true);
        // Analyses the current model so the selector context knows its contents, then sets the
        // rule-event property.
        getGanttSelectorContext().analyse(chart.getGanttModel());
        setProperty("XX-rule-event", NEW_VALUE);

        addListeners();
        // Zoom-to-fit is queued on the AWT event thread so it runs after the events already
        // pending.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                zoomToFit();
            }
        });

        return true;
    }

    public void trimRules() {
        ganttCSS.trimRules();
    }

    /**
     * When the chart's model is replaced, the selector context re-analyses the new model and the
     * document becomes modified. The shared property listener also moves from the old model to the
     * new one. Removing it before adding it keeps at most one registration per model.
     */
    protected void addListeners() {
        chart.addGanttModelListener(new GanttModelListener() {
                public void ganttModelChanged(GanttModelChangedEvent e) {
                    IlvGanttModel newModel = e.getNewGanttModel();
                    if (e.isChangedEvent()) {
                        if (e.getOldGanttModel() != newModel) {
                            // The model has been modified.
                            getGanttSelectorContext().analyse(newModel);
                            setModified(true);

                            if (e.getOldGanttModel() != null) {
                                e.getOldGanttModel().removeGanttModelPropertyListener(modelPropertyListener);
                            }

                            if (newModel != null) {
                                newModel.removeGanttModelPropertyListener(modelPropertyListener);
                                newModel.addGanttModelPropertyListener(modelPropertyListener);
                            }
                        }
                    }
                }
            });
        if (chart.getGanttModel() != null) {
            chart.getGanttModel().removeGanttModelPropertyListener(modelPropertyListener);
            chart.getGanttModel().addGanttModelPropertyListener(modelPropertyListener);
        }
    }

    /**
     * One shared instance, so the same object can be removed from one model and added to another.
     * Any model property change marks the document modified.
     */
    GanttModelPropertyListener modelPropertyListener = new GanttModelPropertyListener() {
            public void propertyChanged(GanttModelPropertyEvent event) {
                setModified(true);
            }
        };

    // Create default model
    public static IlvGanttModel createDefaultGanttModel() {
        IlvGanttModel model = new IlvDefaultGanttModel();
        IlvDuration twoDays = IlvDuration.ONE_DAY.multiply(2);
        IlvDuration threeDays = IlvDuration.ONE_DAY.multiply(3);
        IlvDuration fiveDays = IlvDuration.ONE_DAY.multiply(5);
        IlvDuration oneWeek = IlvDuration.ONE_WEEK;
        IlvDuration twoWeek = IlvDuration.ONE_WEEK.multiply(2);
        IlvDuration threeMonth = IlvDuration.ONE_WEEK.multiply(20);
        Date now = new Date();
        Date startDate2 = IlvTimeUtil.add(now, threeDays);
        Date startDate3 = IlvTimeUtil.add(now, oneWeek);
        // Activities
        IlvGeneralActivity root = new IlvGeneralActivity("Root", "Parent task", now, threeMonth);
        model.setRootActivity(root);
        model.addActivity(new IlvGeneralActivity("0", "Task #1", now, twoWeek), root);
        IlvGeneralActivity task2 =
            new IlvGeneralActivity("1", "Task #2", now, fiveDays);
        model.addActivity(task2, root);
        IlvGeneralActivity mile1 =
            new IlvGeneralActivity("2", "Milestone #1", startDate2, new IlvDuration(0));
        model.addActivity(mile1, root);
        IlvGeneralActivity startDate2B = new IlvGeneralActivity("3", "Task #3", startDate2, twoDays);
        model.addActivity(startDate2B, root);
        IlvGeneralActivity task4 = new IlvGeneralActivity("4", "Task #4", startDate3, twoWeek);
        model.addActivity(task4, root);
        // Constraints
        model.addConstraint(new IlvGeneralConstraint(mile1, startDate2B, IlvConstraintType.END_START));
        // Both links are end-to-start: from the milestone to Task #3 and from Task #2 to Task #4.
        model.addConstraint(new IlvGeneralConstraint(task2, task4, IlvConstraintType.END_START));
        // Resources
        IlvGeneralResource jcompany = new IlvGeneralResource("JCOM", "A JCompany Employees");
        // The resource tree has three levels: a root group, a marketing group and two people under
        // it.
        model.setRootResource(jcompany);
        IlvGeneralResource marketing = new IlvGeneralResource("MKT", "Marketing");
        model.addResource(marketing, jcompany);
        IlvGeneralResource mcdonald = new IlvGeneralResource("BM", "Bill McDonald");
        model.addResource(mcdonald, marketing);
        IlvGeneralResource smith = new IlvGeneralResource("MS", "Michael Smith");
        model.addResource(smith, marketing);
        // Reservations
        model.addReservation(new IlvGeneralReservation(marketing, root));
        // Reservations tie the marketing group to the root task and the two people to three of the
        // subtasks.
        model.addReservation(new IlvGeneralReservation(mcdonald, task2));
        model.addReservation(new IlvGeneralReservation(smith, mile1));
        model.addReservation(new IlvGeneralReservation(smith, task4));

        return model;
    }

    public boolean writeDocument(URL url, IlvFileFilter htmlFileFilter) {
        boolean status = true;
        // A project without a data source is written with an XML data source.
        if (ganttConfiguration.getDataSource() == null) {
            ganttConfiguration.setDataSource(new IlvGanttXMLDataSource());
        }
        try {
            // The style sheet goes to a file with the same name but a .css extension.
            URL cssURL = new URL(stripExtension(url.toExternalForm()) + ".css");
            // The project is written first. The style sheet then goes next to it under the project
            // name with ".css": for example "file:/d/plan.xml" gives "file:/d/plan.css".
            // Expressions are kept, and the project URL is given as the document context.
            ganttConfiguration.write(url);
            PrintWriter cssWriter =
                Util.makeUTF8Writer(new FileOutputStream(IlvURLUtil.convertFileURLToFilename(cssURL)));
            writeCSS(cssWriter, true, new IlvCSSDocument(url, null));
            cssWriter.close();
        } catch (Exception e) {
            // Any failure is reported in an error box and the method returns false.
            IlvBuilder.showErrorBox(getApplication(), "Builder.Gantt.ErrorWritingFile", e);
            status = false;
        }
        return status;
    }

    public void writeCSS(PrintWriter writer, boolean keepExpressions) {
        writeCSS(writer, keepExpressions, null);
    }

    /**
     * Writes every rule except those whose metadata sets _WRITABLE to "false". When
     * keepExpressions is true it also drops rules whose _EDITABLE is "false". The first such
     * "false" value found ends the check for that rule.
     */
    public void writeCSS(PrintWriter writer, boolean keepExpressions, IlvCSSDocument context) {
        IlvRule rules[] = getAllRules(true);
        for (IlvRule rule : rules) {
            boolean keepRule = true;
            IlvCSSDeclaration declarations[] = rule.getMetadata();
            for (IlvCSSDeclaration declaration : declarations) {
                if ("_WRITABLE".equals(declaration.getProperty())) {
                    if ("false".equals(declaration.getValue())) {
                        keepRule = false;
                        break;
                    }
                } else if (keepExpressions) {
                    if ("_EDITABLE".equals(declaration.getProperty())) {
                        if ("false".equals(declaration.getValue())) {
                            keepRule = false;
                            break;
                        }
                    }
                }
            }
            if (keepRule) {
                rule.printCSS(writer, context);
            }
        }
    }

    /**
     * Cuts at the last dot in the whole string: "file:/d/plan.xml" becomes "file:/d/plan". A
     * string without a dot is returned unchanged.
     */
    private String stripExtension(String aname) {
        int indexOfDot = aname.lastIndexOf('.');
        return (indexOfDot >= 0) ? aname.substring(0, indexOfDot) : aname;
    }

    /**
     * Turns a property value into text. The property's declared editor class is tried first, then
     * the editor registered for its type. If neither gives text, value.toString() is used. An
     * introspection failure returns null.
     */
    public static String getValueAsString(Object object, String propertyName, Object value) {
        BeanInfo beanInfo;
        try {
            beanInfo = Introspector.getBeanInfo(object.getClass());
        } catch (IntrospectionException e) {
            e.printStackTrace();
            return null;
        }
                    
        PropertyDescriptor descriptor =
            findDescriptor(propertyName, beanInfo.getPropertyDescriptors());
        String valueAsString = null;
        PropertyEditor editor = null;
        Class<?> editorClass = descriptor.getPropertyEditorClass();
                
        if (editorClass != null)
            try {
                editor = (PropertyEditor)editorClass.newInstance();
            } catch (Exception e) {
                // Null editor will be handled below
            }
        if (editor == null)
            editor = IlvPropertyEditorManager.findEditor(descriptor.getPropertyType());
        if (editor != null) {
            editor.setValue(value);
            valueAsString = editor.getAsText();
        }
        if (valueAsString == null)
            valueAsString = value.toString();
        return valueAsString;

    }

    /**
     * Linear search returning the first descriptor with an exactly equal name, or null.
     */
    static PropertyDescriptor findDescriptor(String name, PropertyDescriptor[] descriptors) {
        for (PropertyDescriptor descriptor : descriptors) {
            if (descriptor.getName().equals(name))
                return descriptor;
        }
        return null;
    }

    /**
     * Edit mode also requires the data source to be absent or able to write.
     */
    protected boolean isEditMode() {
        // Mode 1 of the Gantt view is the edit mode.
        return 1 == getGanttView().getMode()
            && (ganttConfiguration.getDataSource() == null
                || ganttConfiguration.getDataSource().supportsWrite());
    }

    /**
     * Defers scrolling to the row until the Swing events already queued have run.
     */
    protected void makeRowDisplayedLater(final IlvHierarchyChart chart, final IlvHierarchyNode targetNode) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    chart.makeRowDisplayed(targetNode);
                }
            });
    }

    /**
     * The selection is copied and cleared before anything is removed. Rows already removed with an
     * earlier parent fail the contains check and are skipped.
     */
    protected void removeSelectedRows() {
        IlvGanttModel gantt = chart.getGanttModel();
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        chart.deSelectAllRows();
        for (IlvHierarchyNode row : selectedRows) {
            removeFromGanttModel(gantt, row);
        }
    }

    /**
     * Removing a root resource or root activity clears the model's root instead. Nodes the model
     * does not contain, or that are neither resources nor activities, are left alone.
     */
    protected void removeFromGanttModel(IlvGanttModel model, IlvHierarchyNode node) {
        if (!model.contains(node)) return;
        if (node instanceof IlvResource) {
            IlvResource res = (IlvResource)node;
            if (model.getRootResource() == res) {
                model.setRootResource(null);
            } else {
                model.removeResource(res);
            }
        } else if (node instanceof IlvActivity) {
            IlvActivity activity = (IlvActivity)node;
            if (model.getRootActivity() == activity) {
                model.setRootActivity(null);
            } else {
                model.removeActivity(activity);
            }
        }
    }

    /**
     * Toggles only the first selected row, and only if it has children.
     */
    protected void expandCollapseSelectedRow() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length == 0) return;
        IlvHierarchyNode node = selectedRows[0];
        if (chart.getGanttModel().getChildCount(node) == 0) return;
        if (chart.isRowExpanded(node)) {
            chart.collapseRow(node);
        } else {
            chart.expandRow(node);
        }
    }

    /**
     * Tests the same conditions as expandCollapseSelectedRow, for enabling its action.
     */
    protected boolean expandCollapseSelectedRowState() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length != 0) {
            IlvHierarchyNode node = selectedRows[0];
            if (chart.getGanttModel().getChildCount(node) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Demotes the first selected row.
     */
    protected void indentSelectedRow() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length == 0) return;
        IlvGanttModel model = chart.getGanttModel();
        IlvHierarchyNode node = selectedRows[0];
        IlvGanttModelUtil.demote(model, node);
        // Expand the parent if required.
        IlvHierarchyNode parent = model.getParent(node);
        // If the row's new parent is collapsed, the parent is expanded and the row is selected
        // again.
        if (parent != null) {
            if (!chart.isRowExpanded(parent)) {
                chart.expandRow(parent);
                chart.selectRow(node, true);
            }
        }
        makeRowDisplayedLater(chart, node);
    }

    /**
     * Requires a parent and a row that is not the first child; this is the same test as
     * moveUpSelectedRowState.
     */
    protected boolean indentSelectedRowState() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length != 0) {
            IlvGanttModel model = chart.getGanttModel();
            IlvHierarchyNode node = selectedRows[0];
            if (model.getParent(node) != null
                && model.getParentIndex(node) != 0) {
                    return true;
            }
        }
        return false;
    }

    /**
     * Promotes the first selected row and scrolls to it later.
     */
    protected void outdentSelectedRow() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length == 0) return;
        IlvHierarchyNode node = selectedRows[0];
        IlvGanttModel model = chart.getGanttModel();
        IlvGanttModelUtil.promote(model, node);
        makeRowDisplayedLater(chart, node);
    }

    /**
     * Requires the selected row to have both a parent and a grandparent.
     */
    protected boolean outdentSelectedRowState() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length != 0) {
            IlvGanttModel model = chart.getGanttModel();
            IlvHierarchyNode parent = model.getParent(selectedRows[0]);
            if (parent != null
                && model.getParent(parent) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the first selected row one slot up under the same parent, so index 2 becomes 1. Rows
     * at index 0 and rows without a parent stay put. The parent is cast to the same kind as the
     * node.
     */
    protected void moveUpSelectedRow() {
        IlvHierarchyNode[] selectedRows;
        selectedRows = chart.getSelectedRows();
        if (selectedRows.length == 0) return;
        IlvGanttModel model = chart.getGanttModel();
        IlvHierarchyNode node = selectedRows[0];
        IlvHierarchyNode parent = model.getParent(node);
        if (parent == null) return;
        int index = model.getParentIndex(node);
        if (index == 0) return;
        if (node instanceof IlvActivity) {
            model.moveActivity((IlvActivity)node, (IlvActivity)parent, index - 1);
        } else {
            model.moveResource((IlvResource)node, (IlvResource)parent, index - 1);
        }
        makeRowDisplayedLater(chart, node);
    }

    protected boolean moveUpSelectedRowState() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length != 0) {
            IlvGanttModel model = chart.getGanttModel();
            IlvHierarchyNode node = selectedRows[0];
            if (model.getParent(node) != null
                && model.getParentIndex(node) != 0) {
                    return true;
            }
        }
        return false;
    }

    /**
     * Moves the first selected row one slot down. With three children, the row at index 2 is the
     * last (3 - 1) and is not moved.
     */
    protected void moveDownSelectedRow() {
        IlvHierarchyNode[] selectedRows;
        selectedRows = chart.getSelectedRows();
        if (selectedRows.length == 0) return;
        IlvGanttModel model = chart.getGanttModel();
        IlvHierarchyNode node = selectedRows[0];
        IlvHierarchyNode parent = model.getParent(node);
        if (parent == null) return;
        int index = model.getParentIndex(node);
        if (index == model.getChildCount(parent) - 1) return;
        if (node instanceof IlvActivity) {
            model.moveActivity((IlvActivity)node, (IlvActivity)parent, index + 1);
        } else {
            model.moveResource((IlvResource)node, (IlvResource)parent, index + 1);
        }
        makeRowDisplayedLater(chart, node);        
    }
    
    /**
     * Tests the same conditions as moveDownSelectedRow, for enabling its action.
     */
    protected boolean moveDownSelectedRowState() {
        IlvHierarchyNode selectedRows[] = chart.getSelectedRows();
        if (selectedRows.length != 0) {
            IlvGanttModel model = chart.getGanttModel();
            IlvHierarchyNode node = selectedRows[0];
            IlvHierarchyNode parent = model.getParent(node);
            if (parent != null
                && model.getParentIndex(node) != model.getChildCount(parent) - 1) {
                    return true;
            }
        }
        return false;
    }

    // Document view
    /**
     * Returns the table view used as the model view of this document.
     */
    public IlvDocumentView getModelView() {
        // Created on first request and reused afterwards.
        if (tableView == null) {
            tableView = new IlvTableView();
        }
        return tableView;
    }

    /**
     * Prints this document.
     * <p>This method creates an IlvGanttPrintingController to handle the
     * printing tasks.
     */
    public void print() {
        // A printer failure is reported in an error box.
        prepareForPrinting(chart);
        try {
            printingController.print(true);
        } catch (PrinterException e) {
            IlvBuilder.showErrorBox(getApplication(),
                                    "Builder.PrintingError", e);
        }
    }

    /**
     * Print preview this document.
     */
    public void printPreview() {
        prepareForPrinting(chart);

        printingController.
            printPreview(IlvBuilder.getBuilder(getApplication()).getFrame());
    }

    /**
     * Print page setup for this document.
     */
    public void pageSetup() {
        prepareForPrinting(chart);
        printingController.setupDialog(IlvBuilder.getBuilder(getApplication()).getFrame(),
                                       true, true);
    }

    /**
     * The first call creates the controller for the given chart. Later calls point its printable
     * document at the chart instead. The document name is refreshed from the title every time.
     */
    private void prepareForPrinting(IlvHierarchyChart chart) {
        if (printingController == null) {
            printingController = new IlvGanttPrintingController(chart);
            printingController.setPreviewMode(2);
            printingController.setComponentOrientation(chart.getComponentOrientation());
        } else {
            IlvGanttPrintableDocument document =
                (IlvGanttPrintableDocument)printingController.getDocument();
            document.setChart(chart);
        } 
        printingController.getDocument().setName(getTitle());
    }

    /**
     * Returns the static help text unless the selected rule, which must exist, is an activity or
     * constraint rule. For those it builds an HTML list of allowed attributes and inserts it as
     * {0} into the type's message. Attributes ["name", "id"] give
     * "<ul><li><code>name<li><code>id</ul>". An empty array still gives "<ul></ul>", so the
     * no-attribute text appears only when the list is null. Format errors are logged and the
     * unformatted message is returned.
     */
    public String getEditAsTextHelpMessage(IlvCSSCustomizer customizer, String contextPID) {
        String result = getApplication().getString("Builder.Gantt.HelpMessage.Static");
        IlvRule rule = getSelectedEditableRule();
        String type = rule.getType();
        if (isGanttRuleType(type)) {
            IlvSelectorContext selector = getSelectorContext();  
            String[] attrList = selector == null ? null : selector.getAllowedAttributes(rule);
            StringBuffer attrs = new StringBuffer();
            if (attrList != null) {
                attrs.append("<ul>");
                for (String attr : attrList) {
                    attrs.append("<li>").append("<code>").append(attr);;
                }
                attrs.append("</ul>");
            }
            if (attrs.length() == 0) {
                attrs.append(textBundle.getString("Expression.noAttribute"));
            }
              
            if ("activity".equals(type)) {
                result = getApplication().getString("Builder.Gantt.HelpMessage.Activity");
            } else if ("constraint".equals(type)) {
                result = getApplication().getString("Builder.Gantt.HelpMessage.Constraint");
            }
            try { 
                result = MessageFormat.format(result, new String[]{attrs.toString()});
            } catch (IllegalArgumentException e) {
                log(e);
            }
        }
        return result;
    }

    //-------------------------------------------------------------
    // BEGIN CONSOLIDATION
    //-------------------------------------------------------------
    public boolean ruleEditionWithDataModel() {
        return true;
    }
    
    /**
     * Returns the rule model created by the latest setChart.
     */
    public IlvRuleModel getCSS() {
        return ganttCSS;
    }
    //-------------------------------------------------------------
    // END CONSOLIDATION
    //-------------------------------------------------------------
    
    public static void log(Throwable t) {
        // Prints the stack trace and also logs the throwable at SEVERE to the "ilog.views" logger.
        // The message falls back to the class name when the throwable has none.
        t.printStackTrace();
        String msg = t.getMessage();
        if (msg == null) {
            msg = t.getClass().getName();
        }
        Logger.getLogger("ilog.views").log(Level.SEVERE, msg, t);
    }

}
