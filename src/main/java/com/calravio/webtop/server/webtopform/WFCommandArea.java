/*
 * Represents the commands of one area type as a group. Each AreaType constant names one kind of
 * area, and the constructor wraps a new Group laid out as an AREA and labelled with that type's
 * string. WFCommandAreaSet builds at most one of these per type for a container, placing it in
 * that container's command container.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.util.EnumeratedType;

/**
 * A group of commands for one area type.
 */
public class WFCommandArea extends WFBaseCommandGroup
{
    /**
     * The types of command areas.
     */
    public static class AreaType extends EnumeratedType
    {
        private AreaType(String a_constantName)
        {
            super(a_constantName);
        }

        /**
         * Each constant passes its own string to the private constructor, and
         * WFCommandArea.AreaType values are compared by identity as keys in WFCommandAreaSet.
         */
        public static final AreaType STANDARD = new AreaType("std");
        public static final AreaType SESSION = new AreaType("session");
        public static final AreaType SESSION_TAB = new AreaType("session-tab");
        public static final AreaType PRINT = new AreaType("print");
        public static final AreaType PRINT_TAB = new AreaType("print-tab");

        public static final AreaType DUMMY = new AreaType("dummy");

        /**
         * Declared after the constants, so static initialization has already created all of them
         * when Info is built from the class.
         */
        public static final Info info =  new Info(AreaType.class);
    }

    // the area type name is used as the label of the group
    WFCommandArea(IControlOrGroupContainer a_container,
             AreaType an_areaType)
    {
        super(a_container, new Group());
        // Layout and label go onto the Group given to super, so they change the element this
        // command area wraps.
        getControlOrGroup().setLayoutType(LayoutType.AREA);
        getControlOrGroup().setLabel(an_areaType.toString());
    }
}
