package com.calravio.eboks.servlet;

import com.calravio.eboks.server.DataSourceContainer;
import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.IndexAndSearchDataSource;
import com.calravio.eboks.server.IndexAndSearchDataSourceCreator;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.eboks.util.SortUtil;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.search.Query;

/**
 * Servlet that retrieves results of sorting index word and searching keywords.
 */
public class IndexAndSearchServlet extends EBoksServlet
{


/**
 * Shared by every instance of this servlet; created once by staticInit and used by all three
 * request kinds.
 */
static private DataSourceContainer m_container   = null;

static private boolean            m_initialized = false;


/**
 * Initialize.
 */
public void init(ServletConfig config) throws ServletException
{

   super.init(config);

   // print is static and also calls staticInit, so initialization cannot rely on init alone.
   staticInit();

}


/**
 * Create DataSourceContainer if it does not exist yet.
 */
static synchronized private void staticInit()
{

   // The method is synchronized, so concurrent first calls still create only one container.
   if (!m_initialized) {
      m_container = DataSourceContainer.create(
         new IndexAndSearchDataSourceCreator());
      m_initialized = true;
   }

}


/**
 * Handle get and post request from client.
 */
public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException
{

   // This also initializes the container when a request arrives before init has run.
   staticInit();

   String method = req.getParameter("method");
   if (method == null) {
      throw new EBoksException("eboks.error.fatal",
                               "No method argument given");
   }

   // Every method receives the language code because data sources are looked up per backend,
   // version and language.
   String languageCode = getLanguageCode(req);
   // Method names are matched case-insensitively, so "getIndexList" and "GETINDEXLIST" both
   // dispatch.
   if (method.toLowerCase().equals("getindexlist")) {
      getIndexList(req, res, languageCode);
   } else if (method.toLowerCase().equals("getsearchlist")) {
      getSearchList(req, res, languageCode);
   } else if (method.toLowerCase().equals("getbackendlist")) {
      getBackendList(req, res, languageCode);
   } else {
      throw new EBoksException("eboks.error.fatal",
                               "Unknown method: " + method);
   }

}


/**
 * Retrieve all words that are sorted for current list with given index.
 * 
 * The results are returned in a String with delimiter '|' as an argument to
 * the result.
 */
public void getIndexList(HttpServletRequest req, HttpServletResponse res, String languageCode) throws IOException
{

   String indexCode = req.getParameter("indexCode");
   if (indexCode == null) {
      throw new EBoksException("eboks.error.fatal",
                               "No indexCode given in call to servlet.");
   }

   String content = req.getParameter("content");
   if (content == null) {
      throw new EBoksException("eboks.error.fatal",
                               "No content given in call to servlet.");
   }

   // When no name is given, the index is taken from the "body" field, as in getSearchList.
   String name = req.getParameter("name");
   if (name == null) {
      name = "body";
   }

   StringBuffer buffer = new StringBuffer();
   getIndexList(buffer, languageCode, indexCode, content, name);
   String indexList = buffer.toString();
   if (indexList.length() > 0) {
      // The buffer always ends with one '|', so "a|b|" becomes "a|b"; an empty buffer stays empty.
      indexList = indexList.substring(0, buffer.length()-1); // strip last |
   }

   WebTopResponse webtopRes = new WebTopResponse();
   webtopRes.setArg("indexList", indexList);
   webtopRes.send(res);

}


/**
 * Retrieves list of index words and writes it to buffer.
 */
static private void getIndexList(
   StringBuffer buffer,
   String languageCode,
   String indexCode,
   String content,
   String name)
{

   // collect all results in a Vector
   Vector results = new Vector();
   // content is a comma-separated list of packages, each carrying a backend and a version.
   Vector contents = StringUtil.split(content,',');
   Enumeration enumr = contents.elements();
   while (enumr.hasMoreElements()) {
      String package_ = (String)enumr.nextElement();
      String backend = GeneralUtil.getIncludedBackend(package_);
      String version = GeneralUtil.getIncludedVersion(package_);
      IndexAndSearchDataSource source =
         (IndexAndSearchDataSource)m_container.getDataSource(
            backend,
            version,
            languageCode);
      // Packages without a data source for this language are skipped silently.
      if (source != null) {
         Enumeration result =
            source.getIndexList(
               indexCode,
               name,
               200/contents.size()); // maximum number over all packages is 200
         while (result.hasMoreElements()) {
            results.add(result.nextElement());
         }
      }
   }

   // sort the list and add at most 100 values to buffer
   addValues(
      buffer,
      SortUtil.sort(LanguageToLCConverter.getLocale(languageCode), results, true).elements(),
      "|"); // use | as delimiter for index words

}


/**
 * Retrieve all links that are sorted for current list with given keywords.
 * 
 * The results are returned in a String without delimiter as an argument to
 * the result.
 */
public void getSearchList(HttpServletRequest req, HttpServletResponse res, String languageCode) throws IOException
{

   String searchCode = req.getParameter("searchCode");
   String fullText = req.getParameter("fullText");
   String content = req.getParameter("content");
   String type = req.getParameter("type");
   String name = req.getParameter("name");
   if (name == null) {
      name = "body";
   }
   // An absent fullText means full-text search; any other value than "yes" or "true" (any case)
   // turns it off.
   boolean isFullText = true;
   if (fullText != null) {
      isFullText = fullText.toLowerCase().equals("yes")
         || fullText.toLowerCase().equals("true");
   }

   if (searchCode == null) {
      throw new EBoksException("eboks.error.fatal",
                               "No searchCode given in call to servlet.");
   }

   if (content == null) {
      throw new EBoksException("eboks.error.fatal",
                               "No content given in call to servlet.");
   }

   StringBuffer buffer = new StringBuffer();
   // One query is built and run against every package, and its string form is also returned as
   // "query".
   Query query = IndexAndSearchDataSource.getQuery(
      languageCode, searchCode, isFullText, type, name);
   getSearchList(
      buffer,
      languageCode,
      query,
      isFullText,
      content);

   WebTopResponse webtopRes = new WebTopResponse();
   // Search results are concatenated without a delimiter, so the list is not trimmed like the
   // index list.
   webtopRes.setArg("searchList", buffer.toString());
   webtopRes.setArg("query", query.toString());
   webtopRes.send(res);

}


/**
 * Retrieves list of links with given keywords and writes the result in buffer.
 */
static private void getSearchList(
   StringBuffer buffer,
   String languageCode,
   Query query, 
   boolean isFullText,
   String content)
{

   // collect all results in a Vector
   Vector results = new Vector();
   Vector contents = StringUtil.split(content,',');
   Enumeration enumr = contents.elements();
   while (enumr.hasMoreElements()) {
      String package_ = (String)enumr.nextElement();
      String backend = GeneralUtil.getIncludedBackend(package_);
      String version = GeneralUtil.getIncludedVersion(package_);
      IndexAndSearchDataSource source =
         (IndexAndSearchDataSource)m_container.getDataSource(
            backend,
            version,
            languageCode);
      if (source != null) {
         Enumeration result =
            source.getSearchList(
               query,
               isFullText,
               200/contents.size()); // maximum number over all packages is 200
         while (result.hasMoreElements()) {
            results.add(result.nextElement());
         }
      }
   }

   // sort the results and add at most 100 values to buffer
   addValues(
      buffer, 
      IndexAndSearchDataSource.sortResults(results).elements(),
      ""); // do not use a delimiter

}


/**
 * Retrieve all backends that are available in the helpfile directory.
 * 
 * The results are returned in a String with delimiter '|' as an argument to
 * the result.
 */
public void getBackendList(HttpServletRequest req, HttpServletResponse res, String languageCode) throws IOException
{

   StringBuffer buffer = new StringBuffer();
   getBackendList(buffer, languageCode);
   String backendList = buffer.toString();
   if (backendList.length() > 0) {
      // Same trimming as the index list: "x|y|" becomes "x|y".
      backendList = backendList.substring(0, buffer.length()-1); // strip last |
   }

   WebTopResponse webtopRes = new WebTopResponse();
   webtopRes.setArg("backendList", backendList);
   webtopRes.send(res);

}


/**
 * Collects all directories in helpfile directory matching language code and
 * appends to buffer.
 */
static private void getBackendList(StringBuffer buffer, String languageCode)
{

   String[] lcDirs = FileUtil.getLCDirectories(languageCode);
   for (int i=0; i<lcDirs.length; i++) {
      String dir = lcDirs[i];
      String backend = FileUtil.getBackend(dir);
      String version = FileUtil.getVersion(dir);
      // This gives the package form that print passes as content, so clients can feed these values
      // back as content.
      String package_ = GeneralUtil.includeBackendAndVersion("", backend, version);
      buffer.append(package_ + '|'); // | is delimiter
   }

}


/**
 * Adds the values of Enumeration enumr delimited by delimiter and stops
 * when max number of items are added.
 */
static private void addValues(StringBuffer buffer,
                              Enumeration enumr,
                              String      delimiter )
{

   // The counter starts at -1 so the first item counts as 0; the loop stops before reading item
   // 101, so the first 100 items in sorted order are kept.
   int itemCounter = -1;
   while (enumr.hasMoreElements()) {

      // limit number of total items
      itemCounter++;
      int max = 100;
      if (itemCounter >= max) {
         break;
      }

      Object result = enumr.nextElement();
      Object link = result;
      // A SearchResult contributes only its link; other items, such as index words, are appended
      // through their string form.
      if (result instanceof IndexAndSearchDataSource.SearchResult) {
         link = ((IndexAndSearchDataSource.SearchResult)result).m_link;
      }

      // Every item, including the last, is followed by the delimiter; callers that need it remove
      // the trailing one.
      buffer.append(link + delimiter); 

   }

}


/**
 * Print some test-sorting and test-keyword-search to given PrintWriter.
 */
static public void print(PrintWriter out)
{

   String package_ = "webtop";
   String languageCode = "en";

   // Without help content for webtop in English, the test prints a notice and stops.
   if (FileUtil.getLCDirectories(package_, languageCode).length == 0) {
      out.println("Help content " + package_ + " (" + languageCode + ") is not available.");
      return;
   }

   String banner;

   // Only the first directory's version is tested.
   String version =
      FileUtil.getVersion(FileUtil.getLCDirectories(package_, languageCode)[0]);
   String content = GeneralUtil.includeBackendAndVersion("", package_, version);
   String indexCode = "w"; // fixed code for test
   // print can run before any servlet init, so the container is created here if needed.
   staticInit();

   //********************************
   // get sorted index words starting with indexCode
   banner = "Getting all sorted words starting with: '" + indexCode + "'" +
            " for content: " + content;
   out.println(banner);
   out.println("----------------------------------------------------------------------------------");
   StringBuffer buffer = new StringBuffer();
   getIndexList(buffer, languageCode, indexCode, content, "body" /* search in body */);
   out.println(buffer.toString());
   // This buffer is not trimmed, so even a single word ends with '|'; -1 means no index words were
   // found.
   int index = buffer.toString().indexOf('|');
   if (index == -1) {
      out.println("No index found.");
      return;
   }
   String indexValue = buffer.toString().substring(0, index);


   //********************************
   // get links associated with one of the index words
   String searchCode = indexValue + "*";
   banner = "Getting all links containing keywords: '" + searchCode + "'" +
            " for content: " + content;
   out.println(banner);
   out.println("---------------------------------------------------------------------------------");
   StringBuffer searchBuffer = new StringBuffer();
   getSearchList(
      searchBuffer,
      languageCode,
      IndexAndSearchDataSource.getQuery(languageCode, searchCode, false, "index", "body"),
      false,
      content);
   out.println(searchBuffer.toString());

}
}
