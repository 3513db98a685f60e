/*
 * Holds an ordered, duplicate-free collection of BuildType values (first child, sibling,
 * repeating) for traversing GUI element trees. The backing Vector is created lazily on the first
 * add, so an empty path keeps it null, and remove and contains treat null as empty. clone copies
 * the Vector so a copy can change independently of its source.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.util.EnumeratedType;

import java.util.Vector;

/**
 * represent a set of BuildType values for traversing GUI element trees
 */
class BuildPath implements Cloneable {
    private Vector m_buildTypeSet;

    BuildPath() {
    }

    BuildPath(BuildType initialBuildType) {
        add(initialBuildType);
    }

    BuildPath(BuildType initialBuildTypeSet[]) {
        for (int i = 0; i < initialBuildTypeSet.length; i++) {
            BuildType bt = initialBuildTypeSet[i];
            add(bt);
        }
    }

    final void add(BuildType buildType) {
        if (m_buildTypeSet == null) {
            m_buildTypeSet = new Vector();
        }

        // The membership check keeps each BuildType at most once, so adding FIRSTCHILD twice
        // leaves one entry.
        if (!m_buildTypeSet.contains(buildType)) {
            m_buildTypeSet.addElement(buildType);
        }
    }

    BuildType remove(BuildType buildType) {
        if (m_buildTypeSet == null) {
            return null;
        } else {
            // Returns the argument only when it was present; null means the path did not hold it
            // or was empty.
            if (m_buildTypeSet.remove(buildType)) {
                return buildType;
            } else {
                return null;
            }
        }
    }

    boolean contains(BuildType buildType) {
        if (m_buildTypeSet == null) {
            return false;
        } else {
            return m_buildTypeSet.contains(buildType);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        BuildPath clonePath = (BuildPath) super.clone();
        // Without this copy, super.clone would share one Vector, so an add on the clone would also
        // change the original.
        clonePath.m_buildTypeSet = m_buildTypeSet == null ? null : (Vector) m_buildTypeSet.clone();
        return clonePath;
    }


    public static class BuildType extends EnumeratedType {

        /**
         * @exclude Dump
         */
        public static final BuildType FIRSTCHILD = new BuildType("firstchild");
        /**
         * @exclude Dump
         */
        public static final BuildType SIBLING = new BuildType("sibling");
        /**
         * @exclude Dump
         */
        public static final BuildType REPEATING = new BuildType("repeating");

        private BuildType(String value) {
            super(value);
        }

        /**
         * @exclude Dump
         */
        public static final Info info = new Info(BuildType.class);
    }
}
