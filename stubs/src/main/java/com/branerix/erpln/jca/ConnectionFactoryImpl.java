/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry). Written from the calls this program makes; it is not the library. Every
 * activation type (rexec, baanlogin, sso, ssl) is carried over the plain "socket" transport of
 * com.calravio.erp.server.ds.SocketSessionLayer, so the jca.* protocols reach the same server as
 * the "socket" protocol; no TLS is spoken, so the key and trust stores are not read.
 */
package com.branerix.erpln.jca;

import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.ds.SocketSessionLayer;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;

/**
 * Opens connections to the business-logic server described by a ConnectionSpecImpl.
 */
public class ConnectionFactoryImpl
{
    /**
     * The socket transport speaks no TLS, so the store is not read.
     */
    public void setTrustStore(String a_file, String a_password)
    {
    }

    /**
     * The socket transport speaks no TLS, so the store is not read.
     */
    public void setKeyStore(String a_file, String a_password)
    {
    }

    public Connection getConnection(ConnectionSpec a_spec) throws ResourceException
    {
        ConnectionSpecImpl spec = (ConnectionSpecImpl)a_spec;
        ConnectionData data = new ConnectionData();
        data.setBackend(spec.getBackend());
        data.setPort(spec.getPort());
        SocketSessionLayer layer = new SocketSessionLayer();
        try
        {
            layer.connect(data);
        }
        catch (com.calravio.erp.server.connection.BaanConnectionException e)
        {
            throw ConnectionImpl.toResourceException(e.getMessage(), e.getReason());
        }
        return new ConnectionImpl(layer);
    }
}
