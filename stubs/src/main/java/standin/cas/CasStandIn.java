// Plain stand-in for the CAS single sign-on server (Central Authentication Service, protocol 2.0),
// a host this tree does not hold. It is not a CAS server: it answers only the calls the program
// makes (com.branerix.webui.server.sso.cas.CasSSOUtil, SSOLoginServlet): the log-in page that hands
// a service ticket back to the service, ticket validation with the user and a proxy-granting
// ticket, proxy tickets and log-out. Users and passwords are those of the business-logic server
// stand-in (standin/erp/erp-data.xml). It speaks plain HTTP and calls the proxy callback URL as
// given (a real CAS server asks for HTTPS there).
package standin.cas;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves under /cas/ on 127.0.0.1: "" and "login" (log-in form, ?service=URL; a valid CASTGC
 * cookie skips the form), "serviceValidate" (?service, ticket, pgtUrl), "proxy" (?targetService,
 * pgt) and "logout". Service tickets are good for one validation of the service they were given
 * for; proxy-granting tickets end with the log-out of the log-on that granted them.
 * <p>
 * Settings: port (first argument or standin.cas.port, default 9150) and the users' data file
 * (standin.erp.data, default the shipped standin/erp/erp-data.xml).
 */
public class CasStandIn
{
	private static final String CAS_NS = "xmlns:cas=\"http://www.yale.edu/tp/cas\"";

	private final SecureRandom m_random = new SecureRandom();

	private final Map<String, String> m_passwords = new HashMap<String, String>();

	/** ticket-granting ticket (the CASTGC cookie) -> user */
	private final Map<String, String> m_grantingTickets = new ConcurrentHashMap<String, String>();

	/** service ticket -> { service, ticket-granting ticket } */
	private final Map<String, String[]> m_serviceTickets = new ConcurrentHashMap<String, String[]>();

	/** proxy-granting ticket -> ticket-granting ticket */
	private final Map<String, String> m_proxyGrantingTickets = new ConcurrentHashMap<String, String>();

	private final HttpServer m_server;

	public CasStandIn(int a_port, String a_dataFile) throws Exception
	{
		try (InputStream in = a_dataFile != null ? new FileInputStream(a_dataFile)
				: CasStandIn.class.getResourceAsStream("/standin/erp/erp-data.xml"))
		{
			NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("user");
			for (int i = 0; i < users.getLength(); i++)
			{
				Element user = (Element)users.item(i);
				if (user.hasAttribute("login"))
					m_passwords.put(user.getAttribute("login"), user.getAttribute("password"));
			}
		}
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", a_port), 50);
		m_server.createContext("/cas/", this::serve);
		m_server.setExecutor(Executors.newCachedThreadPool());
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public CasStandIn start()
	{
		m_server.start();
		return this;
	}

	public void close()
	{
		m_server.stop(0);
	}

	private void serve(HttpExchange a_exchange) throws IOException
	{
		try
		{
			String call = a_exchange.getRequestURI().getPath().substring("/cas/".length());
			Map<String, String> parameters = parameters(a_exchange.getRequestURI().getRawQuery());
			if ("POST".equals(a_exchange.getRequestMethod()))
				parameters.putAll(parameters(new String(a_exchange.getRequestBody().readAllBytes(), "UTF-8")));
			if (call.equals("") || call.equals("login"))
				login(a_exchange, parameters);
			else if (call.equals("serviceValidate"))
				answer(a_exchange, 200, "text/xml", serviceValidate(parameters));
			else if (call.equals("proxy"))
				answer(a_exchange, 200, "text/xml", proxy(parameters));
			else if (call.equals("logout"))
				logout(a_exchange);
			else
				answer(a_exchange, 404, "text/plain", "no such call: " + call);
		}
		catch (RuntimeException e)
		{
			answer(a_exchange, 500, "text/plain", e.toString());
		}
	}

	/**
	 * With a known CASTGC cookie or right credentials: back to the service with a new service
	 * ticket; else the log-in form.
	 */
	private void login(HttpExchange a_exchange, Map<String, String> a_parameters) throws IOException
	{
		// The renew and gateway parameters that CAS honours are ignored here, so a known CASTGC
		// cookie always skips the form.
		String service = a_parameters.get("service");
		String grantingTicket = cookie(a_exchange, "CASTGC");
		String message = "";
		if (!m_grantingTickets.containsKey(grantingTicket == null ? "" : grantingTicket))
		{
			grantingTicket = null;
			String user = a_parameters.get("username");
			if (user != null)
			{
				if (m_passwords.containsKey(user) && m_passwords.get(user).equals(a_parameters.get("password")))
				{
					grantingTicket = ticket("TGT");
					m_grantingTickets.put(grantingTicket, user);
					a_exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=" + grantingTicket + "; Path=/cas/; HttpOnly");
				}
				else
					message = "<p>Invalid user name or password.</p>";
			}
		}
		if (grantingTicket == null || service == null)
		{
			answer(a_exchange, message.length() > 0 ? 401 : 200, "text/html",
					"<html><body><h1>Sign in (CAS stand-in)</h1>" + message + (grantingTicket != null ? "<p>Signed in.</p>"
					: "<form method=\"post\">User: <input name=\"username\"/> Password: <input type=\"password\" name=\"password\"/>"
					+ (service == null ? "" : "<input type=\"hidden\" name=\"service\" value=\"" + escape(service) + "\"/>")
					+ "<input type=\"submit\" value=\"Sign in\"/></form>") + "</body></html>");
			return;
		}
		// A CAS server lets an unused service ticket lapse after a short time; here it stays good
		// until it is validated or its log-on ends.
		String serviceTicket = ticket("ST");
		m_serviceTickets.put(serviceTicket, new String[] { service, grantingTicket });
		a_exchange.getResponseHeaders().add("Location", service + (service.indexOf('?') < 0 ? '?' : '&') + "ticket=" + serviceTicket);
		answer(a_exchange, 302, "text/plain", "");
	}

	/**
	 * Validates the service ticket once for its service; with a pgtUrl, hands the new
	 * proxy-granting ticket to it under an IOU before answering, as CAS does.
	 */
	private String serviceValidate(Map<String, String> a_parameters)
	{
		String service = a_parameters.get("service");
		String ticket = a_parameters.get("ticket");
		if (service == null || ticket == null)
			return failure("authenticationFailure", "INVALID_REQUEST", "service and ticket are required");
		String[] issued = m_serviceTickets.remove(ticket);
		if (issued == null || !m_grantingTickets.containsKey(issued[1]))
			return failure("authenticationFailure", "INVALID_TICKET", "ticket " + ticket + " not recognized");
		if (!issued[0].equals(service))
			return failure("authenticationFailure", "INVALID_SERVICE", "ticket " + ticket + " was not issued for " + service);
		String pgtIou = "";
		String pgtUrl = a_parameters.get("pgtUrl");
		if (pgtUrl != null)
		{
			String pgt = ticket("PGT");
			String iou = ticket("PGTIOU");
			if (callback(pgtUrl, iou, pgt))
			{
				m_proxyGrantingTickets.put(pgt, issued[1]);
				pgtIou = "<cas:proxyGrantingTicket>" + iou + "</cas:proxyGrantingTicket>";
			}
		}
		return "<cas:serviceResponse " + CAS_NS + "><cas:authenticationSuccess><cas:user>"
				+ escape(m_grantingTickets.get(issued[1])) + "</cas:user>" + pgtIou
				+ "</cas:authenticationSuccess></cas:serviceResponse>";
	}

	private String proxy(Map<String, String> a_parameters)
	{
		String pgt = a_parameters.get("pgt");
		if (pgt == null || a_parameters.get("targetService") == null)
			return failure("proxyFailure", "INVALID_REQUEST", "pgt and targetService are required");
		String grantingTicket = m_proxyGrantingTickets.get(pgt);
		if (grantingTicket == null || !m_grantingTickets.containsKey(grantingTicket))
			return failure("proxyFailure", "INVALID_TICKET", "pgt " + pgt + " not recognized");
		// The proxy ticket is kept nowhere and there is no proxyValidate call, so, unlike with
		// CAS, nothing can validate it.
		return "<cas:serviceResponse " + CAS_NS + "><cas:proxySuccess><cas:proxyTicket>" + ticket("PT")
				+ "</cas:proxyTicket></cas:proxySuccess></cas:serviceResponse>";
	}

	/** Ends the log-on of the CASTGC cookie, with the proxy-granting tickets it granted. */
	private void logout(HttpExchange a_exchange) throws IOException
	{
		String grantingTicket = cookie(a_exchange, "CASTGC");
		if (grantingTicket != null)
		{
			m_grantingTickets.remove(grantingTicket);
			m_proxyGrantingTickets.values().removeIf(grantingTicket::equals);
		}
		// A url parameter, which CAS follows after log-out, is ignored here.
		a_exchange.getResponseHeaders().add("Set-Cookie", "CASTGC=; Path=/cas/; Max-Age=0");
		answer(a_exchange, 200, "text/html", "<html><body><h1>Signed out (CAS stand-in)</h1></body></html>");
	}

	private static boolean callback(String a_url, String a_iou, String a_pgt)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection)new URL(a_url + (a_url.indexOf('?') < 0 ? '?' : '&')
					+ "pgtIou=" + a_iou + "&pgtId=" + a_pgt).openConnection();
			connection.getInputStream().readAllBytes();
			return connection.getResponseCode() == 200;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static String failure(String a_element, String a_code, String a_text)
	{
		return "<cas:serviceResponse " + CAS_NS + "><cas:" + a_element + " code=\"" + a_code + "\">" + escape(a_text)
				+ "</cas:" + a_element + "></cas:serviceResponse>";
	}

	private String ticket(String a_prefix)
	{
		byte[] bytes = new byte[16];
		m_random.nextBytes(bytes);
		StringBuilder ticket = new StringBuilder(a_prefix).append('-');
		for (byte b : bytes)
			ticket.append(String.format("%02x", b));
		return ticket.append("-cas").toString();
	}

	private static String cookie(HttpExchange a_exchange, String a_name)
	{
		for (String header : a_exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList()))
			for (String pair : header.split(";"))
				if (pair.trim().startsWith(a_name + "="))
					return pair.trim().substring(a_name.length() + 1);
		return null;
	}

	private static Map<String, String> parameters(String a_query) throws IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if (a_query != null)
			for (String pair : a_query.split("&"))
			{
				int equals = pair.indexOf('=');
				if (equals > 0)
					parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		return parameters;
	}

	private static String escape(String a_text)
	{
		return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void answer(HttpExchange a_exchange, int a_status, String a_type, String a_body) throws IOException
	{
		byte[] body = a_body.getBytes("UTF-8");
		a_exchange.getResponseHeaders().add("Content-Type", a_type + "; charset=utf-8");
		a_exchange.sendResponseHeaders(a_status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = a_exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] a_args) throws Exception
	{
		int port = Integer.parseInt(a_args.length > 0 ? a_args[0] : System.getProperty("standin.cas.port", "9150"));
		CasStandIn server = new CasStandIn(port, System.getProperty("standin.erp.data")).start();
		System.out.println("CAS sign-on stand-in listening on http://127.0.0.1:" + server.getPort() + "/cas/");
	}
}
