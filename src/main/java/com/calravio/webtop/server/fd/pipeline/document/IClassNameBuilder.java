package com.calravio.webtop.server.fd.pipeline.document;

/**
 * Builds the name of the form class generated for a session.
 */
public interface IClassNameBuilder
{
    /**
     * Takes no arguments; anything the name depends on is held by the implementation.
     */
    String build();
}
