package com.calravio.webtop.server.webtopform;

/**
 * A control of the WFForm.
 */
public interface IWFControl
{
    /**
     * WFBaseControl implements this by casting its fom element to Control.
     */
    void setGroupId(String a_groupId);
}
