package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;

import java.io.File;

import org.apache.log4j.Category;

/**
 * This is the entry point in the Code generation pipe line
 * 
 */
public abstract class AbstractOfflineSessionPipeLine extends SessionPipeLine
{

    /**
     * Each pipeline subclass declares its own LOG, so messages are categorised under this class
     * rather than under SessionPipeLine.
     */
    protected static final Category LOG = Category.getInstance(AbstractOfflineSessionPipeLine.class);

    private final File m_xfeDirectory;

    protected File getXfeDirectory()
    {
        return m_xfeDirectory;
    }

    public AbstractOfflineSessionPipeLine(AbstractJavaSourceGenerator javaSourceGenerator,
                                          String backendJarName, String xfePath, String classCacheDir,
                                          String classGenerationTempDir)
    {
        // The class generation temp directory is the intermediate directory; without a framework
        // class path the compiler uses the class path of the JVM.
        this(javaSourceGenerator, backendJarName, xfePath, classGenerationTempDir, classCacheDir,
             null);
    }

    public AbstractOfflineSessionPipeLine(AbstractJavaSourceGenerator javaSourceGenerator,
                                          String backendJarName, String xfePath,
                                          String intermediateDir, String classCacheDir,
                                          String frameworkClassPath)

    {
        super(javaSourceGenerator, backendJarName, intermediateDir, classCacheDir,
              frameworkClassPath);
        // A missing XFE path or directory fails construction at once, before any conversion is
        // attempted.
        if (xfePath == null)
        {
            throw ExecutionException.createGeneratorException("Location of XFE dumps not set.",
                                                              null, false);
        }
        // Only existence is checked; a path naming a regular file rather than a directory is still
        // accepted here.
        m_xfeDirectory = new File(xfePath);
        if (!m_xfeDirectory.exists())
        {
            throw ExecutionException.createGeneratorException("Could not find directory " + xfePath,
                                                              null, false);
        }
    }

    /**
     * Converts the form definition read from a file.
     * 
     * @param fileName
     *            This parameter will be used to retrieve the
     *            <code>FormDefinitionDocument</code>.
     */
    public void convert(String fileName)
    {
        // Conversion from a file always runs with a null mode, which makes SessionPipeLine
        // generate the master documents.
        FormDefinitionDocument document = retrieveFormDefinitionDocumentFromFile(fileName);
        generate(document);
    }

    protected abstract FormDefinitionDocument retrieveFormDefinitionDocument(String sessionId)
                                                                                                          throws ExecutionException;

    protected abstract FormDefinitionDocument retrieveFormDefinitionDocumentFromFile(String fileName);

}
