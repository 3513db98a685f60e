package com.calravio.webtop.client.trusted;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.WebUI;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The client's FileTransferer against the servlets FileTransferServlet (webtop and erp), served over
 * HTTP in-process (the transferer opens its own URL connection, so the "local" base URL does not
 * reach it), with the erp servlet's session on the business-logic server stand-in. Needs a display
 * (run under xvfb-run).
 */
public class FileTransfererTest
{
  /**
   * Created once for the whole class, so files made by one test stay visible to later ones; names
   * passed to newFile must therefore differ across tests.
   */
  @ClassRule
  public static TemporaryFolder s_tmp = new TemporaryFolder();

  private static ErpStandIn s_standIn;
  private static HttpServer s_server;
  private static WebUI s_webui;
  private static Framework s_framework;
  private static File s_files;
  private static File s_config;
  private static File s_webapp;
  /**
   * Backs the proxied HttpSession, so the connection that ConnectionManager stores during setup is
   * found again by the servlets on every later request.
   */
  private static final Map<String, Object> s_session = new HashMap<String, Object>();

  @BeforeClass
  public static void start() throws Exception
  {
    s_files = s_tmp.newFolder("erp");
    s_config = s_tmp.newFolder("config");
    s_webapp = s_tmp.newFolder("webapp");
    // Both paths end in a separator; a webtop upload is expected under the config folder's
    // uploaded directory, as the third test checks.
    System.setProperty("WT_CONFIGPATH", s_config.getPath() + File.separator);
    System.setProperty("WT_WEBAPPPATH", s_webapp.getPath() + File.separator);
    s_standIn = new ErpStandIn(0, "jdoe", null, s_files).start();
    // Only the three attribute methods are handled and every other call returns null; a method
    // with a primitive return type would therefore throw NullPointerException from the proxy.
    HttpSession session = (HttpSession)proxy(HttpSession.class, (p, m, a) ->
      m.getName().equals("getAttribute") ? s_session.get(a[0])
        : m.getName().equals("setAttribute") ? s_session.put((String)a[0], a[1])
        : m.getName().equals("removeAttribute") ? s_session.remove(a[0]) : null);
    // The connection is logged on before the HTTP server starts, so the file servlets find an open
    // session on their first request.
    Connection connection = ConnectionManager.getOrCreateConnection(ConnectionMethod.BAANLOGIN, session);
    connection.setBackend("localhost");
    connection.setPort(s_standIn.getPort());
    connection.setBSE("/standin/bse");
    connection.setBshellName("bshell");
    connection.setCommand("-nodebug");
    connection.setUser("jdoe");
    connection.setPassword("secret1");
    connection.connect();

    // Port 0 lets the system pick a free port, which is read back from getAddress when the web UI
    // is given its base URL.
    s_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    s_server.createContext("/webtop/servlet/", exchange ->
    {
      String path = exchange.getRequestURI().getPath();
      final InputStream in = exchange.getRequestBody();
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // A one-element array, because the response proxy's lambda must change the status and cannot
      // assign a local variable.
      final int[] status = {200};
      // The dispatch request gets a fixed logon-dialog reply, so the web UI can start without real
      // dispatching.
      if (path.endsWith("DispatchServlet"))
        out.write("<RESPONSE><ARG NAME='dialog'><DIALOG NAME='Log on'/></ARG></RESPONSE>".getBytes("UTF-8"));
      else
      {
        // Only the method, the raw query string, the shared session and the body stream are
        // provided; everything else the servlet asks for is null.
        HttpServletRequest req = (HttpServletRequest)proxy(HttpServletRequest.class, (p, m, a) ->
          m.getName().equals("getMethod") ? exchange.getRequestMethod()
            : m.getName().equals("getQueryString") ? exchange.getRequestURI().getRawQuery()
            : m.getName().equals("getSession") ? session
            : m.getName().equals("getInputStream") ? new ServletInputStream() { public int read() throws java.io.IOException { return in.read(); } }
            : null);
        // Written bytes collect in the buffer, and sendError only records its code as the status,
        // so the exchange can answer after the servlet returns.
        HttpServletResponse res = (HttpServletResponse)proxy(HttpServletResponse.class, (p, m, a) ->
          m.getName().equals("getOutputStream") ? new ServletOutputStream() { public void write(int b) { out.write(b); } }
            : m.getName().equals("sendError") ? status[0] = (Integer)a[0] : null);
        // The last path segment is loaded as a fully qualified class name and built through its
        // no-argument constructor; any failure, including one thrown by service, becomes status
        // 500.
        try
        {
          ((HttpServlet)Class.forName(path.substring(path.lastIndexOf('/') + 1)).getDeclaredConstructor().newInstance()).service(req, res);
        }
        catch (Exception e)
        {
          status[0] = 500;
        }
      }
      // The body is buffered first, so its length is known before the headers; -1 tells HttpServer
      // that there is no body when nothing was written.
      exchange.sendResponseHeaders(status[0], out.size() == 0 ? -1 : out.size());
      exchange.getResponseBody().write(out.toByteArray());
      exchange.close();
    });
    s_server.start();

    s_webui = new WebUI();
    // The second argument is the language the web UI is shown in.
    s_webui.showAsApp(new String[] {"http://localhost:" + s_server.getAddress().getPort() + "/webtop/", "english"});
    // Polls at most 200 times at 50 ms, about 10 seconds; if no framework appears by then,
    // s_framework stays null and the tests fail.
    for (int i = 0; i < 200 && (s_framework = s_webui.getFramework()) == null; i++)
      Thread.sleep(50);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        if (s_webui != null)
          s_webui.stop();
        for (Window w : Window.getWindows())
          w.dispose();
      }
    });
    s_server.stop(0);
    s_standIn.close();
  }

  /**
   * Builds a dynamic proxy that implements just the one interface and sends every call to the
   * handler.
   */
  private static Object proxy(Class<?> a_type, InvocationHandler a_handler)
  {
    return Proxy.newProxyInstance(a_type.getClassLoader(), new Class<?>[] {a_type}, a_handler);
  }

  /** The parameters of an ERP session's file copy (SessionHandler.handleFileCopy). */
  private static Hashtable<String, String> params(String a_backend, String a_method, File a_clientFile, String a_serverFile, boolean a_textMode)
  {
    // Every value is a string, so flags are written as TRUE or FALSE.
    Hashtable<String, String> params = new Hashtable<String, String>();
    params.put("backend", a_backend);
    params.put("method", a_method);
    params.put("dialogTitle", "no-progress-dialog");
    params.put("clientFile", a_clientFile.getPath());
    params.put("serverFile", a_serverFile);
    params.put("toOrFromBaanServer", "TRUE");
    params.put("textMode", a_textMode ? "TRUE" : "FALSE");
    params.put("size", "0");
    params.put("readOnly", "FALSE");
    return params;
  }

  @Test
  public void anUploadedFileIsStoredByTheBusinessLogicServer() throws Exception
  {
    // 70000 bytes of 0 to 250 repeating, so byte 251 is 0 again; any lost or reordered block
    // changes the bytes compared at the end.
    byte[] content = new byte[70000];
    for (int i = 0; i < content.length; i++)
      content[i] = (byte)(i % 251);
    File client = s_tmp.newFile("up.bin");
    Files.write(client.toPath(), content);
    // ${BSE}/tmp/up.bin is expected to land at s_files/tmp/up.bin, which is read back below.
    FileTransferer.Result result = FileTransferer.uploadFile(s_framework, params("erp", "uploadFile", client, "${BSE}/tmp/up.bin", false), content.length);
    assertEquals(0, result.getStatus());
    assertEquals(client.getPath(), result.getClientName());
    assertArrayEquals(content, Files.readAllBytes(new File(s_files, "tmp/up.bin").toPath()));
  }

  @Test
  public void aDownloadedFileIsWrittenOnTheClientWithWindowsLineEndsInTextMode() throws Exception
  {
    // The tmp folder is created here because test order is not fixed and the upload test may not
    // have made it yet.
    new File(s_files, "tmp").mkdirs();
    Files.write(new File(s_files, "tmp/down.txt").toPath(), "one\ntwo\n".getBytes("UTF-8"));
    File client = new File(s_tmp.getRoot(), "down.txt");
    // 8 is the length of the server text; the client file ends up 10 bytes long, one carriage
    // return added per line.
    FileTransferer.Result result = FileTransferer.downloadFile(s_framework, params("erp", "downloadFile", client, "${BSE}/tmp/down.txt", true), 8);
    assertEquals(0, result.getStatus());
    assertEquals("one\r\ntwo\r\n", new String(Files.readAllBytes(client.toPath()), "UTF-8"));
  }

  @Test
  public void aWebtopUploadGoesBelowTheUploadedFolderOfTheConfiguration() throws Exception
  {
    File client = s_tmp.newFile("form.txt");
    Files.write(client.toPath(), "x".getBytes("UTF-8"));
    // The backslash in forms\form.txt is expected to become a directory level, so the file lands
    // at config/uploaded/forms/form.txt.
    assertEquals(0, FileTransferer.uploadFile(s_framework, params("webtop", "uploadFile", client, "forms\\form.txt", false), 1).getStatus());
    assertEquals("x", new String(Files.readAllBytes(new File(s_config, "uploaded/forms/form.txt").toPath()), "UTF-8"));
  }

  @Test
  public void aMissingOrOutsideServerFileFailsTheDownloadAndWritesNothing() throws Exception
  {
    File client = new File(s_tmp.getRoot(), "missing.txt");
    // A real file at the config root, so the webtop attempt below fails for its location and not
    // because the file is missing.
    Files.write(new File(s_config, "x").toPath(), "x".getBytes("UTF-8"));
    assertEquals(-1, FileTransferer.downloadFile(s_framework, params("erp", "downloadFile", client, "${BSE}/tmp/none.txt", false), 1).getStatus());
    // A .. step that climbs out of the tmp folder must fail like a missing file.
    assertEquals(-1, FileTransferer.downloadFile(s_framework, params("erp", "downloadFile", client, "${BSE}/tmp/../x", false), 1).getStatus());
    // as AppStarter fetches webtopwin32.exe, but from outside the web application
    assertEquals(-1, FileTransferer.downloadFile(s_framework, params("webtop", "downloadFile", client, "\\..\\config\\x", false), 1).getStatus());
    // None of the three failed downloads may have created the client file.
    assertFalse(client.exists());
  }

  @Test
  public void anUploadWithoutServerFileFails() throws Exception
  {
    File client = s_tmp.newFile("none.txt");
    // An empty server file name fails even when the client file exists and is empty.
    assertEquals(-1, FileTransferer.uploadFile(s_framework, params("erp", "uploadFile", client, "", false), 0).getStatus());
  }

  @Test
  public void aFailedUploadKeepsTheClientFileItWasToRemove() throws Exception
  {
    File client = s_tmp.newFile("moved.txt");
    Hashtable<String, String> params = params("erp", "uploadFile", client, "", false);
    // With remove set, a successful upload would be expected to delete the client file; after this
    // failure it must still be there.
    params.put("remove", "TRUE");
    assertEquals(-1, FileTransferer.uploadFile(s_framework, params, 0).getStatus());
    assertTrue(client.exists());
  }
}
