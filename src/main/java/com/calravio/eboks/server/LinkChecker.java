package com.calravio.eboks.server;

import com.calravio.eboks.util.GeneralUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
* This class goes through files in a directory searching for links and images.
* It reports broken links and missing images.
*
**/
public class LinkChecker
{

//--------------------------------------------------------------------------
// Data members

  private static File s_currentFile;
  /**
   * Both counters are static and shared by every call; go resets them before a run, and the final
   * percentage divides broken by total.
   */
  private static int s_linkCount;
  private static int s_brokenLinkCount;

//--------------------------------------------------------------------------
// Public methods

  /**
  * checks all files within the given directory
  *
  **/
  public static void checkDirectory(File a_directory, String a_lc, String a_version)
  {
    String [] files = a_directory.list();
    for(int i = 0; i < files.length; i++)
    {
      // checkPath is used so the child name can be appended directly to the parent path.
      File file = new File(FileUtil.checkPath(a_directory.getAbsolutePath()) + files[i]);
      if(file.isDirectory())
        checkDirectory(file, a_lc, a_version);
      else
        checkFile(file, a_lc, a_version);
    }
  }

  /**
  * checks the given file for broken links
  *
  **/
  public static void checkFile(File a_file, String a_lc, String a_version)
  {
    s_currentFile = a_file;
    // The test is on the suffix "xml" without a dot, lowercased, so any path ending in those
    // letters is scanned.
    if(a_file.getAbsolutePath().toLowerCase().endsWith("xml"))
    {
      try
      {
        BufferedReader fr = new BufferedReader(new FileReader(a_file));
        String line = null;
        int lineCount = 0;
        do
        {
          // Counted before the read, so the first line is reported as line 1.
          lineCount++;
          line = fr.readLine();
          if(line != null)
            checkLine(line, lineCount, a_lc, a_version);
        }
        while(line != null);
        fr.close();
      }
      catch(IOException e)
      {
      }
    }
  }

  /**
  * check if the given anchor is present in the given file
  * the file is parsed line by line
  *
  **/
  public static boolean checkAnchor(File a_file, String a_lc, String a_version, String a_anchor)
  {
    boolean anchorFound = false;
    try
    {
      BufferedReader fr = new BufferedReader(new FileReader(a_file));
      String line = null;
      do
      {
        line = fr.readLine();
        if(line != null)
        {
          if(checkLineForAnchor(line, a_lc, a_version, a_anchor))
          {
            // Setting line to null ends the loop at the first match instead of reading the rest of
            // the file.
            line = null;
            anchorFound = true;
          }
        }
      }
      while(line != null);
      fr.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }

    return anchorFound;
  }

  /**
  * checks the given line for links
  *
  **/
  public static void checkLine(String a_line, int a_lineCount, String a_lc, String a_version)
  {
    Enumeration e = getStartTags(a_line);
    while(e.hasMoreElements())
    {
      try
      {
        // Any exception from one tag is caught below, so a bad tag skips only the remaining checks
        // for that tag.
        String tag = (String)e.nextElement();
        // look for links
        checkLink(getValue(tag, "ID", 
                            new String[] {"<Entry Type=\"Page"}, 
                            null),
                  a_lineCount, a_lc, a_version, a_line);
        // An href counts only when the same tag also holds both "<Link " and role=", so other tags
        // with href are not checked.
        checkLink(getValue(tag, "href", 
                            new String[] {"<Link ", "role=\""}, 
                            null),
                            a_lineCount, a_lc, a_version, a_line);
  
        // look for images
        checkImage(tag, a_lineCount, a_lc, a_version);
      }
      catch(Exception e2)
      {
        // ignore
      }
    }
  }

  /**
  * returns the start tags from the given line
  * all non start tags are ignored
  *
  **/
  public static Enumeration getStartTags(String a_line)
  {
    // get the start tags
    Vector tags = new Vector();
    String remainder = a_line;
    int tagOpen, tagClose;
    for(;;)
    {
      // Only the first '<' and first '>' of the remainder are compared, so each pass consumes one
      // tag or drops text before a stray '<'.
      tagOpen = remainder.indexOf('<');
      tagClose = remainder.indexOf('>');
      
      if((tagOpen == -1) || (tagClose == -1))
        break;
      if(tagClose > tagOpen)
      {
        // A '<' at the very end of a line with an earlier '>' never reaches here; if '<' is last
        // and '>' follows it, charAt(tagOpen+1) is the '>' itself.
        if(remainder.charAt(tagOpen+1) != '/')
        {
          // a start tag
          tags.addElement(remainder.substring(tagOpen, tagClose+1));
        }
        remainder = remainder.substring(tagClose+1, remainder.length());
      }
      else
        remainder = remainder.substring(tagOpen, remainder.length());
    }
    return tags.elements();
  }

  /**
  * checks if the line contains the given anchor
  *
  **/
  public static boolean checkLineForAnchor(String a_line, String a_lc, String a_version, String a_anchor)
  {
    // Matches the exact text ID="anchor" with double quotes and upper-case ID; other quoting or
    // case is not found.
    return (a_line.indexOf("ID=\"" + a_anchor + '\"') != -1);
  }

  /**
  * checks the given link
  *
  **/
  public static void checkLink(String a_link, int a_lineCount, String a_lc, String a_version, String a_line)
  {
    if((a_link != null) && (!a_link.startsWith("http://")))
    {
      String copy = a_link;
      // The .pdf test runs before '#' is split off, so "doc.pdf#x" is treated as an XML link.
      if(a_link.endsWith(".pdf"))
      {
        checkDoc(a_link, a_lineCount, a_lc, a_version, a_line);
        return;
      }

      String anchor = null;
      int index = a_link.indexOf('#');
      if(index != -1)
      {
        anchor = a_link.substring(index+1, a_link.length());
        a_link = a_link.substring(0, index);
        copy = a_link;
      }

      // A version attribute on the same line overrides the current version unless it is empty or
      // default/Default.
      if(!a_version.equals("noversion"))
      {
        String version = getValue(a_line, "version", null, null);
        if((version != null) && (!version.equals("")) && (!version.equals("default")) && (!version.equals("Default")))
        {
          a_version = version;
        }
      }

      File file = null;
      // index 0 means the link is just "#anchor", which refers to the file being checked.
      if(index != 0)
      {
        // Logging is paused so that output from the lookup does not go into the report.
        LogUtil.tempEndLogging();
        try
        {
          file = FileUtil.getXMLFile(a_link, new FileUtil.InOutString(a_version), new FileUtil.InOutString(a_lc));
        }
        catch(EBoksException e)
        {
        }
        LogUtil.tempStartLogging();
        if(file == null)
          brokenLink(a_lineCount, 1, a_link, a_line);
      }
      else
        file = s_currentFile;

      if((file != null) && (anchor != null))
      {
        // The arguments are passed in a shifted order: "noversion" goes to the lc slot, a_lc to
        // the version slot; checkLineForAnchor uses only the line and anchor.
        if(!checkAnchor(file, "noversion", a_lc, anchor))
          brokenLink(a_lineCount, 0, copy + '#' + anchor, a_line);
      }

      // Case is not checked for same-file anchors, since there the link path is empty or refers to
      // s_currentFile.
      if((file != null) && (file != s_currentFile))
        checkCase(copy, a_lineCount, a_lc, a_version, a_line, file);
      
      // Counted only for links that reached a lookup; pdfs are counted in checkDoc and images in
      // checkImage.
      s_linkCount++;
    }
  }

  public static void checkCase(String a_link, int a_lineCount, String a_lc, String a_version, String a_line, File a_file)
  {
    try
    {
      // An empty link gives an indexOf match of 0, so it is skipped to avoid a meaningless result.
      if(!a_link.equals(""))
      {
        String filePath = a_file.getCanonicalPath();
        filePath = filePath.replace(File.separatorChar, '/');
        if(filePath.toLowerCase().endsWith(".xml"))
          filePath = filePath.substring(0, filePath.length() - 4);
        if(a_link.startsWith("/"))
          a_link = a_link.substring(1, a_link.length());
        // Everything before the first '/' is dropped, so "backend/dir/Page" is compared as
        // "/dir/Page" against the canonical path.
        if(a_link.indexOf('/') != -1)
          a_link = a_link.substring(a_link.indexOf('/'), a_link.length());
        // indexOf is case sensitive while the file lookup may not be, so a match found by the file
        // system but not here is reported as wrong case.
        if(filePath.indexOf(a_link) == -1)
          brokenLink(a_lineCount, 3, a_link, filePath);
      }
    }
    catch(IOException e)
    {
    }
  }

  /**
  * checks a document
  *
  **/
  public static void checkDoc(String a_link, int a_lineCount, String a_lc, String a_version, String a_line)
  {
    s_linkCount++;

    // get the backend
    String backend = GeneralUtil.getBackendViaID(a_link);

    // get the href part of the link
    String path = GeneralUtil.getIDWithoutBackend(a_link);
    path = path.replace('/', File.separatorChar);
    // getLCDirectory is expected to end in a separator, since the path is appended without one.
    path = FileUtil.getLCDirectory(backend, a_version, a_lc) + path;

    File doc = new File(path);
    if(doc.exists())
      checkCase(a_link, a_lineCount, a_lc, a_version, a_line, doc);
    else
      brokenLink(a_lineCount, 1, a_link, a_line);
  }

  /**
  * checks the given line for an image
  *
  **/
  public static void checkImage(String a_line, int a_lineCount, String a_lc, String a_version)
  {
    // Prefers an HTML:IMG tag; a plain IMG match is tried second, and the "IMG" test also matches
    // inside "HTML:IMG".
    String a_image = getValue(a_line, "SRC", new String[] { "HTML:IMG" }, null);
    if(a_image == null)
      a_image = getValue(a_line, "SRC", new String[] { "IMG" }, null);
    if(a_image != null)
    {
      s_linkCount++;
      String path = a_image.replace('/', File.separatorChar);

      // Image paths are resolved relative to the directory of the file being checked.
      File image = new File(FileUtil.checkPath(s_currentFile.getParent()) + path);
      if(!image.exists())
        brokenLink(a_lineCount, 2, a_image, a_line);
      else
      {
        String filePath = "";
        try
        {
          // get the canonical name
          filePath = image.getCanonicalPath();
          filePath = filePath.replace(File.separatorChar, '/');

          // cut the leading chars from the image property
          if(a_image.indexOf('/') != -1)
            a_image = a_image.substring(a_image.indexOf('/'), a_image.length());

          // The canonical path carries the on-disk case, so a mismatch here means the SRC differs
          // in case only.
          if(filePath.indexOf(a_image) == -1)
            brokenLink(a_lineCount, 4, a_image, filePath);
        }
        catch(Exception e)
        {
          brokenLink(a_lineCount, 4, a_image, filePath);
        }
      }
    }
  }

//--------------------------------------------------------------------------
// Private methods

  /**
  * logs a broken link
  *
  **/
  private static void brokenLink(int a_lineCount, int a_type, String a_link, String a_line)
  {
    try
    {
      // The broken count also numbers each report entry.
      s_brokenLinkCount++;
      LogUtil.print(s_brokenLinkCount + ". ");
      if(a_type == 0)
        LogUtil.println("broken anchor");
      else if (a_type == 1)
        LogUtil.println("broken link");
      else if (a_type == 2)
        LogUtil.println("missing image");
      else if (a_type == 3)
        LogUtil.println("wrong case in link");
      else if(a_type == 4)
        LogUtil.println("wrong case in image");

      LogUtil.println("On line " + a_lineCount + " in file " + s_currentFile.getAbsolutePath() + "\nwith link " + a_link + '.');
      // For case mismatches a_line holds the resolved canonical path, not the source line.
      if(a_type == 3 || a_type == 4)
        LogUtil.println("In referring to " + a_line);
      LogUtil.println("");
    }
    catch(Exception e)
    {
      // ignore
    }
  }

  /**
  * returns the value of a given property in the given line
  * the return value is everything inside the quotes "" that
  * follow the property string. if the property string can't be found
  * the method returns null.
  *
  **/
  public static String getValue(String a_line, String a_property, String [] a_required, String [] a_requiredNot)
  {
		try
		{
      String copy = a_line;
		  // check if the link path is there
		  int index = a_line.toLowerCase().indexOf(a_property.toLowerCase() + '=');
		  if (index == -1)
        return null;
			
      // check if the required strings are there
      if(a_required != null)
      {
        for(int i = 0; i < a_required.length; i++)
        {
          if(a_line.toLowerCase().indexOf(a_required[i].toLowerCase()) == -1)
            return null;
        }
      }
			
      // check if the not required strings are not there
      if(a_requiredNot != null)
      {
        for(int i = 0; i < a_requiredNot.length; i++)
        {
          if(a_line.toLowerCase().indexOf(a_requiredNot[i].toLowerCase()) != -1)
            return null;
        }
      }
			
		  // format the reference that we found
			
		  // get location of start and end of the ID
		  a_line = a_line.substring(index, a_line.length());
		  // The value is taken between the first two double quotes after the property; single
		  // quotes are not handled and fall to the catch if no quote follows.
		  a_line = a_line.substring(a_line.indexOf("\"") + 1, a_line.length());
		  a_line = a_line.substring(0, a_line.indexOf("\""));
		  return a_line;
		}
		catch (RuntimeException rte)
		{
		  // A missing closing quote throws StringIndexOutOfBoundsException, which is turned into
		  // null.
		  return null;
		}
  }

  /**
  * checks the links starting in the given directory
  * and writes the result to the given output file
  *
  **/
  public static void check(String a_outputFileName, String a_startingRelativeDirectory)
  {
    go(new String [] { a_outputFileName, a_startingRelativeDirectory });
  }
  /**
  * checks the links of all language directories
  * and writes the result to the given output file
  *
  **/
  public static void check(String a_outputFileName)
  {
    check(a_outputFileName, "");
  }

  /**
  * main method for command line processing
  *
  **/
  private static void go(String [] args)
  {
    String outputFile = "links.htm";
    String [] paths = null;

    try{
      // When no starting directory is given, every language directory is checked.
      paths = FileUtil.getLCDirectories();
    }
    catch(Throwable err )
    {
      System.err.println("Webtop not properly installed: " + err.toString());
      return;
    }

    // parse command line parameters
    if((args != null) && (args.length > 0))
    {
      // Only exactly two arguments are accepted; check always passes two.
      if(args.length != 2)
      {
        System.err.println("Usage:   java com.calravio.eboks.server.LinkChecker <output-file> <starting directory>");
        System.err.println("example: java com.calravio.eboks.server.LinkChecker links.txt baanerp/B52a/en/tc/com/");
        return;
      }
    
      outputFile = args[0];
      String path = null;
      // An empty starting directory keeps the full list from getLCDirectories.
      if((args[1] != null) && (!args[1].equals("")))
      {
        path = FileUtil.getHelpDir() + args[1];
        File check = new File(path);
        if(!check.exists())
        {
          System.err.println("Cannot find starting directory: " + check.getAbsolutePath());
          return;
        }
  
        paths = new String [] { path };
      }    
    }
    
    try
    {
      // outputFile is never null here; it defaults to "links.htm".
      if(outputFile != null)
      {
        FileOutputStream fos = new FileOutputStream(outputFile);
        PrintStream ps = new PrintStream(fos);
        LogUtil.startLogging(ps);
      }

      // reset the counters
      s_linkCount = 0;
      s_brokenLinkCount = 0;
      for(int i = 0; i < paths.length; i++)
      {
        File path = new File(paths[i]);
        String lc = null;
        try{
          // getLC and getVersion throw NullPointerException for paths they cannot parse, so
          // defaults are used instead.
          lc = FileUtil.getLC(paths[i]);
        }
        catch(NullPointerException e)
        {
          lc = "en";
        }
        String version = null;
        try
        {
          version = FileUtil.getVersion(paths[i]);
        }
        catch(NullPointerException e)
        {
        }
        if(version == null)
          version = "noversion";
        if(path.isDirectory())
          checkDirectory(path, lc, version);
        else
          checkFile(path, lc, version);
      }
      // With no links counted this is 0/0 in float, which prints NaN rather than throwing.
      String summary = "\n\nPercentage broken links: " + (100f * ((float)s_brokenLinkCount / s_linkCount)) + '%';
      LogUtil.println(summary);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }

    if(outputFile != null)
    {
      LogUtil.endLogging();
    }
  }

  public static synchronized void main(String [] args)
  {
    FileUtil.setEBoksBasePath("c:/Development/config/baanerp/help/");
    go(new String [] { "c://brokenlinks.txt", "baanerp\\76a\\en\\" });
  } 

} // end class LinkChecker
