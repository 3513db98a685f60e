package com.calravio.webtop.server.fom.compiler;

import java.io.PrintWriter;

import com.calravio.webtop.server.fom.compiler.widget.FormPage;
import com.calravio.webtop.server.fom.compiler.widget.WidgetException;

/**
 * Prints a built form as the source of a form class.
 */
public interface IFormWriter
{
    /**
     * Writes the class source to a_printWriter; a widget that cannot be printed raises
     * WidgetException.
     */
    void printForm(FormPage a_form, PrintWriter a_printWriter) throws WidgetException;
}
