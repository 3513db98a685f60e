/*
 * Builds Range objects listing the packages, modules and, when a backend is given, the sessions of
 * a package combination and language. The backend variant first gets a list of package/module
 * codes from a source chosen by the connection's interface type, using XFE DLL calls that fall
 * back to older functions when one is unknown. It then groups the codes by their first two
 * characters into PackageInfo entries, puts the remaining characters into ModuleInfo entries, and
 * queries sessions and form dates for each code. The backend-free variant uses the configured
 * codes or generates every two-letter code between the from and to packages.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.fd.pipeline.ERPFormObjectDate;
import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The range maker is an utility class which returns range information
 * about a baan backend.
 */ 
class RangeMaker
{

	private static final Logger	   LOG	                                   = Logger.getLogger(RangeMaker.class);
	/**
	 * Module attribute read by getAvailablePackagesAndModules; a value of 0 drops the module from
	 * the list.
	 */
	private static final String	   SESSIONCOUNT_ATTRIBUTE	               = "SESSIONCOUNT";
	/**
	 * DLL targeted by every call that this class builds through createDLLCall.
	 */
	private static final String	   XFE_DLL	                               = "ottdllxfe_gen";
	private static final String	   GET_AVAILABLE_SESSIONS_FOR_PACKAGE_FUNCTION	= "get.available.sessions.for.package";
	private static final String	   GET_AVAILABLE_SESSIONS_FOR_MODULE_FUNCTION	= "get.available.sessions.for.module";
	private static final String	   LANGUAGE_PARAM_ID	                   = "clan";
	private static final String	   PACKCOMB_PARAM_ID	                   = "pacc";
	private static final String	   MODULE_PARAM_ID	                       = "cmod";
	private static final String	   PACKAGE_PARAM_ID	                       = "cpac";
	private static final String	   NAME_ATTRIBUTE	                       = "NAME";

	/**
	 * Input parameter ids of the range-info function, filled with the from and to packages of the
	 * conversion info.
	 */
	private static final String	   TO_PKG_PARAMETER_ID	                   = "to.pkg";

	private static final String	   FROM_PKG_PARAMETER_ID	               = "from.pkg";

	private static final String	   GET_PACKAGE_INFO_FUNCTION	           = "get.package.info";

	private static final String	   GET_PACKAGE_RANGE_INFO_FUNCTION	       = "get.package.range.info";

	private static final String	   NODE_RETURN_TYPE_ID	                   = "node";

	

	/**
	 * Returns the range information based on the specified package combination, backend and language.
	 */
	static public Range getRange(ConversionInfo a_conversionInfo, ConnectionByEnvironment a_connection)
	{
		Range range = new Range(a_conversionInfo.getPackComb(), a_conversionInfo.getLanguage());
		List<String> packageList = null;
		String interfaceType = a_connection.getInterface();

		// The interface type selects the list source: newgemif takes the configured codes
		// unchanged, oldgemif asks the backend for modules with sessions and trims them, and any
		// other value, null included, goes through the package-info DLL functions.
		if ("newgemif".equals(interfaceType))
		{
			packageList = Arrays.asList(a_conversionInfo.getPackageModuleArray());
		}
		else if ("oldgemif".equals(interfaceType))
		{
			packageList = getPackagesAndModules(a_conversionInfo, a_connection);
		}
		else
		{		
			// Only package bounds are passed on this path; the module bounds of the conversion
			// info are not used.
			String packFrom = a_conversionInfo.getPackFrom(); 
			String packTo = a_conversionInfo.getPackTo(); 
			Parameter from = new Parameter(FROM_PKG_PARAMETER_ID, "in");
			from.setValue(packFrom);
			Parameter to = new Parameter(TO_PKG_PARAMETER_ID, "in");
			to.setValue(packTo);
			// Asks the backend for the packages between the bounds; the element children of the
			// returned node carry the codes in their NAME attribute.
			BaanDLLCall dllCall = a_connection.createDLLCall(XFE_DLL, GET_PACKAGE_RANGE_INFO_FUNCTION, NODE_RETURN_TYPE_ID, new Parameter[]{from, to});
			try
			{
				dllCall.execute();
				packageList = convertPackageNode(dllCall.getReturnXMLValue());
			}
			catch (BaanDLLCallException e)
			{
				// Only an unknown function moves on to the next fallback; any other failure is
				// rethrown as an ExecutionException carrying the DLL's error text.
				if(e.getBaanDLLCall().functionIsUnknown())
				{
					LOG.debug(GET_PACKAGE_RANGE_INFO_FUNCTION + " unknown on " + a_connection.getConnectionData().getBackend());
					// Fallback: fetch all packages without bounds and trim them locally to the
					// from..to range with sortList.
					dllCall = a_connection.createDLLCall(XFE_DLL, GET_PACKAGE_INFO_FUNCTION, NODE_RETURN_TYPE_ID, null);
					try
					{
						dllCall.execute();
						packageList = sortList(convertPackageNode(dllCall.getReturnXMLValue()), packFrom, packTo);
					}
					catch (BaanDLLCallException ex)
					{
						if(ex.getBaanDLLCall().functionIsUnknown())
						{
							LOG.debug(GET_PACKAGE_INFO_FUNCTION + " unknown on " + a_connection.getConnectionData().getBackend());
							// Last resort when neither function exists: the built-in list, trimmed
							// to the same bounds.
							packageList = sortList(getFallbackPackageList(), packFrom, packTo);
							LOG.info("Fallback packagelist used");
						}
						else
						{
							throw ExecutionException.createXFEException("Baan DLL call \"" + ex.getBaanDLLCall().getFunction() + "\" in \"" + ex.getBaanDLLCall().getDLL() + "\" failed: " + ex.getBaanDLLCall().getErrorsAsString(),
								ex,
								false);							
						}
					}
				}
				else
				{
					throw ExecutionException.createXFEException("Baan DLL call \"" + e.getBaanDLLCall().getFunction() + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: " + e.getBaanDLLCall().getErrorsAsString(),
						e,
						false);
				}				
			}
		}		
		
		// Each entry needs at least two characters, since the first two form the package code. A
		// new PackageInfo starts only when that code differs from the previous entry's, so entries
		// of one package must be adjacent; for example [tc, tcabc, td] gives packages tc and td,
		// with module abc under tc.
		String currentPack = "";
		PackageInfo packageInfo = null;

		if (packageList != null)
		{
			for (String packMod : packageList)
			{
				String pack = packMod.substring(0, 2);
				if (!currentPack.equals(pack))
				{
					packageInfo = new PackageInfo(pack);
					range.addPackageInfo(packageInfo);
					currentPack = pack;
				}
				ModuleInfo moduleInfo = null;
				if(packMod.length()>2)
				{
					// module in package is optional
					moduleInfo = new ModuleInfo(packMod.substring(2));
					packageInfo.addModuleInfo(moduleInfo);
				}
				// Queries the backend once per entry, with moduleInfo null for package-only
				// entries; each call overwrites the flag, so the range keeps the result of the
				// last entry.
				range.setSupportsSessions(addSessionInfos(a_conversionInfo, packageInfo, moduleInfo, a_connection));
			}
		}
		return range;
	}

	/**
	 * Returns the backend independent range information based on the specified package combination and language.
	 */
	static public Range getRange(ConversionInfo a_conversionInfo)
	{
		// Backend-free variant: no session infos are added.
		Range range = new Range(a_conversionInfo.getPackComb(), a_conversionInfo.getLanguage());		
		String currentPack = "";
		PackageInfo packageInfo = null;
		
		List<String> packageList = Arrays.asList(a_conversionInfo.getPackageModuleArray());
		// An empty configured array falls back to every two-letter code between the from and to
		// packages.
		if(packageList == null || packageList.isEmpty())
		{
			packageList = createSequence(a_conversionInfo);
		}
		
		if (packageList != null)
		{
			// Uses the same grouping as the backend variant: adjacent entries with equal first two
			// characters share one PackageInfo.
			for (String packMod : packageList)
			{
				String pack = packMod.substring(0, 2);
				if (!currentPack.equals(pack))
				{
					packageInfo = new PackageInfo(pack);
					range.addPackageInfo(packageInfo);
					currentPack = pack;
				}
				
				if(packMod.length()>2)
				{
					// module in package is optional
					ModuleInfo moduleInfo = new ModuleInfo(packMod.substring(2));
					packageInfo.addModuleInfo(moduleInfo);
				}

			}
		}
		return range;
	}
	
	/**
	 * Constructs the sequence of packages/modules based on package from/to information in conversion info.
	 * 
	 * @param a_conversionInfo
	 * @return The sequence. Never <code>null</code>, but may be empty.
	 */
	private static List<String> createSequence(ConversionInfo a_conversionInfo)
	{
		return createSequenceFrom(a_conversionInfo.getPackFrom(), a_conversionInfo.getPackTo());
	}

	/**
	 * Constructs the sequence of packages/modules based on the specified from/to parameters.
	 * @param a_from The from package/module.
	 * 
	 * @param a_to The to package/module.
	 * @return The sequence. Never <code>null</code>, but may be empty.
	 */
	private static List<String> createSequenceFrom(String a_from, String a_to)
	{
		// Only the first two characters of each bound are used. The first character runs from
		// a_from's to a_to's. The second starts at a_from's second character in the first row and
		// at 'a' in later rows, and ends at 'z' except in the last row, where it ends at a_to's
		// second character. Example: (bp, tg) yields bp..bz, ca..cz, ..., ta..tg; (ab, ad) yields
		// ab, ac, ad.
		List<String> packageSequence = new ArrayList<String>();

		if(StringUtil.notEmpty(a_from) && StringUtil.notEmpty(a_to) && a_from.length() >= 2 && a_to.length() >= 2)
		{
			char leftFirst = a_from.charAt(0);
			char leftLast = a_to.charAt(0);
			char rightFirst = a_from.charAt(1);
			char rightLast = 'z';
	
			// Reused buffer; new String copies its contents, so each added code is independent.
			char[] both = new char[2];
			for(char leftChar=leftFirst; leftChar <= leftLast; leftChar++)
			{
				if (leftChar == leftLast)
				{
					rightLast = a_to.charAt(1);
				}
				for(char rightChar=rightFirst; rightChar <= rightLast; rightChar++)
				{
					both[0] = leftChar;
					both[1] = rightChar;
					packageSequence.add(new String(both));				
				}
				rightFirst = 'a'; // for next loop
			}
		}
		return packageSequence;
	}
	
	/**
	 * Returns the packages and modules in the range specified in the conversion info.
	 */
	private static List<String> getPackagesAndModules(ConversionInfo a_conversionInfo, ConnectionByEnvironment a_connection)
	{
		// Bounds combine package and module, for example package tc with module abc gives tcabc,
		// so sortList compares whole package+module codes.
		String packModFrom = a_conversionInfo.getPackFrom() + a_conversionInfo.getModFrom();
		String packModTo = a_conversionInfo.getPackTo() + a_conversionInfo.getModTo();
		List<String> packages = sortList(getAvailablePackagesAndModules(a_conversionInfo.getPackComb(), a_connection), packModFrom, packModTo);
		return packages;
	}
	
	/**
	 * Converts the package node to a list of packages/modules.
	 */
	private static List<String> convertPackageNode(Node packageInfo)
	{
		// A null node yields an empty list.
		if (null != packageInfo)
		{
			List<String> result = new ArrayList<String>();
			// Children that are not elements, such as whitespace text nodes, are skipped.
			for (Node pkg = packageInfo.getFirstChild(); pkg != null; pkg = pkg.getNextSibling())
			{
				if (!(pkg instanceof Element))
				{
					continue;
				}
				// A DOM Element returns an empty string, not null, for a missing attribute, so
				// such a child is added as an empty string.
				String pkgName = ((Element) pkg).getAttribute(NAME_ATTRIBUTE);
				if (null != pkgName)
				{
					result.add(pkgName);
				}
			}
			return result;
		}
		return Collections.emptyList();
	}

        /**
	 * Sort the list by default string order and shrinks it to specified interval.
	 * @param a_list
	 * @param a_packFrom
	 * @param a_packTo
	 * @return Sorted list. Never <code>null</code>.
	 */
	private static List<String> sortList(List<String> a_list, String a_packFrom, String a_packTo)
	{
		// Sorts the caller's list in place, because binarySearch needs natural order.
		Collections.sort(a_list);
		// Worked example on [as, bc, bp, ca] with bounds b and c: b is missing with insertion
		// point 1, so from = 2 - 1 = 1; c has insertion point 3 and result -4, so to = 4 - 2 = 2,
		// the last element below the bound; subList(1, 3) gives [bc, bp]. Bounds that are found
		// stay inclusive.
		int from = Collections.binarySearch(a_list, a_packFrom);
		if(from < 0)
		{
			// not found, sorted list to get the next higher element.
			from = Math.abs(from) - 1;
		}
		int to = Collections.binarySearch(a_list, a_packTo);
		if(to < 0)
		{
			to = Math.abs(to) - 2;
		}

		try
		{
			// When from > to + 1 (reversed bounds), subList throws IllegalArgumentException and an
			// empty list results; when both bounds fall into the same gap, from == to + 1 and the
			// sublist is simply empty. The copy detaches the result from a_list.
			return new ArrayList<String>(a_list.subList(from, to+1));
		}
		catch(IllegalArgumentException e)
		{
			return Collections.emptyList();
		}
		
	}

	/**
	 * Returns a default package list. Only used when no other method could obtain the range.
	 * @return The list, never <code>null</code>.
	 */
	private static List<String> getFallbackPackageList()
	{
		// A new list on each call, so sortList can sort and trim it without affecting later calls.
		List<String> fallbackList = new ArrayList<String>();
		fallbackList.add("as");
		fallbackList.add("bc");
		fallbackList.add("bp");
		fallbackList.add("ca");
		fallbackList.add("cc");
		fallbackList.add("cf");
		fallbackList.add("ci");
		fallbackList.add("cp");
		fallbackList.add("da");
		fallbackList.add("dc");
		fallbackList.add("dm");
		fallbackList.add("du");
		fallbackList.add("ec");
		fallbackList.add("ed");
		fallbackList.add("em");
		fallbackList.add("fm");
		fallbackList.add("nt");
		fallbackList.add("pf");
		fallbackList.add("qm");
		fallbackList.add("tc");
		fallbackList.add("td");
		fallbackList.add("tf");
		fallbackList.add("tg");
		fallbackList.add("ti");
		fallbackList.add("tl");
		fallbackList.add("tm");
		fallbackList.add("tp");
		fallbackList.add("ts");
		fallbackList.add("tt");
		fallbackList.add("tu");
		fallbackList.add("wh");
		return fallbackList;
	}

	/**
	 * Adds the session information (code, description) to the optional module and the last form
	 * position (date).
	 * @return Returns <code>true</code> if the available sessions information could be obtained.
	 *         Returns <code>false</code> when the session information function is unknown
	 *         on the backend.
	 */
	private static boolean addSessionInfos(ConversionInfo a_conversionInfo, 
											PackageInfo a_packageInfo, 
											ModuleInfo a_moduleInfo, 
											ConnectionByEnvironment a_connection)
	{
		// Module entries call the module function with four parameters (language, package
		// combination, package, module); package-only entries call the package function with the
		// first three.
		Parameter[] parameters;
		String functionName;
		if(null != a_moduleInfo)
		{
			parameters = new Parameter[4];
			functionName = GET_AVAILABLE_SESSIONS_FOR_MODULE_FUNCTION;
		}
		else
		{
			parameters = new Parameter[3];
			functionName = GET_AVAILABLE_SESSIONS_FOR_PACKAGE_FUNCTION;
		}

		parameters[0] = new Parameter(LANGUAGE_PARAM_ID, "in");
		parameters[0].setValue(a_conversionInfo.getLanguage());

		parameters[1] = new Parameter(PACKCOMB_PARAM_ID, "in");
		parameters[1].setValue(a_conversionInfo.getPackComb());

		parameters[2] = new Parameter(PACKAGE_PARAM_ID, "in");
		parameters[2].setValue(a_packageInfo.getCode());			
		
		if(null != a_moduleInfo)
		{
			parameters[3] = new Parameter(MODULE_PARAM_ID, "in");
			parameters[3].setValue(a_moduleInfo.getCode());			
		}

		BaanDLLCall dllCall = a_connection.createDLLCall(XFE_DLL, functionName, NODE_RETURN_TYPE_ID, parameters);

		try
		{
			dllCall.execute();
			Node node = dllCall.getReturnXMLValue();

			// A null return node adds nothing but still counts as success.
			if (node != null)
			{
				NodeList sessionNodes = node.getChildNodes();
				ModuleInfo moduleInfo = a_moduleInfo;
				String currentModuleCode = "";
				// One form-date reader per call, shared by all sessions of this package or module.
				ERPFormObjectDate formObjectDate = new ERPFormObjectDate(a_connection);
				
				for (int i = 0, length = sessionNodes.getLength(); i < length; i++)
				{
					Node sessionNode = sessionNodes.item(i);
					if (SessionInfo.isValid(sessionNode))
					{
						SessionInfo sessionInfo = new SessionInfo(sessionNode);
						// For package-level calls the module is taken from characters 2 to 4 of
						// the session code, and a new ModuleInfo is added whenever it differs from
						// the previous one, so sessions of one module must arrive adjacent. The
						// empty start value makes the first session always create a module. When a
						// module was passed in, every session goes to it.
						if(null == a_moduleInfo)
						{
							String sessionModule = sessionInfo.getCode().substring(2, 5);
							if (!currentModuleCode.equals(sessionModule))
							{
								moduleInfo = new ModuleInfo(sessionModule);
								a_packageInfo.addModuleInfo(moduleInfo);
								currentModuleCode = sessionModule;
							}
						}
						
						// The form date is looked up with the session code from character 5 on, so
						// each session code needs at least five characters.
						sessionInfo.setFormDate(
								formObjectDate.get(
									a_conversionInfo.getLanguage(),
									a_packageInfo.getCode(),
									moduleInfo.getCode(),
									sessionInfo.getCode().substring(5),
									true));
						moduleInfo.addSession(sessionInfo);
					}
				}				
			}
			
			return true;

		}
		catch (BaanDLLCallException e)
		{
			// An unknown function returns false, so the range reports no session support; any
			// other failure becomes an ExecutionException.
			if (e.getBaanDLLCall().functionIsUnknown())
			{
				LOG.debug(e.getBaanDLLCall().getFunction() + " in " + e.getBaanDLLCall().getDLL() + ": " + e.getBaanDLLCall().getErrorsAsString());
				return false;
			}
			else
			{
				throw ExecutionException.createXFEException("Baan DLL call \"" + dllCall.getFunction() + "\" in \"" + dllCall.getDLL() + "\" failed: " + dllCall.getErrorsAsString(), e, false);
			}
		}
	}


	/**
	 * Returns a list of packages and modules, which is used for older interface types as a preselection.
	 * 
	 * @param a_packComb The selected package collection.
	 * @param a_connection The connection.
	 * @return The list, never <code>null</code>.
	 */
	private static List<String> getAvailablePackagesAndModules(String a_packComb, ConnectionByEnvironment a_connection)
	{
		// Starts as the immutable empty list and is replaced by an ArrayList on the first add,
		// which is why the isEmpty check precedes every add.
		List<String> result = Collections.emptyList();

		try
		{
			Node packCombNode = BaanDLLCallUtil.callAvailablePackagesAndModules(a_connection, a_packComb);
			NodeList packageNodes = packCombNode.getChildNodes();
			for (int i = 0, length = packageNodes.getLength(); i < length; i++)
			{
				Node packageNode = packageNodes.item(i);
				if(Node.ELEMENT_NODE == packageNode.getNodeType())
				{
					String packageCode = ((Element) packageNode).getAttribute(NAME_ATTRIBUTE);
					NodeList moduleNodes = packageNode.getChildNodes();
					for (int j = 0, modLength = moduleNodes.getLength(); j < modLength; j++)
					{
						Node moduleNode = moduleNodes.item(j);			
						// Only element children of a package node are read as modules.
						if (Node.ELEMENT_NODE != moduleNode.getNodeType())
						{
							continue;
						}
						String moduleCode = ((Element) moduleNode).getAttribute(NAME_ATTRIBUTE);
			
						// A missing or empty SESSIONCOUNT leaves -1, which counts as available;
						// only an explicit 0 drops the module. A non-numeric value makes parseInt
						// throw NumberFormatException, which is not caught here.
						int sessionCnt = -1;
						String sessionCntValue = ((Element) moduleNode).getAttribute(SESSIONCOUNT_ATTRIBUTE);
						if(StringUtil.notEmpty(sessionCntValue))
						{
							sessionCnt = Integer.parseInt(sessionCntValue);
						}
						if(sessionCnt != 0) // only if sessions are available
						{
							if (result.isEmpty())
							{
								result = new ArrayList<String>();
							}
							// Each entry is the package code followed by the module code, for
							// example tc and abc give tcabc, the format that getRange splits
							// again.
							result.add(packageCode + moduleCode);							
						}
					}					
				}
			}
		}
		catch (BaanDLLCallException e)
		{
			// An unknown function is only logged and the empty list is returned, which sortList
			// then keeps empty.
			if(e.getBaanDLLCall().functionIsUnknown() == false)
			{
				throw ExecutionException.createXFEException("Baan DLL call \"" + e.getBaanDLLCall().getFunction() + "\" in \"" + e.getBaanDLLCall().getDLL() + "\" failed: " + e.getBaanDLLCall().getErrorsAsString(),
					e,
					false);
			}
			else
			{
				LOG.debug(e.getBaanDLLCall().getFunction() + " in " + e.getBaanDLLCall().getDLL() + ": " + e.getBaanDLLCall().getErrorsAsString());
			}
		}
		return result;
	}
	
	/**
	 * Prints the sequence that createSequenceFrom builds for bp to tg to standard error, one code
	 * per line.
	 */
	public static void main(String[] args)
	{
		List<String> l = RangeMaker.createSequenceFrom("bp", "tg");
		
		for(Iterator<String> iter = l.iterator(); iter.hasNext();)
		{
			String name = iter.next();
			System.err.println(name);
		}
	}
}
