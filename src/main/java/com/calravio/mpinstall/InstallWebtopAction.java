/*
 * Deploys the Webtop web application by unpacking a WAR into tomcat/webapps/webtop under the
 * install location, both on a fresh install and on an update. init builds every path, passes it
 * through fixFileName, and registers the webapp directory and its missing parent directories with
 * the uninstaller archive; each entry point calls it first. On update, the old Java forms
 * directory is emptied. The reinstall choice is then handed to the unpacker together with a table
 * of branding images. A WizardException is logged as a cancel, while an IOException becomes a
 * RuntimeException.
 */
package com.calravio.mpinstall;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.wizard.WizardException;

import java.io.IOException;
import java.util.Hashtable;

public class InstallWebtopAction extends ProductAction
{
    /**
     * Public and static so InstallTomcatAction can include this WAR when it sets up progress.
     */
    public static String remoteWebtopWARFile = "j2eeDeployment/webtop.war";
    private String m_destinationDirectory;
    private String m_virtualRoot;
    private String m_configPath;
    private String m_webtopHTMLDir;
    private String m_adminPassword;
    private String m_webtopPropertiesFile;
    /**
     * Taken from the product tree in init and handed to UnpackAction and putUninstallDirectory.
     */
    private UninstallerArchive m_uninstallArchive = null;
	
    // where files would be unzipped
    public void init(){
		m_destinationDirectory = resolveString("$P(absoluteInstallLocation)");
		m_virtualRoot = resolveString("$W(i_webserver.virtual_dir)");
		// Paths are built with '/' and then fixed: on Windows the slashes become '\', and on Unix
		// a path not starting with '/' or '.' gets a "./" prefix.
		m_webtopHTMLDir = m_destinationDirectory + "/tomcat/webapps/webtop";
		m_adminPassword = resolveString("$W(i_webserver.admin_password)");
		m_configPath = m_destinationDirectory + "/config";
		m_webtopPropertiesFile = m_configPath + "/WebtopProperties.xml";

		m_webtopHTMLDir = InstallUtils.fixFileName(m_webtopHTMLDir);
		m_configPath = InstallUtils.fixFileName(m_configPath);
		m_webtopPropertiesFile = InstallUtils.fixFileName(m_webtopPropertiesFile);

		// Because the byte-table methods also call init, this registration runs each time they are
		// asked.
		m_uninstallArchive = getProductTree().getUninstallerArchive();
		InstallUtils.putUninstallDirectory(m_webtopHTMLDir, m_uninstallArchive);				
    }

    /**
     * install a new Webtop Webapp
     */
    public void install(ProductActionSupport prodSupport)
    {
		init();
		// Unlike replace, install does not initialise ProgressIndicator;
		// InstallTomcatAction.install sets it up with both archives.
		ProgressIndicator.setStatusDescription("Installing SSA Webtop 4.0");
		
		try
		{
			deployWARFile(null);
		}
		catch(WizardException wex)
		{
			LogFile.Log("User cancelled installation. Aborted installation of Webtop.");
		}
	}

    /**
     * deploy the Webtop Webapp on an existing Webtop installation.
     */
    public void replace(ProductAction prodAction, ProductActionSupport prodSupport)
    {
		init();
		ProgressIndicator.init(remoteWebtopWARFile, prodSupport);
		ProgressIndicator.setStatusDescription("Updating Webtop");

		// Passed on to deployWARFile; a non-null value makes it build the image table and is given
		// to setHowToHandleChanges.
		String whatToDo = resolveString("$W(i_reinstall.whattodo)");
		try
		{
			// Runs before unpacking, so files the new WAR no longer contains do not remain in that
			// directory.
			removeJavaForms();
			deployWARFile(whatToDo);
		}
		catch(WizardException wex)
		{
			LogFile.Log("User cancelled update installation. Aborted update of Webtop.");
		}
    }
	
    public void deployWARFile(String methodOfDeploy) throws WizardException
    {
        try
        {
			LogFile.Log("Deploying " + remoteWebtopWARFile + " to " + m_webtopHTMLDir);

			UnpackAction ua = new UnpackAction(remoteWebtopWARFile, m_uninstallArchive);
			// Keys are relative paths after fixFileName, e.g. "images\\ms\\webback.jpg" becomes
			// "./images/ms/webback.jpg" on Unix and stays backslashed on Windows.
			Hashtable hash = null;
			//methodOfDeploy is null on a fresh install; on an update the
			//branding images listed here are passed along to the unpacker
			if (methodOfDeploy != null)
			{	
				System.out.println("creating hashtable");
				hash = new Hashtable();
         	    hash.put(InstallUtils.fixFileName("images\\corporate\\header\\companylogo.gif"),"1");
				hash.put(InstallUtils.fixFileName("images\\ms\\header\\companylogo.gif"),"1");
				hash.put(InstallUtils.fixFileName("images\\purple\\header\\companylogo.gif"),"1");
				hash.put(InstallUtils.fixFileName("images\\corporate\\webback.jpg"),"1");
      	        hash.put(InstallUtils.fixFileName("images\\ms\\webback.jpg"),"1");
        	    hash.put(InstallUtils.fixFileName("images\\purple\\webback.jpg"),"1");
			}

			ua.setHowToHandleChanges(methodOfDeploy, getServices());
			
			ua.deflate(m_webtopHTMLDir, hash);

			LogFile.Log("Deployment succeeded");
        } 
  		catch (IOException ioex)
  		{
  			LogFile.Log(ioex.getMessage());
	 		ioex.printStackTrace();
	 		// This RuntimeException is not a WizardException, so install and replace let it
	 		// propagate.
	 		throw new RuntimeException("Deployment of Webtop failed: " + ioex.toString());
		}
    }

   private void removeJavaForms()
    {
		String javaFormsDir = m_webtopHTMLDir + "/applets/com/calravio/javaforms";
		javaFormsDir = InstallUtils.fixFileName(javaFormsDir);

		LogFile.Log("Removing old Java forms from " + javaFormsDir);
		// The count covers non-directory entries only, e.g. three files spread over two subfolders
		// gives 3; a missing directory gives 0.
		int removed = InstallUtils.removeDirectory(javaFormsDir);
		LogFile.Log("Removed " + removed + " forms.");
    }

    public RequiredBytesTable getRequiredBytes()
    {
		// init also registers the uninstall directories as a side effect.
		init();

        RequiredBytesTable table = new RequiredBytesTable();
        table.addBytes(m_destinationDirectory, ProgressIndicator.getZipSize(InstallWebtopAction.remoteWebtopWARFile));
        return table;
    }

	public RequiredBytesTable getRequiredBytesForReplace()
	{
		init();

		RequiredBytesTable table = new RequiredBytesTable();
		table.addBytes(m_destinationDirectory, ProgressIndicator.getZipSize(InstallWebtopAction.remoteWebtopWARFile));
		return table;

	}
    public int getEstimatedTimeToInstall()
    {
        return 20;
    }
	public int getEstimatedTimeToReplace() 
	{
		return 20;
	}
	public int getEstimatedTimeToUninstall() 
	{
		return 4;
	}

    public void build(ProductBuilderSupport support)
    {
		try 
		{
			support.putPackage("com.calravio.mpinstall");
		} 
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}
    }
}
