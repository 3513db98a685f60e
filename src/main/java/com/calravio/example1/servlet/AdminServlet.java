package com.calravio.example1.servlet;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet which allows the backend description to be administered.
 * <p>
 * If the method is setDescription then the description argument value
 * is stored as the "description" property of the example1 backend.
 * For any other method the current description value is read and
 * returned.
 */
public class AdminServlet extends WebTopServlet {

    /**
     * The common handler to process the GET request from the client.
     *
     * @param a_request the request object associated with the connection
     *                  between webtop servlet and the client.
     * @param a_response the response object associated with the connection
     *                   between the webtop servlet and the client.
     * @exception <code>IOException</code> thrown for the underlying I/O errors.
     * @exception <code>ServletException</code> thrown for the servlet errors.
     */
    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws IOException, ServletException
    {

        // GET and POST share one handler, so "method" and "description" are read the same way
        // whichever way they arrive.
        handleDoGetAndPost(a_request, a_response);

    }

    /**
     * The common handler to process the POST request from the client.
     *
     * @param a_request the request object associated with the connection
     *                  between webtop servlet and the client.
     * @param a_response the response object associated with the connection
     *                   between the webtop servlet and the client.
     * @exception <code>IOException</code> thrown for the underlying I/O errors.
     * @exception <code>ServletException</code> thrown for the servlet errors.
     */
    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws ServletException, IOException
    {

        handleDoGetAndPost(a_request, a_response);

    }

    /**
     * Handle both types of request method calls.
     */
    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws IOException, ServletException
    {

        // Called only to create the HTTP session if none exists; the returned session is not
        // needed.
        a_request.getSession();

        WebTopResponse webtopResponse = new WebTopResponse();

        // A missing "method" parameter gives null, which falls through to the read branch.
        String method = a_request.getParameter("method");

        // Only the exact value "setDescription" writes. The literal comes first, so a null method
        // cannot throw here.
        if ("setDescription".equals(method)) {

            String description = a_request.getParameter("description");

            WebtopProperties props = WebtopProperties.getInstance();

            // The write branch adds no arguments, so an empty response is sent as the
            // acknowledgement.
            props.changeProperty("example1", "description", description);

        } else {

            WebtopProperties props = WebtopProperties.getInstance();

            String description = props.getProperty("example1", "description");

            webtopResponse.setArg("description", description);

        }

        // Reached from both branches, so every request gets exactly one response.
        webtopResponse.send(a_response);

    }
}
