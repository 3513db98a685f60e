/*
 * Base for the objects handed to FreeMarker templates as their data model. It wraps a Form and one
 * representation string and answers template queries about that representation's controls, data
 * sources, group hierarchy and smart links. It also owns an in-memory DOM document. The
 * constructor stores the representation, creates the document with a root element, then builds a
 * commoncommands section with session and print menus from the matching command areas, and
 * subclasses append further sections afterwards. The DOM helpers are package-level so subclasses
 * can build into the same document.
 */
package com.calravio.webtop.server.fom.generator.swing;

import com.calravio.webtop.server.SmartLinkProperties;
import com.calravio.webtop.server.fom.CommandGroup;
import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Controls;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.MenuCommand;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.util.MultiwayTree;

import freemarker.ext.dom.NodeModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public abstract class FormWrapper
{
    private Form            m_form;
    private String          m_representation;
    private Document        m_document;
    /**
     * Stays null until getGroupStructure first builds it. After that it holds either the inverted
     * structure or the shared immutable empty map.
     */
    private Map             m_groupStructure;  // TreeMap or empty map

    public FormWrapper(Form form, String representation)
    {
        m_form = form;
        // The representation is set before buildCommands runs, because getCommands reads the
        // active controls it selects. The document must also exist first, since buildCommands
        // appends to its root.
        setRepresentation(representation);

        createDocument();
        buildCommands();
    }

    //=========================================================================
    // PUBLIC methods
    //=========================================================================

    //-------------------------------------------------------------------------
    // INSTANCE data based methods
    //-------------------------------------------------------------------------

    public Form getForm()
    {
        return m_form;
    }

    public Controls getActiveControls()
    {
        // The full representation string, including any suffix after an underscore, selects the
        // controls.
        return m_form.getControlsOfType(getRepresentation());
    }

    public String getTitle()
    {
        return getActiveControls().getTitle();
    }

    public String getFormName()
    {
        return getBackendStorage().getId();
    }

    private DataSource getBackendStorage()
    {
        // The form's first data source is treated as the backend storage. The form name, focus
        // flag, data sources and smart links all derive from it, so the form needs at least one.
        return m_form.getDataSources().getDataSources().get(0);
    }

    public boolean isFocusEventsNeeded()
    {
        return getBackendStorage().getLocation().focusEventsAreNeeded();
    }

    public List getDataSources()
    {
        // Returns the dependents of the backend storage's first dependent, which must be a
        // SelectedView.
        return ((SelectedView)getBackendStorage().getDependents().get(0)).getDependents();
    }

    public NodeModel getSessionCommandsNode()
    {
        // getChildElement searches all descendants in document order, so this finds the session
        // element inside the commoncommands section built by the constructor.
        return NodeModel.wrap(
                getChildElement(getChildElement(getDocumentRoot(), "commoncommands"), "session"));
    }

    public NodeModel getPrintCommandsNode()
    {
        return NodeModel.wrap(
                getChildElement(getChildElement(getDocumentRoot(), "commoncommands"), "print"));
    }

    final Collection getCommands(String label)
    {
        // Only the first area whose label equals the argument is used; calling label.equals
        // tolerates a group whose label is null.
        for (Group group : getActiveControls().getAreas()) {
            if (label.equals(group.getLabel())) {
                return group.getControlOrGroups();
            }
        }

        // When no area matches, the shared immutable empty list is returned, and buildCommands
        // then iterates zero times.
        return Collections.EMPTY_LIST;
    }

    public Map getGroupStructure()  // maps child group id to parent group id
    {
        if (m_groupStructure == null) {
            buildGroupStructure();
        }
        return m_groupStructure;
    }

    private void buildGroupStructure()
    {
        final Controls ctrls = getActiveControls();
        if (ctrls.hasGroupStructure()) {
            TreeMap treeMap = new TreeMap();
            // Inverts parent-to-children lists into a child-to-parent map: {1=[2,3], 2=[4]} gives
            // {2=1, 3=1, 4=2}. A child listed under two parents keeps whichever parent is iterated
            // last.
            for (Map.Entry<String, List<String>> entry : ctrls.getGroupStructure().entrySet())
                for (String child : entry.getValue())
                    treeMap.put(child, entry.getKey());
            m_groupStructure = treeMap;
        } else {
            // Without a structure, an immutable empty map is cached, and getGroupIds then yields
            // only the root id.
            m_groupStructure = Collections.EMPTY_MAP;
        }
    }

    private void addGroupParent(MultiwayTree nodeTree, Map treeMap)
    {
        if (nodeTree.hasChildNodes()) {
            final Object parent = nodeTree.getRootData();

            for (MultiwayTree childTree : nodeTree.getChildNodes()) {
                treeMap.put(childTree.getRootData(), parent);
                addGroupParent(childTree, treeMap);
            }
        }
    }

    public List getGroupIds()
    {
        // The TreeSet drops ids that appear both as child and parent and sorts them as strings, so
        // ids 1, 2 and 10 come out as 1, 10, 2.
        final Set ids = new TreeSet();

        // root group "1"
        ids.add("1");

        if (!getGroupStructure().isEmpty()) {
            // all group ids
            ids.addAll(getGroupStructure().keySet());
            ids.addAll(getGroupStructure().values());
        }

        return new ArrayList(ids);  // return as a List
    }

    public Group getRootGroup()
    {
        // Every element of the active controls' top-level list is cast to Group. The first one
        // marked layouted is the root, and null is returned if none is.
        for (Group group : (List<Group>)(List<?>)getActiveControls().getControlOrGroups()) {
            if (group.isLayouted()) {
                return group;
            }
        }
        return null;
    }

    public String getSmartLinks(Edit control)
    {
        String smartLinks = "";

        final SmartLinkProperties slprops = SmartLinkProperties.getInstance();
        final String tableName = getBackendStorage().getLocation().getSource();
        // The lookup key is the backend version, the source of the backend storage location and
        // the id of the edit control's data source.
        final String fieldName = control.getDataSource().getId();

        if (null!=slprops && slprops.linkExists(getBackendVersion(), tableName, fieldName)) {
            final String [] refFields = slprops.getRefFields(getBackendVersion(), tableName, fieldName);
            // Joins the referenced fields with commas and no spaces, so [A, B] gives A,B; with no
            // properties instance or no link the result stays empty.
            for (int i=0, n=refFields.length; i<n; i++) {
                if (i>0) {
                    smartLinks += ",";
                }
                smartLinks += refFields[i];
            }
        }

        return smartLinks;
    }

    /**
     * Gets the current header of the form in question.
     *
     * @return String containing the header.
     */

    public String getHeader()
    {
        return m_form.getHeader();
    }


    public Date getGenerationDate()
    {
        return new Date();
    }

    //-------------------------------------------------------------------------
    // DOM like helper methods
    //-------------------------------------------------------------------------

    final Element getDocumentRoot()
    {
        return m_document.getDocumentElement();
    }

    final Element createElement(String name)
    {
        // Names are lowercased with a fixed English locale, so the result does not depend on the
        // default locale; MultiGroup becomes multigroup.
        return m_document.createElement(name.toLowerCase(Locale.ENGLISH));
    }

    final Text createText(String data)
    {
        return m_document.createTextNode(data);
    }

    final Element getChildElement(Element parent, String name)
    {
        // Searches all descendants, not only direct children, and returns the first in document
        // order; with no match, item(0) gives null.
        return (Element)parent.getElementsByTagName(name).item(0);
    }


    //=========================================================================
    // PRIVATE methods
    //=========================================================================

    //-------------------------------------------------------------------------
    // Initializing
    //-------------------------------------------------------------------------

    private void createDocument()
    {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            final DocumentBuilder builder = factory.newDocumentBuilder();

            // The document starts with a single root element, to which every later section is
            // appended.
            m_document = builder.newDocument();
            m_document.appendChild(m_document.createElement("root"));
        } catch (ParserConfigurationException e) {
            System.out.println("Error while trying to instantiate DocumentBuilder " + e);
        }
    }


    //-------------------------------------------------------------------------
    // Building components
    //-------------------------------------------------------------------------

    private void buildCommands()
    {
        final Element commons = createElement("commoncommands");
        getDocumentRoot().appendChild(commons);

        final Element session = createElement("session");
        commons.appendChild(session);
        // Session commands come from the area labelled session under the name SPECIFIC; print
        // commands come from the area labelled print.
        buildCommands(session, getCommands("session"), "SPECIFIC");

        final Element print = createElement("print");
        commons.appendChild(print);
        buildCommands(print, getCommands("print"), "PRINT");
    }

    private void buildCommands(Element parent, Collection cogs, String name)
    {
        // Each level writes a name element, then a commandcontainer. The container holds command
        // elements for menu commands and menu elements for command groups. Menus recurse with the
        // group label as their name, and other member types are skipped.
        final Element nameElem = createElement("name");
        nameElem.appendChild(createText(name));
        parent.appendChild(nameElem);

        // the wrapping <commandcontainer> element
        final Element container = createElement("commandcontainer");
        parent.appendChild(container);

        // keep a set of all command IDs in order to generate a unique consecutive
        // index in case we get an action ID that's been used before
        final Set usedActionIDs = new HashSet();
        String actionID;

        for (ControlOrGroup cog : (Collection<ControlOrGroup>)cogs) {
            //------------------------------------------------------------
            // Ordinary menu items
            //------------------------------------------------------------
            if (cog instanceof MenuCommand) {
                final MenuCommand command = (MenuCommand)cog;

                // the wrapping <command> element
                final Element commandElement = createElement("command");
                container.appendChild(commandElement);

                // find a unique actionID
                int count = 1;
                actionID = command.getActionID();
                if (!usedActionIDs.add(actionID)) {
                    // add failed - already exists
                    do {
                        // The suffix is added to the already suffixed id, not the original. Three
                        // commands with id save give save, save_1 and then save_1_2, because
                        // save_1 is taken when the third is checked.
                        actionID = actionID + "_" + count++;
                    } while (!usedActionIDs.add(actionID));
                }

                // write out actionID
                Element actionIDElement = createElement("actionid");
                actionIDElement.appendChild(createText(actionID));
                commandElement.appendChild(actionIDElement);

                // labels (published interface)
                Element labelsElement =createElement("labels");
                // Labels are written as one string of quoted, comma-separated values.
                labelsElement.appendChild(createText(arrayToCSV(command.getLabels())));
                commandElement.appendChild(labelsElement);

                // shortcutKey, if any
                Element shortcutElement = createElement("shortcutkey");
                String shortcutKey = command.getShortcutKey();
                if (null != shortcutKey)
                {
                    shortcutElement.appendChild(createText(shortcutKey));
                }
                commandElement.appendChild(shortcutElement);
            }
            //---------------------------------------------------------------
            // Sub menus to ordinary menu items (recursion)
            //---------------------------------------------------------------
            else if (cog instanceof CommandGroup) {
                final CommandGroup group = (CommandGroup)cog;

                final Element menuElement = createElement("menu");
                container.appendChild(menuElement);

                buildCommands(menuElement, group.getControlOrGroups(), group.getLabel());
            }
        }
    }

    private String arrayToCSV(String [] array) {
        String csv = "";
        for (int i = 0; i < array.length; i++) {
            // Each item is quoted and followed by a comma and a space. Cutting at the last comma
            // drops the trailing separator, so [Open, Save] gives "Open", "Save", and an empty
            // array gives an empty string.
            csv += "\""+array[i]+"\", ";
        }

        if (!csv.equals("")) {
            return csv.substring(0, csv.lastIndexOf(','));
        }
        else {
            return "";
        }
    }

    private String getBackendVersion()
    {
        final Map userVars = m_form.getUserVars();

        String backendVersion = "";
        if (userVars != null) {
            // Scans the keys for u_BACKEND_VERSION; a null map or a missing key leaves the empty
            // string.
            for (String key : (Set<String>)userVars.keySet()) {
                if (key.equals("u_BACKEND_VERSION")) {
                    backendVersion = (String)userVars.get(key);
                }
            }
        }

        // Only four known values map to the version labels used as the smart link lookup key; any
        // other value gives the empty string.
        if (backendVersion.equals("BaanIV")) {
            return "Baan 4.0c";
        } else if (backendVersion.equals("Corelli")) {
            return "iBaanERP 5.0c";
        } else if (backendVersion.equals("Reger")) {
            return "iBaanERP 5.2a";
        } else if (backendVersion.equals("Gemini")) {
            return "iBaanERP 6.0";
        }

        return "";
    }

    public List getStandardCommands()
    {
        return new ArrayList(getCommands("std"));
    }

    //=========================================================================
    // ABSTRACT methods
    //=========================================================================

    abstract void validateRepresentation(String representation);


    //=========================================================================
    // Properties
    //=========================================================================

    public final String getRepresentation()
    {
        return m_representation;
    }

    final void setRepresentation(String representation)
    {
        m_representation = representation;
    }
}
