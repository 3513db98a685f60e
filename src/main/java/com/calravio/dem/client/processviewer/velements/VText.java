package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vText;
import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sColour;
import com.calravio.dem.client.spods.sKey;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.StringTokenizer;

/**
 * Text attribute of a graph element. Its text comes from the parent's value named by this
 * element's linkname, or from the description for header attributes; syncToGraph rebuilds one
 * vText component each time.
 */
public class VText extends VGraphAttribute {

    private vText m_tcomp;
    private sKey m_linkKey;

    /**
     * Gets the exists attribute of the VText object
     *
     * @return   The exists value
     */
    public boolean getExisted() {
        return doGetExisted();
    }


    private boolean doGetExisted() {
        if (isOfType(s_headerattrType)) {
            // a header(attribute)
            return true;
        }
        // Besides returning the result, caches the resolved link key in m_linkKey; syncToGraph
        // reads it afterwards, so this check must run first.
        if (((m_tmpval = getValue(s_linknameKey)) != null) && !m_tmpval.isEmpty()) {
            m_linkKey = sAttribute.str2key(m_tmpval.getString());
            // The link only counts when this element holds no value of its own under that key; the
            // text then comes from the parent.
            if (getValue(m_linkKey) == null) {
                // normal value from linkname
                if (((m_tmpval = getParent().getValue(m_linkKey)) != null) && !m_tmpval.isEmpty()) {
                    // text from referenced object
                    m_exists = true;

                    return true;
                }
            }
        }
        // A missing or empty linkname, or an empty parent value, leaves the text out of the
        // diagram.
        m_exists = false;

        return false;
    }


    /**
     * Synchronizes the copy of the graph object with the state represented by
     * the value table. </br>
     * If the textattribute object is a header attribute the method headerText()
     * is called, otherwise the text object is added to the
     * DiagramContainer.</br>
     * If the text object is inside a symbol or relation object, the related
     * methods are called.
     *
     *
     */
    public void syncToGraph() {
        // Only existing text gets a component; otherwise an earlier component stays as it is.
        if (!getExisted()) {
            return;
        }

        // Removes the previous component so repeated syncs do not stack copies in the container.
        if (m_tcomp != null) {
            getDiagram().getDiagramContainer().removeComponent(m_tcomp);
        }
        m_tcomp = new vText();
        m_tcomp.addListener(this);
        if (isOfType(s_headerattrType)) {
            headerText();
        } else {
            m_tcomp.setText(getParent().getValue(m_linkKey).getString());
            readFont();

            // Text linked to "external.code" gets a component but stays hidden.
            if (m_linkKey.getName().equalsIgnoreCase("external.code")) {
                m_tcomp.setVisible(false);
            }

        }
        // Zoom must be set before super.syncToGraph, which computes the positions and offsets the
        // layout methods below use.
        m_tcomp.setZoom(getDiagram().getDiagramContainer().getZoom());

        super.syncToGraph();

        m_tcomp.setTransparent(((m_tmpval = getValue(s_transparentKey)) != null) && m_tmpval.isEqual(s_oneVal));

        if ((m_tmpval = getValue(s_textcolorKey)) != null) {
            m_tcomp.setTextColor((int) (new sColour(m_tmpval.getString())).getColourValue());
        }

        if ((m_tmpval = getValue(s_dimmedcolorKey)) != null) {
            m_tcomp.setDimmedColor((int) (new sColour(m_tmpval.getString())).getColourValue());
        }

        if ((m_tmpval = getValue(s_dimmedtextcolorKey)) != null) {

            m_tcomp.setDimmedTextColor((int) (new sColour(m_tmpval.getString())).getColourValue());
        }
        // Dimming follows the parent's flag, not this attribute's own value.
        m_tcomp.setDimmed(((m_tmpval = getParent().getValue(s_isdimmedKey)) != null) &&
                m_tmpval.isEqual(s_oneVal));

        // Fixed drawing layer for all text components.
        m_tcomp.setLayerInfo(3);
        getDiagram().getDiagramContainer().addvComponent(m_tcomp);

        if (getParent().isOfType(s_GESymbolType) && !getParent().isOfType(s_headersymbType)) {
            // side position 3: text inside the symbol
            if (m_sidepos == 3) {
                symbolInboxText();
            } else {
                symbolOutboxText();
            }
        } else if (getParent().isOfType(s_GERelationType)) {
            relationText();
        } else {
            // Fallback position for parents that are neither non-header symbols nor relations.
            m_attrxpos = 100;
            m_attrypos = 100;
        }

    }


    /**
     * If the textattribute object is inside a symbol object, this method is
     * called to position the textattribute correct,</br> except symbols which
     * are headers. Offset for position is calculated in the super-method
     * syncToGraph().
     *
     */
    private void symbolInboxText() {
        // Wraps to the parent's width so the lines fit inside the symbol.
        tokenText(m_parentwidth);

        int numLines = maxTokens(m_tcomp.getText(), m_tcomp.getFontMetrics(), m_parentheight);
        // Centres the visible block vertically, each gap being font height plus 3 px. Example:
        // height 60, 3 lines, font height 12 gives 0 + (60 - 2*15)/2 = 15, then +6 for half a line
        // gives 21.
        m_attrypos = m_parentypos +
                (m_parentheight - ((numLines - 1) * (m_tcomp.getFontMetrics().getHeight() + 3))) / 2;
        m_attrypos += m_tcomp.getFontMetrics().getHeight() / 2;

        // Never starts to the right of the parent's left edge.
        m_tcomp.setXPos(Math.min(m_attrxpos, m_parentxpos));
        m_tcomp.setYPos(m_attrypos);

        m_tcomp.setParentheight(m_parentheight);
        m_tcomp.setParentwidth(m_parentwidth);
        m_tcomp.setParentxpos(m_parentxpos);
        m_tcomp.setParentypos(m_parentypos);
    }


    /**
     * If the textattribute object is outside a symbol object, this method is
     * called to position the textattribute correct.</br>
     * Offset for position is calculated in the super-method syncToGraph().
     *
     */
    private void symbolOutboxText() {
        tokenText(m_tcomp.getSizewidth());

        // Here all lines count; unlike the inbox case, the box grows to fit them.
        int numLines = maxLines(m_tcomp.getText(), m_tcomp.getFontMetrics());
        int max = 0;

        max = maxLinesLength(m_tcomp.getText(), m_tcomp.getFontMetrics());

        // Box height is one max ascent per line plus m_offset above, between and below. Example: 2
        // lines, ascent 10, offset 2 gives 20 + 6 = 26.
        m_comp.setHeight((numLines * m_tcomp.getFontMetrics().getMaxAscent()) + ((numLines + 1) * m_offset));
        m_comp.setWidth(max);
        if (((m_tmpval = getValue(s_colorKey)) != null) && !m_tmpval.isEmpty()) {
            m_comp.setCompColor((int) (new sColour(m_tmpval.getString())).getColourValue());
        }
        if (((m_tmpval = getValue(s_dimmedcolorKey)) != null) && !m_tmpval.isEmpty()) {
            m_comp.setDimmedColor((int) (new sColour(getValue(s_dimmedcolorKey).getString())).getColourValue());
        }
        if (((m_tmpval = getValue(s_frameKey)) != null) && !m_tmpval.isEmpty()) {
            m_comp.setFrame(Integer.parseInt(m_tmpval.getString()));
        }
        // These relative positions are overwritten just below, so they have no lasting effect.
        if (isOfType(s_relativedescrType)) {
            m_tcomp.setXPos(m_comp.getXPos() + (int) getValue(s_posxKey).getLong());
            m_tcomp.setYPos(m_comp.getYPos() + (int) getValue(s_posyKey).getLong());
        }

        m_tcomp.setXPos(m_comp.getXPos());
        m_tcomp.setYPos(m_comp.getYPos() + m_offset + m_tcomp.getFontMetrics().getMaxAscent() - 2);

        m_tcomp.setParentheight(m_comp.getHeight());
        m_tcomp.setParentwidth(m_comp.getWidth());
        m_tcomp.setTextToCenter(true);
        m_tcomp.setParentxpos(m_tcomp.getXPos());
        m_tcomp.setParentypos(m_tcomp.getYPos());
        // The box may extend the diagram, so its maximum size is recomputed.
        super.setMaxDiagramDimension();
    }


    /**
     * If the textattribute object is outside a relation object, this method is
     * called to position the textattribute correct.</br>
     * Offset for position is calculated in the super-method syncToGraph().
     *
     */
    private void relationText() {
        tokenText(m_tcomp.getSizewidth());
        int numLines = maxLines(m_tcomp.getText(), m_tcomp.getFontMetrics());
        int max = 0;

        max = maxLinesLength(m_tcomp.getText(), m_tcomp.getFontMetrics());

        m_comp.setHeight((numLines * m_tcomp.getFontMetrics().getMaxAscent()) + ((numLines + 1) * m_offset));
        m_comp.setWidth(max);
        // Centres the box on the attribute point computed by super.syncToGraph.
        m_comp.setXPos(m_attrxpos - (m_comp.getWidth() / 2));
        m_comp.setYPos(m_attrypos - (m_comp.getHeight() / 2));
        // Unlike the symbol case, colour, dimmed colour and frame are read without null checks, so
        // all three must be present for relation text.
        m_comp.setCompColor((int) (new sColour(getValue(s_colorKey).getString())).getColourValue());
        m_comp.setDimmedColor((int) (new sColour(getValue(s_dimmedcolorKey).getString())).getColourValue());
        m_comp.setFrame(Integer.parseInt(getValue(s_frameKey).getString()));

        m_tcomp.setXPos(m_comp.getXPos());
        // Baseline sits m_offset plus max ascent below the box top, raised 2 px.
        m_tcomp.setYPos(m_comp.getYPos() + m_offset + m_tcomp.getFontMetrics().getMaxAscent() - 2);

        m_tcomp.setParentheight(m_comp.getHeight());
        m_tcomp.setParentwidth(m_comp.getWidth());
        m_tcomp.setTextToCenter(true);
        m_tcomp.setParentxpos(m_tcomp.getXPos());
        m_tcomp.setParentypos(m_tcomp.getYPos());
    }


    /**
     * Breaks the linked text of the parent into lines that fit the given
     * width, using the FontMetrics of the text component. Lines are
     * separated by '^' and the result is set as text of the component.
     *
     * @param plength maximum line width in pixels
     */
    private void tokenText(int plength) {
        FontMetrics fm = m_tcomp.getFontMetrics();
        // Rereads the linked text from the parent instead of the component text, so each call
        // wraps the original text again.
        String text = getParent().getValue(sAttribute.str2key(getValue(s_linknameKey).getString())).getString();
        StringBuffer out = new StringBuffer("");
        boolean hasMultiByteString = false;

        try {
            // Any missing link in this chain leaves word wrapping in use.
            hasMultiByteString = getDiagram().getDiagramContainer().getConnector().getBean().hasMultiByteLanguage();

        } catch (NullPointerException ex) {

            System.out.println("Nullpointer in VText");
        }

        // Multibyte text may have no spaces, so it wraps per character and keeps existing '^'
        // breaks.
        if (hasMultiByteString) {
            StringBuffer newline = new StringBuffer("");

            // wrap the text by splitting character by character
            for (int i = 0; i < text.length(); i++) {
                String next = text.charAt(i) + "";
                if (next.equals("^")) {
                    out.append(newline.toString());
                    newline = new StringBuffer();
                    out.append("^");
                } else if (fm.stringWidth(newline.toString()) + fm.stringWidth(next) <= plength) {
                    newline.append(next);
                } else {
                    out.append(newline.toString());
                    newline = new StringBuffer(next);
                    out.append("^");
                }

            }
            out.append(newline.toString());

        } else {
            // Splits on whitespace; each word gets a trailing space, which counts toward the
            // width, and existing '^' characters are not treated as breaks.
            StringTokenizer st = new StringTokenizer(text);
            StringBuffer newline = new StringBuffer("");

            while (st.hasMoreTokens()) {
                String next = st.nextToken() + " ";
                if (fm.stringWidth(newline.toString()) + fm.stringWidth(next) <= plength) {
                    newline.append(next);
                } else {
                    out.append(newline.toString());
                    newline = new StringBuffer(next);
                    // The first word that is too wide emits an empty line before it, which
                    // StringTokenizer skips later when counting.
                    out.append("^");
                }
            }
            out.append(newline.toString());
        }
        m_tcomp.setText(out.toString());
    }


    /**
     * Width of the whole text, '^' characters included, and the height of a single line.
     */
    public Dimension getTextDimension() {
        Dimension dim = new Dimension();
        dim.width = m_tcomp.getFontMetrics().stringWidth(m_tcomp.getText());
        dim.height = m_tcomp.getFontMetrics().getHeight();
        return dim;
    }


    /**
     * Counts the '^' separated lines of the text.
     *
     * @param out the tokenized text
     * @param fm the font metrics (unused)
     * @return The number of lines
     */
    private int maxLines(String out, FontMetrics fm) {

        // Delimiters are not returned and empty pieces are skipped, so "a^^b" counts 2.
        StringTokenizer st = new StringTokenizer(out, "^", false);
        return st.countTokens();
    }


    /**
     * Gets the width of the widest '^' separated line plus a small margin.
     *
     * @param out the tokenized text
     * @param fm the font metrics used for measuring
     * @return The maxLinesLength value
     */
    private int maxLinesLength(String out, FontMetrics fm) {

        StringTokenizer st = new StringTokenizer(out, "^", false);
        // Each width carries a 3 px margin. An empty text has no token, and nextToken then throws
        // NoSuchElementException.
        int max = fm.stringWidth(st.nextToken()) + 3;
        String tmp = "";
        int textWidth = 0;

        while (st.hasMoreTokens()) {
            tmp = st.nextToken();
            // The comparison uses the raw width against a max that includes the margin, so a line
            // must be over 3 px wider to replace it.
            if ((textWidth = fm.stringWidth(tmp)) > max) {
                max = textWidth + 3;
            }
        }
        return max;
    }


    /**
     * Gets the number of lines that are shown within the parent height.
     *
     * @param in the tokenized text
     * @param fm the font metrics used for measuring
     * @param parentheight the height available
     * @return The maxTokens value
     */
    private int maxTokens(String in, FontMetrics fm, int parentheight) {
        StringTokenizer st = new StringTokenizer(in, "^", false);
        int maxTokens = 0;

        // When the lines overflow, the number is taken as height divided by line height plus 3 px.
        // Example: height 40, font height 12 gives 40/15 = 2.
        if ((st.countTokens() * fm.getHeight()) + 3 > parentheight) {
            maxTokens = parentheight / (fm.getHeight() + 3);
        } else {
            maxTokens = st.countTokens();
        }
        return maxTokens;
    }


    /**
     * Read font attributesvalues from the value table.
     *
     */
    private void readFont() {
        // Font name, size, width and alignment must exist; bold and italic default to off.
        m_tcomp.setFontname(getValue(s_fontnameKey).getString());
        m_tcomp.setBold((m_tmpval = getValue(s_fontboldKey)) != null && m_tmpval.isEqual(s_oneVal));
        m_tcomp.setItalic((m_tmpval = getValue(s_fontitalicKey)) != null && m_tmpval.isEqual(s_oneVal));
        m_tcomp.setFontsize((int) getValue(s_fontsizeKey).getLong());
        m_tcomp.setFont();
        m_tcomp.setSizewidth((int) getValue(s_widthKey).getLong());
        m_tcomp.setAlignmentAsInt((int) getValue(s_textAlignKey).getLong());
    }


    /**
     * Header attribute text object has its fixed position, and is always
     * present.</br>
     * The position is calculated by relative positions in value table.
     *
     */
    private void headerText() {
        m_tcomp.setTextToCenter(false);

        // Header text types use the diagram's headerval font; header labels use the headertext
        // font.
        if (isOfType(s_headertextType)) {
            m_tcomp.setFontname(getDiagram().getValue(s_headervalfontnameKey).getString());
            m_tcomp.setFontsize((int) getDiagram().getValue(s_headervalfontsizeKey).getLong());
            m_tcomp.setBold(((m_tmpval = getDiagram().getValue(s_headervalfontboldKey)) != null) && m_tmpval.isEqual(s_oneVal));
            m_tcomp.setItalic(((m_tmpval = getDiagram().getValue(s_headervalfontitalKey)) != null) && m_tmpval.isEqual(s_oneVal));
            m_tcomp.setUnderlined(((m_tmpval = getDiagram().getValue(s_headervalfontunderlineKey)) != null) && m_tmpval.isEqual(s_oneVal));
        } else if (isOfType(s_headerlabelType)) {
            m_tcomp.setFontname(getDiagram().getValue(s_headertextfontnameKey).getString());
            m_tcomp.setFontsize((int) getDiagram().getValue(s_headertextfontsizeKey).getLong());
            m_tcomp.setBold(((m_tmpval = getDiagram().getValue(s_headertextfontboldKey)) != null) && m_tmpval.isEqual(s_oneVal));
            m_tcomp.setItalic(((m_tmpval = getDiagram().getValue(s_headertextfontitalKey)) != null) && m_tmpval.isEqual(s_oneVal));
            m_tcomp.setUnderlined(((m_tmpval = getDiagram().getValue(s_headertextfontunderlineKey)) != null) && m_tmpval.isEqual(s_oneVal));
        }

        m_tcomp.setFont();
        if (getValue(s_descriptionKey) != null) {
            m_tcomp.setText(getValue(s_descriptionKey).getString());
        }
        int startx = (int) getParent().getValue(s_startposxKey).getLong();

        // Only header text types get the extra x delta, which sets them beside their labels.
        if (isOfType(s_headertextType)) {
            startx += (int) getParent().getValue(s_deltaxKey).getLong();
        }
        // Each later member of the same type moves down by deltay. Example: starty 10, delta 20,
        // child 2 gives 50.
        int starty = (int) getParent().getValue(s_startposyKey).getLong() +
                (getChildNumber() * (int) getParent().getValue(s_deltayKey).getLong());
        m_tcomp.setXPos((int) getParent().getValue(s_posxKey).getLong() + startx);
        m_tcomp.setYPos((int) getParent().getValue(s_posyKey).getLong() + starty);
        m_tcomp.setParentxpos(m_tcomp.getXPos());
        m_tcomp.setParentypos(m_tcomp.getYPos());
    }


    /**
     * childnumber is necessary to position the header attribute text (each
     * header has an offset to the previous/next one).
     *
     * @return The childNumber value
     */
    private int getChildNumber() {
        int childnumber = 0;

        // Compares identity; if this element is not found, 0 is returned as for the first member.
        for (int i = 0; i < getParent().getNMembers(getType()); i++) {
            if (this == getParent().getMember(i, getType())) {
                childnumber = i;
            }
        }
        return childnumber;
    }
}
