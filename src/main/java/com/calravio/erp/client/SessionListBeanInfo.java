/*
 * Declares an empty class visible only inside its own package.
 */
package com.calravio.erp.client;

class SessionListBeanInfo {
}
