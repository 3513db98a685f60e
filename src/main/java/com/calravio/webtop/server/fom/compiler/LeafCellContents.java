package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.compiler.tables.ILeafCellContents;

import org.jdom.Element;

/**
 * Base for leaf cell contents; builder and compiler are only set during buildTo, so build must not
 * keep them or be called otherwise.
 */
public abstract class LeafCellContents implements ILeafCellContents
{
    private Control m_control;

    private IFormBuilder m_builder;
    private FormCompiler m_compiler;

    public LeafCellContents()
    {

    }

    /**
     * The no-argument constructor leaves the control null, so getControl returns null for such
     * contents.
     */
    public LeafCellContents(Control control)
    {
        m_control = control;
    }

    final void buildTo(IFormBuilder builder, FormCompiler compiler)
    {
        m_builder = builder;
        m_compiler = compiler;
        build();
        // Cleared after building so the contents do not hold the builder or compiler between
        // compilations.
        m_builder = null;
        m_compiler = null;
    }

    /** Build the widget for this control. Implemented by subclasses to perform the actual building. */
    abstract void build();

    /** Return the form builder used for this compilation process. */
    final IFormBuilder getBuilder()
    {
        return m_builder;
    }

    /** Return the compiler used for this compilation process. */
    final FormCompiler getCompiler()
    {
        return m_compiler;
    }

    Control getControl()
    {
        return m_control;
    }

    public Element toXML()
    {
        Element element = new Element(getShortClassName());
        return element;
    }

    public final String getShortClassName()
    {
        String className = getClass().getName();
        // Example: "a.b.FooContents$Inner" gives "foocontents$inner", then "foocontents" after
        // cutting at '$'.
        String shortClassName = className.substring(className.lastIndexOf('.')+1).toLowerCase();
        int dollarLoc = shortClassName.indexOf('$');
        return dollarLoc == -1 ? shortClassName : shortClassName.substring(0, dollarLoc);
    }
}
