package com.calravio.erp.server.formgen.baanerp;

/**
 * Date Format Type for 12 hour clock (I.E. AM/PM).
 */
public class AMPMFormatType extends BaanEnumeratedType {

    /**
     * Each constant carries the Baan constant name it stands for; the BaanInfo below maps those
     * names for this class.
     */
    static final AMPMFormatType NO     =   new AMPMFormatType( "no" );
    static final AMPMFormatType BEFORE =   new AMPMFormatType("before");
    static final AMPMFormatType AFTER  =   new AMPMFormatType("after");

    /**
     * Only created so the class registers with BaanInfo, which is why it is marked unused.
     */
    @SuppressWarnings("unused")
    static final BaanInfo info         =   new BaanInfo(AMPMFormatType.class, "ttapfm");

    /** Creates the AM/PM format constant with the given Baan constant name. */
    public AMPMFormatType(String a_contantName) {
        super(a_contantName);
    }
}
