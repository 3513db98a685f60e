/*
 * Points user.home at a fresh temporary folder before any test runs and restores it after the
 * class. The test writes two port entries for the same base URL under different environments and
 * checks that XMLPortRetriever picks the port of the matching environment and returns -1 for an
 * unknown base URL. SessionOpener then sends its request to that port, and the test accepts the
 * connection, reads the whole message, parses it as XML and checks the backend, the runprogram
 * command with the form as its first arg, and the company parameter, each taken from the login
 * URL's query.
 */
package com.branerix.interstartsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.interstartsession.data.XMLConstants;
import com.calravio.webtop.client.utils.XMLFileWriter;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A running client writes its port into the channel file; the launcher started from the JNLP
 * finds that port for its base URL and environment and sends the start request over the
 * loopback socket.
 */
public class LaunchChannelTest
{
  /**
   * Saved before the static block replaces it, so restoreUserHome can put the real value back.
   */
  private static final String USER_HOME = System.getProperty("user.home");

  // the channel file lies under user.home, read once when XMLConstants is loaded
  static
  {
    try
    {
      // Any failure here aborts class loading, so every test in the class fails.
      System.setProperty("user.home", Files.createTempDirectory("channel").toString());
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  @AfterClass
  public static void restoreUserHome()
  {
    System.setProperty("user.home", USER_HOME);
  }

  @Test
  public void startRequestReachesTheRunningClientOfTheSameEnvironment() throws Exception
  {
    assertTrue(XMLConstants.CHANNEL_XML.getPath().startsWith(System.getProperty("user.home")));
    XMLConstants.CHANNEL_XML.getParentFile().mkdirs();
    // getByName(null) gives the loopback address; "other" holds a second open port so the two
    // entries differ.
    ServerSocket client = new ServerSocket(0, 50, InetAddress.getByName(null));
    ServerSocket other = new ServerSocket(0, 50, InetAddress.getByName(null));
    try
    {
      // accept below gives up after 10 seconds instead of hanging when no request arrives.
      client.setSoTimeout(10000);
      XMLFileWriter.writePortEntry(other.getLocalPort(), "http://host/webtop/", "test");
      XMLFileWriter.writePortEntry(client.getLocalPort(), "http://host/webtop/", "prod");

      assertEquals(client.getLocalPort(), new XMLPortRetriever().getPortNumber("http://host/webtop/", "prod"));
      assertEquals(-1, new XMLPortRetriever().getPortNumber("http://elsewhere/webtop/", "prod"));

      // startupbackend, startupform and company in this query become the backend attribute, the
      // command's first arg and the company parameter checked below.
      SessionOpener.openSession("http://host/webtop/", "prod", false,
          "http://host/webtop/servlet/login?startupbackend=erp&startupform=tdsls4100m000&company=570");

      Socket s = client.accept();
      s.setSoTimeout(10000);
      // readAllBytes returns only once the sender closes its end, so the whole message is read,
      // and the socket timeout bounds the wait.
      byte[] message = s.getInputStream().readAllBytes();
      s.close();
      Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(message)).getDocumentElement();
      assertEquals("request", request.getTagName());
      assertEquals("erp", request.getAttribute("backend"));
      Element command = (Element)request.getElementsByTagName("command").item(0);
      assertEquals("runprogram", command.getAttribute("name"));
      assertEquals("tdsls4100m000", command.getElementsByTagName("arg").item(0).getTextContent());
      // Searches every parameter element for the one named company; if several match, the last one
      // wins.
      Element parameter = null;
      for (int i = 0; i < request.getElementsByTagName("parameter").getLength(); i++)
      {
        Element p = (Element)request.getElementsByTagName("parameter").item(i);
        if ("company".equals(p.getAttribute("name")))
          parameter = p;
      }
      assertEquals("570", parameter.getTextContent());
    }
    finally
    {
      // Both sockets are closed even when an assertion fails.
      client.close();
      other.close();
    }
  }
}
