/*
 * Declares a package-private class in this package that has no fields, constructors or methods.
 */
package com.calravio.webtop.client;

class ContainerGroupsBeanInfo
{
}
