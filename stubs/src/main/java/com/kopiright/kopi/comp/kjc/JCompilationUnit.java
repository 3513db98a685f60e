// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.kopi.comp.kjc;

/**
 * A parsed source: its name and text.
 */
public class JCompilationUnit
{
    final String m_name;

    final String m_source;

    JCompilationUnit(String a_name, String a_source)
    {
        m_name = a_name;
        m_source = a_source;
    }
}
