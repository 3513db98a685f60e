/*
 * Describes one backend module to the webtop server framework by overriding AbstractBackend
 * methods and calling its inherited addService. Each getter returns a constant: the dependent
 * flag, the identifier "web help", two required jars, each named by a class and a jar file, and a
 * table of "Fallbacks" default properties. The constructor binds six service names to servlet
 * class names. No state is shared between the getters, and none of them depends on the constructor
 * having run.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.AbstractBackend;

public class Backend extends AbstractBackend
{	

	/**
	 * Returns true on every call; what being dependent means is decided by AbstractBackend.
	 */
	public boolean isDependent() 
	{
		return true;
	}
	
	public String getIdentifier() 
	{
		// The same fixed text is returned on every call, and the space is part of the value.
		return "web help";
	}

	public AbstractBackend.RequiredJar[] getRequiredJars()
	{
		// Each entry pairs a fully qualified class name with the jar file name that goes with it.
		// The initializer builds a new array on every call, so a caller that changes the array
		// does not affect later calls.
		AbstractBackend.RequiredJar[] requiredJars =
		{	new AbstractBackend.RequiredJar("org.apache.xalan.Version", "xalan.jar"),
			new AbstractBackend.RequiredJar("org.apache.lucene.document.Document", "lucene.jar")
		};

		return requiredJars;	
	}

	/**
	 * Every entry uses the group "Fallbacks" and pairs a key with a value; the value drops the
	 * product prefix that the key carries.
	 */
	public AbstractBackend.DefaultProperty[] getDefaultProperties()
	{
		// The webtop keys form single chains. For example, 10.23 leads to 10.22 and so on down to
		// 10.1 and then 10, which is 23 steps. The keys 8.7.3, 8.7.2 and 8.7.1 all lead to 8.7,
		// which then steps through 8.6.2, 8.6.1, 8.6, 8.5.1 and 8.5 to 8.4.2. Several baanerp keys
		// end in *, and most of them have a matching key without the star that gives a different
		// value; for example, B61Ua4stnd* gives B61Ua4stnd, whose own entry gives B61Uastnd. The
		// "Fallback order" entries link back on themselves: B61a, 76a, 33a and B60a lead back to
		// B61a in four steps, and B50c and 71a point at each other.
		AbstractBackend.DefaultProperty[] fallbacks =
		{
			new AbstractBackend.DefaultProperty("Fallbacks","eboks.fallbackorder","language.version"),
			
			// ssa server product fallbacks
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.23","10.22"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.22","10.21"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.21","10.20"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.20","10.19"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.19","10.18"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.18","10.17"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.17","10.16"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.16","10.15"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.15","10.14"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.14","10.13"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.13","10.12"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.12","10.11"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.11","10.10"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.10","10.9"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.9","10.8"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.8","10.7"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.7","10.6"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.6","10.5"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.5","10.4"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.4","10.3"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.3","10.2"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.2","10.1"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.10.1","10"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.7.3","8.7"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.7.2","8.7"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.7.1","8.7"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.7","8.6.2"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.6.2","8.6.1"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.6.1","8.6"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.6","8.5.1"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.5.1","8.5"),
			new AbstractBackend.DefaultProperty("Fallbacks","webtop.8.5","8.4.2"),

			// baan product fallbacks
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.*","B61a"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua4stnd*","B61Ua4stnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua4stnd","B61Uastnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua3stnd*","B61Ua3stnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua3stnd","B61Uastnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua2stnd*","B61Ua2stnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua2stnd","B61Uastnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Uastnd*","B61Uastnd"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Uastnd","B61a"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61Ua*","B61a"),
			
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61a*","B61a"),
				new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B60a*","B60a"),
			 		new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61O*","B61Uastnd"),
			 		new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61C*","B61Uastnd"),
					new AbstractBackend.DefaultProperty("Fallbacks","baanerp.76a*","76a"),
						new AbstractBackend.DefaultProperty("Fallbacks","baanerp.75b*","75a"),
					new AbstractBackend.DefaultProperty("Fallbacks","baanerp.75a*","75a"),
						new AbstractBackend.DefaultProperty("Fallbacks","baanerp.74a*","74a"),
					new AbstractBackend.DefaultProperty("Fallbacks","baanerp.73a*","73a"),
						new AbstractBackend.DefaultProperty("Fallbacks","baanerp.72a*","72a"),
							new AbstractBackend.DefaultProperty("Fallbacks","baanerp.71a*","71a"),
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.30a*","30a"),
				new AbstractBackend.DefaultProperty("Fallbacks","baanerp.31a*","31a"),
					new AbstractBackend.DefaultProperty("Fallbacks","baanerp.32a*","32a"),
						new AbstractBackend.DefaultProperty("Fallbacks","baanerp.33a*","33a"),
							new AbstractBackend.DefaultProperty("Fallbacks","baanerp.33b*","33b"),
								new AbstractBackend.DefaultProperty("Fallbacks","baanerp.33Ubstnd*","33Ubstnd"),
									new AbstractBackend.DefaultProperty("Fallbacks","baanerp.33Ubstnd","33b"),
			
			//50
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B52a*","B52a"),
				new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B52b*","B52b"),
					new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B50c*","B50c"),
						
			//Fallback order
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B61a", "76a"),
				new AbstractBackend.DefaultProperty("Fallbacks","baanerp.76a", "33a"),
					 new AbstractBackend.DefaultProperty("Fallbacks","baanerp.33a", "B60a"),
						new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B60a", "B61a"),
							new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B52b", "B52a"),
							new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B52a", "73a"),
								new AbstractBackend.DefaultProperty("Fallbacks","baanerp.73a", "31a"),
									new AbstractBackend.DefaultProperty("Fallbacks","baanerp.31a", "30a"),
										new AbstractBackend.DefaultProperty("Fallbacks","baanerp.30a", "B52a"),
											new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B50*", "B50c"),
												new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B50c", "71a"),
													new AbstractBackend.DefaultProperty("Fallbacks","baanerp.71a", "B50c"),
			
			//40
			new AbstractBackend.DefaultProperty("Fallbacks","baanerp.B40*", "B40c")
		};
		// A new array is created on each call, as in getRequiredJars.
		return fallbacks;	
	}
	
	
	/**
	 * Each addService call takes a service name and the fully qualified name of the servlet class
	 * to use for it, passed as a string rather than as a class reference.
	 */
	public Backend()
	{		
		/*********************************************************************************
			Servlets
		*********************************************************************************/
		addService("NavigationServlet","com.calravio.eboks.servlet.NavigationServlet");

		// FormServlet and the next line's HtmlServlet name the same class, so requests under
		// either name reach one implementation.
		addService("FormServlet", "com.calravio.eboks.servlet.HtmlServlet");
		addService("HtmlServlet", "com.calravio.eboks.servlet.HtmlServlet");

		addService("CustomizeServlet", "com.calravio.eboks.servlet.CustomizeServlet");
		
		addService("IndexAndSearchServlet","com.calravio.eboks.servlet.IndexAndSearchServlet");
		
		// The service name differs from the class's simple name, AdminServlet, so the service is
		// found under this name and not under the class name.
		addService("EboksAdminServlet", "com.calravio.eboks.servlet.AdminServlet");
	}	
}
