/*
 * Keeps a table of session handlers keyed by process ID and applies session lists that the backend
 * builds from XML, creating, dropping or re-rendering handlers as each session needs. handleXML
 * first clears the running flag on every registered handler, then handleSessionList does the
 * per-session work on the Swing event thread and queues a reset of the pending session on the
 * response-handling thread. When a 4GL session has no fitting handler, processing pauses: the
 * handled part of the list is removed, and the rest resumes through a callback once the session is
 * rendered. An inner timer-driven checker asks the first running handler for progress while any
 * handler runs.
 */
package com.calravio.erp.client;

import com.calravio.internet.client.BrowserForm;
import com.calravio.webtop.client.Workbook;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.SwingUtilities;

public class SessionManager {
  private Backend m_backend;
  
  /**
   * Timer listener. Each tick sends a progress check to the first running handler, and the timer
   * stops itself once no handler runs. A non-null m_timerThread means polling is active.
   */
  private class ProgressChecker implements TimerThread.TimerListener {
    /** in seconds */
    private static final int POLLINGINTERVAL = 2;
    private TimerThread m_timerThread;

    public ProgressChecker() {
    }

    @Override
    public void tick() {
      SessionHandler handlerToUse = getRunningSessionHandler();
      if (handlerToUse != null) {
        // While the response handle thread is busy, the tick sends nothing, and the next tick
        // tries again.
        if (!m_backend.getFramework().getCommLib().getResponseHandleThread().isBusy()) {
          handlerToUse.handleRequest(handlerToUse.new ProgressBarCmd("-1", "progress.check"));
        }
      } else {
        stopPolling();
      }
    }

    public void startPolling() {
      // Does nothing if a timer already exists or no handler is running, so repeated calls never
      // start a second timer.
      if (m_timerThread == null && getRunningSessionHandler() != null) {
        m_timerThread = new TimerThread("Progress Checker", this, POLLINGINTERVAL);
        m_timerThread.start();
      }
    }

    public void stopPolling() {
      // Refuses to stop while some handler still runs, so an outside call cannot end polling
      // early. tick calls this once the last handler has stopped.
      if (m_timerThread != null && getRunningSessionHandler() == null) {
        m_timerThread.terminate();
        m_timerThread = null;
      }
    }
    
    /**
     * Returns the first running handler in Hashtable iteration order, which is not insertion
     * order. Returns null when none is running.
     */
    private SessionHandler getRunningSessionHandler() {
      Collection<SessionHandler> handlers = getHandlers();
      if (handlers != null) {
        for (SessionHandler handler : handlers) {
          if (handler.isRunning()) {
            return handler;
          }
        }
        
      }
      return null;
    }

  };
  
  /**
   * Read by the timer thread as well as the event thread. Entries with a null or "-1" ID are never
   * stored.
   */
  private Hashtable<String, SessionHandler> m_sessionHandlers = new Hashtable<String, SessionHandler>();
  
  /**
   * ID of the last active session seen in one pass. It is cleared after every pass.
   */
  private String m_sessionID2BecomeActive = null;

  /**
   * Set to the first session of a non-empty list before handling, and cleared later by a runnable
   * on the response handle thread.
   */
  private Session           m_session2BeHandled = null;
  private SessionList       m_currentSessionList = null;
  
  private ProgressChecker m_progressChecker;

  public SessionManager(Backend a_backend) {
    m_backend = a_backend;
    m_progressChecker = new ProgressChecker();
  }
  
	public IShowCompanyListener getBackend() {
		return m_backend;
	}

  public void registerSessionHandler(SessionHandler a_sessionHandler) {
    String sessionID = a_sessionHandler.getPID();

    // Handlers with a null or "-1" PID stay unregistered, so getHandler returns null for them and
    // isSessionClosed reports them closed.
    if (sessionID != null && !sessionID.equals("-1")) {
      m_sessionHandlers.put(sessionID, a_sessionHandler);
    }
  }

  public void unregisterSessionHandler(String a_sessionID) {
    if (a_sessionID != null && !a_sessionID.equals("-1")) {
      m_sessionHandlers.remove(a_sessionID);
    }
  }

  public Workbook.TabPage getTabPage(String a_sessionID) {
    SessionHandler sessionHandler = m_sessionHandlers.get(a_sessionID);
    
    // Only a 4GL handler whose form has a tab page supplies its own page. Otherwise the workbook's
    // selected page is used, moving up to its parent when the bottom form is a BrowserForm.
    if (sessionHandler instanceof FourGLSessionHandler) {
      ERPForm form = ((FourGLSessionHandler)sessionHandler).getForm();
      
      if (form != null && form.getTabPage() != null) {
        return form.getTabPage();
      }
    }
    
    Workbook.TabPage tabPage = m_backend.getFramework().getWorkbook().getSelectedTabPage();
    
    if (tabPage != null && tabPage.getBottomForm() instanceof BrowserForm) {
      tabPage = tabPage.getParentTabPage();
    }
    
    return tabPage;
  }

  public SessionHandler getHandler(String a_sessionID) {
	  SessionHandler sessionHandler = m_sessionHandlers.get(a_sessionID);
	  return sessionHandler;
  }
  
  private Collection<SessionHandler> getHandlers() {
    return (m_sessionHandlers != null ? m_sessionHandlers.values() : null);
  }
  
  protected SessionHandler createSessionHandler(String a_sessionID) {
	  SessionHandler handler = new SessionHandler(m_backend.getFramework(), this, a_sessionID);
	  return handler;
  }

  public void handleXML(XMLElement aXML) {    
    SessionList sessionList = m_backend.buildSessionList(aXML);                         
    // Order matters: flags are cleared first, so only handlers whose sessions appear in the new
    // list get a running state set again while the list is handled.
    resetAllRunningStatesToFalse(sessionList);
    handleSessionList(sessionList);
  }

  protected void resetAllRunningStatesToFalse(SessionList a_list) {
    Enumeration<SessionHandler> sessions = m_sessionHandlers.elements();

    while (sessions.hasMoreElements()) {
      SessionHandler handler = sessions.nextElement();
      // A running handler whose PID is missing from the new list gets a built session with running
      // "FALSE" so it can react. Every handler, listed or not, ends this loop not running.
      if (handler.isRunning() && a_list.findSessionByID(handler.getPID()) == null) {
        handler.setRunning(false);
        Session session = new Session(m_backend.getFramework(), null, handler.getPID(), null, null, null);
        session.setRunning("FALSE");
        handler.handleSession(session);
      }
      handler.setRunning(false);
    }
  }

  public void handleSessionList(final SessionList a_sessionList) {
    if (a_sessionList == null) {
      return;
    }
		
		// An empty list leaves any earlier m_session2BeHandled in place until the queued reset
		// runs.
		if (a_sessionList.getSessionCount() > 0) {
			m_session2BeHandled = a_sessionList.getSession(0);
		}
		
		Runnable r = new Runnable() {
			public void run() {
				handleSessionListInternal(a_sessionList);
			}
		};
		
		// Runs inline on the event thread. From any other thread it waits until the event thread
		// has run it, so the reset below is queued only after handling has finished or paused.
		if (SwingUtilities.isEventDispatchThread()) {
			// Already on the event dispatch thread: handle the session list directly.
			r.run();
		}
		else {
			SwingUtil.invokeOnEventDispatchThreadAndWait(m_backend.getFramework(), r); 
		}
		
    Runnable run = new Runnable() {
			public void run() {
				m_session2BeHandled = null;
			}
    };
		
    // The reset is queued rather than done here, so getSession2BeHandled keeps returning the first
    // session until the response handle thread reaches this runnable.
    m_backend.getFramework().getCommLib().getResponseHandleThread().addRunnable(run);
  }
  
  public Session getSession2BeHandled() {
    return m_session2BeHandled;
  }
  
  
  protected void handleSessionListInternal(SessionList a_sessionList) {
    
    /*
     * Save reference so the current session list can be queried after
     * its sessions have been handled.
     */
    m_currentSessionList = a_sessionList;
    	 
    // A null list still overwrites m_currentSessionList, so getSatelliteIDInCurrentSessionList
    // then returns null.
    if (a_sessionList == null)  {
      return;
    }                           

    int sessionCount = a_sessionList.getSessionCount();

    for(int i=0; i<sessionCount; i++)  {
      try {
        Session session = null;

        session = a_sessionList.getSession(i);
        SessionHandler handler = getHandler(session.getID());

        // A non-4GL session seen for the first time gets a handler from the protected factory,
        // which subclasses can override.
        if (handler == null && !session.isStartedAs4GL()) {
          handler = createSessionHandler(session.getID());
        }

        // A 4GL session tied to a plain handler drops that handler. The old title moves to a
        // session that has none, and handler becomes null so the session is rendered below.
        if (handler != null && session.isStartedAs4GL() && !(handler instanceof FourGLSessionHandler)) {
          String title = handler.getTitle();
            
          unregisterSessionHandler(session.getID());
          
          if (StringUtil.notEmpty(title) && StringUtil.isEmpty(session.getTitle())) {
              session.setTitle(title);
          }
          handler = null;
        }

        // A substituting session is shown stacked, its form is selected if it exists, and it is
        // made active. The replaced session in the same list is marked as substituted by it.
        if (session.substitutesAnotherSession() == true){					
        	
        	session.setShowStacked(true);

            FourGLSessionHandler app = m_backend.getERPApplication(session.getID());

            if(app != null)  {
              app.getForm().select();
            }
    					
            m_backend.setActiveSessionID(session.getID());
            m_backend.activateApplicationERP(session.getID());
            
            Session replacedSession = a_sessionList.findSessionByID(session.getSubstID());
            if(replacedSession != null){
              replacedSession.setSubstitutedBy(session.getID());	
            }
        }        
        
        // A negative timeout leaves the form's refresh timer unchanged. Zero and above are passed
        // on.
        if (session.getRefreshTimeOut() >= 0) {
          FourGLSessionHandler app = m_backend.getERPApplication(session.getID());
          if((app != null) && (app.getForm() != null)) {
            app.getForm().changeRefreshTimer(session.getRefreshTimeOut());
          }
        }
           
        if(handler != null){                                 
          handler.setRunning(session.isRunning());
          handler.handleSession(session);
          // If several sessions are active, the last one in the list wins.
          if (session.isActive()) {
            m_sessionID2BecomeActive = session.getID();
          }
        }else{
          // Example: with 5 sessions and a 4GL session without a handler at i=2, j runs from 0 to
          // 2 and removes index 0 three times, leaving the former sessions 3 and 4. The render
          // callback re-enters handleSessionList with those two, and break ends this pass.
          if (session.isStartedAs4GL()) {
              // drop the handled sessions and continue with the rest once the session is rendered
              for (int j = 0; j <= i; j++) {
                  a_sessionList.removeSession(0);
              }
              final SessionList remainingSessionList = a_sessionList;

              Runnable r = new Runnable() {
                  
                  @Override
                  public void run() {
                      handleSessionList(remainingSessionList);
                  }
              };

              m_backend.renderRunningSession(session, r);
              break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        // An exception in any session stops the remaining ones and skips activation and generic
        // errors for this pass.
        throw new RuntimeException("Could not handle session: " + e.getMessage());
      }
    } 
    // Activation runs only when a session reported active and it is not already the backend's
    // active one. After a 4GL break it still covers sessions handled before the break.
    if(m_sessionID2BecomeActive != null && !m_sessionID2BecomeActive.equals(m_backend.getActiveSessionID())){
        m_backend.activateApplicationERP(m_sessionID2BecomeActive);
    }
    m_sessionID2BecomeActive = null;
    // handle generic errors (errors that don't belong to any form session)
    if(a_sessionList.hasGenericError()) {
      handleGenericErrors(a_sessionList.getGenericErrors());
    }
  }
  /**
   * Handle the generic error messages without a session id.
   * @param aErrors List of error message.
   */
  private void handleGenericErrors(List<String> aErrors) {
    for(String error : aErrors) {
      // Shows one modal dialog per message, in list order.
      ModalDialog.showMessage(m_backend.getFramework(), error, "", "error.gif", null);
    }
  }

  /**
   * @return true if the supplied sessionId doesn't correspond to a registered sessionhandler.
   */
  public boolean isSessionClosed(String sessionID) {
    return getHandler(sessionID) == null;
  }

  /**
   * @return the satelliteId of the first satellite session in the current session list
   */
  public String getSatelliteIDInCurrentSessionList() {
    if(m_currentSessionList != null) {
      // Scans the list object that handleSessionListInternal stored. Removals made for a 4GL pause
      // change this same object, so only the unhandled sessions remain.
      for(int i = 0; i < m_currentSessionList.getSessionCount(); i++) {
        Session sess = m_currentSessionList.getSession(i);
        if(sess.isSatellite()) {
          return sess.getSatelliteID();
        }
      }
    }
    return null;
  }
  
  public void startPolling() {
    m_progressChecker.startPolling();
  }
  
  public void stopPolling() {
    m_progressChecker.stopPolling();
  }
  
}
