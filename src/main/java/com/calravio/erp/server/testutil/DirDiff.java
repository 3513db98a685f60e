/*
 * Compares an old and a new directory tree and publishes the result as an HTML report that lists
 * deleted, added and changed files, plus a running builds.html index of reports. main checks the
 * arguments and prepares the output folders, then calls doDiff. doDiff maps files across both
 * trees with getMappedFiles, writes the mapping to a temp file through listmappedfiles, and reads
 * it back into four sorted vectors. main then reads those vectors through the getters, copies each
 * changed pair into a per-build backup folder, and writes the HTML. doDiff must run before the
 * getters, and the temp folder must exist before doDiff writes to it.
 */
package com.calravio.erp.server.testutil;

import com.calravio.webtop.server.util.Diff;
import com.calravio.webtop.util.VersionInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DirDiff {

  /**
   * Relative path of the scratch file that listmappedfiles writes and doDiff reads back. It
   * resolves against the working directory.
   */
  private static final String FILENAME = "DiffLogs\\temp\\temp.txt";
  /**
   * Value given to new-tree files with no old counterpart. The leading underscore keeps it
   * distinct from the plain "NO MATCH" used for old-tree files, so listmappedfiles can tell which
   * side was unmatched.
   */
  private static final String NO_MATCH = "_NO MATCH";
  private static final String EMPTY_STRING = "";
  private static final String NEWLINE = System.getProperty("line.separator");

  /**
   * Filled only by doDiff. Deleted and added entries are bare absolute paths; matching entries
   * have the form "oldpath ||newpath".
   */
  private Vector _deletedFiles = new Vector();
  private Vector _addedFiles = new Vector();
  private Vector _matchingFiles = new Vector();
  /**
   * Holds one diff text per matching entry at the same index as _matchingFiles, so main can read
   * both vectors with one loop index.
   */
  private Vector _differences = new Vector();

  /**
   * Shared writer that main reuses, first for the build report and then for builds.html.
   */
  private static BufferedWriter m_outLog = null;

  /**
   * Builds a new string in which every occurrence of a_replace becomes a_with, scanning left to
   * right. For example, replace("a\b\c", "\", "\\") yields "a\\b\\c".
   */
  public static String replace(String a_string, String a_replace, String a_with) {
    int index = 0;
    int replace = a_string.indexOf(a_replace, index);
    StringBuffer result = new StringBuffer();
    if (replace != -1) {
      do {
        result.append(a_string.substring(index, replace) + a_with);
        index = replace + a_replace.length();
        replace = a_string.indexOf(a_replace, index);
      } while (replace != -1);
      result.append(a_string.substring(index, a_string.length()));
    } else {
      result.append(a_string);
    }
    return result.toString();
  }

  /**
   * Returns the text before the last backslash, or "." when there is none. For example,
   * "C:\old\dir" gives "C:\old" and "dir" gives ".".
   */
  private static String parentOf(String a_path) {
    int index = a_path.lastIndexOf("\\");
    return index < 0 ? "." : a_path.substring(0, index);
  }

  /**
   * Copies a text file line by line. It returns false when the source is missing or any exception
   * occurs, and prints the message in that case. Line endings are rewritten to the platform
   * separator, and a last line without a terminator gains one.
   */
  public static boolean fFileCopy(String strFile01, String strFile02) {
    File fTemp = new File(strFile01);
    String strLine;
    if (!fTemp.exists())
      return false;
    try {
      // input
      LineNumberReader input = new LineNumberReader(new FileReader(strFile01));
      // output
      FileOutputStream output = new FileOutputStream(strFile02);
      OutputStreamWriter outputwriter = new OutputStreamWriter(output);
      BufferedWriter i_out = new BufferedWriter(outputwriter);
      // copy file over
      for (; (strLine = input.readLine()) != null; i_out.write(strLine + NEWLINE)) {
      }
      input.close();
      i_out.close();
      return true;
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
    return false;
  }

  // ----------------------------------------------------------------------------

  public static void main(String[] a_args) throws Exception {
    // changes is set once any matching pair differs. The three counters feed the totals shown in
    // the report's index.
    boolean changes = false;
    int nChanged = 0;
    int nDeleted = 0;
    int nAdded   = 0;

    if (a_args.length < 2) {
      System.out.println();
      System.out.println("Usage dirdiff [old directory] [new directory]");
      return;
    }

    File d1 = new File(a_args[0]);
    File d2 = new File(a_args[1]);

    if (!d1.isDirectory()) {
      System.out.println("The '" + d1.toString() + "' directory does not exist!");
      return;
    }
    if (!d2.isDirectory()) {
      System.out.println("The '" + d2.toString() + "' directory does not exist!");
      return;
    }

    // listmappedfiles writes FILENAME inside this folder, so it must exist before doDiff runs.
    File TempDir = new File("Difflogs\\temp");
    if (!TempDir.exists()) {
      TempDir.mkdirs();
    }

    String oldDirPath = a_args[0];
    String newDirPath = a_args[1];
    // The build number names the backup folder, the report file and the builds.html entry.
    String buildno = VersionInfo.getBuildNumber();
    String webtopversion = VersionInfo.getVersion();

    // create a folder for old and new files and put in difflogs
    File backupDir = new File(parentOf(a_args[0]) + "\\DiffLogs\\" + buildno);
    backupDir = new File(backupDir.getAbsolutePath());

    // On a rerun for the same build, files already in the backup folder are deleted first, so only
    // this run's copies remain.
    if (!backupDir.exists()) {
      backupDir.mkdirs();
    } else {
      String[] oldfiles = backupDir.list();
      for (int i = 0; i < oldfiles.length; i++) {
        File temp = new File(backupDir + "\\" + oldfiles[i]);
        temp.delete();
      }
    }

    System.out.println("Comparing directories:");
    System.out.println("\t" + oldDirPath);
    System.out.println("\t" + newDirPath);
    System.out.println("Current Build:"); 
    System.out.println("\t" + buildno);

    DirDiff diff = new DirDiff();

    System.out.println();
    System.out.println("Doing the diff...");
    diff.doDiff(oldDirPath, newDirPath);

    // Collect data

    String result = EMPTY_STRING;
    Vector deletedFiles = diff.getDeletedFiles();
    Vector addedFiles = diff.getAddedFiles();
    Vector matchingFiles = diff.getMatchingFiles();
    Vector differences = diff.getDifferences();

    // A pair counts as changed unless its diff text is the identical-files message or empty.
    // doDiff stores an empty string when either side is not a regular file.
    if (matchingFiles.size() > 0) {
      for (int i = 0; i < matchingFiles.size(); i++) {
        if (!differences.elementAt(i).toString().equals(">>>> Files are identical." + NEWLINE) && !differences.elementAt(i).toString().equals(EMPTY_STRING)) {
          if (!changes) {
            changes = true;
          }
          nChanged++;
        }
      }
    }

    nAdded = addedFiles.size();
    nDeleted = deletedFiles.size();

    String filename = EMPTY_STRING;
    // The report is named after the build and sits in the same DiffLogs folder as the backups.
    filename = parentOf(a_args[0]) + "\\DiffLogs\\" + buildno + ".html";

    try {

      System.out.println();
      System.out.println("Writing HTML file...");

      FileOutputStream outstream = new FileOutputStream(filename);
      OutputStreamWriter outwriter = new OutputStreamWriter(outstream);

      m_outLog = new BufferedWriter(outwriter);

      m_outLog.write("<!-- HTML file generated by the formdumpcachetest-->" + NEWLINE + NEWLINE);
      m_outLog.write("<HTML>" + NEWLINE);
      m_outLog.write("\t<HEAD>" + NEWLINE);
      m_outLog.write("\t\t<TITLE>Regression test of the formdumpcache. Buildnumber: " + buildno + "</TITLE>" + NEWLINE);
      m_outLog.write("\t\t<STYLE>" + NEWLINE + "\t\t\t.visNonVisual { visibility:hidden }" + NEWLINE + "\t\t\t.visVisual { visibility:visible }" + NEWLINE
          + "\t\t</STYLE>" + NEWLINE);
      m_outLog.write("\t\t<SCRIPT language = 'javascript'>" + NEWLINE);

      // The report's compareFiles script passes two backup paths to the embedded diffObj control's
      // DiffTwoFiles method.
      m_outLog.write("\t\t\tfunction compareFiles ( file1, file2 )" + NEWLINE + "\t\t\t{" + NEWLINE + "\t\t\t\tvar dobj = document.getElementById ( 'diffObj' );" + NEWLINE
          + "\t\t\t\tvar res = dobj.DiffTwoFiles ( file1, file2, 0 );" + NEWLINE + "\t\t\t}" + NEWLINE);

      // switchToNonVisualMode swaps the visibility of the two style rules. The warning section
      // becomes visible and the visVisual sections are hidden.
      m_outLog.write("\t\t\tfunction switchToNonVisualMode()" + NEWLINE + "\t\t\t{" + NEWLINE + "\t\t\t\tdocument.styleSheets[0].rules[0].style.visibility = 'visible';" + NEWLINE
          + "\t\t\t\tdocument.styleSheets[0].rules[1].style.visibility = 'hidden';" + NEWLINE + "\t\t\t}" + NEWLINE + "\t\t</SCRIPT>" + NEWLINE);
      m_outLog.write("\t\t<LINK REL = \"stylesheet\" HREF = \"\\\\fileserver.example\\share\\stylesheets\\main.css\">" + NEWLINE);
      m_outLog.write("\t</HEAD>" + NEWLINE + NEWLINE);

      m_outLog.write("\t<BODY>" + NEWLINE);
      m_outLog.write("\t\t<DIV ALIGN = 'center'> <FONT SIZE = +1 STYLE = bold> Comparison of Directories: " + oldDirPath + " and: " + newDirPath + "</FONT></DIV><BR>" + NEWLINE);
      m_outLog.write("\t\t<HR SIZE = 3 NOSHADE> <BR> <BR>" + NEWLINE);
      m_outLog.write("\t\t<FONT SIZE = -2>Buildnumber: " + buildno + "</FONT><BR>" + NEWLINE);
      m_outLog.write("\t\t<HR ALIGN = left WIDTH = 200>" + NEWLINE);

      // control
      m_outLog
          .write("\t\t<OBJECT ID = diffObj classid = 'clsid:5DC92A51-C010-11D0-9A9A-00C04FC3066A' onerror = switchToNonVisualMode() style = 'visibility:hidden'> </OBJECT>" + NEWLINE);

      m_outLog.write("\t\t<DIV CLASS = visVisual>" + NEWLINE);

      if (changes) {
        m_outLog.write("\t\t<FONT SIZE = +1>Changes found</FONT><BR>" + NEWLINE);
      } else {
        m_outLog.write("\t\t<FONT SIZE = +1>No Changes found</FONT><BR>" + NEWLINE);
      }

      // The warning section is hidden by its style class unless the control's load fails.
      m_outLog.write("\t\t<DIV CLASS = visNonVisual>" + NEWLINE);
      m_outLog.write("\t\t\t<BR><FONT SIZE = +1 style = bold>WARNING: DiffMergeCtl.ocx not registered </FONT><BR>" + NEWLINE);
      m_outLog.write("\t\t\tDiffMerCtl.ocx is currently not registered on your system<BR>" + NEWLINE + "\t\t\tIf it is already on you system, register it using regsvr32.exe<BR>" + NEWLINE
          + "\t\t\tOtherwise, download it <A HREF = \"http://www.itdevpros.com/downloads/DiffMergeCtl.ocx\">here...</A>" + NEWLINE);
      m_outLog.write("\t\t</DIV>" + NEWLINE);

      m_outLog.write("\t\t<DIV CLASS = visVisual>" + NEWLINE);
      m_outLog.write("\t\t\t<UL STYLE = \"margin-top: 50px; margin-left: 15px;\">" + NEWLINE);

      // Each index link is written only when its section has entries, and shows the count computed
      // above.
      if (deletedFiles.size() > 0) {
        m_outLog.write("\t\t\t\t<A HREF = \"#Deleted Files\" "
            + "ONMOUSEOVER = \"window.defaultStatus = ''; STATUS = 'Deleted Files'; return true;\"> <LI>Deleted Files</LI></A><FONT SIZE = -2>   ( " + nDeleted
            + ")</FONT>" + NEWLINE);
      }

      if (addedFiles.size() > 0) {
        m_outLog.write("\t\t\t\t<A HREF = \"#Added Files\" "
            + "ONMOUSEOVER = \"window.defaultStatus = ''; STATUS = 'Added Files'; return true;\"> <LI>Added Files</LI></A><FONT SIZE =-2>   ( " + nAdded + ")</FONT>"
            + NEWLINE);

      }

      if (changes) {
        m_outLog.write("\t\t\t\t<A HREF = \"#Diff Files\" "
            + "ONMOUSEOVER = \"window.defaultStatus = ''; STATUS = 'Diff Files'; return true;\"> <LI>Files with differences</LI></A><FONT SIZE= -2>   ( " + nChanged + ")</FONT>"
            + NEWLINE);
      }

      m_outLog.write("\t\t\t\t<HR>" + NEWLINE + "\t\t\t</ul>" + NEWLINE);

      // Only the file name after the last backslash is listed, so files with the same name in
      // different subfolders appear identical.
      if (deletedFiles.size() > 0) {
        m_outLog.write("\t\t\t<BR> <A NAME = \"Deleted Files\"> <FONT size = +1 style = bold>The following files where deleted:</FONT></a><BR><BR>" + NEWLINE);
        for (int i = 0; i < deletedFiles.size(); i++) {
          m_outLog.write("\t\t\t<FONT size = -1>"
              + deletedFiles.elementAt(i).toString()
                  .substring(deletedFiles.elementAt(i).toString().lastIndexOf("\\") + 1) + "</FONT><BR>" + NEWLINE);
        }
        m_outLog
            .write("\t\t\t<UL STYLE = \"margin-left:15px;\" > <a href = \"#top\" onmouseover = \"window.defaultStatus = '';status='Goto top of page';return true;\"> <LI>Top of page</LI> </A> </UL> <HR>"
                + NEWLINE);
      }

      if (addedFiles.size() > 0) {
        m_outLog.write("\t\t\t<BR> <A NAME = \"Added Files\"> <FONT SIZE = +1 style = bold>The following files where Added:</FONT></a><BR><BR><BR>" + NEWLINE);
        for (int i = 0; i < addedFiles.size(); i++) {
          m_outLog.write("\t\t\t<FONT size = -1>"
              + addedFiles.elementAt(i).toString()
                  .substring(addedFiles.elementAt(i).toString().lastIndexOf("\\") + 1) + "</FONT><BR>" + NEWLINE);
        }
        m_outLog
            .write("\t\t\t<UL STYLE = \"margin-left:15px;\" > <a href = \"#top\" onmouseover = \"window.defaultStatus = '';status='Goto top of page';return true;\"> <li>Top of page</li> </a> </ul> <HR>"
                + NEWLINE);
      }

      if (changes) {
        m_outLog.write("\t\t\t<BR> <A NAME = \"Diff Files\"> <FONT SIZE = +1 style = bold>The following files where changed:</FONT></a><BR><BR><BR>" + NEWLINE);
        // The same test as in the counting loop selects the changed pairs, so the links written
        // here match nChanged.
        for (int i = 0; i < matchingFiles.size(); i++) {
          if (!differences.elementAt(i).toString().equals(">>>> Files are identical." + NEWLINE) && !differences.elementAt(i).toString().equals(EMPTY_STRING)) {
            String files = matchingFiles.elementAt(i).toString();
            // Matching entries look like "oldpath ||newpath". The -1 drops the space before "||",
            // and +2 skips the bars. For example, "C:\o\a.txt ||C:\n\a.txt" gives "C:\o\a.txt" and
            // "C:\n\a.txt".
            String oldFile = files.substring(0, files.indexOf("||") - 1);
            String newFile = files.substring(files.indexOf("||") + 2, files.length());

            // if the files exist then copy the files to backupdir
            String oldBackupFile = backupDir + oldFile.substring(oldFile.lastIndexOf("\\"), oldFile.length()) + "_old";
            String newBackupFile = backupDir + newFile.substring(newFile.lastIndexOf("\\"), newFile.length()) + "_new";

            // A failed copy is only printed. The link is still written and points to the missing
            // backup.
            if (!fFileCopy(oldFile, oldBackupFile))
              System.out.println("Could not copy " + oldFile + " into " + oldBackupFile);
            if (!fFileCopy(newFile, newBackupFile))
              System.out.println("Could not copy " + newFile + " into " + newBackupFile);

            // The paths are embedded in a JavaScript string literal inside ONCLICK, so each
            // backslash must be doubled. For example, C:\b\f_old becomes C:\\b\\f_old.
            oldBackupFile = DirDiff.replace(oldBackupFile, "\\", "\\\\");
            newBackupFile = DirDiff.replace(newBackupFile, "\\", "\\\\");

            m_outLog.write("\t\t\t<FONT size = -1><A ONCLICK = 'compareFiles ( \"" + oldBackupFile + "\", \"" + newBackupFile + "\" )' HREF = \"javascript:void()\">"
                + newFile.substring(newFile.lastIndexOf("\\") + 1) + "</A></FONT><BR>" + NEWLINE);
          }
        }

        m_outLog
            .write("\t\t\t<UL STYLE = \"margin-left:15px;\"> <A HREF = \"#top\" ONMOUSEOVER = \"window.defaultStatus = '';status='Goto top of page';return true;\"> <LI>Top of page</LI> </A> </UL> <HR>"
                + NEWLINE);
      }

      m_outLog.write("\t\t</DIV>" + NEWLINE);
      m_outLog.write("\t</BODY>" + NEWLINE);
      m_outLog.write("</HTML>" + NEWLINE);

      // The report writer must be closed before m_outLog is reassigned to the builds list below.
      m_outLog.close();

      // Make the buildlist(s)
      filename = parentOf(a_args[0]) + "\\DiffLogs\\builds.html";

      String strTemp = "";
      String strLine = "";

      // A missing or unreadable builds.html only prints the exception message. strTemp then stays
      // empty, which selects the fresh header below.
      try {
        LineNumberReader input = new LineNumberReader(new FileReader(filename));

        for (; (strLine = input.readLine()) != null; strTemp += strLine + NEWLINE) {
        }
        input.close();
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }

      // The builds list is never given closing BODY or HTML tags, so each run simply appends one
      // more link line to the stored text.
      if (strTemp.equals(EMPTY_STRING)) {
        strTemp = "<HTML>" + NEWLINE + "	<HEAD>" + NEWLINE + "		<LINK rel = \"stylesheet\" HREF = \"\\\\fileserver.example\\share\\stylesheets\\main.css\">"
            + NEWLINE + "	</HEAD>" + NEWLINE + NEWLINE + "	<BODY>" + NEWLINE + "		<FONT size = +1>Choose Buildnumber:</FONT><BR><BR><BR>" + NEWLINE;
      }

      // The link targets the frame named Results and opens this build's report. Its label uses the
      // build number without its first three characters.
      strLine = strTemp + "		<FONT size = -1><A target = Results href = \"" + buildno + ".html\">" + webtopversion + " build " + buildno.substring(3) + "</A><BR>" + NEWLINE;

      // write the updated build list
      try {

        FileOutputStream outstr = new FileOutputStream(filename);
        OutputStreamWriter outwr = new OutputStreamWriter(outstr);

        m_outLog = new BufferedWriter(outwr);
        m_outLog.write(strLine);

        m_outLog.close();
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }

    } catch (IOException ioex) {
      System.out.println();
      System.out.println(" File not found:" + filename);
      return;
    }

    // If no changed file was copied, the backup folder is empty and is removed.
    String[] files = backupDir.list();
    if (files.length == 0)
      backupDir.delete();
  }

  // ----------------------------------------------------------------------------

  public DirDiff() {
  }

  // ----------------------------------------------------------------------------

  public void doDiff(String a_oldDir, String a_newDir) throws Exception {
    // The map is keyed by path with a partner path or a no-match marker as its value. The first
    // pass walks the old tree and the second walks the new tree, so files present on only one side
    // are still recorded.
    Hashtable mappedFiles = new Hashtable();
    getMappedFiles(mappedFiles, a_oldDir, a_newDir, true);
    getMappedFiles(mappedFiles, a_oldDir, a_newDir, false);
    // create printout and read from this!
    listmappedfiles(mappedFiles, a_oldDir, a_newDir);

    // Read the mapping back line by line
    LineNumberReader intemp = new LineNumberReader(new FileReader(FILENAME));
    String line = EMPTY_STRING;

    while ((line = intemp.readLine()) != null) {
      // Each line is "key || value". The key therefore keeps a trailing space, which is why the
      // value starts three characters after it and why the old path is trimmed before use. For
      // example, "C:\o\a || C:\n\a" gives the key "C:\o\a " and the value "C:\n\a".
      String keyString = line.substring(0, line.indexOf("||"));
      String valueString = line.substring(keyString.length() + 3, line.length());

      // The length check keeps substring from throwing on values shorter than eight characters. A
      // value of NO MATCH marks an old file with no partner.
      if (valueString.length() >= 8 && valueString.substring(0, 8).equals("NO MATCH")) {
        // keep the list sorted: insert before the first greater entry
        int i = 0;
        // Each entry is inserted before the first existing entry that isGE ranks above it. Equal
        // entries therefore land after earlier ones.
        for (i = 0; i < _deletedFiles.size(); i++) {
          if (!isGE(keyString, _deletedFiles.elementAt(i).toString())) {
            break;
          }
        }
        _deletedFiles.insertElementAt(keyString, i);
      } else if (keyString.length() >= 8 && keyString.substring(0, 8).equals("NO MATCH")) {
        int i = 0;
        for (i = 0; i < _addedFiles.size(); i++) {
          if (!isGE(valueString, _addedFiles.elementAt(i).toString())) {
            break;
          }
        }
        _addedFiles.insertElementAt(valueString, i);
      } else {
        int i = 0;
        // The insertion point is found by comparing the new path with the stored combined "old
        // ||new" strings.
        for (i = 0; i < _matchingFiles.size(); i++) {
          if (!isGE(valueString, _matchingFiles.elementAt(i).toString())) {
            break;
          }
        }

        String files = keyString + "||" + valueString;
        _matchingFiles.insertElementAt(files, i);

        File oldFile = new File(keyString.trim());
        File newFile = new File(valueString);

        // The diff text is inserted at the same index i as the pair, which keeps _differences
        // aligned with _matchingFiles.
        if (oldFile.isFile() && newFile.isFile()) {
          Diff diff = new Diff();
          String diffString = diff.doDiff(keyString.trim(), valueString);
          _differences.insertElementAt(diffString, i);
        } else {
          _differences.insertElementAt(EMPTY_STRING, i);
        }
      }
    }
  }

  // ----------------------------------------------------------------------------

  public Vector getDeletedFiles() {
    return _deletedFiles;
  }

  public Vector getAddedFiles() {
    return _addedFiles;
  }

  public Vector getMatchingFiles() {
    return _matchingFiles;
  }

  public Vector getDifferences() {
    return _differences;
  }

  // ----------------------------------------------------------------------------

  private void getMappedFiles(Hashtable a_mappedFiles, String a_oldDir, String a_newDir, boolean a_direction) throws Exception {
    // a_direction selects which tree is walked (base) and which is probed for counterparts (comp).
    // true walks the old tree; false walks the new one.
    File baseDir = a_direction ? new File(a_oldDir) : new File(a_newDir);
    File compDir = a_direction ? new File(a_newDir) : new File(a_oldDir);

    baseDir = new File(baseDir.getAbsolutePath());
    compDir = new File(compDir.getAbsolutePath());
    if (!baseDir.isDirectory()) {
      // Thrown when the base path is not a directory. Recursive calls only pass existing
      // subdirectories as the base.
      throw new Exception();
    }

    // File.list returns names without their path, so each name is joined back onto baseDir.
    String[] files = baseDir.list();

    for (int i = 0; i < files.length; i++) {
      File file = new File(baseDir + File.separator + files[i]);
      if (file.isDirectory()) {
        // Recursively find each file/directory in a subdirectory
        String newPath = file.getAbsolutePath();
        // The counterpart path is built by replacing the baseDir prefix with compDir. For example,
        // with base C:\old and comp C:\new, C:\old\x becomes C:\new\x.
        newPath = newPath.substring(baseDir.toString().length(), newPath.length());
        newPath = compDir + newPath;
        // The arguments are passed back in old-then-new order, so the recursive call derives the
        // same base and comp roles. A subfolder missing on the comp side yields no-match entries
        // for all its files.
        if (a_direction) {
          getMappedFiles(a_mappedFiles, file.getAbsolutePath(), newPath, true);
        } else {
          getMappedFiles(a_mappedFiles, newPath, file.getAbsolutePath(), false);
        }
      }
      if (file.isFile()) {
        // Create the new path to look for
        String newPath = file.getAbsolutePath();
        newPath = newPath.substring(baseDir.toString().length(), newPath.length());
        newPath = compDir + newPath;

        // Check if the new path actually references a file
        File newFile = new File(newPath);
        // A counterpart that is absent, or that is not a regular file, makes this file unmatched.
        if (!newFile.isFile()) {
          // File is not present in the new directory
          if (a_direction) {
            // The old-tree pass records an unmatched file under its own path with the value NO
            // MATCH.
            if (!a_mappedFiles.containsKey(file.getAbsolutePath())) {
              // It is not present in the map
              a_mappedFiles.put(file.getAbsolutePath(), "NO MATCH");
            }
          } else {
            // The new-tree pass records an unmatched file with the "_NO MATCH" value, so
            // listmappedfiles can later move it to the added side.
            if (!a_mappedFiles.containsKey(file.getAbsolutePath())) {
              a_mappedFiles.put(file.getAbsolutePath(), NO_MATCH);
            }
          }
        } else {
          // File is present in the new directory
          if (a_direction) {
            // The old-tree pass maps the old path to its new counterpart.
            if (!a_mappedFiles.containsKey(file.getAbsolutePath())) {
              // It is not present in the map
              a_mappedFiles.put(file.getAbsolutePath(), newPath);
            }
          } else {
            // Hashtable.contains tests values, not keys. A new file already recorded as a partner
            // in the first pass is skipped; otherwise the pair is stored keyed by the old path.
            if (!a_mappedFiles.contains(file.getAbsolutePath())) {
              a_mappedFiles.put(newPath, file.getAbsolutePath());
            }
          }
        }
      }
    }
  }

  // ----------------------------------------------------------------------------

  private static boolean isGE(String a_string1, String a_string2) {
    // Compares character by character up to the shorter length, so the first differing character
    // decides. When one string is a prefix of the other, the longer or equal one counts as
    // greater-or-equal. For example, "abc" vs "abd" gives false, and "ab" vs "ab" gives true.
    int compareLength = a_string1.length() >= a_string2.length() ? a_string2.length() : a_string1.length();
    for (int i = 0; i < compareLength; i++) {
      if (a_string1.charAt(i) > a_string2.charAt(i)) {
        return true;
      } else if (a_string1.charAt(i) < a_string2.charAt(i)) {
        return false;
      }
    }
    return a_string1.length() >= a_string2.length();
  }

  // ----------------------------------------------------------------------------

  public void listmappedfiles(Hashtable a_mappedFiles, String a_oldDir, String a_newDir) throws Exception {

    String res = EMPTY_STRING;
    String temp = EMPTY_STRING;
    Enumeration e = a_mappedFiles.keys();
    while (e.hasMoreElements()) {
      // Get a pair of matched files
      Object key = e.nextElement();
      Object value = a_mappedFiles.get(key);

      String keyString = key.toString();
      String valueString = value.toString();

      // New-only files are swapped so the marker, without its underscore, becomes the key. The
      // line then reads "NO MATCH || newpath", while old-only files read "oldpath || NO MATCH".
      if (NO_MATCH.equals(valueString)) {
        temp = keyString;
        keyString = valueString.substring(1, valueString.length());
        valueString = temp;
      }

      res += keyString + " || ";
      res += valueString + NEWLINE;
    }

    // The scratch file is overwritten on each call. doDiff reads it right after this returns.
    FileOutputStream outstream = new FileOutputStream(FILENAME);
    OutputStreamWriter outwriter = new OutputStreamWriter(outstream);
    BufferedWriter i_out = new BufferedWriter(outwriter);

    i_out.write(res);
    i_out.close();
  }

}
