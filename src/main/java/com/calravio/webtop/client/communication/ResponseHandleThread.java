/*
 * Runs queued Runnables one at a time on a single background thread, and replays key events that
 * were buffered while that work was pending. Callers add work with addRunnable, which marks the
 * thread busy and wakes it. run takes the head of the queue, runs it and recomputes m_busy from
 * what is left. Only when a runnable ran and the queue is empty does it post the buffered key
 * events to the Swing event thread. Those events are dispatched one per event-thread turn, and are
 * pushed back into the buffer if the thread becomes busy again.
 */
package com.calravio.webtop.client.communication;

import com.calravio.webtop.client.EventBlocker;
import com.calravio.webtop.client.Framework;

import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

public class ResponseHandleThread extends Thread {

    /**
     * Queued work that removeRunnables flags instead of dropping. Only the flag changes: the
     * runnable stays in the queue, and handleRunnable still runs it without reading the flag.
     */
    public abstract static class CancelableRunnable implements Runnable {
        public boolean m_cancled = false;
        
        public abstract void run();
        public void cancel () {
            m_cancled = true;
        }
        public boolean isCanceled () {
            return m_cancled;
        }
    }
    
    private Vector m_runnables  = new Vector();
    private boolean m_stop = false;
    private boolean m_busy = false;
    /**
     * Buffer of key events typed while requests are pending. The add overrides drop null events,
     * so a null passed to addKeyEvent never reaches the replay code.
     */
    private Vector<KeyEvent> m_keyEvents = new Vector<KeyEvent>() {
            public synchronized void addElement(KeyEvent a_keyEvent) {
            	if (a_keyEvent != null) {
            		super.addElement(a_keyEvent);
            	}
            }
            public synchronized boolean add(KeyEvent a_keyEvent) {
            	if (a_keyEvent != null) {
            		return super.add(a_keyEvent);
            	} else {
            		return false;
            	}
            }
            public void add(int a_index, KeyEvent a_keyEvent) {
            	if (a_keyEvent != null) {
                    super.add(a_index, a_keyEvent);
            	}
            }
        };
    private boolean m_handlingKeyEvents = false;
    private Framework m_fw;
    
    /**
     * Creates a new ResponseHandleThread object
     */
    public ResponseHandleThread (Framework a_fw) {
        super ("ResponseHandleThread");
        m_stop = false;
        m_fw = a_fw;
    }
    
    
    public static boolean isResponseHandleThread () {
        return (Thread.currentThread() instanceof ResponseHandleThread);
    }
    
    /**
     * method from thread class, invoked, if the thread
     * is requested to be destroyed.
     */
    public void destroy () {
        // Clears both queues and sets m_stop, so run leaves its loop the next time it checks the
        // loop condition.
        m_busy = false;
        m_runnables.clear();
        m_keyEvents.clear();
        m_stop=true;
    }
    
    public synchronized void addRunnable (Runnable a_runnable) {
        // m_busy is set under the same lock as the queue. If work arrives after checkBusy ran,
        // waitForNextRunnable skips its wait, so the wake-up is not lost.
        m_busy = true;
        m_runnables.addElement(a_runnable);
        notifyAll();
    }
    
    public synchronized void removeRunnables () {
        // Entries that are not cancelable are removed from the queue; cancelable ones are only
        // flagged and stay queued.
        for (int i=0; i< m_runnables.size();i++) {
            Runnable r = (Runnable) m_runnables.elementAt(i);
            if (r instanceof CancelableRunnable) {
                ((CancelableRunnable)r).cancel();
            } else {
                m_runnables.remove(r);
                // the next element has moved to index i
                i--;
            }
        }
    }
    
    public boolean isBusy () {
        return m_busy;
    }

    public synchronized void addKeyEvent (KeyEvent a_event) {
    	boolean add = false;
    	
    		add=true;
    	
    	if (add) {
	    	// A null event is traced as ignored, and the m_keyEvents overrides then drop it.
	    	Tracer.getInstance().trace(((a_event != null) ? "Buffering key event: " : "Ignoring key event: ") + a_event);
	    	m_keyEvents.addElement(a_event);
    	} else {
    		Tracer.getInstance().trace("NOT buffering key event: " + a_event);
    	}
    }
    
    /**
     * Returns when all runnables are handled and the server
     * is not busy any longer.
     */
    public void run () {
        while (! m_stop) {
            final Runnable runnable = nextRunnable();
            handleRunnable(runnable);
            checkBusy();
            // Key events are replayed only after a runnable actually ran and left the queue empty.
            // Typing is therefore not dispatched while later requests are still pending.
            if (runnable == null || m_busy == true) {
            } else {
                handleKeyEvents();
            }
            waitForNextRunnable();
        }
    }

    private synchronized void waitForNextRunnable () {
        // Waits only when idle, and notifyAll from addRunnable ends the wait. An interrupt also
        // ends it, and the loop then checks the queue again.
        if (!m_busy)
            try {
                wait();
            } catch (InterruptedException e) {
            }
    }

    private synchronized void handleKeyEventsInEventThread() {
    	// Takes a snapshot and empties the buffer under the lock, so events buffered during the
    	// replay collect in the now empty buffer.
    	final KeyEvent [] events = new KeyEvent [m_keyEvents.size()];
    	m_keyEvents.copyInto(events);
    	m_keyEvents.clear();
    	
		handleKeyEvents(events, 0);
    }

    private synchronized void handleKeyEvents(final KeyEvent [] events, final int current) {
    	if (m_busy) {
		    // If a request became pending, the events not yet dispatched go back to the front of
		    // the buffer. Inserting them from last to first keeps their order: with [a,b,c] and
		    // current 1, c is inserted and then b, giving [b,c,...].
		    for (int i=events.length-1; i>=current; i--) {
		        Tracer.getInstance().trace("Rebuffering key event in reverse order: " + events[i]);
		        m_keyEvents.insertElementAt(events[i], 0); 
		        m_handlingKeyEvents = false;
		    }
    	} else {
		    if (current < events.length) {
                final KeyEvent event = events[current];
                // The buffered event is retargeted at whichever component has focus now, since
                // focus may have moved while the event waited.
                if (FocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null) {
                    event.setSource(FocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
                }
		        Tracer.getInstance().trace("Dispatching buffered key event: " + event + " on " + com.calravio.webtop.client.widgets.FocusManager.getInfo(FocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
		        EventBlocker.replayBufferedKeyEvent(event);
	            // Each further event is dispatched in its own later event-thread turn. A request
	            // queued by this event can then set m_busy, and the remaining events are
	            // rebuffered.
	            if (current < events.length-1) {
	                Runnable r = new Runnable() {
	                    public void run () {
		    		    	handleKeyEvents(events, current+1);
	                    }
	                };
	                SwingUtilities.invokeLater(r);
	            } else {
	            	m_handlingKeyEvents = false;
	            }
		    } else {
		    	m_handlingKeyEvents = false;
		    }
    	}
    }

    private synchronized Runnable nextRunnable() {
        if (m_runnables.size()>0) {
            Runnable runnable = (Runnable) m_runnables.elementAt(0);
            m_runnables.removeElementAt(0);
            return runnable;
        } else
            return null;
    }
    
    private void handleRunnable (Runnable a_runnable) {
        if (a_runnable != null) {
            try {
                a_runnable.run();
            } catch (Throwable t) {
                // setBusy(false, null) is called before the throwable is printed and swallowed, so
                // the thread keeps serving the queue after a failing runnable.
                if (m_fw != null)
                    m_fw.setBusy(false,null);
                t.printStackTrace();
            }
        }
    }

    private synchronized void checkBusy () {
        // m_busy records whether queued work remains after the last run.
        m_busy = m_runnables.size() > 0;
    }

    public synchronized void handleKeyEvents () {
        if (m_keyEvents.size() > 0) {
	    	// Cleared once the last event is dispatched or the rest are rebuffered, so
	    	// handlingKeyEvents reports whether a replay is in progress.
	    	m_handlingKeyEvents = true;
	
	    	Runnable r = new Runnable() {
	    		public void run() {
		    		handleKeyEventsInEventThread();
	    		}
	    	};
	    	SwingUtilities.invokeLater(r);
        }
    }

    public boolean handlingKeyEvents () {
        return m_handlingKeyEvents;
    }

    public synchronized boolean hasKeyEvents () {
        return m_keyEvents.size() > 0;
    }
    
}
