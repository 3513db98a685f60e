/*
 * Renders DEM help text for a help ID as an HTML page, answering GET and POST the same way. The
 * help XML comes from otgintwebtop.gethelptexts on the session's open connection, using the
 * dataset stored under "dem.dataset". convertXMLHelp2Html groups the help entries into sections by
 * type description, in the order each type first appears, below an optional title. The page is
 * written to the response as UTF-8.
 */
package com.calravio.dem.servlet.help;

import com.calravio.eboks.server.XML2HTML;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HtmlServlet extends WebTopServlet {

    private static Logger LOG = Logger.getLogger(HtmlServlet.class);

    /** 
     * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        handleDoGetAndPost(a_request, a_response);
    }

    /** 
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        handleDoGetAndPost(a_request, a_response);
    }

    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        String helpID = a_request.getParameter("id");
        String font = a_request.getParameter("font");
        String fixed = a_request.getParameter("fixedfont");
        // Only "%20" is turned into a space, so an id sent as "A%20B" is looked up as "A B".
        helpID = StringUtil.replace(helpID, "%20", " ");
        LOG.debug("getting help for: ==> " + helpID);
        OutputStream out = a_response.getOutputStream();

        HttpSession session = a_request.getSession();

        Connection connection = ConnectionManager.getOpenConnection(session);

        // The help XML is fetched before the writer is created, so a failing lookup leaves the
        // method before any page text is written.
        Node xmlHelpRoot = getHelpXMLRootNode(helpID, connection);
        String lc = getLanguageCode(a_request);

        // Closing the PrintWriter after the single println also closes the response's output
        // stream.
        PrintWriter writerOut = new PrintWriter(new OutputStreamWriter(out, "UTF8"));
        String result = convertXMLHelp2Html(xmlHelpRoot, lc, font, fixed);

        writerOut.println(result);
        writerOut.flush();
        writerOut.close();
    }

    /** 
     * Calls the gethelptexts in order to generate internal help
     */
    private Node getHelpXMLRootNode(String a_helpID, Connection a_connection) throws WebTopException {
        ConnectionData cd = a_connection.getConnectionData();
        String dataset = cd.getString("dem.dataset");
        // Without a stored dataset no backend call is made; a fatal webtop exception is thrown
        // instead.
        if (dataset == null) {
            throw WebTopException.createWebtopFatalException(null, "No DEM dataset available", null, false);
        }

        Parameter datasetParam = new Parameter("dataset", "in");
        Parameter helpIDParam = new Parameter("helpID", "in");
        Parameter outNodeParam = new Parameter("output.node.id", "out");
        Parameter errorParam = new Parameter("error.mess", "inout");

        datasetParam.setXMLValue(dataset);
        helpIDParam.setXMLValue(a_helpID);
        outNodeParam.setType("node");
        errorParam.setValue("");
        errorParam.setStringLength(132);

        BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "gethelptexts", "i8", new Parameter[] {
                datasetParam, helpIDParam, outNodeParam, errorParam });

        try {
            // A BaanDLLCallException becomes a fatal webtop exception carrying it as cause.
            dllCall.execute();
        } catch (BaanDLLCallException exc) {
            throw WebTopException.createWebtopFatalException(null, "Call to otgintwebtop.gethelptexts failed", exc,
                    false);
        }

        // A negative return value means the backend reported an error; the error.mess text becomes
        // both the first argument and part of the exception message.
        if (dllCall.getReturnLongValue() < 0) {
            String errorMsg = errorParam.getStringValue();
            throw WebTopException.createGeneralException(errorMsg,
                    "Call to otgintwebtop.gethelptexts returned error: " + errorMsg, null, false);
        }

        // The whole output node is returned; convertXMLHelp2Html reads its children as the title
        // and the help entries.
        return outNodeParam.getXMLValue();
    }

    /** 
     * @return the String representation of the html
     */
    private String convertXMLHelp2Html(Node xmlHelpRootNode, String a_lc, String a_font, String a_fixedFont) {
        String titleHtml = "";
        String titleValue = ""; // used for the html title
        StringBuffer textHtml = new StringBuffer();

        // the fonts come from the request, so escape them for the style attributes
        String fixedFontAttr = a_fixedFont == null ? null
                : a_fixedFont.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        // Both font values are escaped before going into style attributes, replacing "&" first so
        // entities added afterwards are not escaped again; a font of Arial"x becomes Arial&quot;x,
        // and a null font stays null.
        String fontAttr = a_font == null ? null
                : a_font.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;")
                        .replace(">", "&gt;");

        // sections holds one buffer per distinct type description in order of first appearance;
        // sectionsIndices maps each type description to its position in sections.
        Vector sections = new Vector();
        Hashtable sectionsIndices = new Hashtable();
        StringBuffer html = new StringBuffer();
        try {
            NodeList helpNodes = xmlHelpRootNode.getChildNodes();
            for (int i = 0; i < helpNodes.getLength(); i++) {
                Node helpNode = helpNodes.item(i);
                String nodeName = helpNode.getNodeName();
                if (nodeName.equals("title")) {
                    Node title = helpNode.getFirstChild();
                    if (title != null) {
                        titleValue = title.getNodeValue();
                        titleHtml = "<DIV " + XML2HTML.getStyle("SessionTitle") + ">" + titleValue + "</DIV>";
                    }
                }
                else {
                    // Every child not named "title", including any text node, is treated as a help
                    // entry; a node without attributes, type_description or description throws,
                    // and the catch below produces the invalid-help page.
                    String sectionTypeDesc = helpNode.getAttributes().getNamedItem("type_description").getNodeValue();
                    String sectionDesc = helpNode.getAttributes().getNamedItem("description").getNodeValue();

                    //construct the significant section html
                    Integer sectionIndex = (Integer) sectionsIndices.get(sectionTypeDesc);
                    // A type seen before gets this entry appended to its existing buffer without a
                    // second type heading; entries of types A, B, A yield section A holding both A
                    // entries, then section B.
                    if (sectionIndex != null) {
                        StringBuffer sectionHelp = (StringBuffer) sections.elementAt(sectionIndex.intValue());
                        //now continue adding to this section

                        sectionHelp.append("<DIV " + XML2HTML.getStyle("MessageTitle") + ">");
                        sectionHelp.append(sectionDesc);
                        sectionHelp.append("</DIV>");
                        sectionHelp.append("<PRE style=\"" + fixedFontAttr + "\">");
                        // An entry without a child node gets a single space inside its PRE block.
                        if (helpNode.getFirstChild() != null) {
                            sectionHelp.append(helpNode.getFirstChild().getNodeValue());
                        }
                        else {
                            sectionHelp.append(" ");
                        }
                        sectionHelp.append("</PRE>");
                    }
                    else {
                        StringBuffer sectionHelp = new StringBuffer();
                        sectionHelp.append("<DIV " + XML2HTML.getStyle("SessionTitle") + ">");
                        sectionHelp.append(sectionTypeDesc);
                        sectionHelp.append("</DIV>");

                        sectionHelp.append("<DIV " + XML2HTML.getStyle("MessageTitle") + ">");
                        sectionHelp.append(sectionDesc);
                        sectionHelp.append("</DIV>");
                        sectionHelp.append("<PRE style=\"" + fixedFontAttr + "\">");
                        if (helpNode.getFirstChild() != null) {
                            sectionHelp.append(helpNode.getFirstChild().getNodeValue());
                        }
                        else {
                            sectionHelp.append(" ");
                        }
                        sectionHelp.append("</PRE>");

                        // The recorded index is the size of sections before adding, which is the
                        // position addElement gives the new buffer.
                        sectionsIndices.put(sectionTypeDesc, new Integer(sections.size()));
                        sections.addElement(sectionHelp);
                    }
                }
            }

            for (int i = 0; i < sections.size(); i++) {
                String sectionHelp = sections.elementAt(i).toString();
                // "&apos;" entities are rewritten in the numeric form "&#39;" in each section.
                sectionHelp = StringUtil.replace(sectionHelp, "&apos;", "&#39;");
                textHtml.append(sectionHelp);
            }

            html.append("<html>");
            html.append("<head>");
            html.append("<title>" + titleValue + "</title>");

            html.append("</head>");
            html.append("<body " + XML2HTML.getFullBodyStyle(fontAttr) + " id='body' oncontextmenu='return false'>");

            html.append(titleHtml);
            html.append(textHtml);
        } catch (Exception e) {
            // Any exception is logged and the text "Invalid help file!" is added; since html is
            // only filled after the loop, a failure inside the loop leaves just that text.
            LOG.error("Invalid help xml", e);
            html.append("Invalid help file!");
        }
        // The closing tags are appended in every case, including after the error text.
        html.append("</body></html>");

        return html.toString();
    }
}
