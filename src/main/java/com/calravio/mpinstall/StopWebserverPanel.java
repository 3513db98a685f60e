package com.calravio.mpinstall;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.panels.UserInputPanel;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The StopWebserverPanel is responsible for 
 * - verifying if a webtop/VLE installation is running
 */
public class StopWebserverPanel extends UserInputPanel
{

	private static final String YES = "Yes", NO = "No";

	public StopWebserverPanel()
	{
	}

	/**
	 * Verify webserver status
	 * The UserInputPanel is only entered if the webserver is running.
	 */
	public boolean queryEnter(WizardBeanEvent wizardbeanevent)
	{
		// The panel is shown only while something accepts connections on local port 8009;
		// otherwise the wizard skips it.
		boolean permithere = testWebserverRunning(); 
		return permithere;
	}

	/**
	 * Verify webserver status
	 * If the webserver is running ask the user if he is sure.
	 * If he is then allow the user to exit the UserInputPanel.
	 * If not, then deny the user access.
	 */
	public boolean queryExit(WizardBeanEvent wizardbeanevent)
	{
		boolean permitAction = true;
		boolean isrunning = testWebserverRunning();
		if (isrunning)
		{
			String strtitle = "Webtop server still running";
			String strinstallType = "Installation";
			// Bean ids starting with "u_" belong to the uninstaller, so the wording changes to
			// match.
			if (getBeanId().startsWith("u_"))
			{
				strinstallType = "Uninstallation";
			}
			String strmsg = strinstallType + " cannot be performed reliably if you\ncontinue without stopping the Tomcat server.\nAre you sure you wish to continue?";
			try
			{
				// If the dialog service fails, the exception is ignored and permitAction stays
				// true, so the user may continue.
				permitAction = YES.equals(getServices().getUserInput(strtitle, strmsg, new Object[]
				{ YES, NO }, NO));
			}
			catch (ServiceException se)
			{
			}
		}
		return permitAction;

	}

	/**
	 * Check Webserver status.
	 * The method determines if a webserver is running by opening a socket on the localhost,
	 * at port 8009.
	 * 
	 * @return - boolean indicating that the webserver is running when the method returns true
	 */
	private boolean testWebserverRunning()
	{
		boolean isrunning;
		Socket socket;
		try
		{
			// Any program listening on port 8009 counts as the webserver. A refused or failed
			// connect counts as not running.
			socket = new Socket("localhost", 8009);
			socket.close();
			isrunning = true;
		}
		catch (UnknownHostException e)
		{
			isrunning = false;
		}
		catch (IOException e)
		{
			isrunning = false;
		}
		return isrunning;
	}

}
