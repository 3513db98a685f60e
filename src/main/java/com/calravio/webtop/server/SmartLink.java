package com.calravio.webtop.server;

import com.calravio.webtop.util.StringUtil;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the complex parameter string sent to a SmartLink service. <br>
 * <br>
 * "params" is passed in from the front end.<br>
 * params = from_session + ',' + from_field + ',' + ref_fields + ',' + to_oversession + ',' +to_detailsession + ',' + key_fields;<br>
 *
 */
public class SmartLink
{
    // Define constants for how to access the fields
    private static final int FROMSESSION_INDEX = 0;
    /**
     * Positions of the comma-separated fields in "params". They must match the order built by the
     * front end.
     */
    private static final int FROMFIELD_INDEX = 1;
    private static final int REFFIELDS_INDEX = 2;
    private static final int TOOVERVIEWSESSION_INDEX = 3;
    private static final int TODETAILSESSION_INDEX = 4;
    private static final int KEYFIELDS_INDEX = 5;

    /** from session string */
    public final String fromSession;
    /** from field string */
    public final String fromField;
    /** list of reference fields for which the values exist in the source form */
    public final Vector<String> refFields;
    /** to oversession */
    public final String toOverviewSession;
    /** to detsession */
    public final String toDetailsSession;
    /** list of key fields that exist in the target overview session form */
    public final Vector<String> keyFields;

    /** environment name */
    public String baanEnv;
    /** Name of from Session */
    public String selFromSession = "";
    /** Name of from Field */
    public String selFromField = "";
    /** environment index */
    public String baanEnvIndex;

    /**
     * Constructor
     * @param a_request current servlet request holding the "params" parameter
     */
    public SmartLink(HttpServletRequest a_request)
    {
        // The parameter list that we receive from webtop: request.getParameter("params")
        String paramsString = a_request.getParameter("params");
        // Without "params", every string field is empty and both field lists are null.
        if (paramsString != null)
        {
            // a negative limit keeps trailing empty fields
            String[] params = paramsString.split(",", -6);

            fromSession = params[FROMSESSION_INDEX].trim();
            fromField = params[FROMFIELD_INDEX].trim();
            // This is a raw string and needs to be split to fill the vector.
            refFields = StringUtil.split(params[REFFIELDS_INDEX].trim(), ' ');
            toOverviewSession = params[TOOVERVIEWSESSION_INDEX].trim();
            String detailSession = params[TODETAILSESSION_INDEX].trim();
            // An empty detail session is derived from the overview session.
            if (StringUtil.notEmpty(detailSession))
            {
                toDetailsSession = detailSession;
            }
            else
            {
                toDetailsSession = SmartLink.getDefaultDetail(toOverviewSession);
            }
            // This is a raw string and needs to be split to fill the vector.
            keyFields = StringUtil.split(params[KEYFIELDS_INDEX].trim(), ' ');
        }
        else
        {
            fromSession = "";
            fromField = "";
            refFields = null;
            toOverviewSession = "";
            toDetailsSession = "";
            keyFields = null;
        }
    }

    /**
     * @param a_sessionCode : the overview session code. It will transform x5xxxx into x1xxxx.
     * Per definition, all the details sessions of a domain will have code x1xxxx.
     * @return the standard detail session for this domain
     */
    public static String getDefaultDetail(String a_sessionCode)
    {
        if (a_sessionCode == null) return "";
        // The check is on character index 6 and needs at least 9 characters. For "abcdef5gh", the
        // result is "abcdef1ghs000". Any other code is returned unchanged.
        if (a_sessionCode.length() > 8 && a_sessionCode.charAt(6) == '5')
        {
            // x5xxxx -> x1xxxx
            return a_sessionCode.substring(0, 6) + "1" + a_sessionCode.substring(7, 9) + "s000";
        }
        return a_sessionCode;
    }

    /**
     * @return <code>true</code> if and only if this link can be saved.
     */
    public boolean canBeSaved()
    {
        // A link is saveable once both source values are non-empty. The target fields are not
        // checked.
        return StringUtil.notEmpty(fromSession) && StringUtil.notEmpty(fromField) ;
    }
}
