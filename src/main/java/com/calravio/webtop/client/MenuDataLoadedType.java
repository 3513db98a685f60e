/*
 * Enumerates the three loading states of menu data: none, in progress, finished.
 */
package com.calravio.webtop.client;

public enum MenuDataLoadedType
{
   NO_DATA_LOADED, LOADING, LOADED;
}
