/*
 * Defines an abstract base for license dialogs, whose subclasses supply thread checks, deferred
 * execution and the expiry, failure and error dialogs. Static helpers turn a JlmKey into a row of
 * display values indexed by the COLUMN_ constants. WellFormedKeys feeds only valid keys through
 * the KeysProducer interface. ExpiresWarningSettings reads a warning's hide choices from a
 * properties file, updates them as the user changes them, and writes them back when the dialog
 * ends.
 */
package ilog.jlm;

import ilog.views.util.annotation.NoWarning;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;

public abstract class JlmDialogs
{

    public abstract boolean isEventThread();

    public abstract void invokeLater(final Runnable updater);

    
    public abstract void showExpiresWarning(int nearExpiration,String[] expiredModules,ExpiresWarningSettings settings,int day,String site);

    public abstract void showFailureDialog(String[] failed,boolean secondPrompt, String message);
    
    public abstract void showErrorDialog(String buttonLabel, String message);
    
    /**
     * Each constant is an index into the array built by JlmKeyToRow, so changing one moves where
     * that value lands in the row.
     */
    public static final int COLUMN_ENTIRE_KEY = 0;
    public static final int COLUMN_SITENAME=1;
    public static final int COLUMN_TYPE=2;
    public static final int COLUMN_PRODUCT_NAME=3;
    public static final int COLUMN_PRODUCT_VERSION=4;
    public static final int COLUMN_CHECKSUM=5;
    public static final int COLUMN_EXPIRATION=6;
    public static final int COLUMN_IS_ALIVE=7;
    public static final int COLUMN_OPTIONS=8;
    public static final int  COLUMN_BANNER=9;
    public static final int COLUMN_MAINTENANCE_END=10;
    public static final int COLUMN_MAINTENANCE_ALIVE=11;
    public static final int COLUMN_HOSTID=12;
    public static final int COLUMN_HOSTID_MATCHES=13;
    public static final int COLUMN_LICENSEID=14;
    public static final int COLUMN_APPLICATION=15;

  
    /**
     * Array length for a row; it must stay one more than the highest COLUMN_ index, or JlmKeyToRow
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int NUM_COLUMNS=16;

    
    public static String getString(String msgID) {
        String str;


        str = Jlm.translate(msgID);

        return str;
    }

    public static Object[] JlmKeyToRow(JlmKey key) {
        // Boolean columns hold Boolean.TRUE or Boolean.FALSE. The maintenance column holds a Date,
        // or null when the key's maintenance end is 0.
        Object[] row = new Object[NUM_COLUMNS];
        row[COLUMN_ENTIRE_KEY] = key.getUserKey();
        row[COLUMN_SITENAME] = key.getSiteName();
        row[COLUMN_TYPE]=(prettyLicenseType(key.getLicenseType()));
        row[COLUMN_PRODUCT_NAME]=(JlmUtilities.prettyProductName(key.getModuleName()));
        row[COLUMN_PRODUCT_VERSION]=(prettyVersionName(key.getModuleVersion()));
        row[COLUMN_CHECKSUM]=(key.getKeyPassword());
        row[COLUMN_EXPIRATION] = key.getExpirationDate();
        row[COLUMN_IS_ALIVE] = key.isNotExpired() ? Boolean.TRUE : Boolean.FALSE;
        row[COLUMN_OPTIONS] = key.getOptionalKey();
        row[COLUMN_BANNER] = key.getBannerFlag() ? Boolean.TRUE : Boolean.FALSE;
        row[COLUMN_MAINTENANCE_END] = prettyMaintenanceEnd(key.getMaintenanceEnd());
        row[COLUMN_MAINTENANCE_ALIVE] =  Jlm.isMaintenanceAlive(key.getMaintenanceEnd(),key.getModuleName()) ? Boolean.TRUE : Boolean.FALSE;
        row[COLUMN_HOSTID] = key.getHostID();
        row[COLUMN_HOSTID_MATCHES] = key.isHostValid() ? Boolean.TRUE : Boolean.FALSE;
        row[COLUMN_LICENSEID] = key.getCustomerLicenseID();
        row[COLUMN_APPLICATION] = key.getApplicationName();
        return row;
    }

    /**
     * Codes 1, 2, 4, 8 and 16 each get their own label passed through JlmLicenseSupport.decode;
     * any other value, including combined codes such as 3, gets the default label.
     */
    public static String prettyLicenseType(int licenseType) {
        switch (licenseType) {
        case 4:
            return JlmLicenseSupport.decode("EFUV");
        case 1:
            return JlmLicenseSupport.decode("KIZRC");

        case 8:
            return JlmLicenseSupport.decode("ILEKZDV");

        case 16:
            return JlmLicenseSupport.decode("JZKV");
            
        case 2:
            return JlmLicenseSupport.decode("VMRC");
          


        default:
            return JlmLicenseSupport.decode("LEBEFNE");
          
        
        }
    }

    @NoWarning({"java.text.DecimalFormat.<init>(java.lang.String, java.text.DecimalFormatSymbols)", "java.text.DecimalFormatSymbols.<init>(java.util.Locale)"})
    public static String prettyVersionName(double version) {
        // US symbols keep the decimal separator a dot in every locale, and the "0.0" pattern gives
        // exactly one fractional digit, so 3 becomes "3.0" and 3.14 becomes "3.1".
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        return format.format(version);
    }

    // maintenanceEnd is encoded as yyyymmdd; 0 means no maintenance end
    public static Date prettyMaintenanceEnd(int maintenanceEnd) {
        if (maintenanceEnd == 0) return null;
        else {
            // The calendar uses JlmText's time zone, and the hour, minute and second fields keep
            // the current time because set only changes year, month and day.
            GregorianCalendar cal = new GregorianCalendar(JlmText.getTimeZone());
            // Calendar months count from 0, hence the minus one: 20241231 gives year 2024, month
            // 12 - 1 = 11 and day 31.
            cal.set(maintenanceEnd / 10000, (maintenanceEnd / 100) % 100 -1, maintenanceEnd % 100);
            return cal.getTime();
        }
    }

    protected static class WellFormedKeys implements KeysProducer{

        public WellFormedKeys() {}

        public JlmKey[] getKeys() {
            // Asks Jlm2 for its instance with true and keeps only keys whose isValid() holds; with
            // no valid keys the result is an empty array, not null.
            JlmKey[] retrievedKeys = Jlm2.getInstance(true).getKeys().toArray(new JlmKey[0]);
            ArrayList<JlmKey> wellFormedKeys = new ArrayList<JlmKey>();
            for(int i=0;i<retrievedKeys.length;i++){
                JlmKey actKey = retrievedKeys[i];
                if(actKey.isValid())
                    wellFormedKeys.add(actKey);
            }
            return wellFormedKeys.toArray(new JlmKey[wellFormedKeys.size()]);
        }

    }
    public interface KeysProducer{
        JlmKey[] getKeys();
    }

    /**
     * Field initializers run before the constructor body, so preferencesFile and preferences are
     * loaded before the constructor reads them.
     */
    protected static class ExpiresWarningSettings {
        ExpiresWarningSettings(String warningKey) {
            this.warningKey = warningKey;
            try {
              // A missing entry defaults to "0" and an unparsable one falls back to 0, so the
              // warning is shown for any positive day.
              hiddenUntil = Integer.parseInt(preferences.getProperty("Hide" + warningKey + "WarningUntil", "0"));
            } catch (NumberFormatException e) {
              hiddenUntil = 0;
            }
            // A hide flag is true only when the stored value is exactly "true"; a missing entry
            // counts as false.
            hideWarning1 = "true".equals(preferences.getProperty("Hide" + warningKey + "Warning1"));
            hideWarning7 = "true".equals(preferences.getProperty("Hide" + warningKey + "Warning7"));
            // Reading the stored values counts as no change, so nothing is saved unless a setter
            // or dialogDone alters something.
            changed = false;
        }

        public URL getPreferencesFile() {
          return preferencesFile;
        }

        public boolean shouldShowWarning(int day) {
          // Hidden through hiddenUntil inclusive: with hiddenUntil 106, day 106 shows nothing and
          // day 107 shows the warning.
          return hiddenUntil < day;
        }

        public boolean getHideExpireWarning1() {
          return hideWarning1;
        }

        public void setHideExpireWarning1(boolean flag) {
          if (flag != hideWarning1) {
            hideWarning1 = flag;
              changed = true;
          }
        }

        public boolean getHideExpireWarning7() {
          return hideWarning7;
        }

        public void setHideExpireWarning7(boolean flag) {
          if (flag != hideWarning7) {
            hideWarning7 = flag;
              changed = true;
          }
        }

        public void dialogDone(int day) {
            // For day 100 with both flags set, hiddenUntil becomes 100 and then 106. With only
            // hideWarning1 set, any later stored value is lowered to the current day.
            if (hideWarning1) {
                hiddenUntil = day;
                changed = true;
            }
            if (hideWarning7 && hiddenUntil < day + 6) {
                hiddenUntil = day + 6;
                changed = true;
            }
            // All three entries are rewritten together, and the file is saved only when something
            // changed. A set hideWarning1 always marks a change, so it saves on every call.
            if (changed) {
                preferences.setProperty("Hide" + warningKey + "WarningUntil", Integer.toString(hiddenUntil));
                preferences.setProperty("Hide" + warningKey + "Warning1", hideWarning1 ? "true" : "false");
                preferences.setProperty("Hide" + warningKey + "Warning7", hideWarning7 ? "true" : "false");
                Jlm.saveProperties(Jlm.getPropertiesFileURL(true), preferences);
            }
        }

        private boolean hideWarning1;
        private boolean hideWarning7;
        private int hiddenUntil;
        private final URL preferencesFile = Jlm.getPropertiesFileURL(false);
        private final Properties preferences = Jlm.loadProperties(preferencesFile);
        private final String warningKey;
        private boolean changed;
    }
}
