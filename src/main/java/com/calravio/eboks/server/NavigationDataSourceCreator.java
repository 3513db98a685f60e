package com.calravio.eboks.server;

import com.calravio.eboks.server.tree.NavigationDataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
* This class contains the information for the navigation
* within an elib.
*
**/
public class NavigationDataSourceCreator extends DataSourceCreator
{
//--------------------------------------------------------------------------
// Data members
  
  /** XML file name part */
  public static final String XML_FILE_NAME = "ohmenu.xml";

  /**
   * Stores the file state used by isDirectoryChanged to detect changes in the toc directory.
   */
  private static final String FILE_INFOS_FILE_NAME = "tocInfo.dat";

//--------------------------------------------------------------------------
// Public methods

  /**
  * Returns the file name of the xml file where the content
  * information is saved
  *
  **/
  public String getFileName(String a_dir)
  {
    return a_dir + XML_FILE_NAME;
  }

  /**
  * create a new object of this class
  *
  **/
  public Object create(String a_dir, String a_version, String a_lc)
  {
    // create eLib with the new data source
    NavigationDataSource dataSource = new NavigationDataSource(FileUtil.getBackend(a_dir), a_version, a_lc, getFileName(a_dir));

    return dataSource;
  }

  /**
  * Checks if the directory has changed since last generation
  * and generates the ohmenu.xml file.
  *
  **/
  public synchronized void generate(String a_dir, String a_version, String a_lc)
  {
    // check if table of contents directory has changed
    try
    {
      // The result is ignored; the call is kept for its side effect of recording the current file
      // state before regeneration.
      isTocDirChanged(a_dir, a_version, a_lc);
    }
    catch(Exception e)
    {
      throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    }

    // generate new table of contents file in any case
    generateTOCFile(a_dir, a_lc);    
  }

  /**
  * Checks if the directory has changed since last generation
  * and generates the ohmenu.xml file.
  *
  **/
  public synchronized void checkGenerated(String a_dir, String a_version, String a_lc)
  {
    try
    {
      // check if table of contents directory has changed
      if (isTocDirChanged(a_dir, a_version, a_lc))
      {
        generateTOCFile(a_dir, a_lc);
      }
    }
    catch(Exception e)
    {
      throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    }
  }

  /**
  * Deletes the ohmenu.xml file and all the additional temp files
  *
  **/
  public synchronized void deleteGenerated(String a_dir, String a_version, String a_lc)
  {
    // delete ohmenu.xml file
    File ohmenu = new File(getFileName(a_dir));
    if(ohmenu.exists())
      ohmenu.delete();

    // delete saved file information
    try
    {
      emptyFileInfos(a_dir + FILE_INFOS_FILE_NAME);
      // Saving the emptied infos makes the next checkGenerated see the toc directory as changed
      // and regenerate.
      saveFileInfos(a_dir + FILE_INFOS_FILE_NAME);

      File toc = new File(a_dir + "tocSearch");
      if(toc.exists())
      {
        File [] files = toc.listFiles();
        // Only files directly in tocSearch are deleted; a subdirectory would stay and make
        // toc.delete fail silently.
        for(int i = 0; i < files.length; i++)
          files[i].delete();
        toc.delete();
      }
    }
    catch(Exception e)
    {
      throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    }
  }

//--------------------------------------------------------------------------
// Private methods

  /**
  * Checks if toc dir in the given dir has changed since
  * the last update.
  *
  **/
  private synchronized boolean isTocDirChanged(String a_dir, String a_version, String a_lc) throws IOException
  {
    String backend = FileUtil.getBackend(a_dir);
    
    // a_dir must end with a separator, since "toc" and the infos file name are appended directly.
    return super.isDirectoryChanged(a_dir + "toc", backend + "/" + a_version + "/" + a_lc + "/toc/", a_dir + FILE_INFOS_FILE_NAME);
  }

  /**
  * generates the ohmenu.xml file
  *
  **/
  private synchronized void generateTOCFile(String a_dir, String a_lc)
  {
    String basePath = a_dir;
    String inputFileName = basePath + "toc" + File.separatorChar + "backendTOC.xml";
    String outputFileName = basePath + XML_FILE_NAME;
    String tocPath = basePath + "toc" + File.separator;

    // create the XML table of contents file
    try
    {
      Transformer tocTransformer = StyleSheetStorage.getInstance().getTransformer("GenerateTOC.xsl");
      // Relative includes in the stylesheet are resolved under the toc directory.
      tocTransformer.setURIResolver(new URIResolver(tocPath));
      
      FileInputStream fis = new FileInputStream(inputFileName);
      BufferedInputStream bis = new BufferedInputStream(fis);
      StreamSource source = new StreamSource(bis);
      StreamResult result = new StreamResult(outputFileName);
      tocTransformer.transform(source, result);
      // The streams are closed only on success; on failure they stay open.
      bis.close();
      fis.close();
    }
    catch (Exception e)
    {
      File output = new File(outputFileName);
      // A partial ohmenu.xml is removed so a failed run leaves no half-written file.
      if (output.exists())
        output.delete();

      throw new EBoksException("eboks.error.fatal", "Cannot create " + outputFileName, e);
    }

    // wait for the file system
    try { Thread.sleep(1000); } catch (InterruptedException e) { }
    
    // create the data source on the new file and stop it again
    NavigationDataSource source = (NavigationDataSource)create(a_dir, FileUtil.getVersion(a_dir), a_lc);
    // The data source is built once on the new file and then stopped at once; the reference is not
    // kept.
    source.stop();
    source = null;

    // wait for the file system
    try { Thread.sleep(1000); } catch (InterruptedException e) { }

  }

//--------------------------------------------------------------------------
// Used for testing

  public static void main(String [] args)
  {
    FileUtil.getLCDirectories();

    NavigationDataSourceCreator creator = new NavigationDataSourceCreator();
    DataSourceContainer container = DataSourceContainer.create(creator);

    container.update("testtoc", "1.0", "de");
  }
}
