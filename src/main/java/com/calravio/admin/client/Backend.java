package com.calravio.admin.client;

import com.calravio.admin.client.forms.BackendsForm;
import com.calravio.admin.client.forms.BasicAuthenticationForm;
import com.calravio.admin.client.forms.BasicAuthorizorForm;
import com.calravio.admin.client.forms.CompanyLogoForm;
import com.calravio.admin.client.forms.CompressionForm;
import com.calravio.admin.client.forms.LanguageForm;
import com.calravio.admin.client.forms.LoggingForm;
import com.calravio.admin.client.forms.LoginConfigForm;
import com.calravio.admin.client.forms.UserProfilesForm;
import com.calravio.internet.client.InternetForm;
import com.calravio.webtop.client.AbstractAuthenticator;
import com.calravio.webtop.client.AbstractAuthorizer;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.util.Hashtable;

/**
 * This is the job of a backend object: to provide <br>
 * - an applicationname <br>
 * - a tree of navigation nodes for this backend <br>
 * - the option to return a form object to be shown to the user when
 * an end node is selected
 * 
 * In the framework, this class is represented as an abstract superclass.
 * The framework uses your implementation of this class to <br>
 * - add entries to the navigation tree <br>
 * - create your form implementations only when they are required/selected by a user
 */
public class Backend extends AbstractBackend
{
	public Backend()
	{
		super("admin");
		// The small (16px, true) and large (32px, false) icons are registered under the backend id
		// "admin" used in super.
		ResourceFactory.storeResource("admin", "", true, "admin/client/icons/admin16.gif");
		ResourceFactory.storeResource("admin", "", false, "admin/client/icons/admin32.gif");
	}
	
	/**
	 * The admin plugin does not have a run program
	 * @return false
	 */
	public boolean hasRunProgram()
	{
		return false;
	}

	/**
	 * This method will be called by the framework to create your forms
	 * @param formId the unique form identification string (the tree widget passes this back when
	 *               a selected form has to be "opened"
	 * @param params the form parameters; "backend" may name another backend that opens the form
	 * @param mode the open mode, passed on when another backend opens the form
	 * @return the freshly created form object
	 */
	 protected AbstractFormWidget createForm(String formId, Hashtable params, int mode)
	 {
		 // depending on the formId create the appropriate type of form
		 // NOTE: the return type of this method is AbstractFormWidget,
		 //   so any Object implementing that interface can be returned
		 AbstractFormWidget form = null;
		 // When params has no "backend" entry, the form is opened by admin itself.
		 String backend = (String)params.get("backend");

		 // if the backend was supplied and is not admin, let that backend
		 // open the form and mark admin as the original backend
		 if(backend != null && !backend.equals("admin"))
		 {
			 Framework fw = Framework.getInstance();
			 // This assumes the named backend is registered, because a null bk would fail on the
			 // next line.
			 AbstractBackend bk = fw.getBackend(backend);

			 // If openForm returns null, the following calls on form will fail.
			 form = bk.openForm(formId, params, mode, false);

			 // we set both params and originalbackend simply because some plugins
			 // check both fields
			 params.put("originalbackend", "admin");
			 form.setOriginalBackend("admin");
			 form.setParams(params);

			 return form;
		 }	// if(backend != null)

		 // if we made it here, then the form belongs to the admin backend.
		 if(formId.equals("loginConfig"))
			 form = new LoginConfigForm(this, formId);
		 else if(formId.equals("basicAuthorizer"))
			 form = new BasicAuthorizorForm(this, formId);
		 else if(formId.equals("basicAuthenticator"))
			 form = new BasicAuthenticationForm(this, formId);
		 else if(formId.equals("compression"))
			 form = new CompressionForm(this, formId);
		 else if(formId.equals("logging"))
			 form = new LoggingForm(this, formId);
		 else if(formId.equals("manageBackends"))
			 form = new BackendsForm(this, formId);
		 else if(formId.equals("userProfiles"))
			 form = new UserProfilesForm(this, formId);
		 else if(formId.equals("languages"))
			 form = new LanguageForm(this, formId);
		 else if(formId.equals("logos"))
			 form = new CompanyLogoForm(this, formId, "Company Logo", "gif");
		 else if(formId.equals("diagnostics"))
		 {
			 // The base URL is expected to end with a slash, since "servlet/" is appended directly
			 // to it.
			 String baseUrl	  = Framework.getInstance().getCommLib().getWebtopBaseUrl()
								+ "servlet/";
			 String diagUrl   = baseUrl + "com.calravio.webtop.servlet.DiagnosticsServlet";
			 form = new InternetForm(this, diagUrl, "Diagnostics");
		 }

		 // An unknown formId leaves form null, and null is returned.
		 return form;
	 }

    /**
     * Get the navigation node provider for this backend.
     */
	protected INodeProvider createNodeProvider()
	{
		// This provider builds the per-backend admin root list; AdminNodeProvider supplies this
		// backend's own admin entries.
		return new NodeProvider();
	}
	
    /**
     * Get the navigation node provider for the admin menu.
     */
	protected INodeProvider createAdminNodeProvider()
	{
		return new AdminNodeProvider();
	}

	/**
	 * This method determines whether your backend should show a navigation node under the admin menu.
	 * The admin plugin contains a set of settings that conceptually belong together
	 * (login settings, authorization settings, backends, logging etc.), so it returns true.
	 */
	public boolean hasNavigationAdminNodes()
	{
		return true;
	}

    public AbstractAuthenticator getAuthenticator()
    {
    	return new Authenticator();
    }

    public AbstractAuthorizer getAuthorizer()
    {
    	return new Authorizer();
    }
}
