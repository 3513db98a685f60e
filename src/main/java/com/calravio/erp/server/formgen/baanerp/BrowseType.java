/*
 * Defines the fixed browse choices none, session and menu as constants, with a BaanInfo tying the
 * class to "ttadv.zoom".
 */
package com.calravio.erp.server.formgen.baanerp;

class BrowseType extends BaanEnumeratedType {

    static final BrowseType NONE = new BrowseType("none");
    static final BrowseType SESSION = new BrowseType("session");
    static final BrowseType MENU = new BrowseType("menu");

    static final BaanInfo info = new BaanInfo(BrowseType.class, "ttadv.zoom");

    private BrowseType(String systemValue) {
        super(systemValue);
    }
}
