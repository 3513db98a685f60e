/*
 * Declares a generator with generate overloads that take a form definition document or a file
 * name, optionally with a package name. Each overload checks its arguments through
 * Contract.require and then returns either null or an empty HashSet. setDestinationDir stores a
 * directory string that one of those checks reads.
 */
package com.calravio.inabler.server.fdpipeline;

import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;

import java.util.HashSet;
import java.util.Set;

public class JavaSourceGenerator
{
    /*
     * A dummy implementation is provided. Please change this as you deem necessary
     */

    public JavaSourceGenerator()
    {
    }

    public void setFormDefinitionDocument(FormDefinitionDocument fdd)
    {
    }

    public Set generate(FormDefinitionDocument fdd)
    {
        Set result = null;
        return result;
    }

    public JavaSourceDocument generate(FormDefinitionDocument fdd, String packageName)
    {
        // Each check passes a message to Contract.require only when contracts are on and the
        // tested value is null; otherwise the ternary yields null, so with contracts off no
        // message is ever chosen.
        Contract.require(!Contract.isOff() && packageName == null ? "First argument should not be null" : null);
        // This check reads the field set by setDestinationDir, so with contracts on
        // setDestinationDir must be called before this overload or the message is passed.
        Contract.require(!Contract.isOff() && m_destinationDir == null ? "Second argument should not be null" : null);
        JavaSourceDocument result = null;
        return result;
    }

    public Set generate(String name)
    {
        Contract.require(!Contract.isOff() && name == null ? "Null argument not allowed" : null);
        // A fresh empty set is returned, never null, for any non-null name.
        Set result = new HashSet();
        return result;
    }

    public JavaSourceDocument generate(String fileName, String packageName)
    {
        Contract.require(!Contract.isOff() && fileName == null ? "First argument should not be null" : null);
        Contract.require(!Contract.isOff() && packageName == null ? "Second argument should not be null" : null);
        JavaSourceDocument result = null;
        return result;
    }

    public void setDestinationDir(String destinationDir)
    {
        this.m_destinationDir = destinationDir;
    }

    private SessionProperties m_sessionProperties;
    private String m_destinationDir;
}
