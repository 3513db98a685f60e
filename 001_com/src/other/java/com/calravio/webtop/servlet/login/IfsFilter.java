/*
 * Protects web requests with SAML 2.0 single sign-on through the fedlet library. On the first
 * request, lazyInit reads whether the deployment runs in SaaS mode. Outside that mode it rewrites
 * the fedlet's sp.xml so the assertion consumer Location points at consumeSAMLToken, keeping a
 * backup of the old file. initialize then loads the hosted SP meta alias and the trusted IdP
 * entity ID into fields shared by all later requests. Each HTTP request whose session holds no
 * "SamlMap" and that carries no SAMLResponse is answered with an AuthnRequest through
 * authenticate. In SaaS mode the tenant parameter first sets the customer, the environment, a
 * cookie and the meta alias. All other requests continue down the filter chain.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.sun.identity.saml.common.SAMLUtils;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.common.SAML2Utils;
import com.sun.identity.saml2.meta.SAML2MetaException;
import com.sun.identity.saml2.meta.SAML2MetaManager;
import com.sun.identity.saml2.profile.SPSSOFederate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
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

public class IfsFilter implements Filter {
    private String fedletHomeDir;
    /**
     * Set from the SaaS flag by lazyInit on the first request; true turns on per-tenant handling
     * in doFilter and skips both the sp.xml rewrite and the fixed "/sp" alias lookup.
     */
    private boolean isInfor24Mode = false;
    /**
     * Hosted SP meta alias used when a request supplies none; only initialize sets it, and only
     * outside SaaS mode, so in SaaS mode it stays null.
     */
    private String metaAlias = null;
    /**
     * Entity ID of the single trusted remote IdP, or null when none or several are trusted;
     * doFilter also copies it into each session that is not yet authenticated.
     */
    private String idpEntityID = null;
    /**
     * Makes lazyInit do its work once per filter instance.
     */
    private boolean m_initialized = false;
    private static final Logger LOG = Logger.getLogger(IfsFilter.class);

    public void destroy() {
    }

    /**
     * Empty; all setup waits for the first doFilter call, which runs lazyInit and initialize.
     */
    public void init(FilterConfig config) {
    }
    
    /**
     * Rewrites the fedlet's sp.xml when its assertion consumer Location still contains "fslogin",
     * after first copying the file to sp.xml.backup. Once rewritten, the Location no longer
     * contains "fslogin", so later runs return early and leave both files untouched. A missing
     * sp.xml is ignored.
     */
    private void changeSpFile() {
        File file = new File(WebtopUtils.getFedletConfigPath() + File.separator + "sp.xml");
        if (file.exists()) {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities while reading the config file
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(file.getPath()));
                XPath xPath = XPathFactory.newInstance().newXPath();
              
                // The XPath selects the Location attribute itself, so the nodes found are
                // attribute nodes whose value can be read and set directly.
                String postExpression = "/EntityDescriptor/SPSSODescriptor/" +
                    "AssertionConsumerService[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:" +
                    "HTTP-POST']/@Location";
                String artifactExpression = "/EntityDescriptor/SPSSODescriptor/AssertionConsumerService" +
                    "[@Binding='urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact']/@Location";
              
                NodeList postnode = (NodeList) xPath.evaluate(postExpression, doc, XPathConstants.NODESET);
                NodeList artnode = (NodeList) xPath.evaluate(artifactExpression, doc, XPathConstants.NODESET);
              
                // A binding that matches zero or several times counts as absent, so only an entry
                // that matches exactly once is read or changed.
                boolean onePost = postnode != null && postnode.getLength() == 1;
                boolean oneArt = artnode != null && artnode.getLength() == 1;
                // The check passes when either binding has exactly one node.
                if (onePost || oneArt) {
                    String location = (onePost ? postnode : artnode).item(0).getNodeValue();
                    
                    // The check looks at the POST Location, or the Artifact one when POST is
                    // missing; the same replacement is then written to each binding present.
                    if (!location.contains("fslogin")) {
                        return;
                    }
                    
                    LOG.info("Executing a backup of the sp.xml file...");
                    
                    // The backup is a byte copy of sp.xml taken before any change;
                    // FileOutputStream truncates, so any earlier sp.xml.backup is overwritten.
                    inChannel = new FileInputStream(file).getChannel();
                    outChannel = new FileOutputStream(new File(WebtopUtils.getFedletConfigPath() + File.separator +
                        "sp.xml.backup")).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                    
                    // Every "fslogin" in the string is replaced; for example, a Location ending in
                    // "/app/fslogin" becomes "/app/consumeSAMLToken".
                    String newLocation = location.replace("fslogin", "consumeSAMLToken");
                    if (onePost) {
                        postnode.item(0).setTextContent(newLocation);
                    }
                    if (oneArt) {
                        artnode.item(0).setTextContent(newLocation);
                    }
              
                    // A Transformer with default settings writes the whole modified DOM back over
                    // sp.xml.
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    DOMSource source = new DOMSource(doc);
                    StreamResult result = new StreamResult(new File(file.getPath()));
                    transformer.transform(source, result);
                }
            } catch (Exception e) {
                // Any parse, I/O or transform failure is only logged; the filter still goes on to
                // serve requests.
                LOG.info("The sp.xml file was not changed:");
                e.printStackTrace();
            } finally {
                // closeQuietly ignores null, so this also covers the early return taken before any
                // channel was opened.
                IOUtils.closeQuietly(inChannel);
                IOUtils.closeQuietly(outChannel);
            }
        }
    }

    /**
     * Synchronized so that concurrent first requests read the SaaS flag and rewrite sp.xml only
     * once; it must run before initialize, which reads isInfor24Mode.
     */
    private synchronized void lazyInit()
    {
        if (!m_initialized) {
            isInfor24Mode = WebtopProperties.getInstance().isSaasMode();
            if (!isInfor24Mode) changeSpFile();
        }
        m_initialized = true;
    }
    
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        lazyInit();
        
        // Non-HTTP requests skip authentication and go straight down the chain.
        if (request instanceof HttpServletRequest) {
            // initialize runs again on every later request while both fields remain null, for
            // example in SaaS mode when the metadata yields no single trusted IdP.
            if (metaAlias == null && idpEntityID == null) {
                // at the first time the method is called, call initialize() for
                // fedlet preparation
                initialize();
                
            }
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            HttpServletResponse httpResponse = (HttpServletResponse) response;
            String samlResponse = request.getParameter("SAMLResponse");
            // getSession() creates a session when none exists, so the attributes set below always
            // have a session to live in.
            HttpSession session = httpRequest.getSession();
            // Authentication starts only when the session has no SAML result and the request is
            // not itself carrying a SAMLResponse; otherwise the request passes through.
            if (session.getAttribute("SamlMap") == null
                    && (samlResponse == null || samlResponse.isEmpty())) {
                session.setAttribute("idpEntityID", idpEntityID);
                String requestMetaAlias = null;

                if (isInfor24Mode) {
                    String tenant = request.getParameter("tenant");
                    if (tenant != null) {
                        // For example, tenant "c1_test" sets cust "c1" and env "test"; "c1" sets
                        // only cust and leaves any env from an earlier request in the session;
                        // "a_b_c" splits into three parts and sets nothing.
                        if (tenant.contains("_")) {
                            String[] split = tenant.split("_");
                            if (split.length == 2) {
                                session.setAttribute("cust", split[0]);
                                session.setAttribute("env", split[1]);
                            } else {
                                LOG.info("The 'tenant' query parameter in the url is not correct.\nEither the customer id or the environment is null.");
                            }
                        } else {
                            session.setAttribute("cust", tenant);
                        }
                    }

                    // Reads cust from the session, so it must come after the tenant handling
                    // above; with no cust it writes no cookie.
                    this.setIFSCustomerCookie(httpRequest, httpResponse);

                    // env can be null when no tenant has ever supplied one; loadMetaAlias then
                    // matches nothing and falls back to the first hosted SP.
                    String env = (String) session.getAttribute("env");

                    try {
                        // In SaaS mode the alias is this request's own, so each request uses
                        // its own tenant environment.
                        requestMetaAlias = loadMetaAlias(env);
                    } catch (SAML2MetaException e) {
                        // Falls back to the alias name "dev" when the metadata cannot be read.
                        requestMetaAlias = "dev";
                        e.printStackTrace();
                    }
                }
                authenticate(httpRequest, httpResponse, requestMetaAlias);
                // The response now carries the AuthnRequest or an error, so the chain is not
                // called for this request.
                return;

            }
        }

        // pass the request along the filter chain
        chain.doFilter(request, response);
    }

    /**
     * Builds the fedlet parameter map from the request and starts SP-initiated single sign-on. The
     * name ID format is always forced to transient, and HTTP-POST is the binding only when the
     * request gave none. Any failure is answered with HTTP 400 plus the exception message.
     */
    private void authenticate(HttpServletRequest request,
            HttpServletResponse response, String requestMetaAlias) {
        Map paramsMap = null;
        try {
            paramsMap = SAML2Utils.getParamsMap(request);
            List<String> nameIDFormatList = new ArrayList<String>();
            nameIDFormatList
                    .add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
            paramsMap.put("NameIDFormat", nameIDFormatList);
            if (paramsMap.get("binding") == null) {
                List<String> bindingList = new ArrayList<String>();
                bindingList
                        .add("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
                paramsMap.put("binding", bindingList);
            }
            // save requested URL in RelayState
            List<String> relayStateList = new ArrayList<String>();
            // RelayState keeps the page first asked for, so the user can be returned to it: URI
            // "/webtop/main" with query "a=1" becomes "/webtop/main?a=1".
            String reqUrl = request.getRequestURI().toString();
            String queryString = request.getQueryString();
            if (queryString != null)
                reqUrl += "?" + queryString;
            relayStateList.add(reqUrl.toString());
            paramsMap.put("RelayState", relayStateList);
            // A per-request alias, set only in SaaS mode, takes precedence over the alias loaded
            // by initialize.
            SPSSOFederate.initiateAuthnRequest(request, response,
                    requestMetaAlias != null ? requestMetaAlias : metaAlias,
                    idpEntityID, paramsMap);
        } catch (SAML2Exception se) {
            SAML2Utils.debug.error("Error sending AuthnhttpRequest ", se);
            SAMLUtils.sendError(request, response,
                    response.SC_BAD_REQUEST, "httpRequestProcessingError",
                    SAML2Utils.bundle.getString("httpRequestProcessingError")
                            + " " + se.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            SAML2Utils.debug
                    .error("Error processing httpRequest ", e);
            SAMLUtils.sendError(request, response,
                    response.SC_BAD_REQUEST, "httpRequestProcessingError",
                    SAML2Utils.bundle.getString("httpRequestProcessingError")
                            + " " + e.getMessage());
        }

    }
    
    /**
     * Puts the session's customer id into a FAACustomerID cookie with path "/" on the parent
     * domain, so other hosts under that domain receive it; a max age of -1 makes it last only for
     * the browser session.
     */
    private void setIFSCustomerCookie(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        String sFaaTenantID = (String) (String) request.getSession().getAttribute("cust");
        if (sFaaTenantID == null) {
            System.err.println("Customer ID cannot be null");
            return;
        }
      
        String serverName = request.getServerName();
        String domainName = extractDomainName(serverName);

        Cookie customerIDCookie = new Cookie("FAACustomerID", sFaaTenantID);
        customerIDCookie.setDomain(domainName);
        customerIDCookie.setPath("/");
        customerIDCookie.setMaxAge(-1);
        response.addCookie(customerIDCookie);
    }

    private String extractDomainName(String serverName) {
        String domainName = null;
        // The lazy prefix combined with a full match leaves the last two labels in group 1:
        // "app.eu.example.com" gives "example.com".
        Pattern domainPattern = Pattern.compile(".*?([^.]+\\.[^.]+)");
        Matcher matcher = domainPattern.matcher(serverName);

        if (matcher.matches()) {
            domainName = matcher.group(1);
        } else {
            // A host name with no dot, such as "localhost", does not match and is used unchanged.
            domainName = serverName;
        }
        return domainName;
    }

    /**
     * This method need to be called before any further execution. It initialize
     * the configuration of fedlet.
     * */
    public void initialize() throws ServletException {
        fedletHomeDir = WebtopUtils.getFedletConfigPath();
        // Tells the fedlet library where its configuration lives; it must be set before the
        // loaders below create a SAML2MetaManager.
        System.setProperty("com.sun.identity.fedlet.home", fedletHomeDir);
        
        // Outside SaaS mode the fixed alias "/sp" is preferred; in SaaS mode the alias is resolved
        // per request in doFilter instead.
        if (!isInfor24Mode) {
        try {
                metaAlias = loadMetaAlias("/sp");
            } catch (SAML2MetaException e) {
                SAML2Utils.debug.error(
                        "SAML2MetaException when loading fedlet config ", e);
                e.printStackTrace();
            } catch (SAML2Exception e) {
                SAML2Utils.debug.error("SAML2Exception when loading fedlet config ",
                        e);
                e.printStackTrace();
            }

            // Missing configuration is only logged; initialize does not throw, so requests still
            // proceed with null values.
            if (metaAlias == null || metaAlias.length() == 0) {
                String metaAliasError = "Cannot find meta alias in fedlet config";
                SAML2Utils.debug.error(metaAliasError);
                System.out.println(metaAliasError);
            }
        }

        try {
            idpEntityID = loadIDP();
         } catch (SAML2MetaException e) {
            SAML2Utils.debug.error("SAML2MetaException when loading fedlet config ", e);
            e.printStackTrace();
        } catch (SAML2Exception e) {
            SAML2Utils.debug.error("SAML2Exception when loading fedlet config ", e);
            e.printStackTrace();
        }

        if (idpEntityID == null || idpEntityID.length() == 0) {
            String idpError = "Cannot find IDP Entity ID in fedlet config";
            SAML2Utils.debug.error(idpError);
            System.out.println(idpError);
        }
    }

    /**
     * Returns the hosted SP alias in realm "/" that equals the argument ignoring case, else the
     * first hosted alias, else null when none is hosted. For example, hosted aliases ["/sp1",
     * "/SP"] with argument "/sp" return "/SP".
     */
    private String loadMetaAlias(String metaAlias) throws SAML2MetaException {
        String foundMetaAlias = null;
        String realm = "/";
        SAML2MetaManager manager = new SAML2MetaManager();

        List srvProviders = manager.getAllHostedServiceProviderMetaAliases(realm);
        for (Iterator iter = srvProviders.iterator(); iter.hasNext();) {
            String hostedSp = (String) iter.next();
            if (hostedSp.equalsIgnoreCase(metaAlias)) {
                foundMetaAlias = hostedSp;
                break;
            }
        }
        if (foundMetaAlias == null) {
            if ((srvProviders != null) && !srvProviders.isEmpty()) {
                foundMetaAlias = (String) srvProviders.get(0);
            }
        }
        return foundMetaAlias;
    }

    /**
     * load remote IDP
     * 
     * @throws SAML2Exception
     */
    private String loadIDP() throws SAML2Exception {
        String realm = "/";
        String foundIdp = null;
        String spProvider = null;
        String trustedIdp = null;
        SAML2MetaManager manager = new SAML2MetaManager();

        // Find the first Hosted SP
        List spProviders = manager.getAllHostedServiceProviderEntities(realm);
        // Only the first hosted SP entity is used to decide trust; with none, spProvider stays
        // null.
        if ((spProviders != null) && (spProviders.size() > 0))
            spProvider = (String) spProviders.get(0);

        // Find all the Trusted Remote IDP under the above Hosted SP
        List idpMetaAliases = manager.getAllRemoteIdentityProviderEntities(realm);
        // Collects every remote IdP entity that the chosen SP trusts, in the order the metadata
        // lists them.
        List trustedIdps = new ArrayList();
        if ((idpMetaAliases != null) && idpMetaAliases.size() > 0) {
            int len = idpMetaAliases.size();
            String metaAlias = null;
            for (int i = 0; i < len; i++) {
                metaAlias = (String) idpMetaAliases.get(i);
                // check is trusted in the above SP
                if (manager.isTrustedProvider(realm, spProvider, metaAlias)) {
                    trustedIdps.add(metaAlias);
                }
            }
        }

        // If only one Trusted Remote IDP, return it back
        if ((trustedIdp == null) && (trustedIdps.size() > 1))
            trustedIdp = null;
        else if ((trustedIdp == null) && !trustedIdps.isEmpty())
            trustedIdp = (String) trustedIdps.get(0);
        // trustedIdp is still null when the branches above run, so they yield an IdP only when
        // exactly one is trusted; zero or several trusted IdPs give null.
        foundIdp = trustedIdp;
        return foundIdp;
    }
}
