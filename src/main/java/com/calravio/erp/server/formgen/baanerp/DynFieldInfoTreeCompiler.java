/*
 * Turns a flat collection of DynFieldInfo entries into a BinaryTree via BinaryTreeCompiler and
 * keeps the last compiled tree. The inner selector links each entry's left side to the entry whose
 * sequence mode matches its next-field number. It links the right side to the entry matching its
 * child-field number, looking both up in the same collection.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.util.BinaryTreeCompiler;
import com.calravio.webtop.server.util.IBinaryTreeSelector;

import java.util.Collection;
import java.util.Iterator;

/**
 * <P>Title:       DynFieldInfoTreeCompiler </P>
 * Verwendung:  BinaryTreeCompiler bEn = new BinaryTreeCompiler(new DynFieldInfoSelector());
 *              BinaryTree treeResult = bEn.compile((DynFieldInfo) compileBase);
 *
 */
class DynFieldInfoTreeCompiler {

    private BinaryTree m_fieldInfoTree = new BinaryTree();
    private Collection m_fieldInfoList;


    DynFieldInfoTreeCompiler (Collection fieldInfoList) {
        m_fieldInfoList = fieldInfoList;
    }


    BinaryTree getTree(DynFieldInfo compileBase) {
        // The cached tree is reused only when compileBase is not itself in the list and equals the
        // current root. Otherwise a new tree is compiled and replaces the cache.
        if(m_fieldInfoList.contains(compileBase) ||
        m_fieldInfoTree.isEmpty() || !compileBase.equals(m_fieldInfoTree.getRootData()))
            m_fieldInfoTree = new BinaryTreeCompiler(new DynFieldInfoSelector()).compile(
                compileBase
            );
        return m_fieldInfoTree;
    }

    class DynFieldInfoSelector implements IBinaryTreeSelector {

        /**
         * Retourniert die "nechste" Ebene (Sequence)
         */
        public BinaryTree getLeftSubTree (Object data) {
            if(!(data instanceof DynFieldInfo))
                return null;
            int nSeqMode = ((DynFieldInfo) data).getNextField();
            // A next-field value of zero or below means there is no sequence successor, so the
            // left side stays empty.
            if(nSeqMode <= 0)
                return null;
            BinaryTree bTree = new BinaryTree(getFieldInfo(nSeqMode), null, null);
            return bTree.isEmpty() ? null : bTree;
        }

        /**
         * Retourniert die "Sub" Ebene (Aufsplittungen)
         */
        public BinaryTree getRightSubTree (Object data) {
            if(!(data instanceof DynFieldInfo))
                return null;
            int nChildMode = ((DynFieldInfo) data).getChildField();
            // Likewise, a child-field value of zero or below leaves the right side empty.
            if(nChildMode <= 0)
                return null;
            BinaryTree bTree = new BinaryTree(getFieldInfo(nChildMode), null, null);
            return bTree.isEmpty() ? null : bTree;
        }

        private DynFieldInfo getFieldInfo(int nSeqMode) {
            // Linear scan in which the first entry whose hasSequenceMode accepts the number wins,
            // so later duplicates are never reached; null comes back when none match.
            for(Iterator iterator = m_fieldInfoList.iterator(); iterator.hasNext();) {
                DynFieldInfo dynField = (DynFieldInfo) iterator.next();
                if(dynField.hasSequenceMode(nSeqMode))
                    return dynField;
            }
            return null;
        }

    }

}
