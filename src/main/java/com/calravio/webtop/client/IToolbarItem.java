package com.calravio.webtop.client;

/**
 * Marker interface for items that are added to a toolbar.
 */

public interface IToolbarItem {
}// IToolbarItem
