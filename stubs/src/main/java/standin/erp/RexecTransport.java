// Plain stand-in for the rexec daemon of the business-logic server (the ERP application server), a
// host this tree does not hold: the "rexec" transport of com.calravio.erp.server.ds.DsSessionLayer,
// which the homepage export and import command lines use. After the rexec log-on the connection
// goes on as the "BaanLogin" transport does, served by BaanLoginSession.
package standin.erp;

import com.calravio.erp.server.ds.BaanCrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 (port 512 unless told another) and serves one thread per connection: the
 * rexec log-on (NUL-terminated error port, user, password and command; the answer is an empty
 * string or the error), handed to BaanLoginSession as the BaanLogin request it stands for.
 */
public class RexecTransport
{
	private final ErpData m_data;
	private final ServerSocket m_serverSocket;

	RexecTransport(ErpData a_data, int a_port) throws IOException
	{
		m_data = a_data;
		m_serverSocket = new ServerSocket(a_port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * @param a_dataFile the data file, null for the shipped one
	 * @param a_storeDir where written files are kept
	 * @param a_port the port, 0 for any free one
	 */
	public RexecTransport(String a_dataFile, File a_storeDir, int a_port) throws Exception
	{
		this(ErpData.load(a_dataFile, a_storeDir), a_port);
	}

	/**
	 * The rexec transport of the stand-in's data on a_port; a port it cannot have is only told.
	 */
	static void listen(ErpData a_data, int a_port)
	{
		try
		{
			new RexecTransport(a_data, a_port).start();
			System.out.println("rexec on 127.0.0.1:" + a_port);
		}
		catch (IOException e)
		{
			System.out.println("No rexec on port " + a_port + ": " + e.getMessage());
		}
	}

	/**
	 * Accepts connections on a daemon thread until close.
	 */
	public RexecTransport start()
	{
		ErpStandIn.accept(m_serverSocket, "standin-erp-rexec", this::serve);
		return this;
	}

	public void close() throws IOException
	{
		m_serverSocket.close();
	}

	private void serve(Socket a_socket)
	{
		try
		{
			InputStream in = a_socket.getInputStream();
			// The error port is read and dropped, so standard error is never sent on a second
			// connection. A rexec daemon, by the rexec protocol, connects back to the client on
			// this port when it is not zero.
			readString(in);
			String user = readString(in);
			String password = readString(in);
			String command = readString(in);
			// the BaanLogin request after its first byte: tag, version, size, cipher, the encrypted
			// user and password, the login kind, the command and the release
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			DataOutputStream login = new DataOutputStream(request);
			login.write("aaNLogin\0".getBytes(StandardCharsets.ISO_8859_1));
			login.writeShort(1);
			login.writeShort(0);
			login.writeShort(0);
			login.write((BaanCrypt.crypt(user) + "\0" + BaanCrypt.crypt(password) + "\0").getBytes(StandardCharsets.ISO_8859_1));
			login.writeShort(0);
			login.write((command + "\0\0").getBytes(StandardCharsets.ISO_8859_1));
			// the BaanLogin answer's header (three shorts) is not part of the rexec answer
			OutputStream answer = new FilterOutputStream(a_socket.getOutputStream())
			{
				private int m_header = 6;

				public void write(byte[] a_bytes, int a_offset, int a_length) throws IOException
				{
					int skip = Math.min(m_header, a_length);
					m_header -= skip;
					out.write(a_bytes, a_offset + skip, a_length - skip);
				}

				public void write(int a_byte) throws IOException
				{
					write(new byte[] { (byte)a_byte }, 0, 1);
				}
			};
			new BaanLoginSession(m_data, new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(
					request.toByteArray()), in)), new DataOutputStream(answer)).serve();
		}
		catch (IOException | RuntimeException e)
		{
			System.err.println("standin-erp rexec: " + e);
		}
		finally
		{
			try
			{
				a_socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private static String readString(InputStream a_in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = a_in.read(); b > 0; b = a_in.read())
			bytes.write(b);
		return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
