/*
 * Serves the offline form-generation pages: it answers requests that browse a directory of XFE
 * dumps, and then fills the form cache from the chosen dumps. Before work starts, the validation
 * hooks check that the language code is numeric and that the XFE root directory exists, is a
 * directory and is not empty. handleSpecificRequestAndResponse dispatches on the "action" request
 * attribute. Lookup actions build a ConversionInfo from the request and return a comma-separated
 * list in a WebTopResponse. The "fill" action streams log output to the HTTP response while the
 * cache is generated, and any other action goes to the shared handler of the superclass.
 */
package com.calravio.erp.servlet;

import com.calravio.eboks.server.LogUtil;
import com.calravio.erp.server.Util;
import com.calravio.erp.server.fd.pipeline.cache.OfflineFormCacheGenerator;
import com.calravio.erp.server.fd.pipeline.cache.XFECacheInfo;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Offline variant of FormGenerationServlet, supplying its own prefix, keys and checks to the
 * superclass hooks.
 */
public class OfflineFormGenerationServlet extends FormGenerationServlet {
    private static final String PREFIX = "offline.";

    /**
     * Rows name request keys; only the two directory rows carry a second element, the JVM temp
     * directory, as their default.
     */
    private static final String[][] LRU_KEYS = {
        {"baanenv"},
        {"packcomb"},
        {"lang"},
        {"packmodtree"},
        {"xferootdir", System.getProperty("java.io.tmpdir")},
        {"logdir", System.getProperty("java.io.tmpdir")}
    };

    /**
     * Directory keys with their defaults, read by getDirectories when it answers the "getdirlist"
     * action.
     */
    private static final String[][] DIRECTORYKEYS = {
        {"xferootdir", System.getProperty("java.io.tmpdir")},
        {"logdir", System.getProperty("java.io.tmpdir")}
    };

    final void prepareXFEDir(HttpServletRequest request) {
        // We do nothing
    }

    /**
     * The offline servlet's only extra check is the language code.
     */
    final FormGenerationServlet.StatusMessage checkAdditionalData(HttpServletRequest request) {
        return checkLanguage(request);
    }

    /**
     * A missing or empty language passes, so only non-empty text that Integer.parseInt rejects
     * fails; for example "2" and "-3" pass, while "en" returns the alert, and so does a number
     * beyond int range.
     */
    private FormGenerationServlet.StatusMessage checkLanguage(HttpServletRequest request) {
        String language = (String)request.getAttribute("lang");
        try {
            if (StringUtil.notEmpty(language)) {
                Integer.parseInt(language);
            }
        }
        catch (NumberFormatException e) {
            return new FormGenerationServlet.StatusMessage(
                    "alert",
                    "Incorrect Data",
                    "Language code incorrect.",
                    "You should enter a numeric value for the language code.<br><br>Language codes can be found on your Baan/ERP LN system in the session \"Languages\"");
        }
        // A StatusMessage built without arguments is what this class returns when a check passes.
        return new FormGenerationServlet.StatusMessage();
    }

    /**
     * Checks run in order and the first failure is returned: empty name, then missing path, then
     * not a directory, then no entries.
     */
    final FormGenerationServlet.StatusMessage checkXFERootDir(HttpServletRequest request) {
        String xfeRootDirName = (String)request.getAttribute("xferootdir");
        if (StringUtil.isEmpty(xfeRootDirName)) {
            return new FormGenerationServlet.StatusMessage(
                    "alert",
                    "Incorrect Data",
                    "You have to enter a valid and existing path for the XFE directory.",
                    null);
        }
        File xfeRootDir = new File(xfeRootDirName);
        if (!xfeRootDir.exists()) {
            return new FormGenerationServlet.StatusMessage(
                    "alert",
                    "Incorrect Data",
                    "You have entered an incorrect path for the XFE directory.",
                    getXFEDirDoesNotExistMessage(xfeRootDirName));
        }
        if (!xfeRootDir.isDirectory()) {
            return new FormGenerationServlet.StatusMessage(
                    "alert",
                    "Incorrect Data",
                    "You have entered an incorrect path for the XFE directory.",
                    getXFEDirIsNoDirMessage(xfeRootDirName));
        }
        if (xfeRootDir.list().length == 0) {
            return new FormGenerationServlet.StatusMessage(
                    "alert",
                    "Incorrect Data",
                    "You have entered an incorrect path for the XFE directory.",
                    getXFEDirIsEmptyMessage(xfeRootDir));
        }
        return new FormGenerationServlet.StatusMessage();
    }

    private String getXFEDirIsEmptyMessage(File xfeRootDir) {
        return "Source of XFE dumps (" + xfeRootDir + ") is empty. Please correct this problem and try again.";
    }

    final String getPrefix() {
        return PREFIX;
    }

    final String[][] getKeys() {
        return LRU_KEYS;
    }

    /**
     * The result is one row longer than DIRECTORYKEYS, so with two directory keys it holds three
     * rows: xferootdir, logdir and, last, cachedir from getFormCacheDir.
     */
    private String[][] getDirectories() {
        String[][] initialData = new String[DIRECTORYKEYS.length + 1][];
        for (int i = 0; i < DIRECTORYKEYS.length; i++) {
            initialData[i] = getParameterPair(DIRECTORYKEYS[i][0], DIRECTORYKEYS[i][1]);   
        }
        initialData[initialData.length - 1] = new String[] {"cachedir", getFormCacheDir()};
        return initialData;
    }

    public void handleSpecificRequestAndResponse(HttpServletRequest request, HttpServletResponse httpResponse) throws IOException {
        String action = (String)request.getAttribute("action");
        // Sends each directory row as a named response argument.
        if ("getdirlist".equals(action)) {
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            String[][] options = getDirectories();
            for (int i = 0; i < options.length; i++) {
                String[] option = options[i];
                response.setArg(option[0], option[1]);
            }
            response.send(httpResponse);
        }
        else if ("getenvs".equals(action)) {
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            String xfeDir = (String)request.getAttribute("xferootdir");
            // Environments are listed from the XFE root directory named in the request, not from a
            // stored ConversionInfo.
            List environmentList = XFECacheInfo.buildEnvironmentList(xfeDir);
            response.setArg("envlist", Util.toCSV(environmentList));
            response.send(httpResponse);
        }
        else if ("getpackcombs".equals(action)) {
            ConversionInfo conversionInfo = getConversionInfo(request);
            String packageCombList = Util.toCSV(XFECacheInfo.getPackageCombinations(conversionInfo));
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            response.setArg("packcomblist", packageCombList);
            response.send(httpResponse);
        }
        else if ("getlangs".equals(action)) {
            ConversionInfo conversionInfo = getConversionInfo(request);
            String[] languageCodes = XFECacheInfo.getLanguages(conversionInfo);
            // Codes and names are interleaved as pairs; for codes ["2","3"] where the map only
            // knows "2" as "Dutch", the list becomes ["2","Dutch","3"," "], and the blank keeps
            // every code paired with a name in the CSV.
            String[] languages = new String[languageCodes.length * 2];
            Map languageMap = loadLanguageMap(conversionInfo);
            for (int i = 0; i < languageCodes.length; i++) {
                String code = languageCodes[i];
                languages[i * 2] = code;
                String lname = (String)languageMap.get(code);
                languages[i * 2 + 1] = lname != null ? lname : " ";
            }
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            response.setArg("langlist", Util.toCSV(languages));
            response.send(httpResponse);
        }
        else if ("getpacksmods".equals(action)) {            
            ConversionInfo conversionInfo = getConversionInfo(request);
            File[] xfeFiles = XFECacheInfo.getXfeFiles(conversionInfo);
            String packModList = "";
            // When no XFE files are returned, the response carries an empty list instead of
            // failing.
            if (xfeFiles != null) {
                Set packmods = new TreeSet();
                for (int i = 0; i < xfeFiles.length; i++) {
                    String fileName = xfeFiles[i].getName();
                    // Only the first five characters of each file name are kept, and the TreeSet
                    // sorts them and drops duplicates, so "abcde1.xfe" and "abcde2.xfe" give the
                    // single entry "abcde".
                    packmods.add(fileName.substring(0,5));
                }
                packModList = Util.toCSV(packmods);
            }
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            response.setArg("packmodlist", packModList);
            response.send(httpResponse);
        }
        else if ("setcachedir".equals(action)) {
            // The response only reports "Ready".
            changeCacheDir(request);
            WebTopResponse response = new FormGenerationServlet.FormGeneratorWebTopResponse();
            response.setArg("setcachedir", "Ready");
            response.send(httpResponse);
        }
        else if ("fill".equals(action)) {
            // The log output goes straight into the HTTP response, so the client sees conversion
            // progress as it is written.
            PrintStream printStream = getPrintStream(httpResponse);
            LogUtil.startLogging(printStream);
            try {
                // A ConversionInfo stored in the session takes precedence, and the request is used
                // only when the session holds none.
                ConversionInfo conversionInfo = (ConversionInfo)WebTopServlet.getAttribute(request.getSession(), "conversioninfo");
                if (conversionInfo == null) {
                    conversionInfo = getConversionInfo(request);
                }
                new OfflineFormCacheGenerator(conversionInfo, printStream).convert();
            }
            catch (Exception e) {
                LogUtil.printStackTrace(e);
            }
            LogUtil.endLogging();         
        }
        else {
            handleCommonRequestAndResponse(request, httpResponse);
        }
    }

    /**
     * Returns the language names from lcmap.properties in the bse directory, keyed by language
     * code, creating that directory if needed as a side effect.
     */
    private Map loadLanguageMap(ConversionInfo conversionInfo) throws IOException {
        Map lcMap = new HashMap();
        File bseDir = XFECacheInfo.createBseDirFile(conversionInfo);
        if (!bseDir.exists()) {
            bseDir.mkdirs();
        }
        File lcFile = new File(bseDir, "lcmap.properties");
        Properties languageCodeMap = new Properties();
        try {
            // If the file is missing, the FileNotFoundException is swallowed and an empty map is
            // returned, so "getlangs" then sends a blank name for every code.
            BufferedInputStream propsStream = new BufferedInputStream(new FileInputStream(lcFile));
            languageCodeMap.load(propsStream);
            propsStream.close();
            // Copies the properties into a plain map so callers can look names up with get and
            // cast the value to String.
            Enumeration enumera = languageCodeMap.keys();
            while (enumera.hasMoreElements()) {
                String key = (String)enumera.nextElement();
                lcMap.put(key, languageCodeMap.getProperty(key));
            }
        }
        catch (FileNotFoundException e) {
            // In theory we can get a FileNotFoundException here, but in that case we just continue
        }
        return lcMap;
    }
}
