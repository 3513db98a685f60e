// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.service;

public class ServiceException extends Exception
{
	public ServiceException(String a_message)
	{
		super(a_message);
	}
}
