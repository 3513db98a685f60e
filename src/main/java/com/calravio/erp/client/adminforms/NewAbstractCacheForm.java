/*
 * Provides the shared Swing building blocks for admin forms that set up a form cache: named input
 * widgets, layout helpers and the plumbing that moves data between widgets and server requests and
 * responses. Each widget carries a registration name in the NAME client property. After the panels
 * are built, mapNames walks the component tree and indexes the widgets by that name, so
 * getWComponent, fillFields and the request builders can reach them. Responses come in through the
 * init and fill methods, which fill the combo boxes, the package/module tree and the text fields.
 * Requests go out through the request methods, which read InputField values, while subclasses
 * supply the directory field, the help text and how requests are created and sent.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminForm;
import com.calravio.admin.client.forms.ProgressDialog;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.CheckNode;
import com.calravio.webtop.client.utils.CheckTree;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Subclasses build their panels and then call mapNames on the container so that name lookups work.
 * The form itself is the action listener for its buttons and the item listener for its parameter
 * combo boxes.
 */
abstract class NewAbstractCacheForm extends AdminForm implements ActionListener, ItemListener {
    //-----------------------------------------------------------------------
    interface InputField {
        /**
         * Returns the key under which the widget is registered and its value is sent; every
         * implementation here reads it from the NAME client property.
         */
        public String getWName();

        /**
         * Returns the text that requestCheck sends; for combo boxes this is the selected item's
         * value rather than its label, and it may be null.
         */
        public String getValue();
    }

    //-----------------------------------------------------------------------
    static class WButton extends JButton {
        /**
         * The button text doubles as its NAME and, by JButton default, as its action command,
         * which actionPerformed compares against START_BUTTON and SUBMIT_BUTTON.
         */
        WButton(String a_name, ActionListener a_listener) {
            super(a_name);
            putClientProperty(NAME, a_name);
            this.addActionListener(a_listener);
            this.setFocusable(true);
            this.setAlignmentX(LEFT_ALIGNMENT);
        }

        /**
         * Always returns the look-and-feel button border, so painting and sizing use that border
         * whatever setBorder was given.
         */
        public Border getBorder() {
            return (Border) UIManager.get("Button.border");
        }
    }

    //-----------------------------------------------------------------------
    static class StartButton extends WButton {

        /**
         * Its text, START_BUTTON, is the command that makes actionPerformed send the check
         * request.
         */
        StartButton(ActionListener a_listener) {
            super(START_BUTTON, a_listener);
        }
    }

    //-----------------------------------------------------------------------
    static class DisplayTextField extends JTextField {
        /**
         * Not an InputField, so requestCheck never sends its text, even though mapNames registers
         * it by name.
         */
        DisplayTextField(String a_name) {
            this(a_name, null);
        }

        DisplayTextField(String a_name, String a_text) {
            putClientProperty(NAME, a_name);
            if (a_text != null) {
                this.setText(a_text);
            }
            // Disabled once here through super, because the override below ignores every later
            // setEnabled call.
            super.setEnabled(false);
            this.setFocusable(false);
            // Takes the scroll pane background so the field reads as displayed text rather than as
            // an input.
            this.setBackground(UIManager.getColor("ScrollPane.background"));
            this.setAlignmentX(LEFT_ALIGNMENT);
        }

        public void setEnabled(boolean a_flag) {
        } // cannot be made editable
    }

    //-----------------------------------------------------------------------
    abstract static class WComboBox extends JComboBox implements InputField {
        /**
         * Minimum and preferred width in pixels; the height still comes from the look and feel.
         */
        private static final int MINIMUMWIDTH = 125;

        /**
         * A null listener is allowed and leaves the box without an item listener.
         */
        WComboBox(String a_name, ItemListener a_listener) {
            putClientProperty(NAME, a_name);
            this.setFocusable(true);
            this.setAlignmentX(LEFT_ALIGNMENT);
            if (a_listener != null) {
                this.addItemListener(a_listener);
            }
        }

        public Dimension getMinimumSize() {
            return new Dimension(WComboBox.MINIMUMWIDTH,
                super.getMinimumSize().height);
        }

        /**
         * Preferred equals minimum, so layouts size the box at exactly 125 pixels wide unless they
         * stretch it.
         */
        public Dimension getPreferredSize() {
            return this.getMinimumSize();
        }

        /**
         * Returns the WItem value, not its label: for WItem("01", "First") it returns "01".
         * Returns null when nothing is selected, for example when the list is empty.
         */
        public String getValue() {
            Object selectedItem = this.getSelectedItem();
            if (selectedItem == null) {
                return null;
            }
            WItem item = (WItem) selectedItem;
            return item.getValue();
        }

        public String getWName() {
            return (String) this.getClientProperty(NAME);
        }

        /**
         * Only WItem entries are accepted because getValue and setSelectedItem cast every entry to
         * WItem.
         */
        public void addItem(Object a_object) {
            if (!(a_object instanceof WItem)) {
                throw new ClassCastException("only objects of class WItem are accepted");
            }
            super.addItem(a_object);
        }

        public void insertItemAt(Object a_object, int a_index) {
            if (!(a_object instanceof WItem)) {
                throw new ClassCastException("only objects of class WItem are accepted");
            }
            super.insertItemAt(a_object, a_index);
        }

        /**
         * A String is matched against item labels (toString), not values; fillFields selects items
         * from server text this way. If several labels match, the last match ends up selected; if
         * none matches, the selection stays as it was.
         */
        public void setSelectedItem(Object a_object) {
            if (a_object instanceof String) {
                int length = this.getItemCount();
                for (int i = 0; i < length; i++) {
                    WItem item = (WItem) this.getItemAt(i);
                    if (item.toString().equals(a_object)) {
                        super.setSelectedItem(item);
                    }
                }
            } else {
                // Non-String arguments, including null, go straight to JComboBox.
                super.setSelectedItem(a_object);
            }
        }
    }

    //-----------------------------------------------------------------------
    static class LanguageComboBox extends WComboBox {
        /**
         * Registers under "lang", the same name as LanguageTextField. Since mapNames keeps the
         * last component it finds for a name, only one of the two is reachable in a form.
         */
        LanguageComboBox(boolean a_enabled) {
            super("lang", null);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class LanguageTextField extends WTextField {
        LanguageTextField(boolean a_enabled) {
            super("lang", SIZE_LANGUAGE);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class PackageCombinationComboBox extends WComboBox {
        PackageCombinationComboBox(boolean a_enabled) {
            this(a_enabled, null);
        }

        /**
         * Registers under "packcomb", the key that initPackageCombList fills and that
         * requestLanguageList and requestPackageModuleList read.
         */
        PackageCombinationComboBox(boolean a_enabled, ItemListener a_listener) {
            super("packcomb", a_listener);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class PackageCombinationTextField extends WTextField {
        PackageCombinationTextField(boolean a_enabled) {
            super("packcomb", SIZE_PACKCOMB);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class EnvironmentComboBox extends WComboBox {
        EnvironmentComboBox() {
            this(null);
        }

        /**
         * Registers under "baanenv", the key that initEnvironmentList fills and that the request
         * builders read.
         */
        EnvironmentComboBox(ItemListener a_listener) {
            super("baanenv", a_listener);
            this.setEnabled(true);
        }
    }

    //-----------------------------------------------------------------------
    static class WPanel extends JPanel {
        protected WPanel() {
        }

        protected WPanel(boolean a_arg0) {
            super(a_arg0);
        }

        protected WPanel(LayoutManager a_layoutManager, boolean a_arg1) {
            super(a_layoutManager, a_arg1);
        }

        protected WPanel(LayoutManager a_layoutManager) {
            super(a_layoutManager);
        }

        /**
         * Minimum size is the layout's preferred size plus the border insets. For example, a
         * 200x50 layout size inside a 4-pixel empty border gives 208x58.
         */
        public Dimension getMinimumSize() {
            Dimension preferredDimension = super.getPreferredSize();
            Border border = this.getBorder();
            if (border != null) {
                Insets insets = border.getBorderInsets(this);
                return new Dimension(preferredDimension.width + insets.left + insets.right,
                    preferredDimension.height + insets.top + insets.bottom);
            } else {
                return preferredDimension;
            }
        }

        /**
         * Delegates to getMinimumSize, so minimum and preferred sizes are always equal.
         */
        public Dimension getPreferredSize() {
            return this.getMinimumSize();
        }

        /**
         * Takes all the width the parent offers but no more height than preferred, so a BoxLayout
         * parent stretches the panel sideways only.
         */
        public Dimension getMaximumSize() {
            return new Dimension(super.getMaximumSize().width, this.getPreferredSize().height);
        }
    }

    //-----------------------------------------------------------------------
    abstract static class WTextField extends JTextField implements InputField {
        /**
         * a_width is the JTextField column count, one of the SIZE_ constants.
         */
        WTextField(String a_name, int a_width) {
            this(a_name, a_width, null);
        }

        WTextField(String a_name, int a_width, FocusListener a_listener) {
            super(a_width);
            this.putClientProperty(NAME, a_name);
            this.setFocusable(true);
            this.setAlignmentX(LEFT_ALIGNMENT);
            if (a_listener != null) {
                this.addFocusListener(a_listener);
            }
        }

        /**
         * Always returns the look-and-feel text field border, so setBorder does not change the
         * border used for painting and sizing.
         */
        public Border getBorder() {
            return (Border) UIManager.get("TextField.border");
        }

        /**
         * Sends the raw text, untrimmed and possibly empty.
         */
        public String getValue() {
            return this.getText();
        }

        public String getWName() {
            return (String) this.getClientProperty(NAME);
        }
    }

    //-----------------------------------------------------------------------
    static class WItem {
        /**
         * m_value is what gets sent to the server; m_label is what the combo box shows.
         */
        private String m_value, m_label;

        /**
         * The label doubles as the value; only the value copy is trimmed.
         */
        WItem(String a_label) {
            this(a_label, a_label);
        }

        WItem(String a_value, String a_label) {
            // Only the value is trimmed, so a label with surrounding spaces still displays as
            // given.
            m_value = a_value.trim();
            m_label = a_label;
        }

        /**
         * JComboBox renders items through toString, so this is the visible text and also the key
         * that WComboBox.setSelectedItem matches against.
         */
        public String toString() {
            return m_label;
        }

        String getValue() {
            return m_value;
        }
    }

    //-----------------------------------------------------------------------
    class WLabel extends JLabel {
        /**
         * This is an inner rather than a static class because every label reads and widens the
         * enclosing form's m_largestLabelWidth.
         */
        WLabel(String a_text) {
            super(a_text);
            this.setAlignmentX(LEFT_ALIGNMENT);
        }

        /**
         * Copies the preferred size so the minimum follows the shared width as well.
         */
        public Dimension getMinimumSize() {
            Dimension preferredDimension = this.getPreferredSize();
            return new Dimension(preferredDimension.width, preferredDimension.height);
        }

        /**
         * Widens each label to the widest label measured so far plus 20 pixels, which lines up the
         * field column across panels. For example, labels 80 and 120 pixels wide, measured in that
         * order, report 100 and 140; once both are measured again, both report 140. The width
         * never shrinks.
         */
        public Dimension getPreferredSize() {
            Dimension preferredSize = super.getPreferredSize();

            m_largestLabelWidth = Math.max(m_largestLabelWidth, preferredSize.width + 20);

            return new Dimension(m_largestLabelWidth, preferredSize.height);
        }
    }

    //-----------------------------------------------------------------------
    static class DirectoryTextField extends WTextField {
        DirectoryTextField(String a_name) {
            this(a_name, null);
        }

        /**
         * The field is SIZE_DIR columns wide; the optional focus listener receives this field's
         * focus events.
         */
        DirectoryTextField(String a_name, FocusListener a_listener) {
            super(a_name, SIZE_DIR, a_listener);
        }
    }

    //-----------------------------------------------------------------------
    static class ModuleComboBox extends WComboBox {
        /**
         * The caller supplies the name, so several of these boxes can be registered under
         * different keys.
         */
        ModuleComboBox(boolean a_enabled, String a_name) {
            super(a_name, null);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class ModuleTextField extends WTextField {
        /**
         * SIZE_MODULE columns wide, registered under a name the caller chooses.
         */
        ModuleTextField(boolean a_enabled, String a_name) {
            super(a_name, SIZE_MODULE);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class PackageComboBox extends WComboBox {
        PackageComboBox(boolean a_enabled, String a_name) {
            super(a_name, null);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class PackageTextField extends WTextField {
        /**
         * SIZE_PACKAGE columns wide, registered under a name the caller chooses.
         */
        PackageTextField(boolean a_enabled, String a_name) {
            super(a_name, SIZE_PACKAGE);
            this.setEnabled(a_enabled);
        }
    }

    //-----------------------------------------------------------------------
    static class PackageModuleTree extends WCheckTree implements InputField {
        /**
         * Fixed tree width in pixels; the scroll pane in createPackageModuleTree grows beyond it
         * only for a wider header.
         */
        private static final int TREE_WIDTH = 100;

        /**
         * Registers as "packmodtree", the key that initPackageModuleTree looks up.
         */
        protected PackageModuleTree(String a_rootLabel) {
            super(a_rootLabel);
            this.putClientProperty(NAME, "packmodtree");
        }

        public String getWName() {
            return (String) this.getClientProperty(NAME);
        }

        public Dimension getMinimumSize() {
            return new Dimension(PackageModuleTree.TREE_WIDTH, super.getMinimumSize().height);
        }

        public Dimension getPreferredSize() {
            return new Dimension(PackageModuleTree.TREE_WIDTH, super.getPreferredSize().height);
        }

        /**
         * Builds a comma-separated list of checked leaves, each written as the concatenated labels
         * on its path below the root. For example, package node "ab" with checked modules "123"
         * and "456" gives "ab123,ab456". A package node without children is itself a leaf and
         * contributes only its own label. With nothing checked, the result is the empty string.
         */
        public String getValue() {
            String packagesModules = "";
            List allNodes = this.getAllNodes();
            Iterator iter = allNodes.iterator();
            while (iter.hasNext()) {
                CheckNode node = (CheckNode) iter.next();
                if (node.isLeaf() && node.isSelected()) {
                    String packmod = "";
                    TreeNode[] path = node.getPath();
                    for (int i = 1; i < path.length; i++) { // 0 is rootnode
                        CheckNode pathNode = (CheckNode) path[i];
                        String value = (String) pathNode.getUserObject();
                        packmod = packmod + value;
                    }
                    // Every entry is prefixed with a comma, and the first comma is stripped below.
                    packagesModules = packagesModules + "," + packmod;
                }
            }
            if (packagesModules.startsWith(",")) {
                return packagesModules.substring(1); // remove leading ','
            }
            return packagesModules;
        }
    }

    //-----------------------------------------------------------------------
    static class WCheckTree extends CheckTree {
        /**
         * The tree starts with its root checked and is disabled until it has content: add(String)
         * enables it and removeAllNodes disables it again.
         */
        WCheckTree(String a_rootLabel) {
            super(new DefaultTreeModel(new CheckNode(a_rootLabel)));
            ((CheckNode) m_model.getRoot()).setSelected(true);
            this.setFocusable(true);
            this.setShowsRootHandles(true);
            this.setBackground(BACKGROUND_COLOR);
            this.setEnabled(false);
            this.setScrollsOnExpand(false);
        }

        /**
         * Adds a top-level node under the root and enables the tree.
         */
        final CheckNode add(String a_nodeLabel) {
            this.setEnabled(true);
            return this.add((CheckNode) m_model.getRoot(), a_nodeLabel);
        }

        /**
         * Accepts only the root or a node previously added through this tree; any other target
         * returns null and leaves the model unchanged. The new node copies its check state from
         * the target, so children of a checked parent start checked.
         */
        final CheckNode add(CheckNode a_targetNode, String a_nodeLabel) {
            if (!m_allChildNodes.contains(a_targetNode) && !m_model.getRoot().equals(a_targetNode)) {
                return null;
            }
            CheckNode newNode = new CheckNode(a_nodeLabel, true, a_targetNode.isSelected());
            // Inserting through the model appends the node at the end and fires the events that
            // make the JTree display it.
            m_model.insertNodeInto(newNode, a_targetNode, m_model.getChildCount(a_targetNode));
            m_allChildNodes.add(newNode);
            return newNode;
        }

        /**
         * Returns the live bookkeeping list of every node added below the root, in insertion
         * order, not a copy.
         */
        final List getAllNodes() {
            return m_allChildNodes;
        }

        /**
         * Clears the bookkeeping list first. It then detaches the root's children from last to
         * first so that each removal index stays valid; grandchildren leave along with their
         * parent.
         */
        final void removeAllNodes() {
            m_allChildNodes.clear();
            TreeNode rootNode = (TreeNode) m_model.getRoot();
            for (int i = m_model.getChildCount(rootNode) - 1; i > -1; i--) {
                MutableTreeNode childNode = (MutableTreeNode) m_model.getChild(rootNode, i);
                m_model.removeNodeFromParent(childNode);
            }
            this.setEnabled(false);
        }

        TreeNode getRootNode() {
            return (TreeNode) m_model.getRoot();
        }

        /**
         * Every node added below the root; add uses it to validate targets and getAllNodes exposes
         * it.
         */
        private List m_allChildNodes = new ArrayList();
        private DefaultTreeModel m_model;

        {
            // Runs after the CheckTree constructor and before the WCheckTree constructor body, so
            // m_model already holds the model passed to super when the body calls getRoot on it.
            m_model = (DefaultTreeModel) this.getModel();
        }
    }

    //-----------------------------------------------------------------------
    // ASSEMBLE
    //-----------------------------------------------------------------------

    static final Insets DEFAULT_INSETS = new Insets(1, 1, 1, 1);
    /**
     * Visible rows of the package/module tree; it also sets the scroll pane height through
     * getPreferredScrollableViewportSize.
     */
    private static final int TREE_ROWCOUNT = 13;

    NewAbstractCacheForm(AbstractBackend a_backend, String a_formCode) {
        super(a_backend, a_formCode);
    }

    /**
     * Builds a two-column grid: labels go in column 0 and take no spare width, while fields go in
     * the next column and take all of it. The rows hold the subclass's getXfeDirectoryField, the
     * log directory, and the cache directory with a Submit button. A final glue row with weighty 1
     * absorbs extra height so the rows stay at the top.
     */
    final JPanel createDirectoryPanel() {
        JPanel directoryPanel = new WPanel(new GridBagLayout());
        directoryPanel.setAlignmentX(LEFT_ALIGNMENT);
        directoryPanel.setAlignmentY(TOP_ALIGNMENT);
        directoryPanel.setBorder(GENERAL_MARGIN);

        GridBagConstraints constraints = this.getDefaultGridbagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        directoryPanel.add(new WLabel(LABEL_XFEDIR), constraints);

        // RELATIVE places the component right after the previous one in the same row.
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        directoryPanel.add(this.getXfeDirectoryField(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        directoryPanel.add(new WLabel(LABEL_LOGDIR), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE; // next column
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        directoryPanel.add(new DirectoryTextField("logdir"), constraints);

        constraints.gridx = 0;
        constraints.gridy++; // next row
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        directoryPanel.add(new WLabel(LABEL_CACHEDIR), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        {
            // The cache directory field and the Submit button share one cell. m_cacheDir is kept
            // so requestSetCacheDir can read it, and the button text is the command that
            // actionPerformed maps to setcachedir.
            JPanel p = new WPanel(new BorderLayout());
            m_cacheDir = new DirectoryTextField("cachedir");
            p.add(m_cacheDir, BorderLayout.CENTER);
            JButton b = new JButton(SUBMIT_BUTTON);
            b.addActionListener(this);
            p.add(b, BorderLayout.EAST);
            directoryPanel.add(p, constraints);
        }

        constraints.gridx = 0;
        constraints.gridy++; // next row
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        directoryPanel.add(Box.createVerticalGlue(), constraints);

        return directoryPanel;
    }

    /**
     * Returns a read-only HTML pane with a fixed width of 150 pixels and a height that can grow
     * without bound; its content comes from the subclass's getHelpText.
     */
    final JComponent createHelpPanel() {
        JEditorPane helpPane = new JEditorPane() {
            public Dimension getMinimumSize() {
                return new Dimension(150, super.getMinimumSize().height);
            }

            // Uses a width of 150 with the minimum height, so layouts never widen the pane.
            public Dimension getPreferredSize() {
                return new Dimension(150, this.getMinimumSize().height);
            }

            public Dimension getMaximumSize() {
                return new Dimension(this.getPreferredSize().width, Integer.MAX_VALUE);
            }
        };

        helpPane.setContentType("text/html");
        helpPane.setEditable(false);
        helpPane.setBackground(BACKGROUND_COLOR);
        helpPane.setBorder(HELP_MARGIN);
        helpPane.setText(this.getHelpText());
        return helpPane;
    }

    /**
     * Builds the package-combination and language rows and registers the form as item listener on
     * both combo boxes, so selection changes reach it. Below them, a glue row takes spare height,
     * and a last row holds a blank label that, like every WLabel, reserves the shared label width.
     */
    final JPanel createNewGeminiStyleParameterPanel() {
        JPanel parameterPanel = new WPanel(new GridBagLayout());
        parameterPanel.setAlignmentX(LEFT_ALIGNMENT);
        parameterPanel.setAlignmentY(TOP_ALIGNMENT);
        parameterPanel.setBorder(GENERAL_MARGIN);

        GridBagConstraints constraints = this.getDefaultGridbagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0.0;
        parameterPanel.add(new WLabel(LABEL_PACKCOMB), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        JComboBox packageCombination = new PackageCombinationComboBox(true);
        packageCombination.addItemListener(this);
        parameterPanel.add(packageCombination, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0.0;
        parameterPanel.add(new WLabel(LABEL_LANGUAGE), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.weightx = 1.0;
        JComboBox language = new LanguageComboBox(true);
        language.addItemListener(this);
        parameterPanel.add(language, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        parameterPanel.add(Box.createVerticalGlue(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        parameterPanel.add(new WLabel(" "), constraints);

        constraints.gridx = GridBagConstraints.RELATIVE;

        return parameterPanel;
    }

    /**
     * Wraps a PackageModuleTree in a scroll pane whose column header shows the tree caption. The
     * anonymous pane computes its size from the tree and header rather than from its viewport.
     */
    final JScrollPane createPackageModuleTree() {
        final JLabel headerLabel = new JLabel(PACKAGES_AND_MODULES_TREELABEL);
        final PackageModuleTree tree = new PackageModuleTree(PACKAGES_AND_MODULES_ROOTNODELABEL);
        tree.setVisibleRowCount(NewAbstractCacheForm.TREE_ROWCOUNT);
        tree.setAlignmentY(TOP_ALIGNMENT);
        tree.setAlignmentX(LEFT_ALIGNMENT);

        JScrollPane scrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
            // Width is the larger of the header text width and the tree minimum (100), plus the
            // scrollbar width and the border insets. For example, a 140-pixel header, a 15-pixel
            // scrollbar and insets of 30 and 1 give 186. Height is the 13-row viewport height plus
            // the top and bottom insets of 8 and 10.
            public Dimension getMinimumSize() {
                // This is the scrollbar's current width, which is 0 until it has been laid out.
                int scrollbarWidth = this.getVerticalScrollBar().getWidth();
                Insets insets = this.getBorder().getBorderInsets(this);
                Dimension minimumSize = tree.getMinimumSize();
                int headerSize = headerLabel.getFontMetrics(headerLabel.getFont()).stringWidth(headerLabel.getText());
                return new Dimension(Math.max(headerSize, minimumSize.width)
                    + scrollbarWidth + insets.left + insets.right,
                    tree.getPreferredScrollableViewportSize().height + insets.bottom + insets.top);
            }

            public Dimension getPreferredSize() {
                return this.getMinimumSize();
            }
        };

        scrollPane.setAlignmentX(LEFT_ALIGNMENT);
        scrollPane.setAlignmentY(TOP_ALIGNMENT);
        scrollPane.setColumnHeaderView(headerLabel);
        // An empty border whose insets feed the size computation above; the wide left inset
        // indents the tree.
        scrollPane.setBorder(
            BorderFactory.createEmptyBorder(8, 30, 10, 1));

        return scrollPane;
    }

    /**
     * The leading blank WLabel takes the shared label width, so the Start button lines up with the
     * field column. The button is then handed to the subclass as the default button.
     */
    final JPanel createStartPanel() {
        JButton startButton = new StartButton(this);
        setDefaultButton(startButton);
        FlowLayout layout = new FlowLayout();
        // With no horizontal gap, the button starts right at the label's right edge.
        layout.setHgap(0);
        JPanel startPanel = new WPanel(layout);
        startPanel.setAlignmentX(LEFT_ALIGNMENT);
        startPanel.setAlignmentY(TOP_ALIGNMENT);
        startPanel.setBorder(GENERAL_MARGIN);
        startPanel.add(new WLabel(""));
        startPanel.add(startButton);
        return startPanel;
    }

    /**
     * Returns a fresh object on each call, anchored top-left with one-pixel insets, so callers can
     * change it freely. Grid position, weights and fill stay at their defaults for the caller to
     * set.
     */
    final GridBagConstraints getDefaultGridbagConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.insets = DEFAULT_INSETS;
        return constraints;
    }

    /**
     * Fills the "baanenv" box from the comma list in the "envlist" argument, via initComboBox.
     */
    final void initEnvironmentList(Response a_response) {
        String[] environments = a_response.getArg("envlist").split(",");
        JComboBox comboBox = (JComboBox) this.getWComponent("baanenv");
        this.initComboBox(comboBox, environments);
    }

    /**
     * Fills the "packcomb" box from the comma list in the "packcomblist" argument.
     */
    final void initPackageCombList(Response a_response) {
        String[] packageCombs = a_response.getArg("packcomblist").split(",");
        if (packageCombs != null && packageCombs.length > 0) {
            JComboBox comboBox = (JComboBox) this.getWComponent("packcomb");
            this.initComboBox(comboBox, packageCombs);
        }
    }

    /**
     * Replaces all items with one WItem per trimmed entry that StringUtil.notEmpty accepts, using
     * the text as both value and label. A null box or null array leaves everything unchanged.
     */
    final void initComboBox(JComboBox a_comboBox, String[] a_values) {
        if (a_comboBox == null || a_values == null) {
            return; // nothing to initialize
        }
        a_comboBox.removeAllItems();
        int length = a_values.length;
        for (int i = 0; i < length; i++) {
            String value = a_values[i].trim();
            if (StringUtil.notEmpty(value)) {
                a_comboBox.addItem(new WItem(value));
            }
        }
    }

    /**
     * Reads "langlist" as alternating code and label entries. The limit -1 keeps trailing empty
     * entries, so "a,,b," splits into four parts and stays a valid pair list. Without the limit,
     * the trailing empty label would be dropped, the count would become odd, and the whole list
     * would be rejected.
     */
    final void initLanguageList(Response a_response) {
        String[] languages = a_response.getArg("langlist").split(",", -1);
        if (languages == null) {
            return; // nothing to fill
        }

        String code = null;
        JComboBox comboBox = (JComboBox) this.getWComponent("lang");
        if (comboBox == null) {
            return; // nothing to fill
        }

        // The box is cleared before the pair check, so a malformed list leaves it empty rather
        // than holding stale entries.
        comboBox.removeAllItems();
        if (languages.length % 2 != 0) {
            return; // the list must consist of code/label pairs
        }

        Framework framework = this.getFramework();
        int length = languages.length;
        // Even indices hold codes and odd indices their labels; a blank code causes the label
        // after it to be skipped. An empty label is replaced by the framework resource named
        // RESOURCE_LANGUAGE_PREFIX plus the code when that resource exists, otherwise by the code
        // itself. For example, "x1,,x2,Second" gives item x1, labelled with the resource text or
        // "x1", and item x2, labelled Second.
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                code = languages[i].trim();
                if (code.equals("")) {
                    code = null;
                }
            } else {
                if (code != null) { // only accept the item if we have a valid code
                    String label = languages[i].trim();
                    if (StringUtil.isEmpty(label)) {
                        String resourceId = RESOURCE_LANGUAGE_PREFIX + code;
                        if (framework.resourceExists(resourceId)) {
                            label = framework.getResource(resourceId);
                        } else {
                            label = code;
                        }
                    }
                    comboBox.addItem(new WItem(code, label));
                }
            }
        }
    }

    /**
     * Copies each response argument whose name matches a registered component into it. Text fields
     * receive the text; combo boxes select the item whose label equals it. Arguments with no
     * matching component, and components of other types such as the tree, are ignored.
     */
    final void fillFields(Response a_response) {
        String[] names = a_response.getArgNamesArray();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            JComponent component = this.getWComponent(name);
            if (component != null) {
                if (component instanceof JTextField) {
                    ((JTextField) component).setText(a_response.getArg(name));
                } else {
                    if (component instanceof JComboBox) {
                        ((JComboBox) component).setSelectedItem(a_response.getArg(name));
                    }
                }
            }
        }
    }

    /**
     * Components without a NAME client property are skipped; a repeated name replaces the earlier
     * entry.
     */
    private void addNameToMap(Component a_component) {
        String name = (String) ((JComponent) a_component).getClientProperty(NAME);
        if (name != null) {
            m_nameToComponentMap.put(name, a_component);
        }
    }

    /**
     * Returns null for any name that mapNames has not registered. The request builders cast and
     * use the result directly, so the components they read must be registered before they run.
     */
    final JComponent getWComponent(String a_name) {
        return (JComponent) m_nameToComponentMap.get(a_name);
    }

    /**
     * Walks the whole component tree depth first, registering each named JComponent and then
     * descending into it, since every Swing component is also a Container. It must run after the
     * panels are built and added.
     */
    final void mapNames(Container a_container) {
        Component[] components = a_container.getComponents();
        for (int i = 0; i < components.length; i++) {
            Component component = components[i];
            if (component instanceof JComponent) {
                this.addNameToMap(component);
            }
            if (component instanceof Container) {
                this.mapNames((Container) component);
            }
        }
    }

    /**
     * Climbs the parent chain to the enclosing JInternalFrame and packs it, so the frame adopts
     * new preferred sizes after content changes; outside an internal frame, nothing happens.
     */
    final void refresh() {
        Component parent = this.getParent();
        while (parent != null && !(parent instanceof JInternalFrame)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((JInternalFrame) parent).pack();
        }
    }

    /**
     * Shows the "message", "title" and "detail" arguments of an error response in a modal error
     * dialog.
     */
    final void displayErrorDialog(Response a_response) {
        String title = a_response.getArg("title");
        String message = a_response.getArg("message");
        String detail = a_response.getArg("detail");
        ModalDialog.showError(this.getFramework(), message, title, detail);
    }

    /**
     * The action command is the button text. The Start button therefore sends "check" and the
     * Submit button beside the cache directory sends "setcachedir", both through the subclass's
     * sendRequest; other commands are ignored.
     */
    public void actionPerformed(ActionEvent a_event) {
        String command = a_event.getActionCommand();
        if (command.equals(START_BUTTON)) {
            this.sendRequest("check");
        } else if (command.equals(SUBMIT_BUTTON)) {
            this.sendRequest("setcachedir");
        }
    }

    /**
     * Removes the border and sets the background so the component reads as plain text.
     */
    final void setReadOnlyProperties(JComponent a_component, Color a_backGround) {
        a_component.setBorder(BorderFactory.createEmptyBorder());
        a_component.setBackground(a_backGround);
    }

    /**
     * Rebuilds the "packmodtree" tree from the comma list in "packmodlist". Each entry is a
     * two-character package followed by its module; entries are trimmed, and those rejected by
     * StringUtil.notEmpty are skipped. The TreeMap sorts packages, while modules keep their input
     * order: "ab123, cd4 ,ab567" gives ab with 123 and 567, then cd with 4. An entry shorter than
     * two characters makes substring throw.
     */
    final void initPackageModuleTree(Response a_response) {
        String packageModuleList = a_response.getArg("packmodlist");
        // A missing argument is reported here with a named exception rather than failing later.
        if (packageModuleList == null) {
            throw new NullPointerException("Response does not contain a value for packmodlist");
        }
        PackageModuleTree packageModuleTree = (PackageModuleTree) this.getWComponent("packmodtree");
        // Forms without a registered tree ignore the list.
        if (packageModuleTree != null) {
            packageModuleTree.removeAllNodes();
            String[] packmods = packageModuleList.split(",");
            Map packageModuleMap = new TreeMap();
            for (int i = 0; i < packmods.length; i++) {
                String packmod = packmods[i].trim();
                if (StringUtil.notEmpty(packmod)) {
                    String pack = packmod.substring(0, 2);
                    String module = packmod.substring(2);
                    if (!packageModuleMap.containsKey(pack)) {
                        packageModuleMap.put(pack, new ArrayList());
                    }
                    List moduleList = (List) packageModuleMap.get(pack);
                    moduleList.add(module);
                }
            }
            if (!packageModuleMap.isEmpty()) {
                Iterator iter = packageModuleMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String pack = (String) entry.getKey();
                    // add(String) re-enables the tree that removeAllNodes disabled, so an empty
                    // list leaves the tree disabled.
                    CheckNode packageNode = packageModuleTree.add(pack);
                    List moduleList = (List) entry.getValue();
                    for (Iterator iterator = moduleList.iterator(); iterator.hasNext(); ) {
                        String module = (String) iterator.next();
                        packageModuleTree.add(packageNode, module);
                    }
                }
            }
        }
    }

    /**
     * Sends every registered InputField under its registered name: all text fields, combo boxes
     * and the tree's checked list, but not DisplayTextField contents. HashMap iteration order is
     * unspecified, so the order of arguments can vary.
     */
    final Request requestCheck(String a_action) {
        Request request = this.newRequest(a_action);
        Iterator iter = m_nameToComponentMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String name = (String) entry.getKey();
            Object component = entry.getValue();
            if (component instanceof InputField) {
                String value = ((InputField) component).getValue();
                request.setArg(name, value);
            }
        }
        return request;
    }

    /**
     * Requires createDirectoryPanel to have run, since m_cacheDir is set only there; sends only
     * the cache directory text.
     */
    final Request requestSetCacheDir(String a_action) {
        Request request = this.newRequest(a_action);
        String cachedir = m_cacheDir.getText();
        request.setArg("cachedir", cachedir);
        return request;
    }

    /**
     * Sends only "xferootdir"; the component registered under that name must be an InputField.
     */
    final Request requestEnvironmentList(String a_action) {
        Request request = this.newRequest(a_action);
        InputField xfeDir = (InputField) this.getWComponent("xferootdir");
        request.setArg("xferootdir", xfeDir.getValue());
        return request;
    }

    /**
     * Preferred size equals whatever minimum size the form reports.
     */
    public Dimension getPreferredSize() {
        return this.getMinimumSize();
    }

    //-----------------------------------------------------------------------
    // DECLARE
    //-----------------------------------------------------------------------

    abstract JComponent getXfeDirectoryField();

    /**
     * Returns the HTML shown by createHelpPanel.
     */
    abstract String getHelpText();

    /**
     * Called by actionPerformed with "check" or "setcachedir".
     */
    abstract void sendRequest(String a_action);

    /**
     * Creates the empty request that each request builder fills.
     */
    abstract Request newRequest(String a_action);

    /**
     * The request builders form a chain in which each adds one more selection to the previous one:
     * xferootdir, then baanenv, packcomb and lang. Each casts the looked-up component, so all of
     * these names must be registered as InputFields.
     */
    protected Request requestPackageCombList(String a_action) {
        Request request = this.newRequest(a_action);
        InputField xfeDir = (InputField) this.getWComponent("xferootdir");
        request.setArg("xferootdir", xfeDir.getValue());
        InputField environment = (InputField) this.getWComponent("baanenv");
        request.setArg("baanenv", environment.getValue());
        return request;
    }

    /**
     * Adds packcomb to the arguments sent by requestPackageCombList.
     */
    protected Request requestLanguageList(String a_action) {
        Request request = this.newRequest(a_action);
        InputField xfeDir = (InputField) this.getWComponent("xferootdir");
        request.setArg("xferootdir", xfeDir.getValue());
        InputField environment = (InputField) this.getWComponent("baanenv");
        request.setArg("baanenv", environment.getValue());
        InputField packComb = (InputField) this.getWComponent("packcomb");
        request.setArg("packcomb", packComb.getValue());
        return request;
    }

    /**
     * Sends all four selections: xferootdir, baanenv, packcomb and lang.
     */
    protected Request requestPackageModuleList(String a_action) {
        Request request = this.newRequest(a_action);
        InputField xfeDir = (InputField) this.getWComponent("xferootdir");
        request.setArg("xferootdir", xfeDir.getValue());
        InputField environment = (InputField) this.getWComponent("baanenv");
        request.setArg("baanenv", environment.getValue());
        InputField packComb = (InputField) this.getWComponent("packcomb");
        request.setArg("packcomb", packComb.getValue());
        InputField language = (InputField) this.getWComponent("lang");
        request.setArg("lang", language.getValue());
        return request;
    }

    /**
     * Opens a ProgressDialog for the URL; the dialog object is not kept.
     */
    final void show(String a_url) {
        new ProgressDialog(this.getFramework(), a_url, true);
    }

    /**
     * Opens the progress dialog on the request's URL right after the request is created, before
     * any arguments are added, and then returns the request.
     */
    protected Request requestFillAndShow(String a_action) {
        Request request = this.newRequest(a_action);
        this.show(request.getRequestUrl());
        return request;
    }


    /**
     * Receives the Start button from createStartPanel.
     */
    abstract void setDefaultButton(JButton a_button);

    //* ** INITIALIZATION **** INITIALIZATION **** INITIALIZATION **** INITIALIZATION **//
    private static final String PACKAGES_AND_MODULES_ROOTNODELABEL = "All";

    private static final String PACKAGES_AND_MODULES_TREELABEL = "Packages and Modules";

    static final String LABEL_XFEDIR = "XFE directory";

    static final String LABEL_LOGDIR = "Log directory";

    static final String LABEL_CACHEDIR = "Form cache directory";

    static final String LABEL_ENVIRONMENT = "Baan environment";

    static final String LABEL_PACKAGE = "Package(s)";

    static final String LABEL_MODULE = "Module(s)";

    static final String LABEL_FROM = " From";

    static final String LABEL_TO = " To";

    static final String LABEL_PACKCOMB = "Package combination";

    static final String LABEL_LANGUAGE = "Language code";

    /**
     * Prefix of the framework resource ids used for language labels; initLanguageList appends the
     * language code to it.
     */
    private static final String RESOURCE_LANGUAGE_PREFIX = "ADMIN_FCI_LANGUAGE.";

    static final String LABEL_USERNAME = "User name";

    static final String LABEL_PASSWORD = "Password";

    /**
     * The SIZE_ values are JTextField column counts passed to the WTextField constructors.
     */
    static final int SIZE_DIR = 30;

    static final int SIZE_CACHEDIR = 45;

    static final int SIZE_PACKAGE = 2;

    static final int SIZE_MODULE = 3;

    static final int SIZE_PACKCOMB = 15;

    static final int SIZE_LANGUAGE = 2;

    static final int SIZE_USERNAME = 20;

    static final int SIZE_PASSWORD = 20;

    /**
     * Margins in pixels, used by GENERAL_MARGIN and HELP_MARGIN.
     */
    static final int PANEL_MARGIN_TOP = 4;

    static final int PANEL_MARGIN_LEFT = 4;

    static final int PANEL_MARGIN_BOTTOM = 4;

    static final int PANEL_MARGIN_RIGHT = 4;

    static final String START_BUTTON = "Start";

    static final String SUBMIT_BUTTON = "Submit";

    /**
     * Client property key that holds each widget's registration name, read by mapNames and
     * getWName.
     */
    static final String NAME = "name";

    static final String READONLY = "readonly";

    static final String TARGET = "erp";

    /**
     * Read from the look-and-feel defaults once, when the class loads, so a later look-and-feel
     * change does not update it.
     */
    static final Color BACKGROUND_COLOR = UIManager.getLookAndFeel().getDefaults().getColor("window");

    static final Color BORDER_COLOR = UIManager.getLookAndFeel().getDefaults().getColor("windowBorder");

    static final Border GENERAL_MARGIN = BorderFactory.createEmptyBorder(
        NewAbstractCacheForm.PANEL_MARGIN_TOP, NewAbstractCacheForm.PANEL_MARGIN_LEFT,
        NewAbstractCacheForm.PANEL_MARGIN_BOTTOM, NewAbstractCacheForm.PANEL_MARGIN_RIGHT);

    /**
     * Same as GENERAL_MARGIN but with the sides doubled to 8 pixels left and right.
     */
    static final Border HELP_MARGIN = BorderFactory.createEmptyBorder(
        NewAbstractCacheForm.PANEL_MARGIN_TOP, NewAbstractCacheForm.PANEL_MARGIN_LEFT * 2,
        NewAbstractCacheForm.PANEL_MARGIN_BOTTOM, NewAbstractCacheForm.PANEL_MARGIN_RIGHT * 2);
    /**
     * Shared by all WLabels of this form; starts at 0 and only grows.
     */
    private int m_largestLabelWidth;
    //-----------------------------------------------------------------------
    // MAP
    //-----------------------------------------------------------------------

    private Map m_nameToComponentMap = new HashMap();

    /**
     * Null until createDirectoryPanel runs.
     */
    protected DirectoryTextField m_cacheDir = null;
}
