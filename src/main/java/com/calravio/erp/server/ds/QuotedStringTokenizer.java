package com.calravio.erp.server.ds;

import java.util.NoSuchElementException;

/**
 * This class can handle a string with ""tokens "". 
 * The separators are tabs and/or spaces.
 * Leading and trailing separators are removed. 
 * The separators WITHIN the "" are NOT touched; the quotes themselves are removed.
 */

public class QuotedStringTokenizer {
    /**
     * String to tokenize
     */
    private String m_charBuf;

    /**
     * Single char delimeters used to parse the buffer    
     */
    private String m_delimeters = "\t ";

    /**
     * Total tokens to return  
     */
    private final int m_numTokens;

    /**
     * Current of total tokens returned    
     */
    private int m_curToken = 0;

     /**
     * An iterator over the string to tokenize
     */
    private final CharIterator m_iterator;

    /**
     * QuotedStringTokenizer class constructor
     */
    public QuotedStringTokenizer(String text) {
        if (null == text) {
            throw new IllegalArgumentException("null param");
        }
        m_charBuf = text;
        // The token count is computed once, with its own iterator, before m_iterator exists.
        // hasMoreTokens relies only on this count.
        m_numTokens = countTokens();
        m_iterator = new CharIterator(m_charBuf);
    }

    /**
     * Determines if more tokens are present
     */
    public boolean hasMoreTokens() {
        return m_curToken < m_numTokens;
    }

    /**
     * Returns next token 
     */
    public String nextToken() {
        // Throws once the counted tokens are used up.
        if (m_curToken == m_numTokens) {
            throw new NoSuchElementException();
        }

        StringBuffer sb = new StringBuffer();
        char c;
        boolean bQuote = false;

        // Delimiters outside quotes are skipped, which strips leading separators. Quote characters
        // toggle quoting and are never kept. For example, a "b c" d gives a, b c, d, and x"y z"
        // gives xy z.
        while( ( c = m_iterator.next()) != CharIterator.EOF) {
            boolean isDelimiter = isDelimiter(c);
            
            if (isDelimiter) {
                if (bQuote) {
                    sb.append(c);
                }
                continue;
            } else if (c == '"') {
                bQuote = !bQuote;
            } else {
                sb.append(c);
            }

            char next = m_iterator.peekNext();
            // A token ends at a delimiter outside quotes or at end of text. This check is not
            // reached right after a skipped delimiter.
            if (next == CharIterator.EOF || (isDelimiter(next) && !bQuote)) {
                break;
            }
        }
        
        m_curToken++;
        return sb.toString();
    }

    /**
     * Determines is char a delimeter 
     * p.param char - char to test
     * rtn boolean - true if is delimeter
     */
    private boolean isDelimiter(char c) {
       return m_delimeters.indexOf(c) >= 0;
    }

    /**
     * Counts number of tokens in string buffer
     * rtn int - token count
     */
    private int countTokens() {
        char c;
        char next;
        boolean bQuote = false;
        int tokens = 0;
        CharIterator it = new CharIterator(m_charBuf);

        // Must follow the same rules as nextToken. Text ending inside an open quote with a
        // trailing separator still counts as a token, e.g. a "b  gives 2.
        while((c = it.next()) != CharIterator.EOF) {
            next = it.peekNext();
            if (!isDelimiter(c)) {
                if (c == '"') {
                    bQuote = !bQuote;
                }
                if (next == CharIterator.EOF || (isDelimiter(next) && !bQuote)) {
                    tokens++;
                }
            } else if (next == CharIterator.EOF && bQuote) {
                tokens++;
            }
        }
        return tokens;
    }

    /**
     * Utility member class to iterate through the characters of a string
     * with a look ahead of one character.
     */
    private static final class CharIterator {

        /**
         * End of buffer indicator
         */
        static final char EOF = 0xFFFF;

        /**
         * String buffer to iterate on
         */
        private final String m_buf;

        /**
         * Current position of iterator in buffer
         */
        private int m_index = 0;

        /**
         * Constructs the CharIterator using the string baed parameter
         * param a_buf - buffer to parse   
         */
        private CharIterator(String a_buf) {
            m_buf = a_buf;
        }

        /**
         * Returns the character in the buffer
         * and calculates the next iterator char
         */
        char next() {
            // EOF is 0xFFFF, so a literal U+FFFF in the text ends iteration early.
            if (m_index >= m_buf.length()) {
                return EOF;
            }
            char c = m_buf.charAt(m_index);
            m_index++;
            return c;
        }

        /**
         * Returns what will be the next character
         * useful for look ahead
         */
        char peekNext() {
            if (m_index >= m_buf.length()) {
                return EOF;
            }
            return m_buf.charAt(m_index);
        }

    }
}
