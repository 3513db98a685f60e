/*
 * Compiles one generated Java source, held in memory, into a class file. compile writes the
 * buffered source to its .java file as UTF-8 and deletes any stale class file. It then builds the
 * compiler arguments from the source and class documents and runs the kjc compiler with System.err
 * redirected to capture its errors. Unless the source is kept, a background GarbageCleaner thread
 * deletes the source file, and the class file is stamped with the session's last-modified time.
 * The compile step locks the class object because it swaps the JVM-wide error stream.
 */
package com.calravio.webtop.server.fd.pipeline;

import com.kopiright.kopi.comp.kjc.Main;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaClassDocument;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * This class handles compiling generated Java sources.
 * 
 * 
 */
public class JavaClassGenerator {

    /** Logger category for logging */
    private static final Category LOG = Category.getInstance(JavaClassGenerator.class);
    /**
     * When true the generated .java file stays on disk after compiling; otherwise a background
     * thread deletes it.
     */
    private final boolean m_keepSource;//Retains file if <code>true</code>
    private String m_backendJarName;
    /**
     * Cache dir and class path base dir are handed to each JavaClassDocument this generator
     * creates, which then supplies the class path and destination dir used as compiler arguments.
     */
    private final String m_cacheDir;
    private final String m_classPathBaseDir;

    public JavaClassGenerator(String a_backendJarName,
                              String a_cacheDir,
                              String a_classPathBaseDir,
                              boolean a_keepSourceFlag) {

        m_keepSource = a_keepSourceFlag;
        m_backendJarName = a_backendJarName;
        m_cacheDir = a_cacheDir;
        m_classPathBaseDir = a_classPathBaseDir;
    }
    /**
     * 
     * @param a_javaSourceDocument 
     * @return document containing the JavaClassDocument
     */
    public JavaClassDocument compile(JavaSourceDocument a_javaSourceDocument) {

        // Built from the source document's session properties, so the class file name and the
        // source file name describe the same session.
        JavaClassDocument javaClassDocument = new JavaClassDocument(
                a_javaSourceDocument.getSessionProperties(),
                m_cacheDir, m_classPathBaseDir, m_backendJarName);

        File javaSourceFile =
                new File(a_javaSourceDocument.getFullyQualifiedFileName());
        // The source must be on disk before the compiler runs, since the compiler is given only
        // its file name.
        prepareSourceFile(a_javaSourceDocument, javaSourceFile);
        // delete old class if exists
        // - just in case no new class file is generated (because compiler
        // misbehaves)
        File javaClassFile = new File(javaClassDocument.getFullyQualifiedFileName());
        deleteExixting(javaClassFile);
        //determine arguments
        String[] arguments = getArguments(a_javaSourceDocument, javaClassDocument);
        // invoke compiler
        compileSourceFile(a_javaSourceDocument, arguments);
        // Runs only after a successful compile: a failure throws out of compileSourceFile, so the
        // source file and the old timestamp stay as they are.
        removeSourceFile(javaSourceFile);
        // reset last modified date
        adjustDateLastModified(javaClassDocument);

        return javaClassDocument;

    }

    /**
     * Copies the session's last-modified time onto the class file, so the class carries the
     * session's time rather than the time of compiling.
     */
    private void adjustDateLastModified(JavaClassDocument a_javaClassDocument) {
        ISessionProperties sessionProperties =
                a_javaClassDocument.getSessionProperties();

        long lastModified = sessionProperties.getSessionLastModified();
        // Zero or a negative value means no time is known, and the class file keeps its compile
        // time.
        if (lastModified > 0) // was modifed dated specified?
        {
            String fqFileName =
                    a_javaClassDocument.getFullyQualifiedFileName();
            File classFile = new File(fqFileName);
            // The dates are formatted only when debug logging is on, which avoids building
            // DateFormat objects on every compile.
            if (LOG.isDebugEnabled()) {
                DateFormat dateFormat =
                        DateFormat.getDateTimeInstance(
                                DateFormat.LONG,
                                DateFormat.LONG);
                String classFileDate =
                        dateFormat
                                .format(new Date(classFile.lastModified()));
                String sessionDate =
                        dateFormat.format(new Date(lastModified));
                LOG.debug("Changed last modified date of "
                        + fqFileName
                        + " from "
                        + classFileDate
                        + " into "
                        + sessionDate);
            }
            classFile.setLastModified(lastModified);
        }
    }

    /**
     * The old source is deleted before writing; a null buffer writes nothing, so waitTillPresent
     * then polls for the full timeout before the compiler runs on a missing file.
     */
    private void prepareSourceFile(JavaSourceDocument javaSourceDocument, File javaSourceFile) {
        StringBuffer javaSourceBuffer = javaSourceDocument.getBuffer();
        deleteExixting(javaSourceFile);
        if (javaSourceBuffer != null)
            prepareSourceFilefromStringBuffer(javaSourceBuffer, javaSourceFile);
        else {
            LOG.debug("JavaSourceBuffer was empty");
        }
        //make sure source file exists and is visible
        waitTillPresent(javaSourceFile);
    }

    /**
     * Polls every 500 ms; the elapsed time is read before each sleep, so the loop gives up after
     * about 5.5 s (checks at 0, 500, … 5000 ms) and returns silently even if the file never
     * appears.
     */
    private void waitTillPresent(File a_javaSourceFile) {
        long start = System.currentTimeMillis();
        long now = start;
        while (!a_javaSourceFile.exists() && now-start <5000) {
            try {
                now = System.currentTimeMillis();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                //ignore;
            }
        }
    }

    /**
     * Same polling as waitTillPresent, waiting up to about 5.5 s for a deleted file to vanish.
     */
    private void waitTillGone(File a_file) {
        long start = System.currentTimeMillis();
        long now = start;
        while (a_file.exists() && (now-start <5000) ) {
            try {
                now = System.currentTimeMillis();
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The deleting thread is started and not joined, so compile returns without waiting for the
     * file to go.
     */
    private synchronized void removeSourceFile(File a_javaSourceFile) {
        // delete the source in the background unless it is to be retained
        if (!m_keepSource) {
            Thread thread = new Thread(new GarbageCleaner(a_javaSourceFile));
            thread.start();
        } else {
            LOG.debug("Retained " + a_javaSourceFile.getAbsolutePath());
        }
    }

    /**
     * Missing parent directories are created first, because FileOutputStream does not create them.
     */
    private void prepareSourceFilefromStringBuffer(StringBuffer a_javaSource, File a_javaSourceFile) {

        File parentDir = a_javaSourceFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            // Write errors are only printed, not thrown, so compiling goes on and the waits in
            // prepareSourceFile decide whether a file exists.
            FileOutputStream fos = new FileOutputStream(a_javaSourceFile);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
            PrintWriter javaSourcePrintWriter = new PrintWriter(osw, true);

            javaSourcePrintWriter.write(a_javaSource.toString());
            // close streams (NOTE: without this declaration nothing is written to the file that is supposed to hold the java source generated from the webform
            javaSourcePrintWriter.close();
            osw.close();
            fos.close();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void compileSourceFile(JavaSourceDocument javaSourceDocument,
                                   String[] a_arguments) {
        // System.setErr changes the error stream for the whole JVM, so compiles from any instance
        // are serialized on the class object to keep their captured output apart.
        synchronized (JavaClassGenerator.class) {
        boolean result = false;
        // Kept so the real error stream can be restored whether or not the compile succeeds.
        PrintStream saveErr = System.err;
        // Collects everything written to System.err during compilation into a byte array, for the
        // failure message.
        final CompilerErrorStream compilerErrorStream =
                new CompilerErrorStream(
                        new ByteArrayOutputStream(),
                        true);
        System.setErr(compilerErrorStream);

        try {
            if (LOG.isDebugEnabled()) {
                String msg = "About to compile " + javaSourceDocument.getSessionProperties().getSessionId() + " with arguments:\n";
                for (int i = 0; i < a_arguments.length; i++) {
                    String string = a_arguments[i];
                    msg = msg + string + " ";
                }
                LOG.debug(msg);
            }

            // Main.compile reports success as a boolean; result stays false if it throws.
            result = Main.compile(a_arguments);
            LOG.debug("Succesfully compiled session "+javaSourceDocument.getSessionProperties().getSessionId());
        } catch (Exception e) {
            // System.err is still redirected here, so this stack trace goes into the captured
            // compiler output.
            e.printStackTrace();
        } finally {
            // Restored before closing the capture stream, so later writers never reach a closed
            // stream.
            System.setErr(saveErr);
            compilerErrorStream.close();
        }
        // The thrown generator exception carries the captured compiler output; the assembled
        // errorMessage with the arguments is not passed to it.
        if (!result) {

            String errorMessage = "Failed to compile " + javaSourceDocument.getSessionProperties().getSessionId() + javaSourceDocument.getSessionProperties().getSessionMode() + "\n";
            errorMessage = errorMessage + "Arguments:\n";
            for (int i = 0; i < a_arguments.length; i++) {
                errorMessage = errorMessage + new String(a_arguments[i]) + "\n";
            }
            errorMessage = errorMessage + compilerErrorStream.getErrorMessage();
            System.setErr(saveErr);
            throw ExecutionException.createGeneratorException(
                    compilerErrorStream.getErrorMessage(),
                    null,
                    false);
        }
        }

    }

    /**
     *  deletes file
     * @param a_file file that will be deleted 
     */
    private void deleteExixting(File a_file) {
        //remove existing file if we're regenerating the sources
        if (a_file.exists()) {
            // A failed delete is only logged; waitTillGone still polls up to about 5.5 s for it.
            boolean deleted = a_file.delete();
            if (!deleted) {
                LOG.warn("Failed to delete " + a_file.getPath());
            }
            waitTillGone(a_file);
        }

    }

    /**
     * Gets the arguments to be passed to the compiler for compiling this session 
     * 
     * @param javaSourceDocument
     * @param javaClassDocument
     * @return String[] containing the arguments to be passed to the compiler for compiling this session 
     */
    private String[] getArguments(JavaSourceDocument javaSourceDocument,
                                  JavaClassDocument javaClassDocument) {


        String fullyQualifiedSourceFileName = javaSourceDocument.getFullyQualifiedFileName();


        // Options come first and the source file last, e.g. -s 1.1 -classpath <class path> -d
        // <destination dir> <source>.java.
        String[] arguments =
                new String[] {
                        "-s",
                        "1.1",
                        "-classpath",
                        javaClassDocument.getClassPath(),
                        "-d",
                        javaClassDocument.getDestinationDir(),
                        fullyQualifiedSourceFileName };
        return arguments;
    }


}
