/*
 * Base class for per-type generators: subclasses supply the five abstract operations, and the
 * protected helpers detect which .xml and .dat files in a directory were added, changed or deleted
 * by comparing file lengths with a properties file of saved lengths. isDirectoryChanged drives the
 * sequence: create the info file if missing, load it, compare each matching file, find deletions,
 * save. The loaded Properties and an append-mode writer on the same info file are instance state
 * shared by these calls, so emptyFileInfos or loadFileInfos must come before isFileAdded or
 * isFileModified, and saveFileInfos closes the writer.
 */
package com.calravio.eboks.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public abstract class DataSourceCreator
{
  /**
   * contains file sizes for the files in one directory
   */
  private Properties m_sizesOfFiles;
  /**
   * Appends each new or changed entry to the info file as soon as it is found; it writes through
   * m_tempFile, opened in append mode.
   */
  private BufferedWriter m_tempWriter;
  private FileOutputStream m_tempFile;
  
  /**
  * returns file name to be generated
  */
public abstract String getFileName(String a_dir);

/**
  * creates the data source
  */
public abstract Object create(String a_dir, String a_version, String a_lc);

/**
  * generates the files for the given directory
  */
public abstract void generate(String a_dir, String a_version, String a_lc);
  
/**
  * checks whether the generated files are up to date
  */
public abstract void checkGenerated(String a_dir, String a_version, String a_lc);
  
/**
  * deletes generated files
  */
public abstract void deleteGenerated(String a_dir, String a_version, String a_lc);
  
  
  protected void emptyFileInfos(String a_fileName)throws IOException
  {
    File deleteExisting= new File(a_fileName);
    // The old file is removed and the map starts empty; the append writer opened next creates a
    // new empty file.
    deleteExisting.delete();
    m_sizesOfFiles=new Properties();
    initTempWrite(a_fileName);
  }
  
  protected void saveFileInfos(String a_fileName)throws IOException
  {
    // The append writer is closed first because the info file is then reopened for overwriting;
    // store rewrites the whole map, which also drops entries removed by removeFileInfo.
    if (m_tempWriter!=null)
    {
      m_tempWriter.close();
      if (m_tempFile!=null)
      {
        m_tempFile.close();
      }
    }
    FileOutputStream fos=new FileOutputStream(a_fileName);
    BufferedOutputStream bos=new BufferedOutputStream(fos);
    m_sizesOfFiles.store(bos,"All files");
    bos.flush();
    bos.close();
    fos.close();
  }
  
  protected void loadFileInfos (String a_fileName)throws IOException
  {
    File checkExisting= new File(a_fileName);
    if (checkExisting.exists()==false)
    {
      // A missing info file is an error here, not an empty map; isDirectoryChanged creates it
      // first.
      throw new IOException(a_fileName+" does not exist.");
    }
    m_sizesOfFiles=new Properties();
    FileInputStream fis=new FileInputStream(a_fileName);
    BufferedInputStream bis=new BufferedInputStream(fis);
    m_sizesOfFiles.load(bis);
    bis.close();
    fis.close();
    // The writer is opened after loading, so appended lines follow the existing content.
    initTempWrite(a_fileName);
  }
  
  /** prepare for subsequent storing of file sizes */
  private void initTempWrite(String a_fileName)throws IOException
  {
    m_tempFile= new FileOutputStream(a_fileName,true);
    OutputStreamWriter osw= new OutputStreamWriter(m_tempFile,"8859_1");
    m_tempWriter= new BufferedWriter(osw);
  }
  
  /**
   * returns true if an already existing file was modified
   * @param a_file the file to check
   * @param a_relativePath what identifies the file in the Properties object
   */
  protected boolean isFileModified(File a_file, String a_relativePath)
  {
    boolean fileModified=false;
    // Files are compared by length alone, through getId.
    long check=getId(a_file);
    String savedId=m_sizesOfFiles.getProperty(a_relativePath);
    // An absent or empty entry is the added case, reported by isFileAdded, so it is not counted as
    // modified.
    if (savedId==null || savedId.equals(""))
    {
      //file is added, not modified
      return false;
    }
    try
    {
      // For example a saved "120" and a current length of 130 count as modified and the entry
      // becomes 130; a saved value that is not a number also counts as modified.
      if (Long.parseLong(savedId)!=check)
      {
        fileModified=true;
      }
    }
    catch (NumberFormatException e)
    {
      fileModified=true;
    }
    if (fileModified)
    {
      put(a_relativePath,check);
      LogUtil.println("changed file: "+a_file.getAbsolutePath());
    }
    return fileModified;
  }
  
  private void put(String a_relativePath, long a_size)
  {
    // The map is updated and a "path=size" line is appended and flushed at once; write errors are
    // ignored, and saveFileInfos later writes the map value anyway.
    m_sizesOfFiles.put(a_relativePath,""+a_size);
    try
    {
      m_tempWriter.write(a_relativePath+"="+a_size+"\n");
      m_tempWriter.flush();
    }
    catch (IOException e)
    {
    }
  }
  
  protected boolean isFileAdded(File a_file, String a_relativePath)
  {
    long check=getId(a_file);
    String savedId=m_sizesOfFiles.getProperty(a_relativePath);
    // An empty saved value is treated like a missing one.
    boolean fileAdded=(savedId==null || savedId.equals(""));
    if (fileAdded)
    {
      put(a_relativePath,check);
      LogUtil.println("added file: "+a_file.getAbsolutePath());
    }
    return fileAdded;
  }
  
  protected Enumeration getRelativePathsOfDeletedFiles()
  {
    Vector deletedFiles=new Vector();
    // Iterates a clone because removeFileInfo removes keys from m_sizesOfFiles. Each key is
    // resolved under FileUtil.getHelpDir() with '/' turned into the platform separator.
    Properties copy=(Properties)m_sizesOfFiles.clone();
    Enumeration e=copy.keys();
    while (e.hasMoreElements())
    {
      String path=(String)e.nextElement();
      String realPath=FileUtil.getHelpDir()+path.replace('/',File.separatorChar);
      File check= new File(realPath);
      if (check.exists()==false)
      {
        LogUtil.println("deleted file: "+check.getAbsolutePath());
        deletedFiles.addElement(path);
        removeFileInfo(path); //all file infos for the deleted files will be saved
      }
    }
    return deletedFiles.elements();
  }
  
  protected void removeFileInfo(String a_relativePath)
  {
    if (m_sizesOfFiles.containsKey(a_relativePath))
    {
      m_sizesOfFiles.remove(a_relativePath);
    }
  }
  
  private long getId(File a_file)
  {
    return a_file.length();
  }
  
  protected boolean isDirectoryChanged(String a_dir, String a_relativeDir, String a_fileInfoFileName)throws IOException
  {
    LogUtil.println("checking directory "+a_dir);
    File check= new File(a_dir);
    if (check.exists()==false || check.isDirectory()==false)
    {
      // mkdir creates only the last directory level.
      check.mkdir();
    }
    boolean changed=false;
    check=new File(a_fileInfoFileName);
    if (check.exists()==false)
    {
      // A missing info file is written empty first so that loadFileInfos, which throws on a
      // missing file, succeeds.
      emptyFileInfos(a_fileInfoFileName);
      saveFileInfos(a_fileInfoFileName);
    }
    loadFileInfos(a_fileInfoFileName);
    File dir=new File(a_dir);
    String basePath=dir.getAbsolutePath();
    basePath=FileUtil.checkPath(basePath);
    //loop for all files in a_dir
    String[] files=dir.list();
    for (int i=0; i<files.length; i++)
    {
      String fileName=basePath+files[i];
      File file= new File(fileName);
      // Only .xml and .dat files are tracked. The key is a_relativeDir plus the file name, so
      // a_relativeDir under the help directory must name a_dir for deletion checks to find these
      // files again.
      if (fileName.endsWith(".xml")||fileName.endsWith(".dat"))
      {
        // A new file is recorded and reported as added, so isFileModified runs only for files
        // already known.
        if (isFileAdded(file,a_relativeDir+files[i]))
        {
          changed=true;
        }
        else if (isFileModified(file,a_relativeDir+files[i]))
        {
          changed=true;
        }
      }
    }
    // This call also removes entries of deleted files from the map, so the save below persists
    // their removal.
    if (getRelativePathsOfDeletedFiles().hasMoreElements())
    {
      changed=true;
    }
    // Closes the append writer and rewrites the info file from the map.
    saveFileInfos(a_fileInfoFileName);
    return changed;
  }
  
}
