package ilog.views.gantt.faces.dhtml.taglib;

import ilog.views.faces.IlvFacesUtil;
import ilog.views.faces.dhtml.taglib.IlvDHTMLViewTag;
import ilog.views.gantt.faces.IlvFacesGanttConstants;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.servlet.jsp.JspException;

/**
 *  Base tag class for the hierarchy chart views.
 */
public abstract class IlvFacesHierarchyChartViewTag
    extends IlvDHTMLViewTag
    implements IlvFacesGanttConstants {

    /**
     * Captures the value attribute before the body is evaluated; doAfterBody puts this saved
     * object back after its own work.
     */
    @Override
    public void doInitBody() throws JspException {
	super.doInitBody();
	// Remember the value attribute so that it can be restored
	// in doAfterBody
	value = getComponentInstance().getAttributes().get("value");
    }

    /**
     * Second chance for the visible interval: each bound that setProperties did not store is
     * converted again now that the body has been processed.
     */
    @Override
    public int doAfterBody() throws JspException {
	UIComponent uicomponent = getComponentInstance();
	try {
	    // The converter is read from the component as it stands after the body. Any exception from
	    // here on, including one from a missing converter, goes to the catch below.
	    Converter converter = ((ValueHolder)uicomponent).getConverter();
	    if (!startVisibleIntervalConverted) {
		// Convert the startVisibleInterval attribute
		Object newStartVisibleInterval =
		    converter.getAsObject(getFacesContext(), uicomponent,
					  getStartVisibleInterval());
		// A null conversion result leaves the attribute untouched.
		if (newStartVisibleInterval != null) {
		    uicomponent.getAttributes().
			put("startVisibleInterval",
			    newStartVisibleInterval);
		}
	    }
	    if (!endVisibleIntervalConverted) {
		// Convert the endVisibleInterval attribute
		Object newEndVisibleInterval =
		    converter.getAsObject(getFacesContext(), uicomponent,
					  getEndVisibleInterval());
		if (newEndVisibleInterval != null) {
		    uicomponent.getAttributes().
			put("endVisibleInterval",
			    newEndVisibleInterval);
		}
	    }
	} catch (Exception e) {
	    // conversion failed
	    IlvFacesUtil.log(e);
	    // A conversion failure is logged and reported as a FacesMessage under this component's
	    // client id. Processing then continues, so the value attribute is still restored.
	    FacesContext facesContext = getFacesContext();
	    facesContext.addMessage(uicomponent.getClientId(facesContext),
	            new FacesMessage("An error occured during the conversion of the startVisibleDate or the endVisibleDate attributes with the specified converter."));

	}
	// Restore the value attribute
	uicomponent.getAttributes().put("value", value);
	// The value restore above runs on every path, including after a conversion error.
	return super.doAfterBody();
    }

    /**
     * Set the properties for the component.
     * @param uicomponent UIComponent to be associated with this tag
     */
    protected void setProperties(UIComponent uicomponent)
    {
	// Inherited view properties are set first, then the chart-specific ones.
	super.setProperties(uicomponent);

	// chart, tableInteractor, sheetInteractor and dataSource go only through setVBProperty; data
	// and the id attributes go through setProperty.
	setVBProperty(uicomponent,"chart",getChart());
	setProperty(uicomponent,"data",getData());
        setVBProperty(uicomponent, "tableInteractor",getTableInteractor());
	setProperty(uicomponent,           "tableInteractorId",
	            getTableInteractorId());
        setVBProperty(uicomponent,"sheetInteractor",getSheetInteractor());
        setProperty(uicomponent,"sheetInteractorId",
	            getSheetInteractorId());
	startVisibleIntervalConverted = false;
	endVisibleIntervalConverted = false;
	try {
	    // When a bound is not a value binding, the component's converter turns the literal into an
	    // object. Both flags are cleared first, and each is set only after its bound is stored.
	    // If no converter is set yet, the literal case throws before that bound's flag is set,
	    // and doAfterBody converts only the bounds that were not stored here.
	    Converter converter = ((ValueHolder)uicomponent).getConverter();
	    if(!setVBProperty(
		    uicomponent,"startVisibleInterval",
		    getStartVisibleInterval()))
	        uicomponent.getAttributes().put("startVisibleInterval",
			converter.getAsObject(getFacesContext(), uicomponent,
					      getStartVisibleInterval()));
	    // Also set when setVBProperty took a binding, so doAfterBody skips this bound.
	    startVisibleIntervalConverted = true;
	    if(!setVBProperty(
		    uicomponent,"endVisibleInterval",
		    getEndVisibleInterval()))
		uicomponent.getAttributes().put("endVisibleInterval",
			converter.getAsObject(getFacesContext(), uicomponent,
					      getEndVisibleInterval()));
	    endVisibleIntervalConverted = true;
	} catch (Exception e) {
	    // conversion failed
	}

	// The zoomFactor literal goes through new Double. A missing attribute throws
	// NullPointerException and non-numeric text throws NumberFormatException; neither is caught
	// here. "1.5" is stored as 1.5.
	if(!setVBProperty(uicomponent,"zoomFactor",
		getZoomFactor()))
	    uicomponent.getAttributes().put("zoomFactor",
				    new Double(getZoomFactor()));

        setVBProperty(uicomponent,"dataSource",getDataSource());
	setProperty(uicomponent,"dataSourceId",getDataSourceId());
	// The dividerLocation literal is parsed by new Integer. Null or non-integer text throws
	// NumberFormatException, and "200" is stored as 200.
	if(!setVBProperty(uicomponent,"dividerLocation",
			    getDividerLocation()))
	    uicomponent.getAttributes().put("dividerLocation",
                            new Integer(getDividerLocation()));

	setProperty(uicomponent,"project",getProject());

	setProperty(uicomponent,"styleSheets",getStyleSheets());
	setProperty(uicomponent,"styleSheet",getStyleSheet());
    }

    // SETTER & GETTER


    /**
     * Get the name of the property whose value is a
     * {@link ilog.views.gantt.IlvGanttChart} object embedded in this chart view
     */
    public String getChart()
    {
	return chart;
    }

    /**
     * Set the name of the property whose value is a
     * {@link ilog.views.gantt.IlvGanttChart} object embedded in this chart view
     */
    public void setChart(String chart) {
	this.chart = chart;
    }

   /**
    * Get the start of the visible interval
    */
   public String getStartVisibleInterval() {
        return startVisibleInterval;
   }

   /**
    * Set the start of the visible interval
    */
   public void setStartVisibleInterval(String startVisibleInterval) {
        this.startVisibleInterval = startVisibleInterval;
   }

   /**
    * Get the end of the visible interval
    */
   public String getEndVisibleInterval() {
        return endVisibleInterval;
   }

   /**
    * Set the end of the visible interval
    */
   public void setEndVisibleInterval(String endVisibleInterval) {
        this.endVisibleInterval = endVisibleInterval;
   }


    /**
     * Get the name of the property whose value is
     * the table interactor
     */
    public String getTableInteractor()
    {
	return tableInteractor;
    }

    /**
     * Set the name of the property whose value is
     * the table interactor
     */
    public void setTableInteractor(String tableInteractor)
    {
	this.tableInteractor = tableInteractor;
    }

    /**
     * Get the id of the table interactor
     * @return the id of the table interactor
     */
    public String getTableInteractorId()
    {
	return tableInteractorId;
    }

    /**
     * Set the id of the table interactor
     */
    public void setTableInteractorId(String tableInteractorId)
    {
	this.tableInteractorId = tableInteractorId;
    }

    /**
     * Get the name of the property whose value is
     * the sheet interactor
     */
    public String getSheetInteractor()
    {
	return sheetInteractor;
    }

    /**
     * Set the name of the property whose value is
     * the sheet interactor
     */
    public void setSheetInteractor(String sheetInteractor)
    {
	this.sheetInteractor = sheetInteractor;
    }

    /**
     * Get the id of the sheetInteractor
     @return the id of the sheet interactor
     */
    public String getSheetInteractorId()
    {
	return sheetInteractorId;
    }

    /**
     * Set the id of the sheetInteractor
     */
    public void setSheetInteractorId(String sheetInteractorId)
    {
	this.sheetInteractorId = sheetInteractorId;
    }

	/** Get the zoom factor */
    public String getZoomFactor()
    {
	return zoomFactor;
    }

    /** Set the zoom factor */
    public void setZoomFactor(String zoomFactor)
    {
	this.zoomFactor = zoomFactor;
    }

    /**
     * Get the dataSource attribute
     */
    public String getDataSource(){
        return dataSource;
    }

    /**
     * Set the dataSource attribute
     */
    public void setDataSource(String dataSource){
        this.dataSource = dataSource;
    }

    /**
     * Set the id of the data source that has to be associated with this
     * HierarchyChartView
     * @param dataSourceId the id of the dataSource
     * */
    public void setDataSourceId(String dataSourceId) {
	this.dataSourceId = dataSourceId;
    }

    /**
     * Get the id of the data source that has to be associated with this
     * HierarchyChartView
     * @return the id of the dataSource
     * */
    public String getDataSourceId() {
	return dataSourceId;
    }

    /**
     * Get the dividerLocation attribute
     */
    public String getDividerLocation(){
        return dividerLocation;
    }

    /**
     * Set the dividerLocation attribute
     */
    public void setDividerLocation(String dividerLocation){
        this.dividerLocation = dividerLocation;
    }

    /**
     *
     * @return the project property
     */
    public String getProject() {
	return project;
    }

    /**
     * Set the project property
     * @param project the project property
     */
    public void setProject(String project) {
	this.project = project;
    }

   /** The styleSheets list
     * @return the list
     */
    public String getStyleSheets() {
        return styleSheets;
    }

    /**
     * Set the list of styleSheets
     * @param styleSheets
     */
    public void setStyleSheets(String styleSheets) {
        this.styleSheets = styleSheets;
    }

    public String getStyleSheet() {
        return styleSheet;
    }

    public void setStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
    }

    public String getData() {
	return data;
    }

    public void setData(String data) {
	this.data = data;
    }

    // ATTRIBUTES

    private String chart;
    private String startVisibleInterval;
    private String endVisibleInterval;
    private String tableInteractor;
    private String tableInteractorId;
    private String sheetInteractor;
    private String sheetInteractorId;
    private String zoomFactor;
    private String dataSource;
    private String dataSourceId;
    private String dividerLocation;
    private String project;
    private String styleSheets;
    private String styleSheet;
    private String data;

    // Value attribute saved in doInitBody and restored in doAfterBody
    private Object value;

    /**
     * Written by setProperties when the bound was stored there, and read by doAfterBody to decide
     * whether to convert it again.
     */
    private boolean startVisibleIntervalConverted = false;
    private boolean endVisibleIntervalConverted = false;
}
