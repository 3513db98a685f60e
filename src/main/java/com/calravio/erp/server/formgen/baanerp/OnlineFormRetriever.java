/*
 * Fetches form definitions and form timestamps from the Baan backend by running remote DLL calls
 * over the Connection supplied at construction. The public overloads split a form ID into package,
 * module and session codes. They then delegate to private methods that build named "in"
 * parameters, create and execute one call, and read its result. Definition calls return an XML
 * node; date calls return a long converted to milliseconds.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.lang.Contract;

import org.apache.log4j.Category;
import org.w3c.dom.Node;

public class OnlineFormRetriever
{
	/**
	 * Every backend call goes through this connection; the constructor stores it without a null
	 * check, and only the date lookup tests it.
	 */
	private Connection m_connection;

	public OnlineFormRetriever(Connection c)
	{
		m_connection= c;
	}

	public Node getFormDefinition(String sUser, String sFormID) throws BaanDLLCallException
	{
		// -1 marks "no top-line count" and selects the call variant without the grid top-lines
		// parameter.
		return getFormDefinition(sUser, sFormID, -1);
	}

	public Node getFormDefinition(String sUser, String sFormID, int iNoOfTopLines) throws BaanDLLCallException
	{
		return getFormDefinition(sUser,
								Util.getPackageCode(sFormID),
								Util.getModuleCode(sFormID),
								Util.getSessionCode(sFormID),
								iNoOfTopLines);
	}

	/**
	 * Encapsulate the execution of a BaanDLLCall with the following signature:
	 * ottdllxfe_gen.get.session.definition(in clan char, in cpac char, in cmod chr, in cses chr, in vrc.on.rt int)
	 * ottdllxfe_gen.get.session.definition.with.gridtoplines(in clan char, in cpac char, in cmod chr, in cses chr, in vrc.on.rt int, in no.toplines int)
	 * returning node
	 *
	 * @return node object
	 */
    private Node getFormDefinition(String sUser,
								   String sPackage,
								   String sModule,
								   String sSession,
								   int iNoOfTopLines) throws BaanDLLCallException
	{
		BaanDLLCall dllCall=null;
		Parameter param_CLAN=new Parameter("clan","in");
		Parameter param_CPAC=new Parameter("cpac","in");
		Parameter param_CMOD=new Parameter("cmod","in");
		Parameter param_CSES=new Parameter("cses","in");
		Parameter param_vrconrt=new Parameter("vrc.on.rt","in");

		param_CLAN.setValue(sUser);
		param_CPAC.setValue(sPackage);
		param_CMOD.setValue(sModule);
		param_CSES.setValue(sSession);
		// vrc.on.rt is fixed at 1 for both call variants.
		param_vrconrt.setValue(1);
		// Only exactly -1 selects the five-parameter call; any other value, including 0 or other
		// negatives, selects the with.gridtoplines variant and is sent as no.toplines.
		if(iNoOfTopLines == -1)
		{
			dllCall = m_connection.createDLLCall("ottdllxfe_gen",
												 "get.session.definition",
												 "node",
												 new Parameter[]
														{param_CLAN,
														 param_CPAC,
														 param_CMOD,
														 param_CSES,
														 param_vrconrt});
		}
		else
		{
			Parameter param_notoplines=new Parameter("no.toplines","in");
			param_notoplines.setValue(iNoOfTopLines);

			dllCall = m_connection.createDLLCall("ottdllxfe_gen",
												 "get.session.definition.with.gridtoplines",
												 "node",
												 new Parameter[]
														{param_CLAN,
														 param_CPAC,
														 param_CMOD,
														 param_CSES,
														 param_vrconrt,
														 param_notoplines});
		}
		// The call must be executed before its return value can be read.
		dllCall.execute();
		return dllCall.getReturnXMLValue();
	}

  /**
   * Returns the date of the given form in milliseconds, or -1 if the backend returns -1.
   * @throws BaanDLLCallException if the backend call fails
   */
  public long getFormDate(String sUser, String sFormID) throws BaanDLLCallException
	{
		// Splits at fixed positions rather than through Util, e.g. "tdsls4101m000" gives "td",
		// "sls", "4101m000"; an ID shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		return getFormDate(sUser,
						   sFormID.substring(0, 2),
						   sFormID.substring(2, 5),
						   sFormID.substring(5));
	}

	private long getFormDate(String sUser,
							 String sPackage,
							 String sModule,
							 String sSession) throws BaanDLLCallException
	{
		// The && binds tighter than ?:, so a message is passed only when contracts are enabled and
		// the connection is null; otherwise null is passed.
		Contract.require(!Contract.isOff()
						 && m_connection == null ? "Connection with backend required !" : null);

		BaanDLLCall dllCall=null;
		Parameter param_CLAN=new Parameter("clan","in");
		Parameter param_CPAC=new Parameter("cpac","in");
		Parameter param_CMOD=new Parameter("cmod","in");
		Parameter param_CSES=new Parameter("cses","in");

		param_CLAN.setValue(sUser);
		param_CPAC.setValue(sPackage);
		param_CMOD.setValue(sModule);
		param_CSES.setValue(sSession);

		dllCall = m_connection.createDLLCall("ottstptcintdll",
											 "getformdate",
											 "i8",
											 new Parameter[]
													{param_CLAN, param_CPAC, param_CMOD, param_CSES});

    LOG.debug("DScall --- starting call \"GetFormDate\"");
		dllCall.execute();
    LOG.debug("DScall --- BaanDLL call ended successfully");

    long lTimeStamp = dllCall.getReturnLongValue(); // time in seconds
    // -1 passes through unchanged as the "no date" result; any other value is scaled, e.g. 1700
    // seconds becomes 1700000 ms.
    if (lTimeStamp != -1) lTimeStamp = lTimeStamp*1000; // Java uses milli seconds for timestamps
    return lTimeStamp;
	}

  /**
   * Static, so it is initialised before any instance method uses it, even though it is declared
   * last.
   */
  private static final Category LOG = Category.getInstance(OnlineFormRetriever.class);
}
