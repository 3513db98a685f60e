/*
 * Wraps one form control or group and links it to data sources. The constructor stores the control
 * and, given a container, adds it there. setWFDataSource registers a data source with the WFForm
 * instance and, when the control implements IDataSourceRef, points it at that source's
 * PropertyView. getDataSourceID later reads the id back from that same view.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.IDataSourceRef;

abstract class WFBasicFormElement {
    private ControlOrGroup m_controlOrGroup;
    
    static final int ALL = -1;

	WFBasicFormElement() {
	}
	
	/**
	 * A null container leaves the control stored but not added to any container.
	 */
	WFBasicFormElement(IControlOrGroupContainer container, ControlOrGroup controlOrGroup) {
		setControlOrGroup(controlOrGroup);
		if(container != null) {
			container.add(controlOrGroup);
		}
	}
	
    public final String getDataSourceID() {
        // Check to see if our FOM Control is a datasource, and get the id
        String dsId = null;
        ControlOrGroup controlOrGroup = getControlOrGroup();
        if(controlOrGroup instanceof IDataSourceRef) {
            dsId = ((IDataSourceRef)controlOrGroup).getDataSource().getId();
        }
        return dsId;
    }

    final void setControlOrGroup(ControlOrGroup controlOrGroup) {
		m_controlOrGroup = controlOrGroup;
	}
	
	final ControlOrGroup getControlOrGroup() {
		return m_controlOrGroup;
	}
	
	public void setWFDataSource(WFDataSource wfDataSource) {
	    if(wfDataSource != null) {
	    	ControlOrGroup controlOrGroup = getControlOrGroup();
	    	// The data source is registered with the form even when the control cannot hold a data
	    	// source reference.
	    	WFForm.getInstance().addWFDataSource(wfDataSource);
	        if(controlOrGroup instanceof IDataSourceRef) {
	            ((IDataSourceRef)controlOrGroup).setDataSource(wfDataSource.getPropertyView());
	        }
	    }
	}
	
	abstract boolean isWFContainer();
	
	abstract IControlOrGroupContainer getContainer();
}
