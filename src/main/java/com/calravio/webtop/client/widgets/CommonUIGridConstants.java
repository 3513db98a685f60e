package com.calravio.webtop.client.widgets;

/**
 * Marker for the common UI grid parts (CommonUIColumn, CommonUIColumnHeader, CommonUIRowHeader), the
 * counterpart of StandardUIGridConstants; they read no constant from it.
 */
public interface CommonUIGridConstants {
}
