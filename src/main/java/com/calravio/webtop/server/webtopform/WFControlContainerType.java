package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.util.EnumeratedType;

/**
 * EnumeratedType to control the possible types of controls or groups used in
 * a container
 */
class WFControlContainerType extends EnumeratedType
{
    public static final WFControlContainerType REGULAR  = new WFControlContainerType("regular");
    public static final WFControlContainerType IN_GRID  = new WFControlContainerType("in_grid");

    public static final Info info =
            new Info(WFControlContainerType.class);

    /**
     * Private, so REGULAR and IN_GRID are the only instances.
     */
    private WFControlContainerType(String a_constantName)
    {
        super(a_constantName);
    }



}
