package com.calravio.erp.server.ds;

import java.io.IOException;
import java.io.InputStream;

/**
 * ServerFileInputStream is an InputStream implementation that implements
 * the file transfer from server to client over the DS-protocol.
 * The ServerFileInputStream uses the following code path for reading:<br>
 * 1) Open a file --> 2) send a read request --> 3) getNext reply,
 * repeated at 3.  This loop exits when EOF is true.<br>
 * 
 * The real work is done by an implementation of FileServices.
 * @see com.calravio.erp.server.ds.DsMessageServer
 * @see com.calravio.erp.server.ds.FileServices
 */
public class ServerFileInputStream extends InputStream {

    FileServices m_service;
    int m_state;
    int m_fileId;
    byte[] m_readBuffer;
    int m_readIndex;

    private static final int CLOSED = 0;
    private static final int OPENED = 1;
    private static final int READING = 2;

    /**
     * Creates a ServerFileInputStream instance.
     * Per FileInputstream a unique filehandle must be provided.
     * @param a_fileId  Unique filehandle
     * @param a_service  An implementation of the files services interface
     * @see com.calravio.erp.server.ds.FileServices
     */
    public ServerFileInputStream( int a_fileId,FileServices a_service) {
        m_service   = a_service;
        m_state     = OPENED;
        m_fileId    = a_fileId;
        m_readBuffer= null;
        m_readIndex = 0;
    }
    
    /** 
     * Returns the number of bytes available for reading
     */
    @Override
	public int available() throws IOException {
        // Counts only the rest of the current chunk, never data still on the server.
        return m_readBuffer == null ? 0 : m_readBuffer.length - m_readIndex;
    }

    /**
     * Reads a byte from the input stream. If the entire local buffer is
     * read, a new recv is made to the server to read more bytes.
     * @return  the byte read or -1 if the end of the stream is reached.
     * @exception  IOException  If an I/O error has occurred.
     */
    @Override
	public int read() throws IOException {
        int retVal = -1;
        
        // The read request is sent lazily on the first read, not by the constructor.
        if (m_state == OPENED) {
            m_service.sendFileReadRequest(m_fileId);
            m_state = READING;
        }        
        // A new chunk is fetched only while READING. After the eof chunk the state is CLOSED, so
        // read returns -1 once the buffer is drained.
        if (m_readBuffer == null && m_state == READING) {
            boolean[] eof = new boolean[1];
            m_readBuffer = m_service.getReadReply(m_fileId, eof);
            if (eof[0]) {
                m_state = CLOSED;
            }
            m_readIndex = 0;
        }
        
        if (m_readBuffer != null) {
            if (m_readBuffer.length > 0) {               // skip an empty buffer
                retVal = m_readBuffer[m_readIndex] & 0xFF;
                m_readIndex++;
            }
            // A drained or empty chunk is dropped so that the next read fetches another one.
            if (m_readIndex == m_readBuffer.length) {
                m_readBuffer = null;
            }
        }
        
        return retVal;
    }

    /**
     * Closes this input stream and frees all allocated system resources.
     * Can be called multiple times.
     * @exception  IOException
     */
    @Override
	public void close() throws IOException {
        
        switch (m_state) {
            case OPENED:
                m_service.closeFile(m_fileId);
                break;
            case READING:
                // While READING the server may still send chunks. All replies for this fileId are
                // drained up to eof so none stay queued.
                if (m_service instanceof DsMessageServer) {  // only possible for messageserver
                    m_service.forceCloseFile( m_fileId);
                }
                boolean eof[] = new boolean[1];
                eof[0] = false;
                while(! eof[0]) {
                    m_readBuffer = m_service.getReadReply(m_fileId, eof);
                }               
            // READING falls through to here after draining.
            default:
                break;
        }
        // CLOSED makes a later close do nothing.
        m_state  = CLOSED;
    }
}
