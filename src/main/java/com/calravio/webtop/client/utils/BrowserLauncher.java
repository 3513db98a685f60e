package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

/**
 * Opens a URL in the user's browser or mail program, or a local file in the program that the
 * desktop assigns to it.
 */
public class BrowserLauncher
{
	private BrowserLauncher()
	{
	}

	/**
	 * @param a_framework the framework that asks
	 * @param a_url a URL such as http://..., mailto:..., file:..., or a local file name
	 * @throws IOException when the desktop cannot open it
	 */
	public static void openURL(Framework a_framework, String a_url) throws IOException
	{
		try
		{
			Desktop desktop = Desktop.getDesktop();
			File file = new File(a_url);
			if (a_url.indexOf(':') < 2 || file.isAbsolute() && file.exists())
			{
				desktop.open(file);
				return;
			}
			URI uri = new URI(a_url);
			if ("mailto".equalsIgnoreCase(uri.getScheme()))
			{
				desktop.mail(uri);
			}
			else
			{
				desktop.browse(uri);
			}
		}
		catch (URISyntaxException e)
		{
			// URI syntax errors surface as IOException, the one exception this method declares.
			throw new IOException(e.getMessage());
		}
		catch (UnsupportedOperationException e)
		{
			// Where Java has no desktop or it lacks the action, the desktop's own opener (xdg-open) opens it; the
			// handler it runs may last as long as the browser, so only an opener that fails at once is waited for.
			Process opener = new ProcessBuilder("xdg-open", a_url).inheritIO().start();
			try
			{
				if (opener.waitFor(3, TimeUnit.SECONDS) && opener.exitValue() != 0)
				{
					throw new IOException("No program to open " + a_url);
				}
			}
			catch (InterruptedException ie)
			{
				throw new IOException(ie.getMessage());
			}
		}
	}
}
