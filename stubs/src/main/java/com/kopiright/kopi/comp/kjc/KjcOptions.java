// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.kopi.comp.kjc;

/**
 * Compiler options.
 */
public class KjcOptions
{
    public String classpath = System.getProperty("java.class.path");
    public String extdirs = "";
    public String destination = ".";
    public String source = "1.2";
    public boolean beautify;
    public boolean verbose;
    public boolean nowrite;
}
