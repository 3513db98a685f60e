package com.calravio.erp.server.ds;

import java.io.IOException;

/**
 * Interface to implement for a connection on the DS protocol.
 * On the server file's can be send across the connection
 * e.g. when uploading the 3da file for execution.
 * Three modes are used:<br>
 * 
 * MODE_READ
 * This mode is used when a client want's to download
 * files from the server. Used by ServerFileInputStream.<br>
 * 
 * MODE_WRITE
 * This mode is used when a client want's to send
 * files to the server.<br>
 * 
 * MODE_TEXT
 * Only used in combination with MODE_READ or MODE_WRITE.
 * This mode defines the file to transfered should be
 * translated to the net notation during the transfer.
 * When writing the files this notation is translated back
 * to the local notation when transfering them.
 */
public interface FileServices {
	
    /**
     * Bit flags. READ and WRITE are separate bits, and TEXT is OR-ed onto one of them, e.g.
     * MODE_READ | MODE_TEXT = 0x0011.
     */
    public static final int MODE_READ = 0x0001;
    public static final int MODE_WRITE = 0x0002;
    public static final int MODE_TEXT = 0x0010;
   
    /**
     * This method should send a readrequest for the file with the
     * indicated id.
     * You must use the same id's when using one of the other
     * methods of this interface.
     * This method should not wait for the reply.
     * @param  fileId  filehandle to use for reading the file
     * @exception  IOException
     */
    public void sendFileReadRequest(int fileId) throws IOException;
    
    /**
     * Returns the requested bytes of a file.<br>
     * This is the data that is send after sending the filereadrequest
     * by sendFileReadRequest.
     * @param  fileId  filehandle to use
     * @param  eof  Returning boolean array to indicate EOF
     * @return  byte[] the filecontents
     */
    public byte[] getReadReply(int fileId, boolean[] eof) throws IOException;
    
    /**
     * Sends a file write request with a (small) number of bytes
     * for the file.
     * @param  fileId  filehandle to use
     * @param  textMode  Should file should be in textmode
     * @param  bytes  Actual bytes to send
     */
    public void sendFileWriteRequest(int fileId, boolean textMode, byte[] bytes)  throws IOException;
    
    /**
     * Waits for the reply on a file write request for this file.
     * @param  fileId  filehandle of the file
     */
    public void getWriteReply(int fileId) throws IOException;
    
    /**
     * This method should close the indicated file.
     * @param  fileId  filehandle of the file
     * @exception  IOException
     */
    public void closeFile( int fileId) throws IOException;
    
    /**
     * This method should close the indicated file
     * forced.
     * @param  fileId  filehandle of the file
     * @exception  IOException
     */
    public void forceCloseFile(int fileId) throws IOException;
}
