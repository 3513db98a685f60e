/*
 * Wizard condition that is true for a new install and false for a replacement, judged by the
 * wizard service value isReplace.
 */
package com.calravio.mpinstall;

import com.installshield.wizard.WizardBeanCondition;

public class InstallCondition extends WizardBeanCondition {

	public boolean evaluateTrueCondition(){
		boolean bIsUpgrade = false;
		String isReplace = (String) getWizardBean().getServices().getValue( "isReplace" );
		// Case is ignored, so "TRUE" counts; a missing or other value means a new install.
		if(isReplace != null && isReplace.equalsIgnoreCase("true"))
			bIsUpgrade = true;

		if(bIsUpgrade)
			return false;
		else
			return true;
    }

   public String defaultName()
   {
      return "New Install Condition";
   }

   public String describe()
   {
      return "Validates the products installation (True=new install; False=replace)";
   }
}
