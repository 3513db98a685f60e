package com.calravio.erp.client.bi;

import com.calravio.erp.client.Backend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * {@link DsMessageServer}
 * 
 */
@SuppressWarnings("unchecked")
public final class DsMessageServer
{
	// Fields //


	private IQueue m_inQueue = null;

	/**
	 * Requests are sent straight through send, so this queue is only stored here.
	 */
	private IQueue m_outQueue = null;

	/**
	 * All processes in the server, keyed by process id.
	 */
	private Hashtable m_processTable = new Hashtable();

	/**
	 * Cleared by closeServer; the message loop tests it only after it takes the next message.
	 */
	private boolean m_running = true;
	private String m_topTierHost = null;

	private Framework m_framework;


	// Constants
	private static final int DS_BI = 4;
	private static final int NT4 = 4;
	private static final double INCH = 25.4;
	private static final String PORTINGSET = "6.2.01";

	private static final int DS_GRAPHICS = 1;
	private static final int DS_HAS_MENUS = 2;
	private static final int DS_HAS_BUTTONS = 4;
	private static final int DS_RESIZABLE = 8;

	private static final int DS_MESSAGE = 1;
	private static final int DS_WARNING = 2;
	private static final int DS_ERROR = 3;
	private static final int DS_FATAL_ERROR = 4;


	public DsMessageServer(IQueue inQueue, IQueue outQueue)
	{
		m_inQueue = inQueue;
		m_outQueue = outQueue;
	}


	/**
	 * Allow the server to access the Framework object which creates it.
	 */
	public void setFramework(Framework a_fw)
		{
		m_framework = a_fw;
	}

	public Framework getFramework()
		{
		return m_framework;
	}

	/**
	 * Remove a {@link DsObject} from every process of the server.
	 * 
	 * @param object
	 */
	public void removeObject(DsObject object)
	{
		Enumeration e = m_processTable.elements();
		while (e.hasMoreElements())
		{
			DsProcess process = (DsProcess) e.nextElement();
			process.removeObject(object);
		}
	}

	public DsProcess getProcess(int pid)
	{
		// Returns null for an unknown pid; dispatchToProcess creates the entry instead.
		return (DsProcess) m_processTable.get(new Integer(pid));
	}

	public String getTopTierHost()
	{
		return m_topTierHost;
	}

	public Image getImage(String file)
	{
		return new ImageIcon("c:/missing.png").getImage();
	}

    /** 
     * Sends the request to the Top Tier and hands any call result to the
     * session manager of the erp backend. The m_outQueue is not used for this.
     * When called on the event dispatch thread, the work is done on the
     * response handler thread of the framework.
	 * 
     * @param  a_request
     *         Buffered outgoing XML stream to be delivered to the 3-Tier Runtime.
     */
    public void send(Request a_request)
    {
    	Runnable r = new Runnable() 
		{
			public void run()
			{
				Response response = a_request.send();
		        if (response == null)
		        {
		            return;
		        }
		        XMLElement result = response.getArgAsElt("callResult");
		        if (result != null)
		        {
		            Backend erpBackend = (Backend)m_framework.getBackend("erp");
		            erpBackend.getSessionManager().handleXML(result);
		        }
			}
		};

		// The request blocks until the response arrives, so it is kept off the event dispatch
		// thread so the UI does not freeze.
		if (SwingUtilities.isEventDispatchThread())
		{
			// hand over to the response handler thread of the framework
			m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
		}
		else
		{
			r.run();
		}
    }


	/**
	 * Sends a key press event as a business logic call to the top tier, or
	 * prints the event when no framework is set.
	 * 
	 * @param event
	 */
	public void sendEvent(DsMessage event)
	{
		if (m_framework != null)
		{
			// Only type 4 messages are forwarded. Attributes 52 and 270 must be present, or the
			// getValueInt calls fail.
			if (event.getType()==4)
			{
				StringBuffer dsevent = new StringBuffer(); 
	            dsevent.append("<DSEVENT ID=\"DsNkeyPress\" ");
	            dsevent.append("object=\"" + event.getOid() + "\" ");
	            dsevent.append("DsNreturnValue=\"" + event.getAttribute(52).getValueInt() + "\" ");
	            dsevent.append("DsNbuttonState=\"" + event.getAttribute(270).getValueInt() + "\" ");
	            dsevent.append("/>");
	            	
	            Request request = new Request(m_framework, "DataServlet", "erp");
	            request.setArg("method", "callBusinessLogic");
	            // The pid of the event becomes the session id of the call.
	            request.setArg("sessionId", "" + event.getPid());
	            request.setArg("eventId1", dsevent.toString());
				send(request);
			}
		}
		else
		{
			System.out.println("Sending event:");
			System.out.println(event.toString());
		}
		
		// Traces whether or not a framework is set.
		if (Debug.isTraceOn(8))
		{
			event.dump();
		}
	}

	/**
	 * Counts how many processes hold the object, not how many references in total.
	 */
	public int objectReferenceCount(int oid)
	{
		int retval = 0;
		Enumeration e = m_processTable.elements();
		while (e.hasMoreElements())
		{
			DsProcess process = (DsProcess) e.nextElement();
			if (process.getObject(oid) != null)
			{
				retval++;
			}
		}

		return retval;
	}

	public void killProcess(int pid, String feature)
	{
		DsMessage signal = new DsMessage();
		signal.setSignal(1, pid, 0);

		throw new RuntimeException("Not implemented: " + signal);
	}

	public void startShell()
	{
		DsMessage signal = new DsMessage();
		signal.setSignal(6, 0, 0);

		throw new RuntimeException("Not implemented: " + signal);
	}

	/***************************************************************************
	 * The main method for the Top Tier component.
	 */
	public void messageLoop()
	{
		// Initialise the server
		initServer();

		// Blocks on m_inQueue.get; each message is then handled on the event dispatch thread, so
		// the process table is only changed on that thread.
		while (m_running)
		{
			// Final so that the Runnable below can use it.
			final DsMessage request = (DsMessage) m_inQueue.get();

			// handle each message on the event dispatch thread
			Runnable r = new Runnable()
			{
				public void run()
				{
				if (Debug.isTraceOn(4))
				{
					request.dump();
				}

				DsMessage reply = null;
				try
				{
					reply = handleIncomingMessage(request);
				}
				catch (ThreeGLException e)
				{
					System.out.println("3GL programming error for "
							+ request.getName() + ": " + e.getMessage());
					// An error reply is built only for requests that expect one.
					if (request.expectReply())
					{
						reply = new DsMessage();
						reply.setErrorReply(request);
					}
				}

				if (reply != null)
				{
					throw new RuntimeException("Not implemented: " + reply);
				}
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	// Private Methods ------------------------------------------------------

	/**
	 * Handles the message, mostly by dispatching it to its process. Returns
	 * null if no reply is required.
	 * 
	 * Throws a ThreeGLException (checked) if the 3GL programmer has made any
	 * mistakes.
	 * 
	 * @param request
	 */
	private DsMessage handleIncomingMessage(DsMessage request)
			throws ThreeGLException
	{
		DsMessage reply = null;

		// Families other than 1 and 7 give a null reply, so they are ignored.
		switch (request.getFamily())
		{
			case 1:
			{
				switch (request.getType())
				{
					// Old messages that are no longer supported
					case 0:
					case 3:
					case 4:
					case 5:
					case 6:
					case 12:
					case 16:
					case 17:
					case 21:
					case 22:
					case 33:
					case 38:
					case 40:
					case 41:
					{
						throw new ThreeGLException("request no longer supported");
					}
					case 1:
					{
						createProcess(request);
						break;
					}
					case 2:
					case 7:
					case 13:
					case 14:
					case 15:
					case 18:
					{
						reply = dispatchToProcess(request);
						break;
					}
					case 8:
					{
						destroyProcess(request);
						break;
					}
					case 10:
					{
						reply = closeServer(request);
						break;
					}
					case 11:
					{
						reply = dispatchToProcess(request);
						break;
					}

					/*
					 * Messages that do not need to communicate to 3GL process.
					 */
					case 19:
						break;

					case 20:
					{
						sendMessage(request);
						break;
					}

					// Used to find the class definitions of DsObjects (plural)
					case 34:
					{
						reply = DsObject.getObjectClassList(request);
						break;
					}
					case 35:
					{
						reply = DsObject.getObjectClass(request);
						break;
					}
					case 36:
					{
						reply = DsObject.getSubObjectClass(request);
						break;
					}
					case 37:
					{
						reply = DsAttribute.getResource(request);
						break;
					}
					case 39:
					{
						reply = DsMessage.getEventClass(request);
						break;
					}
					default:
					{
						reply = dispatchToProcess(request);
						break;
					}
				}
				break;
			}

			/* Ignore for the moment */
			case 7:
			{
				// The request itself becomes the reply.
				reply = request;
				break;
			}
		}
		return reply;
	}

	/**
	 * This method deals with initialisation of state associated with the
	 * server's connection to this top tier.
	 */
	private void initServer()
	{
		// Create the initial process for communicating on
		DsProcess initProcess = new DsProcess(this, 0, "init process");
		// Pid 0 is the initial process.
		m_processTable.put(new Integer(0), initProcess);
	}

	/**
	 * Request for the server to close, so shut down communication with the top
	 * tier.
	 */
	private DsMessage closeServer(DsMessage request)
	{
		// Attribute 252 shows that the 3GL process asked for the close.
		DsAttribute attr = request.getAttribute(252);
		if (attr != null)
		{
			// The 3GL process has requested a close, which implies that there
			// is
			// a problem between bshell and the top tier.
			System.out.println("Communication with Bshell broken");
		}

		// Put a flag in the server so that its main loop knows to shutdown
		m_running = false;

		// Destroy all the processes.
		Enumeration e = m_processTable.elements();
		while (e.hasMoreElements())
		{
			DsProcess process = (DsProcess) e.nextElement();
			process.dispose();
		}

		// Acknowledge the request
		DsMessage reply = new DsMessage();
		reply.setReply(request);

		return reply;
	}

	/**
	 * Creates a process for the pid of the request, named by the request's
	 * process name attribute. An existing entry for the pid is replaced.
	 */
	private void createProcess(DsMessage request) throws ThreeGLException
	{
		int pid = request.getPid();

		DsAttribute attr;
		attr = request.getAttribute(14);
		if (attr == null)
		{
			throw new ThreeGLException("Process " + pid + " has no name");
		}
		String procName = attr.getValueString();

		DsProcess newProcess = new DsProcess(this, pid, procName);
		// Replaces any process already stored under this pid without disposing it.
		m_processTable.put(new Integer(pid), newProcess);

		if (Debug.isTraceOn(2))
		{
			System.out.println("##DsMessageServer.createProcess: " + newProcess);
		}
	}

	/**
	 * Disposes the process for the pid of the request and removes it from the
	 * process table.
	 */
	private void destroyProcess(DsMessage request) throws ThreeGLException
	{
		int pid = request.getPid();

		DsProcess process = (DsProcess) m_processTable.get(new Integer(pid));
		if (process == null)
		{
			throw new ThreeGLException("Invalid process identifier " + pid);
		}
		
		if (Debug.isTraceOn(2))
		{
			System.out.println("##DsMessageServer.destroyProcess: request for "
					+ process);
		}
		// Disposed before removal, so the process is still in the table while it is being
		// disposed.
		process.dispose();
		m_processTable.remove(new Integer(pid));
	}

	/**
	 * Builds the text of a message from the request.
	 */
	private void sendMessage(DsMessage request) throws ThreeGLException
	{
		StringBuffer sb = new StringBuffer();

		int pid = request.getPid();
		if (pid != 0)
		{
			sb.append("Process " + pid + " - ");
		}

		DsAttribute type = request.getAttribute(36);
		// A request without attribute 36 is reported as an error.
		int msgType = DS_ERROR;
		if (type != null)
		{
			msgType = type.getValueInt();
		}

		switch (msgType)
		{
			// Any type other than fatal error, warning or message is shown as "Error".
			case (DS_FATAL_ERROR):
			{
				sb.append("Fatal Error");
				break;
			}
			default:
			{
				sb.append("Error");
				break;
			}
			case (DS_WARNING):
			{
				sb.append("Warning");
				break;
			}
			case (DS_MESSAGE):
			{
				sb.append("Message");
				break;
			}
		}

		sb.append(" : ");

		DsAttribute text = request.getAttribute(11);
		String msgText = "?";
		if (text != null)
		{
			msgText = text.getValueString();
		}
		sb.append(msgText);
	}

	private DsMessage dispatchToProcess(DsMessage request)
			throws ThreeGLException
	{
		int pid = request.getPid();
		Integer procId = new Integer(pid);

		DsProcess process = (DsProcess) m_processTable.get(procId);
		if (process == null)
		{
			// A message for an unknown pid creates its process, named "process" followed by the
			// pid, e.g. "process12".
			process = new DsProcess(this, pid,
					"process" + procId.toString());
			m_processTable.put(procId, process);

		}
		return process.handleIncomingMessage(request);
	}
}
