/*
 * Models a repeating grid widget bound to a data source. It keeps the layout type, orientation,
 * step size, bind object and alternative number itself. It hands the child widget list to a
 * DHTMLContainer and the action ID and labels to a DHTMLCommandHandler, and accept dispatches to
 * the visitor's visitGrid.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.List;

public class DHTMLGrid extends DHTMLBaseWidget implements IDHTMLContainer, IDHTMLCommandHandler {

    private   DHTMLDataSource  m_dataSource;
    private   String           m_layoutType=null;
    private   String           m_orientation=null;
    /**
     * Created with this grid as its owner, as is the command handler below.
     */
    private final DHTMLContainer	m_widgetContainer = new DHTMLContainer(this);

    private final DHTMLCommandHandler	m_handler = new DHTMLCommandHandler(this);
	private   String           m_bindObject;
	private   int		   m_alternativeNumber=0;
	private int stepSize=0;

    public DHTMLGrid() {
    }

    public DHTMLGrid(String id) {
	setActionID(id);
    }

    public void accept(IDHTMLWidgetVisitor visitor) {
        visitor.visitGrid(this);
    }

    public String[] getLabels() {
	return m_handler.getLabels();
    }

    public void addWidget(DHTMLWidget widget) {
	// Every widget added is flagged as in-grid before it joins the container.
	widget.setInGrid(true);
	m_widgetContainer.addWidget(widget);
    }

    public void removeWidget(DHTMLWidget widget) {
	m_widgetContainer.removeWidget(widget);
    }

    public List<DHTMLWidget> getWidgets() {
	return m_widgetContainer.getWidgets();
    }

    public void addAllWidgetsTo(DHTMLWidgetSet widgetSet) {
	// Adds the grid itself as one entry, not its child widgets.
	widgetSet.add(this);
    }
    public int getNumberOfWidgets() {
	return m_widgetContainer.getNumberOfWidgets();
    }

    public DHTMLWidget getWidget(int index) {
	return m_widgetContainer.getWidget(index);
    }


    public IDHTMLContainer getParentContainer() {
	// A grid reports no parent container.
	return null;
    }

    public String getActionID() {
	return m_handler.getActionID();
    }

    public boolean isStandardCommand() {
	return m_handler.isStandardCommand();
    }

    public void setDataSource(DHTMLDataSource dataSource) {
	this.m_dataSource = dataSource;
    }

    public DHTMLDataSource getDataSource() {
	return m_dataSource;
    }

    public String getLayoutType() {
	return m_layoutType;
    }

    public void setLayoutType(String layoutType) {
       this.m_layoutType = layoutType;
    }

     public String getOrientation() {
	return m_orientation;
    }

    public void setOrientation(String orientation) {
       this.m_orientation = orientation;
    }

    public void setActionID(String id) {
	// The action ID lives in the command handler; the id constructor also sets it through here.
	m_handler.setActionID(id);
    }

    public String getShortcutKey() {
	return null;
    }

	public String getBindObject() {
		return m_bindObject;
	}
	
	/**
	 * Package-private and final, so only code in this package sets the bind object.
	 */
	final void setBindObject(String bindObject) {
		m_bindObject = bindObject;
	}
	
	public boolean hasBindObject() {
		return m_bindObject != null;
	}

	String getType() {
        // Orientation is compared case-insensitively: "vertical" gives YGrid, "multiline" gives
        // MGrid, and anything else, including null, gives XGrid.
        if ("vertical".equalsIgnoreCase(getOrientation())) {
            return "YGrid";
        }
        else if ("multiline".equalsIgnoreCase(getOrientation())) {
            return "MGrid";
        }
        else {
            return "XGrid";
        }
	}
	
	public void setAlternativeNumber(int alternativeNumber){
		m_alternativeNumber = alternativeNumber;
	}
	public int getAlternativeNumber(){
		return m_alternativeNumber;
	}

	/**
	 * Zero unless setStepSize is called.
	 */
	public int getStepSize() {
		return stepSize;
	}

	public void setStepSize(int stepSize) {
		this.stepSize = stepSize;
	}
}
