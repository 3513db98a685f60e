/*
 * Parses the command line into the inherited Webtop fields, then schedules the framework window on
 * the Swing event thread. With no arguments it prints usage and falls back to a localhost URL. The
 * form "-open" followed by one string is split on spaces into the real arguments. The second
 * argument picks a mode keyword, a language or a silent-login string, and a silent-login string
 * may switch on single sign-on or skip the environment selection.
 */
package com.calravio.webtop.client.init;

import javax.swing.SwingUtilities;

public class WebUI extends Webtop {

	public static void main(String[] args) {
		new WebUI().showAsApp(args);
	}

	public void showAsApp(String[] args) {
		m_startedAsApplet = false;
		// With no arguments the usage text is printed and the default base URL is used.
		if (args.length == 0) {
			System.out
					.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
			System.out
					.println("example 1: Webtop http://localhost/webtop/");
			System.out
					.println("example 2: Webtop http://webserver1.example/webtop/ webhelponly");
			System.out.println("example 3: Webtop local webhelponly english");
			System.out
					.println("example 4: Webtop http://localhost/webtop/ admin");
			System.out
					.println("example 5: Webtop http://localhost/webtop/ debug");
			System.out
					.println(
							"example 6: Webtop http://webserver2.example/webtop_ja/ " +
									"webtop.user=jdoe&webtop.password=<password>" +
									"&baan.environment=demo-env" +
									"&language=japanese");			
			String[] newArgs = { "http://localhost/webtop/" };
			args = newArgs;
		}
		String[] theArgs = null;
		if (args[0].equalsIgnoreCase("-open")) {
			theArgs = args[1].split(" ");
		} else {
			theArgs = args;
		}
		m_webtopBaseUrl = theArgs[0];
		if (!m_webtopBaseUrl.endsWith("/") && !m_webtopBaseUrl.equals("local")) {
			m_webtopBaseUrl = m_webtopBaseUrl + "/";
		}
		if (theArgs.length > 1) {
			// set some vars if second parameter is 'webhelponly', 'admin',
			// 'debug', 'guitest' or 'biditest'
			m_webhelponly = theArgs[1].equalsIgnoreCase("webhelponly");
			m_adminonly = theArgs[1].equalsIgnoreCase("admin");
			m_debug = theArgs[1].equalsIgnoreCase("debug");
			s_guiTest = theArgs[1].equalsIgnoreCase("guitest");
			m_bidiTest = theArgs[1].equalsIgnoreCase("biditest");

			// After a mode keyword, four or more arguments give the language then the silent URL;
			// with exactly three, the third counts as a silent URL if it contains '='.
			if (m_webhelponly || m_adminonly || m_debug || s_guiTest
					|| m_bidiTest) {
				if (theArgs.length > 3) {
					m_language = theArgs[2];
					m_silentWebtopUrl = theArgs[3];
                    
				} else if (theArgs.length > 2) {
					if (theArgs[2].indexOf('=')!=-1){
					    m_silentWebtopUrl=theArgs[2];
					}else{                                       
					    m_language = theArgs[2];
					}     
				}
			} else if (theArgs[1].indexOf('=') != -1) {
				// assume it is a silent login command
				m_silentWebtopUrl = theArgs[1];
			} else {
				m_language = theArgs[1];
			}
		}
		// The sso_id and skipenv keys are read from m_urlParameters after initUrlParameters().
		if (m_silentWebtopUrl != null) {
			initUrlParameters();
			if(m_urlParameters.containsKey("sso_id")){
				m_sso = true;
			}

			
			if(m_urlParameters.containsKey("skipenv")){
				m_skipEnvSelect = true;
				m_erpVersion = m_urlParameters.get("erpVersion");
			} 
			
		}

		// Frame creation runs on the event dispatch thread after all fields are set.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				createAndShowFramework();
			}
		});
	}
}
