/*
 * Keeps, per backend, a table of version fallbacks read from the "Fallbacks" property group and
 * answers which version to try next when content for a version is missing. init fills two parallel
 * static maps keyed by backend: one maps a source version, possibly ending in '*', to a '>'-joined
 * list of targets, and the other holds the prefixes of the wildcard keys in a SortedList for
 * prefix search. getVersionToFallbackTo and checkVersion walk that data with a caller-supplied
 * Hashtable as memory of versions already returned, so a caller repeats the call with the last
 * result until it gets null. The same property group also selects the fallback scenario, which is
 * stored separately and only reported by the getters.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.util.SortedList;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class VersionFallbackHelper
{
  /**
   * Backend name to Hashtable of source version to target string; several targets for one source
   * are joined with '>'.
   */
  private static Hashtable s_fallbacks = new Hashtable();
  /**
   * Backend name to SortedList of wildcard prefixes; an entry exists exactly when s_fallbacks has
   * one for that backend, since addVersionFallback creates both together.
   */
  private static Hashtable s_fallbacksSorted = new Hashtable();

  public static final int LANGUAGE_VERSION  = 0;
  public static final int VERSION_LANGUAGE  = 1;
  public static final int LANGUAGE          = 2;
  public static final int VERSION           = 3;
  public static final int NONE              = 4;

  /**
   * Defaults to LANGUAGE_VERSION, matching the default string below.
   */
  private static int s_fallbackScenario = 0;
  /**
   * Holds the raw property value rather than a name derived from s_fallbackScenario, so print can
   * show a value the checks in init did not recognise.
   */
  private static String s_fallbackScenarionAsString = "language.version";

  static
  {
    init();
  }

  private static synchronized void init()
  {
    try
    {
      WebtopProperties webtopProperties = WebtopProperties.getInstance();
      Iterator iter = webtopProperties.getPropertyNames("Fallbacks").iterator();

      while(iter.hasNext())
      {
        String propName = (String) iter.next();
        propName = propName.trim();

        String value = webtopProperties.getProperty("Fallbacks",propName);

        // Entries whose value is the marker "deleted" are skipped and add no fallback.
        if(value.equals("deleted"))
        {
          continue;
        }

        // An unrecognised value still replaces s_fallbackScenarionAsString but leaves
        // s_fallbackScenario unchanged.
        if(propName.equalsIgnoreCase("eboks.fallbackorder"))
        {
          s_fallbackScenarionAsString = value;

          if(value.equalsIgnoreCase("language.version"))
          {
            s_fallbackScenario = LANGUAGE_VERSION;
          }
          else if(value.equalsIgnoreCase("version.language"))
          {
            s_fallbackScenario = VERSION_LANGUAGE;
          }
          else if(value.equalsIgnoreCase("version"))
          {
            s_fallbackScenario = VERSION;
          }
          else if(value.equalsIgnoreCase("language"))
          {
            s_fallbackScenario = LANGUAGE;
          }
          else if(value.equalsIgnoreCase("none"))
            s_fallbackScenario = NONE;

          continue; // This property was the user-selected fallback-scenario, nothing to do here
        }
        
        // The name is split at its first dot: "baanerp.6.1" with value "6.0" gives backend
        // "baanerp", source "6.1" and target "6.0".
        String backend = propName.substring(0,propName.indexOf('.'));
        String versionFrom = propName.substring(propName.indexOf('.')+1,propName.length());
        String versionTo = value;

        addVersionFallback(backend,versionFrom,versionTo);
      }

    }
    catch(Throwable t)
    {
      // Any failure, such as a property name without a dot making substring throw, ends the loop;
      // fallbacks added before it stay in the maps.
      System.err.println("Could not read the version-fallbacks from WebtopProperties.xml.");
    }

  }

  /**
   * Clears both maps and re-reads the properties; the scenario is not reset, so it keeps its old
   * value unless the properties set it again.
   */
  public static synchronized void refresh()
  {
    s_fallbacks.clear();
    s_fallbacksSorted.clear();

    init();
  }

  /**
   * Not synchronized, unlike init and refresh. A second call with the same source appends: "A"
   * then "B" gives "A>B". For a source such as "B61a*" the key is stored with the asterisk and the
   * prefix "B61a" goes into the sorted list for the wildcard search.
   */
  public static void addVersionFallback(String a_backend, String a_versionFrom, String a_versionTo)
  {
    Hashtable versions = (Hashtable) s_fallbacks.get(a_backend);
    SortedList sortedVersions = (SortedList) s_fallbacksSorted.get(a_backend);

    if(versions == null)
    {
      versions = new Hashtable();
      sortedVersions = new SortedList(true);
      s_fallbacks.put(a_backend,versions);
      s_fallbacksSorted.put(a_backend,sortedVersions);
    }

    if(versions.containsKey(a_versionFrom))
    {
      String versionTo = (String) versions.get(a_versionFrom);
      versionTo += '>' + a_versionTo;
      versions.put(a_versionFrom,versionTo);
    }
    else
    {
      versions.put(a_versionFrom,a_versionTo);
    }

    if(a_versionFrom.indexOf('*') != -1)
    {
      sortedVersions.addObject(a_versionFrom.substring(0,a_versionFrom.indexOf('*')));
    }
  }

  /**
   * Returns the next version to try, or null. An exact key match is used first; otherwise the
   * backend's wildcard prefixes are scanned downward from the position SortedList reports for
   * a_version, and the first prefix found anywhere inside a_version selects the key prefix plus
   * '*'. a_previousVersions must be non-null and is shared by all calls of one chain, so no target
   * is returned twice.
   */
  public static String getVersionToFallbackTo( String a_backend, String a_version, String a_lc, Hashtable a_previousVersions)
  {
    if( a_backend == null || a_version == null )
    {
      return null;
    }

    Hashtable versions = (Hashtable) s_fallbacks.get(a_backend);

    if( versions != null )
    {
        String version = (String) versions.get(a_version);

        if( version == null )
        {
            SortedList sortedVersions = (SortedList) s_fallbacksSorted.get(a_backend);
            int index = sortedVersions.getPosition(a_version);
            // When a prefix starts with a different character from a_version, index is set to 1,
            // so the next step checks only the first entry and the scan then ends.
            while( --index >= 0 )
            {
                String wildCardedVersion = (String) sortedVersions.elementAt(index);
                if( a_version.indexOf(wildCardedVersion) != -1 )
                {
                    version = (String) versions.get(wildCardedVersion+'*');
                    // A wildcard target equal to a_version would point the version at itself, so
                    // the chain ends here.
                    if( version != null && version.equals(a_version) )
                    {
                        return null;
                    }
                    else
                    {
                        return checkVersion( a_backend, a_version, version, a_lc, a_previousVersions);
                    }
                }
                else if( wildCardedVersion.charAt(0) != a_version.charAt(0) && index != 0 )
                {
                    index = 1;
                }
            }
            return null;
        }
        else
        {
            return checkVersion( a_backend, a_version, version, a_lc, a_previousVersions);
        }
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the first target in the '>'-joined a_versionTo whose version plus a_lc is not yet a
   * key in a_previousVersions, and records it there. When every target is used, it recurses with
   * a_versionTo as the source unless a_versionFrom equals the stored "lastcall", in which case the
   * chain ends with null.
   */
  private static String checkVersion( String a_backend, String a_versionFrom, String a_versionTo, String a_lc, Hashtable a_previousVersions)
  {
    if( a_previousVersions.size() == 0 )
    {
        // Seeds the starting version so it is never handed back as its own fallback: start "B61a2"
        // with lc "en" stores "B61a2en".
        a_previousVersions.put("" + a_versionFrom + a_lc,"");
    }
    Vector versions = StringUtil.split(a_versionTo,'>');

    Enumeration e = versions.elements();
        while( e.hasMoreElements() )
    {
            String version = (String) e.nextElement();
            String id = version + a_lc;
            // Example: with "B60en" already recorded, target "B60>B50" and lc "en" return "B50".
            if( !a_previousVersions.containsKey(id) )
            {
                a_previousVersions.put(id,versions);
                return version;
            }
    }
    String lastCall = (String) a_previousVersions.get("lastcall");
    if( !a_versionFrom.equals(lastCall) )
    {
        // Stores the full joined target string; if the recursive call again finds all its targets
        // used, its source equals this lastcall and it returns null instead of recursing further.
        a_previousVersions.put("lastcall",a_versionTo);
        return getVersionToFallbackTo( a_backend, a_versionTo, a_lc, a_previousVersions);
    }
    else
    {
      return null;
    }
  }

  public static int getFallbackScenario()
  {
    return s_fallbackScenario;
  }

  /**
   * True for LANGUAGE_VERSION, VERSION_LANGUAGE, LANGUAGE and any value outside the constants.
   */
  public static boolean hasLanguageFallback()
  {
    return getFallbackScenario() != VERSION && getFallbackScenario() != NONE;
  }

  /**
   * Derived from the int, so after setFallbackScenario it can differ from the raw string that
   * print shows; unknown values read as "none".
   */
  public static String getFallbackScenarioAsString()
  {
    switch(s_fallbackScenario)
    {
      case LANGUAGE_VERSION:
        return "language.version";
      case VERSION_LANGUAGE:
        return "version.language";
      case LANGUAGE:
        return "language";
      case VERSION:
        return "version";
      case NONE:
        return "none";
      default:
        return "none";
    }
  }

  /**
   * Accepts any int without checking and leaves s_fallbackScenarionAsString as it was.
   */
  public static void setFallbackScenario(int a_scenario)
  {
    s_fallbackScenario = a_scenario;
  }

  public static void print(PrintStream a_printStream)
  {
    a_printStream.println("Fallback-scenario: " + s_fallbackScenarionAsString);
    // Hashtable enumeration order is unspecified, so backends and versions print in no fixed
    // order.
    Enumeration backends = s_fallbacks.keys();

    while(backends.hasMoreElements())
    {
      String backend = (String) backends.nextElement();

      a_printStream.println();
      a_printStream.println("Version from -> Version to (for backend: " + backend + ")");
      a_printStream.println("-------------------------------------------------------");

      Hashtable versions = (Hashtable) s_fallbacks.get(backend);
      Enumeration versionsFrom = versions.keys();
      while(versionsFrom.hasMoreElements())
      {
        String versionFrom = (String) versionsFrom.nextElement();
        String versionTo = (String) versions.get(versionFrom);

        a_printStream.println(versionFrom + " -> " + versionTo);
      }
    }
  }

  /**
   * Sets the scenario property, reloads and prints two fallback chains for backend "baanerp", each
   * with its own fresh history table; the second chain starts from a value written with '*', which
   * is looked up as an exact key.
   */
  public static void main( String [] args)
  {
      WebtopProperties.getInstance().changeProperty(   "Fallbacks",
                                                        "eboks.fallbackorder",
                                                        "version.language");
      refresh();

      String scenario = getFallbackScenarioAsString();

      System.out.println(scenario);

      Hashtable prevVersions = new Hashtable();

      String version = "B61a2";
      System.out.println(version);
      // Each result is fed back in until null ends the chain.
      while( version != null )
    {
        version = getVersionToFallbackTo("baanerp",version,"en",prevVersions);
        System.out.println(version);
    }

      prevVersions = new Hashtable();
      version = "B61a5*";
      System.out.println(version);
      while( version != null )
    {
        version = getVersionToFallbackTo("baanerp",version,"en",prevVersions);
        System.out.println(version);
    }


  }
}
