/*
 * Callback for a backend call's reply that ends the current trace with "Ok" only when the
 * callResult argument is exactly "TRUE", otherwise "Failed!".
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Tracer;

class BackendClosure2 extends CommLib.InvokeLater {

	private final Backend backend;

	BackendClosure2(Backend backend) {
		this.backend = backend;
	}

	public void run() {
		if (m_response != null) {
			String callResult = m_response.getArg("callResult");
			// A missing callResult counts as failure, and with no response nothing is traced.
			if (callResult == null)
				callResult = "FALSE";
			if (callResult.equals("TRUE"))
				Tracer.getInstance().traceEnd("Ok");
			else
				Tracer.getInstance().traceEnd("Failed!");
		}
	}
}
