// Stand-in for the SmartUpload library (com.jspsmart.upload, not served by a package registry): reads
// the files of a multipart upload request, handing the parsing to commons-fileupload, and saves them.
package com.jspsmart.upload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class SmartUpload
{
    private HttpServletRequest m_request;
    private List<String> m_allowed = null;
    private final Files m_files = new Files();

    /**
     * In this stub only the request is kept and the config and response are ignored, unlike
     * SmartUpload, which also keeps the servlet context and the response for its other calls.
     */
    public void initialize(ServletConfig a_config, HttpServletRequest a_request, HttpServletResponse a_response)
    {
        m_request = a_request;
    }

    /** A comma separated list of the allowed file extensions. */
    public void setAllowedFilesList(String a_extensions)
    {
        m_allowed = Arrays.asList(a_extensions.toLowerCase().split("\\s*,\\s*"));
    }

    public void upload() throws Exception
    {
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(m_request))
        {
            if (!item.isFormField())
            {
                String name = new java.io.File(item.getName().replace('\\', '/')).getName();
                String extension = name.indexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (m_allowed != null && !m_allowed.contains(extension))
                {
                    throw new SecurityException("The extension of " + name + " is not allowed");
                }
                m_files.m_files.add(new File(name, item));
            }
        }
    }

    public Files getFiles()
    {
        return m_files;
    }

    /** Saves every uploaded file into the directory a_destination. */
    public void save(String a_destination) throws Exception
    {
        for (File file : m_files.m_files)
        {
            file.m_item.write(new java.io.File(a_destination, file.getFileName()));
        }
    }

    /** The uploaded files. */
    public static class Files
    {
        private final List<File> m_files = new ArrayList<File>();

        public File getFile(int a_index)
        {
            return m_files.get(a_index);
        }
    }

    /** An uploaded file. */
    public static class File
    {
        private final String m_name;
        private final FileItem m_item;

        File(String a_name, FileItem a_item)
        {
            m_name = a_name;
            m_item = a_item;
        }

        public String getFileName()
        {
            return m_name;
        }
    }
}
