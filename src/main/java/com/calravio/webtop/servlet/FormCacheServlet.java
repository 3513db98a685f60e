/*
 * Handles a POST that removes cached forms: when webtop.method is delete, a cache key is built
 * from the form, module and package parameters and handed to a FormCacheManager rooted at the real
 * applets directory. Unless silent is true, an info or error message reports whether anything was
 * deleted, and an empty WebTopResponse is then sent in every case.
 */
package com.calravio.webtop.servlet;

import com.calravio.webtop.server.util.FormCacheManager;
import com.calravio.webtop.server.util.WebTopResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormCacheServlet extends WebTopServlet {
    
    /**
     * @see com.calravio.webtop.servlet.WebTopServlet#handleDoPost(HttpServletRequest, HttpServletResponse)
     */
    public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws IOException {    
	    
		String method = request.getParameter("webtop.method");
		String silent = request.getParameter("silent");
		WebTopResponse webTopResponse = new WebTopResponse();		
		boolean deleted = false;
		
		// Any other method value skips deletion and only sends the empty response.
		if (method.equals("delete"))
		{
			deleted = deleteForm(request);
			if (silent == null || !"true".equals(silent))
			{
				if (deleted)
				{
					sendError(response,"1","Form(s) deleted successfully!","info.gif","");
				}
				else
				{
					sendError(response,"2","Could not delete form. Check form name or form is not in cache." ,"error.gif","");
				}
			}	
		}
		
		webTopResponse.send(response);    	
    }
    
    private final boolean deleteForm(HttpServletRequest request) 
    {
    	String version = request.getParameter("version");
    	String lang = request.getParameter("lang");
    	String packageName = request.getParameter("package");
    	String module = request.getParameter("module");
    	String form = request.getParameter("form");
    	String cacheKey;
    	
    	// The most specific non-empty parameter wins: form alone, else package followed directly
    	// by module, else package alone; version and lang are passed on as given.
    	if (form != null && !form.equals("")) 
    	{
    		cacheKey = form;
    	}
    	else if (module != null && !module.equals("")) 
    	{
    		cacheKey = new StringBuffer()
    		.append(packageName)
    		.append (module)
    		.toString();
    	}
    	else 
    	{
    		cacheKey = packageName;
    	}
    	
    	FormCacheManager formCacheManager = new FormCacheManager();
    	formCacheManager.setFormsDirectory(getServletContext().getRealPath("applets"));
    	return formCacheManager.deleteForms(version, lang, cacheKey);
    }
}
