package com.calravio.erp.server.ds;

import java.io.IOException;
import java.io.OutputStream;

// Used for writing to file from the Baan Corporation server
public class ServerFileOutputStream extends OutputStream
{
    /**
     * Writes are batched into blocks of this size, 50 * 1024 = 51200 bytes, and each full block
     * goes out as one write request.
     */
    private final static int BLOCKSIZE = 50 * 1024;  // 50K
    private int m_writeIndex;
    private FileServices m_service;
    private int m_fileId;
    private byte[] m_writeBuffer;
    private boolean m_opened;
    private boolean m_eof;

    public ServerFileOutputStream(int a_fileId, FileServices a_service)
    {
        m_service = a_service;
        // The server file is already open when this stream is built, so writing is allowed at
        // once.
        m_opened = true;
        m_fileId = a_fileId;
        m_writeBuffer = null;
        m_writeIndex = 0;
        m_eof = false;
    }

    public void write(int b)
        throws IOException
    {
        if (m_opened)
        {
            if (m_writeBuffer == null)
            {
                // allocate a block to buffer write calls
                m_writeBuffer = new byte[BLOCKSIZE];
                // The buffer is created lazily and dropped after every flush, so a null buffer
                // means nothing is waiting to be sent.
                m_writeIndex = 0;
            }

            m_writeBuffer[m_writeIndex++] = (byte)b;
            
            // A full block is sent at once, so a file of exactly 51200 bytes goes out as one
            // request without the EOF flag.
            if (m_writeIndex == m_writeBuffer.length)
            {
                // block is full, send it to the server
                flush();
            }
        }
        else
            throw new IOException("Stream already closed");
    }

    public void flush()
        throws IOException
    {
        if (m_writeBuffer != null)
        {
            // A full buffer is sent as it is; a partial one is copied to an array of exact length,
            // because the request sends the whole array's length.
            if (m_writeIndex == m_writeBuffer.length)
            {
                // yes we can write the buffer directly (size)
                m_service.sendFileWriteRequest(m_fileId, m_eof, m_writeBuffer);
            }
            else
            {
                // No we can't it is of different size
                byte[] buffer = new byte[m_writeIndex];

                System.arraycopy(m_writeBuffer, 0, buffer, 0, m_writeIndex);

                m_service.sendFileWriteRequest(m_fileId, m_eof, buffer);
            }
        
            // null it, new one will be created on next write

            m_writeBuffer = null;
            // Flushing with no buffered data sends nothing, so repeated flush calls are harmless.
            m_writeIndex = 0;
        }
    }

    public void close()
        throws IOException
    {
        if (m_opened)
        {
            // With nothing buffered the file is ended with a close request; otherwise the last
            // block carries the EOF flag instead.
            if (m_writeBuffer == null)
            {
                m_service.closeFile(m_fileId);
            }
            else
            {
                // Flush the block and set the EOF flag
                m_eof = true;
                flush();
                // Only the final write request, the one with EOF set, is answered, and reading
                // that reply releases the request token.
                m_service.getWriteReply(m_fileId);
            }
        }

        // A second close does nothing, and later writes throw.
        m_opened = false;
    }

}
