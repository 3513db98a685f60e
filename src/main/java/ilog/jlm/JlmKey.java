/*
 * Parses and checks one line of licence text typed by a user, turning it into a key with a type,
 * module, version, expiry, password and optional fields, or into a status code that explains why
 * it was rejected. The constructor runs tokenize, then parseKey, which calls the field parsers in
 * token order, collects options, application name and customer ID, and finally compares
 * computeChecksum with the typed password. A site line does not make a usable key: it sets the
 * site name on the shared Jlm2 manager. Licence lines parsed before any site name is known are
 * rejected, so the site line must come first. Validity, expiry and host checks are then combined
 * in isUsable, and getLinkedKeys uses the manager's key list.
 */
package ilog.jlm;

import ilog.views.util.annotation.NoWarning;
import ilog.views.util.internal.IlvEnvironmentUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final public class JlmKey implements JlmParameters{
   /**
    * Owning manager; it supplies the site name and the list of keys searched by getLinkedKeys, and
    * is null only for the private no-argument instance.
    */
   private Jlm2 manager = null;
   /**
    * A first token equal to this marks a site line rather than a licence line; see parseKey.
    */
   static final String siteKeyword = JlmLicenseSupport.decode("CZTVEJV");
	private static final String typeKeyword1   = JlmLicenseSupport.decode("KIZRC");
   private static final String typeKeyword2   = JlmLicenseSupport.decode("VMRC");
   private static final String typeKeyword4   = JlmLicenseSupport.decode("EFUV");
   private static final String typeKeyword8   = JlmLicenseSupport.decode("ILEKZDV");
   private static final String typeKeyword16  = JlmLicenseSupport.decode("JZKV");
   private static final String permanentKeyword = JlmLicenseSupport.decode("EVMVI");
   private static final String optionsMarker   = JlmLicenseSupport.decode("fgkzfej");
   private static final String optionsMarkerAlt= JlmLicenseSupport.decode("fgkzfe");
   private static final String siteNameKey = JlmLicenseSupport.decode("rggcztrkzfe");
   private static final String maintenanceOption = JlmLicenseSupport.decode("DrzekveretvVeu");
   private static final String bannerOption = JlmLicenseSupport.decode("XirtvGvizfu");
   private static final String customerKeyword = JlmLicenseSupport.decode("cztvejv");
   private static final String wildcardSite = JlmLicenseSupport.decode("Vmrclrkzfe");
   private static final String xorMask = JlmLicenseSupport.decode("ZCFXGRJJNFIU");
   /**
    * Number of characters in the key password, both as typed and as produced by computeChecksum.
    */
   private static final int KEY_LENGTH = 12;
   private static final int MIN_FIELD_COUNT = 5;
   private static final int RADIX = 36;

   /**
    * Typed list of parsed options, read back to front by getOptionValue.
    */
   @SuppressWarnings("serial")
  private final class OptionList extends LinkedList<JlmKeyOption> {

   }

   private String productCode = "";
   private String moduleName = "";
   private double moduleVersion = 0.;
   private String expirationText = null;
   private String keyPassword = "";
   private Date   expirationDate = null;
   private int    year = 0;
   private int    month = 0;
   private int    day = 0;
   /**
    * False when the expiry token is the permanent keyword; the expiry check and the day number
    * both read it.
    */
   private boolean hasExpiry = true;
   /**
    * One of 1, 2, 4, 8 or 16, set by parseLicenseType; 0 after an unknown type token. It selects
    * which extra token parseKey reads and which letter starts the checksum buffer.
    */
   private int    licenseType = 0;
   private boolean bannerFlag = true;
   private String  optionalKey = "";
   private String  optionalArg = "";
   private OptionList options = null;
   private String  hostID = "";
   private String userKey = "";
   /**
    * 0 means valid. The other values are the codes returned by parseKey or carried by
    * KeyException, and 4096 means no key text was given.
    */
   private int status = 0;
   private String applicationName = null;
   private String customerLicenseID = null;
   private String siteName = null;

   /**
    * Takes the site name from the manager before parsing, because parseKey rejects licence lines
    * with code 1024 while it is null.
    */
   JlmKey(Jlm2 m, String u) {
      manager = m;
      userKey = u;
      if (u == null) {
         status = 4096;
      } else {
         siteName = m.getSiteName();
         status = parseKey(u);
      }
   }

   /**
    * Builds an empty key that is never valid, with status 4096 and no manager.
    */
   private JlmKey() {manager = null; status = 4096;}


   /**
    * Returns the key typed by the user to initialize this key.
    *
    * @return the user key.
    */
   final public String getUserKey() {return userKey;}

   final boolean isValid() {return getStatus() == 0;}
   /**
    * A key is usable only if it parsed with status 0, has not expired, and passes the host check,
    * in that order.
    */
   final boolean isUsable() {return isValid() &&
                               isNotExpired() &&
                               isHostValid();}
   /**
    * Permanent keys and keys without a parsed date count as not expired. Otherwise the key stays
    * valid until 23:59:59 of its expiry day, as built by parseExpiration.
    */
   final boolean isNotExpired() {
      if (! hasExpiry) return true;
      if (expirationDate == null) return true;
      return expirationDate.after(new Date());
   }

   /**
    * Only type 4 keys are bound to a host. Such a key passes if its host ID equals the local one.
    * Inside an applet it passes only when the host name is "localhost". Otherwise it passes if
    * Jlm2.findResource finds either of the two class resources named here.
    */
   final boolean isHostValid() {
      if (getLicenseType() != 4) return true;
      if (getHostID().equals(JlmHostID.getLocalHostID())) return true;
      if (IlvEnvironmentUtil.isInApplet()) return "localhost".equals(JlmHostID.getHostName());
      return Jlm2.findResource("com/ibm/faces/webapp/JSResourceServlet.class") != null || 
      				Jlm2.findResource("com/ibm/mdm/ui/version/Version.class") != null;
   }

   final void setSiteName(String s) {siteName = s;}
   final public String getSiteName() {return siteName;}
   final Jlm2 getManager() { return manager; }
   final public int getLicenseType() { return licenseType; }
   final public String getModuleName() { return moduleName; }
   final public double getModuleVersion() { return moduleVersion; }
   final public String getKeyPassword() { return keyPassword; }
   final public Date getExpirationDate() { return expirationDate; }
   final String getExpirationText() { return expirationText; }
   final public String getOptionalKey() { return optionalKey; }
   final String getOptionalArg() { return optionalArg; }
   final public boolean getBannerFlag() { return bannerFlag; }
   /**
    * Reads the option named by maintenanceOption from the parsed option list, giving 0 if it is
    * absent.
    */
   final public int getMaintenanceEnd() {return getOptionValue(maintenanceOption);}
   final boolean hasBanner() { return getOptionValue(bannerOption) > 0; }
   final int getStatus() {return status;}
   final public String getHostID() {return hostID;}
   /**
    * Collects the manager's type 8 keys that share this key's application name, or all of them
    * when this key has none. Equal keys, in the sense of equals, are added once.
    */
   Collection<JlmKey> getLinkedKeys() {
      Collection<JlmKey> keys = new LinkedList<JlmKey>();
      Set<JlmKey> unique = new HashSet<JlmKey>();
      if ( (isUsable()) && (manager != null)) {
         // A type 16 key returns an empty collection here.
         if (licenseType != 4 && licenseType == 16) return keys;
         String myApp = getApplicationName();
         Iterator<JlmKey> iter = manager.getKeys().iterator();
         while (iter.hasNext()) {
            JlmKey k = (JlmKey)iter.next();
            if ( (k.getLicenseType() == 8) &&
              (myApp == null || myApp.equals(k.getApplicationName())) ) {
               if (! unique.contains(k)) {
                  keys.add(k);
                  unique.add(k);
               }
            }
         }
      }
      return keys;
   }

   private static final void log(String s) {}

   private static final void logChar(char c) {}

   /**
    * Scans from the last option backwards, so when a name occurs twice the later value wins.
    * Example: options A=1 then A=5 give 5. A missing name or no option list gives 0.
    */
   final int getOptionValue(String name) {
      if (options == null) return 0;
      try {
         for (int i=options.size() - 1; i>=0; i--) {
            JlmKeyOption o = (JlmKeyOption)(options.get(i));
            if (name.equals(o.getName()))
               return o.getValue();
         }
         return 0;
      } catch (IndexOutOfBoundsException ex) {
         return 0;
      }
   }

   final public String getCustomerLicenseID() {return customerLicenseID;}
   final public String getApplicationName() {return applicationName;}

   /**
    * Returns a status code and fills the fields as it goes. 32 is a comment line, 64 is a site
    * line, 1024 means no site name yet, 2048 means too few fields, 512 means the checksum does not
    * match, and other codes come from KeyException in the field parsers.
    */
   private final int parseKey(String key) {
      String tokens[] = tokenize(key);
      int k, tokenCount = tokens.length;
      // A comment needs at least two tokens; a lone token starting with '#' falls through to the
      // checks below.
      if ( (tokenCount > 1) &&
           (tokens[ 0 ].length() > 0) &&
           (tokens[ 0 ].charAt ( 0 ) == '#')) return 32;
      
      // A site line joins all remaining tokens without spaces into the site name, so "siteKeyword
      // A B" gives "AB". It stores the name in the manager for keys parsed later.
      if (isEqual(tokens[0], siteKeyword)) {
        siteName = "";
        for (int s=1; s < tokens.length; s++)
            siteName += tokens[s];
        manager.setSiteName(siteName);
        return 64;
      }
      if (siteName == null) return 1024;
      if (tokenCount < MIN_FIELD_COUNT) return 2048;
      try {
         k = 0;
         productCode   = parseLicenseType(tokens[k++]);
         moduleName    = parseModuleName(tokens[k++]);
         moduleVersion = parseModuleVersion(tokens[k++]);
         expirationText= parseExpiration(tokens[k++]);
         keyPassword   = parseKeyPassword(tokens[k++]);
         // After the five fixed fields, the type decides whether one more token is required. Type
         // 4 needs a host ID and types 8 and 16 need a Y/N banner flag. Either one becomes
         // optionalKey and is part of the checksum.
         switch(licenseType) {
            case 1:
            case 2:
               bannerFlag = true;
               break;
            case 4:
               bannerFlag = true;
               if (k >= tokenCount) return 2048;
               optionalKey = tokens[k++];
               // The token is kept as optionalKey even when it is not hexadecimal; only hostID is
               // blanked then.
               parseHostID(optionalKey);
               break;
            case 8:
            case 16:
               if (k >= tokenCount) return 2048;
               optionalKey = tokens[k++];
               bannerFlag = parseBannerFlag(optionalKey);
               break;
            default:
               optionalKey = "";
         }
      } catch(KeyException ex) {
         return ex.getCode();
      }
      // Options, application name and customer ID are read from the whole token list or text. They
      // do not advance k, so their tokens also end up in optionalArg below.
      options  = parseOptions(tokens);
      applicationName = parseApplicationName(key);
      customerLicenseID = findCustomerLicenseID(tokens);
      for (int o=0; o<options.size(); o++)
         log(options.get(o) + "\n");
      // Every token after the type-specific one is concatenated without spaces, and the checksum
      // covers it. Changing any trailing text therefore changes the expected password.
      optionalArg = "";
      while (k < tokenCount)
         optionalArg += tokens[k++];
      // The password typed in the key must equal the one recomputed from the parsed fields and the
      // current site name.
      String checksum = computeChecksum();
      log("passwd: " + checksum + ", key=" + keyPassword + "\n");
      if (! checksum.equals(keyPassword)) return 512;
      return 0;
   }

   /**
    * Splits on spaces and tabs, and makes each ',', '=' or ':' a one-character token that also
    * ends the token before it. Example: "a:b, c=1" gives a, :, b, ",", c, =, 1.
    */
   static final String[] tokenize(String key) {
     final int length = key.length();
     List<String> tokens = new LinkedList<String>();
     int i = 0, k = 0;

     while(i < length) {

	             for (; i < length; i++) {
	                char c = key.charAt(i);
	                if ( (c != ' ') && (c != '\t')) break;
	             }

	             if (i == length) break;

	             k = i;

	             // Scans the current token. Whitespace ends it; a separator ends it unless the
	             // separator is its first character, in which case it is taken alone.
	             for (; i < length; i++) {
	                switch (key.charAt (i) ) {
	                   case ' ':
	                   case '\t':
	                   break;
	                   case ',':
	                   case '=':
	                   case ':':
	                      // a separator is a token of its own
	                      if (k == i) {
	                        i++;
	                      }
	                      break;
	                   default:
	                      continue;
	                }
	                break;
	             }

	             // k..i is never empty here, because the whitespace skip left i on a non-blank
	             // character and a leading separator advances i by one.
	             tokens.add(key.substring(k, i));

     }

     return tokens.toArray(new String[tokens.size()]);
}


   /**
    * Compares the token exactly, with case, against each type keyword. It returns the token and
    * sets licenseType, or throws code 16 after setting the type to 0.
    */
   private final String parseLicenseType(String s) throws KeyException{
      String uk;
      if (isEqual(s, typeKeyword1)) {
	  	    uk = s;
         licenseType = 1;
      } else if (isEqual(s, typeKeyword2)) {
         uk = s;
         licenseType = 2;
      } else if (isEqual(s, typeKeyword4)) {
         uk = s;
         licenseType = 4;
      } else if (isEqual(s, typeKeyword8)) {
         uk = s;
         licenseType = 8;
      } else if (isEqual(s, typeKeyword16)) {
         uk = s;
         licenseType = 16;
      } else {
         uk = s;
         licenseType = 0;
         throw new KeyException(16);
      }
      return uk;
   }


   private final String parseModuleName(String s) {
      String moduleName = s;
      String v = moduleName;
      return v;
   }

   /**
    * Any text Double.valueOf rejects becomes code 32; the parsed value is later printed with three
    * decimals in the checksum.
    */
   private final double parseModuleVersion(String s) throws KeyException {
      try {
         double d;
         if (s == null) d=0;
         else           d = Double.valueOf(s).doubleValue();
         return d;
      } catch (NumberFormatException ex) {
         throw new KeyException(32);
      }
   }


   @NoWarning("java.text.SimpleDateFormat.<init>(java.lang.String, java.util.Locale)")
   private static DateFormat createDateFormat() {
      return new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
   }

   /**
    * One format instance is shared by all keys through this static field.
    */
   private final static DateFormat dateFormat = createDateFormat();
   @NoWarning("java.text.DateFormat.parse(java.lang.String)")
   private String parseExpiration(String s) throws KeyException {
      String ud = s;
      if (isEqual(s, permanentKeyword)) {
         hasExpiry = false;
         return ud;
      }
      hasExpiry = true;
      Date date = null;
      try {
         date = dateFormat.parse(s);
      } catch (ParseException ex) {
         date = null;
      } catch (NumberFormatException exx) {
         date = null;
      }
      if (date == null) {
         expirationDate = null;
         throw new KeyException(64);
      }
      // The calendar uses the JVM's default time zone, so the cut-off time below is local time.
      Calendar utcCalendar = new GregorianCalendar(Locale.US);
      utcCalendar.setTime(date);
      year = utcCalendar.get(Calendar.YEAR);
      month = utcCalendar.get(Calendar.MONTH) + 1;
      day = utcCalendar.get(Calendar.DAY_OF_MONTH);
      // Moving the time to the last second of the day keeps the key valid for the whole expiry
      // day.
      utcCalendar.set(Calendar.HOUR_OF_DAY, 23);
      utcCalendar.set(Calendar.MINUTE, 59);
      utcCalendar.set(Calendar.SECOND, 59);
      expirationDate = utcCalendar.getTime();
     return ud;
   }


   /**
    * Only checks the form: exactly 12 characters, each an uppercase letter A-Z or a digit. Any
    * other form throws code 128.
    */
   private final String parseKeyPassword(String s) throws KeyException {
      String ukp = s;
      if (ukp.length() != KEY_LENGTH) throw new KeyException(128);
      for (int j=ukp.length()-1; j>=0; j--) {
         char x = ukp.charAt(j);
         if ( ((x < 'A') || (x > 'Z')) &&
              ((x < '0') || (x > '9')) ) {
            throw new KeyException(128);
         }
      }
      return s;
   }

   /**
    * Accepts exactly one of Y, y, N or n; anything else, including an empty or longer token,
    * throws code 256.
    */
   private final boolean parseBannerFlag(String ok) throws KeyException {
      if (ok.length() != 1) throw new KeyException(256);
      int k;
      boolean flag = true;
      switch (ok.charAt(0)) {
         case 'Y': case 'y': k = 1; flag = true;  break;
         case 'N': case 'n': k = 1; flag = false; break;
         default:
            throw new KeyException(256);
      }
      return flag;
   }

   /**
    * Keeps the token as hostID only if Long.parseLong reads it as hexadecimal. A value too large
    * for a long also fails and blanks hostID.
    */
   private final String parseHostID(String hx) {
      try {
         Long.parseLong(hx, 16);  // throws NumberFormatException if not hexadecimal
         hostID = hx;
      } catch (NumberFormatException ex) {
         hostID = "";
      }
      return hx;
   }

   /**
    * Finds the first options marker token, then needs a ':' token, then reads entries of the form
    * name or name=integer until a ',' or the end. Example: marker : A=3 B , gives A=3 and B=1.
    */
   private final OptionList parseOptions(String[] tokens) {
      int i = 0;
      final int length = tokens.length;
      final OptionList list = new OptionList();
      for (i=0; i<length; i++) {
            if ( (isEqual(tokens[i], optionsMarker)) ||
                 (isEqual(tokens[i], optionsMarkerAlt)) ) break;
      }
      // When no marker is found, the increment runs after the comparison and an empty list is
      // returned.
      if (i++ ==  length) return list;
      log("Got options:\n");
      if ( (i == length) || (! tokens[i++].equals(":")) ) return list;
      // Entries are separated only by whitespace, because a ',' ends the whole list.
      while (i < length) {
         if (tokens[i].equals(",")) {
            i++;
            return list;
         }
         String n = tokens[i++];
         // A name followed by the end or by ',' gets the default value 1 and ends the list.
         if ( (i == length) || tokens[i].equals(",")) {
            list.add(new JlmKeyOption(n));
            return list;
         }
         if (tokens[i].equals("=")) {
            i++;
            if (i == length) {
               list.add(new JlmKeyOption(n));
               return list;
            }
            int v;
            // A value that is not a decimal integer is stored as 0 rather than rejecting the key.
            try {
               v = Integer.parseInt(tokens[i++]);
            } catch (NumberFormatException ex) {
               v = 0;
            }
            list.add(new JlmKeyOption(n, v));
         } else {
            list.add(new JlmKeyOption(n));
         }
      }
      return list;
   }

   /**
    * Works on the raw key text, not on tokens. It finds the first occurrence of siteNameKey, skips
    * past the next ':', then reads up to the next ',' or the end. An empty result gives null;
    * otherwise the text is passed through TextUtil.normalize.
    */
   private final String parseApplicationName(String key) {
      int i = key.indexOf(siteNameKey);
      final int length = key.length();
      if (i == -1) return null;
      while (i < length) {
         char c = key.charAt(i++);
         if (c == ':') break;
      }
      StringBuffer r = new StringBuffer();
      while (i < length) {
         char c = key.charAt(i++);
         if (c == ',') break;
         // \\uXXXX escapes are decoded
         if ( (c == '\\') && (i < length - 4) &&
              (key.charAt(i) == 'u') ) {
            try {
               int e = Integer.parseInt(key.substring(i+1, i+5), 16);
               r.append((char)e);
               i += 5;
            } catch (NumberFormatException ex) {
               r.append(c);
               continue;
            }
         } else {
            r.append(c);
         }
      }

      if (r.length() > 0)
      return TextUtil.normalize(r.toString());
      else return null;
}

   /**
    * Returns the token after the first customerKeyword token that is directly followed by a ':'
    * token, or null. The bound length-2 keeps the two increments and the final read inside the
    * array.
    */
   private final String findCustomerLicenseID(String[] tokens) {
      int i = 0;
      final int length = tokens.length;
      for (i=0; i<length-2; )
         if (isEqual(tokens[i++], customerKeyword)) {
            if (isEqual(tokens[i++], ":"))
               return tokens[i];
         }
      return null;
   }

   /**
    * Exact character-by-character comparison of a string with a char array of the same length.
    */
   static final boolean equalsChars(String s, char[] ar) {
      if (s.length() != ar.length) return false;
      for (int i=0; i<ar.length; i++) {
         if (s.charAt(i) != ar[i]) return false;
      }
      return true;
   }

   static final boolean isEqual(String s1, String s2) { return s1.equals(s2); }


   /**
    * Turns the expiry into one increasing number using 31 days per month and 12 months per year.
    * Example: year 10, month 3, day 15 gives 3720+62+15 = 3797. Permanent keys give 0.
    */
   private final int getDayNumber() {
      if (hasExpiry) return (year * 31 * 12) + ( (month-1) * 31) + day;
      else           return 0;
   }


   @NoWarning({"java.text.DecimalFormat.<init>(java.lang.String, java.text.DecimalFormatSymbols)",
               "java.text.DecimalFormatSymbols.<init>(java.util.Locale)"})
   private static DecimalFormat createDecimalFormat() {
     // The English symbols fix the decimal point as '.', so the version 1.5 is always written as
     // "1.500" in the checksum, whatever the default locale.
     return new DecimalFormat("0.000",
                              new DecimalFormatSymbols(Locale.ENGLISH));
   }
   private final static DecimalFormat decimalFormat = createDecimalFormat();

   /** Computes the expected key password from the fields of this key. */
   private final String computeChecksum() {
      // The buffer starts as all zeros, so a partly filled last 8-byte block is padded with zeros.
      // ck holds the running 8-byte state.
      final byte[] ba = new byte[512];
      final byte[] ck = new byte[8];
      int k = 0;
      // The first byte encodes the key type, so the same fields under another type give another
      // password.
      switch(licenseType) {
      case 1:
    	  ba[k++] = 'i';
    	  break;
      case 2:
    	  ba[k++] = 'e';
    	  break;
      case 4:
    	  ba[k++] = 'n';
    	  break;
      case 8:
    	  ba[k++] = 'r';
    	  break;
      case 16:
    	  ba[k++] = 's';
    	  break;
      default:
    	  ba[k++] = 'u';
    	 break;
      }
      String sName =siteName;
      // For a type 2 key whose module name is "*", the fixed wildcardSite string replaces the site
      // name in the checksum.
      if ( (moduleName.equals("*")) &&
           (licenseType == 2) )
         sName = wildcardSite;
      int ii;
      for (ii=0; ii<sName.length(); ii++)
         ba[k++] = (byte)sName.charAt(ii);
      for (ii=0; ii<moduleName.length(); ii++)
         ba[k++] = (byte)moduleName.charAt(ii);
      // Appends the day number low byte first, stopping when the remaining value is 0. Example:
      // 3797 = 0x0ED5 appends 0xD5 then 0x0E. For a permanent key a single '0' is appended
      // instead.
      int n = getDayNumber();
      if (n != 0) {
         int d = n;
         while (d > 0) {
            ba[k++] = (byte)d;
            d = d >> 8;
         }
      } else {
        ba[k++] = '0';
      }
      String s = decimalFormat.format(moduleVersion).toString();
      for (ii=0; ii<s.length(); ii++)
         ba[k++] = (byte)s.charAt(ii);
      log("---\noptkey:    " + optionalKey + "\n");
      for (ii=0; ii<optionalKey.length(); ii++)
         ba[k++] = (byte)optionalKey.charAt(ii);
      log("optarg:    " + optionalArg + "\n");
      for (ii=0; ii<optionalArg.length(); ii++)
         ba[k++] = (byte)optionalArg.charAt(ii);

      // The 32-symbol alphabet leaves out I, L, O and Q. It is appended to the input and later
      // maps 5-bit values to password characters.
      byte[] alphabet= "0123456789ABCDEFGHJKMNPRSTUVWXYZ".getBytes();
      for(int j = 0; j<alphabet.length; j++)
         ba[k++] = alphabet[j];
      // The state is seeded with the day number in uppercase hex, right-aligned in eight
      // characters with spaces. Example: 3797 gives five spaces then "ED5".
      s = Integer.toHexString(n).toUpperCase(Locale.ENGLISH);
      while (s.length() < 8) {
         s = " " + s;
      }
      for (int j=0; j<s.length(); j++)
         ck[j] = (byte)s.charAt(j);
      log("<");
      for (int j=0; j<k; j++) logChar((char)ba[j]);
      log("> quantieme: " + n);
      // The number of 8-byte blocks is rounded up: 33 bytes give 5 blocks.
      int len = k;
      int blk = len / 8;
      if (len % 8 != 0) blk++;
      int index = 0;
      while(true) {
         if (blk-- == 0) break;
         int l = 0;
         for (int j=0; j<8; j++) {
            // Each block is XORed into the state, and l sums the resulting bytes as signed values.
            ck[j] ^= ba[index];
            l = l + ck[j];
            index++;
         }
         // The order of these assignments matters. ck[4], ck[6] and ck[7] read values already
         // replaced earlier in this step, while ck[1], ck[3] and ck[5] read the state left by the
         // XOR.
         ck[0] = (byte)(l & 0xff);
         ck[1] = (byte)( (l - ck[1]) & 0xff);
         ck[2] = (byte)( (l << 4) & 0xff);
         ck[3] = (byte)( (ck[6] - l) & 0xff);
         ck[4] = (byte)( (ck[2] + ck[3]) & 0xff);
         ck[5] = (byte)( (ck[7] & 0xf0) & 0xff);
         ck[6] = (byte)( (ck[3] + ck[6]) & 0xff);
         ck[7] = (byte)( (ck[5] ^ l) & 0xff);
      }
      // Each pair of state bytes a, b gives three symbols: a>>3, b>>3, and the low 3 bits of a
      // joined to the low 2 bits of b. All three lie in 0..31, so the 8 bytes become the 12
      // characters that parseKeyPassword allows.
      char[] ckp = new char[KEY_LENGTH];
      for (int j=0; j<4; j++) {
         int a = ck[j*2 + 0] & 0xFF;
         int b = ck[j*2 + 1] & 0xFF;
         int c = ((a & 7) << 2) | (b & 3);
         ckp[j*3 + 0] = (char)alphabet[a >> 3];
         ckp[j*3 + 1] = (char)alphabet[b >> 3];
         ckp[j*3 + 2] = (char)alphabet[c];
      }
      return new String(ckp);
   }

   public final String toString() {
      if (isUsable()) {
         return (  productCode
                 + " " + moduleName
                 + " " + moduleVersion
                 + " " + expirationText
                 + " " + keyPassword
                 + " " + optionalKey
                 + " " + optionalArg);
      } else {
         return  JlmLicenseSupport.decode("ZEMRCZU BVP: ") + userKey;
      }
   }

   /**
    * Keys are equal when password, module name and version match. Type, site and expiry are not
    * compared.
    */
   public final boolean equals(Object that) {
      if (that instanceof JlmKey) {
         JlmKey key = (JlmKey)that;
         return (  (keyPassword.equals(key.keyPassword))
                && (moduleName.equals(key.moduleName))
                && (moduleVersion == key.moduleVersion) );
      }
      else return false;
   }

   /**
    * Uses only the password, which equal keys always share, so it agrees with equals.
    */
   public final int hashCode() {
      return keyPassword.hashCode();
   }

   /**
    * Returns the typed key with its fifth token, the password, replaced by a masked form and a
    * space after each token. With fewer than five tokens it returns a fixed decoded message.
    */
   final String getDisplayKey() {
      String[] tokens = tokenize(userKey);
      if (tokens.length < 5) return JlmLicenseSupport.decode("Levetfuvu bvp");
      // The password is read as a base-36 number, XORed with the mask read the same way, and
      // written back in uppercase base 36. Twelve base-36 digits fit in a long.
      tokens[4] =
         Long.toString(Long.parseLong(tokens[4], 36) ^
                       Long.parseLong(xorMask, 36) ,36).toUpperCase(Locale.ENGLISH);
      String s = "";
      for (int i=0; i<tokens.length; i++) s += (tokens[i] + " ");
      return s;
   }

   /**
    * Maps a type code back to the keyword parseLicenseType accepts for it, with a decoded fallback
    * for any other code.
    */
   static final String getKeyTypeName(int type) {
      if (type == 1)
         return new String(typeKeyword1);
      if (type == 2)
         return new String(typeKeyword2);
      if (type == 4)
    	  return new String(typeKeyword4);
      if (type == 8)
    	  return new String(typeKeyword8);
      if (type == 16)
         return new String(typeKeyword16);
      return JlmLicenseSupport.decode("LEBEFNE");
   }

   /**
    * One parsed option: a name and an integer value, which is 1 when the key gives no value.
    */
   private final class JlmKeyOption {
      private final String optionName;
      private final int optionValue;
      JlmKeyOption(String name, int value) {
         optionName = name;
         optionValue = value;
      }
      JlmKeyOption(String name) {this(name, 1);}
      final int getValue() {return optionValue;}
      final String getName() {return optionName;}
      public final String toString() {return optionName + "=" + optionValue;}
   }

}
