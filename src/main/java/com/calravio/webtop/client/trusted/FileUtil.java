package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/** Utility for working with files on the client.
*/
public abstract class FileUtil
{
  private static class AllFilesFilter extends FileFilter {
    private String m_description;

    private AllFilesFilter(String a_description) {
      m_description = a_description;
    }

    @Override
    public boolean accept(File a_f) {
      return true;
    }

    @Override
    public String getDescription() {
      return m_description;
    }
  }

  /** Allows for full selection (in all varieties of the method) of
    * Files and Directories.
    * 
    * @param a_fw Framework instance
    * @param a_multiSelect True if the user is allowed to choose multiple files/directories to open at a time.
    * @param a_openMode The mode in which to open the dialog. Can be open, saveas, or dirselect
    * @param a_defaultName name of the default file
    * @param a_defaultDir name of the default directory
    * @param a_filter File type filter, e.g. "GIF+JPG Files|*.gif;*.jpg"
    * @return full path to local file or directory
    * @throws SecurityException if the client denied the request.
    */
  public static String select(Framework a_fw, boolean a_multiSelect, String a_openMode, String a_defaultName, String a_defaultDir, String a_filter) throws SecurityException
  {
    if (a_openMode.equalsIgnoreCase("dirselect")) {
      if(SystemUtil.isWindows()){
        return selectDirectoryOnWindows(a_fw);
      }
      // MAC
      return UnixUtils.selectDirectoryOnMac(a_fw);
    } else {
      if(SystemUtil.isWindows()){
        return selectFileOnWindows(a_fw, a_multiSelect, a_openMode, a_defaultName, a_defaultDir, a_filter);
      }
      // MAC
      return UnixUtils.selectFileOnMac(a_fw, a_multiSelect, a_openMode, a_defaultName, a_defaultDir, a_filter);
    }
  }

  /**
   * Allows for selection of a single file without a filter, default name or default directory.
   * @param a_fw Framework instance
   * @param a_openMode True to open the dialog in open mode, false for saveas
   * @return full path to local file
   * @throws SecurityException if the client denied the request.
   */
  public static String selectFile(Framework a_fw, boolean a_openMode) throws SecurityException {
    String mode = a_openMode ? "open" : "saveas";
    if (SystemUtil.isWindows()){
      return selectFile(a_fw, false, mode, "", "", "");
    } else {
      // MAC
      return UnixUtils.selectFileOnMac(a_fw, false, mode, "", "", "");
    }
  }
  
  /** Pops up a standard client file selection modal dialog to request the user
    * to select a file. It returns the full path to the local file.
    * 
    * @param a_fw Framework instance
    * @param a_multiSelect True if the user is allowed to choose multiple files to open at a time.
    * @param a_openMode The mode in which to open the dialog. Can be open or saveas
    * @param a_defaultName name of the default file
    * @param a_defaultDir name of the default directory
    * @param a_filter File type filter, e.g. "GIF+JPG Files|*.gif;*.jpg"
    * @return full path to local file
    * @throws SecurityException if the client denied the request.
    */
  public static String selectFile(Framework a_fw, boolean a_multiSelect, String a_openMode, String a_defaultName, String a_defaultDir, String a_filter) throws SecurityException
  {
    StringBuffer result = new StringBuffer();
    AppStarter.startWebtopWin32(a_fw,
                                "filedialog",
                                new String[]{"" + a_multiSelect, "" + (a_openMode.equalsIgnoreCase("open")), a_defaultName, a_defaultDir, a_filter},
                                true,
                                result);
    String res = result.toString();

    // When saving, append the filter's single extension to the file name if it is missing.
    if(a_openMode.equals("saveas") && a_filter.contains("|") && res.length() > 0){
      String[] parts = a_filter.split("\\|");
      if(parts != null && parts.length == 2){
        String extension = parts[1].substring(1); // strip the star
        if(extension != null && !extension.equals("") && !extension.equals(".*") && !res.regionMatches(true, res.length() - extension.length(), extension, 0, extension.length()) && extension.indexOf(';')== -1){
          res += extension;
        }
      }
    }
    
    return res;
  }

  /** Performs a requested file operation.
    *
    * @param a_action Operation to perform (create, remove or fstat (query file size)).
    * @param a_localFile Local file name
    * @param a_type Local file type (file or directory)
    * @return Result of filecommand. 0 on success, -1 when failed; the file size for fstat
    * @throws SecurityException if the client denied the request.
    */
  public static String performFileOperation(String a_action, String a_localFile, String a_type) throws SecurityException
  {
    String result = "";
    if (a_action.equalsIgnoreCase("create")) {
      result = create(a_localFile, a_type.equalsIgnoreCase("file")) ? "0" : "-1";
    } else if (a_action.equalsIgnoreCase("remove")) {
      result = remove(a_localFile) ? "0" : "-1";
    } else if (a_action.equalsIgnoreCase("fstat")) {
      result = new Long(getFileSize(a_localFile)).toString();
    }
    return result;
  }

  /** Creates a local file or directory.
    * @param a_name Name of the new file or directory, using backslashes as path separators.
    * @param a_isFile True if a file is to be created, false to create a directory
    * @return true on success.
    */
  public static boolean create(String a_name, boolean a_isFile)
  {
    String name = expandLocalFileName(a_name);
    if (a_isFile) {
      return createFile(name);
    } else {
      return createDirectory(name);
    }
  }

  /** Removes a local file or directory.
    * @param a_fileName Name of the file or directory to remove, using backslashes as path separators.
    * @return true on success
    * @throws SecurityException if the client denied the request.
    */
  public static boolean remove(String a_fileName) throws SecurityException
  {
    String fileName = expandLocalFileName(a_fileName);
    File file = new File(fileName);
    return file.delete();
  }

  /** Makes a (local) file read-only.
    * @param a_fw Framework instance
    * @param a_fileName Name of the file to make read only, using a backslash as a path separator.
    * @return true if the file was made read only, false if the operation failed.
    * @throws SecurityException if the client denied the request.
    */
  public static boolean makeReadOnly(Framework a_fw, String a_fileName) throws SecurityException
  {
    if(SystemUtil.isWindows()){
      return AppStarter.startWebtopWin32(a_fw, "makereadonly", new String[] {a_fileName}, true, null) == 0;      
    } else {
      // MAC
      return UnixUtils.makeFileReadOnly(a_fw, a_fileName);
    }
  }

  /**
   * Converts backslashes to the local path separator and replaces the
   * ${BSE_TMP}, ${BSE}/bin and ${DESKTOP} placeholders with local directories.
   *
   * @param a_fileName File name to expand
   * @return the expanded file name
   */
  public static String expandLocalFileName(String a_fileName)
  {
    String fileName = StringUtil.replace(a_fileName, "\\", File.separator);
    fileName = StringUtil.replace(fileName, "${BSE_TMP}\\", SystemUtil.getTemporaryDirectory());
    fileName = StringUtil.replace(fileName, "${BSE_TMP}/", SystemUtil.getTemporaryDirectory());
    fileName = StringUtil.replace(fileName, "${BSE_TMP}", SystemUtil.getTemporaryDirectory());
    fileName = StringUtil.replace(fileName, "${BSE}\\bin\\", SystemUtil.getTemporaryDirectory());
    fileName = StringUtil.replace(fileName, "${BSE}/bin/", SystemUtil.getTemporaryDirectory());
    fileName = StringUtil.replace(fileName, "${DESKTOP}/", SystemUtil.getDesktopDirectory());
    fileName = StringUtil.replace(fileName, "${DESKTOP}\\", SystemUtil.getDesktopDirectory());
    return fileName;
  }

  /**
   * Extract a zip file to a directory.
   * @param a_fileName Path & name of the zip file to extract
   * @param a_destDir Directory to extract to
   * @return true on success
   */
  public static boolean extract(String a_fileName, String a_destDir) throws SecurityException
  {
    try {
      ZipFile zip = new ZipFile(a_fileName);
      File baseDir = new File(a_destDir + File.separator);
      Enumeration<? extends ZipEntry> e = zip.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = e.nextElement();

        if (entry.isDirectory()) {
          // ignore
        } else { // zip entry is a file - read and create a local copy
          String filePath =
            a_destDir + File.separator +
            StringUtil.replace(entry.getName(), "/", File.separator);
          File file = new File(filePath);
          if (!isInsideDirectory(baseDir, file)) {
            throw new IOException("Zip entry is outside of the destination directory: " + entry.getName());
          }

          // Create parent directory chain
          int index = filePath.lastIndexOf(File.separator);
          String dir = filePath.substring(0, index);
          File fileDir = new File(dir);
          fileDir.mkdirs();

          InputStream is = zip.getInputStream(entry);
          byte[] buffer = new byte[512];
          FileOutputStream os = new FileOutputStream(file);
          int bytesRead;
          while ((bytesRead = is.read(buffer)) > 0) {
            os.write(buffer, 0, bytesRead);
          }
          os.flush();
          os.close();
          is.close();
        }
      }
      zip.close();

      // Short pause after closing the zip file.
      try {
        Thread.sleep(200);
      } catch (InterruptedException ie) {
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private static boolean isInsideDirectory(File a_dir, File a_file) throws IOException
  {
    String dirPath = a_dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }
    return a_file.getCanonicalPath().startsWith(dirPath);
  }

  /**
   * Get the file size of a file on the client.
   *
   * @param a_fileName Name of the file to get the size from
   * @return the file size or -1 if the file does not exist.
   */
  public static long getFileSize(String a_fileName) throws SecurityException
  {
    String fileName = expandLocalFileName(a_fileName);
    File f = new File(fileName);
    if (f.exists()) {
      return f.length();
    } else {
      return -1;
    }
  }

  /** Creates a new, empty file with the given name.
    * @param a_fileName Name of the file to create.
    * @return true if the file was created successfully.
    */
  private static boolean createFile(String a_fileName) throws SecurityException
  {
    // Create parent directory chain
    int index = a_fileName.lastIndexOf(File.separator);
    if (index > -1) {
      String dir = a_fileName.substring(0, index);
      if (StringUtil.notEmpty(dir)) {
        File file = new File(dir);
        file.mkdirs();
      }
    }

    try {
      FileOutputStream fos = new FileOutputStream(a_fileName);
      BufferedOutputStream bfos = new BufferedOutputStream(fos);
      bfos.flush();
      bfos.close();
      fos.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private static boolean createDirectory(String aDirName) throws SecurityException
  {
    File dir = new File(aDirName);
    return dir.mkdirs();
  }

  private static String selectDirectoryOnWindows(Framework a_framework) {
    return FileDialog.getInstance().selectOnWindows(false, a_framework.getResource("WT_FILE.choosedir"), FileDialog.DialogType.OPEN_DIALOG, FileDialog.FileSelectionMode.DIRECTORIES_ONLY, "", null, null);
  }
  
  private static String selectFileOnWindows(Framework a_fw, boolean a_multiSelect, String a_openMode, String a_defaultName, String a_initialDir, String a_filter) {
    String result = "";
    List<FileFilter> fileFilters = Collections.emptyList();
    if ("dirselect".equals(a_openMode)) {
      result = selectDirectoryOnWindows(a_fw);
    } else {
      // parse filters in the following formats: 
      // "GIF+JPG Files|*.gif;*.jpg|All files (*.*)|*.*"
      // or
      // "GIF+JPG Files|*.gif;*.jpg"
      if (StringUtil.notEmpty(a_filter) && a_filter.contains("|")) {
        fileFilters  = new ArrayList<FileFilter>();
        String description = null;
        String[] extensions = null;
        String[] parts = a_filter.split("\\|");
        for (int i=0; i<parts.length; i++) {
          if (i % 2 == 0) {
            description = parts[i];
          } else {
            if ("*.*".equals(parts[i])) {
              fileFilters.add(new AllFilesFilter(description));
            } else {
              extensions = parts[i].replace("*.", "").split(";");
              fileFilters.add(new FileNameExtensionFilter(description, extensions));
            }
          }            
        }
      }
      
      FileDialog.DialogType dialogType = null;
      if ("open".equals(a_openMode)) {
        dialogType = FileDialog.DialogType.OPEN_DIALOG;
      } else if ("saveas".equals(a_openMode)) {
        dialogType = FileDialog.DialogType.SAVE_DIALOG;
      }

      if (dialogType == null) {
        throw new NullPointerException("Invalid dialog type argument");
      }

      result = FileDialog.getInstance().selectOnWindows(a_multiSelect, null, dialogType, FileDialog.FileSelectionMode.FILES_AND_DIRECTORIES, a_defaultName, a_initialDir, fileFilters);
    }
    return result;
  }

}
