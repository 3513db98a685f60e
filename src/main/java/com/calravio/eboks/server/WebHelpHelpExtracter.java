/*
 * Builds a reduced help tree by mirroring the directory tree under "webtop/" into the matching
 * "webhelp" path, copying images directories byte for byte and rewriting only XML files whose base
 * name is in the keep list. Each kept XML file is parsed with SAX using this object as handler,
 * which writes the elements back out while dropping Link elements to unlisted topics and any Entry
 * that holds no kept Link. m_writer and the pending-entry state belong to the object, so one file
 * is handled at a time. Afterwards FileUtil's base path is set to the output tree and rebuildIndex
 * is called for nine language codes.
 */
package com.calravio.eboks.server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import com.calravio.webtop.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class WebHelpHelpExtracter extends DefaultHandler
{
  /**
   * Base file names, without extension, of topics to keep; only the keys are used.
   */
  private Hashtable m_keep = new Hashtable();
  private BufferedWriter m_writer;
  /**
   * Set when a Link start tag was dropped, so its matching end tag is dropped too.
   */
  private boolean m_noLinkEndTag = false;
  /**
   * Start tag of the current Entry, held back until a kept Link appears inside it; null when none
   * is pending.
   */
  private String m_tempEntry;

  public WebHelpHelpExtracter()
  {
  }

  public void generateWebHelpContent(String a_helpContentDirectory)
  {
    // Filled on each call; repeated calls put the same keys again with no effect.
    m_keep.put("webtop","");
    m_keep.put("introduction","");
    m_keep.put("view_menu","");
    m_keep.put("options_menu","");
    m_keep.put("shortcutBar","");
    m_keep.put("work_area","");
    m_keep.put("navigation_area","");
    m_keep.put("titleBar","");
    m_keep.put("ibwh","");
    m_keep.put("search_ibwh","");
    m_keep.put("glossary","");
    
    // backend specific toc files
    m_keep.put("backendTOC","");   
    
    File file = new File(a_helpContentDirectory + "webtop/");

    handle(file);
    FileUtil.setEBoksBasePath(a_helpContentDirectory.replaceAll("/webtop/","/webhelp/"));
    // Runs only after handle has written the whole tree.
    FileUtil.rebuildIndex("webtop","4.1","en");
      FileUtil.rebuildIndex("webtop","4.1","ja");
      FileUtil.rebuildIndex("webtop","4.1","de");
      FileUtil.rebuildIndex("webtop","4.1","nl");
      FileUtil.rebuildIndex("webtop","4.1","es");
      FileUtil.rebuildIndex("webtop","4.1","fr");
      FileUtil.rebuildIndex("webtop","4.1","it");
      FileUtil.rebuildIndex("webtop","4.1","pt-br");
      FileUtil.rebuildIndex("webtop","4.1","zh-cn");
    
  }

  private void handle(File a_file)
  {
    // Backslashes become slashes so the "/webtop/help" replacements also match Windows paths.
    String file = a_file.getAbsolutePath().replace('\\','/');

    if(a_file.isDirectory())
    {
      String toDir = file.replaceAll("/webtop/help","/webhelp/help");
      File to = new File(toDir);

      // Creates the mirror directory, including parents, before any file is written into it.
      to.mkdirs();

      /**
       * Copy all files of an images directory.
       */
      if(to.getAbsolutePath().endsWith("images"))
      {
          // The loop does not recurse; an entry that cannot be opened as a file has its exception
          // printed and is skipped.
          File [] files = a_file.listFiles();

          int i = 0;

          while(i < files.length)
          {
              try
              {
                  File img = files[i];
                  String imgFile = img.getAbsolutePath().replace('\\','/');
                  File copy = new File(imgFile.replaceAll("/webtop/help","/webhelp/help"));

                  FileOutputStream fos = new FileOutputStream(copy);
                  FileInputStream fis = new FileInputStream(img);

                  // Copies in 512-byte chunks until read reports end of file.
                  byte [] buffer = new byte[512];

                  int bytesRead = fis.read(buffer);

                  while(bytesRead > 0)
                  {
                      fos.write(buffer, 0, bytesRead);
                      bytesRead = fis.read(buffer);
                  }

                  fos.flush();
                  fos.close();
                  fis.close();
              }
              catch(Exception e)
              {
                  e.printStackTrace();
              }

              i++;
          }
      }
      else
      {
          File [] files = a_file.listFiles();

          int i = 0;

          while(i < files.length)
          {
              // Recursion visits every file and subdirectory; files that are not XML and not in an
              // images directory are not copied.
              handle(files[i]);

              i++;
          }
      }
    }
    else
    {
        try
        {
            // endsWith(".xml") is checked first, so keep(File) always sees a name of at least four
            // characters.
            if(file.endsWith(".xml") && keep(a_file))
            {
              XMLReader saxParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
              // The callbacks below write into m_writer, which is replaced for each file.
              saxParser.setContentHandler(this);

              File from = a_file;
              String toFile = file.replaceAll("/webtop/help","/webhelp/help");

              FileOutputStream fos = new FileOutputStream(toFile);
              OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
              m_writer = new BufferedWriter(osw);

              // Written by hand because SAX content callbacks do not report the XML declaration;
              // UTF-8 matches the writer's encoding.
              write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");

              // With namespace processing off, element names reach startElement in the
              // qualified-name argument exactly as written, prefix included.
              saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
              saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);

              saxParser.parse(from.getAbsolutePath());

              m_writer.flush();
              m_writer.close();
              osw.close();
              fos.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
  }

  /**
   * Strips the directory and the four-character extension: ".../glossary.xml" gives "glossary".
   */
  private boolean keep(File a_file)
  {
    String fileName = a_file.getAbsolutePath();

    fileName = fileName.substring(fileName.lastIndexOf(File.separator)+1);
    fileName = fileName.substring(0,fileName.length()-4);
    return m_keep.containsKey(fileName);
  }

  /**
   * Takes the last path segment of a link and cuts any '#' anchor: "topics/glossary#terms" gives
   * "glossary". A segment that keeps an extension is looked up with it.
   */
  private boolean keep(String a_link)
  {
    a_link = a_link.substring(a_link.lastIndexOf('/')+1);
    int index = a_link.indexOf('#');

    if(index != -1)
    {
      a_link = a_link.substring(0,index);
    }
    return m_keep.containsKey(a_link);

  }

  private void write(String a_text) throws IOException
  {
      m_writer.write(a_text);
  }

  private String getAttributesString(Attributes a_attributes)
  {
    StringBuffer attributeText = new StringBuffer();

    for(int i = 0; i < a_attributes.getLength(); i++)
    {
      String name = a_attributes.getQName(i);
      String value = StringUtil.normalize(a_attributes.getValue(i));

      // Attribute values are written back with markup characters escaped.
      attributeText.append(" "+name+"=\""+value+"\"");
    }

    return attributeText.toString();
  }

  /**
   * An Entry start tag is held back instead of written. A Link whose target is not kept is dropped
   * and flagged; a kept Link first flushes any held Entry tag, so an Entry appears only if it
   * contains a kept Link. All other elements, including those inside a dropped Link, are written
   * as found.
   */
  public void startElement (String not_used_1, String not_used_2, String name, Attributes attributes) throws SAXException
  {
    try
    {
      if(name.equals("Entry"))
      {
        m_tempEntry = "<" + name + getAttributesString(attributes) + ">";

        return;
      }
      else if(name.equals("Link"))
      {
        String href = attributes.getValue("href");

        if(!keep(href))
        {
          m_noLinkEndTag = true;
          return;
        }
        else if(m_tempEntry != null)
        {
          write(m_tempEntry);
          m_tempEntry = null;
        }
      }

      write("<" + name + getAttributesString(attributes) + ">");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void endElement (String not_used_1, String not_used_2, String name) throws SAXException
  {
    try
    {
      // An Entry whose start tag is still held had no kept Link, so it is discarded without an end
      // tag.
      if(name.equals("Entry"))
      {
        if(m_tempEntry != null)
        {
          m_tempEntry = null;

          return;
        }
      }
      else if(name.equals("Link"))
      {
        if(m_noLinkEndTag)
        {
          m_noLinkEndTag = false;

          return;
        }
      }

      write("</" + name + ">");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void characters (char[] chars, int start, int length)
  {
    try
    {
      // Text is dropped while an Entry start tag is held back.
      if(m_tempEntry != null)
      {
        return;
      }

      String text = new String(chars,start,length);

      // Only a chunk of exactly one character is escaped; longer chunks are written unchanged.
      if(text.length() == 1)
      {
        char c = text.charAt(0);

        switch(c)
        {
          case '&':
            text = "&amp;";
            break;
          case '<':
            text = "&lt;";
            break;
          case '>':
            text = "&gt;";
            break;
          case '\"':
            text = "&quot;";
            break;
          case '\'':
            text = "&apos;";
            break;
        }
      }
      
      // Replaces the product title with the Web Help title
      if(text.equals("SSA" + (char)174 + " WebTop 4.1"))
          text="SSA" + (char)174 + " Web Help 4.1"; 

      
      write(text);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Runs the extraction on a fixed input directory, with logging to standard output around it.
   */
  public static void main (String args[])
  {
    LogUtil.startLogging(System.out);

    WebHelpHelpExtracter extracter = new WebHelpHelpExtracter();
    extracter.generateWebHelpContent("c:/development/config/webtop/help/");

    LogUtil.endLogging();
  }
}
