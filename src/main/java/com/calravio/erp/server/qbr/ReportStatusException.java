package com.calravio.erp.server.qbr;

import java.util.HashMap;
import java.util.Map;

/* class that serves as a wrapper for all possible exceptions (connection, parse) and erp error states.
 * Importantly this class maintains a 'message' part that contains info about error.
 * 
 * A secondary role is to provide constant programmatically distinguisible ERP error states.
 */
public class ReportStatusException extends Exception {

	/* the ERP function completed successfully */
	public static int STATUS_OK = 1;

	// 'functional' erp errors
	/* no design is available on the ERP */
	public static int STATUS_DESIGN_NOT_PRESENT = -1;
	/* report design file is unavailable on the ERP (but the header is present)*/
	public static int STATUS_DESIGN_FILE_MISSING = -2;
	/* report lib file is unavailable on the ERP */
	public static int STATUS_LIBRARY_FILE_MISSING = -3;
	/* report resource file is unavailable on the ERP */
	public static int STATUS_RESOURCE_FILE_MISSING = -4;
	/* report funcionality is currently not supported on the ERP */
	public static int STATUS_NOT_SUPPORTED = 0;

	// technical exceptions
	/* the XML returned from the ERP could not be parsed */
	public static int STATUS_PARSE_ERROR = -11;
	/* IO exception during reading/writing of files */
	public static int STATUS_IO_ERROR = -12;

	// other issues 
	/* Baan connection is not yet present or not active (usually broken) */
	public static int STATUS_NOT_CONNECTED = -13;
	/* no files were copied from ERP to local host */
	public static int STATUS_DATA_NOT_COPIED = -14;
	/* ERP function execution error occurred */
	public static int STATUS_ERP_FUNCTION_EXECUTION_ERROR = -15;
	/* invalid text or other information stored on host */
	public static int STATUS_CHARSET_CONVERSION_ERROR = -16;

	/* maps status to descriptive text */
	private static Map<Integer, String> s_statusMap = new HashMap<Integer, String>();
	static {
		// STATUS_OK is not mapped, so getMessage for it carries no status text.
		s_statusMap.put(STATUS_DESIGN_NOT_PRESENT, "Report design is unavailable on the ERP LN system");
		s_statusMap.put(STATUS_DESIGN_FILE_MISSING, "Report design is unavailable on the ERP LN system (but header is present)");
		s_statusMap.put(STATUS_LIBRARY_FILE_MISSING, "Report library is unavailable on the ERP LN system");
		s_statusMap.put(STATUS_RESOURCE_FILE_MISSING, "Report resource file is unavailable on the ERP LN system");
		// STATUS_NOT_SUPPORTED is 0, so an ERP return of 0 is not success; only STATUS_OK (1)
		// counts as success.
		s_statusMap.put(STATUS_NOT_SUPPORTED, "Report design functionality is unavailable on the ERP LN system");
		s_statusMap.put(STATUS_PARSE_ERROR, "The XML returned from the ERP LN system cannot be parsed");
		s_statusMap.put(STATUS_IO_ERROR, "Some I/O error occurred");

		s_statusMap.put(STATUS_NOT_CONNECTED, "Connection with ERP system not established or broken");
		s_statusMap.put(STATUS_DATA_NOT_COPIED, "File could not be copied from ERP system");
		s_statusMap.put(STATUS_ERP_FUNCTION_EXECUTION_ERROR, "Function execution failure on ERP system");
		s_statusMap.put(STATUS_CHARSET_CONVERSION_ERROR, "Failed to perform a charset conversion");
	}

	/** the status of the report */
	private final int m_status;

	/**
	 * There is no super message, so getMessage gives the mapped text followed by " --- null", or
	 * just null for a status that is not mapped.
	 */
	public ReportStatusException(final int a_status) {
		m_status = a_status;
	}

	public ReportStatusException(final String a_arg0, final Throwable a_arg1, final int a_status) {
		super(a_arg0, a_arg1);
		m_status = a_status;
	}

	public ReportStatusException(final String a_arg0, final int a_status) {
		super(a_arg0);
		m_status = a_status;
	}

	public ReportStatusException(final Throwable a_arg0, final int a_status) {
		super(a_arg0);
		m_status = a_status;
	}

	/**
	 * gets the result status
	 * @return the status of the ERP call
	 */
	public final int getStatus() {
		return m_status;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Statuses that are not mapped, including STATUS_OK, return only the message of the
		// wrapped cause or argument. A mapped status is followed by " --- " and that message,
		// which may be null.
		return s_statusMap.get(m_status) != null ? s_statusMap.get(m_status) + " --- " + super.getMessage() : super.getMessage();
	}
}
