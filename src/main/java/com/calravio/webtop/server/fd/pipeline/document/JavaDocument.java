/*
 * Base for generated Java documents. It holds session properties and a destination directory. It
 * asks the subclass's createFullyQualifiedFileName for the output file name once, caches it, and
 * bases equality and hashing on that name. Static helpers build a Java package name from
 * application, sub-application, pacc name, language and module, sanitizing each part into
 * identifier characters.
 */
package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;

/**
 * Defines the base class for the java document.
 *
 */
public abstract class JavaDocument {
    private static final String SWING_ROOT_PACKAGE = "com.calravio.javaforms";

    private final ISessionProperties m_sessionProperties;

    private final String m_destinationDir;

    private String m_fullyQualifiedFieldName;

    /**
     * Ctor of the calss JavaDocument.
     *
     * @param sessionProperties
     * @param destinationDir
     */

    public JavaDocument(ISessionProperties sessionProperties, String destinationDir) {

        // Contract.require receives a message only when contracts are on and the argument is null;
        // otherwise it receives null.
        Contract.require(!Contract.isOff() && sessionProperties == null ? "First argument should not be null" : null);
        Contract.require(!Contract.isOff() && destinationDir == null ? "Second argument should not be null" : null);

        m_sessionProperties = sessionProperties;

        m_destinationDir = destinationDir;

    }

    /**
     * Provides the destination directory.
     *
     * @return String
     */
    public String getDestinationDir() {

        return m_destinationDir;

    }

    /**
     * PProvides full qualified field name.
     *
     * @return String
     */
    public String getFullyQualifiedFileName() {

        // The name is computed on first use and then cached, so a class name that changes in the
        // session properties afterwards is not reflected.
        if (m_fullyQualifiedFieldName == null) {

            m_fullyQualifiedFieldName = createFullyQualifiedFileName();

        }

        return m_fullyQualifiedFieldName;

    }

    /**
     * Builds the fully qualified file name without extension.
     *
     * @return StringBuffer
     */

    final StringBuffer createFullyQualifiedNameWithoutExt() {

        StringBuffer name = new StringBuffer(125);

        name.append(getDestinationDir());

        // This check avoids a doubled separator when the destination already ends with one.
        if (!getDestinationDir().endsWith(File.separator)) {

            name.append(File.separator);

        }

        // Dots in the class name become directory separators, e.g. destination "/out" and class
        // "a.b.C" give "/out/a/b/C".
        name.append(m_sessionProperties.getClassName().replace('.', File.separatorChar));

        return name;

    }

    /**
     * Replace the illegal charecter.
     *
     * @param name
     * @return String
     */
    public static final String replaceIllegalCharacters(String name){

        if(name == null){

            return "";

        }

        StringBuffer b = new StringBuffer(name.length());

        int endIdx = name.length();

        // Letters and digits are kept. Any other character becomes '_' only at interior positions
        // and is dropped at the first or last position, e.g. "-my app!" gives "my_app".
        for(int i=0; i<endIdx; i++){

            char c = name.charAt(i);

            if(Character.isLetterOrDigit(c)){

                b.append(c);

            } else if( i != 0 && i < endIdx-1) {

                b.append('_');

            }

        }

        return b.toString();

    }

    /**
     * Provides the package Module.
     *
     * @param moduleName
     * @param maxLength
     * @return String
     */
    static final String getPackageModule(String moduleName, int maxLength) {

        // The name is truncated to maxLength characters, e.g. "finance" with 3 gives "fin".
        // moduleName must be non-null here.
        if (moduleName.length() >= maxLength) {

            return moduleName.substring(0, maxLength);

        } else {

            return moduleName;

        }

    }

    static final String getFormGeneratorVersion() {

        return VersionInfo.getFormGeneratorVersion().trim();

    }


    /**
     * Gets the java package.
     *
     * @param appName
     * @param subAppName
     * @param paccName
     * @param language
     * @param moduleName
     * @param moduleLength
     * @return String
     */
    public static String getJavaPackage(String appName, String subAppName, String paccName,
                                        String language, String moduleName,  int moduleLength){

        return getJavaPackageAsSB(appName, subAppName, paccName, language, moduleName, moduleLength).toString();

    }

    private static StringBuffer getJavaPackageAsSB(String appName, String subAppName, String paccName,
                                                   String language, String moduleName,  int moduleLength){

        StringBuffer buf = new StringBuffer();

        buf.append(SWING_ROOT_PACKAGE);

        buf.ensureCapacity(125);

        buf.append('.');

        buf.append(getFormGeneratorVersion());

        // A null or empty application name omits this segment entirely.
        if(appName != null && !appName.equals("")){

            buf.append(".");

            // A sanitized name starting with a digit, which cannot begin a package segment, gets
            // "ipa_" prepended, e.g. "9x" becomes "ipa_9x".
            if(!Character.isJavaIdentifierStart(replaceIllegalCharacters(appName).charAt(0))){

                buf.append("ipa_");

            }

            buf.append(replaceIllegalCharacters(appName));

        }

        if(subAppName != null && !subAppName.equals("")){

            buf.append(".");

            buf.append(replaceIllegalCharacters(subAppName));

        }

        // The pacc segment is always present. For example, app "Sales", no sub-app, pacc "Orders
        // 1", language "en", module "finance" and length 3 give
        // "com.calravio.javaforms.<version>.Sales.paccOrders_1.len.fin".
        buf.append(".");

        buf.append("pacc");

        buf.append(replaceIllegalCharacters(paccName));

        buf.append(".l");

        buf.append(language);

        // A length of zero or less omits the module segment, and moduleName is then never read.
        if(moduleLength > 0){

            buf.append('.');

            buf.append(getPackageModule(moduleName, moduleLength));

        }

        return buf;

    }

    /**
     * Checks for the object.
     *
     * @param obj
     * @return boolean
     */
    public boolean equals(Object obj) {

        // Two documents are equal whenever their output file names match, regardless of subclass
        // or other state.
        if (obj != null && obj instanceof JavaDocument) {

            JavaDocument other = (JavaDocument) obj;

            if (getFullyQualifiedFileName().equals(other.getFullyQualifiedFileName())) {

                return true;

            }

        }

        return false;

    }

    /**
     * This uses the same cached name as equals, so equal documents always hash alike.
     */
    public int hashCode() {

        return getFullyQualifiedFileName().hashCode();

    }

    /**
     * returns session property.
     *
     *
     * @return ISessionProperties
     */
    public final ISessionProperties getSessionProperties() {

        return m_sessionProperties;

    }


    /**
     * Creates the Full file name.
     *
     * @return String
     */
    abstract String createFullyQualifiedFileName();

}
