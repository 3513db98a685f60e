/*
 * Wraps a MultiplexingWriter in a PrintWriter, so printed text goes to each writer the enumeration
 * yields.
 */
package com.calravio.webtop.server.util;

import java.io.PrintWriter;
import java.util.Enumeration;

public class MultiplexingPrintWriter extends PrintWriter {

    public MultiplexingPrintWriter(Enumeration a_writers) {
        super(new MultiplexingWriter(a_writers));
    }
}
