package com.calravio.erp.server;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Util class for getting all information needed for creating a configuration from a Baan source system.
 */
public class BaanDLLCallUtil
{
    public static final int ERROR_MESSAGE_LIMIT = 1100;
    public static final String ERROR_MESSAGE_LIMIT_MESSAGE_CODE = "erp.error.message.limit.exceeded";

    private BaanDLLCallUtil()
    {
    }

    private static final String PARAM_ERP_LANGUAGE_CODE = "i.clan";
    private static final String PARAM_ISO_LANGUAGE_CODE = "o.ilan";
    /**
     * Whether to include session count for each package/module.
     */
    private static final long INCLUDE_SESSIONCOUNT = 0L;
    /**
     * name of the xfe.dll
     */
    private static final String XFE_DLL_NAME = "ottdllxfe_gen";
    /**
     * Name of the Baan .com containing method for getting iso language code
     */
    private static final String RPT_DLL_NAME = "ottdllrpt.com";
    /**
     * Name of the Baan Steptalk library that contains method to return user name
     */
    private static final String STP_DLL_NAME = "ottstptcintdll";
    /**
     * Name of the package or module attribute containing the name thereof
     */
    private static final String ATTRIBUTE_NAME = "NAME";
    /**
     * Name of the dlcall 
     */
    private static final String FUNCTION_GET_AVAILABLE_PACKAGE_COMBINATIONS =
        "get.available.package.combinations";
    /**
     * Name of the dlcall 
     */
    private static final String FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB =
        "get.package.module.info.for.pkg.comb";
    /**
     * Name of the function in the package and/or module informatin call.
     */
    private static final String FUNCTION_PACKAGE_MODULE_INFO =
        "get.package.module.info.for.pkg.comb";
    /**
     * Name of the method in ttdllrpt.com returning the iso language code
     */
    private static final String FUNCTION_ISO_LANGUAGE_CODE =
            "ttdllrpt.com.get.iso.language.code";

    /**
     * Name of the method to retrieve languages supported by the Baan source system
     */
    private static final String FUNCTION_GET_AVAILABLE_LANGUAGES =
            "get.available.languages";

    /**
     * Method in the Steptalk library to return the user name in the current ERP session
     */
    private static final String FUNCTION_GET_USER = "tc.get.logname";

    /**
     * Name of the parameter indicating whther to include session count or not.
     */
    private static final String PARAM_SESSIONCOUNT = "include.sessioncount";
    /**
     * Name of the parameter indicating Baan package combination
     */
    private static final String PARAM_PACKCOMB = "pacc";

    /**
     * Returns the package and module information as an XML string,
     * or null if the ERP does not know the function.
     */
    public static String getPackageModuleAsXML(Connection a_connection, String a_packComb)  {
        try {
            return callPackageModuleAsXML(a_connection, a_packComb);
        } catch (BaanDLLCallException e) {
            // Only an unknown function yields null; every other DLL failure becomes a general
            // ExecutionException with the call's errors.
            if (e.getBaanDLLCall().functionIsUnknown()){
                return null;
            } else {
                throw ExecutionException.createGeneralException(
                    "Baan DLL call \"" +
                    e.getBaanDLLCall().getFunction() +
                    "\" in \"" +
                    e.getBaanDLLCall().getDLL() +
                    "\" failed: " +
                    e.getBaanDLLCall().getErrorsAsString(), null, e, false);
            }
        }
    }

    /**
     * Gets the package and module lists in xml format
     * @param a_packComb Name of the package combination used to filter the module/package selection
     */
    private static String callPackageModuleAsXML(Connection a_connection, String a_packComb)
    {
        Parameter sessCnt = new Parameter(PARAM_SESSIONCOUNT, "in");
        sessCnt.setType("i8");
        // The session count parameter is always sent as 0.
        sessCnt.setValue(INCLUDE_SESSIONCOUNT);

        Parameter packComb = new Parameter(PARAM_PACKCOMB, "in");
        packComb.setType("string");
        packComb.setValue(a_packComb);

        BaanDLLCall dllCall =
            a_connection.createDLLCall(
                XFE_DLL_NAME,
                FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB,
                "node",
                new Parameter[] { sessCnt, packComb });

        dllCall.execute();
        return dllCall.getReturnXMLValueAsString();
    }

    /**
     * Returns a list of all package_combinations available in the source ERP
     * @param a_connection: the Baan ERP connection
     * @return a list of all package combinations
     * @throws BaanDLLCallException in case of any ERP call failure
     */
    public static String[] getPackageCombinations(Connection a_connection) throws BaanDLLCallException {

        BaanDLLCall dllCall =
            a_connection.createDLLCall(
                XFE_DLL_NAME,
                FUNCTION_GET_AVAILABLE_PACKAGE_COMBINATIONS,
                "node",
                new Parameter[] { });
        dllCall.execute();
        Node node = dllCall.getReturnXMLValue();

        if (node != null){
            List result = new ArrayList();
            // Children that are not Elements, such as whitespace text nodes, are skipped.
            for(Node packComb = node.getFirstChild(); packComb != null;
                packComb = packComb.getNextSibling())
            {
                if (!(packComb instanceof Element)) {
                    continue;
                }
                String packCombName = ((Element) packComb).getAttribute(ATTRIBUTE_NAME);
                if(packCombName != null){
                    // getAttribute returns "" rather than null for a missing attribute, so such
                    // elements add empty names.
                    result.add(packCombName);
                }

            }
            return (String[]) result.toArray(new String[result.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * Calls the Baan DLL package and module call and returns the result.
     */
    public static Node callAvailablePackagesAndModules(Connection a_connection,
        String a_packComb) throws BaanDLLCallException
    {
        Parameter[] parameterArray = new Parameter[0];

        // Without a package combination the call is made with no parameters at all.
        if (a_packComb != null)
        {
            Parameter sesscnt = new Parameter(PARAM_SESSIONCOUNT, "in");
            sesscnt.setType("i8");
            sesscnt.setValue(INCLUDE_SESSIONCOUNT);

            Parameter pacc = new Parameter(PARAM_PACKCOMB, "in");
            // Unlike the other package calls, no "string" type is set on this parameter.
            pacc.setValue(a_packComb);

            parameterArray = new Parameter[]{sesscnt,pacc};
        }
        BaanDLLCall dllCall =
            a_connection.createDLLCall(
                XFE_DLL_NAME,
                FUNCTION_GET_PACKAGE_MODULE_INFO_FOR_PKG_COMB,
                "node", parameterArray);

        dllCall.execute();

        return dllCall.getReturnXMLValue();
    }

    /**
     * Executes the package module info call for the given package combination:
     * get.package.module.info.for.pkg.comb in ottdllxfe_gen.
     */
    public static Node callPackageModuleAsNode(Connection a_connection, String a_packComb) throws BaanDLLCallException {

        Parameter sessCnt = new Parameter(PARAM_SESSIONCOUNT, "in");
        sessCnt.setType("i8");
        sessCnt.setValue(INCLUDE_SESSIONCOUNT);

        Parameter packComb = new Parameter(PARAM_PACKCOMB, "in");
        packComb.setType("string");
        packComb.setValue(a_packComb);

        BaanDLLCall dllCall =
            a_connection.createDLLCall(
                XFE_DLL_NAME,
                FUNCTION_PACKAGE_MODULE_INFO,
                "node",
                new Parameter[] { sessCnt, packComb });

        dllCall.execute();
        return dllCall.getReturnXMLValue();
    }

    /**
     * Returns the result of a call to the DLL get.available languages
     * @param a_connection Connection to the Baan source system, where the call should be executed
     * @return the languages node
     */
    public static Node callLanguagesAsNode(Connection a_connection) throws BaanDLLCallException {
        BaanDLLCall languagesDLLCall =
                a_connection.createDLLCall(
                    XFE_DLL_NAME,
                    FUNCTION_GET_AVAILABLE_LANGUAGES,
                    "node",
                    new Parameter[] {});
        languagesDLLCall.execute();

        return languagesDLLCall.getReturnXMLValue();
    }

    /**
     * Calls the Baan method ttdllrpt.com.get.iso.language.code
     * for getting the ISO language code for the current ERP source.
     * Returns null if the call reports failure.
     */
    public static String callIsoLanguageCode(Connection a_connection) throws BaanDLLCallException {
        // An empty ERP language code is passed as the input.
        return callIsoLanguageCode(a_connection, "");
    }

    /**
     * Calls the Baan method ttdllrpt.com.get.iso.language.code
     * for getting the ISO language code for the current ERP source.
     * Returns null if the call reports failure.
    */
    public static String callIsoLanguageCode(Connection a_connection, String a_languageCode) throws BaanDLLCallException{
        Parameter erpLanguageCode = new Parameter(PARAM_ERP_LANGUAGE_CODE, "in");
        erpLanguageCode.setType("string");
        erpLanguageCode.setValue(a_languageCode);

        Parameter isoLanguageCode = new Parameter(PARAM_ISO_LANGUAGE_CODE, "out");
        isoLanguageCode.setType("string");
        // Room for a 10-character ISO code is reserved in the out parameter.
        isoLanguageCode.setStringLength(10);

        BaanDLLCall dllCall =
                a_connection.createDLLCall(
                        RPT_DLL_NAME,
                        FUNCTION_ISO_LANGUAGE_CODE,
                        "boolean",
                        new Parameter[] {erpLanguageCode, isoLanguageCode});

        dllCall.execute();

        if (dllCall.getReturnBooleanValue()){
            String locale = isoLanguageCode.getStringValue();
            // A value like "en-US" becomes "en_US".
            locale = locale.replace('-','_'); // locale is BCP47, but we use JAVA locale, which uses "_"
            return locale;
        }
        return null;
    }

    /**
     * Method to retrieve the user name currently logged into the source ERP.
     * @param a_connection: the baan connection object
     * @return the user name, null if the call fails
     */
    public static String getUser(Connection a_connection)
    {
        BaanDLLCall dllcall =
            a_connection.createDLLCall(
                STP_DLL_NAME, FUNCTION_GET_USER, "string", new Parameter[] {});

        String user = null;
        try
        {
            // A failed call is swallowed and null is returned, so callers must handle a missing
            // user name.
            dllcall.execute();
            user = dllcall.getReturnStringValue();
        }
        catch (BaanDLLCallException e)
        {
            // do nothing: if the user name retrieval fails, then proceed anyway ...
        }

        return user;
    }
}
