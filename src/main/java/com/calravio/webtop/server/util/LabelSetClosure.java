/*
 * Declares an empty package-private class with no members.
 */
package com.calravio.webtop.server.util;

class LabelSetClosure {}
