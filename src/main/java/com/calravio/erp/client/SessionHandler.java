package com.calravio.erp.client;

import com.calravio.erp.client.bi.BiPanel;
import com.calravio.erp.client.commands.AnswerCommand;
import com.calravio.erp.client.commands.ERPFormCommand;
import com.calravio.erp.client.commands.ERPHandlerFormCommand;
import com.calravio.erp.client.commands.FormOption;
import com.calravio.erp.client.commands.FormShowCalendar;
import com.calravio.erp.client.commands.SendIncomingMessageCommand;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.NewWebUIInfo;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.ICalendarListener;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.MessageFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.progressbar.ProgressBarDialog;
import com.calravio.webtop.client.trusted.AppStartDialog;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.trusted.FileTransferer;
import com.calravio.webtop.client.trusted.FileUtil;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.utils.BrowserLauncher;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This class manages a session, <b>but is not the session itself</b>.
 * The {@link com.calravio.erp.client.Session} class is the data passed around in a response.
 * The SessionHandler is a layer above this data; it shows the dialogs of the session,
 * keeps its running and progress state and sends requests and answers back.
 */

public class SessionHandler implements ICalendarListener {

	protected SessionManager m_sessionManager;
	protected Backend _backend;
	protected String m_sessionCode;
	protected String m_PID = "-1";
	private boolean m_showProgressBar = false;
	private String m_progressButtonType = null;
	private ArrayableVector<String> m_progressMessages = null;
	private String m_progressTitle = null;
	private int m_progressPercentage = 0;
	protected boolean m_isRunning = false;
	private ERPHandlerFormCommand m_pendingRequest = null;
	private ProgressBarDialog _progressBar = null;
	protected String _parentSessionID;
	private InternalFrame _waitDialog = null;
	private SessionModalInternalFrame m_sessionModalInternalFrame = null;
	protected Vector<Session> _childSessions = new Vector<Session>();
	private boolean _sessionNoLongerRunning = false;
	protected ERPHandlerFormCommand _lastRequest ;

	public ERPHandlerFormCommand getLastRequest() {
		return _lastRequest;
	}
	
	private Framework m_framework;
	private String m_title;

	private com.calravio.erp.client.NonInterruptingMessageFrame m_nonInterruptingMsgFrame = null;

	/**
	 * Constructor.
	 *
	 * @param a_fw Session framework.
	 * @param a_sessionManager Manager of this session.
	 * @param a_pid Process id as returned by the backend
	 */
	public SessionHandler(Framework a_fw, SessionManager a_sessionManager, String a_pid) {
		m_framework = a_fw;
		m_sessionManager = a_sessionManager;
		_backend = (Backend)a_sessionManager.getBackend();

		// "-1" is the same value handleRequestImpl treats as "no session to check".
		if (a_pid != null)
			m_PID = a_pid;
		else
			m_PID = "-1";

		// The handler registers itself before any subclass constructor body runs.
		a_sessionManager.registerSessionHandler(this);
	}

	/**
	 * Returns the session framework.
	 */
	protected Framework getFramework() {
		return m_framework;
	}

	/**
	 * Sets the process id.
	 */
	protected void setPID(String a_pid) {
		m_PID = a_pid;
	}

	/**
	 * Returns the process id.
	 */
	public String getPID() {
		return m_PID;
	}

	/**
	 * Returns the code of the session.
	 */
	public String getSessionCode() {
		return m_sessionCode;
	}

	/**
	 * Returns the title of this session.
	 */
	public String getTitle() {
		// Callers can rely on a non-null title.
		if (m_title == null)
			m_title = "";
		return m_title;
	}

	/**
	 * Cleans up internal structures.
	 */
	public void close() {
		
		if (m_nonInterruptingMsgFrame != null) {
			m_nonInterruptingMsgFrame.dispose();
		}

		// The progress dialog is closed only while running, but the wait dialog is always closed.
		if (isRunning()) {
			closeProgressDialog();
		}
		closeWaitDialog();
		m_sessionManager.unregisterSessionHandler(m_PID);
		_backend.getMessageRegistry().unregisterSession(m_PID, m_framework);
	}
	
	public void clearNonInterruptingMsgFrame() {
		m_nonInterruptingMsgFrame = null;
	}
	
	/**
	 * Checks a Session for various options and handles them accordingly.
	 *
	 * @param aSession The session to handle.
	 * @return always <code>true</code>.
	 */
	public boolean handleSession(final Session aSession) {
		
		// A running session started by the frontend that needs a form is rendered as such.
		if (aSession.isStartedByFrontend() && aSession.mustCreateFormFor() && !aSession.isClosed()) {
			// This returns before the title, messages, reports and every other option below are
			// looked at.
			_backend.renderRunningSession(aSession, null);
			return true;
		}

		if (aSession.hasTitle())
			m_title = aSession.getTitle();

		// Non-interrupting messages
		if (aSession.getNonInterruptingMessageCount() > 0) {
			// One frame per handler is reused across responses until clearNonInterruptingMsgFrame
			// drops it.
			if (m_nonInterruptingMsgFrame == null) {
				m_nonInterruptingMsgFrame = new com.calravio.erp.client.NonInterruptingMessageFrame(getFramework(), aSession.getNonInterruptingMessageHeader(), this);
				m_nonInterruptingMsgFrame.showFrame(false, true);
			}
			m_nonInterruptingMsgFrame.addMessages(aSession.getNonInterruptingMessages());
		}
		
		
		// When a session has both, the BML file wins and is converted to HTML on the server.
		if (aSession.hasReportHtmlFile() || aSession.hasReportBmlFile()) {
			Runnable r = new Runnable() {
				public void run() {
					boolean bml2html = aSession.hasReportBmlFile();
					String reportFile = bml2html ? aSession.getReportBmlFile() : aSession.getReportHtmlFile() ;
					
					String servletMapping = getFramework().getCommLib().getServletMapping();
					Request req = new Request(m_framework, "ReportServlet", "erp");
					req.setArg("method", "get.report");
					req.setArg("report", reportFile);
					req.setArg("bml2html", ""+bml2html);
					req.setArg("bidi", Boolean.toString(m_framework.isInBidiMode()));
					if (bml2html) {
						req.setArg("font", m_framework.getDefaultFontStyle(false));
						req.setArg("monospacedFont", m_framework.getDefaultFixedFontStyle(false));
						req.setArg("output", aSession.getReportBmlOutputFormat());
					}
					else {
						// HTML reports get the fixed-width font for both font arguments.
						req.setArg("font", m_framework.getDefaultFixedFontStyle(false));
						req.setArg("monospacedFont", m_framework.getDefaultFixedFontStyle(false));
					}

					Response response = req.send();
					// The request is sent synchronously on the response thread. The id and type
					// returned by the server are URL-encoded into the show URL.
					openReport(servletMapping + "/com.calravio.webtop.servlet.DispatchServlet?target=erp&service=ReportServlet&method=show.report&report=" + encodeURLParameter(response.getArg("report")) + "&output=" + encodeURLParameter(response.getArg("type")) + "&conn.id=" + getFramework().getConnId(), aSession.getReportTitle(), aSession.getReportInNewWindow());
				}
			};
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		} 
		else if (aSession.hasReportURL()) {
			String reportURL = aSession.getReportURL();
			openReport(reportURL, aSession.getReportTitle(), aSession.getReportInNewWindow());
		}

		// In case a file must be shown (download it and show it with local filehandler)
		if (aSession.hasFileToShow()) {
			Runnable r = new Runnable() {
				public void run() {
					String servletMapping = getFramework().getCommLib().getServletMapping();
					openFileFromServer(servletMapping + "/com.calravio.webtop.servlet.DispatchServlet?target=erp&service=FileTransferServlet&method=downloadFile&toOrFromBaanServer=TRUE&mimeType=" + encodeURLParameter(aSession.getFileToShow().getMimeType()) + "&serverFile=" + encodeURLParameter(aSession.getFileToShow().getFileSource()) + "&conn.id=" + getFramework().getConnId(), aSession.getFileToShow().getTitle(), aSession.getFileToShow().isNewWindow());
				}
			};
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}

		// Show explicit errors.
		if (aSession.hasErrors()) {
			handleErrors(aSession);
		}

		// Handle <PROGRESS>
		if (aSession.hasProgress()) {
            handleProgress(aSession);
		}

		if (aSession.hasReportRefresh()) {
			AbstractBackend homepagesBackend = m_framework.getBackend("homepages");
			if (homepagesBackend==null) {
				m_framework.addBackend("homepages", true);
				homepagesBackend = m_framework.getBackend("homepages");
				}
			if (homepagesBackend!=null) {
				homepagesBackend.handle("reportRefresh", aSession.getReportRefresh());
				}
			}

		// If a file copy action is returned then do this.
		if (aSession.hasFileCopy()) {
			Runnable t = new Runnable() {
				public void run() {
					handleFileCopy(aSession);
				}
			};
			getFramework().getCommLib().getResponseHandleThread().addRunnable(t);
		}

		// If session option <STARTVIEW> is specified, then start erp in the selected view
		if (aSession.hasStartViewValues()) {
			handleStartView(aSession);
		}

		// These actions run in this order on the response thread. A SecurityException from any of
		// them skips the rest and shows the access-control message.
		Runnable trustedStuff = new Runnable() {
			public void run() {
				try {
					if (aSession.hasAppStart())	{
						handleAppStart(aSession);
					}
					if (aSession.hasFileAction()) {
						handleFileAction(aSession);
					}
					if (aSession.hasClientDirectoryAction()) {
						handleClientDirectoryAction(aSession.getClientDirectoryId());
					}
					if (aSession.hasFileOpenDlg()) {
						handleFileOpenDlg(aSession);
					}
					if (aSession.hasRequestAction()) {
						handleRequestAction(aSession);
					}
					if (aSession.hasWorkbook()) {
						handleWorkbookAction(aSession);
					}
					if (aSession.hasNewWebuiInfo()) {
						handleNewWebui(aSession.getNewWebuiInfo());
					}
					if (aSession.hasBrowserStart()) {
						handleBrowserStart(aSession.getBrowserStart());
					}
				}
				catch (SecurityException se) {
					SystemUtil.showAccessControlExceptionMessage(m_framework);
				}
			}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(trustedStuff);

		// Close the session if so indicated and pass the result on to the workflow backend, if any
        if (aSession.isClosed()) {
        	close();
        	// The handler is closed first, and then the workflow backend, if present, receives the
        	// call result.
        	if ( aSession.workflowCallResult() && getFramework().getBackend("workflow") != null) {
        		getFramework().getBackend("workflow").handle("sessionclose", aSession.getWorkflowCallResult());
         	}

        }

		// When the handler is not running but the session still is, polling and dialogs are left
		// as they are.
		if (isRunning()) {
			startPolling();
			Workbook.TabPage tabPage = m_sessionManager.getTabPage(aSession.getID());
			//Show busy dialog only when no dialogs are visible, and when progressbar is not running.
			if (tabPage != null && tabPage.getModalDialogCount() == 0 && _progressBar == null) {
				showBusyDialog(aSession);
			}
		}
		else if (!aSession.isRunning())
			stopPolling();

		// The dialogs are handled a few event-dispatch cycles later.
		final int[] count = {0};
		Runnable r = new Runnable()
		{
        	public void run()
        	{
        		// The body re-posts itself while the counter is below 3, so the dialogs below are
        		// built on the fourth pass through the event queue. The counter sits in a
        		// one-element array because the anonymous class can only capture effectively final
        		// locals.
        		if (count[0] < 3)
        		{
        			++count[0];
					SwingUtilities.invokeLater(this);

        			return;

        	 	}

				if (aSession.hasMenu()) {
					handleMenu(aSession);
				}
				if (aSession.hasInput()) {
			        handleInput(aSession);
				}
				if (aSession.hasColorChooser()) {
					handleColorChooser(aSession);
				}
				if (aSession.hasDateChooser()) {
					handleDateChooser(aSession);
				}
				if (aSession.getDsMessages()!= null && !aSession.isStartedByFrontend()) {
					BiPanel.getInstance((Backend)m_framework.getBackend("erp")).handleDsMessages(aSession);
				}
				if (m_framework.getWebtop().inCommonUI() && aSession.hasOutGoingMessages()) {
					handleOutgoingMessages(aSession);
					}
				if (aSession.hasRegisteredMessageTypes()) {
					handleRegisteredMessageTypes(aSession);
					}
				if (aSession.getMessageCount() > 0) {
					handleMessages(aSession);
				}

        	}
		};
		SwingUtilities.invokeLater(r);

		return true;
	}

	private String encodeURLParameter(String unencodedURLParam)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the fallback is not expected
			// to run.
			return URLEncoder.encode(unencodedURLParam,"UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return unencodedURLParam;
		}
	}

	private void handleStartView(final Session aSession) {
		getFramework().startApplication("erp", null, aSession.getStartViewValues());
	}

	protected void onRequestSent() {

	}

	/**
	 * Handles a 4GL form-related request. An appropriate session or sessions
	 * are built depending on the response. All the work is done synchronously in the calling thread.
	 * So watch out when calling this method in the AWT event dispatch thread!
	 * To call this method try using {@link #handleRequest}.
	 *
	 * @param aFormRequest The request.
	 * @return <code>true</code> if the response has sessions in it
	 * 		<code>false</code> otherwise (e.g. if a modal child is open)
	 */
	public boolean handleRequestImpl(ERPHandlerFormCommand aFormRequest) {
		// While the handler is running, only progress commands and form options are sent. An
		// ERPFormCommand is kept as the single pending request, and a newer one replaces it. Every
		// other command is dropped.
		if (isRunning() && !(aFormRequest instanceof ProgressBarCmd) && !(aFormRequest instanceof FormOption) )
		{
			if (aFormRequest instanceof ERPFormCommand)
			{
				m_pendingRequest = aFormRequest;
				
			}
			return false;
		}
		// This is recorded before the calendar shortcut, the handler check and the modal-child
		// check, so it can name a request that was never sent.
		_lastRequest = aFormRequest;
		if(aFormRequest.getClassName().equals("FormShowCalendar")){
			((FormShowCalendar)aFormRequest).exec();
			return false;
		}
		Request request = aFormRequest.getRequest(getFramework());
		Backend erpBackend = (Backend)m_framework.getBackend("erp");
		String ID = request.getArg("sessionId");
		// A request for a session id that has no handler in the erp backend is dropped. A null id
		// or "-1" passes this check.
		if (ID!= null && !ID.equals("-1") && !erpBackend.hasHandler(ID))
			return false;
		if (hasModalChild())
		{
			Tracer.getInstance().trace("Modal child session open, ignoring request " + request.getRequestUrl());
        	return false;
		}

		if (!handleFormCommand(aFormRequest) )
		{
			return false;
		}
		Response response = null;
		try {
			response = request.send(false, !aFormRequest.showError(), true);
		}
		catch (CommLib.IgnoreMsgException e) {
			aFormRequest.onRequestSent();
			aFormRequest.handleError();
			return false;
		}
		aFormRequest.onRequestSent();
		onRequestSent();

		if(response == null){
			return false ;
		}

		boolean hasSessions = false;

		// Category 0 carries sessions. Categories 1 to 3 are silently ignored. Category 4 marks
		// the session as gone. Any other value throws a RuntimeException on the calling thread.
		switch (response.getErrorCategory()) {
			// No error. Process sessions.
			case 0: {
		        SessionList sessionList =_backend.buildSessionList(response.getArgAsElt("callResult"));
				hasSessions = sessionList.getSessionCount() > 0;
				// Running flags are reset against the new list before it is handled, so only
				// sessions in this response can end up marked as running.
				m_sessionManager.resetAllRunningStatesToFalse(sessionList);
				m_sessionManager.handleSessionList(sessionList);
				break;
			}
			// These error categories are ignored.
			case 1:
			case 2:
			case 3: {
				break;
			}
			// Session no longer running, it is closed below.
			case 4: {
		        _sessionNoLongerRunning  = true ;
				break;
		    }
		    default:
			    throw new RuntimeException("Unknown error category");
		}
		if ( _sessionNoLongerRunning)
		{
			close();
		}

		// The pending request is replayed only after a response was received and handled. It goes
		// through handleRequest, so a replay from the response thread runs inline in this same
		// call.
		if (m_pendingRequest != null) {
			ERPHandlerFormCommand req = m_pendingRequest;
    	 	m_pendingRequest = null;
			handleRequest(req);
		}
		return hasSessions;
	}

	/**
	 * Called before a form request is sent; returning <code>false</code> cancels the request.
	 */
	public boolean handleFormCommand(ERPHandlerFormCommand aFormRequest) {
		return true;
	}

	/**
	 * Handles a 4GL form-related request.
	 *
	 * @param aFormRequest The request.
	 */
	public void handleRequest(final ERPHandlerFormCommand aFormRequest) {
		Runnable r = new Runnable() {
			public void run() {
				handleRequestImpl(aFormRequest);
			}
		};

		// On the event-dispatch thread the work is handed to the response-handling thread so the
		// blocking send stays off the UI thread. Any other caller, including the response thread
		// itself, runs it inline and waits.
		if (SwingUtilities.isEventDispatchThread())  {
			getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
		}
		else
			r.run();
	}

	/**
	 * Handles a 4GL response by passing its call result to the session manager.
	 *
	 * @param aResponse The 4GL response
	 */
	protected void handleResponse(Response aResponse) {
		m_sessionManager.handleXML(aResponse.getArgAsElt("callResult"));
	}

	/**
	 * Visualizes the input of a session as a question dialog.
	 * @param aSession The session containing the input.
	 */
	private void handleInput(Session aSession) {
		Session.Input input = aSession.getInput();
		Session.Message message = input.getMessage();


		// Text of the message, empty if there is no message.
		String text = "";
		if (message != null) {
			text = message.getText();
		}

		String icon = "";

		if (message != null && message.hasSeverity()) {
			icon = message.getSeverity().toLowerCase() + ".gif";
		}

		SessionModalInternalFrame dlg;
		dlg = new SessionModalInternalFrame(aSession);
		dlg.setTabPage(m_sessionManager.getTabPage(aSession.getID()));

		JCheckBox remember=null;
		if (message != null && message.hasRemember()) {
			remember = new JCheckBox();
			remember.setText(message.getRememberDesc());
			remember.addKeyListener(dlg);
		}

		JPanel content = ModalDialog.getMessagePanel(m_framework, text, icon, false, remember);
		dlg.setContent(content);

		int optionCount = input.getOptionCount();
		int extraOptions = 0;


		if (message != null && message.hasHelp()) {
			extraOptions++;
		}

		Command[] commands = new Command[optionCount+extraOptions];
		int i = 0;

		// After this loop i equals optionCount, which is the slot reserved for the help button.
		for (i = 0; i < optionCount; i++) {
			Session.Option option = input.getOption(i);
			Command command;
			if (remember==null) {
				command = new Command(this, "sendFormOption", new Object[]{aSession.getID(), option.getID()});
			} else {
				command = new Command(this, "sendFormOption", new Object[]{aSession.getID(), option.getID(), remember});
			}
			command.setText(option.getLabel());
			commands[i] = command;

			if (option.isDefaultOption()) {
				command.setDefaultCommand(true);
			}
		}

		if (message != null && message.hasHelp()) {
			Command command = new Command(_backend, "showSessionHelp", new Object[]{message.getCode()});
			command.setText(getFramework().getResource("WT_HELP.shortText"));
			commands[i] = command;
		}

		String code="";
		if (message != null) {
			code = message.getCode();
		}

		String title = getTitle();
		// The message code is prefixed to the title. For example, code "E12" with title "Orders"
		// gives "E12: Orders". With an empty title it gives just "E12", and a code equal to the
		// title (ignoring case) leaves the title unchanged.
		if ((title != null) && (code!= null) && (code.length()>0))
		{
			if (!code.equalsIgnoreCase(title))
			{
				if (title.length() >0)
					title = code + ": " + title;
				else
					title = code;
			}
		}

		dlg.setTitle(title);

		if (Webtop.inGuiTestMode())
		{
			dlg.setName("dialog_question_" + ((code!=null && code.length() > 0) ? code : ""));
		}

		dlg.setCommands(commands, optionCount);
		dlg.setClosable(false);
		dlg.disableFocusManager();

		dlg.showModal();
		if (_backend.getLastActiveForm()!=null)
			_backend.getLastActiveForm().onModalChildOpened();

		if (message != null && message.hasSeverity()) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Opens a Swing JColorChooser
	 * @param aSession The session containing the color chooser.
	 */
	private void handleColorChooser(Session aSession) {
		String color = aSession.getColorChooser();
		JColorChooser chooser = getFramework().getColorChooser();

	    JComponent previewPanel = chooser.getPreviewPanel();
		previewPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));


		Command okcommand =  new Command(this, "sendColor", new Object[]{aSession.getID(), chooser});
		// Cancel sends back the color the session arrived with. OK sends the chooser's color as a
		// signed int string, for example opaque red 0xFFFF0000 becomes "-65536", because getRGB
		// includes the alpha bits.
		Command cancelcommand = new Command(this, "sendColor", new Object[]{aSession.getID(), color});


		JPanel panel = new JPanel(new BorderLayout());
		panel.add(chooser, BorderLayout.CENTER);

		ModalDialog.showModalDialog(m_framework, panel, "", okcommand, cancelcommand, false, true);
	}

	private void handleDateChooser(Session aSession) {
		String strDate = aSession.getDateChooser();
		Date date;

		CalendarDialog dlg = new CalendarDialog(m_framework);

		dlg.setTabPage(getFramework().getWorkbook().getSelectedTabPage());
		dlg.tellCancelled();
		dlg.setListener(this);

		try {
			 SimpleDateFormat backEndFormat = new SimpleDateFormat("yyyyMMdd");
			 date =  backEndFormat.parse(strDate);
		} catch (ParseException exception) {
			// A date string that does not parse as yyyyMMdd preselects today.
			date = new Date();
		}

		dlg.select(date);

		dlg.showModal();
	}

	/**
	 * Shows a <MENU>.
	 * Passes available options to the back-end if an option is selected.
	 * @param aSession The session containing the menu.
	 */
	private void handleMenu(Session aSession) {
		Session.Menu menu = aSession.getMenu();
		String title = "";

		if (menu.hasMessage()) {
			title = menu.getMessage();
		} else {
			title = getTitle();
		}

		SessionModalInternalFrame dlg = new SessionModalInternalFrame(aSession);
		dlg.setTabPage(m_sessionManager.getTabPage(aSession.getID()));

		//Get the content.
		JPanel content = new JPanel();
		RowLayout layout = new RowLayout(5,true);
		content.setLayout(layout);

		JLabel label = new JLabel(getFramework().getResource("SELECT_DIALOG.label"));
		content.add(label);

		int optionCount = menu.getOptionCount();
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (int i = 0; i < optionCount; i++ ) {
			Session.Option option = menu.getOption(i);
			model.addElement(option.getLabel());
		}
		final JList<String> list = new JList<String>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every option is visible without scrolling, while the fixed dialog height still caps it.
		list.setVisibleRowCount( optionCount);
		list.setSelectedIndex(0);

		if (Webtop.inGuiTestMode())
		{
			dlg.setName("dialog_menu_" + (m_sessionCode));
			list.setName("dialog_list");
		}


		JScrollPane pane = new JScrollPane(list);
		content.add(pane);
		layout.setComponentFillingTheRemainder(pane);
		final Command okCommand = new Command(this, "onMenuOK", new Object[]{aSession.getID(), list, menu});
		okCommand.setText(getFramework().getResource("OK"));
		okCommand.setDefaultCommand(true);

		//Press enter in the jList.
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ok");
		Action ok = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				okCommand.execute(null);
				dlg.doOk();
			}
		};
		 MouseListener mouseListener = new MouseAdapter()
		 {
           public void mouseClicked(MouseEvent e)
           {
               if (e.getClickCount() == 2)
               {
				okCommand.execute(null);
				dlg.doOk();
               }
           }
       };
       list.addMouseListener(mouseListener);

		pane.getActionMap().put("ok", ok);


		final Command cancelCommand = new Command(this, "sendFormOption", new Object[]{aSession.getID(), "0"});
		cancelCommand.setText(getFramework().getResource("CANCEL"));
		//Press esc in the jList.
		pane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "cancel");
		Action cancel = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancelCommand.execute(null);
				dlg.doCancel();
			}
		};
		pane.getActionMap().put("cancel", cancel);


		// At least use a width of 150, or the widest of title, label and list
	   int width = 150;
		int titleWidth = 0;
		int labelWidth = 0;
		int listWidth = 0;
		if (title != null && !title.equals("")){
			titleWidth =  m_framework.getLabelWidth(title);
		}
       if (label != null) {labelWidth = label.getPreferredSize().width;}
       if (list != null) {listWidth = ((list.getPreferredSize()).width) + 4;}

       if (titleWidth > width) {width = titleWidth;}
       if (labelWidth > width) {width = labelWidth;}
       if (listWidth > width) {width = listWidth;}
       // The width is the widest of 150, the title, the label and the list plus 4, with 30 added.
       // For example, title 120, label 90 and list 200 give 204 + 30 = 234.
       width = width + (3 * 10);


       int height = 300;
       dlg.setPreferredSize(new Dimension(width, height));
       dlg.setContent(content);
	   dlg.setCommands(new Command[]{okCommand, cancelCommand}, 2);
       // The dialog can be closed from its frame only when there is at most one option.
       dlg.setClosable(optionCount <= 1);
       dlg.setTitle(title);
       dlg.setDefaultComponent(list);
       dlg.disableFocusManager();
       dlg.showModal();
	}

	/**
	 * Event handler when OK is pushed in the select dialog as
	 * shown by
	 * @see com.calravio.erp.client.SessionHandler#handleMenu(Session)
	 *
	 * Sends the chosen option to the back-end
	 * @param aSessionID
	 * @param a_list List with all the available options
	 * @param a_menu Object containing a list of all available
	 * Options
	 */
	public void onMenuOK(String aSessionID, JList<String> a_list, Session.Menu a_menu) {
		int option = a_list.getSelectedIndex();
		String selectedOption = "0";
		// With nothing selected, "0" is sent, which is the same option the Cancel button sends.
		if (option != -1) {
			selectedOption = a_menu.getOption(option).getID();
		}

		sendFormOption(aSessionID, selectedOption);
	}

	/**
	 * Sends a color back to the back-end
	 * @param aSessionId The session to send the eventId to
	 * @param aChooser Chooser for the selected color
	 */
	public void sendColor(String aSessionId, JColorChooser aChooser) {
		sendColor(aSessionId, "" + aChooser.getColor().getRGB());
	}

	/**
	 * Sends a color back to the back-end
	 * @param aSessionID Session to send color to
	 * @param aColor Selected color
	 */
	public void sendColor(String aSessionID, String aColor) {
		Hashtable<String,String> params = new Hashtable<String, String>();
		params.put("eventId1","<ANSWER><CHOOSECOLOR COLOR=\"" + aColor + "\" /></ANSWER>");

		AnswerCommand command = new AnswerCommand(aSessionID, params);
		handleRequest(command);
		// If this ran off the event-dispatch thread, handleRequest has already sent the request,
		// so its running check saw the old value.
		m_isRunning = false;
	}

	/**
	 * Notifies the backend that an option of the input of a session has been selected.
	 * This is called when one of the buttons of the question dialog is pressed.
	 * @see {@link com.calravio.erp.client.SessionHandler#handleInput(Session)}
	 *
	 * @param aSessionID The session id
	 * @param aSelectedOptionID The option that is pressed
	 * @param aRemember The checkbox object, if it exists in the dialog
	 */
	public void sendFormOption(String aSessionID, String aSelectedOptionID, JCheckBox aRemember) {
		FormOption formRequest = new FormOption(aSessionID, aSelectedOptionID, (aRemember!=null?aRemember.isSelected():false));
		handleRequest(formRequest);
		m_isRunning = false;
	}

	public void sendFormOption(String aSessionID, String selectedOptionID) {
		FormOption formRequest = new FormOption(aSessionID, selectedOptionID);
		handleRequest(formRequest);
		m_isRunning = false;
	}

	/**
	 * Shows all errors in a session.
	 * @see com.calravio.erp.client.Session#hasErrors()
	 *
	 * @param aSession The session to show the error from.
	 */
	private void handleErrors(Session aSession) {
		// Show errors.
		if (aSession.hasErrors()) {
			List<String> errors = aSession.getErrors();
			Iterator<String> iter = errors.iterator();
			while ( iter.hasNext()) {
				ModalDialog.showMessage(m_framework, iter.next(), "", "error.gif", null);
			}
		}

	}

	/**
	 * Loops through all messages of a session
	 * and shows them either in the non-interrupting message frame
	 * or one-by-one in a modal dialog
	 * @param aSession The session containing the messages
	 */
	private void handleMessages(Session aSession) {

		java.util.List<Session.Message> msgs = aSession.getMessages();
		if (msgs == null) {
			return;
		}

		StringBuilder messageText = new StringBuilder();

		// Here the frame is the backend-wide one, not the per-handler frame used for header
		// messages in handleSession.
		if (aSession.getNonInterrupting()) {
			if (((Backend)getFramework().getBackend("erp")).getNonInterruptingMessageFrame() == null) {
				((Backend)getFramework().getBackend("erp")).setNonInterruptingMessageFrame(new NonInterruptingMessageFrame(m_framework, m_framework.getResource("WT_NI_MESSAGE_FRAME.title")));
				((Backend)getFramework().getBackend("erp")).getNonInterruptingMessageFrame().showFrame(false, true);
			}

			Session.Message message;
			for (int i=0; i< msgs.size(); i++) {
				message = msgs.get(i);
				messageText.delete(0, messageText.length());
		         String title = getTitle();
                 String code = message.getCode();
                // With session code "S1", title "Orders" and message code "E12", the line reads
                // "S1 - Orders: E12: text".
                if (m_sessionCode!= null) {
                    messageText.append(m_sessionCode);
                    if (title!= null)
                    	messageText.append(" - ");
                    else
                    	messageText.append(": ");
                }

                if (title!=null) {
                	String titleWithoutLabelHashes = title;
                    messageText.append(titleWithoutLabelHashes).append(": ");
                }

                if (code != null)
                	messageText.append(code).append(": ");

                messageText.append(message.getText());

                ((Backend)getFramework().getBackend("erp")).getNonInterruptingMessageFrame().addMessage(messageText.toString());
			}
		}
		else {
			Session.Message message;
			// Show the messages in reverse order
			for (int i=msgs.size()-1; i>=0; i--) {
				message = msgs.get(i);

				String text = message.getText();

				String icon = "";

				if (message.hasSeverity()) {
					icon = message.getSeverity().toLowerCase() + ".gif";
				}

				SessionModalInternalFrame dlg = new SessionModalInternalFrame(aSession);
				if (Webtop.inGuiTestMode())
				{
					dlg.setName("dialog_message_" + ( message.getCode() == null ? "" : message.getCode()));

				}
				dlg.setTabPage(m_sessionManager.getTabPage(aSession.getID()));

				JPanel content = ModalDialog.getMessagePanel(m_framework, text, icon, false);
				dlg.setContent(content);
				int noCommmands = 1;
				if (message.hasHelp())
					{
				    noCommmands++;
				}


				Command[] commands = new Command[noCommmands];
				Command command = new Command();

				command.setText(getFramework().getResource("WT_SCP.ok"));
				command.setDefaultCommand(true);
				commands[0] = command;
				if (message.hasHelp()) {
					command = new Command(this, "showSessionHelp", new Object[]{message.getCode()});
					command.setText(getFramework().getResource("WT_HELP.shortText"));
					commands[1] = command;

				}

				dlg.setCommands(commands, 1);
				dlg.setClosable(true);


				String code="";
				if (message != null)
					code = message.getCode();
				if (code!= null)
				{
					if (code.length()>0)
					{
						if (!code.equalsIgnoreCase(getTitle()))
						{
							// Same rule as the question dialog: code "E12" with title "Orders"
							// gives "E12: Orders", and with an empty title it gives "E12".
							dlg.setTitle(getTitle().length() > 0 ? (code + ": " + getTitle()): code);
						}
						else
							dlg.setTitle(getTitle());
					}
					else
					{
						dlg.setTitle(getTitle());
					}
				}
				else
				{
					dlg.setTitle(getTitle());
				}

				dlg.disableFocusManager();
				dlg.showModal();

				if (message.hasSeverity()) {
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}

	}

	/**
	 * Open the report in a new tab, or in the browser
	 * @param a_url The location of the report
	 * @param a_title The title to be given to tab
	 * @param a_newWindow Whether the report must be opened in a new browser window
	 */
	public void openReport(String a_url, String a_title, boolean a_newWindow) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("description",   m_framework.getResource("HOMEPAGE_REPORT.list"));
		props.put("showInsideFramework", "false");

		if (a_title != null) {
			props.put("description", a_title);
		}

		// Inside a web part applet, reports always go to an external browser. Launch failures are
		// only printed.
		if (m_framework.getWebtop().isWebPartApplet() || a_newWindow) {
			try {
				BrowserLauncher.openURL(m_framework, a_url);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			m_framework.startApplication("internet",  a_url, props);
		}
	}

	protected void openFileFromServer(String a_url, String a_title, boolean a_newWindow) {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("showInsideFramework", "false");
		if (a_title != null) {
			props.put("description", a_title);
		}

		if (a_newWindow) {
			try {
				BrowserLauncher.openURL(m_framework, a_url);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			m_framework.startApplication("internet",  a_url, props);
		}
	}

	/**
	 * Sets the state of the session handler to 'isRunning'.
	 *
	 * @param a_isRunning <code>true</code> to indicate the session is running,
	 *                     <code>false</code> otherwise.
	 */
	public void setRunning(boolean a_isRunning) {
		m_isRunning = a_isRunning;
	}

	/**
	 * Returns <code>true</code> if the state of the session handler is 'isRunning'.
	 * @see #setRunning(boolean)
	 */
	public boolean isRunning() {
		return m_isRunning;
	}

	/**
	 * Sets the info that the progress bar must be shown.
	 * @param a_bShowBar Whether the dialog must be shown or not
	 * @param a_buttonType The type of the button to be shown
	 * @param a_messageArray A ArrayableVector containing the messages to be shown on the bar
	 * @param a_title The title of the progressbar dialog
	 */
	public void setProgressData(boolean a_bShowBar, String a_buttonType, ArrayableVector<String> a_messageArray, String a_title) {
		m_showProgressBar = a_bShowBar;
		m_progressButtonType = a_buttonType;
		m_progressMessages = a_messageArray;
		m_progressTitle = a_title;
		// New progress data always restarts the percentage at 0.
		m_progressPercentage = 0;
	}

	/**
	 *
	 * @param a_percentageCompleted The percentage completed of the progressbar dialog
	 * @param a_messages A ArrayableVector containing the messages to be shown on the bar
	 */
	public void updateProgressState(int a_percentageCompleted, ArrayableVector<String> a_messages) {
		m_progressPercentage = a_percentageCompleted;

		// Null messages keep the previous list.
		if (a_messages != null) {
			m_progressMessages = a_messages;
		}
	}

	/**
	 * Gets the percentage completed of the progressbar dialog
	 */
	public int getProgressPercentage() {
		return m_progressPercentage;
	}

	/**
	 * Tells whether or not the dialog must be shown.
	 */
	public boolean getShowBar() {
		return m_showProgressBar;
	}

	/**
	 * Returns the button type to be shown on the progress bar dialog
	 */
	public String getProgressButtonType() {
		return m_progressButtonType;
	}

	/**
	 * Returns a ArrayableVector containing the messages to be shown on the progressbar dialog
	 */
	public ArrayableVector<String> getProgressMessages() {
		return m_progressMessages;
	}

	/**
	 * Retrieves the title of the progress bar dialog
	 */
	public String getProgressTitle() {
		return m_progressTitle;
	}

	/**
	 * Starts the stack polling.
	 */
	private void startPolling() {
		m_sessionManager.startPolling();
	}

	/**
	 * Stops the stack polling and closes the wait and progress dialogs.
	 */
	private void stopPolling() {
		m_sessionManager.stopPolling();
		closeWaitDialog();
     	closeProgressDialog();
	}

	private void focusIsGoingToBeSet(String a_id) {
		if (a_id != null)
		{
			FourGLSessionHandler handler = _backend.getERPApplication(a_id);
			if (handler != null) {
		      	if (handler.getForm()!= null && handler.getForm().getFocusManager() != null) {
		      		handler.getForm().getFocusManager().focusIsGoingToBeSet();
		      	}
			}
		}
	}

	/**
	 * Creates the busy window.
	 */
	private void showBusyDialog(Session aSession) {
		// At most one wait dialog exists per handler, and closeWaitDialog clears it.
		if (_waitDialog!= null)
			return;

		focusIsGoingToBeSet(aSession.getID());

		JLabel lbl = new JLabel(getFramework().getResource("WT_PRINTING.message"));
		_waitDialog = new InternalFrame(m_framework);
		_waitDialog.setClosable(false);
		_waitDialog.setContent(lbl);
		_waitDialog.setTitle(getFramework().getResource("WT_PRINTING.title"));
		_waitDialog.setTabPage(m_sessionManager.getTabPage(aSession.getID()));
		_waitDialog.showModal();
	}

	/**
	 * Shows or updates the progress bar.
	 *
	 * @param aSession The parent session
	 */
	public void handleProgress(Session aSession) {
		Session.Progress progress = aSession.getProgress();
		String state = progress.getState();

        Tracer.getInstance().trace("SessionHandler::handleProgress ID=" + getPID() + " state=" + state);

		// STARTUP always closes an existing bar. If the handler is not running, it returns before
		// storing the new data, so the earlier progress data stays.
		if ("STARTUP".equals(state))	{
			boolean showBar = progress.getBar().equals("ON");
			String button = progress.getButton();
			String title = progress.getTitle();
			ArrayableVector<String> messages = getProgressMessages(progress);

			if (_progressBar!= null)
				closeProgressDialog();

			if (!isRunning()){
				return;
			}
			setProgressData(showBar, button, messages, title);

			startProgressBar(aSession, showBar, button, messages, title);
			return;
		}
		// When no bar is open and the state is not READY, a running handler rebuilds the bar from
		// the stored data. For STOPPED and CANCELED it is then closed again just below.
		if (_progressBar == null ) {
			if (!"READY".equals(state)) {
				if (isRunning()) {
					startProgressBar(aSession, getShowBar(), getProgressButtonType(), getProgressMessages(), getProgressTitle());
					// A new dialog starts empty, so the last stored percentage and messages are
					// put back.
					_progressBar.updateProgressBar(getProgressPercentage(), getProgressMessages());
				}
			}
		}
		if ("BUSY".equals(state)) {
			String value = progress.getValue();
			ArrayableVector<String> messages = getProgressMessages(progress);
			if (_progressBar != null) {
				// The value is parsed with Integer.parseInt, so a missing or non-numeric value
				// throws NumberFormatException.
				_progressBar.updateProgressBar(Integer.parseInt(value), messages);
				if (progress.getTitle() != null) {
					_progressBar.setTitle(progress.getTitle());
				}
			}
		}
		else if ("READY".equals(state)) {
			if (_progressBar!= null) {
				_progressBar.updatePercentage(100);
				closeProgressDialog();
			}
			// setProgressData also resets the stored percentage to 0, so the next STARTUP starts
			// from zero.
			setProgressData(false, null, null, null);
		}
		else if ("STOPPED".equals(state)) {
			closeProgressDialog();
			setProgressData(false, null, null, null);
		}
		else if ("CANCELED".equals(state)) {
			closeProgressDialog();
			setProgressData(false, null, null, null);
		}
	}


	/**
	 * Closes the progress dialog and sets the progress bar to null.
	 */
	public void closeProgressDialog() {
		if (_progressBar != null) {
			_progressBar.doCancel();
		}
		// The field is cleared even when no dialog was open, so isProgressDialogVisible returns
		// false afterwards.
		_progressBar = null;
	}

	/**
	 * Closes the the waitDialog.
	 */
	private void closeWaitDialog() {
		if (_waitDialog != null) {
			_waitDialog.doCancel();
			_waitDialog = null;
		}
	}

	/**
	 * Checks if a progress dialog is visible.
	 * @return <code>true</code> if a progress dialog is visible, <code>false</code> otherwise
	 */
    public boolean isProgressDialogVisible() {
        if (_progressBar != null) {
            return _progressBar.isVisible();
        } else {
            return false;
        }
    }

	/**
	 * Creates an ArrayableVector of all messages of a progress bar
	 * @param aProgress <PROGRESS> node of a session
	 */
	private ArrayableVector<String> getProgressMessages(Session.Progress aProgress) {
		ArrayableVector<String> messages = new ArrayableVector<String>();
		int messageCount = aProgress.getMessageCount();
		for (int i=0; i< messageCount; i++) {
			Session.Option message = aProgress.getMessage(i);
			// Each label is stored at the index given by its numeric id, not in arrival order. A
			// non-numeric id throws NumberFormatException.
			messages.setElementAt(message.getLabel(), Integer.parseInt(message.getID()));
		}
		return messages;
	}

	/**
	 * Launches the progress bar
	 *
	 * @param bShowBar which progress bar to use
	 * @param buttonType which button to show on the progress dialog
	 * @param messageArray text to show on the progress dialog
	 */
	private void startProgressBar(Session aSession, boolean bShowBar, String buttonType, ArrayableVector<String> messageArray, String title) {
	   	// Focus is prepared on the parent session's form, while the dialog is placed on the tab
	   	// page of this session.
	   	focusIsGoingToBeSet(aSession.getParentID());
		_progressBar = new ProgressBarDialog(getFramework(), bShowBar, messageArray);
		Command command = null;

		if ("STOP".equalsIgnoreCase(buttonType)) {
			command = new Command(this, "sendStopProgressRequest");
			command.setText(getFramework().getResource("PROGRESS_DIALOG.stop"));
		} else if ("CANCEL".equalsIgnoreCase(buttonType)) {
			command = new Command(this, "sendCancelProgressRequest");
			command.setText(getFramework().getResource("CANCEL"));
		}
		// For any button type other than STOP or CANCEL, the array holds a single null entry.
		Command[] commands ={command};

		_progressBar.setCommands(commands, 0);
		_progressBar.setTitle(title);
	    _progressBar.setTabPage(m_sessionManager.getTabPage(aSession.getID()));
		_progressBar.showModal();

		// Polling starts together with the bar so that later progress states reach handleProgress.
		startPolling();
	}

	/**
	 * Stops progress process when stop button in on the progressbar is pressed
	 */
	public synchronized void sendStopProgressRequest() {
		handleRequest(new ProgressBarCmd(getPID(), "progress.stop"));
	}

	/**
	 * Stops progress process when cancel button in on the progressbar is pressed
	 */
	public synchronized void sendCancelProgressRequest() {
		handleRequest(new ProgressBarCmd(getPID(), "progress.cancel"));
	}

	/**
	 * Sends an incoming message of the given type to the session
	 */
	public synchronized void sendIncomingMessage(String messageType, String messageData) {
		handleRequest(new SendIncomingMessageCommand(getPID(), messageType, messageData));
	}


	/**
	 * Performs a download or upload action. (for the ANSWER a return code is expected)
	 * @param aSession The session containing the file copy.
	 */
	private void handleFileCopy(Session aSession) throws SecurityException {

		Session.FileCopy fileCopy = aSession.getFileCopy();
		// Do the file transfer.
		FileTransferer.Result fileResult = null;

		try {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("backend", "erp");
			// The value "no-progress-dialog" is passed when the copy has no title.
			params.put("dialogTitle", fileCopy.getTitle() != null && !"".equals(fileCopy.getTitle()) ? fileCopy.getTitle() : "no-progress-dialog");
			params.put("clientFile", fileCopy.getLocalFile());
			params.put("serverFile", fileCopy.getRemoteFile());
			params.put("toOrFromBaanServer", "TRUE");
			params.put("textMode", fileCopy.isTextmode() ? "TRUE": "FALSE");
			params.put("showCancel", fileCopy.isShowCancel() ? "TRUE": "FALSE");


			// Any direction other than client2server, compared without case, is treated as a
			// download.
			if (fileCopy.getDirection().equalsIgnoreCase("client2server")) {
				params.put("method", "uploadFile");
				fileResult = FileTransferer.uploadFile(getFramework(), params, fileCopy.getSize());
			} else {
				params.put("method", "downloadFile");
				// Size and read-only flags are sent only for downloads. getSize() must not be null
				// here.
				params.put("size", fileCopy.getSize().toString());
				params.put("readOnly", fileCopy.isReadonly() ? "TRUE": "FALSE");
				fileResult = FileTransferer.downloadFile(getFramework(), params, fileCopy.getSize());
			}
		}
		finally {
			// send an answer to the backend with the result
			String returnValue = "" + new Integer(fileResult != null ? fileResult.getStatus() : -1);

			// generate an eventId
			Hashtable<String, String> params = new Hashtable<String, String>();
			// This runs in finally, so the backend gets an answer even when the transfer throws.
			// In that case the status is -1 and the client name is empty, and the exception still
			// propagates after the answer is sent.
			params.put("eventId1", "answer.filecopy");
			params.put("answer.direction", fileCopy.getDirection());
			params.put("answer.localfile",  fileResult != null ? fileResult.getClientName() : "" );
			params.put("answer.remotefile", "remotefile");
			try {
				params.put("answer.result", returnValue);
			}
			catch (NumberFormatException e) {
				params.put("answer.result","-1");
			}

			AnswerCommand answer = new AnswerCommand(m_PID, params);
			handleRequest(answer);
		}
	}


	 /**

    Launch a local application and send the result back
    to the backend.

    @param aSession The session containing the application start.
   **/
	private void handleAppStart(Session aSession) throws SecurityException {
		Session.AppStart appStart = aSession.getAppStart();
		AppStartDialog dlg = null;

		// SHOW THE DIALOG //
		if (appStart.isWait())	{
    		// Show a modal dialog
    		dlg = new AppStartDialog(getFramework(), appStart.getCommand());
		    dlg.setTabPage(m_framework.getWorkbook().getSelectedTabPage());
    		dlg.showModal();
		}
		final AppStartDialog dialog =  dlg;
		Runnable t = new Runnable() {
			public void run()
			{
				int retVal = -1;
				StringBuffer   exitBuffer = new StringBuffer();

				try {

					// Start our local application
					retVal = AppStarter.startLocalApplication(getFramework(), appStart.getCommand(), appStart.isWait(), appStart.getVerb(), exitBuffer);

				} finally {
					String returnValue = String.valueOf(retVal);
					// Only exit value 0 is reported as success, and every other value becomes
					// "-1". The process's own exit text goes separately in answer.exitcode.
					String result = returnValue.equalsIgnoreCase("0") ? "0" : "-1";
					String exitCode = exitBuffer.toString();
					// close the applet dlg since the call is finished (failure or not)
					if (dialog != null) {
						// The wait dialog is closed in finally, so it goes away whether the start
						// succeeded or threw.
						dialog.doCancel();
					}

					if (appStart.isAnswerRequired()) {
						//Send "ANSWER" back to the backend.
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("eventId1", "answer.appstart");
						params.put("answer.result", result);
						params.put("answer.exitcode", exitCode);

						AnswerCommand answer = new AnswerCommand(m_PID, params);
						handleRequest(answer);
					}
					else {
						if (result.equalsIgnoreCase("-1")) {
							ModalDialog.showMessage(getFramework(), getFramework().getResource("WT_APPSTART.starterror") + appStart.getCommand(), getFramework().getResource("WT_APPSTART.errortitle"), "error.gif", null);
						}
					}
				}
			}
		};
		getFramework().getCommLib().getResponseHandleThread().addRunnable(t);

	}

	public void showSessionHelp(String a_messageCode)
    {
    	String[] args = _backend.getHelpId(getSessionCode(), a_messageCode);

        try
        {
        	// A missing backend, a failed cast or a short help id array is caught and printed, and
        	// no help is shown.
        	com.calravio.eboks.client.Backend  helpBackend = (com.calravio.eboks.client.Backend) (Object) m_framework.getBackend("eboks");
        	helpBackend.startApplicationWithVersion(args[0], args[1], "eboks" );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

	private void handleFileAction(Session aSession) throws SecurityException {
	    Session.FileAction fileAction = aSession.getFileAction();
	    String returnValue = "-1";

	    try {
	        returnValue = FileUtil.performFileOperation(fileAction.geAction(), fileAction.getLocalFile(), fileAction.getType());
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        // The return still runs the finally block, so the backend receives "-1" as the answer.
	        return;
	    }
	    finally {
	        Hashtable<String, String> params = new Hashtable<String, String>();
	        params.put("eventId1", "answer.file");
	        params.put("answer.result", returnValue);
	        AnswerCommand answer = new AnswerCommand(m_PID, params);
	        handleRequest(answer);
	    }
	}

	private void handleClientDirectoryAction(String clientDirectoryId) {
		String returnValue = "";
		try {
			// Only the BSE_TMP id yields a path. Any other id is answered with an empty string.
			if (ClientDirectoryEnum.BSE_TMP.getId().equals(clientDirectoryId)) {
				returnValue = SystemUtil.getTemporaryDirectory();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			// As above, the finally block still answers, here with an empty directory.
			return;
		}
		finally {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("eventId1", "answer.clientdirectory");
			params.put("answer.result", returnValue);
			AnswerCommand answer = new AnswerCommand(m_PID, params);
			handleRequest(answer);
		}

	}

	private void handleFileOpenDlg(Session aSession) throws SecurityException {
	    Session.FileOpenDlg fileOpenDlg = aSession.getFileOpenDlg();
	    String returnValue = "-1";

	    try {
	        returnValue = FileUtil.select(getFramework(),
	                                      fileOpenDlg.isMultiSelect(),
	                                      fileOpenDlg.getOpenMode(),
	                                      fileOpenDlg.getDefaultName(),
	                                      fileOpenDlg.getDefaultDir(),
	                                      fileOpenDlg.getFilter());
	    }
	    finally {
	        Hashtable<String, String> params = new Hashtable<String, String>();
	        params.put("eventId1", "answer.filedialog");
	        // "-1" from the selection, or from a select call that threw, is reported as an empty
	        // file list.
	        if (returnValue.equalsIgnoreCase("-1")) {
	        	returnValue = "";
	        }
	        params.put("answer.filenames", returnValue);
	        AnswerCommand answer = new AnswerCommand(m_PID, params);
	        handleRequest(answer);
	    }
	}

	private void handleRequestAction(Session aSession) {
		Session.RequestAction requestAction = aSession.getRequestAction();
		String returnValue = "";
		String xmlReturnValue = "";
		try {
			if ("hostname".equals(requestAction.getAction())) {
				returnValue = SystemUtil.getHostname();
			}
			else if ("printers".equals(requestAction.getAction())) {
				xmlReturnValue = SystemUtil.getPrinters(getFramework());
			}
		}
		finally {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("eventId1", "answer.request");
			// Exactly one result key is sent. It is answer.xmlresult when the printer query
			// returned non-empty XML, and otherwise the upper-cased action with a plain result. An
			// unknown action gives an empty result.
			if ( xmlReturnValue.isEmpty() ) {
				params.put("answer.action", requestAction.getAction().toUpperCase());
				params.put("answer.result", returnValue);
			}
			else {
				params.put("answer.xmlresult", xmlReturnValue);
			}
			AnswerCommand answer = new AnswerCommand(m_PID, params);
			handleRequest(answer);
		}
	}

	private void handleWorkbookAction(Session aSession) {

	    try {

	        File tmpFile = File.createTempFile("xls",".xls");
	        String tempFile = tmpFile.getAbsolutePath();
	        FileOutputStream fos = new FileOutputStream(tmpFile);

	        String xlsStart = new String("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
	                             " <?mso-application progid=\"Excel.Sheet\"?> ");

	        // print workbook to a pretty printed string
	        XMLElement xlsWorkbook 			= aSession.getWorkbook();
	        String xmlWorkbook 	   			= xlsWorkbook.toPrettyString(true);
			xmlWorkbook 					= xmlWorkbook.replaceFirst("xmlnz","xmlns"); // restore the namespace attribute name

	        // write workbook to tempfile
	        fos.write(xlsStart.getBytes("UTF-8"));
	        fos.write(xmlWorkbook.getBytes("UTF-8"));
	        fos.flush();
	        fos.close();

	        // start workbook
	        int retVal = AppStarter.startLocalApplication(getFramework(), tempFile, true, "open", null);
			if (retVal == 1155) { // File not associated error
				retVal = AppStarter.startLocalApplication(getFramework(), tempFile, true, "openas", null);
			}
			else if (retVal != 0) {
				ModalDialog.showMessage(getFramework(), getFramework().getResource("WT_APPSTART.starterror") + tempFile, getFramework().getResource("WT_APPSTART.errortitle"), "error.gif", null);
			}
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        return;
		}

	}
	/**
	  * indication that a session is started by this SessionHandler
	  */
	public void registerChildSession(Session a_session) {
		// Removing any entry with the same id first keeps each session listed once. Sessions
		// carrying a substitute id are not tracked.
		unregisterChildSession(a_session.getID());
		if (a_session.getSubstID()==null)
		 _childSessions.addElement(a_session);
	}

	/**
	  * an child session terminated
	  */
	public void unregisterChildSession(String a_pid) {
		for (int i =0; i< _childSessions.size(); i++) {
			Session session = _childSessions.elementAt(i);
			if (a_pid.equals(session.getID())) {
				_childSessions.removeElementAt(i);
				break;
			}
		}
	}

	/**
	  * indication that a MODAL child is open.
	  */
	public boolean hasModalChild() {
		// Only a child whose state is MODAL and whose mode is not CPSCHILD (compared without case)
		// blocks new requests in handleRequestImpl.
		for (Session session : _childSessions ) {
			if (session != null && "MODAL".equals(session.getStateAsString())
				&& !"CPSCHILD".equalsIgnoreCase(session.getModeAsString()))
				return true;
			}

		return false;
	}


	public void replaceChildSessions(FourGLSessionHandler a_parentHandler	)
	{
		// The handler now shares the parent handler's vector instance rather than holding a copy.
		// Each child's handler is then re-pointed at this PID as its parent.
		_childSessions = a_parentHandler._childSessions;
		if (_childSessions!=null)
		for (Session child : _childSessions) {
			FourGLSessionHandler handler = _backend.getERPApplication(child.getID());
			if (handler!= null) {
				handler._parentSessionID = m_PID;
			}
		}

		// The grandparent drops the old parent and, when this handler has a form with a startup
		// session, registers that session in its place.
		if (a_parentHandler._parentSessionID!=null)
		{
			FourGLSessionHandler grandParent = _backend.getERPApplication(a_parentHandler._parentSessionID);
			grandParent.unregisterChildSession(a_parentHandler.m_PID);
			if (this instanceof FourGLSessionHandler) {
				FourGLSessionHandler me = (FourGLSessionHandler) this;
				if (me.getForm()==null) {
                    //Do nothing
                }
                else
                if (   me.getForm().getStartupSession() != null)
					grandParent.registerChildSession(me.getForm().getStartupSession());
			}
		}
	}

	public boolean hasSessionModalInternalFrame () {
		return m_sessionModalInternalFrame !=null;
	}

	public SessionModalInternalFrame getSessionModalInternalFrame() {
		return m_sessionModalInternalFrame;
	}

	public class SessionModalInternalFrame extends InternalFrame {
		public SessionModalInternalFrame(Session aSession) {
			super(SessionHandler.this.getFramework());
		}

		public void disableFocusManager() {
			// The frame on which this was called last is recorded as the session's modal frame,
			// and close clears it.
			m_sessionModalInternalFrame = this;
		}

		public void close() {
			m_sessionModalInternalFrame = null;
			super.close();
		}

	}


	/**
	 * A FormCommand is a command to be executed in a flow connected to that form.
	 */
	class ProgressBarCmd extends ERPHandlerFormCommand {
		/**
		 * Progress stop and cancel must reach the backend while the session is busy, which is why
		 * handleRequestImpl lets this type past its running check.
		 */
		private String m_commandID;

		public ProgressBarCmd(String aSessionID, String aCommandID) {
			super(aSessionID);
			m_commandID = aCommandID;
		}
		public Request getRequest(Framework a_fw) {
			Request req = getCommLib(a_fw).createRequest("DataServlet", "erp");
			req.setArg("method", "callBusinessLogic");
			req.setArg("sessionId", getSessionID());
			req.setArg("commandId", m_commandID);
			return req;
		}
	}

	public abstract static class InvokeLater implements Runnable {
    	public Response m_response;
    	public String m_responseString;
    	public Exception m_exception;
    	public boolean   m_callRunInAWTThread = true;


    	public boolean hasError()
    	{
    		// A missing response counts as an error even without an exception.
    		return (m_exception != null || m_response == null);
    	}
    }

	public void handleNewWebui(NewWebUIInfo newWebuiInfo) {
		m_framework.startCopyOfProfileWithNewWebUIInfo(newWebuiInfo);
	}

	protected void handleBrowserStart(Session.BrowserStart browserStart)
	{
		long mode = browserStart.getMode();
		final Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("browser", browserStart.getUrl());
			
		if (browserStart.getTitle() != null) {
			params.put("description", browserStart.getTitle());
		}

		final Hashtable<String, String> closeParams = new Hashtable<String, String>();
		closeParams.put("eventId1", "answer.open_url");
		final AnswerCommand closeCommand = new AnswerCommand(getPID(), closeParams);
		// Mode 1 opens an external browser and answers 0, or 1 on IOException. Mode 2 opens the
		// internal browser and always answers 0. Mode 3 answers only when the listener reports the
		// browser closed. Any other mode sends no answer.
		if ( mode == 1 ) {
			try {
				BrowserLauncher.openURL(getFramework(), browserStart.getUrl());
				closeParams.put("answer.result", "0");
			} catch (IOException ioe) {
				ioe.printStackTrace();
				closeParams.put("answer.result", "1");
			} finally {
				// send the answer to the back-end (failure or not)
				handleRequest(closeCommand);
			}

		}
		else if ( mode == 2 ) {
			getFramework().startApplication("internet",  browserStart.getUrl(), params);
			closeParams.put("answer.result", "0");
			handleRequest(closeCommand);
		}
		else if ( mode == 3 ) {
			final AppStartDialog dlg = new AppStartDialog(getFramework(), browserStart.getDialog().getTitle(), browserStart.getDialog().getMessage());
			dlg.setTabPage(m_framework.getWorkbook().getSelectedTabPage());
			dlg.showModal();
			IBrowserListener listener = new IBrowserListener()
			{
				public void browserClosed()
				{
					closeParams.put("answer.result", "0");
					dlg.close();
					handleRequest(closeCommand);
				}
			};
			params.put("listener", listener);
			getFramework().startApplication("erp", browserStart.getUrl(), params);
		}

	}

	private void handleOutgoingMessages(Session aSession) {
		for (Session.OutGoingMessage message : aSession.getOutGoingMessages() ) {
			handleOutgoingMessage(message);
		}
	}

	private void handleOutgoingMessage(Session.OutGoingMessage message) {
		String type = message.getType();
		String data = message.getData();
		// The type is wrapped in single quotes, but the data is inserted as is, so it must already
		// be a JavaScript expression.
		String functionCall = "sendMessage('"+type+"',"+data+");";
		try {
			Webtop.executeJavaScript(getFramework().getWebtop(), functionCall);
		}
		catch (Exception e) {
			Tracer.getInstance().trace("Unable to send message to SharePoint: " + e.getClass().getName() + ": " + e.getMessage());
		}
	}
    private void handleRegisteredMessageTypes(Session aSession) {
		Iterator<String> iterator = aSession.getRegisteredMessageTypeIterator();
		while (iterator.hasNext() ) {
			String messageType = iterator.next();
			_backend.getMessageRegistry().registerSessionForMessageType(aSession.getID(), messageType, m_framework );
		}
	}

	public static class NonInterruptingMessageFrame extends MessageFrame {

		private static String CMD_CLEAR = "CLEAR";

		private Vector<String> m_messages = new Vector<String>();

		public NonInterruptingMessageFrame(Framework a_fw, String a_title) {
			super(a_fw, a_title);
			getTextPane().setPreferredSize(new Dimension(550, 250));
			addCloseButton();
			setPreferredSize(new Dimension(550, 300));
			if (Webtop.inGuiTestMode())
			{
				setName("dialog_message_interrupting");
				getTextPane().setName("dialog_message_interrupting_text");
			}

		}

    	private void addMessage(String a_message) {
			// The pattern matches a literal backslash followed by "n", not a newline character.
			// For example, "first\nsecond" written with those two characters becomes the lines
			// "first" and "second", each trimmed.
			String[] lines = a_message.split("\\\\n");
			for (String line : lines) {
				String trimmedLine = line.trim();
				m_messages.add(trimmedLine);
				writeMessage(trimmedLine);
			}

    	}

    	private void writeMessage(String a_message) {
			Document doc = getTextPane().getDocument();
			try {
				// Each stored line is followed by a real newline, so lines split above show up on
				// separate rows.
				doc.insertString(doc.getLength(), a_message, null);
				doc.insertString(doc.getLength(), "\n", null);
			} catch (BadLocationException e) {
	   		}
    	}

		protected void addOtherButtons(JPanel buttonPanel) {
	        JButton clearButton = new JButton(getFramework().getResource("CLEAR"));
	        clearButton.addActionListener(this);
	        clearButton.setActionCommand(CMD_CLEAR);
	        buttonPanel.add(clearButton);
	        buttonPanel.add(Box.createRigidArea(new Dimension(5,0)));
		}

		public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
			if (actionCommand.equals(CMD_CLEAR)) {
				doClear();
			}
			else {
				super.actionPerformed(e);
			}
		}

		/**
		 * Clearing the backend reference makes handleMessages create a new frame for the next
		 * batch of non-interrupting messages.
		 */
		public void doCancel() {
			((Backend)getFramework().getBackend("erp")).setNonInterruptingMessageFrame(null);
			super.doCancel();
		}

		public void closeByUserByPressingX() {
			if (isClosable()) {
				doCancel();
			}
		}


		public void doClear() {
			m_messages.removeAllElements();
			Document doc = getTextPane().getDocument();
			try {
				doc.remove(0, doc.getLength());
			}
			catch (BadLocationException e1) {
			}
		}

		}

	public boolean setDate(Date a_date) {
		String strDate = "";

		if (a_date != null) {
			// The backend expects eight digits: year, month, day. A null date sends an empty DATE
			// attribute.
			SimpleDateFormat backEndFormat = new SimpleDateFormat("yyyyMMdd");
			strDate = backEndFormat.format(a_date);
		}
		Hashtable<String,String> params = new Hashtable<String, String>();
		params.put("eventId1","<ANSWER><CHOOSEDATE DATE=\"" + strDate + "\" /></ANSWER>");

		AnswerCommand command = new AnswerCommand(m_PID, params);
		handleRequest(command);
		m_isRunning = false;

		return true;
	}

}
