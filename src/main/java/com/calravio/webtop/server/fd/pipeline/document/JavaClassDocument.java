/*
 * Derives the path of a compiled .class file under the destination directory and builds a class
 * path string. The class path is assembled on the first getClassPath call from entries under the
 * base directory, followed by the running JVM's class path. Later calls return the cached text.
 */
package com.calravio.webtop.server.fd.pipeline.document;

import java.io.File;

public class JavaClassDocument extends JavaDocument {
    private StringBuffer m_classPath;
    private String m_classPathBaseDir;
    private String m_backendJarName;

    public JavaClassDocument(ISessionProperties sessionProperties,
                             String destinationDir, String classPathBaseDir, String backendJarName) {
        super(sessionProperties, destinationDir);
        m_backendJarName = backendJarName;
        // A null base directory stays null, so the class path then holds only the JVM class path.
        if (classPathBaseDir != null) {
            // A trailing separator is ensured so that later concatenation yields, for example,
            // "/web" + "applets" as "/web/applets".
            if (!classPathBaseDir.endsWith(File.separator)) {
                m_classPathBaseDir = classPathBaseDir + File.separator;
            } else {
                m_classPathBaseDir = classPathBaseDir;
            }
        }
    }

    final String createFullyQualifiedFileName() {
        StringBuffer fullyQualifiedClassFileName = createFullyQualifiedNameWithoutExt();
        // Turns the extension-less path built by JavaDocument into the class file path, e.g.
        // "/out/a/b/C" into "/out/a/b/C.class".
        fullyQualifiedClassFileName.append(".class");
        return fullyQualifiedClassFileName.toString();
    }

    public String getClassPath() {
        if (m_classPath == null) {
            setClassPath();
        }
        return m_classPath.toString();
    }

    private void setClassPath() {
        if (hasClassPathBaseDir()) {
            addToClassPath(getClassPathBaseDir() + "WEB-INF"+File.separator+"lib"+File.separator+"ms.zip");
            addToClassPath(getClassPathBaseDir() + "applets");
            // The backend jar entry is optional and comes between the applets folder and
            // webtop.jar, so it is searched before webtop.jar.
            if(m_backendJarName!= null) {
                addToClassPath(getClassPathBaseDir()+"applets" + File.separator + m_backendJarName);
            }
            addToClassPath(getClassPathBaseDir()+"applets" + File.separator + "webtop.jar");
        }
        // This entry is added even without a base directory. Every entry, this one included, is
        // followed by File.pathSeparator, so the result ends with a separator.
        addToClassPath(System.getProperty("java.class.path"));
    }

    private boolean hasClassPathBaseDir() {
        return getClassPathBaseDir() != null;
    }

    private String getClassPathBaseDir() {
        return m_classPathBaseDir;
    }

    private void addToClassPath(String path) {
        if (m_classPath == null) {
            m_classPath = new StringBuffer();
        }
        m_classPath.append(path);
        m_classPath.append(File.pathSeparator);
    }
}
