/*
 * Models a string field split into segments read from the form definition, and renders it as one
 * edit or column per segment, each chained from the previous control. Parsing fills the segment
 * list once; each builder then walks it in order, rewriting the shared source id before each
 * segment and registering the first segment in WFMap. Detail builders link segments through
 * dependency and child-field flags, while overview and zoom builders produce plain columns. Every
 * builder requires a String domain while contracts are enabled.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Represents a segmented field for dynamic form generation
 * 
 */
class DynSegFieldInfo extends DynFieldInfo implements IFieldInfo
{
	/**
	 * Tag of the per-segment elements, searched at any depth below the DOMAIN_SEGMENTS node.
	 */
	private static final String SEGMENT_TAG = "SEGMENT";

	/**
	 * Holds SegDomainInfo entries in document order; builders rely on this order for labels and
	 * dependencies.
	 */
	private Vector m_segments = new Vector();

	/**
	 * Source id of the segment currently being built; it is overwritten per segment, so after a
	 * build it holds the last segment's id.
	 */
	private String m_sourceId;

	DynSegFieldInfo(SessionDefinition sessionDefinition)
	{	super(sessionDefinition);
	}

//	Each SEGMENT below the DOMAIN_SEGMENTS node is read into a SegDomainInfo.
//	Every segment gets its own edit whose source id is the field name extended with
//	the segment name.
	void readAllFieldInfo(org.w3c.dom.Node formNode, org.w3c.dom.Node fieldNode) throws FormParseException
	{	super.readAllFieldInfo(formNode, fieldNode);

		Node pDomainSegmentsNode = Util.matchPath(formNode, FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH);
		// Fails with the message only when contracts are on and the node is missing.
		Contract.require (!Contract.isOff() && pDomainSegmentsNode == null ? "Couldn't find \\FIELD_NAME\\DOMAIN_SEGMENTS" : null);

		Element pSegElement = (Element)pDomainSegmentsNode;

		NodeList segments = pSegElement.getElementsByTagName(SEGMENT_TAG);
		for (int i = 0, size = segments.getLength(); i < size; i++ ) 
		{	Node pSegNode = segments.item(i);
			m_segments.addElement(new SegDomainInfo(pSegNode));
		}
	}

	public final IWFControlFactory buildOneDetailField(IWFControlFactory oldVersion)
	{	Contract.require ( ! Contract.isOff() && ! DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);

		IWFControlFactory pNewVersion = oldVersion;
		
		if(matchesRepresentation() && (isDetailField() || isViewFieldOrDependsOnOne() || isIndexViewFieldOrDependsOnOne() ))
		{	pNewVersion = buildAllSegmentsForDetail(oldVersion);			
			// The field command hangs off the last segment; a null result leaves the segment chain
			// as the result.
			IWFControlFactory retWFControlFactory  = addFieldCommand(pNewVersion);
			if(retWFControlFactory != null) pNewVersion = retWFControlFactory;
		}
		return pNewVersion;
	}

	public final IWFControlFactory buildOneDetailInZoomField(IWFControlFactory oldVersion)
	{	Contract.require ( ! Contract.isOff() && ! DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);

		IWFControlFactory pNewVersion = oldVersion;
		
		// Unlike the plain detail builder, index view fields are not included here and no field
		// command is added.
		if(matchesRepresentation() && (isDetailField() || isViewFieldOrDependsOnOne()))
		{	pNewVersion = buildAllSegmentsForDetail(oldVersion);
		}
		return pNewVersion;
	}

	public final IWFControlFactory buildOneOverviewField(IWFControlFactory oldVersion)
	{	Contract.require ( ! Contract.isOff() && ! DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);
		IWFControlFactory pNewVersion = oldVersion;

		if(matchesRepresentation() && (isOverviewField() || isZoomField()))
		{	
			pNewVersion = buildAllSegmentsForOverview(oldVersion);
		}
		return pNewVersion;
	}

	public final IWFControlFactory buildOneZoomField(IWFControlFactory oldVersion)
	{	Contract.require ( ! Contract.isOff() && ! DomainType.DT_STRING.equals(getDomainInfo()._domainType) ? "only a domain of type String can be segmented" : null);

		IWFControlFactory pNewVersion = oldVersion;
		
		if(matchesRepresentation() && (isOverviewField() || isZoomField()))
		{	
			pNewVersion = buildAllSegmentsForOverview(oldVersion);
		}
		return pNewVersion;
	}

	//============================= P R I V A T E S ======================================

	private WFEdit buildOneSegmentField(IWFControlFactory oldVersion, SegDomainInfo segDomainInfo)
	{	setSourceId(segDomainInfo);

		WFEdit pNewVersion = addEdit(oldVersion);
		
		addSegmentProperties(segDomainInfo, pNewVersion);
		return pNewVersion;
	}

	private WFEdit buildOneSegmentColumn(IWFControlFactory oldVersion, SegDomainInfo segDomainInfo)
	{	setSourceId(segDomainInfo);

		WFEdit pNewVersion = addColumn(oldVersion);

		addSegmentProperties(segDomainInfo, pNewVersion);
		return pNewVersion;
	}

	private void addSegmentProperties(SegDomainInfo segDomainInfo, WFEdit pNewVersion)
	{
		// Display width and maximum input length both equal the segment length.
		pNewVersion.setSize(new WFSize(segDomainInfo.getLength()));

		pNewVersion.setMaxLength(segDomainInfo.getLength());

		
		WFEdit.InputMode pInputMode = getWFInputMode();
        // Inside zoom every segment is read-only, and browsing is offered only for read-write
        // input.
        if(inZoom()) pInputMode = WFEdit.InputMode.READ_ONLY;
		pNewVersion.setInputMode(pInputMode);
        if(WFEdit.InputMode.READ_WRITE.equals(pInputMode))
            pNewVersion.setBrowseMode(WFEdit.BrowseMode.BROWSE);
        else
            pNewVersion.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
	}

	/**
	 * Builds segments left to right, each from the one before. With three segments, the first
	 * keeps the label and gets child-field-behind set to true. The second drops the label, gets
	 * the field's serial number as its parent dependency and depends on the first. The third
	 * depends on the second and takes its child-field-behind flag from childFieldsBehind().
	 */
	private IWFControlFactory buildAllSegmentsForDetail(IWFControlFactory oldVersion)
	{	int size = m_segments.size();

		IWFControlFactory pNewVersion = oldVersion;

		WFEdit pFirstSegment = null;
		WFEdit pLabelSegment = null;
		WFEdit pDependsOnSegment = null;

		for (int i=0; i<size; i++) {
			
			SegDomainInfo segDomainInfo = (SegDomainInfo)m_segments.elementAt(i); 			
			// Holds the previous iteration's segment, and is null on the first pass.
			pDependsOnSegment = pLabelSegment;

			pLabelSegment = buildOneSegmentField(pNewVersion, segDomainInfo);
						
			if (i == 0)
			{	// only the first segment carries the label
				pLabelSegment.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
				pFirstSegment = pLabelSegment;
			} else {
				pLabelSegment.resetLabel();
				pLabelSegment.setParentDependency(this.getSerialNumber());
			}

			if (i < size - 1) pLabelSegment.setChildFieldBehind(true);
			if (pDependsOnSegment != null) pLabelSegment.setDependsOn(pDependsOnSegment);

			pNewVersion = pLabelSegment;
		}
		
		pLabelSegment.setChildFieldBehind(childFieldsBehind());

		// The field is mapped to its first segment, the one carrying the label, while the last
		// segment is returned.
		WFMap.getInstance().put(this, pFirstSegment);
		return pNewVersion;
	}

	/**
	 * Columns are labelled and given a parent dependency like detail segments, but carry no
	 * depends-on link or child-field-behind flag.
	 */
	private IWFControlFactory buildAllSegmentsForOverview(IWFControlFactory oldVersion)
	{	IWFControlFactory pNewVersion = oldVersion;

		WFEdit pFirstSegment = null;
		WFEdit pLabelSegment = null;

		for (int i = 0, size = m_segments.size(); i < size; i++) {
			SegDomainInfo currentSegInfo = (SegDomainInfo) m_segments.elementAt(i);
			// Each column is built from the previous column, as in the
			// detail builder.
			pLabelSegment = buildOneSegmentColumn(pNewVersion, currentSegInfo);
			if (i == 0)
			{// only the first segment carries the label
				pLabelSegment.setLabel(getOverviewLabel(), getLabelPosition().toString());
				pFirstSegment = pLabelSegment;
			} else {
				pLabelSegment.resetLabel();
				pLabelSegment.setParentDependency(this.getSerialNumber());
			}

			addHiddenForColumnsInView(pLabelSegment);
			setWFInputModeForSessionType(pLabelSegment);
			pNewVersion = pLabelSegment;
			setWFInputModeForSessionType(pLabelSegment);
		}

		WFMap.getInstance().put(this, pFirstSegment);
		return pNewVersion;
	}

	private void setSourceId(SegDomainInfo segmentDomainInfo)
	{
		// Extends the field name with the segment name, then with the element extension when
		// present.
		m_sourceId = Util.addExtentionToSourceId(getName(), segmentDomainInfo.getName());
		if (hasElementExtension()) m_sourceId = Util.addExtentionToSourceId(m_sourceId, getElementExtension());
	}

	final String getSourceId()
	{	Contract.require ( ! Contract.isOff() && m_sourceId == null ? "SourceId should be set" : null);

		return m_sourceId;
	}


} // end of DynSegFieldInfo class
