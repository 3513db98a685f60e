package com.calravio.webtop.server.webtopform;

/**
 * An element of the WFForm that controls can be added to (behind or inside it).
 */
public interface IWFControlFactory
{
    /**
     * @return the id of a group; null for a control
     */
    String getId();

    WFEdit creaddWFEdit(WFEdit.Type an_editType, WFSize a_size, int a_maxLength, WFDataSource a_dataSource);

    WFEdit creaddWFEdit(WFEdit.Type an_editType, WFPosition a_position, WFSize a_size, int a_maxLength,
                        WFDataSource a_dataSource);

    WFLabel creaddWFLabel(String a_label);

    WFLabel creaddWFLabel(String a_label, WFSize a_size, WFPosition a_position);

    WFLine creaddWFLine(String a_label, WFSize a_size, WFPosition a_position, boolean a_vertical);

    /**
     * WFButton hands a_labelSet unchanged to the fom Button.
     */
    WFButton creaddWFButton(String[] a_labelSet, String an_actionId);

    WFDashboardButton creaddWFDashboardButton(String[] a_labelSet, String a_action);

    WFDashboardButton creaddWFDashboardButton(String[] a_labelSet, String a_action, WFDataSource a_dataSource);
}
