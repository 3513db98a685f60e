/*
 * Drives one ERP form's backend session from the client. User actions such as commands, field
 * edits, focus moves, tab switches, row marks, scrolling, filters and key presses become request
 * objects passed to handleRequest, and each reply Session is applied in handleSession to the data
 * source, grids, tabs, satellites, menus and focus. The last processed Session is the state both
 * directions share: its flags decide which requests may be sent and whether focus may move. Field,
 * focus and tab changes are recorded as pending when sent and finished after the reply, and
 * requests blocked by a modal question are parked and replayed later. Work moves between the
 * response-handling thread and the Swing event thread, so many steps run later and in queue order,
 * and satellite handlers register with their controller and forward tab changes to it.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.ActivateSatelliteCommand;
import com.calravio.erp.client.commands.AnswerCommand;
import com.calravio.erp.client.commands.DragCommand;
import com.calravio.erp.client.commands.ERPFormCommand;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;
import com.calravio.erp.client.commands.FormBrowseCommand;
import com.calravio.erp.client.commands.FormCopyToExcelCommand;
import com.calravio.erp.client.commands.FormEasyFilter;
import com.calravio.erp.client.commands.FormFieldChange;
import com.calravio.erp.client.commands.FormFieldFocus;
import com.calravio.erp.client.commands.FormFilter;
import com.calravio.erp.client.commands.FormFilterCommand;
import com.calravio.erp.client.commands.FormKeyPress;
import com.calravio.erp.client.commands.FormMarkOccur;
import com.calravio.erp.client.commands.FormNewOccurrence;
import com.calravio.erp.client.commands.FormOption;
import com.calravio.erp.client.commands.FormPrintState;
import com.calravio.erp.client.commands.FormResize;
import com.calravio.erp.client.commands.FormScroll;
import com.calravio.erp.client.commands.FormSingleRowCommand;
import com.calravio.erp.client.commands.FormSortHeader;
import com.calravio.erp.client.commands.FormSpecificCommand;
import com.calravio.erp.client.commands.FormTabChange;
import com.calravio.erp.client.commands.FormatConditionChangedCommand;
import com.calravio.erp.client.commands.SendToCommand;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.FormContainer;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.IDataSourceRowListener;
import com.calravio.webtop.client.IDragCommunicationHandler;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.ResponseHandleThread;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.CommandButton;
import com.calravio.webtop.client.widgets.FocusManager;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XTab;
import com.calravio.webtop.client.widgets.XWidget;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * Handles all communication from and to a session
 *
 */
public class FourGLSessionHandler 
	extends SessionHandler
	implements ProtocolConstants, XTab.TabChangeListener, IDataSourceActionListener, ClipboardOwner, IDragCommunicationHandler
{
	protected final ERPForm m_form;
	protected DataSource m_dataSource;
	private XTab.SingleSelectionModelExt m_tabSelectionModel;
	/**
	 * Active non-linked filter conditions keyed by field name, so each field holds at most one
	 * expression; addFilterExpressions2FilterConditions removes a field's old entry before adding
	 * a new one, and createWhereClause joins all entries with AND in the map's iteration order.
	 */
	private Map<String,FilterExpression> _filterConditions = new HashMap<String, FilterExpression>();
	/**
	 * Mirrors the insert flag of the most recent reply that reported an insert-mode change; while
	 * set, find and filter are disabled, focus moves are checked against the inserted tuples, and
	 * requestDefaultFocus targets the inserted tuple instead of the default component.
	 */
	private boolean _insertMode = false;
	/**
	 * Set when a reply reports an insert-mode change and cleared once focus has been scheduled
	 * onto the inserted tuple; while it stays set, file.new does not register a pending default
	 * focus in onCommand.
	 */
	private boolean _insertModeChanged = false;
	/**
	 * Tuple numbers of rows inserted during the current insert mode, 1-based and stored as
	 * strings; handleSession adds the highest new non-empty tuple of each reply, removes tuples
	 * reported empty, and clears the list whenever the mode changes.
	 */
	List<String> _insertedTuples = new ArrayList<String>();
	/**
	 * True until initialize() runs; while true, tab changes are neither vetoed nor sent,
	 * onActivate does not re-select the form, and handleSession sets the SORT and TEXT menu states
	 * from each reply.
	 */
	private boolean _init = true;
	/**
	 * Group-mode flags set by onGroupNew and onGroupDuplicate; onCommand clears both for every
	 * command before its group branches set one again, and endGroupNewOrGroupDuplicate reads them
	 * to decide whether leaving a field ends the group.
	 */
	private boolean _inGroupNew = false;
	private boolean _inGroupDuplicate = false; 
	private AbstractDatasource.Field _startingFieldGroupDuplicate = null;
	/**
	 * Whether plain focus moves are reported to the backend; needToSendFocusChange starts from
	 * this value and raises it for some field kinds. A focus-master backend sets it to true
	 * regardless of the constructor argument.
	 */
	private boolean _sendFocusChanges = false;
	private String m_companyNr = "";

	/**
	 * Kept only for dependent forms (modal, secondary, zoom, combined, satellite, text and
	 * composite child); for other forms the constructor clears it after use, so getParent returns
	 * null for them.
	 */
	protected FourGLSessionHandler m_parentSessionHandler;
	/**
	 * Created by the first satellite child that registers and null until then; several methods use
	 * that null to fall through to the composite-controller path instead.
	 */
	private Vector<FourGLSessionHandler> m_satelliteSessionHandlers;
	/**
	 * Reply whose flags gate further requests: it starts as the startup session and is replaced by
	 * each handled reply, and by a blank Session for this PID when a request goes out or a date
	 * field fails to convert.
	 */
	private Session m_lastProcessedSessionData;
	private boolean m_inSelectMode = false;
	/**
	 * Container ids whose row listeners were already initialized, so
	 * initializeTabPageAfterFirstTuplesForTabAreProcessed does its work at most once per page.
	 */
	private List<String> m_initializedTabPages = new ArrayList<String>();
	/**
	 * Selected indices saved by beforeTabChange, for the main tab and the satellite tab
	 * respectively, so handleSetFocusBack can re-select the previous page when the backend refuses
	 * the move; handleSession resets both to -1 after every reply.
	 */
	private int m_tabIndexBeforeTabChange = -1;
	private int m_satTabIndexBeforeTabChange = -1;
	/**
	 * Per-tab sessions indexed by the 0-based selected tab; when the array is non-null,
	 * onTabChange records this session id and handleSession stores the matching reply in the
	 * selected slot.
	 */
	protected Session[] m_sessions;
	protected String m_waitingForTuplesForSessionWithID = null;
	/**
	 * Session id whose next reply with tuples triggers requestDefaultFocus;
	 * m_defaultFocusEvenOnSameForm makes that happen even when focus already sits inside this
	 * form.
	 */
	private String m_pendingRequestDefaultFocus = null;
	private boolean m_defaultFocusEvenOnSameForm = false;
	/**
	 * m_adjustrows starts as the backend's number-of-tuples support and is cleared after the first
	 * reply with tuples calls adjustrows; m_adjustrowsBackend holds a tuple count deferred during
	 * new mode, which handleSession resends once new mode has ended.
	 */
	private boolean m_adjustrows = false;
	private int m_adjustrowsBackend = 0;
	/**
	 * Set when a field change or a linked easy filter is sent; while set, handleSession skips the
	 * tab page initialization that a tuple reply without tab data would otherwise trigger, and
	 * clears it afterwards.
	 */
	private boolean m_fieldChangeInProgress = false;
	/**
	 * True from onRowSelect until its follow-up runnable runs or the request is parked behind a
	 * modal question.
	 */
	private boolean m_pendingMarkOccur = false;
	/**
	 * Request and follow-up parked while a modal question is open; handleSession replays them
	 * after the next reply, or drops both if that reply forbids moving focus.
	 */
	private ERPHandlerFormCommand m_pendingRequest = null;
  	private Runnable m_pendingRequestAfter = null;
  	
	/**
	 * Snapshot of a sent field or focus change, read after the reply by afterFieldChange and
	 * afterFocusChange to reset the target or step focus onward. m_pendingTo records whether the
	 * request asked the backend to hold the target, m_MMTSwitch whether a target session id was
	 * given.
	 */
	private static class PendingFocusRequest
	{
		private PendingFocusRequest(AbstractDatasource.Field a_lostFocusField, AbstractDatasource.Field a_gotFocusField, int a_tabbing, boolean a_pendingTo, boolean a_MMTSwitch)
		{
			m_lostFocusField = a_lostFocusField;
			m_gotFocusField = a_gotFocusField;
			m_tabbing = a_tabbing;
			m_pendingTo = a_pendingTo;
			m_MMTSwitch = a_MMTSwitch;
		}		
		private AbstractDatasource.Field m_lostFocusField;
		private AbstractDatasource.Field m_gotFocusField;
		private int m_tabbing;
		private boolean m_pendingTo;
		private boolean m_MMTSwitch;
	}
	/**
	 * Set by onFieldChangeImpl and onFocusChangeImpl when their request is sent and completed by a
	 * runnable queued in handleSession; handleSetFocus drops both and handleTabs drops the field
	 * change, since the reply then decides focus itself.
	 */
	private PendingFocusRequest m_pendingFieldChange;
	private PendingFocusRequest m_pendingFocusChange;

	/**
	 * User tab switch held in the focus manager's object2 slot until the backend accepts it;
	 * handlePendingTabChange applies it when the last request targets the same page and resends it
	 * otherwise. m_pending blocks a second resend until handleRequestImpl clears it after the
	 * exchange.
	 */
	private class PendingTabChange
	{
		private PendingTabChange(XTab a_xtab, int a_index, boolean a_mmt, FourGLSessionHandler a_handler)
		{
			m_xtab = a_xtab;
			m_index = a_index;
			m_mmt = a_mmt;
			m_handler = a_handler;
		}
		/**
		 * Applies the accepted selection without re-entering beforeTabChange, then takes the
		 * component following the tab widget in the frame's traversal order; when it lies under
		 * the tab widget, only it may receive focus, and focus is requested after the current
		 * event.
		 */
		private void changeTab()
		{
        	((XTab.SingleSelectionModelExt)m_xtab.getModel()).setSelectedIndexWithoutCallingBeforeTabChangeFirst(m_index);
        	Component componentToGainFocus = null;
        	if (m_form != null && m_form.getFormContainer() != null)
        	{
        		JInternalFrame iframe = m_form.getFormContainer().getInternalFrame();
	        	if (iframe.getFocusTraversalPolicy() != null)
	        	{
	        		Component comp = iframe.getFocusTraversalPolicy().getComponentAfter(iframe, m_xtab);
	        		if (comp != null)
	        		{
	        			// Check if the component is inside the tabpage just selected.
	        			// Otherwise the focusmanager would ignore all events except those of a component
	        			// that never receives one, so everything would be ignored.
	        			boolean compIsInTabPage = false;
	        			for (Container parent = comp.getParent(); parent != null && !compIsInTabPage; parent = parent.getParent())
	        			{
	        				if (parent == m_xtab)
	        				{
	        					compIsInTabPage = true;
	        				}
	        			}
	        			if (compIsInTabPage)
	        			{
	        				componentToGainFocus = comp;
    						m_form.getFocusManager().ignoreAllFocusEventsExcept(comp);
	        			}
	        		}
	        	}
        	}
        	if (componentToGainFocus != null)
        	{
        		final Component comp = componentToGainFocus;
        		Runnable r = new Runnable()
        		{
        			@Override
					public void run()
        			{
        				comp.requestFocusInWindow();
        			}
        		};
        		// Focus is requested after the current event finishes, so the newly selected page
        		// is in place when the component asks for it.
        		SwingUtilities.invokeLater(r);        			
        	}
        	else
        	{
        		// With no component to focus, focus events are released here, since
        		// beforeTabChange left the focus manager ignoring them.
        		m_form.getFocusManager().dontIgnoreAllFocusEvents();
        	}
		}
		private XTab m_xtab;
		private int m_index;
		private boolean m_mmt;
		private FourGLSessionHandler m_handler;
		private boolean m_pending = false;
	}

	/** Creates a new handler for the given form
	 *	@param a_form the form handled by this handler
	 *	@param a_code the session code
	 *	@param a_pid the process ID of the session
	 *	@param a_sendFocusChanges whether focus changes are sent to the backend
	 */
	public FourGLSessionHandler(
		ERPForm a_form,
		String a_code,
		String a_pid,
		boolean a_sendFocusChanges)
	{
		// The PID passed to the base class identifies the backend session that every request built
		// by this handler addresses.
		super(a_form.getFramework(), ((Backend)a_form.getBackend()).getSessionManager(), a_pid);

		m_form = a_form;
		m_sessionCode = a_code;

		// Until the first reply, the startup session acts as the last processed session, so its
		// flags gate early requests and its parent id is used to locate the parent handler.
		m_lastProcessedSessionData = m_form.getStartupSession();

		if (m_form.isModal()
			|| m_form.isSecondary()
			|| m_form.isZoom()
            || m_form.isCombinedBaanIV()
			|| m_form.isSatellite()
			|| isTextForm()
			|| m_form.isCompositeChild())
		{
			m_parentSessionHandler = ((Backend)m_form.getBackend()).getERPApplication(m_lastProcessedSessionData.getParentID());

			// Satellite forms add themselves to the parent's satellite list, which
			// hasSomethingModalActive, getFormInInsertMode and hasPendingRequestDefaultFocus walk.
			if (m_form.isSatellite()
					&& m_parentSessionHandler != null)
			{
				if (m_parentSessionHandler.m_satelliteSessionHandlers == null)
				{
					m_parentSessionHandler.m_satelliteSessionHandlers = new Vector<FourGLSessionHandler>();
				}
				m_parentSessionHandler.m_satelliteSessionHandlers.add(this);
			}
		}
		else
		{
			// Independent forms use the parent only to inherit its original backend and, under a
			// modal parent, to be shown modal and stacked above it; the reference is then dropped.
			m_parentSessionHandler = ((Backend)m_form.getBackend()).getERPApplication(m_lastProcessedSessionData.getParentID());
			
			if (m_parentSessionHandler != null
				&& m_parentSessionHandler.m_form != null)
			{
				a_form.setOriginalBackend(m_parentSessionHandler.m_form.getOriginalBackend());
				
				// A form started from a modal form is shown modal and stacked above it
				if (m_parentSessionHandler.m_form.isModal())
				{
					m_form.getStartupSession().convertState("MODAL");
					m_form.getStartupSession().setShowStacked(true);
					m_form.setFormBelowThisForm(m_parentSessionHandler.m_form);
				}
			}
			m_parentSessionHandler = null;
		}
	
		// the focus master always sends focus changes
		if (_backend.isFocusMaster())
		{
			_sendFocusChanges = true;
		}
		else
		{
			_sendFocusChanges = a_sendFocusChanges;
		}
		m_adjustrows = _backend.supportsNumberOfTuples();	
	}

    /**
     * Veto hook run before a tab selection changes. Returning true lets the selection proceed:
     * during start-up, for programmatic changes, in customize mode, or when no field change needs
     * flushing. Returning false keeps the old page until the backend has answered; the change then
     * waits in the focus manager and handlePendingTabChange applies it.
     */
    public boolean beforeTabChange(final XTab xtab, SingleSelectionModel m, int newIndex)
	{
		if (_init)
			return true;
		if(!xtab.lastTabChangeCausedByUser())
      		return true;

		// Both saved indices are cleared and only the one for the widget being changed is filled,
		// so handleSetFocusBack restores just that widget.
		m_tabIndexBeforeTabChange = -1;
		m_satTabIndexBeforeTabChange = -1;
		boolean mmt = false;
		if (m instanceof XTab.SingleSelectionModelExt)
		{
			XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)m;
			if (!StringUtil.isEmpty(model.getType())
				&& SessionMode.valueOf(model.getType()).equals(SessionMode.MMT_FORM))
			{
				m_satTabIndexBeforeTabChange = model.getSelectedIndex();
		    	mmt = true;
			}
			else
				m_tabIndexBeforeTabChange = model.getSelectedIndex();
		}
		// The pending change carries the new 0-based index; the mmt flag selects original-index
		// mapping when it is later turned into a request number.
		PendingTabChange tabChange = new PendingTabChange(xtab, newIndex, mmt, this);
		
	    FocusManager fm = m_form.getFocusManager();
		if (!m_form.isInCustomizeMode())
		{
			// When the backend owns focus, or no widget on this tab's form has focus, no field
			// change needs flushing: the change is recorded, focus events are muted and the
			// selection proceeds at once.
			if (_backend.isFocusMaster()
				|| ( fm.getCurrentXWidget() == null && fm.getCurrentForm() == fm.getForm(xtab) ))
			{
				fm.setObject2(tabChange);
				fm.ignoreAllFocusEvents();
				return true;
			}
			Tracer.getInstance().trace(
				"Tab change, current widget: " + FocusManager.getInfo(fm.getCurrentXWidget()));
			// Otherwise the current field's focus loss is simulated so its change reaches the
			// backend first, focus is parked on the tab widget, and the selection is vetoed until
			// the reply is handled.
			fm.simulateFocusLostOnCurrentFocussedField(xtab);
			fm.setObject2(tabChange);
			xtab.requestFocusInWindow();
			fm.ignoreAllFocusEventsExcept(xtab);
			return false;
		}
		else
		{
			return true;
		}
    }
    
    public void afterTabChange(XTab xtab, int previousIndex, int newIndex)
    {
    	// The page being left is deselected before the new one is selected.
    	changeFormSelection(xtab, previousIndex, false);
    	changeFormSelection(xtab, newIndex, true);
    }
    
    /**
     * Indices outside the tab range, such as -1 when nothing was selected, and pages without a
     * form are ignored.
     */
    private void changeFormSelection(XTab xtab, int index, boolean select)
    {
    	if (0 <= index && index < xtab.getTabCount())
    	{
	    	Component component = xtab.getComponentAt(index);
	    	if (component instanceof XTab.TabPage)
	    	{
	    		XTab.TabPage tab = (XTab.TabPage) component;
	    		AbstractFormWidget form = tab.getForm();
	    		if (form != null)
	    		{
	    			if (select)
	    			{
	    				form.onSelect(false);
	    			}
	    			else
	    			{
	    				form.onDeselect();
	    			}
	    		}
	    	}
    	}
    }
    
	/**
	 *	Implementation of ChangeListener.stateChanged.
	 *	Calls onTabChange
	 *	@param e
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Converts the model's 0-based selection into the 1-based page number the backend uses.
		// Satellite tab widgets report the original page index, so hidden or reordered pages do
		// not shift the numbers: original index 1 becomes satellite page 2.
		if (e.getSource() instanceof XTab.SingleSelectionModelExt)
		{
			XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)e.getSource();
			if (!StringUtil.isEmpty(model.getType())
				&& SessionMode.valueOf(model.getType()).equals(SessionMode.MMT_FORM))
			{
				int tabIndex = model.getOriginalIndexOfSelectedPage();
				onTabChange(tabIndex + 1, true);
			}
			else
			{
				int tabIndex = model.getSelectedIndex();
				onTabChange(tabIndex + 1, false);
			}
		}
	}

	public boolean handleRequestImpl(ERPHandlerFormCommand aFormRequest)
	{
		// The base class sends the request and reports whether reply sessions came back.
		boolean hasSessions = super.handleRequestImpl(aFormRequest);
		// If nothing to do remove the pending change and simulate a change request to the backend
		if (m_form.getFocusManager() != null)
		{
			// Clearing m_pending lets handlePendingTabChange resend the tab change once more after
			// this exchange.
			if (m_form.getFocusManager().getObject2() instanceof PendingTabChange)
			{
				PendingTabChange tabChange = (PendingTabChange)m_form.getFocusManager().getObject2();
				tabChange.m_pending = false;
			}
			// With no reply sessions, an empty session is handled anyway so a waiting field, focus
			// or tab change still runs its completion steps in handleSession.
			if (!hasSessions
				&& (m_pendingFieldChange != null || m_pendingFocusChange != null || m_form.getFocusManager().getObject2() instanceof PendingTabChange))
			{
				handleSession(new Session(getFramework(), null, m_PID, null, null, null));				
			}
		}
		return hasSessions;
	}

	
	/**
	 * Checks made while this request is in flight read a blank session for this PID instead of the
	 * flags of the previous reply.
	 */
	protected void onRequestSent()
	{
		m_lastProcessedSessionData = new Session(getFramework(), null, m_PID, null, null, null);
	}
	
	/**
	 * Moves the focus in the given direction, sending a pending field change first.
	 * @param a_direction
	 */
	public void moveFocus(String a_direction)
	{
		// UP and DOWN do nothing while a grid row header holds permanent focus.
		if (a_direction.equals("DOWN")
			|| a_direction.equals("UP"))
		{
			Component currFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

			if (currFocus instanceof XGrid.RowHeader)
			{
				return;
			}
		}
		AbstractDatasource.Field currentField = m_form.getFocusManager().getCurrentFocusField();
		// Filter fields do not reach the backend here: a dirty one is applied as an easy filter,
		// then focus moves locally to the previous or next focusable component in the same grid,
		// with any direction other than PREV moving forward.
		if (currentField != null && currentField.isFilterField())
		{
			if (currentField.isDirty())
			{
				onEasyFilter(currentField);
			}
			XWidget easyFilterWidget = currentField.getFirstFocusableListenerOfTypeXWidget();
			if( easyFilterWidget != null)	// Should always be a filter widget
			{
				XGrid grid = XGrid.getContainingXGrid(easyFilterWidget);
				if ("PREV".equals(a_direction))
				{
					Component prev;
					for (prev = grid.  getPreviousComponent(easyFilterWidget.getMainComponent());
						prev != null && !prev.isFocusable();
						prev = grid.getPreviousComponent(prev))
					{
					}
					if (prev != null)
						prev.requestFocusInWindow();
				}
				else
				{
					Component next;
					for (next = grid.getNextComponent(easyFilterWidget.getMainComponent());
						next != null && !next.isFocusable();
						next = grid.getNextComponent(next))
					{
					}
					if (next != null)
						next.requestFocusInWindow();
				}
			}
			return;
		}
		if (currentField != null && currentField.isDirty())
		{
			// A date that cannot be converted to backend format shows the expected pattern and
			// leaves focus where it is, without sending anything.
			if (((DataSource.Field)currentField).isDate()
            	&& !((DataSource.Field)currentField).toBackendFormat())
			{
				ModalDialog.showError(getFramework(), getFramework().getResource("XEdit.DATE.parseerror") + " " + DataSource.getDateFormat(getFramework()).toPattern());
				return;
			}

			// The row is sent 1-based; the field is marked clean before sending so a later focus
			// loss does not send the same change again.
			FormFieldChange req =
				new FormFieldChange(
					m_PID,
					currentField.getName(),
					currentField.getValue2Send2Backend(),
					String.valueOf(currentField.getRow() + 1),
					((DataSource.Field)currentField).isDate(),
					false);
			req.setDirection(a_direction);
			currentField.markAsNotDirty();

			handleRequest(req);
		}
		else
		{
			// A clean field only asks the backend to move focus in the given direction.
			FormFieldFocus req =
				new FormFieldFocus(
					m_PID);
			req.setDirection(a_direction);
			handleRequest(req);
		}
	}
	
	// Tabs
	public void setTabSelectionModel(SingleSelectionModel model)
	{
		// The cast requires the extended model; nextTab, getSelectedTab, getNumberOfTabs and
		// previousTab all assume this has been set, since they dereference the model without a
		// check.
		m_tabSelectionModel = (XTab.SingleSelectionModelExt) model;
	}
	
	public boolean hasTabs()
	{
		return (m_tabSelectionModel != null);
	}
	
	public XTab getXTab()
	{
		if (hasTabs())
			return m_tabSelectionModel.getXTab();
		else
			return null;
	}
	
	public int nextTab()
	{
		m_tabSelectionModel.selectNextTab();
		return m_tabSelectionModel.getSelectedIndex();
	}
	
	public int getSelectedTab()
	{
		return m_tabSelectionModel.getSelectedIndex();
	}
	
	public int getNumberOfTabs()
	{
		return m_tabSelectionModel.getXTab().getTabCount();
	}
	
	public int previousTab()
	{
		m_tabSelectionModel.selectPreviousTab();
		return m_tabSelectionModel.getSelectedIndex();
	}

	/**
	 * Takes a 1-based tuple number; the list holds strings, so the number is converted before the
	 * lookup.
	 */
	private boolean isInsertedTuple(int a_tupleNumber)
	{
		return _insertedTuples.contains(String.valueOf(a_tupleNumber));
	}
	
	public DataSource getDataSource()
	{
		return m_dataSource;
	}
	
	protected String getCommandOnClose()
	{
		return null;
	}

	/**
	 * @return the parent's session ID
	 */
	public String getParentSessionID()
	{
		return _parentSessionID;
	}
	
	public void setDataSource(DataSource aDataSource)
	{
		m_dataSource = aDataSource;
		m_dataSource.setDataSourceActionListener(this);
	}

	/**
	 * Ignored while a request is running, and before initialize() the form is not re-selected; a
	 * form inside a tab page selects that page instead of itself.
	 */
	public void onActivate()
	{
		if (m_isRunning)
		{
			return;
		}
		
		if (!_init)
		{
			if( m_form.getTabPage() != null)
			{
				m_form.getTabPage().select();
			}
			else
			{
				m_form.select();
			}
		}
	}

	/**
	 * Marks the end of start-up: from here on tab changes are vetoed and sent, and the data source
	 * enables its commands for the session.
	 */
	public void initialize()
	{
		_init = false;
		getDataSource().enableCommandsOnSessionInit();
	}
	
	/**
	 *	The first view of the form is complete. Notify all datasourcerowlisteners
	 *	so they can run initialisation code that requires form to be visible.
	 */
	public void initializeTabPageAfterFirstTuplesForTabAreProcessed(String aPage)
	{
		if (m_initializedTabPages.contains(aPage))
		{
			return;
		}
		
		m_initializedTabPages.add(aPage);
		
		if( isSatellite()) // select the satellite tab of this session
		{
			XTab satTab = ((ERPForm)m_form.getParentForm()).getSatelliteTabWidget();
			XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)satTab.getModel();
			int selectedSatelliteTab = model.getOriginalIndexOfSelectedPage();
			int satID = Integer.parseInt(m_form.getStartupSession().getSatelliteID());
			if( selectedSatelliteTab != satID-1)
			{
				// The parent's change listener is detached while the satellite page is selected,
				// so the selection does not send an ActivateSatelliteCommand; satellite id 3, for
				// example, selects original index 2.
				model.removeChangeListener(getParent());
				model.setSelectedPageByOriginalIndex(satID-1);
				model.addChangeListener(getParent());
			}
		}
		
		m_dataSource.initializeDataSourceRowListener(aPage); 
	}
	
	/**
	 *	@param aFieldName
	 *  removes appendix '-'  example: mccc-2 = mccc  or  prno.name-1 = prno.name
	 *  removes appendix '.segment'  example: post.segment.1 = post
	 *  removes appendix '.time' example: rqpn.eadt.time = rqpn.eadt
	 *  removes appendix '.date' example: rqpn.eadt.date = rqpn.eadt
	 */
	public String translate(String aFieldName)
	{
		String fieldName = aFieldName;
		// Suffixes are stripped in a fixed order: numbered, then segment, then one of .time or
		// .date. For example post.segment.1-2 loses -2 and then .segment.1, giving post.
		if (isNumberedField(fieldName))
		{
			int numberindex = fieldName.lastIndexOf("-");
			fieldName = fieldName.substring(0, numberindex);
		}
		
		if (isSegmentedField(fieldName))
		{
			int numberindex = fieldName.lastIndexOf(".segment.");
			fieldName = fieldName.substring(0, numberindex);
		}
			
		if (fieldName.endsWith(".time"))
		{
			int index = fieldName.lastIndexOf(".time");
			fieldName = fieldName.substring(0, index);
		}
		else if (fieldName.endsWith(".date"))
		{
			int index = fieldName.lastIndexOf(".date");
			fieldName = fieldName.substring(0, index);
		}

		return fieldName;
	}

	/**
	 * Counts as numbered when a dash appears after the first character and the text after the last
	 * dash is accepted by Integer.decode, which also takes signs and hex forms such as 0x10;
	 * mccc-2 qualifies, mccc- does not.
	 */
	public boolean isNumberedField(String a_fieldName)
	{
		int numberindex = a_fieldName.lastIndexOf("-");
		if (numberindex > 0) {
			String number = a_fieldName.substring(numberindex + 1);
			try {
				Integer.decode(number.trim());
				return true;
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}

	public boolean isSegmentedField(String a_fieldName)
	{
		int numberindex = a_fieldName.lastIndexOf(".segment.");
		if (numberindex > 0) {
			// Nine is the length of .segment., so post.segment.12 yields the text 12 for the
			// number check.
			String number = a_fieldName.substring(numberindex + 9);
			try {
				Integer.decode(number.trim());
				return true;
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}

	/**
	 * Builds the where clause from the non-linked filter conditions: each field name is
	 * translated, string values are folded to the column's case, number, enum and date values go
	 * unquoted, and every condition is followed by AND, whose trailing five characters are cut at
	 * the end. An empty map gives an empty string.
	 */
	private String createWhereClause()
	{
		if (_filterConditions.size() == 0)
			return "";
		String where = "";

		// &lt; and &gt; and &quot; needed because other wise an uneccesary message is sent to the backend, which will not understand this DTD
		for (FilterExpression expression : _filterConditions.values())
		{
			String fieldName = expression.getField();
			String exprOp = expression.getOperand();
			String exprValue = expression.getValue();

			// The column is looked up with the untranslated name; a missing column is treated as a
			// string with no case setting.
			AbstractDatasource.DataColumn column = getDataSource().getColumn(fieldName);

			fieldName = translate(fieldName);		
			
			String fieldType = (column == null ? "string" : column.getType());
			String fieldCase = (column == null ? "" : column.getCase());
			if (fieldType.equals("string") || fieldType.equals("string_mb"))
			{
				if( fieldCase != null && fieldCase.equals("upper"))
				   exprValue = exprValue.toUpperCase();
				else if( fieldCase != null && fieldCase.equals("lower"))
				   exprValue = exprValue.toLowerCase();
			}

			String preAndPostFix = "'";

			if (fieldType.equals("number") 
				|| fieldType.equals("enum") 
				|| fieldType.equals("date")) {
				preAndPostFix = "";
			}
			if (exprOp.equals("<")) {
				exprOp = "&lt;";
			} else if (exprOp.equals(">")) {
				exprOp = "&gt;";
			} else if (exprOp.equals("<>")) {
				exprOp = "&lt;&gt;";
			} else if (exprOp.equals(">=")) {
				exprOp = "&gt;=";
			} else if (exprOp.equals("<=")) {
				exprOp = "&lt;=";
			}
			// This test runs after escaping, so it only matches "="; "<>" has already become
			// "&lt;&gt;" and is never turned into "not like" here.
			if ((exprOp.equals("=") || exprOp.equals("<>")) && (fieldType.equals("string") || fieldType.equals("string_mb")))
			{
				// For string equality the value becomes a pattern: when the case test passes, each
				// character other than . * ? and & is widened into a two-case class, so ab becomes
				// [Aa][Bb], and a non-empty value is prefixed with a space and a star.
				String dontConvert = ".*?&";
				exprOp = (exprOp.equals("=") ? "like" : "not like");
				if(fieldCase == "")
				{
					String temp = "";
					int i, length = exprValue.length();
					for(i = 0; i < length; i++ )
					{
					   String oneChar = exprValue.substring(i,i+1);
				   	   if (dontConvert.indexOf(oneChar) == -1)
				   	   {
				   	   	  temp += "["+oneChar.toUpperCase()+oneChar.toLowerCase()+"]";
				   	   }
				   	   else
				   	   {
				   	   	  temp += oneChar;
				   	   }
				
					}
					exprValue = temp;
				}
				exprValue = exprValue.equals("") ? exprValue : " *" + exprValue;
			}

			// Escaping & happens after pattern building; & was kept out of the character classes
			// so the entity stays intact.
			exprValue = StringUtil.replace(exprValue, "&", "&amp;");

			if (exprOp.equals("like") || exprOp.equals("not like"))
			{
				// A like pattern gets .* appended unless it already ends in a star and is then
				// double-quoted, so ab ends up as the quoted pattern  *[Aa][Bb].* after like.
				// Other operators use the quote chosen by type, giving for example qty &gt;= 5.
				exprValue = ((exprValue.lastIndexOf("*") != exprValue.length()-1) && !exprValue.equals("") ? exprValue + ".*" : exprValue);
				where = where + fieldName + " " + exprOp + " \"" + exprValue + "\" AND " ;
			}
			else
			{
				where = where + fieldName + " " + exprOp + " " + preAndPostFix + exprValue + preAndPostFix + " AND " ;
			}
		}

		where = where.substring(0, where.length()-5);

		return where;
	}

	/**
	 * Reports that a filtering command was toggled; nothing is changed locally.
	 */
	public void saveFilteringCommandChange(String commandId, boolean isSelected)
	{
		FormFilterCommand req =	new FormFilterCommand(m_PID, commandId, isSelected);
		handleRequest(req);
	}

	private void setMaxFormTabs(int aMaxFormTabs)
	{
		if (m_tabSelectionModel != null)
		{
			m_tabSelectionModel.setMaximumTabPages(aMaxFormTabs);
		}
	}

	/**
	 * A handler without a PID never reached the backend, so the form closes locally; otherwise
	 * closing goes through the backend as file.close, or file.save_and_close for forms that cannot
	 * send file.close, with -1 meaning no row.
	 */
	public void onClose()
	{	
		if (getPID()==null)
		{
			close();
		}
		else
		{
			if (m_form != null && !m_form.canSendFileClose())
			{
				onCommand("file.save_and_close", new Integer(-1), null);
			}
			else
			{
				onCommand("file.close",new Integer(-1), null);
			}
		}
	}

    /**
     * @return true if something is active, false if not
     */
	private boolean hasSomethingModalActiveSingle()
	{
		// Reads the last reply: pending input, a menu, a file copy or file action, an application
		// start, a request action, or a modal child window count as modal activity.
		if (	  m_lastProcessedSessionData.hasInput()
    			|| m_lastProcessedSessionData.hasMenu()
	    		|| hasModalChild()
	    		|| m_lastProcessedSessionData.hasFileCopy()
	    		|| m_lastProcessedSessionData.hasFileAction()
	    		|| m_lastProcessedSessionData.hasAppStart()
	    		|| m_lastProcessedSessionData.hasRequestAction())
		{
			return true;
		}
		return false;
	}
	/**
	 * @return true if something at this session, any satellite or composite child is active, false if not
	 */
	public boolean hasSomethingModalActive()
	{
		if (hasSomethingModalActiveSingle())
		{
			return true;
		}
		// Extends the check to a satellite's controller (its own reply only), to every satellite
		// recursively, or, for a composite child in a handler without a satellite list, to every
		// sibling child of the controller.
		if (m_parentSessionHandler != null
			&& isSatellite()
			&& m_parentSessionHandler.hasSomethingModalActiveSingle())
		{
			return true;
		}
		if (m_satelliteSessionHandlers != null)
		{
			for (FourGLSessionHandler handler : m_satelliteSessionHandlers)
			{
				if (handler.hasSomethingModalActive())
				{
					return true;
				}
			}
		}
		else if (m_form.isCompositeChild())
		{
			Enumeration<CPSInfo> children = ((CPSController)m_parentSessionHandler.m_form).getCPSChildren();
			while (children.hasMoreElements())
			{
				CPSInfo child = children.nextElement();
				ERPForm childForm = child.getForm();
				if (childForm != null
					&& childForm.m_four4GLSessionHandler != null
					&& childForm.m_four4GLSessionHandler.hasSomethingModalActiveSingle())
				{
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * tells whether or not a session can execute a request at that moment
	 *
	 * @param aFormRequest the formcommand which is being checked for executionabilityity
	 * @return if aFormRequest can be sent in the state of the last processed session
	 */
	public boolean handleFormCommand(ERPHandlerFormCommand aFormRequest)
	{
		// Before any reply exists every request may be sent.
		if (m_lastProcessedSessionData == null)
			return true;

		// While the backend waits for input or a menu choice only FormOption passes; while a file
		// copy, file action, application start or request action is open only AnswerCommand
		// passes; otherwise anything passes.
		if (m_lastProcessedSessionData.hasInput())
		{
			return aFormRequest instanceof FormOption;
		}
		if (m_lastProcessedSessionData.hasMenu())
		{
			return aFormRequest instanceof FormOption;
		}
		if (m_lastProcessedSessionData.hasFileCopy())
		{
			return aFormRequest instanceof AnswerCommand;
		}
		if (m_lastProcessedSessionData.hasFileAction())
		{
			return aFormRequest instanceof AnswerCommand;
		}
		if (m_lastProcessedSessionData.hasAppStart())
		{
			return aFormRequest instanceof AnswerCommand;
		}
		if (m_lastProcessedSessionData.hasRequestAction())
		{
			return aFormRequest instanceof AnswerCommand;
		}
		return true;
	}
	
	/**
	 * Registered satellites are notified; without them, a composite controller notifies each child
	 * that has a form.
	 */
	public void notifyCloseListenersForInternalForms()
	{
		if (m_satelliteSessionHandlers != null)
		{
			for (FourGLSessionHandler handler : m_satelliteSessionHandlers)
			{
				handler.m_form.notifyCloseListeners();
			}
		}
		else if (m_form.isCompositeController())
		{
			Enumeration<CPSInfo> children = ((CPSController)m_form).getCPSChildren();
			while (children.hasMoreElements())
			{
				CPSInfo child = children.nextElement();
				ERPForm childForm = child.getForm();
				if (childForm != null)
				{
					childForm.notifyCloseListeners();
				}
			}
		}
	}

	/**
	 * Sends a request only after pending events settle and no modal question is open. The runnable
	 * passes through the event queue four times, then hops to the response thread and back to the
	 * event thread; if a modal is open there, request and follow-up are parked for handleSession
	 * to replay, otherwise both run on the response thread. A null request still runs the
	 * follow-up.
	 */
	public void handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(final ERPHandlerFormCommand a_request, final Runnable a_after)
	{
		final int[] count = new int[1];
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// Counts passes through the event queue: the first three re-post this runnable, so
				// events already queued, including any that open a dialog, are processed first.
				count[0]++;
				if (count[0] > 3)
    			{
    				Runnable r = new Runnable()
    				{
    					@Override
						public void run()
    					{
    						count[0]++;
    						// The inner runnable shares the counter, so it only re-posts itself
    						// when the response thread ran it outside the event thread.
    						if (SwingUtilities.isEventDispatchThread()
    							&& count[0] > 3)
    						{
			    				if (hasSomethingModalActive())
			    				{
			    					Tracer.getInstance().trace("Pending request because a modal question is still open.");
			    					m_pendingRequest = a_request;
			    					m_pendingRequestAfter = a_after;
			    					// The parked follow-up would normally clear this flag, but it
			    					// runs only on replay, so the flag is cleared now.
			    					m_pendingMarkOccur = false;
			    				}
			    				else
			    				{
			    					Runnable r2 = new Runnable()
			    					{
			    						@Override
										public void run()
			    						{
						    				if (a_request != null)
						    				{
						    					handleRequest(a_request);
						    				}
						    				if (a_after != null)
						    				{
						    					a_after.run();
						    				}
			    						}
			    					};
			    					// Sending goes back to the response thread, followed by the
			    					// caller's follow-up.
			    					getFramework().getCommLib().getResponseHandleThread().addRunnable(r2);
			    				}
    						}
    						else
    						{
	    	    				SwingUtilities.invokeLater(this);
    						}
    					}
    				};
	    			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
    			}
    			else
    			{
    				SwingUtilities.invokeLater(this);
    			}
			}
		}; 
		SwingUtilities.invokeLater(r);
	}

	public boolean hasPendingMarkOccur()
	{
		return m_pendingMarkOccur;
	}
	

	/**
	 * Called, for example, when a row in the grid is selected
	 * @param aRowNumbers the selected rows, 1 = 1st row in grid
	 */
	public void onRowSelect(Vector aRowNumbers, boolean a_shiftKey, boolean a_ctrlKey)
	{
		// Stays true until the follow-up runs, so hasPendingMarkOccur reports a mark still in
		// progress.
		m_pendingMarkOccur = true;
		FocusManager fm = m_form.getFocusManager();
		// A dirty field is flushed first so its change reaches the backend before the row mark.
		if (fm.getCurrentFocusField() != null
			&& fm.getCurrentFocusField().isDirty())
		{
			fm.simulateFocusLostOnCurrentFocussedField();
		}
    	final FormMarkOccur request = new FormMarkOccur(m_PID, a_shiftKey, a_ctrlKey);
    	int size = aRowNumbers.size();
    	for (int i = 0; i < size; i++)
    	{
			request.addRow(((Integer)aRowNumbers.elementAt(i)).toString());
    	}
    	// After the reply, leaving select mode returns focus to the form's default component.
    	final Runnable after = new Runnable()
    	{
			@Override
			public void run()
			{
    			if (m_lastProcessedSessionData.isSelectModeChanged()
    				&& !m_lastProcessedSessionData.isInSelectMode())
    			{
					requestDefaultFocus();
    			}
    			m_pendingMarkOccur = false;
			}
    	};	
    	handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(request, after);
	}
	

	/**
	 * Focus events stay muted until the reply, and default focus is requested for the session id
	 * of the last reply even if focus is already inside this form.
	 */
	public void fireNewOccurrence()
	{
		FormNewOccurrence request = new FormNewOccurrence(m_PID);

		m_form.getFocusManager().ignoreAllFocusEvents();
		m_pendingRequestDefaultFocus = m_lastProcessedSessionData.getID();
		m_defaultFocusEvenOnSameForm = true;
		handleRequest(request);
	}

	public void fireScrollCommand(int a_value)
	{
		FocusManager fm = m_form.getFocusManager();

		if (fm.getCurrentFocusField() != null
			&& fm.getCurrentFocusField().isDirty())
		{
			fm.simulateFocusLostOnCurrentFocussedField();
		}
		// With a totals tuple the scroll value is reduced by one, so 10 becomes 9.
		if (hasTotalsRow())
			a_value--;

		FormScroll request = new FormScroll(m_PID, a_value);

		handleRequest(request);
	}

	public void fireScrollTimesCommand(int a_times)
	{
		FocusManager fm = m_form.getFocusManager();

		if (fm.getCurrentFocusField() != null
			&& fm.getCurrentFocusField().isDirty())
		{
			fm.simulateFocusLostOnCurrentFocussedField();
		}

		FormScroll request = new FormScroll(m_PID);
		request.setTimes(a_times);
		handleRequest(request);
	}
	
	/**
	 * In new mode on a backend that cannot resize a new group, the count is kept and tuples are
	 * marked received; handleSession resends it once new mode ends. Otherwise any deferred count
	 * is dropped and the resize is sent.
	 */
	public void fireNoOfTupleChange(int a_numberOfTuples)
	{
		if (isInNewMode()
			&& !_backend.supportsNumerOfTuplesNewGroup())
		{
			m_adjustrowsBackend = a_numberOfTuples;
			m_form.m_tuplesReceived = true;
		}
		else
		{
			m_adjustrowsBackend = 0;
			setNoOfTuples(a_numberOfTuples);
		}
	}
	
	/**
	 * The resize carries the backend's line count and the requested tuple count; the first-resize
	 * flag is set only after the request has passed the modal check and been sent.
	 */
	public void setNoOfTuples(int a_numberOfTuples)
	{
		FormResize request = new FormResize(m_form, m_PID, _backend.calculateNumLines());
		request.setNumTuples(a_numberOfTuples);
		final Runnable after = new Runnable() // Allow that the tuples are really resized
		{
			@Override
			public void run()
			{
				m_form.setFirstResizeDone(true);
			}
		};
		handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(request, after);
	}

	/**
	 * @param column
	 */
	public void onSmartLink(AbstractDatasource.DataColumn column)
	{
		// Opens the column's referenced session as a modeless overview started on the backend, in
		// this handler's company.
		if (column != null)
		{
			Hashtable<String, Object> nameValues = new Hashtable<String, Object>();
			nameValues.put("mode", "overview");
			nameValues.put("state", "modeless");
			nameValues.put("startOnBackEnd", Boolean.TRUE);
			nameValues.put("sessionCompany", getCompanyNr());
			
			getFramework().startApplication("erp", column.getReferenceCode(), nameValues);
		}
	}	
	
	/**
	 * @param field
	 * @param a_refFields
	 */
	public void onSmartLink(AbstractDatasource.Field field, String a_refFields)
	{
		// Collects values for a comma-separated list of reference fields: each is read from the
		// clicked row and, if empty, from the form-level field at row -1. Values are joined with
		// commas in list order, so rsdi,rsrp with A in the row and B only at form level gives A,B.
		if (field != null)
		{
			int row = field.getRow();
			AbstractDatasource.DataColumn column = m_dataSource.getColumn(field.getName());
			
			String overviewSessionCode = column.getReferenceCode();
			String refFieldValues = "";
			// refFields contain a string of field like: "rsdi,rsrp,rsta".
			//We will search for those fields in the form and append their value to refFieldValues. 
			String temp = a_refFields;
			int index = temp.indexOf(",");
			// The loop stops before the last name, which has no comma after it and is handled
			// below; a list starting with a comma is treated as a single name.
			while (index > 0)
			{
				String fieldName = temp.substring(0,index);
				DataSource.Field refField = (DataSource.Field)m_dataSource.getField(row, fieldName);
				String value = "";
				if (refField != null)
				{
					value = refField.getValue();
				}
				if( value.equals(""))
				{
					refField = (DataSource.Field)m_dataSource.getField(-1, fieldName);
					if (refField != null)
					{
						value = refField.getValue();
					}
				}
				refFieldValues += value + ",";
				temp = temp.substring(index+1);
				index = temp.indexOf(",");
			}
			DataSource.Field refField = (DataSource.Field)m_dataSource.getField(row, temp);
			String value = "";
			if (refField != null)
			{
				value = refField.getValue();
			}
			if( value == null || value.equals(""))
			{
				refField = (DataSource.Field)m_dataSource.getField(-1, temp);
				if (refField != null)
				{
					value = refField.getValue();
				}
			}
			refFieldValues += value;
			
			_backend.smartLinkApplication(getSessionCode(), overviewSessionCode, column.getName(), a_refFields, refFieldValues);
		}
	}

	/**
	 * Enters group-new mode: unless the backend owns focus, ENTER anywhere in the form sends
	 * group.new.end, and focus events are muted unless the session itself was started with
	 * group.new.
	 */
	private void onGroupNew()
	{
		_inGroupNew = true;
		if (!_backend.isFocusMaster())
		{
			if( m_lastProcessedSessionData == null || !"group.new".equals(m_lastProcessedSessionData.getStartCommand()))
			{
				m_form.getFocusManager().ignoreAllFocusEvents2();
			}
			InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ActionMap actionMap = m_form.getActionMap();
			keyMap.put(KeyStroke.getKeyStroke("ENTER"), "groupend");
			actionMap.put(
			   "groupend",
			   new AbstractAction()
			   {
			      public void actionPerformed(ActionEvent e)
			      {
			         onCommand("group.new.end", new Integer(-1), null);
			      }
			   }
			);
		}
	}
	
	/**
	 * Same pattern for duplication: ENTER sends group.duplicate.end, and the field holding focus
	 * is remembered.
	 */
	private void onGroupDuplicate()
	{
		_inGroupDuplicate = true;
		if (!_backend.isFocusMaster())
		{
			_startingFieldGroupDuplicate = m_form.getFocusManager().getCurrentFocusField();
			InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			ActionMap actionMap = m_form.getActionMap();
			keyMap.put(KeyStroke.getKeyStroke("ENTER"), "groupduplicate");
			actionMap.put(
			   "groupduplicate",
			   new AbstractAction()
			   {
			      public void actionPerformed(ActionEvent e)
			      {
			         onCommand("group.duplicate.end", new Integer(-1), null);
			      }
			   }
			);
		}
	}

	/**
	 * Called, for example, from menu or toolbar when a command is selected
	 * @param aCommandID the ID of the command that was selected
	 */
	@Override
	public void onCommand(String aCommandID, Integer aRowNumber, Component aWidget)
	{
		// Central dispatch for menu, toolbar and key commands. Disabled form: commands invoked
		// without a row are dropped, a dirty field is flushed when the data source asks for it,
		// and group flags are cleared. Commands handled on the client return early; the rest,
		// including view.filter without a linked easy filter, flt.deactivate and view.sortby
		// variants, fall through and are sent.
		if (getDataSource() != null)
		{
			Command command = getDataSource().getCommand(aCommandID);
			if (	aRowNumber != null
				&&	aRowNumber.intValue() == -1
				&&	command != null
				&&	!command.isEnabled()
				&&	aCommandID.startsWith("form:"))
			{
				Tracer.getInstance().trace("Command " + aCommandID + " is NOT enabled");
				return;
			}
		}
		// Row -1 means no row; the value is passed on to createCommandRequest.
		int aRow = aRowNumber;
		Tracer.getInstance().trace("\nERPHandler::onCommand(" + aCommandID + ")");
		if (	getDataSource() != null 
			&&	getDataSource().shouldSendFieldChange(aCommandID))
		{
			FocusManager fm = m_form.getFocusManager();
			if (fm != null 
				&& fm.getCurrentFocusField() != null 
				&& fm.getCurrentFocusField().isDirty())
			{
				fm.simulateFocusLostOnCurrentFocussedField();
			}
		}
		_inGroupNew = false;
		_inGroupDuplicate = false;
		if( aCommandID.startsWith("edit.text") && !_backend.supportsTextManagement())
		{
			ModalDialog.showError(getFramework(), 
					getFramework().getResource("WT_MESSAGE.m_notSupported"), // Operation not supported at this moment for the selected record or object
					getFramework().getResource("WT_MESSAGE.m_title"),
					null); 
			return;
		}
		else if (aCommandID.equals("view.customize"))
		{
			if (_backend.supportsTabMove())
			{
				onPersonalize();
			}
			else
			{
				// Without tab-move support, customizing restarts the startup session as a modeless
				// window of the form's type and hands it to the backend.
				String windowType = "PRIMARY";
				if (m_form.isSecondary())
					windowType = "SECONDARY";
				else if (m_form.isCombined())
					windowType = "COMBINED";

				Session session = m_form.getStartupSession();
				session.convertState("MODELESS");
				session.setType(windowType);
				session.setIndexSwitch("","", m_form.getDynamicIndex());

				_backend.customizeApplication(m_form, getSessionCode(), session, windowType, m_form.getCufiAuthBySession());
			}
			return;
		}
		else if (aCommandID.equals("view.customize.toolbar"))
		{
			if (m_form.getFramework().getWebtop().inCommonUI())
			{
				//request separated toolbar dialog with widget list
				onToolbarPersonalize();
			}
			else
				m_form.onCustomizeToolbar();
			
			return;
		}
		else if (aCommandID.equals("view.customize.menu"))
		{
			m_form.onCustomizeMenu();
			return;
		}
		else if (aCommandID.equals("view.filter") || aCommandID.equals("filter.session"))
		{
			// Filtering is ignored when unsupported; with a linked easy filter the backend's
			// filter editor is opened instead of sending the command.
			if (!_backend.supportsFiltering())
				return;

			if (_backend.isEasyFilterLinked())
			{
				onFilterEdit();	// menu item
				return;
			}
		}
		else if (aCommandID.equals("view.gridfilter"))
		{
			m_form.toggleEasyFilter();
			return;
		}
		else if (aCommandID.equals("filter.clear"))
		{
			m_form.filterClear();
			return;
		}
		else if (aCommandID.equals("flt.deactivate"))
		{
			m_form.clearActiveFilterSelection();
		}
        else if (aCommandID.equals("filter.save"))
        {
            m_form.filterSave(null);
            return;
		}
		else if (aCommandID.equals("filter.instant"))
		{
			m_form.toggleDirectFiltering();
			return;
		}
		else if (aCommandID.equals("filter.match"))
		{
			m_form.toggleMatchCase();
			return;
		}
		else if (aCommandID.equals("flt.activate"))
		{
			m_form.getDataSource().applyFilter();
			return;
		}
		else if (aCommandID.equals("fuf.edit"))
		{
		    onFufEdit();
		    return;
		}
		else if (aCommandID.startsWith("fuf.statechange"))
		{
		    onFufStateChanged(aCommandID);
		    return;
		}
		else if (aCommandID.equals("edit.copytoexcel"))
		{
			onCopyToExcel();
			return;
		}
		else
		{
			if (aCommandID.equals("group.new"))
			{
				onGroupNew();
			}
			else if (aCommandID.equals("group.new.end"))
			{
				// Detail forms ignore group end commands entirely; nothing is sent.
				if (m_form.isDetail())
				{
					return;
				}
				_inGroupNew = false;
				if (!_backend.isFocusMaster())
				{

					// Removing the ENTER binding ends the shortcut set up by onGroupNew.
					InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
					keyMap.remove(KeyStroke.getKeyStroke("ENTER"));
				}
			}
			else if( aCommandID.equals("group.duplicate"))
			{
				onGroupDuplicate();
			}
			else if (aCommandID.equals("group.duplicate.end"))
			{
				if (m_form.isDetail())
				{
					return;
				}
				_inGroupDuplicate = false;
				InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				keyMap.remove(KeyStroke.getKeyStroke("ENTER"));
			}
			else if( aCommandID.equals("tools.calendar"))
			{
				CalendarDialog dlg = new CalendarDialog(getFramework());
			    dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
			    dlg.select();
				dlg.showModal();
				return;
			}
			else if (aCommandID.equals("view.sortby"))
			{
				m_form.onSortBy();
				return;
			}
			else if (aCommandID.equals("help.current"))
			{
				getFramework().onHelp();
				return;
			}
			else if (aCommandID.equals("help.about"))
			{
				// newer backends show the about information themselves
				if (_backend.isERPVersionGeminiOrLater())
			    {
				  FormKeyPress request =
					new FormKeyPress(m_PID, 56, 0x3000);
				  handleRequest(request);
			    }
				else
					showAboutDialog();

				return;
			}
			else if(aCommandID.startsWith("view.sortby.") == true)
			{
				m_form.setActiveSortOrder(aCommandID);
			}
			else if (aCommandID.startsWith("filter.") == true)
			{
				m_form.filterActivate(aCommandID.substring(7));
				return;
			}
		}
		ERPHandlerFormCommand request =	createCommandRequest(aCommandID, aRow, "0");

		// set m_PID for this internal frame as default focus owner
		// after processing the new session request else if the new
		// request ends up very quickly focus manager is still ignoring all 
		// focus events so after new grid is finished it can not be focussed
		if( aCommandID.equals("group.new"))
		{
			m_pendingRequestDefaultFocus = m_PID;
			m_defaultFocusEvenOnSameForm = true;
		}
		else if( aCommandID.equals("edit.duplicate"))
		{
			m_pendingRequestDefaultFocus = m_PID;
			m_defaultFocusEvenOnSameForm = true;
		}
		else if( aCommandID.equals("file.new") && !_insertModeChanged)
		{
			// file.new registers default focus only when no insert-mode change is waiting, and
			// also mutes focus events until the reply.
			m_pendingRequestDefaultFocus = m_PID;
			m_defaultFocusEvenOnSameForm = true;
			m_form.getFocusManager().ignoreAllFocusEvents();
		}
		else if( aCommandID.equals("group.duplicate") && m_form.getStartupSession().supportsNCRS())
		{
			// group.duplicate does this only when the startup session supports NCRS, and does not
			// force focus when it is already inside this form.
			m_pendingRequestDefaultFocus = m_PID;
			m_defaultFocusEvenOnSameForm = false;
		}

		handleRequest(request);
	}
	
	/**
	 * Asks the backend for toolbar personalization through the modal check, only while the
	 * customize command is enabled.
	 */
	public void onToolbarPersonalize()
	{
		if (getDataSource().getERPCommands().CMD_VIEW_CUSTOMIZE.isEnabled())
		{
			ERPHandlerFormCommand req =	new ERPFormCommand(m_PID, "personalize.toolbar");
			handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(req, null);
		}
	}
	
	private void showAboutDialog()
	{	
		String[] aboutString;
		aboutString = ((Backend) m_form.getBackend()).getAboutString().split(",");
		
	    JPanel panel = new JPanel(new GridLayout(2,1,5,0));
	    JPanel panel1 = new JPanel(new GridLayout(5,2,5,0));
	    JPanel panel2 = new JPanel(new GridLayout(5,1,5,0));
	    
	    JLabel companylabel = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.companylabel"));
	    panel1.add(companylabel);
	    JLabel company = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.company"));
	    panel1.add(company);
	    JLabel userLabel = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.user"));
	    panel1.add(userLabel);
	    JLabel user = new JLabel(aboutString[0]);
	    panel1.add(user);
	    JLabel hostLabel = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.host"));
	    panel1.add(hostLabel);
	    JLabel host = new JLabel(aboutString[2]);
	    panel1.add(host);
	    JLabel serverLabel = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.webserver"));
	    panel1.add(serverLabel);
	    JLabel server = new JLabel(aboutString[1]);
	    panel1.add(server);
	    JLabel packageLabel = new JLabel(getFramework().getResource("ABOUTBAAN_DIALOG.package"));
	    panel1.add(packageLabel);
	    JLabel pack = new JLabel(aboutString[3]);
	    panel1.add(pack);
	    
	    panel.add(panel1);
	    
	    String copyText = getFramework().getResource("WT_ABOUT.copyright");
	    String[] textjes = copyText.split("<BR>");
	    panel2.add(new JLabel(" "));
	    panel2.add(new JLabel(" "));
	    for (int i = 0; i< textjes.length; i++){
	    	 JLabel copyLabel = new JLabel(textjes[i]);
	    	 panel2.add(copyLabel);
	    }
	    panel.add(panel2);
	    
	    InternalFrame dialog = new InternalFrame(getFramework());
	    dialog.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
	    dialog.setContent(panel);
	    dialog.setTitle(getAboutBaanDialogTitle());
	    dialog.addOKButton();
	    dialog.showModal();
	}
	
	/**
	 *Determines the title of the About Dialog based on the backend version.
	 * 
	 * @return
	 */
	public String getAboutBaanDialogTitle(){
		return (((Backend) m_form.getBackend()).isERPVersionGeminiOrLater()) ? 
					getFramework().getResource("ABOUTBAAN_DIALOG.title2"):
							getFramework().getResource("ABOUTBAAN_DIALOG.title");
	}

	/**
	 * Builds the request for a command id, which must be at least five characters long. form:
	 * commands keep the raw 0-based row; other commands with a row send it 1-based, so row 0
	 * becomes 1; sendto commands and commands without a row carry no row.
	 */
	private ERPHandlerFormCommand createCommandRequest(String aCommandID, int aRow, String aSatelliteID)
	{
		ERPHandlerFormCommand request;
		String sessionID = m_PID;
		String prefix = aCommandID.substring(0, 5);
		if (prefix.equals("form:"))
		{
			aCommandID = getActionFromCommandID(aCommandID);
			FormSpecificCommand cmd = new FormSpecificCommand(sessionID, getSessionCode(), aCommandID);
			if (aRow >= 0)
			{
				cmd.addRow("" + aRow);		
			}
			request = cmd;
		}
		else if (aCommandID.startsWith("file.sendto_"))
		{
			SendToCommand cmd = new SendToCommand(getFramework(), sessionID, aCommandID, true);
			request = cmd;
		}
        else if (aRow >= 0)
        {
            request = new FormSingleRowCommand(sessionID, aRow + 1, aCommandID);

        } 
        else
        {
            request = new ERPFormCommand(sessionID, aCommandID);
        }
        return request;
    }

	public void onSendToCommand(String aCommandID)
	{
        String sessionID = m_PID;
		ERPHandlerFormCommand request = new SendToCommand(getFramework(), sessionID, aCommandID);
		handleRequest(request);
	}
	
	/**
	 * Linked easy-filter requests: activation and saving carry the filter name, and activation
	 * also whether the filter is public.
	 */
	public void onFilterActivate(String filterName, boolean filterPublic)
	{	
		ERPHandlerFormCommand request =	new FormEasyFilter(m_PID, "filter.activate", filterName, filterPublic);
		handleRequest(request);
	}
	
	public void onFilterDeactivate()
	{
		ERPHandlerFormCommand request =	new ERPFormCommand(m_PID, "filter.deactivate");
		handleRequest(request);
	}
	
	public void onFilterSave(String filterName)
	{
		ERPHandlerFormCommand request =	new FormEasyFilter(m_PID, "filter.save", filterName, false);
		handleRequest(request);
	}
	
	public void onFilterEdit()
	{
		ERPHandlerFormCommand request =	new ERPFormCommand(m_PID, "filter.edit");
		handleRequest(request);
	}

	
	public void onSortHeader(String columnName, boolean ascending)
	{	
		// The column name is translated so suffixes such as -1 or .date do not reach the backend.
		ERPHandlerFormCommand request =	new FormSortHeader(m_PID, "sort.oncolumn", translate(columnName), ascending);
		handleRequest(request);
	}

	public void onFufEdit()
	{
		ERPHandlerFormCommand req =	new ERPFormCommand(m_PID, "fuf.edit");
		handleRequest(req);

	}

    /**
     * Toggles the format condition's command and mirrors its state onto the menu check item before
     * sending description, level and new state; forms without menu buttons or items do nothing.
     */
    public void onFufStateChanged(String a_commandID)
    {
      	if (m_form.hasMenuButtonsOrItems())
		{
			JCheckBoxMenuItem item = (JCheckBoxMenuItem)m_form.getMenuItem(a_commandID);
			Command command = m_form.getDataSource().getCommand(a_commandID);
			command.select(!command.isSelected());			
			item.setSelected(command.isSelected());
		    ERPHandlerFormCommand req =	new FormatConditionChangedCommand(m_PID, "fuf.statechange", (String)command.getUserObject("description"), (String)command.getUserObject("level"), item.isSelected());
		    handleRequest(req);
		}
    }
    
	/**
	 * Grids are keyed by the 1-based tab page number as a string, 1 when there are no tabs; only
	 * the grid on the selected page sends its column widths.
	 */
	public void onCopyToExcel()
	{
    	Hashtable<String, IDataSourceRowListener> table = m_dataSource.getGrids();
    	if (!table.isEmpty())
    	{
    		String a_index = "1"; // grids are keyed by tab page number
    		
    		if (m_tabSelectionModel != null)
    		{
				int index = m_tabSelectionModel.getSelectedIndex() + 1;
    			a_index = ""+index;
    		}
    		
    		XGrid selectedGrid = (XGrid)table.get(a_index);
    		if( selectedGrid != null)
    		{
	    		Hashtable<String,String> sizes = selectedGrid.getColumnWidths();
	    		
				ERPHandlerFormCommand req =	new FormCopyToExcelCommand(m_PID,sizes);
				handleRequest(req);    			
    		}
    	}
	}
    
	/**
	 * The page index is 1-based and ignored during start-up. A satellite forwards satellite tab
	 * changes to its controller, which sends ActivateSatelliteCommand; main tab changes update
	 * tab-specific commands at once and send FormTabChange after the current event.
	 */
	protected void onTabChange(int aPageIndex, boolean satelliteTabChange)
	{
		if (_init)
		{
			return;
		}
		
		ERPHandlerFormCommand request = null;

		if (satelliteTabChange)
		{
			if( isSatellite())
			{
				getParent().onTabChange(aPageIndex, satelliteTabChange);
				return;
			}
			
			request = new ActivateSatelliteCommand(m_PID, aPageIndex);
		}
		else
		{
			if (m_sessions != null)
			{
				// With per-tab sessions, handleSession stores the reply to this tab change in the
				// selected tab's slot.
				m_waitingForTuplesForSessionWithID = getPID();
			}
			request = new FormTabChange(m_PID, aPageIndex);
			updateTabSpecificCommands(aPageIndex-1);
		}
		final ERPHandlerFormCommand req = request;
		SwingUtilities.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					handleRequest(req);
				}
			}
		);
	}
	
	/**
	 * The index is 0-based. Unless customizing, the button container is not to be updated, or a
	 * menu exists, the toolbar receives a filtered list of the page's commands; the tab menu is
	 * set whenever a tab model exists.
	 */
	public void updateTabSpecificCommands(int a_tabIndex)
	{
		if( m_tabSelectionModel != null)
		{
			if (!m_form.isInCustomizeMode() && m_form.shouldUpdateButtonContainer() && m_form.getMenu() == null)	// keep global commands
			{
				List<Command> commands = m_tabSelectionModel.getCommandsAtTabPage(a_tabIndex);
				List<Command> tabSpecificCommands = new ArrayList<Command>();
		
				ERPForm form = getForm();
				int tabNr = a_tabIndex + 1;
				// Toolbar commands of a page are listed under its 1-based number, so index 0 reads
				// 1:TABTOOLBAR.
				Vector tabToolbarCommands = form.getCommands(tabNr + ":TABTOOLBAR");
				for (Command com1 : commands)
				{
					// A FakeCommand is kept when at least one real command under its id is enabled
					// and visible; other commands only when listed for the page toolbar.
					if (com1 instanceof ERPForm.FakeCommand)
					{
						ERPForm.FakeCommand fakeCommand = (ERPForm.FakeCommand)com1;
						String id = fakeCommand.getId();		
						Enumeration e = m_form.getCommands(id).elements();
						while (e.hasMoreElements())
						{
							Object next = e.nextElement();
							if (next instanceof Command)
							{
								Command c = (Command)next;
								if (c.isEnabled()
									&& c.isVisible())
								{
									tabSpecificCommands.add(com1);
									break;
								}
							}
						}
					}
					else if (tabToolbarCommands != null	&& tabToolbarCommands.contains(com1))
					{
						tabSpecificCommands.add(com1);
					}
				}
		
				if (m_form.getButtonContainer() != null)
				{
					m_form.getButtonContainer().setTabSpecificCommands(tabSpecificCommands);
				}
			}	
			m_form.setTabMenu(m_tabSelectionModel.getContainerIdAtTabPage(a_tabIndex));
		}
	}

	/**
	 * Rows below 1 are treated as row 1. Unless the backend owns focus, focus moves silently to
	 * the browsed field at the 0-based row before the browse request is sent on the event thread.
	 */
	public void onBrowse(final String a_fieldName, final String a_fieldValue, final int a_fieldRow)
	{
		int row = a_fieldRow;
		if (row < 1)
		{
			row = 1;
		}
		if (!_backend.isFocusMaster())
		{
			AbstractDatasource.Field browseField = m_dataSource.getField(row - 1, a_fieldName);
			if (browseField != null)
			{
				m_form.getFocusManager().setFocusWithoutSendingRequest(browseField);
			}
		}
		final int row2 = row;
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				FormBrowseCommand formRequest = new FormBrowseCommand(m_PID, row2, a_fieldName, a_fieldValue);
				handleRequest(formRequest);
			}
		};
		SwingUtilities.invokeLater(r);
	}
	
	/**
	 * Moves focus silently to the field the calendar was opened for; the row is 1-based.
	 */
	public void onBeforeCalendar(String a_fieldName, int a_fieldRow)
	{
		AbstractDatasource.Field browseField = m_dataSource.getField(a_fieldRow - 1, a_fieldName);
		if (browseField != null)
		{
			m_form.getFocusManager().setFocusWithoutSendingRequest(browseField);
		}
	}

	/**
	 * Applies one backend reply in a fixed order: menus, company, status, insert and select mode,
	 * title, texts and groups, tuples and grid layout, icons, menus and commands, tabs, satellites
	 * and scrollbars, backend focus, base handling, then pending focus, field and tab changes and
	 * parked requests. Returns false when the reply forbids moving focus, after rolling back
	 * through handleSetFocusBack.
	 */
	public boolean handleSession(Session a_session)
	{
		// Stored first, so every check below and any nested call such as the start command or
		// hasSomethingModalActive sees this reply.
		m_lastProcessedSessionData = a_session;
		if (a_session.getElementContainingIconBar() != null)
		{
			ERPFormParser.parseXmlMenu(a_session.getElementContainingIconBar(), getForm());
			getForm().refreshMenu();
		}

		int tupleCount = a_session.getTupleCount();
		
		if (	m_waitingForTuplesForSessionWithID != null
			&& 	m_sessions != null)
		{
			if (	a_session.getID().equals(m_waitingForTuplesForSessionWithID))
			{
				m_waitingForTuplesForSessionWithID = null; 
				m_sessions[getSelectedTab()] = a_session;
			}
		}

		// A controller reply with a parent sets the parent session id that close uses.
		if (a_session.hasParent() && a_session.isController())
		{
			_parentSessionID = a_session.getParentID();
		}
	
		DataSource ds = getDataSource();
		
		if (a_session.hasDefaultCommand())
		{
			ds.setDefaultCommand(a_session.getDefaultCommand());
		}

		if (a_session.allowAttachments())
			ds.setAttachmentCommand(ds.getERPCommands().CMD_EDIT_ATTACHMENTS);

		if (a_session.hasCompany())
		{
			String oldcompany = getCompanyNr();
			String newcompany = a_session.getCompany();
			if (!newcompany.equals(oldcompany))
			{
				setCompanyNr(newcompany);
			}
		}

		if (a_session.hasStatusMessage())
		{
			// Satellite status messages are shown on the controller's form.
			if (m_form.isSatellite())
			{
				m_parentSessionHandler.getForm().setStatus(
					a_session.getStatusMessage(),
					a_session.getNCRSStatus());
			}
			else
			{
				m_form.setStatus(a_session.getStatusMessage(), a_session.getNCRSStatus());
			}
		}

		if (a_session.allowWarningIcon())
		{
			ds.setHasWarningIcon(true);
		}

		if (a_session.hasHomePageRefresh())
		{
			// The handler refreshed is the one registered for this reply's session id.
			String pid = a_session.getID();
			Backend erpBackend = (Backend) getFramework().getBackend("erp");
			FourGLSessionHandler handler = erpBackend.getERPApplication(pid);
			ERPForm erpForm = handler.getForm();
			erpForm.refreshPanesInHomePage();
		}

		if (a_session.isInsertModeChanged())
		{
			// Entering or leaving insert mode resets the inserted tuple list; find and filter stay
			// off while inserting.
			_insertModeChanged = true;
			_insertMode = a_session.isInInsertMode();
			if (_insertMode)
			{
				ds.enableCommand("edit.find", false);
				ds.enableCommand("view.filter", false);
				_insertedTuples.clear();
			}
			else
			{
				ds.enableCommand("edit.find", true);
				ds.enableCommand("view.filter", true);
				_insertedTuples.clear();
			}
		}

		// Example: tuple 3 already recorded, tuples 4 and 6 new and non-empty, tuple 5 empty adds
		// 6 and removes 5 if it was recorded. After the first tuple reply following a switch into
		// insert mode, focus goes to the inserted tuple after the current event.
		if (_insertMode)
		{
			if (tupleCount > 0)
			{
				int highestNonEmptyTupleNumber = 0;
				for (int i = 0; i < tupleCount; i++) 
				{
					Session.Tuple tuple = a_session.getTuple(i);
					String tupleNumber = String.valueOf(tuple.getNumber()).trim();
					if (!tuple.isEmpty())
					{
						if (!_insertedTuples.contains(tupleNumber) && tuple.getNumber() > highestNonEmptyTupleNumber) // and nr = highest
						{
							highestNonEmptyTupleNumber = tuple.getNumber();
						}
					} 
					else
					{
						if (_insertedTuples.contains(tupleNumber))
						{
							_insertedTuples.remove(tupleNumber);
						}
					}
				}

				if( highestNonEmptyTupleNumber > 0)
				{
					_insertedTuples.add(String.valueOf(highestNonEmptyTupleNumber));
				}
				if( _insertModeChanged && _insertMode)
				{
					_insertModeChanged = false;
					SwingUtilities.invokeLater(
						new Runnable()
						{
							@Override
							public void run()
							{
								setFocusOnInsertedTuple();
							}
						}
					);
				}
			}
		}

		if (a_session.isSelectModeChanged())
		{
			// Select mode binds ESCAPE in the form to end.selection; leaving it removes the
			// binding.
			m_inSelectMode = a_session.isInSelectMode();
			if (m_inSelectMode)
			{
				InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				ActionMap actionMap = m_form.getActionMap();
				keyMap.put(KeyStroke.getKeyStroke("ESCAPE"), "selectend");
				actionMap.put(
				   "selectend",
				   new AbstractAction()
				   {
				      public void actionPerformed(ActionEvent e)
				      {
				         onCommand("end.selection", new Integer(-1), null);
				      }
				   }
				);
			}
			else
			{
				InputMap keyMap = m_form.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				keyMap.remove(KeyStroke.getKeyStroke("ESCAPE"));
			}
		}
		if (a_session.hasTitle())
		{
			m_form.setTitle(a_session.getTitle());
			m_form.updateTitle();
		}
		if (a_session.hasCopyText())
		{
			// The handler is the clipboard owner; lostOwnership takes no action.
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection stringSelection = new StringSelection(a_session.getCopyText());
			clipboard.setContents(stringSelection, this);
		}
		boolean hasSorts = false; 
		boolean hasTexts = false;
		if (a_session.getTextCount() > 0)
		{
			hasTexts = true;
			m_form.handleTexts(a_session);
		}

		if (a_session.getGroupCount() > 0)
		{
			handleGroups(a_session);
		}
		
		// Tuples are applied when present and not yet processed, or whenever the reply reports a
		// resize; the and-terms group before the or.
		if (ds != null && tupleCount > 0 && !a_session.tuplesProcessed()
				|| a_session.isResized())
		{
			if (m_form.getFocusManager() != null
					&& m_form.getFocusManager().getCurrentXWidget() != null
					&& m_form.getFocusManager().getCurrentXWidget().isInGrid())
			{

			}

			// when no number of tuple is supported and tuple count are passed reduce the field rows
			// as number of rows in grid would be changed after resize
			if (a_session.isResized() && tupleCount < ds.getRowCount() && !_backend.supportsNumberOfTuples())
			{
				// A totals tuple is not a data row, so one fewer field row is kept.
				if (a_session.hasTotalTuple())
				{
					ds.reduceFieldRows(tupleCount - 1);
				}
				else
				{
					ds.reduceFieldRows(tupleCount);
				}
			}
			ds.handleTuples(a_session);
			
			if (a_session.isResized() && _backend.supportsResizing()) 
			{
				// Only initialized grids are rebuilt, and each rebuilt grid marks the first resize
				// as done.
				Hashtable<String, IDataSourceRowListener> table = ds.getGrids();
				for (IDataSourceRowListener rowListener : table.values()) 
				{
					if (rowListener instanceof XGrid) 
					{
						XGrid grid = (XGrid) rowListener;
						if (grid.isInitialized()) 
						{
							grid.resetLayoutInPanes();
							// Important to call this after resetLayoutInPanes()
							grid.rebuildGrid();
							grid.rowChangeCompleted();
							m_form.setFirstResizeDone(true);
						}
					}
				}
			}

			// After a tab change reply, a visible workbook frame re-checks its height for the new
			// page.
			if( m_form != null && m_form.getFormContainer() instanceof Workbook.InternalFrame && _lastRequest instanceof FormTabChange)
			{
				Workbook.InternalFrame frame = (Workbook.InternalFrame)m_form.getFormContainer();
				if( frame.isShowing())
					frame.checkHeight();
			}
			if (m_form.getFocusManager() != null)
			{
				// Focus events are released after the current event unless default focus is still
				// pending here, in a satellite or in the controller.
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						if (!hasPendingRequestDefaultFocus())
						{
							m_form.getFocusManager().dontIgnoreAllFocusEvents();
						}
					}
				};
				SwingUtilities.invokeLater(r);
			}
		}

		if (a_session.getIconCount() > 0)
		{
			ds.handleIcons(a_session);
		}
		if (a_session.getMenuCount() > 0)
		{
			m_form.handleMenus(a_session);
		}
		// Commands are refreshed when commands or icons arrive; dynamic toolbar items are added
		// only once the form is initialized.
		if (a_session.getCommandCount() > 0 || a_session.getIconCount() > 0)
		{
			m_form.handleCommands(a_session);
		}
		if( a_session.getIconCount() > 0 && m_form.isInitialized())
		{
			m_form.addDynamicToolbarItems();
		}
		
		m_form.handleSendToCommands(a_session);

		if (a_session.getSortCount() > 0)
		{
			hasSorts = true;
			m_form.handleSorts(a_session);
		}

		boolean result = true;
		// When the backend forbids moving focus, any auto-suggest list is shown and selection, tab
		// and focus are rolled back.
		if (!a_session.canMoveFocus())
		{
			if (a_session.hasAutoSuggest())
			{
				handleAutoSuggest(a_session.getAutoSuggest());
			}   

			handleSetFocusBack(false);

			result = false;
		}

		m_tabIndexBeforeTabChange = -1;
		m_satTabIndexBeforeTabChange = -1;

		if (_init)
		{
			m_form.setMenuEnabled("SORT", String.valueOf(hasSorts));
			m_form.setMenuEnabled("TEXT", String.valueOf(hasTexts));
		}

		if (!a_session.isClosed())
			handleAdditionalLogic(a_session);

		// Tabs, satellites, scrollbars and start commands are skipped for GBF, small GBF, PDLG and
		// text forms.
		if ( !getMode().equals(SessionMode.GBF_FORM)
			&& !getMode().equals(SessionMode.GBF_FORM_SMALL)
			&& !getMode().equals(SessionMode.PDLG_FORM)
			&& !getMode().equals(SessionMode.TEXT_FORM))
		{
			int maxFormTabs = a_session.getMaxFormTabs();
			if (maxFormTabs > 0)
			{
				setMaxFormTabs(maxFormTabs);
			}
	
			if (a_session.getTabCount() > 0)
			{
				handleTabs(a_session);
			}
			else if (tupleCount > 0 && !m_fieldChangeInProgress)
			{
				// Must be initialized even if no tabs 
				// used by ERP form container to see which command to enable
				if (m_tabSelectionModel != null)
				{
					// Without tab data, a tuple reply initializes the current page's row listeners
					// after a tab change, an option or the first request, but not right after a
					// field change. A pending main tab change supplies the page instead of the
					// current selection.
					int selIndex = m_tabSelectionModel.getSelectedIndex();
					if (	m_form.getFocusManager() != null
						 && m_form.getFocusManager().getObject2() instanceof PendingTabChange)
					{
						PendingTabChange tabChange = (PendingTabChange)(m_form.getFocusManager().getObject2());
						if (!tabChange.m_mmt)
						{
							selIndex = tabChange.m_index;
						}
					}
					if (	_lastRequest == null
						||	_lastRequest instanceof FormTabChange
						||	_lastRequest instanceof FormOption)
					{
						String selectedContainer = m_tabSelectionModel.getContainerIdAtTabPage(selIndex);
						initializeTabPageAfterFirstTuplesForTabAreProcessed(selectedContainer);
					}

				}
				else
				{
					// gbf form in window does not have a tabselectionmodel
					initializeTabPageAfterFirstTuplesForTabAreProcessed("1");
				}
			}
			if (a_session.getSatelliteCount() > 0)
			{
				handleSatellites(a_session);
			}

			// update the scrollbar of the grid on the selected tab page
			if (	ds != null
				&& 	tupleCount > 0
				&& !a_session.tuplesProcessed()
				&& 	m_form.isGridScrollingWanted())
			{  
				// Scrollbars are set on the selected page's grid with its scrollbar events blocked
				// while the values change. The extent excludes a totals tuple, and max adds min
				// and empty tuples, so max 20, min 1 and 2 empty tuples give 23.
				String id = "1";
				if (m_tabSelectionModel != null)
				{
					int index = m_tabSelectionModel.getSelectedIndex() + 1;
					id = "" + index;
				}
				XGrid grid = (XGrid) ds.getDataSourceRowListener(id);
				if (grid != null)
				{
					grid.blockScrollbarEvents(true);
					if (a_session.hasScrollValue())
					{
						if (a_session.hasTotalTuple())
						{
							grid.setScrollExtent(tupleCount - 1);
						}
						else
						{
							grid.setScrollExtent(tupleCount);
						}
					}
					if (a_session.hasScrollMin())
					{
						grid.setScrollMin(a_session.getScrollMin());
					}
					if (a_session.hasScrollMax())
					{
						int max = a_session.getScrollMax() + a_session.getScrollMin() + a_session.getEmptyTupleCount();
						grid.setScrollMax(max);
					} 
					if (a_session.hasScrollValue())
					{
						grid.setScrollValue(a_session.getScrollValue());
					}
					if (a_session.hasScrollDisabled())
					{
						grid.setScrollDisabled(a_session.isScrollDisabled());
					}
					grid.blockScrollbarEvents(false);
				}
			}
			// A start command group.new only enters group mode locally; other start commands run
			// through onCommand and may send a request.
			String startCommand = a_session.getStartCommand();
			if(startCommand != null && !startCommand.equals(""))
			{
				if (startCommand.equals("group.new"))
				{
					onGroupNew();
				}
				else
				{
					onCommand(startCommand, new Integer(-1), null);
				}
			}
		}

		m_fieldChangeInProgress = false;
		
		if (a_session.hasSetFocus())
		{
			handleSetFocus(a_session);
		}

		// Pending default focus: a tuple reply for that session without pending input requests it
		// after the current event, unless focus is already inside this form and not forced.
		// Without tuples it is dropped when moves are forbidden, or when nothing modal is open and
		// the session is idle.
		if (m_pendingRequestDefaultFocus != null)
		{
			if (tupleCount > 0)
			{
				if (	a_session.getID().equals(m_pendingRequestDefaultFocus)
					&& 	!a_session.hasInput())
				{
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							m_pendingRequestDefaultFocus = null;
							Component currentFocusOwner = 
								KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		
							Component component = currentFocusOwner;
							// Walks up from the focus owner to the nearest AbstractFormWidget, or
							// to the topmost JComponent ancestor when none is found.
							while (	component != null 
								&&	component.getParent() instanceof JComponent)
							{
								component = (JComponent)(component.getParent());
								if (component instanceof AbstractFormWidget)
								{
									break;
								}
							}
							
							if (		m_defaultFocusEvenOnSameForm
								||	component != m_form)
							{
								requestDefaultFocus();
							}
						}
					};
					SwingUtilities.invokeLater(r);
				}
			}
			else if (!a_session.canMoveFocus())
			{
				m_pendingRequestDefaultFocus = null;
				m_form.getFocusManager().dontIgnoreAllFocusEvents();
			}
			else if (	!hasSomethingModalActiveSingle()
					 && !a_session.isRunning())
			{
				m_pendingRequestDefaultFocus = null;
				m_form.getFocusManager().dontIgnoreAllFocusEvents();
			}
		}


		super.handleSession(a_session);

		m_form.updateButtonContainerIfNeeded();

		m_form.repaint();

		if (!_init)
		{

		}
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				m_form.getFormContainer().checkSize();
			}
		};
		// The first tuple reply marks tuples as received, except in group-new mode; for a session
		// with undefined mode the container size is checked after the current event.
		if( tupleCount > 0 && !m_form.m_tuplesReceived && !_inGroupNew && m_form.getFormContainer() != null)
		{
			m_form.m_tuplesReceived = true;
			if( a_session.getMode().equals(SessionMode.UNDEFINED) )
				SwingUtilities.invokeLater(r);
		}
		
		if( m_adjustrows && tupleCount > 0)
		{
			m_adjustrows = false;
			m_form.adjustrows();
		}

		if( m_adjustrowsBackend > 0 && !isInNewMode())
		{
			fireNoOfTupleChange(m_adjustrowsBackend);
		}

		// After view.next while the focus manager ignores events, the backend's request to focus
		// the first field is not followed.
		boolean ignoreMoveFocusToFirstField = 	(getLastRequest() instanceof ERPFormCommand
				&& (((ERPFormCommand)getLastRequest()).getCommandID()).equals("view.next"))
					&&	m_form != null 
					&& 	m_form.getFocusManager() != null
					&&	m_form.getFocusManager().shouldIgnoreEvent(null);		        
			        
		if (a_session.moveFocusToFirstField() && !ignoreMoveFocusToFirstField)
		{
			// Later, if nothing modal is open, focus goes to the first component: for a satellite
			// the one after it in the frame, otherwise the frame's default; only that component's
			// focus events are accepted meanwhile.
			Runnable moveFocusRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if( !hasSomethingModalActive()
						 && m_form != null 
						 && m_form.getFormContainer() != null)
					{
						// Put the focus on the first widget to be focussed
						JInternalFrame frame = m_form.getFormContainer().getInternalFrame();
						Component defaultComponent = null;
						if (m_form.isSatellite())
						{
							defaultComponent = frame.getFocusTraversalPolicy().getComponentAfter(frame, m_form);
						}
						else
						{
							defaultComponent = frame.getFocusTraversalPolicy().getDefaultComponent(frame);
						}
						FocusManager focusManager = m_form.getFocusManager();
						if (defaultComponent != null)
						{
							if (focusManager != null)
							{
								focusManager.ignoreAllFocusEventsExcept(defaultComponent);
							}
							defaultComponent.requestFocusInWindow();
						}
						else if (focusManager != null)
						{
							focusManager.dontIgnoreAllFocusEvents();
						}
					}
				}
			};
			SwingUtilities.invokeLater(moveFocusRunnable);
		}
        if (a_session.getFilterCount() > 0 || a_session.getFiltersUpdate())
        {
            m_form.handleFilters(a_session);
        }
		m_form.updateUI();
		
		// The pending change may belong to another handler that registered itself with the focus
		// manager when sending; that handler's pending state is the one completed.
		FourGLSessionHandler handler = this;
		FocusManager focusMan = m_form.getFocusManager();
		if (focusMan != null)
		{
			Object o = focusMan.getObject();
			if (o != null
				&& o instanceof FourGLSessionHandler)
			{
				handler = (FourGLSessionHandler)o;
			}
		}
		if (handler != null)
		{
			// Handle any pending change
			boolean handlePendingFocusOrFieldChange = false;
			if (!hasSomethingModalActive())
			{
				handlePendingFocusOrFieldChange = true;
			}
			// Completion runs when nothing modal is open or the reply forbids moving; the
			// registration is cleared now and the work runs after the current event, a field
			// change taking precedence over a focus change.
			if (handlePendingFocusOrFieldChange || !a_session.canMoveFocus())
			{
				FocusManager focusManager = m_form.getFocusManager();
				if (focusManager != null)
				{
					focusManager.setObject(null);
				}					
				final FourGLSessionHandler h = handler;
				Runnable later = new Runnable()
				{
					@Override
					public void run()
        			{
						if (h.m_pendingFieldChange != null)
						{
							h.afterFieldChange();
							h.m_pendingFieldChange = null;
						}
						else if (h.m_pendingFocusChange != null)
						{
							h.afterFocusChange();
							h.m_pendingFocusChange = null;
						}
        			}
				};
				SwingUtilities.invokeLater(later);
			}
		}
		
		handlePendingTabChange();
		
		// A parked request is replayed through the modal check, or dropped when this reply forbids
		// moving focus.
		if (	m_pendingRequest != null 
			||	m_pendingRequestAfter != null)
		{
			if(		m_lastProcessedSessionData != null
                &&	!m_lastProcessedSessionData.canMoveFocus())
            {
            	m_pendingRequest = null;
            	m_pendingRequestAfter = null;
				Tracer.getInstance().trace("Pending request NOT executed, MOVEFOCUS=FALSE is sent by backend");
            }
			else
			{
				handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(m_pendingRequest, m_pendingRequestAfter);
				m_pendingRequest = null;
	  			m_pendingRequestAfter = null;
			}
		}
	
		return result;
	}
	
	/**
	 * Settles a vetoed tab change after a reply. If the last request, or the controller's for a
	 * satellite, targeted the same 1-based page, the selection is applied after the current event
	 * with the listener removed so no second request goes out, and the record is cleared.
	 * Otherwise, with nothing modal, the change is sent once; with a modal open it is dropped.
	 */
	private void handlePendingTabChange()
	{
		if (m_form.getFocusManager() != null
			&& m_form.getFocusManager().getObject2() instanceof PendingTabChange)
		{
			PendingTabChange tabChange = (PendingTabChange)(m_form.getFocusManager().getObject2());
			int index = -1;
			boolean ok = false;
			if (_lastRequest instanceof FormTabChange)
			{
				index = ((FormTabChange)_lastRequest).getTabFolder();
				ok = (index == getTabIndex((XTab.SingleSelectionModelExt)tabChange.m_xtab.getModel(), tabChange.m_index, false));
			}
			else if (_lastRequest instanceof ActivateSatelliteCommand)
			{
				index = ((ActivateSatelliteCommand)_lastRequest).getSatelliteID();
				ok = (index == getTabIndex((XTab.SingleSelectionModelExt)tabChange.m_xtab.getModel(), tabChange.m_index, true));
			}
			else if (	getParent() != null 
				&&	getParent()._lastRequest instanceof ActivateSatelliteCommand)
			{
				index = ((ActivateSatelliteCommand)getParent()._lastRequest).getSatelliteID();
				ok = (index == getTabIndex((XTab.SingleSelectionModelExt)tabChange.m_xtab.getModel(), tabChange.m_index, true));
			}
			if (ok)
			{
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						if (!hasSomethingModalActive()) 
						{
							tabChange.m_xtab.getModel().removeChangeListener(tabChange.m_handler);
							tabChange.changeTab();
							tabChange.m_xtab.getModel().addChangeListener(tabChange.m_handler);
						}
					}
				};	
	          	SwingUtilities.invokeLater(r); 
				m_form.getFocusManager().dontIgnoreAllFocusEvents();
				m_form.getFocusManager().setObject2(null);
			}
			else if (!hasSomethingModalActive())
			{
				if (tabChange.m_pending)
				{
					return;
				}
				tabChange.m_pending = true;
				int tabIndex = getTabIndex((XTab.SingleSelectionModelExt)tabChange.m_xtab.getModel(), tabChange.m_index, tabChange.m_mmt);
			    tabChange.m_handler.onTabChange(tabIndex, tabChange.m_mmt);
			}
			else
			{
				m_form.getFocusManager().dontIgnoreAllFocusEvents();
				m_form.getFocusManager().setObject2(null);
			}
		}
	}

	/**
	 * Converts a 0-based index to the 1-based number the backend uses; satellite indices are first
	 * mapped to their original position, so a displayed page whose original index is 2 gives 3.
	 */
	private int getTabIndex(XTab.SingleSelectionModelExt model, int index, boolean mmt)
	{
		if (mmt)
		{
			int tabIndex = model.getOrignalIndexOfPage(index);
			return tabIndex + 1;
		}
		else
		{
			int tabIndex = index;
			return tabIndex + 1;
		}
	}

	/**
	 * After the initial maximize, every initialized grid is told its rows changed, after the
	 * current event.
	 */
	public void notifyInitialMaximize()
	{
		Runnable runnert = new Runnable()
		{
			@Override
			public void run()
			{
		    	Hashtable<String, IDataSourceRowListener> table = getDataSource().getGrids();
		    	for (IDataSourceRowListener rowListener : table.values()) 
		    	{
					if (rowListener instanceof XGrid) 
					{
						XGrid grid = (XGrid) rowListener;
						if (grid.isInitialized()) 
						{
							grid.rowChangeCompleted();
						}
					}
		    	}
			}
		};
		SwingUtilities.invokeLater(runnert);
	}
	
	/**
	 * Required by ClipboardOwner; losing ownership of copied text needs no action.
	 */
	public void lostOwnership(Clipboard arg0, Transferable arg1)
	{
	}
	
	protected void handleAdditionalLogic(Session a_session)
	{
		// override where needed
	}
	
	public void importReady()
	{
		// override where needed
	}
	
	/**
	 * Rollback after the backend refuses a focus or field change: queued response work is dropped
	 * and row selection is restored here and in composite siblings. A changed main or satellite
	 * tab is re-selected and the method returns; a satellite also rolls back its controller;
	 * otherwise the focus manager is told the request was handled without moving.
	 */
	public void handleSetFocusBack(boolean originatesFromSatellite)
	{
	    getFramework().getCommLib().getResponseHandleThread().removeRunnables();

        m_dataSource.setRowSelectionBack();

	    if (m_form.isCompositeChild())
	    {
      	Enumeration<CPSInfo> children = ((CPSController)m_parentSessionHandler.m_form).getCPSChildren();
			while (children.hasMoreElements())
			{
				CPSInfo child = children.nextElement();
				ERPForm childForm = child.getForm();
      			if (childForm.getDataSource() != null)
      			{
      				childForm.getDataSource().setRowSelectionBack();
      			}
			}
	    }
	    
	    if (m_tabSelectionModel != null
	    	&& m_tabIndexBeforeTabChange != -1
	    	&& m_tabIndexBeforeTabChange != m_tabSelectionModel.getSelectedIndex())
	    {
	    	selectPreviousSelectedTab(m_tabSelectionModel, m_tabIndexBeforeTabChange);
	    	return;
	    }

	    // If we are in satellite mode we should reset the call to the parent to reset the parent's tab as well
		if (isSatellite())
		{
			FourGLSessionHandler controller = getParent();
			controller.handleSetFocusBack(true);
		}
		else if(m_form.isMMTForm())
		{
			XTab.SingleSelectionModelExt model = (XTab.SingleSelectionModelExt)getForm().getSatelliteTabWidget().getModel();
			if (	m_satTabIndexBeforeTabChange != -1
				&&	m_satTabIndexBeforeTabChange != model.getSelectedIndex())
			{
		    	selectPreviousSelectedTab(model, m_satTabIndexBeforeTabChange);
		    	return;
			}
		}
		
		m_form.getFocusManager().focusRequestHandled(false, true);
	}
	
	/**
	 * The listener is removed during re-selection so restoring the old page does not send a new
	 * tab change.
	 */
	public void selectPreviousSelectedTab(XTab.SingleSelectionModelExt model, int previousSelectedTab)
	{
	    if (previousSelectedTab != model.getSelectedIndex())
		{
			model.removeChangeListener(this);
			model.setSelectedIndex(previousSelectedTab);
			model.addChangeListener(this);
	    }
	}

	/**
	 * Applies tab state from a reply: enablement is set by 0-based position while the active tab
	 * arrives 1-based, so tab 3 selects index 2. Selection happens with the listener detached, and
	 * a pending default focus is requested after the current event with focus events muted
	 * meanwhile. The active page is initialized even when already selected.
	 */
	private void handleTabs(Session aSession)
	{
		Tracer.getInstance().trace("ERPHandler::handleTabs");
		if( m_pendingFieldChange != null)	// To prevent form reset after field change from tabs with disabled page
		{
			m_pendingFieldChange = null;
		}
		int tabToBeActivated = -1;
		
		int tabCount = aSession.getTabCount();
		for (int i = 0; i < tabCount; i++)
		{
			Session.Tab tab = aSession.getTab(i);

			if (tab.isActive())
			{
				tabToBeActivated = tab.getNumber();
			}
			
			if (m_tabSelectionModel != null)
			{
				boolean enabled = m_tabSelectionModel.isTabEnabled(i);
				if (tab.isDisabled() && enabled)
				{
					m_tabSelectionModel.setTabEnabled(i, false);
				}
				else if (!tab.isDisabled() && !enabled)
				{
					m_tabSelectionModel.setTabEnabled(i, true);						
				}
			}
		}
		if (tabToBeActivated >= 0)
		{
			if( m_tabSelectionModel != null && getIndexOfSelectedTabPage() != (tabToBeActivated - 1))
			{
				m_tabSelectionModel.removeChangeListener(this);
				m_tabSelectionModel.setSelectedPageAt(tabToBeActivated - 1);
				m_tabSelectionModel.addChangeListener(this);
				// After changing a tab the ui may be redrawn in which case the focusowner may be null
				// therefore here we also must forget about the focusowner.
				m_form.getFocusManager().forgetAboutCurrentFocusOwner();
				if( m_pendingRequestDefaultFocus != null)
				{
					m_form.getFocusManager().ignoreAllFocusEvents2();
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							m_form.getFocusManager().dontIgnoreAllFocusEvents2();
							requestDefaultFocus();
						}
					};
					SwingUtilities.invokeLater(r);
				}
			    updateTabSpecificCommands(tabToBeActivated - 1);
			}
			initializeTabPageAfterFirstTuplesForTabAreProcessed(String.valueOf(tabToBeActivated));
		}
	}
	
	/**
	 * Skipped for older backends; hides invisible virtual groups and sets labels on the groups
	 * that exist in the form.
	 */
	public void handleGroups(Session a_session)
	{
	    if (_backend.isERPVersionCorelliOrOlder())
	        return;
	    
		int groupCount = a_session.getGroupCount();
		for (int i = 0; i < groupCount; i++)
		{
			Session.Group group = a_session.getGroup(i);
			if (!group.isVisible()) {
				m_form.getTopLevelContainer().hideVirtualGroup(group.getID());
			}
			if (group.hasLabel()) {
				String label = group.getLabel();
				int groupId = group.getID();

				//register the label for each xgroup
				XGroup xgroup = m_form.getTopLevelContainer().getXGroup(groupId);
				if (xgroup != null)
					xgroup.setLabel(label);
			}
		}
	}

	/**
	 * Satellite ids are 1-based strings mapped to original tab indices, so id 2 is index 1. The
	 * active one is selected, non-current ones get their enabled state, and index errors are only
	 * traced; invisible ones are hidden in a second pass. If the selected tab ends up disabled,
	 * the session list's satellite is chosen when enabled or absent from this reply, else the
	 * first enabled visible one.
	 */
	private void handleSatellites(Session aSession)
	{
		Tracer.getInstance().trace("ERPHandler::handleSatellites");
		XTab satTab = m_form.getSatelliteTabWidget();
		if (satTab != null)
		{
			int satCount = aSession.getSatelliteCount();
			for (int i = 0; i < satCount; i++)
			{
				Session.Satellite satellite = aSession.getSatellite(i);

				try
				{
					if (satellite.isActive())
						((XTab.SingleSelectionModelExt)satTab.getModel()).setSelectedPageByOriginalIndex(Integer.parseInt(satellite.getSID()) - 1);

			/*	Satellites that are not current are enabled or disabled */
					if (!satellite.isCurrent())
					{
						satTab.setEnabledAtByOriginalIndex(Integer.parseInt(satellite.getSID()) - 1, satellite.isEnabled());
					}
				}
				catch (IndexOutOfBoundsException ex)
				{
					Tracer.getInstance().trace("IndexOutOfBoundsException when enabling/disabling MMT tab. In the case of the new formgeneration this need not be an error.");
				}
			}
			
			for (int i = 0; i < satCount; i++)
			{
				Session.Satellite satellite = aSession.getSatellite(i);

				if (!satellite.isVisible())
				{
					satTab.hideTabPageByOriginalIndex(Integer.parseInt(satellite.getSID()) - 1);
				}
			}
			
	//		When the selected satellite is no longer enabled, select another one
			if (!satTab.isEnabledAt(satTab.getSelectedIndex()))
			{
	//			Try to select the active SID from the session list
				boolean ok = false;
				String sid = _backend.getSessionManager().getSatelliteIDInCurrentSessionList();
				if( sid != null)
				{
					boolean tabIsEnabled = true;
					for (int i = 0; i < satCount; i++)
					{
						Session.Satellite satellite = aSession.getSatellite(i);

						if( sid.equals(satellite.getSID()))
						{
							tabIsEnabled = satellite.isEnabled();
						}
					}					
					if( tabIsEnabled)
					{
						((XTab.SingleSelectionModelExt)satTab.getModel()).setSelectedPageByOriginalIndex(Integer.parseInt(sid) - 1);
						ok = true;
					}
				}

				if (!ok)
				{
	//				Otherwise select the first enabled satellite
					String firstEnabledSID = null;
					for (int i = 0; i < satCount; i++)
					{
						Session.Satellite satellite = aSession.getSatellite(i);

						if (satellite.isEnabled() && satellite.isVisible())
						{
							firstEnabledSID = satellite.getSID();
							break;
						}
					}
					if (firstEnabledSID != null)
					{
						((XTab.SingleSelectionModelExt)satTab.getModel()).setSelectedPageByOriginalIndex(Integer.parseInt(firstEnabledSID) - 1);
					}
					return;
				}
	
			}
			
		}
	}
	
	/**
	 * Set the focus to the received tuple and field. If the field contains no tuple number
	 * the focus will remain on the currently focused tuple.
	 * @param aSession
	 */
	private void handleSetFocus(final Session aSession)
	{
		// Backend-dictated focus replaces any pending change. Focus events are muted now; after
		// the current event they are released and focus goes silently to the named field at its
		// 1-based tuple. Without a field name, a row header inside this form keeps focus;
		// otherwise the selected page's grid component, the tab widget or the form itself is made
		// focusable and focused.
		m_pendingFieldChange = null;
		m_pendingFocusChange = null;
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				m_form.getFocusManager().dontIgnoreAllFocusEvents();
				String tupleNO = aSession.getSetFocusTupleNO();
				String fieldName = aSession.getSetFocusFieldName();
				
				if (!fieldName.equals(""))
				{
					DataSource.Field field = (DataSource.Field) m_dataSource.getField(Integer.parseInt(tupleNO) - 1, fieldName);
					if (field != null)
					{
						m_form.getFocusManager().setFocusWithoutSendingRequest(field);
					}
				}
				else 
				{
					// If the focus is on a row header, stay on this one
					Component compToGetFocus = null;
					Component currFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
					if (currFocus instanceof XGrid.RowHeader)
					{
						for (Component parent = currFocus.getParent();
							parent != null;
							parent = parent.getParent())
						{
							if (m_form == parent)
							{
								return;
							}
						}
					}
					IDataSourceRowListener rowListener  = m_dataSource.getDataSourceRowListener(String.valueOf(getIndexOfSelectedTabPage() + 1));
					if (rowListener != null && rowListener instanceof Component)
					{
						compToGetFocus = (Component) rowListener;
						if ( compToGetFocus instanceof XGrid)
						{
							XGrid grid = (XGrid) compToGetFocus;
							compToGetFocus = grid.getComponentToGainFocus();
						}
					}
					else if (m_tabSelectionModel != null)
					{
						compToGetFocus = m_tabSelectionModel.getXTab();
					}
					else
					{
						compToGetFocus = m_form;
					}
					if (compToGetFocus != null)
					{
				        if (!compToGetFocus.isFocusable())
				        	compToGetFocus.setFocusable(true);
						m_form.getFocusManager().setCurrentFocusOwner(compToGetFocus, null, true);
					}
				}
			}
		};
		SwingUtilities.invokeLater(r);	
		m_form.getFocusManager().ignoreAllFocusEvents();
	}
	
	public Session getLastProcessedSessionData()
	{
		return m_lastProcessedSessionData;
	}

	public boolean hasLastProcessedSessionData()
	{
		return m_lastProcessedSessionData != null;
	}

	public ERPForm getForm()
	{
		return m_form;
	}
	
	/**
	 * @return the session code shown in the footer
	 */
	public String getSessionCodeForFooter() 
	{
		return getSessionCode();
	}

	/**
	 * Will use a number formatter to get the same format for the company code as in overview
	 * example: 5 -> 005
	 */
	public String getCompanyForFooter() 
	{
		// Pads to the longer of the number's own length and the backend's digit count, so 12 with
		// four digits gives 0012 and 1234 with three stays 1234; the value must be numeric, and an
		// empty number is returned unchanged.
		String companyNumberStr = getCompanyNr();
		if (StringUtil.isEmpty(companyNumberStr))
			return companyNumberStr;
		Integer company = new Integer(companyNumberStr);
		int numCompanyDigits = Math.max(companyNumberStr.length(), ((Backend)m_form.getBackend()).getMaximumNumberOfCompanyCodeDigits());
		String companyPattern = createNumberFormatPattern(numCompanyDigits);
		DecimalFormat myFormatter = new DecimalFormat(companyPattern);
		return myFormatter.format(company);
	}

	/**
	 * @param numberOfDigits
	 */
	private static String createNumberFormatPattern(int numberOfDigits)
	{
		// One 0 per digit; zero digits give an empty pattern.
		String patternChar = "0";
		String pattern = "";
		for (int i = 0; i < numberOfDigits; i++)
			pattern += patternChar;
		return pattern;
	}
	
	public String getTitle()
	{
		return m_form.getTitle();
	}
	
	/**
	 * @return
	 */
	public String getShortTitle()
	{
		StringBuilder str = new StringBuilder();
		FourGLSessionHandler parent = getParent();
		// The loop body ends in break, so only the direct parent appears, giving Parent/Title
		// (code).
		while (parent != null)
		{
			str.append(parent.getTitle());
			str.append("/");
			break;
		}
		str.append(getTitle());
		str.append(" (");
		str.append(getSessionCode());
		str.append(")");
		return str.toString();
	}
	
	/**
	 * Falls back to the last reply's company when this handler has none; returns null when neither
	 * is set.
	 */
	public String getCompanyColor()
	{
		String company = getCompanyNr();
		if ((company == null || "".equals(company)) 
			&& m_lastProcessedSessionData != null 
			&& m_lastProcessedSessionData.getCompany() != null)
		{
			company = m_lastProcessedSessionData.getCompany();
		}
		if (company != null && !"".equals(company))
		{
			Backend backend = (Backend) m_form.getBackend();
			return backend.getCompanyColor(company);
		}
		return null;
	}

	/**
	 * Both read the last processed session, which must already be set.
	 */
	public int getInitialRowCount()
	{
		return m_lastProcessedSessionData.getTupleCount();
	}

	public boolean hasTotalsRow()
	{
		return m_lastProcessedSessionData.hasTotalTuple();
	}

	/**
	 * The footer receives the zero-padded form from getCompanyForFooter.
	 */
	public void setCompanyNr(String companyNr)
	{
		m_companyNr = companyNr;
		m_form.setCompanyNr(getCompanyForFooter());
	}

	public String getCompanyNr()
	{
		return m_companyNr;
	}
	
	/**
	 * When BaanIV is used and the backend gives a MODE=COMBINED_TOP then return true.
	 * We use this to know if the application is a BaanIV application which is able to show 2 forms in one.
	 * @return
	 */
	public boolean isBaanIVCombinedTop()
	{
		return m_form.getStartupSession().getMode().equals(SessionMode.COMBINED_TOP);
	}
	
	public boolean isModal()
	{
		return m_form.isModal();
	}
	
	public boolean isSecondary()
	{
		return m_form.isSecondary();
	}

	public boolean isSatellite()
	{
		return m_form.isSatellite();
	}
	
	public boolean isTextForm()
	{
		return getMode().equals(SessionMode.TEXT_FORM);
	}
	
	public SessionMode getMode()
	{
		return m_form.getMode();
	}
	
	public int getState()
	{
		return m_form.getStartupSession().getState();
	}

	public FourGLSessionHandler getParent()
	{
		return m_parentSessionHandler;
	}
	
	/**
	 * The form closes first; then the parent found through the parent session id releases its
	 * focus events if its last request was file.new, and unregisters this child before the base
	 * close runs.
	 */
	public void close()
	{
		m_form.close();
		
		if (getParentSessionID() != null)
		{
			FourGLSessionHandler parentSessionHandler = ((Backend)m_form.getBackend()).getERPApplication(getParentSessionID());
			
			if (parentSessionHandler != null)
			{
				// Reset the focus manager of the parent when this session was started by file.new,
				// otherwise the parent keeps ignoring all focus events
				if (	parentSessionHandler.getForm() != null
					&& 	parentSessionHandler.getForm().getFocusManager() != null
					&& 	parentSessionHandler.getLastRequest() instanceof ERPFormCommand)
				{
					ERPFormCommand command = (ERPFormCommand)parentSessionHandler.getLastRequest();
					if (command.getCommandID().equals("file.new"))
					{
						parentSessionHandler.getForm().getFocusManager().dontIgnoreAllFocusEvents();
					}
				}				
				parentSessionHandler.unregisterChildSession(getPID());
			}
		}
		
		super.close();
	}
	
	/**
	 * Shorthand without target session, tabbing or focus manager involvement.
	 */
	public void onFieldChange(AbstractDatasource.Field a_changedField, AbstractDatasource.Field a_gotFocusField)
	{
		onFieldChange(a_changedField, a_gotFocusField, null, 0, false, null);
	}
	
	// return true if request is handled
	private boolean onFieldChangeImpl(		
										AbstractDatasource.Field a_changedField, 
										AbstractDatasource.Field a_gotFocusField, 
										String a_sessionIDTo, 
										int a_tabbing, 
										boolean a_requestByFocusManager, 
										Component a_componentTo)
	{
		// Returns handleRequestImpl's result when a request is sent, true in customize mode
		// without sending, and false otherwise. Tabbing 1 means forward and 2 backward; a
		// focus-master backend turns these into moveFocus, which sends the change itself.
		if (_backend.isFocusMaster())
		{
			a_changedField.markAsDirty();
			if (a_tabbing == 1)
			{
				moveFocus("NEXT");
				return false;
			}
			else if( a_tabbing == 2)
			{
				moveFocus("PREV");
				return false;
			}
		}
		if (m_form.isInCustomizeMode())
			return true;
		
		// With a modal open, the edit is reset rather than sent.
		if (hasSomethingModalActive())
		{
			Tracer.getInstance().trace("Not firing field change event because something modal is active");
			a_changedField.reset();
			return false;
		}
		if (a_changedField.isFilterField())
		{
			onEasyFilter(a_changedField);
			return false;
		}
		
		AbstractDatasource.Field changedField = a_changedField;
		AbstractDatasource.Field gotFocusField = a_gotFocusField;
		
		if (_backend.getSessionManager().isSessionClosed(m_PID))
	    {
	        // session is already closed so ignore this event
	        return false;
	    }

		// A filter field is not reported as the focus target.
		if( gotFocusField != null && gotFocusField.isFilterField())
		{
			gotFocusField = null;
		}

		// check focus events for inserted tuple.
		if (_insertMode)
		{
			// In insert mode, leaving the inserted rows may drop the target so the change is sent
			// without destination, or stop the request after focus was moved back.
			int result = handleFocusInInsertMode(a_tabbing, 
												changedField, 
												gotFocusField, 
												a_componentTo);
			if (result == GOT_FOCUS_NULL)
			{
				a_sessionIDTo = "";
				gotFocusField = null;
			}
			else if (result == STOP)
			{
				return false;
			}
		}

		// A date that fails conversion installs a blank reply with MOVEFOCUS set to FALSE, so
		// later completion treats the move as refused.
		if (((DataSource.Field)changedField).isDate()
			&& !((DataSource.Field)changedField).toBackendFormat())
		{
			m_lastProcessedSessionData = new Session(getFramework(), null,	m_PID, null, null, null);
			m_lastProcessedSessionData.setMoveFocus("FALSE");
			ModalDialog.showError(getFramework(), getFramework().getResource("XEdit.DATE.parseerror") + " " + DataSource.getDateFormat(getFramework()).toPattern());
			return false;
		}
	
		changedField.markAsNotDirty();
		FormFieldChange req =
			new FormFieldChange(
				m_PID,
				changedField.getName(),
				changedField.getValue2Send2Backend(),
				String.valueOf(changedField.getRow() + 1),
				((DataSource.Field)changedField).isDate(),
				false);

		if (gotFocusField != null)
		{
			// When forward tabbing would skip a widget, the target is sent as pending instead of
			// named; a target equal to the changed field is named anyway.
			if (		hasDisabledFieldInBetween(changedField, gotFocusField, a_tabbing)
					&&	gotFocusField != changedField)	// changedfield may disable the gotfocusfield so no pending flag then
			{
				req.setPendingTo();
			}
			else
			{
				req.setFieldFocus(gotFocusField.getName());
				req.setRowFocus(String.valueOf(gotFocusField.getRow() + 1));
			}
		}
		if (a_tabbing == 1
			|| a_tabbing == 2)
		{
			req.setTabbing();
		}
		if (a_sessionIDTo != null && !a_sessionIDTo.equals(""))
		{
			req.setSessionIDTo(a_sessionIDTo);
		}
		// The pending record and the focus manager registration let handleSession complete the
		// move once the reply arrives.
		m_fieldChangeInProgress = true;
		m_pendingFieldChange = new PendingFocusRequest(changedField, gotFocusField, a_tabbing, req.isPendingTo(), (a_sessionIDTo != null && !a_sessionIDTo.equals("")));
		m_form.getFocusManager().setObject(this); 
		return handleRequestImpl(req);
	}
	/**
	 * Result codes of handleFocusInInsertMode.
	 */
	private static int CONTINUE = 0;
	private static int GOT_FOCUS_NULL = 1;
	private static int STOP = 2;
	/**
	 * Finds the target row from the grid field or a row header and tests its 1-based tuple against
	 * the inserted list; with 4 inserted, row index 3 continues. Off the inserted rows: forward
	 * tabbing from a field clears the target, another move from a field continues, and entering
	 * from outside sends focus back to the inserted tuple and stops.
	 */
	private int handleFocusInInsertMode(int a_tabbing, 
										AbstractDatasource.Field lostFocusField,
										AbstractDatasource.Field gotFocusField, Component a_componentTo)
	{
		int row = -1;
		if( gotFocusField != null && XGrid.getContainingXGrid(a_componentTo) != null)
		{
			row = gotFocusField.getRow();
		}
		else if (a_componentTo != null)
		{
			XGrid.RowHeader rowHeader = FocusManager.getRowHeader(a_componentTo);
			if (rowHeader != null)
			{
				row = rowHeader.getRow();
			}
		}
		boolean gotFocusOnInsertedTuple = (row != -1 && isInsertedTuple(row + 1));
		if (!gotFocusOnInsertedTuple)
		{
			if( a_tabbing == 1 
				&& lostFocusField != null)
			{
				return GOT_FOCUS_NULL;	// tab goes out of grid	
			}
			if( lostFocusField != null)
			{
				if( m_form.getFocusManager().getObject2() instanceof PendingTabChange)
				{
					return CONTINUE;
				}
				return CONTINUE;
			}
			// else changed field = null
			// so we are gotting focus from outside of the grid
			setFocusOnInsertedTuple();
			return STOP;
		}
		else
		{
			return CONTINUE;
		}		
	}

	/**
	 * Queued on the response thread as a cancelable task; a canceled task resets the field
	 * instead. When nothing is sent, the focus manager's request, the group end check and the
	 * pending tab change are completed here.
	 */
	public void onFieldChange(
		final AbstractDatasource.Field a_changedField, 
		final AbstractDatasource.Field a_gotFocusField, 
		final String a_sessionIDTo, 
		final int a_tabbing,
		final boolean a_requestedByFocusManager,
		final Component a_componentTo)
	{
		ResponseHandleThread.CancelableRunnable r = new ResponseHandleThread.CancelableRunnable()
		{
			@Override
			public void run()
			{
				if (isCanceled())
				{
					//cancel this request
					a_changedField.reset();
					return;
				}
				boolean requestSent = onFieldChangeImpl(a_changedField, a_gotFocusField, a_sessionIDTo, a_tabbing, a_requestedByFocusManager, a_componentTo);
				if (a_requestedByFocusManager && !requestSent)
				{
					focusRequestHandled();
				}
				if (!requestSent)
				{
					endGroupNewOrGroupDuplicate(a_changedField, a_gotFocusField, a_tabbing, false);
 					handlePendingTabChange();
				}
			}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
	}
		
	/**
	 * Ends group mode, only when moves are allowed and select mode is off, if focus goes to no
	 * field or forward tabbing leads to no widget or into a grid; nothing is sent when the backend
	 * owns focus.
	 */
	private void endGroupNewOrGroupDuplicate(AbstractDatasource.Field a_lostFocusField, AbstractDatasource.Field a_gotFocusField, int a_tabbing, boolean a_pendingTo)
	{
		if (	m_lastProcessedSessionData.canMoveFocus() 
			&& !m_inSelectMode
			&& (_inGroupNew || _inGroupDuplicate))
		{
			boolean doEndGroup = (a_gotFocusField == null);
			if (		a_tabbing == 1
				&&	a_lostFocusField != null)
			{
				Component after = m_form.getFocusManager().getComponentAfter(true);
				XWidget afterWidget = FocusManager.getXWidget(after);
				doEndGroup = (		afterWidget == null 
								||	afterWidget.isInGrid());
			}
			if (		_inGroupNew
				&& 	!_backend.isFocusMaster()
				&&	doEndGroup)
			{
				onCommand("group.new.end", new Integer(-1), null);
			}

			if (		_inGroupDuplicate
				&& 	!_backend.isFocusMaster()
				&&	doEndGroup)
			{
				onCommand("group.duplicate.end", new Integer(-1), null);
			}
		}
	}

	/**
	 * A focus-master backend passes true for the move. Otherwise the move is allowed only if the
	 * last reply allowed it and nothing modal is open; MOVEFOCUS is then reset to TRUE so a
	 * refusal affects one request.
	 */
	private void focusRequestHandled()
	{
		if (_backend.isFocusMaster())
		{
			m_form.getFocusManager().focusRequestHandled(true, false);
		}
		else
		{
			boolean somethingModalActive = hasSomethingModalActive();
			boolean canMove = m_lastProcessedSessionData.canMoveFocus() && !somethingModalActive; 

			m_lastProcessedSessionData.setMoveFocus("TRUE");
			m_form.getFocusManager().focusRequestHandled(canMove, !somethingModalActive);
		}
	}
		
	/**
	 * A refused move resets the target field; in-between handling and focus manager completion run
	 * in either case.
	 */
	private void afterFieldChange()
	{
		AbstractDatasource.Field lostFocusField = m_pendingFieldChange.m_lostFocusField;
		if( !m_lastProcessedSessionData.canMoveFocus())
		{
			if( m_pendingFieldChange.m_gotFocusField != null)
			{
				m_pendingFieldChange.m_gotFocusField.reset();
			}
		}
		handleInBetweenFieldEnabling(m_pendingFieldChange.m_gotFocusField, lostFocusField, m_pendingFieldChange.m_tabbing, m_pendingFieldChange.m_pendingTo);

		focusRequestHandled();
	}

	/**
	 * This form if inserting, otherwise the first registered satellite that is; null when none is.
	 */
	public ERPForm getFormInInsertMode()
	{
		if(_insertMode)
		{
			return m_form;
		}
		if (m_satelliteSessionHandlers != null)
		{
			for (FourGLSessionHandler handler : m_satelliteSessionHandlers)
			{
				if (handler._insertMode)
				{
					return handler.m_form;
				}
			}
		}
		return null;
	}
	
	/**
	 * Checks this handler, each satellite, and for a satellite its controller, which in turn
	 * checks its own satellites.
	 */
	private boolean hasPendingRequestDefaultFocus()
	{
		if (m_pendingRequestDefaultFocus != null)
		{
			return true;
		}
		if (m_satelliteSessionHandlers != null)
		{
			for (FourGLSessionHandler handler : m_satelliteSessionHandlers)
			{
				if (handler.m_pendingRequestDefaultFocus != null)
				{
					return true;
				}
			}
		}
		if (isSatellite())
		{
			return m_parentSessionHandler.hasPendingRequestDefaultFocus(); 
		}
		return false;
	}
		
	/**
	 * Having a new grid record can be caused by pressing the insert key in a grid, clicking the
	 * new button bar or by pressing enter on blank line in the grid.
	 * @return
	 */
	public boolean isInNewMode()
	{
		return _insertMode || _inGroupNew;  //  Also return true when we have a group.new
	}
	
	/**
	 * Reports a focus move; returns handleRequestImpl's result when sent, false otherwise. Moves
	 * are dropped for muted components, a click on a file.close button in the same session, closed
	 * or running sessions, forms under another modal top form, and while an unrelated GBF session
	 * waits. Filter targets are dropped, and a focus-master backend drops the source and needs a
	 * target.
	 */
	private boolean onFocusChangeImpl(				AbstractDatasource.Field a_lostFocusField,
													AbstractDatasource.Field a_gotFocusField, 
													String a_sessionIDFrom, 
													String a_sessionIDTo, 
													int a_tabbing, 
													Component a_componentFrom, 
													Component a_componentTo)
	{
		if (_backend.isFocusMaster())
		{
			if (a_tabbing == 1)
			{
				moveFocus("NEXT");
				return false;
			}
			else if (a_tabbing == 2)
			{
				moveFocus("PREV");
				return false;
			}
		}
		
		if (		m_form.getFocusManager() != null 
				&&	a_componentTo != null 
				&& 	m_form.getFocusManager().shouldIgnoreEvent(a_componentTo))
		{
			return false;
		}
		if (		a_sessionIDFrom.equals(a_sessionIDTo) 
				&& 	a_tabbing == 0
				&& 	a_componentTo instanceof CommandButton)
		{
			CommandButton button = (CommandButton) a_componentTo;
			if ("file.close".equals(button.getCommand().getId()))
			{
				return false;
			}
		}

		if (_backend.getSessionManager().isSessionClosed(m_PID))
	    {
	        // session is already closed so ignore this event
	        return false;
	    }
	    FormContainer container = m_form.getFormContainer();
		if (container != null 
			&&	container.getTabPage()!= null 
			&&	container.getTabPage().hasModalTopForm()
			&& !container.getTabPage().isTopForm(m_form)
			&& !isSatellite()
			&& !m_form.isCompositeChild())
		{
			return false;
		}
		
		if (isRunning())
		{
			return false;
		}
		
        Session session2BeHandled = _backend.getSessionManager().getSession2BeHandled();
		if (	session2BeHandled != null
			&& (	session2BeHandled.getMode().equals(SessionMode.GBF_FORM) 
				 || session2BeHandled.getMode().equals(SessionMode.GBF_FORM_SMALL)))
		{
			String id = session2BeHandled.getID();
			if (		!m_PID.equals(a_sessionIDTo)
					&&	!m_PID.equals(id)
					&&	!id.equals(a_sessionIDTo))
			{
				return false;
			}
		}
	
		AbstractDatasource.Field lostFocusField = a_lostFocusField;
		AbstractDatasource.Field gotFocusField = a_gotFocusField;

		if (		gotFocusField != null 
				&&	gotFocusField.isFilterField())
		{
			gotFocusField = null;
		}

		// if this is the focus master ignore the lostFocusField to prevent flickering
		if( _backend.isFocusMaster())
		{
			lostFocusField = null;
			if( gotFocusField == null)	// return when we have no field
			{
				return false;
			}
		}
		
		// check focus events for inserted tuple
		if (_insertMode)
		{
			int result = handleFocusInInsertMode(a_tabbing, 
												lostFocusField, 
												gotFocusField, 
												a_componentTo);
			if (result == GOT_FOCUS_NULL)
			{
				a_sessionIDFrom = "";
				a_sessionIDTo = "";
				gotFocusField = null;
			}
			else if (result == STOP)
			{
				return false;
			}
		}

		// In insert mode a move to another row drops the source, so the backend hears only the
		// target row.
		if (	_insertMode
			&& 	lostFocusField != null
			&&  gotFocusField != null
			&& 	lostFocusField.getRow() != gotFocusField.getRow())	// in new mode field selections on each row matter
		{
			lostFocusField = null;
		}
		if( 
			lostFocusField == null && 
			gotFocusField == null && 
			(a_sessionIDTo == null || a_sessionIDTo.equals("")) &&
			(a_sessionIDFrom == null || a_sessionIDFrom.equals("")))
		{
			return false;
		}
		
		// Absent, filter and row -1 fields are named by the literal text null, which
		// needToSendFocusChange compares like any name.
		String fieldNameFrom = "null";
		if (		lostFocusField != null
			&&	!lostFocusField.isFilterField()
			&&	lostFocusField.getRow() != -1)
		{
			fieldNameFrom = lostFocusField.getName();
		}

		String fieldNameTo = "null";
		if (		gotFocusField != null
			&&	!gotFocusField.isFilterField()
			&&	gotFocusField.getRow() != -1)
		{
			fieldNameTo = gotFocusField.getName();
		}

		boolean sendFocusChanges = needToSendFocusChange(fieldNameFrom, fieldNameTo, a_sessionIDFrom, a_sessionIDTo, lostFocusField, gotFocusField);

		FormFieldFocus req =
			new FormFieldFocus(
				m_PID);

		// Rows are sent 1-based; without a source field an empty from tag is sent unless the
		// backend owns focus.
		if (	lostFocusField != null
			&&	!lostFocusField.isFilterField()
			&&	lostFocusField.getRow() != -1)
		{
	    	req.setFieldFrom(fieldNameFrom, lostFocusField.getRow()+1);
		}
		else if (!_backend.isFocusMaster())
		{
			req.sendEmptyFromTag();
		}
		if (	gotFocusField != null
			&&	!gotFocusField.isFilterField()
			&&	gotFocusField.getRow() != -1)
		{
		    if (hasDisabledFieldInBetween(lostFocusField, gotFocusField, a_tabbing))
			{
				req.setPendingTo();
			}
			else
			{
		    	req.setFieldTo(fieldNameTo, gotFocusField.getRow()+1);
			}
		}
		if (	a_tabbing == 1
			|| 	a_tabbing == 2)
		{
			req.setTabbing();
		}
		if (a_sessionIDTo != null && !a_sessionIDTo.equals(""))
		{
			req.setSessionIDTo(a_sessionIDTo);
		}
		// Sent only when needed and nothing modal is open; otherwise the group end check still
		// runs.
		if (sendFocusChanges && !hasSomethingModalActive())
		{
			m_pendingFocusChange = new PendingFocusRequest(lostFocusField, gotFocusField, a_tabbing, req.isPendingTo(), (a_sessionIDTo != null && !a_sessionIDTo.equals("")));
			m_form.getFocusManager().setObject(this); 
			return handleRequestImpl(req);
		}
		endGroupNewOrGroupDuplicate(lostFocusField, gotFocusField, a_tabbing, req.isPendingTo());
		
		return false;
	}
	
	/**
	 * Queued on the response thread; when nothing is sent, the group end check, the pending tab
	 * change and focus manager completion run here.
	 */
	public void onFocusChange(		
		final AbstractDatasource.Field a_lostFocusField, 
		final AbstractDatasource.Field a_gotFocusField, 
		final String a_sessionIDFrom, 
		final String a_sessionIDTo, 
		final  int a_tabbing,
		final Component a_componentFrom, 
		final Component a_componentTo)
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				boolean requestSent = onFocusChangeImpl(a_lostFocusField, a_gotFocusField, a_sessionIDFrom, a_sessionIDTo, a_tabbing, a_componentFrom, a_componentTo);
				if (!requestSent)
				{
					endGroupNewOrGroupDuplicate(a_lostFocusField, a_gotFocusField, a_tabbing, false);
 					handlePendingTabChange();
					focusRequestHandled();
				}
			}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
	}
	
	private void afterFocusChange()
	{
		handleInBetweenFieldEnabling(	m_pendingFocusChange.m_gotFocusField, 
										m_pendingFocusChange.m_lostFocusField, 
										m_pendingFocusChange.m_tabbing, 
										m_pendingFocusChange.m_pendingTo);

		focusRequestHandled();
	}

	/**
	 * When a disabled field is in between the lost focus field and the got focus field focus is put on the disabled field
	 * after that request focus to the field set as gotFocusField.
	 * @param gotFocusField
	 * @param lostFocusField
	 * @param a_tabbing
	 * @param a_pendingTo
	 */
	private void handleInBetweenFieldEnabling(	AbstractDatasource.Field gotFocusField,
												AbstractDatasource.Field lostFocusField,
												int a_tabbing,
												boolean a_pendingTo)
	{
		// Runs the group end check first. After forward tabbing from a field, when moves are
		// allowed and the backend does not own focus: in insert mode tabbing past the grid's last
		// column adds a new occurrence, otherwise focus steps to the next component, honoring the
		// pending target and group mode.
		endGroupNewOrGroupDuplicate(lostFocusField, gotFocusField, a_tabbing, a_pendingTo);
		if (lostFocusField == null)
		{
			return;
		}
		if (m_form.getFocusManager() == null)
		{
 			return;
		}
		if(!_backend.isFocusMaster()    
			&&  a_tabbing == 1)
		{	
			if(	_insertMode
				&&	tabbedFromLastColumnInGrid(gotFocusField)
				&& 	m_lastProcessedSessionData.canMoveFocus())
			{
				fireNewOccurrence();
			}	
			else if (m_lastProcessedSessionData.canMoveFocus())
		    {
				m_form.getFocusManager().setFocusOnComponentAfter(true, a_pendingTo, _inGroupNew || _inGroupDuplicate);
		    }	
		}
	}
	
/**
 * True when focus is in a grid and the next component in traversal order is none, a row header, or
 * a widget outside any grid.
 */
private boolean tabbedFromLastColumnInGrid(AbstractDatasource.Field gotFocusField)
{
    FocusManager focusManager = m_form.getFocusManager();
	Component from = focusManager.getCurrentFocusOwner();
	XGrid xgrid = XGrid.getContainingXGrid(from);
	if( xgrid != null)
	{	
		if( m_form != null && m_form.getFormContainer() != null && m_form.getFormContainer().getInternalFrame() != null)
		{
			Component next = m_form.getFormContainer().getInternalFrame().getFocusTraversalPolicy().getComponentAfter(m_form.getFormContainer().getInternalFrame(), from);
			XWidget xwidget = FocusManager.getXWidget(next);
			
			return next == null
					|| next instanceof XGrid.RowHeader
					|| xwidget == null
					|| !xwidget.isInGrid();
		}
		else
		{
			return false;
		}		
	}
	return false;
}

	/**
	 * Determines whether a focus change has to be sent to the backend.
	 * @param aFieldNameFrom
	 * @param aFieldNameTo
	 * @param sessionIDFrom
	 * @param sessionIDTo
	 * @param aFieldFrom
	 * @param aFieldTo
	 * @return
	 */
	private boolean needToSendFocusChange(String aFieldNameFrom, 
										  String aFieldNameTo, 
										  String sessionIDFrom, 
										  String sessionIDTo, 
										  AbstractDatasource.Field aFieldFrom,
										  AbstractDatasource.Field aFieldTo)
    {
		// A different target session always sends. The same field name in the same session does
		// not send when either field is missing or the rows match. Otherwise the configured
		// setting is raised when leaving a segmented field, a date or time part for another field,
		// or an empty or 0 mandatory field; rqpn.eadt.date to rqpn.eadt.time share a base and are
		// not forced.
		if( sessionIDTo != null && !sessionIDTo.equals("") && !sessionIDTo.equals(sessionIDFrom))
		{
			return true;
		}
		
	    if (    aFieldNameFrom != null
	    	&&  sessionIDFrom != null
            &&  aFieldNameFrom.equals(aFieldNameTo)
	        &&  sessionIDFrom.equals(sessionIDTo))
		{
	    	if (	aFieldFrom == null
	    		||	aFieldTo == null)
	    	{
	    		return false;
	    	}
	    	// above checks make an invalid field check redundant
			if( aFieldFrom.getRow() == aFieldTo.getRow())
			{
				return false;
			}
		}
	    
		boolean sendFocusChanges = _sendFocusChanges;
		if( aFieldNameFrom.indexOf(".segment.") > 0)
			sendFocusChanges = true;
	
		// for dates
		if(m_dataSource.isDateOrTime(aFieldNameFrom))
		{
		   if(!m_dataSource.isDateOrTime(aFieldNameTo))
		   {
			  sendFocusChanges = true;
		   }
		   else
		   {
		   	  String nameFrom = m_dataSource.stripDateOrTime(aFieldNameFrom);
		   	  String nameTo = m_dataSource.stripDateOrTime(aFieldNameTo);
		      if(!nameFrom.equals(nameTo))
		      {
			 	 sendFocusChanges = true;
		      }
		   }
		}
	
		// When field has no value an error arises but none is returned from backend
		if ( aFieldFrom != null && !aFieldNameFrom.equals("null")) {
			AbstractDatasource.DataColumn	field = m_dataSource.getColumn(aFieldNameFrom);
	        if (field != null && field.isMandatory())
	        {
	        	String value = aFieldFrom.getValue();		        	
	        	if( value == null || value.equals("") || value.equals("0"))
	        	{
	        		sendFocusChanges = true;
	        	}
	        }
		}
	    return sendFocusChanges;
    }
	//end needToSendFocusChange()

	private void setFocusOnInsertedTuple()
	{
		setFocusOnInsertedTuple(false);
	}
	
	/**
	 * Does nothing while the form is hidden. The highest inserted tuple, 7 for 2, 7 and 5, is
	 * focused through the selected page's row listener, and only its component's focus events are
	 * accepted; without such a component, events are released.
	 */
	public void setFocusOnInsertedTuple(boolean a_onLastEnabledColumn)
	{
		if(m_form!=null && !m_form.isFormShowing()){
			return;
		} 
		
		IDataSourceRowListener rowListener  = m_dataSource.getDataSourceRowListener(String.valueOf(getIndexOfSelectedTabPage() + 1));
		Component componentToGainFocus = null;
		if ( rowListener != null && _insertedTuples != null && _insertedTuples.size() > 0)
		{
			int max = -1;
			for( String insertedTuple : _insertedTuples)
			{
				int tuple = Integer.parseInt(insertedTuple);
				max = Math.max(max, tuple); 
			}
			int lastInsertedTuple = max;
			componentToGainFocus  = rowListener.rowReceivedFocus(lastInsertedTuple, a_onLastEnabledColumn);
		}
		if (componentToGainFocus != null)
		{
			m_form.getFocusManager().ignoreAllFocusEventsExcept(componentToGainFocus);
		}
		else
		{
			m_form.getFocusManager().dontIgnoreAllFocusEvents();
		}
	}
	
	/**
	 * Returns the index of the selected tabpage. If there are no tabpages this function always returns 0.
	 * @return
	 */
	private int getIndexOfSelectedTabPage()
	{
		if (m_tabSelectionModel != null)
		{
			return m_tabSelectionModel.getSelectedIndex();
		}
		return 0;
	}
	
	/**
	 * Outside insert mode, for non-satellites when the backend does not own focus, the frame's
	 * default component is focused, muting other events when it is focusable. In insert mode focus
	 * goes to the inserted tuple after the current event; otherwise focus events are released.
	 */
	private void requestDefaultFocus()
	{
		if (!_insertMode
			&& !_backend.isFocusMaster()
			&& !m_form.isSatellite()) 
	    {
			Component defaultComponent = m_form.getFormContainer().getInternalFrame().getFocusTraversalPolicy().getDefaultComponent(m_form.getFormContainer().getInternalFrame());
			if (defaultComponent != null)
			{
				if (defaultComponent.isFocusable())
				{
					m_form.getFocusManager().ignoreAllFocusEventsExcept2(defaultComponent);
				}
				m_form.getFocusManager().requestFocus(defaultComponent);
			}
	    }
		if (_insertMode)
		{
			SwingUtilities.invokeLater(
				new Runnable()
				{
					@Override
					public void run()
					{
						setFocusOnInsertedTuple();
					}
				}
			);
		}
		else
		{
			m_form.getFocusManager().dontIgnoreAllFocusEvents();
		}
	}

	/**
	 * Strips form: and then a prefix ending in a colon at position 1 to 3: form:12:save gives
	 * save, while form:abcd:x keeps abcd:x. The id needs at least five characters.
	 */
	private String getActionFromCommandID(String aCommandID)
	{
		String actionID = aCommandID;
		String prefix = aCommandID.substring(0, 5);
		int separatorPos = 0;
		if (prefix.equals("form:"))
		{
			actionID = actionID.substring(5);
			separatorPos = actionID.indexOf(":");
			if (separatorPos > 0 && separatorPos < 4)
			{
				actionID = actionID.substring(separatorPos + 1);
			}
		}
		return actionID;
	}
	
	/**
	 * The handled flag returned by extraOnSendKeyPress is discarded.
	 */
	public void onSpecialkeyCommand(KeyEvent e)
	{
		extraOnSendKeyPress(e);
	}
	
	/**
	 * check for keycombinations when a button is pressed
	 * return true 	- if none of our codes were found and we want the event send to default button handler actionlistener
	 * return false - if default button handler actionlistener should not handle the event  
	 * 
	 */
	public boolean extraOnSendKeyPress(KeyEvent e)
	{
		// Backends without key press support leave every key to the default handler.
		if (!((Backend)m_form.getBackend()).supportsKeyPress())
			return true;
		
		FormKeyPress	req;

		if (e.isControlDown() && !e.isAltDown()) 
		{
			int keyCode = e.getKeyCode();
			if( e.isShiftDown())
			{
				// digits and letters
				if( (keyCode >= 48 && keyCode <= 57) || (keyCode >= 65 && keyCode <= 90))
				{
					// if the form has accelerator keys set and this key has the same combination, do not send this key press
					List<KeyStroke> accelerators = m_form.getAccelerators();
					for (KeyStroke accelerator : accelerators)
					{
						if (accelerator != null)
						{
							if (		accelerator.getKeyCode() == keyCode
								&& 	accelerator.getModifiers() == (e.getModifiers() | e.getModifiersEx()))
							{
								Tracer.getInstance().trace(accelerator.toString());
								return false;
							}
						}
					}
					
					String totalKey = new String(new char[]{ (char)keyCode }).toLowerCase();
					totalKey = "Ctrl+Shift+" + totalKey;
					
					// Letters are numbered from 1 and digits keep their key code, so Ctrl+Shift+C
					// sends 3 and Ctrl+Shift+1 sends 49, both with the fixed state value.
					int state = 12288;
					int key = keyCode; 	// digits keep their code but letters have 65 = 1
					if ( keyCode >= 65 && keyCode <= 90 )
					{
						key = (keyCode-65) + 1;	// letters
					}
					if( key !=56 || (key == 56 && !m_form.getFramework().getWebtop().inCommonUI()))	// About dialog is handled seperately (not at the backend)
					{
						req = new FormKeyPress(m_PID, key, state);
						handleRequest(req);
					}
					return false;
				}
			}
			else	// No shift
			{
				// Ctrl+F1 to Ctrl+F12 send 1064 to 1075; Ctrl+F3 gives 1063 + 2 + 1 = 1066.
				if ((keyCode >= KeyEvent.VK_F1) & (keyCode <= KeyEvent.VK_F12))
				{	// Ctrl+F1 .. Ctrl+F12
					int state = 8192;
					int key = 1063 + (keyCode - KeyEvent.VK_F1) + 1;
					req = new FormKeyPress(m_PID, key, state);
					handleRequest(req);
					return false;
				}
				else if( e.getKeyCode() == KeyEvent.VK_B 
					&& e.getSource() instanceof XEdit 
					&& ((Backend)m_form.getBackend()).isERPVersionBaanIV())
				{
					// Ctrl+B on edit types 1 or 9 opens browse locally for the checked backend
					// version; the key still goes on to the default handler.
					XEdit editbox = ((XEdit)e.getSource());
					int type = editbox.getType();
					if( (type == 1 || type == 9) && editbox.getWidgetListener() != null)
					{
						editbox.getWidgetListener().actionBrowse();
					}
				}
			}
		}
		else if( e.getKeyCode() == KeyEvent.VK_F4 
			&& e.getSource() instanceof XEdit 
			&& ((Backend)m_form.getBackend()).isERPVersionBaanIV())
		{
			// F4 on such an edit opens browse for types 3 and 6 and the calendar for type 4, then
			// also goes on to the default handler.
			XEdit editbox = ((XEdit)e.getSource());
			int type = editbox.getType();
			switch (type)
			{
			case 3:
			case 6:
				if (editbox.getWidgetListener() != null)
					editbox.getWidgetListener().actionBrowse();
				break;
			case 4:
				editbox.showCalendar();
				break;
			}
		}
		return true;	// Key event not handled here, send to default button handler actionlistener
	}
	
	/**
	 * Copies the selected rows of the grid on the selected page, found by the same 1-based key as
	 * onCopyToExcel.
	 */
	public void onCopyToClipboardByCtrlC()
	{
    	Hashtable<String, IDataSourceRowListener> table = m_dataSource.getGrids();
    	if (!table.isEmpty())
    	{
    		String a_index = "1"; // grids are keyed by tab page number
    		
    		if (m_tabSelectionModel != null)
    		{
				int index = m_tabSelectionModel.getSelectedIndex() + 1;
    			a_index = ""+index;
    		}
    		
    		XGrid selectedGrid = (XGrid)table.get(a_index);
    		if( selectedGrid != null)
    		{
    			selectedGrid.copySelectedRowsToClipBoard();
    		}
    	}
	}
	
	/** 
	 * <p> Send a filter expression. </p>
	 * @param field  Actual field to filter on.
	 * */
	private void onEasyFilter(AbstractDatasource.Field field)
	{
		// Without direct filtering the field is only marked dirty for a later onApplyFilter.
		// Linked filters send this field's expression to the backend; otherwise the condition is
		// stored and the whole where clause is sent when valid.
		if (!m_form.isDirectFilteringWanted())
		{   
			field.markAsDirty();
			return;
		}

		field.markAsNotDirty();

		if (((Backend) m_form.getBackend()).isEasyFilterLinked())
		{
			m_fieldChangeInProgress = true;
			FormEasyFilter req =
				new FormEasyFilter(m_PID, "filter.activate", null, false);
			addFilterExpressions2Request(req,field);
			handleRequest(req);	
		}
		else
		{
			if (addFilterExpressions2FilterConditions(field))
			{
				applyFilterNotLinked();
			}
		}
	}
	
	/** Send all regexps to the backend. */
	public void onApplyFilter(Vector dirtyFilterFields)
	{
		// Not linked: dirty fields are added in order, and the first invalid one stops everything
		// before sending. Linked: every field's expression goes into one request.
		if (!((Backend) m_form.getBackend()).isEasyFilterLinked())
		{
			boolean ok = true;
			for (Enumeration fields = dirtyFilterFields.elements(); fields.hasMoreElements();)
			{
				AbstractDatasource.Field field = (AbstractDatasource.Field) fields.nextElement();
				ok = addFilterExpressions2FilterConditions(field);
				if (!ok)
					break;
			}
			if (ok)
			{
				applyFilterNotLinked();
			}
		}
		else 
		{
			FormEasyFilter req =
				new FormEasyFilter(m_PID, "filter.activate", null, false);
			for (Enumeration fields = dirtyFilterFields.elements(); fields.hasMoreElements();)
			{
				AbstractDatasource.Field field = (AbstractDatasource.Field) fields.nextElement();
				addFilterExpressions2Request(req,field);
			}
			handleRequest(req);
		}
	}

	/**
	 * Personalize menu and/or toolbar.
	 */
	public void onPersonalize()
	{
		// Requests all personalization data through the modal check while customizing is enabled.
		if (getDataSource().getERPCommands().CMD_VIEW_CUSTOMIZE.isEnabled())
		{
			ERPHandlerFormCommand req =	new ERPFormCommand(m_PID, "personalize.get.all");
			handleRequestOnlyIfNoModalDialogHasBeenStartedInTheMeanTime(req, null);
		}
	}

	/**
	 * Adds one expression for the field; an unconvertible date or a failed validation adds
	 * nothing. Enum values replace the optional-item text with the raw value and use = except for
	 * non-checkbox fields in the common UI. The common UI takes the field's operator, prefixed
	 * with ! for match case; otherwise the typed text is parsed. A null value gives an empty
	 * expression.
	 */
	private void addFilterExpressions2Request(FormEasyFilter req, AbstractDatasource.Field field)
	{
		if (field != null)
		{
			if (((DataSource.Field)field).isDate()
            	&& !((DataSource.Field)field).toBackendFormat())
			{
				ModalDialog.showError(getFramework(), getFramework().getResource("XEdit.DATE.parseerror") + " " + DataSource.getDateFormat(getFramework()).toPattern());
				return;
			}
			
			FilterExpression exp;
			String value = field.getValue2Send2Backend();

			if( value != null )
			{
				AbstractDatasource.DataColumn column = getDataSource().getColumn(field.getName());
				String fieldType = column.getType();
			
				if( "enum".equals(fieldType) )
				{
					if (value.equals(getFramework().getResource("GRIDFILTER.OPTIONAL.ITEM.text")))
					{
						value = field.getValue();
					}
					String operator = "=";
					if( m_form.getFramework().getWebtop().inCommonUI() 
						&& !field.isCheckbox())
					{
						operator = field.getActualOperator();
					}
					exp = new FilterExpression(field.getName(), operator, value);
				}
				else if( m_form.getFramework().getWebtop().inCommonUI() )
				{
					String operator = field.getActualOperator();
					if (_backend.isFilterMatchCaseSupported() 
						&& m_form.isMatchCaseWanted() )
					{
						operator = "!" + operator;
					}
					exp = new FilterExpression(field.getName(), operator, value, ((DataSource.Field)field).isDate());
				}
				else
				{
					FilterValueParser parser 
						= new FilterValueParser(value);
					exp = new FilterExpression(field.getName(), parser.m_expr, parser.m_value, ((DataSource.Field)field).isDate());
				}
				if( !FilterValidate(exp, fieldType))
					return;
			}
			else if ( m_form.getFramework().getWebtop().inCommonUI() )
		    {		    	
				exp = new FilterExpression(field.getName(), field.getActualOperator(), "");
			}
			else
				exp = new FilterExpression(field.getName(), "=", "");

			req.addExpression(exp);
			Tracer.getInstance().trace("Filter: " + exp.getField() + exp.getOperand() +
						exp.getValue());
		}
	}
	
	/**
	 * The active filter flag follows whether any condition remains; with none, an empty clause is
	 * sent.
	 */
	public void applyFilterNotLinked()	// Menuitem or filter not linked
	{
		String whereClause = createWhereClause();
		Tracer.getInstance().trace("Filter: " + whereClause);

		FormFilter req =
				new FormFilter(m_PID, whereClause);

		handleRequest(req);
		getForm().setActiveFilter(_filterConditions.size() > 0);
	}
	
	/**
	 * @param field
	 * @return
	 */
	private boolean addFilterExpressions2FilterConditions(AbstractDatasource.Field field)
	{
		// Removing the old condition first means an empty value just clears this field's filter.
		// Wildcards become regular expressions, ? turning into . and * into .*, so a*b? becomes
		// a.*b.; an invalid value returns false and stores nothing.
		boolean ok = true;
		if (_filterConditions.containsKey(field.getName()))
		{
			_filterConditions.remove(field.getName());
		}

		AbstractDatasource.DataColumn column = getDataSource().getColumn(field.getName());
		String value = ("enum".equals(column.getType())?field.getValue():field.getValue2Send2Backend());
		if (value != null && !value.equals(""))
		{
			FilterValueParser parser = new FilterValueParser(value);

			String temp = parser.m_value;
			temp = temp.replace('?', '.');
			// Special for expression like 2.*e also
			for (int likePos = temp.indexOf("*"); likePos != -1; likePos = temp.indexOf("*", likePos+2))
			{
				// After a dot is inserted before a star the star moves one place, so the search
				// resumes two past the old position: a*b* becomes a.*b.*.
				temp = temp.substring(0,likePos) + "." + temp.substring(likePos);
			}

			FilterExpression exp = new FilterExpression(field.getName(), parser.m_expr, temp);
			ok = FilterValidate(exp, column.getType());
			if( ok)
				_filterConditions.put(field.getName(), exp);
		}
		return ok;
	}	
	/**
	 * @param exp
	 * @return
	 */
	private boolean FilterValidate( FilterExpression exp, String fieldType)
	{
		// Only numeric and date types are checked: every character must be a digit, dot, comma or
		// minus, and dates also allow / and +. A failure shows a message, a wildcard-specific one
		// when * or ? is present.
		boolean ok = true;
		if( "integer".equals(fieldType)
			|| "float".equals(fieldType)
			|| "number".equals(fieldType)
			|| "date".equals(fieldType))
		{
			String valid = "01234567890.,-";
			valid = ("date".equals(fieldType)?(valid+"/+"):valid);
			int i, length = exp.getValue().length();
			 for(i = 0; ok && i < length; i++ )
			 {
			 	String oneChar = ""+(exp.getValue().substring(i)).charAt(0);
			 	ok = valid.indexOf(oneChar) != -1;
			 }
			 if( !ok)
			 {
			 	String message;
			 	if( exp.getValue().indexOf('*') >= 0
					|| exp.getValue().indexOf('?') >=0)
			 	{
					message = getFramework().getResource("WT_MESSAGE.m_filter_3");
			 	}
			 	else
				{
					message = getFramework().getResource("WT_MESSAGE.m_filter_1");
			 	}
				ModalDialog.showMessage(getFramework(), message, getForm().getTitleForTab(), null, null);
			 }
		}
		return ok;
	}
	
	/**
	 * Only for forward tabbing from a field when the backend does not own focus. Compares the
	 * policy's next widget after the current one with the focus manager's target; a different
	 * widget means something lies in between. The frame must use ERPLNFocusTraversalPolicy.
	 */
	private boolean hasDisabledFieldInBetween(AbstractDatasource.Field lostFocusField, 
		AbstractDatasource.Field gotFocusField,
		int a_tabbing)
	{
		if (!_backend.isFocusMaster() // code unsupported in optimized case
			&& a_tabbing == 1 
			&& lostFocusField != null)
		{
			FocusTraversalPolicy ftp = m_form.getFormContainer().getInternalFrame().getFocusTraversalPolicy();

			if (!(ftp instanceof ERPLNFocusTraversalPolicy))
			{
				throw new RuntimeException("FocusTraversalPolicy is not ERPLNFocusTraversalPolicy. This may give errors when finding the next focus widget");
			}
			ERPLNFocusTraversalPolicy policy = (ERPLNFocusTraversalPolicy)ftp;

			Component lostComponent = m_form.getFocusManager().getCurrentFocusOwner();
			if (lostComponent == null)
			{
				return false;
			}

			XWidget lostWidget = m_form.getFocusManager().getCurrentXWidget();
			XWidget gotWidget = m_form.getFocusManager().getFocusToXWidget();
			if( lostWidget != null)
			{
				XWidget nextXWidget = policy.getNext(m_form.getFormContainer().getInternalFrame(), lostWidget);
				if( nextXWidget != null)
				{
					if( nextXWidget.equals(gotWidget))
					{
					  	return false;
					}
					else
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Splits typed filter text into operator and value. A leading <, <>, <=, >, >= or = becomes
	 * the operator; a * or ? before any quote turns it into like, or not like after <>. Examples:
	 * >=10 gives >= and 10; ab* gives like and ab*; <>a* gives not like and a*. Match case
	 * prefixes !.
	 */
	public class FilterValueParser
	{
		public String m_expr = "=";
		public String m_value = "";

		public FilterValueParser(String value)
		{
			// if the next valid character is a delimeter ( " or ' then stop looking for like operand
			//
			int posq = value.indexOf('"');
			if( posq < 0)
				 posq = value.indexOf("'");
			// Without a quote the limit is 999, so wildcards before that position count.
			if( posq < 0)
				 posq = 999;
		
			// less than operator
			int pos = value.indexOf("<");

			int startvalue = 0;
			int endvalue = value.length();
			if( pos == 0 )
			{
				startvalue = pos+1;
				String nextchar = "";
				if( endvalue > startvalue)
			    	nextchar = ""+(value.substring(startvalue)).charAt(0);
				if( ">".equals(nextchar)	// not equal operator
					|| "=".equals(nextchar))// less than or equal operator
				{
					startvalue += 1;
				}
			}
			else
			{
				pos = value.indexOf(">");
				if( pos < 0)
					pos = value.indexOf("=");
				if( pos == 0)
				{	
					startvalue = pos+1;
					if(  endvalue > startvalue && "=".equals( ""+(value.substring(startvalue)).charAt(0) ) )
				    {
						startvalue += 1;
				    }
				}
			}
			int poslike = value.indexOf("*");
			poslike = (poslike < 0?value.indexOf("?"):poslike);

			// pos is 0 here only when an operator was found at the very start of the text.
			if( pos == 0)
			{
				if( poslike >=0 && poslike < posq &&  endvalue > startvalue && "<>".equals(value.substring(pos,startvalue)))
					m_expr  = "not like";
				else
					m_expr  = value.substring(pos,startvalue);
			}
			else
			{
				if( poslike >=0 && poslike < posq)
					m_expr = "like";
			}

			if (_backend.isFilterMatchCaseSupported() 
				&& m_form.isMatchCaseWanted())
			{
				m_expr = "!"+m_expr;
			}
			m_value = value.substring(startvalue, endvalue);
		}
	}
	/**
	 * AutoSuggest
	 * @param aElt
	 */
	private void handleAutoSuggest(XMLElement aElt)
	{
		// Only for an edit widget holding focus: codes come from element contents, descriptions
		// from DESC attributes, and MORE is read as Y or N, defaulting to false; nothing is shown
		// without codes.
		if (m_form.getFocusManager().getCurrentXWidget() instanceof XEdit) {

			XEdit editWidget = (XEdit) m_form.getFocusManager().getCurrentXWidget();
			Vector<String> codes = new Vector<String>();
			Vector<String> descs = new Vector<String>();
			boolean more = aElt.getBooleanAttribute("MORE", "Y", "N", false);
			Enumeration elts = aElt.enumerateChildren();
			while (elts.hasMoreElements()) {
				XMLElement elt = (XMLElement) elts.nextElement();

				String code = elt.getContent();
				if (code != null)
					codes.add(code);

				String desc = (String) elt.getAttribute("DESC");
				if (desc != null)
					descs.add(desc);
			}
			if( codes.size() > 0)
				editWidget.showAutoSuggestList(codes, descs, more);
		}
	}	

	/**
	 * Reports a finished drag between sessions; the second form also carries the selected tree
	 * nodes.
	 */
	public void draggingDone(String sessionFromId, String sessionTargetId, boolean ctrlKeyDown)
	{
		DragCommand command = new DragCommand(sessionFromId, sessionTargetId, ctrlKeyDown);
		handleRequest(command);
	}
	
	public void draggingDone(String sessionFromId, String sessionTargetId, boolean ctrlKeyDown, XMLElement nodeSelection)
	{
		DragCommand command = new DragCommand(sessionFromId, sessionTargetId, ctrlKeyDown);
		command.setTreeSelection(nodeSelection);
		handleRequest(command);
	}

    /**
     * A satellite also counts its controller's modal children.
     */
    public boolean hasModalChild()
    {
        if (super.hasModalChild()) return true;
        if (    getForm() != null 
            &&  getForm().isSatellite() 
            &&  getParent().hasModalChild()) return true;
        return false;
    }

    /**
     * Closed when the backend no longer has a handler for the PID or the last reply reported the
     * session closed.
     */
    public boolean isClosed()
    {
		return !((Backend)m_form.getBackend()).hasHandler(getPID()) || m_lastProcessedSessionData.isClosed();
    }

	/**
	 * Sends a print flow state change for the given command.
	 */
	public void onPrintFlowStateChange(String a_commandId, String a_state)
	{
		FormPrintState req = new FormPrintState( m_PID, a_commandId, a_state);
		handleRequest(req);
	}

}
