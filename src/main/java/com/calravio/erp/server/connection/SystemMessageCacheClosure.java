/*
 * Declares a package-private class that has no fields, constructors or methods.
 */
package com.calravio.erp.server.connection;

class SystemMessageCacheClosure
{

}
