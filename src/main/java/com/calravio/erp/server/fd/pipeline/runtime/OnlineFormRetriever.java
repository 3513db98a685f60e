/*
 * Fetches a session's form definition and its form date from the backend through DLL calls on the
 * given connection. A session id is split by position: the first two characters are the package,
 * the next three the module and the rest the session; for example, "abcde1234" gives "ab", "cde"
 * and "1234". getFormDefinition chooses between a version-based lookup and a plain lookup that can
 * also request grid top lines. Each lookup builds input parameters, runs the call and returns its
 * XML node, and rethrows a failed call as an ExecutionException carrying the call's error text.
 * getFormDate uses a date already on the properties when one is present and otherwise asks
 * ERPFormObjectDate. Every method is static and no state is kept between calls.
 */
package com.calravio.erp.server.fd.pipeline.runtime;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.ERPFormObjectDate;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class OnlineFormRetriever {
    private static final String EMPTY_STRING = "";
    private static final String NUMBER_OF_TOPLINES_PARAM = "no.toplines";
    private static final String GET_SESSION_DEFINITION_WITH_GRIDTOPLINES_FUNCTION =
        "get.session.definition.with.gridtoplines";
    private static final String GET_SESSION_DEFINITION_FUNCTION =
        "get.session.definition";
    private static final String VRC_ON_RETURN = "vrc.on.rt";
    private static final String SESSION_CUSTOMER_PARAM = "sess.cust";
    private static final String SESSION_RELEASE_PARAM = "sess.rele";
    private static final String SESSION_VERSION_PARAM = "sess.vers";
    private static final String FORM_CUSTOMER_PARAM = "form.cust";
    private static final String FORM_RELEASE_PARAM = "form.rele";
    private static final String FORM_VERSION_PARAM = "form.vers";
    private static final String SESSION_PARAM = "cses";
    private static final String MODULE_PARAM = "cmod";
    private static final String PACKAGE_PARAM = "cpac";
    private static final String LANGUAGE_PARAM = "clan";
    private static final String GET_SESSION_DEFINITION_FOR_VRC =
        "get.session.definition.for.vrc";
    private static final String XFE_DLL = "ottdllxfe_gen";
    private static final Logger LOG =
        Logger.getLogger(OnlineFormRetriever.class);

    /**
     * The private constructor prevents instances; every member is static.
     */
    private OnlineFormRetriever() {
    }

    public static Node getFormDefinition(Connection a_connection,
                                         ERPSessionProperties a_sessionProperties) throws ExecutionException {
        Node xfeNode = null;
        // With usesVRC set, the form and session VRC strings select the exact definition;
        // otherwise the top-lines count decides which plain function is called.
        if (a_sessionProperties.usesVRC())
            xfeNode =
                    getFormDefinitionByPvrc(a_connection, a_sessionProperties.getSessionId(),
                                            a_sessionProperties.getLanguage(),
                                            a_sessionProperties.getFormVRC(),
                                            a_sessionProperties.getSessionVRC());
        else
            xfeNode =
                    getFormDefinitionByPacc(a_connection, a_sessionProperties.getSessionId(),
                                            a_sessionProperties.getLanguage(),
                                            a_sessionProperties.getToplines());
        return xfeNode;
    }

    private static Node getFormDefinitionByPacc(Connection a_connection, String sessionCode,
                                                String languageCode, int a_topLines) throws ExecutionException {
        // A session id shorter than five characters makes these substring calls throw
        // StringIndexOutOfBoundsException.
        String pack = getPackageCode(sessionCode);
        String mod = getModuleCode(sessionCode);
        String session = getSessionCode(sessionCode);
        return getXFEDumpByPacc(a_connection, languageCode, pack, mod, session, a_topLines);
    }

    private static Node getXFEDumpByPacc(Connection a_connection, String a_languageCode,
                                         String a_pack, String a_mod, String a_session,
                                         int a_topLines) throws ExecutionException {
        Parameter clan = new Parameter(LANGUAGE_PARAM, "in");
        Parameter cpac = new Parameter(PACKAGE_PARAM, "in");
        Parameter cmod = new Parameter(MODULE_PARAM, "in");
        Parameter cses = new Parameter(SESSION_PARAM, "in");
        // Always sent as 1 on this path; the version-based lookup does not send it.
        Parameter vrcOnRt = new Parameter(VRC_ON_RETURN, "in");
        clan.setValue(a_languageCode);
        cpac.setValue(a_pack);
        cmod.setValue(a_mod);
        cses.setValue(a_session);
        vrcOnRt.setValue(1);
        BaanDLLCall dllCall = null;
        String function = null;
        Parameter[] parameters = null;
        // -1 means no grid toplines were requested
        if (a_topLines == -1) {
            function = GET_SESSION_DEFINITION_FUNCTION;
            parameters = new Parameter[] { clan, cpac, cmod, cses, vrcOnRt };
        } else {
            function = GET_SESSION_DEFINITION_WITH_GRIDTOPLINES_FUNCTION;
            Parameter toplines = new Parameter(NUMBER_OF_TOPLINES_PARAM, "in");
            toplines.setValue(a_topLines);
            parameters = new Parameter[] { clan, cpac, cmod, cses, vrcOnRt, toplines };
        }
        // The call is only prepared here; nothing reaches the backend until execute runs below.
        dllCall =
                a_connection.createDLLCall(XFE_DLL, function, "node", parameters);
        try {
            dllCall.execute();
        } catch (BaanDLLCallException e) {
            // The message names the function and the DLL and adds the errors reported by the call,
            // so a failure can be traced to the exact backend function.
            throw ExecutionException.createXFEException("Baan DLL call \"" + function + "\" in \"" +
                                                        XFE_DLL + "\" failed: " +
                                                        dllCall.getErrorsAsString(), e, false);
        }
        return dllCall.getReturnXMLValue();
    }

    private static Node getFormDefinitionByPvrc(Connection a_connection, String sessionCode,
                                                String a_languageCode, String a_formVRC,
                                                String a_sessionVRC) throws ExecutionException {

        String pack = getPackageCode(sessionCode);
        String mod = getModuleCode(sessionCode);
        String session = getSessionCode(sessionCode);
        Parameter clan = new Parameter(LANGUAGE_PARAM, "in");
        Parameter cpac = new Parameter(PACKAGE_PARAM, "in");
        Parameter cmod = new Parameter(MODULE_PARAM, "in");
        Parameter cses = new Parameter(SESSION_PARAM, "in");
        Parameter formVers = new Parameter(FORM_VERSION_PARAM, "in");
        Parameter formRele = new Parameter(FORM_RELEASE_PARAM, "in");
        Parameter formCust = new Parameter(FORM_CUSTOMER_PARAM, "in");
        Parameter sessVers = new Parameter(SESSION_VERSION_PARAM, "in");
        Parameter sessRele = new Parameter(SESSION_RELEASE_PARAM, "in");
        Parameter sessCust = new Parameter(SESSION_CUSTOMER_PARAM, "in");
        clan.setValue(a_languageCode);
        cpac.setValue(pack);
        cmod.setValue(mod);
        cses.setValue(session);
        // Each VRC string is cut by position: characters 2 to 5 are the version, 6 to 7 the
        // release and 8 onward the customer, each trimmed; for example, "ab1234CDxyz" gives
        // "1234", "CD" and "xyz". The first two characters are never sent.
        formVers.setValue(getVRCVersion(a_formVRC));
        formRele.setValue(getVRCRelease(a_formVRC));
        formCust.setValue(getVRCCustomer(a_formVRC));
        sessVers.setValue(getVRCVersion(a_sessionVRC));
        sessRele.setValue(getVRCRelease(a_sessionVRC));
        sessCust.setValue(getVRCCustomer(a_sessionVRC));
        BaanDLLCall dllCall;
        dllCall =
                a_connection.createDLLCall(XFE_DLL, GET_SESSION_DEFINITION_FOR_VRC, "node",
                                           new Parameter[] { clan, cpac, cmod, cses, formVers,
                                                             formRele, formCust, sessVers, sessRele,
                                                             sessCust });
        try {
            dllCall.execute();
        } catch (BaanDLLCallException e) {
            throw ExecutionException.createXFEException("Baan DLL call \"" + GET_SESSION_DEFINITION_FOR_VRC +
                                                        "\" in \"" + XFE_DLL + "\" failed: " +
                                                        dllCall.getErrorsAsString(), e, false);
        }
        return dllCall.getReturnXMLValue();
    }


    public static Date getFormDate(Connection a_connection, ERPSessionProperties a_sessionProperties) 
        throws ExecutionException {
        // The stored date is in seconds, and any value below 0 means that none is known; for
        // example, 1000 becomes new Date(1000000) in milliseconds.
        long formDate = a_sessionProperties.getFormDate();
        if (formDate > -1)
            return new Date(formDate*1000);

        String sessionCode = a_sessionProperties.getSessionId();
        String languageCode = a_sessionProperties.getLanguage();
        // This repeats the split done by the helper methods below, with the same
        // two-plus-three-plus-rest layout.
        String  cpac = sessionCode.substring(0,2),
                cmod = sessionCode.substring(2,5),
                cses = sessionCode.substring(5);
        ERPFormObjectDate formObjectDate = new ERPFormObjectDate(a_connection);
        return formObjectDate.get(languageCode, cpac, cmod, cses, a_sessionProperties.usesVRC());
    }

    private static String getPackageCode(String sessionCode) {
        return sessionCode.substring(0, 2);
    }

    private static String getModuleCode(String sessionCode) {
        return sessionCode.substring(2, 5);
    }

    private static String getSessionCode(String sessionCode) {
        return sessionCode.substring(5);
    }

    /**
     * A string of six or more characters yields characters 2 to 5; a string of three to five
     * characters yields everything from index 2, for example "ab12" gives "12"; anything of two
     * characters or fewer yields the empty string. A null argument throws a NullPointerException.
     */
    private static String getVRCVersion(String a_vrc) {
        if (a_vrc.length() >= 6)
            return a_vrc.substring(2, 6).trim();
        if (a_vrc.length() > 2)
            return a_vrc.substring(2).trim();
        return EMPTY_STRING;
    }

    /**
     * Same scheme as the version: characters 6 to 7 when the string is long enough, otherwise
     * whatever follows index 6, for example "ab1234C" gives "C"; a string of six characters or
     * fewer yields the empty string.
     */
    private static String getVRCRelease(String a_vrc) {
        if (a_vrc.length() >= 8)
            return a_vrc.substring(6, 8).trim();
        if (a_vrc.length() > 6)
            return a_vrc.substring(6).trim();
        return EMPTY_STRING;
    }

    /**
     * Everything after index 8, trimmed; a string of eight characters or fewer has no customer
     * part.
     */
    private static String getVRCCustomer(String a_vrc) {
        if (a_vrc.length() > 8)
            return a_vrc.substring(8).trim();
        return EMPTY_STRING;
    }
}
