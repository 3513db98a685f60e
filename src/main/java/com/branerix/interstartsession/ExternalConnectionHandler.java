/*
 * Builds an XML request from a launch URL and writes it to a listener on the local machine at the
 * given port, reporting the outcome as a MessageStatus instead of throwing. sendMessage asks
 * ExternalMessageGenerator for the DOM, then sendMessageToSocket serializes it straight onto a new
 * socket. Each failure type is mapped to its own status, and any other exception becomes
 * GENERAL_EXCEPTION.
 */
package com.branerix.interstartsession;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class ExternalConnectionHandler {

    private String url;
    private int port;

    public ExternalConnectionHandler(String url, int port) {
        this.url = url;
        this.port = port;
    }

    public MessageStatus sendMessage() {
        final ExternalMessageGenerator messageGenerator = new ExternalMessageGenerator();
        // Stays SUCCESS only if generation and sending both finish without an exception.
        MessageStatus status = MessageStatus.SUCCESS;

        try {
        	ClientLogger.log("ExternalConnectionHandler construct message ... ");
            final Document message = messageGenerator.generateMessage(url);
        	ClientLogger.log("ExternalConnectionHandler message constructed ... ");
            
            sendMessageToSocket(message, port);

            ClientLogger.log("ExternalConnectionHandler message sent to socket ... ");
            
        } catch (UnknownHostException e) {
            status = MessageStatus.UNKNOWN_HOST;
            e.printStackTrace();
        } catch (ConnectException e) {
            status = MessageStatus.CONNECTION_EXCEPTION;
            e.printStackTrace();
        } catch (IOException e) {
            status = MessageStatus.IO_EXCEPTION;
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            status = MessageStatus.MESSAGE_CONSTRUCTION_FAILURE;
            e.printStackTrace();
        } catch (Exception e) {
            status = MessageStatus.GENERAL_EXCEPTION;
            e.printStackTrace();
        }
        return status;
    }

    private void sendMessageToSocket(Document document, int port) throws
        UnknownHostException,
        IOException {
        OutputFormat format = new OutputFormat(document);
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket OutputFormat constructed ");
        
        // InetAddress.getByName(null) resolves to the loopback address, so the message always goes
        // to this machine; the url field is message content, not the host.
        Socket socket = new Socket(InetAddress.getByName(null), port);
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket Socket constructed ");
        
        OutputStream socketOutputStream = socket.getOutputStream();
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket OutputStream constructed ");

        XMLSerializer serializer =  new XMLSerializer(socketOutputStream, format);
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket XMLSerializer constructed ");

        serializer.serialize(document);
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket Serializer serialized ");

        // Closing a socket's output stream also closes the socket.
        socketOutputStream.close();
        ClientLogger.log("ExternalConnectionHandler.sendMessageToSocket Socket closed");
    }
}
