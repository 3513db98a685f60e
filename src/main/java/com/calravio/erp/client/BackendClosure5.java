/*
 * Deferred task that makes the company at index current, copying its number and description from
 * the backend's list, then redisplays it.
 */
package com.calravio.erp.client;

class BackendClosure5 extends Backend.InvokeLater {

	private final int index;

	private final Backend backend;

	BackendClosure5(Backend backend, int index) {
		this.backend = backend;
		this.index = index;
	}

	public void run() {
		backend.m_currentCompanyIndex = index;
		// index must lie within m_companys.
		backend.m_currentCompany = ((Backend.Company) backend.m_companys.elementAt(index)).m_nr;
		backend.m_currentCompanyDescription = ((Backend.Company) backend.m_companys.elementAt(index)).m_desc;
		backend.showCompany();
	}
}
