/*
 * Handles administrative requests for the help system over both GET and POST through one
 * dispatcher. handleDoGetAndPost merges query parameters and request attributes into one table and
 * checks the configured admin password or an administrator session. It then either returns
 * settings or fallback data as a WebTopResponse, or streams a plain-text progress log for one
 * chosen action. Actions that need a file first obtain it through getUploadedFile, which either
 * receives a chunked upload via uploadFile or resolves a name inside the languages directory; the
 * action deletes that file when it is done. Configuration and index changes go through the shared
 * singletons WebtopProperties, FileUtil, StyleSheetStorage and VersionFallbackHelper.
 */
package com.calravio.eboks.servlet;

import com.jspsmart.upload.SmartUpload;
import com.calravio.eboks.server.DataSourceContainer;
import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LinkChecker;
import com.calravio.eboks.server.LogUtil;
import com.calravio.eboks.server.StyleSheetStorage;
import com.calravio.eboks.server.VersionFallbackHelper;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.Unpack;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.StringUtil;
import javax.imageio.ImageIO;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet is used for doing different functions in the admin side of the
 * help.
 * Parameters:
 * Either file: the location on the webserver of the file to extract, or
 * posting: present if the file contents are posted.
 * upload: Is present if the user wants to install a new help or update file.
 * uploadFile: Is present if user wants to upload a file.
 * uploadPlugin: Is present if the user wants to install a new plugin.
 * rebuild: Is present if the user wants to rebuild the entire database.
 * update: Is present if the user wants to update the database.
 * helpdir: Is present if the user wants to change help content directory.
 * basePath: The new path for the help content. If "&lt;webapp&gt;", uses the web application.
 * checklinks: Check for broken links.
 * get.helpcontent.settings: Used to return how the help content directory may be set.
 * get.fallback.scenarios: Used for returning the fallback scenarios to the client.
 * removeFallback: If set, tells the name of the fallback to remove.
 * addFallback: If set, tells the name of the version to add fallback to. It is then necessary to
 * have a "fallbackValue".
 * fallbackValue: The version and optional content of the fallback.
 * changeScenario: The new fallback scenario to use.
 */
public class AdminServlet extends EBoksServlet {
    //--- Fields

    private ServletConfig m_config;



    //--- Initialization

    public void init(ServletConfig config) throws ServletException {
        // The base servlet is initialised first; the config is kept because uploadFile hands it to
        // SmartUpload.initialize on every upload.
        super.init(config);
        m_config = config;
    }



    //--- doGet and doPost implementation

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // GET and POST share one handler, so every parameter works with either method.
        handleDoGetAndPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleDoGetAndPost(request, response);
    }

    /**
     * Every request passes the authentication check first. Exactly one branch then answers it:
     * settings, fallback data, or a streamed log for a single action.
     */
    public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
        String error = null;
        // Request attributes are copied over the parsed query values, so an attribute replaces a
        // query parameter of the same name.
        Hashtable nameValues = WebtopServletRequest.getNameValues(request.getQueryString(), true);
        for(Enumeration e = request.getAttributeNames(); e.hasMoreElements();) {
            String attributeName = (String) e.nextElement();
            nameValues.put(attributeName, request.getAttribute(attributeName));
        }

        // authenticate.  if no admin password is configured, no authentication takes place.
        String adminpassword  = WebtopProperties.getInstance().getAdminPassword();
        String password = (String)nameValues.get("adminpassword");
        // With an admin password configured, a request passes only if it supplies the matching
        // adminpassword, or supplies none and has an existing session whose isAdministrator
        // attribute equals "true" ignoring case. A wrong password is rejected even when such a
        // session exists.
        if (adminpassword != null){
            // requester must supply adminpassword OR have an adminsession with the help server.
            if ( (password == null) || !password.equals(adminpassword)) {
                // check for admin session
                HttpSession httpSession = request.getSession(false);
                String hasAdminSession = null;
                if (password == null && httpSession != null)
                    hasAdminSession = (String)httpSession.getAttribute("isAdministrator");
                if ((hasAdminSession == null) || !hasAdminSession.equalsIgnoreCase("true")){
                    // Rejection is an unchecked exception, so nothing is written to the response
                    // here and the container decides what the client sees.
                    throw new RuntimeException(
                        "Sorry, you are not authenticated as an Administrator");
		}
            }
	}

        if (nameValues.contains("get.helpcontent.settings")) {
            response.setContentType("text/plain");
            WebTopResponse webTopResponse = new WebTopResponse();
            if (error != null)
                webTopResponse.setArg("error", error);
            else {
                // Starts empty so the loop below adds nothing when the directory lookup fails; in
                // that case the error arg is set, but basepath and helpdirs are still sent.
                String[] LCPaths= new String[0];
                try {
                    LCPaths = FileUtil.getLCDirectories();
                } catch (EBoksException eboksEx) {
                    webTopResponse.setArg("error", "There is a problem in your help content directory settings: " + eboksEx.getLoggingInfo());
                }
                
                
                // Each LC path adds a comma and backend, version and lc joined by the platform
                // separator. With one path on a slash system this gives "<all>,b/v/l/".
                String helpdirs = "<all>";
                for(int i = 0; i < LCPaths.length; ++i) {
                    helpdirs += "," + FileUtil.getBackend(LCPaths[i]) + File.separator +  FileUtil.getVersion(LCPaths[i]) + File.separator +
                        FileUtil.getLC(LCPaths[i]) + File.separator;
                }
                webTopResponse.setArg("basepath", WebtopProperties.getInstance().getProperty("General", "eboks.basepath"));
                webTopResponse.setArg("helpdirs", helpdirs);
            }
            webTopResponse.send(response);
        } else if (nameValues.contains("get.fallback.scenarios")) {
            // Pending fallback edits are applied before the refresh and the listing, so the
            // response already reflects any add, remove or scenario change.
            changeFallBacks(nameValues);
            response.setContentType("text/plain");
            VersionFallbackHelper.refresh();
            WebTopResponse webTopResponse = new WebTopResponse();
            String fromversions = "";
            String toversions = "";

            // Every key in the Fallbacks section except the scenario key becomes one pair. The two
            // strings stay aligned by position and each entry ends with a comma, so a→b and c→d
            // give "a,c," and "b,d,".
            for(Iterator it = WebtopProperties.getInstance().getPropertyNames("Fallbacks").iterator(); it.hasNext(); ) {
                String fromversion = ((String)it.next()).trim();
                if (fromversion.equalsIgnoreCase("eboks.fallbackorder"))
                    continue; // is handled elsewhere
                String toversion = WebtopProperties.getInstance().getProperty("Fallbacks", fromversion);

                fromversions += fromversion + ",";
                toversions += toversion + ",";
            }
            // Wrapped in CDATA so characters such as < and > in names and defaults pass through as
            // text.
            webTopResponse.setArg("fromversions", "<![CDATA[" + fromversions + "]]>");
            webTopResponse.setArg("toversions", "<![CDATA[" + toversions + "]]>");
            webTopResponse.setArg("add_fromversiondefault", "<![CDATA[<content>.<version-from>]]>");
            webTopResponse.setArg("add_toversiondefault", "<![CDATA[<version-to>]]>");

            webTopResponse.setArg("scenario_options", "<![CDATA[language,version,language.version,version.language,none]]>");
            webTopResponse.setArg("selected_scenario", VersionFallbackHelper.getFallbackScenarioAsString());

            webTopResponse.send(response);
        } else {
            response.setContentType("text/plain");

            // Set to expire far in the past.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");
            // An Expires value of 0 is the epoch, which marks the log output as already stale.
            response.setDateHeader("Expires", 0);


            OutputStream os = response.getOutputStream();
            // Autoflush and UTF8 make each progress line reach the client as it is printed.
            // LogUtil.startLogging directs LogUtil output into the same stream until endLogging.
            PrintStream out = new PrintStream(os, true, "UTF8");
            LogUtil.startLogging(out);

            try {
                String virtualDir = getVirtualDirectory(request);
                PrintWriter writer = new PrintWriter(os);
                if (error != null) {
                    error(out, error);
                    LogUtil.endLogging();
                    return;
                }

                // The directory check is skipped for helpdir requests, because changing the
                // directory is how a broken setting gets repaired.
                if (!nameValues.containsKey("helpdir")){
                    try{
                        FileUtil.getLCDirectories();
                    } catch(EBoksException eboksEx) {
                        header(out, "Help content directory problem");
                        out.println("There is a problem in your help content directory settings: " + eboksEx.getLoggingInfo());
                        out.println("Please fix the help content directory.");
                        footer(out);
                        LogUtil.endLogging();
                        return;
                    }
                }

                // Only the first key found in this order runs, so a request carrying both upload
                // and rebuild only installs.
                if (nameValues.containsKey("upload"))
                    installHelpContent(nameValues, out, request, response);
                else if (nameValues.containsKey("uploadFile"))
                    getUploadedFile(nameValues, out, request, response);
                else if (nameValues.containsKey("uploadPlugin"))
                    installPlugin(nameValues, out, request, response);
                else if (nameValues.containsKey("company.logo") || nameValues.containsKey("erp.home.background"))
                        changeCompanyLogo(request, response, out, nameValues, virtualDir);
                else if (nameValues.containsKey("update"))
                    updateOrRebuildIndex(nameValues, false, out);
                else if (nameValues.containsKey("rebuild"))
                    updateOrRebuildIndex(nameValues, true, out);
                else if (nameValues.containsKey("helpdir"))
                    changeHelpDir(out, nameValues);
                else if (nameValues.containsKey("checklinks"))
                    checkLinks(os, out, nameValues);
                else if (nameValues.containsKey("uploadLanguage"))
                    uploadLanguage(request, response, out, nameValues);

            } catch (EBoksException e) {
                // The footer closes any section the failed action left open before the error text
                // and stack trace are printed.
                footer(out);
                error(out, e.getLoggingInfo());
                header(out, "stack trace");
                e.printStackTrace(out);
                footer(out);
            } catch (Throwable t) {
                footer(out);
                error(out, t.getMessage());
                header(out, "stack trace");
                t.printStackTrace(out);
                footer(out);
            }

            // Logging is ended before the stream is closed, so LogUtil stops writing to it first.
            LogUtil.endLogging();
            os.close();
        }
    }

    /**
     * Installs a language archive: server resources go under WEB-INF/classes, client resources
     * under applets. The language name taken from a client entry is registered with the lc
     * parameter if the converter does not know it yet.
     */
    private void uploadLanguage(HttpServletRequest request, HttpServletResponse response, PrintStream out, Hashtable nameValues) {
        File file = getUploadedFile(nameValues, out, request, response);
        if (file == null) return;
        String lc = (String)nameValues.get("lc");
        boolean ok = true;
        header(out, "Installing another language");
        try {

            // The directory is copied into a local because the anonymous path provider below reads
            // it.
            String webtopHtmlDir = EBoksServlet.WEBTOP_HTML_DIR;
            String webtopLangaugeDir = EBoksServlet.WEBTOP_LANGUAGES_DIR;

            // A one-element array lets the anonymous provider pass the language name back out,
            // since a local it captures cannot be reassigned.
            final String[] language = new String[]{""};
            Unpack.deflate(null, file, null, new Unpack.IPathProvider() {
                public String getPath(String entry) {
                    // For entry "abc-de.properties" the backend is "abc"; with no "server" in the
                    // name the language becomes "de" and the file goes to the client folder of
                    // abc. Entries without a dash get an empty path.
                    if (entry.indexOf("-") != -1) {
                        String backend = entry.substring(0, entry.indexOf("-"));
                        if (entry.indexOf("server") != -1)
                            return webtopHtmlDir + "WEB-INF/classes/com/calravio/" + backend + "/server/language/" + entry;
                        else {
                            language[0] = entry.substring(entry.indexOf("-") + 1, entry.indexOf("."));
                            return webtopHtmlDir + "applets/com/calravio/" + backend + "/client/language/" + entry;
                        }
                    }
                    return "";
                }
            }, out);
            // The lookup ignores the default language, so only a name without its own mapping is
            // added. If no client entry was seen, the empty string is looked up.
            if (LanguageToLCConverter.getLCIgnoringDefault(language[0]) == null)
                WebtopProperties.getInstance().addLanguage(language[0], lc);

            // The converter's list is refreshed so the new language is available without a
            // restart.
            LanguageToLCConverter.refreshAvailableLanguages();
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace(out);
        }
        if (ok){
            out.println();
            out.println("Installation OK");
        }
        footer(out);
        out.flush();
        // The uploaded archive is deleted whether or not the installation succeeded.
        file.delete();
    }

    private void checkLinks(OutputStream os, PrintStream out, Hashtable nameValues) {
        String startDir = (String)nameValues.get("startdir");
        // "<all>" is turned into an empty start directory before it is passed to LinkChecker.
        if (startDir.equals("<all>"))
            startDir = "";

        LinkChecker.check(null, startDir);
        footer(out);
    }

    /**
     * The three edits are independent and may come in one request. Removal runs before addition,
     * so removing and re-adding the same version keeps the new value.
     */
    private void changeFallBacks(Hashtable nameValues) {
        if (nameValues.containsKey("removeFallback")) {
            String fromVersion = (String)nameValues.get("removeFallback");
            WebtopProperties.getInstance().deleteProperty("Fallbacks", fromVersion);
        }
        if (nameValues.containsKey("addFallback")) {
            String fromVersion = (String)nameValues.get("addFallback");
            String toVersion = (String)nameValues.get("fallbackValue");
            WebtopProperties.getInstance().changeProperty("Fallbacks", fromVersion, toVersion);
        }
        if (nameValues.containsKey("changeScenario")) {
            String scenario = (String)nameValues.get("changeScenario");
            WebtopProperties.getInstance().changeProperty("Fallbacks", "eboks.fallbackorder", scenario);
        }
    }


    /**
     * Changes the base directory to get help from.
     */
    private void changeHelpDir(PrintStream out, Hashtable nameValues) {
//Parameters:
// helpdir: Is present if the user wants to change help content directory
//
// basePath: The new path for the help content. "<webapp>" or an "undo" parameter resets it.

        boolean ok = false;

        // "<webapp>" is turned into an undo, which deletes the basepath property instead of
        // storing a path.
        if (nameValues.containsKey("basePath")) {
            String basePath = (String)nameValues.get("basePath");
	    if (basePath.equals("<webapp>"))
                nameValues.put("undo", "undo");
            else {
                // A path that does not exist is reported and leaves ok false, so none of the
                // caches below are reset.
                if (!new File(basePath).exists()) {
                    error(out, "File " + basePath + " does not exist!");
                } else {
                    WebtopProperties.getInstance().changeProperty("General", "eboks.basepath", basePath);
                    ok = true;
                }
	    }
        }

        if (nameValues.containsKey("undo")) {
            WebtopProperties.getInstance().deleteProperty("General", "eboks.basepath");
            ok = true;
        }

        if (ok) {
            // Resets run under this servlet's lock so two directory changes on one instance cannot
            // interleave. The style sheets and the cached base path are cleared before refresh and
            // changedHelpDir run.
            synchronized(this) {
                header(out, "Changing help content");
                StyleSheetStorage.getInstance().reset();
                FileUtil.setEBoksBasePath(null);
                refresh();
                FileUtil.changedHelpDir();
                out.println();
                out.println("Directory successfully changed.");
                footer(out);
            }
        }
    }

    /**
     * Stores an uploaded image under a fixed name below images/ssa/header in the HTML directory.
     * company.logo selects the gif logo; otherwise the jpg home background is written.
     */
    private void changeCompanyLogo(HttpServletRequest request, HttpServletResponse response, PrintStream out, Hashtable nameValues, String virtualDir)
        throws IOException, FileNotFoundException {
        int intWidth = -1;
        int intHeight = 0;
        String sourceURL = null;
        String destFileName = null;

        String ext = null;
        boolean isLogo = true;
        if (nameValues.containsKey("company.logo")){
            isLogo = true;
            ext = "gif";
            destFileName = "header/companylogo.gif";
	} else {
            ext = "jpg";
            destFileName = "header/erphomebackground.jpg";
	}
                
        String uploadedFile = null;
        // The extension is passed as the allowed-files list. A null result means the chunked
        // upload is not yet complete or failed, and then nothing else happens.
        uploadedFile = uploadFile(nameValues, request, response, EBoksServlet.WEBTOP_LANGUAGES_DIR, ext, out);
        
        if (uploadedFile != null) {
            if (!new File(uploadedFile).exists()) {
                error(out, "File " + uploadedFile + " does not exist!");
            } else {
                BufferedImage preOrigImage = null;
                
                
                Toolkit tool = Toolkit.getDefaultToolkit();

                
                //
                // Use a panel object in getting images. This applet isn't going to be displayed.
                Panel p = new Panel();
                // The toolkit loads the image and MediaTracker blocks until it has finished
                // loading; the Panel only serves as the tracker's component.
                Image img = tool.createImage(uploadedFile);
                MediaTracker tracker = new MediaTracker(p);
                tracker.addImage(img, 0);
                try {
                      tracker.waitForID(0);
                } catch (InterruptedException ie) {
                      ie.printStackTrace(out);
                }
                int intHeight1 = img.getHeight(null); 
                int intWidth1 = img.getWidth(null);
                
                
                    // Copies the file byte by byte over any earlier image at the destination, then
                    // deletes the temporary upload.
                    FileInputStream in = new FileInputStream(new File(uploadedFile));

                    File logoFile = new File(EBoksServlet.WEBTOP_HTML_DIR + "/images/ssa/" + destFileName);
                    // Creates the header folder if it is missing, so the FileOutputStream can open
                    // the target.
                    logoFile.getParentFile().mkdirs();
                    OutputStream outStream = new FileOutputStream(logoFile);
                    int c;
                    while((c = in.read()) != -1) {
                        outStream.write(c);
                    }
                    in.close();
                    outStream.close();
                    new File(uploadedFile).delete();
                    LogUtil.println("Company logo successfully uploaded.");
            }
        }
    }


    /**
     * Returns the file to work on, taken either from a posted upload or from the file parameter
     * relative to the languages directory. Null comes back only when a posted upload is incomplete
     * or failed. A missing file, or one outside the directory, throws instead.
     */
    private File getUploadedFile(Hashtable nameValues, PrintStream out, HttpServletRequest request, HttpServletResponse response) {
        String uploadedFile = null;
        File file = null;

        if (nameValues.containsKey("posting")) {
            uploadedFile = uploadFile(nameValues, request, response, EBoksServlet.WEBTOP_LANGUAGES_DIR, out);
        }else{
            String fileName = (String)nameValues.get("file");
            // A missing file parameter concatenates as the text "null", which then fails the
            // existence check below.
            uploadedFile = EBoksServlet.WEBTOP_LANGUAGES_DIR + fileName;
            if (!isInsideDirectory(new File(EBoksServlet.WEBTOP_LANGUAGES_DIR), new File(uploadedFile))) {
                error(out, "File " + fileName + " is not located in the upload directory!");
                throw new RuntimeException("File " + fileName + " is not located in the upload directory!");
            }
        }
        if (uploadedFile != null) {
            file = new File(uploadedFile);
            if (!file.exists()) {
                error(out, "File " + uploadedFile + " does not exist!");
                throw new RuntimeException("File " + uploadedFile + " does not exist!");
            } else {
                out.println("Found uploaded file in " + file.getAbsolutePath() + ".");
            }
        } else
            return null;
        return file;
    }



    /**
     * Canonical paths resolve ".." segments before comparing. The added separator keeps a sibling
     * such as "langs2" from matching base "langs". Any I/O error counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resolves the archive, installs it into the help directory and removes it afterwards.
     */
    private  void installHelpContent(Hashtable nameValues, PrintStream out, HttpServletRequest request, HttpServletResponse response) {
        File file = getUploadedFile(nameValues, out, request, response);
        if (file == null) return;
        header(out, "Installing help content.");

    installHelpContent(out, file.getAbsolutePath());

        file.delete();
    }

    /**
     * Derives backend, version and lc from the first archive entry, unpacks the archive into the
     * help directory, and then updates the index for that lc only.
     */
    private void installHelpContent(PrintStream out, String fileName) {
        boolean ok = true;
        try {
            String backend = null;
            String version = null;
            String lc = null;

            try {
                String file = Unpack.getFirstFile(new File(fileName));
                if (file.startsWith(File.separator)) {
                    file = file.substring(1, file.length());
                }
                // For "/b/v/l/page.htm" the leading separator is dropped; backend b, version v and
                // lc l are then cut off one segment at a time.
                if (!file.endsWith(File.separator)) {
                    // A trailing separator guarantees that indexOf finds a separator after the
                    // last segment, e.g. "b/v/l" becomes "b/v/l/".
                    file += File.separatorChar;
                }
                backend = file.substring(0, file.indexOf(File.separatorChar));
                file = file.substring(file.indexOf(File.separatorChar) +1, file.length());
                version = file.substring(0, file.indexOf(File.separatorChar));
                file = file.substring(file.indexOf(File.separatorChar) +1, file.length());
                lc = file.substring(0, file.indexOf(File.separatorChar));
                if (FileUtil.hasLCDirectory(backend, version, lc)) {
                    out.println("Patching help content for existing " + backend + ", " + version + ", " + lc + ".");
                } else {
                    out.println("Installing help content for non-existing " + backend + ", " + version + ", " + lc + ".");
                }
            } catch(Exception ex) {
                out.println("Installing help content for non-existing " + backend + ", " + version + ", " + lc + ".");
                ok = false;
                ex.printStackTrace(out);
            }
            Unpack.deflate(FileUtil.getHelpDir(), fileName, null, out);
            try{
                // Lowering priority makes the indexing compete less with request threads; a
                // refusal to change it is ignored.
                Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);
            } catch (Exception ex) {
                // just catch, if security exception is thrown
            }
            if (ok) {
                FileUtil.updateIndex(backend, version, lc);
            } else {
                FileUtil.updateIndex();
            }
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace(out);
        }
        if (ok){
            out.println();
            out.println("Installation OK");
        }
        footer(out);
    }

    /**
     * Unpacks a plugin archive. Entries under help go to the help directory and all others go
     * under the HTML directory. The backend is then registered, and any help zip found inside is
     * installed as help content.
     */
    private void installPlugin(Hashtable nameValues, final PrintStream out, HttpServletRequest request, HttpServletResponse response) {
        File file = getUploadedFile(nameValues, out, request, response);
        if (file == null) return;
        boolean ok = true;

        header(out, "Installing plugin.");
        final StringBuffer backendName = new StringBuffer();
        final StringBuffer helpZipFile = new StringBuffer();
        try {
            Unpack.deflate(null, file, null, new Unpack.IPathProvider() {
                public String getPath(String entry) {
                    if (entry.startsWith("help")) {
                        // Cutting the 4-character "help" prefix keeps the separator, so
                        // "help/x.zip" maps to the help directory plus "/x.zip", and its target
                        // path is recorded.
                        String name = EBoksServlet.WEBTOP_HELP_DIR + entry.substring(4, entry.length());
                        if (entry.endsWith("zip"))
                            helpZipFile.append(name);
                        return name;
                    }
                    // "applets/" is 8 characters, so "applets/abc.jar" gives the backend "abc".
                    // The >= 8 check keeps the substring start within range, and only the first
                    // such jar sets the name.
                    if (backendName.length() == 0 && entry.startsWith("applets") && entry.indexOf(".jar") >= 8)
                        backendName.append(entry.substring(8, entry.indexOf(".jar")));

                    return EBoksServlet.WEBTOP_HTML_DIR + entry;
                }
            }, out);
        } catch (Throwable t) {
            ok = false;
            t.printStackTrace(out);
        }

        if (ok){
            // The Backends property maps the backend name to a Backend class inside the backend's
            // server package.
            String className = "com.calravio." + backendName.toString() + ".server.Backend";
            out.println("Adding plugin " + backendName + " " + "with Backend class " + className +".");
            WebtopProperties.getInstance().changeProperty("Backends", backendName.toString(), className);
            out.println();
            if (helpZipFile.length() > 0) {
                // The embedded help zip goes through the same install path as uploaded help
                // content and is deleted afterwards.
                installHelpContent(out, helpZipFile.toString());
                new File(helpZipFile.toString()).delete();
            }
            out.println("Installation OK. Restart the webserver to see the changes.");
        }
        footer(out);
        file.delete();
    }


    /**
     * Encodes the image as JPEG into the given path, replacing any earlier content.
     */
    private void writeImageToFile(BufferedImage image, String file) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));

        ImageIO.write(image, "jpeg", out);
        out.close();
    }

    /**
     * Same upload with no extension restriction.
     */
    private String uploadFile(Hashtable nameValues, HttpServletRequest request, HttpServletResponse response, String destDir, PrintStream out) {
        return uploadFile(nameValues, request, response, destDir, null, out);
    }

    /**
     * Handles one chunk of an upload. SmartUpload saves the first posted file to destDir, its
     * bytes are appended to a "~"-prefixed file of the same name, and the part is deleted. The
     * combined path is returned only after the final chunk; otherwise null is returned.
     */
    private String uploadFile(Hashtable nameValues, HttpServletRequest request, HttpServletResponse response, String destDir, String allowedExtensions, PrintStream out) {
        String destFile = "";
        SmartUpload upload = new SmartUpload();
        try {
            upload.initialize(m_config, request, response);
            if (allowedExtensions != null)
                upload.setAllowedFilesList(allowedExtensions);
            upload.upload();

            // Only the first file in the request is used; any others are ignored.
            String fileName = upload.getFiles().getFile(0).getFileName();
            upload.save(destDir);

            destFile = destDir + fileName;
            out.println("File uploaded in: " + destFile);
            File f = new File(destFile);
            // The file arrives in parts; append this part to the "~"-prefixed file
            // and hand that file back once no bytes remain.
            FileOutputStream fos = new FileOutputStream(destDir + "~" + fileName, true); // append
            FileInputStream fis = new FileInputStream(destFile);
            // Copies in 1 MiB blocks, appending exactly the bytes read each time.
            byte[] data = new byte[1048576];
            int bytesRead;
            while ((bytesRead = fis.read(data)) != -1)
                fos.write(data, 0, bytesRead);
            fos.flush();
            fos.close();
            fis.close();
            f.delete();
            // The check passes only when bytesRemaining is exactly "0"; an absent parameter also
            // yields null, leaving the partial file for the next chunk.
            if (!"0".equals(nameValues.get("bytesRemaining")))
                return null;
            return destDir + "~" + fileName;
        } catch (Exception e) {
            destFile = null;
            error(out, "Could not upload file: " + e.toString());
            header(out, "stack trace");
            e.printStackTrace(out);
            footer(out);
        }
        // On failure the error is printed and null is returned.
        return destFile;
    }

    /**
     * Updates or rebuilds the search index for one backend/version/lc, or for all content when no
     * backend is given.
     */
    private void updateOrRebuildIndex(Hashtable nameValues, boolean rebuild, PrintStream out) {

        String lcdir = (String)nameValues.get("startdir");
        String backend = (String)nameValues.get("backend");
        String version = (String)nameValues.get("version");
        String lc = (String)nameValues.get("lc");

        // A start directory of the form backend/version/lc overrides the separate parameters.
        if (lcdir != null) {
            Vector parts = StringUtil.split(lcdir, File.separatorChar);
            // A start directory such as "b/v/l" yields three parts and sets all three values; any
            // other count leaves the separate parameters unchanged.
            if (parts.size() == 3) {
                backend = (String)parts.elementAt(0);
                version = (String)parts.elementAt(1);
                lc = (String)parts.elementAt(2);
            }
        }

        try{
            Thread.currentThread().setPriority(Thread.currentThread().getPriority() - 1);
        } catch (Exception ex) {
            // can be catched if security exception is thrown.
        }

        // Only one update or rebuild runs at a time; a busy container gets an error message and
        // nothing else happens.
        if (DataSourceContainer.isBusy()) {
            error(out, "Currently another update or rebuild is taking place. Please try again later.");
        } else if(!rebuild) {
            header(out, "Checking for changes in the help content and updating the index.");
            if (backend != null) {
                FileUtil.updateIndex(backend, version, lc);
            } else {
                FileUtil.refreshLCDirectories();
                FileUtil.updateIndex();
            }
            footer(out);
        } else { // rebuild.
            header(out, "Rebuilding the index.");
            // A rebuild always refreshes the LC directory list first, while an update refreshes it
            // only when it processes all content.
            FileUtil.refreshLCDirectories();
            if (backend != null) {
                FileUtil.rebuildIndex(backend, version, lc);
            } else {
                FileUtil.rebuildIndex();
            }

            footer(out);
        }
    }
}
