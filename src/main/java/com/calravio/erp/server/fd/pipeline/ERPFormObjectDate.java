package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.runtime.OnlineFormRetriever;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Gets the most recent form object date of the form and all underlying objects.
 * This date indicates the date on wich the form or one of its underlying objects
 * was modified last. 
 * For finding out the last form object date this object is using a DLL call 
 * to the ottstptcintdll.
 * The resulting date is factored so it can be used to check if a form was changed 
 * after it has been compiled into Java.
 * For the online mode scm and non scm versions exists because scm-forms can have 
 * some parts located in core-tables. 
 */
 public class ERPFormObjectDate 
{
	private static final String     GETFORMDATE_FUNCTION    = "getformdate";
	private static final String     GETFORMDATESCM_FUNCTION = "getformdatescm";
	
	private static final String     STPTCINT_DLL         = "ottstptcintdll";		    // DLL file-name for dll
	
	private static final String     SESSION_PARAM        = "cses";
	private static final String     MODULE_PARAM         = "cmod";
	private static final String     PACKAGE_PARAM        = "cpac";
	private static final String     LANGUAGE_PARAM       = "clan";
	
	
	/**
	 * The logger is registered under OnlineFormRetriever's category, so these messages appear
	 * under that name.
	 */
	private static final Logger     LOG                  = Logger.getLogger(OnlineFormRetriever.class);
	private Connection              m_connection;
	private BaanDLLCall             m_dllCall;

	
	/**
	 *  Constructs the object date factory with a connection. 
	 *  @precondition used connection is not null
	 */
	public ERPFormObjectDate(Connection a_connection) 
	{
		m_connection = a_connection;
		// The message is non-null, which makes the check fail, only when contracts are on and the
		// connection is null.
		Contract.require(!Contract.isOff() && a_connection == null
						 ? "Connection with backend required !" : null);
		
		// Set the DLL for the DLL call
		m_dllCall = m_connection.createDLLCall();
		m_dllCall.setDLL(STPTCINT_DLL);
		// i8 gives a 64-bit return, read below with getReturnLongValue.
		m_dllCall.setReturnType("i8");
	}

	/**
	 * Retrieves the form object date from ERP by calling the baan dll.
	 * @param a_clan    language, example is "us"
	 * @param a_cpac    package, example is "erp"
	 * @param a_cmod    module,  example is "wt"
	 * @param a_cses    session, example is "ottkey"
	 * @param a_useSCM  if true, the scm-variant is called.
	 * @return the date of the last modified object in the form tree. 
	 *          The value returned by Baan is in seconds, Java expects
	 *          milliseconds, so it is multiplied by a thousand. Returns new Date(-1) if 
	 *          the dll call returns a negative value.
	 */
	public Date get(String a_clan, String a_cpac, String a_cmod, String a_cses, boolean a_useSCM) 
		throws ExecutionException 
	{
		// SCM forms can have parts in core tables, so they need the separate scm function.
		String function = a_useSCM ? GETFORMDATESCM_FUNCTION : GETFORMDATE_FUNCTION;

		Parameter clan = new Parameter(LANGUAGE_PARAM, "in");
		Parameter cpac = new Parameter(PACKAGE_PARAM, "in");
		Parameter cmod = new Parameter(MODULE_PARAM, "in");
		Parameter cses = new Parameter(SESSION_PARAM, "in");
		clan.setValue(a_clan);
		cpac.setValue(a_cpac);
		cmod.setValue(a_cmod);
		cses.setValue(a_cses);

		// The parameter order is language, package, module, session, which must match the DLL
		// function's signature.
		m_dllCall.setParameters(new Parameter[] { clan, cpac, cmod, cses });
		m_dllCall.setFunction(function);

		LOG.debug("DScall --- starting call \"" + function + "\"");
		
		// Execute Call to the given DLL & Function
		try 
		{
			m_dllCall.execute();
		} 
		catch (BaanDLLCallException e) 
		{
		    throw ExecutionException.createXFEException("Baan DLL call \"" + m_dllCall.getFunction() + "\" in \"" + STPTCINT_DLL + "\" failed:\n" 
							+ m_dllCall.getErrorsAsString(), e, false);
		}
		LOG.debug("DScall --- BaanDLL call \"" + function + "\" ended successfully");

		// Get result of call
		long   result = m_dllCall.getReturnLongValue();
		Date   date;
		
		// Zero is accepted and gives the epoch. For example, 1000000000 seconds becomes
		// 1000000000000 ms.
		if (result > -1) 
		{
			/*
			 * convert seconds to the milliseconds used by java date
			 */
			date = new Date(result * 1000);
		} 
		else 
		{
			LOG.info("DScall --- BaanDLL call \"" + function 
								+ "\" returned a negative value indicating something went wrong");
			// a negative value indicates something went wrong
			date = new Date(-1);
		}
		return date;
	}

}
