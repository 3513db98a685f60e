package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractDatasource.Field;
import com.calravio.webtop.client.communication.ResponseHandleThread;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Manages focus movement and notification in the 4gl window.
 */
public class FocusManager implements PropertyChangeListener, KeyEventDispatcher
{	
	/**
	 * Records which key caused the last focus move; it is cleared after each handled focus change.
	 */
	private static short NO_TAB = 0;
	private static short TAB = 1;
	private static short SHIFT_TAB = 2;
	
	private ERPForm			m_form		= null;
	private Field			m_previousFocusField;
	private Field			m_currentFocusField;
	private short			m_focusMovedByTABPress = NO_TAB;
	/**
	 * Set just before a programmatic focus request so the focus event it causes is not reported to
	 * the server.
	 */
	private boolean			m_ignoreNextGainedEvent = false;
	
	public FocusManager(ERPForm form)
	{
		m_form = form;
		// Registers for every key event in the application; destroy must be called to unregister.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
	}
	/**
	 * Called by the KeyboardFocusManager when a focus property changes
	 * within the current focus cycle.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(!"permanentFocusOwner".equals(evt.getPropertyName()))
		{	// disregard actual window focus events.
			return;
		}
        // Only the last active form handles focus changes, so several open forms do not all report
        // the same change.
        if( m_form.getBackend().getLastActiveForm() != m_form )
        {   // not our active form
            return;
        }
        
        // Each focus move arrives as two events: one with only the old owner, which records the
        // previous field, and one with only the new owner, which records the current field and
        // reports the change.
        if(evt.getOldValue() != null)
		{
			Field f = null;
			// Components outside this form's focus cycle root end processing without updating any
			// field.
			if(evt.getOldValue() instanceof Component && ((Component)evt.getOldValue()).getFocusCycleRootAncestor() == m_form.getFormContainer()) //make sure this is a component of 4GL
			{
				XWidget widget = null;
				if ( ((Component)evt.getOldValue()).getParent() instanceof XWidget)
					widget = (XWidget) ((Component)evt.getOldValue()).getParent();
				if ( widget != null)
					f = (Field) widget.getWidgetListener();
			}
			else
				return;
			m_previousFocusField = f;
			if(m_previousFocusField != null )
				Tracer.getInstance().trace("FocusManager: new previous: " + m_previousFocusField.getName());
			else
				Tracer.getInstance().trace("FocusManager: new previous: null");
		}
		else if(evt.getNewValue() != null)
		{
			Field f = null;
			if(evt.getNewValue() instanceof Component && ((Component)evt.getNewValue()).getFocusCycleRootAncestor() == m_form.getFormContainer()) //make sure this is a component of 4GL
			{
				XWidget widget = null;
				if ( ((Component)evt.getNewValue()).getParent() instanceof XWidget)
					widget = (XWidget) ((Component)evt.getNewValue()).getParent();
				if ( widget != null)
					f = (Field) widget.getWidgetListener();
			}
			else
				return;
            // A grid getting focus always clears the current field and reports a switch to the
            // grid's own startup session.
            if( evt.getNewValue() instanceof XGrid )
            {
                String pid = ((ERPForm)((XGrid)evt.getNewValue()).getForm()).getStartupSession().getID();
 
                m_currentFocusField = null;
                handleGainedEvent(pid);
                return ;
            }
			// Focus returning to the same field is not reported.
			if(f == m_currentFocusField)
			{	// same field regained focus, don't fire a focus event.
				Tracer.getInstance().trace("FocusManager: component refocused, ignoring focus change.");
				return;
			}
			m_currentFocusField = f;
			if(m_currentFocusField != null )
				Tracer.getInstance().trace("FocusManager: new current: " + m_currentFocusField.getName());
			else
				Tracer.getInstance().trace("FocusManager: new current: null");
			// Moving back to the field just left is not reported either.
			if(m_previousFocusField == m_currentFocusField)
			{
				Tracer.getInstance().trace("FocusManager: previous equals current, ignoring focus change.");
				return;
			}
				
			handleGainedEvent("");
		}
	}
	/**
	 * Called by the KeyboardFocusManager when a key event is sent to AWT.
	 */
	public boolean dispatchKeyEvent(KeyEvent e)
	{	// here we pick up events and determine if this is a TAB we care about.
		if(e.getKeyCode() == KeyEvent.VK_TAB)
		{
			// determine if it is a forward + tab or a shift + tab.
			if((e.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK)
			{
				this.m_focusMovedByTABPress = SHIFT_TAB;
			}
			else
				this.m_focusMovedByTABPress = TAB;
		}
		// Returning false leaves the key event to be dispatched as usual; this only records which
		// tab key was pressed.
		return false;
	}	
	/**
	 * When focus has changed, this is called to notify the appropriate Form.
	 */
	private void handleGainedEvent(String pid)
	{
 		// The ignore flag covers exactly one event and is cleared here.
 		if(this.m_ignoreNextGainedEvent)
		{
			Tracer.getInstance().trace("FocusManager: ignoring focus change.");
			this.m_ignoreNextGainedEvent = false;
			return;
		}
        
		Tracer.getInstance().trace("FocusManager: handling focus event.");
		if(m_previousFocusField != null )
			Tracer.getInstance().trace("\tFrom: " + m_previousFocusField.getName());
		else
			Tracer.getInstance().trace("\tFrom: null");
		if(m_currentFocusField != null )
			Tracer.getInstance().trace("\tTo: " + m_currentFocusField.getName());
		else
			Tracer.getInstance().trace("\tTo: null");
			
    	// The reporting handler defaults to the form's own, and is replaced by the handler of the
    	// field focus came from.
    	FourGLSessionHandler from = m_form.getFourGLSessionHandler();
        if(m_previousFocusField != null)
        {
            from = (FourGLSessionHandler)m_previousFocusField.getActionListener();
        }
        FourGLSessionHandler to = null;
        if(m_currentFocusField!= null)
        { 	
        	to = (FourGLSessionHandler)m_currentFocusField.getActionListener();
       	 }
       	 if (to != null)
       	 {
       	 	// A new pid is only set when the target field belongs to a different session handler
       	 	// than the source.
       	 	if(from != to) // crossing session boundaries
       	 	{
       	 		pid = to.getPID();
       	 	}
       	 }
    	 // no session switch when the target is the originating session
   	 	if(from.getPID().equals(pid))
   	 		pid = "";
   		
        // a changed field reports its change, otherwise only the focus change is reported
        if( m_previousFocusField != null && m_previousFocusField.isDirty() )
        {
            from.onFieldChange(m_previousFocusField, m_currentFocusField,pid, m_focusMovedByTABPress, true, null);
        }
        else
        {
            from.onFocusChange(m_previousFocusField, m_currentFocusField, from.getPID(), pid, m_focusMovedByTABPress, null, null);
        }
        // The tab marker is reset later on the response thread, so code handling the server reply
        // can still ask whether tab caused the move.
        m_form.getFramework().getCommLib().getResponseHandleThread().addRunnable( new Runnable() { public void run(){m_focusMovedByTABPress = NO_TAB;} });
	}
	/**
	 * Gets the current focus field.
	 */
	public Field getCurrentFocusField()
	{
		return m_currentFocusField;
	}
	/**
	 * Set the focus to the given field without sending a request to the server.
	 */
	public void setFocusWithoutSendingRequest(Field f)
	{
		// A field that already has focus gets no request and leaves the ignore flag unset, so a
		// later real event is not swallowed.
		if(m_currentFocusField == f)
			return;			// already has focus
		JComponent component = f.getFirstFocusableListenerOfTypeXWidget();
		if(component != null)
		{	// we found a component, set focus
			this.m_ignoreNextGainedEvent = true;
			// requestFocusInWindow may fail; the ignore flag is then cleared so the next focus
			// change is still reported.
			if(!component.requestFocusInWindow())
				this.m_ignoreNextGainedEvent = false;
		}
	}
	/**
	 * Unlike setFocusWithoutSendingRequest, the focus event caused here is reported to the server
	 * as usual.
	 */
	public void setFocus(Field f)
	{
		JComponent component = f.getFirstFocusableListenerOfTypeXWidget();
		if(component != null)
		{	// we found a component, set focus
			component.requestFocusInWindow();
		}
	}	
	/**
	 * Sets the focus to the last 'previous' field before the current field
	 * without sending a request to the server.
	 */
	public void setFocusToPreviousFocusFieldWithoutSendingRequest()
	{
		if(m_previousFocusField != null)
		{	// move "safely"
			setFocusWithoutSendingRequest(m_previousFocusField);
		}
	}
	/**
	 * Forces the current focus field to 'lose' focus.
	 * Meaning that it sets focus to null and reports the change.
	 */
	public void forceCurrentFocusFieldToLoseFocus()
	{	
		// nothing has focus, so there is nothing to lose
		if(this.m_currentFocusField == null)
			return; 
			
		// if the current focus is only 'losing' focus, then it becomes the previous focus.
		this.m_previousFocusField = this.m_currentFocusField;
		// With current null and previous set, the report goes from the old field to no field.
		this.m_currentFocusField  = null;
		handleGainedEvent("");
	}
	/**
	 * Returns true if the last focus event was caused by
	 * hitting a tab or shift-tab.  Returns false if the last
	 * focus event was caused by a mouse click or other movement.
	 */
	public boolean wasLastFocusEventCausedByTabKey()
	{
		return (m_focusMovedByTABPress != NO_TAB);
	}
	/**
	 * Returns true if the last focus event was caused by a
	 * forwards tab key press.
	 */
	public boolean wasLastFocusEventCausedByTabbingForwards()
	{
		return (m_focusMovedByTABPress == TAB);
	}
	/**
	 * Returns true if the last focus event was caused by a
	 * backwards tab key press. 
	 */
	public boolean wasLastFocusEventCausedByTabbingBackwards()
	{
		return (m_focusMovedByTABPress == SHIFT_TAB);
	}
	public void destroy()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
	}
}
