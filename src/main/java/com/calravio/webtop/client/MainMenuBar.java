/*
 * Builds the framework window's top-level Swing menu bar. The constructor adds the File, View,
 * Tools, Options and Help menus in that order, and leaves out File and Tools when no backend with
 * id "erp" is loaded. Each menu and item takes its label, tooltip, accelerator and mnemonic from
 * framework resources, keyed by a base name plus a suffix. The Options menu is built by
 * recursively walking FormCommand trees that the backends supply, plus a check box that appears
 * only in SSO mode and keeps its state as a cookie property. Later lookups find Options entries
 * again by matching their visible text against those same resources.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DockableFrame;
import com.calravio.homepages.client.HomePageSettings;
import com.calravio.internet.client.Backend;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.CalendarDialog;
import com.calravio.webtop.client.dialogs.FontAndSkinChooser;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.RunProgramDialog;
import com.calravio.webtop.client.dialogs.SplashDialog;
import com.calravio.webtop.client.dialogs.StartProfileDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.shortcutbar.NewEditShortcutDialog;
import com.calravio.webtop.client.toplevelmenu.NavigationCheckBoxMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationMenu;
import com.calravio.webtop.client.toplevelmenu.NavigationMenuItem;
import com.calravio.webtop.client.toplevelmenu.NavigationRadioButtonMenuItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A menu bar that keeps a fixed reference to its Framework; every resource lookup, backend query
 * and menu action goes through that reference.
 */
public class MainMenuBar extends JMenuBar implements FrameworkReferent
{
	/**
	 * The two cookie values for the default-profile choice. isUseDefaultProfile reads only "-1" as
	 * on, so any other stored value, or none at all, reads as off.
	 */
	private static final String DO_NOT_USE_DEFAULT_PROFILE = "0";
	private static final String USE_DEFAULT_PROFILE = "-1";
	/**
	 * Suffixes appended to a base resource name; for example, "WT_EXIT" plus TEXT gives the key
	 * "WT_EXIT.text".
	 */
	private static final String TEXT = ".text";
	private static final String DESCRIPTION = ".description";
	private static final String SHORTCUT = ".shortcut";
	private static final String ACCESSKEY = ".accesskey";
	private JMenuItem m_navItem;
	private JMenuItem m_scItem;
	/**
	 * Created only when addOptionsMenu runs in SSO mode, and null otherwise; toggleUseDefaultWuc
	 * dereferences it, so that method needs SSO mode to have been active at construction.
	 */
	private Command m_useDefaultWucCommand;
	private final Framework m_framework;
	private JMenuItem m_runProgramMenuItem;
	private JMenuItem m_helpAboutMenuItem;
	/**
	 * Set only when the Options menu received at least one entry and was added to the bar; both
	 * lookup methods return null while it is unset.
	 */
	private JMenu m_optionsMenu;

	public MainMenuBar(Framework a_fw)
	{
		m_framework = a_fw;
		// The bar has no children yet, so this call affects only the bar itself; that is why each
		// menu and item created below applies the orientation again on its own.
		applyComponentOrientation(m_framework.getComponentOrientation());

		//If this application has not loaded an ERP webtop app module
		//i.e it is just a webhelp only browser
		boolean ssawebhelp = (m_framework.getBackend("erp")==null);

		// The order of these add calls fixes the left-to-right order of the menus, and File and
		// Tools are skipped in the help-only case.
		if (!ssawebhelp) {
			addFileMenu();
		}
		addViewMenu();
		if (!ssawebhelp) {
			addToolsMenu();
		}
		addOptionsMenu();
		addHelpMenu();
		
		// Component names are set only in GUI test mode, so that tests can locate widgets; in
		// normal runs the names stay unset.
		if (Webtop.inGuiTestMode())
			setName("framework_menubar");
	}

	private void addFileMenu()
	{
		JMenu fileMenu = createMenu("WT_FILE");
		if (Webtop.inGuiTestMode())
			fileMenu.setName("framework_menubar_file");

		// Exit Menu Item
		JMenuItem exit = createMenuItem("WT_EXIT");
		exit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_framework.logOff();
			}
		});
		fileMenu.add(exit);

		// Restart Menu Item
		JMenuItem	restart = createMenuItemRestartBShell();
			// The restart item is built by a public helper, so the same configured item can also
			// be created outside this menu.
			fileMenu.add(restart);

		// Opening another profile is offered only outside common UI mode.
		if (!m_framework.getWebtop().inCommonUI())
		{
			// Open User Context Item
			JMenuItem openProfile = createMenuItem("WT_OPENPROFILE");
			if (Webtop.inGuiTestMode())
				openProfile.setName("framework_menubar_open_profile");
			openProfile.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					StartProfileDialog dialog = new StartProfileDialog(m_framework);
					// Seeds the dialog with the workbook's currently selected tab page before it
					// is shown modally.
					dialog.setTabPage(m_framework.getWorkbook().getSelectedTabPage());
					dialog.showModal();
				}

			});
			fileMenu.add(openProfile);
		}

		if (Webtop.inGuiTestMode())
		{
			exit.setName("framework_menubar_file_exit");
			restart.setName("framework_menubar_file_restart");
		}

		add(fileMenu);

	}
	
	/**
	 * Builds the restart item from the WT_RESTARTBSHELL resources and disables it in admin mode.
	 * The enabled state is fixed when the item is created, so a later change of mode does not
	 * update it. A click calls restart(false).
	 */
	public JMenuItem createMenuItemRestartBShell() {
		JMenuItem restart = createMenuItem("WT_RESTARTBSHELL");
			if (	m_framework.getWebtop().inAdminMode()) {
				
				restart.setEnabled(false);
			}
			else {
				restart.setEnabled(true);
			}
		restart.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			m_framework.restart(false);
			}
		});
		return restart;
	}

	/**
	 * Returns true if any available backend offers a run program and is not an instance of
	 * Backend. For example, backends [Backend with a run program] give false, while [Backend,
	 * another backend with a run program] give true. The loop does not stop early, which leaves
	 * the result unchanged.
	 */
	private boolean hasRunProgramDialogOtherThanInternet()
	{
		boolean hasRunProgram = false;
		AbstractBackend[] abstract_backends = this.getFramework().getAvailableBackends();

		for (int i = 0; i < abstract_backends.length; i++)
		{
			if (abstract_backends[i].hasRunProgram()&&!(abstract_backends[i] instanceof Backend))
			{
				hasRunProgram = true;
			}
		}

		return hasRunProgram;
	}

	private void addToolsMenu()
	{
		JMenu toolsMenu = createMenu("WT_TOOLS");
		if (Webtop.inGuiTestMode())
			toolsMenu.setName("framework_menubar_tools");

		// In help-only mode the Tools menu is still added to the bar, but it stays empty.
		if (!m_framework.getWebtop().webHelpOnly())
		{
			// run program session
			JMenuItem runProgram = this.createMenuItem("WT_RUNSESSION");
			runProgram.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					RunProgramDialog dlg = new RunProgramDialog(m_framework);
					dlg.showModal();
				}

			});
			toolsMenu.add(runProgram);
			// Kept so that getRunProgramMenuItem can return this item; the field stays null when
			// this branch is skipped.
			m_runProgramMenuItem = runProgram;

			if (!hasRunProgramDialogOtherThanInternet())
				m_runProgramMenuItem.setEnabled(false);

			// calendar
			JMenuItem calendar = createMenuItem("WT_CALENDAR");
			calendar.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					CalendarDialog dlg = new CalendarDialog(m_framework);
					// The calendar dialog is selected before it is shown modally.
					dlg.select();
					dlg.showModal();
				}
			});
			toolsMenu.add(calendar);

			// set names for GUI tests
			if (Webtop.inGuiTestMode())
			{
				runProgram.setName("framework_menubar_tools_run.program"); //$NON-NLS-1$
				calendar.setName("framework_menubar_tools_calendar"); //$NON-NLS-1$
			}
		}

		add(toolsMenu);
	}

	/**
	 * Invoked through the Command created in addOptionsMenu, which refers to this method by name,
	 * so renaming it breaks the check box. It flips the cookie value, writes it back, and then
	 * selects the command so that the check box shows the stored state.
	 */
	public void toggleUseDefaultWuc()
	{
		final boolean useDefaultProfile = !isUseDefaultProfile();
		setUseDefaultProfile(useDefaultProfile);
		this.m_useDefaultWucCommand.select(useDefaultProfile);
	}

	private boolean isUseDefaultProfile()
	{
		// The constant is the receiver of equals, so a null cookie value gives false instead of
		// throwing.
		return USE_DEFAULT_PROFILE.equals(SystemUtil.getCookieProperty("webtop.usedefaultwuc")); //$NON-NLS-1$
	}

	private void setUseDefaultProfile(final boolean a_useDefaultUserProfile)
	{
		if (a_useDefaultUserProfile)
		{
			SystemUtil.setCookieProperty("webtop.usedefaultwuc", USE_DEFAULT_PROFILE); //$NON-NLS-1$
		}
		else
		{
			SystemUtil.setCookieProperty("webtop.usedefaultwuc", DO_NOT_USE_DEFAULT_PROFILE); //$NON-NLS-1$
		}
	}

	private void addOptionsMenu()
	{
		JMenu optionsMenu = createMenu("WT_OPTIONS");
		
		if (Webtop.inGuiTestMode()) {
			optionsMenu.setName("framework_menubar_options"); //$NON-NLS-1$
		}

		List<FormCommand> formCommands = new ArrayList<FormCommand>();

		// backends have their options menus
		AbstractBackend backends[] = m_framework.getAvailableBackends();
		for (int i = 0; i < backends.length; i++)
		{
			// A backend that returns null adds nothing to the Options menu.
			FormCommand[] menuItems = backends[i].getOptionsMenu();
			if (menuItems != null)
			{
				// The submenu label comes from the resource "<ID>_OPTIONS", so the id "erp" looks
				// up "ERP_OPTIONS". getOptionsMenu finds the submenu again through the same key.
				String text = m_framework.getResource(backends[i].getId().toUpperCase() + "_OPTIONS"); //$NON-NLS-1$
				// The backend's items become children of this FormCommand, so addMenuItems turns
				// it into a submenu rather than a leaf item.
				FormCommand formCommand = new FormCommand(text, backends[i].getApplicationAccessKey(), "", menuItems); //$NON-NLS-1$
				formCommand.setName("framework_menubar_options_"+ backends[i].getId()); //$NON-NLS-1$
				formCommands.add(formCommand);
			}
		}

		// User's WUC
		if (m_framework.getWebtop().inSSOMode())
		{
			// The Command invokes this object's toggleUseDefaultWuc when it is triggered.
			m_useDefaultWucCommand = new Command(this, "toggleUseDefaultWuc"); //$NON-NLS-1$
			m_useDefaultWucCommand.setText(m_framework.getResource("USE_DEFAULT_WUC")); //$NON-NLS-1$

			// The check box starts in the state read from the cookie, so it matches the stored
			// choice when it first appears.
			boolean isUseDefWucSelected = isUseDefaultProfile();
			m_useDefaultWucCommand.select(isUseDefWucSelected);
			// type 2 is a check box item
			FormCommand useDefaultWuc = new FormCommand(m_useDefaultWucCommand, 2);

			formCommands.add(useDefaultWuc);
		}

		// Entries appear in the order of the backends, and the SSO check box, when present, comes
		// last.
		for (FormCommand option : formCommands)
		{
			addMenuItems(optionsMenu, option, ""); //$NON-NLS-1$
		}

		// An Options menu with no entries is never added, and m_optionsMenu then stays null.
		if (formCommands.size() > 0)
		{
			add(optionsMenu);
			m_optionsMenu = optionsMenu;
		}
	}

	/**
	 * Recursively adds the items for the given form command
	 */
	public void addMenuItems(JMenu a_menu, FormCommand a_formCommand, String a_replaceText)
	{
		// A null node adds nothing and does not stop its siblings from being processed.
		if (a_formCommand == null)
			return;

		FormCommand[] children = a_formCommand.getChildren();
		// Any non-null children array, even an empty one, produces a submenu; an empty array gives
		// an empty submenu. Only nodes without children become items or separators.
		if (children != null)
		{
			JMenu menu = createSubMenu(a_menu, a_formCommand, a_replaceText);

			// The recursion goes as deep as the FormCommand tree, and every level receives the
			// same replacement text.
			for (int i = 0, n = children.length; i < n; i++ )
				addMenuItems(menu, children[i], a_replaceText);
		}
		else
			createMenuItem(a_menu, a_formCommand, a_replaceText);
	}

	/**
	 * Creates a NavigationMenu labelled with the replaced text and sets its mnemonic from the
	 * first character of the access key. It attaches the menu to the parent before returning, so
	 * the recursive calls add children to a menu that is already in place.
	 */
	protected JMenu createSubMenu(JMenu a_menu, FormCommand a_formCommand, String a_replaceText)
	{
		String text = Framework.replaceText(a_formCommand.getText(), a_replaceText);
		JMenu menu = new NavigationMenu(text);
		menu.applyComponentOrientation(m_framework.getComponentOrientation());
		String accessKey = a_formCommand.getAccessKey();
		if (accessKey != null && accessKey.length() > 0)
			menu.setMnemonic(accessKey.charAt(0));
		a_menu.add(menu);
		if (Webtop.inGuiTestMode())
			menu.setName(a_formCommand.getName());
		
		return menu;
	}

	/**
	 * Returns null for a separator, and also for a node that has neither a command nor the
	 * separator flag, which adds nothing. Otherwise the item's label comes from the command's long
	 * text, with the replacement text applied.
	 */
	public JMenuItem createMenuItem(JMenu a_menu, FormCommand formCommand, String replaceText)
	{
		Command command = formCommand.getCommand();
		JMenuItem item = null;

		if (command != null)
		{
			String text = Framework.replaceText(command.getLongText(), replaceText);
			item = createMenuByType(command, text);
			// The Command itself is the listener, so a click runs the command directly.
			item.addActionListener(command);

			String accessKey = formCommand.getAccessKey();
			if (accessKey != null && accessKey.length() > 0)
				item.setMnemonic(accessKey.charAt(0));

			KeyStroke keystroke = formCommand.getKeyStroke();
			if (keystroke != null)
				item.setAccelerator(keystroke);

			// The command is attached to the item before the item is added, and then to the parent
			// menu as well.
			command.attachWidget(item, false);
			a_menu.add(item);
			command.attachWidget(a_menu);
		}
		else if (formCommand.isSeparator())
			a_menu.addSeparator();

		return item;
	}

	/**
	 * For types 1 and 2 the initial selection is copied from the command; any other type value
	 * gives a plain item with no selection state.
	 */
	protected JMenuItem createMenuByType(Command command, String text)
	{
		JMenuItem item;
		int type = command.getType();
		// type 1 is a radio button item, type 2 a check box item
		if (type == 1)
		{
			item = new NavigationRadioButtonMenuItem(text);
			item.setSelected(command.isSelected());
		}
		else if (type == 2)
		{
			item = new NavigationCheckBoxMenuItem(text);
			item.setSelected(command.isSelected());
		}
		else
		{
			item = new NavigationMenuItem(text);
		}
		item.setComponentOrientation(m_framework.getComponentOrientation());

		return item;
	}

	private void addViewMenu()
	{
		JMenu viewMenu = createMenu("WT_VIEW");
		if (Webtop.inGuiTestMode())
			viewMenu.setName("framework_menubar_view"); //$NON-NLS-1$

		// Apparea has no icon
		JMenuItem apparea = createMenuItem("WT_APPAREA");
		apparea.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// toggles the maximized state of the active frame
				DockableFrame frame = m_framework.getDockingManager().getActiveFrame();
				// If the active frame is maximized it is restored, and otherwise it is maximized
				// by its key; when there is no active frame nothing happens.
				if (frame != null && frame.isMaximized())
					m_framework.getDockingManager().restoreFrame();
				else if (frame != null)
					m_framework.getDockingManager().maximizeFrame(frame.getKey());
			}
		});
		viewMenu.add(apparea);

		Framework framework = m_framework;
		// The Create Homepage item requires the user context to be a homepage creator and at least
		// one backend that allows creation.
		boolean enabled = UserContext.getInstance(framework.getCommLib()).isHomepageCreator();
		if (enabled)
		{
			boolean allowHomepageCreation = false;
			// A backend id "erp" that disallows creation forces the result to false and ends the
			// loop. For example, [another backend allows, erp disallows] gives false, while [erp
			// allows, another disallows] gives true.
			for (int containingI = 0; containingI < framework.getAvailableBackends().length; containingI++){
				AbstractBackend backend = framework.getAvailableBackends()[containingI];
				if(backend.allowsHomepageCreation()){
					allowHomepageCreation = true;
				}
				if("erp".equals(backend.getId())){
					if (!backend.allowsHomepageCreation()){
						// if the user does not have permissions to access homepage profiles turn off the 
						// create menu item.
						allowHomepageCreation = false;
						break;
					}
				}
			}
			if (!allowHomepageCreation){
				enabled = false;
			}
		}
		if (enabled)
		{
			JMenuItem createView = createMenuItem("WT_CREATEHOMEPAGE"); //$NON-NLS-1$
			createView.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The settings object is created only for the effects of its constructor; the
					// instance is not kept.
					new HomePageSettings(m_framework, null);
				}
			});

			// The item stays visible, but it is disabled when the user context is read-only.
			createView.setEnabled(!UserContext.getInstance(m_framework.getCommLib()).isReadOnly());
			if (Webtop.inGuiTestMode())
				createView.setName("framework_menubar_view_create.hp"); //$NON-NLS-1$
			viewMenu.add(createView);
		}

		// Show Page
		JMenuItem showPage = createMenuItem("WT_SHOWPAGE");
		showPage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				NewEditShortcutDialog dialog = new NewEditShortcutDialog(m_framework, true);
				if (dialog != null)
				{
					dialog.setName("dialog_showWebPage"); //$NON-NLS-1$
				}

				// The dialog is bound to the internet backend and must be constructed before it is
				// shown.
				dialog.addBackendToDialog(null, m_framework.getBackend("internet"), false);//$NON-NLS-1$
				dialog.construct();
				dialog.showModal();

			}
		});

		viewMenu.add(showPage);


		// Font and Skin
		JMenuItem changeFontsAndSkin = createMenuItem("WT_CHANGE_SKIN");
		changeFontsAndSkin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new FontAndSkinChooser(m_framework);
			}
		});
		viewMenu.add(changeFontsAndSkin);	


		if (Webtop.inGuiTestMode())
		{
			apparea.setName("framework_menubar_view_mr.work.area"); //$NON-NLS-1$
			showPage.setName("framework_menubar_view_show.page"); //$NON-NLS-1$
			changeFontsAndSkin.setName("framework_menubar_view_fonts.and.skin"); //$NON-NLS-1$
		}

		add(viewMenu);
	}

	private void addHelpMenu()
	{
		JMenu helpMenu = createMenu("WT_HELPMENU");
		if (Webtop.inGuiTestMode())
			helpMenu.setName("framework_menubar_help");
		// The Help menu is added to the bar before its items are; its position is last regardless,
		// because the constructor calls this method last.
		add(helpMenu);

		// help
		JMenuItem help = createMenuItem("WT_HELP");
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_framework.onHelp();
			}
		});
		helpMenu.add(help);

		// About
		JMenuItem about = createMenuItem("WT_ABOUT");
		about.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int sideMargin = 50;
				int betwCompMargin = 20;
				
				boolean copyrightInText = false;
				
				InternalFrame dialog;
				if (UIManager.getLookAndFeel().getName().equals("Corporate")) {
					dialog = new SplashDialog(m_framework);
					copyrightInText = false;
				}
				else {
					dialog = new InternalFrame(m_framework);
					copyrightInText = true;
				}
				if (dialog != null)
				{
					dialog.setName("dialog_splash"); //$NON-NLS-1$
				}
				
				JPanel panel = new JPanel();
				TableLayout layout = TableLayoutFactory.createTableLayout(false);
				panel.setLayout(layout);

				JPanel infoPanel = createInformationPanel(copyrightInText);
				if (Webtop.inGuiTestMode())
					infoPanel.setName("dialog_splash.info"); //$NON-NLS-1$
				// The empty border is top 20, left 20, bottom 0 and right 50 pixels, taken from
				// the two margin variables.
				infoPanel.setBorder(BorderFactory.createEmptyBorder(betwCompMargin, betwCompMargin, 0, sideMargin));
				
				ImageIcon title = getImage4ErpVersion();
				JLabel titleImgLabel = new JLabel();
				titleImgLabel.setIcon(title);
				titleImgLabel.setBorder(new EmptyBorder(25,10,0,0));
				
				ImageIcon logo = ResourceFactory.makeIcon("laf/ux3/icons/infor_logo_tm.png");
				JLabel logoImgLabel = new JLabel();
				logoImgLabel.setIcon(logo);
				logoImgLabel.setBorder(new EmptyBorder(70,70,0,50));
				
				panel.add(titleImgLabel, new Rectangle(2, 1, 1, 1));
				panel.add(logoImgLabel, new Rectangle(1, 1, 1, 1));
				panel.add(infoPanel, new Rectangle(2, 2, 1, 1));
				
				layout.addBigRow(titleImgLabel);
				layout.addBigRow(logoImgLabel);
				layout.addBigRow(infoPanel);

				dialog.setTitle(m_framework.getResource("WT_ABOUT.title"));
				dialog.add(panel, BorderLayout.CENTER);
				dialog.addOKButton();
				dialog.showModal();
			}
		});

		helpMenu.add(about);

		if (Webtop.inGuiTestMode())
		{
			help.setName("framework_menubar_help_help"); //$NON-NLS-1$
			about.setName("framework_menubar_help_about"); //$NON-NLS-1$
		}
		
		// Kept so that getHelpAboutMenuItem can return the About item.
		m_helpAboutMenuItem = about;
	}

	
	/**
	 * Uses version 0 in admin mode or when no "erp" backend exists, and otherwise asks the erp
	 * backend for its version. The name for that version becomes the image path; a name "X" gives
	 * "laf/icons/about_title_X.png".
	 */
	private ImageIcon getImage4ErpVersion() {
		int erpVersion = 0;
		String versionName = "";
		
		if(!m_framework.getWebtop().inAdminMode() && (m_framework.getBackend("erp")!= null) ){
			erpVersion = m_framework.getBackend("erp").getERPVersion();
		}
		
		versionName = AbstractBackend.getNameForVersion(erpVersion);
		
		String imgName = "laf/icons/about_title_";
		
		imgName = imgName + versionName;
		imgName = imgName + ".png";
		
		return ResourceFactory.makeIcon(imgName);
	}

	private JPanel createInformationPanel(boolean includeCopyRight)
	{
		JPanel panel = new JPanel(new BorderLayout());
		JTextArea text = JTextComponentCreator.createTextArea();
		text.setEditable(false);
		text.append(m_framework.getResource("WT_ABOUT.wtname")); //$NON-NLS-1$
		text.append("\n");
		text.append(m_framework.getResource("WT_ABOUT.version") + ":" + "\t" + m_framework.getVersion()); //$NON-NLS-1$
		text.append("\n");
		text.append(m_framework.getResource("WT_ABOUT.build") + ":" + "\t " + m_framework.getBuildNumber()); //$NON-NLS-1$
		text.append("\n");
		text.append("\n");
		text.append(m_framework.getResource("WT_ABOUT.server") + ":" + "\t" + m_framework.getWebtop().getWebtopBaseUrl()); //$NON-NLS-1$
		text.append("\n");
		text.append(m_framework.getResource("WT_ABOUT.user") + ":" + "\t" + UserContext.getInstance(m_framework.getCommLib()).getUserName()); //$NON-NLS-1$
		text.append("\n");
		text.append(m_framework.getResource("WT_ABOUT.profile") + ":" + "\t" + UserContext.getInstance(m_framework.getCommLib()).getUserContextLabel()); //$NON-NLS-1$
		text.append("\n");

		AbstractBackend[] backends = m_framework.getAvailableBackends();
		for (int i = 0; i < backends.length; ++i)
		{
			AbstractBackend backend = backends[i];
			String lines[] = backend.getAboutInfo();
			// Requires getAboutInfo to return an array. A backend with an empty array gets no
			// header, and null or empty lines inside a section are skipped.
			if (lines.length > 0)
			{
				text.append("\n");
				text.append(backend.getApplicationName());
				text.append("\n");

				for (int j = 0; j < lines.length; j++ )
				{
					String line = lines[j];
					if (line != null && !"".equals(line)) //$NON-NLS-1$
					{
						text.append(line);
						text.append("\n");
					}
				}
			}
		}
		
		int portNumber = m_framework.getListenPort();
		if (portNumber > 0) {
			text.append("\n"+m_framework.getResource("WT_ABOUT.externalConnections")+"\n");
			text.append(m_framework.getResource("WT_ABOUT.portNumber") + ":" + "\t" + portNumber+"\n");
		}
		
		text.append("\n");
		text.append("Powered by JIDE (http://www.jidesoft.com)");
		
		if (includeCopyRight) {
			text.append("\n");
			String copyText = m_framework.getResource("WT_ABOUT.copyright");
			
			String[] textjes = copyText.split("<BR>");
			
			for (int i=0;i<textjes.length;i++) {
				text.append(textjes[i]);
				text.append("\n");			
			}
		}

		panel.add(text);
		return panel;
	}

	/**
	 * Looks up name plus .text, .description, .shortcut and .accesskey. KeyStroke.getKeyStroke
	 * returns null for a string it cannot parse, which leaves the item without an accelerator.
	 * Only the first character of the access key is used as the mnemonic.
	 */
	private JMenuItem createMenuItem(String name)
	{
		Framework fw = m_framework;
		JMenuItem menuItem = new NavigationMenuItem(fw.getResource(name + TEXT));
		menuItem.setComponentOrientation(m_framework.getComponentOrientation());
		menuItem.setToolTipText(fw.getResource(name + DESCRIPTION));

		String keystroke = fw.getResource(name + SHORTCUT);

		menuItem.setAccelerator(KeyStroke.getKeyStroke(keystroke));

		String accessKey = fw.getResource(name + ACCESSKEY);
		if (accessKey != null && accessKey.length() > 0)
			menuItem.setMnemonic(accessKey.charAt(0));

		return menuItem;
	}

	/**
	 * Uses the same resource keys as createMenuItem except the shortcut, so top-level menus get a
	 * mnemonic but no accelerator.
	 */
	private JMenu createMenu(String name)
	{
		Framework fw = m_framework;
		JMenu menu = new NavigationMenu(fw.getResource(name + TEXT));
		menu.applyComponentOrientation(m_framework.getComponentOrientation());
		menu.setToolTipText(fw.getResource(name + DESCRIPTION));

		String accessKey = fw.getResource(name + ACCESSKEY);
		if (accessKey != null && accessKey.length() > 0)
			menu.setMnemonic(accessKey.charAt(0));

		return menu;
	}

	public void updateNavigationBarMenuItem(boolean a_isVisible)
	{
		// m_navItem and m_scItem are never assigned in this class. These updaters do nothing
		// while they are unset.
		if (m_navItem == null)
			return;
		// A visible bar gets the "hide" text and the pinned icon, and a hidden bar gets the "show"
		// text and the unpinned icon.
		if (a_isVisible)
		{
			m_navItem.setText(m_framework.getResource("WT_NAV.hidetext"));
			m_navItem.setToolTipText(m_framework.getResource("WT_NAV.hidedescription"));
			m_navItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/pinned.gif"));
		}
		else
		{
			m_navItem.setText(m_framework.getResource("WT_NAV.showtext"));
			m_navItem.setToolTipText(m_framework.getResource("WT_NAV.showdescription"));
			m_navItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/unpinned.gif"));
		}
	}

	/**
	 * Follows the same pattern as updateNavigationBarMenuItem, but for the shortcut bar, using the
	 * WT_SCP resources.
	 */
	public void updateShortcutBarMenuItem(boolean a_isVisible)
	{
		if (m_scItem == null)
			return;
		if (a_isVisible)
		{
			m_scItem.setText(m_framework.getResource("WT_SCP.hidetext"));
			m_scItem.setToolTipText(m_framework.getResource("WT_SCP.hidedescription"));
			m_scItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/pinned.gif"));
		}
		else
		{
			m_scItem.setText(m_framework.getResource("WT_SCP.showtext"));
			m_scItem.setToolTipText(m_framework.getResource("WT_SCP.showdescription"));
			m_scItem.setIcon(ResourceFactory.makeIcon("webtop/client/icons/unpinned.gif"));
		}
	}

	public JMenuItem getRunProgramMenuItem()
	{
		return m_runProgramMenuItem;
	}

	public JMenuItem getHelpAboutMenuItem()
	{
		return m_helpAboutMenuItem;
	}

	public JMenu getOptionsMenu(String a_backend)
	{
		// Returns null for an unknown backend id or when no Options menu was built.
		AbstractBackend backend = m_framework.getBackend(a_backend);
		if (backend != null && m_optionsMenu != null)
		{
			String optionsString = m_framework.getResource(backend.getId().toUpperCase() + "_OPTIONS");
			int itemCount = m_optionsMenu.getItemCount();
			for (int i=0; i<itemCount; i++)
			{
				JMenuItem item = m_optionsMenu.getItem(i);
				// Options entries are found by matching the visible text against the resource
				// "<ID>_OPTIONS", the same text addMenuItems gave the submenu. If two backends
				// resolve to the same label, the first one in menu order wins. m_optionsMenu is
				// only assigned when addOptionsMenu added at least one entry, so this lookup
				// is skipped otherwise.
				if (item instanceof JMenu && item.getText().equals(optionsString))
					return (JMenu)item;
			}
		}
		return null;
	}

	/**
	 * Searches only the top level of the Options menu for text equal to the USE_DEFAULT_WUC
	 * resource; outside SSO mode no such entry exists, so the result is null.
	 */
	public JMenuItem getUseDefaultWUCMenu()
	{
		if (m_optionsMenu == null)
			return null;
		String menuString = m_framework.getResource("USE_DEFAULT_WUC");
		int itemCount = m_optionsMenu.getItemCount();
		for (int i=0; i<itemCount; i++)
		{
			JMenuItem item = m_optionsMenu.getItem(i);
			if (item.getText().equals(menuString))
				return item;
		}
		return null;
	}

	public final Framework getFramework()
	{
		return m_framework;
	}
}
