/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry). Written from the calls this program makes; it is not the library. DLL calls and
 * file transfers go over com.calravio.erp.server.ds.SocketSessionLayer.
 */
package com.branerix.erpln.jca;

import com.branerix.erpln.protocol.BaanConnectionException;
import com.calravio.erp.server.ds.SocketSessionLayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

/**
 * One open connection: executes DLL requests (the XML of RequestCreator) and opens server files.
 */
public class ConnectionImpl implements Connection
{
    private static final int COMM_ERROR = 5;

    private final SocketSessionLayer m_layer;

    ConnectionImpl(SocketSessionLayer a_layer)
    {
        m_layer = a_layer;
    }

    static ResourceException toResourceException(String a_message, int a_reason)
    {
        return new ResourceException(a_message, new BaanConnectionException(a_message, a_reason));
    }

    /**
     * @return the messages the server gave at start-up; the socket transport has none.
     */
    public String getStartupMessages()
    {
        return null;
    }

    public byte[] executeBaanDll(byte[] a_request, Vector<String> a_errors, ByteArrayOutputStream a_dsMessages)
        throws ResourceException
    {
        try
        {
            return m_layer.sendRequest(a_request, a_errors, a_dsMessages);
        }
        catch (com.calravio.erp.server.connection.BaanConnectionException e)
        {
            throw toResourceException(e.getMessage(), e.getReason());
        }
    }

    public InputStream openForRead(String a_file, boolean a_textMode) throws ResourceException
    {
        try
        {
            return m_layer.openForRead(a_file, a_textMode);
        }
        catch (IOException e)
        {
            throw toResourceException(e.getMessage(), COMM_ERROR);
        }
    }

    public OutputStream openForWrite(String a_file, boolean a_textMode) throws ResourceException
    {
        try
        {
            return m_layer.openForWrite(a_file, a_textMode);
        }
        catch (IOException e)
        {
            throw toResourceException(e.getMessage(), COMM_ERROR);
        }
    }

    public void close() throws ResourceException
    {
        m_layer.close();
    }

    public Interaction createInteraction() throws ResourceException
    {
        throw new NotSupportedException("createInteraction");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        throw new NotSupportedException("getLocalTransaction");
    }

    public ConnectionMetaData getMetaData() throws ResourceException
    {
        throw new NotSupportedException("getMetaData");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException
    {
        throw new NotSupportedException("getResultSetInfo");
    }
}
