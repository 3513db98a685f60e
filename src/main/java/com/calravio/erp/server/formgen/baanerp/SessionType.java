/*
 * Defines a fixed set of six session-type constants, each built once from its code string, plus a
 * static info object tied to this class.
 */
package com.calravio.erp.server.formgen.baanerp;

/**
 * Table programs may be invoked in various session types .
 *
 * @see BaanEnumeratedType
 */
public class SessionType extends BaanEnumeratedType {

    public static final SessionType MAINTAIN   = new SessionType("maintain");
    public static final SessionType UPDATE     = new SessionType("update");
    public static final SessionType PRINT      = new SessionType("print");
    public static final SessionType DISPLAY    = new SessionType("display");
    public static final SessionType GRAPH      = new SessionType("graph");
    public static final SessionType CONVERSION = new SessionType("conversion"); 

    /**
     * Initialized after the six constants, since static initializers run in source order.
     */
    public static final BaanInfo info = new BaanInfo(SessionType.class, "ttadv.kses");

    /**
     * Private, so the constants above are the only instances.
     */
    private SessionType(String c5Code) {
        super(c5Code);
    }
}
