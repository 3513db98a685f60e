/*
 * Accepts the admin password only when it matches its confirmation and has at least 6 characters;
 * otherwise it shows a message and returns false.
 */
package com.calravio.mpinstall;

import com.installshield.wizardx.panels.UserInputFieldValidator;

public class PasswordValidator extends UserInputFieldValidator {

	public boolean validate(){

		String pw = resolveString("$W(i_webserver.admin_password)");
		String veri = resolveString("$W(i_webserver.veri_admin_password)");
		
		// Mismatch is checked first, so "abc" against "abd" reports a mismatch rather than a short
		// password.
		if (pw.equals(veri) == false)
		{
			selectField();

	   		if(null != getUserInterface()){
    	   		getUserInterface().displayUserMessage("Password does not match", "The password entries do not match, please try again", 3);
				selectField();
			}
			return false;
		}
		else if (pw.length() < 6)
		{
			selectField();

	   		if(null != getUserInterface()){
    	   		getUserInterface().displayUserMessage("Password invalid", "The password should be at least 6 characters long", 3);
				selectField();
			}
			return false;
		}

		return true;
	}
	

}
