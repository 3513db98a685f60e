/*
 * Turns one string-domain field whose domain is split into segments into one edit control per
 * segment on a static form. readAllFieldInfo first runs the base reading, then collects every
 * SEGMENT element under the field's domain segments into m_segments in document order. Each build
 * method walks those segments, records a segment-specific source id in m_sourceId, adds an edit or
 * grid column through the given factory, sizes it to the segment length and sets its input and
 * browse modes. The source id is shared state across iterations, so getSourceId reflects only the
 * segment currently or last built.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class StatSegFieldInfo
	extends StatFieldInfo
	implements IFieldInfo
{
    private static final String SEGMENT_TAG = "SEGMENT";

    /**
     * Holds SegDomainInfo objects in SEGMENT document order, and every build method emits its
     * controls in this same order.
     */
    private Vector m_segments = new Vector();

    //
    // source id of the segment currently being built
    //
    private String m_sourceId;

    StatSegFieldInfo(SessionDefinition a_sessDef)
    {
        super(a_sessDef);
    }

    final void readAllFieldInfo(
        Node a_fieldNode,
        Node a_fieldDynamicNode)
        throws FormParseException
    {
        super.readAllFieldInfo(a_fieldNode, a_fieldDynamicNode);

        Element segmentsElement =
            (Element) Util.matchPath(a_fieldNode, FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH);
        // Because || binds tighter than ?:, the argument is null when contracts are off or the
        // element exists; the message is passed only when contracts are on and the segments
        // element is missing.
        Contract.require(Contract.isOff()
            || segmentsElement != null
            ? null
            : "Couldn't find \\FIELD_NAME\\DOMAIN_SEGMENTS");

        // getElementsByTagName searches all descendants, not only direct children, and returns
        // them in document order.
        NodeList segs = segmentsElement.getElementsByTagName(SEGMENT_TAG);
        int segCount = segs.getLength();

        for (int i = 0; i < segCount; i++)
        {
            m_segments.addElement(new SegDomainInfo(segs.item(i)));
        }
    }

    public final IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory)
    {
        // Segmenting is allowed only for string domains, and each of the four build methods opens
        // with this same check.
        Contract.require(Contract.isOff()
            || DomainType.DT_STRING.equals(getDomainInfo()._domainType)
            ? null
            : "only a domain of type String can be segmented");

        // Starts as the incoming factory, so a non-detail field or a field with no segments
        // returns the argument unchanged; otherwise the last created edit is returned.
        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (isDetailField())
        {
            for (int i = 0, size = m_segments.size(); i < size; i++)
            {
                SegDomainInfo segment = (SegDomainInfo) m_segments.elementAt(i);

                // Updated before addEdit, so any getSourceId call made while this segment's
                // control is built returns the id derived from this segment's name.
                setSourceId(segment);

                // Every segment's edit is added through the same incoming factory, not chained on
                // the previous edit.
                WFEdit wfEdit = addEdit(a_wfControlFactory);
                // Width and maximum input length both equal the segment length, so a segment of
                // length 3 gets a 3-character edit that accepts at most 3 characters.
                wfEdit.setSize(new WFSize(segment.getLength()));
                wfEdit.setMaxLength(segment.getLength());

                //
                // adjust row for dialog offset
                //
                int formOffset = getMyFormInfo().getFormOffset();
                wfEdit.setPosition(getPosition(segment, formOffset));

                // Editable fields get a browse button on every segment.
                if (WFEdit.InputMode.READ_WRITE.equals(getWFInputMode()))
                {
                    wfEdit.setBrowseMode(WFEdit.BrowseMode.BROWSE);
                }

                // Session-type input mode is applied only when the form has no overview fields;
                // otherwise the edit keeps the modes set above.
                if (!getMyFormInfo().hasOverviewFields())
                {
                    setWFInputModeForSessionType(wfEdit);
                }

                lastWFControlFactory = wfEdit;
            }
        }

        return lastWFControlFactory;
    }

    public final IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory)
    {
        Contract.require(Contract.isOff()
            || DomainType.DT_STRING.equals(getDomainInfo()._domainType)
            ? null
            : "only a domain of type String can be segmented");

        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (isDetailField())
        {
            for (int i = 0, size = m_segments.size(); i < size; i++)
            {
                SegDomainInfo segment = (SegDomainInfo) m_segments.elementAt(i);

                setSourceId(segment);

                WFEdit wfEdit = addEdit(a_wfControlFactory);
                wfEdit.setSize(new WFSize(segment.getLength()));
                wfEdit.setMaxLength(segment.getLength());

                //
                // adjust row for dialog offset
                //
                int formOffset = getMyFormInfo().getFormOffset();
                wfEdit.setPosition(getPosition(segment, formOffset));

                // In a zoom context every segment is forced to read-only without browse, whatever
                // the field's own input mode.
                wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
                wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);

                lastWFControlFactory = wfEdit;
            }
        }

        return lastWFControlFactory;
    }

    public final IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory)
    {
        Contract.require(Contract.isOff()
            || DomainType.DT_STRING.equals(getDomainInfo()._domainType)
            ? null
            : "only a domain of type String can be segmented");

        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (isOverviewField())
        {
            for (int i = 0, size = m_segments.size(); i < size; i++)
            {
                SegDomainInfo segment = (SegDomainInfo) m_segments.elementAt(i);

                setSourceId(segment);

                // Overview segments become grid columns added with addColumn instead of absolutely
                // positioned edits, so no position is set.
                WFEdit wfEdit = addColumn(a_wfControlFactory);
                wfEdit.setSize(new WFSize(segment.getLength()));
                wfEdit.setMaxLength(segment.getLength());

                // Only a segment whose numeric id is 1 or less keeps the column label; ids such as
                // 2 or 3 clear it. A non-numeric id throws NumberFormatException.
                if (new Integer(segment.getId()).intValue() > 1)
                {
                    wfEdit.resetLabel();
                }

                if (WFEdit.InputMode.READ_WRITE.equals(getWFInputMode()))
                {
                    wfEdit.setBrowseMode(WFEdit.BrowseMode.BROWSE);
                }
                // Unlike the detail case, the session-type input mode is always applied to
                // overview columns.
                setWFInputModeForSessionType(wfEdit);

                lastWFControlFactory = wfEdit;
            }
        }

        return lastWFControlFactory;
    }

    public final IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory)
    {
        Contract.require(Contract.isOff()
            || DomainType.DT_STRING.equals(getDomainInfo()._domainType)
            ? null
            : "only a domain of type String can be segmented");

        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        // Zoom columns are built only for fields marked as overview fields.
        if (isOverviewField())
        {
            for (int i = 0, size = m_segments.size(); i < size; i++)
            {
                SegDomainInfo segment = (SegDomainInfo) m_segments.elementAt(i);

                setSourceId(segment);

                WFEdit wfEdit = addColumn(a_wfControlFactory);
                wfEdit.setSize(new WFSize(segment.getLength()));
                wfEdit.setMaxLength(segment.getLength());

                if (Integer.parseInt(segment.getId()) > 1)
                {
                    wfEdit.resetLabel();
                }

                wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
                wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);

                lastWFControlFactory = wfEdit;
            }
        }

        return lastWFControlFactory;
    }

    /**
     * Converts the field's form position into a control position for one segment. Example: field
     * row 10, column 5, form offset 4 and segment start 4 give row 6 and column 8, while a segment
     * starting at 1 keeps column 5.
     */
    protected WFPosition getPosition(SegDomainInfo a_segment, int a_formOffset)
    {
        int row = getPositionRow() - a_formOffset;
        int column = getPositionColumn() + a_segment.getStartPosition() - 1;

        return new WFPosition(row, column);
    }

    private void setSourceId(SegDomainInfo a_segment)
    {
        // Derived from both the field name and the segment name, so it changes on every loop
        // iteration.
        m_sourceId = Util.addExtentionToSourceId(getName(), a_segment.getName());
    }

    final String getSourceId()
    {
        // Fails when contracts are on and no build method has yet processed a segment, because
        // m_sourceId is set only inside the build loops.
        Contract.require(Contract.isOff()
            || m_sourceId != null
            ? null
            : "SourceId should be set");

        return m_sourceId;
    }
}
