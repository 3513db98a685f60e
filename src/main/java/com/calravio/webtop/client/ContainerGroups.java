/*
 * Hosts a ShortcutGroupBar inside a titled container and fills it from the user context stored
 * under "webtop"/"shortcuts". load walks the child elements: a "shortcutpane" entry sets the icon
 * size and an active group index, and each "shortcutgroup" entry becomes a ShortcutBar added as a
 * group. When neither appears, a default group is built. Saving, refreshing and focus requests are
 * passed on to the group bar.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.shortcutbar.ShortcutBar;
import com.calravio.webtop.client.shortcutbar.ShortcutGroupBar;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Enumeration;

import javax.swing.JComponent;

public class ContainerGroups extends ContainerWithTitleBar {
    public final static int s_charwidth = 8;

    private ShortcutGroupBar m_groupbar;

    private boolean m_isSmallIcons = false;

    public ContainerGroups(Framework a_fw, String title, JComponent a_extraComponent) {
        super(a_fw, title, a_extraComponent);
        m_groupbar = new ShortcutGroupBar(a_fw);
    }

    public void init() {
        // Groups are loaded before the bar is installed as the inner component.
        load();
        setInnerComponent(m_groupbar);
    }

    public void addShortcut(ShortcutItem a_shortcut) {
        m_groupbar.addShortcut(a_shortcut);
    }

    public void updateUserContext() {
        m_groupbar.save();
    }

    /**
     * recreate the client UI of shortcut pane from user context
     */
    public void refreshFromUserContext() {
        // Existing groups are cleared first; load only adds, so skipping this would duplicate
        // every group.
        m_groupbar.removeAllGroups();
        load();
        m_groupbar.updateUI();
    }

    public boolean isSmallIconsInGroupbar() {
        return m_isSmallIcons;
    }

    public void setIsSmallIconsInGroupbar(boolean a_value) {
        m_isSmallIcons = a_value;
        // The null check lets the flag be stored even when no group bar exists.
        if (m_groupbar != null) {
            m_groupbar.setSmallIcons(a_value);
        }
    }

    /**
     * load user context into client UI; a default group is added if no group was found
     */
    private void load() {
        // Stays -1 only when no shortcutpane or shortcutgroup element is read, or the pane stores
        // an active group of -1; the finally block tests this to add the default group.
        int activeGroup = -1;
        try {
            XMLElement xmlDoc = UserContext.getInstance(getFramework().getCommLib()).getWUCElement("webtop", getShortcutCategory());
            if (xmlDoc != null) {
                Enumeration groups = xmlDoc.enumerateChildren();
                while (groups.hasMoreElements()) {
                    XMLElement groupElem = (XMLElement) groups.nextElement();
                    String groupName = groupElem.getStringAttribute("NAME");
                    if ("shortcutpane".equals(groupName)) {
                        activeGroup = loadShortcutPaneData(groupElem);
                    } else if ("shortcutgroup".equals(groupName.substring(0, 13))) {
                        // The key is the text after the 13-character prefix: "shortcutgroup3"
                        // gives "3" and "shortcutgroup-1" gives "-1".
                        loadShortcuts(groupName.substring(13, groupName.length()), groupElem);

                        // Setting the active group to the first shortcut group that
                        // has data
                        if (activeGroup == -1) {
                            activeGroup = 0;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // finally runs before this return, so a failure before any group loads still yields
            // the default group.
            return;
        } finally {
            if (activeGroup == -1) {
                ShortcutBar scbar = new ShortcutBar(getFramework(), m_groupbar);
                scbar.createDefaults();
                m_groupbar.addGroup(getFramework().getResource("WT_SCP.defaultgroup"), scbar);
                activeGroup = 0;
            }
        }
    }

    public ShortcutGroupBar getGroupbar() {
        return m_groupbar;
    }

    private void loadShortcuts(String a_key, XMLElement a_shortcuts) {
        ShortcutBar scbar = new ShortcutBar(getFramework(), m_groupbar);
        String groupDesc = "";

        try {
            // If loading throws, the group is still added below with an empty description.
            groupDesc = scbar.load(a_key, a_shortcuts);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_groupbar.addGroup(groupDesc, scbar);
    }

    private int loadShortcutPaneData(XMLElement a_data) {
        int activeGroup = 0;

        Enumeration elems = a_data.enumerateChildren();
        while (elems.hasMoreElements()) {
            XMLElement elem = (XMLElement) elems.nextElement();
            String property = elem.getStringAttribute("NAME", "");

            if (property.equals("icon")) {
                // Quotes become spaces and are trimmed away, so "\"true\"" reads as true;
                // Boolean.valueOf gives false for anything else.
                String temp = elem.getContent().replace('"', ' ').trim();
                setIsSmallIconsInGroupbar(Boolean.valueOf(temp));

            } else if (property.equals("activegroup")) {
                String temp = elem.getContent().replace('"', ' ').trim();
                // A non-numeric value throws NumberFormatException, which reaches the catch in
                // load.
                activeGroup = Integer.parseInt(temp);
            }
        }
        return activeGroup;
    }

    private String getShortcutCategory() {
        return "shortcuts";
    }

    public ShortcutBar createHelpGroupInWuc() {
        ShortcutBar scbar = new ShortcutBar(getFramework(), m_groupbar);
        String helpValue = UserContext.getInstance(getFramework().getCommLib()).getWUCValue("webtop", "shortcuts", "shortcutgroup-1", "groupdata");
        if (helpValue == null || helpValue.length() == 0) {
            // The help group text is written only when no value is stored yet, so a user's own
            // text is kept.
            UserContext.getInstance(getFramework().getCommLib()).setWUCValue("webtop", "shortcuts", "shortcutgroup-1", "groupdata",
                    getFramework().getResource("WT_SCP.grouphelp"));
        }
        XMLElement dummy = new XMLElement();
        dummy.parseString("");
        // The key "-1" matches the "shortcutgroup-1" entry seeded above.
        scbar.load("-1", dummy);
        scbar.refreshUI();
        return scbar;
    }

    @Override
    public void requestFocus() {
        if (m_groupbar.isVisible() && m_groupbar.getContentActiveGroup() != null) {
            m_groupbar.requestFocus();
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        if (m_groupbar.isVisible() && m_groupbar.getContentActiveGroup() != null) {
            return m_groupbar.requestFocusInWindow();
        } else {
            // Reports success without moving focus when there is no visible active group.
            return true;
        }
    }

    @Override
    public boolean hasFocus() {
        if (m_groupbar.isVisible() && m_groupbar.getContentActiveGroup() != null) {
            // The active group content is cast to ShortcutBar, the type load and
            // createHelpGroupInWuc create.
            return ((ShortcutBar) m_groupbar.getContentActiveGroup()).hasFocus();
        } else {
            return false;
        }
    }
}
