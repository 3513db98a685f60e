package com.calravio.webtop.server.fom.compiler.dhtml;

/**
 * A build target that hands out its form builder.
 */
public interface IDHTMLFormBuilderTarget
{
    IDHTMLFormBuilder getBuilder();

    /**
     * Call when finished with the builder from getBuilder.
     */
    void close();
}
