package com.calravio.mpinstall;

import com.installshield.product.ProductAction;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.util.UserInputRequest;
import com.installshield.wizard.WizardException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>
 * The <code>UnpackAction</code> class allows you to unpack the contents of a
 * Zip file to an arbitrary location on the local disk. It presents a simple
 * API containing all functionality necessary to unpack an archive's contents
 * in an installer.
 * </p>
 */
public class UnpackAction extends ProductAction
{
	private String				m_zipfile;
	private ZipFile				m_zip;
	private UninstallerArchive	m_uninstallArchive	= null;
	private boolean				m_replaceAll		= true;
	private boolean				m_prompt			= false;
	private boolean				m_createBackup		= false;
	private WizardServices		m_wizardServices	= null;
	private boolean				m_yesToAll			= false;
	private boolean				m_noToAll			= false;

	/**
	 * Returns an instance of <code>UnpackAction</code> to unpack the contents
	 * of the specified Zip file.
	 * 
	 * @param zipfile
	 *        Zip file
	 * @see #deflate(String)
	 */
	public UnpackAction(String zipfile, UninstallerArchive uninstallArchive) throws IOException
	{
		m_zipfile = zipfile;
		m_uninstallArchive = uninstallArchive;

		try
		{
			// If the archive fails to open, m_zip is left null instead of throwing. getSize and
			// deflate handle that case, but getFirstFile and getCount would throw
			// NullPointerException.
			m_zip = new ZipFile(m_zipfile);
		}
		catch (IOException ioe)
		{
			m_zip = null;
			System.out.println("Could not open archive file:" + m_zipfile);
		}
	}

	public UnpackAction(String zipfile) throws IOException
	{
		this(zipfile, null);
	}

	public String getFirstFile()
	{
		for (Enumeration enumeration = m_zip.entries(); enumeration.hasMoreElements();)
		{
			ZipEntry ze = (ZipEntry) enumeration.nextElement();
			if (!ze.isDirectory())
			{
				return InstallUtils.fixFileName(ze.getName());
			}
		}
		return null;
	}



	/**
	 * Get size of entire ZIP file
	 */
	public long getSize()
	{
		if (m_zip == null)
			return 0L;

		long accumulatedSize = 0L;
		for (Enumeration enumeration = m_zip.entries(); enumeration.hasMoreElements();)
		{
			ZipEntry ze = (ZipEntry) enumeration.nextElement();
			// ZipEntry.getSize returns -1 when the size is unknown, which would reduce the total.
			accumulatedSize += ze.getSize();
		}
		return accumulatedSize;
	}

	/**
	 * Define what to do with independently changed files
	 * @param replace 
	 * 		  indicating what to do with any changed files presence at the destination
	 *            directory at this location
	 * @param services 
	 * 		  the wizard services for creating dialogues
	 */
	public void setHowToHandleChanges(String replace, WizardServices services)
	{
		if (replace != null)
		{
			m_wizardServices = services;
			// Only "item1" and "item3" change the defaults; any other value keeps replace-all. A
			// null value also leaves m_wizardServices unset.
			if (replace.equalsIgnoreCase("item1"))
			// Never replace with create backup
			{
				m_replaceAll = false;
				m_prompt = false;
				m_createBackup = true;
			}
			if (replace.equalsIgnoreCase("item3"))
			// ask per file
			{
				m_replaceAll = false;
				m_prompt = true;
				m_createBackup = false;
			}
		}
		// leave all defaults
	}



	/*
	 * Default deflate method for ease of use.
	 */
	public void deflate(String dirname) throws IOException, WizardException
	{
		// A null table means no file is protected from updating.
		deflate(dirname, null);
	}
	

    /**
     * 
     * <p>
     * This method extracts the contents of the archive into a folder. The
     * <code>dirname</code> parameter specifies the location on disk where the
     * extraction should take place.
     * </p>
     * 
     * Changed files at the destination are handled as defined by
     * setHowToHandleChanges. Image files listed in <code>htbl</code>
     * are not updated.
     * 
     * @param dirname
     *            the destination directory
     * @param htbl
     *            files that must not be updated (may be null)
     * @exception IOException
     *            error reading zip file
     */
    public void deflate(String dirname, Hashtable htbl) throws IOException, WizardException
    {
        byte[] buffer;
        int r;

        // loop through entries
        LogFile.Log("Start unpacking archive: " + m_zipfile);
        if (m_zip == null)
        {
            return;
        }
        // first loop through the archive to create subdirs.
        for (Enumeration enumeration = m_zip.entries(); enumeration.hasMoreElements();)
        {
            InstallUtils.checkUserCanceledInstallation();
            ZipEntry ze = (ZipEntry) enumeration.nextElement();
            if (ze.isDirectory())
            {
                String directoryName = InstallUtils.fixFileName(ze.getName());
                // The check runs before the path is joined, so an entry such as "../x" is rejected
                // before anything is created outside dirname.
                checkEntryInside(dirname, directoryName);
                String directory = dirname + File.separator + directoryName;
                File dirFile = new File(directory);
                ProgressIndicator.setStatusDetail("Creating directory "+directory);
                
                // put this directory to archive
                if (m_uninstallArchive != null)
                    m_uninstallArchive.putInstalledFile(directory);

                dirFile.mkdirs();
            }
        }
        // second: loop through archive to create files
        for (Enumeration enumeration = m_zip.entries(); enumeration.hasMoreElements();)
        {
            InstallUtils.checkUserCanceledInstallation();
            ZipEntry ze = (ZipEntry) enumeration.nextElement();
            // if directory, skip
            if (ze.isDirectory())
            {
            }
            else
            // it's a file, so deflate
            {
                File file = null;
                InputStream is = null;
                FileOutputStream fos;
                String filename = InstallUtils.fixFileName(ze.getName());
                String fnPath = InstallUtils.fixFileName(filename);
                // The table key is the fixed entry name relative to the archive, not the
                // destination path.
                if (htbl != null && htbl.containsKey(filename))
                {
                    // this image should not be updated
                    LogFile.Log("Ignored update of background image or company logo. " + filename + " not updated.");
                } 
                else {
                    checkEntryInside(dirname, filename);
                    // prepend the directory (if specified)
                    if (!dirname.equals("")) fnPath = dirname + File.separator + filename;
                    ProgressIndicator.setStatusDetail("Extracting "+filename);

                    
                    file = new File(fnPath);
                    // register the file with the uninstaller
                    if (m_uninstallArchive != null) {
                        m_uninstallArchive.putInstalledFile(fnPath);
                    }
                    // get inputstream. throw IO-exception upwards when failed
                    try
                    {
                        is = m_zip.getInputStream(ze);
                    }
                    catch (IOException ioe)
                    {
                        throw new IOException ("Could not open archive entry:" + ze.getName());
                    }
                    // create file and write datastream
                    try
                    {
                        buffer = new byte[512];
                        boolean replaceExisting = true;
                        // prompt when asked, remember response
                        if (m_yesToAll) replaceExisting = true;
                        else if (m_noToAll)
                        {
                            if (InstallUtils.fileIsChanged(fnPath)) replaceExisting = false;
                            else replaceExisting = true;
                        }
                        else if (m_prompt)
                        {
                            int response = askOverwriteChangedFile(fnPath);
                            // Response 0 means the file was unchanged or the dialog failed, and
                            // the file is then overwritten.
                            if (response == 3 || response == 4) replaceExisting = false;
                        }
                        else if (m_createBackup)
                        { // in this case only backup changed files and always overwrite
                            InstallUtils.backupChangedFile(fnPath, m_uninstallArchive);
                        }
                         
                        
                        // A missing file is always written, even when the user chose not to
                        // replace.
                        if (replaceExisting || !file.exists())
                        {
                            fos = new FileOutputStream(file);
                            try
                            {
                                while ((r = is.read(buffer)) > 0)
                                {
                                    fos.write(buffer, 0, r);
                                }
                            } catch( Exception e) {
                                e.printStackTrace();
                                fos.close();
                                file.delete();
                                throw new IOException("Could not write file:" + fnPath);
                            }
                            fos.close();
                        }
                        // Progress advances by the entry's uncompressed size even when the file is
                        // kept, so the total still adds up.
                        ProgressIndicator.updateStatus(ze.getSize()); 

                    }
                    catch (FileNotFoundException fnfe)
                    {
                        fnfe.printStackTrace();
                        LogFile.Log("Could not create file:" + fnPath);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                        LogFile.Log("IO error during writing of file:" + fnPath);
                        is.close();
                        throw ioe;
                    }
                    // This close is skipped if an exception escapes the blocks above.
                    is.close();
                }
            }
        }
        ProgressIndicator.setStatusDetail("");
    }    

	/*
	 * Verifies that an archive entry resolves to a location within the destination directory.
	 */
	private static void checkEntryInside(String dirname, String entryName) throws IOException
	{
		// An empty dirname is resolved as the working directory, which matches the relative paths
		// deflate writes in that case.
		File base = new File(dirname.equals("") ? "." : dirname).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as "/opt/appX" from matching the base
		// "/opt/app".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The base directory itself counts as inside, so an entry that resolves to "." is allowed.
		if (!target.equals(base) && !target.getPath().startsWith(prefix))
		{
			throw new IOException("Archive entry outside of destination directory: " + entryName);
		}
	}

	/*
	 * Returns the number of entries in the archive.
	 */
	public int getCount() {
		int result = 0;
		for (Enumeration enumeration = m_zip.entries(); enumeration.hasMoreElements(); result++)
		{
			enumeration.nextElement();
		}
		return result;
	}

	/**
	*	Ask the user if they want to overwrite an independently changed file found at the installation point
	*/
	private int askOverwriteChangedFile(String filename)
	{
		int response = 0;
		if (InstallUtils.fileIsChanged(filename))
		{
			String frase = "Do you want to overwrite " + filename + "?";
			String[] buttonLabels = new String[]
			{ "Yes", "Yes to all", "No", "No to all" };
			try
			{
				// dialogue per changed file
				UserInputRequest uir = new UserInputRequest("Changed file detected", frase, 2, buttonLabels, "Yes");
				// A null m_wizardServices, when setHowToHandleChanges never stored one, gives a
				// NullPointerException here.
				String result = (String) m_wizardServices.userInputRequested(uir).getResponse();
				// The numbers are 1 Yes, 2 Yes to all, 3 No and 4 No to all. Any other answer is
				// treated as No to all.
				if (result.equalsIgnoreCase("Yes"))
					response = 1;
				else if (result.equalsIgnoreCase("Yes to all"))
				{
					m_yesToAll = true;
					response = 2;
				}
				else if (result.equalsIgnoreCase("No"))
					response = 3;
				else
				{
					m_noToAll = true;
					response = 4;
				}
			}
			catch (ServiceException e)
			{
				e.printStackTrace();
			}
		}
		return response;
	}
	

}
