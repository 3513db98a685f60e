/*
 * Maps a logical ID to an environment name that must appear in the environment list kept under the
 * BaanLogin SSL key, lists that same set, and copies the signed-in user name into a
 * backend-specific session attribute.
 */
package com.branerix.webui.server.sso;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * Utility methods for Single Sign-On (SSO)
 */
public class SsoUtil {
    /**
     * Property key naming the set of environments that both the check and the listing read, so
     * they always agree.
     */
    private static final String JCA_BAANLOGIN_SSL = "jca.baanlogin.ssl";

    public static String handleLogicalId(String logicalId) throws ServletException {
        String environmentName = "";
        // An id that notEmpty rejects skips the lookup and yields the empty name.
        if (StringUtil.notEmpty(logicalId)) {
            WebtopProperties properties = WebtopProperties.getInstance();
            environmentName = properties.getLogicalIdMapping(logicalId);
            // An id with no mapping fails here, before the SSL check.
            if (StringUtil.isEmpty(environmentName)) {
                throw new ServletException("Logical ID not recognized: " + logicalId);
            } else if (!properties.getBaanEnvironments(JCA_BAANLOGIN_SSL).contains(environmentName)) {
                // A mapped environment that is missing from the SSL set is also rejected.
                throw new ServletException("Environment '" + environmentName + "' for Logical ID '" + logicalId
                        + "' does not exist or is not configured for the BaanLogin SSL protocol");
            }
        }
        return environmentName;
    }

    public static Iterator<String> getEnvironments() {
       return WebtopProperties.getInstance().getBaanEnvironments(JCA_BAANLOGIN_SSL).iterator();
    }

    public static void handleBackend(AbstractBackend backend, HttpSession session) {
        String username = (String) WebTopServlet.getAttribute(session, "webtop.user");

        // The key is the backend identifier plus ".username", so identifier "erp" stores under
        // "erp.username".
        WebTopServlet.setAttribute(session, backend.getIdentifier() + ".username", username);
    }
}
