package com.calravio.erp.server.ds;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.ConnectionData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collection;

import org.apache.log4j.Logger;

/*
 * SessionLayer implementation that uses socket channels 
 * to communicate with the Baan Connector
 * 
 */

public class SocketSessionLayer 
	implements SessionLayer, FileServices
{
	/**
	 * A single socket is shared by all callers, and the request token serialises use of the
	 * streams so messages from different callers do not interleave.
	 */
	private Socket              m_socket;
	private DataInputStream     m_is;
	private DataOutputStream    m_os;
	private String              m_backend;
	private int                 m_port;
	private RequestToken        m_token = new RequestToken();
	private static Logger       LOG     = Logger.getLogger(SocketSessionLayer.class);    

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#connect(com.calravio.erp.server.connection.ConnectionData)
	 */
    synchronized public void connect(ConnectionData a_connectData) 
    	throws BaanConnectionException
    {
    	LOG.debug("Enter: connect()");
        
        // An open socket to the same backend and port is reused; any other target opens a new
        // connection.
        if (m_socket != null && m_backend.equals(a_connectData.getBackend())  && m_port == a_connectData.getPort())
            return;

        doConnect(a_connectData);
        LOG.debug("Leave: connect()");
    }

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#validate(com.calravio.erp.server.connection.ConnectionData)
	 */
    synchronized public void validate(ConnectionData a_connectData) 
    	throws BaanConnectionException
    {
    	LOG.debug("Enter: validate()");
        doConnect(a_connectData);
        LOG.debug("Leave: validate()");
    }

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#close()
	 */
    synchronized public void close() 
    {
    	LOG.debug("Enter: close()");
        if (m_socket != null)
        {
            try
            {
                // Errors while closing are ignored, because the socket is thrown away in any case.
                m_socket.close();
            }
            catch (IOException e)
            {
            }
        }

        m_socket = null;
        LOG.debug("Leave: close()");

    }

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#sendRequest(byte[], java.util.Collection, java.io.ByteArrayOutputStream)
	 */
    public byte[] sendRequest(byte[] a_request, Collection<String> a_errors, ByteArrayOutputStream a_dsMessages) 
    	throws BaanConnectionException 
    {
        byte[] reply = null;
    	LOG.debug("Enter: sendRequest()");
        // The token is held until the reply has been read, and it is released on every exit path.
        m_token.getRequestToken();
        
        try
        {
        	m_os.writeByte(IND_REQUEST);
        	// Frame: indicator byte, 4-byte big-endian length, then the raw bytes.
        	m_os.writeInt(a_request.length);
        	m_os.write(a_request, 0, a_request.length);
        }
        catch (IOException e)
        {
        	m_token.releaseRequestToken();
        	throw new BaanConnectionException("Sending request failed", 5);
        }

        try
        {
            // Any indicator other than a reply is consumed and ignored, and null is returned.
            int ind = m_is.readByte();

            if (ind == IND_REPLY)
            {
            	int length;
            	int totalRead = 0;
            	int part = 0; 
            	
            	length = m_is.readInt();
                // A negative length is treated as an empty reply.
                if ( length < 0 )
                	length = 0;
                reply = new byte[length];

                // the reply may arrive in several parts
                while (totalRead < length)
                {
                	// read may return fewer bytes than asked, so the loop runs until length bytes
                	// have been read.
                	part = m_is.read(reply, totalRead, length - totalRead);
                	
                	if (part < 0)
                	{
                	    m_token.releaseRequestToken();
                		// The token is released here and again in the catch below.
                		throw new IOException("unexpected EOF read");
                	}
                	totalRead += part;
                }
            }
        }
        catch (IOException e)
        {
            m_token.releaseRequestToken();
        	throw new BaanConnectionException("Receiving reply failed", 5);
        }

        m_token.releaseRequestToken();
        LOG.debug("Leave: sendRequest()");
        return reply;
    }

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#openForRead(java.lang.String, boolean)
	 */
    public InputStream openForRead(String a_serverFile, boolean a_textMode)
        throws IOException
    {
    	LOG.debug("Enter: openForRead()");
        // Unlike sendRequest, a successful open keeps the token; the returned stream's final reply
        // or close releases it.
        int fileId = openServerFile(a_serverFile, 0x01, a_textMode);  // read mode
        InputStream is = new ServerFileInputStream(fileId, this);
        LOG.debug("Leave: openForRead()");
        return is;
    }

	/*
	 * @see com.calravio.erp.server.ds.SessionLayer#openForWrite(java.lang.String, boolean)
	 */
    public OutputStream openForWrite(String a_serverFile, boolean a_textMode)
        throws IOException
    {
    	LOG.debug("Enter: openForWrite()");
        // The token stays held until this stream's close receives its final reply.
        int fileId = openServerFile(a_serverFile, 0x02, a_textMode);  // write mode
        OutputStream os = new ServerFileOutputStream(fileId, this);
        LOG.debug("Leave: openForWrite()");
        return os;
    }

    /**
     * Takes the request token, sends a file-open request and returns the server's file id.
     * On success the token stays held; on any failure it is released before the exception.
     */
    private int openServerFile(String a_serverFile, int a_openMode, boolean a_textMode)
        throws IOException
    {
        m_token.getRequestToken();
        
        int ind;
        int fileId = 0;
        try
        {
            m_os.writeByte(IND_FILE_OPEN_REQ);
            
            // Mode bits: 0x01 for read, 0x02 for write, with 0x10 added for text mode, so a text-mode
            // read sends 0x11 and a text-mode write 0x12.
            int openMode = a_openMode;

            if (a_textMode)
                openMode |= 0x10;

            m_os.writeByte(openMode);
            // The file name is sent in modified UTF-8 with a 2-byte length prefix, as writeUTF does.
            m_os.writeUTF(a_serverFile);
            m_os.flush();

            ind = m_is.readByte();
            if (ind == IND_FILE_OPEN_REP)
                fileId = m_is.readInt();
        }
        catch (IOException e)
        {
            m_token.releaseRequestToken();
            throw e;
        }

        if (ind != IND_FILE_OPEN_REP)
        {
            m_token.releaseRequestToken();
            throw new IOException("Expected file-open reply not received");
        }
        // A negative file id from the server means the open failed.
        if (fileId < 0)
        {
            m_token.releaseRequestToken();
            throw new IOException("Open of server file failed");
        }
        return fileId;
    }

	/*
	 * @see com.calravio.erp.server.ds.FileServices#sendFileReadRequest(int)
	 */
    public void sendFileReadRequest(int a_fileId)
        throws IOException
    {
    	LOG.debug("Enter: sendFileReadRequest()");
        // Send the read request
        m_os.writeByte(IND_FILE_READ_REQ);
        // Sends no token calls and reads no reply; the matching getReadReply does that.
        m_os.writeInt(a_fileId);
        m_os.flush();
    	LOG.debug("Leave: sendFileReadRequest()");
    }

	/*
	 * @see com.calravio.erp.server.ds.FileServices#getReadReply(int, boolean[])
	 */
    public byte[] getReadReply(int a_fileId, boolean[] a_eof)
        throws IOException
    {   
        byte[] readBuffer = null;
        IOException e = null;
        
    	LOG.debug("Enter: getReadReply()");
        // Look for reply indicator        
        try
        {
        if (m_is.readByte() == IND_FILE_READ_REP)
        {
            // Check fileId, if not then still need to get the rest of the reply
            // and return the token
            if (m_is.readInt() != a_fileId)
            	// We have a problem; synchronization between socket reader and the 
            	//  the requestor went out of whack
                e = new IOException("Received unexpeced file-id in getReadReply");
            else
            {
                // Looks fine so far, continue checking the reply
                if (m_is.readByte() != 0)
                    e = new IOException("Read of server file failed");
                else
                {
                    // Our read may have been successful,
                    // check if there is an EOF indicator
                    if (m_is.readByte() != 0)
                        a_eof[0] = true;
                    else
                        a_eof[0] = false;

                    int length = m_is.readInt();
                    // A zero or negative length leaves the buffer null.
                    if (length > 0)
                    {
                        // Read in the buffer and return
                        readBuffer = new byte[length];
                        m_is.readFully(readBuffer);
                    }
                }
            }
        }
        else
        	e = new IOException("Expected file-read reply not received");
        }
        catch (IOException ioe)
        {
            e = ioe;
        }
            
        // The token is released only at EOF or on error, so a multi-block read keeps the session
        // to itself.
        if (a_eof[0] || e != null )
        {
            // We are releasing that token in case we reached the EOF
            // Once we write that token would be already owned by writer that
            // waits for our request to come up
        	m_token.releaseRequestToken();
        }

        // The error is raised only after the token has been released, so a failed read cannot
        // leave the connection locked.
        if ( e != null )
        	throw e;

		LOG.debug("Leave: getReadReply()");
        
        // readBuffer might still be null,
        // we have sent all the data, that is
    	// why the EOF flag is on
        return readBuffer;
    }

	/*
     * @see com.calravio.erp.server.ds.FileServices#sendFileWriteRequest(int, boolean, byte[])
     */
    public void sendFileWriteRequest(int a_fileId, boolean a_eof, byte[] a_buffer)
        throws IOException
    {
    	LOG.debug("Enter: sendFileWriteRequest()");
    	// Dispatch the WriteRequest
        m_os.writeByte(IND_FILE_WRITE_REQ);
        m_os.writeInt(a_fileId);
        // Only the final block carries EOF = 1; the server answers only that one through
        // getWriteReply.
        m_os.writeByte(a_eof ? 1 : 0);
        m_os.writeInt(a_buffer.length);
        if (a_buffer.length > 0)
            m_os.write(a_buffer, 0, a_buffer.length);

        m_os.flush();

    	LOG.debug("Leave: sendFileWriteRequest()");
    }

	/*
	 * @see com.calravio.erp.server.ds.FileServices#getWriteReply(int)
	 */
    public void getWriteReply(int a_fileId)
        throws IOException
    {
    	IOException e = null;
    	
    	LOG.debug("Enter: getWriteReply()");
        try
        {
        if (m_is.readByte() == IND_FILE_WRITE_REP)
        {
            if (m_is.readInt() != a_fileId)
                e = new IOException("Received unexpeced file-id in getWriteReply");
            else
            {
	            if (m_is.readByte() != 0)
	                e = new IOException("Write of server file failed");
            }
        }
        else
            e= new IOException("Expected file-write reply not received");
        }
        catch (IOException ioe)
        {
            e = ioe;
        }

        // Released in every case, before any error is thrown.
        m_token.releaseRequestToken();
        
        if ( e != null )
        	throw e;
         
    	LOG.debug("Leave: getWriteReply()");
    }

	/*
	 * @see com.calravio.erp.server.ds.FileServices#closeFile(int)
	 */
    public void closeFile(int a_fileId)
        throws IOException
    {
    	IOException e = null;
    	
    	LOG.debug("Enter: closeFile()");
        try
        {
        m_os.writeByte(IND_FILE_CLOSE_REQ);
        m_os.writeInt(a_fileId);
        m_os.flush();

        // Only the status byte is checked after the file id; a nonzero value means the close
        // failed.
        if (m_is.readByte() == IND_FILE_CLOSE_REP)
        {
            if (m_is.readInt() != a_fileId)
                e = new IOException("Unexpeced fileId in close response");
            else
            {
	            if (m_is.readByte() != 0)
	                e = new IOException("close of server file failed");
            }
        }
        else
        {
            e = new IOException("Expected file-close reply not received");
        }
        }
        catch (IOException ioe)
        {
            e = ioe;
        }

        // Released in every case, ending the token ownership that began in openForRead or
        // openForWrite.
        m_token.releaseRequestToken();

        if ( e != null )
        	throw e;
        
    	LOG.debug("Leave: closeFile()");
    }
    
	/*
	 * @see com.calravio.erp.server.ds.FileServices#forceCloseFile(int)
	 */
    public void forceCloseFile(int a_fileId)
        throws IOException
    {
    }

    /**
     * Always drops any existing socket before opening a new one, which is why validate also
     * replaces the current connection.
     */
    private void doConnect(ConnectionData a_connectData) 
    	throws BaanConnectionException
    {
        close();
        
        try
        {
            m_backend   = a_connectData.getBackend();
            m_port      = a_connectData.getPort();
            m_socket    = new Socket(m_backend, m_port);
            m_is        = new DataInputStream( m_socket.getInputStream() );
            // The stream wrappers are replaced together with the socket, so they always match the
            // current connection.
            m_os        = new DataOutputStream( m_socket.getOutputStream() );
        }
        catch (IOException e)
        {
        	throw new BaanConnectionException("Connect failed with host:" + a_connectData.getBackend()+ 
        									  "and port: " + a_connectData.getPort(), 
        									  1);
        }
        
    }
}
