/*
 * Runs a Connection built by ConnectionMethod.SOCKET against a stub connector on a loopback port,
 * and checks DLL call requests and replies and file reads and writes. Each test gets a fresh
 * ServerSocket and a daemon thread that accepts one client and passes its streams to serve, which
 * handles one-byte commands until the client closes. A test sets m_reply before it executes a
 * call. Serve records each DLL request body and each open command in m_requests in the order they
 * arrive, so assertions can index into it. Written files are kept in m_files, so a file written in
 * a test can be read back over the same connection.
 */
package com.calravio.erp.server.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DLL calls and file transfers of a "socket" connection (DsConnection + SocketSessionLayer)
 * against a connector served by this test on 127.0.0.1.
 */
public class SocketDllCallTest
{
    private ServerSocket m_serverSocket;
    private Thread m_serverThread;
    /**
     * Body sent back for every 0x01 request; volatile because the test thread sets it while the
     * server thread reads it.
     */
    private volatile String m_reply;
    /**
     * Copy-on-write, so the test thread can safely read entries that the server thread appends.
     */
    private final List<String> m_requests = new CopyOnWriteArrayList<String>();
    /**
     * In-memory file store keyed by path; in the shown code only the server thread reads or writes
     * it.
     */
    private final Map<String, byte[]> m_files = new HashMap<String, byte[]>();
    private Connection m_connection;

    /**
     * One folder for the whole class, so the configuration directory chosen below outlives every
     * test.
     */
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    /** Reading a reply loads the server configuration, which is then written here. */
    @BeforeClass
    public static void useOwnConfigDirectory() throws Exception
    {
        // An existing WT_CONFIGPATH is kept as it is; a new one ends with a file separator.
        if (System.getProperty("WT_CONFIGPATH") == null)
        {
            System.setProperty("WT_CONFIGPATH", s_tmp.newFolder("config").getPath() + File.separator);
        }
    }

    @Before
    public void startConnector() throws Exception
    {
        // Port 0 picks a free port, which is read back through getLocalPort when the connection is
        // configured; the backlog of one matches the single client.
        m_serverSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        m_serverSocket.setSoTimeout(10000);
        m_serverThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Only one connection is accepted per test; the 10 second accept timeout ends
                    // the thread if connect never arrives.
                    Socket socket = m_serverSocket.accept();
                    socket.setSoTimeout(10000);
                    serve(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
                    socket.close();
                }
                catch (Exception e)
                {
                    // the client went away; the test's own assertions report any failure
                }
            }
        };
        // Daemon, so a stub stuck in a read cannot keep the JVM alive.
        m_serverThread.setDaemon(true);
        m_serverThread.start();

        // The listening socket is already bound, so connect succeeds even if the server thread has
        // not reached accept yet.
        m_connection = ConnectionMethod.SOCKET.createConnection();
        m_connection.setBackend("127.0.0.1");
        m_connection.setPort(m_serverSocket.getLocalPort());
        m_connection.connect();
    }

    @After
    public void stopConnector() throws Exception
    {
        // Closing the client makes the stub's next readByte hit end of stream so serve returns;
        // closing the server socket then ends an accept that never got a client.
        m_connection.close();
        m_serverSocket.close();
        // The bounded join keeps teardown from hanging on a stuck stub.
        m_serverThread.join(10000);
    }

    /** The connector side of the socket protocol, with files kept in memory. */
    private void serve(DataInputStream a_in, DataOutputStream a_out) throws Exception
    {
        // openFiles maps the ids handed out by open to paths. written collects the blocks of the
        // current write until one is flagged as end of file, so only one write can be in progress
        // at a time.
        Map<Integer, String> openFiles = new HashMap<Integer, String>();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Ids start at 1 and grow only when an open succeeds; a failed open answers -1.
        int nextId = 1;
        while (true)
        {
            int indicator;
            try
            {
                // End of stream means the client closed, which is the normal way serve ends.
                indicator = a_in.readByte();
            }
            catch (EOFException e)
            {
                return;
            }
            switch (indicator)
            {
                // DLL request: a length-prefixed UTF-8 body, answered with indicator 0x02 and the
                // current m_reply, also length-prefixed.
                case 0x01:
                    byte[] request = new byte[a_in.readInt()];
                    a_in.readFully(request);
                    m_requests.add(new String(request, "UTF-8"));
                    byte[] reply = m_reply.getBytes("UTF-8");
                    a_out.writeByte(0x02);
                    a_out.writeInt(reply.length);
                    a_out.write(reply);
                    break;
                // Open: a mode byte, then a modified-UTF-8 path. The open succeeds if the path is
                // already stored or the mode has bit 0x02 set. For example, mode 18 (0x12) gets an
                // id for a new file, while mode 1 gets one only for a stored file. The path goes
                // into openFiles before this check, so a failed open leaves an entry that the next
                // open overwrites.
                case 0x03:
                    int mode = a_in.readByte();
                    String path = a_in.readUTF();
                    m_requests.add("open " + mode + " " + path);
                    // Returning without a reply drops the socket in the middle of an open.
                    if (path.equals("/tmp/lost"))
                    {
                        return;
                    }
                    openFiles.put(nextId, path);
                    a_out.writeByte(0x04);
                    a_out.writeInt(m_files.containsKey(path) || (mode & 0x02) != 0 ? nextId++ : -1);
                    break;
                // Read: the stored bytes go out as two 0x06 blocks, only the second flagged as end
                // of file. The 28-byte report file is sent as 14 and 14 bytes.
                case 0x05:
                    int readId = a_in.readInt();
                    byte[] content = m_files.get(openFiles.get(readId));
                    int half = content.length / 2;
                    sendBlock(a_out, readId, content, 0, half, false);
                    sendBlock(a_out, readId, content, half, content.length, true);
                    break;
                // Write: id, end-of-file flag, then a length-prefixed block. Only the final block
                // is acknowledged with 0x08, and at that point the joined bytes replace the stored
                // file.
                case 0x07:
                    int writeId = a_in.readInt();
                    boolean eof = a_in.readByte() != 0;
                    byte[] block = new byte[a_in.readInt()];
                    a_in.readFully(block);
                    written.write(block);
                    if (eof)
                    {
                        m_files.put(openFiles.get(writeId), written.toByteArray());
                        written.reset();
                        a_out.writeByte(0x08);
                        a_out.writeInt(writeId);
                        a_out.writeByte(0);
                    }
                    break;
                // Close: echoes the id with indicator 0x0A and a zero status byte.
                case 0x09:
                    a_out.writeByte(0x0A);
                    a_out.writeInt(a_in.readInt());
                    a_out.writeByte(0);
                    break;
                // run catches this exception, so an unknown command surfaces only through the
                // test's own assertions.
                default:
                    throw new IllegalStateException("indicator " + indicator);
            }
            // One flush per command, so each reply is sent as a whole.
            a_out.flush();
        }
    }

    /**
     * Block frame: indicator 0x06, id, a zero byte, end-of-file flag, then the count and the bytes
     * in the range [a_from, a_to).
     */
    private static void sendBlock(DataOutputStream a_out, int a_id, byte[] a_data, int a_from, int a_to, boolean a_eof)
        throws Exception
    {
        a_out.writeByte(0x06);
        a_out.writeInt(a_id);
        a_out.writeByte(0);
        a_out.writeByte(a_eof ? 1 : 0);
        a_out.writeInt(a_to - a_from);
        a_out.write(a_data, a_from, a_to - a_from);
    }

    @Test(timeout = 20000)
    public void dllCallSendsRequestAndTakesReturnAndOutValues() throws Exception
    {
        // The expected request below shows dims 3 for "a<b" and dims 0 for the empty out value,
        // with < escaped as &lt; only in the XML.
        Parameter name = new Parameter("i.name", Parameter.SCOPE_IN);
        name.setValue("a<b");
        Parameter count = new Parameter("i.count", Parameter.SCOPE_IN);
        count.setValue(7);
        Parameter out = new Parameter("o.text", Parameter.SCOPE_OUT);
        out.setValue("");
        BaanDLLCall call = m_connection.createDLLCall("tcdll0001", "getText", Parameter.TYPE_INT,
                                                      new Parameter[] {name, count, out});
        // The return value sits in an element named after the upper-cased method, nested in
        // another of the same name. The out parameter comes back by name, and its &amp; must be
        // unescaped.
        m_reply = "<reply><GETTEXT><GETTEXT>42</GETTEXT><o.text>done &amp; sent</o.text></GETTEXT></reply>";

        call.execute();

        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><constructor language=\"BaanDLL\">"
                     + "<dll>tcdll0001</dll><method scope=\"out\" dt=\"int\">getText</method><parameters>"
                     + "<i.name scope=\"in\" dt=\"string\" dims=\"3\">a&lt;b</i.name>"
                     + "<i.count scope=\"in\" dt=\"int\">7</i.count>"
                     + "<o.text scope=\"out\" dt=\"string\" dims=\"0\"></o.text>"
                     + "</parameters></constructor>", m_requests.get(0));
        // The 42 from the inner GETTEXT element becomes the int return value.
        assertEquals(42, call.getReturnIntValue());
        assertEquals("done & sent", call.getParameter("o.text").getStringValue());
    }

    @Test(timeout = 20000)
    public void errorReplyRaisesExceptionWithServerMessages() throws Exception
    {
        // With TYPE_VOID and no parameters, the expected request has a bare method element with no
        // scope or dt attributes.
        BaanDLLCall call = m_connection.createDLLCall("tcdll0001", "check", Parameter.TYPE_VOID, new Parameter[0]);
        m_reply = "<error><elem>Record locked by user2</elem></error>";
        try
        {
            call.execute();
            fail("an <error> reply must raise BaanDLLCallException");
        }
        catch (BaanDLLCallException e)
        {
            // The failure message lists every collected error.
            assertTrue(call.getErrors().toString(), call.getErrors().contains("Record locked by user2"));
        }
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><constructor language=\"BaanDLL\">"
                     + "<dll>tcdll0001</dll><method>check</method><parameters></parameters></constructor>",
                     m_requests.get(0));
    }

    @Test(timeout = 20000)
    public void fileIsWrittenToAndReadBackFromTheServer() throws Exception
    {
        byte[] data = "report line 1\nreport line 2\n".getBytes("UTF-8");
        // The write opens with mode 18 and the read with mode 1, as asserted below. The read
        // succeeds only if closing this stream sent the end-of-file block, because the stub stores
        // the bytes only then.
        OutputStream os = m_connection.openForWrite("/tmp/rep.txt", true);
        os.write(data);
        os.close();

        InputStream is = m_connection.openForRead("/tmp/rep.txt", false);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads one byte at a time across both blocks until -1.
        for (int b = is.read(); b != -1; b = is.read())
        {
            read.write(b);
        }
        is.close();

        assertEquals("open 18 /tmp/rep.txt", m_requests.get(0));
        assertEquals("open 1 /tmp/rep.txt", m_requests.get(1));
        assertArrayEquals(data, read.toByteArray());
    }

    @Test(timeout = 20000)
    public void dllCallAfterConnectorDroppedAFileOpenFailsInsteadOfWaiting() throws Exception
    {
        try
        {
            // The stub drops the socket on this path without replying.
            m_connection.openForRead("/tmp/lost", false);
            fail("a connection lost during the open must raise IOException");
        }
        catch (IOException e)
        {
            // expected
        }
        // The call must fail quickly on the dropped socket; the test timeout turns a hang into a
        // failure.
        BaanDLLCall call = m_connection.createDLLCall("tcdll0001", "check", Parameter.TYPE_VOID, new Parameter[0]);
        m_reply = "<reply></reply>";
        try
        {
            call.execute();
            fail("a DLL call on the lost connection must raise BaanDLLCallException");
        }
        catch (BaanDLLCallException e)
        {
            // expected: the request token was released, so the call reached the lost socket
        }
    }
}
