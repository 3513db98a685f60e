/*
 * Builds a DOM subtree for a detail representation and hands it to templates as a FreeMarker node.
 * The subtree mirrors the form's layouted group hierarchy and sits in the document the base class
 * owns. The base constructor first creates the document and its command section; buildForm then
 * appends a form element and walks the group tree recursively. Each group becomes an element with
 * layout metadata children plus a container child that holds its members. Each control becomes an
 * element with a label and an alignment. Element names come from the runtime class of each group
 * or control.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fom.Control;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.util.Size;

import freemarker.ext.dom.NodeModel;

import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DetailFormWrapper extends FormWrapper
{
    /**
     * buildForm runs only after the base constructor has finished, because it needs the document
     * root and the active controls, which depend on the stored representation.
     */
    public DetailFormWrapper(Form form, String representation)
    {
        super(form, representation);

        buildForm();
    }


    //=========================================================================
    // PUBLIC methods
    //=========================================================================

    public NodeModel getFormNode()
    {
        // getChildElement returns the first descendant named form in document order, which is the
        // element appended by buildForm. That element has exactly one child, the root group
        // element, so its first child is that group.
        final Element formElem = getChildElement(getDocumentRoot(), "form");
        return NodeModel.wrap(formElem.getFirstChild());  // get the group
    }


    //=========================================================================
    // PRIVATE methods
    //=========================================================================

    //-------------------------------------------------------------------------
    // Building form tree
    //-------------------------------------------------------------------------

    private void buildForm()
    {
        // Expects a layouted root group to exist, since buildTheTree uses it at once.
        final Group rootGroup = getRootGroup();

        final Element form = createElement("form");
        final Node root = getDocumentRoot().appendChild(form);

        buildTheTree(root, rootGroup);
    }

    /**
     * Depth-first walk: a group element is fully built, including everything under its container
     * child, before it is appended to parent. For example, a Group instance holding an Edit and a
     * nested Group becomes form > group > container > (edit, group > container > ...).
     */
    private void buildTheTree(Node parent, ControlOrGroup cog)
    {
        Element el;

        if (cog.isContainer()) {
            final Group group = (Group)cog;

            el = buildGroup(group);
            // Members go under this container element, which keeps them apart from the group's own
            // children such as name and numrows.
            final Element container = createElement("container");
            el.appendChild(container);
            for (ControlOrGroup child : group.getControlOrGroups()) {
                buildTheTree(container, child);
            }
        } else {
            el = buildControl((Control)cog);
        }

        parent.appendChild(el);
    }

    private Element buildGroup(Group group)
    {
        // The element name is the simple class name, lowercased by createElement, so Group becomes
        // group.
        final Element cogEl = createElement(getElementNameOf(group));

        //---------------------------------------------------------------------
        // name
        //---------------------------------------------------------------------
        final Element name = createElement("name");
        final String nameValue = group.getLabel();
        // A null or empty label still yields an empty name element, so every group element has the
        // same set of children.
        if (nameValue != null && !nameValue.equals("")) {
            name.appendChild(createText(nameValue));
        }
        cogEl.appendChild(name);

        //---------------------------------------------------------------------
        // numOfRows
        //---------------------------------------------------------------------
        final Size size = group.getSize();
        // The height of the group's size is written as the row count and its width as the column
        // count.
        final int numRows = size.getHeight();

        final Element numRowsEl = createElement("numrows");
        numRowsEl.appendChild(createText(Integer.toString(numRows)));
        cogEl.appendChild(numRowsEl);

        //---------------------------------------------------------------------
        // numOfCols
        //---------------------------------------------------------------------
        final int numCols = size.getWidth();

        final Element numColsEl = createElement("numcols");
        numColsEl.appendChild(createText(Integer.toString(numCols)));
        cogEl.appendChild(numColsEl);

        //---------------------------------------------------------------------
        // boxed
        //---------------------------------------------------------------------
        final boolean boxed = group.isBoxed();

        final Element boxedEl = createElement("boxed");
        // Booleans are written as the text true or false, here and for stretched and dashboard.
        boxedEl.appendChild(createText(Boolean.toString(boxed).toLowerCase(Locale.ENGLISH)));
        cogEl.appendChild(boxedEl);

        //---------------------------------------------------------------------
        // stretched
        //---------------------------------------------------------------------
        final boolean stretched = group.isStretched();

        final Element stretchedEl = createElement("stretched");
        stretchedEl.appendChild(createText(Boolean.toString(stretched).toLowerCase(Locale.ENGLISH)));
        cogEl.appendChild(stretchedEl);

        //---------------------------------------------------------------------
        // alignment
        //---------------------------------------------------------------------
        final int alignment = group.getGroupAlignment().intValue();

        // Written as the decimal int value of getGroupAlignment.
        final Element alignmentEl = createElement("alignment");
        alignmentEl.appendChild(createText(Integer.toString(alignment)));
        cogEl.appendChild(alignmentEl);

        //---------------------------------------------------------------------
        // dashboard
        //---------------------------------------------------------------------
        final boolean dashboard = group.isDashboardGroup();

        final Element dashboardEl = createElement("dashboard");
        dashboardEl.appendChild(createText(Boolean.toString(dashboard).toLowerCase(Locale.ENGLISH)));
        cogEl.appendChild(dashboardEl);

        //---------------------------------------------------------------------
        // control id
        //---------------------------------------------------------------------
        final String id = group.getId();

        final Element idEl = createElement("id");
        // A null id leaves the id element empty; the element itself is still added.
        if (id != null) {
            idEl.appendChild(createText(id));
        }
        cogEl.appendChild(idEl);

        //---------------------------------------------------------------------
        // debug id
        //---------------------------------------------------------------------
        final int debugId = group.getDebugId();

        final Element debugIdEl = createElement("debugid");
        debugIdEl.appendChild(createText(Integer.toString(debugId)));
        cogEl.appendChild(debugIdEl);

        return cogEl;
    }

    private Element buildControl(Control control)
    {
        // A control element carries only a name and an align child and never gets a container.
        final Element cogEl = createElement(getElementNameOf(control));

        final Element name = createElement("name");
        cogEl.appendChild(name);

        final String nameValue = control.getLabel();
        // Same rule as for groups: a null or empty label gives an empty name element.
        if (nameValue != null && !nameValue.equals("")) {
            name.appendChild(createText(nameValue));
        }

        //---------------------------------------------------------------------
        // align
        //---------------------------------------------------------------------
        final String align = control.getFieldAlignmentString();

        final Element alignEl = createElement("align");
        // The string from getFieldAlignmentString is written unchanged.
        alignEl.appendChild(createText(align));
        cogEl.appendChild(alignEl);

        return cogEl;
    }

    private String getElementNameOf(Object o)
    {
        // Takes the text after the last dot of the fully qualified class name, so a.b.Edit gives
        // Edit. With no dot, lastIndexOf gives -1, substring starts at 0, and the whole name is
        // kept.
        final String javaName = o.getClass().getName();
        return javaName.substring(javaName.lastIndexOf('.') + 1);  // strip package name
    }

    void validateRepresentation(String representation)
    {
        // Any representation starting with detail passes, such as detail_x; anything else raises a
        // generator exception.
        if (!representation.startsWith("detail")) {
            throw ExecutionException.createGeneratorException(
                    "Cannot handle representation other than detail", null, false);
        }
    }
}
