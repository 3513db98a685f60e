/*
 * Opens a socket to the backend, logs in with either the BaanLogin block protocol or rexec, then
 * starts ipc_boot and completes a bshell handshake before handing the streams to a
 * DsMessageServer. m_state moves from IDLE to VALIDATED after connectSetup and to ESTABLISHED
 * after connect; close returns it to IDLE. validate may only run from IDLE, while connect reuses a
 * validated socket unless the method, user or password changed. Every string on the wire is
 * zero-terminated, and connection failures carry a numeric code: 1 for connect or method, 2 for
 * login, 3 for ipc_boot, 4 and 5 for bshell or broken streams, 7 for connector errors.
 */
package com.calravio.erp.server.ds;

import com.branerix.erpln.util.encryption.PasswordEncryption;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionMethod;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Specific class that implements the SessionLayer for the DsConnection.
 * <br>The user name and password are encrypted for the BaanLogin sequence.
 */
public class DsSessionLayer implements SessionLayer{
	private static final Logger LOG = Logger.getLogger(DsSessionLayer.class);
	
	/**
	 * These are the exact replies expected during the ipc_boot and bshell handshakes; OLD_FLAG
	 * tokens are dropped from the command arguments.
	 */
	private static final String OK = "O.K.";
	private static final String EXCLAMATION_MARK = "!";
	private static final String SERVER_OKE = "server oke";
	private static final String OLD_FLAG = "--";
	private static final String IPC_BOOT_OKE = "ipc_boot oke";
	private Socket m_socket;
	private DataInputStream m_is;
	private DataOutputStream m_os;
	private List<String> m_ipcboot_args;
	private DsMessageServer m_mesServer;
	private DsNetReader m_reader;
	private DsNetWriter m_writer;
	/**
	 * Holds one of IDLE, VALIDATED or ESTABLISHED; request and file methods check it before using
	 * m_mesServer.
	 */
	private long m_state = 0;
	private String m_backend;
	private int m_portNumber;
	private ConnectionMethod m_method;
	private String m_user;
	private String m_logonName;
	private String m_password;
	private String m_release;

	/**
	 * Upper bound on the bytes ReadNullString collects for one string.
	 */
	private static final int MAXSTRLEN = 1024;
	private static final String IPC_BOOT = "/bin/ipc_boot";
	/**
	 * BaanLogin header values, each written as a two-byte short except the tag string.
	 */
	private static final String BL_REQUEST_TAG = "BaaNLogin";
	private static final int BL_PROTOCOL_VERSION = 1;
	private static final int BL_ENCRYPT_CYPHER = 3;
	private static final int BL_LOGIN_USER = 1;
	private static final int BL_VALIDATE_ONLY = 0;
	
    private static final int IDLE = 0;
    private static final int VALIDATED = 1;
    private static final int ESTABLISHED = 2;
    
	
	/**
	 * @param a_connectData
	 * @throws BaanConnectionException
	 * @see com.calravio.erp.server.connection.SessionLayer#connect(ConnectionData)
	 */
	@Override
	public void connect(ConnectionData a_connectData) throws BaanConnectionException {
		LOG.debug("ConnectionData -> " + a_connectData);
		//if one of these fields has changed a new connection has to be made
		if( m_state != VALIDATED || 
			m_socket == null || 
			!m_method.equals(a_connectData.getConnectionMethod()) || 
			! m_user.equals(a_connectData.getUser()) ||
			! m_password.equals(a_connectData.getPassword())) {
			
			// Because the state test comes first, the field comparisons are only evaluated once a
			// setup has filled m_method, m_user and m_password.
			connectSetup(a_connectData);
		}
		// The order follows the server dialogue: the ipc_boot arguments and its reply come first,
		// then the bshell greeting.
		handleIpcBoot(a_connectData);
		handleBshellSetup(a_connectData);
		// The reader and writer are built only after the handshake, so the message server starts
		// on the stream just past it.
		m_reader = new DsNetReader(m_is);
		m_writer = new DsNetWriter(m_os);
		m_mesServer = new DsMessageServer(m_reader, m_writer, a_connectData.getClientLocationIP());
		m_mesServer.start();		
		// Blocks until the connector exists and returns any error texts collected meanwhile.
		Vector errors = m_mesServer.waitForConnectorCreation();
	     
     	// The state becomes ESTABLISHED before the error check, so even after the exception below
     	// the caller must call close to reset it.
     	m_state = ESTABLISHED;
		
		if (!errors.isEmpty()){
			StringBuffer message = new StringBuffer();
			
			Enumeration e = errors.elements();
			while(e.hasMoreElements()){
				message.append((String)e.nextElement());
				message.append("\n");
			}
			
			// Errors are joined with a newline after each, e.g. "a" and "b" give "a\nb\n".
			throw new BaanConnectionException(message.toString() ,7);
		}
	}

	/**
	 * @param a_connectData
	 * @throws BaanConnectionException
	 * @see com.calravio.erp.server.connection.SessionLayer#validate(ConnectionData)
	 */
	@Override
	public void validate(ConnectionData a_connectData) throws BaanConnectionException {
		// A second validate without an intervening close is rejected with code 5.
		if (m_state != IDLE) {
			throw new BaanConnectionException("Illegal state for validate method",5);
		}
		connectSetup(a_connectData);
	}

	/**
	 * closes an established connection
	 */
	@Override
	public void close() {
		// close can be repeated; an IOException from closing the socket is ignored.
		if (m_mesServer != null)  m_mesServer.stopServer();
		if (m_socket != null) {
			try {m_socket.close();} catch (IOException e) {}
 		}
		m_socket = null;
		m_state = IDLE;
	}

	/**
	 * @param a_request
	 * @param a_errors
	 * @param a_dsMessages
	 * @return byte[]
	 * @throws BaanConnectionException
	 * @see com.calravio.erp.server.connection.SessionLayer#sendRequest(byte[], java.util.Collection, java.io.ByteArrayOutputStream)
	 */
	@Override
	public byte[] sendRequest(byte[] a_request, Collection<String> a_errors, ByteArrayOutputStream a_dsMessages) throws BaanConnectionException {
		byte[] reply = null;
		// Requests are only forwarded once connect has completed.
		if (m_state  == ESTABLISHED) {
			reply = m_mesServer.sendRequest(a_request, a_errors, a_dsMessages);
			return reply;
		} else {
			throw new BaanConnectionException("Not (yet) ready to accept requests",5);
		}
	}

	/**
	 * opens a file for reading on the server
	 * @param a_serverFile
	 * @param a_textMode
	 * @return InputStream
	 * @throws IOException
	 * @see com.calravio.erp.server.connection.SessionLayer#openForRead(String, boolean)
	 */
	@Override
	public InputStream openForRead(String a_serverFile, boolean a_textMode) throws IOException {
		InputStream retVal = null;
		// File transfers share the ESTABLISHED check but report failure as an IOException.
		if (m_state  == ESTABLISHED) {
			retVal = m_mesServer.openForRead(a_serverFile, a_textMode);
			return retVal;
		} else {
			throw new IOException("Not (yet) ready to accept requests");
		}
	}

	/**
	 * opens a file for writing on the server 
	 * @param a_serverFile
	 * @param a_textMode
	 * @return OutputStream
	 * @throws IOException
	 * @see com.calravio.erp.server.connection.SessionLayer#openForWrite(String, boolean)
	 */
	@Override
	public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException {
		OutputStream retVal = null;
		if (m_state  == ESTABLISHED) {
			retVal = m_mesServer.openForWrite(a_serverFile, a_textMode);
			return retVal;
		} else {
			throw new IOException("Not (yet) ready to accept requests");
		}
	}

	
	private void connectSetup(ConnectionData a_connectData) throws BaanConnectionException {
		// Closing first discards any earlier server and socket, so a failure further on leaves the
		// state IDLE.
		close();
		m_backend = a_connectData.getBackend();
		m_method = a_connectData.getConnectionMethod();
     
     	m_user = a_connectData.getUser();
     	m_logonName = a_connectData.getUser();
     	
     	/*
     	 * A logon name with a backslash is a domain user name;
     	 * the user is the part after the backslash.
     	 */
     	if (m_logonName.indexOf('\\') != -1) {
     		m_user = m_logonName.substring(m_logonName.indexOf('\\') + 1, m_logonName.length());
     	} else {
     		m_user = m_logonName;
     	}

     	m_password = a_connectData.getPassword();
     		
        if (ConnectionMethod.REXEC.equals(a_connectData.getConnectionMethod())) {
			// rexec always uses port 512 and ignores the configured port.
			m_portNumber = 512;
        } else {
			m_portNumber = a_connectData.getPort();
	    }
        
        if (a_connectData.isBaanIV()) {
	    	// The release string is sent to the daemon during login.
	    	m_release = "6.1";
	    } else {
	        m_release = "6.2";
	    }
	    
		try {
			m_socket = new java.net.Socket(m_backend, m_portNumber);
			m_is = new DataInputStream(m_socket.getInputStream());
        	m_os = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
		} catch (IOException e) {
			throw new BaanConnectionException("Connect failed with host: " + a_connectData.getBackend() + " and port: " + m_portNumber,1);
	    }
		if (ConnectionMethod.BAANLOGIN.equals(a_connectData.getConnectionMethod())) {
    	    baanLogin(a_connectData);
		} else if (ConnectionMethod.REXEC.equals(a_connectData.getConnectionMethod())) {
            rexec(a_connectData);
        } else {
        	throw new BaanConnectionException("Unsupported connection method: " + a_connectData.getConnectionMethod(),1);
		}
        // Only reached when the login method returned without throwing.
        m_state = VALIDATED;
	}
	
	private void rexec(ConnectionData a_connectData) throws BaanConnectionException {
		// The release is appended directly, e.g. BSE "/b" and release "6.2" give
		// "/b/bin/ipc_boot6.2".
		String cmd = a_connectData.getBSE() + IPC_BOOT + m_release;
		String response;
		try {
			// Per the rexec protocol, the empty first string asks for no separate error stream; an
			// empty reply means the login succeeded.
			WriteNullString("");
			WriteNullString(m_logonName);
			WriteNullString(a_connectData.getPassword());
			WriteNullString(cmd);
			response = ReadNullString();
		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",5);
	    }
	    
	    if (!"".equals(response)) {
			throw new BaanConnectionException("Failed to login on Application Server\nResponse: " + response,2);
        } 
	}

	private void baanLogin(ConnectionData a_connectData) throws BaanConnectionException {
		String crptUsername = PasswordEncryption.getEncryptionPassword(m_logonName);
		String crptPassword = PasswordEncryption.getEncryptionPassword(a_connectData.getPassword());

	    String cmd = a_connectData.getBSE() + IPC_BOOT;
	    // Counts the bytes after the size field: cipher short, encrypted user and password with
	    // terminators, login short, and command and release with terminators. E.g. lengths 10, 12,
	    // 20 and 3 give 2+11+13+2+21+4 = 53.
	    int sizeBlockBody = 2 + crptUsername.length() + 1 + crptPassword.length() + 1 + 2 + cmd.length() + 1 + m_release.length() + 1;
        
        String response;
		try {
			WriteNullString(BL_REQUEST_TAG);
			m_os.writeShort(BL_PROTOCOL_VERSION);  
			m_os.writeShort(sizeBlockBody);  
			m_os.writeShort(BL_ENCRYPT_CYPHER);  
			WriteNullString(crptUsername);
			WriteNullString(crptPassword);
			m_os.writeShort(BL_LOGIN_USER);
			WriteNullString(cmd);
			WriteNullString(m_release);
			
			//Read the reply header from the daemon
			short protocolVersion = m_is.readShort();
			// The second reply-header short is read and discarded.
			m_is.readShort();
		    if (protocolVersion != BL_PROTOCOL_VERSION) {
		      // Turned into a BaanConnectionException with code 5 by the catch below.
		      throw new IOException("illegal BaanLogin protocol version:" +protocolVersion);
		    }

			// Another header short is skipped before the response text; an empty text means
			// success.
			m_is.readShort();
			response = ReadNullString();
		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during login",5);
	    }
	    
	    if (!"".equals(response)) {
			throw new BaanConnectionException("Failed to login on Application Server\nResponse: " + response,2);
        } 
	}
	
	private void WriteNullString(String text) throws IOException {
		String outputStr = text + "\0";
		// Uses the platform default charset.
		byte[] byteBuffer = outputStr.getBytes();
		m_os.write(byteBuffer);
		m_os.flush();
	}

	private String ReadNullString() throws IOException {
		byte[] buffer = new byte[MAXSTRLEN]; //MAX string length
		int i = 0;
		int c = m_is.read();
		// Stops at a zero byte, at end of stream (read returns -1), or after MAXSTRLEN bytes; a
		// terminator as the first byte yields "".
		while (i < MAXSTRLEN && c > 0) {
		   buffer[i] = (byte)c;
		   i++;
		   c = m_is.read();
		}
		String retstr;
		if(i > 0) {
		    retstr = new String(buffer,0,i);
		} else {
			retstr = new String("");
		}
		return retstr;
	}

	private void handleIpcBoot(ConnectionData a_connectData) throws BaanConnectionException{
        String response;
	    try {
    	    initIPCargs(a_connectData);
	         
    		sendIPCargs();

	        response = ReadNullString();
		} catch (IOException e) {
			throw new BaanConnectionException("Connection broken during ipc_boot",3);
        }

        // Any reply other than "ipc_boot oke" fails with code 3.
        if (!IPC_BOOT_OKE.equals(response)) {
			throw new BaanConnectionException("Failed to connect to ipc_boot. Response: " + response,3);
        } 
	}

	private void initIPCargs(ConnectionData a_connectData) {
		// The list holds the bshell name, fixed numeric fields, BSE, user, logon name, a socket
		// id, flags, the command tokens and the -set tag, with the daemon name last.
		m_ipcboot_args = new ArrayList(20);
		m_ipcboot_args.add(a_connectData.getBshellName());
		m_ipcboot_args.add("0");
		m_ipcboot_args.add("549");
		m_ipcboot_args.add(a_connectData.getBSE());
		m_ipcboot_args.add(m_user);
		m_ipcboot_args.add(m_logonName);
		m_ipcboot_args.add("0");
		m_ipcboot_args.add("0");

		// E.g. user "u1", host "h" and local port 5000 give "u1@h:5000/SOCKET<u1@h:5000>".
		String id = m_user + "@" + a_connectData.getClientLocationHost() + ":" + m_socket.getLocalPort();
		String socketArg = id + "/SOCKET<" + id + ">";
		m_ipcboot_args.add(socketArg);
	

		m_ipcboot_args.add("-dsunicode");
		m_ipcboot_args.add("-nodebug");

		// Tokens honour double quotes, so a quoted value with spaces stays one argument.
		QuotedStringTokenizer st = new QuotedStringTokenizer(a_connectData.getCommand());

		while (st.hasMoreTokens()) {
			String token = new String(st.nextToken());
			if (!OLD_FLAG.equals(token)) {
				m_ipcboot_args.add(token);
			}
		}

		m_ipcboot_args.add("-set");
		m_ipcboot_args.add("BSHELL_TAG=" + a_connectData.getBshellName());

		m_ipcboot_args.add("ottstpcondaemon");
	}


	private void sendIPCargs() throws IOException {
	        // Sends the argument count, followed by the arguments in reverse order.
	        int i = m_ipcboot_args.size();

	        Integer count = new Integer(i);
	        
                    WriteNullString(count.toString());
        	  // Arguments go out last to first after the count, e.g. a, b, c are sent as "3", "c",
        	  // "b", "a", so the daemon name is sent first.
        	  while (i > 0) {
		       i--;
    	              WriteNullString(m_ipcboot_args.get(i));
		  }
	}

	private void handleBshellSetup(ConnectionData a_connectData) throws BaanConnectionException{
		 
		try {
			String response;
			// The bshell dialogue is: expect "server oke", send "backend!bshellname", expect
			// "O.K.", then echo "O.K."; a wrong reply fails with code 4, an I/O error with code 5.
			response = ReadNullString();
	     
	        if (!SERVER_OKE.equals(response)) {
				throw new BaanConnectionException("Failed to connect to bshell: " + a_connectData.getBshellName() + "\nbshell returned: " + response,4);
	        } 

	        WriteNullString(a_connectData.getBackend() + EXCLAMATION_MARK + a_connectData.getBshellName());
	         
		    response = ReadNullString();
	     
		    if (!OK.equals(response)) {
				throw new BaanConnectionException("Failed to connect to bshell: " + a_connectData.getBshellName() + "\nbshell returned: " + response,4);
	        } 
	        WriteNullString(OK);
		} catch (IOException e) {
			throw new BaanConnectionException("Failed to connect to bshell: " + a_connectData.getBshellName(),5);
	    }
	}
}
