/*
 * Hosts a set of docked frames, either the main webtop layout (empty id) or one home page, and
 * configures a docking manager for them. The layout is serialized by the docking manager,
 * Base64-encoded and stored as a user context value chosen by the id; a home page also stores its
 * frames as shortcut items joined with "#N#", plus its title. Loading rebuilds those shortcut
 * items and keeps them in m_shortcutItems so that saving can reuse them. The layout restore itself
 * is queued as a task on the communication library's response thread. A static field remembers the
 * latest home page panel, which the frame popup uses as the target when moving webtop frames onto
 * a home page; closeAll clears it and tears the panel down on a background thread.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.swing.JideTabbedPane;
import com.calravio.homepages.client.Backend;
import com.calravio.homepages.client.HomePageForm;
import com.calravio.homepages.client.HomePageSettings;
import com.calravio.homepages.client.ReportForm;
import com.calravio.homepages.client.ShortcutForm;
import com.calravio.homepages.client.ShortcutSettings;
import com.calravio.homepages.client.WorkLoadForm;
import com.calravio.homepages.client.WorkLoadSettings;
import com.calravio.internet.client.BrowserForm;
import com.calravio.laf.SSALookAndFeel;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.util.StringUtil;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This panel is managed by the docking manager and holds the docked frames
 * of the webtop or of a home page.
 *
 */
public class DockableHolderPanel extends com.jidesoft.docking.DockableHolderPanel implements PopupMenuCustomizer
{
	/**
	 * Empty string means the main webtop layout; any other value is a home page id and selects
	 * which user context keys loadLayout and saveLayout use.
	 */
	private String m_id;
	/**
	 * Shared by every instance. Each home page panel's constructor sets it, so the last one
	 * created wins, and closeAll clears it; while it is null the move-to-home-page item stays
	 * disabled.
	 */
	private static DockableHolderPanel s_currentHomePage;
	/**
	 * Maps shortcut id to the ShortcutItem built by loadLayout; saveLayout prefers these over the
	 * item a form builds fresh. closeAll sets it to null.
	 */
	private Hashtable m_shortcutItems = new Hashtable();
	/**
	 * Becomes true once closeAll starts and is never reset.
	 */
	private boolean m_closing = false;
	private Framework m_framework;

	/**
	 * Constructor
	 *
	 * @param a_fw
	 * @param a_id the home page id, or "" for the main webtop layout
	 */
	public DockableHolderPanel(Framework a_fw, String a_id)
	{
		super(a_fw.getWebtop().getTheRootPaneContainer());
		m_framework = a_fw;
		m_id = a_id;

		// Frames cannot be dragged or dropped between this manager and other managers; the popup's
		// move item is the only path for moving frames between panels.
		this.getDockingManager().setCrossDroppingAllowed(false);
		this.getDockingManager().setCrossDraggingAllowed(false);
		// This panel supplies every frame's popup menu through customizePopupMenu.
		this.getDockingManager().setPopupMenuCustomizer(this);

		// Only home page panels become the static move target; the main webtop panel (empty id)
		// never does.
		if (!"".equals(m_id))
		{
			s_currentHomePage = this;
		}

		this.getDockingManager().getWorkspace().setAcceptDockableFrame(true);
		this.getDockingManager().setHeavyweightComponentEnabled(false);
		this.getDockingManager().setDoubleClickAction(1);
		this.getDockingManager().setAutoActivateFocusOwner(true);
		this.getDockingManager().setAutoDocking(true);
		this.getDockingManager().setContinuousLayout(false);
		this.getDockingManager().setFloatable(true);
		this.getDockingManager().setAutohideAllTabs(false);
		this.getDockingManager().setHidable(true);

		this.getDockingManager().setInitDelay(100);
		this.getDockingManager().setSteps(1);
		this.getDockingManager().setSidebarRollover(true);
		this.getDockingManager().setInitWestSplit(0);
		this.getDockingManager().setUseFrameBounds(false);
		this.getDockingManager().setUseFrameState(false);
		this.getDockingManager().setUsePref(false);
		this.getDockingManager().setWithinFrameBoundsOnDragging(false);
		this.getDockingManager().setDragAllTabs(false);

		getDockingManager().setContinuousLayout(false);
		getDockingManager().setSidebarRollover(false);
		getDockingManager().setOutlineMode(0);
		// Every tab strip the manager creates shows a close button on each tab.
		getDockingManager().setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer()
		{
			public void customize(JideTabbedPane tabbedPane)
			{
				tabbedPane.setShowCloseButton(true);
				tabbedPane.setShowCloseButtonOnTab(true);
			}});

		// Opens a layout load that loadLayout later completes, either from stored data or through
		// the default loadLayoutData fallback.
		getDockingManager().beginLoadLayoutData();
	}

	/**
	 * Fills the popup menu of a frame depending on the form it contains.
	 *
	 */
	public void customizePopupMenu(JPopupMenu a_popupMenu, DockingManager a_dockingManager, final DockableFrame a_frame, boolean a_flag)
	{
		// Rights are read when the menu opens, so each item's enabled state reflects read-only
		// mode and creator rights at that moment.
		UserContext uc = UserContext.getInstance(m_framework.getCommLib());
		final boolean
			homepageCreator = uc.isHomepageCreator();

		// The docking manager's default entries are discarded; only the items added below appear.
		a_popupMenu.removeAll();

		// Branches on the form inside the frame: home page, work load, shortcut, or any other
		// form. A frame of the last kind gets a move-to-home-page item only for home page
		// creators.
		if (this.getBottomForm(a_frame) instanceof HomePageForm)
		{
			JMenuItem
				item = new JMenuItem(m_framework.getResource("WT_HOMEPAGE.ctitle"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					HomePageForm
						homePageForm = (HomePageForm)DockableHolderPanel.this.getBottomForm(a_frame);
					new HomePageSettings(m_framework, homePageForm);
				}
			});
			item.setEnabled(!uc.isReadOnly());
			a_popupMenu.add(item);

			item = new JMenuItem(m_framework.getResource("WT_HOMEPAGE.save"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					HomePageForm
						homePageForm = (HomePageForm)DockableHolderPanel.this.getBottomForm(a_frame);
					homePageForm.save();
				}
			});
			item.setEnabled(!uc.isReadOnly());
			a_popupMenu.add(item);

			a_popupMenu.addSeparator();

			// The add-pane items appear only for home page creators. Each one runs the matching
			// add...Pane method through a Command, with the home page form as its single argument.
			if (homepageCreator)
			{
				JMenuItem
					popupItem = new JMenuItem();
				popupItem.setText(m_framework.getResource("HOMEPAGES.addWorkLoad"));
				popupItem.addActionListener(new Command(this, "addWorkLoadPane", new Object[] {getBottomForm(a_frame)}));
				popupItem.setEnabled(!uc.isReadOnly());
				a_popupMenu.add(popupItem);

				popupItem = new JMenuItem();
				popupItem.setText(m_framework.getResource("HOMEPAGES.addAlert"));
				popupItem.addActionListener(new Command(this, "addAlertPane", new Object[] {getBottomForm(a_frame)}));
				popupItem.setEnabled(!uc.isReadOnly());
				a_popupMenu.add(popupItem);

				popupItem = new JMenuItem();
				popupItem.setText(m_framework.getResource("HOMEPAGES.addReport"));
				popupItem.addActionListener(new Command(this, "addReportPane", new Object[] {getBottomForm(a_frame)}));
				popupItem.setEnabled(!uc.isReadOnly());
				a_popupMenu.add(popupItem);

				popupItem = new JMenuItem();
				popupItem.setText(m_framework.getResource("HOMEPAGES.addShortcut"));
				popupItem.addActionListener(new Command(this, "addShortcutPane", new Object[] {getBottomForm(a_frame)}));
				popupItem.setEnabled(!uc.isReadOnly());
				a_popupMenu.add(popupItem);
			}
		}

		else if (this.getBottomForm(a_frame) instanceof WorkLoadForm)
		{
			// Work load and shortcut frames reuse the items of the form's own popup menu.
			JPopupMenu
				popupMenu = ((WorkLoadForm)this.getBottomForm(a_frame)).createPopupMenu(null);
			// adding a component moves it out of popupMenu, so index 0 is always the next one
			for (int i = 0; i < popupMenu.getComponentCount(); )
			{
				a_popupMenu.add(popupMenu.getComponent(i));
			}
		}

		else if (this.getBottomForm(a_frame) instanceof ShortcutForm)
		{
			JPopupMenu
				popupMenu = ((ShortcutForm)this.getBottomForm(a_frame)).createPopupMenu(null);
			for (int i = 0; i < popupMenu.getComponentCount(); )
			{
				a_popupMenu.add(popupMenu.getComponent(i));
			}
		}

		else if (homepageCreator)
		{
			JMenuItem
				item = new JMenuItem(m_framework.getResource("WT_HOMEPAGE.move"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Removes the frame from this manager and resets its initial placement values.
					// It then repoints the form to the home page's docking manager before adding
					// the frame there.
					a_dockingManager.removeFrame(a_frame.getKey(), true);
					a_frame.setTransient(false);
					a_frame.setInitIndex(1);
					a_frame.setInitMode(4);
					a_frame.setInitSide(16);
					getBottomForm(a_frame).setDockingManager(s_currentHomePage.getDockingManager());
					// keys must be unique in the target docking manager
					for (int i = 0; i < 100; i++)
					{
						try
						{
							s_currentHomePage.getDockingManager().addFrame(a_frame);
							break;
						}
						catch (IllegalArgumentException iae)
						{
							// Each clash appends one dot; for example, key "erp" is retried as
							// "erp." and then "erp..". After 100 failed attempts the frame is left
							// unadded.
							a_frame.setKey(a_frame.getKey() + ".");
						}
					}
				}
			});
			a_popupMenu.add(item);
			// Enabled only when a home page panel exists, the frame holds a form started by the
			// frontend, the frame is transient and rearrangable, and the user is not read-only.
			item.setEnabled((s_currentHomePage != null) && (this.getBottomFormIfStartedByFrontend(a_frame) != null) && a_frame.isTransient() && a_frame.isRearrangable() && !uc.isReadOnly());
		}

		// The frame move and dock/undock entries are offered only for frames that are neither
		// auto-hidden nor showing in autohide.
		if (!a_frame.isAutohide() && !a_frame.isAutohideShowing())
		{
			JMenuItem
				item = new JMenuItem(m_framework.getResource("WT_FRAME.move"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// A floating frame is first made dockable and toggled back into the dock so
					// that dockFrame can place it.
					if (a_frame.isFloated())
					{
						a_frame.setDockable(true);
						a_dockingManager.toggleState(a_frame.getKey(), true);
						a_frame.setFloatable(false);
						a_frame.setMaximizable(true);
					}
					a_dockingManager.dockFrame(a_frame.getKey(), 16, 1);
				}
			});

			a_popupMenu.addSeparator();
			a_popupMenu.add(item);
			// Disabled when the frame already sits on dock side 16, the same side the action docks
			// it to.
			item.setEnabled(a_frame.getContext().getCurrentDockSide() != 16);

			item = new JMenuItem(m_framework.getResource("WT_FRAME.dockundock"));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (a_frame.isDocked())
					{
						// A maximized frame is restored first so that the position and size read
						// below are its normal ones.
						if (a_frame.isMaximized())
						{
							a_dockingManager.restoreFrame();
						}
						// The floating window opens where the frame was docked and at the same
						// size, because the frame's position is offset by the webtop's left and
						// top.
						a_frame.setUndockedBounds(new Rectangle(m_framework.getWebtop().getLeft() + a_frame.getX(), m_framework.getWebtop().getTop() + a_frame.getY(), a_frame.getWidth(), a_frame.getHeight()));
						a_frame.setFloatable(true);
						// Floatable is set before the toggle and dockable is cleared after it, so
						// the frame stays floating; the else branch mirrors this order for
						// redocking.
						a_dockingManager.toggleState(a_frame.getKey(), true);
						a_frame.setDockable(false);
						a_frame.setMaximizable(false);
					}
					else
					{
						a_frame.setDockable(true);
						a_dockingManager.toggleState(a_frame.getKey(), true);
						a_frame.setFloatable(false);
						a_frame.setMaximizable(true);
					}
				}
			});
			a_popupMenu.addSeparator();
			a_popupMenu.add(item);
			AbstractFormWidget
				form = this.getBottomForm(a_frame);
			// Dock/undock is offered only in the main webtop layout, and never for browser, home
			// page or report forms or for frames that are not rearrangable.
			item.setEnabled(!(form instanceof BrowserForm) && !(form instanceof HomePageForm) && !(form instanceof ReportForm) && ("".equals(m_id)) && a_frame.isRearrangable());
		}
	}

	/**
	 * Opens the settings dialog for a new work load pane aimed at the home page form's own docking
	 * manager, not this panel's. The popup reaches these add methods only through the method names
	 * passed to Command.
	 */
	public void addWorkLoadPane(HomePageForm a_form)
	{
		new WorkLoadSettings(m_framework, a_form.getDockableHolderPanel().getDockingManager(), a_form, "", "erp", "", WorkLoadSettings.TYPE_WORKLOAD);
	}
	public void addAlertPane(HomePageForm a_form)
	{
		new WorkLoadSettings(m_framework, a_form.getDockableHolderPanel().getDockingManager(), a_form, "", "erp", "", WorkLoadSettings.TYPE_ALERT);
	}
	public void addReportPane(HomePageForm a_form)
	{
		new WorkLoadSettings(m_framework, a_form.getDockableHolderPanel().getDockingManager(), a_form, "", "erp", "", WorkLoadSettings.TYPE_REPORT);
	}
	public void addShortcutPane(HomePageForm a_form)
	{
		// Same pattern as the other add methods, but it opens the shortcut settings dialog.
		new ShortcutSettings(m_framework, a_form.getDockableHolderPanel().getDockingManager(), a_form, "", "");
	}

	/**
	 * Returns the AbstractFormWidget from the DockableFrame (Workbook) if it was started
	 * by the frontend. Returns null if form is null or not started by the frontend.
	 *
	 * @param a_frame the frame to get
	 * @return the AbstractFormWidget from the DockableFrame (Workbook)
	 */
	private AbstractFormWidget getBottomFormIfStartedByFrontend(DockableFrame a_frame)
	{
		AbstractFormWidget
			form = getBottomForm(a_frame);
		// A form not started by the frontend is treated like no form, which disables the
		// move-to-home-page item.
		if ((form != null) && (form.isStartedByFrontend()))
		{
			return form;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the AbstractFormWidget from the DockableFrame (Workbook).
	 *
	 * @param a_frame the frame to get
	 * @return the AbstractFormWidget from the DockableFrame (Workbook)
	 */
	private AbstractFormWidget getBottomForm(DockableFrame a_frame)
	{
		// Yields a form only for a Workbook.Frame whose tab page exists and has a bottom form; any
		// other frame, including null, gives null.
		if (a_frame instanceof Workbook.Frame)
		{
			Workbook.Frame
				frame = (Workbook.Frame)a_frame;
			if (frame.getTabPage() != null)
			{
				AbstractFormWidget
					form = frame.getTabPage().getBottomForm();
				if (form != null)
				{
					return form;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public boolean isClosing()
	{
		return m_closing;
	}

	/**
	 * Close all tab pages and frames.
	 *
	 */
	public void closeAll(final Runnable a_afterClose)
	{
		// Cleared whenever any panel closes, the main layout included. This disables the
		// move-to-home-page item until another home page panel is created.
		s_currentHomePage = null;
		m_closing = true;
		m_shortcutItems.clear();
		m_shortcutItems = null;

		// The work runs on a new thread so the caller returns at once. The waiting close calls and
		// invokeAndWait below must not run on the event dispatch thread.
		Thread
			closeThread = new Thread()
		{
			public void run()
			{
				Vector
					homePageForms = new Vector();

				List
					frames = getDockingManager().getAllFrameNames();

				for (Iterator
						iter = frames.iterator(); iter.hasNext(); )
				{
					String
						frameKey = (String)iter.next();
					DockableFrame
						frame = getDockingManager().getFrame(frameKey);
					AbstractFormWidget
						form = getBottomForm(frame);
					if (form != null)
					{
						// home page and browser forms are closed after the panel is hidden
						if (("homepages".equals(form.getBackend().getId())) || ("internet".equals(form.getBackend().getId())))
						{
							homePageForms.add(form);
						}
						else
						{
							// All other forms close one at a time while the panel is still
							// visible.
							form.getTabPage().closeByUserAndWait();
						}
					}
				}

				try
				{
					// Blocks until the panel is hidden on the event thread, so the deferred home
					// page and browser forms close only after it disappears. A failure is printed
					// and closing goes on.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							setVisible(false);
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				for (Iterator
						iter = homePageForms.iterator(); iter.hasNext(); )
				{
					AbstractFormWidget
						form = (AbstractFormWidget)iter.next();
					form.getTabPage().closeByUserAndWait();
				}

				// Disposal and removal from the parent are queued on the event thread, and
				// a_afterClose is queued after them, so it runs once the manager is disposed.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						getDockingManager().dispose();
						if (getParent() != null)
						{
							getParent().remove(DockableHolderPanel.this);
						}
					}
				});

				if (a_afterClose != null)
				{
					SwingUtilities.invokeLater(a_afterClose);
				}
			}
		};
		closeThread.start();
	}

	public void setId(String a_id)
	{
		m_id = a_id;
	}

	public String getId()
	{
		return m_id;
	}

	public void saveLayout(boolean a_duringClose)
	{
		// Saves with an empty title.
		saveLayout("", a_duringClose);
	}

	public String getLayoutData()
	{
		String
			data = "";
		try
		{
			java.io.ByteArrayOutputStream
				os = new java.io.ByteArrayOutputStream();
			getDockingManager().saveLayoutTo(os);
			// The docking manager's layout bytes become a Base64 string; an IOException yields ""
			// instead of an error.
			data = Base64.encodeBytes(os.toByteArray(), 2);
			os.close();
		}
		catch (IOException ioe)
		{
			data = "";
		}
		return data;
	}

	/**
	 * Save all frames in this home page.
	 *
	 */
	public void saveLayout(String a_title, boolean a_duringClose)
	{
		try
		{
			// special code to avoid saving layout in maximized mode
			DockableFrame
				activeFrame = m_framework.getDockingManager().getActiveFrame();
			// While the framework's active frame is maximized, the main layout is saved only
			// during close; home pages are always saved.
			if (("".equals(m_id)) && (activeFrame != null) && (activeFrame.isMaximized()) && (a_duringClose == false))
			{
				return;
			}

			String
				data = getLayoutData();
			UserContext
				uc = UserContext.getInstance(m_framework.getCommLib());
			if ("".equals(m_id))
			{
				uc.setWUCValue("webtop", "framework", "look", "layout", data);
			}
			else
			{
				// A home page stores three values under its id: the layout, the start pages text
				// and the title.
				uc.setWUCValue("webtop", "homepages", "layouts", m_id, data);

				List
					frames = getDockingManager().getAllFrameNames();
				StringBuffer
					itemsText = new StringBuffer();
				for (Iterator
						iter = frames.iterator(); iter.hasNext(); )
				{
					String
						frameKey = (String)iter.next();
					DockableFrame
						frame = getDockingManager().getFrame(frameKey);
					AbstractFormWidget
						form = getBottomForm(frame);
					if (form != null)
					{
						ShortcutItem
							item = form.getShortcutItem(false),
							loadedItem;
						String
							shortcutId = (item != null) ? item.getShortcutId() : null;
						// If loadLayout built an item with the same shortcut id, that item is
						// saved instead of the one the form just built.
						if ((shortcutId != null) && (loadedItem = (ShortcutItem)m_shortcutItems.get(shortcutId)) != null)
						{
							item = loadedItem;
						}

						if (item != null)
						{
							item.save(itemsText);
							// Each item is followed by "#N#"; for example, two items give
							// "A#N#B#N#", which loadLayout splits on the same marker.
							itemsText.append("#N#");
						}
						// notify pane that it is being saved onto a homepage
						form.onSavePaneInHomePage(m_id);
					}
				}
				uc.setWUCValue("webtop", "homepages", "startpages", m_id, itemsText.toString());
				UserContext
					.getInstance(m_framework.getCommLib()).setWUCValue("webtop", "homepages", "titles", m_id, a_title);
			}
		}
		catch (Exception e)
		{
			// Any failure is printed and ends the storing steps; the tree reload below still runs.
			e.printStackTrace();
		}

		// reload the home pages tree (a hidden back end has none)
		if (!"".equals(m_id))
		{
			Backend
				homePagesBackend = (Backend)m_framework.getBackend("homepages");
			if (homePagesBackend != null && !homePagesBackend.isHidden())
			{
				homePagesBackend.getNodeProvider().getTree().reload(null);
			}
		}
	}

	/**
	 * Load the layout and, for a home page, its frames.
	 *
	 */
	public void loadLayout(boolean a_checkIfAllowed)
	{
		String
			data = null;
		if ("".equals(m_id))
		{
			data = UserContext.getInstance(m_framework.getCommLib()).getWUCValue("webtop", "framework", "look", "layout");
		}
		else
		{
			// The workspace takes the home page id as its name.
			getDockingManager().getWorkspace().setName(m_id);
			String
				shortcuts = UserContext.getInstance(m_framework.getCommLib()).getWUCValue("webtop", "homepages", "startpages", m_id);
			if (shortcuts != null)
			{
				// The panel stays hidden while the shortcut items open their frames; the load task
				// shows it again at the end.
				setVisible(false);

				Vector
					shortcutsVector = StringUtil.split(shortcuts, "#N#");
				m_shortcutItems.clear();
				for (Enumeration
						e = shortcutsVector.elements(); e.hasMoreElements(); )
				{
					String
						shortcut = (String)e.nextElement();
					ShortcutItem
						item = new ShortcutItem(m_framework);
					// Each stored item is loaded for this home page and remembered by shortcut id
					// for saveLayout. It is then executed straight into this panel's docking
					// manager, with a_checkIfAllowed passed through.
					item.load(m_id, "", shortcut);
					m_shortcutItems.put(item.getShortcutId(), item);
					// Frames open in this panel's docking manager.
					item.execute(getDockingManager(), a_checkIfAllowed);
				}
			}
			data = UserContext.getInstance(m_framework.getCommLib()).getWUCValue("webtop", "homepages", "layouts", m_id);
		}

		byte[]
			bytes = null;
		try
		{
			// If decoding throws, bytes stay null. A null array then makes the
			// ByteArrayInputStream constructor throw inside the task, which loads the default
			// layout instead.
			bytes = Base64.decode(data);
		}
		catch (Exception e)
		{
		}

		final byte[]
			theBytes = bytes;
		Runnable
			loadTask = new Runnable()
		{
			public void run()
			{
				DockingManager dockingManager = getDockingManager();
				try
				{
					InputStream
						is = new ByteArrayInputStream(theBytes);
					dockingManager.loadLayoutFrom(is);
					is.close();
				}
				catch (Exception e)
				{
					// fall back to the default layout
					dockingManager.loadLayoutData();
				}
				// These manager settings are applied again after the layout load, whichever path
				// the load took.
				dockingManager.setFloatable(true);
				dockingManager.setContinuousLayout(false);
				dockingManager.setAutoActivateFocusOwner(true);

				getDockingManager().setInitDelay(100);
				getDockingManager().setSteps(1);
				getDockingManager().setStepDelay(0);

				boolean
				homepageCreator = UserContext.getInstance(m_framework.getCommLib()).isHomepageCreator();
				// On a home page, only home page creators may hide frames.
				if (!"".equals(m_id))
				{
					for (Iterator
							iter = dockingManager.getAllFrames().iterator(); iter.hasNext(); )
					{
						String
							s = (String)iter.next();
						DockableFrame
							frame = dockingManager.getFrame(s);
						frame.setHidable(homepageCreator);
					}
				}
				else
				{
					// For the main layout, each non-hidden backend's frame, found by the backend
					// id as key, is made visible if hidden or shown if not showing.
					for (int i = 0; i < m_framework.getAvailableBackends().length; i++)
					{
						AbstractBackend
							backend = m_framework.getAvailableBackends()[i];
						DockableFrame
							frame = dockingManager.getFrame(backend.getId());
						if ((frame != null) && !backend.isHidden())
						{
							if (frame.isHidden())
							{
								frame.setVisible(true);
							}
							else
							{
								if (!frame.isShowing())
								{
									getDockingManager().showFrame(frame.getKey());
								}
							}
						}
					}
				}
				// Shows the panel again after the layout is in place, matching the earlier
				// setVisible(false).
				setVisible(true);
			}
		};
		// The task is queued on the communication library's response handle thread instead of
		// running now.
		m_framework.getCommLib().getResponseHandleThread().addRunnable(loadTask);
	}

	/**
	 * Fill the background with the look and feel's content colour.
	 *
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		// Under SSALookAndFeel, the whole area is filled with its ContentContainer.background
		// colour instead of the default painting.
		if (UIManager.getLookAndFeel() instanceof SSALookAndFeel)
		{
			g.setColor(SSALookAndFeel.getColorProperty("ContentContainer.background"));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		else
		{
			super.paintComponent(g);
		}
	}

	/**
	 * Creates a DockingManager that hides the content pane while a frame is
	 * maximized or restored, so the dock is not rendered until after the resize
	 * @param a_container
	 */
	public DockingManager createDockingManager(final RootPaneContainer a_container)
	{
		DefaultDockingManager dockManager = new DefaultDockingManager(a_container, this) {
			@Override
			public void toggleMaximizeState(DockableFrame a_frame)
			{
				// Hidden only for the duration of the superclass toggle; it is shown again
				// straight after.
				a_container.getContentPane().setVisible(false);
				super.toggleMaximizeState(a_frame);
				a_container.getContentPane().setVisible(true);
			}
		};
		return dockManager;
	}

	/**
	 *
	 * @see com.jidesoft.docking.DockableHolderPanel#getDockingManager()
	 */
	@Override
	public DockingManager getDockingManager()
	{
		return super.getDockingManager();
	}



}
