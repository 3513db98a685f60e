package com.calravio.erp.client;

import com.calravio.webtop.util.CompanyUtil;

/**
 * Interface definition to be implemented by any listener who wants to be
 * informed about changes of company settings. This is for example used to change 
 * the company frame after a company setting.
 * 
 */

public interface IShowCompanyListener
{

	/**
	 * Event passed to IShowCompanyListener.companyShowChanged; the company number is kept raw and
	 * formatted only when read.
	 */
	public static class ShowCompanyChangeEvent
	{
	    /**
	     * Indicates if the changed company should be shown in the window's title.
	     */
	    private boolean m_showInTitle;

		/**
		 * The new company which was changed.
		 */
		private String m_companyNr = "";

		/**
		 * The description of the changed company.
		 */
		private String m_compDescription = "";

		/**
		 * Leaves the description at its empty-string default, so getCompDescription never returns
		 * null from this constructor alone.
		 */
		public ShowCompanyChangeEvent(String companyNr, boolean showInTitle)
		{
			m_companyNr = companyNr;
            m_showInTitle = showInTitle;
		}
		
		/**
		 * Constructor to create a new ShowCompanyChangeEvent.
		 * @param companyNr the new company number which was changed.
		 * @param compDescription the description of the changed company.
		 * @param showInTitle Indicates if the changed company should be shown in the window's title.
		 */
		public ShowCompanyChangeEvent(String companyNr, String compDescription, boolean showInTitle)
		{
		    this(companyNr, showInTitle);
			m_compDescription = compDescription;
		}

		/**
		 * @return the new company which was changed.
		 */
		public String getCompanyNr()
		{
            // Formats on every read, so setCompanyNr may take an unformatted number.
            return CompanyUtil.formatCompanyNr(m_companyNr);
        }

		/**
		 * @return the description of the changed company.
		 */
		public String getCompDescription()
		{
			return m_compDescription;
		}
        /**
         * @param companyNr the m_companyNr to set
         */
        public void setCompanyNr(String companyNr)
        {
            m_companyNr = companyNr;
        }
        
        /**
         * @param companyDescr the m_compDescription to set
         */
        public void setCompDescription(String companyDescr)
        {
            m_compDescription = companyDescr;
        }
        
        /**
         * @return the m_showInTitle
         */
        public boolean doShowInTitle()
        {
            return m_showInTitle;
        }
	}

	/**
	 * Called with the event describing the company change; the event may be modified by setters
	 * after creation.
	 */
	public void companyShowChanged(ShowCompanyChangeEvent event);
}
