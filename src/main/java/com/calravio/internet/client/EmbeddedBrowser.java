/*
 * Embeds a native web browser in a form widget of a docking desktop, traces each browser event,
 * and copies the page title onto the form while automatic title change is on. A static block makes
 * Swing popups and tooltips heavyweight and picks the IE engine on Windows when no engine is
 * active. When its bounds are set on the event dispatch thread, it briefly activates its enclosing
 * dockable frame and then re-activates the frame that was active before. It does this in the
 * framework's docking manager, and again in the form's own manager if that is a different one.
 * dispose detaches the listener and clears the form reference.
 */
package com.calravio.internet.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;

import java.awt.Container;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.jdesktop.jdic.browser.BrowserEngineManager;
import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;
import org.jdesktop.jdic.browser.WebBrowserListenerAdapter;
import org.jdesktop.jdic.browser.internal.WebBrowserUtil;

/**
 * An embedded web browser
 */
public class EmbeddedBrowser extends WebBrowser
{
	/**
	 * Receives page titles; set to null by dispose, so setTitle and setBounds need it to still be
	 * set.
	 */
	private AbstractFormWidget m_form;

	/**
	 * Starts true, so page titles reach the form until disableAutomaticTitleChange is called.
	 */
	private boolean m_automaticTitleChange = true;

	static
	{
		// Use heavyweight popup menus and tooltips
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		// Heavyweight popups are used because lightweight ones would be painted beneath the native
		// browser window.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		// Default to the IE engine on Windows when no engine is active
		if (BrowserEngineManager.instance().getActiveEngine() == null && WebBrowserUtil.IS_OS_WINDOWS)
		{
			BrowserEngineManager.instance().setActiveEngine(BrowserEngineManager.IE);
		}
	}

	/**
	 * Constructor
	 */
	public EmbeddedBrowser(AbstractFormWidget a_form)
	{
		super(false);

		// Field initializers run after super returns and before this line, so the listener already
		// exists here.
		addWebBrowserListener(m_browserListener);

		m_form = a_form;
	}

	/**
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify()
	{
		super.addNotify();
		// Make the browser visible once it has been added
		setVisible(true);
		invalidate();
	}
	
	/**
	 * When this method is invoked, the title of the page will be applied to the form
	 */
	public void enableAutomaticTitleChange()
	{
		m_automaticTitleChange = true;
	}
	
	/**
	 * When this method is invoked, the title of the form will no longer
	 * be set by the title of the page.
	 */
	public void disableAutomaticTitleChange()
	{
		m_automaticTitleChange = false;
	}

	public void setTitle(String a_title)
	{
		// A titleChange event may carry null data, so the form always receives a string, empty at
		// worst.
		if (a_title == null)
			a_title = "";
		m_form.setTitle(a_title);
		m_form.updateTitle();
	}

	public void setBounds(int a_x, int a_y, int a_width, int a_height)
	{
		super.setBounds(a_x, a_y, a_width, a_height);
		Tracer.getInstance().trace(
				"Browser size (x,y,width,height):(" + a_x + "," + a_y + "," + a_width + "," + a_height + ")");

		// Frame activation only runs on the Swing thread; calls from other threads just resize and
		// trace.
		if (SwingUtilities.isEventDispatchThread())
		{
			// Activate the browser's frame, then the previously active frame again
			DockingManager dockingManager = Framework.getInstance().getDockingManager();
			DockableFrame activeFrame = dockingManager.getActiveFrame();
			// Skipped when nothing is active or the active frame already contains the browser;
			// otherwise the top frame is activated and then the old one is restored.
			if (activeFrame != null && !activeFrame.isAncestorOf(this))
			{
				dockingManager.activateFrame(getTopParentFrame().getKey());
				dockingManager.activateFrame(activeFrame.getKey());
			}

			// A second pass runs only when the form has its own docking manager, and it uses the
			// innermost enclosing frame instead of the outermost.
			if (m_form.getDockingManager() != dockingManager)
			{
				dockingManager = m_form.getDockingManager();
				activeFrame = dockingManager.getActiveFrame();
				if (activeFrame != null && !activeFrame.isAncestorOf(this))
				{
					dockingManager.activateFrame(getNearestParentFrame().getKey());
					dockingManager.activateFrame(activeFrame.getKey());
				}
			}
		}
	}

	/**
	 * Keeps the last match while climbing, so for a browser in frame A inside frame B it returns
	 * B; null if no ancestor is a DockableFrame.
	 */
	private DockableFrame getTopParentFrame()
	{
		DockableFrame frame = null;
		Container parent = getParent();
		while (parent != null)
		{
			if (parent instanceof DockableFrame)
			{
				frame = (DockableFrame) parent;
			}
			parent = parent.getParent();
		}
		return frame;
	}

	/**
	 * Stops at the first match, so in the same A-inside-B chain it returns A.
	 */
	private DockableFrame getNearestParentFrame()
	{
		DockableFrame frame = null;
		Container parent = getParent();
		while (parent != null)
		{
			if (parent instanceof DockableFrame)
			{
				frame = (DockableFrame) parent;
				break;
			}
			parent = parent.getParent();
		}
		return frame;
	}

	public void dispose()
	{
		// The listener is removed before the form is cleared, so later title events no longer
		// reach setTitle.
		removeWebBrowserListener(m_browserListener);
		m_form = null;
		super.dispose();
	}

	/**
	 * Traces each event with the browser's instance number; only titleChange changes state, and
	 * status text changes are ignored.
	 */
	private WebBrowserListener m_browserListener = new WebBrowserListenerAdapter()
	{
		public void downloadStarted(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":downloadStarted");
		}

		public void downloadCompleted(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":downloadCompleted");
		}

		public void downloadProgress(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":downloadProgress");
		}

		public void downloadError(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":downloadError data=" + a_event.getData());
		}

		public void documentCompleted(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":documentCompleted");
		}

		public void titleChange(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":titleChange:title=" + a_event.getData());
			// The flag is read when each event arrives, so toggling it affects the next title
			// change.
			if (m_automaticTitleChange)
			{
				String title = a_event.getData();
				setTitle(title);
			}
		}

		public void statusTextChange(WebBrowserEvent a_event)
		{
		}

		public void initializationCompleted(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":initializationCompleted");
		}

		public void windowClose(WebBrowserEvent a_event)
		{
			Tracer.getInstance().trace("WebBrowserListener" + getInstanceNum() + ":windowClose (by JavaScript)");
		}
	};
}
