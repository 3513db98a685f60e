package com.calravio.erp.client;

/* Parses the "companies" response: either a single quoted entry, or the current index followed by quoted entries. */
class BackendClosure6 extends Backend.InvokeLater {

	private final Backend backend;

	BackendClosure6(Backend backend) {
		this.backend = backend;
	}

	public void run() {
		if (m_response != null) {
			String s = m_response.getArg("companies");
			// With a comma, "2,'100 Main','200 Test'" gives current index 2, number "100" with
			// description " Main", and number "200" with description " Test". The leading space is
			// kept in each description.
			int i1 = s.startsWith("'") ? -1 : s.indexOf(",");
			// Without a comma, "'100 Main'" is taken as the only company: index 0, number "100",
			// description " Main".
			if (i1 == -1) {
				backend.m_currentCompanyIndex = 0;
				int k = s.indexOf(" ");
				backend.m_companys.addElement(backend.new Company(s.substring(1, k), s.substring(k, s.length() - 1)));
			}
			else {
				backend.m_currentCompanyIndex = Integer.parseInt(s.substring(0, i1));
				String s2 = s.substring(i1 + 1);
				for (String s1 = ""; s2.length() > 0;) {
					// Entries are split on a closing quote followed by a comma. The last entry has
					// no such marker and takes the rest of the string.
					int j1 = s2.indexOf("',");
					s1 = j1 > 0 ? s2.substring(0, j1 + 1) : s2;
					s2 = j1 > 0 ? s2.substring(j1 + 2) : "";
					s1 = s1.substring(1, s1.length() - 1);
					int j = s1.indexOf(" ");
					backend.m_companys.addElement(backend.new Company(s1.substring(0, j), s1.substring(j)));
				}
			}
			// -1 means there is no current company, so the current number and description are left
			// unchanged.
			if (backend.m_currentCompanyIndex != -1) {
				backend.m_currentCompany = ((Backend.Company) backend.m_companys.elementAt(backend.m_currentCompanyIndex)).m_nr;
				backend.m_currentCompanyDescription = ((Backend.Company) backend.m_companys.elementAt(backend.m_currentCompanyIndex)).m_desc;
			}
		}
		// runAfter runs even when there was no response.
		if (m_runAfter != null)
			m_runAfter.run();
	}
}
