package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.gantt.faces.dhtml.IlvFacesDHTMLGanttConstants;

import javax.faces.component.UIComponent;

/**
 *  Tag class for {@link ilog.views.gantt.faces.dhtml.component.IlvFacesDHTMLGanttChartView}.
 */
public abstract class IlvFacesDHTMLHierarchyChartViewTag
    extends IlvFacesHierarchyChartViewTag
    implements IlvFacesDHTMLGanttConstants {

    /**
     * Set the properties.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent) {
	// Runs first so the hierarchy chart properties are in place before the DHTML-specific ones
	// below.
	super.setProperties(uicomponent);

	// Whenever setVBProperty returns false, the literal is converted to its typed value and put
	// directly into the attributes. updateInterval goes through new Integer, so a missing or
	// non-numeric string throws NumberFormatException, and "30" is stored as 30.
	if(!setVBProperty(uicomponent,"updateInterval",
	    getUpdateInterval()))
	    uicomponent.getAttributes().put("updateInterval",
	                                    new Integer(getUpdateInterval()));
        // Text attributes such as this one go through setProperty and are not converted.
        setProperty(uicomponent,"columnResizeMessage",
		    getColumnResizeMessage());
	setProperty(uicomponent,"errorMessage",getErrorMessage());
	// Boolean.valueOf gives true only for "true" in any letter case. A missing attribute or any
	// other text is stored as false; the same holds for every boolean attribute below.
	if(!setVBProperty(uicomponent,
	    "autoUpdateCapabilities",getAutoUpdateCapabilities()))
	    uicomponent.getAttributes().put(
		"autoUpdateCapabilities",
		Boolean.valueOf(getAutoUpdateCapabilities()));
	if(!setVBProperty(uicomponent,"resizable",getResizable()))
	    uicomponent.getAttributes().put("resizable",
		    Boolean.valueOf(getResizable()));
	if(!setVBProperty(uicomponent,"accessible",getAccessible()))
	    uicomponent.getAttributes().put("accessible",
		    Boolean.valueOf(getAccessible()));
	setProperty(uicomponent,"hotkeys",getHotkeys());
	if(!setVBProperty(uicomponent,"editable",getEditable()))
	    uicomponent.getAttributes().put("editable",
		    Boolean.valueOf(getEditable()));
	if(!setVBProperty(uicomponent,"sheetHScrollable",
	    getSheetHScrollable()))
	    uicomponent.getAttributes().put("sheetHScrollable",
					    Boolean.valueOf(getSheetHScrollable()));
	if(!setVBProperty(uicomponent,"sheetVScrollable",
	    getSheetVScrollable()))
	    uicomponent.getAttributes().put("sheetVScrollable",
					    Boolean.valueOf(getSheetVScrollable()));
	if(!setVBProperty(uicomponent,"splitterArrowsVisible",
		getSplitterArrowsVisible()))
	    uicomponent.getAttributes().put("splitterArrowsVisible",
			    Boolean.valueOf(getSplitterArrowsVisible()));

	// The handler string is passed as is; the getter describes it as a JavaScript callback.
	setProperty(uicomponent, "beforeSessionExpirationHandler",
		getBeforeSessionExpirationHandler());

    }

    // SETTER & GETTER

    /**
     * Get the update interval
     */
    public String getUpdateInterval()
    {
        // Getters return the raw tag string, which is null when the attribute was not set;
        // setProperties does all conversion.
        return updateInterval;
    }

    /**
     * Set the new update interval
     */
    public void setUpdateInterval(String updateInterval)
    {
        this.updateInterval = updateInterval;
    }

    /**
     * Get the message to display when errors occur
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Set the new error message that will be displayed when errors occur
     */
    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    /**
     * Get autoupdate capabilities of the scheduleChartView
     */
    public String getAutoUpdateCapabilities()
    {
        return autoUpdateCapabilities;
    }

    /**
     * Set autoupdate capabilities of the scheduleChartView
     */
    public void setAutoUpdateCapabilities(String autoUpdateCapabilities)
    {
        this.autoUpdateCapabilities = autoUpdateCapabilities;
    }

    /**
     * Get the column resize message
     */
    public String getColumnResizeMessage()
    {
        return columnResizeMessage;
    }

    /**
     * Set the new column resize message
     */
    public void setColumnResizeMessage(String columnResizeMessage)
    {
        this.columnResizeMessage = columnResizeMessage;
    }

    /**
     * Get the resizable capabilities of the GanttChartView
     */
    public String getResizable()
    {
        return resizable;
    }

    /**
     * Set the new resizable capabilities of the GanttChartView
     */
    public void setResizable(String resizable)
    {
        this.resizable = resizable;
    }

    /**
     * Get the accessible capabilities of the GanttChartView
     */
    public String getAccessible()
    {
        return accessible;
    }

    /**
     * Set the new accessible capabilities of the GanttChartView
     */
    public void setAccessible(String accessible)
    {
        this.accessible = accessible;
    }

    /**
     * Get the activated hotkeys of the GanttChartView
     */
    public String getHotkeys()
    {
        return hotkeys;
    }

    /**
     * Set the hotkeys to activate
     */
    public void setHotkeys(String hotkeys)
    {
        this.hotkeys = hotkeys;
    }

    /**
     * Get the editable capabilities for the table
     */
    public String getEditable()
    {
        return editable;
    }

    /**
     * Set the new editable capabilities for the table
     */
    public void setEditable(String editable)
    {
        this.editable = editable;
    }

    /**
     * Get the JavaScript callback activated before the session expiration
     */
    public String getBeforeSessionExpirationHandler() {
	return beforeSessionExpirationHandler;
    }

    /**
     * Set the callback to activate before the session expiration.
     */
    public void setBeforeSessionExpirationHandler(String beforeSessionExpirationHandler) {
	this.beforeSessionExpirationHandler = beforeSessionExpirationHandler;
    }

    /** Horizontal scroll capabilities of the sheet. */
    public void setSheetHScrollable(String sheetHScrollable){
	this.sheetHScrollable = sheetHScrollable;
    }

    /** Horizontal scroll capabilities of the sheet. */
    public String getSheetHScrollable(){
	return sheetHScrollable;
    }

    /** Vertical scroll capabilities of the sheet. */
    public void setSheetVScrollable(String sheetVScrollable){
	this.sheetVScrollable = sheetVScrollable;
    }

    /** Vertical scroll capabilities of the sheet. */
    public String getSheetVScrollable(){
	return sheetVScrollable;
    }
    /** Splitter arrows visibility. */
    public String getSplitterArrowsVisible(){
	return splitterArrowsVisible;
    }

    /** Splitter arrows visibility. */
    public void setSplitterArrowsVisible(String visible){
	this.splitterArrowsVisible = visible;
    }

    // ATTRIBUTES

    private String resizable;
    private String accessible;
    private String updateInterval;
    private String errorMessage;
    private String autoUpdateCapabilities;
    private String columnResizeMessage;
    private String editable;
    private String beforeSessionExpirationHandler;
    private String sheetHScrollable;
    private String sheetVScrollable;
    private String splitterArrowsVisible;
    private String hotkeys;
}
