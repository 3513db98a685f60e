/*
 * A Swing list-box widget bound to a datasource field. With type SHOW it is a fixed-size JLabel
 * showing the text or icon of the item whose value matches the datasource value; with any other
 * type it is a pooled JComboBox listing XListItems. Values arrive through datasourceValueChanged,
 * which sets the label or selection while m_inDataSourceChange is true, so that actionPerformed
 * and the document listener do not send them back. User choices leave through actionPerformed (or
 * typed text through updateDatasourceWithValue) to the IWidgetListener and then the superclass. In
 * multi-select mode an inner class is both model and renderer: each item becomes a checkbox,
 * values are joined with commas and texts with slashes. onSetEnumMask hides masked items later on
 * the event thread.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.laf.SSALookAndFeel;
import com.calravio.laf.WebtopUIType;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.IWidgetListener;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.JTextComponent;

/**
 * List box widget, shown as a combo box when editable or as a label when display only.
 */
public class XListBox extends XWidget implements ActionListener, DocumentListener{
	/**
	 * Passed to setMaximumRowCount in addItems, so the open popup shows at most this many rows
	 * before scrolling.
	 */
	private final static int MAX_ROW_COMBOBOX = 15;
	/**
	 * These keys are read through SSALookAndFeel.getColorProperty only when the component's
	 * WebtopUIType is HomepageUI, in ComboRenderer.
	 */
	private final static String HOMEPAGEUI_COMBOBOX_BACKGROUND_COLOR_ID = "Homepage.ComboBox.Background";
	private final static String HOMEPAGEUI_LISTBOX_SELECTED_BACKGROUND_COLOR_ID = "Homepage.ListBox.Selected.Background";
	private final static String HOMEPAGEUI_LISTBOX_ENABLED_BACKGROUND_COLOR_ID = "Homepage.ListBox.Enabled.Background";
	private final static String HOMEPAGEUI_LISTBOX_DISABLED_BACKGROUND_COLOR_ID = "Homepage.ListBox.Disabled.Background";
	/**
	 * Three sample combo boxes shared by every instance, created lazily in
	 * getNormalBackgroundColor and used only to read the look and feel's background for the
	 * read-only, disabled and enabled states.
	 */
	private static JComboBox s_readOnly;
	private static JComboBox s_disabled;
	private static JComboBox s_enabled;
    /**
     * Created on the first null-value render in MultiSelectCellRenderer and reused; only its text
     * is refreshed on later renders.
     */
    private JLabel m_label;

    /**
     * The constructor maps any type other than SHOW to EDIT.
     */
    public static final int EDIT = 1;
	public static final int SHOW = 2;

	/**
	 * Null in SHOW mode, which is why getSelectedItem checks it; in multi-select mode it is
	 * replaced by a MultiSelectCellRenderer.
	 */
	protected DefaultComboBoxModel m_listModel = null;

	/**
	 * Holds no items of its own: size and elements come straight from m_listItems, and adding or
	 * removing only toggles an item's visibility and checkbox, so masked items stay listed but
	 * greyed out.
	 */
	class MultiSelectCellRenderer extends DefaultComboBoxModel implements ListCellRenderer, ComboBoxModel {
		public MultiSelectCellRenderer() {
			super();
		}

		public Component getListCellRendererComponent(
									JList list,
									Object value,
									int index,
									boolean isSelected,
									boolean cellHasFocus) {
			// A null value renders the combo box display itself:
			// a label with the texts of all selected items
			if (value == null) {
				if(m_label==null){
					m_label = new JLabel();
				}
				m_label.setText(getTextValue());
                return m_label;
			}

			// Each list row is the item's own checkbox, enabled only while the item is visible.
			JComponent c = null;
			XListItem item = (XListItem) value;
			c = item.getCheckBox();
			c.setEnabled(item.isVisible());
			return c;
		}
		/**
		 * Always null, so the combo box renders its display area with a null value, which takes
		 * the label branch above.
		 */
		public Object getSelectedItem() {
			return null;
		}
		/**
		 * Choosing a row toggles that item's checkbox instead of selecting it; hidden items are
		 * left unchanged, but the popup is still reopened.
		 */
		public void setSelectedItem(Object a_item) {
			if(a_item != null && a_item instanceof XListItem) {
				XListItem item = (XListItem)a_item;
				if(item != null && item.isVisible()) {
					item.getCheckBox().setSelected(!item.getCheckBox().isSelected());
				}
				// keep the popup open so more items can be toggled
				final Runnable r = new Runnable() {
					public void run() {
						((JComboBox)m_mainComponent).showPopup();
					}
				};
				// Posted rather than called directly, so showPopup runs after the current
				// selection event has been fully handled.
				SwingUtilities.invokeLater(r);
			}
		}
		/**
		 * Listeners are dropped, so this model never notifies the combo box of data changes.
		 */
		public void addListDataListener(ListDataListener l) {}
		public Object getElementAt(int index) {return m_listItems.getElementAt(index);}
		public int getSize() {return m_listItems.getSize();}
		public void removeListDataListener(ListDataListener l) {}
		/**
		 * Hides every item; nothing is taken out of m_listItems.
		 */
		public void removeAllElements() {
			for (int i = 0; i < m_listItems.getSize(); i++) {
				removeElementAt(i);
			}
		}
		public void removeElementAt(int a_index) {
			XListItem item = m_listItems.getElementAt(a_index);
			item.setVisible(false);
			item.getCheckBox().setEnabled(false);
		}
		public void removeElement(Object a_object) {
			XListItem item = (XListItem)a_object;
			item.setVisible(false);
			item.getCheckBox().setEnabled(false);
		}
		public void addElement(Object a_object) {
			XListItem item = (XListItem)a_object;
			item.setVisible(true);
			item.getCheckBox().setEnabled(true);
		}
		/**
		 * Indexes into the full m_listItems, hidden items included.
		 */
		public int getIndexOf(Object a_object) {
			return m_listItems.getIndexOf((XListItem)a_object);
		}
	}

	private int m_type = EDIT;
	/**
	 * The full item list; customize may append m_resetItem to it, and in multi-select mode it is
	 * also the model's storage.
	 */
	protected ArrayableVector<XListItem> m_listItems;
	private boolean m_isMultiSelect = false;
	
	boolean m_emptyValueAdded=false;
    /**
     * Selected in the model when the datasource value matches no item; it is not in m_listItems.
     */
    private XListItem emptyItem= new XListItem("","");
    /**
     * Has a null value, so lookupListItemByValue never finds it by value until actionPerformed
     * replaces that value with "".
     */
    private XListItem m_resetItem = new XListItem(null,"");

    /**
     * The last item reported to the listener; actionPerformed skips a second event for the same
     * item.
     */
    protected XListItem m_currentSelectedItem = null;
    /**
     * True while the widget sets its own value; actionPerformed and the document listener methods
     * skip their reporting while it is set, except actionPerformed during a customize.
     */
    protected boolean m_inDataSourceChange = false;
    /**
     * The last colour given to setBackground; ComboRenderer paints disabled cells with it outside
     * the Homepage UI.
     */
    private Color m_curBg = getDefaultBackgroundColor();

    
    /**
     * Builds the box with an empty array, so the combo starts with no items; then the given vector
     * becomes the list and addItems appends its items (nothing is added in SHOW mode).
     */
    public XListBox(Framework a_fw, ArrayableVector<XListItem> a_listItemsVector, int a_size, int a_type, boolean a_isMultiSelect, String a_fieldName) {
        this(a_fw, new XListItem[0], a_size, a_type, a_isMultiSelect, a_fieldName);
       	m_listItems = a_listItemsVector;
        addItems();
    }

    /**
     * Widens the popup before it opens so that items with both an icon and text fit on one line.
     */
    private class ERPPopUpMenuListener implements PopupMenuListener {
        
        public void popupMenuCanceled( PopupMenuEvent event) {}

        public void popupMenuWillBecomeInvisible( PopupMenuEvent event) {}
        
        public void popupMenuWillBecomeVisible( PopupMenuEvent e) {
            // Extra pixels added to each measured item width.
            int filler=5;
            
            // Only a box whose class is exactly JComboBox is resized; subclasses return unchanged.
            if ( e.getSource().getClass() != JComboBox.class)
                return;

            JComboBox box= (JComboBox)e.getSource();
            int popUpWidth= box.getPreferredSize().width;
            boolean isListItemBox= false;
            // Takes the widest of the box's preferred width and each item's text width plus icon
            // width plus filler; for example 120 px of text with a 16 px icon gives 141, which
            // replaces a preferred width of 100.
            for ( int i=0; i < box.getItemCount(); i++) {
                XListItem listItem= (XListItem)box.getItemAt( i);
                if ( listItem == null || listItem.getIcon() == null || listItem.getText() == null)
                    continue;
               	FontMetrics fm = box.getFontMetrics(box.getFont());
                int width= fm.stringWidth(listItem.getText()) + listItem.getIcon().getIconWidth() + filler;            
                if ( popUpWidth < width)
                    popUpWidth= width;
                isListItemBox= true;
            }
            // If no item has both an icon and text, the popup keeps its default size.
            if ( !isListItemBox)
                return;
      
            // The popup is looked up as the first accessible child of the UI; any other kind of
            // child leaves the size unchanged.
            Object comp= box.getUI().getAccessibleChild(box, 0);
            if ( !(comp instanceof JPopupMenu))
                return;
            
            // The popup's first child is taken as the scroll pane; its preferred height is kept
            // and only its width is changed.
            JComponent scrollPane= (JComponent)((JPopupMenu)comp).getComponent(0);            
            
            Dimension size= new Dimension();
            size.width= popUpWidth;
            size.height= scrollPane.getPreferredSize().height;
            scrollPane.setPreferredSize( size);
            scrollPane.setMaximumSize( size);          
        }
    }

	public XListBox(Framework a_fw, XListItem[] a_listItems, int a_size, int a_type, boolean a_isMultiSelect, String a_fieldName) {

		// The component is chosen before the instance exists, hence the static factory; the last
		// argument marks SHOW boxes as display only.
		super(a_fw, a_fieldName, getMainComponent(a_size, a_type), a_type == SHOW);

		// Stays true until the end of the constructor, so the initial datasourceValueChanged(null)
		// is not reported as a user change.
		m_inDataSourceChange = true;

		m_isMultiSelect = a_isMultiSelect;

		// Must come before getCalculatedMinimumSize, which reads this size.
		setXWidgetSize(a_size);

		m_listItems = new ArrayableVector<XListItem>();
		if (a_listItems != null) {
			for (int i = 0; i < a_listItems.length; i++)
				m_listItems.addElement(a_listItems[i]);
		}

		if ( a_type == XListBox.SHOW)
			m_type = XListBox.SHOW;
		else
			m_type = XListBox.EDIT;

		if (m_type != XListBox.SHOW) {

			// m_type is assigned just above because addItems does nothing in SHOW mode.
			addItems();
            ERPPopUpMenuListener l= new ERPPopUpMenuListener();
            ((JComboBox)m_mainComponent).addPopupMenuListener( l);
            // add focus to the combobox for keyboard movement
            ((JComboBox)m_mainComponent).setFocusable(true);
			((JComboBox)m_mainComponent).setMinimumSize(getCalculatedMinimumSize());
			((JComboBox)m_mainComponent).setPreferredSize(m_mainComponent.getMinimumSize());
			// Captures the combo's default model; in multi-select mode it is replaced below by a
			// model that reads m_listItems directly.
			m_listModel = (DefaultComboBoxModel) ((JComboBox)m_mainComponent).getModel();
			add((JComboBox)m_mainComponent);
			((JComboBox)m_mainComponent).addActionListener(this);	// Detect item selection changes
			((JComboBox)m_mainComponent).addKeyListener(this);

			if (m_isMultiSelect) {
				// The same object serves as renderer and model, so the display-area label and the
				// checkbox rows share its view of m_listItems.
				m_listModel = new MultiSelectCellRenderer();
				((JComboBox)m_mainComponent).setRenderer((MultiSelectCellRenderer)m_listModel);
				((JComboBox)m_mainComponent).setModel(m_listModel);
				m_mainComponent.setPreferredSize(new Dimension(400,m_mainComponent.getPreferredSize().height));
			} else {
				((JComboBox)m_mainComponent).setRenderer(new ComboRenderer());
			}
		}

		// With null, single EDIT mode selects emptyItem and passes "" to the superclass, SHOW mode
		// clears the label, and multi-select leaves the checkboxes as they are.
		datasourceValueChanged(null);		// start out with no value
		m_inDataSourceChange = false;
	}

	/**
	 * SHOW gives a label whose preferred width is a_size times Framework.PIXELS_PER_CHAR and whose
	 * height is Framework.CHAR_HEIGHT; other types take a combo box from JComponentPool.
	 */
	private static JComponent getMainComponent(final int a_size, final int a_type) {
		if (a_type == SHOW) {
			return new JLabel() {
				private static final long serialVersionUID = 1L;

				public Dimension getPreferredSize() {
					return new Dimension(a_size * (int)Framework.PIXELS_PER_CHAR , Framework.CHAR_HEIGHT);
				}
			};
		} else {
			return JComponentPool.getInstance().getComboBox();
		}
	}

	public void setDataSource(AbstractDatasource a_ds, int a_rowNumber) {
		// After the superclass binds the datasource, the widget listens to the combo editor's
		// document so typed text is forwarded by updateDatasourceWithValue.
		super.setDataSource(a_ds, a_rowNumber);
		if (m_mainComponent instanceof JComboBox) {
		    JTextComponent editor = (JTextComponent) ((JComboBox)m_mainComponent).getEditor().getEditorComponent();
		    editor.getDocument().addDocumentListener(this);
		}
	}

	/**
	 * Uses 11 px per character for sizes below 10 and 8 px from 10 up: size 5 gives 55 px, size 20
	 * gives 160 px, with the combo's preferred height; a size of 0 or less falls back to
	 * getMinimumSize.
	 */
	final Dimension getCalculatedMinimumSize() {
		int size = getXWidgetSize();
		if(size > 0) {
			size = size < 10 ? 11 : 8;
			return new Dimension(getXWidgetSize() * size,
					   ((JComboBox)m_mainComponent).getPreferredSize().height);
		}
		return getMinimumSize();
	}
	
    /**
     * Closes the popup when an enabled edit box loses focus, after the superclass has handled the
     * event.
     */
    public void focusLost(FocusEvent e) {
       super.focusLost( e);
       if (m_type == EDIT && isEnabled()) ((JComboBox)m_mainComponent).hidePopup();
    }

	/**
	 * Examples: 5 stays 5, 8 becomes round(6.4) = 6, 15 becomes round(10.5) = 11, 30 becomes
	 * round(19.5) = 20.
	 */
	public static int getRequiredSize(int a_size) {
		// sizes below 8 characters are not shrunk
		if (a_size < 8)
			return a_size;
		// larger sizes are shrunk by a larger factor
       	double percentage = 80d;
        if (a_size > 20)
        	percentage = 65d;
		else if (a_size > 12)
			percentage = 70d;
		return (int) Math.round(a_size * (percentage / 100d));
	}

	/**
	 * Display-only widgets use the superclass; otherwise the colour goes through setBackground so
	 * that m_curBg records it.
	 */
	protected void doInverse(boolean a_inverse) {
		Color bg = getDefaultBackgroundColor();
		if (m_displayOnly) {
			super.doInverse(a_inverse);
		} else {
			if (a_inverse) {
				bg = getInverseBackgroundColor();
			}
		    setBackground(bg);
		}
	}

	/**
	 * Sets the background color of this widget.
	 */
	public void setBackground(Color bg) {
		// Recorded before the component is coloured so ComboRenderer can reuse it for disabled
		// cells.
		m_curBg = bg;
	    if (m_mainComponent != null) {
	        m_mainComponent.setBackground(bg);
	    }
	    super.setBackground(bg);
	}

	/**
	 * Only each item's value, text and icon are copied; the type, size, multi-select flag and
	 * field name are passed on unchanged.
	 */
	public XWidget cloneWidget() {
		// The copy gets items of its own: with shared items a multi-select choice in one box would
		// check the same checkboxes in the other, and a customize of one would add to the other's list.
		XListItem[] items = new XListItem[m_listItems.getSize()];
		for (int i = 0; i < items.length; i++) {
			XListItem item = m_listItems.getElementAt(i);
			items[i] = new XListItem(item.getValue(), item.getText());
			items[i].setIcon(item.getIcon());
		}
		return new XListBox( getFramework(),
							 items,
							 getXWidgetSize(),
							 m_type,
							 m_isMultiSelect,
							 m_fieldName);
	}

	/**
	 * Existing combo items are removed, the list is swapped, and the refill runs with the action
	 * listener detached so it is not reported as a user choice.
	 */
	public void setListItems(ArrayableVector<XListItem> listItems) {
		if(m_listItems != null)
			((JComboBox)m_mainComponent).removeAllItems();
		m_listItems = listItems;
		((JComboBox)m_mainComponent).removeActionListener(this);
		addItems();
		((JComboBox)m_mainComponent).addActionListener(this);
	}

	public ArrayableVector<XListItem> getListItems() {
		return m_listItems;
	}

	public void datasourceValueChanged(String a_newValue) {
		// Set for the whole update so the model changes below do not trigger reporting in
		// actionPerformed.
		m_inDataSourceChange = true;

		if(m_isMultiSelect) {
			// A non-null value first clears every checkbox, then checks each item named in the
			// comma list: "A,C" checks the items valued A and C; values with no item are skipped.
			if (a_newValue != null) {
				if(m_listItems!= null)
					for (int i = m_listItems.getSize()-1; i >= 0; i--) {
						XListItem item = m_listItems.getElementAt(i);
						item.getCheckBox().setSelected(false);
					}
				String[] selected = a_newValue.split(",");
				for (int i  = 0; i < selected.length; i++) {
					try {
						XListItem item = lookupListItemByValue(selected[i]);
						if(item != null) {
							item.getCheckBox().setSelected(true);
						}
					}
					catch(Exception e) {
					}
				}
			}
		} else {
			// Single select: SHOW mode fills the label, EDIT mode selects the matching item or
			// emptyItem.
			XListItem listItem = lookupListItemByValue(a_newValue);
			if(m_type == SHOW) {
				String textValue;
				if(listItem == null) {
					textValue = "";
					((JLabel)m_mainComponent).setIcon(null);
					((JLabel)m_mainComponent).setText(textValue);
				} else {
					textValue = listItem.getText();
					// An item without an icon shows its text left-aligned; an item with an icon
					// shows only the centred icon with the text as tooltip.
					if(listItem.getIcon() == null) {
						((JLabel)m_mainComponent).setIcon(null);
						((JLabel)m_mainComponent).setHorizontalAlignment(SwingConstants.LEADING);
						((JLabel)m_mainComponent).setText(textValue);
					} else {
						((JLabel)m_mainComponent).setText("");
						((JLabel)m_mainComponent).setIcon(listItem.getIcon());
						setToolTipText(textValue);
						((JLabel)m_mainComponent).setHorizontalAlignment(SwingConstants.CENTER);
					}
				}
				// In SHOW mode the superclass receives the display text, whereas EDIT mode passes
				// the item value.
				super.datasourceValueChanged(textValue);
			} else {
				if(listItem == null) {
					m_currentSelectedItem  = null;
					if(!m_emptyValueAdded){
						m_emptyValueAdded= true;
					}
					// DefaultComboBoxModel accepts a selected object that is not in its list, so
					// the box shows the blank emptyItem.
					m_listModel.setSelectedItem(emptyItem);					
					m_emptyValueAdded=true;
					super.datasourceValueChanged("");
				} else {
					// Recorded as current so actionPerformed treats a later event for the same
					// item as no change.
					m_currentSelectedItem = listItem;
					m_listModel.setSelectedItem(listItem);
					super.datasourceValueChanged(listItem.getValue());
					if(m_emptyValueAdded)
					{}
				}
			}
		}

		m_inDataSourceChange = false;
	}

	/**
	 *	Getter for property m_type.
	 *	@return Value of property m_type.
	 */
	public int getType() {
		return m_type;
	}
	/**
	 *	Setter for property m_type.
	 *	@param a_type New value of property m_type.
	 */
	public void setType(int a_type) {
		m_type = a_type;
	}


	/**
	 * Getter for the selected value.
	 *
	 * @return Value of the selected item(s), comma separated for multi-select.
	 */
	public String getValue() {
		// Multi-select joins the values of checked items with commas, for example "A,C", and gives
		// null when none is checked; single select gives the selected item's value or null.
		String value = "";
		if(m_isMultiSelect) {
			if(m_listItems != null) {
				int size = m_listItems.getSize();
				for(int i = 0; i < size; i++) {
					XListItem item = m_listItems.getElementAt(i);
					if(item.getCheckBox().isSelected()) {
							value += item.getValue() + ",";
					}
				}
			}
			if(value.equals("")) {
				value = null;
			} else {
				value = value.substring(0,value.length()-1);
			}
 		} else {
			XListItem item = getSelectedItem();
			value = item != null ? item.getValue() : null;
		}
		return value;
	}

	/**
	 * Multi-select joins the texts of checked items with "/" and gives "" when none is checked;
	 * SHOW gives the label text, which is empty when an icon is shown; single EDIT gives the
	 * selected item's text or null.
	 */
	public String getTextValue() {
		String value = "";
		if(m_isMultiSelect) {
			if(m_listItems != null) {
				int size = m_listItems.getSize();
				for(int i = 0; i < size; i++) {
					XListItem item = m_listItems.getElementAt(i);
					if(item != null && item.getCheckBox().isSelected()) {
							value += item.getText() + "/";
					}
				}
			}
			if(value.equals("")) {
				value = "";
			} else {
				value = value.substring(0,value.length()-1);
			}
		} else if(m_type == SHOW) {
			value = ((JLabel)m_mainComponent).getText();
		} else {
			XListItem item = getSelectedItem();
			value = item != null ? item.getText() : null;
		}
		return value;
	}


	/**
	 * Returns the first item whose non-null value equals a_value, so with duplicate values the
	 * earliest wins and a null a_value never matches.
	 */
	public XListItem lookupListItemByValue(String a_value) {
		if(m_listItems != null) {
			int size = m_listItems.getSize();
			for(int i = 0; i < size; i++) {
				XListItem item = m_listItems.getElementAt(i);
				if(item != null && item.getValue() != null && item.getValue().equals(a_value)) {
					return item;
				}
			}
		}
		return null;
	}

	public void onSetEnumState(String a_enumState) {
		onSetEnumMask(a_enumState);
	}

	/**
	 * Deferred to the event thread; the mask is a comma list of integers, and items whose
	 * getIntValue appears in it are left out of the model, so "2,5" hides the items valued 2 and
	 * 5. A non-numeric entry throws NumberFormatException inside the runnable.
	 */
	public void onSetEnumMask(final String a_enumMask) {
		final Runnable r = new Runnable() {
			public void run() {
				String enumMask = a_enumMask;
				if(enumMask == null) {
					enumMask = "";
				}
				if(m_type != SHOW) {
					m_inDataSourceChange = true;
					Vector<String> elements = StringUtil.split(enumMask, ",");
					int size = elements.size();
					int[] enumMasks = new int[size];
					for(int i=0; i<size; i++) {
						enumMasks[i] = Integer.parseInt(elements.elementAt(i));
					}
					// removeAllElements on a DefaultComboBoxModel clears its selection, so it is
					// saved here and restored after the refill; in multi-select mode it is null.
					Object selectedItem = m_listModel.getSelectedItem();
					// In multi-select mode this hides every item and addElement below shows the
					// unmasked ones again.
					m_listModel.removeAllElements();
					final int listsize = m_listItems.getSize();
					for(int i=0; i<listsize; i++) {
						XListItem listItem = m_listItems.getElementAt(i);
						boolean foundInEnumMask = false;
						for(int j=0; j<enumMasks.length; j++) {
							if(enumMasks[j] == listItem.getIntValue()) {
								foundInEnumMask = true;
								break;
							}
						}
						if(!foundInEnumMask) {
							m_listModel.addElement(listItem);
						}
					}
					m_listModel.setSelectedItem(selectedItem);
					m_inDataSourceChange = false;
				}
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Helper Methods
	 */
	 public XListItem getSelectedItem() {
	 	XListItem item = null;
	 	if(m_listModel != null) {
			item = (XListItem)m_listModel.getSelectedItem();
		}
		return item;
	}

	/**
	 *	Constructs the list values .
	 */
	private void addItems() {
		// Appends without clearing first, so callers remove the existing combo items before
		// calling it.
		if (m_listItems != null && m_type != SHOW) {
			int size = m_listItems.getSize();

			for (int i=0; i < size; i++) {
				XListItem listItem = m_listItems.getElementAt(i);
				((JComboBox)m_mainComponent).addItem(listItem);
			}
			((JComboBox)m_mainComponent).setMaximumRowCount(MAX_ROW_COMBOBOX);
		}
	}


	/**
	 *	Clears the displayed value without notifying the widget listener, then customizes.
	 */
	public void customize(boolean a_depOnParent, final ICustomizeHandler a_handler, boolean a_initialHidden) {
		// Restored before the superclass customize runs, so only the clearing below goes
		// unreported.
		IWidgetListener listener = m_widgetListener;
		m_widgetListener = null;
		if (m_type == SHOW) {
			((JLabel)m_mainComponent).setText("");
			((JLabel)m_mainComponent).setIcon(null);
		} else {
			((JComboBox)m_mainComponent).removeAllItems();
			// A reset item with a null value is appended to m_listItems only if it is not already
			// there, so repeated customizing reuses it.
			if (m_listItems.getIndexOf(m_resetItem) < 0)
				m_listItems.addElement(m_resetItem);
			// The combo is refilled from the full list, now ending with the reset item.
			addItems();
			// Skipped for multi-select because that model's setSelectedItem would toggle the reset
			// item's checkbox.
			if (!m_isMultiSelect)
				((JComboBox)m_mainComponent).setSelectedItem( m_resetItem);
		}
		m_widgetListener = listener;
		super.customize(a_depOnParent, a_handler, a_initialHidden);
	}

	public boolean canBeFocusedIfEnabled() {
		// Only visible EDIT boxes accept focus.
		return m_type == EDIT && isVisible();
	}

	public boolean handleUpDownByGrid() {
		// The grid handles up and down for SHOW boxes; EDIT boxes keep those keys for the combo
		// box.
		return getType() != XListBox.EDIT;
	}

	public void actionPerformed(ActionEvent e) {

		if (m_widgetListener == null)
			return;

		// Events during a datasource update are ignored unless a customize is running.
		if (! m_inDataSourceChange || m_customize != null) {
			if(m_isMultiSelect) {
				// getTextValue never returns null here, so each event sends the comma-joined
				// values and slash-joined texts, for example "A,C" and "Alpha/Gamma".
				String value = getTextValue();
				if (value != null) {
					// For multi-select, the comma-joined item values are sent as the value and
					// the joined display text as the text.
					String itemValues = getValue();
					if (itemValues == null)
						itemValues = "";
					m_widgetListener.valueChanged( itemValues, value, true, null);
					super.datasourceValueChanged(itemValues);
				}
			} else {
				Object selectedObject = getSelectedItem();
				// An event for the item already reported sends nothing and clears
				// m_currentSelectedItem, so the next event for that item is reported.
				if(selectedObject != null && selectedObject != m_currentSelectedItem && selectedObject instanceof XListItem) {
					m_currentSelectedItem = (XListItem) selectedObject;
					String value = m_currentSelectedItem.getValue();
					// A null-valued item, such as m_resetItem, is sent as "" and keeps "" as its
					// value, so later lookups for "" find it.
					if(value == null){
						value = "";
						m_currentSelectedItem.m_value="";
					}
					m_widgetListener.valueChanged(value, m_currentSelectedItem.getText(), false, null);
					super.datasourceValueChanged(value);
				} else {
					m_currentSelectedItem = null;
				}
			}
		}
	}

    public void keyPressed(KeyEvent e) {
        int keyCode= e.getKeyCode();
        // F4, or Alt with Up or Down, toggles the popup; Enter closes an open popup; the
        // superclass then handles the key as well.
        if ( keyCode == KeyEvent.VK_F4 || ( e.isAltDown() && (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN))) {
            if( ((JComboBox)m_mainComponent).isPopupVisible()) ((JComboBox)m_mainComponent).hidePopup();
            else ((JComboBox)m_mainComponent).showPopup();
        } else if( keyCode == KeyEvent.VK_ENTER && ((JComboBox)m_mainComponent).isPopupVisible()) {
           ((JComboBox)m_mainComponent)
                 .hidePopup(); // override ENTER key to close the popup if one is open.
        }
        super.keyPressed( e);
    }

    private class ComboRenderer extends BasicComboBoxRenderer {

    	/**
    	 * Ignored while the box is disabled, so the colour the renderer sets through
    	 * super.setBackground is not overwritten by the default rendering.
    	 */
    	public void setBackground(Color bg) {

    		if(m_mainComponent.isEnabled()) {
    			super.setBackground(bg);
    		}
    	}

    	/**
    	 * Returns the component that renders the cell. Paint icon if it can be
    	 * found otherwise read the text value.
    	 * If rendering in homepageUI, makes necessary changes so rendering is consistent
    	 */
    	public Component getListCellRendererComponent(
    							JList list,
    							Object value,
    							int index,
    							boolean isSelected,
    							boolean cellHasFocus) {
        	// Disabled cells take m_curBg, or the Homepage disabled colour, through
        	// super.setBackground, which bypasses the override above.
        	if(!m_mainComponent.isEnabled()) {
        		if( WebtopUIType.getTypeOf(m_mainComponent) != WebtopUIType.HomepageUI ) {
        			super.setBackground(m_curBg);
        		} else {
                	Color backgroundColor= SSALookAndFeel.getColorProperty(HOMEPAGEUI_LISTBOX_DISABLED_BACKGROUND_COLOR_ID);
        			super.setBackground(backgroundColor);
        		}
            } else {
            	if (WebtopUIType
    					.getTypeOf( m_mainComponent) == WebtopUIType.HomepageUI) {
            		// In the Homepage UI, each render of an enabled box also resets the combo
            		// box's own background.
            		m_mainComponent.setBackground(
                					SSALookAndFeel.getColorProperty(
                					HOMEPAGEUI_COMBOBOX_BACKGROUND_COLOR_ID));
            	}
            }
        	// Get the value and paint the icon if value is an instance of XListItem
        	XListItem item = (XListItem) value;
            // An icon item is drawn as a new opaque label on each call; the closed box shows only
            // the icon with its text as tooltip, and the open popup adds the text beside it.
            if ( item != null && item.getIcon() != null) {
                JLabel imageIcon = new JLabel(item.getIcon());
                imageIcon.setOpaque(true);
                imageIcon.setToolTipText(item.getText());
               	// In the open popup, show the text next to the icon
            	if (((JComboBox)m_mainComponent).isPopupVisible()) {
            		imageIcon.setText(item.getText());
            		imageIcon.setHorizontalAlignment(SwingConstants.LEFT);
            	}
            	if (isSelected) {
                   imageIcon.setBackground(list.getSelectionBackground());
                   imageIcon.setForeground(list.getSelectionForeground());
                } else {
                   imageIcon.setBackground(list.getBackground());
                   imageIcon.setForeground(list.getForeground());
                }
                return imageIcon;
            } else {
            	// Homepage UI uses its own list colours
            	if(WebtopUIType.getTypeOf(m_mainComponent) ==  WebtopUIType.HomepageUI) {
            		if (isSelected) {
                        list.setSelectionBackground(
                        		SSALookAndFeel.getColorProperty(
                        		HOMEPAGEUI_LISTBOX_SELECTED_BACKGROUND_COLOR_ID));
            		} else {
            			list.setBackground(
            					SSALookAndFeel.getColorProperty(
            					HOMEPAGEUI_LISTBOX_ENABLED_BACKGROUND_COLOR_ID));
            		}
                }
            	return super.getListCellRendererComponent(
            				list, value, index, isSelected, cellHasFocus);
            }
    	}
	}
    
    // implementation of DocumentListener for Editable JComboBox
	public void changedUpdate(DocumentEvent event) {
		// Each edit of the editor text is forwarded unless the widget itself is setting the value.
		if (!m_inDataSourceChange)
			updateDatasourceWithValue(true);
	}
	
	public void insertUpdate(final DocumentEvent ev) {
		if (!m_inDataSourceChange)
			updateDatasourceWithValue(true);
	}
	
	public void removeUpdate(DocumentEvent event) {
		if (!m_inDataSourceChange)
			updateDatasourceWithValue(true);
	}
	
	protected void updateDatasourceWithValue(boolean cacheChange) {
		// The editor text is sent as both value and text; with no listener nothing is reported,
		// not even to the superclass.
		if (m_mainComponent instanceof JComboBox) {
			String text = null;
			JTextComponent editor = (JTextComponent) ((JComboBox) m_mainComponent).getEditor().getEditorComponent();
			text = editor.getText();
			if (m_widgetListener != null){
				m_widgetListener.valueChanged(text, text, cacheChange, null);
				super.datasourceValueChanged(text);
			}
		}
	}
	
	  protected boolean isSomeSortOfEdit() {
	    	return true;
		}
	  
	 /**
	 * The combo box width follows its widest item, so the reported width is reduced by the
	 * difference between the widest item text and the selected item text.
	 */

    protected int getComponentSizeForText() {
    	// The UI's preferred width is reduced by the widest text minus the selected text: 150 with
    	// widest 100 and selected 40 gives 90; with no selection the whole widest width is
    	// subtracted. SHOW boxes use the superclass.
    	int width = 0;
    	if (getType() == EDIT && m_mainComponent instanceof JComboBox ) {
    		 final JComboBox combobox = (JComboBox) m_mainComponent;
    		 FontMetrics fm = combobox.getFontMetrics(combobox.getFont());
    		 width += combobox.getUI().getPreferredSize(m_mainComponent).width;
    		 
    		 int maxWidth = 0;
    		 
    		 // The widest text is measured over the model's items. An item with null text throws
    		 // here.
    		 for (int i = 0; i < m_listModel.getSize(); i++) {
    			XListItem listitem = (XListItem) m_listModel.getElementAt(i);
  		        maxWidth = Math.max(maxWidth, fm.stringWidth(listitem.getText()));
    		 }
    	
    		 XListItem curItem = getSelectedItem();
    		 int selWidth = curItem != null ? fm.stringWidth(curItem.getText()) : 0;
    		 width -= (maxWidth -selWidth); 
    		 
    	} else {
    		  width = super.getComponentSizeForText();
    	}
    	
    	return width;
	}
    
    public boolean isDecorationAllowed() {
    	// Decoration is allowed only for display-only boxes.
    	return isDisplayOnly();
    }

    /*
 	 * getNormalForegroundColor - returns the look and feel's combo box foreground;
 	 * selection and disabled states are not handled here.
 	 */
	protected Color getNormalForegroundColor() {
   		// Read from the look and feel's ComboBox.foreground key.
   		return UIManager.getColor("ComboBox.foreground");
    }
    
	protected Color getNormalBackgroundColor() {
		// SHOW boxes and dummy widgets use the superclass colour; otherwise read-only non-display
		// boxes take the read-only sample, disabled boxes the disabled sample, and the rest the
		// enabled sample.
		if (m_type == SHOW)
			return super.getNormalBackgroundColor ();
		
		// The samples are never added to a container; they are only created once so their
		// look-and-feel backgrounds can be read.
		if (s_readOnly == null) {
			s_readOnly = new JComboBox();
			s_readOnly.setVisible(true);
			s_readOnly.setEnabled(true);
			s_readOnly.setEditable(false);
		}
		
		if (s_disabled == null) {
			s_disabled = new JComboBox();
			s_disabled.setVisible(true);
			s_disabled.setEnabled(false);
		}
		
		if (s_enabled == null) {
			s_enabled = new JComboBox();
			s_enabled.setVisible(true);
			s_enabled.setEnabled(true);
		}
		
		if (m_dummy)
			return super.getNormalBackgroundColor ();

		if  (isReadOnly () && ! isDisplayOnly ())
			return s_readOnly.getBackground ();
		
		if ( ! isEnabled())
			return s_disabled.getBackground ();
		
		return s_enabled.getBackground ();
	}

}
