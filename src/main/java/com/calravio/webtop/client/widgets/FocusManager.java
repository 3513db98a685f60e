/*
 * Tracks which component the application treats as owning focus across a set of registered forms,
 * and routes every focus change through a request-and-answer cycle. Focus changes reported by the
 * KeyboardFocusManager's permanentFocusOwner property, Tab presses passed to tabPressed, and
 * explicit requestFocus calls all reach focusRequested, which records the target in m_focusTo. It
 * then either accepts the move itself or passes the decision to the form's handleFocusRequest.
 * focusRequestHandled later commits the move through setCurrentFocusOwner or restores the old
 * owner. Two "ignore all except" slots can veto requests until a named component gets focus, and a
 * start/end pair reports whether focus was set in between.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource.Field;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.widgets.XGrid.RowHeader;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

/**
 * Listens to the KeyboardFocusManager only while at least one form is registered, so m_forms must
 * be created by addForm before getForm or removeForm can find anything.
 */
public class FocusManager implements PropertyChangeListener {

	/**
	 * Passed to the traversal policy in place of the real focus owner, which it carries in
	 * m_component. When the policy hands this same wrapper back, setFocusOnComponentAfter leaves
	 * focus where it is.
	 */
	public static class ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast extends
			Component {
		public Component m_component;
	}

	public FocusManager(Framework a_fw) {
		m_framework = a_fw;
	}

	/**
	 * Changed through setCurrentFocusOwner, except that setFocusOnComponentAfter clears it
	 * directly so the next focus event is not dropped as "already has focus".
	 */
	private Component m_currentFocusOwner;

	/**
	 * Pending target: set by focusRequested and cleared by setCurrentFocusOwner,
	 * focusRequestHandled() or setFocusOnComponentAfter. hasPendingFocusRequest tests it for
	 * non-null.
	 */
	private Component m_focusTo;

	/**
	 * Tab mode of the pending request, one of NO_TAB, TAB or SHIFT_TAB; on acceptance, any mode
	 * other than NO_TAB makes the commit also request real focus.
	 */
	private int m_tabbing;

	/**
	 * Field of the current owner's widget, refreshed by setCurrentFocusOwner so callers don't
	 * repeat the widget lookup.
	 */
	private Field m_currentField;

	/**
	 * Only components inside one of these forms, compared by identity, are handled by getForm and
	 * therefore by focusRequested.
	 */
	private Vector<AbstractFormWidget> m_forms;

	public static final short NO_TAB = 0;

	public static final short TAB = 1;

	public static final short SHIFT_TAB = 2;

	/**
	 * Slot 0 is filled by ignoreAllFocusEventsExcept and slot 1 by ignoreAllFocusEventsExcept2;
	 * ignoreEvent checks slot 0 first.
	 */
	private Component[] m_ignoreAllFocusEventsExceptTheseOnes = new Component[2];

	/**
	 * Created on first use by ignoreAllFocusEvents or ignoreAllFocusEvents2 and never added to any
	 * container.
	 */
	private Component DUMMY_COMPONENT = null;

	/**
	 * Set by setFocusOnComponentAfter and consumed by the next propertyChange that reaches
	 * focusRequested, which then reports TAB once.
	 */
	private boolean m_nextFocusEventCausedByTab = false;

	/**
	 * Consumed by the next setCurrentFocusOwner with a non-null component, whether the pending
	 * request was accepted or rejected.
	 */
	private boolean m_requestFocusAfterFocusRequestHasBeenHandled = false;

	private Object m_object;

	private Object m_object2;

	private Framework m_framework;

	/**
	 * Shared by both slots and reset to 0 whenever a slot is set: vetoes 1 to 5 re-request focus,
	 * and the 6th clears the slot and lets the request through.
	 */
	private int m_requestFocusCountForNotToBeIgnoredOnes = 0;

	/**
	 * Overwritten by every addForm call, so the flag from the form added last applies to all
	 * forms.
	 */
	private boolean m_backendFocusMaster = false;

	private boolean m_checkingFocusSets = false;

	private boolean m_focusHasBeenOrIsGoingToBeSet = false;

	/**
	 * Only a new owner inside a registered form triggers a request; a loss of focus to null or to
	 * an unregistered component does nothing here.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		Component componentToLooseFocus = (Component) e.getOldValue();
		Component componentToReceiveFocus = (Component) e.getNewValue();

		AbstractFormWidget focusLostForm = getForm(componentToLooseFocus);
		AbstractFormWidget focusReceiveForm = getForm(componentToReceiveFocus);

		if (focusLostForm != null || focusReceiveForm != null) {
			if (focusReceiveForm != null && componentToReceiveFocus != null) {
				int tabbing = NO_TAB;

				if (m_nextFocusEventCausedByTab) {
					tabbing = TAB;
					m_nextFocusEventCausedByTab = false;
				}
				AbstractFormWidget form = focusReceiveForm;
				// When a current owner exists, its form decides. If that owner lies outside the
				// registered forms, getForm returns null and focusRequested falls back to the
				// target's form.
				if (m_currentFocusOwner != null)
					form = getForm(m_currentFocusOwner);

				focusRequested(form, componentToReceiveFocus, tabbing, e.getSource());
			}
		}
	}

	/**
	 * Clears the traversal keys on the container and on every nested Container, so Swing's own
	 * Tab/Shift+Tab traversal never moves focus inside the frame.
	 */
	private void disableFocusTraversalKeys(Container a_container) {
		a_container.setFocusTraversalKeysEnabled(false);
		a_container
				.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		a_container.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				Collections.EMPTY_SET);

		for (int i = 0; i < a_container.getComponentCount(); i++) {
			if (a_container.getComponent(i) instanceof Container)
				disableFocusTraversalKeys((Container) a_container.getComponent(i));
		}
	}
	
	/**
	 * This method returns true if the form which has the focus has an
	 * active focus manager. Otherwise this method returns false.
	 * 
	 * If the focus manager for the form is active, this method also calls 
	 * focusRequested() for the previous or next component.
	 */
	public static boolean tabPressed(boolean a_shiftPressed) {
		// See which component has the focus now
		Component current = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		// The form is found by walking up from the permanent focus owner; forms that are not
		// registered still qualify here if they return a focus manager.
		AbstractFormWidget form = getParentForm(current);
		
		if (form == null || form.getFocusManager() == null) {
			// There is nowhere to send the tab event to :(
			return false;
		}
		else {
			// The target comes from the frame's traversal policy, relative to the current owner.
			// It is sent as a TAB or SHIFT_TAB request instead of moving real focus, so the form
			// can veto it.
			JInternalFrame iframe = form.getFormContainer().getInternalFrame();
			
			if (a_shiftPressed) {
				// Get the previous component of the component with the focus
				Component prev = form.getFormContainer().getInternalFrame().getFocusTraversalPolicy().getComponentBefore(iframe, current);
				form.getFocusManager().focusRequested(form, prev, FocusManager.SHIFT_TAB, null);
			}
			else {
				// Get the next component of the component with the focus
				Component next = form.getFormContainer().getInternalFrame().getFocusTraversalPolicy().getComponentAfter(iframe, current);
				form.getFocusManager().focusRequested(form, next, FocusManager.TAB, null);
			}
			
			return true;
		}
	}
	
	public void addForm(AbstractFormWidget a_form, boolean a_tabKeysAlreadyHandled) {
		if (m_forms == null) {
			m_forms = new Vector<AbstractFormWidget>();
		}

		// Registering only when the list goes from empty to non-empty keeps a single listener
		// however many forms are added.
		if (m_forms.size() == 0) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
					"permanentFocusOwner", this);

		}

		// Adding the same form twice stores it twice; removeForm then has to be called twice
		// before the listener is dropped.
		m_forms.add(a_form);

		JInternalFrame iframe = a_form.getFormContainer().getInternalFrame();
		disableFocusTraversalKeys(iframe);
		
		m_backendFocusMaster = a_tabKeysAlreadyHandled;
	}

	public void removeForm(AbstractFormWidget a_form) {
		// Removing the last form unregisters the listener; a later addForm then registers it
		// again.
		m_forms.remove(a_form);

		// addForm must have run first, since m_forms is created there.
		if (m_forms.size() == 0) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(
					"permanentFocusOwner", this);
		}
	}

	public void setCurrentFocusOwner(Component a_component, Object a_requestedBy,
			boolean a_alsoRequestFocus) {
		// Clears any pending request first, so every commit ends the request/answer cycle even
		// when it re-commits the old owner.
		Tracer.getInstance().trace("Focus set: " + getInfo(a_component));
		// Counts as a focus set for the startCheckingForFocusSets/endCheckingForFocusSets window.
		m_focusHasBeenOrIsGoingToBeSet = true;

		m_focusTo = null;
		m_tabbing = NO_TAB;

		if (a_component == null) {
			m_currentFocusOwner = null;
			m_currentField = null;
		} else {
			m_currentFocusOwner = a_component;

			// Real focus is moved when the caller asks for it or when a deferred request is
			// waiting; the deferred flag is cleared first so it fires only once.
			if (a_alsoRequestFocus || m_requestFocusAfterFocusRequestHasBeenHandled) {
				m_requestFocusAfterFocusRequestHasBeenHandled = false;

				// How bad would it be if we move this code to onFocusOwnerChanged()?
				m_framework.getWebtop().requestFocusInWindow(m_currentFocusOwner);
			}

			XWidget xw = FocusManager.getXWidget(m_currentFocusOwner);
			Field field = xw == null ? null : xw.getField();
			m_currentField = field;

			// The workbook is told about every non-null owner, including a rejected request that
			// re-commits the old owner.
			m_framework.getWorkbook().onFocusOwnerChanged(a_component, m_backendFocusMaster);

			if (xw != null)
				xw.focusAccepted();
		}

		// Slots are compared by widget, not by component, so focus on a sub-component of the
		// awaited widget also releases the slot. If the new owner is null, or neither side maps to
		// a widget, both lookups are null and the slot is released too.
		for (int i = 0; i < 2; i++) {
			if (m_ignoreAllFocusEventsExceptTheseOnes[i] != null) {
				XWidget ignore = FocusManager.getXWidget(m_ignoreAllFocusEventsExceptTheseOnes[i]);
				XWidget current = FocusManager.getXWidget(m_currentFocusOwner);
				if (ignore == current) {
					Tracer.getInstance().trace("Focus set, no longer ignoring all focus events " + i);
					m_ignoreAllFocusEventsExceptTheseOnes[i] = null;
				}
			}
		}
	}

	public Component getCurrentFocusOwner() {
		return m_currentFocusOwner;
	}

	public XWidget getCurrentXWidget() {
		return getXWidget(m_currentFocusOwner);
	}

	public AbstractFormWidget getCurrentForm() {
		return getForm(m_currentFocusOwner);
	}
	
	public XWidget getFocusToXWidget() {
		return getXWidget(m_focusTo);
	}
	
	public Field getCurrentFocusField() {
		return m_currentField;
	}

	public Component getFocusToComponent() {
		return m_focusTo;
	}

	/**
	 * Returns the nearest ancestor that is a form, or the component itself if it is one; returns
	 * null for null input or when the top of the hierarchy is reached.
	 */
	public static AbstractFormWidget getParentForm(Component a_component) {
		while (a_component != null) {
			if (a_component instanceof AbstractFormWidget) {
				break;
			}

			a_component = a_component.getParent();
		}

		if (a_component instanceof AbstractFormWidget) {
			return (AbstractFormWidget) a_component;
		}

		return null;
	}

	/**
	 * Narrows getParentForm to registered forms, by identity.
	 */
	public AbstractFormWidget getForm(Component a_component) {
		AbstractFormWidget form = getParentForm(a_component);

		if (form != null) {
			for (int i = 0; i < m_forms.size(); i++) {
				if (m_forms.elementAt(i) == form) {
					return form;
				}
			}
		}

		return null;
	}

	/**
	 * Builds trace text: the widget's class name with its enclosing prefix removed, plus the field
	 * name and the row for grid widgets, the row for row headers, or else the class name and hash
	 * code.
	 */
	public static String getInfo(Component a_component) {
		if (a_component == null) {
			return "null";
		}

		XWidget xw = getXWidget(a_component);
		if (xw != null) {
			String description = xw.getClass().getName().replaceFirst(
					"com.calravio.webtop.client.widgets.JTextComponentCreator.", "")
					+ " " + xw.getFieldName();
			if (xw.isInGrid() && xw.getField() != null)
				description += " row " + xw.getField().getRow();
			return description;
		}
		else if (a_component instanceof RowHeader) {
			RowHeader rowHeader = (RowHeader) a_component;
			return "XGrid.RowHeader row " + rowHeader.m_rowNumber;
		}

		return a_component.getClass().getName() + " " + a_component.hashCode();
	}

	/**
	 * Decides whether a focus request must be vetoed because of slot a_index, clearing the slot
	 * once its component has focus, can't take focus, or has failed too often.
	 */
	private boolean ignoreEvent(Component a_component, int a_index) {
		if (m_ignoreAllFocusEventsExceptTheseOnes[a_index] != null) {
			XWidget notToBeIgnored = FocusManager
					.getXWidget(m_ignoreAllFocusEventsExceptTheseOnes[a_index]);
			XWidget to = FocusManager.getXWidget(a_component);

			Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.getPermanentFocusOwner();
			XWidget current = FocusManager.getXWidget(comp);
			// The awaited widget already owns real focus, so the slot is released and the request
			// goes through.
			if (notToBeIgnored == current) {
				Tracer.getInstance().trace("Component already has the focus, no longer ignoring all focus events "  + (a_index + 1));
				m_ignoreAllFocusEventsExceptTheseOnes[a_index] = null;
				return false;
			} else if (notToBeIgnored == to)
				return false;
			else if (notToBeIgnored == DUMMY_COMPONENT) {
				Tracer.getInstance().trace("IgnoreAllFocusEvents " + (a_index + 1) + " is active, ignoring focus request");
				return true;
			}
			
			else {
				// A component that can't take focus would block forever, so only a focusable and
				// enabled one keeps the veto and gets focus requested again.
				if (m_ignoreAllFocusEventsExceptTheseOnes[a_index].isFocusable()
						&& m_ignoreAllFocusEventsExceptTheseOnes[a_index].isEnabled()) {					
					Tracer.getInstance().trace("IgnoreAllFocusEvents " + (a_index + 1) + " is active, ignoring focus request");
					
					// Because sometimes calling requestFocusInWindow doesn't work
					m_requestFocusCountForNotToBeIgnoredOnes++;
					
					if (m_requestFocusCountForNotToBeIgnoredOnes > 5) {
						Tracer.getInstance().trace("Component cannot get the focus, no longer ignoring all focus events " + (a_index + 1));
						m_ignoreAllFocusEventsExceptTheseOnes[a_index] = null;
						return false;
					}
					else {
						m_framework.getWebtop().requestFocusInWindow(m_ignoreAllFocusEventsExceptTheseOnes[a_index]);

						return true;
					}
				} else {
					Tracer.getInstance().trace("Component cannot get the focus, no longer ignoring all focus events " + (a_index + 1));
					m_ignoreAllFocusEventsExceptTheseOnes[a_index] = null;
				}
			}
		}

		return false;
	}

	/**
	 * Real focus is requested unless the component already has it, in which case no focus change
	 * event would follow, so the request goes straight to focusRequested.
	 */
	public void requestFocus(Component a_component) {
		if (a_component == null)
			return; // Any request for giving focus to null is just silently ignored for now.
		
		if (a_component.hasFocus()) {
			// We respond as if the Java focus
			// framework sent us the request, wee!

			AbstractFormWidget form = getForm(a_component);
			focusRequested(form, a_component, NO_TAB, null);
		} else {
			m_framework.getWebtop().requestFocusInWindow(a_component);
		}
	}

	private void focusRequested(AbstractFormWidget a_form, Component a_component, int a_tabbing,
			Object a_focusRequestedBy) {

		Tracer.getInstance().trace("\nCurrent focus owner: " + getInfo(m_currentFocusOwner));
		Tracer.getInstance().trace("Focus requested for: " + getInfo(a_component));
		Tracer.getInstance().trace("Tabbing: " + (a_tabbing == NO_TAB ? "No" : "Yes"));
		Tracer.getInstance().trace("");

		// A target outside every registered form is dropped here, after the trace lines are
		// written.
		if (a_form == null) {
			a_form = getForm(a_component);

			if (a_form == null) {
				Tracer.getInstance().trace("Form is null, ignoring focus request");
				return;
			}
		}

		// A veto from slot 0 returns before slot 1 is consulted, so slot 1's retry count only
		// grows when slot 0 lets the request pass.
		if (ignoreEvent(a_component, 0))
			return;
		
		if (ignoreEvent(a_component, 1))
			return;

		// Asking for the current owner again is normally a no-op. With TAB it goes through,
		// because the traversal policy can return the same component when nothing else on the form
		// can take focus.
		if (m_currentFocusOwner == a_component && m_focusTo == null) {
			if (a_tabbing != TAB) {
				Tracer.getInstance().trace("Component already having focus, ignoring request");
				return;
			} else {
				Tracer.getInstance().trace("Only one enabled component on the form, setting focus to null");
			}
		}

		if (a_component != null && m_focusTo == a_component) {
			Tracer.getInstance().trace("Component already requested, ignoring request");
			return;
		}
		
		// With a request pending, a request for the current owner is dropped, so the pending one
		// keeps its place.
		if (a_component == m_currentFocusOwner && m_focusTo != null) {
			Tracer.getInstance().trace("After a dialog current focus owner is requested again by Workbook, ignoring request, since there is another pending request");
			return;
		}

		// The focus request may be sent to the backend, so the requested
		// component is stored. If the request is declined, focus can be set
		// back to the originator easily.

		Tracer.getInstance().trace("Sending focus request for component\n");

		// Stored before the handler runs, because focusRequestHandled reads m_focusTo and
		// m_tabbing to commit or reject the move.
		m_focusTo = a_component;
		m_tabbing = a_tabbing;

		XWidget from = getXWidget(m_currentFocusOwner);
		XWidget to = getXWidget(m_focusTo);

		Field fieldFrom = from == null ? null : from.getField();
		Field fieldTo = to == null ? null : to.getField();

		// Tell the target widget that focus is intended to move to it.
		if (to != null) {
			to.focusRequested();
		}

		// Moving between two components of the same non-null field, without TAB, is accepted here
		// without asking the form. Null fields and TAB moves always go to handleFocusRequest.
		if (fieldFrom == fieldTo && fieldFrom != null && a_tabbing != TAB)
			focusRequestHandled(true, false);
		else
			a_form.handleFocusRequest(fieldFrom, fieldTo, m_currentFocusOwner, m_focusTo,
					getForm(m_currentFocusOwner), getForm(m_focusTo), a_tabbing, a_focusRequestedBy);
	}

	/**
	 * Has the same side effects as the checks in focusRequested: slots may be cleared, retries
	 * counted and focus requested again.
	 */
	public boolean shouldIgnoreEvent(Component a_component) {
		if (ignoreEvent(a_component, 0))
			return true;
		else if (ignoreEvent(a_component, 1))
			return true;
		else
			return false;

	}

	/**
	 * Returns the component itself or its nearest row-header ancestor, or null.
	 */
	public static RowHeader getRowHeader(Component comp) {

		while (comp != null) {
			if (comp instanceof RowHeader)
				break;
			else
				comp = comp.getParent();
		}

		if (comp instanceof RowHeader)
			return (RowHeader) comp;
		else
			return null;
	}

	/**
	 * Looks at the component, its parent and its grandparent. Text areas and text panes, which sit
	 * one level deeper, also get their great-grandparent checked, and a missing ancestor there
	 * yields null.
	 */
	public static XWidget getXWidget(Component comp) {

		XWidget widget = null;

		if (comp == null) {
			return null;
		}

		if (comp instanceof XWidget) {
			widget = (XWidget) comp;

		} else if (comp.getParent() instanceof XWidget) {
			widget = (XWidget) comp.getParent();

		} else if (comp.getParent() != null && comp.getParent().getParent() instanceof XWidget) {
			widget = (XWidget) comp.getParent().getParent();

		}

		//special case of a text component nested one level deeper, e.g. inside a scroll pane
		else if (comp instanceof JTextArea || comp instanceof JTextPane) {
			try {
				Container greatGrandParent = (comp.getParent().getParent()).getParent();
				if (greatGrandParent instanceof XWidget)
					widget = (XWidget) greatGrandParent;
			} catch (Exception ex) {
			}
		}

		return widget;
	}

	public void simulateFocusLostOnCurrentFocussedField() {
		simulateFocusLostOnCurrentFocussedField(null);
	}

	/**
	 * With a null target, m_focusTo stays null after the request, so the two-argument
	 * focusRequestHandled has nothing to commit.
	 */
	public void simulateFocusLostOnCurrentFocussedField(JComponent a_newFocusOwner) {

		if (m_currentFocusOwner != null) {
			focusRequested(getForm(m_currentFocusOwner), a_newFocusOwner, NO_TAB, null);
		}
	}

	public void ignoreAllFocusEvents() {
		Tracer.getInstance().trace("Ignoring all focus events\n");

		// A never-added label acts as a placeholder that can never gain focus, so
		// ignoreEvent vetoes everything.
		if (DUMMY_COMPONENT == null)
			DUMMY_COMPONENT = new XLabel(m_framework, "");

		ignoreAllFocusEventsExcept(DUMMY_COMPONENT);
	}

	/**
	 * Skipped when the component is already the owner, since ignoreEvent would only clear the slot
	 * again on the next request.
	 */
	public void ignoreAllFocusEventsExcept(Component a_component) {

		Tracer.getInstance().trace("Ignoring all focus events except for " + getInfo(a_component) + "\n");
		
		m_focusHasBeenOrIsGoingToBeSet = true;
		
		if (a_component == m_currentFocusOwner) {
			Tracer.getInstance().trace("Skipped. It already has focus.\n");
			return;
		}
		
		// Each new slot gets a fresh allowance of five re-requests.
		m_requestFocusCountForNotToBeIgnoredOnes = 0;
		
		m_ignoreAllFocusEventsExceptTheseOnes[0] = a_component;
	}

	/**
	 * Clears only slot 0; slot 1 has its own pair of methods.
	 */
	public void dontIgnoreAllFocusEvents() {
		
		if (m_ignoreAllFocusEventsExceptTheseOnes[0] != null) {
			Tracer.getInstance().trace("No longer ignoring all focus events\n");
		}

		m_ignoreAllFocusEventsExceptTheseOnes[0] = null;
	}

	public void ignoreAllFocusEvents2() {
		Tracer.getInstance().trace("Ignoring all focus events 2\n");

		if (DUMMY_COMPONENT == null)
			DUMMY_COMPONENT = new XLabel(m_framework, "");

		ignoreAllFocusEventsExcept2(DUMMY_COMPONENT);
	}

	/**
	 * Same as ignoreAllFocusEventsExcept, but for slot 1, which ignoreEvent checks after slot 0.
	 */
	public void ignoreAllFocusEventsExcept2(Component a_component) {

		Tracer.getInstance().trace("Ignoring all focus events 2 except for " + getInfo(a_component) + "\n");
		
		m_focusHasBeenOrIsGoingToBeSet = true;
		
		if (a_component == m_currentFocusOwner) {
			Tracer.getInstance().trace("Skipped. It already has focus.\n");
			return;
		}
		
		m_requestFocusCountForNotToBeIgnoredOnes = 0;
		
		m_ignoreAllFocusEventsExceptTheseOnes[1] = a_component;
	}

	public void dontIgnoreAllFocusEvents2() {
		if (m_ignoreAllFocusEventsExceptTheseOnes[1] != null) {
			Tracer.getInstance().trace("No longer ignoring all focus events 2\n");
		}

		m_ignoreAllFocusEventsExceptTheseOnes[1] = null;
	}

	public void setFocusWithoutSendingRequest(Field a_field) {
		if (a_field == null)
			return;

		// Skips focusRequested and the form handler entirely, committing the field's widget's main
		// component and moving real focus there. The focus event that follows names the current
		// owner with no request pending, so focusRequested normally drops it.
		XWidget xw = a_field.getFirstFocusableListenerOfTypeXWidget();
		if (xw != null) {
			JComponent comp = xw.getMainComponent();
			setCurrentFocusOwner(comp, null, true);
		}
	}

	public void forgetAboutCurrentFocusOwner() {
		// Also clears any pending request, and releases slots whose component maps to no widget,
		// because both lookups are then null.
		setCurrentFocusOwner(null, null, false);
	}

	/**
	 * Returns null in groupNewMode when traversal wraps around to the frame's default component,
	 * so callers can tell that the last group has been passed.
	 */
	public Component getComponentAfter(boolean groupNewMode) {
		Component to = null;

		AbstractFormWidget form = getForm(m_currentFocusOwner);

		// With no current owner, getForm(null) is null and the method returns null.
		if (form == null || form.getFormContainer() == null) 
			return null;
		
		JInternalFrame frame = form.getFormContainer().getInternalFrame();

		FocusTraversalPolicy policy = frame.getFocusTraversalPolicy();

		/*
		 * Because we do not know if m_currentFocusOwner is the last focusable
		 * component in the grid, we mark it, so we can see if this was
		 * returned, and find out if we should scroll down, also we compare to
		 * see if this is already the focussed component.
		 */
		ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast c = new ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast();
		c.m_component = m_currentFocusOwner;
				
		to = policy.getComponentAfter(frame, c);

		if (groupNewMode) {
			// Check if we're cycling through groups
			if (to == policy.getDefaultComponent(form.getFormContainer().getInternalFrame())) {
				to = null;
			}
			
		}
		
		return to;

	}
	
	public Component getDefaultComponent() {
		AbstractFormWidget form = getForm(m_currentFocusOwner);

		if (form == null || form.getFormContainer() == null) 
			return null;
		
		JInternalFrame frame = form.getFormContainer().getInternalFrame();

		FocusTraversalPolicy policy = frame.getFocusTraversalPolicy();
		
		return policy.getDefaultComponent(form.getFormContainer().getInternalFrame());
	}

	public void setFocusOnComponentAfter(boolean a_ifComponentAfterIsDifferentThanExpectedSayNextFocusEventIsCausedByTab, boolean a_sendFocusEventForComponentAfter, boolean groupNewMode) {

		if (m_currentFocusOwner != null) {

			// The branches below cover three cases: the policy hands back the wrapper, the next
			// component is the pending target, or it is some other component.
			Component to = getComponentAfter(groupNewMode);

			AbstractFormWidget form = getForm(m_currentFocusOwner);

			if (form == null || form.getFormContainer() == null) 
				return;

			JInternalFrame frame = form.getFormContainer().getInternalFrame();
			FocusTraversalPolicy policy = frame.getFocusTraversalPolicy();

			if (to instanceof ComponentWrapperIndicatingGridShouldBeScrolledIfComponentIsLast) {
				// we don't do anything
			} else if (to == m_focusTo) {
				setCurrentFocusOwner(to, null, true);
				if (a_sendFocusEventForComponentAfter) {
					// Clearing the owner before the fresh request makes the form handler see it as
					// coming from no component, with a null fieldFrom.
					m_currentFocusOwner = null;
					m_currentField = null;
					focusRequested(form, to, NO_TAB, null);
				}
				// Returning skips the reset below, because setCurrentFocusOwner has already
				// cleared the pending request and focusRequested may have set a new one.
				return;
			} else {
				
				// Cleared so that when the coming focus event arrives, focusRequested does not
				// drop it as a request for the current owner.
				m_currentFocusOwner = null;
				m_currentField = null;

				// When nothing follows, focus goes to the frame's default component instead.
				if (to == null) {
					to = policy.getDefaultComponent(frame);
					if (to != null) {
						m_framework.getWebtop().requestFocusInWindow(to);
					}
				} else {
					if (a_ifComponentAfterIsDifferentThanExpectedSayNextFocusEventIsCausedByTab)
						m_nextFocusEventCausedByTab = true;

					m_framework.getWebtop().requestFocusInWindow(to);
				}
			}
		}

		// Also reached when there is no owner, so the pending request is always dropped on this
		// path.
		m_focusTo = null;
		m_tabbing = NO_TAB;
	}

	/**
	 * On acceptance, real focus is requested only for tab moves, because Swing's traversal keys
	 * are disabled and real focus hasn't moved yet, while a focus-event request already has it. On
	 * rejection, the target widget is told and the old owner is re-committed, pulling real focus
	 * back only if asked.
	 */
	public void focusRequestHandled(boolean a_focusAllowedToMove, boolean a_setFocusBackIfNotAllowed) {

		if (m_focusTo != null) {
			if (a_focusAllowedToMove) {
				setCurrentFocusOwner(m_focusTo, null, m_tabbing != NO_TAB);
			}

			else { //focus move has been rejected.
				if (getFocusToXWidget() != null)
					getFocusToXWidget().focusRejected();

				setCurrentFocusOwner(m_currentFocusOwner, null, a_setFocusBackIfNotAllowed);
			}
		}
	}

	/**
	 * Drops the pending request without committing anything; the current owner stays as it is.
	 */
	public void focusRequestHandled() {
		m_focusTo = null;
		m_tabbing = NO_TAB;
	}

	/**
	 * Returns the component that is expected to gain the focus while focus
	 * events are being ignored, or null if no such component is set.
	 */
	public Component getComponentToGainFocus() {
		// Slot 0 takes precedence when both slots are set.
		if (m_ignoreAllFocusEventsExceptTheseOnes[0] != null)
			return m_ignoreAllFocusEventsExceptTheseOnes[0];
		
		else if (m_ignoreAllFocusEventsExceptTheseOnes[1] != null)
			return m_ignoreAllFocusEventsExceptTheseOnes[1];
		
		return null;
	}

	public void startCheckingForFocusSets() {
		Tracer.getInstance().trace("Start checking for focus sets");
		// Any setCurrentFocusOwner, ignore-all call or focusIsGoingToBeSet after this makes
		// endCheckingForFocusSets return true.
		m_checkingFocusSets = true;
		m_focusHasBeenOrIsGoingToBeSet = false;
	}
	
	/**
	 * @return boolean: True if the focus has been set or is going to be set
	 * since startCheckingForFocusSets() has been called. False otherwise, or
	 * if startCheckingForFocusSets() has not been called.
	 */
	public boolean endCheckingForFocusSets() {
		Tracer.getInstance().trace("End checking for focus sets");
		
		// Without a matching start the result is false, even if focus was set.
		if (!m_checkingFocusSets) {
			m_checkingFocusSets = false;
			return false;
		}
		
		m_checkingFocusSets = false;
		return m_focusHasBeenOrIsGoingToBeSet;
	}
	
	public void focusIsGoingToBeSet() {
		m_focusHasBeenOrIsGoingToBeSet = true;
	}
	
	public boolean hasPendingFocusRequest() {
		return m_focusTo != null;
	}

	/**
	 * Using this method you can request the focus after the FocusManager decides 
	 * whether or not to allow the pending focus request.
	 */
	public void requestFocusAfterFocusRequestHasBeenHandled() {
		// With nothing pending the call has no effect.
		if (hasPendingFocusRequest()) {
			m_requestFocusAfterFocusRequestHasBeenHandled = true;
		}
	}
	
	public Object getObject() {
		return m_object;
	}

	/**
	 * This can be used to attach any kind of object to the focus manager.
	 */
	public void setObject(Object a_object) {
		// Stored only for callers; this class never reads it.
		m_object = a_object;
	}
	
	public Object getObject2() {
		return m_object2;
	}

	public void setObject2(Object a_object) {
		m_object2 = a_object;
	}
}
