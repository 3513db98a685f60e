// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.compiler.base;

/**
 * Message formats of the compiler.
 */
public class CompilerMessages
{
    public static final String IO_EXCEPTION = "I/O error on {0}: {1}";
}
