// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.kopi.comp.kjc;

/**
 * Code generation sessions; the stand-in keeps no state between them.
 */
public class CodeSequence
{
    public static void endSession()
    {
    }
}
