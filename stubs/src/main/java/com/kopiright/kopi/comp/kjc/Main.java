// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline
// calls. The compiling itself is handed to the JDK compiler (javax.tools); the checking phases of
// the Kopi compiler are left to it as well.
package com.kopiright.kopi.comp.kjc;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * The compiler: a run collects compilation units and compiles them in genCode.
 */
public class Main
{
    protected KjcOptions options;

    protected List<JCompilationUnit> infiles;

    protected boolean errorFound;

    private final PrintWriter m_messages;

    private final List<JCompilationUnit> m_units = new ArrayList<JCompilationUnit>();

    public Main(String a_programName, PrintWriter a_messages)
    {
        m_messages = a_messages != null ? a_messages : new PrintWriter(System.err, true);
    }

    /**
     * Compiles with the Kopi command line: [-s VERSION] [-classpath PATH] [-d DIR] FILE...
     *
     * @return true if every file compiled
     */
    public static boolean compile(String[] a_arguments)
    {
        List<String> options = new ArrayList<String>();
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < a_arguments.length; i++)
        {
            if ("-s".equals(a_arguments[i]))
                i++;
            else if ("-classpath".equals(a_arguments[i]) || "-d".equals(a_arguments[i]))
            {
                options.add(a_arguments[i]);
                options.add(a_arguments[++i]);
            }
            else
                files.add(new File(a_arguments[i]));
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
        options.add("-nowarn");
        return compiler.getTask(null, fileManager, null, options, null, fileManager.getJavaFileObjectsFromFiles(files)).call();
    }

    protected KjcEnvironment createEnvironment(KjcOptions a_options)
    {
        return new KjcEnvironment(a_options);
    }

    protected void setSourceVersion(String a_version)
    {
    }

    protected void initialize(KjcEnvironment a_environment)
    {
        m_units.clear();
        errorFound = false;
    }

    /**
     * @return the destination directory, created if missing
     */
    protected String checkDestination(String a_destination)
    {
        String destination = a_destination == null || a_destination.length() == 0 ? "." : a_destination;
        new File(destination).mkdirs();
        return destination;
    }

    protected void join(JCompilationUnit a_unit)
    {
        m_units.add(a_unit);
    }

    protected void checkInterface(JCompilationUnit a_unit)
    {
    }

    protected void prepareInitializers(JCompilationUnit a_unit)
    {
    }

    protected void checkInitializers(JCompilationUnit a_unit)
    {
    }

    protected void checkBody(JCompilationUnit a_unit)
    {
    }

    /**
     * Compiles the joined units into the destination directory.
     */
    protected void genCode(Object a_typeFactory)
    {
        List<JavaFileObject> sources = new ArrayList<JavaFileObject>();
        for (final JCompilationUnit unit : m_units)
        {
            String name = unit.m_name.endsWith(".java") ? unit.m_name : unit.m_name + ".java";
            sources.add(new SimpleJavaFileObject(URI.create("string:///" + name.replace('\\', '/')), JavaFileObject.Kind.SOURCE)
            {
                public CharSequence getCharContent(boolean a_ignoreEncodingErrors)
                {
                    return unit.m_source;
                }
            });
        }
        List<String> compilerOptions = new ArrayList<String>(Arrays.asList("-nowarn", "-classpath", options.classpath));
        if (!options.nowrite)
            compilerOptions.addAll(Arrays.asList("-d", options.destination));
        else
            compilerOptions.add("-proc:none");
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        errorFound = !compiler.getTask(m_messages, null, null, compilerOptions, null, sources).call();
    }

    protected void reportTrouble(Exception a_trouble)
    {
        m_messages.println(a_trouble.getMessage());
        m_messages.flush();
        errorFound = true;
    }
}
