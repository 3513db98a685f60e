package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.communication.Tracer;

import java.io.File;
import java.lang.reflect.Method;

public final class ApplicationLauncher {
	/**
	 * Opens the given file with the application the operating system
	 * associates with it, using java.awt.Desktop looked up by reflection.
	 * 
	 * @param uri
	 *            the URI
	 * @return true if the file was opened, false otherwise.
	 */
	public static boolean lunchUri(String uri) {
		// Returns false when the desktop is unsupported or any step throws. Exceptions are
		// printed, not propagated.
		String openMethod = "open";

		try {
			// Reflection lets this class load where java.awt.Desktop is absent; that case ends in
			// the catch.
			Class cl = Class.forName("java.awt.Desktop");
			if (null == cl)
				return false;
			Method getDesktop = cl.getMethod("getDesktop");
			Method isDesktopSuportedMethod = cl.getMethod("isDesktopSupported");
			boolean returned = (Boolean) isDesktopSuportedMethod.invoke(null);
			Tracer.getInstance().trace("The desktop check returned" + returned);
			if (returned) {
				Tracer.getInstance().trace("Opening app with reflection solution");
				Object activeDesktop = getDesktop.invoke(null);
				Method openMeth = cl.getMethod(openMethod, File.class);
				// uri is treated as a file path, not parsed as a URI.
				openMeth.invoke(activeDesktop, new File(uri));
				return true;
			} else {
				Tracer.getInstance().trace("desktop not supported");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
}
