/*
 * Parses one markup tag from a StringTokenizer that returns delimiters as tokens, possibly across
 * several calls when a tag spans lines, and writes it back out. parse walks tokens until a '>'
 * sets state 4. The first plain token becomes the name, a '/' marks an end tag before the name or
 * an empty tag after it, and later plain tokens feed TagParameter objects. A parameter that is not
 * yet done is kept in m_pending so the next token or call continues it. isOpposite lets a reader
 * match an end tag against a start tag on its stack.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class TagToken extends Token {

    // type: 1 unknown, 2 start tag, 3 end tag, 4 empty (start and end) tag
    // state: 1 before the name, 2 after the name, 3 in parameters, 4 complete
    private String m_name;
    private int m_type;
    private int m_state;
    /**
     * Holds what the receiver's signalPushing returned; the reader signals popping for a directly
     * matched start tag only when this is 0.
     */
    private int m_code;

    private Vector m_tagParameters;
    /**
     * Parameter that has not reached its done state 3; it is resumed with the next plain token.
     */
    private TagParameter m_pending;

    public TagToken() {
        m_type = 1;
        m_state = 1;
    }

    public void parse(StringTokenizer strTok) {
        String token = "";
        char ch;
        TagParameter tpar;

        while (strTok.hasMoreTokens()) {
            if (m_state == 4) break;
            token = strTok.nextToken();
            ch = token.charAt(0);
            switch (ch) {
            // Such a tag keeps type 1 and no name, so the reader's sendTag ignores it.
            case '!':
                // comment or declaration, skip up to the closing '>'
                Token.readUntil(strTok, '>');
                m_state = 4;
                break;

            case '<':
                //ignore
                break;
            // Example: '</a>' sees '/' in state 1 and becomes type 3; '<br/>' sees it in state 2
            // and becomes type 4.
            case '/':
                if (getState() == 2 || getState() == 3) setType(4);
                else setType(3);
                break;
            case '>':
                setState(4);
                break;
            case ' ':
                break;
            default:
                switch (m_state) {
                    case 1:
                        if (getType() != 3) setType(2);
                        setName(token);
                        setState(2);
                        break;
                    default:
                        if (m_state != 2 && m_state != 3) break;
                        tpar = m_pending;
                        if (m_pending == null) {
                            // The vector is created only when the first parameter starts right
                            // after the name.
                            if (m_state == 2) m_tagParameters = new Vector();
                            tpar = new TagParameter();
                        }
                        tpar.parse(strTok, token);
                        m_state = 3;
                        // Example for a="x": "a" sets the key (state 1, kept pending), "=" moves
                        // it to 2, and the quote token reads x, reaches 3 and is stored.
                        if (tpar.getState() != 3) {
                            m_pending = tpar;
                        } else {
                            m_pending = null;
                            m_tagParameters.addElement(tpar);
                        }
                        break;
                }
            }
        }
        if (m_tagParameters == null) return;
    }

    public void write(BufferedWriter bwriter) {
        int k, tagtype;
        TagParameter par;

        try {
            bwriter.write('<');
            tagtype = getType();
            if (tagtype == 3) {
                bwriter.write('/');
            }
            bwriter.write(getName(), 0, getName().length());
            // Parameters are written only for start tags, so an empty tag such as <br a="1"/> is
            // written back as <br/>.
            if (tagtype == 2 && m_tagParameters != null) {
                for (k = 0; k < m_tagParameters.size(); k++) {
                    par = (TagParameter) m_tagParameters.elementAt(k);
                    par.write(bwriter);
                }
            }
            if (tagtype == 4) {
                bwriter.write('/');
            }
            bwriter.write('>');

        } catch (IOException e) {
        }
    }

    /**
     * Returns the value of the first parameter whose key matches exactly, case included, or null
     * when none match or no parameters were parsed.
     */
    public String getValue(String nameKey) {
        String str = null;
        TagParameter par;

        if (m_tagParameters != null) {
            for (int k = 0; k < m_tagParameters.size(); k++) {
                par = (TagParameter) m_tagParameters.elementAt(k);
                if (par.getKey().equals(nameKey)) {
                    str = par.getValue();
                    break;
                }
            } //end if
        }
        return str;
    }

    public boolean isOpposite(TagToken tag) {
        // Tags of the same type never match; otherwise names compare ignoring case, so '</A>'
        // matches '<a>'.
        if (m_type == tag.m_type) return false;
        if (this.getName() != null && this.getName().equalsIgnoreCase(tag.getName())) return true;
        // An end tag with no name, as parsed from '</>', matches any tag of another type.
        if (m_type == 3) return m_name == null || m_name.equals("");
        return false;
    }

    //=================================================
    public void setType(int tagtype) {
        m_type = tagtype;
    }

    public int getType() {
        return m_type;
    }

    public int getState() {
        return m_state;
    }

    public void setState(int tagstate) {
        m_state = tagstate;
    }
    // must check basic read to see if we are done
    public boolean isComplete() {
        return (m_state == 4);
    }

    public void setName(String tagname) {
        m_name = tagname;
    }

    public String getName() {
        return m_name;
    }

    public void setCode(int tagcode) {
        m_code = tagcode;
    }

    public int getCode() {
        return m_code;
    }

}
