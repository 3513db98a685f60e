/*
 * Wraps a Throwable or a message in this package's exception type.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.util.ExceptionWrapper;

public class DHTMLException extends ExceptionWrapper {

	public DHTMLException(Throwable a_throwable) {
		super(a_throwable);
	}

	public DHTMLException(String a_message) {
		super(a_message);
	}

}
