package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.StringTokenizer;

// Holds the text found between tags.

public class DataToken extends Token {

    private String m_data;

    public void setData(String dat) {
        m_data = dat;
    }

    public String getData() {
        return m_data;
    }

    // does nothing
    public void parse(StringTokenizer strTok) {
    }

    // collects tokens up to the next '<' and returns the token that stopped it
    public String parse(StringTokenizer strTok, StringBuffer dataBuf) {
        // Stays empty if the tokenizer is already exhausted, which the caller treats as no pending
        // tag.
        String token = "";
        while (strTok.hasMoreTokens()) {
            token = strTok.nextToken();
            // The returned '<' is already consumed, so the caller must reuse it rather than read
            // the next token.
            if (token.charAt(0) == '<')
                break;
            // nothing but strings and spaces
            dataBuf.append(token);
        }
        // The buffer may hold text collected before this call, such as leading spaces.
        setData(dataBuf.toString());
        return token;
    }

    public void write(BufferedWriter bwriter) {
        try {
            // Throws NullPointerException if no data was ever set; write errors are swallowed.
            bwriter.write(m_data, 0, m_data.length());
        } catch (IOException e) {
        }
    }

}
