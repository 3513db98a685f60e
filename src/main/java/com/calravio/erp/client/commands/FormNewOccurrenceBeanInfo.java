/*
 * Declares an empty class; package-private access hides it from other packages.
 */
package com.calravio.erp.client.commands;

class FormNewOccurrenceBeanInfo {
}
