package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.webtopform.type.WFAlignment;

/**
 * An element of the WFForm that groups, grids, tabs and command areas can be added to.
 */
public interface IWFContainerFactory
{
    WFGroup creaddWFGroupBox(WFPosition a_wfPosition, WFSize a_wfSize);

    WFGroup creaddWFGroup();

    WFGroup creaddWFGroup(String a_groupId);

    /**
     * The second overload differs only by the explicit group id.
     */
    WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther);

    WFGroup creaddWFGroup(WFAlignment an_alignment, int a_numberOfSubGroups, WFGroup.Layout a_showNextToOther,
                          String a_groupId);

    WFGrid creaddWFGrid();

    WFTab creaddWFTab(int a_numberOfNextToEachOther, WFTab.Box a_box);

    WFCommandArea creaddWFCommandArea(WFCommandArea.AreaType an_areaType);
}
