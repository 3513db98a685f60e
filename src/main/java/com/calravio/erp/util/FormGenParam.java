/*
 * Shared string constants for a request and response protocol, grouped as query names, action
 * names, request parameter keys, directory settings and response status and message keys. Every
 * field of an interface is implicitly public static final, so any code can read these directly or
 * through an implementing class.
 */
package com.calravio.erp.util;

public interface FormGenParam
{
	// common... general
	String ACTION="action";
	// queries...
	String GETDIRECTORYLIST="getdirlist";
	String GETENVIRONMENTLIST="getenvs";
	String GETLASTUSEDENVIRONMENT="getlastenv";
	String GETINTERFACE="getinterface";
	
	String GETPACKAGECOMBLIST="getpackcombs";
	String GETLANGUAGELIST="getlangs";
	String GETPACKAGEMODULELIST="getpacksmods";
	String GETPACKAGELIST="getpacks";
	String GETMODULELIST="getmods";
	String GETLASTUSED="getlru";
	String SETCACHEDIR="setcachedir";
	
	// actions...
	String CHECK="check";
	String FILL="fill";
	String CONNECT="connect";
	String CLOSE="close";
	String STOP="stop";
	String METHOD="method";
	String REFRESH="refresh";
	String REUSE="reuse";
	
	// common... parameters
	String ENVIRONMENTLIST="envlist";
	String PACKAGECOMBLIST="packcomblist";
	String LANGUAGELIST="langlist";
	String PACKAGEMODULELIST="packmodlist";
	String PACKAGELIST="packlist";
	String MODULELIST="modlist";
	
	/**
	 * The wire string here differs from the constant's name, so a search for the constant name
	 * will not find raw request data that uses this key.
	 */
	String ENVIRONMENT="baanenv";
	String USERNAME="username";
	String PASSWORD="password";
	String INTERFACE="interface";
	String NON_GEMINI_INTERFACE = "nongemif";
	String NEW_GEMINI_INTERFACE = "newgemif";	
	String OLD_GEMINI_INTERFACE = "oldgemif";
	String PACKAGECOMB="packcomb";
	String PACKAGEMODULETREE="packmodtree";
	String PACKAGEFROM="packfrom";
	String PACKAGETO="packto";
	String MODULEFROM="modfrom";
	String MODULETO="modto";
	String SESSIONFROM="sessfrom";
	String SESSIONTO="sessto";

	// common... file paths, etc
	String TEMPDIR="tempdir";
	String LOGDIR="logdir";

	String XFEROOTDIR="xferootdir";
	String XFEWORKINGDIR="xfeworkdir";
	String CACHEDIR="cachedir";

	// webtop specific
	String LANGUAGE="lang";
	String SESSIONCODE="sessioncode";
	String HOSTNAME = "hostname";
	String IPADDRESS = "ipaddress";
	String BSE = "bse";

	// response common
	String STATUS="status";
	/**
	 * These status values belong with the STATUS key above, and any change to one of these strings
	 * must match every side that reads it.
	 */
	String STATUS_ALERT="alert";
	String STATUS_ERROR="error";
	String STATUS_CONFIRM="confirm";
	String STATUS_READY="ready";
	String MESSAGE="message";
	String MESSAGE_DETAIL="detail";
	String MESSAGE_TITLE="title";
}
