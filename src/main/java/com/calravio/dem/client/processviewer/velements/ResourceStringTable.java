/*
 * Builds a map from numeric string codes to display labels, copying each label once, at
 * construction, from ViewerPanel.m_resourceTable under a PV_DIAGRAM key.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.ViewerPanel;

import java.util.Hashtable;

public class ResourceStringTable extends Hashtable
{
    public ResourceStringTable ()
    {
    	// ViewerPanel.m_resourceTable must be set before this constructor runs; if a lookup
    	// returns null, Hashtable.put throws NullPointerException.
    	put("33025", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.trigger"));
		put("33026", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.process"));
		put("33027", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.manual"));
		put("33028", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.filebased"));
		put("33029", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.application"));

		put("33030", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.and"));
		put("33031", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.or"));
		put("33032", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.xor"));
		put("33033", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.join"));

		// Code 33034 gets no entry, so a lookup of it returns null.
		put("33035", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.beginstate"));
		put("33036", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.endstate"));
		put("33037", ViewerPanel.m_resourceTable.get("PV_DIAGRAM.normalstate"));
    }

}
