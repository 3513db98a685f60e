/*
 * Serves generated reports to the client and manages two display flags for them (company logo and
 * navigation images), switching on the "method" request parameter. "get.report" copies a report
 * from the session's server connection into a temp file and returns that file's name and type;
 * "show.report" must then be called with the name to stream the file, after which the file is
 * deleted. Non-BML reports are rewritten block by block: a new HTML head, a title, font styles,
 * image sources filled in or hidden, and optional right-to-left alignment. BML reports are copied
 * raw and converted by BML2PDF. The flags live in the shared WebtopProperties singleton and are
 * read or saved either through an HTML admin form or through WebTopResponse arguments.
 */
package com.calravio.erp.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.bml.BML2PDF;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.URLDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * ReportServlet is used to load a report to the client
 */
public class ReportServlet extends WebTopServlet
{
    // classes logger
    private final static Logger LOG = Logger.getLogger(ReportServlet.class);

    // parameters
    private static final String SHOW_COMPANY_LOGO_PARAMETER_KEY = "show.companylogo";
    /**
     * Both keys serve as request parameter names and as WebTopResponse argument names. The admin
     * form in createReportParametersPage writes the same strings literally as checkbox names, so
     * renaming a key also means changing that form.
     */
    private static final String SHOW_NAVIGATION_PARAMETER_KEY = "show.navigation";

    private static final String REPORT_MAP = "reportmap";
    private static final String OUTPUT_PDF = "pdf";
    private static final String OUTPUT_HTML = "html";

    // elements
    private static WebtopProperties s_webtopProperties = WebtopProperties.getInstance(); 
    
    /**
     * HTML elements. These have to be referenced relative from the document root of the application as they are
     * being rendered inside the reports which are themselves elements of the portal
     */
    private static String companyLogoURL;
    /**
     * These statics and the pattern strings below are set once, by the first request in
     * handleDoGet, and every later request shares them.
     */
    private static String navTopURL;
    private static String navUpURL;
    private static String navDownURL;
    private static String navBottomURL;
    private static String stylesheetURL;
    
    /**
     * "from" is a regular expression and the "to" variants are its replacements for
     * String.replaceAll, so "$1".."$4" refer to the four (.*) groups of "from".
     */
    private static String from;
    private static String to;
    private static String toBothHidden;
    private static String toNavHidden;
    private static String toLogoHidden;
    private static String lastPageFrom;
    private static String lastPageTo;
    private static String lastPageToHidden;

    /**
     * Handles the HTTP 'POST' method.
     * @param a_request object that contains the request the client has made of the servlet.
     * @param a_response object that contains the response the servlet sends to the client.
     * @exception java.io.IOException
     */
    public void handleDoPost(HttpServletRequest a_request,
            HttpServletResponse a_response) throws java.io.IOException
    {

        // handle post and get the sams...
        handleDoGet(a_request, a_response);

    }

    public void handleDoGet(HttpServletRequest a_request,
            HttpServletResponse a_response) throws java.io.IOException
    {
        // companyLogoURL acts as the initialised flag, so it must be assigned inside this block.
        // Nothing resets these values, so the first request's virtual directory is baked into the
        // URLs used for every later request.
        if (companyLogoURL == null)
        {
            // init urls/strings
            String baseUrl = getVirtualDirectory(a_request) +  "/";
            // If getVirtualDirectory returns "/webtop", the logo URL becomes
            // "/webtop/images/ssa/header/companylogo.gif".
            String baseImgUrl = baseUrl + "images/ssa/";

            companyLogoURL = baseImgUrl + "header/companylogo.gif";
            navTopURL = baseImgUrl + "grid/vfirst_set.gif";
            navUpURL = baseImgUrl + "grid/vprevious_item.gif";
            navDownURL = baseImgUrl + "grid/vnext_item.gif";
            navBottomURL = baseImgUrl + "grid/vlast_set.gif";
            stylesheetURL = baseUrl + "stylesheets/ssa/report.css";
            
            // The pattern matches a clogo image with an empty SRC, then the navtop, navup, navdown
            // and navbottom images, also with empty SRCs, in that order. Because "." does not
            // match line terminators by default, all five tags must sit on one line to be
            // replaced.
            from = "IMG NAME='clogo' CLASS='clogo' SRC=''(.*)IMG NAME='navtop' SRC=''(.*)IMG NAME='navup' SRC=''(.*)IMG NAME='navdown' SRC=''(.*)IMG NAME='navbottom' SRC=''";
            // Fills each empty SRC with its image URL and puts the captured text between the tags
            // back unchanged.
            to = "IMG NAME='clogo' CLASS='clogo' SRC='" + companyLogoURL + "'" + "$1" +
                 "IMG NAME='navtop' SRC='" + navTopURL + "'" + "$2" +  
                 "IMG NAME='navup' SRC='" + navUpURL + "'" + "$3" + 
                 "IMG NAME='navdown' SRC='" + navDownURL + "'" + "$4" + 
                 "IMG NAME='navbottom' SRC='" + navBottomURL + "'";
            // Replaces each of the five matched tag starts with the literal text BLA. Anything
            // outside the match, such as a leading "<" or the rest of the tag, stays in place.
            toBothHidden = "BLA" + "$1" +
                 "BLA" + "$2" +  
                 "BLA" + "$3" + 
                 "BLA" + "$4" + 
                 "BLA";
            // Keeps the company logo and turns the four navigation tag starts into BLA.
            toNavHidden = "IMG NAME='clogo' CLASS='clogo' SRC='" + companyLogoURL + "'" + "$1" +
                 "BLA" + "$2" +  
                 "BLA" + "$3" + 
                 "BLA" + "$4" + 
                 "BLA";
            // The inverse of toNavHidden: the logo tag start becomes BLA and the four navigation
            // images get their URLs.
            toLogoHidden = "BLA" + "$1" +
                 "IMG NAME='navtop' SRC='" + navTopURL + "'" + "$2" +  
                 "IMG NAME='navup' SRC='" + navUpURL + "'" + "$3" + 
                 "IMG NAME='navdown' SRC='" + navDownURL + "'" + "$4" + 
                 "IMG NAME='navbottom' SRC='" + navBottomURL + "'";
            // After the five-tag replacement, a navtop/navup pair can still have empty SRCs on a
            // line that lacks the later tags. This pattern deals with such a pair, and it is
            // applied only to the final block.
            lastPageFrom = "IMG NAME='navtop' SRC=''(.*)IMG NAME='navup' SRC=''";
            lastPageTo = "IMG NAME='navtop' SRC='" + navTopURL +  "'" + "$1" + 
                         "IMG NAME='navup' SRC='" + navUpURL + "'";
            lastPageToHidden = "BLA" + "$1" +
                         "BLA";
        }
        // get method
        String method = a_request.getParameter("method");
        // A missing or empty method is normalised to "", which selects the HTML admin page below.
        if (method == null || "".equals(method))
        {
            method = "";
        }

        //
        // HANDLERS
        //

        // /////////////////////////////////////////////
        //
        // getReportFromServer
        // get the report from the server and store it in a temporary file
        //
        // Preconditions:
        // Return: WebTopResponse
        //
        // /////////////////////////////////////////////

        if (method.equals("get.report"))
        {
            getReportFromServer(a_request, a_response);
        }
        else if (method.equals("show.report"))
        {
            // The "report" parameter here must be the file name returned by an earlier
            // "get.report" call, and it must arrive within the ten seconds before the file is
            // deleted.
            showReport(a_request, a_response);
        }
        // /////////////////////////////////////////////
        //
        // getReportParameters
        // get the report parameters and display them to the client
        //
        // Preconditions:
        // Return: HTML page
        //
        // /////////////////////////////////////////////

        else if (method.equals(""))
        {
            // The admin page shows the current flags as checkboxes in a form that posts back with
            // method "save.report.parameters".
            getReportParameters(a_request, a_response);
        }

        // /////////////////////////////////////////////
        //
        // getReportParametersFromPersistance
        // get the report parameters
        //
        // Preconditions:
        // Return: WebTopResponse
        //
        // /////////////////////////////////////////////

        else if (method.equals("get.report.parameters"))
        {
            WebTopResponse webtopResponse = new WebTopResponse();
            boolean showCompanyLogo = s_webtopProperties.getShowCompanyLogoOnReport();
            boolean showNavigation = s_webtopProperties.getShowNavigationOnReport();

            // The flags are sent as the strings "true"/"false", the same form
            // "simple.save.report.parameters" accepts.
            webtopResponse.setArg(SHOW_COMPANY_LOGO_PARAMETER_KEY, (showCompanyLogo ? "true" : "false"));
            webtopResponse.setArg(SHOW_NAVIGATION_PARAMETER_KEY, (showNavigation ? "true" : "false"));
            webtopResponse.send(a_response);
        }

        // /////////////////////////////////////////////
        //
        // saveReportParameters
        // Save the report parameters in the webtop properties
        //
        // Preconditions:
        // Return: HTML page
        //
        // /////////////////////////////////////////////

        else if (method.equals("save.report.parameters"))
        {
            // A browser leaves out unchecked checkboxes, so only the value "on" sets a flag. An
            // absent parameter, or any other value, clears it.
            String showCompanyLogo = URLDecoder.URLdecode(a_request
                    .getParameter(SHOW_COMPANY_LOGO_PARAMETER_KEY));
            String showNavigation = URLDecoder
                    .URLdecode(a_request.getParameter(SHOW_NAVIGATION_PARAMETER_KEY));

            // checkbox parameters send "on" if checked
            s_webtopProperties.setShowCompanyLogoOnReport("on".equals(showCompanyLogo));
            s_webtopProperties.setShowNavigationOnReport("on".equals(showNavigation));

            // Re-rendering after the save reads the properties just written, so the checkboxes
            // show the stored state.
            getReportParameters(a_request, a_response);
        }

        // /////////////////////////////////////////////
        //
        // save report params
        // Save the report parameters in the webtop properties
        //
        // Preconditions:
        // Return: WebTopResponse
        //
        // /////////////////////////////////////////////

        else if (method.equals("simple.save.report.parameters"))
        {
            // Unlike the form handler, this path expects "true" in any letter case. A value of
            // "on" here clears the flag.
            boolean showCompanyLogoOnReport = getRequestParamAsBoolean(a_request,
                    SHOW_COMPANY_LOGO_PARAMETER_KEY);
            boolean showNavigation = getRequestParamAsBoolean(a_request, SHOW_NAVIGATION_PARAMETER_KEY);
            s_webtopProperties.setShowCompanyLogoOnReport(showCompanyLogoOnReport);
            s_webtopProperties.setShowNavigationOnReport(showNavigation);

            WebTopResponse response = new WebTopResponse();
            // The values actually stored are echoed back, so a client sending "yes" receives
            // "false".
            response.setArg(SHOW_COMPANY_LOGO_PARAMETER_KEY, String.valueOf(showCompanyLogoOnReport));
            response.setArg(SHOW_NAVIGATION_PARAMETER_KEY, String.valueOf(showNavigation));
            response.send(a_response);
        }
    }

    /**
     * @param request
     * @param argument
     * @return
     */
    private boolean getRequestParamAsBoolean(HttpServletRequest request, String argument)
    {
        String parameterStr = request.getParameter(argument);
        // Examples: null gives false, "TRUE" gives true, "on" gives false.
        boolean result = (parameterStr != null) ? parameterStr.equalsIgnoreCase(Boolean.TRUE.toString())
                : false;
        return result;
    }

    private void showReport(HttpServletRequest a_request, HttpServletResponse a_response)
        throws IOException
{
	    // "report" is a bare file name inside java.io.tmpdir. An "output" of exactly "PDF" selects
	    // the PDF content type; any other value, including null, selects UTF-8 HTML.
	    String report = a_request.getParameter("report");
	    String output = a_request.getParameter("output");
	    
		String tmpdir = System.getProperty("java.io.tmpdir");
		// Appending a separator when missing means a tmpdir of "/tmp" joins with "rpt1" as
		// "/tmp/rpt1" rather than "/tmprpt1".
		if(!tmpdir.endsWith(File.separator)) {
			tmpdir = tmpdir+File.separator;
		}
	    //Do a simple check, on the joined path so that a leading ".." is caught too.
		WebtopUtils.checkFilePath(tmpdir + report);
		
		//Add the temp dir !!
		File reportFile = new File(tmpdir + report);
	    // This throws before any header is set or any byte is written, and it also happens after
	    // DeleteReportTask has removed the file.
	    if(!reportFile.exists()){
	        throw new FileNotFoundException("Report does not exist: " + report);
	    }

    boolean zipIt = false;
    String enc = a_request.getHeader("Accept-Encoding");
    // The check ignores letter case and looks for "gzip" anywhere in Accept-Encoding.
    if (enc != null && (enc.toLowerCase().indexOf("gzip") != -1)) {
        zipIt = true;
    }
    
	// Headers must be set before the body is written, which is why the encoding and content type
	// precede getOutputStream.
	if (zipIt) {
		a_response.setHeader("Content-Encoding", "gzip");
	}
	
	if ("PDF".equals(output)) {
		a_response.setContentType("application/pdf");
	} else {
		a_response.setContentType("text/html; charset=UTF-8");
	}

	OutputStream os = a_response.getOutputStream();
	if (zipIt) {
		// The gzip wrapper goes around the servlet stream, so the os.close() below is what writes
		// the gzip trailer. Without that call the compressed body would be cut short.
		os = new GZIPOutputStream(os);
	}
	
    try {
        FileInputStream fis = new FileInputStream(reportFile);
        InputStream is = new BufferedInputStream(fis);
        int result = -1;
        byte[] b = new byte[16 * 1024 + 2];
        // Copies the file in 16 KB chunks, writing only the bytes each read returned.
        do {
            result = is.read(b);
            if (result != -1) {
                os.write(b, 0, result);
            }
        } while (result != -1);
        is.close();
        fis.close();
        os.flush();
        os.close();
    }
    catch (Exception e) {
        // A failure is logged and the method returns normally, so the client receives whatever
        // part of the body was already sent.
        e.printStackTrace();
        LOG.info("Problems during download of: " + reportFile);
        return;
    }
    finally {
        // The finally block also runs after the catch's return, so the file is scheduled for
        // deletion after 10 * 1000 ms (ten seconds) whether or not the copy succeeded.
        Timer timer1 = new Timer();
        DeleteReportTask task = new DeleteReportTask(reportFile, report);
        timer1.schedule(task, 10 * 1000);
    }
}

/**
 * Timer task that removes one served report file. It is a public non-static inner class, so each
 * instance is tied to a ReportServlet instance.
 */
public class DeleteReportTask extends TimerTask{
    private File m_reportFile;
    private String m_report;
    
    public DeleteReportTask(File reportFile, String report){
        m_reportFile = reportFile;
        m_report = report;
    }
    
    @Override
    public void run(){
        // The exists check makes a second run, or a file already removed, a no-op.
        if(m_reportFile.exists()) {
            m_reportFile.delete();
        }
    }
}

    /**
     * Gets the report from the server and loads it into a buffer on the same server.
     * Returns the unique identifier for the buffer
     * 
     * @param a_request
     * @param a_response
     * @throws IOException
     */
    private void getReportFromServer(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException
    {
        String reportFile = a_request.getParameter("report");
        String font = a_request.getParameter("font");
        String monospacedFont = a_request.getParameter("monospacedFont");
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or any other
        // value gives false.
        boolean bidi = Boolean.parseBoolean(a_request.getParameter("bidi"));
        boolean bml2html = Boolean.parseBoolean(a_request.getParameter("bml2html"));
        String output = a_request.getParameter("output");
        LOG.info("Get report from server: " + reportFile);

        // getSession(false) does not create a session, so a request without one fails with a
        // session-fatal WebTopException before any temp file exists.
        HttpSession session = a_request.getSession(false);
        Connection connection = null;
        try {
            if (session == null) {
                throw WebTopException.createSessionFatalException("Cannot find session", "", null, false);
            } else {
                connection = ConnectionManager.getOpenConnection(session);
            }
        } catch (WebTopException ex) {
            throw ex;
        }
        // createTempFile puts the file in java.io.tmpdir, the same directory showReport reads
        // from. A server name "srv" on port 8080 gives a name like "srv8080" plus random digits
        // plus "rpt".
        File tmpFile = File.createTempFile(a_request.getServerName() + a_request.getServerPort(), "rpt");
        FileOutputStream fos = new FileOutputStream(tmpFile);
        BufferedOutputStream os = new BufferedOutputStream(fos);

        //
        // For working with LOG statements
        //
        long total = 0;

        try {
            boolean replaced = false;
            InputStream is = connection.openForRead(reportFile, false);
            int result = 0;
            byte[] b = new byte[16 * 1024 + 2]; // make sure we do not miss
                                                    // first 2 bytes (unicode
                                                    // header)
            if (bml2html) {
                // BML input is copied byte for byte; its conversion happens after the temp file is
                // closed.
                do {
                    result = is.read(b);
                    if (result != -1) {
                        os.write(b, 0, result);
                    }
                    // Adds 16 per read to match the 16 KB buffer, so the logged KB figure assumes
                    // full buffers and also counts the final read that returns -1.
                    total = total + (16);
                } while (result != -1);
                os.flush();
            } else {
                // "Unicode" is a Java alias for UTF-16. It is replaced below when the first byte
                // of the report is 0xFF (UnicodeLittle) or 0xFE (UnicodeBig).
                String encoding = "Unicode";
                String block = null;
                String nextBlock = null;
                // Works with one block of lookahead. The text of the next block up to and
                // including its first '\n' is moved onto the current block, so a block ends on a
                // line boundary whenever the next block contains a newline. That keeps a line's
                // tags together for the line-based replaceAll patterns.
                do {
                    if (result != -1 || nextBlock != null) {
                        if (nextBlock == null) {
                            result = readEven(is, b);
                            // nextBlock is null only before the first read, so the encoding is
                            // chosen once, from the first block. An empty report makes readEven
                            // return -1 here, and the String constructor then throws.
                            if (b[0] == (byte)-1) {
                                encoding = "UnicodeLittle";
                            } else if (b[0] == (byte)-2) {
                                encoding = "UnicodeBig";
                            } 
                            // readEven returns an even count where possible, so the bytes decode
                            // without splitting a UTF-16 code unit.
                            block = new String(b, 0, result, encoding);
                        } else {
                            block = nextBlock;
                        }
                        result = readEven(is, b);
                        if (result != -1) {
                            nextBlock = new String(b, 0, result, encoding);
                            int index = nextBlock.indexOf('\n');
                            if (index != -1) {
                                block = block + nextBlock.substring(0, index + 1);
                                nextBlock = nextBlock.substring(index + 1, nextBlock.length());
                            }
                        } else {
                            // The end of the stream leaves nextBlock null, which marks the current
                            // block as the last one and ends the loop after it is written.
                            nextBlock = null;
                        }
                        // The new HTML head is built only once, around the first block.
                        if (!replaced) {
                            replaced = true;
                            StringBuffer newHeader = new StringBuffer();
                            // With bidi, the whole document is marked right-to-left; the ALIGN
                            // rewrite below does the same for cells.
                            if (bidi)
                                newHeader.append("<HTML dir='rtl'>");
                            else
                                newHeader.append("<HTML>");
                                
                            newHeader.append("<HEAD><link href=\"").append(stylesheetURL).append("\" type=\"text/css\" rel=\"stylesheet\">");
                            // Drops everything before the first <SPAN; if none exists indexOf
                            // gives -1 and substring throws, which the catch below reports as a failed download.
                            int index = block.indexOf("<SPAN");
                            //Get rid of incomplete line from previous block where
                            //we may have cut off in the middle of a line.
                            block = block.substring(index, block.length());
                            // The lines after the cut at the first <SPAN are searched for a title.
                            String[] lines = block.split("\n");
                            
                            //Get the title of the report
                            String title = searchForTitle(lines, 0);
                            // searchForTitle falls back to "Report" when no suitable span line is
                            // found.
                            newHeader.append("<TITLE>").append(title)
                            .append("</TITLE>");
                            
                            // Include style for font to be used in the report.
                            String styleFont = toStyleDeclarations(font);
                            // When the font parameter is missing, styleFont is null and string
                            // concatenation writes the text null inside each of the three rules.
                            newHeader.append("<style type=\"text/css\">\n");
                            newHeader.append("pre{" + styleFont + "}\n");
                            newHeader.append("body{" + styleFont + "}\n");
                            newHeader.append("tbody{" + styleFont + "}\n");
                            newHeader.append("</style>\n");

                            newHeader.append("</HEAD>");
                            newHeader.append("<BODY><TABLE><TR><TD>");
                            newHeader.append(block);
                            block = newHeader.toString();
                        }
                        // The flags are read again for every block. Both set uses "to", navigation
                        // only uses "toLogoHidden", logo only uses "toNavHidden", and neither uses
                        // "toBothHidden".
                        if (s_webtopProperties.getShowCompanyLogoOnReport()
                                && s_webtopProperties.getShowNavigationOnReport())
                        {
                            block = block.replaceAll(from, to);
                        }
                        else if (s_webtopProperties.getShowNavigationOnReport())
                        {
                            block = block.replaceAll(from, toLogoHidden);
                        }
                        else if (s_webtopProperties.getShowCompanyLogoOnReport())
                        {
                            block = block.replaceAll(from, toNavHidden);
                        }
                        else
                        {
                            block = block.replaceAll(from, toBothHidden);
                        }
                        
                        // for bidi support, change the text alignment to right
                         if (bidi)
                            block = StringUtil.replace(block, "ALIGN=\"LEFT\"", "ALIGN=\"RIGHT\"");

                        // Only the final block gets the navtop/navup fix-up.
                        if (nextBlock == null) {
                            if (s_webtopProperties.getShowNavigationOnReport())
                            {
                                block = block.replaceAll(lastPageFrom, lastPageTo);
                            } 
                            else
                            {
                                block = block.replaceAll(lastPageFrom, lastPageToHidden);
                            }
                        }

                        byte[] bs = null;
                        // Whatever the input encoding, the output is written as UTF-8, which
                        // matches the charset showReport declares for HTML.
                        bs = block.getBytes("UTF8");
                        os.write(bs);
                        
                        os.flush();

                        total = total + (16);
                    }
                } while (result != -1 || nextBlock != null);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.info("Problems during download of: " + reportFile);
            os.close();
            tmpFile.delete();
            IOException ioe = new IOException("Problems during download of: " + reportFile);
            ioe.initCause(e);
            throw ioe;
        }

        LOG.info("Returning report from server: " + reportFile + "(" + total + " KB)");
        os.close();
        fos.close();
        // Conversion reads the closed temp file into a second temp file. The second file replaces
        // the first, so its name is the one returned.
        if (bml2html){
            File tmpFile2 = File.createTempFile(a_request.getServerName() + a_request.getServerPort(), "rpt");
            bidi = false; //Special override for the BML2PDF code.
            // Conversion needs an output format; when StringUtil.notEmpty rejects "output", the
            // request fails before either converter runs.
            if (!StringUtil.notEmpty(output)) {
                throw new RuntimeException("Cannot convert bml to requested output format");
            }
            try{
                // Only the exact string "HTML" selects HTML; any other non-empty value, such as
                // "PDF", goes to convertToPDF. The converter's return value replaces "output" and
                // is sent back as "type".
                if("HTML".equals(output)){
	                output = BML2PDF.convertToHTML(tmpFile.getAbsolutePath(), tmpFile2.getAbsolutePath(), s_webtopProperties.getShowCompanyLogoOnReport(),
	                		s_webtopProperties.getShowNavigationOnReport(), font, monospacedFont, bidi);
                }else{
	                output = BML2PDF.convertToPDF(tmpFile.getAbsolutePath(), tmpFile2.getAbsolutePath(), s_webtopProperties.getShowCompanyLogoOnReport(),
	                		s_webtopProperties.getShowNavigationOnReport(), font, monospacedFont, bidi);
                }
            }catch(Exception ex){
                throw new RuntimeException("Cannot convert bml to requested output format.", ex);
            }
            tmpFile.delete();
            tmpFile = tmpFile2;
        }
        // build response context
        WebTopResponse response = new WebTopResponse();
        // Only the file name, not its path, is returned; the client passes it back as "report" to
        // show.report, which resolves it against java.io.tmpdir.
        String report = tmpFile.getName();
        response.setArg("report", report);
        // For non-BML reports, "type" is the "output" parameter echoed unchanged, possibly null.
        response.setArg("type", output);

        // send response context to client
        response.send(a_response);
    }

    /**
     * Reads into the buffer and tops an odd count up by one byte so no UTF-16 code unit is split.
     */
    private static int readEven(InputStream a_is, byte[] a_b) throws IOException
    {
        int result = a_is.read(a_b);
        // Example: a read of 5 bytes pulls one more byte into a_b[5] and returns 6. The callers'
        // buffer length (16 * 1024 + 2) is even, so an odd count is always below that length and
        // leaves room for the extra byte.
        if (result > 0 && result % 2 != 0)
        {
            int next = a_is.read();
            // At the end of the stream the odd count is returned as it is; -1 and 0 also pass
            // through unchanged.
            if (next != -1)
            {
                a_b[result++] = (byte) next;
            }
        }
        return result;
    }

    /**
     * Keeps font style declarations within the enclosing style element.
     */
    private static String toStyleDeclarations(String a_font)
    {
        // Null stays null, which the caller then concatenates as text.
        if (a_font == null)
        {
            return null;
        }
        // Removing every "<" and ">" stops the value from closing the style element; for example
        // "serif</style>" becomes "serif/style".
        return a_font.replaceAll("[<>]", "");
    }

    /**
     * getReportParameters : creates HTML admin page for report parameters
     * 
     * @exception IOException
     */
    private void getReportParameters(HttpServletRequest a_request, HttpServletResponse a_response)
            throws java.io.IOException
    {
        String uri = a_request.getRequestURI();
        // The prefix before "/servlet" becomes the HTML directory, so "/erp/servlet/ReportServlet"
        // gives "/erp". When "/servlet" is absent or starts the URI, "/webtop" is used.
        int index = uri.indexOf("/servlet");
        String htmldir = "";
        if (index != -1 && index != 0)
        {
            htmldir = uri.substring(0, index);
        }
        else
        {
            htmldir = "/webtop";
        }

        // get output stream
        a_response.setContentType("text/html");
        // The no-cache headers make the browser fetch the page again, so it always shows the
        // current flags.
        a_response.setHeader("Pragma", "no-cache");
        a_response.setHeader("Cache-Control", "no-cache");
        a_response.setDateHeader("Expires", 0);
        PrintWriter out = a_response.getWriter();

        createReportParametersPage(out, htmldir);
    }

    /**
     * createReportParametersPage : creates HTML admin page for report parameters
     * 
     */
    private void createReportParametersPage(PrintWriter a_out, String a_htmldir)
    {
        // "CHECKED" is inserted straight into each checkbox tag, pre-ticking the box for a flag
        // that is set.
        String m_showCompanyLogo = (s_webtopProperties.getShowCompanyLogoOnReport() ? "CHECKED" : "");
        String m_showNavigation = (s_webtopProperties.getShowNavigationOnReport() ? "CHECKED" : "");

        a_out.println("<HTML>");
        // The directory comes from the request URI, so it is encoded as an HTML attribute value.
        a_out.println("<link rel='stylesheet' type='text/css' href='"
                + StringUtils.encodeHtmlAttribute(a_htmldir) + "/stylesheets/ssa/admin.css'>");
        a_out.println("<BODY oncontextmenu='return false' LINK='#001D61' ALINK='#001D61' VLINK='#001D61'>");
        a_out.println("<CENTER>");
        a_out.println("<TABLE>");
        a_out.println(" <TR CLASS='clsAdminTableHeader'>");
        a_out.println("     <TD>Report Parameters<BR></TD>");
        a_out.println(" </TR>");
        a_out.println(" <TR CLASS='dialogText'>");
        a_out
                .println("   <TD><FORM NAME='add' ACTION='com.calravio.erp.servlet.ReportServlet' METHOD='post' TARGET='_self'>");
        a_out.println("     <INPUT TYPE='checkbox' NAME='show.companylogo' " + m_showCompanyLogo
                + " >Show company logo on report<BR>");
        a_out.println("     <INPUT TYPE='checkbox' NAME='show.navigation' " + m_showNavigation
                + " >Show navigation images on report<BR><BR>");
        a_out
                .println("     <INPUT type=submit value='Save'><INPUT type=hidden name='method' value='save.report.parameters'>");
        a_out.println("   </FORM></TD>");
        a_out.println(" </TR>");
        a_out.println("</TABLE>");
        a_out.println("</CENTER>");
        a_out.println("</HTML>");
    }

    
    
    /**
     * search Title : line with the Title usually is on lines %5 .. Usually the title is the
     * <SPAN> label closest to the middle of the line... 
     * 
     * @param a_lines
     * @param a_startIndex
     * @return
     */
    private String searchForTitle(String[] a_lines, int a_startIndex) {
        // Returned when no line in range is marked, or when the chosen line yields no span
        // strictly nearer the middle than half its length.
        String result = "Report";
        
        //Get the SPAN label closest to the middle of the first line, starting at the line that
        //states "'innerheader'", that has more than one SPAN, within the first 5 lines
        int i = a_startIndex + 1;
        boolean tryLine = false;
        while (i < a_lines.length) {
            if (i > (a_startIndex + 5)) {
                break;
            }
            
            String line = a_lines[i];
            
            // flag from previous line or "line" contains "'innerheader'"...
            tryLine = (tryLine || line.indexOf("'innerheader'") > 0);
            // A line qualifies when it contains "'innerheader'" at an index above 0, or when the
            // previous line passed on the flag because it had exactly one span.
            if (tryLine) {
                tryLine = false;
                
                // Get all the spans on the line
                int totalChars = 0;
                List spans = new ArrayList();
                List betweenSpans = new ArrayList();
                // Collects the text inside each <SPAN ...>...</SPAN> pair and the text between
                // consecutive pairs. Both kinds count toward totalChars, so the middle is measured
                // over the visible text of the line.
                int spanTag = line.indexOf("<SPAN");
                while (spanTag >= 0) {
                    int spanTagEnd = line.indexOf(">", spanTag);
                    if (spanTagEnd >= 0) {
                        int endSpanTag = line.indexOf("</SPAN>", spanTagEnd);
                        if (endSpanTag >= 0) {
                            String spanText = line.substring(spanTagEnd + 1, endSpanTag);
                            spans.add(spanText);
                            totalChars += spanText.length();
                            spanTag = line.indexOf("<SPAN", endSpanTag);
                            if (spanTag >= 0) {
                                // The offset 7 is the length of "</SPAN>", so the gap starts right
                                // after the closing tag.
                                String betweenSpanText = line.substring(endSpanTag + 7, spanTag);
                                betweenSpans.add(betweenSpanText);
                                totalChars += betweenSpanText.length();
                            } else {
                                betweenSpans.add("");
                            }
                        } else {
                            // A span with no closing ">" or "</SPAN>" ends the parsing of the
                            // line; the spans already found are kept.
                            spanTag = -1;
                        }
                    } else {
                        spanTag = -1;
                    }
                }

                //If there is only one span then just try the next line...
                if (spans.size() == 1) {
                    // Incrementing here and continuing skips the i++ at the bottom, and it carries
                    // the flag to the next line. A line with no spans instead reaches the return
                    // below and yields "Report".
                    i++;
                    tryLine = true;
                    continue;
                }
                
                //
                // Pick the span closest to the center...
                //
                int middle = totalChars / 2;
                int spanPos = 0;
                int distanceToMiddle = middle;
                String currentSpan;
                String spaceBehindSpan;
                for (int count = 0; count < spans.size(); count++) {
                    currentSpan = (String) spans.get(count);
                    spaceBehindSpan = (String) betweenSpans.get(count);
                    int offset = Math.abs(middle - (spanPos + (currentSpan.length() / 2)));
                    if (offset < distanceToMiddle) {
                        result = currentSpan;
                        distanceToMiddle = offset;
                    }
                    spanPos = spanPos + currentSpan.length() + spaceBehindSpan.length();
                }

                // The search stops at the first flagged line that has zero or several spans.
                return result;
            }
            i++;
        }
        
        return result;
    }
    
}
