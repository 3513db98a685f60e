package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sInSyncer;

/**
 * Implements createDiagramContainer in DiagramInSyncer.process() as an
 * easier way of doing things 
 * 
 */
public class DiagramInSyncer extends sInSyncer {
	private com.calravio.dem.client.processviewer.Connector m_pc;

	/**
	 * Stores the connector used when creating diagram containers
	 */
	public DiagramInSyncer(com.calravio.dem.client.processviewer.Connector pc) {
		m_pc = pc;
	}

	public boolean test(sElement elem) {
		// Members of a header symbol are skipped; the parent must not be null.
		if (elem.getParent().isOfType(vCommonKeys.s_headersymbType)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Creates the diagram container for diagrams and in turn calls the
	 * element's syncIn() method.
	 */
	public void process(sElement elem) {
		// The cast relies on every diagram-typed element being a VDiagram; no container is made
		// without a connector.
		if (elem.isOfType(vCommonKeys.s_GEDiagramType) && m_pc != null) {
			((VDiagram)elem).createDiagramContainer(m_pc);
		}
		// syncIn runs after the container exists, since children may reach it through getDiagram.
		elem.syncIn();
	}
}
