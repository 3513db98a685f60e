/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.calravio.webtop.util;

class CharToNumBeanInfo { }
