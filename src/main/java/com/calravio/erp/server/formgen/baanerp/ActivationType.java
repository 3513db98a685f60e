package com.calravio.erp.server.formgen.baanerp;

/**
 * Sub class of command stating the activation type of the command
 */
class ActivationType extends BaanEnumeratedType
{
	/** Activate session */
	static final ActivationType SESSION = new ActivationType ("session");
	/** Binds command to the menu object */
	static final ActivationType MENU = new ActivationType ("menu");
	/** Binds command to submenu object */
	static final ActivationType SUBMENU = new ActivationType ("submenu");
	/** Binds command to a function */
	static final ActivationType FUNCTION = new ActivationType ("function");
	/** Binds command to a business method */
	static final ActivationType BUSINESS_METHOD = new ActivationType ("businessmethod");

	/** Baan Information field holder */
    static final BaanInfo info = new BaanInfo (ActivationType.class, "ttadv.otyp");

	/** Private constructor so no extended classes */
	private ActivationType (String a_constantName)
    {
        // Constant name must match a value of the Baan domain named in the BaanInfo.
        super (a_constantName);
    }
}
