package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * This abstract class defines the common methods for a SessionPipeLine
 * 
 * 
 */
public abstract class SessionPipeLine {

    /** Logger category for logging */
    private static final Category LOG =
            Category.getInstance(SessionPipeLine.class);

    private final String m_frameworkClassPath;

    private final String m_intermediateDir;

    private boolean m_keepSource;//Retains file if <code>true</code>

    private final String m_classCacheDir;
    private String m_backendJarName;

    private AbstractJavaSourceGenerator m_javaSourceGenerator;

    /**
     * @param a_backendJarName
     * @param an_intermediateDir
     * @param a_classCacheDir
     * @param a_frameworkClassPath
     */
    public SessionPipeLine(String a_backendJarName,
            String an_intermediateDir,
            String a_classCacheDir,
            String a_frameworkClassPath) {

    	// Source files are deleted after compiling unless setKeepSource(true) is called before
    	// getJavaClassGenerator.
    	m_keepSource = false;
        m_backendJarName = a_backendJarName;
        if (a_classCacheDir != null) {
            if (an_intermediateDir != null) {
                m_intermediateDir = an_intermediateDir;
            } else {
                // Without an intermediate directory, the JVM temporary directory from
                // java.io.tmpdir is used.
                m_intermediateDir = System.getProperty("java.io.tmpdir");
            }
            m_classCacheDir = a_classCacheDir;
            m_frameworkClassPath = a_frameworkClassPath;

        } else {
            // A null cache directory only fails when contract checking is on; otherwise
            // construction goes on with a null cache directory, and the intermediate directory is
            // not defaulted.
            Contract.require(!Contract.isOff() && a_classCacheDir == null ? "Null argument not allowed" : null);
            m_intermediateDir = an_intermediateDir;
            m_classCacheDir = a_classCacheDir;
            m_frameworkClassPath = a_frameworkClassPath;

        }
    }

    /**
     * @param a_javaSourceGenerator generates the Java sources that generate(..) compiles
     */
    public SessionPipeLine(AbstractJavaSourceGenerator a_javaSourceGenerator,
            String a_backendJarName,
            String an_intermediateDir,
            String a_classCacheDir,
            String a_frameworkClassPath) {
        this(a_backendJarName, an_intermediateDir, a_classCacheDir, a_frameworkClassPath);
        m_javaSourceGenerator = a_javaSourceGenerator;
    }

    /**
     * Generates and compiles the classes of all form modes of the document (the master documents).
     */
    protected void generate(FormDefinitionDocument a_document) {
        generate(a_document, null);
    }

    /**
     * Generates and compiles the class of the form mode; a null mode does so for all form modes.
     */
    protected void generate(FormDefinitionDocument a_document, String a_mode) {
        m_javaSourceGenerator.setFormDefinitionDocument(a_document);
        Collection sources = a_mode == null ? m_javaSourceGenerator.generate(m_intermediateDir)
                : Collections.singleton(m_javaSourceGenerator.generate(a_mode, m_intermediateDir));
        for (Iterator i = sources.iterator(); i.hasNext();) {
            getJavaClassGenerator().compile((JavaSourceDocument) i.next());
        }
    }

    /**
     * A new generator is made per call, so it takes the keep-source flag as it stands at that
     * time.
     */
    protected JavaClassGenerator getJavaClassGenerator() {
        return new JavaClassGenerator(
                  m_backendJarName ,
                m_classCacheDir ,
                m_frameworkClassPath ,
                m_keepSource );
    }

    
    /**
     * Indicate whether to keep generated session file. This flag defaults to
     * false.
     * @param a_keepSource if <code>true</code>, generated file will not be
     *            deleted.
     */
     public void setKeepSource(boolean a_keepSource) {
        m_keepSource = a_keepSource;
    }

    /*  Helper methods */

    /**
     * Creates or reconstitutes fully qualified java class file name for session
     * 
     * @param a_cacheDir
     * @param a_sessionProperties
     * @return string fully qualified java class file name
     */
    public static String getFullyQualifiedClassFileName(String a_cacheDir,
            ISessionProperties a_sessionProperties) {
        String className = a_sessionProperties.getClassName();
        if(className == null)
            return null;
        StringBuffer fullName = prependCacheDir(a_cacheDir);
        // Example: cache "/c" and class "a.b.C" give "/c/a/b/C.class" on a system whose separator
        // is '/'.
        fullName.append(className.replace('.',File.separatorChar));
        fullName.append(".class");
        return fullName.toString();
        
    }

    /** Fully qualified class file name of the session in this pipeline's class cache directory. */
    public String getFullyQualifiedClassFileName(ISessionProperties a_sessionProperties) {
        return getFullyQualifiedClassFileName(getClassCacheDir(), a_sessionProperties);
    }

    protected static StringBuffer prependCacheDir(String a_cacheDir) {
        StringBuffer fullName = new StringBuffer(100);
        fullName.append(a_cacheDir);
        // A separator is added only when missing, so "/c" and "/c/" both give "/c/".
        if (!fullName.toString().endsWith(File.separator)) {
            fullName.append(File.separator);
        }
        return fullName;
    }

    /**
     * Creates or reconstitutes fully qualified package directory name for session
     * 
     * @param a_cacheDir
     * @param a_sessionProperties
     * @return string fully qualified package directory name
     */
    public static String getFullyQualifiedPackageFileName(String a_cacheDir,
            ISessionProperties a_sessionProperties) {

        // The cast makes this throw ClassCastException for any ISessionProperties that is not a
        // SessionProperties.
        String packageName = ((SessionProperties)a_sessionProperties).getPackageName();
        if(packageName == null)
            return null;
        StringBuffer fullName = prependCacheDir(a_cacheDir);
        fullName.append(packageName.replace('.',File.separatorChar));
        return fullName.toString();
    }

    /**
     * 
     * @return string containing the intermediate directory being used. The
     *         intermediate directory is where generated java source is stored
     *         when it is being compiled
     */
    public final String getIntermediateDir() {
        return m_intermediateDir;
    }

    /**
     * 
     * @return string containing the cache directory being used. The cache
     *         directory is where compiled java classes are stored
     */
    protected String getClassCacheDir() {
        return m_classCacheDir;
    }

}
