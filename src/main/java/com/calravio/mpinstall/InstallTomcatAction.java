/*
 * Installs the bundled Tomcat by extracting a zip into the product's absolute install location,
 * and removes it again on uninstall. init resolves the destination and port from product and
 * wizard variables, and install, replace and both byte-table methods call it before they read
 * those fields. Uninstall takes its location from the product tree instead. It always deletes the
 * tomcat directory, then acts on the wizard's delete-or-keep answer: "prompt" asks about each
 * config item through permissionToDelete, "delete" wipes config and backup, and anything else,
 * including the value forced by a silent uninstall, leaves them.
 */
package com.calravio.mpinstall;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.RequiredBytesTable;
import com.installshield.wizard.WizardException;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;

public class InstallTomcatAction extends ProductAction
{
    /**
     * Zip path that is unpacked here and also sized for the required-bytes tables; it is public
     * and static, so it is one shared value for every instance.
     */
    public  static String m_tomcatZipFile = "tomcat/tomcat.zip";
    private String m_destinationDirectory;
    private String m_portNumber;
    private boolean m_uninstallAskedForRemove = false;  
    private boolean m_uninstallRemoveAll = false;
    /**
     * Button labels offered by permissionToDelete; only an answer equal to DELETE counts as
     * consent.
     */
    private static final String DELETE = "Delete";
    private static final String KEEP = "Keep";


    public InstallTomcatAction()
    {
    }
 
    // where files would be unzipped
    public void init()
    {
		// Both fields stay null until init runs, so every entry point that reads them calls init
		// first.
		m_destinationDirectory = resolveString( "$P(absoluteInstallLocation)"); 
		m_portNumber = resolveString("$W(i_webserver.port_number)");
    }

    public void install(ProductActionSupport prodSupport)
    {
		init();

		ProgressIndicator.init(this.m_tomcatZipFile, InstallWebtopAction.remoteWebtopWARFile, prodSupport);
		ProgressIndicator.setStatusDescription("Installing Tomcat 4.1");

		// Cancellation is caught here and only logged; a failed extraction ends install() with an
		// exception.
		try {
	    	unzipTomcatFile();
		}
		catch(WizardException wex)
		{
			LogFile.Log("User cancelled installation. Aborted installation of Tomcat.");
		}
    }
 
    /**
     * Only re-resolves the fields; nothing is extracted on replace, so an existing Tomcat tree is
     * left as it is.
     */
    public void replace(ProductAction pa, ProductActionSupport prodSupport) {
    	init();
    }   

	public void uninstall(ProductActionSupport prodSupport) {
        // Uninstall does not call init, so the location comes from the product tree rather than
        // from m_destinationDirectory.
        String m_installDirectory = this.getProductTree().getInstallLocation(this);

		// A size of 0 is passed because nothing is extracted here; only status text is shown.
		ProgressIndicator.init(0L, prodSupport);		
		ProgressIndicator.setStatusDetail("Removing all remaining files");
		// The tomcat directory is removed before the user's choice is read, so it goes whatever
		// the answer is.
		String configDir = m_installDirectory + "/tomcat";
		configDir = InstallUtils.fixFileName(configDir);
		removeAllFilesAndFolders(configDir);

		String userChoice = resolveString("$W(u_input.delete_or_keep)");

		// A silent run forces "keep", which matches neither branch below, so config and backup are
		// left in place.
		if ("true".equals((String)getServices().getValue("silent")))
		{
			//use the default value if this is a silent uninstall
			userChoice = "keep";
		}
		
		// Each item is offered on its own, so the user can keep some and drop others.
		if (userChoice.equals("prompt"))
		{
			removeWebtopProperties(InstallUtils.fixFileName(m_installDirectory + "/config/WebtopProperties.xml"));
			removeUserProfiles(InstallUtils.fixFileName(m_installDirectory + "/config/usercontexts"));
			removeLogfiles(InstallUtils.fixFileName(m_installDirectory + "/config"));
			// File.delete only removes an empty directory, so config survives if any file inside
			// it was kept.
			File file = new File(InstallUtils.fixFileName( m_installDirectory + "/config")); 
			file.delete();
			removeBackupDir(InstallUtils.fixFileName(m_installDirectory + "/backup"));       
		}
		else
		if (userChoice.equals("delete"))
		{
			// "delete" removes config and backup without asking.
			removeAllFilesAndFolders(InstallUtils.fixFileName(m_installDirectory + "/config"));
			removeAllFilesAndFolders(InstallUtils.fixFileName(m_installDirectory + "/backup"));      		
		}
	}
	
    /**
     * An IOException is logged and rethrown as a RuntimeException, which install does not catch,
     * so a failed extraction aborts the action rather than being treated like a cancel.
     */
    public void unzipTomcatFile() throws WizardException
    {
        LogFile.Log("Extracting " + m_tomcatZipFile + " to " + m_destinationDirectory);

        try
        {
			UnpackAction ua = new UnpackAction(m_tomcatZipFile, null);
			ua.deflate(m_destinationDirectory);
        } 
  		catch (IOException ioex)
  		{
  			LogFile.Log(ioex.getMessage());
	 		ioex.printStackTrace();
	 		throw new RuntimeException("Extraction of Tomcat failed: " + ioex.toString());
		}

		LogFile.Log("Extraction succeeded" + LogFile.endLine);
    }
    
	/**
	 * Depth-first delete: plain files and symbolic links are removed as entries, and links are
	 * never followed into their targets; directories are emptied by recursion, then the directory
	 * itself is deleted. If list() returns null, because the path is missing or is a file, the
	 * loop is skipped and only f.delete() runs.
	 */
	private void removeAllFilesAndFolders(String filename)
	{
		
		File f = new File(filename);
		String[] files = f.list();

		for(int i=0;files != null && i<files.length;i++)
		{
			String childName = InstallUtils.fixFileName(filename + "/" + files[i]);
			File child = new File(childName);
			if (child.isFile() || java.nio.file.Files.isSymbolicLink(child.toPath()))
				child.delete();
			else
				removeAllFilesAndFolders(childName);
		}
		f.delete();
    }

    /**
     * remove the Webtop properties file, but asks the user first.
     */
	private void removeWebtopProperties(String uncheckedFileName){
		File f = new File(uncheckedFileName);
		
		// If the file is absent, nothing is asked.
		if (f.exists())
		{
			if (permissionToDelete("Delete Webtop Properties", "The file WebtopProperties.xml (containing webtop settings)\nhas been altered since installation. Do you wish to delete this file?"))
			{
    	    	File wtp = new File(uncheckedFileName);
        		wtp.delete();
			}
		}
	}
	
    /**
     * remove User Profiles; asks the user first unless the only profile
     * present is "Anonymous".
     */
	private void removeUserProfiles(String uncheckedFileName){
		
		File f = new File(uncheckedFileName);
		
		if (f.exists())
		{
			File filelist[] = f.listFiles();
			// An empty folder, or one holding only "Anonymous", is removed without asking; with
			// e.g. "Anonymous" plus "jdoe" the user is asked first.
			if (filelist.length == 0 || (filelist.length == 1 && filelist[0].getName().equals("Anonymous"))) 
			{
				removeAllFilesAndFolders(uncheckedFileName);
			}
			else
			{		
				if (permissionToDelete("Delete User Profiles", 
					"User Profiles (containing user-specific settings) have been\n" +
					"created since installation. Do you wish to delete them?"))
				{
	    	    	removeAllFilesAndFolders(uncheckedFileName);
				}
			}
		}
	}
	
    /**
     * remove the Logfiles, but asks the user first.
     */
	private void removeLogfiles(String uncheckedFileName){

		// The check is keyed on webtop.log alone; webtoplog.properties is deleted only when that
		// log exists and the user agrees.
		String uncheckedFileName2 = InstallUtils.fixFileName(uncheckedFileName + "/webtop.log");
		File f = new File(uncheckedFileName2);
		
		if (f.exists())
		{
			if (permissionToDelete("Delete Logfile", 
				"A logfile has been created since installation.\n" +
				"Do you wish to delete this file?"))
			{
    	    	File wtp = new File(uncheckedFileName2);
        		wtp.delete();
        
	            uncheckedFileName2 = InstallUtils.fixFileName(uncheckedFileName + "/webtoplog.properties");
	    	    wtp = new File(uncheckedFileName2);
    	    	wtp.delete();
        	}
		}     
	}

    /**
     * remove the Smartlinks.ini; asks the user first if it is
     * 50 bytes or larger.
     */
	private void removeSmartlinks(String uncheckedFileName){
			
		File f = new File(uncheckedFileName);
		if (f.exists())
		{
			// E.g. a 30-byte file is deleted without a prompt, while a 120-byte file needs the
			// user's consent.
			if (f.length() < 50)
			{
    	    	f.delete();
				return;
			}
			else if (permissionToDelete("Delete SmartLinks", 
					"A configurationfile for SmartLinks has been created\n" +
					"since installation. Do you wish to delete this file?"))
			{
    	    	f.delete();
			}
		}
	}
	
	private void removeBackupDir(String uncheckedFileName)
	{
		File f = new File(uncheckedFileName);
		if (f.exists())
		{
			if (permissionToDelete("Delete Backup directory", 
					"A backup directory has been created during previous\n" +
					"(re)installations. Do you wish to delete this directory?") )
			{
				removeAllFilesAndFolders(uncheckedFileName);
			}
		}
	}

    /**
     * Returns true only when the answer equals DELETE, which is also the preselected choice; a
     * ServiceException counts as "keep", so the file stays.
     */
    private boolean permissionToDelete(String title, String message){
		
		Object uninstallAnswer = null;

		try
		{
			uninstallAnswer = getServices().getUserInput(
			title, message, 
			new Object []{DELETE, KEEP},
			DELETE);
		}
		catch (ServiceException se)
		{
			return false;
		}
 
        return (DELETE.equals(uninstallAnswer));
    }

	/**
	 * init must run first so m_destinationDirectory is set; the byte count comes from the zip's
	 * size and is charged to that directory.
	 */
	public RequiredBytesTable getRequiredBytes() {

		init();

		RequiredBytesTable table = new RequiredBytesTable();
        table.addBytes(m_destinationDirectory, ProgressIndicator.getZipSize(m_tomcatZipFile));

		return table;
	}
	public RequiredBytesTable getRequiredBytesForReplace() 
	{
		init();
		RequiredBytesTable table = new RequiredBytesTable();
        table.addBytes(m_destinationDirectory, ProgressIndicator.getZipSize(m_tomcatZipFile));
		return table;
	}
	public int getEstimatedTimeToInstall() 
	{
		return 25;
	}
	
	public int getEstimatedTimeToReplace() 
	{
		return 25;
	}
	public int getEstimatedTimeToUninstall() 
	{
		return 5;
	}

    /**
     * An IOException while adding the package is only printed, so the build continues.
     */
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
