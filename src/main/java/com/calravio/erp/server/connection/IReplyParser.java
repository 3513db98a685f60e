/*
 * Contract for turning an XML reply string into a result string.
 */
package com.calravio.erp.server.connection;

public interface IReplyParser
{
    public String parseXMLString(String xmlString) throws BaanDLLCallException;
}
