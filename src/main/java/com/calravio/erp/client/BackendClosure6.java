/*
 * Fills the backend's company list from a reply and sets the current company's number and
 * description, then always runs any follow-up task.
 */
package com.calravio.erp.client;

/* Parses the "companies" response: either a single quoted entry, or the current index followed by quoted entries. */
class BackendClosure6 extends Backend.InvokeLater {

	private final Backend backend;

	BackendClosure6(Backend backend) {
		this.backend = backend;
	}

	public void run() {
		if (m_response != null) {
			String companies = m_response.getArg("companies");
			// A leading quote means there is no index prefix, so the comma search is skipped.
			int commaIndex = companies.startsWith("'") ? -1 : companies.indexOf(",");
			if (commaIndex == -1) {
				backend.m_currentCompanyIndex = 0;
				int k = companies.indexOf(" ");
				// For "'12 Acme'", k is 3, giving number "12" and description " Acme" with its
				// leading space kept.
				backend.m_companys.addElement(backend.new Company(companies.substring(1, k), companies.substring(k, companies.length() - 1)));
			}
			else {
				backend.m_currentCompanyIndex = Integer.parseInt(companies.substring(0, commaIndex));
				String rest = companies.substring(commaIndex + 1);
				for (String entry = ""; rest.length() > 0;) {
					int quoteCommaIndex = rest.indexOf("',");
					// For rest "'1 A','2 B'", the delimiter sits at 4, so entry is "'1 A'" and
					// rest becomes "'2 B'"; the last entry takes all that is left, ending the
					// loop.
					entry = quoteCommaIndex > 0 ? rest.substring(0, quoteCommaIndex + 1) : rest;
					rest = quoteCommaIndex > 0 ? rest.substring(quoteCommaIndex + 2) : "";
					entry = entry.substring(1, entry.length() - 1);
					int j = entry.indexOf(" ");
					backend.m_companys.addElement(backend.new Company(entry.substring(0, j), entry.substring(j)));
				}
			}
			// A parsed index of -1 leaves the current company unchanged.
			if (backend.m_currentCompanyIndex != -1) {
				backend.m_currentCompany = ((Backend.Company) backend.m_companys.elementAt(backend.m_currentCompanyIndex)).m_nr;
				backend.m_currentCompanyDescription = ((Backend.Company) backend.m_companys.elementAt(backend.m_currentCompanyIndex)).m_desc;
			}
		}
		if (m_runAfter != null)
			m_runAfter.run();
	}
}
