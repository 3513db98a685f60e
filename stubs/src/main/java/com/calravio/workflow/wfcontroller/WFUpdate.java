// Stand-in for the workflow server's client library (not in this tree): fetches an update of the
// client library from the workflow update server over HTTP and stores it in a file.
package com.calravio.workflow.wfcontroller;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class WFUpdate
{
    public static void downLoadFile(String a_host, String a_port, String a_name, String a_path) throws IOException
    {
        try (InputStream in = new URL("http://" + a_host + ":" + a_port + "/" + a_name).openStream())
        {
            Files.copy(in, Paths.get(a_path), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
