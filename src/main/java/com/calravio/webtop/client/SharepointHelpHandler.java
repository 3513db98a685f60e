package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Tracer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This is a wrapper for the HelpHandler which is local to the 4GL Webtop.  This will be used in 
 * place of the base HelpHandler when running in the context of SharePoint.
 * 
 */
public class SharepointHelpHandler extends AbstractHelpHandler
{
    // token delimiters and prefixes used within id's.
	private static final String DEFAULT_HTML_HELPCONTENT = "/default.html?helpcontent="; //$NON-NLS-1$
	private static final String HELP = "help"; //$NON-NLS-1$
    private static final String APPLICATION_ES = "es"; //$NON-NLS-1$
    private static final String APPLICATION_LN = "ln"; //$NON-NLS-1$
    private static final String HTML_EXTENSION = ".html"; //$NON-NLS-1$
    private static final String CARET = "\\^"; //$NON-NLS-1$
    private static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
    private static final String WINDOWID_INFOR_LN = "inforLN"; //$NON-NLS-1$
	
	private CompanyOnWebPartsClient m_companyOnWebPartsClient;
	
	public SharepointHelpHandler(Framework a_fw, CompanyOnWebPartsClient a_companyOnWebPartsClient)
	{
		super(a_fw);
		m_companyOnWebPartsClient = a_companyOnWebPartsClient;
	}
	
    /**
     * Handle system help requests for this <code>Framework</code>.
     * 
     * @param a_code mask/field code.
     * @param a_version version of the context help.
     * @param a_nameValuePairs key's values used to resolve the correct help object in the system.
     */
	@Override
    public void onHelp(String a_code, String a_version, Hashtable<String,String> a_nameValuePairs) 
    {
		// A null code produces no help request.
		if(a_code != null) {
			String idString = constructHelpId(a_code, a_version);
			m_companyOnWebPartsClient.contextHelp(WINDOWID_INFOR_LN, idString);
		}
	}
    
    /**
     * Constructs a Help Id from the passed id parameters.
     * 
     * @param a_code is the ID for the object we want.  This is assumed to be 
     *               in the following format 4glSession/mask/fieldId
     * @param a_version is the version of the LN server
     * @return a concatenated help ID String
     */
    private String constructHelpId(String a_code, String a_version)
    {
    	if(a_code == null) {
    		Tracer.getInstance().trace("Contruct help id from: " + null); 
    	} else {
    		Tracer.getInstance().trace("Constructing help id from: " + a_code); 
    	}
    	String application = ""; //$NON-NLS-1$
    	// The code is split on "/", and a leading slash gives an empty first part.
    	String[] idParts = a_code.split(FORWARD_SLASH);
    	int lengthIdParts = idParts.length;
    	/**
    	 * Idparts
    	 * 
    	 * idParts[0] = ""
    	 * idParts[1] = 4glgbf or 4glerp
    	 * idParts[2] = tt,tl,da,lb, etc..
    	 * idParts[3] = menu or mask
    	 * ...other parts may or may not exist depending on above 4 idParts
    	 */
    	if (lengthIdParts > 2)
    	{
	    	String part2 = ""; //$NON-NLS-1$
	    	String part3 = ""; //$NON-NLS-1$
	    	String part4 = ""; //$NON-NLS-1$
	    	String part5 = ""; //$NON-NLS-1$
	    	String part6 = ""; //$NON-NLS-1$
	    	
	    	List<String> enterpriseList = new ArrayList<String>();
	    	enterpriseList.add("tt"); //$NON-NLS-1$
	    	enterpriseList.add("tl"); //$NON-NLS-1$
	    	enterpriseList.add("da"); //$NON-NLS-1$
	    	
	    	if(lengthIdParts > 2 && idParts[2] != null) {
	    		// "tt", "tl" and "da" map to the es application path; every other value maps to
	    		// ln.
	    		application = enterpriseList.contains(idParts[2]) ? APPLICATION_ES : APPLICATION_LN;
	    		part2 = FORWARD_SLASH + idParts[2];
	    	}
	    	if(lengthIdParts > 3 && idParts[3] != null) {
	    		part3 = FORWARD_SLASH + idParts[3];
	    	}
	    	if(lengthIdParts > 4 && idParts[4] != null) {
	    		// The caret is escaped because split takes a regex; the fourth part is split into
	    		// session and field.
	    		String[] sessionAndFieldCode = idParts[4].split(CARET);  // controlId = 4glSession ^ field code
	    		if(sessionAndFieldCode[0] != null) {
		    		part4 = FORWARD_SLASH + sessionAndFieldCode[0];
	    		}
		    	// A field code is added only when exactly one caret splits the part in two.
		    	if(sessionAndFieldCode.length == 2) { // fieldId has been included
		    		part5 = "^" + sessionAndFieldCode[1]; //$NON-NLS-1$
		    	}
	    	}
	    	
	    	// The prefix always uses ln, even when the application path is es.
	    	part6 = "&logicalIdPrefix=lid://infor." + APPLICATION_LN ; //$NON-NLS-1$
	    	
	    	/**
	    	 *  "/" + application + "/" version + "/default.html?helpcontent="
	    	 */
	    	
	    	StringBuffer stringBuffer = new StringBuffer();
	    	stringBuffer.append(FORWARD_SLASH).append(application).append(FORWARD_SLASH).append(a_version)
	    		.append(DEFAULT_HTML_HELPCONTENT).append(HELP).append(part2).append(part3).append(part4)
	    		.append(HTML_EXTENSION).append(part5).append(part6);
	    	return stringBuffer.toString();
    	}
    	else
    	{
    		return null;
    	}
    }
}
