/*
 * Both converters first call readPages, which decodes the file by its byte order mark, splits it
 * on form feeds into pages of lines and drops trailing blank pages. The HTML path writes one PRE
 * block per page. Between pages it puts either anchors with previous/next links or a horizontal
 * rule. The PDF path takes the longest line of the whole report to choose portrait or landscape
 * Letter and a Courier size that fits that line, capped at 10 points. Each report page then flows
 * over as many PDF pages as its line count needs.
 */
package com.calravio.bml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.pdfbox.exceptions.COSVisitorException;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.common.PDRectangle;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

/**
 * Converts a report that the business-logic server wrote as a BML file (lines of fixed-pitch
 * text, pages separated by form feeds, UTF-16 or UTF-8 with an optional byte order mark) into
 * HTML or PDF. The PDF is drawn with PDFBox. No company logo image is shipped, so the logo flag is
 * not drawn; the navigation flag adds page links to the HTML.
 */
public final class BML2PDF
{
    public static final String HTML = "HTML";
    public static final String PDF = "PDF";

    /**
     * Margin in PDF points: 36 points is half an inch on every side.
     */
    private static final float MARGIN = 36f;
    private static final float MAX_FONT_SIZE = 10f;
    /** Width of a Courier character in units of the font size. */
    private static final float COURIER_WIDTH = 0.6f;
    private static final float LINE_SPACING = 1.15f;
    /**
     * If the widest line has at least this many characters, the PDF uses landscape pages.
     */
    private static final int LANDSCAPE_FROM_COLUMNS = 100;

    private BML2PDF()
    {
    }

    /**
     * @return the output type, "HTML".
     */
    public static String convertToHTML(String a_bmlFile, String a_htmlFile, boolean a_showCompanyLogo,
                                       boolean a_showNavigation, String a_font, String a_monospacedFont,
                                       boolean a_bidi) throws IOException
    {
        // The report is read before the output file is opened, so a read failure creates no output
        // file.
        List<String[]> pages = readPages(a_bmlFile);
        // UTF-8 here matches the charset declared in the META tag below.
        Writer out = new OutputStreamWriter(new FileOutputStream(a_htmlFile), "UTF-8");
        try
        {
            out.write(a_bidi ? "<HTML dir='rtl'>" : "<HTML>");
            out.write("<HEAD><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
            out.write("<TITLE>Report</TITLE><style type=\"text/css\">\n");
            // The font values go into CSS rules, so style() first strips the characters that could
            // end the rule or the element.
            out.write("body{" + style(a_font) + "}\npre{" + style(a_monospacedFont) + "}\n</style></HEAD><BODY>");
            for (int page = 0; page < pages.size(); page++)
            {
                // Navigation is only written when there are two or more pages; otherwise pages are
                // separated by a rule.
                if (a_showNavigation && pages.size() > 1)
                {
                    // Anchors are 1-based: page index 2 gets "page3", its back link points to
                    // "#page2" and its forward link to "#page4".
                    out.write("<A NAME=\"page" + (page + 1) + "\"></A><DIV>");
                    if (page > 0)
                    {
                        out.write("<A HREF=\"#page" + page + "\">&lt;</A> ");
                    }
                    out.write((page + 1) + " / " + pages.size());
                    if (page + 1 < pages.size())
                    {
                        out.write(" <A HREF=\"#page" + (page + 2) + "\">&gt;</A>");
                    }
                    out.write("</DIV>");
                }
                else if (page > 0)
                {
                    out.write("<HR>");
                }
                out.write("<PRE>");
                for (String line : pages.get(page))
                {
                    // The lines are escaped because PRE still parses markup.
                    out.write(escape(line));
                    out.write("\n");
                }
                out.write("</PRE>");
            }
            out.write("</BODY></HTML>");
        }
        finally
        {
            out.close();
        }
        return HTML;
    }

    /**
     * @return the output type, "PDF".
     */
    public static String convertToPDF(String a_bmlFile, String a_pdfFile, boolean a_showCompanyLogo,
                                      boolean a_showNavigation, String a_font, String a_monospacedFont,
                                      boolean a_bidi) throws IOException
    {
        List<String[]> pages = readPages(a_bmlFile);
        // Starting at 1 keeps the font size division below finite even when every line is empty.
        int columns = 1;
        for (String[] page : pages)
        {
            for (String line : page)
            {
                columns = Math.max(columns, line.length());
            }
        }
        // 612 by 792 points is US Letter; the width and height are swapped for landscape.
        PDRectangle size = columns < LANDSCAPE_FROM_COLUMNS ? new PDRectangle(612f, 792f) : new PDRectangle(792f, 612f);
        // Example: 80 columns in portrait give (612 - 72) / (80 * 0.6) = 11.25, which is capped to
        // 10. 150 columns in landscape give (792 - 72) / 90 = 8.0.
        float fontSize = Math.min(MAX_FONT_SIZE, (size.getWidth() - 2 * MARGIN) / (columns * COURIER_WIDTH));
        float leading = fontSize * LINE_SPACING;
        // Example: at 10 points the leading is 11.5, so (792 - 72) / 11.5 = 62.6 gives 62 lines.
        // The floor of 1 keeps the paging loop moving forward.
        int linesPerPage = Math.max(1, (int)((size.getHeight() - 2 * MARGIN) / leading));

        PDDocument document = new PDDocument();
        try
        {
            for (String[] page : pages)
            {
                // a report page longer than a PDF page goes on over several PDF pages
                int first = 0;
                // A do-while loop, so a report page with no lines still produces one blank PDF
                // page.
                do
                {
                    PDPage pdfPage = new PDPage();
                    pdfPage.setMediaBox(size);
                    document.addPage(pdfPage);
                    PDPageContentStream content = new PDPageContentStream(document, pdfPage);
                    content.beginText();
                    content.setFont(PDType1Font.COURIER, fontSize);
                    // Text starts at the top-left margin; the first baseline sits one font size
                    // below the top margin.
                    content.moveTextPositionByAmount(MARGIN, size.getHeight() - MARGIN - fontSize);
                    int last = Math.min(page.length, first + linesPerPage);
                    for (int i = first; i < last; i++)
                    {
                        content.drawString(page[i]);
                        content.moveTextPositionByAmount(0, -leading);
                    }
                    content.endText();
                    // Each page's content stream is closed before the next page is added.
                    content.close();
                    first = last;
                }
                while (first < page.length);
            }
            document.save(a_pdfFile);
        }
        catch (COSVisitorException e)
        {
            // COSVisitorException is wrapped so callers only handle IOException.
            throw new IOException("Writing " + a_pdfFile + " failed", e);
        }
        finally
        {
            // The document is closed in finally, so it is also released when saving fails.
            document.close();
        }
        return PDF;
    }

    /**
     * Reads the report as pages of lines; trailing empty pages are dropped, but there is always one.
     */
    private static List<String[]> readPages(String a_bmlFile) throws IOException
    {
        String text = readText(new File(a_bmlFile));
        List<String[]> pages = new ArrayList<String[]>();
        // split drops trailing empty strings, so a final form feed adds no page. An empty file
        // still gives one page with one empty line.
        for (String page : text.split("\f"))
        {
            // Removing CR first lets CRLF and LF files split the same way.
            pages.add(page.replace("\r", "").split("\n"));
        }
        // A page made only of blank lines survives the split, so it is removed here; the size
        // check keeps at least one page.
        while (pages.size() > 1 && isEmpty(pages.get(pages.size() - 1)))
        {
            pages.remove(pages.size() - 1);
        }
        return pages;
    }

    private static boolean isEmpty(String[] a_page)
    {
        for (String line : a_page)
        {
            // A line of only whitespace counts as empty.
            if (line.trim().length() > 0)
            {
                return false;
            }
        }
        return true;
    }

    private static String readText(File a_file) throws IOException
    {
        // The buffer is sized from the file length. The loop below copes with short reads and
        // stops early at end of stream.
        byte[] data = new byte[(int)a_file.length()];
        InputStream in = new FileInputStream(a_file);
        try
        {
            int read = 0;
            while (read < data.length)
            {
                int part = in.read(data, read, data.length - read);
                if (part < 0)
                {
                    break;
                }
                read += part;
            }
        }
        finally
        {
            in.close();
        }
        // An FF FE byte order mark means UTF-16 little-endian; the two mark bytes are skipped.
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE)
        {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF)
        {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
        }
        // The UTF-8 byte order mark is three bytes long and is skipped too.
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
        {
            return new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
        }
        // Without a byte order mark the text is taken as UTF-8, so UTF-16 without a mark is not
        // recognised.
        return new String(data, Charset.forName("UTF-8"));
    }

    private static String style(String a_style)
    {
        // null gives an empty rule body.
        return a_style == null ? "" : a_style.replaceAll("[<>{}]", "");
    }

    private static String escape(String a_text)
    {
        // "&" is replaced first, so the entities added by the later replacements are not escaped
        // again.
        return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
