/*
 * Converts an XML help document into one HTML page by acting as its own SAX content handler: the
 * constructor writes the html, head and title opening, parses the stream with this instance as
 * handler, then appends the closing body and html tags, after which getHtml returns the buffer.
 * startElement and endElement look each element name up in the shared s_tagMappings table, whose
 * values are a plain HTML tag, a tag plus a localized label, or a TagWriter that writes custom
 * markup; unmapped names pass through lowercased as HTML. Tags are opened by writeStartTag2 onto
 * m_tagStack and closed by writeEndTag2 from its top, while m_elementStack holds the XML ancestry
 * that writers read to pick classes. Inline styles come from helpfiles.css, parsed once by init
 * into s_classStyles, and optional ID-keyed customizations and query-word highlighting alter the
 * text written.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.util.ResourceManager;
import com.calravio.webtop.server.util.WebtopUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This handler converts well formed XML into HTML.
 * The mapping from XML to HTML is specified
 * in s_tagMappings.
 */
public class XML2HTML extends DefaultHandler {
    /**
     * The resulting html
     */
    private StringBuffer m_html;
    /**
     * Escaped text gathered since the last start or end tag; writeCharacters flushes it before the
     * next tag is written, so text always lands ahead of the markup of the element that interrupts
     * it.
     */
    private StringBuffer m_characters;
    /**
     * Set in startElement to the name under the new top of m_elementStack, and in endElement after
     * the pop, so during either writer call it names the parent of the element being handled.
     */
    private String m_parentName;
    /**
     * Attributes of the latest start element; writeStartTag2 reads their ID for every tag it
     * writes, so all tags a writer opens for one element carry that same ID.
     */
    private Attributes m_attributes;
    /**
     * Name of the latest start element, which many writers use as the HTML class name.
     */
    private String m_name;
    /**
     * XML ancestry with the root at index 0. Each entry is an Object[] holding the name, or for a
     * customized element the name, ID, customization Element and Integer type; endElement tells
     * them apart by array length.
     */
    private Stack m_elementStack = new Stack();
    /**
     * HTML tags written by writeStartTag2 and not yet closed; writeEndTag2 closes whatever is on
     * top, so writers must open and close in matching pairs.
     */
    private Stack m_tagStack = new Stack();
    /**
     * One "border" or "noborder" entry per open table, pushed at the table start and popped at its
     * end, so cells take the class of their innermost table.
     */
    private Stack m_tableClassStack = new Stack();

    /**
     * When true the visible title div is not written and internal links start the help id through
     * wtStartApp.
     */
    private boolean m_zoom;
    /**
     * When true field and command help are written as divs instead of table rows.
     */
    private boolean m_zoomOnFieldHelp;
    /**
     * When false links become plain spans and the body tag gets an onload that prints the page.
     */
    private boolean m_showLinks;
    private String m_imgServlet;
    /**
     * Either "&forward=" followed by the constructor argument or empty; it is appended after the
     * image source in every image URL.
     */
    private String m_forward;
    private String m_helpId;
    private String m_language;
    private String m_version;
    /**
     * True until the header row of the current field table has been written; FieldsWriter sets it
     * again for each group.
     */
    private boolean m_first = true;
    /**
     * The "ul" or "ol" tag waiting to be opened by the first ListItem or ListItemHead, so
     * ListTitle and ListIntro render outside the list itself.
     */
    private String m_listTag = null;
    /**
     * Set by ListItemHead so the next ListItem reuses its open li instead of opening another.
     */
    private boolean m_listItemHead = false;
    /**
     * True between the opening and closing of a pre or code tag; divs opened or closed in that
     * state write no markup.
     */
    private boolean m_pre = false;
    /**
     * Step number shown in step titles; each Steps element resets it and each Step increments it.
     */
    private int m_stepCount = 0;
    /**
     * CSS declarations put in front of the stylesheet body style; null selects getLightBodyStyle
     * instead.
     */
    private String m_font;
    /**
     * Style used for pre and code tags; null falls back to font-size:xx-small.
     */
    private String m_fixedFont;
    /**
     * Search terms to highlight, parsed from the query in the constructor; null entries are
     * skipped.
     */
    private String[] m_queryWords;
    /**
     * Holds the query words while a top-level title is being written, so text inside the head
     * title is not highlighted.
     */
    private String[] m_queryWordsCopy;
    private boolean m_bidi = false;

    /**
     * Maps an element ID to a DOM Element whose TYPE attribute is HIDDEN, REPLACE, BEGINNING or
     * END and whose children are the content to insert.
     */
    private Hashtable m_customizations;

    /**
     * While true, write, writeln and both tag methods emit nothing, and writeStartTag2 pushes
     * nothing onto m_tagStack.
     */
    private boolean m_hide = false;
    /**
     * Child element name whose end must be seen before a deferred customization is written; null
     * means nothing is pending.
     */
    private String m_waitForTag;
    /**
     * Type of the customization waiting on m_waitForTag; it decides in endElement whether the
     * content is inserted or inserted and then hidden.
     */
    private int m_waitForType;

    /**
     * Customization types, stored as the fourth entry of a customized m_elementStack entry.
     */
    private static final int BEGINNING = 1;
    private static final int END = 2;
    private static final int REPLACE = 3;
    private static final int HIDDEN = 4;

    /**
     * Mapping between css classes and style information
     */
    private static Properties s_classStyles;

    /**
     * Mapping between html tags and xml tags
     */
    private static Hashtable s_tagMappings;

    /**
     * This interface can be used in the Hashtable s_tagMappings.
     * To implement custom start and end tag functionality.
     */
    interface TagWriter {
        /**
         * startElement calls this after pushing the element and setting m_name, m_attributes and
         * m_parentName; endElement calls writeEndTag after popping it and flushing its text, so
         * m_parentName then names the closing element's parent.
         */
        void writeStartTag(XML2HTML a_instance);
        void writeEndTag(XML2HTML a_instance);
    }

    /**
     * Opens a section div through writeSection, whose class gains a "sub" prefix when the parent
     * is itself a section; the end closes it.
     */
    static class SectionWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeSection(a_instance.m_name);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Chooses span or strong by the role attribute in writeGUIRef; the end closes that single tag.
     */
    static class GUIRefWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeGUIRef(a_instance.m_attributes);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * The role attribute is passed as the style argument, so it also serves as the class looked up
     * in s_classStyles for the anchor.
     */
    static class LinkWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeLink(a_instance.m_attributes, a_instance.m_attributes.getValue("role"));
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Resetting the counter here numbers the steps of each Steps block from 1.
     */
    static class StepsWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
            a_instance.m_stepCount = 0;
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Opens the Step div and, inside it, a StepTitle div holding the number; the StepTitle element
     * closes that inner div and the Step end closes the outer one.
     */
    static class StepWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.m_stepCount++;
            a_instance.writeStartTag2("div", a_instance.m_name, null);
            a_instance.writeStartTag2("div", "StepTitle", null);
            // With the counter at 2 the text written is the localized "eboks.step" message
            // followed by " 2. ".
            a_instance.write(ResourceManager.getMessage(a_instance.m_language, "eboks.step") + " " + a_instance.m_stepCount + ". ");
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Only the end is used: it closes the StepTitle div that StepWriter opened, so the StepTitle
     * text lands inside it after the number.
     */
    static class StepTitleWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            // not to be used
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // div
        }
    }

    /**
     * Resetting m_first lets FieldHelpWriter write the column header row once for each group of
     * fields or commands.
     */
    static class FieldsWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.m_first = true;
            if (!a_instance.m_zoomOnFieldHelp) {
                // A FieldGroup sits inside the table of an enclosing Fields element, so it is
                // wrapped in a row spanning both columns before its own nested table starts.
                if (a_instance.m_name.equals("FieldGroup")) {
                    a_instance.write("<tr width=\"100%\"><td colspan=\"2\" width=\"100%\"");
                    if (a_instance.m_bidi) a_instance.write(" align=\"right\"");
                    a_instance.write(">");                
                }
                a_instance.writeStartTag2("div", "noborder", null);
                // The table and tbody tags go out through writeln, not writeStartTag2, so they are
                // not on m_tagStack and the end handler closes them the same way.
                a_instance.writeln("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\" width=\"100%\"><tbody" + getFullBodyStyle(a_instance.m_font) + ">");
            }                
        }
        public void writeEndTag(XML2HTML a_instance) {
            if (!a_instance.m_zoomOnFieldHelp) {
                a_instance.writeln("</tbody></table>");
                a_instance.writeEndTag2(); // div
                if (a_instance.m_name.equals("FieldGroup")) a_instance.writeln("</td></tr>");
            }                
        }
    }

    /**
     * This class writes the header for fields or commands and
     * also writes field help for an individual field.
     */
    static class FieldHelpWriter implements TagWriter {
        /**
         * In field-help zoom mode the help becomes a Fields div with a TableHeader_noborder div
         * inside, and no header row is written.
         */
        public void writeStartTag(XML2HTML a_instance) {
            if (a_instance.m_zoomOnFieldHelp) {
                a_instance.m_first = false;
                a_instance.writeStartTag2("div", "Fields", null);
                a_instance.writeStartTag2("div", "TableHeader_noborder", null);
            }
            else {
                // The header row is written only for the first help entry of a table and not while
                // output is hidden, so a hidden first entry does not consume it.
                if (a_instance.m_first && !a_instance.m_hide) {
                    a_instance.m_first = false;
                    // FieldHelp selects the "eboks.fields" label; CommandHelp and any other name
                    // select "eboks.commands".
                    String h1 = a_instance.m_name.equals("FieldHelp")
                                 ? ResourceManager.getMessage(a_instance.m_language, "eboks.fields")
                                 : ResourceManager.getMessage(a_instance.m_language, "eboks.commands");
                    String h2 = ResourceManager.getMessage(a_instance.m_language, "eboks.fcdescription");
                    // In right-to-left output the two header cells swap order and are
                    // right-aligned.
                    if (!a_instance.m_bidi) {
                        a_instance.writeln("<tr><td" + getStyle("TableHeader") + ">" + h1 + "</td><td" + getStyle("TableHeader") + ">" + h2 + "</td></tr>");                
                    }
                    else {
                        a_instance.writeln("<tr><td align=\"right\" " + getStyle("TableHeader") + ">" + h2 + "</td>"
                                         + "<td align=\"right\" " + getStyle("TableHeader") + ">" + h1 + "</td></tr>");                                        
                    }
                }
                // Each help entry becomes a row whose first cell is opened with plain write, so
                // only the tr is on m_tagStack and the closing td is written by hand in
                // writeEndTag.
                a_instance.writeStartTag2("tr", null, "title=\"ID=" + escapeAttribute(a_instance.m_attributes.getValue("ID")) + "\"");
                if (!a_instance.m_zoomOnFieldHelp) {
                    if (a_instance.m_bidi) {
                        a_instance.write("<td" + getStyle("TableColumn2") + " align=\"right\">");
                    }
                    else {
                        a_instance.write("<td" + getStyle("TableColumn1") + ">");                                        
                    }
                }
            }                
        }
        /**
         * Closes the cell still open, either the first one or the one HeaderWriter switched to,
         * then the row or, in zoom mode, the div.
         */
        public void writeEndTag(XML2HTML a_instance) {
            if (!a_instance.m_zoomOnFieldHelp) a_instance.write("</td>");
            if (a_instance.m_zoomOnFieldHelp) {
                a_instance.writeEndTag2(); // div
            }
            else {
                a_instance.writeEndTag2(); // tr
            }
        }
    }

    /**
     * This class writes the header of a field or command help.
     */
    static class HeaderWriter implements TagWriter {
        /**
         * In right-to-left rows the cell FieldHelpWriter opened with the TableColumn2 style is
         * closed when Header starts, and the header text goes into a new right-aligned
         * TableColumn1 cell.
         */
        public void writeStartTag(XML2HTML a_instance) {
            if (a_instance.m_bidi && ("FieldHelp".equals(a_instance.m_parentName) || "CommandHelp".equals(a_instance.m_parentName)) &&
                !a_instance.m_zoomOnFieldHelp) {
                    a_instance.write("</td>");
                    a_instance.write("<td" + getStyle("TableColumn1") + " align=\"right\"");
                    a_instance.write(">");
            }
        }
        /**
         * In left-to-right rows the header text fills the first cell; when Header ends the cell
         * closes and a TableColumn2 cell opens for the rest of the help text.
         */
        public void writeEndTag(XML2HTML a_instance) {
            if (("FieldHelp".equals(a_instance.m_parentName) || "CommandHelp".equals(a_instance.m_parentName)) && 
                !a_instance.m_bidi && !a_instance.m_zoomOnFieldHelp) {
                a_instance.write("</td>");
                a_instance.write("<td" + getStyle("TableColumn2"));
                a_instance.write(">");                
            }
        }
    }

    /**
     * Inside field tables a title becomes a full-width header row spanning both columns.
     */
    static class TitleWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            if ("FieldGroup".equals(a_instance.m_parentName) || "Fields".equals(a_instance.m_parentName) || "FormCommands".equals(a_instance.m_parentName)) {
                a_instance.write("<tr width=\"100%\"><td colspan=\"2\" width=\"100%\"" + getStyle("TableHeader"));
                if (a_instance.m_bidi) a_instance.write(" align=\"right\"");
                a_instance.write(">");
            }

            // A size of 3 means this Title is a grandchild of the root, the document title written
            // inside the head element, so highlighting is paused for it.
            if (a_instance.m_elementStack.size() == 3) {
                a_instance.m_queryWordsCopy = a_instance.m_queryWords;
                a_instance.m_queryWords = null;
            }
        }

        public void writeEndTag(XML2HTML a_instance) {
            // After the pop, index size-1 is the Title's parent and size-2 its grandparent; for a
            // document title the grandparent is the root.
            String parentElem = a_instance.getElementName(a_instance.m_elementStack.size()-1);
            String parentParentElem = a_instance.getElementName(a_instance.m_elementStack.size()-2);
            // A stack of size 2 after the pop means this was the document title: the head is
            // closed, the body opened and highlighting restored.
            if (a_instance.m_elementStack.size() == 2 && !parentElem.equals("Fields")) { // title tag closed
                a_instance.write("</title></head><body id=\"body\" ");
                a_instance.m_queryWords = a_instance.m_queryWordsCopy;
                if (!a_instance.m_showLinks) {
                    a_instance.write("onload=\"window.print()\" ");
                }
                a_instance.writeln(getFullBodyStyle(a_instance.m_font) + ">");
                if (!a_instance.m_zoom) {
                    // The title text is written a second time in the body: m_characters still
                    // holds it because endElement resets the buffer only after this writer runs.
                    // With root Session the div class is "SessionTitle".
                    a_instance.writeStartTag2("div", parentParentElem + "Title", null);
                    a_instance.writeCharacters(); // write the title between the "div" tags
                    a_instance.writeEndTag2(); // "div"
                }
            }
            else {
                // Closes the header row opened in writeStartTag for titles inside field tables.
                if (parentElem.equals("FieldGroup") || parentElem.equals("Fields") || parentElem.equals("FormCommands")) {
                    a_instance.write("</td></tr>");
                }
                else {
                    if (parentParentElem.equals("Form")) a_instance.writeEndTag2(); // div
                }
                // In field-help zoom mode one more tag is closed, matching the extra div
                // FieldHelpWriter opens in that mode.
                if (a_instance.m_zoomOnFieldHelp) a_instance.writeEndTag2();
            }
        }

    }

    /**
     * Index size-2 is the parent here because the SectionTitle itself is already pushed; with
     * parent Note the div class becomes "NoteTitle".
     */
    static class SectionTitleWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            String parentElem = a_instance.getElementName(a_instance.m_elementStack.size()-2);
            if (parentElem.equals("RelatedTopics")) {
                a_instance.writeStartTag2("div", "RelatedTopicsTitle", null);
            }
            else {
                a_instance.writeStartTag2("div", parentElem + "Title", null);
            }
        }
        /**
         * After closing the title div, the container for the parent's body is opened: a ul for
         * RelatedTopics or a content div for Note, Tip, Caution and Important, which
         * RelatedTopicsWriter and NoteWriter close before their own div.
         */
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
            String parentElem = a_instance.getElementName(a_instance.m_elementStack.size()-1);
            if (parentElem.equals("RelatedTopics")) {
                a_instance.writeStartTag2("ul", null, null);
            }
            else if (parentElem.equals("Note")) {
                a_instance.writeStartTag2("div", "NoteContent", null);
            }
            else if (parentElem.equals("Tip")) {
                a_instance.writeStartTag2("div", "TipContent", null);
            }
            else if (parentElem.equals("Caution")) {
                a_instance.writeStartTag2("div", "CautionContent", null);
            }
            else if (parentElem.equals("Important")) {
                a_instance.writeStartTag2("div", "ImportantContent", null);
            }
        }
    }

    /**
     * Opens a div classed with the element name and, inside it, a FormTitle div; the end handler
     * closes one tag.
     */
    static class FormWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
            a_instance.writeStartTag2("div", "FormTitle", null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "FormTitle"
        }
    }

    /**
     * A Paragraph in a Formula shares the Formula's pre: with two paragraphs the first finds m_pre
     * set, opens nothing and at its end closes the Formula's pre; the second opens and closes its
     * own pre, and FormulaWriter then sees m_pre false and closes only its div.
     */
    static class ParagraphWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            if ("ListItem".equals(a_instance.m_parentName)) {
               a_instance.writeStartTag2("div", null, null);
            }
            else if ("Formula".equals(a_instance.m_parentName)) {
                if (!a_instance.m_pre) a_instance.writeStartTag2("pre", null, null);
            }
            else {
                a_instance.writeStartTag2("div", a_instance.m_name, null);
            }
        }
        public void writeEndTag(XML2HTML a_instance) {
            if (!"Formula".equals(a_instance.m_parentName)) {
                a_instance.writeEndTag2(); // div
            }
            else if (a_instance.m_pre) {
                a_instance.writeEndTag2(); // pre
            }
        }
    }

    /**
     * The end closes the ul that SectionTitleWriter opened after the RelatedTopics title, then
     * this div.
     */
    static class RelatedTopicsWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "ul"
            a_instance.writeEndTag2(); // "div"
        }
    }

    /**
     * The pre may already have been closed by a nested Paragraph, so it is closed here only while
     * m_pre is still set.
     */
    static class FormulaWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", "Formula", null);
            a_instance.writeStartTag2("pre", null, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            if (a_instance.m_pre) {
                a_instance.writeEndTag2(); // "pre"
            }
            a_instance.writeEndTag2(); // "div"
        }
    }

    /**
     * Nothing is written yet; the ul is opened by the first item, and the end closes it since it
     * is then on top of m_tagStack.
     */
    static class ListWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.m_listTag = "ul";
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Same as ListWriter but the deferred list tag is an ordered list.
     */
    static class ProcedureListWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.m_listTag = "ol";
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    static class ListTitleWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    static class ListIntroWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * The pending list tag is opened once with class List and then cleared, so later items go into
     * the same list.
     */
    static class ListItemWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            if (a_instance.m_listTag != null) {
                a_instance.writeStartTag2(a_instance.m_listTag, "List", null);
                a_instance.m_listTag = null;
            }
            if (!a_instance.m_listItemHead) a_instance.writeStartTag2("li", a_instance.m_name, null);
            a_instance.m_listItemHead = false;
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    /**
     * Opens the li and a strong element for the head text; the end closes only the strong and adds
     * a line break, leaving the li open for the ListItem that follows, whose end closes it.
     */
    static class ListItemHeadWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.m_listItemHead = true;
            if (a_instance.m_listTag != null) {
                a_instance.writeStartTag2(a_instance.m_listTag, "List", null);
                a_instance.m_listTag = null;
            }
            a_instance.writeStartTag2("li", "ListItem", null);
            a_instance.writeStartTag2("strong", null, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "strong"
            a_instance.writeln("<br>");
        }
    }

    /**
     * The source is the image servlet, the SRC attribute and m_forward joined then escaped; with
     * servlet "s?f=a/", SRC "x.gif" and forward "&forward=h" the attribute is
     * "s?f=a/x.gif&amp;forward=h".
     */
    static class HTMLIMGWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("img", "Img", "border='0' src=\"" + escapeAttribute(a_instance.m_imgServlet + a_instance.m_attributes.getValue("SRC") + a_instance.m_forward) + "\"");
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2();
        }
    }

    static class CodeWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("code", a_instance.m_name, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "code"
        }
    }

    /**
     * The pre inside the div sets m_pre, so nested divs write nothing until the pre closes.
     */
    static class CodeBlockWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, null);
            a_instance.writeStartTag2("pre", null, null);
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "pre"
            a_instance.writeEndTag2(); // "div"
        }
    }

    /**
     * The table gets the body style as its extra attribute text.
     */
    static class FigLegendWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("table", a_instance.m_name, getFullBodyStyle(a_instance.m_font));
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // "table"
        }
    }

    /**
     * The end closes the content div opened after the note's SectionTitle and then the note div
     * itself.
     */
    static class NoteWriter implements TagWriter {
        public void writeStartTag(XML2HTML a_instance) {
            a_instance.writeStartTag2("div", a_instance.m_name, getFullBodyStyle(a_instance.m_font));
        }
        public void writeEndTag(XML2HTML a_instance) {
            a_instance.writeEndTag2(); // NoteContent etc
            a_instance.writeEndTag2(); // "div"
        }
    }

    /**
     * Constructs an instance of this class.
     */
    public XML2HTML(InputStream a_xmlStream,
                    Hashtable a_customizations,
                    String a_helpId,
                    String a_language,
                    String a_version,
                    boolean a_zoom,
                    boolean a_zoomOnFieldHelp,
                    boolean a_showLinks,
                    String a_imgServlet,
                    String a_forward,
                    String a_font,
                    String a_fixedFont,
                    String a_query,
                    boolean a_bidi,
                    boolean a_fromWebTop) throws Exception
    {
        // Loads the shared tag mappings and class styles before any tag is written.
        init();
         // Spaces in the servlet URL become %20 so the image src is a valid URL.
         if (a_imgServlet != null) a_imgServlet = a_imgServlet.replaceAll(" ", "%20");
        m_customizations = a_customizations;
        m_zoomOnFieldHelp = a_zoomOnFieldHelp;
        m_zoom = a_zoom;
        m_showLinks = a_showLinks;
        m_imgServlet = a_imgServlet;
        m_helpId = a_helpId;
        m_version = a_version;
        m_language = a_language;
        if (a_forward != null) m_forward = "&forward=" + a_forward;
        else m_forward = "";
        m_font = a_font;
        m_fixedFont = a_fixedFont;
        m_bidi = a_bidi;
        // A query starting with "+" is split on "+body:", any other on "body:"; "body:webtop"
        // splits into "" and "webtop", and the empty first part becomes null.
        if (a_query != null) {
            if ( a_query.startsWith("+")) m_queryWords = a_query.split("\\+body:");
            else m_queryWords = a_query.split("body:");
            for (int i = 0; i < m_queryWords.length; i++) {
                // A quoted term loses its first and last character, so "\"foo bar\"" becomes "foo
                // bar".
                if (m_queryWords[i].startsWith("\"")) {
                    m_queryWords[i] = m_queryWords[i].substring(1, m_queryWords[i].length()-1);
                }
                else {
                    // An unquoted term is cut at its first wildcard; for "ba*r" index1 is 2 and
                    // index2 -1, min gives -1 so max gives 2, leaving "ba". With both wildcards
                    // present min picks the earlier one.
                    int index1 = m_queryWords[i].indexOf('*');
                	int index2 = m_queryWords[i].indexOf('?');
                	int index = Math.min(index1, index2);
                	if (index == -1 ) index = Math.max(index1, index2);
                	if (index != -1 ) m_queryWords[i] = m_queryWords[i].substring(0, index);
                }
                if (m_queryWords[i].equals("")) m_queryWords[i] = null;
            }
        }

        // generate html
        m_html = new StringBuffer();
        // Uses the Xerces SAX parser by class name, so that parser must be on the classpath.
        XMLReader saxParser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        saxParser.setContentHandler(this);
        m_html = new StringBuffer();
        // Right-to-left output sets the dir attribute on the root html element.
        if (a_bidi) writeln("<html dir=\"rtl\">");
        else writeln("<html>");        
        writeln("<head>");
        if (!a_fromWebTop) {
            writeln("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        }
        // The title element is left open; TitleWriter closes it together with the head and opens
        // the body when the document title ends.
        writeln("<title>");
        InputSource source = new InputSource(a_xmlStream);
        // In bidi mode the stream is read by BidiConvert and the string from getXml is parsed
        // instead of the raw stream.
        if (m_bidi) {
        	BidiConvert convert = new BidiConvert(a_xmlStream);
            StringReader reader = new StringReader(convert.getXml());
            source = new InputSource(reader);
        }
        // With namespace processing off, prefixed names such as "HTML:IMG" arrive whole as the
        // qName and match their s_tagMappings key; external general entities are not loaded.
        saxParser.setFeature("http://xml.org/sax/features/namespaces", false);
        saxParser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
        saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // All conversion happens during this call; every callback writes into m_html.
        saxParser.parse(source);
        writeln("</body></html>");
    }

    /**
     * Returns the html as string.
     */
    public String getHtml() {
        // The buffer is complete once the constructor has returned, since parsing runs inside it.
        return m_html.toString();
    }

    /**
     * Determines the tag we should be waiting for
     * before retrieving the processing of the standard
     * tag handling again. This method is used by the
     * customization mechanism.
     */
    protected void determineWaitTag(String a_name, int a_type) {
        // For these element names a customization waits until the named child has ended, so it
        // lands after the Header or Term; for other names it is written as soon as the element
        // starts or ends.
        if ("FieldHelp".equals(a_name) || "CommandHelp".equals(a_name)) {
            m_waitForTag = "Header";
        }
        else if ("Session".equals(a_name)) {
            m_waitForTag = "Header";
        }
        else if ("ManualTopic".equals(a_name)) {
            m_waitForTag = "Header";
        }
        else if ("Glossary".equals(a_name)) {
            m_waitForTag = "Header";
        }
        else if ("GlossaryEntry".equals(a_name)) {
            m_waitForTag = "Term";
        }
        else m_waitForTag = null;
    }

    /**
     * Extension of SAX method.
     */
    public void startElement (String uri, String localName, String name, Attributes attributes)
        throws SAXException
    {
        // Text gathered before this child belongs to the parent and is written before the child's
        // markup.
        if (m_characters != null) writeCharacters();
        m_attributes = attributes;
        m_name = name;
        // Entries start as a one-item array and are replaced below when the element's ID has a
        // customization.
        m_elementStack.push(new Object[] {name});
        m_characters = new StringBuffer();
        int customizationType = -1;
        // A customization applies only when its ID is found and output is not already hidden, so
        // customized elements inside a hidden region are ignored.
        if (m_customizations != null) {
            String id = attributes.getValue("ID");
            if (id != null) {
                Element element = (Element)m_customizations.get(id);
                if (element != null && !m_hide) { // a customization
                    Object[] elem = (Object[])m_elementStack.peek();
                    String type = element.getAttribute("TYPE");
                    // HIDDEN sets m_hide before this element's start tag is written, so nothing of
                    // it is output until endElement clears the flag.
                    if ("HIDDEN".equals(type)) {
                        m_hide = true;
                        customizationType = HIDDEN;
                    }
                    else if ("REPLACE".equals(type)) {
                        customizationType = REPLACE;
                        determineWaitTag(name, customizationType);
                    }
                    else if ("BEGINNING".equals(type)) {
                        customizationType = BEGINNING;
                        determineWaitTag(name, customizationType);
                    }
                    else if ("END".equals(type)) {
                        customizationType = END;
                        determineWaitTag(name, customizationType);
                    }
                    // The customized entry replaces the top of the stack so endElement can find
                    // the Element and type when this element closes.
                    m_waitForType = customizationType;
                    elem = new Object[] {name, id, element, new Integer(customizationType)};
                    m_elementStack.setElementAt(elem, m_elementStack.size()-1);
                }
            }
        }
        // The root has no parent, so m_parentName keeps its previous value for it.
        if (m_elementStack.size() > 1) {
            m_parentName = getElementName(m_elementStack.size() - 2);
        }

        Object tagMapping = s_tagMappings.get(name);
        if (tagMapping != null) { // tag should be mapped to html
            // A String[] mapping writes the tag classed by the XML name, then the localized label
            // from its second entry and a space; Synonym, for example, opens a div and writes the
            // "eboks.synonym" text.
            if (tagMapping instanceof String[]) {
                String[] mapping = (String[])tagMapping;
                String htmlTag = mapping[0];
                if (!htmlTag.equals("")) writeStartTag2(htmlTag, name, null);
                write(ResourceManager.getMessage(m_language, mapping[1]) + " ");
            }
            else if (tagMapping instanceof TagWriter) {
                TagWriter tagWriter = (TagWriter)tagMapping;
                tagWriter.writeStartTag(this);
            }
            else {
                // A plain String mapping is the HTML tag to write; an empty string makes the
                // element transparent, writing only its content.
                String htmlTag = (String)tagMapping;
                if (!htmlTag.equals("")) writeStartTag2(htmlTag, name, null);
            }
        }
        else {
            // Unmapped elements are treated as embedded HTML: the name is lowercased and table
            // parts get classes from the stylesheet.
            name = name.toLowerCase();
            if (name.equals("tbody")) {
                writeStartTag2(name, "", getFullBodyStyle(m_font));
            }
            else if (name.equals("th")) {
                writeStartTag2(name, "TableHeader" + getClassExtensionBorder(), getAttributesString(attributes));
            }
            else if (name.equals("table")) {
                // border="1" or class matrix or default gives a bordered table; class none or
                // anything else gives noborder.
                if ("1".equals(attributes.getValue("border"))) {
                    m_tableClassStack.push("border");
                }
                else if ("matrix".equals(attributes.getValue("class"))) {
                    m_tableClassStack.push("border");
                }
                else if ("default".equals(attributes.getValue("class"))) {
                    m_tableClassStack.push("border");
                }
                else if ("none".equals(attributes.getValue("class"))) {
                    m_tableClassStack.push("noborder");
                }
                else {
                    m_tableClassStack.push("noborder");
                }
                // Border, cellpadding and cellspacing are always written as fixed values; the
                // class becomes the border entry, and every other attribute is copied escaped.
                StringBuffer tableAttributes = new StringBuffer();
                tableAttributes.append("border=\"0\" cellpadding=\"2\" cellspacing=\"0\"");
                for (int i = 0; i < attributes.getLength(); i++) {
                    String n = attributes.getQName(i);
                    if (    !"border".equals(n) &&
                            !"class".equals(n) &&
                            !"cellpadding".equals(n) &&
                            !"cellspacing".equals(n)) {
                        String v = attributes.getValue(i);
                        tableAttributes.append(" " + n + "=\"" + escapeAttribute(v) + "\"");
                    }
                }
                writeStartTag2(name, (String)m_tableClassStack.peek(), tableAttributes.toString());
            }
            else if (name.equals("td")) {
                // Index size-3 is the cell's grandparent, so a td in a tr directly under thead is
                // styled as a header cell.
                String parentElem = getElementName(m_elementStack.size()-3);
                if ("thead".equalsIgnoreCase(parentElem)) {
                    // table header cell
                    writeStartTag2(name, "TableHeader" + getClassExtensionBorder(), getAttributesString(attributes, "valign", "top"));
                }
                else {
                    writeStartTag2(name, (String)m_tableClassStack.peek(), getAttributesString(attributes, "valign", "top"));
                }
            }
            else if (name.equals("caption")) {
                // table caption
                writeStartTag2(name, "TableCaption" + getClassExtensionBorder(), getAttributesString(attributes));
            }
            else if (name.equals("thead")) {
                // make sure that table headers are not formatted with the heading class
                writeStartTag2(name, "", getFullBodyStyle(m_font));
            }
            else {
                writeStartTag2(name, null, getAttributesString(attributes));
            }
        }

        // With no wait tag the customization is written right after the start tag; BEGINNING then
        // continues normally, while REPLACE hides the original content that follows.
        if (m_waitForTag == null && customizationType == BEGINNING) {
            Object[] peek = (Object[])m_elementStack.peek();
            Element element = (Element)peek[2];
            saxify(element);
        }
        else if (m_waitForTag == null && customizationType == REPLACE) {
            Object[] peek = (Object[])m_elementStack.peek();
            Element element = (Element)peek[2];
            saxify(element);
            m_hide = true;
        }
    }

    /* Returns the class name suffix for the current table:
     * empty for bordered tables, "_noborder" otherwise.
     */
    protected String getClassExtensionBorder() {
        // Must be called inside a table, since it peeks m_tableClassStack; a bordered table gives
        // "TableHeader" and any other gives "TableHeader_noborder".
        String clazz = (String)m_tableClassStack.peek();
        if ("border".equals(clazz)) return "";
        else return "_noborder";
    }

    /**
     * Converts the given element into SAX
     * This method is used for customization.
     */
    protected void saxify(Element a_element) throws SAXException {
        // Replays the children of the customization Element, not the element itself, through
        // startElement, characters and endElement, so they are converted like parsed input; node
        // types other than elements and text are skipped.
        NodeList children = a_element.getChildNodes();
        int numberOfChildren = children.getLength();
        for (int i = 0; i < numberOfChildren; i++) {
            Node childNode = children.item(i);
            if (childNode instanceof Element) {
                Element child = (Element)childNode;
                AttributesImpl impl = new AttributesImpl();
                NamedNodeMap map = child.getAttributes();
                for (int j = 0; j < map.getLength(); j++) {
                    Node node = map.item(j);
                    // Each attribute is copied with its node name as both local and qualified
                    // name, matching the qName lookups used by the writers.
                    impl.addAttribute("", node.getNodeName(), node.getNodeName(), "", node.getNodeValue());
                }
                startElement ("", "",  childNode.getNodeName(), impl);
                saxify(child);
                endElement("", "", childNode.getNodeName());
            }
            else if (childNode instanceof Text) {
                Text txt = (Text)childNode;
                char[] data = txt.getData().toCharArray();
                characters(data, 0, data.length);
            }
        }
    }

    public void endElement(String uri, String localName, String name)
        throws SAXException
    {
        // An END customization is inserted before this element's closing markup; ending a HIDDEN
        // or REPLACE element clears m_hide so its closing tag and later content are written again.
        if (m_customizations != null) {
            Object[] peek = (Object[])m_elementStack.peek();
            if (peek.length > 2) {
                Element element = (Element)peek[2];
                if (element != null) {
                    int customizationType = ((Integer)peek[3]).intValue();
                    if (customizationType == END) {
                        saxify(element);
                    }
                    else if (customizationType == HIDDEN) {
                        m_hide = false;
                    }
                    else if (m_hide) m_hide = false;
                }
            }
        }

        // After the pop the top is the closing element's parent, which is also what the wait-tag
        // handling below peeks at.
        m_elementStack.pop();
        if (m_elementStack.size() > 1) {
            m_parentName = getElementName(m_elementStack.size() - 1);
        }

        // Level1 and Level2 map to no tag, so their trailing text is dropped and no end tag is
        // written.
        if (name.equals("Level1") || name.equals("Level2")) { // last character not needed
            m_characters = new StringBuffer();
            return;
        }

        // Flushes the element's own text before its end markup; the buffer stays filled until the
        // reset below, which TitleWriter relies on.
        writeCharacters();

        // The end mapping mirrors the start: a tag is closed only when one was opened, and
        // TagWriter entries close whatever they opened.
        Object tagMapping = s_tagMappings.get(name);
        if (tagMapping != null) { // tag is manually mapped to html
            if (tagMapping instanceof String[]) {
                String[] mapping = (String[])tagMapping;
                String htmlTag = mapping[0];
                if (!htmlTag.equals("")) writeEndTag2();
            }
            else if (tagMapping instanceof TagWriter) {
                TagWriter tagWriter = (TagWriter)tagMapping;
                tagWriter.writeEndTag(this);
            }
            else {
                String htmlTag = (String)tagMapping;
                if (!htmlTag.equals("")) writeEndTag2();
            }
        }
        else { // automatically mapped to html
            // Matching tag names case-insensitively pops the table class pushed at the table
            // start.
            if (name.toLowerCase().equals("table")) {
                m_tableClassStack.pop();
                writeEndTag2();
            }
            else {
                writeEndTag2();
            }
        }
        // Any text after this end tag now belongs to the parent.
        m_characters = new StringBuffer();
        // When the awaited child ends, the top is the customized element, whose stored Element is
        // written; REPLACE then hides the rest of that element until it ends.
        if (m_waitForTag != null && name.equals(m_waitForTag)) {
            if (m_waitForType == BEGINNING) { // now output the customization
                Object[] peek = (Object[])m_elementStack.peek();
                Element element = (Element)peek[2];
                saxify(element);
            }
            else if (m_waitForType == REPLACE) {
                Object[] peek = (Object[])m_elementStack.peek();
                Element element = (Element)peek[2];
                saxify(element);
                m_hide = true;
            }
            m_waitForTag = null;
        }
    }

    /**
     * A one-character chunk is escaped through the switch and longer text through escapeAttribute,
     * so both paths escape markup characters; the only difference is &apos; versus &#39; for a
     * quote.
     */
    public void characters(char ch[], int start, int length) {
        String text = new String(ch, start, length);
        if (text.length() == 1) { //resolve predefined entity references
            char c = text.charAt(0);
            switch (c) {
                case '<': text = "&lt;"; break;
                case '>': text = "&gt;"; break;
                case '"': text = "&quot;"; break;
                case '&': text = "&amp;"; break;
                case '\'':text = "&apos;"; break;
            }
        }
        else text = escapeAttribute(text);
        m_characters.append(text);
    }

    /**
     * Hidden output drops the text entirely rather than buffering it.
     */
    protected void writeln(String text) {
        if (m_hide) return;
        m_html.append(text + "\n");
    }

    protected void write(String text) {
        if (m_hide) return;
        m_html.append(text);
    }

    /**
     * Both pre and code switch on m_pre and the fixed-font style.
     */
    protected boolean isPre(String a_tag) {
        return "pre".equals(a_tag) || "code".equals(a_tag);
    }

    protected void writeSpaces() {
    }

    /**
     * While hidden nothing is pushed, so a hidden region leaves m_tagStack as it was.
     */
    protected void writeStartTag2(String tag, String style, String extra) {
        if (m_hide) return;

        m_tagStack.push(tag);

        // A "comment" tag, used for Keyword, writes an HTML comment opener and writeEndTag2 closes
        // it, so keyword text is not shown.
        if ("comment".equals(tag)) {
            m_html.append("<!-- ");
            return;
        }

        // Inside pre the div is still pushed, so its matching writeEndTag2 pops it and likewise
        // writes nothing.
        if (m_pre && tag.equals("div")) {

        }
        else {
            String id = null;
            Attributes a = m_attributes;
            // The ID of the current XML element is repeated as the title attribute, giving "ID="
            // plus the value as a tooltip.
            if (a != null) id = escapeAttribute(a.getValue("ID"));
            writeSpaces();
            m_html.append("<");
            m_html.append(tag);
            if (id != null) {
                m_html.append(" ID=\"");
                m_html.append(id);
                m_html.append("\"");
                m_html.append(" title=\"ID=");
                m_html.append(id);
                m_html.append("\"");
            }
            // Extra attribute text is written verbatim between spaces; only without it does a ul
            // get the square bullet type.
            if (extra != null) {
                m_html.append(" ");
                m_html.append(extra);
                m_html.append(" ");
            }
            else if ("ul".equalsIgnoreCase(tag)) {
                m_html.append(" type=\"SQUARE\" ");
            }
            // Opening pre or code sets m_pre and adds the fixed font, or font-size:xx-small when
            // none was given.
            if (isPre(tag)) {
                m_pre = true;
                if (m_fixedFont != null) {
                    m_html.append(getStyle(style, m_fixedFont));
                }
                else {
                    m_html.append(getStyle(style, "font-size:xx-small"));
                }
            }
            else {
                m_html.append(getStyle(style));
            }
            m_html.append(">");
        }
    }

    /**
     * Nothing is popped while hidden, matching writeStartTag2 pushing nothing then.
     */
    protected void writeEndTag2() {
        if (m_hide) return;

        // An empty stack makes the call do nothing, so extra closes cannot underflow it.
        if (m_tagStack.size() == 0) return;

        String tag = (String)m_tagStack.pop();

        if ("comment".equals(tag)) {
            m_html.append(" -->");
            return;
        }

        // m_pre is cleared before the div check, so closing a pre or code ends the state in which
        // divs are suppressed.
        if (isPre(tag)) m_pre = false;

        if (m_pre && tag.equals("div")) {
        }
        else if ("dummy".equals(tag)) {

        }
        else {
            m_html.append("</");
            m_html.append(tag);
            m_html.append(">");
        }
    }

    /**
     * Called during startElement, so index size-2 is the parent; an ExampleSection inside a
     * ProcedureSection gets class "subExampleSection".
     */
    protected void writeSection(String elem) {
        if (getElementName(m_elementStack.size()-2).indexOf("Section") != -1) {
            writeStartTag2("div", "sub" + elem, null);
        }
        else writeStartTag2("div", elem, null);
    }

    /**
     * Returns the element name for the given index.
     */
    protected String getElementName(int a_index) {
        // Index 0 is the root and size-1 the top; the name is the first entry of the stored array.
        return (String)((Object[])m_elementStack.elementAt(a_index))[0];
    }

    protected void writeGUIRef(Attributes a) {
        String role = a.getValue("role");
        if ("session".equals(role) ||
            "package".equals(role) ||
            "module".equals(role)
           ) writeStartTag2("span", "GUIRef", null);
        else writeStartTag2("strong", "GUIRef", null);
    }

    /**
     * The version falls back to m_version when missing or "default"; for an internal link with
     * href "#abc", help id "H1" and zoom on, the first argument is "H1^abc".
     */
    protected void writeLink(Attributes a, String style) {
        String role = a.getValue("role");
        String version = a.getValue("version");
        String href = a.getValue("href");
        if (version == null || version.equalsIgnoreCase("default")) version = m_version;
        if (!m_showLinks) writeStartTag2("span", null, null);
        else if ("wwwlink".equals(role)) {
            writeStartTag2("a", style, "href=\"" + escapeAttribute(href) + "\" target=\"new_browser\"");
        }
        else if ("glossary".equals(role)) {
            writeStartTag2("a", "glossaryLink", "href=\"javascript:wtPopup('" + scriptArgument(href) + "', '" + scriptArgument(version) + "')\"");
        }
        else if ("internal".equals(role)) {
        	if (m_zoom) {
	        	writeStartTag2("a", style, "href=\"javascript:wtStartApp('" + scriptArgument(m_helpId + "^" + href.substring(1, href.length())) + "', '" + scriptArgument(version) + "')\"");
        	}
        	else writeStartTag2("a", style, "href=\"javascript:wtInternalAnchor('" + scriptArgument(href) + "')\"");
        }
        else writeStartTag2("a", style, "href=\"javascript:wtStartApp('" + scriptArgument(href) + "', '" + scriptArgument(version) + "')\"");
    }

    /**
     * Encodes a value for use inside a double quoted html attribute.
     */
    private static String escapeAttribute(String value) {
        // Null stays null, so callers that may pass null get no attribute text; "a<b" becomes
        // "a&lt;b".
        if (value == null) return null;
        StringBuffer b = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /**
     * Encodes a value for use as a quoted javascript string argument
     * inside a double quoted html attribute.
     */
    private static String scriptArgument(String value) {
        // First escapes for a single-quoted JavaScript string, then for the double-quoted HTML
        // attribute: O'Neil becomes O\'Neil and then O\&#39;Neil, which the browser decodes back
        // to O\'Neil before the script reads it.
        if (value == null) return null;
        StringBuffer b = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\'': b.append("\\'"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                default: b.append(c);
            }
        }
        return escapeAttribute(b.toString());
    }

    /**
     * Highlighting runs on already escaped text, so a term is matched against entity forms such as
     * &amp;.
     */
    protected void writeCharacters() {
        String chars = m_characters.toString();
        if (m_queryWords != null) {
            for (int i = 0; i < m_queryWords.length; i++) {
                if (m_queryWords[i] != null) {
                    // The text is lowercased for the search and the original case is kept in the
                    // wrapped span; only the first match of each word is wrapped.
                    int index = chars.toLowerCase().indexOf(m_queryWords[i]);
                    if (index != -1) {
                        String spanstart = "<span style=\"background-color:#645518;color:#F4F6FA;\">";
                        String spanend = "</span>";
                        // A word that occurs inside the span markup itself is not highlighted at
                        // all.
                        if (spanstart.indexOf(m_queryWords[i]) ==  -1) {
	                        chars =	chars.substring(0, index) +
	                                spanstart +
	                                chars.substring(index, index + m_queryWords[i].length()) +
	                                spanend +
	                                chars.substring(index + m_queryWords[i].length(), chars.length());
                        }
                    }
                }
            }
        }
        write(chars);
    }

    /**
     * Retrieves the attributes within the attributes a.
     */
    protected String getAttributesString(Attributes a, String a_attributeWithGivenValueIfNotExistInAttributes, String a_value) {
        // Copies every attribute escaped and appends the default only when no attribute of that
        // name exists, ignoring case: a td without valign gets valign="top", one with
        // valign="middle" keeps it. The default value is written unescaped.
        boolean exists = false;
        StringBuffer attributeText = new StringBuffer();
        for (int i = 0; i < a.getLength(); i++) {
            String name = a.getQName(i);
            String value = a.getValue(i);
            attributeText.append(" " + name + "=\"" + escapeAttribute(value) + "\"");
            if (    a_attributeWithGivenValueIfNotExistInAttributes != null &&
                    name.equalsIgnoreCase(a_attributeWithGivenValueIfNotExistInAttributes)) {
                exists = true;
            }
        }
        if (!exists && a_attributeWithGivenValueIfNotExistInAttributes != null) {
            attributeText.append(" " + a_attributeWithGivenValueIfNotExistInAttributes + "=\"" + a_value + "\"");
        }
        return attributeText.toString();
    }

    protected String getAttributesString(Attributes a) {
        return getAttributesString(a, null, null);
    }

    /**
     * Returns the html for the given class name.
     */
    public static String getStyle(String a_style) {
        // An empty extra style means the class style is used alone.
        return getStyle(a_style, "");
    }

    /**
     * Returns the html for the given class name.
     */
    public static String getStyle(String a_style, String a_extraStyle) {
        // init is called first so the styles are loaded even when this is reached before any
        // instance exists.
        init();
        StringBuffer html = new StringBuffer();
        // A named class with no stylesheet entry yields an empty string and drops the extra style
        // too; a null class yields a style holding only the extra style.
        if (a_style != null) {
            String styleVals = s_classStyles.getProperty(a_style);
            if (styleVals != null) {
                html.append(" style=\"");
                html.append(styleVals);
                html.append(a_extraStyle);
                html.append("\" ");
            }
        }
        else {
            html.append(" style=\"");
            html.append(a_extraStyle);
            html.append("\" ");
        }
        return html.toString();
    }

    /**
     * Returns the internal default style for the body
     * and takes the font from font.
     */
    public static String getFullBodyStyle(String font) {
        // getStyle returns ' style="' plus the values, so substring(8) removes those eight leading
        // characters and the font is put in front: font "font-family:Arial" and body "color:red;"
        // give ' style="font-family:Arial;color:red;" '.
        if (font == null) return getLightBodyStyle();
        String bodyStyle = getStyle("BODY");
        bodyStyle = " style=\"" + font + ";" + bodyStyle.substring(8, bodyStyle.length());
        return bodyStyle;
    }

    /**
     * Returns the internal default style for the body
     * with a default font.
     */
    public static String getLightBodyStyle() {
        // Same splice as getFullBodyStyle but with a fixed font family, size and background in
        // front of the stylesheet body style.
        String bodyStyle = getStyle("BODY");
        bodyStyle = " style=\"font-family:verdana;font-size:xx-small;background-color:#F4F6FA;" + bodyStyle.substring(8, bodyStyle.length());
        return bodyStyle;
    }

    /**
     * Static initialization method.
     */
    protected static synchronized void init() {
        // Both tables are built lazily under the class lock and shared by all instances, so they
        // are filled once per class loader.
        if (s_tagMappings == null) {
            s_tagMappings = new Hashtable();
            // Values are of three kinds: a String[] of HTML tag and message key, a String tag
            // where "" means no tag, or a TagWriter for custom output.
            s_tagMappings.put("Abbreviation", new String[] {"div", "eboks.abbreviation"});
            s_tagMappings.put("Acronym",      new String[] {"div", "eboks.acronym"});
            s_tagMappings.put("Antonym",      new String[] {"div", "eboks.antonym"});
            s_tagMappings.put("AimSection", new SectionWriter());
            s_tagMappings.put("AllowedValues", "div");
            s_tagMappings.put("Caution", new NoteWriter());
            s_tagMappings.put("CodeBlock", new CodeBlockWriter());
            s_tagMappings.put("Code", new CodeWriter());
            s_tagMappings.put("CommandHelp", new FieldHelpWriter());
            s_tagMappings.put("ConceptSection", new SectionWriter());
            s_tagMappings.put("CrossRef", new String[] {"div", "eboks.crossref"});
            s_tagMappings.put("DefaultValue", "div");
            s_tagMappings.put("DefTerm", "div");
            s_tagMappings.put("Definition", "div");
            s_tagMappings.put("Desc", "td");
            s_tagMappings.put("DocRef", "u");
            s_tagMappings.put("Emphasis", "i");
            s_tagMappings.put("ExampleSection", new SectionWriter());
            s_tagMappings.put("FieldHelp", new FieldHelpWriter());
            s_tagMappings.put("Fields", new FieldsWriter());
            s_tagMappings.put("FormCommands", new FieldsWriter());
            s_tagMappings.put("FieldGroup", new FieldsWriter());
            s_tagMappings.put("FigCaption", "div");
            s_tagMappings.put("Figure", "div");
            s_tagMappings.put("FigIntro", "div");
            s_tagMappings.put("FigLegend", new FigLegendWriter());
            s_tagMappings.put("FieldLength", "div");
            s_tagMappings.put("FieldSpecification", "div");
            s_tagMappings.put("FieldType", "div");
            s_tagMappings.put("Glossary", "");
            s_tagMappings.put("GlossaryEntry", "div");
            s_tagMappings.put("Formula", new FormulaWriter());
            s_tagMappings.put("Form", new FormWriter());
            s_tagMappings.put("Forms", "");
            s_tagMappings.put("FuncDesc", "div");
            s_tagMappings.put("GeneralSection", new SectionWriter());
            s_tagMappings.put("GUIRef", new GUIRefWriter());
            s_tagMappings.put("Header", new HeaderWriter());
            s_tagMappings.put("HelpTopic", "");
            s_tagMappings.put("HTML:IMG", new HTMLIMGWriter());
            s_tagMappings.put("IllegalChars", "div");
            s_tagMappings.put("Important", new NoteWriter());
            s_tagMappings.put("Keyword", "comment");
            s_tagMappings.put("Level1", "");
            s_tagMappings.put("Level2", "");
            s_tagMappings.put("LegendEntry", "tr");
            s_tagMappings.put("Link", new LinkWriter());
            s_tagMappings.put("ListIntro", new ListIntroWriter());
            s_tagMappings.put("ListItemHead", new ListItemHeadWriter());
            s_tagMappings.put("ListItem", new ListItemWriter());
            s_tagMappings.put("ListTitle", new ListTitleWriter());
            s_tagMappings.put("ListValue", "div");
            s_tagMappings.put("List", new ListWriter());
            s_tagMappings.put("ManualTopic", "");
            s_tagMappings.put("Messages", "div");
            s_tagMappings.put("Message", "div");
            s_tagMappings.put("Note", new NoteWriter());
            s_tagMappings.put("OptionList", "");
            s_tagMappings.put("Paragraph", new ParagraphWriter());
            s_tagMappings.put("PreferredTerm", new String[] {"div", "eboks.preferredterm"});
            s_tagMappings.put("ProcedureList", new ProcedureListWriter());
            s_tagMappings.put("ProcedureSection", new SectionWriter());
            s_tagMappings.put("ProcIntro", "div");
            s_tagMappings.put("ProcResults", "div");
            s_tagMappings.put("SimpleSection", new SectionWriter());
            s_tagMappings.put("Session", "");
            s_tagMappings.put("Steps", new StepsWriter());
            s_tagMappings.put("StepsIntro", "div");
            s_tagMappings.put("StepTitle", new StepTitleWriter());
            s_tagMappings.put("Step", new StepWriter());
            s_tagMappings.put("Synonym", new String[] {"div", "eboks.synonym"});
            s_tagMappings.put("Symbol", "td");
            s_tagMappings.put("StCommands", "");
            s_tagMappings.put("ZoomTo", "div");
            s_tagMappings.put("Term", "div");
            s_tagMappings.put("RelatedTopics", new RelatedTopicsWriter());
            s_tagMappings.put("RelTopic", "li");
            s_tagMappings.put("SectionTitle", new SectionTitleWriter());
            s_tagMappings.put("Title", new TitleWriter());
            s_tagMappings.put("Tip", new NoteWriter());
            s_tagMappings.put("Value", "div");
        }
        // s_classStyles is assigned before reading, so after a failed read later calls find it
        // non-null and do not try again.
        if (s_classStyles == null) {
            try {
                s_classStyles = new Properties();
                InputStream is = WebtopUtils.getResourceAsStream("helpfiles.css");
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);
                try {
                    String line = null;
                    Vector classNames = new Vector();
                    StringBuffer style = new StringBuffer();
                    boolean styling = false;
                    while ( true ) {
                        line = reader.readLine();
                        if ( line == null ) break;
                        // Each line starting with "." names a class, with a trailing comma
                        // removed, so ".Note," then ".Tip" collect two names for the next block.
                        if ( line.startsWith(".")) {
                            String className = line.substring(1, line.length());
                            if (className.endsWith(",")) className = className.substring(0, className.length()-1);
                            classNames.addElement(className);
                        }
                        else if (line.startsWith("{")) {
                            styling = true;
                        }
                        else if (line.startsWith("}")) {
                            styling = false;
                            Enumeration e = classNames.elements();
                            while (e.hasMoreElements()) {
                                String className = (String)e.nextElement();
                                String styleString = style.toString();
                                s_classStyles.setProperty(className.trim(), styleString);
                            }
                            classNames.clear();
                            style = new StringBuffer();
                        }
                        else {
                            // Declaration lines are trimmed and joined without separators, so each
                            // must end with its own semicolon; text on the "{" line itself is not
                            // kept.
                            if (styling) {
                                style.append(line.trim());
                            }
                        }
                    }
                }
                finally {
                    reader.close();
                    isr.close();
                    is.close();
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Converts a local XML file without customizations, writes the HTML to a file, prints it and
     * shows that file in a non-editable JEditorPane window.
     */
    public static void main(String[] args) {
        try {
            FileInputStream fis = new FileInputStream("C:\\Development\\config\\baanerp\\B61Uastnd\\en\\cp\\rrp\\cprrp1210m000.xml");
            XML2HTML conv = new XML2HTML(
                          fis,
                          null,
                          "ASFhGASDFSDGF",
                          "en",
                          "4.2",
                          false,
                          false,
                          true,
                          "http://helpserver.example:81/webtop/servlet/com.calravio.eboks.servlet.HtmlServlet?imgfilepath=C:\\development\\config\\help content with spaces\\help\\webtop\\4.1\\en\\welcome\\",
                          "helpserver.example:81/webtop",
                          "font-family:Verdana;font-size:x-small",
                          "font-family:Courier New;font-size:small",
                          "body:webtop",
                          false, false);

            String html = conv.getHtml();
            fis.close();
            FileWriter fw = new FileWriter("c:/test.htm");
            fw.write(html);
            fw.close();
            System.out.println(html);
            JFrame frame = new JFrame("Html");
            frame.getContentPane().setLayout(new BorderLayout());
            JEditorPane pane = new JEditorPane();
            pane.setPreferredSize(new Dimension(800, 600));
            pane.setPage("file://localhost/c:/test.htm");
            pane.setEnabled(false);
            pane.setEditable(false);
            frame.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
