package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * This java class validates hyperlinks and generates a valid hyperlink from a hyperlink candidate.
 *
 * A candidate is accepted if it is a URI, a UNC path, starts with "www." (then "http://" is prepended)
 * or is an e-mail address (then "mailto:" is prepended).
 *
 */

public final class HyperlinkValidator {
	// ------------------------------------------------------------------
	// URI: scheme ":" scheme-specific part.
	// ------------------------------------------------------------------
	private static String URI_SCHEME = "[a-zA-Z][a-zA-Z0-9+.-]*";

	private static String URI_SCHEME_SPECIFIC = "[^\\p{Cntrl} <>\"{}|\\\\\\^\\[\\]`]+";

	private static Pattern URI_PATTERN = Pattern.compile(URI_SCHEME+":"+URI_SCHEME_SPECIFIC);
	// ------------------------------------------------------------------
	// Windows UNC paths.
	// ------------------------------------------------------------------
    private static final Pattern UNC_PATTERN = Pattern.compile("^\\\\\\\\[\\S]+");

	// ------------------------------------------------------------------
	// E-mail address
	// ------------------------------------------------------------------
	private static final String EMAIL_ATOM = "[^\\p{Cntrl} ()<>@,;:\\\\\".\\[\\]]+";
	private static final String EMAIL_PART = EMAIL_ATOM + "(\\." + EMAIL_ATOM + ")*";
	private static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_PART + "@" + EMAIL_PART);

    // ------------------------------------------------------------------
    // Common schemes
    // ------------------------------------------------------------------
    private static final String[] COMMON_URI_SCHEMES = { "http", "https", "ftp", "ftps"};

	/**
	 * Prevent construction
	 */
	private HyperlinkValidator() {}

	/**
	 * Generate a valid hyperlink from a hyperlink candidate.
	 * @param hyperlinkCandidate hyperlink candidate
	 * @return if not a valid hyperlink, null is returned.
	 */
	public static String getHyperlink(String hyperlinkCandidate) {
		// A candidate that matches the URI form but names one of the common schemes without "//"
		// falls through to the later checks.
		if ((URI_PATTERN.matcher(hyperlinkCandidate).matches())) {
            boolean valid = true;
            for (String scheme: COMMON_URI_SCHEMES) {
                if (hyperlinkCandidate.startsWith(scheme + ":")) {
                    // For example "http:foo" is rejected here, while "mailto:x" passes because
                    // mailto is not in the list.
                    valid = hyperlinkCandidate.startsWith(scheme + "://");
                    break;
                }
            }
            if (valid) {
                return hyperlinkCandidate;
            }
		}
		if (UNC_PATTERN.matcher(hyperlinkCandidate).matches()) {
			return hyperlinkCandidate;
		}
		if (hyperlinkCandidate.startsWith("www.")) {
			return getHyperlink("http://"+hyperlinkCandidate);
		}
		if (EMAIL_PATTERN.matcher(hyperlinkCandidate).matches()) {
			return "mailto:"+hyperlinkCandidate;
		}
		return null;
	}

	/**
	 * Launch the url
	 * @param framework owning framework
	 * @param url url
	 */
	public static void launchUrl(final Framework framework, String url) {
		try {
			String validHyperlink = getHyperlink(url);
			if (validHyperlink != null) {
				// If the URI fails to parse the scheme stays empty, and the link goes to
				// BrowserLauncher.
				String scheme = "";
				try {
					scheme = new URI(validHyperlink).getScheme();
				} catch (URISyntaxException e) {
				}
				// A URI without a scheme makes getScheme return null, and this equals call would
				// then throw.
				if (scheme.equals("http") || scheme.equals("https")) {
					framework.startApplication("internet", validHyperlink, null);
				}
				else {
					BrowserLauncher.openURL(framework, validHyperlink);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
