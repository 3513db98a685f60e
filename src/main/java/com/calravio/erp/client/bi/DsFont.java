/*
 * Wraps an AWT Font as an object the server can address. initObject builds the Font from name,
 * weight, posture and height or width attributes, and getObject and queryObject answer server
 * requests by measuring that Font through FontMetrics. A static initializer sets up shared default
 * variable and fixed fonts, either from the framework configuration or from the Swing label font
 * plus a Courier fallback. One DsFont wrapping the variable default is kept and handed to
 * components that have no font of their own.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.Framework;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;

public class DsFont extends DsObject {

    /**
     * Ratio between font height and width, used both ways: a requested width is scaled up by it to
     * get a point size, and a width estimate divides the line height by it.
     */
    private static final double SQRT2 = Math.sqrt(2);

    /**
     * Posture codes exchanged with the server; getObject reports FNTITALIC or FNTROMAN from the
     * Font's italic flag.
     */
    public static final int FNTROMAN = 1;
    public static final int FNTITALIC = 2;

    public static final int FNTFIXED = 1;
    public static final int FNTVARIABLE = 2;

    /**
     * Weight codes; only FNTBOLD sets Font.BOLD on creation, and a font that is not bold is
     * reported as FNTNORMAL, never FNTMEDIUM.
     */
    public static final int FNTMEDIUM = 1;
    public static final int FNTBOLD = 2;
    public static final int FNTNORMAL = 3;

    private static final int POINTS_PER_INCH = 72;

    /**
     * Font wrapped by this object; set by initObject or the private constructor and read by
     * getFont and the metric queries.
     */
    private Font m_Font = null;

    private static final int s_attributeList[][] = {
        { 67, 4 },
        { 7, 4 },
        { 161, 12 }, /* ascent */
        { 162, 12 }, /* maximum advance */
        { 158, 12 }, /* line height */
        { 157, 13 }, /* height */
        { 156, 13 }, /* posture */
        { 159, 13 }, /* pitch */
        { 154, 13 }, /* font name */
        { 155, 13 }, /* weight */
        { 160, 13 }, /* width */
        { 11, 8 }, /* name */
        { 5, 8 }, /* width */
        { 6, 8 }, /* height */
    };

    /**
     * Lookup form of s_attributeList, built once when the class loads and returned by
     * getAttributeTable for every instance.
     */
    private static final Hashtable s_attributeTable = createAttributeHashTable(s_attributeList);

    private static Font s_defaultFont = null;
    private static Font s_defaultFixedFont = null;
    private static DsFont s_defaultDsFont;

    static {
        // If the framework has a default fixed font configured, both defaults come from the
        // framework; otherwise the variable default copies the name, style and size of a fresh
        // JLabel's font.
        JLabel dummyLabel = new JLabel();
        Font labelFont = dummyLabel.getFont();

        if (Framework.getDefaultFixedFont() != null) {
            s_defaultFont = Framework.getFont(Framework.getDefaultFont());
            s_defaultFixedFont = Framework.getFont(Framework.getDefaultFixedFont());
        }
        else {
            s_defaultFont = new Font(labelFont.getName(), labelFont.getStyle(), labelFont.getSize());

            // No fonts configured in the framework: fall back to Courier
            s_defaultFixedFont = new Font("Courier", 0, 12);
        }

        // Shared wrapper handed out by getDefaultFont; built with the private constructor, so it
        // has no message server and oid 0.
        s_defaultDsFont = new DsFont(s_defaultFont);
    }

    public DsFont(DsMessageServer msgServer, int oid, String createMsg) {
        super(msgServer, oid, createMsg);
        m_Type = 28;
    }

    /**
     * Wraps an existing Font without going through server creation; used for the shared default.
     */
    private DsFont(Font baseFont) {
        super(null, 0, null);
        m_Font = baseFont;
    }

    public static int[][] getAttributeList() {
        return s_attributeList;
    }

    protected Hashtable getAttributeTable() {
        return s_attributeTable;
    }

    protected boolean isParentRequired() {
        return false;
    }

    protected void initObject(DsMessage DsMesCrea) throws ThreeGLException {
        // Values used when the create message lacks the attribute: empty name, plain style, 12
        // points.
        String fontName = "";
        int style = 0;
        int size = 12;
        int height = 0;
        int width = 0;

        Hashtable attrList = DsMesCrea.getAttributes();
        for (Enumeration e = attrList.elements(); e.hasMoreElements();) {
            DsAttribute attr = (DsAttribute)e.nextElement();
            int aidx = attr.getType();
            switch (aidx) {
            case 154: // font name
                fontName = attr.getValueString();
                break;
            case 155: // weight
                if (attr.getValueInt() == FNTBOLD) {
                    style |= Font.BOLD;
                }
                break;
            case 156: // posture
                if (attr.getValueInt() == FNTITALIC) {
                    style |= Font.ITALIC;
                }
                break;
            case 157: // height
                height = attr.getValueInt();
                break;
            case 159: // pitch
                break;
            case 160: // width
                // Width arrives in tenths and is rounded up to whole units, so 95 becomes 10 and
                // 100 stays 10.
                width = (attr.getValueInt() + 9) / 10;
                break;
            default:
                continue;
            }
            // Handled attributes are removed so only the ones this method ignores remain in the
            // message.
            attrList.remove(new Integer(aidx));
        }

        // The two reserved names reuse the shared default fonts instead of creating a new Font.
        if (fontName.compareTo("DefaultVariable") == 0) {
            m_Font = s_defaultFont;
        }
        else if (fontName.compareTo("DefaultFixed") == 0) {
            m_Font = s_defaultFixedFont;
        }
        else {
            // Font creation
            if (height != 0) {
                // A height takes priority over a width; with neither, the size stays 12.
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                // With height 16 at 96 dpi the rounded point size is (16*72+48)/96 = 12.
                int screenResolution = toolkit.getScreenResolution();
                // Convert the pixel height to points, rounded
                size = (height * POINTS_PER_INCH + screenResolution / 2) / screenResolution;
            } else if (width != 0) {
                // A width of 10 gives a size of (int)(10*1.414) = 14.
                size = (int)(width * SQRT2);
            }

            m_Font = new Font(fontName, style, size);
        }
    }

    protected DsMessage getObject(DsMessage DsMesGet) {
        Enumeration e;
        DsAttribute attr;
        int value;

        // A throwaway JLabel supplies FontMetrics for m_Font, so every measurement below reflects
        // this client's rendering.
        JLabel dummyLabel = new JLabel();
        FontMetrics fm = dummyLabel.getFontMetrics(m_Font);

        DsMessage resDsMes = super.getObject(DsMesGet);
        Hashtable attrList = DsMesGet.getAttributes();

        // Only requested attributes this method recognises are filled in and added to the result;
        // others are skipped.
        for (e = attrList.elements(); e.hasMoreElements();) {
            attr = ((DsAttribute)e.nextElement());
            int aidx = attr.getType();
            switch (aidx) {
            // The font name is returned as it was sent in the request.
            case 154: // font name
                break;
            case 155: // weight
                if (m_Font.isBold() == true)
                    attr.setValue(FNTBOLD);
                else
                    attr.setValue(FNTNORMAL);
                break;
            case 156: // posture
                if (m_Font.isItalic() == true)
                    attr.setValue(FNTITALIC); //2
                else
                    attr.setValue(FNTROMAN); //1
                break;
            case 157: // height
                // Height and ascent are reported in plain units, while line height, width and
                // maximum advance are scaled by 10.
                value = fm.getAscent() + fm.getDescent();
                attr.setValue(value);
                break;
            case 158: // line height
                value = fm.getAscent() + fm.getDescent();
                attr.setValue(10 * value);
                break;
            // Pitch is always reported as variable, whatever the font.
            case 159: // pitch
                attr.setValue(FNTVARIABLE);
                break;
            case 160: // width

                // Fall back to an estimate from the line height
                try {
                    // If measuring 'M' throws ClassCastException, a line height of 14 yields
                    // (int)(140/1.414) = 98.
                    attr.setValue(10 * fm.charWidth('M'));
                } catch (ClassCastException exc) {
                    value = fm.getAscent() + fm.getDescent();
                    attr.setValue((int)(10 * value / SQRT2));
                }

                break;
            case 161: {
                attr.setValue(fm.getAscent());
                break;
            }
            case 162: {
                int avLen = fm.getMaxAdvance();
                attr.setValue(10 * avLen);
                break;
            }

            default:
                continue;
            }
            resDsMes.addAttribute(attr);
        }
        return (resDsMes);
    }

    protected DsMessage queryObject(DsMessage DsMesQry) throws ThreeGLException {

        DsMessage resDsMes = super.queryObject(DsMesQry);

        // When the query carries a string under attribute 11, the reply gives its rendered width
        // and height as attributes 5 and 6; otherwise the query is answered like a get, replacing
        // the result of super.queryObject.
        DsAttribute attr = DsMesQry.getAttribute(11);
        if (attr != null) {
            String str = attr.getValueString();
            Font font = getFont();
            // Metrics come from the default toolkit here, whereas getObject measures through a
            // JLabel.
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            int width = fontMetrics.stringWidth(str);
            int height = fontMetrics.getAscent() + fontMetrics.getDescent();
            DsAttribute tmpAttr, newAttr;
            tmpAttr = new DsAttribute(5);
            newAttr = new DsAttribute(6);
            tmpAttr.setValue(width);
            newAttr.setValue(height);
            resDsMes.addAttribute(tmpAttr);
            resDsMes.addAttribute(newAttr);
        }
        else {
            resDsMes = getObject(DsMesQry);
        }
        return resDsMes;
    }

    public Font getFont() {
        return m_Font;
    }

    /**
     * These read the shared variable default, not the fixed one.
     */
    public static String getDefaultFontName() {
        return s_defaultFont.getName();
    }

    public static int getDefaultFontStyle() {
        return s_defaultFont.getStyle();
    }

    public static int getDefaultFontSize() {
        return s_defaultFont.getSize();
    }

    public static DsFont getDefaultFont() {
        return s_defaultDsFont;
    }
}
