package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;

import java.util.EnumSet;

/**
 * represent a set of field areas that a BAAN field should be put into
 * when being built into a Baan form definition
 */
public class BuildAreaSet {
    /**
     * Starts empty so the no-argument constructor yields a set with no areas rather than null.
     */
    private EnumSet<BuildArea> m_fieldAreaSet = EnumSet.noneOf(BuildArea.class);

    BuildAreaSet() {
    }

    BuildAreaSet(BuildArea singleFieldArea) {
        m_fieldAreaSet.add(singleFieldArea);
    }

    BuildAreaSet(BuildAreaSet buildAreaSet) {
        // Copies the other set so later adds or removes on either instance do not affect the
        // other.
        m_fieldAreaSet = EnumSet.copyOf(buildAreaSet.m_fieldAreaSet);
    }

    BuildAreaSet(BuildArea area1, BuildArea... morefieldAreas) {
        m_fieldAreaSet = EnumSet.of(area1, morefieldAreas);
    }

    final void addFieldArea(BuildArea fieldArea) {
        m_fieldAreaSet.add(fieldArea);
    }

    /**
     * Returns the given area whether or not it was in the set.
     */
    final BuildArea removeFieldArea(BuildArea fieldArea) {
        m_fieldAreaSet.remove(fieldArea);
        return fieldArea;
    }

    final boolean hasBuildArea(BuildArea fieldArea) {
        return m_fieldAreaSet.contains(fieldArea);
    }
}
