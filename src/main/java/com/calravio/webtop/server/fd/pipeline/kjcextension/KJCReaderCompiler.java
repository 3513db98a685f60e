/*
 * Compiles one Java source taken from a Reader instead of from files on disk by subclassing the
 * compiler driver and feeding it a parse tree built from that reader. The public run fills an
 * options object with the source name, classpath, reader and destination. The private run then
 * sets up the environment and parses. It runs join, interface check, initializer preparation and
 * checks, body check and code generation in that order, stopping at the first stage that sets
 * errorFound. The nested options class carries the source name and reader alongside the inherited
 * settings.
 */
package com.calravio.webtop.server.fd.pipeline.kjcextension;

import com.kopiright.compiler.base.CompilerMessages;
import com.kopiright.compiler.base.UnpositionedError;
import com.kopiright.compiler.tools.antlr.extra.InputBuffer;
import com.kopiright.compiler.tools.antlr.runtime.ParserException;
import com.kopiright.kopi.comp.kjc.CodeSequence;
import com.kopiright.kopi.comp.kjc.JCompilationUnit;
import com.kopiright.kopi.comp.kjc.KjcEnvironment;
import com.kopiright.kopi.comp.kjc.KjcOptions;
import com.kopiright.kopi.comp.kjc.KjcParser;
import com.kopiright.kopi.comp.kjc.Main;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

public class KJCReaderCompiler extends Main
{

  public KJCReaderCompiler(String programName, PrintWriter msg)
  {
    super(programName, msg);
  }

  /**
   * Returns true only when every stage finishes without setting errorFound; first names the source
   * and second becomes the classpath.
   */
  public boolean run(String first,
                     String second,
                     Reader xsed,
                     String destination)
  {
    WebTopKjcOptions options = new WebTopKjcOptions();
    options.classpath = second;
    options.extdirs = "";
    options.destination = destination;
    options.classname = first;
    options.reader = xsed;
    // The source level is always the fixed "1.2" constant, whatever the caller passes.
    options.source = SOURCEVERSION;
    return run(options);
  }

  private boolean run(WebTopKjcOptions options)
  {
    this.options = options;
    // These flags are forced here, so any beautify, verbose or nowrite value already in the
    // options is overridden.
    this.options.beautify = false;
    this.options.verbose = false;
    this.options.nowrite=false;
    KjcEnvironment environment = createEnvironment(this.options);
    setSourceVersion(environment.getSourceVersion());
    this.initialize(environment);

    this.options.destination = checkDestination(this.options.destination);
    JCompilationUnit tree = parseReader(options.classname,
                                        options.reader,
                                        environment);
    infiles = null;
    // Stages report problems through errorFound instead of throwing, so the flag is checked after
    // each step and later stages are skipped.
    if (errorFound)
    {
      return false;
    }

    this.join(tree);
    if (errorFound)
    {
      return false;
    }

    this.checkInterface(tree);
    if (errorFound)
    {
      return false;
    }

    this.prepareInitializers(tree);
    if (errorFound)
    {
      return false;
    }

    this.checkInitializers(tree);
    if (errorFound)
    {
      return false;
    }

    this.checkBody(tree);
    if (errorFound)
    {
      return false;
    }

    this.genCode(environment.getTypeFactory());
    if (errorFound)
    {
      return false;
    }

    CodeSequence.endSession();
    return true;
  }

  /**
   * Parses the whole reader as one compilation unit and returns null if parsing fails, reporting
   * parse errors or setting errorFound for other exceptions.
   */
  private JCompilationUnit parseReader(String className,
                                       Reader reader,
                                       KjcEnvironment environment)
  {
    JCompilationUnit tree = null;
    InputBuffer buffer = new InputBuffer(className, reader, true);
    KjcParser parser = new KjcParser(this, buffer, environment);
    try
    {
      tree = parser.jCompilationUnit();
    }
    catch (ParserException e)
    {
      reportTrouble(parser.beautifyParseError(e));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      errorFound = true;
    }
    // The buffer is closed whether or not parsing succeeded, and a close failure is reported as an
    // IO error naming the source.
    try
    {
      buffer.close();
    }
    catch (IOException e)
    {
      reportTrouble(new UnpositionedError(CompilerMessages.IO_EXCEPTION,
                                          className,
                                          e.getMessage()));
    }
    return tree;
  }
  /**
   * classname starts empty and reader unset until the public run or main assigns them.
   */
  private static class WebTopKjcOptions extends KjcOptions
  {
    public String classname="";
    public Reader reader;
  }
  
  /**
   * Standalone entry point that compiles one fixed source file to a fixed destination and writes
   * messages to standard error.
   */
  public static void main(String[] args) 
  {
    KJCReaderCompiler ksesComp = new KJCReaderCompiler(null,new PrintWriter(System.err));
    WebTopKjcOptions options = new WebTopKjcOptions();
    options.classpath = "V:/bfe_ngui/framework/java_server/webapp/applets";
    options.extdirs = "";
    options.destination = "c:/zooi";
    options.classname = "teeve0502m000overview.java";
    try
    {
      options.reader = new FileReader("c:/formgen/javaformsource/teeve0502m000overview.java");
    }
    catch(FileNotFoundException fnfe)
    {
      fnfe.printStackTrace();
    }
    ksesComp.run(options);
  }


  private static final String SOURCEVERSION="1.2";
}
