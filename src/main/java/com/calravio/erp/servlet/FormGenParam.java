/*
 * Package-private interface holding the string values used as parameter keys; code in this package
 * can reference them by constant name or inherit them by implementing the interface.
 */
package com.calravio.erp.servlet;

interface FormGenParam
{
	public static final String METHOD         = "method";
	public static final String REFRESH        = "refresh";
	
	public static final String REUSE          = "reuse";

	public static final String BAANENV        = "baanenv";
	public static final String USERNAME       = "username";
	public static final String PASSWORD       = "password";
	public static final String PACKCOMB       = "packcomb";
	public static final String PACKFROM       = "packfrom";
	public static final String PACKTO         = "packto";
	public static final String TEMPDIR        = "tempdir";
	public static final String LOGDIR         = "logdir";
	public static final String XFEDIR         = "xfedir";
	/**
	 * The key's value is shorter than its constant name, so a lookup by literal must use
	 * "xfeworkdir".
	 */
	public static final String XFEWORKINGDIR  = "xfeworkdir";
	/**
	 * The key's value is "lang", not "language".
	 */
	public static final String LANGUAGE       = "lang";
}
