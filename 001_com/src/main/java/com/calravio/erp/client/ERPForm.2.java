package com.calravio.erp.client;
import com.calravio.erp.client.commands.FormPersonalize;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ImageButton;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XWidget;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener
{
    public class FormFooterStatusBar extends FooterStatusBar
    {
        public FormFooterStatusBar(JComponent a_component, int statusPart5Width, int statusPart1Width, int statusPart2Width, int statusPart3Width, String company, int statusPart6Width, 
                int statusPart7Width)
        {
            super(a_component, statusPart5Width, statusPart1Width, statusPart2Width, statusPart3Width, statusPart6Width,statusPart7Width);
            setCompany(company);
        }

        public void setCompany(String company)
        {
            // Status part 3 holds the company code; the border is only added when a color is known
            // and is never removed here.
            JLabel compLabel = getStatus3();
            Color color = getCompanyColor();
            compLabel.setText(company);
            if (color != null)
            {
                LineBorder border = new LineBorder(color, 2);
                compLabel.setBorder(border);            
            }
        }
        
        /**
         * Returns the color of the company code.
         * @return the color of the company code in format RGB.
         */
        private Color getCompanyColor()
        {
          // The color comes as a decimal integer string; anything that does not parse yields null,
          // and the company label is then left without a border.
          String strColor = m_four4GLSessionHandler.getCompanyColor();
          Color c = null;
          
          try{
            c = new Color(Integer.parseInt(strColor));
          } catch (NumberFormatException e){}
          
          return c;
        }

    }

    
    /**
     * Holds the Handler that is responsible for communicating with the
     * backend application assigned to this form.
     */
    protected FourGLSessionHandler m_four4GLSessionHandler;

    /**
    * Contains the data returned from the backend when the form first requested
    * do not use directly..
    */
    protected final Session m_startupSession;

    private boolean m_customize = false;

    /**
     * Holds the footer status bar.
     */
    private FormFooterStatusBar m_footer;


    private XContainer m_topLevelContainer = null;
    private DataSource m_datasource = null;
    private boolean m_isStaticForm = false;

    /**
     * Holds the statusMessage, which usually contains of three parts.
     */
    private String[] m_statusMessage;
    private String m_ncrsStatus = null;

    /**
     * this is the first satellite form that is started by the frontend.
     * it is used to determine whether the whole form is currently showing.
     */
    private ERPForm m_firstStartedSatelliteForm = null;

    // Set once the form has been painted
    private boolean m_painted = false;

    private boolean m_inAdjustRows = false;

    /**
     * Do we have a valid first resize event at startup?
     */
    private boolean m_firstResizeDone = false;
    
    private String m_testId = "";

    @Override
    public void paintComponent(Graphics g)
    {
        // Set before painting so that waiting threads in adjustrows can tell the form has been
        // shown at least once.
        m_painted = true;
        super.paintComponent(g);
    }

    /**
     * If we are in the home page and the page has not been painted yet,
     * spawns a thread that keeps checking until the page has painted and
     * then runs this check again.
     */
    public void adjustrows()
    {
        // All checks run on the event dispatch thread; the wait below happens on a separate thread
        // so the UI is not blocked while waiting for the first paint.
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (isInHomePage())
                {
                    // Guards against starting a second waiting thread while one is already polling
                    // for the first paint.
                    if (m_inAdjustRows)
                    {
                        return;
                    }

                    if (!m_painted)
                    {
                        m_inAdjustRows = true;
                        final Runnable adjustRowsRunnable = this;
                        Thread wait = new Thread()
                        {
                            public void run()
                            {
                                // Polls every 50 ms with no timeout; if the form is never painted
                                // this thread keeps running.
                                while (!m_painted)
                                {
                                    try
                                    {
                                        Thread.sleep(50);
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                                }
                                m_inAdjustRows = false;
                                // Once painted, the same runnable is queued again, and since
                                // m_painted is now true it passes the check and returns.
                                SwingUtilities.invokeLater(adjustRowsRunnable);
                            }
                        };
                        wait.start();
                        return;
                    }
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }
    
    private boolean isFirstResizeDone() {
        return m_firstResizeDone;
    }

    /**
     * Sets whether a valid first resize has been done.
     */
    public void setFirstResizeDone(boolean a_done)
    {
        m_firstResizeDone = a_done;
    }


    /**
     * Returns true if this form is displayed to the user.
     * 
     * For forms with data grids this means a valid first resize
     * must have been done.
     * For all other forms it is sufficient to be initialized to
     * be considered showing.
     */
    public boolean isFormShowing() 
    {
        // A non-satellite MMT form counts as showing only through its first satellite; until that
        // satellite is known it is reported as not showing.
        if (isMMTForm() && !isSatellite())
        {
            // this form is possibly controlled by a satellite.
            // so we have to ask this form.            
            if (m_firstStartedSatelliteForm == null)
            {
                return false;
            }
            return m_firstStartedSatelliteForm.isFormShowing();
        }
        else
        {
            // this form is not controlled by a satellite, 
            // so for this form we have to check the resize events.
            boolean doesResize = false;
            if (getDataSource() != null)
            {
                // Forms with grids wait for the first valid resize, because only then are their
                // row counts known.
                doesResize = getDataSource().getGrids().size() > 0;
            }
            if (doesResize)
            {
                return isFirstResizeDone();
            }
            return isInitialized();
        }
    }

    public ERPForm getFirstStartedSatelliteForm()
    {
        return m_firstStartedSatelliteForm;
    }

    /**
     * Sets the flag that this form is static, thus contains one fixed page.
     */
    public void setStaticForm(boolean a_isStatic)
    {
        m_isStaticForm = a_isStatic;
    }

    /**
     * Returns true if this is a form that is static.
     */
    public boolean isStaticForm()
    {
        return m_isStaticForm;
    }

    /**
     * Sets the status; composite children pass it on to their parent form.
     */
    public void setStatus(String a_status[], String a_ncrsStatus)
    {
        // Composite children never keep status themselves; the call is forwarded up the
        // session-handler chain to the parent form's footer.
        if (isCompositeChild())
        {
            getFourGLSessionHandler().getParent().getForm().setStatus(a_status, a_ncrsStatus);
        }
        else
        {
            m_statusMessage = a_status;
            // The literal string "null" from the backend means "no new NCRS value", so the last
            // known NCRS status is kept instead of being overwritten.
            if (!"null".equals(a_ncrsStatus))
            {
                m_ncrsStatus = a_ncrsStatus;
            }
            if (m_footer != null)
            {
                if (m_ncrsStatus != null)
                {
                    m_footer.updateStatus5(m_ncrsStatus);
                }
                // Element 0 goes to the main status part, 1 to status part 1 and 2 to status part
                // 7; a non-null array shorter than three entries throws here.
                m_footer.updateStatus(m_statusMessage[0]);
                m_footer.updateStatus1(m_statusMessage[1]);
                m_footer.updateStatus7(m_statusMessage[2]);
            }
        }
    }
    
    private void initTestId()
    {
        m_testId = getFormCode();
        switch (getMode())
        {
            case OVERVIEW_FORM:
            case ZOOM_FORM:
            case SATELLITE_FORM:
                // The suffix is chosen by form mode, e.g. form code "ABC" in detail mode gives
                // test id "ABC_s"; modes not listed keep the bare form code.
                m_testId += "_m";
                break;
            case MMT_FORM:
            case DETAIL_FORM:
                m_testId += "_s";
                break;

            case TEXT_FORM:
                m_testId += "_t";
                break;

            case GBF_FORM:
            case GBF_FORM_SMALL:
                m_testId += "_g";
                break;

            case PDLG_FORM:
                m_testId += "_p";
                break;

            case CPS_FORM_SMALL:
                m_testId += "_c";
                break;
            default:
        }
    }

    public String getTestId()
    {
        return m_testId; 
    }
    
    /**
     * Template method to create a suitable handler for this form.
     * In customize mode a customize handler is created and registered.
     */
    protected FourGLSessionHandler createFourGLSessionHandler(ERPForm a_form, String a_formCode, String a_pid, boolean a_sendFocusChanges)
    {
        // In customize mode the created handler is also registered with the workflow, so that both
        // share the same customize handler instance.
        if (isInCustomizeMode())
        {
            CustomizeHandler handler = createCustomizeHandler(a_formCode, a_pid, a_sendFocusChanges);
            getWF().setCustomizeHandler(handler);
            return handler;
        }
        else
        {
            return new FourGLSessionHandler(this, a_formCode, a_pid, a_sendFocusChanges);
        }
    }
    
    CustomizeHandler createCustomizeHandler(String a_formCode, String a_pid, boolean a_sendFocusChanges)
    {
        return new CustomizeHandler(this, a_formCode, a_pid, a_sendFocusChanges);
    }
    
    public void setTopLevelContainer(XContainer a_container)
    {
        m_topLevelContainer = a_container;
    }
    
    public XContainer getTopLevelContainer()
    {
        return m_topLevelContainer;
    }
    
    /**
     * Returns the replacement text: satellites use the long description
     * given by their controller, other forms their secondary title.
     */
    protected String getReplacementText()
    {
        String replaceText = null;
        if (isSatellite())
        {
            // A satellite with no controller form gets an empty text rather than null.
            ERPForm controller = (ERPForm) getParentForm();
            if (controller != null)
            {
                replaceText = controller.getSatelliteLongDescription(getFormCode());
            }
            else
            {
                replaceText = "";
            }
        }
        else
        {
            replaceText = getSecondaryTitle();
        }
        return replaceText;
    }

    
    public boolean isInCustomizeMode()
    {
        return m_customize;
    }

    
    public boolean isPersonalizationDialogByBackend()
    {
        return ((Backend) getBackend()).supportsTabMove();
    }

    
    public boolean isPersonalizationSaveHideField()
    {
        return ((Backend) getBackend()).supportsSaveHideField();
    }

    /**
     * Returns true if this form supplies a &lt;selectButton&gt; tag in the XML.
     */
    public boolean isSelectButtonSupplied()
    {
        return ((Backend) getBackend()).supportsXMLFormSelectbutton();
    }
    
    public void setEnableCustomize(boolean a_b)
    {
        // The customize button only exists when the footer was created with one; otherwise these
        // calls do nothing.
        if (m_footer != null && m_footer.getComponent() instanceof ImageButton)
        {
            ImageButton customize = (ImageButton) m_footer.getComponent();
            customize.setVisible(a_b);
        }
    }

    public void setShowCustomizedIcon(boolean a_b)
    {
        if (m_footer != null && m_footer.getComponent() instanceof ImageButton)
        {
            ImageButton customize = (ImageButton) m_footer.getComponent();
            if (a_b)
            {
                customize.setIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customized_label.gif"));
            }
            else
            {
                customize.setIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label.gif"));
            }
        }
    }

    public String getDynamicIndex()
    {
        return m_startupSession.getIndex();
    }

    public boolean hasTopLines()
    {
        return m_startupSession.getToplines() != null;
    }

    protected boolean hasSensitivityLabel()
    {
        return m_startupSession.getSensitivityLabel() != null
            && !"".equals(m_startupSession.getSensitivityLabel());
    }

    protected String getSensitivityLabel()
    {
        return m_startupSession.getSensitivityLabel();
    }

    protected int getSensitivityLabelForegroundColor()
    {
        return m_startupSession.getSensitivityLabelForegroundColor();
    }

    protected int getSensitivityLabelBackgroundColor()
    {
        return m_startupSession.getSensitivityLabelBackgroundColor();
    }

    /**
     * Creates the application footer status bar.
     */
    protected JPanel createApplicationFooter()
    {
        // Satellites and composite children get no footer of their own, so m_footer stays null and
        // every footer update elsewhere is skipped for them.
        if (!isSatellite() 
         && !isCompositeChild() 
         && m_startupSession.isStatusBarVisible())
        {
            ImageButton customize = null;
            if (isCustomizable() && !getFramework().getWebtop().inCommonUI())
            {
                customize = new ImageButton(getFramework(), ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label.gif"));
                customize.setRolloverIcon(ResourceFactory.makeIcon("webtop/client/icons/customize/customize_label_mo.gif"));
                customize.setFocusable(false);
                customize.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Runs through the data source's command so the customize view goes
                        // through the normal command handling.
                        m_datasource.getERPCommands().CMD_VIEW_CUSTOMIZE.execute(null);
                    }
                });
                if (Webtop.inGuiTestMode())
                {
                    // In GUI test mode the button is named after the form's test id, so initTestId
                    // must have run before the footer is built.
                    customize.setName(getTestId() + "_pf");
                }
            }
             
            // Optional footer parts get a width of zero when the backend or session lacks the
            // feature, which keeps them out of the layout.
            int ncrsStatusWidth = m_startupSession.supportsNCRS() ? (int)(Framework.PIXELS_PER_CHAR*15.0) : 0;
            int dataLangStatusWidth = ((Backend)getBackend()).supportsDatalanguage() ? (int)(Framework.PIXELS_PER_CHAR*3.0) : 0;
            Session.Command rotcurr = m_startupSession.getCommand("tools.rotate_currency");
            int currStatusWidth = rotcurr != null ? (int)(Framework.PIXELS_PER_CHAR*12.0) : 0;
            
            // When the session offers currency rotation but sends no third status part, the
            // local-currency label is filled in so the currency field of the footer is not blank.
            if (currStatusWidth > 0 && (m_startupSession.getStatusMessage() == null || m_startupSession.getStatusMessage()[2] == null) && ((Backend)getBackend()).isERPVersionGeminiOrLater())
            {
                String[] statusMsg = m_startupSession.getStatusMessage();
                if (statusMsg == null)
                {
                    // A missing status array is replaced by three nulls so that index 2 can be
                    // written; the other parts stay null.
                    statusMsg = new String[] {null, null, null};
                }
                statusMsg[2]=getFramework().getResource("ROTATE_CURR_LOCAL");
                m_startupSession.setStatusMessage(statusMsg);
            }
            
            int maxNumberOfCompanyDigits = ((Backend)getBackend()).getMaximumNumberOfCompanyCodeDigits();
            
            // The company part is sized per possible digit, e.g. a five-digit company code gives
            // PIXELS_PER_CHAR times 5 pixels.
            m_footer = new FormFooterStatusBar(customize, ncrsStatusWidth, (int)(Framework.PIXELS_PER_CHAR*10.0), (int)(Framework.PIXELS_PER_CHAR*13.0), 
                (int)(Framework.PIXELS_PER_CHAR*maxNumberOfCompanyDigits), m_four4GLSessionHandler.getCompanyNr(),dataLangStatusWidth, currStatusWidth);
            if (getFramework().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
            {
                m_footer.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                m_footer.setAlignmentX(Component.RIGHT_ALIGNMENT);
            }
            return m_footer;
        }
        return null;
    }

    protected boolean isCustomizable()
    {
        return true;
    }
    
    public JPopupMenu createPopupMenu(final Component clickedComponent)
    {
        // While a mark-and-occur request is still open in the backend, no menu is returned now; a
        // background thread waits for it to finish and then builds and shows the menu on the event
        // thread.
        if (m_four4GLSessionHandler != null && m_four4GLSessionHandler.hasPendingMarkOccur())
        {
            // while a mark&occur request is pending, the popup is only shown
            // once that transaction in the backend is over.
            Thread t = new Thread()
            {
                public void run()
                {
                    // Polls every 100 ms with no timeout until the pending request is finished.
                    while (m_four4GLSessionHandler.hasPendingMarkOccur())
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // When a modal dialog has opened in the meantime, the delayed popup is dropped
                    // instead of being shown over it.
                    if (!m_four4GLSessionHandler.hasSomethingModalActive())
                    {
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                JPopupMenu menu = createPopupMenu(clickedComponent);
                                if (menu != null)
                                {
                                    // The menu is shown at a fixed offset from the clicked
                                    // component, because the original mouse position is no longer
                                    // available.
                                    menu.show(clickedComponent, 10, 10);
                                }
                            }
                        };
                        SwingUtilities.invokeLater(r);
                    }
                }

            };
            t.start();
            return null;
        }
        else if ((Object) clickedComponent instanceof XGrid.ColumnHeader.FilterButton)
        {
            // Filter buttons in grid column headers get the filter menu, whose contents depend on
            // whether the filter header is shown at the moment.
            boolean showFilter = ((XGrid.ColumnHeader.FilterButton) (Object) clickedComponent).isFilterHeaderShown();
            return createFilterPopupMenu(showFilter);
        }
        else
        {
            return super.createPopupMenu(clickedComponent);
        }
    }

    private JMenuItem copyMenuSubtree(boolean subMenu, String id)
    {
        JMenuItem item = subMenu ? getMenu(id) : getMenuItem(id);
        JMenuItem clonedItem = null;
        if (item != null)
        {
            // Returns null when no menu or item exists for the id.
            clonedItem = cloneSubMenu(item);
        }
        return clonedItem;
    }

    private JMenuItem cloneSubMenu(JMenuItem item)
    {
        JMenuItem clonedItem = null;
        // JMenu is tested first because it is itself a JMenuItem and would otherwise be copied as
        // a plain item without its children.
        if (item instanceof JMenu)
        {
            clonedItem = cloneJMenu((JMenu) item);
        }
        else if (item instanceof JMenuItem)
        {
            clonedItem = cloneJMenuItem(item);
        }
        return clonedItem;
    }

    private JMenu cloneJMenu(JMenu item)
    {
        JMenu clonedItem = new JMenu(item.getText());
        MenuElement[] subElements = item.getSubElements();
        for (int i = 0; i < subElements.length; i++)
        {
            // The children of a JMenu are held by its popup menu, so items are found one level
            // further down.
            MenuElement[] subElementsOfThisElement = subElements[i].getSubElements();
            for (int j = 0; j < subElementsOfThisElement.length; j++)
            {
                // Check box and radio items are tested before plain JMenuItem because they are
                // subclasses of it; only their text and basic values are copied, not their
                // selected state.
                if (subElementsOfThisElement[j].getComponent() instanceof JMenu)
                {
                    JMenu originalMenu = (JMenu) subElementsOfThisElement[j].getComponent();
                    JMenu menuItem = cloneJMenu(originalMenu);
                    clonedItem.add(menuItem);
                }
                else
                    if (subElementsOfThisElement[j].getComponent() instanceof JCheckBoxMenuItem)
                    {
                        JCheckBoxMenuItem originalMenu = (JCheckBoxMenuItem) subElementsOfThisElement[j].getComponent();
                        JCheckBoxMenuItem menuItem = cloneJCheckBoxMenuItem(originalMenu);
                        clonedItem.add(menuItem);
                    }
                    else
                        if (subElementsOfThisElement[j].getComponent() instanceof JRadioButtonMenuItem)
                        {
                            JRadioButtonMenuItem originalMenu = (JRadioButtonMenuItem) subElementsOfThisElement[j].getComponent();
                            JRadioButtonMenuItem menuItem = cloneJRadioButtonMenuItem(originalMenu);
                            clonedItem.add(menuItem);
                        }
                        else if(subElementsOfThisElement[j].getComponent() instanceof JMenuItem)
                        {
                            JMenuItem originalMenuItem = (JMenuItem) subElementsOfThisElement[j].getComponent();
                            JMenuItem menuItem = cloneJMenuItem(originalMenuItem);
                            clonedItem.add(menuItem);
                        }
            }
        }
        clonedItem.setEnabled(item.isEnabled());
        return clonedItem;
    }

    private JMenuItem cloneJMenuItem(JMenuItem item)
    {
        JMenuItem clonedItem = new JMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    private JRadioButtonMenuItem cloneJRadioButtonMenuItem(JRadioButtonMenuItem item)
    {
        JRadioButtonMenuItem clonedItem = new JRadioButtonMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    private JCheckBoxMenuItem cloneJCheckBoxMenuItem(JCheckBoxMenuItem item)
    {
        JCheckBoxMenuItem clonedItem = new JCheckBoxMenuItem(item.getText());
        fillBasicMenuValues(clonedItem, item);
        return clonedItem;
    }

    private void fillBasicMenuValues(JMenuItem clonedItem, JMenuItem item)
    {
        clonedItem.setIcon(item.getIcon());
        clonedItem.setMnemonic(item.getMnemonic());
        clonedItem.setVisible(item.isVisible());
        clonedItem.setEnabled(item.isEnabled());

        ActionListener[] actionListeners = item.getActionListeners();
        for (int k = 0; k < actionListeners.length; k++)
        {
            // The clone shares the original listeners, so choosing it runs the same actions.
            clonedItem.addActionListener(actionListeners[k]);
            if (actionListeners[k] instanceof Command)
            {
                Command command = (Command) actionListeners[k];
                // Commands are also attached to the clone, which ties the clone to the command as
                // well as the original item.
                command.attachWidget(clonedItem);
            }
        }

        KeyStroke keystroke = item.getAccelerator();
        if (keystroke != null)
        {
            clonedItem.setAccelerator(keystroke);
        }
    }

    public boolean isStartedByFrontend()
    {
        // Forms opened in customize mode never count as started by the frontend.
        return !m_customize 
            && (getStartupSession().isStartedByFrontend() 
                || getStartupSession().getInitialCode()!=null);
    }

    /**
     * Returns true if a shortcut for this form is possible.
     * Composite children and satellites ask their parent form; forms whose
     * startup session has a parent ID get no shortcut.
     * @return true if a shortcut for this form is possible;
     */
    public boolean isShortcutPossible()
    {
        if (!isStartedByFrontend())
        {
            return false;
        }
        // Composite children and satellites follow their parent's answer, which also decides the
        // parent ID check.
        if (getParentForm() != null && (isCompositeChild() || isSatellite()))
        {
            return getParentForm().isShortcutPossible();
        }
        if (getStartupSession() != null && getStartupSession().getParentID() != null)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true if screen capture is enabled for this form, false otherwise.
     * Composite children and satellites always return false.
     * @return true if page screen capture is enabled, false otherwise
     */
    public boolean isScreenCapturePageEnabled()
    {
        if (isCompositeChild() || isSatellite())
        {
            return false;
        }
        return super.isScreenCapturePageEnabled();
    }
    
    /**
     * Returns a shortcut item for this form.
     * Composite children and satellites return the item of their parent form.
     * @return the shortcut item.
     */
    public ShortcutItem getShortcutItem(boolean a_forInfor10Workspace)
    {
        if (isCompositeChild() || isSatellite())
        {
            // Assumes that a composite child or satellite always has a parent form here, since
            // there is no null check.
            return getParentForm().getShortcutItem(a_forInfor10Workspace);
        }
        return super.getShortcutItem(a_forInfor10Workspace);
    }
    
    /**
     * This method hides the selected component.
     * A confirm(&quot;Continue Mandatory?&quot;) is displayed if necessary.
     */
    protected void hideSelectedComponent(final XWidget a_component)
    {
        if (a_component != null)
        {
            // Hiding a mandatory field first asks the user; the hide request is only sent when the
            // user answers yes.
            if (a_component.getMandatory())
            {
                final Runnable onYes = new Runnable()
                {
                    public void run()
                    {
                        requestHideComponent(a_component);
                    }
                };
                
                ModalDialog.showQuestion(getFramework(), getFramework().getResource("CUSTOMIZE.mandatorywarning"), getFramework().getResource("WT_APPLPOPUP_HIDEFIELD.text"), onYes);
            }
            else
            {
                requestHideComponent(a_component);
            }
        }
    }
    
    private void requestHideComponent(XWidget a_widget)
    {
        // Hiding is a personalization request to the backend for this field, identified by the
        // handler's process id and the field name.
        m_four4GLSessionHandler.handleRequest(new FormPersonalize(m_four4GLSessionHandler.getPID(),
                a_widget.getFieldName()));
    }
}
