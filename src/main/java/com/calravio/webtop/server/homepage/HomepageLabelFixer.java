/*
 * Rewrites the label values stored in a user context's webtop settings so that each plain label
 * becomes "key=label", with the key derived from the label text. It runs only for a writable
 * context whose ROLE option is "homepagecreator". It then walks homepage titles, homepage
 * startpages and the shortcut groups of dotted shortcuts children, reading each value and writing
 * back the rewritten one. Titles are rewritten whole through fixValue, while startpage and
 * shortcut values go through fixDesc, which rewrites only their desc= segments. Returns false when
 * skipped and true otherwise, even after a UserContextException.
 */
package com.calravio.webtop.server.homepage;

import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class HomepageLabelFixer
{
	private static final String DESC = "desc=";

	public static boolean fix(UserContext a_userContext)
	{
		try
		{
			if (a_userContext.isReadOnly())
			    return false;

			String role = a_userContext.getOption("ROLE");
			if (StringUtil.isEmpty(role)
					|| !"homepagecreator".equals(role))
			{
				return false;
			}

			// Nothing is rewritten unless the homepages fragment exists; the titles list is then
			// read directly, whereas startpages are checked for separately below.
			if (a_userContext.existsWUCFragment("webtop", "homepages"))
			{
				//fix the titles values
				List titlesList = a_userContext.getWUCChildList("webtop",
						"homepages", "titles");
				Iterator iter = titlesList.iterator();
				while (iter.hasNext())
				{
					String propertyName = (String) iter.next();
					String title = a_userContext.getWUCValue("webtop",
							"homepages", "titles", propertyName);

					a_userContext.setWUCValue("webtop", "homepages", "titles",
							propertyName, fixValue(title));

				}

				//fix the startpages values
				if (a_userContext.existsWUCFragment("webtop", "homepages",
						"startpages"))
				{
					List startpagesList = a_userContext.getWUCChildList(
							"webtop", "homepages", "startpages");
					Iterator iter1 = startpagesList.iterator();
					while (iter1.hasNext())
					{
						String propertyName = (String) iter1.next();
						String startpage = a_userContext.getWUCValue("webtop",
								"homepages", "startpages", propertyName);

						a_userContext.setWUCValue("webtop", "homepages",
								"startpages", propertyName, fixDesc(startpage));
					}
				}

				List webtopChildrenList = a_userContext.getWUCChildList("webtop");
				Iterator webtopChildIterator = webtopChildrenList.iterator();
				while (webtopChildIterator.hasNext()) {
				    String webtopChild = (String)webtopChildIterator.next();
				    // Only children such as "shortcuts.x" qualify: the name needs a dot and the
				    // "shortcuts" prefix, and inside them only children starting with
				    // "shortcutgroup" are rewritten.
				    if (webtopChild.indexOf('.') > -1
				            && webtopChild.startsWith("shortcuts")) {
				        List shortcutsChildrenList = a_userContext.getWUCChildList("webtop", webtopChild);
				        Iterator shortcutsChildIterator = shortcutsChildrenList.iterator();
				        while (shortcutsChildIterator.hasNext()) {
				            String  shortcutsChild  = (String)shortcutsChildIterator.next();
				            if (shortcutsChild.startsWith("shortcutgroup")) {
				                List propertyList = a_userContext.getWUCChildList("webtop", webtopChild, shortcutsChild);
				                Iterator propertyIterator = propertyList.iterator();
				                while (propertyIterator.hasNext()) {
				                    String propertyName = (String)propertyIterator.next();
				                    String propertyValue = a_userContext.getWUCValue("webtop", webtopChild, shortcutsChild, propertyName);
				                    a_userContext.setWUCValue("webtop", webtopChild, shortcutsChild, propertyName, fixDesc(propertyValue));
				                }
				            }
				        }
				    }
				}


			}
		}
		catch (UserContextException e)
		{
			// Values already written before the exception stay changed, and the method still falls
			// through to return true.
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * Rewrites every "desc=" segment up to the following ';' (or the end of the string when no ';'
	 * follows), recursing on the rest of the string
	 * for further segments.
	 */
	private static String fixDesc(String a_desc)
	{
		// The value is taken as lying between one character after "desc=" and one character before
		// the ';', such as surrounding quotes. Tracing desc="My Page";x: descIndex is 0 and the
		// semicolon is at 14. The prefix is substring(0, 6) = desc=", and the value substring(6,
		// 13) = My Page becomes My_Page=My Page. The rest from 13 is ";x, giving desc="My_Page=My
		// Page";x.
		int descIndex = a_desc.indexOf(DESC);
		if (descIndex != -1)
		{
			int semicolonIndex = a_desc.indexOf(';', descIndex);
			if (semicolonIndex == -1)
			{
				semicolonIndex = a_desc.length();
			}
			String newStartpageValue = a_desc.substring(0, descIndex
					+ DESC.length() + 1);
			newStartpageValue = newStartpageValue
					+ fixValue(a_desc.substring(descIndex + DESC.length() + 1,
							semicolonIndex - 1));
			newStartpageValue = newStartpageValue
					+ fixDesc(a_desc.substring(semicolonIndex - 1));

			return newStartpageValue;
		}

		return a_desc;

	}

	private static String fixValue(String a_value)
	{
		if (StringUtil.notEmpty(a_value))
		{
			// A value that already contains '=' is left alone, so running fix again on rewritten
			// values does not prefix them twice.
			if (a_value.indexOf('=') == -1)
			{
				String key = convertToKey(a_value);

				return key + "=" + a_value;
			}
		}

		return a_value;
	}

	private static String convertToKey(String a_value)
	{
		StringBuffer result = new StringBuffer();

		// Trimming first keeps leading and trailing spaces out of the key; each remaining
		// character that is not a letter or digit becomes '_', so " My Page! " gives "My_Page_".
		String value = a_value.trim();

		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c))
			{
				result.append('_');
			}
			else
			{
				result.append(c);
			}
		}

		return result.toString();
	}



	public static void main(String[] args) throws IOException, UserContextException
	{


	}


}
