// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.kopi.comp.kjc;

/**
 * The environment of one compiler run.
 */
public class KjcEnvironment
{
    private final KjcOptions m_options;

    KjcEnvironment(KjcOptions a_options)
    {
        m_options = a_options;
    }

    public String getSourceVersion()
    {
        return m_options.source;
    }

    public Object getTypeFactory()
    {
        return this;
    }
}
