/*
 * Guards web requests with SAML 2 single sign-on through the fedlet library: each HTTP request
 * either logs off, has its SAMLResponse processed into the session attribute SamlMap, is
 * redirected to the identity provider with an authentication request, or passes down the chain. On
 * first use, lazyInit reads the SaaS mode flag and, outside that mode, rewrites the consumer
 * location in sp.xml. initialize then resolves the SP meta alias and the trusted IDP into fields
 * shared by all requests. In SaaS mode the tenant parameter picks the customer and environment,
 * and so the meta alias, per request.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.sun.identity.saml.common.SAMLUtils;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.common.SAML2Utils;
import com.sun.identity.saml2.meta.SAML2MetaException;
import com.sun.identity.saml2.meta.SAML2MetaManager;
import com.sun.identity.saml2.profile.SPACSUtils;
import com.sun.identity.saml2.profile.SPSSOFederate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *	WebTop implementation of Filter for Federation Services
 *
 */
public class IfsFilter implements Filter
{
	/**
	 * Fedlet config directory, set by initialize and also published as the
	 * com.sun.identity.fedlet.home system property.
	 */
	private String		fedletHomeDir;

	// indicates whether running in Infor OS aka SaaS mode
	private boolean		isInfor24Mode	= false;

	// SP meta alias used for the authentication request
	private String		metaAlias				= null;

	// Infor IDP
	private String		idpEntityID				= null;

	// set once lazyInit has run
	private boolean		m_initialized	= false;

	private static final Logger LOG = Logger.getLogger(IfsFilter.class);

	/**
	 * ctor
	 */
	public IfsFilter()
	{
	}

	@Override
	public void destroy()
	{
	}

	@Override
	public void init(FilterConfig filterConfig)
	{
	}

	/**
	 * Copies sp.xml to sp.xml.backup, then rewrites an assertion consumer Location containing
	 * fslogin to use consumeSAMLToken, e.g. .../fslogin becomes .../consumeSAMLToken. Nothing
	 * changes unless the file exists and the location contains fslogin. Failures are logged and
	 * not rethrown.
	 */
	private void changeSpFile()
	{
		File spFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "sp.xml");

		if (spFile.exists())
		{
		    FileChannel source = null;
		    FileChannel destination = null;

		    try 
		    {
		        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		        Document doc = docBuilder.parse(new InputSource(spFile.getPath()));

				NodeList nodesHttp, nodesArtifact;

		        XPathFactory xpathFactory = XPathFactory.newInstance();
		        XPath xpath = xpathFactory.newXPath();
		        nodesHttp = (NodeList) xpath.evaluate("/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST']/@Location", doc, XPathConstants.NODESET);
		        nodesArtifact = (NodeList) xpath.evaluate("/EntityDescriptor/SPSSODescriptor/AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact']/@Location", doc, XPathConstants.NODESET);

		        // A binding counts only when it has exactly one location; zero or several leave it
		        // untouched.
		        boolean oneHttp = nodesHttp != null && nodesHttp.getLength() == 1;
		        boolean oneArtifact = nodesArtifact != null && nodesArtifact.getLength() == 1;
		        if (oneHttp || oneArtifact)
		        {
			        // The HTTP-POST location wins when both bindings qualify, and that one
			        // rewritten value is then written to both.
			        String location = (oneHttp ? nodesHttp : nodesArtifact).item(0).getNodeValue();
			        if (location.contains("fslogin"))
			        {
			        	LOG.info("Executing a backup of the sp.xml file...");
				        // backup
				        source = new FileInputStream(spFile).getChannel();
				        destination = new FileOutputStream(new File(WebtopUtils.getFedletConfigPath() + File.separator + "sp.xml.backup")).getChannel();
				        destination.transferFrom(source, 0, source.size());
			        	
				        // change the file
				        location = location.replace("fslogin", "consumeSAMLToken");
				        if (oneHttp)
				        	nodesHttp.item(0).setTextContent(location);
				        if (oneArtifact)
				        	nodesArtifact.item(0).setTextContent(location);
				        Transformer xformer = TransformerFactory.newInstance().newTransformer();
						// Serializes the modified DOM back over sp.xml itself.
						xformer.transform(new DOMSource(doc), new StreamResult(new File(spFile.getPath())));
			        }
		        }
		    } 
		    catch (Exception ex) 
		    {
		    	LOG.info("The sp.xml file was not changed:");
	        	ex.printStackTrace();
		    } 
		    finally 
		    {
		    	IOUtils.closeQuietly(source);
		    	IOUtils.closeQuietly(destination);
		    }
		}
	}
	
	/**
	 * Synchronized so concurrent first requests do not both read the mode and rewrite sp.xml. Once
	 * the flag is set, later calls return without work.
	 */
	private synchronized void lazyInit()
	{
		if (!m_initialized)
		{
			// doFilter calls lazyInit before initialize, so this flag is already set when
			// initialize and the tenant handling read it.
			isInfor24Mode = WebtopProperties.getInstance().isSaasMode();
			
			if (!isInfor24Mode)
				changeSpFile();
		}
		
		m_initialized = true;
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException
	{
		lazyInit();
		
		if (request instanceof HttpServletRequest)
		{
			// Both fields are filled by initialize; if both lookups came back null, initialize
			// runs again on the next request.
			if (metaAlias == null && idpEntityID == null)
				initialize();

			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;

			String samlresp = request.getParameter("SAMLResponse");
			HttpSession session = httpRequest.getSession();
			Map samlTokenMap = (Map) session.getAttribute("SamlMap");

			// Log-off: the session ends, its SAML result with it, and the browser gets the signed-out page.
			if (request.getParameter("doLogoff") != null)
			{
				// Uses the SSO session's log-off URI when one exists, otherwise the context's
				// signedout.jsp. The URI is computed before invalidate, which discards the session
				// it reads from.
				String logoffUri = SSOSessionAccess.hasSSOSession(session) ? SSOSessionAccess.getSSOSession(session).getLogoffURI(httpRequest)
						: httpRequest.getContextPath() + "/signedout.jsp";
				session.invalidate();
				httpResponse.sendRedirect(logoffUri);
				return;
			}

			// The identity provider's answer is checked by the fedlet; its result is what IfsLoginServlet reads.
			if (samlTokenMap == null && samlresp != null && !samlresp.isEmpty())
			{
				try
				{
					// The PrintWriter wraps a throwaway StringWriter, so anything the fedlet
					// writes there never reaches the client. On success samlTokenMap still holds
					// null here, but samlresp is non-empty, so the next branch is skipped and the
					// request continues down the chain.
					session.setAttribute("SamlMap", SPACSUtils.processResponseForFedlet(httpRequest, httpResponse, new PrintWriter(new StringWriter())));
				}
				catch (Exception e)
				{
					LOG.error("SAML response refused", e);
					httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "SAML response refused: " + e.getMessage());
					return;
				}
			}

			// An authentication request is sent only when the session holds no SamlMap and the
			// request carries no SAMLResponse. In every other case the request passes down the
			// chain.
			if (samlTokenMap == null && ((samlresp == null) || (samlresp.isEmpty())))
			{
				// Starts from the shared alias; in SaaS mode it is replaced per request below.
				String requestMetaAlias = metaAlias;

				// Set the idp
				session.setAttribute("idpEntityID", idpEntityID);

				if (isInfor24Mode)
				{
					// Expected form is customer_environment: abc_test sets cust abc and env test.
					// a_b_c splits into three parts and sets neither. A value without an
					// underscore sets only cust.
					String tenant = request.getParameter("tenant");

					if (tenant != null)
					{
						if (tenant.contains("_"))
						{
							String values[] = tenant.split("_");

							if (values.length == 2)
							{
								session.setAttribute("cust", values[0]);
								session.setAttribute("env", values[1]);
							}
							else
							{
								LOG.info("The 'tenant' query parameter in the url is not correct.\nEither the customer id or the environment is null.");
							}
						}
						else
						{
							// CR and LF are stripped because this value later becomes the
							// FAACustomerID cookie value.
							session.setAttribute("cust", StringUtils.removeCRLF(tenant));
						}
					}

					// Reads cust from the session, so a customer stored by an earlier request is
					// reused when this one has no tenant.
					setIFSCustomerCookie(httpRequest, httpResponse);
					
					// env is null when no tenant with an underscore was seen; loadMetaAlias then
					// matches nothing and falls back to the first alias.
					String environment = (String) session.getAttribute("env");
					try
					{
						requestMetaAlias = loadMetaAlias(environment);
					}
					catch (SAML2MetaException e)
					{
						// default
						requestMetaAlias = "dev";
						e.printStackTrace();
					}
				}

				// The chain is not called: the response now carries the authentication request to
				// the IDP.
				authenticate(httpRequest, httpResponse, requestMetaAlias);
				return;
			}
		}

		chain.doFilter(request, response);
	} 

	/**
	 * Convenience overload that sends the request with the shared meta alias field.
	 */
	private void authenticate(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		authenticate(httpRequest, httpResponse, metaAlias);
	}

	/**
	 * Builds the fedlet parameter map from the request, forces the transient NameID format and
	 * defaults the binding to HTTP-POST. The original URI plus query string becomes the
	 * RelayState, e.g. /webtop/app?x=1. initiateAuthnRequest then writes the request for the IDP
	 * into the response. Any failure answers 400 with the requestProcessingError text and the
	 * exception message. The metaAlias parameter hides the field of the same name.
	 */
	private void authenticate(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String metaAlias)
	{
        try 
        {
        	Map paramsMap = null;
        	
            paramsMap = SAML2Utils.getParamsMap(httpRequest);
            List list = null;
            list = new ArrayList();
            list.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
            paramsMap.put("NameIDFormat", list);

            // if binding is not present set to the default
            if (paramsMap.get("binding") == null) 
            {
            	list = new ArrayList();
            	list.add("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            	paramsMap.put("binding", list);
            }

            List urlList = new ArrayList();
            StringBuffer stringUrl = new StringBuffer(
					httpRequest.getRequestURI().toString());
            String query = httpRequest.getQueryString();
			if (query != null) 
			{
				stringUrl.append("?").append(query);
			}
            urlList.add(stringUrl.toString());
            paramsMap.put("RelayState", urlList);
            
            SPSSOFederate.initiateAuthnRequest(httpRequest, httpResponse,
                    metaAlias, idpEntityID, paramsMap, null);
        } 
        catch (SAML2Exception sse) 
        {
            SAML2Utils.debug.error("Error sending AuthnhttpRequest ", sse);
            SAMLUtils.sendError(httpRequest, httpResponse,
                    HttpServletResponse.SC_BAD_REQUEST, "requestProcessingError",
                    SAML2Utils.bundle.getString("requestProcessingError") + " "
                            + sse.getMessage());
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            SAML2Utils.debug.error("Error processing httpRequest ", e);
            SAMLUtils.sendError(httpRequest, httpResponse,
                    HttpServletResponse.SC_BAD_REQUEST, "requestProcessingError",
                    SAML2Utils.bundle.getString("requestProcessingError") + " "
                            + e.getMessage());
        }
	}
	
	/**
	 * Adds a browser-session cookie (max age -1) on path / for the parent domain of the server
	 * name, so other hosts under that domain receive it too. Without a cust session attribute it
	 * only prints an error and sets nothing.
	 */
	private void setIFSCustomerCookie(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException
	{
		String customerID = (String) httpRequest.getSession().getAttribute("cust");
		if (customerID == null) {
			System.err.println("Customer ID cannot be null");
			return; // throwing an Exception may be a better approach
		}
		String host = httpRequest.getServerName();
		String domain = extractDomainName(host);
		
		Cookie ck = new Cookie("FAACustomerID", customerID);
		ck.setDomain(domain);
		ck.setPath("/");
		ck.setMaxAge(-1);
		httpResponse.addCookie(ck);
	}

	private String extractDomainName(String host) {
		String domain = null;
		// The lazy prefix leaves the last two dot-separated labels to the group: a.b.example.com
		// gives example.com. A host without a dot, such as localhost, does not match and is
		// returned unchanged.
		Pattern p = Pattern.compile(".*?([^.]+\\.[^.]+)");
		Matcher m = p.matcher(host);
		if (m.matches()) {
			domain = m.group(1);
		}
		else {
			domain = host;
		}

		return domain;
	}
	
	/**
	 * Sets the fedlet home before the metadata lookups below, which read the fedlet configuration.
	 * A missing alias or IDP is only logged, and the filter keeps running with null values.
	 */
	public void initialize() throws ServletException
	{
		fedletHomeDir = WebtopUtils.getFedletConfigPath();
		System.setProperty("com.sun.identity.fedlet.home", fedletHomeDir);

		if (!isInfor24Mode)
		{
			try
			{
				// default
				metaAlias = loadMetaAlias("/sp");
			}
			catch (SAML2MetaException e)
			{
				SAML2Utils.debug.error("SAML2MetaException when loading fedlet config ", e);
				e.printStackTrace();
			}

			if (metaAlias == null || metaAlias.length() == 0)
			{
				String errMessage = "Cannot find meta alias in fedlet config";
				SAML2Utils.debug.error(errMessage);
				System.out.println(errMessage);
			}
		}
		
		try
		{
			idpEntityID = loadIDP();
		}
		catch (SAML2MetaException e)
		{
			SAML2Utils.debug.error("SAML2MetaException when loading fedlet config ", e);
			e.printStackTrace();
		}
		catch (SAML2Exception e)
		{
			SAML2Utils.debug.error("SAML2Exception when loading fedlet config ", e);
			e.printStackTrace();
		}

		if (idpEntityID == null || idpEntityID.length() == 0)
		{
			String errMessage = "Cannot find IDP Entity ID in fedlet config";
			SAML2Utils.debug.error(errMessage);
			System.out.println(errMessage);
		}
	}

	/**
	 * Lists the hosted SP aliases in realm / and returns the one equal to environmentType ignoring
	 * case. Otherwise it returns the first listed, or null when there are none. Example: with
	 * [/sp, /prod], /PROD returns /prod, while null or /qa returns /sp.
	 */
	private String loadMetaAlias(String environmentType) throws SAML2MetaException
	{
		String metaAlias = null;

		SAML2MetaManager manager = new SAML2MetaManager();
		List<String> spMetaAliases = manager.getAllHostedServiceProviderMetaAliases("/");

		// Pick the metadata alias that matches the environment type
		for (String alias : spMetaAliases)
		{
			if (alias.equalsIgnoreCase(environmentType))
			{
				metaAlias = alias;
				break;
			}
		}

		if (metaAlias == null && spMetaAliases != null && !spMetaAliases.isEmpty())
			metaAlias = spMetaAliases.get(0); // default

		return metaAlias;
	}

	/**
	 * Takes the first hosted SP entity in realm / and collects each remote IDP that the metadata
	 * marks as trusted by that SP. It returns that IDP only when exactly one is trusted; zero or
	 * several give null, which initialize then logs.
	 */
	private String loadIDP() throws SAML2Exception
	{
		String idpEntityID = null;
		String spEntityID = null;

		SAML2MetaManager manager = new SAML2MetaManager();
		List spEntities = manager.getAllHostedServiceProviderEntities("/");

		if (spEntities != null && !spEntities.isEmpty())
			spEntityID = (String) spEntities.get(0);

		List<String> idpEntities = manager.getAllRemoteIdentityProviderEntities("/");
		List trustedIDPs = new ArrayList();

		if (idpEntities != null && !idpEntities.isEmpty())
		{
			int numOfIDP = idpEntities.size();

			for (int j = 0; j < numOfIDP; j++)
			{
				String idpID = idpEntities.get(j);
				if (manager.isTrustedProvider("/", spEntityID, idpID))
				{
					trustedIDPs.add(idpID);
				}
			}
		}

		// Use the trusted IDP only when exactly one is configured
		if (trustedIDPs.size() <= 1 && !trustedIDPs.isEmpty())
			idpEntityID = (String) trustedIDPs.get(0);

		return idpEntityID;
	}
}
