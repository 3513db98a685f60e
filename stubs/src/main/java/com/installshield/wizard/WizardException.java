// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

/**
 * Thrown by installer actions; the code says why (501 is a cancelled installation).
 */
public class WizardException extends Exception
{
	public WizardException(int a_code)
	{
		super("wizard error " + a_code);
	}
}
