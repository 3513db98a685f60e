package com.calravio.erp.server.ds;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.ConnectionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/*
    Encapsulates the actual means of connecting to the Baan Connector, may be socket handling or RPC  
*/

public interface SessionLayer
{
    // Indicators to be used when passing request/reply messages to the Connector
    final static int IND_REQUEST          = 0x01;
    /**
     * Every message begins with one of these indicator bytes, and requests and replies come in
     * matching odd and even pairs.
     */
    final static int IND_REPLY            = 0x02;

    final static int IND_FILE_OPEN_REQ    = 0x03;
    final static int IND_FILE_OPEN_REP    = 0x04;
    final static int IND_FILE_READ_REQ    = 0x05;
    final static int IND_FILE_READ_REP    = 0x06;
    final static int IND_FILE_WRITE_REQ   = 0x07;
    final static int IND_FILE_WRITE_REP   = 0x08;
    final static int IND_FILE_CLOSE_REQ   = 0x09;
    final static int IND_FILE_CLOSE_REP   = 0x0A;

    /**
     * Not used by the socket implementation shown here.
     */
    final static int IND_CONNECTOR_CLOSE_REQ = 0x0B;

    // Connect to the corporation server using the given connection data
    // Must do this first before we can actually send some requests to the corporation
	void                 connect(ConnectionData a_connectData) throws BaanConnectionException;
	
    // Same as connect but it does not save the connection for future 
    // connect calls( the communication to backend )  
	void                 validate(ConnectionData a_connectData) throws BaanConnectionException;

    /**
     * Drops the connection; a later connect has to open a new one.
     */
    void                 close();

    // Send a request to the Baan Connector to either execute a DSCALL or a static baan request
    // Raw BLOBs are used to avoid serialization overhead
    // The DS messages accumulated while the request is handled in the Connector is returned also, 
    // so it can be used the DSCALL
	byte[]               sendRequest(byte[] a_request, Collection<String> a_errors, ByteArrayOutputStream a_dsMessages) throws BaanConnectionException;

    // For opening file for read, will be used to retrieve and send files to baan
	InputStream          openForRead(String a_serverFile, boolean a_textMode) throws IOException;
    
    // For opening file for write, will be used to send files to baan and retrieve files from baan
	OutputStream         openForWrite(String a_serverFile, boolean a_textMode) throws IOException;
}
