/*
 * Builds a message server wired to two mailboxes, with a reader bound to the server and the read
 * mailbox and a writer bound to the write mailbox. Starting this thread runs the server's message
 * loop until it returns or throws, and any exception is printed.
 */
package com.calravio.erp.client.bi;

import com.calravio.webtop.client.Framework;

/**
 * DS Framework.
 * 
 */

public final class DsFramework extends Thread {
    private MailBox m_mailRead; // Mail boxes shared with the message server

    private MailBox m_mailWrite;

    private DsReader m_dsReader;

    private DsWriter m_dsWriter;

    private DsMessageServer m_mesServer;

    private Framework m_framework;

    private final static int MAXSTRLEN = 1024;

    public DsFramework() {
        super("DsFramework");
        m_mailRead = new MailBox();
        m_mailWrite = new MailBox();
        // The server takes the read mailbox first and the write mailbox second; the reader and
        // writer share these same boxes.
        m_mesServer = new DsMessageServer(m_mailRead, m_mailWrite);

        m_dsReader = new DsReader(m_mesServer);
        m_dsReader.setMailBox(m_mailRead);
        m_dsWriter = new DsWriter();
        m_dsWriter.setMailBox(m_mailWrite);

    }

    public void setFramework(Framework framework) {
        m_framework= framework;
        m_mesServer.setFramework(m_framework);
    }

    public DsReader getDsReader() {
        return (m_dsReader);
    }

    public DsWriter getDsWriter() {
        return (m_dsWriter);
    }

    public void run() {
        try {
            m_mesServer.messageLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
