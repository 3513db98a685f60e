/*
 * Plays the bshell against a DsMessageServer over a loopback socket pair: the test writes messages
 * with DsNetWriter and parses the server's output with readMessage. Both tests keep the same
 * order: initServer, createProcess for PID, createObject for the connector, then
 * waitForConnectorCreation. After that, a request is sent from an executor thread, because
 * sendRequest waits for its outcome. The first test answers the resulting OLE event with a reply
 * for the connector object. The second closes the server instead and checks that the pending
 * request and a later file open both fail rather than block.
 */
package com.calravio.erp.server.ds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.calravio.erp.server.connection.BaanConnectionException;

import org.junit.Test;

/**
 * The ds message protocol of the BaanLogin/rexec transport after login: the bshell initialises the
 * message server, creates the connector object, and answers a DLL request sent as an OLE event.
 * The bshell side is played by this test over a socket on 127.0.0.1.
 */
public class DsConnectorRequestTest
{
    /**
     * Process id given in createProcess and used as the sender of later messages; initServer is
     * sent from process 1.
     */
    private static final int PID = 7;
    /**
     * Object id assigned to the connector in createObject; the reply is addressed to it.
     */
    private static final int CONNECTOR_OID = 100;

    @Test(timeout = 20000)
    public void requestGoesOutAsOleEventAndReplyComesBackThroughConnector() throws Exception
    {
        // The listener is already bound, so the client connects before accept; the listener is
        // closed once the single pair exists.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket clientSide = new Socket("127.0.0.1", listener.getLocalPort());
        Socket bshellSide = listener.accept();
        listener.close();
        // Read timeout, so readMessage fails instead of hanging if the server sends nothing.
        bshellSide.setSoTimeout(10000);
        DataInputStream fromClient = new DataInputStream(bshellSide.getInputStream());
        DsNetWriter toClient = new DsNetWriter(new DataOutputStream(bshellSide.getOutputStream()));

        // The server reads what the test writes on bshellSide and writes what fromClient reads;
        // the last argument comes back in the init reply.
        DsMessageServer server = new DsMessageServer(new DsNetReader(new DataInputStream(clientSide.getInputStream())),
                                                     new DsNetWriter(new DataOutputStream(clientSide.getOutputStream())),
                                                     "client.example");
        server.start();
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try
        {
            // initServer carries no attributes; the reply's attributes are checked by id below.
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNinitServer, 1, 0, null));
            Map<Integer, DsAttribute> init = readMessage(fromClient, DsMessage.DS_REPLY, DsMessage.DsNinitServer);
            // Expected values of the init reply, looked up by attribute id.
            assertArrayEquals(new short[] {1024, 768, 0, 0, 32767, 128, 5, 0}, init.get(42).getValueShortArray());
            assertEquals(3, init.get(61).getValueInt());
            assertEquals("6.2.01", init.get(62).getValueString());
            assertEquals("Baan.Application", init.get(210).getValueString());
            assertEquals(0x0F, init.get(50).getValueInt());
            assertEquals("client.example", init.get(14).getValueString());

            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNcreateProcess, PID, 0,
                                                attributes(attribute(14, "ottstpcondaemon"))));
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNcreateObject, PID, CONNECTOR_OID,
                                                attributes(attribute(67, DsObject.DsCconnector))));
            // Returns once the connector object exists; an empty collection is expected.
            assertEquals(0, server.waitForConnectorCreation().size());

            final List<String> errors = new ArrayList<String>();
            // sendRequest waits for the reply, so it runs on the executor while this thread
            // answers as the bshell.
            Future<byte[]> reply = caller.submit(() -> server.sendRequest("<request/>".getBytes("UTF-8"), errors, null));

            // The request goes out as an external OLE event: attribute 215 carries the raw request
            // bytes, and 353 holds 1.
            Map<Integer, DsAttribute> event = readMessage(fromClient, DsMessage.DS_EXT_EVENT, DsMessage.DsNoleEvent);
            assertEquals(1, event.get(353).getValueInt());
            assertEquals("<request/>", new String(event.get(215).getValueVoid(), "UTF-8"));

            // Message type 14 addressed to PID and CONNECTOR_OID, with 353 set to 2 and the reply
            // bytes in 215; reply.get() must return exactly those bytes.
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, 14, PID, CONNECTOR_OID,
                                                attributes(attribute(353, 2), attribute(215, "<reply/>".getBytes("UTF-8")))));
            assertEquals("<reply/>", new String(reply.get(), "UTF-8"));
            // The error list passed to sendRequest stays empty on a normal reply.
            assertEquals(0, errors.size());
        }
        finally
        {
            // shutdownNow interrupts a caller still waiting if an assertion failed before its
            // reply.
            caller.shutdownNow();
            server.stopServer();
            bshellSide.close();
            clientSide.close();
        }
    }

    @Test(timeout = 20000)
    public void aServerClosedDuringARequestLeavesFileTransfersFree() throws Exception
    {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket clientSide = new Socket("127.0.0.1", listener.getLocalPort());
        Socket bshellSide = listener.accept();
        listener.close();
        bshellSide.setSoTimeout(10000);
        DataInputStream fromClient = new DataInputStream(bshellSide.getInputStream());
        DsNetWriter toClient = new DsNetWriter(new DataOutputStream(bshellSide.getOutputStream()));

        final DsMessageServer server = new DsMessageServer(new DsNetReader(new DataInputStream(clientSide.getInputStream())),
                                                           new DsNetWriter(new DataOutputStream(clientSide.getOutputStream())),
                                                           "client.example");
        server.start();
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try
        {
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNinitServer, 1, 0, null));
            readMessage(fromClient, DsMessage.DS_REPLY, DsMessage.DsNinitServer);
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNcreateProcess, PID, 0,
                                                attributes(attribute(14, "ottstpcondaemon"))));
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNcreateObject, PID, CONNECTOR_OID,
                                                attributes(attribute(67, DsObject.DsCconnector))));
            assertEquals(0, server.waitForConnectorCreation().size());

            Future<byte[]> reply = caller.submit(() -> server.sendRequest("<request/>".getBytes("UTF-8"), new ArrayList<String>(), null));
            readMessage(fromClient, DsMessage.DS_EXT_EVENT, DsMessage.DsNoleEvent);
            // Closing the server while the request waits must fail the request with
            // BaanConnectionException within 5 seconds.
            toClient.writeMessage(new DsMessage(DsMessage.DS_REQUEST, DsMessage.DsNcloseServer, PID, 0, null));
            try
            {
                reply.get(5, TimeUnit.SECONDS);
                fail();
            }
            catch (ExecutionException e)
            {
                assertTrue(e.getCause() instanceof BaanConnectionException);
            }

            // The open runs after the failed request; an IOException within 5 seconds, rather than
            // a timeout, shows the failed request left file transfers free to proceed.
            Future<InputStream> open = caller.submit(() -> server.openForRead("/tmp/file.txt", false));
            try
            {
                open.get(5, TimeUnit.SECONDS);
                fail();
            }
            catch (ExecutionException e)
            {
                assertTrue(e.getCause() instanceof IOException);
            }
        }
        finally
        {
            caller.shutdownNow();
            bshellSide.close();
            clientSide.close();
        }
    }

    /** Reads one message of the reply or event families, which share the request layout. */
    private static Map<Integer, DsAttribute> readMessage(DataInputStream a_in, int a_family, int a_type) throws Exception
    {
        // Each message starts with the bytes 0x9A 0xEA, then family and type as unsigned shorts,
        // two ints this reader skips, and an attribute count.
        assertEquals(0x9A, a_in.readUnsignedByte());
        assertEquals(0xEA, a_in.readUnsignedByte());
        assertEquals(a_family, a_in.readUnsignedShort());
        assertEquals(a_type, a_in.readUnsignedShort());
        a_in.readInt();
        a_in.readInt();
        Map<Integer, DsAttribute> result = new HashMap<Integer, DsAttribute>();
        for (int count = a_in.readInt(); count > 0; count--)
        {
            // DsAttribute derives the data type from the id, and that type selects how the value
            // is read: a modified-UTF-8 string, length-prefixed bytes, length-prefixed shorts, or
            // otherwise a single int.
            DsAttribute attribute = new DsAttribute(a_in.readUnsignedShort());
            switch (attribute.getDataType())
            {
                case DsAttribute.DT_STRING:
                    attribute.setValue(a_in.readUTF());
                    break;
                case DsAttribute.DT_VOID:
                    byte[] bytes = new byte[a_in.readInt()];
                    a_in.readFully(bytes);
                    attribute.setValue(bytes);
                    break;
                case DsAttribute.DT_SHORT_ARRAY:
                    short[] shorts = new short[a_in.readInt()];
                    for (int i = 0; i < shorts.length; i++)
                    {
                        shorts[i] = a_in.readShort();
                    }
                    attribute.setValue(shorts);
                    break;
                default:
                    attribute.setValue(a_in.readInt());
            }
            // A repeated id overwrites the earlier attribute.
            result.put(attribute.getType(), attribute);
        }
        return result;
    }

    private static Hashtable<Integer, DsAttribute> attributes(DsAttribute... a_attributes)
    {
        // Keyed by attribute type, so with duplicate ids the last one wins.
        Hashtable<Integer, DsAttribute> table = new Hashtable<Integer, DsAttribute>();
        for (DsAttribute attribute : a_attributes)
        {
            table.put(attribute.getType(), attribute);
        }
        return table;
    }

    private static DsAttribute attribute(int a_id, Object a_value)
    {
        DsAttribute attribute = new DsAttribute(a_id);
        // Only Integer and String are checked; any other value is cast to byte[], so other types
        // throw ClassCastException.
        if (a_value instanceof Integer)
        {
            attribute.setValue(((Integer)a_value).intValue());
        }
        else if (a_value instanceof String)
        {
            attribute.setValue((String)a_value);
        }
        else
        {
            attribute.setValue((byte[])a_value);
        }
        return attribute;
    }
}
