package com.calravio.erp.server.fd.pipeline;

/**
 * This is implemented by CreateFormCache, which writes each line both to the console and to
 * console.out.
 */
interface IStatusListener
{
    /**
     * Writes a ("\n") line to the status listener
     */
    void writeln();

    /**
     * Writes message to the status listener followed by "\n"
     * 
     * @param msg the message to write
     */
    void writeln(String msg);

}
