/*
 * Holds a form's data sources in insertion order and serializes them as one XML element whose
 * children are each data source's own XML, in the order they were added.
 */
package com.calravio.webtop.server.fom;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class DataSources {
	private List<DataSource> m_dataSources = new ArrayList<DataSource>();

	public void add(DataSource a_dataSource) {
		m_dataSources.add(a_dataSource);
	}

	public List<DataSource> getDataSources() {
		return m_dataSources;
	}

	public final Element toXML() {
		Element element = new Element(Util.getShortClassname(getClass()));
		for (int i = 0; i < m_dataSources.size(); i++) {
			element.addContent(m_dataSources.get(i).toXML());
		}
		return element;
	}
}
