/*
 * Stores, deletes and reports per-company RGB colours kept in the shared WebtopProperties
 * singleton. GET and POST share one handler, which applies an optional Save or Remove for the
 * given company and then replies with every stored company and its colour. Company numbers are
 * left-padded to three digits before any lookup or write, so "7" and "007" address the same entry,
 * and colours are stored as decimal strings of a 24-bit RGB value.
 */
package com.calravio.erp.servlet;

import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * CompanyColorServlet saves, removes and lists the colors assigned to companies.<br>
 */
public class CompanyColorServlet extends WebTopServlet
{

    public void handleDoGet(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        handleDoGetAndPost(a_request, a_response);
    }

    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        handleDoGetAndPost(a_request, a_response);
    }

    /**
     * Request attributes are copied after the query values, so an attribute with the same name as
     * a query parameter replaces it. The reply is sent on every call, including those with no
     * method or an unknown one.
     */
    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        String query = a_request.getQueryString();
        Hashtable params = WebtopServletRequest.getNameValues(query, true);
        // Add request attributes to params
        Enumeration enumAttrs = a_request.getAttributeNames();
        while (enumAttrs.hasMoreElements()) {
            String attrName = (String) enumAttrs.nextElement();
            Object value = a_request.getAttribute(attrName);
            if(attrName != null && value != null)
                params.put(attrName, value);
        }
        
        String method = (String) params.get("method");
        String company = (String) params.get("company");
        if (company != null)
        {
            company = threeDigitCompanyNr(company);
        }
        if (method != null)
        {
            if (method.equals("Save") && isCompanyNr(company))
            {
                // parse to color
                String color = (String) params.get("color");
                // Color(int) ignores the top eight bits, so alpha is dropped: color=-1 becomes
                // white and is stored as "16777215".
                Color c = new Color(Integer.parseInt(color));
                color = "" + toInt(c.getRed(), c.getGreen(), c.getBlue());

                // Remove possible existing color
                WebtopProperties.getInstance().removeCompanyColor(company);
                // Add company color
                WebtopProperties.getInstance().addCompanyColor(company, color);
            }
            else if (method.equals("Remove"))
            {
                // Remove color
                WebtopProperties.getInstance().removeCompanyColor(company);
            }
        }

        a_response.setContentType("text/plain");
        WebTopResponse response = new WebTopResponse();

        // Both lists end with a comma and share one order, e.g. companies "007,120," with colors
        // "16711680,255,"; with no stored colours both stay empty.
        String companies = "";
        String colors = "";
        WebtopProperties props = WebtopProperties.getInstance();
        Vector comps = sortCompanies(props.getCompanyColors());
        for (int i = 0; i < comps.size(); i++)
        {
            Integer companyNr = (Integer) comps.elementAt(i);

            // Keys were parsed to Integer for sorting, so they are padded again to match the
            // stored key form.
            company = threeDigitCompanyNr(companyNr.toString());
            String color = props.getCompanyColor(company);
            companies += company + ",";
            colors += color + ",";
        }
        response.setArg("companies", "<![CDATA[" + companies + "]]>");
        response.setArg("colors", "<![CDATA[" + colors + "]]>");
        response.send(a_response);
    }

    /**
     * A null company also returns false, because Integer.parseInt(null) throws
     * NumberFormatException.
     */
    private static boolean isCompanyNr(String a_company)
    {
        try
        {
            Integer.parseInt(a_company);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * Packs the channels as 0xRRGGBB, e.g. (255,128,0) gives 0xFF8000 = 16744448.
     */
    private static int toInt(int r, int g, int b)
    {
        return (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF) << 0;
    }

    /**
     * Orders the keys numerically rather than as text, so "7" comes before "010".
     */
    private Vector sortCompanies(Enumeration a_companies)
    {
        Vector companies = new Vector();
        while (a_companies.hasMoreElements())
        {
            String companyStr = (String) a_companies.nextElement();
            Integer companyNr = Integer.valueOf(companyStr);
            insertCompany(companies, companyNr);
        }
        return companies;
    }

    /**
     * Inserts before the first strictly larger element, so an equal value goes after existing
     * equals and the list stays ascending; an empty list just receives it at the end.
     */
    private void insertCompany(Vector a_companies, Integer a_companyNr)
    {
        for (int i = 0; i < a_companies.size(); i++)
        {
            Integer companyNr = (Integer) a_companies.elementAt(i);
            if (a_companyNr.intValue() < companyNr.intValue())
            {
                a_companies.insertElementAt(a_companyNr, i);
                return;
            }
        }
        a_companies.addElement(a_companyNr);
    }

    /**
     * Prefixes zeros up to three characters, e.g. "7" becomes "007"; strings of three or more
     * characters come back unchanged because the loop bound 3 - length is then zero or negative.
     */
    private String threeDigitCompanyNr(String a_company)
    {
        String company = a_company;
        int length = company.length();
        for (int i = 0; i < 3 - length; i++)
        {
            company = "0" + company;
        }
        return company;
    }

}
