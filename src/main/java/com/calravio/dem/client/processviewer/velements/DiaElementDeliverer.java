package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;

import java.io.BufferedReader;

/**
 * A specialised sElementDeliverer which assembles a DataPOD tree
 * from XML for Visual Diagram Elements. The top level object is
 * assumed to be a sDiagram. sGE* objects and their children from
 * the alternate catalog are automatically inserted into the
 * sDiagram, effectively owning them (strong reference).
 *
 * An ElementDeliverer only assembles from one XML stream, so you
 * will need one for each asynchronous operation.
 *
 * @see #setConnector
 */
public class DiaElementDeliverer extends sElementDeliverer {
	private sElement m_altcatrepos = null;

	/**
	 * Prepares the VDiagram ElementDeliverer for use
	 */
	public DiaElementDeliverer(
		com.calravio.dem.client.processviewer.Connector connect) {
		m_fact = new sViewerFactory();
		m_sync = new DiagramInSyncer(connect);
	}

	/**
	 * ElementDeliverer assignment to assist in alternate catalog related
	 * references. NOT for general use
	 */
	public void setAltCatFallback(sElement elem) {
		m_altcatrepos = elem;
	}

	/**
	 * Builds a tree of GE elements representing an alternate catalog
	 * element read from the passed reader.
	 *
	 * @return a tree of elements representing a GE element and their
	 * children, or null if no reader is given
	 */
	public sElement createAltCatElement(BufferedReader br) {
		sElement cont = new sElement(sElement.name2type("altcat"));
		// The container is built before the null check, so a null reader still allocates it but
		// returns null.
		m_breader = br;
		if (m_breader == null) {
			return null;
		}
		// Members are read into the container with the fallback given to setAltCatFallback, which
		// may still be null.
		createElement(0, cont, m_altcatrepos);
		// Syncing runs after the whole tree is built so each diagram gets its container before
		// syncIn.
		cont.recurse(m_sync);
		return cont;
	}

	public void setConnector(com.calravio.dem.client.processviewer.DiaViewer dia, com.calravio.dem.client.processviewer.Connector pc) {
		super.setConnector(pc);
		// The syncer keeps its own connector, so it is rebuilt here or diagrams would get the old
		// one.
		m_sync = new DiagramInSyncer(pc);
	}
}
