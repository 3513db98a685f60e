// Plain stand-in for the identity provider of the federated (SAML 2) log-on, and for the step of
// its federation service that hands the server its metadata: it signs users of the business-logic
// server stand-in on (their password in standin/erp/erp-data.xml) and answers the fedlet's
// authentication request with an assertion signed by a key it generates at its start.
package standin.idp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.branerix.webui.server.sso.faa.ConfigParams;
import com.branerix.webui.server.sso.faa.FAASSOConfig;
import com.calravio.webtop.server.util.WebtopUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves on localhost: GET /idp/metadata its metadata; GET /idp/sso?SAMLRequest=..&amp;RelayState=..
 * (HTTP-Redirect binding) a log-on form; POST /idp/sso with user and password the page that posts
 * the signed SAML response to the server's assertion consumer, or "Login incorrect".
 * <p>
 * Start: {@code IdpStandIn <port> <server base URL> [<web application folder>]} with
 * -DWT_CONFIGPATH=the server's configuration folder: it writes its metadata as idp.xml into
 * &lt;WT_CONFIGPATH&gt;/fedlet/conf and has the server's FAASSOConfig write the fedlet configuration
 * from the templates in &lt;web application folder&gt;/WEB-INF/fedletConf, the relying party being the
 * server base URL. Users: -Dstandin.erp.data=FILE, default the shipped erp-data.xml.
 */
public class IdpStandIn
{
	/**
	 * Plays the identity provider for a federated SAML 2 log-on on localhost: the constructor
	 * makes an RSA key and self-signed certificate, reads logins and passwords from the
	 * business-logic data file and registers the two HTTP contexts, which answer only after start.
	 * A GET to the sso context inflates the redirect-bound request and returns a form carrying its
	 * ID, consumer URL, issuer, relay state and context class; the POST of that form checks the
	 * password and answers with a page that auto-posts a response whose assertion is signed.
	 * configureServer writes the metadata and drives the server's fedlet configuration through
	 * proxy servlet objects.
	 */
	private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String PASSWORD = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
	private static final String IDENTITY_CLAIM = "http://schemas.branerix.com/claims/Identity";

	private final HttpServer m_server;
	private final String m_entityId;
	private final String m_spBaseUrl;
	private final KeyPair m_keys;
	private final X509Certificate m_certificate;
	private final Map<String, String> m_passwords = new HashMap<String, String>();

	public IdpStandIn(int a_port, String a_spBaseUrl) throws Exception
	{
		m_server = HttpServer.create(new InetSocketAddress("localhost", a_port), 0);
		m_entityId = "http://localhost:" + m_server.getAddress().getPort() + "/idp";
		m_spBaseUrl = a_spBaseUrl;
		// A new key pair and certificate are made at each start, unlike an identity provider that
		// keeps its signing key, so the idp.xml written by configureServer matches only the
		// instance that wrote it.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		m_keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=localhost identity provider stand-in");
		Date now = new Date();
		m_certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
				now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, m_keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(m_keys.getPrivate())));
		String data = System.getProperty("standin.erp.data");
		try (InputStream in = data != null ? new FileInputStream(data) : IdpStandIn.class.getResourceAsStream("/standin/erp/erp-data.xml"))
		{
			NodeList users = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("user");
			for (int i = 0; i < users.getLength(); i++)
			{
				Element user = (Element)users.item(i);
				if (user.hasAttribute("password"))
					m_passwords.put(user.getAttribute("login"), user.getAttribute("password"));
			}
		}
		m_server.createContext("/idp/metadata", a_exchange -> answer(a_exchange, 200, "text/xml", getMetadata()));
		m_server.createContext("/idp/sso", this::sso);
	}

	public IdpStandIn start()
	{
		m_server.start();
		return this;
	}

	public void close()
	{
		m_server.stop(0);
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	/** Its metadata: entity, signing certificate, single sign-on service. */
	public String getMetadata() throws java.io.IOException
	{
		try
		{
			return "<EntityDescriptor xmlns=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + m_entityId + "\">"
					+ "<IDPSSODescriptor WantAuthnRequestsSigned=\"false\" protocolSupportEnumeration=\"" + PROTOCOL + "\">"
					+ "<KeyDescriptor use=\"signing\"><KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><X509Data><X509Certificate>"
					+ Base64.getEncoder().encodeToString(m_certificate.getEncoded()) + "</X509Certificate></X509Data></KeyInfo></KeyDescriptor>"
					+ "<NameIDFormat>urn:oasis:names:tc:SAML:2.0:nameid-format:transient</NameIDFormat>"
					+ "<SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\"" + m_entityId + "/sso\"/>"
					+ "</IDPSSODescriptor></EntityDescriptor>";
		}
		catch (java.security.cert.CertificateEncodingException e)
		{
			throw new java.io.IOException(e);
		}
	}

	/**
	 * Writes idp.xml into the fedlet configuration folder of the server and has FAASSOConfig write
	 * the rest from the templates of a_webappDir.
	 */
	public void configureServer(final File a_webappDir) throws Exception
	{
		File dir = new File(WebtopUtils.getFedletConfigPath());
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "idp.xml")))
		{
			out.write(getMetadata().getBytes(StandardCharsets.UTF_8));
		}
		// These proxies answer only getRealPath and getServletContext and give null for every
		// other method, unlike the objects a servlet container hands out.
		final ServletContext context = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				(a_proxy, a_method, a_args) -> a_method.getName().equals("getRealPath") ? new File(a_webappDir, (String)a_args[0]).getPath() : null);
		WebtopUtils.setServletConfig((FilterConfig)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { FilterConfig.class },
				(a_proxy, a_method, a_args) -> a_method.getName().equals("getServletContext") ? context : null));
		ConfigParams params = new ConfigParams();
		params.setRelyingPartyId(m_spBaseUrl);
		params.setWebUIBaseUrl(m_spBaseUrl);
		FAASSOConfig.save(params);
	}

	private void sso(HttpExchange a_exchange) throws java.io.IOException
	{
		try
		{
			// No session is kept, so each authentication request shows the log-on form again,
			// where a single sign-on identity provider would skip it for a user already signed on.
			if (a_exchange.getRequestMethod().equals("GET"))
			{
				Map<String, String> query = parameters(a_exchange.getRequestURI().getRawQuery());
				Element request = parse(new String(inflate(Base64.getMimeDecoder().decode(query.get("SAMLRequest"))), StandardCharsets.UTF_8));
				String acs = request.getAttribute("AssertionConsumerServiceURL");
				NodeList classRefs = request.getElementsByTagNameNS(ASSERTION, "AuthnContextClassRef");
				String form = "<html><body><form method=\"post\" action=\"/idp/sso\">"
						+ hidden("id", request.getAttribute("ID")) + hidden("acs", acs.isEmpty() ? m_spBaseUrl + "/servlet/consumeSAMLToken" : acs)
						+ hidden("sp", request.getElementsByTagNameNS(ASSERTION, "Issuer").item(0).getTextContent())
						+ hidden("RelayState", query.get("RelayState")) + hidden("context", classRefs.getLength() > 0 ? classRefs.item(0).getTextContent() : PASSWORD)
						+ "User <input name=\"user\"/> Password <input type=\"password\" name=\"password\"/> <input type=\"submit\" value=\"Log on\"/>"
						+ "</form></body></html>";
				answer(a_exchange, 200, "text/html", form);
				return;
			}
			Map<String, String> form = parameters(new String(a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user = form.get("user");
			String password = m_passwords.get(user);
			if (password == null || !password.equals(form.get("password")))
			{
				answer(a_exchange, 401, "text/html", "<html><body>Login incorrect</body></html>");
				return;
			}
			String response = Base64.getEncoder().encodeToString(response(form.get("id"), form.get("acs"), form.get("sp"), user, form.get("context")).getBytes(StandardCharsets.UTF_8));
			answer(a_exchange, 200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
					+ escape(form.get("acs")) + "\">" + hidden("SAMLResponse", response) + hidden("RelayState", form.get("RelayState"))
					+ "<input type=\"submit\" value=\"Continue\"/></form></body></html>");
		}
		catch (Exception e)
		{
			answer(a_exchange, 400, "text/plain", "Bad request: " + e);
		}
	}

	/** The response to the request a_id, with an assertion for a_user (authenticated as a_context) signed with its key. */
	String response(String a_id, String a_acs, String a_sp, String a_user, String a_context) throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		String instant = format.format(new Date(now));
		String notBefore = format.format(new Date(now - 60000));
		String notAfter = format.format(new Date(now + 300000));
		String assertionId = "_" + UUID.randomUUID();
		String xml = "<samlp:Response xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\" ID=\"_" + UUID.randomUUID()
				+ "\" Version=\"2.0\" IssueInstant=\"" + instant + "\" Destination=\"" + escape(a_acs) + "\" InResponseTo=\"" + escape(a_id) + "\">"
				+ "<saml:Issuer>" + m_entityId + "</saml:Issuer>"
				+ "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
				+ "<saml:Assertion ID=\"" + assertionId + "\" Version=\"2.0\" IssueInstant=\"" + instant + "\">"
				+ "<saml:Issuer>" + m_entityId + "</saml:Issuer>"
				+ "<saml:Subject><saml:NameID Format=\"urn:oasis:names:tc:SAML:2.0:nameid-format:transient\" NameQualifier=\"" + m_entityId
				+ "\" SPNameQualifier=\"" + escape(a_sp) + "\">_" + UUID.randomUUID() + "</saml:NameID>"
				+ "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData InResponseTo=\""
				+ escape(a_id) + "\" NotOnOrAfter=\"" + notAfter + "\" Recipient=\"" + escape(a_acs) + "\"/></saml:SubjectConfirmation></saml:Subject>"
				+ "<saml:Conditions NotBefore=\"" + notBefore + "\" NotOnOrAfter=\"" + notAfter + "\"><saml:AudienceRestriction><saml:Audience>"
				+ escape(a_sp) + "</saml:Audience></saml:AudienceRestriction></saml:Conditions>"
				+ "<saml:AuthnStatement AuthnInstant=\"" + instant + "\" SessionIndex=\"_" + UUID.randomUUID() + "\"><saml:AuthnContext>"
				+ "<saml:AuthnContextClassRef>" + escape(a_context) + "</saml:AuthnContextClassRef>"
				+ "</saml:AuthnContext></saml:AuthnStatement>"
				+ "<saml:AttributeStatement><saml:Attribute Name=\"" + IDENTITY_CLAIM + "\"><saml:AttributeValue>" + escape(a_user)
				+ "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement>"
				+ "</saml:Assertion></samlp:Response>";
		Element response = parse(xml);
		Element assertion = (Element)response.getElementsByTagNameNS(ASSERTION, "Assertion").item(0);
		assertion.setIdAttribute("ID", true);
		XMLSignatureFactory signatures = XMLSignatureFactory.getInstance("DOM");
		Reference reference = signatures.newReference("#" + assertionId, signatures.newDigestMethod(DigestMethod.SHA256, null),
				java.util.Arrays.asList(signatures.newTransform(Transform.ENVELOPED, (TransformParameterSpec)null),
						signatures.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec)null)), null, null);
		KeyInfoFactory keyInfos = signatures.getKeyInfoFactory();
		signatures.newXMLSignature(
				signatures.newSignedInfo(signatures.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec)null),
						signatures.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(reference)),
				keyInfos.newKeyInfo(Collections.singletonList(keyInfos.newX509Data(Collections.singletonList(m_certificate)))))
				.sign(new DOMSignContext(m_keys.getPrivate(), assertion, assertion.getElementsByTagNameNS(ASSERTION, "Subject").item(0)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(out));
		return out.toString("UTF-8");
	}

	private static Element parse(String a_xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(a_xml.getBytes(StandardCharsets.UTF_8)));
		return document.getDocumentElement();
	}

	private static byte[] inflate(byte[] a_deflated) throws java.io.IOException
	{
		return new InflaterInputStream(new ByteArrayInputStream(a_deflated), new Inflater(true)).readAllBytes();
	}

	private static Map<String, String> parameters(String a_query) throws java.io.IOException
	{
		Map<String, String> parameters = new HashMap<String, String>();
		if (a_query != null)
			for (String pair : a_query.split("&"))
				if (pair.indexOf('=') > 0)
					parameters.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		return parameters;
	}

	private static String hidden(String a_name, String a_value)
	{
		return "<input type=\"hidden\" name=\"" + a_name + "\" value=\"" + escape(a_value == null ? "" : a_value) + "\"/>";
	}

	private static String escape(String a_text)
	{
		return a_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void answer(HttpExchange a_exchange, int a_status, String a_type, String a_body) throws java.io.IOException
	{
		byte[] body = a_body.getBytes(StandardCharsets.UTF_8);
		a_exchange.getResponseHeaders().set("Content-Type", a_type + "; charset=utf-8");
		a_exchange.sendResponseHeaders(a_status, body.length);
		try (OutputStream out = a_exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	public static void main(String[] a_args) throws Exception
	{
		IdpStandIn idp = new IdpStandIn(Integer.parseInt(a_args[0]), a_args[1]);
		idp.configureServer(new File(a_args.length > 2 ? a_args[2] : "src/main/webapp"));
		idp.start();
		System.out.println("Identity provider stand-in " + idp.m_entityId + ", fedlet configuration in " + WebtopUtils.getFedletConfigPath());
	}
}
