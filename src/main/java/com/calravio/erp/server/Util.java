package com.calravio.erp.server;

import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;

/**
 * Contains common utility methods, as well as common DEM data. 
 */
public class Util
{
  public static final String PACKAGE_COMBINATION_PARAM_ID = "pacc";
  
  /**
   * Module info for current packages and package combinations.
   */
  public static final String PACKAGE_MODULE_INFO_FUNCTION_NAME = "get.package.module.info.for.pkg.comb";
  
  
  private Util()
  {
  }
  
  /**
   * Returns comma-separated string for non-null collection.
   * @param a_collection a non-null collection.
   * @return
   */
  public static String toCSV(Collection a_collection)
  {
    // A null collection gives null, not an empty string. Every element must be a String, or
    // toArray throws ArrayStoreException.
    if (a_collection != null)
    {
      return toCSV((String[])a_collection.toArray(new String[a_collection.size()]));
    }
    return null;
  }
  
  /**
   * Returns comma-separated string for non-null array.
   * @param a_stringArray a non-null array.
   * @return
   */
  public static String toCSV(String[] a_stringArray)
  {
    // An empty array gives "". A null element is written as "null", so {"a", null} gives "a,null".
    String csv = "";
    for (int i=0, length = a_stringArray.length; i<length; i++)
    {
      String packComb = a_stringArray[i];
      csv += "," + packComb;
    }
    // Each element is written with a leading comma, and only the first one is stripped. {"a","b"}
    // gives "a,b".
    if (csv.startsWith(","))
    {
      csv = csv.substring(1);
    }
    return csv;
  }
  
  /**
   * Concatenates two arrays.
   * @param a_stringArray1 original array
   * @param a_stringArray2 array to append
   * @return array with both arrays concatenated.
   */
  public static String[] concat(String[] a_stringArray1, String[] a_stringArray2)
  {
    // If either array is null the result is an empty array, not the other array.
    if ((a_stringArray1 != null) && (a_stringArray2 != null))
    {
      String[] result = new String[a_stringArray1.length + a_stringArray2.length];
      for (int i=0; i<a_stringArray1.length; i++)
      {
        result[i] = a_stringArray1[i];
      }
      
      // The second array is copied from the index where the first ends. Lengths 2 and 3 put
      // elements 2 to 4 of the result at indexes 0 to 2 of the second array.
      for (int i=a_stringArray1.length; i < result.length; i++)
      {
        result[i] = a_stringArray2[i - a_stringArray1.length];
      }
      
      return result;
    }
    return new String[0];
  }
  
  /**
   * Returns input param with quotes removed (if they exist). 
   * @param a_desc
   * @return
   */
  public static String trimQuotes(String a_desc)
  {
    // Each end is trimmed on its own, so "\"abc" becomes "abc". A lone "\"" becomes "".
    if (StringUtil.notEmpty(a_desc))
    {
      if (a_desc.startsWith("\""))
      {
        a_desc = a_desc.substring(1);
      }
      if (a_desc.endsWith("\""))
      {
        a_desc = a_desc.substring(0, a_desc.length()-1);
      }
    }
    return a_desc;
  }

  /**
   * Splits single parameter/value into two strings. If split fails, returns an empty array.
   * @param a_nameValue param/value expression in the form <key>=<value>. E.g. rprt2=uom
   * @return String array containing key and value in positions 0 and 1 respectively. 
   */
  public static String[] splitKeyValue(String a_nameValue)
  {
    // split drops trailing empty parts, so "a=" gives one part and is rejected. "a=b=c" gives
    // three parts and is rejected as well.
    String[] keyValuePair = a_nameValue.split("=");
    if (keyValuePair.length == 2)
    {
      keyValuePair[0] = keyValuePair[0].trim();
      keyValuePair[1] = keyValuePair[1].trim();
      return keyValuePair;
    }
    return new String[0]; 
  }

  /**
   * Determines whether BaanDLLCallException was caused by a 
   * "Function not supported" error.
   * 
   * @param e - BaanDLLCallException
   * @return true if error caused by "Function not supported", false otherwise
   */
  public static boolean isNotSupportedError(BaanDLLCallException e)
  {
    // The errors are matched by prefix, so any extra text after a known message still counts.
    final String errorsAsString =
      e.getBaanDLLCall().getErrorsAsString();

    if (StringUtil.notEmpty(errorsAsString))
    {
      String mask = "Illegal number of args ";

      if (errorsAsString.startsWith(mask))
      {
        return true;
      }

      // This mask names the call's own function, so it only matches an error about that function.
      mask = "methodName '" + e.getBaanDLLCall().getFunction() + "' unknown";

      if (errorsAsString.startsWith(mask))
      {
        return true;
      }

      mask = "can't load dll '" + e.getBaanDLLCall().getDLL();

      if (errorsAsString.startsWith(mask))
      {
        return true;
      }
    }

    return false;
  }
  
}
