/*
 * Fills a translation table from tagged input by tracking which tag was last opened. A translation
 * start tag clears both buffers, and from and to tags route the data that follows into the entry
 * or the translation buffer. The translation end tag adds the pair to the table. The state is not
 * reset when from or to closes, so data before the next tag still lands in the same buffer.
 */
package com.calravio.dem.client.spods;

public class TableBuilder extends TaggedDataReceiver {
    private TranslationTable m_table;
    private StringBuffer m_entry;
    private StringBuffer m_translation;
    /**
     * 1 inside translations, 2 inside a translation, 3 inside from, 4 inside to; only 3 and 4 keep
     * data.
     */
    private int m_state;

    public TableBuilder(TranslationTable t) {
        m_entry = new StringBuffer("");
        m_translation = new StringBuffer("");
        m_table = t;
        m_state = 0;
    }

    public int signalPushing(TagToken tag) {
        String tagName = tag.getName();

        if (tagName.equalsIgnoreCase(TranslationTable.s_translationStr)) {
            m_state = 2;
            m_entry.setLength(0);
            m_translation.setLength(0);
        } else if (tagName.equalsIgnoreCase(TranslationTable.s_toStr)) {
            m_state = 4;
        } else if (tagName.equalsIgnoreCase(TranslationTable.s_fromStr)) {
            m_state = 3;
        } else if (tagName.equalsIgnoreCase(TranslationTable.s_translationsStr)) {
            m_state = 1;
        } else {
            // note that we ignore all other tags and data at this level
            return 1;
        }
        return 0;
    } // end signalPushing

    public int signalData(DataToken data) {
        StringBuffer buf;

        switch (m_state) {
            case 3:
                // Data spanning several lines arrives in several calls and is concatenated here.
                buf = new StringBuffer(m_entry.toString());
                buf.append(data.getData());
                m_entry = buf;
                break;
            case 4:
                buf = new StringBuffer(m_translation.toString());
                buf.append(data.getData());
                m_translation = buf;
                break;
        } // end switch
        return 0;
    } // end signalData

    public int signalPopping(TagToken tag) {
        String tagName = tag.getName();

        if (tagName.equalsIgnoreCase(TranslationTable.s_translationStr)) {
            // A translation with no from or to adds empty strings, because the start tag cleared
            // both buffers.
            m_table.add(m_entry.toString(), m_translation.toString());
        }

        return 0;
    } // end signalPopping        
}
