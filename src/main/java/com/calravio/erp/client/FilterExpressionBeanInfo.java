/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.calravio.erp.client;

class FilterExpressionBeanInfo
{
}
