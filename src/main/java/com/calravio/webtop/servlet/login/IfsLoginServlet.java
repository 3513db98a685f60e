/*
 * Completes a SAML2 sign-on from a parsed response that earlier handling left in the HTTP session
 * under "SamlMap". It checks that response's name ID, claims and relay state, builds an
 * FaaSSOSession from them and registers it through SSOSessionAccess. It then writes the SSO applet
 * page, passing the query part of the relay state. If a required value is missing, the servlet
 * logs and returns without writing anything. The one exception is a missing relay state, which is
 * answered with a 400 error through SAMLUtils. The SaaS flag read once at init decides whether the
 * tenant claim is required.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.faa.FaaSSOSession;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.sun.identity.saml.common.SAMLUtils;
import com.sun.identity.saml2.assertion.NameID;
import com.sun.identity.saml2.protocol.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class IfsLoginServlet extends WebTopServlet {

    private static final Logger LOG = Logger.getLogger(IfsLoginServlet.class);

    private static final String INFOR_IDENTITY_CLAIM = "http://schemas.branerix.com/claims/Identity";
    private static final String INFOR_TENANT_CLAIM = "http://schemas.branerix.com/claims/Tenant";

    /**
     * Set once in init from WebtopProperties SaaS mode. When true, the tenant claim is mandatory
     * and its prefix becomes the tenant; when false, tenant stays "".
     */
    private boolean isInfor24Mode;

    @Override
    public void init(final ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        isInfor24Mode = WebtopProperties.getInstance().isSaasMode();
        LOG.info("Initialization completed");
    }

    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        handleGetAndPost(request, response);
    }

    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        handleGetAndPost(request, response);
    }

    private void handleGetAndPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final HttpSession session = request.getSession();
        // The session must already hold a "SamlMap" entry. Its keys Response, attributeMap,
        // RelayState, SessionIndex and NameID supply every value used below.
        final Map samlMap = (Map) session.getAttribute("SamlMap");
        final Response samlResponse = (Response) samlMap.get("Response");
        final Map claimsMap = (Map) samlMap.get("attributeMap");

        // the URL that started the log-on (IfsFilter sent it to the identity provider as RelayState)
        final String relayState = (String) samlMap.get("RelayState");
        final String sessionIndex = (String) samlMap.get("SessionIndex");
        final NameID nameId = (NameID) samlMap.get("NameID");
        if (nameId == null) {
            LOG.error("No NameID returned in SAML2 response");
            return;
        }
        final String nameIdValue = nameId.getValue();

        //get the tenant and identity claims from the SAML2 response
        if (claimsMap == null) {
            LOG.error("No Claim attributes in returnd SAML2 response");
            return;
        }
        String tenant = "";
        // Claim values arrive as sets. Only one value is used, namely the first one the set's
        // iterator yields.
        final HashSet tenantClaims = (HashSet) claimsMap.get(INFOR_TENANT_CLAIM);
        if (isInfor24Mode) {
            if (tenantClaims == null) {
                LOG.error("Missing required Claim attribute: '" + INFOR_TENANT_CLAIM + "' in SAML2 response");
                return;
            }
            // The tenant is the text before the first underscore, so "TENANTA_PRD" gives
            // "TENANTA". A value with no underscore is kept whole.
            tenant = ((String) tenantClaims.iterator().next()).split("_")[0];
        }

        final HashSet identityClaims = (HashSet) claimsMap.get(INFOR_IDENTITY_CLAIM);
        if (identityClaims == null) {
            LOG.error("Missing required Claim attribute: '" + INFOR_IDENTITY_CLAIM + "' in SAML2 response");
            return;
        }
        // As with the tenant, only the first element the iterator returns is taken as the
        // identity.
        final String identity = ((String) identityClaims.iterator().next());

        //break out if we don't have username and relay state
        if (identity == null || identity.length() == 0) {
            LOG.error("Passed SSO username in SAML2 response is empty");
            return;
        }
        if (relayState == null || relayState.length() == 0) {
            // SC_BAD_REQUEST is HTTP 400. This is the only check in the method that sends a
            // response before returning.
            SAMLUtils.sendError(request, response, response.SC_BAD_REQUEST, "Malformed SSOResponse", "Missing URL parameter: RelayState");
            return;
        }

        // a missing session index is only logged, the login goes on
        if (sessionIndex == null || sessionIndex.length() == 0) {
            LOG.error("Passed SSO SessionIndex in SAML2 response is empty");
        }


        final String idpEntityId = (String) session.getAttribute("idpEntityID");
        setConnectionId(this, request, true);
        try {
            // If the constructor throws ServletException, no SSO session is stored and no page is
            // written.
            final FaaSSOSession ssoSession = new FaaSSOSession(session, samlResponse, identity, relayState, idpEntityId, sessionIndex, nameIdValue, tenant);
            SSOSessionAccess.setSSOSession(ssoSession, session);
        } catch (ServletException e) {
            LOG.error("Error creating FaaSSOSession. Check the SAMLResponse in the libSAML2 files in the fedlet configuration folder");
            return;
        }
        // Splits on a literal "?" (escaped because split takes a regex). For "/webtop/start?env=a"
        // the parts are ["/webtop/start", "env=a"] and the query string is "env=a". With no "?",
        // or with more than one, the part count is not 2 and the whole relay state is passed on.
        final String[] parts = relayState.split("\\?");
        final String queryString = (parts.length == 2) ? parts[1] : relayState;
        AppletBuilderServlet.writeSSOApplet(request, response, queryString);
    }
}
