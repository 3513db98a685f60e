/*
 * Rewrites a URL and opens it in the system's default browser through the desktop API.
 */
package com.branerix.interstartsession;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class URLLauncher {

    public void launchURL(String aURL, boolean isSilentLogin) {
        // Only the first match is removed, e.g. host/jws/servlet/login becomes host/servlet/login.
        String urlTemp = aURL.replaceFirst("/jws", "");
        if (isSilentLogin) {
            urlTemp = urlTemp.replaceFirst("/servlet/login", "/servlet/fslogin");
        }
        launch(urlTemp);
    }

    private void launch(String aURL) {
        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(new URI(aURL));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
