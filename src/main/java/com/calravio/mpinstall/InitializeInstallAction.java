/*
 * Logs a start banner when the product action runs as a full install or as a replacement. Both
 * paths call init first, so each log line follows LogFile.Init, which receives the resolved
 * install directory and the uninstaller archive; init also passes the action support object to
 * InstallUtils.
 */
package com.calravio.mpinstall;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.actions.UninstallerArchive;

public class InitializeInstallAction extends ProductAction
  {
  public void install(ProductActionSupport ia)
    {
	init(ia);
	LogFile.Log("");
	LogFile.Log("-------------------------------------------------------------------------");
	LogFile.Log("Starting full installation of Webtop 4.0");
	LogFile.Log("");
    }

  public void replace(ProductAction action, ProductActionSupport ia)
    {
	init(ia);
	LogFile.Log("");
	LogFile.Log("-------------------------------------------------------------------------");
	LogFile.Log("Starting update installation of Webtop 4.0");
	LogFile.Log("");
    }

  private void init(ProductActionSupport ia)
    {
	String logDir = resolveString("$P(absoluteInstallLocation)");
	UninstallerArchive archive = getProductTree().getUninstallerArchive();
	// The install directory goes to the uninstaller archive before that same archive is handed to
	// LogFile.Init.
	archive.putInstalledFile (logDir);
	LogFile.Init(logDir, archive);
	InstallUtils.Init(ia);
    }
}
