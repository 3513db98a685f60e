// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks a text up in a resource bundle. The host's bundles are not in this tree, so a missing
 * text comes out as its key followed by the arguments.
 */
public class LocalizedStringResolver
{
	public static String resolve(String a_bundle, String a_key)
	{
		return resolve(a_bundle, a_key, new String[0]);
	}

	public static String resolve(String a_bundle, String a_key, String[] a_args)
	{
		try
		{
			return MessageFormat.format(ResourceBundle.getBundle(a_bundle).getString(a_key), (Object[]) a_args);
		}
		catch (MissingResourceException mre)
		{
			return a_args.length == 0 ? a_key : a_key + " " + String.join(", ", a_args);
		}
	}
}
