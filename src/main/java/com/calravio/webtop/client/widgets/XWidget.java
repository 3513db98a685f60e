package com.calravio.webtop.client.widgets;

import com.calravio.laf.WebtopUIType;
import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.ICustomizeHandler;
import com.calravio.webtop.client.IDataSourceListener;
import com.calravio.webtop.client.IWidgetListener;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * XWidget: Extended Widget :-) - Derived from JPanel (made in this case transparent to be able to
 * put it into JTaskPanes)
 */

public class XWidget extends JPanel implements IDataSourceListener, IHideable, FocusListener,
		KeyListener, FrameworkReferent {
	public static final short FIELD_NORMAL = -1;
	public static final short FIELD_BOLD = 0;
	public static final short FIELD_REVERSE = 1;
	public static final short FIELD_UNDERLINED = 2;
	public static final short FIELD_FLASHING = 3;
	public static final short FIELD_AUTOSUGGEST = 4;
	// Border
	protected static final Border BORDER = BorderFactory.createEmptyBorder();
	// Main component
	protected JComponent m_mainComponent;
	protected Color m_mainComponentPreviousForegroundColor;
	protected Color m_mainComponentPreviousBackgroundColor;
	// Was the main component opaque before inverting?
	private boolean m_mainComponentWasOpaque;
	// Was the main component opaque before using the formatting?
	private boolean m_wasOpaqueFormatting;
	// Save listener for data source
	protected IWidgetListener m_widgetListener = null;
	// Flags
	protected boolean m_displayOnly = false;
	protected boolean m_dummy = false; // Is this widget in dummy state?
	private boolean m_readonly = false;
	/** the fieldName referenced by this XWidget. May be null. */
	protected String m_fieldName;
	/** the virtual group of this XWidget or null */
	private XVirtualGroup m_group;
	/** The group ID of the visual group, i.e. which tab the widget belongs under */
	private int m_visualGroupId;
	/** if we're in customize mode, here is the customizeHandler */
	protected ICustomizeHandler m_customize;
	/** true if this is a dependent field. */
	protected boolean m_dependent = false;
	/** field label */
	protected String m_label;
	/** original field label */
	protected String m_originalLabel;
	/** field labelStyle */
	protected String m_labelStyle;
	/** is field visible? */
	protected boolean m_visible = true;
	/** the show/hide button */
	private ImageButton m_showHideButton;
	/** the customize label button */
	private ImageButton m_customizeLabelButton;
	/** is this field initially hidden? */
	private boolean m_initialHidden = false;
	/** is this field mandatory? */
	private boolean m_mandatory = false;
	/** should we draw the dots? */
	private boolean m_drawDots = false;
	/** text */
	private String m_text;
	/** our parent xwidget, if we are dependent) */
	private XWidget m_dependentParent;
	/** our dependent children if we have them */
	private List<XWidget> m_dependentChildren;
	/** should the dependent be visible? - Takes parent's state into account */
	private boolean m_visibleDependent = true;
	/** background color */
	protected Color m_defaultBackgroundColor;
	/** foreground color */
	protected Color m_defaultForeGroundColor;
	/** current background color, if it is conditionally formatted */
	private Color m_currentConditionalBackgroundColor;
	/** size, from schema */
	protected int m_size = -1;
	/** should the field be displayed without background fill? */
	protected boolean m_showAsLabel;
	/** does this get all remaining space, or have strict size? */
	protected boolean m_mainComponentUsesAllRemainingSpace = true;
	/** are we in a cell of a grid? */
	private boolean m_inGrid = false;
	/** Do we render in easy filter? */
	private boolean m_easyFilter = false;

	private int m_rowNumber;

	protected Framework m_framework;
	/** is accessibility on? */
	protected boolean m_accessibility = false;
	/** border saved while dummied */
	private Border m_savedBorder;
	/**
	 * Returns null when there are no look-and-feel defaults, the key is missing or the value is
	 * not a Color, so callers must handle a null result.
	 */
	static Color getDefaultLAFColor(String a_defaultPropertyKey) {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		if (defaults != null) {
			Object lightColorObj = defaults.get(a_defaultPropertyKey);
			if (lightColorObj != null && lightColorObj instanceof Color) {
				return (Color) lightColorObj;
			}
		}
		return null;
	}
	static {
		Color lightColor = getDefaultLAFColor("TextField.light");
		if (lightColor != null) {
			s_displayOnlyBorder = new DisplayOnlyFieldBorder(lightColor);
		} else {
			s_displayOnlyBorder = new DisplayOnlyFieldBorder();
		}
	}
	/** display only - inverted */
	private boolean m_inverted;
	/** border for decorated display-only fields */
	private static Border s_displayOnlyBorder;
	/** empty border */
	private static final Border s_emptyBorder = new EmptyBorder(0, 0, 0, 0);

    /**
     * Builds an HTML tooltip from the text and the format descriptions, skipping empty
     * descriptions and joining the rest with "<br>". For example "Amount" with ["max 10", "",
     * "digits"] gives "<html><u>Amount</u><br>max 10<br>digits</html>" (after normalizing). With
     * no usable description the normalized text is returned as is, and that may be null.
     */
    public static String generateFormatDescriptionTooltip(String a_text, List<String> a_formatDescription) {
		String formatDescriptionTooltip = ""; 	
		if ((a_text != null) && !a_text.isEmpty()) {
			a_text = StringUtil.normalize(a_text);
		}
		if (a_formatDescription != null){
			for (String formatDescriptionText : a_formatDescription) {
				if(!"".equals(formatDescriptionText)) {
					formatDescriptionText = StringUtil.normalize(formatDescriptionText);
					if (!formatDescriptionTooltip.isEmpty()) {
						formatDescriptionTooltip = formatDescriptionTooltip + "<br>" + formatDescriptionText;
					} else {
						formatDescriptionTooltip = formatDescriptionText;
					}
				}
			}
		}
		// The text is underlined only when there is at least one description; otherwise it is
		// returned without any HTML wrapping.
		if (formatDescriptionTooltip != null && !formatDescriptionTooltip.isEmpty()) {
			formatDescriptionTooltip = "<html>" +
				(((a_text != null) && !a_text.isEmpty()) ? "<u>" + a_text + "</u>" + "<br>" : "") +
				formatDescriptionTooltip + "</html>";
		} else {
			formatDescriptionTooltip = a_text;
		}
		return formatDescriptionTooltip;
	}

	/**
	 * The XWidget Layout: Standard is following: Only the scrollpane or the mainComponent will
	 * really participate - the other components will just stay where they are. But someone could
	 * overwrite this Layout manager to have something different.
	 */
	public class XWidgetLayout implements LayoutManager {
		public static final int HORIZONTAL_SPACING = 2;

		private static final int SPACING_BOTH = 0;
		private static final int SPACING_LEFT = 1;
		private static final int SPACING_RIGHT = 2;

		private Dimension m_minDim = null;
		private Dimension m_prefDim = null;
		private boolean m_textFilled = false;

		public XWidgetLayout() {
		}

		/**
		 * Any change to the children invalidates the cached sizes, so they are recomputed on the
		 * next query.
		 */
		public void addLayoutComponent(String name, Component comp) {
			m_minDim = null;
			m_prefDim = null;
		}

		public void layoutContainer(Container target) {
			Insets insets = target.getInsets();

			int ncomponents = target.getComponentCount();

			// The preferred widths of all visible non-main children are summed first, so the main
			// component can receive exactly the width that is left over.
			int widthOthers = 0;

			int height = target.getHeight() - insets.top - insets.bottom;

			int y = 0;

			for (int i = 0; i < ncomponents; i++) {
				Component comp = target.getComponent(i);
				if (comp.isVisible() && (comp != m_mainComponent && !(comp instanceof JScrollPane))) {
					Dimension d = comp.getPreferredSize();

					widthOthers += d.width;
				}
			}

			int pos = insets.left;
			// In bidi mode pos starts at the right edge and is decreased before each child is
			// placed, so the first child ends up rightmost.
			if (m_framework.isInBidiMode()) {
				pos = target.getWidth() - insets.left;
			}

			for (int i = 0; i < ncomponents; i++) {
				Component comp = target.getComponent(i);
				if (comp.isVisible()) {
					int preferredHeight = comp.getPreferredSize().height; //preferred height of the component
					if (comp instanceof JScrollPane) {
						preferredHeight = height;
					}
					// Centers the child vertically and rounds the offset up. For example, a height
					// of 21 and a preferred height of 16 give y = top + 3.
					y = insets.top + (int) Math.ceil(0.5 * (height - preferredHeight));
					if (comp == m_mainComponent || comp instanceof JScrollPane) {
						if (m_mainComponentUsesAllRemainingSpace == true) {
							//Let's use the rest of the space, what we really can
							int w = target.getWidth() - insets.left - insets.right - widthOthers;
							if (m_framework.isInBidiMode()) {
								pos -= w;
							}
							// In a grid the main component fills the full inner height instead of
							// being centered at its preferred height.
							if (m_inGrid) { // if in grid, we use the whole size, excluding insets
								comp.setBounds(pos, insets.top, w, target.getHeight() - insets.top - insets.bottom);
							} else {
								comp.setBounds(pos, y, w, preferredHeight);
							}
						} else { // for showing a label, here
							if (m_framework.isInBidiMode()) {
								pos -= comp.getPreferredSize().width;
							}
							layoutComponentAccordingItsPreferredSize(target, pos, comp, y);
						}
					} else {
						if (m_framework.isInBidiMode()) {
							pos -= comp.getPreferredSize().width;
						}
						layoutComponentAccordingItsPreferredSize(target, pos, comp, y);
					}

					// take in account the 'next' component to put there later..
					if (!m_framework.isInBidiMode()) {
						pos += comp.getWidth();
					}
				}
			}

			// Apply horizontal spacing, if necessary
			if (mustApplyHorizontalSpacing()) {
				int componentCount = target.getComponentCount();

				// Apply spacing on both sides
				if (componentCount == 1) {
					applySpacing(target.getComponent(0));
				}

				else if (componentCount > 1) {
					applySpacing(target.getComponent(0), SPACING_LEFT);
					applySpacing(target.getComponent(componentCount - 1), SPACING_RIGHT);
				}
			}
		}

		private void applySpacing(Component component) {
			applySpacing(component, SPACING_BOTH);
		}

		private void applySpacing(Component component, int spaceLocation) {
			Rectangle r = component.getBounds();
			if (spaceLocation == SPACING_BOTH || spaceLocation == SPACING_LEFT) {
				r.x += HORIZONTAL_SPACING;
			}
			if (spaceLocation == SPACING_BOTH) {
				r.width -= HORIZONTAL_SPACING * 2;
			} else {
				r.width -= HORIZONTAL_SPACING;
			}
			component.setBounds(r);
		}

		private boolean mustApplyHorizontalSpacing() {
			// Horizontal spacing must be applied in display-only grid cells
			return m_inGrid && !isInEasyFilter() && (isDisplayOnly());
		}

		/**
		 * A lone child with centre or right alignment is placed by that alignment, ignoring pos.
		 * Alignment values other than 0, 0.5 and 1 leave the child where it was.
		 */
		private void layoutComponentAccordingItsPreferredSize(Container target, int pos,
				Component comp, int a_y) {
			Dimension d = comp.getPreferredSize();
			// eg. calendar / checkbox will get all alone, so we do the stuff here.
			if (target.getComponentCount() <= 1 && getAlignmentX() != 0) {
				if (getAlignmentX() == 0.5f) {
					comp.setBounds((int) (0.5 * (target.getWidth() - d.width)), a_y, d.width,
							d.height);
				} else if (getAlignmentX() == 1) {
					Insets insets = target.getInsets();
					comp.setBounds(target.getWidth() - d.width - insets.right, a_y, d.width,
							d.height);
				}
			} else {
				comp.setBounds(pos, a_y, d.width, d.height);
			}
		}

		private int getPreferredSize(int a_size, double a_pixelsPerChar, boolean a_inGrid) {
			return XWidget.getPreferredSize(a_size, a_pixelsPerChar, a_inGrid);
		}

		/**
		 * Computes the minimum or preferred size depending on the pixels-per-char value passed in.
		 * The main component's width comes from the schema size and the text width, adjusted by
		 * widget kind; other children add their preferred width.
		 */
		private Dimension layoutSize(Container target, double pixelsPerChar) {
			Insets insets = target.getInsets();

			int ncomponents = target.getComponentCount();
			int maxHeight = 0;
			int totalWidth = 0;

			// remember whether the text was known when this size was computed
			m_textFilled = m_text != null;

			for (int i = 0; i < ncomponents; i++) {
				Component comp = target.getComponent(i);
				Dimension d = comp.getPreferredSize();

				if (comp == m_mainComponent || comp instanceof JScrollPane) {
					int widthOnBasisOfSize = getPreferredSize(m_size, pixelsPerChar, m_inGrid);
					int widthOnBasisOfText = m_text == null ? 0 : m_framework
							.getLabelWidth(m_text);

					// if it is bold - use a bit more
					if (comp.getFont() != null && comp.getFont().isBold()) {
						widthOnBasisOfSize = (int) (widthOnBasisOfSize * 1.2);
						widthOnBasisOfText = (int) (widthOnBasisOfText * 1.2);
					}
					if (comp.getFont() != null && comp.getFont().isItalic()) {
						widthOnBasisOfSize = (int) (widthOnBasisOfSize * 1.1);
						widthOnBasisOfText = (int) (widthOnBasisOfText * 1.1);
					}
					int width;
					if (m_inGrid) {
						width = widthOnBasisOfSize;
							// Grid cells add the sub-component width plus 6 px of padding, and a
							// combo box gets another 8 px for its wider border.
							width += getWidthSubComponent() + 6;
						//Combobox in a grid has bigger borders
						if (comp instanceof JComboBox) {
							width = width + 8;
						}

					} else if (comp instanceof AbstractButton) {
						// no do nothing - eg checkboxes, radiobuttons (display only)
						width = d.width;
					} else if (comp instanceof JComboBox) {
						// add another 20 px for the button
						width = d.width;

						width = Math.max(widthOnBasisOfSize, width);
						width += 20;
					} else if (isSomeSortOfEdit() && !m_showAsLabel) {
						width = Math.max(widthOnBasisOfSize, widthOnBasisOfText) + 10;

						if (XWidget.this instanceof XEdit) {
							XEdit edit = (XEdit) XWidget.this;
							int displayL = edit.getDisplaylength();
							int maxL = edit.getXWidgetMaxlength();

							// When the maximum length is below the display length, the component's
							// own preferred width is used instead.
							if (maxL < displayL)
								width = d.width;

							if (m_displayOnly) {
								// if very big - take the size-based width only
								if (width > widthOnBasisOfSize + widthOnBasisOfSize * 0.3) {
									width = widthOnBasisOfSize;
								}
								// otherwise at least the text's width
								else {
									width = Math.max(widthOnBasisOfText + 5, width);
								}
							}
						}

						width = Math.max(width, d.width);
					} else {
						width = widthOnBasisOfText + 5;

						width = Math.max(width, d.width);
					}

					totalWidth += width;
				} else {
					totalWidth += d.width;
				}

				maxHeight = Math.max(maxHeight, d.height);
			}

			// Check for minimum height
			if (maxHeight + insets.top + insets.bottom < Framework.TEXTFIELD_HEIGHT) {
				maxHeight = Framework.TEXTFIELD_HEIGHT - insets.top - insets.bottom;
			} else {
				maxHeight += insets.top + insets.bottom;
			}

			// Add space for horizontal spacing, if necessary
			if (mustApplyHorizontalSpacing()) {
				totalWidth += HORIZONTAL_SPACING * 2;
			}
			return new Dimension(totalWidth, maxHeight);
		}

		public Dimension minimumLayoutSize(Container target) {
			// The cached size is recomputed when it is missing, when it is narrower than 5 px
			// (probably measured before fonts or text were ready), or when text has appeared since
			// it was measured.
			if (m_minDim == null || m_minDim.width < 5 || (m_text != null && !m_textFilled)) {
				m_minDim = layoutSize(target, Framework.AVG_PIXELS_PER_CHAR);
			}
			return m_minDim;
		}

		public Dimension preferredLayoutSize(Container target) {
			if (m_prefDim == null || m_prefDim.width < 5 || (m_text != null && !m_textFilled)) {
				m_prefDim = layoutSize(target, Framework.PIXELS_PER_CHAR);
			}
			return m_prefDim;
		}

		public void removeLayoutComponent(Component comp) {
			m_minDim = null;
			m_prefDim = null;
		}
	}

	public XWidget(Framework a_fw, String a_fieldName, JComponent a_mainComponent, boolean a_displayOnly) {
		this(a_fw, a_fieldName, a_mainComponent, a_displayOnly, false, 0, 0, false);
	}

	public XWidget(Framework a_fw, String a_fieldName, JComponent a_mainComponent, boolean a_displayOnly, boolean a_showAsLabel) {
		this(a_fw, a_fieldName, a_mainComponent, a_displayOnly, false, 0, 0, a_showAsLabel);
	}

	/**
	 * With a null main component the widget itself acts as the main component. This is why many
	 * methods below compare m_mainComponent with this to avoid recursing into themselves.
	 */
	public XWidget(Framework a_fw, String a_fieldName, JComponent a_mainComponent, boolean a_displayOnly, boolean a_scrollable,
			int vsbPolicy, int hsbPolicy, boolean a_showAsLabel) {
		// Transparent by default, so the widget can sit inside task panes; setInGrid makes it
		// opaque for grid cells.
		setOpaque(false);

		m_framework = a_fw;
		m_displayOnly = a_displayOnly;
//fw is already set => we need to be able to get the resources here.
		setLayout(new XWidgetLayout());

		applyComponentOrientation(m_framework.getComponentOrientation());

		m_fieldName = a_fieldName;

		if (a_mainComponent == null) {
			m_mainComponent = this;
		} else {
			m_mainComponent = a_mainComponent;
			m_mainComponent.applyComponentOrientation(m_framework.getComponentOrientation());

			if (a_scrollable) {
				JScrollPane scroll = new JScrollPane(m_mainComponent, vsbPolicy, hsbPolicy);
				scroll.applyComponentOrientation(m_framework.getComponentOrientation());
				if (m_displayOnly) {
					scroll.setBorder(s_emptyBorder);
				}
				add(scroll);
			} else {
				add(m_mainComponent);
			}
		}
		if (!(this instanceof XLabel)) {
			if (m_framework.isAccessibility()) {
				m_accessibility = true;
			}
		}

		// In accessibility mode a display-only field becomes an ordinary read-only field, so it
		// stays focusable and can be reached by assistive tools. XLabel is excluded above.
		if (m_displayOnly && m_accessibility) {
			m_displayOnly = false;
			setReadOnly(true);
		}

		if (m_displayOnly) {
			m_mainComponent.setFocusable(false);
			m_mainComponent.setOpaque(false);

			m_mainComponent.setCursor(Cursor.getDefaultCursor());
			m_mainComponent.setBorder(BORDER);
			m_mainComponent.setDropTarget(null); // no dropping for display-only
		} else {
			m_mainComponent.setFocusable(true);
			// FocusListeners are available for all components (even they may
			// not be focusable)
			// - we use these to scroll ourself into our view.
			m_mainComponent.addFocusListener(this);

		}

		m_showAsLabel = a_showAsLabel;
	}

	public Framework getFramework() {
		return m_framework;
	}

	public boolean isAccessibility() {
		return m_accessibility;
	}

	// we set the name in the coresponding inner component too(especially
	// usefull if we used setImpl)
	
	public void setName(String a_name) {
		// When the main component is this widget, delegating would call this method again without
		// end, so super is used instead.
		if (m_mainComponent != null && this != m_mainComponent) { // if mainComponent is us, please avoid recursion.
			m_mainComponent.setName(a_name);
		} else {
			super.setName(a_name);
		}
	}

	/**
	 * Sets the customize handler for this field, and adds the basic components for customization.
	 * <b>Cannot be undone</b>.
	 */
	public void customize(boolean a_dependent, ICustomizeHandler a_handler, boolean a_initialHidden) {
		m_customize = a_handler;
		m_dependent = a_dependent;

		// The customize buttons are put in front of the components that are already there,
		// the trailing components behind them.
		Component[] comps = getComponents();
		removeAll();

		addLeadingComponentsForCustomize();

		for (int i = 0; i < comps.length; i++) {
			add(comps[i]);
		}

		addTrailingComponentsForCustomize();

		setInitialHidden(a_initialHidden);

		validate();

		// Register for notify: Clients can query xwidget for notifies.
		if (a_handler != null) {
			a_handler.registerWidget(this);
		}
	}

	/**
	 * Besides the regular addMouseListener, we add it always to the component (because
	 * SmartFocusAdaptor needs it for deciding wheter to go to display mode or not), we also add it
	 * to ourself if desired.
	 * 
	 * @param listener
	 * @param a_toPanelToo
	 */
	public synchronized void addMouseListener(MouseListener listener, boolean a_toPanelToo) {
		// Mouse listeners always go to the main component. removeMouseListener only removes from
		// the main component, so a listener also added to the panel stays registered there.
		m_mainComponent.addMouseListener(listener);
		if (a_toPanelToo) {
			super.addMouseListener(listener);
		}
	}

	/*
	 * Adds the listener to the main component only
	 */
	public synchronized void addMouseListener(MouseListener listener) {
		addMouseListener(listener, false);
	}

	public synchronized void removeMouseListener(MouseListener listener) {
		m_mainComponent.removeMouseListener(listener);
	}

	/*
	 * Process the focus for the m_mainComponent ONLY since it is the only focusable component for
	 * this widget. For the JPanel instance just pass it to the super() method. We do it this way
	 * instead of checking the instance type since this is more efficient.
	 */
	public synchronized void addFocusListener(FocusListener listener) {
		// Focus listeners go to the main component, since that is the focusable part, unless the
		// widget is its own main component.
		if (m_mainComponent == this) {
			super.addFocusListener(listener);
		} else {
			m_mainComponent.addFocusListener(listener);
		}
	}

	/*
	 * Process the focus for the m_mainComponent ONLY since it is the only focusable component for
	 * this widget. The super() method is never used - we don't have a private role in the
	 * implementation of this JPanel. We do it this way instead of checking the instance type since
	 * this is more efficient. See comment for addFocusListener() for more details.
	 */
	public synchronized void removeFocusListener(FocusListener listener) {
		m_mainComponent.removeFocusListener(listener);
	}

	public synchronized MouseListener[] getMouseListeners() {
		return m_mainComponent.getMouseListeners();
	}

	public void addKeyListener(KeyListener listener) {
		m_mainComponent.addKeyListener(listener);
	}

	public void requestFocus() {
		m_mainComponent.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return m_mainComponent.requestFocusInWindow();
	}

	public void setMinimumSize(Dimension dim) {
		m_mainComponent.setMinimumSize(dim);
		super.setMinimumSize(dim);
	}

	/**
	 * inverse with color possibility
	 */
	public void setInverse(boolean a_inverse, Color inverseColour) {
		if (inverseColour != null)
			doInverse(a_inverse, inverseColour);
		else
			doInverse(a_inverse);

	}

	public void setInverse(boolean a_inverse) {
		setInverse(a_inverse, null);
	}

	protected void doInverse(boolean a_inverse) {
		doInverse(a_inverse, getInverseBackgroundColor());
	}

	/**
	 * inverseColor must not be null. When inverting, the pre-inversion background is remembered
	 * unless the current background is the grid mouse-over colour, so that a hover highlight is
	 * never taken for the real background.
	 */
	protected void doInverse(boolean a_inverse, Color inverseColor) {
		m_inverted = a_inverse;

		if (a_inverse) {
			if (inverseColor.equals(UIManager.getColor("XGrid.mouseOver")))
				m_mainComponent.setForeground(UIManager.getColor("XGrid.mouseOverForeground"));
			else
				m_mainComponent.setForeground(getInverseForegroundColor());

			m_mainComponentWasOpaque = m_mainComponent.isOpaque();

			// previous color is current color
			if (!m_mainComponent.getBackground().equals(UIManager.getColor("XGrid.mouseOver")))
				m_mainComponentPreviousBackgroundColor = m_mainComponent.getBackground();
			setBackground(inverseColor);

		} else {

			m_mainComponent.setForeground(m_defaultForeGroundColor);
			// Restores the opacity recorded at the last inversion. Un-inverting without a prior
			// inversion applies the default of false.
			m_mainComponent.setOpaque(m_mainComponentWasOpaque);

			if (m_dummy) {
				setBackground(getNormalBackgroundColor());
			} else {
				setBackground(m_defaultBackgroundColor);
			}
		}

	}

	/**
	 * Clone this widget for the use in a grid. Contents of XWidget belongs to a row, so it can
	 * never be shared. In contrast to this, widgets should be stateless and thus possible to share
	 * 
	 */
	public XWidget cloneWidget() {
		return null;
	}

	/**
	 * 
	 * @param a_ds
	 *            data source - null if no xwidget is used (grids)
	 * @param a_rowNumber
	 *            the row of the source
	 */
	public void setDataSource(AbstractDatasource a_ds, int a_rowNumber) {
		if (m_fieldName != null && a_ds != null) {
			m_rowNumber = a_rowNumber;

			// used for interaction between Abstractwidget <-> incoming data IDataSourceListener out of Datasource

			AbstractDatasource.Field datasourceField = a_ds.addDataSourceListener(this, a_rowNumber, m_fieldName);

			// we 'register' as a listener, so we can send action commands, values or the like

			addWidgetListener(datasourceField);
		}
	}

	public int getRowNumber() {
		return m_rowNumber;
	}

	public IWidgetListener getWidgetListener() {
		return m_widgetListener;
	}

	/**
	 * Is this Widget just a widget to display and not to edit?
	 */
	public boolean isDisplayOnly() {
		return m_displayOnly;
	}

	/**
	 * implements focuslistener (which we always have for ourself, e.g. giving mouse-listeners to
	 * m_mainComponent too ..
	 */
	public void focusGained(FocusEvent focusGainedEvent) {
		// make sure that the component will really become visible..
		// (natural) horizontal scroll: we want to scroll as if we would
		// scroll,but centered..

		Rectangle r = new Rectangle(-150, 0, m_mainComponent.getWidth() + 300, m_mainComponent
				.getHeight());
		scrollRectToVisible(r);
	}

	public void focusLost(FocusEvent focusLostEvent) {
	}

	/** implements datasource IDataSourceListener: get commands from datasource */
	public void datasourceLabelChanged(String a_newLabel) {
	}

	/** implements datasource IDataSourceListener: get commands from datasource */
	public void datasourceLabel2Changed(String a_newLabel) {
	}

	/** implements datasource IDataSourceListener: get commands from datasource */
	public void datasourceLabel3Changed(String a_newLabel) {
	}

	/** implements datasource IDataSourceListener: get commands from datasource */
	public void datasourceValueChanged(String a_newValue) {
		// Treats an unknown text as empty, so the first real value also counts as a change for the
		// customize handler.
		if (m_text == null) {
			m_text = "";
		}
		// The customize handler is told about the change only when the new value differs,
		// customizing is active and the field belongs to a virtual group.
		if (a_newValue != null && !a_newValue.equals(m_text) && m_customize != null && getVirtualGroup() != null)
		{
			m_customize.fieldDefaultValueChanged(getFieldName(),
				"" + getVirtualGroup().getGroupId(), a_newValue, m_visible, isInitialHidden());
		}
		m_text = a_newValue;
		checkForDots();
	}

	/** Usually not required to overwrite. */
	public void addListeners() {
		if (m_widgetListener != null && m_widgetListener instanceof AbstractDatasource.Field) {
			((AbstractDatasource.Field) m_widgetListener).addListener(this);
		}
	}

	/** Usually not required to overwrite. */
	public void removeListeners() {
		if (m_widgetListener != null && m_widgetListener instanceof AbstractDatasource.Field) {
			((AbstractDatasource.Field) m_widgetListener).removeListener(this);
		}
	}

	/**
	 * A display-only widget always reports itself as disabled; otherwise enabled means not
	 * read-only.
	 */
	public boolean isEnabled() {
		if (m_displayOnly) {
			return false;
		} else {
			return !m_readonly;
		}
	}

	/**
	 * setEnabled with view in mind: Disabled = ReadOnly
	 */
	public void setEnabled(boolean enabled) {
		setReadOnly(!enabled);
		// The background is re-derived after the read-only change, but a conditional-format
		// background is left in place.
		m_mainComponentPreviousBackgroundColor = m_mainComponent.getBackground();
		m_defaultBackgroundColor = getNormalBackgroundColor();
		if (m_currentConditionalBackgroundColor == null) {
			setBackground(m_defaultBackgroundColor);
		}

	}

	public void setBrowseEnabled(boolean enabled) {
		this.setWidgetBrowseEnabled(enabled);
	}

	public void setTransferHandler(TransferHandler newHandler) {
		super.setTransferHandler(newHandler);
		m_mainComponent.setTransferHandler(newHandler);
	}

	/**
	 * The requested state is recorded in m_visibleDependent even when the method returns early, so
	 * a child hidden by its parent becomes visible later when the parent is shown again.
	 */
	public void setVisible(boolean visible) {
		// ignore if same => if we are a dependent field, of course we
		// should perform this routine
		if (m_customize == null && m_visible == visible) {
			return;
		}

		m_visibleDependent = visible;

		// If visible and our dependent parent is not visible, we can't be visible
		if (m_dependentParent != null && visible && !m_dependentParent.shouldBeVisible()) {
			return;
		}

		// Outside customize mode the children are re-evaluated recursively. Note that
		// showOrHideDependentChildren also applies this widget's own state through setVisibleImpl.
		if (m_dependentChildren != null) {
			if (m_customize == null) {
				showOrHideDependentChildren();
			}
		}

		setVisibleImpl(visible);
	}

	private void setVisibleImpl(boolean visible) {
		// ignore if same => if we are a dependent field, of course we
		// should perform this routine
		if (m_customize == null && m_visible == visible) {
			return;
		}

		m_visible = visible;

		// customize stuff needs special treatment
		if (m_customize != null) {
			// Before the handler is initialized, visibility is applied plainly. A field that is
			// hidden forever keeps its panel hidden. Otherwise the panel stays visible so the
			// show/hide button remains reachable, and the change goes only to the handler and the
			// button state.
			if (!m_customize.isInitialized()) {
				if (m_mainComponent != this) {
					m_mainComponent.setVisible(visible);
				}
				super.setVisible(visible);
			} else if (m_customize.isForeverHidden(this)) {
				if (m_mainComponent != this) {
					m_mainComponent.setVisible(visible);
				}
				super.setVisible(false);
			} else {
				if (m_showHideButton != null) {
					m_showHideButton.setSelected(!visible);
				}

				visibilityChanged(visible);
				// enable mainComponent, as disabling it does not actually hide it
				m_mainComponent.setEnabled(true);
				// so that button is there as well
				super.setVisible(true);
			}
		} else {
			if (m_mainComponent != this) {
				m_mainComponent.setVisible(visible);
			}
			super.setVisible(visible);
		}
	}

	/**
	 * Sets the XWidget to Read Only.
	 */
	public void setReadOnly(boolean readonly) {
		m_readonly = readonly;

		// Display-only widgets only refresh their background; focusability and the enabled state
		// stay as the constructor set them.
		if (m_displayOnly) {
			m_defaultBackgroundColor = getNormalBackgroundColor();

			if (m_currentConditionalBackgroundColor == null) {
				setBackground(m_defaultBackgroundColor);
			}

			return;
		}

		m_mainComponent.setFocusable(!readonly);
		setWidgetSpecificReadOnly(readonly);
		m_mainComponentPreviousBackgroundColor = m_mainComponent.getBackground();
		m_defaultBackgroundColor = getNormalBackgroundColor();

		if (m_currentConditionalBackgroundColor == null) {
			setBackground(m_defaultBackgroundColor);
		}
	}

	/**
	 * Returns whether the XWidget is ReadOnly or not. Use isEnabled() for Swing consistency
	 */
	public boolean isReadOnly() {
		return m_readonly;
	}

	public void setWidgetSpecificReadOnly(boolean readonly) {
		m_mainComponent.setEnabled(!readonly);
	}

	// Abstract Widget can decide to take this into account or not
	public void setWidgetBrowseEnabled(boolean enabled) {
	}

	/*
	 * Kind of dupplicate to setVisibility, but no checks done & no further cross-modification of
	 * dependents/dependent children
	 */
	public void setDummyState(boolean dummy) {
		if (m_dummy != dummy) {
			m_dummy = dummy;
			m_mainComponent.setVisible(!dummy);
			setBackground(getNormalBackgroundColor());
			if (!m_displayOnly) {
				if (dummy) {
					setWidgetSpecificReadOnly(true);
				} else {
					setWidgetSpecificReadOnly(m_readonly);
				}
			}

			if (dummy) {
				m_savedBorder = getBorder();
				setBorder(getDummyCellBorder4UI());
			} else if (m_savedBorder != null) {
				setBorder(m_savedBorder);
			}
		}
	}

	private final Border getDummyCellBorder4UI() {
		if (WebtopUIType.getTypeOf(this) == WebtopUIType.HomepageUI) {
			return XGrid.HOMEPAGEUI_CELLBORDER;
		}
		return XGrid.DUMMY_CELLBORDER;
	}

	/**
	 * Sets the XWidget's appearance - not supported for all XWidgets. We use
	 * integers for better interpretation of Schemata
	 */

	public void setAppearance(short a_appearance) {
	}

	/**
	 * Registers with the group and links this widget to every XLabel in the group that shares the
	 * same widget listener. This means setDataSource should run before this call, or no label will
	 * match.
	 */
	public void setVirtualGroup(XVirtualGroup a_group) {
		m_group = a_group;
		if (m_group != null) {
			m_group.addMember(this);

			// we want to be used as accompanying field of our labels:
			// we first iterate through all members and set only those XLabels
			if (!(this instanceof XLabel)) {
				for (IHideable member : m_group.getMembers()) {
					if (member instanceof XLabel) {
						XLabel label = (XLabel) member;
						if (label.getWidgetListener() == m_widgetListener) {
							label.setAccompanyingXWidget(this);
						}
					}
				}
			} // EOF if(!(this instanceof XLabel))
		} // EOF if(m_group != null)
	} // EOF setVirtualGroup

	public XVirtualGroup getVirtualGroup() {
		return m_group;
	}

	public void keyPressed(KeyEvent e) {
		if (m_widgetListener != null) {
			// The source is replaced with this widget, so the dispatcher sees the XWidget rather
			// than its inner component.
			e.setSource(this); // another information for webtop dispatcher
			m_widgetListener.actionSpecialkey(e);
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Only one listener is kept; adding another one replaces the previous one.
	 */
	public void addWidgetListener(IWidgetListener a_listener) {
		m_widgetListener = a_listener;
	}

	public void removeWidgetListener(IWidgetListener a_listener) {
		if (m_widgetListener == a_listener) {
			m_widgetListener = null;
		}
	}

	public void setInitialHidden(boolean a_initialHidden) {
		m_initialHidden = a_initialHidden;
	}

	public boolean isInitialHidden() {
		return m_initialHidden;
	}

	/**
	 * Dialog to edit the label text and, if supported, the label style: italic, bold, large, color.
	 */
	class LabelEditDialog extends InternalFrame implements ActionListener {
		private JTextField m_newLabel;
		private JCheckBox m_italic;
		private JCheckBox m_bold;
		private JCheckBox m_large;
		private JColorChooser m_color;

		LabelEditDialog() {
			super(XWidget.this.m_framework);

			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;

			JLabel l1 = new JLabel(m_framework.getResource("CUSTOMIZE_LABEL.text"));
			m_newLabel = JTextComponentCreator.createTextField();
			m_newLabel.setColumns(20);
			m_newLabel.setText(getLabel());

			c.gridx = 0;
			c.gridy = 0;
			panel.add(l1, c);
			c.gridx = 1;
			c.gridy = 0;
			panel.add(m_newLabel, c);

			if (hasLabelStyle()) {
				// italic: [ ]
				JLabel l2 = new JLabel(m_framework.getResource("CUSTOMIZE_LABEL.italic"));
				c.gridx = 0;
				c.gridy = 1;
				panel.add(l2, c);
				m_italic = new JCheckBox();
				c.gridx = 1;
				c.gridy = 1;
				panel.add(m_italic, c);
				m_italic.setSelected(m_mainComponent.getFont().isItalic());

				// bold: [ ]
				JLabel l3 = new JLabel(m_framework.getResource("CUSTOMIZE_LABEL.bold"));
				c.gridx = 0;
				c.gridy = 2;
				panel.add(l3, c);
				m_bold = new JCheckBox();
				c.gridx = 1;
				c.gridy = 2;
				panel.add(m_bold, c);
				m_bold.setSelected(m_mainComponent.getFont().isBold());

				// large: [ ]
				JLabel l4 = new JLabel(m_framework.getResource("CUSTOMIZE_LABEL.large"));
				c.gridx = 0;
				c.gridy = 3;
				panel.add(l4, c);
				m_large = new JCheckBox();
				c.gridx = 1;
				c.gridy = 3;
				panel.add(m_large, c);
				m_large.setSelected(m_mainComponent.getFont().getSize() > UIManager.getFont(
					"Label.font").getSize());

				// color: [color chooser]
				JLabel l5 = new JLabel(m_framework.getResource("CUSTOMIZE_LABEL.color"));
				c.gridx = 0;
				c.gridy = 4;
				panel.add(l5, c);
				m_color = new JColorChooser();
				c.gridx = 1;
				c.gridy = 4;
				panel.add(m_color, c);
				m_color.setColor(m_mainComponent.getForeground());
			}

			setContent(panel);
			addOKButton();
			addCancelButton();
			setTitle(m_framework.getResource("CUSTOMIZE_LABEL.title"));
		}

		public boolean beforeOK() {
			setLabel(m_newLabel.getText());

			// The style string has the form "italic;bold;large;color:<rgb>". The colour part must
			// come last, because setLabelStyle parses everything after "color:" as one integer.
			if (hasLabelStyle()) {
				String style = "";
				if (m_italic.isSelected()) {
					style = style + "italic;";
				}
				if (m_bold.isSelected()) {
					style = style + "bold;";
				}
				if (m_large.isSelected()) {
					style = style + "large;";
				}
				Color color = m_color.getColor();
				// the default color isnt stored ..
				// without this, labels that have a style always
				// already differ from the default, and hence
				// become enlighted !?
				Color defaultColor = UIManager.getColor("Label.foreground");
				int rgb1 = color.getRGB();
				int rgb2 = defaultColor.getRGB();
				// Compares the packed ARGB integers directly. Colours within 10 of the default are
				// treated as the default and are not stored.
				if (Math.abs(rgb1 - rgb2) > 10) {
					style = style + "color:" + color.getRGB();
				}
				if (!style.equals(m_labelStyle)) {
					// even with same color, the color should be set
					// normal if user took back some specialties.
					m_mainComponent.setFont(UIManager.getFont("Label.font"));
					m_mainComponent.setForeground(defaultColor);

					setLabelStyle(style);
				}
			}

			return true;
		}

		/**
		 * Adds the reset button.
		 */
		public void addOtherButtons(JPanel a_panel) {
			JButton reset = new JButton(m_framework.getResource("CMD_CUSTOMIZE_RESET.shorttext"));
			reset.setActionCommand("reset");
			reset.addActionListener(this);
			a_panel.add(reset);
		}

		/** Reset the label */
		public void resetLabel() {
			m_newLabel.setText(m_originalLabel);

			if (hasLabelStyle()) {
				m_italic.setSelected(false);
				m_bold.setSelected(false);
				m_large.setSelected(false);
				m_color.setColor(UIManager.getColor("Label.foreground"));
			}
		}

		public void actionPerformed(ActionEvent a_event) {
			if ("reset".equals(a_event.getActionCommand()))
				resetLabel();
			else
				super.actionPerformed(a_event);
		}
	}

	public void setFont(Font font) {
		if (m_mainComponent == null) {
			super.setFont(font);
		} else {
			m_mainComponent.setFont(font);
		}
	}

	public Font getFont() {
		if (m_mainComponent == null || m_mainComponent == this) {
			return super.getFont();
		} else {
			return m_mainComponent.getFont();
		}
	}

	public void editLabel() {
		LabelEditDialog dialog = new LabelEditDialog();
		dialog.showModal();
	}

	/**
	 * Customize was activated, XWidget should add the basic components it will need for it. (Not
	 * those that have been added by the deriving class)
	 */
	public void addLeadingComponentsForCustomize() {
		// a label edit/label style button
		// and a eyeball that toggles the visibility of the field

		if (hasLabel()) {
			// the customize label button
			m_customizeLabelButton = new ImageButton(getFramework(), ResourceFactory
				.makeIcon("webtop/client/icons/customize/customize_label.gif"));
			m_customizeLabelButton.setRolloverIcon(ResourceFactory
				.makeIcon("webtop/client/icons/customize/customize_label_mo.gif"));
			m_customizeLabelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editLabel();
				}
			});
			m_customizeLabelButton.setFocusable(false);
			if (Webtop.inGuiTestMode()) {
				m_customizeLabelButton.setName(((getFieldName() != null && getFieldName() != "") ? getFieldName()
						+ "_"
						: "")
								+ getContainingGroupId() + "_" + "customizeLabelButton");
			}
			add(m_customizeLabelButton);
		}

		// Not really customize only - some programmer decides which is which
		// fields are fixed and which are not :o)
		if (isHideable()) {
			// the show/hide button
			m_showHideButton = new ImageButton(getFramework(), ResourceFactory
				.makeIcon("webtop/client/icons/customize/show_field.gif"));
			m_showHideButton.setRolloverIcon(ResourceFactory
				.makeIcon("webtop/client/icons/customize/show_field_mo.gif"));
			m_showHideButton.setSelectedIcon(ResourceFactory
				.makeIcon("webtop/client/icons/customize/hide_field.gif"));
			m_showHideButton.setRolloverSelectedIcon(ResourceFactory
				.makeIcon("webtop/client/icons/customize/hide_field_mo.gif"));

			final Runnable toggleVisibility = new Runnable() {
				// Toggles the button state and then applies the opposite of it: a selected button
				// means the field is hidden.
				public void run() {
					m_showHideButton.setSelected(!m_showHideButton.isSelected());

					setVisible(!m_showHideButton.isSelected());
				}
			};

			m_showHideButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// if the field is being hidden...
					if (!m_showHideButton.isSelected()) {
						// ...first make sure that the field is not mandatory
						checkMandatory(toggleVisibility);
					} else {
						// otherwise just show it...
						toggleVisibility.run();
					}
				}
			});

			m_showHideButton.setFocusable(false);
			if (Webtop.inGuiTestMode()) {
				m_showHideButton.setName(((getFieldName() != null && getFieldName() != "") ? getFieldName()
						+ "_"
						: "") + getContainingGroupId() + "_" + "showHideButton");
			}
			add(m_showHideButton);
		}
	}

	/** @return true if this field can be hidden. */
	public boolean isHideable() {
		return !m_dependent;
	}

	/** @return true if this field has a label */
	public boolean hasLabel() {
		return false;
	}

	/** @return true if this field supports a label style */
	public boolean hasLabelStyle() {
		return false;
	}

	/**
	 * Customize was activated, XWidget should add the trailing components it will need for it,
	 * i.e. the mandatory marker.
	 */
	public void addTrailingComponentsForCustomize() {
		if (getMandatory() && isHideable()) {
			JLabel mandatory = new JLabel(ResourceFactory
				.makeIcon("webtop/client/icons/icn_required.png"));
			mandatory.setBorder(new EmptyBorder(0, 5, 0, 5));
			add(mandatory);
		}
	}

	/** @return true if the field name ends with '-' followed by a number */
	public boolean isNumberedField() {
		int numberindex = m_fieldName.lastIndexOf("-");
		if (numberindex > 0) {
			String number = m_fieldName.substring(numberindex + 1);

			try {
				Integer.decode(number.trim());
				return true;
			} catch (NumberFormatException e) {
			}

			return false;

		}

		return false;
	}

	/** Gets the field name */
	public String getFieldName() {
		return m_fieldName;
	}

	/**
	 * Returns the group id, but never less than 1: no group or an id of 0 or below gives 1.
	 */
	public int getFieldGroup() {
		if (m_group == null) {
			return 1;
		} else {
			int id = m_group.getGroupId();
			if (id <= 0) {
				id = 1;
			}
			return id;
		}
	}

	/** @return true if this field is dependent on the previous field */
	public boolean isDependentOnParent() {
		return m_dependent;
	}

	/** @return field label */
	public String getLabel() {
		return m_label;
	}

	public String getLabelStyle() {
		return m_labelStyle;
	}

	/**
	 * m_text is set even for a null label. The earliest non-null label is kept as the original,
	 * and reset() and the dialog's reset return to it.
	 */
	public void setLabel(String a_label) {
		m_text = a_label;

		if (a_label != null && !a_label.equals(m_label)) {
			// we save the original label: it is the earliest received label.
			if (m_originalLabel == null) {
				m_originalLabel = a_label;
			}

			m_label = a_label;
			if (m_customize != null) {
				determineCustomizeLabelButton();
				labelChanged(a_label);
			}
		}
	}

	protected void labelChanged(String a_label) {
		m_customize.fieldLabelChanged(getFieldName(), "" + getContainingGroupId(), a_label);
	}

	protected void visibilityChanged(boolean a_visible) {
		m_customize.fieldVisibilityChanged(getFieldName(), "" + getContainingGroupId(), a_visible,
			isInitialHidden(), m_text);
	}

	public void setLabelStyle(String a_labelStyle) {
		// An empty style with a style already applied restores the default font and colour. An
		// empty style with no style yet, or the same style again, changes nothing.
		if (a_labelStyle.equals("") && m_labelStyle != null) {
			// cancel yourself
			Color defaultColor = UIManager.getColor("Label.foreground");
			m_mainComponent.setFont(UIManager.getFont("Label.font"));
			m_mainComponent.setForeground(defaultColor);
			m_labelStyle = "";
			if (m_customize != null) {
				determineCustomizeLabelButton();
				m_customize.fieldLabelStyleChanged(getFieldName(), "" + getContainingGroupId(),
					m_labelStyle);
			}
		} else if ((a_labelStyle.equals("") && m_labelStyle == null)
				|| a_labelStyle.equals(m_labelStyle)) {
			// nothing, this labelstyle is still active/or no labelStyle
			// existent.
		} else {
			m_labelStyle = a_labelStyle;

			Font f = m_mainComponent.getFont();
			if (m_labelStyle.indexOf("italic") != -1) {
				f = f.deriveFont(f.getStyle() + Font.ITALIC);
			}
			if (m_labelStyle.indexOf("bold") != -1) {
				f = f.deriveFont(f.getStyle() + Font.BOLD);
			}
			if (m_labelStyle.indexOf("large") != -1) {
				f = f.deriveFont(f.getSize() + 4f);
			}
			m_mainComponent.setFont(f);
			int index = m_labelStyle.indexOf("color:");
			if (index != -1) {
				// The colour is the signed ARGB value written by getRGB, for example
				// "color:-16776961"; parseInt accepts the minus sign.
				int rgb = Integer.parseInt(m_labelStyle.substring(index + 6, m_labelStyle.length()));
				Color c = new Color(rgb);
				m_mainComponent.setForeground(c);
			}
			if (m_customize != null) {
				determineCustomizeLabelButton();
				m_customize.fieldLabelStyleChanged(getFieldName(), "" + getContainingGroupId(),
					m_labelStyle);
			}
		}
	}

	/** Set the icon depending on whether the label is changed or not */
	protected void determineCustomizeLabelButton() {
		if (m_customizeLabelButton != null) {
			// m_label must be non-null here. The "customized" icon shows when a style is set or
			// the label differs from the original.
			if ((m_labelStyle != null && !m_labelStyle.equals(""))
					|| !m_label.equals(m_originalLabel)) {
				m_customizeLabelButton.setIcon(ResourceFactory
					.makeIcon("webtop/client/icons/customize/customized_label.gif"));
			} else {
				m_customizeLabelButton.setIcon(ResourceFactory
					.makeIcon("webtop/client/icons/customize/customize_label.gif"));
			}
		} //else the button isn't created ...
	}

	/** Get the original Label */
	public String getOriginalLabel() {
		return m_originalLabel;
	}

	/** Return true if Field is currently visible at all */
	public boolean shouldBeVisible() {
		// A dependent field is visible only if its topmost ancestor wants to be; its own flag
		// counts only without a parent.
		if (m_dependentParent != null) {
			return m_dependentParent.shouldBeVisible();
		}
		return m_visibleDependent;
	}

	public boolean isVisibleCustomize() {
		return m_visible;
	}

	public String getValue() {
		if (m_widgetListener instanceof AbstractDatasource.Field) {
			AbstractDatasource.Field field = (AbstractDatasource.Field) m_widgetListener;
			return field.getValue();
		} else {
			return null;
		}
	}

	public void setDefaultValue(String a_defValue) {
		if (m_widgetListener instanceof AbstractDatasource.Field) {
			AbstractDatasource.Field field = (AbstractDatasource.Field) m_widgetListener;
			field.setValue(a_defValue);
		}
	}
	
	public String getDefaultValue() {
		return getValue();
	}

	/**
	 * Any non-null value counts as changed, including an empty string.
	 */
	public boolean isDefaultValueChanged() {
		return getValue() != null;
	}

	/** Reset everything as if customize would have been cancelled */
	public void reset() {
		if (hasLabelStyle())
			setLabelStyle("");

		if (hasLabel())
			setLabel(m_originalLabel);

		setVisible(!isInitialHidden());

		setDefaultValue("");
	}

	public boolean getMandatory() {
		if (m_mandatory) {
			return true;
		}
		// Mandatory either by explicit flag or by the datasource column definition.
		if (getDataSource() == null) {
			return false;
		}
		AbstractDatasource.DataColumn c = getDataSource().getColumn(m_fieldName);
		if ((c != null) && c.isMandatory()) {
			return true;
		}
		return false;
	}

	public void setMandatory(boolean a_mandatory) {
		m_mandatory = a_mandatory;
	}

	/**
	 * Runs a_onOk, after asking the user first if the field is mandatory.
	 */
	public void checkMandatory(Runnable a_onOk) {
		if (getMandatory()) {
			ModalDialog.showQuestion(m_framework, m_framework
				.getResource("CUSTOMIZE.mandatorywarning"), "", a_onOk);
		} else {
			a_onOk.run();
		}
	}

	public AbstractDatasource.Field getField() {
		if (m_widgetListener instanceof AbstractDatasource.Field) {
			AbstractDatasource.Field field = (AbstractDatasource.Field) m_widgetListener;

			return field;
		} else {
			return null;
		}
	}

	public AbstractDatasource getDataSource() {
		if (m_widgetListener instanceof AbstractDatasource.Field) {
			AbstractDatasource.Field field = (AbstractDatasource.Field) m_widgetListener;

			AbstractDatasource ds = field.getDataSource();

			return ds;
		} else {
			return null;
		}
	}

	/**
	 * called by the customize dialog - allows access to the container id from the corresponding
	 * schema.
	 */
	public int getContainingGroupId() {
		if (m_group == null)
			return -1;
		else
			return m_group.getGroupId();
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		checkForDots();
	}

	protected int getLeftMargin() {
		return 0;
	}

	protected int getRightMargin() {
		return 0;
	}

	protected boolean isDottered() {
		return m_customize == null && (hasLabel() || isDisplayOnly());
	}

	protected boolean isTooltipped() {
		return !isDottered();
	}

	protected int getComponentSizeForText() {
		// Returns -1 for missing or HTML text, because its plain string width would not match what
		// is rendered.
		if (m_text != null && !m_text.startsWith("<html>")) {
			int textWidth = m_mainComponent.getFontMetrics(m_mainComponent.getFont()).stringWidth(
				m_text);
			return textWidth + getLeftMargin() + getRightMargin();
		}
		return -1;
	}

	/**
	 * Widgets with dots (no customize mode, and a label or display-only) show ".." plus a tooltip
	 * when the text overflows. Other widgets only get the overflow tooltip. Text of one character
	 * or less is never measured.
	 */
	protected void checkForDots() {
		if (isDottered()) {
			int textWidth = 0;
			if (m_text != null && m_text.length() > 1 && !m_text.startsWith("<html>")) {
				// request text from label only if it exists and does
				// not use html
				textWidth = m_mainComponent.getFontMetrics(m_mainComponent.getFont()).stringWidth(
					m_text);
			}
			if (textWidth > getWidth() - getLeftMargin() - getRightMargin() && getWidth() > 0) {
				m_drawDots = true;
				m_mainComponent.setToolTipText(m_text);
			} else {
				m_drawDots = false;
				m_mainComponent.setToolTipText(null);
			}
		} else if (isTooltipped()) {
			int textWidth = 0;
			if (m_text != null && m_text.length() > 1 && !m_text.startsWith("<html>")) {
				// request text from label only if it exists and does
				// not use html
				textWidth = m_mainComponent.getFontMetrics(m_mainComponent.getFont()).stringWidth(
					m_text);
			}
			if (textWidth > getWidth() - getLeftMargin() - getRightMargin()) {
				m_mainComponent.setToolTipText(m_text);
			} else {
				m_mainComponent.setToolTipText(null);
			}
		}

		// In accessibility mode the full text is always the tooltip, overriding the overflow logic
		// above. The format description is then appended to whatever tooltip is current.
		if (m_accessibility) {
			m_mainComponent.setToolTipText(m_text);
		}
		
		if (m_widgetListener instanceof AbstractDatasource.Field) {
			AbstractDatasource.Field field = (AbstractDatasource.Field) m_widgetListener;
			if (field.hasFormatDescription()) {
				m_mainComponent.setToolTipText(generateFormatDescriptionTooltip(
					m_mainComponent.getToolTipText(), field.getFormatDescription()));
			}
		}
	}

	// draw the dots BEFORE drawing the (if existing) mandatory sign
	public void paint(Graphics g) {
		super.paint(g);

		if (m_drawDots && m_customize == null) {
			// do before the mandatory bit otherwise the dots appear over the mandatory marker.
			Container findCommonAncestorContainer = SwingUtilities.getAncestorOfClass(
				XTab.TabPage.class, this);
			Color color;
			if (findCommonAncestorContainer != null
					&& getFramework().getWebtop().inCommonUI()) // if inside a TabPage use that background color
			{
				color = findCommonAncestorContainer.getBackground();
			} else {
				color = getBackground();
			}
			g.setColor(color);

			if (!m_framework.isInBidiMode()) {
				// remove any residue text underneath the dots

				g.fillRect(getSize().width - getRightMargin() - 10, 1, 11, getSize().height - 2);

				g.setColor(getForeground());
				g.drawString("..", getSize().width - getRightMargin() - 8, getSize().height - 3);
			} else {
				g.fillRect(getRightMargin(), 1, 11, getSize().height - 2);

				g.setColor(getForeground());
				g.drawString("..", getRightMargin() + 2, getSize().height - 3);

			}
		}

		if (showMandatory()) {
			if (!m_framework.isInBidiMode()) {
				g.drawImage(ResourceFactory.makeIcon("webtop/client/icons/icn_required.png")
					.getImage(), getSize().width - getRightMargin() - 7, 3, null);
			} else {
				g.drawImage(ResourceFactory.makeIcon("webtop/client/icons/icn_required.png")
					.getImage(), getRightMargin() + 2, 3, null);

			}
		}
	}

	protected boolean showMandatory() {
		return false;
	}

	public boolean isAutoCompleteVisible() {
		return false;
	}

	/** set the parent of this xwidget - sets dependent to true */
	public void setDependentParent(XWidget a_parent) {
		if (a_parent != null) {
			m_dependent = true;
			m_dependentParent = a_parent;
			a_parent.addDependentChild(this);
		}
	}

	private void addDependentChild(XWidget a_child) {
		if (m_dependentChildren == null) {
			m_dependentChildren = new ArrayList<XWidget>();
		}

		m_dependentChildren.add(a_child);
	}

	public boolean hasDependentChildren() {
		return (m_dependentChildren != null);
	}

	public List<XWidget> getDependentChildren() {
		return m_dependentChildren;
	}

	/**
	 * Applies the recorded visibility, limited by the parent's state, to this widget and then to
	 * its whole subtree, regardless of the current state.
	 */
	private void showOrHideDependentChildren() {
		// hide children or show, irrespective of current visibility

		setVisibleImpl(m_visibleDependent
				&& (m_dependentParent == null || m_dependentParent.shouldBeVisible()));

		if (m_dependentChildren != null) {
			for (XWidget widget : m_dependentChildren) {
				widget.showOrHideDependentChildren();
			}
		}
	}

	/**
	 * implements data source listener: Application may have set f.i. color.. (formats)
	 * 
	 * @param a_fieldFormat
	 */
	public void datasourceFieldFormatChanged(AbstractDatasource.FieldFormat a_fieldFormat) {
		Color backgroundColor = a_fieldFormat.getBackgroundColor();

		// Without a format colour, the normal background is restored only if a custom or
		// conditional colour was active, together with the opacity saved when the format was
		// applied.
		if (backgroundColor == null) {
			if ((m_defaultBackgroundColor != null && !m_defaultBackgroundColor
					.equals(getNormalBackgroundColor()))
					|| m_currentConditionalBackgroundColor != null) {
				// reset as was defined before
				m_defaultBackgroundColor = getNormalBackgroundColor();
				m_mainComponent.setOpaque(m_wasOpaqueFormatting);
				setBackground(m_defaultBackgroundColor);
			}
		} else {
			m_defaultBackgroundColor = backgroundColor;
			m_wasOpaqueFormatting = m_mainComponent.isOpaque();
			m_mainComponent.setOpaque(true);
			// While inverted, the format colour becomes the default used when un-inverting, but
			// the inverse colour stays on screen.
			if (!isInverted()) {
				setBackground(backgroundColor);
			}
		}

		m_currentConditionalBackgroundColor = backgroundColor;

		Color foregroundColor = a_fieldFormat.getForegroundColor();

		if (foregroundColor == null) {
			m_defaultForeGroundColor = getNormalForegroundColor();
		} else {
			m_defaultForeGroundColor = foregroundColor;
		}

		m_foregroundFormatted = (foregroundColor != null);

		m_mainComponent.setForeground(m_defaultForeGroundColor);

		// the format may affect whether the dots are needed
		checkForDots();
	}

	private boolean m_foregroundFormatted = false;

	public boolean isForegroundFormatted() {
		return m_foregroundFormatted;
	}

	public int getWidthSubComponent() {
		return getRightMargin();
	}

	public boolean showAsLabel() {
		return m_showAsLabel;
	}

	/**
	 * finds the "highest-level" command: for an id "form:xx:rest" with a prefix of one to three
	 * characters before the second colon, returns the datasource's command "form:rest" if it exists.
	 * Otherwise a_command itself is returned.
	 */
	protected Command determineRootCommand(Command a_command, AbstractDatasource a_ds) {
		if (a_ds != null) {
			String actionID = a_command.getId();

			if (actionID != null && actionID.startsWith("form:")) {
				actionID = actionID.substring(5);

				int separatorPos = actionID.indexOf(":");
				if (separatorPos > 0 && separatorPos < 4) {
					Command root = a_ds.getCommand("form:" + actionID.substring(separatorPos + 1));

					if (root != null) {
						return root;
					}
				}
			}
		}
		return a_command;
	}

	/**
	 * Whether this field can be focused if it is enabled.
	 */
	public boolean canBeFocusedIfEnabled() {
		return false;
	}

	public boolean handleUpDownByGrid() {
		return true;
	}

	public final int getXWidgetSize() {
		return m_size;
	}

	public final void setXWidgetSize(int a_size) {
		m_size = a_size;
	}

	/**
	 * If we just put this field into a grid, and only to have one field in a row, we align it in
	 * the center.
	 */
	public void centerAlign() {
		m_mainComponentUsesAllRemainingSpace = false;
		setAlignmentX(0.5f);
	}

	public void rightAlign() {
		m_mainComponentUsesAllRemainingSpace = false;
		setAlignmentX(1.0f);
	}

	/**
	 * Returns the preferred color for this field when it is enabled.
	 */
	protected Color getNormalBackgroundColor() {
		return UIManager.getColor("Panel.background");
	}

	/**
	 * Returns the preferred color for this field when it is enabled.
	 */
	protected Color getNormalForegroundColor() {
		return UIManager.getColor("textText");

	}

	/**
	 * Returns the preferred inverse color for this field.
	 */
	protected Color getInverseBackgroundColor() {
		return UIManager.getColor("gridHighlight");
	}

	/**
	 * Returns the preferred inverse foreground color for this field.
	 */
	protected Color getInverseForegroundColor() {
		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel) {
			return Ux3LookAndFeel.getColorProperty("GridHighlightText");
		}
		return UIManager.getColor("textHighlightText");
	}

	/**
	 * Returns the default background color for this field.
	 */
	protected Color getDefaultBackgroundColor() {
		return m_defaultBackgroundColor;
	}

	protected boolean isSomeSortOfEdit() {
		return false;
	}

	/**
	 * Returns the main component if it is a distinct from the XWidget itself.
	 * This method is mostly useful for Button Labels, where
	 * m_mainComponent is the embedded Button and the opaqueness/transparency,
	 * highlighting, etc. must be done on the main component.
	 */
	public JComponent getMainComponent() {
		return m_mainComponent;
	}

	/**
	 * Set the fact that this widget is rendered in a grid cell.
	 */
	public void setInGrid(boolean inGrid, boolean easyFilter) {
		m_inGrid = inGrid;
		m_easyFilter = easyFilter;

		if (inGrid) {
			if (easyFilter) {
				//don't touch the opaqueness
			} else {
				setOpaque(true);
			}
		}
	}

	/**
	 * get the fact that this widget is rendered in a grid cell
	 * 
	 * @return boolean true if this widget is in a grid cell
	 */
	public boolean isInGrid() {
		return m_inGrid;
	}

	public void focusRequested() {
		// by default we do not handle requesting... we wait until we get the message
	}

	public void focusAccepted() {
		// do what you need to do because our focus has been taken
	}

	public void focusRejected() {
		// do what you need to do because our focus has been taken
	}

	/**
	 * @param a_size -
	 *            character width
	 * @return int the preferred size in pixels of a textfield with the size
	 * a_size
	 */
	public static int getPreferredSize(int a_size, double a_pixelsPerChar, boolean a_inGrid) {
		// Scales the character count by a width correction: fixed fonts use 1.2 outside grids, and
		// proportional fonts use less for longer fields. For example, size 10 at 7.0 px per char:
		// 7.0 * 0.85 * 10 = 59.
		double realSize;
		double corr;
		if (Framework.IS_FIXEDFONT) {
			if (a_inGrid) {
				corr = 1.0;
			} else {
				corr = 1.2;
			}
		} else {
			if (a_size < 4) {
				corr = 1.0;
			} else if (a_size < 7) {
				corr = 0.92;
			} else if (a_size < 11) {
				corr = 0.85;
			} else if (a_size < 21) {
				corr = 0.80;
			} else {
				corr = 0.70;
			}
		}

		realSize = a_pixelsPerChar * corr * a_size;

		return (int) (realSize);
	}

	/**
	 * @param a_sizeInPixels -
	 *            width in pixels
	 * @return int the width in characters of the given width in pixels
	 */

	public static int getPreferredSizeInverse(int a_sizeInPixels, double a_pixelsPerChar,
			boolean a_inGrid) {
		// Starts from the plain estimate and steps up (at least 1 each time) until the width
		// exceeds the target, then returns whichever size lies nearer. Termination relies on
		// getPreferredSize growing as the size grows.
		int size = (int) (a_sizeInPixels / a_pixelsPerChar);
		int prev = 0;
		int curr = 0;
		int step = 0;

		while (true) {
			curr = getPreferredSize(size, a_pixelsPerChar, a_inGrid);
			if (curr > a_sizeInPixels) {
				// The nearer of the first size above the target and the one before it wins; on a
				// tie, the smaller size is returned.
				if (curr - a_sizeInPixels < a_sizeInPixels - prev) {
					return size;
				} else {
					return size - 1;
				}
			}

			prev = curr;
			step = Math.max((int) Math.floor((a_sizeInPixels - curr) / a_pixelsPerChar), 1);
			size += step;
		}
	}

	/**
	 * get the groupID of the visual group
	 * 
	 * @return int
	 */
	public int getVisualGroupId() {
		return m_visualGroupId;
	}

	/**
	 * set the group id of the visual group
	 * 
	 * @param groupId
	 */
	public void setVisualGroupId(int groupId) {
		m_visualGroupId = groupId;
	}

	/**
	 * Returns -1 when the text cannot be measured; otherwise adds the insets of both the main
	 * component and the panel.
	 */
	public int getSizeForContent() {
		int width = getComponentSizeForText();
		if (width != -1) {
			width += m_mainComponent.getInsets().left + m_mainComponent.getInsets().right;
			width += getInsets().left + getInsets().right;
		}
		return width;
	}

	public void setDisplayOnlyDecorator(boolean a_decorate) {
		if (a_decorate) {
			m_mainComponent.setBorder(s_displayOnlyBorder);
		} else {
			m_mainComponent.setBorder(BORDER);
		}
	}

	// we need to have the option to turn off border decoration, even if
	// this XWidgets decoration is enabled.
	public boolean isDecorationAllowed() {
		return false;
	}

	/**
	 * Colours are mirrored onto the main component. The null check is needed because Swing may
	 * call this from the super constructor before the field is set.
	 */
	public void setBackground(Color a_bg) {
		super.setBackground(a_bg);

		if (m_mainComponent != null) {
			m_mainComponent.setBackground(a_bg);
		}
	}

	public void setForeground(Color a_fg) {
		super.setForeground(a_fg);

		if (m_mainComponent != null) {
			m_mainComponent.setForeground(a_fg);
		}
	}

	public boolean isInEasyFilter() {
		return m_easyFilter;
	}

	protected boolean isInverted() {
		return m_inverted;
	}

}
