/*
 * Browser form that shows the diagnostics page at the given URL and supplies its own help id.
 */
package com.calravio.admin.client.forms;

import com.calravio.internet.client.BrowserForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.util.VersionInfo;

/**
 *  Diagnostics form
 * 
 */
public class DiagnosticsForm extends BrowserForm {

  public DiagnosticsForm(AbstractBackend backend, String url, String title) throws ClassNotFoundException {
    super(backend, url, title);
  }

  public String[] getHelpId() {
    return new String[] {
        "webtop/administration/onlinehelp_admin_console/diagnostics", VersionInfo.getVersion()};
  }

}
