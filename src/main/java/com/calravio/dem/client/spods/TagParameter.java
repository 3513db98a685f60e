package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class TagParameter extends Token {

    private String m_key;
    private String m_value;
    private int m_state;

    public TagParameter() {
        m_state = 0; //looking
    }

    // does nothing until called with a string
    public void parse(StringTokenizer strTok) {
    }

    /**
     * The given token is the first one to handle; parsing can span several calls while the state
     * is below 3.
     */
    public void parse(StringTokenizer strTok, String token) {
        char ch;

        //  0 expects the key, 1 expects '=', 2 expects the quoted value, 3 done
        while (true) {
            ch = token.charAt(0);
            if (ch == '=') {
                // An '=' before the key is read is ignored.
                if (m_state == 1) m_state = 2;
            } else {
                switch (m_state) {
                    case 0: //start
                        setKey(token);
                        m_state = 1;
                        break;
                    case 2: //value
                        // Any token other than a quote is skipped while waiting for the value.
                        if (ch == '\"') {
                            token = Token.readUntil(strTok, '\"');
                            setValue(token);
                            m_state = 3;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Reads on only past a leading '=', so a '>' or '/' after the key or '=' is left to the
            // tag, which hands the next token back while the state is below 3.
            if (m_state != 0 || !strTok.hasMoreTokens()) break;
            token = strTok.nextToken();
        }
    }

    public void write(BufferedWriter bwriter) {
        try {
            bwriter.write(' ');
            // Throws NullPointerException if the key or value was never set.
            bwriter.write(getKey(), 0, getKey().length());
            bwriter.write('=');
            bwriter.write('\"');
            bwriter.write(getValue(), 0, getValue().length());
            bwriter.write('\"');
        } catch (IOException e) {
        }
    }

    //=================================================
    public void setKey(String parKey) {
        m_key = parKey;
    }

    public void setValue(String parValue) {
        m_value = parValue;
    }

    public int getState() {
        return m_state;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }

}
