/*
 * Holds one DEM model entry: its description, model, version, optimization phase, and descriptions
 * of the version and phase. All are set once in the constructor and only read through getters
 * afterwards.
 */
package com.calravio.erp.server;

public class DEMModel
{
    private String m_description;
    private String m_model;
    private String m_version;
    private String m_optPhase;
    private String m_versionDescription;
    private String m_phaseDescription;
    
    /**
     * The parameter order differs from the field order: callers pass model, then version, then
     * optimization phase, followed by the two descriptions.
     */
    public DEMModel(String a_description, String a_model, String a_version, String a_optPhase, String a_versionDescription, String a_phaseDescription)
    {
        m_description  = a_description;
        m_model        = a_model;
        m_optPhase     = a_optPhase;
        m_version      = a_version;
        m_versionDescription = a_versionDescription;
        m_phaseDescription = a_phaseDescription;
    }
    
    public String getDescription()
    {
        return m_description;
    }
    
    public String getModel()
    {
        return m_model;
    }
    
    public String getOptPhase()
    {
        return m_optPhase;
    }
    
    public String getVersion()
    {
        return m_version;
    }
    
    public String getVersionDescription()
    {
        return m_versionDescription;
    }
	
	public String getPhaseDescription()
	{
		return m_phaseDescription;
	}
}
