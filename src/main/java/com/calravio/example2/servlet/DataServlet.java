/*
 * Generates one page of sample table rows. handleDoGet and handleDoPost both pass to
 * handleDoGetAndPost, which reads the integer parameters "top" and "pagesize". For each row it
 * sets four response arguments whose values carry the absolute row number, then sends the
 * response.
 */
package com.calravio.example2.servlet;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns a page of generated sample rows, starting at row "top".
 */
public class DataServlet extends WebTopServlet {

    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws IOException, ServletException
    {

        handleDoGetAndPost(a_request, a_response);

    }

    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws ServletException, IOException
    {

        handleDoGetAndPost(a_request, a_response);

    }

    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) 
        throws IOException, ServletException
    {

        a_request.getSession();

        WebTopResponse webtopResponse = new WebTopResponse();

        // Integer.parseInt throws NumberFormatException when "top" or "pagesize" is absent or not
        // a number, so both must be sent.
        int top = Integer.parseInt(a_request.getParameter("top"));

        int pagesize = Integer.parseInt(a_request.getParameter("pagesize"));

        // A pagesize of zero or less adds no rows. For top=20 and pagesize=2, the keys
        // "0,ttams150.ctmp" and "1,ttams150.ctmp" get "ctmp20" and "ctmp21".
        for (int i=0; i<pagesize; i++) {

            // Keys use the row index within the page (i), while values use the absolute row number
            // (top+i).
            webtopResponse.setArg(i + ",ttams150.ctmp", "ctmp" + (top+i));
            webtopResponse.setArg(i + ",ttams150.cero", "cero" + (top+i));
            webtopResponse.setArg(i + ",ttaad200.user", "user" + (top+i));
            webtopResponse.setArg(i + ",ttaad200.name", "name" + (top+i));

        }

        webtopResponse.send(a_response);

    }

}
