package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Utility class for analysing text to establish if it is a hyperlink.
 */
public final class HyperlinkValidator {
	
	// ################################################ FIELDS

	private static String URI_SCHEME = "[a-zA-Z][a-zA-Z0-9+.-]*";
	private static String URI_SCHEME_SPECIFIC = "[^\\p{Cntrl} <>\"{}|\\\\\\^\\[\\]`]+"; //"Any printable character other than a control character, a space or one of the following: <, >, ", {, }, |, \, ^, [, ], or `"
	private static Pattern URI_PATTERN = Pattern.compile(URI_SCHEME + ":" + URI_SCHEME_SPECIFIC);
    /**
     * Two leading backslashes, then at least one non-whitespace character.
     */
    private static final Pattern UNC_PATTERN = Pattern.compile("^\\\\\\\\[\\S]+"); //e.g. "\\fileserver.example\share\dump.zip"

    private static final String EMAIL_ATOM           = "[^\\p{Cntrl} ()<>@,;:\\\\\".\\[\\]]+";
    private static final String EMAIL_PART           = EMAIL_ATOM + "(\\." + EMAIL_ATOM + ")*";
    private static final Pattern EMAIL_PATTERN       = Pattern.compile(EMAIL_PART + "@" + EMAIL_PART);

    private static final String[] ALLOWED_SCHEMES = new String[] {
    	"http", "https", "shttp", "ftp", "ftps", "file", "mailto", 
    	"imap", "news", "gopher", "telnet", "about"
    };
    
    /** These are URI schemes which are expected to be followed by "://". */
	private static final String[] COMMON_URI_SCHEMES = new String[] { "http", "https", "shttp", "ftp", "ftps", "imap", "gopher", "telnet" };

	
	
    // ################################################ CONSTRUCTION
	/**
	 * Non-instantiable
	 */
	private HyperlinkValidator() {}
	
	
	// ################################################ PUBLIC METHODS

	/**
	 * @param text A string to be tested for being an URI or an UNC or a URL
	 * @return The URI/UNC/URL, or null to indicate that the text is not an URI/UNC/URL address
	 */
	public static String getHyperlink(final String text) {

		//if the text looks like a URI...
		if (URI_PATTERN.matcher(text).matches()) {
			boolean valid = false;

			// if it's an allowed scheme
			for (String scheme : ALLOWED_SCHEMES) {
				if (text.startsWith(scheme + ":")) {
					valid = true;
					break;
				}
			}
			
			// if it's a well-known scheme, a "://" must follow it
			for (String scheme : COMMON_URI_SCHEMES) {
				// Every common scheme is also allowed, so this can only narrow the result:
				// "http:foo" is rejected for lacking "//".
				if (text.startsWith(scheme + ":")) {
					valid = text.startsWith(scheme + "://");
					break;
				}
			}

			if (valid) {
				return text;
			}
		}
		
		//if the text looks like a UNC address...
		if (UNC_PATTERN.matcher(text).matches()) {
			return text;
		}
		
		if (text.startsWith("www.")) {
			// A common mistake for people to make, so handle it gracefully.
			return getHyperlink("http://" + text);
		}
		
		// Tried last, so plain "user@host" becomes "mailto:user@host".
		if (EMAIL_PATTERN.matcher(text).matches()) {
			return "mailto:" + text;
		}
		
		return null;
	}

    /**
     * Opens a_url in the browser if it is recognized as a hyperlink.
     */
    public static void launchUrl(Framework a_framework, String a_url) {
        try {
            String link = getHyperlink(a_url);

            if (link != null) {
                String scheme;
                
                try {
                	URI uri = new URI(link);
                	scheme = uri.getScheme();
                }
                catch(URISyntaxException e) {
                	scheme = "";
                }
                
                // Text that is not recognised as a hyperlink is ignored without notice.
                BrowserLauncher.openURL(a_framework, link);
            }
            
        } 
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
