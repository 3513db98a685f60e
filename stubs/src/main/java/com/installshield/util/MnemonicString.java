// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.util;

/**
 * Captions mark their mnemonic with '&' (a literal ampersand is written "&&").
 */
public class MnemonicString
{
	public static String stripMn(String a_text)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < a_text.length(); i++)
		{
			char c = a_text.charAt(i);
			if (c == '&' && i + 1 < a_text.length())
				c = a_text.charAt(++i);
			result.append(c);
		}
		return result.toString();
	}
}
