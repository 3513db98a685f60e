/*
 * Stand-in for the configuration interface of the Exchange synchronizer, a separate product not in
 * this tree and served by no registry. Written from the calls this program makes; it is not the
 * product.
 */
package com.branerix.pim.synchronizer.config;

/**
 * Where the synchronizer takes its configuration from.
 */
public interface IConfigurationRetriever
{
}
