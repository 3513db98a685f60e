/*
 * Turns a help topic into one HTML page written to a caller's Writer. It either converts a help
 * XML file, or, for an id beginning with "booklet:", walks a navigation tree and concatenates the
 * pages of its topics. For a plain topic, fillHTML finds the XML file, can cut it down with zoomIn
 * to the single element carrying a requested ID, and loads optional customizations with
 * getCustomizations. It then runs XML2HTML and splices extra script, a body header and footer
 * links into the result by plain text replacement. printBooklet and fillHTML call each other, and
 * the navigation data source container is a static field that all instances share.
 */
package com.calravio.eboks.server;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.eboks.server.tree.NavigationDataSource;
import com.calravio.eboks.server.tree.NavigationNode;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/** Generates help HTML from a help XML file or from a booklet.
 * See the public method HTMLGenerator#fillHTML
 */
public class HTMLGenerator
{
    /**
     * Navigation data source container shared by every instance; printBooklet creates it on first
     * use, and main assigns it directly.
     */
    private static DataSourceContainer m_container = null;
    public HTMLGenerator()
    {
        // init is synchronized but has an empty body, so construction does no setup.
        init();
    }
    private synchronized void init()
    {
    }
    /**
     * Renders one help page into a_writer. A helpID that does not start with "booklet:" is
     * converted here; otherwise the work goes to printBooklet. With a_zoom set, only the element
     * whose ID or OtherIDs matches is rendered. a_addFullEboksButton, a_eboksLight, a_showLinks
     * and a_fromWebtop decide which script, buttons and footer links are spliced in. Any failure
     * during conversion is rethrown as EBoksException carrying the XML file path.
     */
    public void fillHTML( String a_version
                        , String a_lc
                        , String a_helpID
                        , Writer a_writer
                        , String a_zoom
                        , String a_skin
                        , boolean a_eboksLight
                        , String a_userID
                        , boolean a_addFullEboksButton
                        , boolean a_showLinks
                        , boolean a_fromWebtop
                        , String a_htmlServletUrl
                        , String a_forward
                        , String a_font
                        , String a_fixedFont
                        , String a_query
                        , boolean a_bidi
                        ) throws IOException
    {
        // A page counts as a glossary popup when it is zoomed and the help id ends in "glossary".
        // Such a page gets neither the light-mode script nor the "whole help page" link.
        boolean glossaryPopup = (( a_zoom != null ) && ( a_helpID.endsWith( "glossary" ) ));
        // In full mode a page is never treated as a glossary popup, so it keeps its buttons and
        // links.
        if ( a_addFullEboksButton ) glossaryPopup = false;
        if ( !a_helpID.startsWith( "booklet:" ) )
        {
            // The id is normalized through GeneralUtil.getRealID and given a leading slash before
            // it is used to find the XML file. The same normalized id later goes into the links
            // and the error page.
            a_helpID = "/" + GeneralUtil.getRealID( a_helpID );
            // Version and language are wrapped in holder objects and passed to getXMLFile. Later
            // code reads them back with getString(), and the feedback link shows both the values
            // read back and the raw arguments.
            FileUtil.InOutString lc = new FileUtil.InOutString( a_lc );
            FileUtil.InOutString version = new FileUtil.InOutString( a_version );
            File xmlFile = FileUtil.getXMLFile( a_helpID, version, lc );
            try
            {
                String lang = LanguageToLCConverter.getLanguage( a_lc );
                StringBuffer html = new StringBuffer();
                InputStream xmlStream = null;
                StringBuffer title = new StringBuffer();
                StringBuffer elementContaingZoomID = new StringBuffer();
                if ( a_zoom != null )
                {
                    String zoomedXML = zoomIn( xmlFile, a_zoom, title, elementContaingZoomID );
                    if ( zoomedXML == null )
                    {
                        // no match: strip the trailing digits from the zoom id and try once more,
                        // giving up when only a single character would be left
                        String zoom = a_zoom;
                        // Example: zoom "indt12" is cut to "indt1" and then to "indt", and the
                        // search is retried once with "indt". A zoom such as "12" is cut to "1"
                        // and then dropped, because the loop stops when one character is left. A
                        // zoom that does not end in a digit is not retried.
                        while ( Character.isDigit( zoom.charAt( zoom.length() - 1 ) ) )
                        {
                            if ( zoom.length() <= 1 )
                            {
                                zoom = null;
                                break;
                            }
                            zoom = zoom.substring( 0, zoom.length() - 1 );
                        } // while letting chars be cut at end
                        if ( zoom != null )
                        {
                            zoomedXML = zoomIn( xmlFile, zoom, title, elementContaingZoomID );
                        }
                    }
                    // The zoomed fragment is re-encoded as UTF-8 bytes. This matches the utf-8
                    // declaration that zoomIn puts at its start.
                    if ( zoomedXML != null )
                    {
                        xmlStream = new ByteArrayInputStream( zoomedXML.getBytes( "UTF8" ) );
                    }
                    else
                    {
                        String msg = null;
                        msg = ResourceManager.getMessage( lang, "eboks.nopart" );
                        // In full mode a missing zoom target does not produce an error page.
                        // Instead the method calls itself once with a null zoom and returns, so
                        // the whole page is rendered. Because zoom is null on that call, this
                        // branch cannot be reached again.
                        if ( a_addFullEboksButton )
                        {
                            // In full mode if we do not find the keyword then show the whole page
                            fillHTML( a_version
                            							, a_lc
                            							, a_helpID
                            							, a_writer
                            							, null		//By passing the zoom value as null here, we will go to the first topic of the page
                            							, a_skin
                            							, a_eboksLight
                            							, a_userID
                            							, a_addFullEboksButton
                            							, a_showLinks
                            							, a_fromWebtop
                            							, a_htmlServletUrl
                            							, a_forward
                            							, a_font
                            							, a_fixedFont
                            							, a_query
                            							, a_bidi
                            );
                            return;
                        }
                        else
                        {
                            // Without full mode, the localized "nopart" message becomes an error
                            // page in html. xmlStream stays null, so conversion is skipped, but
                            // the footer and script splicing below still run on the error page.
                            xmlStream = null;
                            error( html, msg, a_skin, a_helpID, a_version, a_lc, a_zoom, a_bidi );
                        }
                    }
                }
                else
                {
                    // Without a zoom, the whole XML file is streamed from its canonical path.
                    xmlStream = new FileInputStream( xmlFile.getCanonicalPath() );
                }
                Hashtable customizations = null;
                if ( xmlStream != null )
                {
                    // Customizations are looked up using the resolved version and language, not
                    // the raw arguments. A null result means there is no customization file, or
                    // the file could not be read.
                    customizations = getCustomizations( a_helpID, version.getString(), lc.getString() );
                    String folder = xmlFile.getParent();
                    folder = FileUtil.checkPath( folder );
                    String imgServlet = null;
                    // Image URLs point either straight at the XML file's folder, when the servlet
                    // URL is a local file URL (backslashes turned into slashes), or at the servlet
                    // with the folder passed in the imgfilepath query parameter.
                    if ( a_htmlServletUrl.startsWith( "file://localhost" ) )
                    {
                        imgServlet = "file://localhost/" + folder.replace( '\\', '/' );
                    }
                    else
                    {
                        imgServlet = a_htmlServletUrl + "?imgfilepath=" + folder;
                    }
                    // A zoom counts as field or command help only when the element that carried
                    // the matching ID is named FieldHelp or CommandHelp. zoomIn records that
                    // element name.
                    boolean zoomOnFieldHelp = (( a_zoom != null ) && (
                                                   elementContaingZoomID.toString().equals( "FieldHelp" )
                                                   || elementContaingZoomID.toString().equals( "CommandHelp" ) ));
                    // The converter receives whether the page is zoomed, whether the zoom hit
                    // field or command help, the image base URL, fonts, query and direction. Its
                    // getHtml() output is the page that the later replacements edit.
                    XML2HTML converter = new XML2HTML(
                        xmlStream,
                        customizations,
                        a_helpID,
                        lang,
                        a_version,
                        ( a_zoom != null ),
                        zoomOnFieldHelp,
                        a_showLinks,
                        imgServlet,
                        a_forward,
                        a_font,
                        a_fixedFont,
                        a_query,
                        a_bidi,
                        a_fromWebtop
                        );
                    // An HTML comment with the resolved language and version is appended after the
                    // converted page.
                    html.append( converter.getHtml() );
                    // record the language code and version of the help page in an HTML comment
                    html.append( "<!--<LC>" + lc.getString() + "</LC><VERSION>" + version.getString() + "</VERSION>-->" );
                }
                if ( xmlStream != null )
                {
                    xmlStream.close();
                }
                // From here on, the page is edited as a plain string. Each replacement only takes
                // effect if the exact marker text occurs in the converted HTML.
                String htm = html.toString();
                StringBuffer extraFooterHtml = new StringBuffer();

                StringBuffer js = new StringBuffer();
                if ( a_zoom != null )
                {
                    // A zoomed page that is not a glossary popup gets, when links are shown, a
                    // footer link that calls wtStartApp with the id and version. That opens the
                    // whole page.
                    if (( !glossaryPopup ) && a_showLinks )
                    {
                        String gotoWholeHelpPage = null;
                        gotoWholeHelpPage = ResourceManager.getMessage( lang, "eboks.gotowholehelp" );
                        // The id and version are escaped for a JavaScript string literal first,
                        // and then for an HTML attribute, because they sit inside a quoted href.
                        extraFooterHtml.append( "<div" + XML2HTML.getStyle( "Paragraph" ) + ">"
                                                + "<a" + XML2HTML.getStyle( "link" ) + " href=\"javascript:wtStartApp('"
                                                + StringUtils.encodeHtmlAttribute( String.valueOf( escapeJavaScript( a_helpID ) ) ) + "','"
                                                + StringUtils.encodeHtmlAttribute( String.valueOf( escapeJavaScript( version.getString() ) ) )
                                                + "')\">" + gotoWholeHelpPage + "</a></div>" );
                    }
                }
                else
                {
                    // For an unzoomed page with links shown, the footer is a mailto feedback link.
                    // Its subject names the id, the resolved version (with "_customize" appended
                    // when customizations exist), the raw version, the resolved language and the
                    // raw language.
                    if ( a_showLinks )
                    {
                        extraFooterHtml.append( "<br>" );
                        extraFooterHtml.append( "<a" + XML2HTML.getStyle( "FeedBackLink" ) + " href='mailto:" );
                        // A FeedbackLinkCustomization entry from the customization file replaces
                        // the default feedback mailbox.
                        if (( customizations != null ) && ( customizations.get( "FeedbackLinkCustomization" ) != null ))
                        {
                            extraFooterHtml.append( customizations.get( "FeedbackLinkCustomization" ) );
                        }
                        else
                        {
                            extraFooterHtml.append( "documentation@help.example" );
                        }
                        extraFooterHtml.append( "?subject=Feedback%20on%20help:%20" + "id=" + StringUtils.encodeHtmlAttribute( String.valueOf( a_helpID ) )
                                                + ",%20" + "version=" + StringUtils.encodeHtmlAttribute( String.valueOf( version.getString() ) ) );
                        if ( customizations != null )
                        {
                            extraFooterHtml.append( "_customize" );
                        }
                        extraFooterHtml.append( "%20(" + StringUtils.encodeHtmlAttribute( String.valueOf( a_version ) ) + ")" );
                        extraFooterHtml.append( ",%20language%20code=" + StringUtils.encodeHtmlAttribute( String.valueOf( lc.getString() ) ) );
                        extraFooterHtml.append( "%20(" + StringUtils.encodeHtmlAttribute( String.valueOf( a_lc ) ) + ")" );
                        extraFooterHtml.append( "'>" + ResourceManager.getMessage( lang, "eboks.sendFeedback" ) + "</a></td>" );
                        extraFooterHtml.append( "<br>" );
                    }
                    else
                    {
                        extraFooterHtml.append( "<br>" );
                    }
                }
                // Light mode, outside glossary popups, adds client script for back, forward and
                // print buttons, an optional full-view button, and popup and link handlers. The
                // script is inserted after the page's title tag.
                if (( a_eboksLight ) && ( !glossaryPopup ))
                {
                    js.append( "<script TYPE='text/javascript' src='../scripts/xbrowser.js'></script>\n" );
                    js.append( "<script TYPE='text/javascript' src='../scripts/iedialogwidgets.js'></script>\n" );
                    js.append( "<script type='text/javascript'>\n" );
                    js.append( "document.onmousemove = mousemove;\n" );
                    js.append( "document.onclick     = mousedown;\n" );
                    js.append( "var popupShown = false;\n" );
                    js.append( "var x = 0;\n" );
                    js.append( "var y = 0;\n" );
                    js.append( "var baseDir = '../';\n" );
                    // The skin is escaped for JavaScript because it is placed inside single-quoted
                    // script arguments.
                    String jsSkin = escapeJavaScript( a_skin );
                    js.append( "var backbutton    = new XLayerButton('backbutton',\"" + ResourceManager.getMessage( lang, "eboks.back" ) + "\",function() {window.history.back();},null,null,'" + jsSkin + "');\n" );
                    js.append( "var forwardbutton = new XLayerButton('forwardbutton',\"" + ResourceManager.getMessage( lang, "eboks.forward" ) + "\",function() {window.history.forward();},null,null,'" + jsSkin + "');\n" );
                    js.append( "var printbutton   = new XLayerButton('printbutton',\"" + ResourceManager.getMessage( lang, "eboks.print" ) + "\",function() {window.print();},null,null,'" + jsSkin + "');\n" );
                    if ( a_addFullEboksButton )
                    {
                        // The full-view URL reopens the same topic at the same spot by appending
                        // the zoom to the id with '^'. This changes a_helpID only for the rest of
                        // this call.
                        if ( a_zoom != null ) a_helpID = a_helpID + '^' + a_zoom;
                        // The URL is assembled as a double-quoted JavaScript literal. The resolved
                        // language code is turned back into a language name for the language
                        // parameter.
                        String url = "\"com.calravio.eboks.servlet.HtmlServlet?helpid=" + escapeJavaScript( a_helpID ) + "&version=" + escapeJavaScript( version.getString() ) + "&language=" + escapeJavaScript( LanguageToLCConverter.getLanguage( lc.getString() ) );
                        if ( a_userID != null ) url += "&userid=" + escapeJavaScript( a_userID );
                        url += "&showframework=true\"";
                        js.append( "var fullbutton    = new XLayerButton('fullbutton',\"" + ResourceManager.getMessage( lang, "eboks.full" ) + "\",function() {" );
                        // The full view opens in a window named "full", so repeated clicks reuse
                        // that window.
                        js.append( "var win = window.open(\"\", \"full\", \"height=600,width=800,status=no,toolbar=no,menubar=no,location=no,resizable=yes\", true); " );
                        js.append( "win.navigate(" + url + "); win.focus(); " );
                        js.append( "},null,null,'" + jsSkin + "');\n" );
                    }
                    // wtPopup fetches the target page synchronously and shows it in the overDiv
                    // layer, placed near the last mouse position. '#' in the id is turned into
                    // '^', the separator this server uses for anchors.
                    js.append( "function wtPopup(id, version)\n" );
                    js.append( "{\n" );
                    js.append( "    id = id.replace('#', '^');\n" );
                    js.append( "    var request = new ActiveXObject('Microsoft.XMLHTTP');\n" );
                    js.append( "    var url = getURL(id, version);\n" );
                    js.append( "    request.open('GET', url, false);\n" );
                    js.append( "    request.send();\n" );
                    js.append( "    popupShown = true;\n" );
                    js.append( "    var div   = document.getElementById('overDiv');\n" );
                    js.append( "    div.style.left = 10 + document.body.scrollLeft;\n" );
                    js.append( "    div.style.top  = 10 + y + document.body.scrollTop;\n" );
                    js.append( "    div.innerHTML  = request.responseText;\n" );
                    js.append( "    div.style.borderStyle = 'outset';\n" );
                    js.append( "    div.style.visibility = 'visible';\n" );
                    js.append( "}\n" );
                    // getURL rewrites the current location, replacing the helpid and version
                    // values. Example: in "...?helpid=/a/b&version=X&...", index+6 points at '=',
                    // so currentId is "=/a/b", and that text is replaced by "=" plus the new id.
                    // The version is handled the same way.
                    js.append( "function getURL(id, version)\n" );
                    js.append( "{\n" );
                    js.append( "    var url = window.location.href;\n" );
                    js.append( "    var index = url.indexOf('helpid=');\n" );
                    js.append( "    var currentId = url.substr(index+6, url.length);\n" );
                    js.append( "    currentId = currentId.substr(0, currentId.indexOf('&'));\n" );
                    js.append( "    url = url.replace(currentId, '='+id);\n" );
                    js.append( "    var index = url.indexOf('version=');\n" );
                    js.append( "    var currentVersion = url.substr(index+7, url.length);\n" );
                    js.append( "    currentVersion = currentVersion.substr(0, currentVersion.indexOf('&'));\n" );
                    js.append( "    url = url.replace(currentVersion, '='+version);\n" );
                    js.append( "    return url;\n" );
                    js.append( "}\n" );
                    // Any click hides an open popup layer and clears the popupShown flag.
                    js.append( "function mousedown()\n" );
                    js.append( "{\n" );
                    js.append( "    if (popupShown)\n" );
                    js.append( "    {\n" );
                    js.append( "        var div = document.getElementById('overDiv');\n" );
                    js.append( "        div.style.visibility = 'hidden';\n" );
                    js.append( "        div.style.borderStyle = 'none';\n" );
                    js.append( "        popupShown = false;\n" );
                    js.append( "    }\n" );
                    js.append( "}\n" );
                    // Tracks the mouse position so that wtPopup can place the layer next to where
                    // the user last pointed.
                    js.append( "function mousemove()\n" );
                    js.append( "{\n" );
                    js.append( "    x = event.x;\n" );
                    js.append( "    y = event.y;\n" );
                    js.append( "}\n" );
                    js.append( "function wtInternalAnchor(id)\n" );
                    js.append( "{\n" );
                    js.append( "    window.location.href = id;\n" );
                    js.append( "}\n" );
                    // Navigates the current window to another help topic. It uses the same '#' to
                    // '^' mapping and URL rewriting as the popup.
                    js.append( "function wtStartApp(id, version)\n" );
                    js.append( "{\n" );
                    js.append( "   id = id.replace('#', '^');\n" );
                    js.append( "   window.location.href = getURL(id, version);\n" );
                    js.append( "}\n" );
                    // load runs from the injected body onload and activates each button declared
                    // above, including the full-view button only when it was created.
                    js.append( "function load()\n" );
                    js.append( "{\n" );
                    js.append( "   backbutton.activate();\n" );
                    js.append( "   forwardbutton.activate();\n" );
                    js.append( "   printbutton.activate();\n" );
                    if ( a_addFullEboksButton ) js.append( "   fullbutton.activate();\n" );
                    js.append( "   window.focus();\n" );
                    js.append( "}\n" );
                    js.append( "</script>\n" );
                    // The skin selects the stylesheet folder. It is encoded for an HTML attribute
                    // because it is placed in the href.
                    js.append( "<link href='../stylesheets/" + StringUtils.encodeHtmlAttribute( String.valueOf( a_skin ) ) + "/apps.css' type='text/css' rel='stylesheet'>\n" );
                    StringBuffer extraDiv = new StringBuffer();
                    // The replacement body tag includes the light body style and the onload hook,
                    // followed by the hidden absolutely positioned overDiv that popups fill.
                    extraDiv.append( "<body" + XML2HTML.getLightBodyStyle() + " id=\"body\" onload=\"load();\">\n" );
                    extraDiv.append( "<div id=\"overDiv\" name=\"overDiv\" style=\"position:absolute;visibility:hidden;width:100%;background-color:white;border-style:none;z-index:1000\"></div>\n" );
                    // Outside the webtop, a button bar is written with document.write, but only
                    // for browsers whose user agent contains "msie". The table is then closed and
                    // a horizontal rule follows.
                    if ( !a_fromWebtop )
                    {
                        extraDiv.append( "<script type='text/javascript'>" );
                        extraDiv.append( "if (navigator.userAgent.toLowerCase().indexOf(\"msie\") != -1){" );
                        extraDiv.append( "document.write(\"<table border='0'><tr><td>\");" );
                        extraDiv.append( "document.write(backbutton.build());" );
                        extraDiv.append( "document.write(\"</td><td>\");" );
                        extraDiv.append( "document.write(forwardbutton.build());" );
                        extraDiv.append( "document.write(\"</td><td>\");" );
                        extraDiv.append( "document.write(printbutton.build());" );
                        extraDiv.append( "document.write(\"</td>\");" );
                        if ( a_addFullEboksButton )
                        {
                            extraDiv.append( "document.write(\"<td>\");" );
                            extraDiv.append( "document.write(fullbutton.build());" );
                            extraDiv.append( "document.write(\"</td>\");" );
                        }
                        extraDiv.append( "}</script>\n" );
                        extraDiv.append( "</tr></table>" );
                        // the rest of the original body tag closes this <hr
                        extraDiv.append( "<hr" );
                    }
                    String body = "<body id=\"body\"";
                    // The converted page must open its body with exactly <body id="body" for the
                    // header to be injected. Whatever follows that text in the original tag
                    // follows the injected markup.
                    htm = StringUtil.replace( htm, body, extraDiv.toString() );
                }
                // The script block is inserted after the first closing title tag, and the footer
                // links go in front of the closing body tag.
                htm = StringUtil.replace( htm, "</title>", "</title>" + js.toString() );
                htm = StringUtil.replace( htm, "</body>", extraFooterHtml.toString() + "</body>" );
                a_writer.write( htm );
                a_writer.flush();
            }
            catch ( Throwable t )
            {
                // Every failure, including errors, is wrapped so that callers only see
                // EBoksException with the XML file in its message. printBooklet relies on this
                // when it catches and skips topics that fail.
                t.printStackTrace();
                throw new EBoksException( "eboks.error.generationfailed",
                                          "Cannot transform help xml into help html for xml file: " + xmlFile,
                                          t );
            }
        }
        else
        {
            // Booklet ids are handed over with the zoom and rendering options; the full-view
            // button, link, webtop and query arguments are not passed on.
            printBooklet( a_version
                          , a_lc
                          , a_helpID
                          , a_writer
                          , a_zoom
                          , a_skin
                          , a_eboksLight
                          , a_userID
                          , a_htmlServletUrl
                          , a_forward
                          , a_font
                          , a_fixedFont
                          , a_bidi
                          );
        }
    }
    /**
     * Appends a complete small HTML page showing a_errorMessage as the title, the heading and a
     * paragraph. The heading's tooltip names the id, the optional anchor, the version and the
     * language, so the failing request can be identified.
     */
    public static void error( StringBuffer a_html, String a_errorMessage // the message to show
                              , String a_skin // the skin
                              , String a_helpId
                              , String a_version
                              , String a_lc
                              , String a_anchor // the anchor appended to the help-id with '^'
                              , boolean a_bidi )
    {
        // Example: id "/x", anchor "a1", version "V", language "en" give "id=/x^a1, version=V,
        // lc=en".
        String link = "id=" + a_helpId;
        if ( a_anchor != null ) link += "^" + a_anchor;
        link += ", version=" + a_version;
        link += ", lc=" + a_lc;
        if ( a_bidi )
            a_html.append( "<html dir=\"rtl\">" );
        else
            a_html.append( "<html>" );
        // Only the tooltip text is attribute-encoded. The message is inserted into the title and
        // body as it is.
        link = StringUtils.encodeHtmlAttribute( link );
        a_html.append( "<head><title>"
                       + a_errorMessage
                       + "</title>" );

        a_html.append( "</head>" );
        a_html.append( "<body" + XML2HTML.getLightBodyStyle() + " id='body' oncontextmenu='return false'>"
                       +
                       "<div" + XML2HTML.getStyle( "ManualTopicTitle" ) + " title='" + link + "'>"
                       + a_errorMessage + "</div>"
                       +
                       "<div" + XML2HTML.getStyle( "GeneralSection" ) + ">"
                       + "<div" + XML2HTML.getStyle( "Paragraph" ) + ">"
                       );
        a_html.append( a_errorMessage );

        a_html.append( "</div></div>" );
        a_html.append( "</body></html>" );
    } // public static void error
    //----------------------------------------------------------------------------------------------------
    private String zoomIn( File a_xmlFile
                           , String a_zoom
                           , StringBuffer a_title
                           , StringBuffer a_elementContainingZoomID
                           ) throws IOException, SAXException
    {
        // The SAX callbacks run in an anonymous class and can only capture final locals, so the
        // mutable state is kept in one-element arrays.
        final boolean[] foundIt = new boolean[] {false};
        final boolean[] finished = new boolean[] {false};
        final int[] counter = new int[] {0};
        final int[] nElem = new int[] {0};
        // Holds one string per open element: its rebuilt start tag plus the text that followed it.
        // Before the match this acts as a stack of the open ancestors; after the match it collects
        // the whole zoomed subtree.
        final Vector xml = new Vector();
        // create the parser, using the Apache Xerces SAX parser
        XMLReader parser = null;
        try
        {
            // The Xerces SAX parser is created by class name. A creation failure is rethrown as a
            // SAXException wrapping the underlying cause.
            parser = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
        }
        catch ( SAXException e )
        {
            throw new org.xml.sax.SAXException( e.getException() );
        }
        // build a document handler
        DefaultHandler base = new DefaultHandler()
            {
                // create an element
                public void startElement( java.lang.String not_used_1
                                          , java.lang.String not_used_2
                                          , java.lang.String name
                                          , org.xml.sax.Attributes attributes
                                          ) throws SAXException
                {
                    // if we are finished - no more to do!!
                    if ( finished[0] ) return;
                    // add the tag
                    xml.addElement(
                        getElementStart( name, attributes ));
                    // Once the match is found, counter tracks nesting depth inside it. It starts
                    // at 0 on the matched element and is raised for each child start tag.
                    if ( foundIt[0] )
                    {
                        // if we have found it already then start to count opening and closing tags
                        counter[0]++;
                    }
                    else
                    {
                        // if we have not found the ID yet then try to find it
                        if ( containsZoom( attributes ) )
                        {
                            foundIt[0] = true;
                            // mark the element that is started to resume at
                            nElem[0] = xml.size() - 1;
                            // The element name that carried the match is reported back; fillHTML
                            // uses it to detect FieldHelp and CommandHelp.
                            a_elementContainingZoomID.append( name );
                        }
                    } // NOT found it yet
                } // public void startElement( java.lang.String not_used_1
                // Matches the zoom exactly against the ID attribute, or as a whole space-separated
                // entry of OtherIDs. Example: OtherIDs "a b c" matches zoom "b" through the " b "
                // test, "a" through the prefix test and "c" through the suffix test, but not "ab".
                private boolean containsZoom( org.xml.sax.Attributes attributes )
                {
                    if ( a_zoom.equals( attributes.getValue( "ID" ) ) ) return true;
                    //--
                    String ids = attributes.getValue( "OtherIDs" );
                    // Without an ID match and without an OtherIDs attribute, the element does not
                    // match.
                    if ( ids == null ) return false;
                    if ( ids.indexOf( " " + a_zoom + " " ) != -1 ) return true;
                    if ( ids.endsWith( " " + a_zoom ) ) return true;
                    if ( ids.startsWith( a_zoom + " " ) ) return true;
                    if ( ids.equals( a_zoom ) ) return true;
                    return false;
                } // private boolean containsZoom( org.xml.sax.Attributes attributes )
                // end element
                public void endElement( java.lang.String not_used_1
                                        , java.lang.String not_used_2
                                        , java.lang.String name
                                        ) throws org.xml.sax.SAXException
                {
                    // if we are finished - no more to do!!
                    if ( finished[0] )
                    {
                        return;
                    }
                    // if we found already the zoomed element
                    if ( foundIt[0] )
                    {
                        // Inside the matched subtree every end tag is kept. The count drops to -1
                        // exactly at the end tag of the matched element itself.
                        xml.addElement( "</" + name + ">" );
                        counter[0]--;
                        if ( counter[0] == -1 )
                        {
                            // this was the final closing tag,
                            // now we can stop parsing,
                            // but first create the aborted tags
                            for ( int i = nElem[0] - 1; i >= 0; i-- )
                            {
                                // Ancestors that are still open are closed from the innermost to
                                // the outermost. The tag name is cut from the stored start tag up
                                // to the first space or '>'. Example: "<Topic ID=\"x\">text" gives
                                // "Topic", and then "</Topic>" is added.
                                String tag = ( String ) xml.elementAt( i );
                                int index1 = tag.indexOf( '>' );
                                int index2 = tag.indexOf( ' ' );
                                if (( index2 != -1 ) && ( index2 < index1 ) ) index1 = index2;
                                tag = tag.substring( 1, index1 );
                                xml.addElement( "</" + tag + ">" );
                            }
                            // After this, all callbacks return at once, so the rest of the
                            // document is ignored while the parse still runs to its end.
                            finished[0] = true;
                            return;
                        }
                    }
                    else
                    {
                        // Before the match, a closed element is removed completely, including its
                        // text. Only the chain of open ancestors survives.
                        xml.removeElementAt( xml.size() - 1 );
                    }
                } // public void endElement( java.lang.String name)
                // characters
                public void characters( char ch[], int start, int length )
                {
                    if ( finished[0] )
                    {
                        return;
                    }
                    // Text is attached to the most recent fragment, so each string holds a start
                    // tag followed by its text.
                    String last = ( String ) xml.elementAt( xml.size() - 1 );
                    String add = new String( ch, start, length );
                    // Only a chunk that is a single character is escaped. Example: a chunk "&"
                    // becomes "&amp;", while longer chunks are added as they are delivered.
                    if ( add.length() == 1 )
                    {
                        char c = add.charAt( 0 );
                        switch ( c )
                        {
                        case '<': add = "&lt;"; break;
                        case '>': add = "&gt;"; break;
                        case  '"': add = "&quot;"; break;
                        case '&': add = "&amp;"; break;
                        case '\'': add = "&apos;"; break;
                        }
                    }
                    last += add;
                    xml.setElementAt( last, xml.size() - 1 );
                    // if we found already the zoomed element
                    // and the title was not created yet
                    if ( foundIt[0] && ( a_title.length() == 0 ) )
                    {
                        // The first non-blank text chunk inside the matched element becomes the
                        // title, taken from the already escaped text.
                        add = add.trim();
                        if ( add.length() > 0 )
                        {
                            a_title.append( add );
                        }
                    }
                } // public void characters( char ch[], int start, int length )
            } // inner class
        ;
        //--
        parser.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
        // With the namespace-prefixes feature switched on, namespace declarations are reported as
        // attributes, so getElementStart copies them into the rebuilt tags.
        parser.setContentHandler( base );
        // start the parsing
        parser.parse( a_xmlFile.getCanonicalPath() );
        // if we found it
        if ( foundIt[0] )
        {
            // create the final string
            StringBuffer xmlString = new StringBuffer();
            // Result layout: the XML declaration, then the root start tag and its text, then a
            // synthesized Header/Title, then the ancestors, the matched subtree and the closing
            // tags. If the match is the root itself, the header still comes directly after its
            // start tag.
            xmlString.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" );
            xmlString.append(( String ) xml.elementAt( 0 ) );
            xmlString.append( "<Header><Title>" + a_title.toString() + "</Title></Header>" );
            for ( int i = 1; i < xml.size(); i++ )
            {
                xmlString.append(( String ) xml.elementAt( i ) );
            }
            return xmlString.toString();
        }
        // we did not find it
        return null;
    } // private String zoomIn
    //----------------------------------------------------------------------------------------------------
    private void printBooklet( String a_version, String a_lc, String a_helpID, Writer a_writer, String a_zoom, String a_skin, boolean a_eboksLight, String a_userID, String a_virtualDir, String a_forward, String a_font, String a_fixedfont, boolean a_bidi ) throws IOException
    {
        // The shared container is created lazily on the first booklet request and reused
        // afterwards.
        if ( m_container == null )
        {
            m_container = DataSourceContainer.create( new NavigationDataSourceCreator() );
        }
        // Drops the "booklet:" prefix to get the navigation node id, and derives the backend from
        // it to choose the data source.
        String nodeId = a_helpID.substring( 8 /*length of "booklet:"*/, a_helpID.length() );
        String backend = GeneralUtil.getIncludedBackend( nodeId );
        NavigationDataSource source = ( NavigationDataSource ) m_container.getDataSource( backend, a_version, a_lc );
        Enumeration childNodes = source.getChildNodes( nodeId );

        // collect the children first, so the parent label can be taken from the first one
        Vector childNodesVector = new Vector();
        // The children are copied into a Vector first, so that the first child can supply the
        // parent's label for the title and heading.
        while ( childNodes.hasMoreElements() )
        {
            childNodesVector.addElement( childNodes.nextElement() );
        }
        // A node without children writes nothing at all, not even an empty page.
        if ( childNodesVector.size() > 0 )
        {
            NavigationNode firstNode = ( NavigationNode ) childNodesVector.elementAt( 0 );
            if ( a_bidi )
                a_writer.write( "<html dir=\"rtl\"><title>" + firstNode.getParentLabel() + "</title>\n" );
            else
                a_writer.write( "<html><title>" + firstNode.getParentLabel() + "</title>\n" );
            // The booklet page uses the full body style with the requested font, not the light
            // style of single pages.
            a_writer.write( "<body id=\"body\"" + XML2HTML.getFullBodyStyle( a_font ) + ">" );
            a_writer.write( "<div style=\"font-size:150%\">" + firstNode.getParentLabel() + "</div>\n" );

            for ( int i = 0; i < childNodesVector.size(); i++ )
            {
                NavigationNode node = ( NavigationNode ) childNodesVector.elementAt( i );
                // A child that has children of its own is printed recursively as a nested booklet,
                // so the output contains one html section per sub-booklet.
                if ( source.getChildNodes( node.getID() ).hasMoreElements() )
                {
                    printBooklet( a_version, a_lc, "booklet:" + node.getID(), a_writer, a_zoom, a_skin, a_eboksLight, a_userID, a_virtualDir, a_forward, a_font, a_fixedfont, a_bidi );
                    a_writer.flush();
                }
                else
                {
                    // A leaf's action is its help id. Backend and version are removed from it
                    // before rendering, because fillHTML receives them separately.
                    String helpId = node.getAction();
                    // exclude backend and version from helpId
                    helpId = GeneralUtil.excludeBackendAndVersion( helpId );
                    try
                    {
                        // Leaves are rendered without the full-view button, links, webtop mode or
                        // query. A topic that fails, for example because it has no help file, is
                        // skipped silently so the rest of the booklet still prints.
                        fillHTML( a_version, a_lc, helpId, a_writer, a_zoom, a_skin, a_eboksLight, a_userID, false, false, false, a_virtualDir, a_forward, a_font, a_fixedfont, null, a_bidi );
                        a_writer.flush();
                    }
                    catch ( Exception e )
                    {
                        // it is possible that for individual topics there is no help file found
                        // in that case we just step over it.
                    }
                }
            }
            a_writer.write( "</body></html>\n" );
        }
    } // private void printBooklet
    //----------------------------------------------- utility stuff --------------------------------------------------
    private static String escapeJavaScript( String a_value )
    {
        // Escapes a value for a JavaScript string literal in either quote style. Null is returned
        // unchanged, and callers that wrap the result with String.valueOf then print "null".
        if ( a_value == null ) return null;
        StringBuffer out = new StringBuffer( a_value.length() );
        for ( int i = 0; i < a_value.length(); i++ )
        {
            char c = a_value.charAt( i );
            switch ( c )
            {
            case '\\': out.append( "\\\\" ); break;
            case '\'': out.append( "\\'" ); break;
            case '"': out.append( "\\\"" ); break;
            case '\n': out.append( "\\n" ); break;
            case '\r': out.append( "\\r" ); break;
            // Angle brackets and the ampersand become hex escapes. This keeps the literal from
            // closing a script block or forming an HTML entity when it sits inside an attribute.
            // Example: "a'b<" becomes "a\'b\x3c".
            case '<': out.append( "\\x3c" ); break;
            case '>': out.append( "\\x3e" ); break;
            case '&': out.append( "\\x26" ); break;
            default: out.append( c );
            }
        }
        return out.toString();
    }
    /**
     * Mode values for the "what" argument of printDOMTree.
     */
    public static long RECURSIVE = 0;
    public static long START_TAG = 1;
    public static long END_TAG = 2;
    public static long INNER_STUFF_RECURSIVE = 3;
    /**
     * Rebuilds a SAX start tag as text. Each attribute is written as its qualified name followed
     * by the StringUtil.normalize form of its value in double quotes. Example: element "Topic"
     * with ID="x" gives <Topic ID="x">.
     */
    public static String getElementStart( String name, Attributes list )
    {
        StringBuffer out = new StringBuffer();
        // start
        out.append( '<' );
        out.append( name );
        // print the normalized attributes
        for ( int i = 0; i < list.getLength(); i++ )
        {
            out.append( ' ' );
            out.append( list.getQName( i ) );
            out.append( '=' );
            out.append( '"' );
            out.append( StringUtil.normalize( list.getValue( i ) ) );
            out.append( '"' );
        }
        // end of begin tag
        out.append( '>' );
        return out.toString();
    }
    /**
     *
     * the "what" can be of value:
     * RECURSIVE
     * START_TAG
     * END_TAG
     * INNER_STUFF_RECURSIVE
     *
     */
    public static void printDOMTree( Node node, StringBuffer out, long what )
    {
        // RECURSIVE writes the node with all its children. START_TAG writes only an element's
        // opening tag, END_TAG only its closing tag. With INNER_STUFF_RECURSIVE, the code writes
        // only the closing tag of an element, because children are visited only in RECURSIVE mode.
        // Node types not listed below, such as comments, add nothing.
        int type = node.getNodeType();
        switch ( type )
        {
        case Node.DOCUMENT_NODE:
        {
            // A document node only produces output in RECURSIVE mode, where it descends into its
            // root element.
            if ( what == RECURSIVE )
                printDOMTree( (( Document )node ).getDocumentElement(), out, RECURSIVE );
            break;
        }
        case Node.ELEMENT_NODE:
        {
            // an Element may opt. be both START_TAG AND END_TAG
            if (( what != END_TAG ) && ( what != INNER_STUFF_RECURSIVE ) )
            {
                // Attribute values and text nodes are copied without escaping, so the output is
                // well-formed only when the values contain no markup characters.
                out.append( '<' );
                out.append( node.getNodeName() );
                NamedNodeMap a_nodeMap = node.getAttributes();
                for ( int i = 0; i < a_nodeMap.getLength(); i++ )
                {
                    Node a_node = a_nodeMap.item( i );
                    out.append( " " + a_node.getNodeName() + "=\"" + a_node.getNodeValue() + "\"" );
                }
                out.append( '>' );
            }
            if ( what == RECURSIVE )
            {
                NodeList children = node.getChildNodes();
                if ( children != null )
                {
                    int len = children.getLength();
                    // process the children of this node in the same manner
                    for ( int i = 0; i < len; i++ )
                    {
                        printDOMTree( children.item( i ), out, RECURSIVE );
                    } // for all children
                } // if there are any children at all...
            } // if what
            break;
        } // case Node.ELEMENT_NODE:
        // Entity references are written back as &name; instead of being expanded.
        case Node.ENTITY_REFERENCE_NODE:
        {
            out.append( '&' );
            out.append( node.getNodeName() );
            out.append( ';' );
            break;
        }
        case Node.CDATA_SECTION_NODE:
        {
            out.append( "<![CDATA[" );
            out.append( node.getNodeValue() );
            out.append( "]]>" );
            break;
        }
        case Node.TEXT_NODE:
        {
            out.append( node.getNodeValue() );
            break;
        }
        case Node.PROCESSING_INSTRUCTION_NODE:
        {
            out.append( "<?" );
            out.append( node.getNodeName() );
            String data = node.getNodeValue();
            out.append( ' ' );
            out.append( data );
            out.append( "?>" );
            break;
        }
        } // switch
        // end
        if (( type == Node.ELEMENT_NODE ) && ( what != START_TAG ) )
        {
            out.append( '<' );
            out.append( '/' );
            out.append( node.getNodeName() );
            out.append( '>' );
        }
    } // public static void printDOMTree
    //--
    private Hashtable getCustomizations( String a_helpId, String a_version, String a_lc )
    {
        // Customizations are stored in a sibling XML file whose version is the page's version with
        // "_customize" appended. If that file is missing, the result is null, which callers treat
        // as "no customizations".
        File customizations = new File( FileUtil.getXMLFileName( a_helpId, a_version + "_customize", a_lc ) );
        if ( !customizations.exists() ) return null;
        try
        {
            Hashtable custs = new Hashtable();
            // The whole customization file is parsed with the Xerces DOM parser. Only direct
            // element children of the root are looked at.
            DOMParser parser = new DOMParser();
            FileInputStream fis = new FileInputStream( customizations );
            try
            {
                parser.parse( new InputSource( fis ) );
                Document doc = parser.getDocument();
                Element root = doc.getDocumentElement();
                NodeList children = root.getChildNodes();
                for ( int i = 0; i < children.getLength(); i++ )
                {
                    Node child = children.item( i );
                    if ( child instanceof Element )
                    {
                        Element element = ( Element ) child;
                        // old style customization with separate customization file for that page
                        if ( child.getNodeName().equals( "TopicCustomization" ) )
                        {
                            // TopicCustomization elements are stored under their ID attribute, and
                            // a later duplicate ID replaces an earlier one. The XML2HTML converter
                            // receives the table with these elements.
                            String id = element.getAttribute( "ID" );
                            element.getAttribute( "TYPE" );
                            // add to the table
                            custs.put( id, element );
                        }
                        else
                            // new style, customization to feedback email address
                            if ( child.getNodeName().equals( "FeedbackLinkCustomization" ) )
                            {
                                // The feedback address is the text of the first child node. An
                                // empty element is ignored; a first child that is not text causes
                                // a cast failure, which the outer catch turns into a null table.
                                if ( child.getChildNodes().getLength() > 0 )
                                {
                                    Text txt = ( Text ) child.getChildNodes().item( 0 );
                                    custs.put( child.getNodeName(), txt.getData() );
                                }
                            }
                    }
                } // for all children
            }
            finally
            {
                // The stream is closed even if parsing fails.
                fis.close();
            }
            return custs;
        } // try
        catch ( Exception e )
        {
            // Any parse or read error drops all customizations for the page instead of failing the
            // render.
            e.printStackTrace();
            return null;
        }
    } // private Hashtable getCustomizations
    /**
     * Manual test driver. It sets a base path, loads the language directories and builds the
     * navigation container, then renders one zoomed topic, prints it, saves it to a file and shows
     * that file in a Swing editor pane.
     */
    public static void main( String[] args )
    {
        try
        {
            FileUtil.setEBoksBasePath( "c://development//config" );
            FileUtil.getLCDirectories();
            m_container = DataSourceContainer.create( new NavigationDataSourceCreator() );
            StringWriter  sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            HTMLGenerator hg = new HTMLGenerator();
            // Renders a zoomed page with links and webtop mode on, light mode off and no user id.
            hg.fillHTML( "B61a"
                         , "en"
                         , "/baanerp/fm/fmd/fmfmd0100m000"
                         , pw
                         , "fmfmd000.indt"
                         , "ssa"
                         , false
                         , null
                         , false
                         , true
                         , true
                         , "bla"
                         , null
                         , "font-family:Verdana;font-size:x-small"
                         , "font-family:Verdana;font-size:x-small"
                         , null
                         , false
            );
            System.out.println( sw.getBuffer().toString() );
            FileWriter fw = new FileWriter( "c:/test.htm" );
            fw.write( sw.getBuffer().toString() );
            fw.close();
            JFrame frame = new JFrame( "Html" );
            frame.getContentPane().setLayout( new BorderLayout() );
            JEditorPane pane = new JEditorPane();
            pane.setPreferredSize( new Dimension( 800, 600 ) );
            // The pane is loaded from the file just written, through a local file URL.
            pane.setPage( "file://localhost/c:/test.htm" );
            pane.setEnabled( false );
            pane.setEditable( false );
            frame.getContentPane().add( new JScrollPane( pane ), BorderLayout.CENTER );
            frame.pack();
            frame.setVisible( true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}//public class HTMLGenerator
