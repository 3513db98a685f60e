package com.calravio.erp.client;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.LightScrollPane;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XTab;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

public class ERPForm extends AbstractFormWidget implements MouseWheelListener
{
	protected FourGLSessionHandler m_four4GLSessionHandler;
	protected final Session m_startupSession;
	
    private boolean m_customize = false;
    private FormFooterStatusBar m_footer;

	/** Name of the current index (view), shown in title and tooltip */
	private String m_currentIndexName = "";
	private boolean m_showStacked = false;
	
	private XContainer m_topLevelContainer = null;
	private DataSource m_datasource = null;
	
	private XTab m_satelliteTabWidget;
	private JScrollPane m_scrollPane;
	
	private class FocusMasterFocusTraversalPolicy extends FocusTraversalPolicy
	{
		public FocusMasterFocusTraversalPolicy()
		{
			super();
		}

		/**
		 * Returning null here and in the other traversal methods means the policy never picks a
		 * next or previous component. Up and down arrow movement is sent to the session handler
		 * instead, as bound in initialize.
		 */
		public Component getComponentAfter(Container arg0, Component arg1)
		{
			return null;
		}

		public Component getComponentBefore(Container arg0, Component arg1)
		{
			return null;
		}

		/**
		 * Keeps focus where it already is. Only a text form with no current focus owner falls back
		 * to its text pane, and only if that pane is focusable and enabled; otherwise null is
		 * returned.
		 */
		public Component getDefaultComponent(Container arg0)
		{
			Component comp = getFocusManager().getCurrentFocusOwner();
			//Without a current focus owner a text form falls back to its text pane.
			if (comp == null && ERPForm.this instanceof TextForm)
			{
				comp = ((TextForm)ERPForm.this).getTextPane();
				if (!comp.isFocusable() || !comp.isEnabled())
				{
					comp = null;
				}
			}
			return comp;
		}

		public Component getFirstComponent(Container arg0)
		{
			return null;
		}

		public Component getLastComponent(Container arg0)
		{
			return null;
		}
	}
	
	
	
	/** Companystatusbar */
	public class FormFooterStatusBar extends FooterStatusBar
	{
	    public FormFooterStatusBar(JComponent a_component, int statusPart5Width, int statusPart1Width, int statusPart2Width, int statusPart3Width, String company, int statusPart6Width, int statusPart7Width){
			super(a_component, statusPart5Width, statusPart1Width, statusPart2Width, statusPart3Width, statusPart6Width, statusPart7Width);
			setCompany(company);
	    }

	    /**
	     * The company color border is only set when a color can be parsed, and an existing border
	     * is never removed.
	     */
	    public void setCompany(String company){
		    JLabel compLabel = getStatus3();
		    Color color = getCompanyColor();
		    compLabel.setText(company);
		    if(color != null) {
			   LineBorder border = new LineBorder(color, 2);
			   compLabel.setBorder(border);
			}
	    }

	    /**
	     * Reads the company color as a decimal integer RGB value. A non-numeric or null value
	     * makes parseInt throw NumberFormatException, which yields null, and the company label
	     * then keeps its border.
	     */
	    private Color getCompanyColor()
	    {
			String strColor =  m_four4GLSessionHandler.getCompanyColor();
			Color c = null;
			try{
				c = new Color(Integer.parseInt(strColor));
	    	}
	   		catch (NumberFormatException e){
		    	//color not set
	   		}
	   		return c;
	   	}
	}
	
	
	
	public String getTitleForHeader()
	{
		StringBuilder titleForHeader = new StringBuilder();
		if (m_title != null)
		{
			titleForHeader.append(m_title);
		}
		// The current view name is added only when the backend shows views in the title, the form
		// is indexed dynamically and a view name is set.
		if (((Backend)getBackend()).isShowCurrentViewInTitle() && isIndexedDynamically())
		{
			if (m_currentIndexName != null && m_currentIndexName.length() > 0)
			{
				titleForHeader.append(" (").append(getFramework().getResource("ERPFORM_CURRENTVIEW")).append(": ").append(m_currentIndexName).append(")");
			}
		}
		return titleForHeader.toString();
	}

	public String getShortTooltipForTab()
	{
		return m_four4GLSessionHandler.getShortTitle();
	}

	public String getTooltipForTab()
	{
		StringBuilder tooltipForTab = new StringBuilder();
		AbstractFormWidget parent = getParentForm();
		if (parent != null)
		{
			tooltipForTab.append(parent.getTitle()).append("/");
		}
		tooltipForTab.append(m_title);
		// Unlike the header title, the tooltip shows the view name whatever the backend's title
		// setting is.
		if (isIndexedDynamically())
		{
			if (m_currentIndexName != null && m_currentIndexName.length() > 0)
			{
				tooltipForTab.append(" (").append(getFramework().getResource("ERPFORM_CURRENTVIEW")).append(": ").append(m_currentIndexName).append(")");
			}
		}
		tooltipForTab.append(" (").append(m_four4GLSessionHandler.getSessionCode()).append(")");
		// Pads the company number to three digits, for example "7" becomes "[007]" and "42"
		// becomes "[042]". A number longer than three characters gives "[]", and an empty one adds
		// no brackets at all.
		String company = m_four4GLSessionHandler.getCompanyNr();
		if (company.length() > 0) {
			tooltipForTab.append(" [");
			if (company.length() == 3) {
				tooltipForTab.append(company);
			} else if (company.length() == 2) {
				tooltipForTab.append("0").append(company);
			} else if (company.length() == 1) {
				tooltipForTab.append("00").append(company);
			}
			tooltipForTab.append("]");
		}
		return tooltipForTab.toString();
	}

	/**
	 * No company color is used in customize mode.
	 */
	public String getColorForHeader(){
	    if (m_customize){
			return null;
		}else{
			return m_four4GLSessionHandler.getCompanyColor();
		}
	}	

	public String getColorForTab(){
	    if (m_customize){
			return null;
		}else{
			return m_four4GLSessionHandler.getCompanyColor();
		}
	}	

	public void setShowStacked(boolean a_showStacked){
		m_showStacked = a_showStacked;
	}
	
	/**
	 * An explicit setShowStacked(true) always wins. Otherwise the form is stacked when it is a
	 * modal session with a parent, or when it is the change-company session.
	 */
	public boolean getShowStacked(){
	    if (!m_showStacked){
			return (m_four4GLSessionHandler.getParent() != null && m_four4GLSessionHandler.isModal())||(m_four4GLSessionHandler._backend.getChangeCompanySessionCode().equalsIgnoreCase(getFourGLSessionHandler().getSessionCode()));
	    }
	    return m_showStacked;
	}

	/** 
 	 * If true always show as modal, otherwise as non-modal.
 	 */
	public boolean getShowStackedModal(){
		// True only when getShowCurrent returns 2.
		return (getShowCurrent()==2);
	}
	
	/**
	 * Only forms that hold a satellite tab widget are maximized when stacked.
	 */
	public boolean getShowMaximizedIfShownStacked(){
		return m_satelliteTabWidget != null;
	}
	
	/**
	 * The change-company session is always shown modal (2), even when the startup session state is
	 * non-zero. Other stacked forms with a non-zero state return 1.
	 */
	public short getShowCurrent(){
	    if (getShowStacked()) {
			if (m_startupSession.getState()!=0 
			    && !m_four4GLSessionHandler._backend.getChangeCompanySessionCode().equalsIgnoreCase(getFourGLSessionHandler().getSessionCode())){
				return 1;
			}
			return 2;  //show modal
	    } else if (isBaanIVCombinedSlaveForm()) {
			return 5;
	    } else {
			return 0;
		}
	}
	
	public boolean getEnableClose(){
		return true;
	}
	
	public String[] getHelpId(String fieldName) {
		Backend backend = (Backend)getFramework().getBackend("erp");
		return backend.getHelpId(m_four4GLSessionHandler.getSessionCode(), fieldName);
	}

	/**
	 * Decides whether the form content is wrapped in a scroll pane. When the backend supports a
	 * number of tuples, every XGrid is first told how many records to create, and a form with any
	 * grid gets no scroll pane so the grids size themselves. Without that backend support the
	 * answer is always true.
	 */
	protected boolean needScrollPane(){
		boolean needScrollPane = true;
		if (((Backend)getBackend()).supportsNumberOfTuples()){
			boolean hasGrid = m_datasource.getGrids().size() > 0;
			if (hasGrid){
				Iterator<IDataSourceRowListener> grids = m_datasource.getGrids().values().iterator();
				while (grids.hasNext()){
					IDataSourceRowListener listener = grids.next();
					if (listener instanceof XGrid){
						XGrid grid = (XGrid)listener;
						grid.tellDataSourceTheNumberOfRecordsToCreate();
					}
				}
			}
			needScrollPane = !hasGrid;
		}
		return needScrollPane;
	}
	
	/**
	 * Runs the named view command on the form's data source, or, for a composite child with no
	 * grids of its own, on the data source of the composite sibling that has a grid. Nothing
	 * happens when the command is missing or disabled.
	 */
	private void executeOnGrid(String a_commandId) {
		DataSource dataSource = getFourGLSessionHandler().getDataSource();
		if (isCompositeChild() && dataSource.getGrids().size()==0)
		{
			CPSInfo child = ((CPSController)m_four4GLSessionHandler.getParent().m_form).getCPSChildWithGrid();
			if(child != null)
					dataSource = child.getForm().getDataSource();
		}

		if (dataSource!=null) {
			Command command = dataSource.getCommand(a_commandId);
			if (command!=null && command.isEnabled()) {
				command.execute(null);
			}
		}
	}
	
	public void initialize(){
		if (m_topLevelContainer != null)
		{
			boolean needScrollPane = needScrollPane();
			if (!needScrollPane)
			{
				add(m_topLevelContainer, BorderLayout.CENTER);
			}
			else
			{
				// Lays the top-level container out at the full size of the scroll pane's panel and
				// reports that container's preferred size as every size hint, so the scroll pane
				// only scrolls once the viewport is smaller than the form's preferred size.
				LayoutManager simpleLayout = new LayoutManager2() {

					public void removeLayoutComponent(Component comp) {
					}

					public Dimension preferredLayoutSize(Container parent) {
						return new Dimension(m_topLevelContainer.getPreferredSize().width,m_topLevelContainer.getPreferredSize().height);
					}

					public Dimension minimumLayoutSize(Container parent) {
						return preferredLayoutSize(parent);
					}

					public void layoutContainer(Container parent) {
						m_topLevelContainer.setBounds(0,0,parent.getWidth(),parent.getHeight());
					}

					public void addLayoutComponent(String name, Component comp) {
					}

					public Dimension maximumLayoutSize(Container target) {
						return preferredLayoutSize(target);
					}

					public void invalidateLayout(Container target) {
					}

					public float getLayoutAlignmentY(Container target) {
						return 0;
					}

					public float getLayoutAlignmentX(Container target) {
						return 0;
					}

					public void addLayoutComponent(Component comp,
							Object constraints) {
					}
					
				};
				
				JPanel panel = new JPanel();
				panel.applyComponentOrientation(getFramework().getComponentOrientation());
				panel.setLayout(simpleLayout);
				panel.add(m_topLevelContainer);
				m_scrollPane = LightScrollPane.createScrollPane(getFramework(), panel);
				if (((Backend)getBackend()).isERPVersionBaanIV()){
					m_scrollPane.addMouseWheelListener(this);
				}		
				add(m_scrollPane, BorderLayout.CENTER);
			}
		}
		
		// The footer is only remembered when it is a FormFooterStatusBar, so company updates apply
		// to that type only.
		JPanel panel = createApplicationFooter();
		if (panel != null){
			add(panel, BorderLayout.SOUTH);
			if (panel instanceof FormFooterStatusBar) m_footer = (FormFooterStatusBar)panel;
		}
		
		// Skipped in customize mode and for the named session, so neither of them offers
		// customizing, the customized icon or silent messages.
		if (!m_customize && !"ttadv9593m000".equalsIgnoreCase(getFourGLSessionHandler().getSessionCode())){
			Session session = m_four4GLSessionHandler.getLastProcessedSessionData();
			setEnableCustomize(((Backend)getBackend()).supportsCUFI());   

			setShowCustomizedIcon(session != null && (session.customized()));
			//Only use the silent messages option on ERP versions Gemini and later
			setEnableSilentMessages(((Backend)getBackend()).isERPVersionGeminiOrLater());
		}

		// no customizing while already in customize mode
		if (m_customize) setEnableCustomize(false);
		
		JInternalFrame  iframe = getFormContainer().getInternalFrame();

		//Focus policy to suit Focus Master requirements.
		if (((Backend)getBackend()).isFocusMaster()){
			iframe.setFocusTraversalPolicy(new FocusMasterFocusTraversalPolicy());

			//TODO: Magic strings
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "focusDown");
			Action focusDown =  new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					m_four4GLSessionHandler.moveFocus("DOWN");
				}
			};	
			getActionMap().put("focusDown", focusDown);

			//TODO: Magic strings
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "focusUp");
			Action focusUp =  new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					m_four4GLSessionHandler.moveFocus("UP");
				}
			};	
			getActionMap().put("focusUp", focusUp);
		}
		else if (!isCompositeChild() && !isSatellite())
		{
			ERPLNFocusTraversalPolicy policy = new ERPLNFocusTraversalPolicy(this, getFramework().isAccessibility());

			iframe.setFocusTraversalPolicy(policy);
		}
		
		if (((Backend)getBackend()).isFocusMaster()){
			setFocusManager(new FocusManager(getFramework()), true);
		}
		else if (isSatellite()){
			/* A satellite shares the FocusManager of its parent form.
			 */
			setFocusManager(getParentForm().getFocusManager(), false);
		}
		else if (!isCompositeChild())
		{
			setFocusManager(new FocusManager(getFramework()), false);
		}
		
		//handle pending sessions only if not in customize mode
		if (!m_customize) m_startupSession.handlePendingSessionList();
		
		m_four4GLSessionHandler.initialize();

		// Tab numbers in the startup session are 1-based, so the first active tab, for example
		// number 3, becomes index 2. Index 0 is used when no tab is active or there is no startup
		// session.
		int tabId = 0;
		if (m_startupSession != null)
		{
			for (int i = 0; i < m_startupSession.getTabCount(); ++i)
			{
				if (m_startupSession.getTab(i).isActive())
				{
					tabId = m_startupSession.getTab(i).getNumber() - 1;
					break;
				}
			}
		}
		m_four4GLSessionHandler.updateTabSpecificCommands(tabId);
		
		// These bindings fire anywhere in the window. Satellites use different keystrokes and
		// action names (ctrl W, ctrl K and the SAT names), so their entries are kept apart from
		// those of the parent form.
		InputMap keyMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getActionMap(); 
		
		//TODO: Magic strings
		keyMap.put(KeyStroke.getKeyStroke(isSatellite() ? "ctrl W" : "ctrl T"), isSatellite() ? "showtextsSAT" : "showtexts");
		actionMap.put(isSatellite() ? "showtextsSAT" : "showtexts", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getFourGLSessionHandler().getDataSource().isTextManagementAllowed()) {
					if (hasMenu("TEXT")){
						popupCommands("TEXT", null);
					}
					else{
						getFourGLSessionHandler().onCommand("edit.text", new Integer(-1), null);
					}
				}
			}
		});
		
		// Common UI specific shortcut mapping 
		if (getFramework().getWebtop().inCommonUI()){
			
			//Control+O -> File Open (Filter)
			addSimpleCommandKeyMapping(keyMap, actionMap, "ctrl O", "file.open", m_datasource.getERPCommands().CMD_FILE_OPEN);
			
			//Ctrl+A -> Select All
			addSimpleCommandKeyMapping(keyMap, actionMap, "ctrl A", "selectAll", m_datasource.getERPCommands().CMD_EDIT_SELECTALL);
		}

		//Ctrl+P (Ctrl+K on a satellite) -> print
		keyMap.put(KeyStroke.getKeyStroke(isSatellite() ? "ctrl K" : "ctrl P"), isSatellite() ? "showprintsSAT" : "showprints");
		actionMap.put(isSatellite() ? "showprintsSAT" : "showprints", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (getFourGLSessionHandler().getDataSource().isPrintCommandAllowed()) {
					m_datasource.getERPCommands().CMD_FILE_PRINT.execute(null);
				}
			}
		});

		keyMap.put(KeyStroke.getKeyStroke("ctrl C"), "copytoClipboardByCtrlC");
		actionMap.put("copytoClipboardByCtrlC", new AbstractAction() {
			public void actionPerformed(ActionEvent e){
				if(m_startupSession.supportsNCRS())
				{
					m_datasource.getERPCommands().CMD_EDIT_COPY_TO_CLIPBOARD.execute(null);
				}
				else
				{
					getFourGLSessionHandler().onCopyToClipboardByCtrlC();
				}
			}
		});
		if (getFramework().getWebtop().inCommonUI() && !isSatellite()){
			keyMap.put(KeyStroke.getKeyStroke("ctrl Q"), "closeFormByCtrlQ");
			actionMap.put("closeFormByCtrlQ", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					onBeforeClose();
				}
			});
		}
		//Add appropriate key mappings for tab navigation.
		if (m_satelliteTabWidget != null)
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl TAB"), "nextMMTTab");
			actionMap.put("nextMMTTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					((XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel()).selectNextTab();
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl shift TAB"), "previousMMTTab");
			actionMap.put("previousMMTTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					((XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel()).selectPreviousTab();
				}
			});
		
		}
		else if (!isMMTForm())
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl TAB"), "nextTab");
			actionMap.put("nextTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (m_four4GLSessionHandler.hasTabs()) m_four4GLSessionHandler.nextTab();
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl shift TAB"), "previousTab");
			actionMap.put("previousTab", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (m_four4GLSessionHandler.hasTabs()) m_four4GLSessionHandler.previousTab();
				}
			});
		}
		//Add appropriate key mappings for navigation of the data of an MMT
		if (isMMTForm())
		{
			keyMap.put(KeyStroke.getKeyStroke("ctrl HOME"), "viewfirstsat");
			actionMap.put("viewfirstsat", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (isSatellite())
					{
						//Execute view.first
						Command viewCommand = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_FIRST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
					else
					{
						//Get the currently selected tab.
						XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
						XTab.TabPage page = m_satelliteTabWidget.getPageByOriginalIndex(model.getOriginalIndexOfSelectedPage());
						ERPForm form = (ERPForm)page.getForm();
						//Execute view.first
						Command viewCommand = form.getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_FIRST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl END"), "viewlastsat");
			actionMap.put("viewlastsat", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					if (isSatellite())
					{
						//Execute view.last
						Command viewCommand = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_LAST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
					else
					{
						//Get the currently selected tab.
						XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m_satelliteTabWidget.getModel();
						XTab.TabPage page = m_satelliteTabWidget.getPageByOriginalIndex(model.getOriginalIndexOfSelectedPage());
						ERPForm form = (ERPForm)page.getForm();
						//Execute view.last
						Command viewCommand = form.getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_LAST;
						if (viewCommand.isEnabled()) viewCommand.execute(null);
					}
				}
			});
		}
		
		
		//Add appropriate key mappings for navigation of the data on a Zoom Form
		if (isZoom()||isSatellite()||isCompositeChild())
		{
			// For an MMT form that is also a zoom, satellite or composite child, these puts
			// replace the ctrl HOME and ctrl END entries bound just above. The grid-based view
			// commands then win, so the order of these two blocks matters.
			keyMap.put(KeyStroke.getKeyStroke("ctrl HOME"), "zoomscrollhome");
			actionMap.put("zoomscrollhome", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.first");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("PAGE_UP"), "zoomscrollup");
			actionMap.put("zoomscrollup", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.previous");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("PAGE_DOWN"), "zoomscrolldown");
			actionMap.put("zoomscrolldown", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.next");
				}
			});
			
			keyMap.put(KeyStroke.getKeyStroke("ctrl END"), "zoomscrollend");
			actionMap.put("zoomscrollend", new AbstractAction() {
				public void actionPerformed(ActionEvent e){
					executeOnGrid("view.last");
				}
			});
		}
		
		//Add mapping for the F5 refresh
		if (!isMMTForm() || isMMTHeader())
		{
			keyMap.put(KeyStroke.getKeyStroke("F5"), "view.refresh");
			actionMap.put("view.refresh", new AbstractAction() {
				// The refresh command is looked up once, when the binding is created. Later
				// changes to the data source's command set are not seen by this action.
				private final Command com = getFourGLSessionHandler().getDataSource().getERPCommands().CMD_VIEW_REFRESH;
				public void actionPerformed(ActionEvent e){
					if (com.isEnabled())
						com.execute(null);
				}
			});
		}
	
		// The superclass is initialized only after the layout, focus manager and key bindings are
		// in place.
		super.initialize();
	}
	
	/**
	 * Add a key mapping with an instance of the command as the object for the execution.
	 * No checks are done to make sure the command should be executed.
	 */
	private void addSimpleCommandKeyMapping(InputMap keyMap, ActionMap actionMap, String keyStroke, String actionName, final Command command)
	{
		keyMap.put(KeyStroke.getKeyStroke(keyStroke), actionName);
		// The command is captured when the mapping is added and runs even if it is disabled.
		actionMap.put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent e){
				command.execute(null);
			}
		});
	}
	
	
}
