/*
 * Presents a backend startup session as a form whose fields and commands are built by a
 * PDLGBuilder from that session's definitions. The constructor takes the title and stacked flag
 * from the startup session and wires a new data source into the 4GL session handler. Then
 * initialize builds the content and open sizes it.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.widgets.XContainer;

import java.awt.Dimension;

import javax.swing.JPanel;

public class PDLGForm extends ERPForm {
    
    private PDLGBuilder m_builder;

    private boolean m_showStacked;
    
	private WBTabCommandsWidget m_footer;
    /**
     *
     * Constructs a new <code>PDLGForm</code> instance.
     *
     *
     * @param backend  
     * @param iid  
     * @param dataSession  
     * @param sessionLocale  
     */
    public PDLGForm(Backend backend, String iid, Session dataSession, int sessionLocale) {
        super(backend, iid, dataSession, false, backend.isFocusMaster());
        setButtonContainer(null);
        
        // A modal startup session makes the form show stacked, and both stacked getters return
        // this one flag.
        m_showStacked = m_startupSession.isModal();
        setTitle(m_startupSession.getTitle());
        DataSource src = this.createDataSource();
        this.getFourGLSessionHandler().setDataSource(src);
        getFramework().getWebtop();
        if (Webtop.inGuiTestMode()) 
        {
           this.setName(iid + "_frame");
        }
    }
    
	
	
    protected JPanel createApplicationFooter() {
		// Created once on first request and then reused, so getFooter returns null until this has
		// run.
		if (m_footer == null) {
            m_footer = new WBTabCommandsWidget(this);
        } 

		return m_footer;
	}
	
	public WBTabCommandsWidget getFooter() {
		return m_footer;
	}
	
    public void initialize() {

        m_builder = new PDLGBuilder(this, getDataSource(), getWF());
        m_builder.buildFields(m_startupSession.getFields());
        // The container must be set before the superclass initializes, and commands are built only
        // after that.
        setTopLevelContainer(m_builder.getTopLevelContainer());
        super.initialize();
        m_builder.buildCommands(m_startupSession.getPDLGCommands());

        setEnableCustomize(false);
        setShowCustomizedIcon(false);
    }
    
    public void open() {       
        super.open();
		// Requires the footer to exist already, since it is only created in
		// createApplicationFooter.
		m_footer.buttonsAdded();
        // A preferred size of 400 by 300 becomes 450 by 310.
        Dimension llSize = m_builder.getTopLevelContainer().getPreferredSize();
        // enlarge the top level container by a fixed margin
        m_builder.getTopLevelContainer().setPreferredSize(new Dimension(llSize.width+50,llSize.height+10));
    }
    
    public boolean canSendFileClose()
    {
    	return true;
    }
    
    public XContainer getTopLevelContainer(String companyNr)
    {
    	return m_builder.getTopLevelContainer();
    }
    
	public boolean getShowStacked()
	{
		return m_showStacked;
	}
	
	public boolean getShowStackedModal()
	{
	    return m_showStacked;
	}
}
