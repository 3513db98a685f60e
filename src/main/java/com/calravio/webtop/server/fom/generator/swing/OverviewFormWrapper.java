/*
 * Exposes the grid of an overview representation to templates. The grid is the first MultiGroup
 * directly inside the root group. Its columns are the Edit controls found anywhere beneath it, in
 * depth-first order.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OverviewFormWrapper extends FormWrapper
{
    public OverviewFormWrapper(Form form, String representation)
    {
        super(form, representation);
    }

    public MultiGroup getGrid() {
        // Only direct members of the root group are checked; null means there is no grid.
        for (Object el : getRootGroup().getControlOrGroups()) {
            if (el instanceof MultiGroup) {
                return (MultiGroup)el;
            }
        }
        return null;
    }

    public List getGridColumns() {
        return getGrid() == null ? null : getGridColumns(getGrid());
    }

    private List getGridColumns(IControlOrGroupContainer container)
    {
        // An empty container returns the shared immutable empty list; otherwise a new list is
        // created on the first member.
        List overviewControls = Collections.EMPTY_LIST;

        for (ControlOrGroup cog : container.getControlOrGroups()) {
            if (overviewControls.isEmpty()) {
                overviewControls = new ArrayList();
            }

            if (cog instanceof Edit) {
                overviewControls.add((Edit)cog);
            }

            // Nested containers are searched recursively, so their edits appear in place: edit A,
            // then a group holding B, then edit C gives A, B, C.
            if (cog instanceof IControlOrGroupContainer) {
                overviewControls.addAll(getGridColumns((IControlOrGroupContainer)cog));
            }
        }

        return overviewControls;
    }

    void validateRepresentation(String representation)
    {
        if (!representation.startsWith("overview")) {
            throw ExecutionException.createGeneratorException(
                    "Cannot handle representations other than overview", null, false);
        }
    }
}
