/*
 * Reuses CompanyLogoForm's form and request logic for the home page background image. It changes
 * only the help topic and the fixed key that its requests carry.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.util.VersionInfo;

import javax.swing.JCheckBox;

/**
 * Home Page background image
 */

public class HomeBackgroundForm extends CompanyLogoForm

{
	private JCheckBox m_chkIsEnabled;
	
	public String[] getHelpId()
	{
		return new String[]
		{ "webtop/administration/onlinehelp_admin_console/background_image",VersionInfo.getVersion() };

	}

	public HomeBackgroundForm(AbstractBackend a_backend, String a_formCode, String a_which, String a_extension)
	{
		super(a_backend, a_formCode, a_which,a_extension);
	}
	
	/**
	 * Passes the update flag through unchanged and supplies "erphomepage" as the fixed key to the
	 * superclass's two-argument request.
	 */
	protected Response sendRequest(boolean update)
	{
		return super.sendRequest(update,"erphomepage");
	}


}
