// Plain stand-in for the business-logic server (the ERP application server with its bshell), a
// host this tree does not hold. It speaks the "socket" transport of
// com.calravio.erp.server.ds.SocketSessionLayer and the "BaanLogin" transport of DsSessionLayer, and
// answers the DLL calls from its data files.
package standin.erp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

/**
 * Listens on 127.0.0.1 and serves one thread per connection. Frames (all integers big-endian):
 * request 0x01 int len bytes -> 0x02 int len bytes; file open 0x03 mode utf(path) -> 0x04 int id;
 * read 0x05 id -> 0x06 id status eof int len bytes, block by block up to eof; write 0x07 id eof
 * int len bytes -> on eof 0x08 id status; close 0x09 id -> 0x0A id status; 0x0B ends the connection. A connection that
 * starts with "BaaNLogin" speaks the login transport instead (BaanLoginSession).
 * <p>
 * Settings: port (first argument or standin.erp.port, default 7150), user of the bshell on the
 * socket transport, which carries no login (second argument or standin.erp.user, default the
 * first user of the data), data file
 * (standin.erp.data, default the shipped standin/erp/erp-data.xml) and the directory that holds
 * the files it stores (standin.erp.files, default &lt;tmp&gt;/standin-erp).
 */
public class ErpStandIn
{
	private final ErpData m_data;
	private final ServerSocket m_serverSocket;
	private final String m_user;

	/**
	 * @param a_port the port, 0 for any free one
	 * @param a_user the user the bshell runs for, null for the first user of the data
	 * @param a_dataFile the data file, null for the shipped one
	 * @param a_storeDir where written files are kept
	 */
	public ErpStandIn(int a_port, String a_user, String a_dataFile, File a_storeDir) throws Exception
	{
		m_data = ErpData.load(a_dataFile, a_storeDir);
		m_user = a_user != null ? a_user : m_data.getFirstUser();
		m_serverSocket = new ServerSocket(a_port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort()
	{
		return m_serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections on a daemon thread until close.
	 */
	public ErpStandIn start()
	{
		accept(m_serverSocket, "standin-erp", this::serve);
		return this;
	}

	/**
	 * Accepts the connections of a_serverSocket on a daemon thread until it is closed, each served by
	 * a_serve on a daemon thread of its own.
	 */
	static void accept(final ServerSocket a_serverSocket, final String a_name, final Consumer<Socket> a_serve)
	{
		Thread acceptor = new Thread(a_name + "-accept")
		{
			public void run()
			{
				while (!a_serverSocket.isClosed())
				{
					try
					{
						final Socket socket = a_serverSocket.accept();
						Thread worker = new Thread(a_name + "-" + socket.getPort())
						{
							public void run()
							{
								a_serve.accept(socket);
							}
						};
						worker.setDaemon(true);
						worker.start();
					}
					catch (IOException e)
					{
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void close() throws IOException
	{
		m_serverSocket.close();
	}

	private void serve(Socket a_socket)
	{
		DllCalls calls = new DllCalls(m_data, m_user);
		ServerFiles files = new ServerFiles(m_data);
		try
		{
			DataInputStream in = new DataInputStream(a_socket.getInputStream());
			DataOutputStream out = new DataOutputStream(a_socket.getOutputStream());
			while (true)
			{
				int indicator = in.readByte();
				if (indicator == 'B')
				{
					// "BaaNLogin": the login transport instead of the socket transport
					new BaanLoginSession(m_data, in, out).serve();
					return;
				}
				switch (indicator)
				{
					case 0x01:
					{
						byte[] request = new byte[in.readInt()];
						in.readFully(request);
						byte[] reply = calls.answer(request);
						out.writeByte(0x02);
						out.writeInt(reply.length);
						out.write(reply);
						break;
					}
					case 0x03:
					{
						int mode = in.readByte();
						String path = in.readUTF();
						out.writeByte(0x04);
						out.writeInt(files.open(path, (mode & 0x02) != 0));
						break;
					}
					case 0x05:
					{
						// one read request: the client then takes blocks until the one marked eof
						int id = in.readInt();
						byte[] content = files.read(id);
						if (content == null)
						{
							out.writeByte(0x06);
							out.writeInt(id);
							out.writeByte(1);
							break;
						}
						int offset = 0;
						do
						{
							int length = Math.min(ServerFiles.BLOCK, content.length - offset);
							out.writeByte(0x06);
							out.writeInt(id);
							out.writeByte(0);
							out.writeByte(offset + length == content.length ? 1 : 0);
							out.writeInt(length);
							out.write(content, offset, length);
							offset += length;
						}
						while (offset < content.length);
						break;
					}
					case 0x07:
					{
						int id = in.readInt();
						boolean eof = in.readByte() != 0;
						byte[] block = new byte[in.readInt()];
						in.readFully(block);
						boolean ok = files.write(id, block, eof);
						if (eof)
						{
							out.writeByte(0x08);
							out.writeInt(id);
							out.writeByte(ok ? 0 : 1);
						}
						break;
					}
					case 0x09:
					{
						int id = in.readInt();
						boolean ok = files.close(id);
						out.writeByte(0x0A);
						out.writeInt(id);
						out.writeByte(ok ? 0 : 1);
						break;
					}
					default:
						// 0x0B (connector close) or an unknown indicator ends the connection
						return;
				}
				out.flush();
			}
		}
		catch (EOFException e)
		{
			// the client closed the socket
		}
		catch (IOException | RuntimeException e)
		{
			System.err.println("standin-erp: " + e);
		}
		finally
		{
			files.closeAll();
			try
			{
				a_socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public static void main(String[] a_args) throws Exception
	{
		int port = Integer.parseInt(a_args.length > 0 ? a_args[0] : System.getProperty("standin.erp.port", "7150"));
		String user = a_args.length > 1 ? a_args[1] : System.getProperty("standin.erp.user");
		String dataFile = System.getProperty("standin.erp.data");
		String filesDir = System.getProperty("standin.erp.files",
				new File(System.getProperty("java.io.tmpdir"), "standin-erp").getPath());
		ErpStandIn server = new ErpStandIn(port, user, dataFile, new File(filesDir)).start();
		RexecTransport.listen(server.m_data, Integer.getInteger("standin.erp.rexec.port", 512));
		System.out.println("Business-logic server stand-in listening on 127.0.0.1:" + server.getPort()
				+ ", files stored in " + filesDir);
		Thread.currentThread().join();
	}
}
