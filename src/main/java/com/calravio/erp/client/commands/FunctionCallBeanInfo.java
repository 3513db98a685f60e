/*
 * Declares an empty package-private class that holds no state or behaviour.
 */
package com.calravio.erp.client.commands;

class FunctionCallBeanInfo {
}
