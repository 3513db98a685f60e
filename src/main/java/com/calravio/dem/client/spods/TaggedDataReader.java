package com.calravio.dem.client.spods;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

// Tokenizes a tagged document line by line into tags and data
// and reports the tokens to a receiver.

public class TaggedDataReader {
    private TaggedDataReceiver m_receiver;

    private TagToken m_pending;
    private DataToken m_data;
    private StringTokenizer m_strTok;

    private int m_strictness;
    private Stack m_stack;

    private StringBuffer m_dataBuf;

    /**
     * Delimiters are returned as tokens, so single characters such as '<' or ' ' arrive on their
     * own.
     */
    private String m_delimiters = "< >/\"!=%";

    public TaggedDataReader() {
        m_strictness = 0; // none
        m_stack = new Stack();
        m_dataBuf = new StringBuffer("");
    }

    /**
     * Returns 0 on success or the receiver's ignore code; 1 if the receiver rejects the line.
     */
    public int feedLine(String line) {
        int rc = 0; // 0 Okay
        TagToken tag;
        String nextToken = "";
        String token;

        if (m_receiver.signalIncoming(line) != 0) return 1;

        // A tag cut off by the end of the previous line is continued first.
        tag = m_pending;
        m_strTok = new StringTokenizer(line, m_delimiters, true);

        while (m_strTok.hasMoreTokens()) {
            if (tag != null) {
                tag.parse(m_strTok);
                if (tag.getState() != 4) {
                    // keep it pending if it has not been parsed completely
                    m_pending = tag;
                    return rc;
                }
                m_pending = null;
                rc = sendTag(rc, tag);
                tag = null;
            }

            if (m_data != null) {
                nextToken = m_data.parse(m_strTok, m_dataBuf);
                // pass the collected data on
                sendData();
                m_data = null;
            }
            // An empty nextToken means the next token must still be read from the tokenizer.
            if (nextToken.equals("") || nextToken.charAt(0) != '<') {
                if (m_strTok.hasMoreTokens())
                    token = m_strTok.nextToken();
                else
                    // must really have been blank, wait for more tokens
                    break;
            } else {
                // the data parse already consumed the '<' of the next tag
                token = nextToken;
                nextToken = "";
            }

            switch (token.charAt(0)) {
            case '<':
                tag = new TagToken();
                // reset data buffer
                m_dataBuf.setLength(0);
                break;
            case ' ':
            case '\t':
                // Whitespace is buffered so it can lead any data that follows on the line.
                m_dataBuf.append(token);
                if (token.trim().length() > 0) m_data = new DataToken();
                break;
            case '%':
                // % ends processing of the line
                return rc;
            default:
                m_data = new DataToken();
                m_dataBuf.append(token);
                break;
            }
        } // end while more tokens
        return rc;
    } // end feedline

    private int sendTag(int rc, TagToken tag) {
        int index;
        TagToken ttoken;

        switch (tag.getType()) {
        case 2:
            // if it goes on the stack it can be popped off later

            tag.setCode(m_receiver.signalPushing(tag));
            m_stack.push(tag);
            break;
        case 3:
            index = findStartTag(tag);
            try {
                if (index >= 0) {
                    for (int m = m_stack.size() - 1; m > index; m--) {
                        // unclosed tags above the matching start
                        ttoken = (TagToken) m_stack.pop();
                        // Tags already handled by the receiver (nonzero code) are not reported as
                        // dropped, but every popped tag is still reported.
                        if (ttoken.getCode() == 0) {
                            m_receiver.signalDropping(ttoken, tag);
                        }
                        m_receiver.signalPopping(ttoken);

                    }
                    // pop off the matching start
                    ttoken = (TagToken) m_stack.pop();
                    // The matching start tag is reported only if its code is 0.
                    if (ttoken.getCode() == 0) {
                        m_receiver.signalPopping(ttoken);
                    }

                } else
                    // end tag without a matching start
                    rc = m_receiver.signalIgnoring(tag);
            } catch (EmptyStackException e) {
                // no matching to find
            }
            break;
        case 4:
            // broadcast this event but don't set it into any trees
            m_receiver.signalPushing(tag);
            m_receiver.signalPopping(tag);
            break;
        } // end switch type

        return rc;
    }

    private void sendData() {
        m_receiver.signalData(m_data);
        //reset
        m_dataBuf.setLength(0);
    }

    // strictness 0 only matches the top of the stack,
    // higher values search down the whole stack
    private int findStartTag(TagToken tag) {
        try {
            // With any strictness above 0, an end tag may close a start tag deep in the stack,
            // popping all above it.
            if (getStrictness() > 0) {
                for (int k = m_stack.size() - 1; k >= 0; k--) {
                    if (tag.isOpposite((TagToken) m_stack.elementAt(k)))
                        return k;
                }
            } else {
                // peek looks at top of stack
                if (tag.isOpposite((TagToken) m_stack.peek()))
                    return m_stack.size() - 1;
            }

        } catch (EmptyStackException e) {
            return -1;
        }
        return -1;
    }

    public void setStrictness(int value) {
        m_strictness = value;
    }

    private int getStrictness() {
        return m_strictness;
    }

    /**
     * Partial data and the data buffer are kept; only the stack and pending tag are reset.
     */
    public void clear() {
        try {
            m_stack.removeAllElements();
        } catch (EmptyStackException e) {
        }

        m_pending = null;
    }

    public void setReceiver(TaggedDataReceiver r) {
        m_receiver = r;
    }

    public int getNTokens() {
        int size=0;
        try {
            size = m_stack.size();
        } catch (EmptyStackException e) {
        }
        return size;
    }

    public TagToken getToken(int index) {
        try {
           // An index out of range throws ArrayIndexOutOfBoundsException, which is not caught
           // here.
           return (TagToken) m_stack.elementAt(index);
        } catch (EmptyStackException e) {
            return null;
        }
    }

    protected TaggedDataReceiver getReceiver() {
        return m_receiver;
    }
}//end
