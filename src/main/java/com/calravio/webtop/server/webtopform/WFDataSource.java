/*
 * Builds a data source backed by a new PropertyView. The constructor sets the view's id and, from
 * the WFDataType, its data type. The label accessors and setZoomSession then read and change that
 * same view.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.PropertyView;

public class WFDataSource extends WFBaseDataSource {

    private WFDataType m_wfDataType;
    
    private WFDataSource() {
    }
    
    public WFDataSource(String dataSourceId, WFDataType wfDataType) {
        this (dataSourceId, wfDataType, null);
    }
	
    public WFDataSource(String dataSourceId, WFDataType wfDataType, String propertyName) {
    	super();
        m_wfDataType = wfDataType;
        setDataSource(new PropertyView());
        setWFDataType(wfDataType);
        getDataSource().setID(dataSourceId);
        // A null or empty name leaves the view's property name untouched.
        if(propertyName != null && !propertyName.equals(""))
        	getPropertyView().setPropertyName(propertyName);
    }

	public void setWFDataType(WFDataType wfDataType) {
		if(wfDataType != null)
			getDataSource().setDataType(wfDataType.getDataType());
	}

    public void setZoomSession(String zoomSession) {
    	// Setting a zoom session also marks the view as browsable.
    	getPropertyView().setBrowsable(true);
    	getPropertyView().setBrowseSession(zoomSession);
    }

    public void setLabel(String label) {
		((PropertyView) getDataSource()).setPropertyName(label);
    }

    public String getLabel() {
    	return getPropertyView().getPropertyName();
    }

    final PropertyView getPropertyView() {
    	return (PropertyView)getDataSource();
    }
    final String getId() {
    	return getPropertyView().getId();
    }
    /**
     * setWFDataType changes only the view's data type, so this still returns the type given to the
     * constructor.
     */
    final WFDataType getWFDataType() {
    	return m_wfDataType;
    }
}
