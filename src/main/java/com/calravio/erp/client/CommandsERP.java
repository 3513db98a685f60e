/*
 * Builds the toolbar and menu commands for one ERP form. Each command takes its label, tooltip,
 * access key and shortcut from framework resources and is registered under its command id. When a
 * command runs, it sends its id to the DataSource's invokeCommand and then resets the form
 * backend's refresh timer. Every command starts disabled. A command that needs a newer ERP version
 * than the backend reports can never be enabled, shown, hidden or changed, and its tooltip is
 * marked. The constructor chooses icons by reading direction, labels by common-UI mode and
 * shortcuts by the MMT or satellite kind of the form.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Commands;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IExecutable;

public class CommandsERP extends Commands
{
  public final Command CMD_FILE_NEW;
  public final Command CMD_FILE_OPEN;
  public final Command CMD_FILE_OPEN_READONLY;
  public final Command CMD_OPEN_DETAIL;
  public final Command CMD_FILE_SAVE;
  public final Command CMD_FILE_REVERT;
  public final Command CMD_FILE_SAVE_AND_CLOSE;
  public final Command CMD_FILE_PRINT;
  public final Command CMD_FILE_SENDTODESKTOP;
  public final Command CMD_FILE_SENDTOMAIL;
  public final Command CMD_FILE_SENDTOTASK;
  public final Command CMD_FILE_CLOSE;
  public final Command CMD_CANCEL;
  public final Command CMD_FILE_CONTINUE;
  public final Command CMD_FILE_BROWSE;
  public final Command CMD_EDIT_FIND;
  public final Command CMD_EDIT_DUPLICATE;
  public final Command CMD_EDIT_COPY_TO_CLIPBOARD;
  public final Command CMD_EDIT_DELETE;
  public final Command CMD_EDIT_DELETE_RANGE;
  public final Command CMD_EDIT_TEXT;
  public final Command CMD_EDIT_ATTACHMENTS;
  public final Command CMD_EDIT_SELECTALL;
  public final Command CMD_EDIT_COPY_TO_EXCEL;
  public final Command CMD_VIEW_FILTER;
  public final Command CMD_VIEW_REFRESH;
  public final Command CMD_VIEW_REFRESH_RATE;
  public final Command CMD_VIEW_FIRST;
  public final Command CMD_VIEW_PREVIOUS;
  public final Command CMD_VIEW_NEXT;
  public final Command CMD_VIEW_LAST;
  public final Command CMD_EXPORT_DEFAULT;
  public final Command CMD_EXPORT_QUICK;
  public final Command CMD_EXPORT_ADVANCED;
  public final Command CMD_EXPORT_SETTINGS;
  public final Command CMD_EXPORT_SELFIELDS;
  public final Command CMD_DOA_SAVEANDSUBMIT;
  public final Command CMD_DOA_REVERTTOAPPROVED;
  public final Command CMD_DOA_RECALL;
  public final Command CMD_VIEW_SORTBY;
  public final Command CMD_VIEW_PREVIOUS_RECORD;
  public final Command CMD_VIEW_NEXT_RECORD;
  public final Command CMD_VIEW_CUSTOMIZE;
  public final Command CMD_VIEW_CUSTOMIZE_TOOLBAR;
  public final Command CMD_VIEW_CUSTOMIZE_MENU;
  public final Command CMD_VIEW_CDF;
  public final Command CMD_VIEW_GRIDFILTER;
  public final Command CMD_GROUP_NEW;
  public final Command CMD_GROUP_FIRST;
  public final Command CMD_GROUP_PREVIOUS;
  public final Command CMD_GROUP_NEXT;
  public final Command CMD_GROUP_LAST;
  public final Command CMD_GROUP_DUPLICATE;
  public final Command CMD_TOOLS_CALENDAR;
  public final Command CMD_TOOLS_MAKE_JOB;
  public final Command CMD_TOOLS_ROTATE_CURRENCY;
  public final Command CMD_WINDOW_SAVE_DEFAULTS;
  public final Command CMD_WINDOW_CLEAR_DEFAULTS;
  public final Command CMD_WINDOW_GET_DEFAULTS;
  public final Command CMD_WINDOW_SWITCH;
  public final Command CMD_ASK_HELPINFO;
  public final Command HELP_CURRENTSESSION;
  public final Command HELP_ABOUTBAAN;
  public final Command CMD_CUSTOMIZE_CDF;
  public final Command CMD_CUSTOMIZE_COMMANDS;
  public final Command CMD_CUSTOMIZE_RESET;
  public final Command CMD_CUSTOMIZE_SAVE;
  public final Command CMD_CUSTOMIZE_SAVEANDCLOSE;
  public final Command CMD_FILTER_CLEAR;
  public final Command CMD_FILTER_SAVE;
  public final Command CMD_FUF_EDIT;
  public final Command CMD_FORM_PREV;
  public final Command CMD_FORM_NEXT;
  public final Command WORKFLOW_CANCEL;
  public final Command PERSONALIZE_GET_ALL;

  /**
   * Read by each command's executable when it runs, not when the command is built, so every
   * command of this set sends its id to this one data source.
   */
  private DataSource m_datasource;
  private ERPForm m_form;
  /**
   * Must be assigned before the first create call, because each ERPCommand compares its minimum
   * version against this value inside its constructor.
   */
  private int m_currentERPVersion;

  public class ERPCommand extends Command
  {
    /**
     * Written once in the constructor and never changed afterwards; while false, the enable,
     * disable, hide and setState overrides become no-ops.
     */
    private boolean m_possible = false;

    public ERPCommand(String a_id, String[] a_text, String a_image, String a_tooltip, String a_description, String a_accessKey, String a_shortcut, int a_availableFromERPVersion)
    {
      super(a_id, a_text, a_image, a_tooltip, a_accessKey, a_shortcut);
      // Calls Command.disable directly so the override below is bypassed, since m_possible is
      // still false here; as a result every ERPCommand begins disabled whatever the version.
      super.disable();
      // commands not supported by the connected ERP version stay disabled
      m_possible = (m_currentERPVersion >= a_availableFromERPVersion);
      if (!m_possible)
      {
        // Appends the localized NOT_WORKING resource in parentheses to the tooltip, so a tooltip
        // "Make Job" becomes "Make Job (" plus that text plus ")".
        a_tooltip += " (" + CommandsERP.this.getFramework().getResource("NOT_WORKING") + ")";
        setTooltip(a_tooltip);
      }
      // Copied into a final local so the anonymous IExecutable can capture it; the command's id is
      // what the data source receives.
      final String id = a_id;
      this.setExecutable(new IExecutable() {
        public void execute(Object a_w)
        {
          m_datasource.invokeCommand(id);
        }
      });
    }

    /**
     * Runs the executable through Command first, then resets the refresh timer of the form's
     * backend, which can be null, so the reset happens only after the data source has been told
     * about the command.
     */
    protected void executeCommand(Object a_w)
    {
      super.executeCommand(a_w);

      RefreshTimer timer = ((Backend)m_form.getBackend()).getRefreshTimer();
      if (timer != null) timer.reset();
    }

    /**
     * These guards only take effect when the backend version is too low; then the command keeps
     * the disabled state set in its constructor.
     */
    public void enable()
    {
      if (m_possible) super.enable();
    }

    public void disable()
    {
      if (m_possible) super.disable();
    }

    /**
     * Also ignored for unsupported commands, so they stay visible and disabled rather than
     * disappearing.
     */
    public void hide()
    {
      if (m_possible) super.hide();
    }

    public void setState(short a_state)
    {
      if (m_possible) super.setState(a_state);
    }
  }

  /**
   * Assigns all three fields before creating any command, because create reaches the framework
   * through m_form and ERPCommand reads the version and the data source.
   */
  public CommandsERP(DataSource a_ds, ERPForm a_form)
  {
    // The framework's "erp" backend supplies the ERP version, the CDF authorization and the
    // easy-filter link state used below.
    Backend backend = (Backend)a_form.getFramework().getBackend("erp");
    m_datasource = a_ds;
    m_currentERPVersion = backend.getERPVersion();
    m_form = a_form;

    // In bidi mode the first/last and previous/next icons are swapped, so view.first gets
    // last_set.png and view.previous gets next_set.png, and each arrow follows the reading
    // direction.
    boolean bidi = a_form.getFramework().isInBidiMode();
    boolean inCommonUI = a_form.getFramework().getWebtop().inCommonUI();

    CMD_FILE_NEW = create("file.new", "CMD_FILE_NEW", "icons/actions/add_set.png");
    CMD_EDIT_DUPLICATE = create("edit.duplicate", "CMD_EDIT_DUPLICATE", "icons/actions/dupl_occur.png");
    CMD_EDIT_DELETE = create("edit.delete", "CMD_EDIT_DELETE", "icons/actions/mark_delete.gif");
    CMD_EDIT_DELETE_RANGE = create("edit.delete_range", "CMD_EDIT_DELETE_RANGE");
    CMD_EDIT_SELECTALL = create("edit.selectall", "CMD_EDIT_SELECTALL");
    CMD_EDIT_TEXT = create("edit.text", "CMD_EDIT_TEXT", "icons/actions/text_manager.png");
    CMD_VIEW_FIRST = create("view.first", "CMD_VIEW_FIRST", (bidi) ? "icons/actions/last_set.png" : "icons/actions/first_set.png");
    CMD_VIEW_LAST = create("view.last", "CMD_VIEW_LAST", (bidi) ? "icons/actions/first_set.png" : "icons/actions/last_set.png");
    CMD_EXPORT_DEFAULT = create("ssi.export.d", "CMD_EXPORT_DEFAULT", "icons/actions/copydata.png");
    // An empty image string becomes a null image inside create, so these commands have no icon.
    CMD_EXPORT_QUICK = create("ssi.export.q", "CMD_EXPORT_QUICK", "");
    CMD_EXPORT_ADVANCED = create("ssi.export.a", "CMD_EXPORT_ADVANCED", "");
    CMD_EXPORT_SETTINGS = create("ssi.settings", "CMD_EXPORT_SETTINGS", "");
    CMD_EXPORT_SELFIELDS = create("ssi.selfields", "CMD_EXPORT_SELFIELDS", "");
    CMD_DOA_SAVEANDSUBMIT = create("doa.saveandsubmit", "CMD_DOA_SAVEANDSUBMIT", "");
    CMD_DOA_REVERTTOAPPROVED = create("doa.reverttoapproved", "CMD_DOA_REVERTTOAPPROVED", "");
    CMD_DOA_RECALL = create("doa.recall", "CMD_DOA_RECALL", "");

    CMD_VIEW_PREVIOUS = create("view.previous", "CMD_VIEW_PREVIOUS", (bidi) ? "icons/actions/next_set.png" : "icons/actions/prev_set.png");
    CMD_VIEW_NEXT = create("view.next", "CMD_VIEW_NEXT", (bidi) ? "icons/actions/prev_set.png" : "icons/actions/next_set.png");
    CMD_EDIT_COPY_TO_EXCEL = create("edit.copytoexcel", "CMD_EDIT_COPY_TO_EXCEL", "icons/actions/copydata.gif");

    // A non-satellite MMT form gives file.open the CMD_FILE_OPEN_DETAIL resources and icon. It
    // also swaps several shortcuts for their _MMT resources and clears delete, first and last with
    // null; the final CMD_FILE_OPEN is assigned in both branches.
    if (a_form.isMMTForm() && (!a_form.isSatellite()))
    {
      CMD_FILE_OPEN = create("file.open", "CMD_FILE_OPEN_DETAIL", "icons/open_details.gif");
      CMD_FILE_NEW.setShortcut(getFramework().getResource("CMD_FILE_NEW_MMT.shortcut"));
      CMD_EDIT_DUPLICATE.setShortcut(getFramework().getResource("CMD_EDIT_DUPLICATE_MMT.shortcut"));
      CMD_EDIT_DELETE.setShortcut(null);
      CMD_EDIT_TEXT.setShortcut(getFramework().getResource("CMD_EDIT_TEXT_MMT.shortcut"));
      CMD_VIEW_PREVIOUS.setShortcut(getFramework().getResource("CMD_VIEW_PREVIOUS_MMT.shortcut"));
      CMD_VIEW_NEXT.setShortcut(getFramework().getResource("CMD_VIEW_NEXT_MMT.shortcut"));
      CMD_VIEW_FIRST.setShortcut(null);
      CMD_VIEW_LAST.setShortcut(null);
    }
    else CMD_FILE_OPEN = create("file.open", "CMD_FILE_OPEN", "icons/open.gif");

    // Common UI uses the CMD_EDIT_SEARCH resources, and true also loads the ".alternativetext"
    // resource.
    CMD_EDIT_FIND = create("edit.find", (inCommonUI) ? "CMD_EDIT_SEARCH" : "CMD_EDIT_FIND", "icons/actions/def_find.png", true);
    CMD_FILE_PRINT = create("file.print", "CMD_FILE_PRINT", "icons/actions/print_data.png");
    // Satellite forms take MMT shortcuts for find and print, whether or not they are MMT forms.
    if (a_form.isSatellite())
    {
      CMD_EDIT_FIND.setShortcut(getFramework().getResource("CMD_EDIT_FIND_MMT.shortcut"));
      CMD_FILE_PRINT.setShortcut(getFramework().getResource("CMD_FILE_PRINT_MMT.shortcut"));
    }
    CMD_FILE_OPEN_READONLY = create("file.open_readonly", "CMD_FILE_OPEN_READONLY", "icons/open.gif");
    CMD_OPEN_DETAIL = create("open.detail","CMD_OPEN_DETAIL", "icons/program_details.gif");
    CMD_FILE_SAVE = create("file.save", "CMD_FILE_SAVE", "icons/actions/update_db.png");
    CMD_FILE_REVERT = create("file.revert", "CMD_FILE_REVERT", "icons/actions/recover_set.png");
    CMD_FILE_SAVE_AND_CLOSE = create("file.save_and_close", "CMD_FILE_SAVE_AND_CLOSE", "icons/actions/end_program.png", true);
    CMD_FILE_SENDTODESKTOP = create("file.sendto_desktop", "CMD_FILE_SENDTODESKTOP");
    CMD_FILE_SENDTOMAIL = create("file.sendto_mail", "CMD_FILE_SENDTOMAIL");
    CMD_FILE_SENDTOTASK = create("file.sendto_task", "CMD_FILE_SENDTOTASK");
    CMD_FILE_CLOSE = create("file.close", "CMD_FILE_CLOSE", "icons/close.gif", true);
    CMD_CANCEL = create("cancel", "CMD_CANCEL", "");
    // A null image is handled the same way as an empty string.
    CMD_FILE_CONTINUE = create("file.continue", "CMD_FILE_CONTINUE", null);
    CMD_FILE_BROWSE = create("file.browse", "CMD_FILE_BROWSE", null);
    CMD_EDIT_COPY_TO_CLIPBOARD = create("edit.copytoclipboard", "CMD_EDIT_COPY_TO_CLIPBOARD");
    CMD_VIEW_REFRESH = create("view.refresh", "CMD_VIEW_REFRESH", "icons/actions/refresh.png");
    CMD_VIEW_REFRESH_RATE = create("view.refresh_rate", "CMD_VIEW_REFRESH_RATE");
    CMD_VIEW_SORTBY = create("view.sortby", "CMD_VIEW_SORTBY");
    CMD_VIEW_PREVIOUS_RECORD = create("view.previous.record", "CMD_VIEW_PREVIOUS_RECORD");
    CMD_VIEW_NEXT_RECORD = create("view.next.record", "CMD_VIEW_NEXT_RECORD");
    CMD_VIEW_CUSTOMIZE = create("view.customize", "CMD_VIEW_CUSTOMIZE");
    CMD_VIEW_CUSTOMIZE_TOOLBAR = create("view.customize.toolbar", "CMD_VIEW_CUSTOMIZE_TOOLBAR");
    CMD_VIEW_CUSTOMIZE_MENU = create("view.customize.menu", "CMD_VIEW_CUSTOMIZE_MENU");
    CMD_VIEW_CDF = create("cdf.edit", "CMD_VIEW_CDF");
    // Shown and enabled only for users the backend reports as CDF-authorized, otherwise hidden;
    // with version requirement 0 these calls pass the ERPCommand guards whenever the backend
    // version is 0 or higher.
    if(backend.getCdfAuthByUser())
    	CMD_VIEW_CDF.enable();
    else 
    	CMD_VIEW_CDF.hide();
    
    CMD_VIEW_GRIDFILTER = create("view.gridfilter", "CMD_VIEW_GRIDFILTER");
    CMD_GROUP_NEW = create("group.new", (inCommonUI) ? "CMD_GROUP_VIEW_NEW" : "CMD_GROUP_NEW", "icons/actions/new_group.gif");
    CMD_GROUP_FIRST = create("group.first", (inCommonUI) ? "CMD_GROUP_VIEW_FIRST" : "CMD_GROUP_FIRST", (bidi) ? "icons/actions/last_view.gif" : "icons/actions/first_view.gif");
    CMD_GROUP_PREVIOUS = create("group.previous", (inCommonUI) ? "CMD_GROUP_VIEW_PREVIOUS" : "CMD_GROUP_PREVIOUS", (bidi) ? "icons/actions/next_view.gif" : "icons/actions/prev_view.gif");
    CMD_GROUP_NEXT = create("group.next", (inCommonUI) ? "CMD_GROUP_VIEW_NEXT" : "CMD_GROUP_NEXT", (bidi) ? "icons/actions/prev_view.gif" : "icons/actions/next_view.gif");
    CMD_GROUP_LAST = create("group.last", (inCommonUI) ? "CMD_GROUP_VIEW_LAST" : "CMD_GROUP_LAST", (bidi) ? "icons/actions/first_view.gif" : "icons/actions/last_view.gif");
    CMD_GROUP_DUPLICATE = create("group.duplicate", (inCommonUI) ? "CMD_GROUP_VIEW_DUPLICATE" : "CMD_GROUP_DUPLICATE", "icons/actions/dupl_occur.gif");
    CMD_TOOLS_CALENDAR = create("tools.calendar", "CMD_TOOLS_CALENDAR");
    // Requires ERP version 3; against an older backend this command stays disabled and its tooltip
    // gets the NOT_WORKING note.
    CMD_TOOLS_MAKE_JOB = create("tools.make_job", "CMD_TOOLS_MAKE_JOB", null, true, 3);
    CMD_TOOLS_ROTATE_CURRENCY = create("tools.rotate_currency", "CMD_TOOLS_ROTATE_CURRENCY");
    CMD_WINDOW_SAVE_DEFAULTS = create("window.save_defaults", "CMD_WINDOW_SAVE_DEFAULTS");
    CMD_WINDOW_CLEAR_DEFAULTS = create("window.clear_defaults", "CMD_WINDOW_CLEAR_DEFAULTS");
    CMD_WINDOW_GET_DEFAULTS = create("window.get_defaults", "CMD_WINDOW_GET_DEFAULTS");
    CMD_WINDOW_SWITCH = create("window.switch", "CMD_WINDOW_SWITCH");
    // HELP_CURRENTSESSION below is created with the same id and resources; this instance differs
    // by taking the ERP_OVERVIEW_MENU[7] text and being enabled right away.
    CMD_ASK_HELPINFO = create("help.current", "HELP_CURRENTSESSION", "eboks/client/icons/baan_help16.png" );
    CMD_EDIT_ATTACHMENTS = create("edit.attachments", "CMD_EDIT_ATTACHMENTS" , "icons/actions/attachments.png");
    CMD_ASK_HELPINFO.setTextSet(new String[]{getFramework().getResource("ERP_OVERVIEW_MENU[7].text")});
    // Needed because every command is created disabled.
    CMD_ASK_HELPINFO.enable();
    HELP_CURRENTSESSION = create("help.current", "HELP_CURRENTSESSION", "eboks/client/icons/baan_help16.png" );
    HELP_ABOUTBAAN = create("help.about", "HELP_ABOUTSSAERPLN");
    CMD_CUSTOMIZE_CDF = create("customize.cdf", "CMD_CUSTOMIZE_CDF");
    CMD_CUSTOMIZE_COMMANDS = create("customize.commands", "CMD_CUSTOMIZE_COMMANDS");
    CMD_CUSTOMIZE_RESET = create("customize.reset", "CMD_CUSTOMIZE_RESET");
    CMD_CUSTOMIZE_SAVE = create("customize.save", "CMD_CUSTOMIZE_SAVE");
    CMD_CUSTOMIZE_SAVEANDCLOSE = create("customize.saveandclose", "CMD_CUSTOMIZE_SAVEANDCLOSE");
    CMD_FILTER_CLEAR = create("filter.clear", "CMD_FILTER_CLEAR");
    // By default takes the CMD_FILTER_SESSION resources; when the backend has no easy-filter link,
    // the filter, clear-filter and about labels are replaced by other resources, and the
    // clear-filter label is taken from its tooltip resource.
    CMD_VIEW_FILTER = create("view.filter", "CMD_FILTER_SESSION");
    if (!backend.isEasyFilterLinked())
    {
      CMD_VIEW_FILTER.setTextSet(new String[]{getFramework().getResource("CMD_VIEW_FILTER.text")});
      CMD_FILTER_CLEAR.setTextSet(new String[]{getFramework().getResource("CMD_FILTER_CLEAR.tooltip")});
      HELP_ABOUTBAAN.setTextSet(new String[]{getFramework().getResource("HELP_ABOUTBAAN.text")});
      HELP_ABOUTBAAN.setTooltip(getFramework().getResource("HELP_ABOUTBAAN.tooltip"));
    }
    CMD_FILTER_SAVE = create("filter.save", "CMD_FILTER_SAVE");
    CMD_FUF_EDIT = create("fuf.edit","CMD_FUF_EDIT");
    CMD_FORM_PREV = create("form.prev", "CMD_FORM_PREV");
    CMD_FORM_NEXT = create("form.next", "CMD_FORM_NEXT");
    WORKFLOW_CANCEL = create("cancel.work", "WORKFLOW_CANCEL");
    // Reuses the CMD_VIEW_CUSTOMIZE resources under its own id.
    PERSONALIZE_GET_ALL = create("personalize.get.all", "CMD_VIEW_CUSTOMIZE");    
  }

  /**
   * Looks up text, tooltip, description, access key and shortcut as a_id2 plus a suffix. For
   * example, create("file.save", "CMD_FILE_SAVE", "icons/actions/update_db.png") reads
   * "CMD_FILE_SAVE.text" and uses image "webtop/client/icons/actions/update_db.png"; the command
   * is registered under a_id.
   */
  private Command create(String a_id, String a_id2, String a_image, boolean a_useAlternative, int a_availableFromERPVersion)
  {
    Framework frameWork = getFramework();
    // A null or empty image gives no icon; paths starting with "icons" are prefixed with
    // "webtop/client/", while others such as "eboks/client/icons/baan_help16.png" are kept
    // unchanged.
    if (a_image == null || a_image.equals(""))
      a_image = null;
    else
      if (a_image.startsWith("icons"))
        a_image = "webtop/client/" + a_image;
    Command command = new ERPCommand(a_id, new String[]{frameWork.getResource(a_id2 + ".text")}, a_image, frameWork.getResource(a_id2 + ".tooltip"), frameWork.getResource(a_id2 + ".description"), frameWork.getResource(a_id2 + ".accesskey"), frameWork.getResource(a_id2 + ".shortcut"), a_availableFromERPVersion);
    if (a_useAlternative)
      command.setAlternativeText(frameWork.getResource(a_id2 + ".alternativetext"));
    // Registration happens after the command is fully set up, including its alternative text.
    addCommand(a_id, command);
    return command;
  }

  private Command create(String a_id, String a_id2, String a_image, boolean a_useAlternative)
  {
    // Version requirement 0 makes the command available on any backend reporting version 0 or
    // higher.
    return create(a_id, a_id2, a_image, a_useAlternative, 0);
  }

  private Command create(String a_id, String a_id2, String a_image)
  {
    return create(a_id, a_id2, a_image, false);
  }

  private Command create(String a_id, String a_id2)
  {
    // Passes an empty image, which create turns into null, and loads no alternative text.
    return create(a_id, a_id2, "", false);
  }

  /**
   * Resolved through m_form on every call, so it works only after the constructor has assigned
   * m_form.
   */
  private Framework getFramework()
  {
    return m_form.getFramework();
  }
}
