/*
 * Resolves the login user name from the container's remote user, either translating a
 * SAM-compatible name into a user principal name through the Windows Secur32 TranslateName call or
 * stripping any domain prefix. The choice is read once in init from the webtop SSO UPN setting.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.servlet.Admin;
import com.calravio.webtop.server.util.WebtopProperties;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class WaffleLoginServlet extends Krb5LoginServlet
{
	private static final Logger LOG = Logger.getLogger(WaffleLoginServlet.class);

	/**
	 * Stays false until init runs, so requests before init take the prefix-stripping branch.
	 */
	private boolean m_findUpn = false;
	
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		m_findUpn = (WebtopProperties.getInstance().getSsoUpnUsage() == Admin.SsoUpnUsage.ON);
		LOG.info("Initialization completed; using User Principal Name: " + m_findUpn);
	}
	
	@Override
	protected String getUserName(HttpServletRequest request)
	{
		String remoteUser = request.getRemoteUser();
		if (m_findUpn)
		{
			char[] upnBuffer = new char[256];
			// Carries the buffer capacity in and receives the written length, which includes the
			// terminating null.
			IntByReference bs = new IntByReference(upnBuffer.length);
			int status = Secur32Lib.INSTANCE.TranslateName(remoteUser, 2, 8, upnBuffer, bs);    // 2 = NameSamCompatible, 8 = NameUserPrincipal
			// On a zero status the untranslated remote user is returned unchanged.
			if (status > 0)
			{
				remoteUser = new String(upnBuffer, 0, bs.getValue() - 1);  // subtract the null character
			}
		}
		else
		{
			remoteUser = remoteUser.substring(remoteUser.indexOf('\\') + 1);
		}
		return remoteUser;
	}
	
	private static interface Secur32Lib extends StdCallLibrary
	{
		/**
		 * UNICODE_OPTIONS passes String and char[] as wide characters and binds the wide-character
		 * TranslateName entry point.
		 */
		public static Secur32Lib INSTANCE = Native.loadLibrary("Secur32", Secur32Lib.class, W32APIOptions.UNICODE_OPTIONS);
		
		public int TranslateName(String accountName, int accountNameFormat, int desiredNameFormat, char[] translatedName, IntByReference nSize);
	}

}
