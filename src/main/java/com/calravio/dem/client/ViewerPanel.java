/*
 * Hosts a DiaViewer process diagram in a Swing panel and answers the viewer's callbacks as its
 * request, diagram, element and key listener, using the "dem" backend and the owning PVForm to
 * fetch metadata, images, text, applications and sub-process diagrams. Visited diagrams form a
 * doubly linked history of ProcessInfo nodes. addNewDiagram moves within that history or appends
 * to it, sets the form's back/forward buttons, then asks ProcessViewerServlet for the diagram,
 * whose response goes through handleResponse into the viewer. Zoom methods change the viewer's
 * zoom, and setZoom also resizes the panel, viewer and diagram to the diagram's preferred size.
 */
package com.calravio.dem.client;

import com.calravio.dem.client.processviewer.DiaViewer;
import com.calravio.dem.client.processviewer.event.DiagramEvent;
import com.calravio.dem.client.processviewer.event.DiagramListener;
import com.calravio.dem.client.processviewer.event.ViewerElementEvent;
import com.calravio.dem.client.processviewer.event.ViewerElementListener;
import com.calravio.dem.client.processviewer.event.ViewerRequestEvent;
import com.calravio.dem.client.processviewer.event.ViewerRequestListener;
import com.calravio.dem.client.processviewer.event.WebtopKeyListener;
import com.calravio.dem.client.processviewer.vcomponents.vDiagramContainer;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ExceptionUtil;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ViewerPanel extends JPanel
	implements ViewerRequestListener, DiagramListener, ViewerElementListener, WebtopKeyListener {

	private Backend m_backend;
	private DiaViewer m_view;
	/**
	 * Current node in the navigation history; it stays null until the first addNewDiagram, and
	 * back, forward, first, changeSkin and diagramRequested all dereference it.
	 */
	private ProcessInfo m_currentProcessInfo;
	/**
	 * Saved by minimizeForm and restored by resetFormSize; it is null if resetFormSize runs first.
	 */
	private Dimension m_currentSize;

	/**
	 * One history entry holding the five arguments of an addNewDiagram call, plus links to the
	 * entries before and after it.
	 */
	private class ProcessInfo 
	{
	    
		private String m_currentProcessId;
		private String m_currentProcessDesc;
		private String m_currentDemkey;
		private String m_currentIdList;
		private String m_currentTreePath;
		private ProcessInfo m_previous;
		private ProcessInfo m_next;
		
		public ProcessInfo (String a_procId, String a_procDesc, String a_demKey, String a_idList, String a_treePath)
		{
			m_currentProcessId = a_procId;
			m_currentProcessDesc = a_procDesc;
			m_currentDemkey = a_demKey;
			m_currentIdList = a_idList;
			m_currentTreePath = a_treePath;
		}
		
		public String getProcessId(){return m_currentProcessId;}
		public String getProcessDesc(){return m_currentProcessDesc;}
		public String getDemKey(){return m_currentDemkey;}
		public String getIdList(){return m_currentIdList;}
		public void setIdList(String a_idList){m_currentIdList = a_idList;}
		public String getTreePath(){return m_currentTreePath;}
		
		public void setPrevious (ProcessInfo a_prev){m_previous = a_prev;}
		public void setNext (ProcessInfo a_next){m_next = a_next;}
		public ProcessInfo getPrevious (){return m_previous;}
		public ProcessInfo getNext (){return m_next;}
		
		/**
		 * Takes a ProcessInfo, so it overloads rather than overrides Object.equals; all five
		 * strings must match, and a null field on this side throws NullPointerException. Because
		 * idList can change through setIdList, two nodes can stop or start being equal.
		 */
		public boolean equals (ProcessInfo a_inf)
		{
			if ((m_currentProcessId.equals(a_inf.m_currentProcessId)) && 
					(m_currentProcessDesc.equals(a_inf.m_currentProcessDesc)) && 
					(m_currentDemkey.equals(a_inf.m_currentDemkey)) &&
					(m_currentIdList.equals(a_inf.m_currentIdList)) &&
					(m_currentTreePath.equals(a_inf.m_currentTreePath)))
				return true;
			
			return false;
		}
				
		/**
		 * Walks forward from m_next, never checking this node itself, and returns the first node
		 * equal to a_sought, or null.
		 */
		public ProcessInfo findFromNextInfos (ProcessInfo a_sought)
		{
			ProcessInfo next = m_next;
			while (next != null)
			{
				if (next.equals(a_sought))
				{
					return next;
				}
				else
				{
					next = next.m_next;
				}
			}
			
			return null;  //not found
		}
		
		/**
		 * Mirror of findFromNextInfos, walking backward from m_previous.
		 */
		public ProcessInfo findFromPreviousInfos (ProcessInfo a_sought)
		{
			ProcessInfo previous = m_previous;
			while (previous != null)
			{
				if (previous.equals(a_sought))
				{
					return previous;
				}
				else
				{
					previous = previous.m_previous;
				}
			}
			
			return null;  //not found
		}
		
		/**
		 * Follows m_previous links until a node with no predecessor; a node without a predecessor
		 * returns itself.
		 */
		public ProcessInfo getFirstProcessInfo()
		{
			ProcessInfo previous = m_previous;
			if (previous == null)
			{
				return this;  //we are already first
			}
			else
			{
				while (previous != null)
				{
					if (previous.m_previous == null)
					{
						return previous;
					}
					else
					{
						previous = previous.m_previous;
					}
				}
				return null;
			}
		}
	}
	
	/**
	 * Static, so it is shared by every ViewerPanel; each init overwrites the same 15 keys with the
	 * framework's strings.
	 */
	public static Hashtable m_resourceTable = new Hashtable();
	/**
	 * While false, print and printAll draw only the diagram through realPrint.
	 */
	private boolean m_standardPrint = false;

	private PVForm m_form;
	public ViewerPanel(PVForm a_form) {
		m_form = a_form;
		m_backend = (Backend) a_form.getFramework().getBackend("dem");
		// init must run after m_form and m_backend are set, because addMetaToViewer and
		// getResources use them.
		init();
	}

		
	public void diagramRequested(final ViewerRequestEvent a_vre) {


		String name = a_vre.getName();

		String newDemKey = "";
		// The id is left-padded with zeros to at least four characters, e.g. "12" becomes "0012";
		// longer ids are unchanged.
		String requestedAction = a_vre.getContextAttrs().get("id").toString();
		while (requestedAction.length() < 4)
			requestedAction = "0" + requestedAction;

		try
		{
			// Copies the text between "proc_vers" and "nested.proc.id" from the current key. For
			// example, with process id P, action "0012", name SUB and a key containing
			// proc_vers="2" nested.proc.id="X", the result is <process id="0012" process.id="P"
			// proc_vers="2" nested.proc.id="SUB"/>. If either marker is absent, indexOf gives -1
			// and substring throws, which selects the catch branch.
			newDemKey = "<process id=\"" + requestedAction + "\" process.id=\"" +
						m_currentProcessInfo.getProcessId() + "\" " +
						m_currentProcessInfo.getDemKey().substring(m_currentProcessInfo.getDemKey().indexOf("proc_vers"),
																   (m_currentProcessInfo.getDemKey().indexOf("nested.proc.id")));

			newDemKey = newDemKey + "nested.proc.id=\"" + name + "\"/>";
		} 
		catch (Exception ex)
		{
			// Uses the name as the id and keeps everything from "process.id" onward; if that
			// marker is also absent, substring throws out of this method.
			newDemKey = "<process id=\"" + name + "\" " +
					m_currentProcessInfo.getDemKey().substring(m_currentProcessInfo.getDemKey().indexOf("process.id"));
		}

		final String demKey = newDemKey;        
		final String action = requestedAction;

		// Queued on CommLib's response-handle thread instead of running inline. The form is read
		// after locateSubProcess and updated before addNewDiagram, so the new history node holds
		// the form's state at that point.
		java.lang.Runnable r = new Runnable() {
			public void run() {
				String idList = m_form.locateSubProcess(action);
				String treePath = m_form.getTreePath();
				String procDesc = m_form.getProcessDesc();
				m_form.setProcessId(name);
				m_form.updateTitles();
				addNewDiagram(name, procDesc, demKey, idList, treePath);
			}
		};
		m_backend.getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
	}

	public void childDisplay(ViewerRequestEvent a_vre) {
	}
	
	/**
	 * Fetches metadata named by the request and adds it as a category; a null name or null
	 * metadata does nothing.
	 */
	public void categoryRequested(ViewerRequestEvent a_vreq)
	{
		if( a_vreq.getName() == null ) return;
		String altcat = m_backend.requestMetaData(a_vreq.getName());
		if( altcat == null ) return;
		m_view.addCategory(a_vreq.getName(), altcat);
	}

	public void alternativesRequested(ViewerRequestEvent a_vreq)
	{
		if (a_vreq.getName() == null) return;
		String altcat = m_backend.requestMetaData(a_vreq.getName());
		if (altcat == null) return;
		m_view.addAlternatives(a_vreq.getName(), altcat);
	}

	/**
	 * Handled the same way as alternativesRequested: the fetched metadata goes to addAlternatives.
	 */
	public void constraintsRequested(ViewerRequestEvent a_vreq)
	{
		if( a_vreq.getName() == null ) return;
		String altcat = m_backend.requestMetaData(a_vreq.getName());
		if( altcat == null ) return;
		m_view.addAlternatives(a_vreq.getName(), altcat);
	}

	public void textRequested(ViewerRequestEvent a_evt) {
		String name = a_evt.getName();  
		Hashtable attrs = a_evt.getContextAttrs();
		// The "type" attribute must be present, since toString on a missing value throws.
		String type = attrs.get("type").toString();    

		String newName = name;
		// A "url" request passes the name unchanged to requestText.
		if (type.equals("url")) {

		} else if (type.equals("activity.type")) {
			return;
		} else if (type.equals("text.code")) {    
			String id = attrs.get("id").toString();                              
			while (id.length() < 4)
				id = "0" + id; 
			// For example, id "7" and name "T1" give 0007;demhelp;ao.document" text.code="T1"/>.
			newName = id +
			";demhelp;ao.document\" " +
			"text.code=\"" + name + "\"/>";                                              
		} else if (type.equals("model.text.code")) {    
			String id = attrs.get("id").toString();                              
			while (id.length() < 4)
				id = "0" + id; 
			// Also copies the "text.code" and "ao.help" attributes; a missing one is concatenated
			// as the text "null".
			newName = id +
			";demhelp;ao.document\" " +
			"model.text.code=\"" + name + "\"" + 
			" text.code=\"" + attrs.get("text.code") + "\"" +
			" ao.document=\"" + attrs.get("ao.help") + "\"/>";                                              
		} else if (type.equals("utility")) {                         
			String id = attrs.get("id").toString();                                  
			while (id.length() < 4)
				id = "0" + id;                                            
			// Utility requests go to locateSupportSessions with the padded id and skip
			// requestText.
			m_form.locateSupportSessions(id, newName);
			return;
		}
		// Any unmatched type also reaches this call with the original name.
		m_form.requestText(newName, type);
	}

	public void multimediaRequested(ViewerRequestEvent a_vre) {
	}

	public void webpageRequested(ViewerRequestEvent a_vre) {



	}

	/**
	 * listItemDisplayRequested
	 * Called when the display of the item list is requested.
	 */     
	public void listItemDisplayRequested(ViewerRequestEvent a_vre)
	{
		// Flattens each item into three consecutive slots (id, description, authorization
		// description), so two items fill six slots, then clears the shared container.
		Vector vec = ListBoxDialogInfoContainer.getInfoVector();
		int dim = vec.size() * 3;
		Object[] arguments = new Object[dim];
		Enumeration e = vec.elements();

		int i=0;
		while (e.hasMoreElements())
		{
			ListBoxItemInfo info = (ListBoxItemInfo)e.nextElement();
			arguments[i++] = info.getId();
			arguments[i++] = info.getDescription();
			arguments[i++] = info.getAuthorizationDescription();
		}

		ListBoxDialogInfoContainer.reset();
	}


	public void imageRequested(ViewerRequestEvent a_vre)
	{
		ImageIcon icon = null;
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
		{
			String name = a_vre.getName();
			// Under Ux3 the six-character "_d.gif" suffix becomes ".png", e.g. "task_d.gif"
			// becomes "task.png" in the ux3 icon folder.
			if (name.endsWith("_d.gif"))
			{
				name = name.substring(0, name.length() - 6) + ".png";
			}
			icon = ResourceFactory.makeIcon("laf/ux3/icons/dem/" + name);
		}
		else
		{
			icon = ResourceFactory.makeIcon("dem/client/icons/"+ a_vre.getName());
		}

		// Registered under the name the viewer requested, not the rewritten file name.
		m_view.addImage(icon, a_vre.getName());


	}


	public void keyPressed(String a_key) {
	}

	public void arrowKeyPressed(int a_keyCode) {
	}

	/**
	 * Sizes the panel, the viewer and the diagram to the diagram's preferred size and validates
	 * before telling the form the diagram exists.
	 */
	public void diagramCreated(DiagramEvent a_de) {
		Dimension prefSize = m_view.getDiagram().getPreferredSize();
		setSize(prefSize);
		m_view.setSize(prefSize);
		m_view.getDiagram().setSize(prefSize);
		validate();
		m_form.formCreated();
	}

	public void elementSelected(ViewerElementEvent a_vee) {

	}


	/**
	 * Same zero padding as elsewhere; a null id is returned as null.
	 */
	public String getCurrentId() {
		String id = m_view.getCurrentId();

		if (id != null) {
			while (id.length() < 4)
				id = "0" + id;
		}        
		return id;
	}

	/**
	 * A non-empty "application" attribute starts that application. Otherwise activity types "7"
	 * and "4" start a file-based activity when "file_based" is set, "6" starts an application with
	 * an empty name, and any other type does nothing. The "id" attribute must be present, and so
	 * must "activity.type" when no application is given.
	 */
	public void elementActionPerformed(ViewerElementEvent a_vee) {
		Hashtable temp = a_vee.getContextAttrs();
		String id = (String)temp.get("id");

		while (id.length() < 4)                      
			id = "0" + id;


		String application = (String)temp.get("application");

		if (application != null && !application.equals("")) {
			m_form.startApplication(application,id); //start an external application
		} else {
			String activityType = (String)temp.get("activity.type");                 
			if (activityType.equals("7") || activityType.equals("4")) {
				//file based activity, manual activity
				String argument = (String)temp.get("file_based"); 
				if (argument != null)
					m_form.startFileBasedActivity(argument,id);
			} else {
				if (activityType.equals("6")) {
					m_form.startApplication("",id);
				}  
			}
		}                                   
	}

	/**
	 * Builds a new DiaViewer on each call, from the constructor and from changeSkin. A
	 * TooManyListenersException is printed and the remaining listeners are still registered,
	 * followed by the metadata and resource loading.
	 */
	public void init() {
		setLayout(new GridBagLayout());
		m_view = new DiaViewer();

		m_view.setSize(getSize().width, getSize().height);
		try
		{
			m_view.addViewerRequestListener(this);
		} 
		catch (TooManyListenersException tmle)
		{
			tmle.printStackTrace();

		}

		m_view.addDiagramListener(this);
		m_view.addViewerElementListener(this);
		m_view.addWebtopKeyListener(this);

		add(m_view);
		addMetaToViewer();
		getResources();
	}

	public DiaViewer getView() {
		return m_view;
	}

	/**
	 * After init replaces the viewer, the current entry is reloaded; because it equals
	 * m_currentProcessInfo, addNewDiagram leaves the history alone and only fetches the diagram
	 * again.
	 */
	public void changeSkin(String a_skin)
	{
		m_view.removeViewerRequestListener(this);
		m_view.removeDiagramListener(this);
		m_view.removeViewerElementListener(this);
		remove(m_view);
		init();
		addNewDiagram(m_currentProcessInfo.getProcessId(), 
			m_currentProcessInfo.getProcessDesc(), 
			m_currentProcessInfo.getDemKey(), 
			m_currentProcessInfo.getIdList(),
			m_currentProcessInfo.getTreePath());
	}

	public void setSize(Dimension dim) {
		super.setSize(dim);
	}

	public void start() {
		setVisible(true);
		validate();        
	}

	
	/**
	 * Exceptions are printed and swallowed, so history and button changes made before a failure
	 * stay in place.
	 */
	public void addNewDiagram (String a_processId, String a_processDesc, String a_demkey, String a_idList, String a_treePath) {
			  
			try {

				if (m_view != null)
				{					
					m_view.setIdList(a_idList); //dia object needs this

					//determine state of current and possibly add it to the linked list 
					ProcessInfo info = new ProcessInfo (a_processId, a_processDesc, a_demkey, a_idList, a_treePath);
					// The first diagram becomes the history head and no buttons are changed.
					if (m_currentProcessInfo == null) //the viewer panel has just been created
					{
						m_currentProcessInfo = info;
					}
					else //currentProcessInfo exists
					{
						// Reloading the current entry leaves history, buttons and titles
						// untouched, but the diagram is still requested below.
						if(!(m_currentProcessInfo.equals(info)))
						{
							//is it in next or previous?
							ProcessInfo nextFind = m_currentProcessInfo.findFromNextInfos(info);
							ProcessInfo prevFind = m_currentProcessInfo.findFromPreviousInfos(info);
							
							if (nextFind != null)
							{
								m_currentProcessInfo = nextFind;
								
								// Forward stays enabled only while further entries exist beyond
								// the node that was found.
								if (nextFind.getNext() != null)
								{
									m_form.enableBack();
									m_form.enableForward();
								}
								else
								{
									m_form.enableBack();
									m_form.disableForward();
								}
							}
							else if (prevFind != null)
							{
								m_currentProcessInfo = prevFind;
								
								// Back stays enabled only while there are earlier entries.
								if (prevFind.getPrevious() != null)
								{
									m_form.enableBack();
									m_form.enableForward();
								}
								else
								{
									m_form.disableBack();
									m_form.enableForward();
								}
							}					
							else //info not in current structure, add it
							{	
								//set info's previous to the currentProcessinfo
								//currentProcessInfo's next to info
								m_currentProcessInfo.setNext(info);
								info.setPrevious(m_currentProcessInfo);
								m_currentProcessInfo = info;
								
								m_form.enableBack();
								m_form.disableForward();
							}

							//restore the form state when moving to an existing entry
							if ((nextFind != null) || (prevFind != null))
							{
								m_form.setTreePath(a_treePath);
                                m_form.locate();
                                m_form.setIdList(a_idList);
							}
							
							m_form.setProcessId(a_processId);
							m_form.setProcessDesc(a_processDesc);
							m_form.updateTitles();
						}
					}

					m_backend.getEvaluateStaticConditions();

					// Sends getDiagram with the process id and demkey; the reply is handled
					// asynchronously by the callback below.
					Request req = new Request(m_form.getFramework(), "ProcessViewerServlet", "dem");
					req.setArg("method", "getDiagram");
					req.setArg("processid", a_processId);
					req.setArg("demkey", a_demkey);
			        CommLib.InvokeLater r = new CommLib.InvokeLater() {
						public void run() {
							// Scroll positions are stored before the diagram is replaced, then
							// reapplied under the demkey.
							m_form.storeScrollPositions();
							handleResponse(m_response);
							m_form.applyScrollPositions(a_demkey);
						}};
					req.send(r);
				}
			} catch (Exception jse)
			{
				jse.printStackTrace();

			}


	}

	/**
	 * An empty returnValue shows an error dialog, with the server's errorMessage when one is
	 * given, followed by the stack trace of a freshly created Exception; then back and forward are
	 * disabled. A missing returnValue throws on equals.
	 */
	public void handleResponse(Response res)
	{
		String result = res.getArg("returnValue");
		if(result.equals(""))
		{
			String title = m_form.getFramework().getResource("DEM_CANNOT_LAUNCH_SESSION");
			String msg = m_form.getFramework().getResource("DEM_PV_ERROR");
			String detail = res.getArg("errorMessage");	
			if ( detail != null )
			{
				ModalDialog.showError(m_form.getFramework(), msg, title,
						detail + "\n\n" + ExceptionUtil.stackTraceFor(new Exception()));
			}
			else
			{
				ModalDialog.showError(m_form.getFramework(), msg, title,
						ExceptionUtil.stackTraceFor(new Exception()));		
			}
		}
		String diagram = result;
		if (!diagram.equals(""))
		{
			m_view.addDiagram(diagram, m_backend.getEvaluateStaticConditions());
		}
		else
		{
			m_form.disableBack();
			m_form.disableForward();
		}
	}

	/**
	 * Uses addNewDiagram, which finds the predecessor by field equality, so no new node is
	 * appended.
	 */
	public void back() {

	   ProcessInfo previous = m_currentProcessInfo.getPrevious();
	   
	   if (previous != null)
	   {
		   addNewDiagram(previous.getProcessId(), 
	                previous.getProcessDesc(), 
	                previous.getDemKey(), 
	                previous.getIdList(), 
	                previous.getTreePath());
	   }
	}  
	
	/**
	 * Updates the stored id list of the current entry, which also changes what equals matches.
	 */
	public void setIdList (String a_idList) {
		if (m_currentProcessInfo != null)
		{
			m_currentProcessInfo.setIdList(a_idList);
		}
	}
	
	/**
	 * Jumps to the head of the history through the same equality-based lookup in addNewDiagram.
	 */
	public void first() {
		
		ProcessInfo first = m_currentProcessInfo.getFirstProcessInfo();

		if (first != null)
		{
			addNewDiagram(first.getProcessId(), 
				first.getProcessDesc(),
                first.getDemKey(), 
                first.getIdList(),
                first.getTreePath());
		}
	}

	public void forward() {
		ProcessInfo next = m_currentProcessInfo.getNext();

		if (next != null)
		{
			addNewDiagram(next.getProcessId(), 
				next.getProcessDesc(), 
				next.getDemKey(), 
				next.getIdList(),
				next.getTreePath());
		}
	}

	/**
	 * Four metadata files are requested and added to the viewer in a fixed order.
	 */
	private void addMetaToViewer()
	{
		String defaultsMetaData = m_backend.requestMetaData("defaults.bdm");     
		String demDefsMetaData = m_backend.requestMetaData("dem_defs.bdm");     
		String processDefsMetaData = m_backend.requestMetaData("process_defs.bdm");   
		String modelDefsMetaData = m_backend.requestMetaData("model_defs.bdm");   

		m_view.addDiagramMetaData(defaultsMetaData);
		m_view.addDiagramMetaData(demDefsMetaData);
		m_view.addDiagramMetaData(processDefsMetaData);
		m_view.addDiagramMetaData(modelDefsMetaData);   
	}      

	private void getResources()
	{
		Framework frameWork = m_form.getFramework();
		m_resourceTable.put("PV_DIAGRAM.trigger", frameWork.getResource("PV_DIAGRAM.trigger"));      
		m_resourceTable.put("PV_DIAGRAM.process", frameWork.getResource("PV_DIAGRAM.process"));
		m_resourceTable.put("PV_DIAGRAM.manual", frameWork.getResource("PV_DIAGRAM.manual"));
		m_resourceTable.put("PV_DIAGRAM.filebased", frameWork.getResource("PV_DIAGRAM.filebased"));
		m_resourceTable.put("PV_DIAGRAM.application", frameWork.getResource("PV_DIAGRAM.application"));
		m_resourceTable.put("PV_DIAGRAM.and", frameWork.getResource("PV_DIAGRAM.and"));
		m_resourceTable.put("PV_DIAGRAM.or", frameWork.getResource("PV_DIAGRAM.or"));
		m_resourceTable.put("PV_DIAGRAM.xor", frameWork.getResource("PV_DIAGRAM.xor"));
		m_resourceTable.put("PV_DIAGRAM.join", frameWork.getResource("PV_DIAGRAM.join"));
		m_resourceTable.put("PV_DIAGRAM.beginstate",  frameWork.getResource("PV_DIAGRAM.beginstate"));
		m_resourceTable.put("PV_DIAGRAM.endstate",  frameWork.getResource("PV_DIAGRAM.endstate"));
		m_resourceTable.put("PV_DIAGRAM.normalstate",  frameWork.getResource("PV_DIAGRAM.normalstate"));
		m_resourceTable.put("PV_DIAGRAM.loading",  frameWork.getResource("PV_DIAGRAM.loading"));
		m_resourceTable.put("PV_DIAGRAM.loaded",  frameWork.getResource("PV_DIAGRAM.loaded"));
		m_resourceTable.put("PV_DIAGRAM.notloaded",  frameWork.getResource("PV_DIAGRAM.notloaded"));
	}

	/**
	 * Each backslash becomes two, e.g. a\b becomes a\\b; the next search starts at pos + 2 to step
	 * over the inserted pair.
	 */
	private String doubleBackslashes(String a_url)
	{
		// double backslashes
		int pos = a_url.indexOf("\\", 0);
		while (pos != -1)
		{
			if (pos == 0)
			{
				a_url = "\\\\" + a_url.substring(1);
			}
			else
			{
				a_url = a_url.substring(0, pos) + "\\\\" + a_url.substring(pos+1);
			}

			pos = a_url.indexOf("\\", pos + 2);
		}

		return a_url;
	}    

	public void correctScroll()
	{
		m_view.getDiagram().repaint();
	}

	/**
	 * Both zoom buttons are re-enabled first; zoomIn and zoomOut may disable one afterwards.
	 */
	public void setZoom(double a_zoom)
	{
		m_view.setZoom(a_zoom);
		m_form.enableZoomInAndZoomOut();
		Dimension prefSize = m_view.getDiagram().getPreferredSize();  
		setSize(prefSize);
		m_view.setSize(prefSize);
		m_view.getDiagram().setSize(prefSize);
		validate();
	}

	public double getZoom()
	{
		return m_view.getZoom();
	}

	public Rectangle getPrintRect()
	{
		Rectangle r = ((vDiagramContainer)m_view.getDiagram()).getPrintRect();
		return r;
	}

	public void actualSize()
	{
		// Only the viewer's zoom is set to 1; the panel size and zoom buttons are left as they
		// are.
		m_view.setZoom(1);
	}

	public void zoomIn()
	{
		// For example, at 1.8 the zoom becomes 2.0 and zoom-in is then disabled; at 1.9 the step
		// to 2.1 is skipped and zoom-in is disabled.
		double zoomFactor = m_view.getZoom() + 0.2;
        if (zoomFactor <= 2.0)
        {
			setZoom(zoomFactor);
        }
        //disable the zoom in if the next
        //increment puts over 200%
        if (m_view.getZoom() + 0.2 > 2.)
        {
            m_form.disableZoomIn();
        }
	}

	public void zoomOut()
	{
		// For example, at 0.4 the zoom becomes 0.2, and since 0.2 - 0.2 ≤ 0.05, zoom-out is
		// disabled.
		double zoomFactor = m_view.getZoom() - 0.2;
        if (zoomFactor > 0.05)
        {
            setZoom(zoomFactor);
        }
        //disable the zoom out if the next
        //decrement puts under 5%
        if (m_view.getZoom() - 0.2 <= 0.05)
        {
            m_form.disableZoomOut();
        }
	}

    /**
     * Shrinks the panel to 1x1 and remembers its size for resetFormSize.
     */
    public void minimizeForm()
    {
        m_currentSize = this.getSize();
        this.setSize(new Dimension(1, 1));
    }

    public void resetFormSize()
    {
        this.setSize(m_currentSize);
    }     
    
	public void printAll(Graphics g){
		if ( m_standardPrint )
			super.printAll(g);
		else          
			realPrint(g);
	}

	public void print(Graphics g){
		if ( m_standardPrint )
			super.print(g);
		else          
			realPrint(g);
	}

	/**
	 * Paints only the diagram, with the viewer in print mode during the paint; a
	 * NullPointerException is printed and swallowed.
	 */
	private void realPrint(Graphics g){
		try{			
			m_view.setPrintMode(true);

			m_view.getDiagram().paint(g);
			m_view.setPrintMode(false);
		}
		catch (NullPointerException x){
			x.printStackTrace();
		}

	}

	/**
	 * The ratio is relative to the current zoom, e.g. 0.5 at 1.2 gives 0.6. Zoom-out is disabled
	 * at 0.25 or below, zoom-in above 1.8, and otherwise both buttons are enabled; no resize
	 * follows.
	 */
	public void zoomToRatio(double a_ratio)
	{
		a_ratio = a_ratio * m_view.getZoom();      
		m_view.setZoom(a_ratio);    

		if ( a_ratio - 0.2 <= 0.05 ){
			m_form.disableZoomOut();
		}else if ( a_ratio + 0.2 > 2. ){
			m_form.disableZoomIn();
		}else{
			m_form.enableZoomInAndZoomOut();
		}
	}
}
