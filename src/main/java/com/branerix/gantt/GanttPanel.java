/*
 * A Swing panel that shows one plan as a Gantt tab of activities and a schedule tab of resources,
 * both driven by a single Gantt model that is built from XML session elements. The public
 * handle(XMLElement) receives each reply and first applies or undoes the pending user edit. It
 * then calls the recursive private handle, which walks SCHEDULE, ACTIVITY, RESOURCE, RESERVATION,
 * CONSTRAINT, PROPERTY, LEGEND and DIVISION elements and fills id-keyed lookup tables. User drags
 * and deletions are recorded in m_event and a set of old and new values, then sent to the host
 * form as XML events when the mouse is released or delete is chosen. m_ignoreEvents keeps the
 * panel's own model changes from being treated as user edits, and run() carries the queued
 * rollback and zoom animation steps.
 */
package com.branerix.gantt;

import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.EventBlocker;
import com.calravio.webtop.client.WrappingFlowLayout;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.xml.XMLElement;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvJScrollPane;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.action.IlvZoomToFitAction;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservedResourceEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvActivityRendererFactory;
import ilog.views.gantt.graphic.IlvActivitySimpleLayout;
import ilog.views.gantt.graphic.IlvActivityTileLayout;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvHorizontalGanttGrid;
import ilog.views.gantt.graphic.grid.IlvVerticalGanttGrid;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicReshapeInteractor;
import ilog.views.gantt.graphic.interactor.IlvGanttSelectInteractor;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.gantt.model.general.IlvGeneralReservation;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.print.IlvGanttPrintableDocument;
import ilog.views.gantt.print.IlvGanttPrintingController;
import ilog.views.gantt.property.IlvAbstractStringProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.gantt.swing.IlvJTableColumn;
import ilog.views.gantt.swing.IlvStringColumn;
import ilog.views.gantt.swing.IlvTreeColumn;
import ilog.views.gantt.xml.IlvGanttDocumentWriter;
import ilog.views.gantt.xml.IlvGanttStreamWriter;
import ilog.views.graphic.IlvRectangle;
import ilog.views.util.IlvProductUtil;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The panel listens to its own model's activity, resource, reservation, constraint and hierarchy
 * events, and to mouse events from both tables and sheets. It is also the renderer factory, so
 * every activity supplies its own renderer, and the Runnable that the event thread calls back for
 * rollbacks and zoom animation steps.
 */
public class GanttPanel extends JPanel
		implements ReservationListener, ResourceListener, ActivityListener, ConstraintListener,
		ActivityHierarchyListener, Runnable, IlvActivityRendererFactory, MouseListener {
	/**
	 * Either chart stays null when the SCHEDULE element's TYPE leaves it out, and every method
	 * that touches one outside the builder checks for that. Both are discarded and rebuilt on
	 * every SCHEDULE element.
	 */
	private IlvGanttChart m_ganttChart;
	private IlvScheduleChart m_scheduleChart;
	/**
	 * Shared by both charts; the sort code may wrap it in a SortGanttModel per chart, but
	 * deletions and listeners always go through this instance.
	 */
	private IlvGanttModel m_model;
	private JTabbedPane m_chartSelection;
	private JPanel m_legendsPanel;
	private Hashtable m_activities; // String --> MyActivity; Hashtable is thread safe
	private Hashtable m_resources; // String --> IlvResource; Hashtable is thread safe
	private Hashtable m_constraints; // String --> IlvConstraint; Hashtable is thread safe
	private Hashtable m_reservations; // String --> IlvReservation; Hashtable is thread safe
	/**
	 * Keys carry an "act:" or "res:" prefix naming the chart whose table holds the column; on
	 * rebuild the prefix decides which table the column is removed from.
	 */
	private Hashtable m_propertyColumns; // String --> IlvJTableColumn; Hashtable is thread safe
	/**
	 * Filled by initStyle with the library's default columns after they are taken out of the
	 * tables, so PROPERTY elements with ids such as START or QUANTITY can put them back with a new
	 * header instead of creating string columns.
	 */
	private Hashtable m_defaultColumns; // String --> IlvJTableColumn; Hashtable is thread safe
	private Hashtable m_legends; // String --> Object[] { Color, description }; Hashtable is thread safe

	/**
	 * toggleShowCompletions and handleRequest reach the form only by reflection, and both swallow
	 * the failure when it is null.
	 */
	private AbstractFormWidget m_form; // don't rely on having this present!

	/**
	 * Pattern from the most recent ACTIVITIES element; it is sent back in moved events together
	 * with dates formatted by m_dateFormatter, so both sides read the dates with the same pattern.
	 */
	private String m_dateFormat;
	private DateFormat m_dateFormatter;
	/**
	 * Read from the session's ID attribute and passed with every request and with every reflective
	 * handleRequest call on the form.
	 */
	private String m_sessionId;

	/**
	 * The completion strip is drawn only while both this and m_hasCompletions are true; together
	 * they pick a row height of 28 (strip shown) or 25 pixels.
	 */
	private boolean m_showCompletions = true;
	private boolean m_hasCompletions = false;
	private boolean m_isRightToLeft = false;
	/**
	 * One group per chart so only one sort choice per chart is selected at a time; getSortMenu
	 * hands out the group of the visible tab.
	 */
	private ButtonGroup m_ganttRadioMenuItems = new ButtonGroup();
	private ButtonGroup m_scheduleRadioMenuItems = new ButtonGroup();

	// while set, model change events are not acted upon
	private boolean m_ignoreEvents = false;

	// values to store all the changed data
	private Date m_oldStartDate;
	/**
	 * The old dates are captured once at the first time change of a drag and the resource pair at
	 * the first reservation change; handle() reads them on a rollback, and the delete methods fill
	 * the activity, resource, reservation or constraint to remove once the reply confirms.
	 */
	private Date m_oldEndDate;
	private MyActivity m_activity;
	private IlvResource m_oldResource;
	private IlvResource m_newResource;
	private IlvResource m_resource;
	private IlvReservation m_reservation;
	private IlvConstraint m_constraint;

	// the event currently being processed
	private int m_event = NO_EVENT;

	/**
	 * Event codes are only compared with each other. A pending code stays set until a reply resets
	 * it, so a second drag before that reply keeps the first drag's old values.
	 */
	private static int NO_EVENT = -1;

	private static int ACTIVITY_MOVED = 1;
	private static int ACTIVITY_DELETED = 2;
	private static int CONSTRAINT_DELETED = 3;
	private static int RESERVATION_CHANGED = 4;
	private static int RESOURCE_DELETED = 5;
	private static int RESERVATION_DELETED = 6;
	/**
	 * Set while an activity action request is in flight; no rollback or deletion is attached to
	 * it, and the next reply simply clears it.
	 */
	private static int ACTIVITY_ACTION_PERFORMED = 7;

	/**
	 * Set by handleRequest when there is no form and no XML; run() turns it back into
	 * ACTIVITY_MOVED and feeds itself a rollback session.
	 */
	private static int ROLLBACK_ACTIVITY_MOVED = 8;

	// animation times
	private long m_oldStart;
	/**
	 * Start and end of the zoom animation in milliseconds, recorded by a table double click and
	 * interpolated by run().
	 */
	private long m_oldDuration;
	private long m_newStart;
	private long m_newDuration;
	// start time of the zoom animation, -1 == no zoom
	private long m_zoomStart = -1;

	// the popup displayed with information regarding an activity being moved
	private JWindow m_popup;
	/**
	 * The popup's component name is used as a flag: "HIDE" after the drag is sent keeps repaints
	 * from reopening it, and "SHOW" from activityChanged lets it show again.
	 */
	private JLabel m_actNameLabel;
	private JLabel m_startEndLabel;
	
	// the graphics for the activity being dragged
	private IlvActivityGraphic m_selectedActivityGraphicSchedule;
	/**
	 * One per chart because makeSelection stores the graphic for whichever tab is active, and draw
	 * shows the popup only for the stored graphic.
	 */
	private IlvActivityGraphic m_selectedActivityGraphicGantt;

	// various colours we use
	private static Color BLUE = new Color(196, 215, 218);
	/**
	 * Legend colours picked by name in LEGEND elements; BLACK is also used for bar outlines,
	 * shadows and labels.
	 */
	private static Color DARKBLUE = new Color(181, 201, 205);
	private static Color YELLOW = new Color(255, 227, 161);
	private static Color GREEN = new Color(198, 207, 177);
	private static Color LIGHTGREEN = new Color(222, 229, 209);
	private static Color RED = new Color(231, 164, 153);
	private static Color LIGHTRED = new Color(242, 182, 185);
	private static Color ORANGE = new Color(245, 201, 153);
	private static Color PURPLE = new Color(198, 154, 156);
	private static Color BLACK = new Color(52, 52, 52);

	/**
	 * Identity transform without antialiasing or fractional metrics, used only to measure activity
	 * names in draw without needing a device.
	 */
	private static AffineTransform s_atf = new AffineTransform();
	private static FontRenderContext s_frc = new FontRenderContext(s_atf, false, false);

	/**
	 * The last sort item chosen; after each SCHEDULE rebuild it is replayed through a
	 * SortActionListener so the new model is sorted the same way.
	 */
	private JRadioButtonMenuItem m_activeSort;
	// selection ids saved by store()
	private String m_storedActivity;
	/**
	 * Filled by store() and copied out at once by its callers, since the next store() call
	 * overwrites them.
	 */
	private String m_storedResource;
	private boolean m_mouseDown = false;

	static {
		// the deployment license for JViews Gantt is required
		IlvProductUtil.DeploymentLicenseRequired("JViews-Gantt");
	}

	// renderer for parent (summary) activities
	public class MyParentActivityRenderer
			extends IlvActivitySummary {
		/**
		 * The casts assume the summary's default start symbol, end symbol and main bar are an
		 * IlvActivitySymbol and an IlvActivityBar; any other default class would throw
		 * ClassCastException here.
		 */
		public MyParentActivityRenderer() {
			super();

			final IlvActivitySymbol start = (IlvActivitySymbol) getStartSymbol();
			start.setShape(0);
			start.setBottomMargin(0.5f);

			final IlvActivitySymbol end = (IlvActivitySymbol) getEndSymbol();
			end.setShape(0);
			end.setBottomMargin(0.5f);

			((IlvActivityBar) getMainBar()).setBottomMargin(0.5f);
		}

		// replace the activity name in the tooltip by the activity's own tooltip text, if it has one
		public String getToolTipText(IlvActivityGraphic a_graphic, IlvPoint a_point, IlvTransformer a_tf) {
			// The activity name is used as a regular expression pattern and the tooltip text as
			// its replacement, so only the first match of the name in the library's tooltip is
			// swapped; when either is null the library text is returned unchanged.
			String txt = super.getToolTipText(a_graphic, a_point, a_tf);

			final MyActivity act = (MyActivity) a_graphic.getActivity();
			if (act.getToolTipText() != null && txt != null) {
				txt = txt.replaceFirst(act.getName(), act.getToolTipText());
			}

			return txt;
		}
	}

	public class MyLeafActivityRenderer
			extends IlvActivityBar {

		/**
		 * Draws the leaf bar by hand: a 2-pixel offset black shadow, the bar in the renderer
		 * background colour with a black outline, an optional completion strip below it, the
		 * division blocks and the centred name. Drawing is clipped to the definition rect widened
		 * by 2 pixels above and 1 pixel to the right, so the shadow stays inside the row.
		 */
		public void draw(Graphics g, IlvActivityGraphic a_graphic, IlvTransformer a_transformer) {
			final MyActivity act = (MyActivity) a_graphic.getActivity();

			IlvRect rect = a_graphic.getDefinitionRect(a_transformer);
			// Saved so the clip can be put back at the end; otherwise later renderers would draw
			// inside this bar's clip.
			final Rectangle clip = g.getClipBounds();
			g.clipRect((int) rect.x, (int) rect.y - 2, (int) rect.width + 1,
					(int) rect.height + 3);

			// The bar is shortened to leave room below it: with a 28-pixel definition rect and
			// completions shown the bar is 20 pixels high, leaving 8 for the strip; otherwise it
			// loses only 3 pixels for the shadow.
			if (m_showCompletions && m_hasCompletions) {
				rect.height = rect.height - 8;
			} else {
				rect.height = rect.height - 3;
			}

			rect.width = rect.width - 1;
			// the shadow
			g.setColor(BLACK);
			g.fillRect((int) rect.x + 2, (int) (rect.y + 2), (int) rect.width, (int) rect.height);

			// the bar itself
			g.setColor(getBackground());
			g.fillRect((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
			g.setColor(BLACK);
			g.drawRect((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);

			// draw the percentage complete bar below the real task bar
			if (act.getPercentageComplete() >= 0.0f && m_showCompletions) {
				// Runs only for a known percentage (the default is -1) and while completions are
				// shown.
				g.setColor(BLACK);

				// Example with a 200-pixel bar at 25 %: w is 50; left to right the strip starts at
				// x and the label at x+53; right to left the strip starts at x+150 and the label
				// 20 pixels before it, at x+130.
				int w = (int) (rect.width * act.getPercentageComplete() / 100.0f);
				int barStart = (int) rect.x;
				int labelStart = (int) (rect.x + 3 + w);
				if (m_isRightToLeft) {
					barStart += rect.width - w;
					labelStart = barStart - 20;
				}

				// A black strip offset by 2 pixels, then a grey strip over it, gives the
				// completion bar the same shadow look as the main bar.
				g.fillRect(barStart + 2, (int) (rect.y + rect.height + 5), w - 1, 3);
				g.setColor(Color.GRAY);
				g.fillRect(barStart, (int) (rect.y + rect.height + 4), w, 3);
				g.setColor(BLACK);
				g.setFont(getFont().deriveFont(9.0f));
				g.drawString(act.getPercentageComplete() + "%", labelStart,
						(int) (rect.y + rect.height + 9));
			}

			// Division percentages are relative to the bar width. For a 200-pixel bar, a division
			// from 10 to 40 becomes start 20 and end 80, width 60; right to left the start is
			// mirrored to 200-20-60 = 120.
			if (act.getDivisions() != null) {
				final Vector divs = act.getDivisions();
				for (int i = 0; i < divs.size(); i++) {
					final Object[] div = (Object[]) divs.elementAt(i);
					final Color color = (Color) div[0];
					float start = (Float) div[1];
					float end = (Float) div[2];
					start = (int) (rect.width * start / 100.0f);
					end = (int) (rect.width * end / 100.0f);

					float width = end - start;
					if (m_isRightToLeft) {
						start = (int) rect.width - start - width;
					}

					g.setColor(color);
					g.fillRect((int) (rect.x + start), (int) rect.y, (int) width,
							(int) rect.height);
					g.setColor(BLACK);
					g.drawRect((int) (rect.x + start), (int) rect.y, (int) width,
							(int) rect.height);
				}
			}

			g.setColor(BLACK);
			// The font is shrunk to the bar height minus 2 when the bar is shorter than the
			// renderer font, so the name fits inside the bar.
			g.setFont(getFont().deriveFont(
					Math.min(rect.height - 2.0f, getFont().getSize())));

			// The name is centred: x moves by half the spare width, and the baseline sits at the
			// bar's middle plus half the text height, raised by 2 pixels.
			int w = (int) (g.getFont().getStringBounds(act.getName(), s_frc).getWidth());
			int h = (int) (g.getFont().getStringBounds(act.getName(), s_frc).getHeight());
			g.drawString(
					act.getName(),
					(int) (rect.x + 0.5 * (rect.width - w)),
					(int) (rect.y - 2 + 0.5 * (rect.height + h)));

			// The move popup is shown only during a drag (ACTIVITY_MOVED) and only for the graphic
			// stored by makeSelection: on the Gantt tab that is the Gantt graphic, and the
			// schedule graphic matches whichever tab is shown.
			if (m_event == ACTIVITY_MOVED && ((m_chartSelection.getSelectedComponent() == m_ganttChart
					&& m_selectedActivityGraphicGantt == a_graphic) || m_selectedActivityGraphicSchedule == a_graphic)) {
				// A popup named "HIDE" (set by sendActivityMoved) stays hidden until
				// activityChanged renames it "SHOW", so the repaint after the mouse release does
				// not reopen it.
				if (m_popup == null || m_popup.isShowing()
						|| !m_popup.getName().equals("HIDE")) {
					if (m_popup == null) {
						final JPanel panel = new JPanel(new BorderLayout());
						panel.setBorder(new LineBorder(BLACK, 1));
						panel.setBackground(UIManager.getColor("info"));

						m_actNameLabel = new JLabel(act.getName());
						panel.add(m_actNameLabel, BorderLayout.NORTH);

						m_startEndLabel = new JLabel();
						panel.add(m_startEndLabel, BorderLayout.SOUTH);

						m_popup = new JWindow();
						m_popup.getContentPane().setLayout(new BorderLayout());
						m_popup.getContentPane().add(panel, BorderLayout.CENTER);
					}

					// Updated on every repaint while dragging so the popup follows the snapped
					// start and end as the bar moves.
					m_startEndLabel.setText(getToolTipDateFormat().format(act.getSnappedStartTime()) + " - "
							+ getToolTipDateFormat().format(act.getSnappedEndTime()));

					// The position is set only when the popup first shows: centred over the sheet
					// horizontally and 5 pixels above the row's top edge, in screen coordinates.
					if (!m_popup.isShowing()) {
						m_actNameLabel.setText(act.getName());

						final IlvGanttSheet sheet = ((IlvHierarchyChart) m_chartSelection
								.getSelectedComponent()).getGanttSheet();
						final Point p = new Point(0, (int) rect.y);
						SwingUtilities.convertPointToScreen(p, sheet);

						m_popup.pack(); // gives us the size of popup
						m_popup.setLocation(p.x + (int) (0.5 * (sheet.getWidth() - m_popup.getWidth())), p.y - m_popup.getHeight() - 5);
						m_popup.setVisible(true);
					}
				}
			}

			g.setClip(clip);
		}

		// remember the selected graphic, so the move popup is shown for it
		public IlvSelection makeSelection(IlvActivityGraphic a_graph) {
			if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
				m_selectedActivityGraphicGantt = a_graph;
			} else {
				m_selectedActivityGraphicSchedule = a_graph;
			}
			final IlvSelection sel = super.makeSelection(a_graph);
			sel.setObjectInteractor(new IlvActivityGraphicReshapeInteractor());
			return sel;
		}

		// replace the activity name in the tooltip by the activity's own tooltip text, if it has one
		public String getToolTipText(IlvActivityGraphic a_graphic, IlvPoint a_point, IlvTransformer a_tf) {
			String txt = super.getToolTipText(a_graphic, a_point, a_tf);

			final MyActivity act = (MyActivity) a_graphic.getActivity();
			if (act.getToolTipText() != null && txt != null) {
				txt = txt.replaceFirst(act.getName(), act.getToolTipText());
			}

			return txt;
		}

		// hit test with 8 pixels of extra margin on the left and right
		public boolean contains(IlvActivityGraphic a_graph, IlvPoint a_point, IlvPoint a_snapPoint,
				IlvTransformer a_transformer) {
			// The hit test widens the bar by 8 pixels on each side using the snap point: a bar at
			// x=100, 50 wide, accepts x from 92 to 158 between its top and bottom edges. Hidden
			// graphics never match.
			final IlvRectangle g = (IlvRectangle) prepareGraphic(a_graph, a_transformer);
			if (g.isVisible()) {
				final IlvRect r = g.getDefinitionRect();
				final float px = a_snapPoint.x;
				final float py = a_snapPoint.y;
				final float x = (float) r.getX();
				final float y = (float) r.getY();
				return px >= x - 8.0f && py >= y && px <= x + r.getWidth() + 8.0d
						&& py <= y + r.getHeight();
			}
			return false;
		}
	}

	// the activity itself + any divisions
	public class MyActivity
			extends IlvGeneralActivity {
		private Color m_color;
		// percentage complete, -1 if not known
		private float m_percentageComplete = -1.0f;
		private IlvActivityRenderer m_renderer;
		private boolean m_parentActivity = false;
		// contains Objects[] which look like this: Color, Float start perc, Float end perc
		private Vector m_divisions;
		private String m_tooltip;

		public MyActivity(String a_id, String a_name, Date a_startTime,
				Date a_endTime) {
			super(a_id, a_name, a_startTime, a_endTime);
		}

		/**
		 * Called by the XML parser when a child ACTIVITY is added under this one. The choice of
		 * renderer is made only once, so parentize has to come before the first getRenderer call
		 * to get a summary renderer.
		 */
		public void parentize() {
			m_parentActivity = true;
		}

		public boolean isLeaf() {
			return !m_parentActivity;
		}

		/**
		 * The first call fixes the renderer type, and later parentize calls do not replace it. The
		 * closing setColor pushes a colour that was set before the renderer existed into it, or
		 * the default colour when none was set.
		 */
		public IlvActivityRenderer getRenderer() {
			if (m_renderer == null) {
				if (m_parentActivity) {
					m_renderer = new MyParentActivityRenderer();
					((IlvActivitySymbol) (((IlvActivitySummary) m_renderer).getStartSymbol()))
							.setForeground(new Color(68, 100, 123));
					((IlvActivitySymbol) (((IlvActivitySummary) m_renderer).getEndSymbol()))
							.setForeground(new Color(68, 100, 123));
				} else {
					m_renderer = new MyLeafActivityRenderer();
					if (m_form != null) {
						((IlvActivityBar) m_renderer).setFont(m_form.getFramework().getFont());
					} else {
						((IlvActivityBar) m_renderer).setFont(new Font("Arial", Font.PLAIN, 11));
					}
				}
				setColor(m_color);
			}
			return m_renderer;
		}

		// applies the colour to the renderer, or keeps it until the renderer exists
		public void setColor(Color a_color) {
			// Before a renderer exists the colour is only kept; getRenderer applies it later. A
			// null colour picks a default, one for leaf bars and another for the summary's main
			// bar, and the chosen default is then stored.
			if (m_renderer == null) {
				m_color = a_color;
				return;
			}
			// leaf activities use a plain bar, parent activities a summary
			if (m_renderer instanceof IlvActivityBar) {
				if (a_color == null) {
					a_color = new Color(235, 205, 141);
				}
				((IlvActivityBar) m_renderer).setBackground(a_color);
			} else {
				if (a_color == null) {
					a_color = new Color(158, 177, 192);
				}
				((IlvActivityBar) ((IlvActivitySummary) m_renderer).getMainBar()).setBackground(a_color);
			}
			m_color = a_color;

			repaint();
		}

		// the first completion value switches the completion display on
		public void setPercentageComplete(float a_perc) {
			// The first completion value, while the display is on, sets show to false and has to
			// true so that toggleShowCompletions flips show back to true and applies the 28-pixel
			// row height and notifies the form. Later values only store the number.
			if (!m_hasCompletions && m_showCompletions) {
				m_showCompletions = false;
				m_hasCompletions = true;
				toggleShowCompletions();
			}
			m_hasCompletions = true;
			// float between 0 and 100
			m_percentageComplete = a_perc;

			repaint();
		}

		public float getPercentageComplete() {
			return m_percentageComplete;
		}

		public void addDivision(Color a_color, float a_startPercentage, float a_endPercentage) {
			// Divisions are stored as colour, start and end percentages and are only added here;
			// the XML update path clears the list before it re-reads DIVISION children.
			if (m_divisions == null) {
				m_divisions = new Vector();
			}

			m_divisions.addElement(new Object[] { a_color, new Float(a_startPercentage),
					new Float(a_endPercentage) });

			repaint();
		}

		public Vector getDivisions() {
			return m_divisions;
		}

		// rounds the date more coarsely the longer the visible duration is
		private Date snap(Date a_date) {
			// Works on a copy, so the activity's own Date is never changed. Coarser rounding for
			// wider views of the active chart: over 52 weeks clears hours, minutes and seconds;
			// over a week, minutes and seconds; over a day, seconds; over an hour, seconds are
			// rounded down to tens (37 becomes 30); an hour or less is left as is. Milliseconds
			// are never cleared, and the Date setters work in the local time zone.
			final Date copy = new Date(a_date.getTime());

			final IlvDuration d = ((IlvHierarchyChart) m_chartSelection.getSelectedComponent())
					.getGanttSheet().getVisibleDuration();
			if (d.getMillis() > 52 * 7 * 86400000L) { // year
				copy.setHours(0);
				copy.setMinutes(0);
				copy.setSeconds(0);
			} else if (d.getMillis() > 7 * 86400000L) { // week
				copy.setMinutes(0);
				copy.setSeconds(0);
			} else if (d.getMillis() > 86400000L) { // day
				copy.setSeconds(0);
			} else if (d.getMillis() > 3600000L) { // hour
				int secs = copy.getSeconds();
				secs = 10 * (secs / 10);
				copy.setSeconds(secs);
			}

			return copy;
		}

		/**
		 * Snapped times feed the drag popup and the activity.moved event, so the server receives
		 * the rounded values the user saw.
		 */
		public Date getSnappedStartTime() {
			return snap(getStartTime());
		}

		public Date getSnappedEndTime() {
			return snap(getEndTime());
		}

		public void setToolTipText(String a_tooltip) {
			m_tooltip = a_tooltip;
		}

		public String getToolTipText() {
			return m_tooltip;
		}
	}

	/**
	 * Read-only column property: setValueImpl ignores edits, and reads return the generic property
	 * stored under the column id on an activity or a general resource, or null for any other row
	 * object.
	 */
	public class StringProperty
			extends IlvAbstractStringProperty {
		String m_propertyName;
		String m_columnId;

		public StringProperty(String a_columnId, String a_propertyName) {
			m_columnId = a_columnId;
			m_propertyName = a_propertyName;
		}

		protected void setValueImpl(Object a_target, Object a_newValue) {
		}

		protected Object getValueImpl(Object a_target) {
			if (a_target instanceof MyActivity) {
				return ((MyActivity) a_target).getProperty(m_columnId);
			} else if (a_target instanceof IlvGeneralResource) {
				return ((IlvGeneralResource) a_target).getProperty(m_columnId);
			}
			return null;
		}

		public Class getEventClass() {
			return MouseEvent.class;
		}
	}

	/**
	 * Prints the given chart on its own thread with one page per band; any exception during
	 * printing is only written to standard output.
	 */
	public class GanttPrintThread
			extends Thread {

		private IlvHierarchyChart m_chart;

		public GanttPrintThread(IlvHierarchyChart a_chart) {
			m_chart = a_chart;
		}

		public void run() {
			final IlvGanttPrintingController printController = new IlvGanttPrintingController(
					m_chart);

			((IlvGanttPrintableDocument) printController.getDocument()).setPagesPerBand(1);

			try {
				printController.print(true);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
	}

	/**
	 * File chooser that starts in the data folder under the working directory and returns the
	 * chosen absolute path, or null when the dialog is cancelled or closed.
	 */
	public class XMLFileChooser {

		private FileFilter fileFilter;
		private JFileChooser fileChooser;

		public XMLFileChooser() {
			fileFilter = new XMLFileFilter();

			String slash = System.getProperty("file.separator");
			String dataFolder = System.getProperty("user.dir") + slash + "data";
			fileChooser = new JFileChooser(dataFolder);
			fileChooser.setFileFilter(fileFilter);
		}

		public String showOpenDialog(Component parent) {
			int ret = fileChooser.showOpenDialog(parent);
			if (ret != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			return fileChooser.getSelectedFile().getAbsolutePath();
		}

		public String showSaveDialog(Component parent) {
			int ret = fileChooser.showSaveDialog(parent);
			if (ret != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			return fileChooser.getSelectedFile().getAbsolutePath();
		}

		public File getCurrentDirectory() {
			return fileChooser.getCurrentDirectory();
		}

		public void setCurrentDirectory(File dir) {
			fileChooser.setCurrentDirectory(dir);
		}
	}

	public class XMLFileFilter
			extends FileFilter {

		public boolean accept(File file) {
			// Directories are always accepted so the user can browse. Names must end in sdxl or
			// xml in lower case, upper case or a leading capital; other mixed casings are
			// rejected.
			return file.isDirectory() || file.getName().endsWith("sdxl")
					|| file.getName().endsWith("SDXL") || file.getName().endsWith("Sdxl")
					|| file.getName().endsWith("xml") || file.getName().endsWith("XML")
					|| file.getName().endsWith("Xml");
		}

		public String getDescription() {
			return "Gantt SDXL files";
		}

		/**
		 * Any FileFilter with the same description counts as equal, whatever files it accepts.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof FileFilter) {
				FileFilter ff = (FileFilter) obj;
				if (getDescription().equals(ff.getDescription())) {
					return true;
				}
			}
			return false;
		}
	}

	private class SortActionListener
			implements ActionListener {
		/**
		 * Any menu item is passed on to sort(), which reads the target from its name; other
		 * sources are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JRadioButtonMenuItem) {
				sort((JRadioButtonMenuItem) e.getSource());
			}
		}
	}

	public GanttPanel(XMLElement a_plcmSession, AbstractFormWidget a_form) {
		super();
		m_form = a_form;
		// Right-to-left layout comes from the form framework's bidi mode; without a form or
		// framework the panel is left to right.
		m_isRightToLeft = (m_form != null && m_form.getFramework()!=null)? (m_form.getFramework().isInBidiMode()): false;
		setLayout(new BorderLayout());

		m_chartSelection = new JTabbedPane();
		add(m_chartSelection, BorderLayout.CENTER);

		m_sessionId = a_plcmSession.getStringAttribute("ID");
		a_plcmSession.getStringAttribute("TITLE");
		// The session is parsed before the sort menus are built, because createSortMenuItems reads
		// the columns of the charts this call creates.
		handle(a_plcmSession);
		createSortMenuItems();
	}

	/**
	 * Fixed preferred size, whatever the content.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(0x400, 0x300);
	}

	public void addChartSelectionListener(ChangeListener a_listener) {
		m_chartSelection.addChangeListener(a_listener);
	}

	public void onToggleShowCompletions() {
		toggleShowCompletions();
	}

	public void toggleShowCompletions() {
		// Flips the setting, sets the row height of both charts (28 only when completions are both
		// shown and present), then calls the form's setShowCompletions(Object, Boolean) by
		// reflection. A null form or a missing method ends in the caught exception and nothing
		// else happens.
		m_showCompletions = !m_showCompletions;

		if (m_showCompletions && m_hasCompletions) {
			if (m_ganttChart != null) {
				m_ganttChart.setRowHeight(28);
			}
			if (m_scheduleChart != null) {
				m_scheduleChart.setRowHeight(28);
			}
		} else {
			if (m_ganttChart != null) {
				m_ganttChart.setRowHeight(25);
			}
			if (m_scheduleChart != null) {
				m_scheduleChart.setRowHeight(25);
			}
		}

		try {
			final Method m = m_form.getClass().getMethod("setShowCompletions",
					new Class[] {
							Object.class, Boolean.class });
			m.invoke(m_form, new Object[] { this, new Boolean(m_showCompletions) });
		} catch (Exception a_ex) {
			// no form, or the form does not support this
		}
	}

	public boolean hasCompletions() {
		return m_hasCompletions;
	}

	public void handle(XMLElement a_plcmSession) {
		// Entry point for every session reply. An attribute of "true" in any case rolls back the
		// pending edit; otherwise the pending deletion is applied, since deletions are not made
		// locally until the server confirms them.
		final boolean rollback = "true".equalsIgnoreCase(a_plcmSession
				.getStringAttribute("ROLLBACK_LAST_EVENT"));

		// OK/ROLLBACK, nothing to do? eg response is just an OK message
		if (!rollback && a_plcmSession.getElement("SCHEDULE") == null
				&& a_plcmSession.getElement("ACTIVITIES") == null) {
			// A reply without SCHEDULE or ACTIVITIES changes nothing; only an EVENT of "ok" clears
			// the pending event, so other replies leave it waiting.
			if ("ok".equalsIgnoreCase(a_plcmSession.getStringAttribute("EVENT"))) {
				m_event = NO_EVENT;
			}
			return;
		}

		// Blocks listener callbacks and outgoing requests while the panel changes its own model,
		// so a rollback or deletion is not reported back as a user edit.
		m_ignoreEvents = true;

		if (m_ganttChart != null) {
			// Zero steps makes visible interval changes during the update jump instead of
			// animating; four steps are put back after parsing.
			m_ganttChart.setVisibleIntervalAnimationSteps(0);
		}
		if (m_scheduleChart != null) {
			m_scheduleChart.setVisibleIntervalAnimationSteps(0);
		}

		// Rollback puts back the old interval of a moved activity or the old resource of a
		// reassigned reservation; deletions need no rollback because they were never applied.
		if (rollback) {
			if (m_event != NO_EVENT) {
				if (m_event == ACTIVITY_MOVED) {
					m_activity.setTimeInterval(new IlvTimeInterval(m_oldStartDate, m_oldEndDate));
				} else if (m_event == RESERVATION_CHANGED) {
					m_reservation.setResource(m_oldResource);
				}
			}
		} else {
			if (m_event != NO_EVENT) {
				if (m_event == ACTIVITY_DELETED) {
					m_model.removeActivity(m_activity);
				} else if (m_event == CONSTRAINT_DELETED) {
					m_model.removeConstraint(m_constraint);
				} else if (m_event == RESOURCE_DELETED) {
					m_model.removeResource(m_resource);
				} else if (m_event == RESERVATION_DELETED) {
					m_model.removeReservation(m_reservation);
				}
			}
		}

		// Cleared before parsing, so whatever the reply contains, no edit is pending afterwards.
		m_event = NO_EVENT;

		handle(a_plcmSession, null, null, null);

		if (m_ganttChart != null) {
			m_ganttChart.setVisibleIntervalAnimationSteps(4);
		}

		if (m_scheduleChart != null) {
			// A fresh tile layout with 2-pixel margins is installed after every update so the
			// schedule rows are laid out again for the new data.
			final IlvActivityTileLayout layout = new IlvActivityTileLayout(m_scheduleChart,
					new IlvActivityTileLayout.DefaultTilingPolicy(), false, false, 2.0f, 2.0f,
					2.0f);
			m_scheduleChart.setActivityLayout(layout);
			m_scheduleChart.setVisibleIntervalAnimationSteps(4);
		}

		m_ignoreEvents = false;
	}

	private void store(Vector a_expandedRowsGantt, Vector a_expandedRowsSchedule) {
		// Records the ids of the expanded visible rows of each chart and the first selected
		// activity and resource. The Gantt rows are cast to MyActivity, so every visible Gantt row
		// has to be one.
		m_storedActivity = null;
		m_storedResource = null;
		if (m_ganttChart != null) {
			int i, count = m_ganttChart.getVisibleRowCount();
			for (i = 0; i < count; ++i) {
				IlvHierarchyNode node = m_ganttChart.getVisibleRow(i);
				if (m_ganttChart.isRowExpanded(node)) {
					final MyActivity act = (MyActivity) node;
					a_expandedRowsGantt.addElement(act.getID());
				}
			}

			if (m_ganttChart.getSelectedActivities().length > 0) {
				m_storedActivity = ((MyActivity) m_ganttChart.getSelectedActivities()[0])
						.getID();
			}
		}

		if (m_scheduleChart != null) {
			int i, count = m_scheduleChart.getVisibleRowCount();
			for (i = 0; i < count; ++i) {
				IlvHierarchyNode node = m_scheduleChart.getVisibleRow(i);
				if (m_scheduleChart.isRowExpanded(node)) {
					IlvResource res = (IlvResource) node;
					a_expandedRowsSchedule.addElement(res.getID());
				}
			}

			if (m_scheduleChart.getSelectedResources().length > 0) {
				m_storedResource = m_scheduleChart.getSelectedResources()[0].getID();
			}
		}
	}

	private void restore(Vector a_expandedRowsGantt, Vector a_expandedRowsSchedule,
			String a_selectedActivity,
			String a_selectedResource) {
		// Ids no longer in the lookup tables are skipped, and any failure to expand or select a
		// row is ignored, so rows removed by an update simply stay gone.
		if (m_ganttChart != null) {
			for (int j = 0; j < a_expandedRowsGantt.size(); ++j) {
				String id = (String) a_expandedRowsGantt.elementAt(j);
				MyActivity act = (MyActivity) m_activities.get(id);
				if (act != null) {
					try {
						m_ganttChart.expandRow(act);
					} catch (Exception ex) {
						// ignore
					}
				}
			}

			if (a_selectedActivity != null) {
				MyActivity act = (MyActivity) m_activities.get(a_selectedActivity);
				if (act != null) {
					try {
						m_ganttChart.selectRow(act, true);
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		}

		if (m_scheduleChart != null) {
			for (int j = 0; j < a_expandedRowsSchedule.size(); ++j) {
				String id = (String) a_expandedRowsSchedule.elementAt(j);
				IlvResource res = (IlvResource) m_resources.get(id);
				if (res != null) {
					try {
						m_scheduleChart.expandRow(res);
					} catch (Exception ex) {
						// ignore
					}
				}
			}

			if (a_selectedResource != null) {
				IlvResource res = (IlvResource) m_resources.get(a_selectedResource);
				if (res != null) {
					try {
						m_scheduleChart.selectRow(res, true);
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		}
	}

	// this one's for XML parsing
	private void handle(XMLElement a_element, MyActivity a_parentActivity,
			DateFormat a_dateFormatter, IlvResource a_parentResource) {
		// Recursive walk of one element's children. Each nested level passes down context: the
		// activity for ACTIVITY, PROPERTY and DIVISION children, the date formatter set by
		// ACTIVITIES, and the resource for RESOURCE and PROPERTY children. Missing context arrives
		// as null.
		final Vector children = a_element.getChildren();
		for (int i = 0; i < children.size(); ++i) {
			final XMLElement child = (XMLElement) children.elementAt(i);
			if (child.getName().equals("SCHEDULE")) {
				boolean expandAll = "true".equalsIgnoreCase(child
						.getStringAttribute("EXPAND_ALL_ROWS"));
				// True only for the first SCHEDULE, when no chart exists yet; it forces zoom to
				// fit instead of keeping a previous visible interval.
				final boolean firstTime = (m_ganttChart == null && m_scheduleChart == null);
				Date startTime = null;
				IlvDuration duration = null;
				Vector expandedRowsGantt = new Vector();
				Vector expandedRowsSchedule = new Vector();
				String selectedActivity = null;
				String selectedResource = null;
				final int selectedTab = ((m_chartSelection != null) ? m_chartSelection
						.getSelectedIndex() : 0);

				// Unless every row is to be expanded, the current expansion and selection are
				// saved to be restored in the rebuilt charts.
				if (!expandAll) {
					store(expandedRowsGantt, expandedRowsSchedule);
					selectedActivity = m_storedActivity;
					selectedResource = m_storedResource;
				}

				// The visible interval is kept so the rebuilt chart shows the same time span; when
				// both charts exist the schedule's interval wins.
				if (m_ganttChart != null) {
					startTime = m_ganttChart.getTimeScale().getVisibleInterval().getStart();
					duration = m_ganttChart.getTimeScale().getVisibleInterval().getDuration();
				}
				if (m_scheduleChart != null) {
					startTime = m_scheduleChart.getTimeScale().getVisibleInterval().getStart();
					duration = m_scheduleChart.getTimeScale().getVisibleInterval().getDuration();
				}

				// Tears down the previous build: property columns leave their tables, legends are
				// cleared and both charts are dropped, so everything below is built new.
				if (m_model != null) {
					Enumeration e = m_propertyColumns.keys();
					while (e.hasMoreElements()) {
						String col = (String) e.nextElement();
						if (col.startsWith("act:")) {
							m_ganttChart.getTable().removeColumn(
									(IlvJTableColumn) m_propertyColumns.get(col));
						} else {
							m_scheduleChart.getTable().removeColumn(
									(IlvJTableColumn) m_propertyColumns.get(col));
						}
					}

					if (m_legendsPanel != null) {
						m_legendsPanel.removeAll();
						m_legends.clear();
					}

					m_chartSelection.removeAll();
					m_ganttChart = null;
					m_scheduleChart = null;

					m_model = null;
				}

				String type = child.getStringAttribute("TYPE");
				final String defaultType = child.getStringAttribute("DEFAULT_TYPE");

				// A missing SHOW_COMPLETION means completions are shown; only "true" in any case
				// keeps them on when the attribute is present.
				m_showCompletions = (child.getStringAttribute("SHOW_COMPLETION") == null || "true"
						.equalsIgnoreCase(child.getStringAttribute("SHOW_COMPLETION")));

				// TYPE GANTT or SCHEDULE builds one chart and a missing TYPE builds both; any
				// other value builds neither.
				if (type == null) {
					type = "ALL";
				}

				if (((type.equals("GANTT")) || (type.equals("ALL")))
						&& (m_ganttChart == null)) {
					m_ganttChart = new IlvGanttChart();
					if (m_isRightToLeft) {
						IlvSwingUtil.updateComponentTreeOrientation(m_ganttChart,
								ComponentOrientation.RIGHT_TO_LEFT);
						// In right-to-left mode the divider position is mirrored across the chart
						// width so the table ends up on the right.
						m_ganttChart.setDividerLocation(m_ganttChart.getWidth()
								- m_ganttChart.getDividerLocation());
					}
					m_ganttChart.setDividerOneTouchExpandable(false);
					m_ganttChart.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					// Single selection in both table and sheet; store(), restore() and the
					// double-click handlers only ever use the first selected row or activity.
					IlvGanttSelectInteractor ganttSelectInteractor =
							(IlvGanttSelectInteractor) m_ganttChart.getGanttSheet()
									.getInteractor();
					ganttSelectInteractor.setMultipleSelectionMode(false);
					m_chartSelection.addTab((m_form != null) ? m_form.getFramework().getResource("PLANCHART.gantt") : "gantt", m_ganttChart);
					setLeafIcon(m_ganttChart, null);
				}

				if (((type.equals("SCHEDULE")) || (type.equals("ALL")))
						&& (m_scheduleChart == null)) {
					m_scheduleChart = new IlvScheduleChart();
					if (m_isRightToLeft) {
						IlvSwingUtil.updateComponentTreeOrientation(m_scheduleChart,
								ComponentOrientation.RIGHT_TO_LEFT);
						m_scheduleChart
								.setDividerLocation(m_scheduleChart.getWidth()
										- m_scheduleChart.getDividerLocation());
					}
					m_scheduleChart.setDividerOneTouchExpandable(false);
					m_scheduleChart.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					IlvGanttSelectInteractor ganttSelectInteractor =
							(IlvGanttSelectInteractor) m_scheduleChart.getGanttSheet()
									.getInteractor();
					ganttSelectInteractor.setMultipleSelectionMode(false);
					m_chartSelection.addTab((m_form != null) ? m_form.getFramework().getResource("PLANCHART.schedule") : "schedule", m_scheduleChart);
					setLeafIcon(m_scheduleChart, null);
				}

				// make either gantt or schedule active
				m_chartSelection.setSelectedIndex(0);
				// Tab 0 is selected first; DEFAULT_TYPE SCHEDULE or a previously selected tab 1
				// moves to the schedule tab, but only when both tabs exist.
				if ("SCHEDULE".equals(defaultType) && m_ganttChart != null
						&& m_scheduleChart != null) {
					m_chartSelection.setSelectedIndex(1);
				} else if (selectedTab == 1 && m_scheduleChart != null
						&& m_ganttChart != null) {
					m_chartSelection.setSelectedIndex(selectedTab);
				}

				// set the style for the new charts
				if (m_model == null) {
					// m_model is null here whether or not a model existed before, so the fresh
					// charts are always styled and m_defaultColumns refilled.
					initStyle();
				}

				// A new model and new lookup tables are made before the children are parsed, so
				// ids from the previous build do not resolve any more.
				m_model = new IlvDefaultGanttModel(10000, 10000, 10000, 10000);
				m_activities = new Hashtable();
				m_resources = new Hashtable();
				m_constraints = new Hashtable();
				m_reservations = new Hashtable();
				m_propertyColumns = new Hashtable();

				// Reset so only completion values in this SCHEDULE switch the completion strip on.
				m_hasCompletions = false;

				// the property columns get added in this call
				handle(child, null, null, null);

				// toggle twice to apply the row height for the completion setting
				m_showCompletions = !m_showCompletions;
				// Together with the flip just before it, the setting ends where it was but the
				// matching row height is applied: show true with completions gives 28, otherwise
				// 25.
				toggleShowCompletions();

				// Listeners are added after parsing so building the model produces no callbacks.
				m_model.addActivityListener(this);
				m_model.addActivityHierarchyListener(this);
				m_model.addResourceListener(this);
				m_model.addConstraintListener(this);
				m_model.addReservationListener(this);

				if (m_ganttChart != null) {
					m_ganttChart.setGanttModel(m_model);
				}
				if (m_scheduleChart != null) {
					m_scheduleChart.setGanttModel(m_model);
				}

				if (expandAll) {
					if (m_ganttChart != null) {
						m_ganttChart.expandAllRows();
					}
					if (m_scheduleChart != null) {
						m_scheduleChart.expandAllRows();
					}
				} else {
					restore(expandedRowsGantt, expandedRowsSchedule, selectedActivity,
							selectedResource);
				}

				// connect the gantt and schedule
				if (m_ganttChart != null && m_scheduleChart != null) {
					// Links the two charts' time scrolling so both show the same interval.
					synchronizeCharts(m_ganttChart, m_scheduleChart);
				}

				if (firstTime || startTime == null || duration == null) {
					// zoom to fit 5 times on later event cycles, as the time scale may still change after this
					final int[] count = new int[1];
					// Zoom to fit runs five times, each queued after the previous one on the event
					// thread, because the time scale can still change after this build; the
					// counter lives in an array so the inner Runnable can change it.
					count[0] = 0;
					final Runnable r = new Runnable() {
						public void run() {
							++count[0];
							onZoomToFit();

							if (count[0] < 5) {
								SwingUtilities.invokeLater(this);
							}
						}
					};
					SwingUtilities.invokeLater(r);
				} else {
					// When no fit is needed the saved interval goes back on the Gantt chart, or on
					// the schedule chart when only it exists.
					if (m_ganttChart != null) {
						m_ganttChart.getTimeScale().setVisibleInterval(startTime, duration);
					} else {
						m_scheduleChart.getTimeScale().setVisibleInterval(startTime, duration);
					}
				}

				if (m_activeSort != null) {
					final SortActionListener sortListener = new SortActionListener();
					// Replays the last sort with a synthetic ActionEvent.ACTION_PERFORMED so the
					// rebuilt model is sorted again.
					sortListener.actionPerformed(new ActionEvent(m_activeSort, 1001, ""));
				}
			} else if (child.getName().equals("ACTIVITIES")) {
				final String dateFormat = child.getStringAttribute("DATEFORMAT");
				m_dateFormat = dateFormat;
				// The formatter applies to every ACTIVITY nested below, and is also used for
				// outgoing moved events.
				m_dateFormatter = new SimpleDateFormat(dateFormat);
				handle(child, a_parentActivity, m_dateFormatter, a_parentResource);
			} else if (child.getName().equals("ACTIVITY")) {
				final XMLElement activity = child;
				final String id = activity.getStringAttribute("ID");
				final String name = activity.getStringAttribute("NAME");
				final String start = activity.getStringAttribute("START");
				final String end = activity.getStringAttribute("END");
				final String legend = activity.getStringAttribute("LEGEND");
				final String delete = activity.getStringAttribute("DELETE");
				final String perc = activity.getStringAttribute("PERC_COMPLETED");

				// A LEGEND id picks a colour registered by an earlier LEGEND element, and an
				// unknown id gives white; no legend gives null, so setColor uses its default.
				Color c = null;
				if (legend != null) {
					c = getLegendColor(legend);
				} else {
					c = null;
				}

				MyActivity act = (MyActivity) m_activities.get(id);
				try {
					if ("true".equals(delete)) {
						m_model.removeActivity(act);
					} else {
						if (act == null) {
							// A new activity without START gets the current time as both start and
							// end; with START, END is parsed with the same formatter.
							if (start != null) {
								final Date startDate = a_dateFormatter.parse(start);
								final Date endDate = a_dateFormatter.parse(end);
								act = new MyActivity(id, name, startDate, endDate);
							} else {
								act = new MyActivity(id, name, new Date(), new Date());
							}
							act.setColor(c);

							// Without an enclosing ACTIVITY the activity becomes the model's root;
							// otherwise the parent is marked as a parent and the activity is added
							// under it.
							if (a_parentActivity == null) {
								m_model.setRootActivity(act);
							} else {
								a_parentActivity.parentize();
								m_model.addActivity(act, a_parentActivity);
							}
							m_activities.put(id, act);
						} else {
							if (name != null) {
								act.setName(name);
							}

							// Updates keep the current start or end for any missing attribute.
							Date startDate = act.getStartTime();
							Date endDate = act.getEndTime();

							if (start != null) {
								startDate = a_dateFormatter.parse(start);
							}
							if (end != null) {
								endDate = a_dateFormatter.parse(end);
							}
							act.setTimeInterval(startDate, endDate);

							if (legend != null) {
								act.setColor(c);
							}
							// Divisions are cleared so the DIVISION children of this element
							// describe the whole set instead of adding to the old one.
							act.m_divisions = null;
						}

						if (perc != null) {
							// Percentage strings may use a comma as the decimal separator; see
							// parseFloat.
							act.setPercentageComplete(parseFloat(perc));
						}
					}
				} catch (Exception a_ex) {
					a_ex.printStackTrace();
				}

				// Recurses with this activity as the parent and no resource, so nested ACTIVITY,
				// PROPERTY and DIVISION elements attach to it.
				handle(activity, act, a_dateFormatter, null);
			} else if (child.getName().equals("RESOURCES")) {
				handle(child, a_parentActivity, null, a_parentResource);
			} else if (child.getName().equals("RESOURCE")) {
				final XMLElement resource = child;
				final String id = resource.getStringAttribute("ID");
				final String name = resource.getStringAttribute("NAME");
				final String quantity = resource.getStringAttribute("QUANTITY");
				final String delete = resource.getStringAttribute("DELETE");

				// Resources follow the activity pattern: looked up by id, created under the
				// enclosing RESOURCE or as the root resource, renamed only when NAME is present.
				IlvResource res = (IlvResource) m_resources.get(id);
				try {
					if ("true".equals(delete)) {
						m_model.removeResource(res);
					} else {
						if (res == null) {
							res = new IlvGeneralResource(id, name);
							if (a_parentResource == null) {
								m_model.setRootResource(res);
							} else {
								m_model.addResource(res, a_parentResource);
							}
							m_resources.put(id, res);
						} else if (name != null) {
							res.setName(name);
						}

						if (quantity != null) {
							res.setQuantity(parseFloat(quantity));
						}
					}
				} catch (Exception a_ex) {
					a_ex.printStackTrace();
				}

				// Recurses with this resource as the parent, so nested RESOURCE and PROPERTY
				// elements attach to it.
				handle(resource, null, null, res);
			} else if (child.getName().equals("RESERVATIONS")) {
				handle(child, a_parentActivity, null, a_parentResource);
			} else if (child.getName().equals("RESERVATION")) {
				final XMLElement reservation = child;
				reservation.getStringAttribute("NAME");
				final String resource = reservation.getStringAttribute("RESOURCE");
				final String activity = reservation.getStringAttribute("ACTIVITY");
				final String delete = reservation.getStringAttribute("DELETE");

				// Reservations have no id of their own; the key is built from both ids, for
				// example "reservation:(R1,A7)".
				final String id = "reservation:(" + resource + "," + activity + ")";

				IlvReservation res = (IlvReservation) m_reservations.get(id);
				try {
					if ("true".equals(delete)) {
						m_model.removeReservation(res);
					} else {
						IlvResource theResource = (IlvResource) m_resources.get(resource);
						IlvActivity theActivity = (IlvActivity) m_activities.get(activity);
						// The resource and activity must already be parsed, so RESOURCES and
						// ACTIVITIES have to come before RESERVATIONS in the document; otherwise
						// the reservation is skipped without notice.
						if (theResource != null && theActivity != null) {
							res = new IlvGeneralReservation(theResource, theActivity);
							m_model.addReservation(res);
							m_reservations.put(id, res);
						}
					}
				} catch (Exception a_ex) {
					a_ex.printStackTrace();
				}
			} else if (child.getName().equals("CONSTRAINTS")) {
				handle(child, a_parentActivity, null, a_parentResource);
			} else if (child.getName().equals("CONSTRAINT")) {
				final XMLElement constraint = child;
				constraint.getStringAttribute("NAME");
				final String from = constraint.getStringAttribute("FROM");
				final String to = constraint.getStringAttribute("TO");
				final String type = constraint.getStringAttribute("TYPE");
				final String delete = constraint.getStringAttribute("DELETE");

				IlvConstraintType ct = null;
				// Constraint types are matched without regard to case; any other text leaves the
				// type null.
				if (type.equalsIgnoreCase("start-start")) {
					ct = IlvConstraintType.START_START;
				} else if (type.equalsIgnoreCase("start-end")) {
					ct = IlvConstraintType.START_END;
				} else if (type.equalsIgnoreCase("end-start")) {
					ct = IlvConstraintType.END_START;
				} else if (type.equalsIgnoreCase("end-end")) {
					ct = IlvConstraintType.END_END;
				}

				// The key combines both activity ids and the type's string form, so the same pair
				// with another type is a separate constraint.
				final String id = "constraint:(" + from + "," + to + "," + ct + ")";

				IlvGeneralConstraint c = (IlvGeneralConstraint) m_constraints.get(id);
				try {
					if ("true".equals(delete)) {
						m_model.removeConstraint(c);
					} else {
						c = new IlvGeneralConstraint((IlvActivity) m_activities.get(from),
								(IlvActivity) m_activities.get(to), ct);
						m_model.addConstraint(c);
						m_constraints.put(id, c);
					}
				} catch (Exception a_ex) {
					a_ex.printStackTrace();
				}
			} else if (child.getName().equals("PROPERTY")) {
				final String id = child.getStringAttribute("ID");
				final String label = child.getStringAttribute("LABEL");
				final String value = child.getStringAttribute("VALUE");

				if (id != null) {
					// Properties of ACTIVITIES or ACTIVITY elements belong to the Gantt table; the
					// same id can also reach the schedule branch below, but only inside RESOURCES
					// or RESOURCE.
					if (m_ganttChart != null
							&& (a_element.getName().equals("ACTIVITIES") || a_element
									.getName().equals("ACTIVITY"))) {
						// A column is set up once per id. NAME only relabels the first column and
						// is not recorded; START, END, ID and RESOURCE reuse the default columns
						// set aside by initStyle. Any other id gets a new read-only string column,
						// but only inside an ACTIVITY.
						if (!m_propertyColumns.containsKey("act:" + id)) {
							IlvJTableColumn col = null;
							if ("NAME".equals(id)) {
								col = m_ganttChart.getTable().getTableColumn(0);
							} else if ("RESOURCE".equals(id)) { // reuse the default columns
								col = (IlvJTableColumn) m_defaultColumns.get("act:" + id);
							} else if ("ID".equals(id)) {
								col = (IlvJTableColumn) m_defaultColumns.get("act:" + id);
							} else if ("END".equals(id)) {
								col = (IlvJTableColumn) m_defaultColumns.get("act:" + id);
							} else if ("START".equals(id)) {
								col = (IlvJTableColumn) m_defaultColumns.get("act:" + id);
							} else if (a_parentActivity != null) {
								col = new IlvStringColumn(label, new StringProperty(
										id, label), id);
								col.getColumn().setCellEditor(null);
							}

							// A column without a label is recorded but not added, so it stays
							// hidden; recording it also keeps the same id from being set up again.
							if (col != null) {
								col.getColumn().setHeaderValue(label);
								if (label != null && !"NAME".equals(id)) {
									m_ganttChart.getTable().addColumn(col);
								}
								if (!"NAME".equals(id)) {
									m_propertyColumns.put("act:" + id, col);
								}
							}
						}

						// Values are stored only under an ACTIVITY; a TOOLTIP id in any case also
						// becomes the activity's tooltip text.
						if (a_parentActivity != null) {
							a_parentActivity.setProperty(id, value);
							if (id.equalsIgnoreCase("TOOLTIP")) {
								a_parentActivity.setToolTipText(value);
							}
						}
					}

					if (m_scheduleChart != null
							&& (a_element.getName().equals("RESOURCES") || a_element
									.getName().equals("RESOURCE"))) {
						// Same rules for the schedule table: NAME relabels the first column, ID
						// and QUANTITY reuse default columns, and other ids need an enclosing
						// RESOURCE.
						if (!m_propertyColumns.containsKey("res:" + id)) {
							IlvJTableColumn col = null;
							if ("NAME".equals(id)) {
								col = m_scheduleChart.getTable().getTableColumn(0);
							} else if ("ID".equals(id)) {
								col = (IlvJTableColumn) m_defaultColumns.get("res:" + id);
							} else if ("QUANTITY".equals(id)) {
								col = (IlvJTableColumn) m_defaultColumns.get("res:" + id);
							} else if (a_parentResource != null) {
								col = new IlvStringColumn(label, new StringProperty(
										id, label), id);
								col.getColumn().setCellEditor(null);
							}

							if (col != null) {
								col.getColumn().setHeaderValue(label);
								if (label != null && !"NAME".equals(id)) {
									m_scheduleChart.getTable().addColumn(col);
								}
								if (!"NAME".equals(id)) {
									m_propertyColumns.put("res:" + id, col);
								}
							}
						}

						if (a_parentResource != null) {
							((IlvGeneralResource) a_parentResource).setProperty(id,
									value);
						}
					}
				}
			} else if (child.getName().equals("LEGENDS")) {
				// The legend panel is made once and added below the charts; it stays there across
				// rebuilds, which only empty it.
				if (m_legendsPanel == null) {
					m_legendsPanel = new JPanel();
					m_legendsPanel.setLayout(new WrappingFlowLayout(FlowLayout.CENTER));
					add(m_legendsPanel, BorderLayout.SOUTH);
				}
				handle(child, a_parentActivity, null, a_parentResource);
			} else if (child.getName().equals("LEGEND")) {
				final String id = child.getStringAttribute("ID");
				final String color = child.getStringAttribute("COLOR");
				final String description = child.getStringAttribute("DESCRIPTION");

				if (m_legends == null) {
					m_legends = new Hashtable();
				}

				Color c = null;
				// Known colour names map to the palette. Anything else is read as a decimal
				// integer for java.awt.Color(int), and text that does not parse falls back to
				// BLUE.
				if ("red".equals(color)) {
					c = RED;
				} else if ("lightred".equals(color)) {
					c = LIGHTRED;
				} else if ("blue".equals(color)) {
					c = BLUE;
				} else if ("darkblue".equals(color)) {
					c = DARKBLUE;
				} else if ("green".equals(color)) {
					c = GREEN;
				} else if ("lightgreen".equals(color)) {
					c = LIGHTGREEN;
				} else if ("orange".equals(color)) {
					c = ORANGE;
				} else if ("yellow".equals(color)) {
					c = YELLOW;
				} else if ("purple".equals(color)) {
					c = PURPLE;
				} else {
					try {
						final int rgb = Integer.parseInt(color);
						c = new Color(rgb);
					} catch (NumberFormatException a_ex) {
						c = BLUE;
					}
				}

				// Legends must be parsed before the activities that use them; getLegendColor
				// returns white for ids not registered yet.
				m_legends.put(id, new Object[] { c, description });

				final JLabel label = new JLabel(description);
				final Color col = c;
				// The border reserves 14 pixels on the leading side and paints a 10-pixel swatch
				// there, centred vertically; for a 20-pixel label the swatch starts 5 pixels down.
				Border border = new Border() {
					public Insets getBorderInsets(Component a_component) {
						return (m_isRightToLeft)? new Insets(0, 0, 0, 14) : new Insets(0, 14, 0, 0);
					}

					public boolean isBorderOpaque() {
						return true;
					}

					public void paintBorder(Component a_component, Graphics g, int x, int y, int w, int h) {
						g.setColor(col);
						final int start = (m_isRightToLeft)? x + w - 14 : x;
						g.fillRect(start, y + (int) (0.5 * (h - 10)), 10, 10);
						g.setColor(col.darker());
						g.drawRect(start, y + (int) (0.5 * (h - 10)), 10, 10);
					}
				};
				label.setBorder(border);
				m_legendsPanel.add(label);
			} else if (child.getName().equals("DIVISION")) {
				// DIVISION relies on an enclosing ACTIVITY; its start and end percentages go
				// through parseFloat.
				final String legendId = child.getStringAttribute("LEGEND");
				final String start = child.getStringAttribute("START_PERCENTAGE");
				final String end = child.getStringAttribute("END_PERCENTAGE");
				a_parentActivity.addDivision(getLegendColor(legendId),
						parseFloat(start), parseFloat(end));
			}
		}
	}

	private void createSortMenuItems() {
		// Menu items are named "activity.x" or "resource.x"; sort() splits the name at the first
		// dot to choose the chart and the comparison. The items are built once, from the columns
		// present after the constructor's first parse.
		final String resourceNoSorting = (m_form == null)?"No sorting":m_form.getFramework().getResource("PLANCHART.nosorting");

		final SortActionListener sortActionListener = new SortActionListener();

		JRadioButtonMenuItem none = new JRadioButtonMenuItem(resourceNoSorting, true);
		none.setName("activity.none");
		none.addActionListener(sortActionListener);
		m_ganttRadioMenuItems.add(none);
		if (m_ganttChart != null) {
			for (int i = 0; i < m_ganttChart.getTable().getColumnCount(); ++i) {
				TableColumn col = m_ganttChart.getTable().getColumn(i);
				String colId = (String) col.getIdentifier();
				JRadioButtonMenuItem sortItem = new JRadioButtonMenuItem(
						col.getHeaderValue().toString());
				if (colId.equals("Name")) {
					sortItem.setName("activity.name");
				} else if (colId.equals("Start")) {
					sortItem.setName("activity.startDate");
				} else if (colId.equals("End")) {
					sortItem.setName("activity.endDate");
				} else {
					// resource columns are not offered for sorting
					if (colId.toLowerCase().startsWith("resource")) {
						continue;
					}
					sortItem.setName("activity." + colId);
				}
				sortItem.addActionListener(sortActionListener);
				m_ganttRadioMenuItems.add(sortItem);
			}
		}

		none = new JRadioButtonMenuItem(resourceNoSorting, true);
		none.setName("resource.none");
		none.addActionListener(sortActionListener);
		m_scheduleRadioMenuItems.add(none);
		if (m_scheduleChart != null) {
			for (int i = 0; i < m_scheduleChart.getTable().getColumnCount(); ++i) {
				TableColumn col = m_scheduleChart.getTable().getColumn(i);
				String colId = (String) col.getIdentifier();
				JRadioButtonMenuItem sortItem = new JRadioButtonMenuItem(
						col.getHeaderValue().toString());
				if (colId.equals("Name")) {
					sortItem.setName("resource.name");
				} else if (colId.equals("Qty")) {
					sortItem.setName("resource.quantity");
				} else {
					sortItem.setName("resource." + colId);
				}
				sortItem.addActionListener(sortActionListener);
				m_scheduleRadioMenuItems.add(sortItem);
			}
		}
	}

	public ButtonGroup getSortMenu() {
		// Tab 0 is taken as the Gantt tab; any other index returns the schedule group.
		if (m_chartSelection.getSelectedIndex() == 0) {
			return m_ganttRadioMenuItems;
		} else {
			return m_scheduleRadioMenuItems;
		}
	}

	// sets the leaf icon of the chart's tree column; null removes it
	private void setLeafIcon(IlvHierarchyChart a_chart, Icon a_icon) {
		// get first table column
		IlvJTable table = a_chart.getTable();
		// The tree renderer is cast to DefaultTreeCellRenderer; a null icon removes the leaf icon
		// from tree rows.
		IlvTreeColumn column = table.getTreeColumn(0);
		if (column != null) {
			JTree t = column.getTree();
			((DefaultTreeCellRenderer) t.getCellRenderer()).setLeafIcon(a_icon);
		}
	}

	private Color getLegendColor(String a_legendId) {
		// White is returned for a null id, an unknown id or when no legend was parsed yet.
		if (m_legends != null && m_legends.containsKey(a_legendId)) {
			return (Color) ((Object[]) m_legends.get(a_legendId))[0];
		}
		return Color.WHITE;
	}

	public IlvActivityRenderer createActivityRenderer(IlvActivity a_activity) {
		// Every activity in this model is a MyActivity, so its cached renderer is used; the cast
		// fails for any other activity class.
		final MyActivity a = (MyActivity) a_activity;
		return a.getRenderer();
	}

	// style the Gantt and schedule charts and keep their default columns aside
	private void initStyle() {
		// The framework font is used when a form exists, else an 11-point plain Arial.
		Font font = null;
		if (m_form != null) {
			font = m_form.getFramework().getFont();
		} else {
			font = new Font("Arial", Font.PLAIN, 11);
		}

		m_defaultColumns = new Hashtable();
		if (m_ganttChart != null) {
			initStyle(font, m_ganttChart);

			final String[] ids = new String[] {
					"NAME", "START", "END", "ID", "RESOURCE" };
			final int count = m_ganttChart.getTable().getColumnCount();
			// Walks backwards from the last column down to column 1 so removals do not shift the
			// columns still to visit. Position i is filed under ids[i], so the table's default
			// columns have to come in that order and number no more than the array holds.
			for (int i = count - 1; i > 0; --i) {
				final IlvJTableColumn col = m_ganttChart.getTable().getTableColumn(i);
				if (col instanceof IlvStringColumn) {
					IlvStringColumn strCol = (IlvStringColumn) col;
					if (strCol.getProperty() instanceof IlvFormattedTimeProperty) {
						IlvFormattedTimeProperty timeProperty = (IlvFormattedTimeProperty) strCol
								.getProperty();
						// Time columns get a medium date and time format; every default column
						// loses its cell editor so the table is read-only.
						timeProperty.setFormat(DateFormat.getDateTimeInstance(
								DateFormat.MEDIUM, DateFormat.MEDIUM));
					}
				}
				col.getColumn().setCellEditor(null);

				m_defaultColumns.put("act:" + ids[i], col);
				m_ganttChart.getTable().removeColumn(col);
			}
			m_ganttChart.getTable().getColumn(0).setCellEditor(null);
		}

		if (m_scheduleChart != null) {
			initStyle(font, m_scheduleChart);

			final String[] ids = new String[] {
					"NAME", "ID", "QUANTITY" };
			final int count = m_scheduleChart.getTable().getColumnCount();
			for (int i = count - 1; i > 0; --i) {
				final IlvJTableColumn col = m_scheduleChart.getTable().getTableColumn(i);
				col.getColumn().setCellEditor(null);

				m_defaultColumns.put("res:" + ids[i], col);
				m_scheduleChart.getTable().removeColumn(col);
			}
			m_scheduleChart.getTable().getColumn(0).setCellEditor(null);
		}
	}

	private void initStyle(Font font, IlvHierarchyChart a_chart) {
		// Borders are cleared first so the chart's nested components draw without frames.
		setBorders(a_chart);

		a_chart.setFont(font);
		a_chart.getTable().setFont(font);
		a_chart.setTableHeaderFont(font);
		a_chart.setTimeScaleFont(font);
		a_chart.setActivityRendererFactory(this);
		a_chart.setTimeScaleBackground(new Color(240, 240, 240));
		// Black time scale and header text only when the host webtop runs in its common UI mode.
		if (m_form != null && m_form.getFramework().getWebtop().inCommonUI()) {
			a_chart.setTimeScaleForeground(BLACK);
			a_chart.setTableHeaderForeground(BLACK);
		}
		a_chart.setTableHeaderBackground(new Color(240, 240, 240));
		a_chart.setTableGridColor(new Color(158, 177, 192));
		a_chart.getTable().setShowGrid(false);
		a_chart.setBackground(Color.WHITE);
		a_chart.getTable().setBackground(Color.WHITE);
		a_chart.getTable().getParent().setBackground(Color.WHITE);

		a_chart.getTable().setSelectionBackground(new Color(240, 240, 240));
		a_chart.getTable().setSelectionForeground(Color.BLACK);

		a_chart.getTable().getColumn(0).setPreferredWidth(180);

		// Row height follows m_showCompletions alone here; toggleShowCompletions corrects it once
		// completions are known.
		if (m_showCompletions) {
			a_chart.setRowHeight(28);
		} else {
			a_chart.setRowHeight(25);
		}

		a_chart.setGanttSheetBackground(new Color(255, 255, 255, 255));

		final IlvHorizontalGanttGrid hGrid = (IlvHorizontalGanttGrid) a_chart.getGanttSheet()
				.getHorizontalGrid();
		hGrid.setFilled(false);

		// Draws nothing, which turns the vertical time grid off while keeping a grid object in
		// place.
		final IlvVerticalGanttGrid vGrid = new IlvVerticalGanttGrid() {
			public void draw(Graphics g, IlvGanttGridContext a_ggc) {
			}
		};
		a_chart.getGanttSheet().setVerticalGrid(vGrid);

		// The panel gets mouse events from both the table and the sheet; mousePressed tells them
		// apart by the event source.
		a_chart.getTable().addMouseListener(this);
		a_chart.getGanttSheet().addMouseListener(this);
	}

	private void setBorders(JComponent a_component) {
		// Viewports keep their own border; the recursion does not descend into the library scroll
		// pane's children.
		if (!(a_component instanceof JViewport)) {
			a_component.setBorder(new EmptyBorder(0, 0, 0, 0));
		}

		if (!(a_component instanceof IlvJScrollPane)) {
			for (int i = 0; i < a_component.getComponentCount(); ++i) {
				final Component comp = a_component.getComponent(i);
				if (comp instanceof JComponent) {
					setBorders((JComponent) comp);
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		// A drag is sent when the mouse is released, after the last callback of the drag has
		// updated the pending values.
		m_mouseDown = false;
		if (m_event == RESERVATION_CHANGED) {
			sendReservationChanged();
		}
		if (m_event == ACTIVITY_MOVED) {
			sendActivityMoved();
		}
	}

	public void mousePressed(MouseEvent e) {
		m_mouseDown = true;
		if (e.getClickCount() == 2) {
			// double click in the table zooms to the row, in the sheet it performs the activity action
			if (e.getSource() instanceof JTable) {
				// Double click in a table zooms to the row: on the Gantt tab to the selected
				// activity, on the schedule tab to the span from the earliest start to the latest
				// end of the resource's reservations.
				long start = Long.MAX_VALUE;
				long duration = 0;
				if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
					final MyActivity act = (MyActivity) m_ganttChart.getSelectedRows()[0];
					start = act.getStartTime().getTime();
					duration = act.getDuration().getMillis();
				} else {
					long end = Long.MIN_VALUE + 1;
					final IlvGeneralResource res = (IlvGeneralResource) m_scheduleChart.getSelectedRows()[0];
					final Iterator reservations = m_scheduleChart.getGanttModel().reservationIterator(res);
					while (reservations.hasNext()) {
						final IlvReservation reservation = (IlvReservation) reservations.next();
						if (reservation.getActivity().getStartTime().getTime() < start) {
							start = reservation.getActivity().getStartTime().getTime();
						}
						if (reservation.getActivity().getEndTime().getTime() > end) {
							end = reservation.getActivity().getEndTime().getTime();
						}
					}
					duration = end - start;
				}
				// A resource without reservations leaves start at Long.MAX_VALUE and nothing
				// happens. Otherwise 5 % of the duration is added on each side: start 1000 with
				// duration 10000 shows from 500 for 11000 milliseconds.
				if (start != Long.MAX_VALUE) { // plus 5% padding
					final Date visibleStart = new Date((long) (start - 0.05 * duration));
					final IlvDuration visibleDuration = new IlvDuration((long) (duration * 1.1));

					// The animation start time and both intervals are stored, the library's own
					// animation is switched off, and run() then steps the interval.
					m_zoomStart = (new Date()).getTime();
					if (m_ganttChart != null) {
						m_oldStart = m_ganttChart.getTimeScale().getVisibleInterval()
								.getStart().getTime();
						m_oldDuration = m_ganttChart.getTimeScale().getVisibleInterval()
								.getDuration().getMillis();
					} else {
						m_oldStart = m_scheduleChart.getTimeScale().getVisibleInterval()
								.getStart().getTime();
						m_oldDuration = m_scheduleChart.getTimeScale().getVisibleInterval()
								.getDuration().getMillis();
					}
					m_newStart = visibleStart.getTime();
					m_newDuration = visibleDuration.getMillis();

					if (m_ganttChart != null) {
						m_ganttChart.setVisibleIntervalAnimationSteps(0);
					}
					if (m_scheduleChart != null) {
						m_scheduleChart.setVisibleIntervalAnimationSteps(0);
					}

					SwingUtilities.invokeLater(this);
				}
			} else {
				// Double click in the sheet sends an action event for the selected activity, or
				// for the activity of the selected reservation on the schedule tab.
				if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
					if (m_ganttChart.getSelectedActivities().length > 0) {
						final MyActivity act = (MyActivity) m_ganttChart.getSelectedActivities()[0];
						activityActionPerformed(act);
					}
				} else {
					if (m_scheduleChart.getSelectedReservations().length > 0) {
						IlvReservation res = m_scheduleChart.getSelectedReservations()[0];
						activityActionPerformed(res.getActivity());
					}
				}
			}
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	protected void synchronizeCharts(IlvHierarchyChart a_chart1, IlvHierarchyChart a_chart2) {
		IlvTimeInterval visibleInterval = a_chart1.getVisibleInterval();
		// A shared scroll controller keeps both charts on the same visible interval, starting from
		// the first chart's current one.
		IlvTimeScrollController timeController = new IlvTimeScrollController();
		timeController.addTimeScrollable(a_chart1);
		timeController.addTimeScrollable(a_chart2);
		timeController.setVisibleInterval(visibleInterval.getStart(), visibleInterval
				.getDuration());
		a_chart1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		a_chart2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	}

	public void onZoomIn() {
		// Zoom actions and zoom to fit apply to the chart of the visible tab.
		getChart().getZoomInAction().actionPerformed(null);
	}

	public void onZoomOut() {
		getChart().getZoomOutAction().actionPerformed(null);
	}

	public void onZoomToFit() {
		new IlvZoomToFitAction(getChart(), "Zoom to fit", KeyStroke.getKeyStroke(KeyEvent.VK_F,
				Event.CTRL_MASK), "Zoom to fit", "Zoom to fit").actionPerformed(null);
	}

	public IlvHierarchyChart getChart() {
		// Returns the schedule chart whenever the Gantt chart is not the selected tab.
		if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
			return m_ganttChart;
		} else {
			return m_scheduleChart;
		}
	}

	// expands all rows in both charts
	public void onExpandAll() {
		if (m_ganttChart != null) {
			m_ganttChart.expandAllRows();
		}

		if (m_scheduleChart != null) {
			m_scheduleChart.expandAllRows();
		}
	}

	public void onCollapseAll() {
		if (m_ganttChart != null) {
			// Only the root's direct children are collapsed; the child count comes from the shared
			// model, so for the schedule chart the root row is the root resource.
			final IlvHierarchyNode root = m_ganttChart.getRootRow();
			final int childCount = m_model.getChildCount(root);
			for (int i = 0; i < childCount; ++i) {
				m_ganttChart.collapseRow(m_model.getChild(root, i));
			}
		}

		if (m_scheduleChart != null) {
			final IlvHierarchyNode root = m_scheduleChart.getRootRow();
			final int childCount = m_model.getChildCount(root);
			for (int i = 0; i < childCount; ++i) {
				m_scheduleChart.collapseRow(m_model.getChild(root, i));
			}
		}
	}

	private void expandCollapseSelectedRows(IlvHierarchyChart a_chart) {
		// Toggles the first selected row; rows without children and an empty selection are left
		// alone.
		final IlvHierarchyNode[] selectedRows = a_chart.getSelectedRows();

		if (selectedRows.length == 0) {
			return;
		}

		final IlvHierarchyNode row = selectedRows[0];
		if (a_chart.getGanttModel().getChildCount(row) == 0) {
			return;
		}

		if (a_chart.isRowExpanded(row)) {
			a_chart.collapseRow(row);
		} else {
			a_chart.expandRow(row);
		}
	}

	public void onDelete() {
		// Deletion only sends requests; the model changes when the reply confirms. Parent
		// activities and the root resource are never sent. Each send replaces the pending event
		// and object, so with several selections only the last one is removed on confirmation.
		if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
			final IlvConstraint[] constraints = m_ganttChart.getSelectedConstraints();
			for (int i = 0; i < constraints.length; ++i) {
				constraintDeleted(constraints[i]);
			}

			final IlvActivity[] activities = m_ganttChart.getSelectedActivities();
			for (int i = 0; i < activities.length; ++i) {
				if (((MyActivity) activities[i]).isLeaf()) {
					activityDeleted(activities[i]);
				}
			}
		}

		if (m_chartSelection.getSelectedComponent() == m_scheduleChart) {
			final IlvReservation[] reservations = m_scheduleChart.getSelectedReservations();
			for (int i = 0; i < reservations.length; ++i) {
				reservationDeleted(reservations[i]);
			}

			final IlvResource[] resources = m_scheduleChart.getSelectedResources();
			for (int i = 0; i < resources.length; ++i) {
				if (resources[i] != m_model.getRootResource()) {
					resourceDeleted(resources[i]);
				}
			}
		}
	}

	public void onExport() {
		IlvHierarchyChart chart = null;

		// The visible tab's model is written as XML with the library's document writer to the
		// chosen file; any failure is shown in a message dialog.
		if (m_chartSelection.getSelectedComponent().equals(m_ganttChart)) {
			chart = m_ganttChart;
		} else if (m_chartSelection.getSelectedComponent().equals(m_scheduleChart)) {
			chart = m_scheduleChart;
		}

		final XMLFileChooser fileChooser = new XMLFileChooser();
		final String filename = fileChooser.showSaveDialog(chart);

		if (filename == null) {
			return;
		}

		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(chart, e);
			return;
		}

		try {
			final IlvGanttDocumentWriter docWriter = new IlvGanttDocumentWriter();
			final IlvGanttStreamWriter streamWriter = new IlvGanttStreamWriter();
			docWriter.writeGanttModel(document, chart.getGanttModel());
			FileOutputStream outstream = new FileOutputStream(filename);
			streamWriter.writeDocument(outstream, document);
			outstream.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(chart, e);
		}
	}

	public void onPrintPreview() {
		int colCount = 0;
		IlvGanttPrintingController printController = null;
		if (m_chartSelection.getSelectedComponent().equals(m_ganttChart)) {
			colCount = m_ganttChart.getTable().getColumnCount();
			printController = new IlvGanttPrintingController(m_ganttChart);
		} else if (m_chartSelection.getSelectedComponent().equals(m_scheduleChart)) {
			colCount = m_scheduleChart.getTable().getColumnCount();
			printController = new IlvGanttPrintingController(m_scheduleChart);
		}

		// one page per band
		((IlvGanttPrintableDocument) printController.getDocument()).setPagesPerBand(1);

		// The printed table takes 0.15 of the page per column, capped at half: two columns give
		// 0.3, four would give 0.6 and are capped at 0.5.
		double pos = 0.15 * colCount;
		if (pos > 0.5) {
			pos = 0.5;
		}
		((IlvGanttPrintableDocument) printController.getDocument()).setDividerPosition(pos);

		final JDialog dialog = new JDialog((JFrame) null);
		dialog.getContentPane().setLayout(new BorderLayout());
		if (m_form != null) {
			// With a form the preview dialog is placed relative to the centre of the webtop,
			// shifted 200 pixels up and left.
			dialog.setLocation(m_form.getFramework().getWebtop().getWidth() / 2 - 200
					+ m_form.getFramework().getWebtop().getLeft(),
					m_form.getFramework().getWebtop().getHeight() / 2 - 200
							+ m_form.getFramework().getWebtop().getTop());
		}
		dialog.setModal(true);
		dialog.pack();
		printController.printPreview(dialog);
	}

	public void onPrint() {
		IlvHierarchyChart chart = null;

		if (m_chartSelection.getSelectedComponent().equals(m_ganttChart)) {
			chart = m_ganttChart;
		} else if (m_chartSelection.getSelectedComponent().equals(m_scheduleChart)) {
			chart = m_scheduleChart;
		}

		// Printing runs on its own thread so the caller returns at once.
		GanttPrintThread t = new GanttPrintThread(chart);
		t.start();
	}

	// model listener callbacks
	public void resourceChanged(ResourceEvent a_event) {
	}

	/**
	 * Constraint removals are noticed but nothing is done with them.
	 */
	public void constraintChanged(ConstraintEvent a_event) {
		if (!m_ignoreEvents) {
			if (a_event instanceof ConstraintRemovedEvent) {
			}
		}
	}

	public void reservationChanged(ReservationEvent a_event) {
		// The first change of a drag records the old resource; later changes in the same drag
		// update only the activity, reservation and new resource, so the original resource is kept
		// for a rollback.
		if (!m_ignoreEvents) {
			if (a_event instanceof ReservedResourceEvent) {
				final ReservedResourceEvent rre = (ReservedResourceEvent) a_event;
				if (rre.isChangedEvent()) {
					if (m_event == NO_EVENT) {
						m_event = RESERVATION_CHANGED;
						m_oldResource = rre.getOldResource();
					}

					if (m_event == RESERVATION_CHANGED) {
						m_activity = (MyActivity) rre.getReservation().getActivity();
						m_reservation = rre.getReservation();
						m_newResource = rre.getNewResource();
					}
				}
			}
		}
	}

	public void activityChanged(ActivityEvent a_event) {
		// Only leaf activities are tracked. The first change stores the old interval for a
		// rollback, and every change renames the popup "SHOW" and updates the pending activity.
		if (!m_ignoreEvents) {
			if (a_event instanceof ActivityTimeIntervalEvent) {
				final MyActivity activity = (MyActivity) a_event.getActivity();
				if (activity.isLeaf()) {
					final ActivityTimeIntervalEvent event = (ActivityTimeIntervalEvent) a_event;

					if (event.isChangedEvent()) {
						if (m_event == NO_EVENT) {
							m_event = ACTIVITY_MOVED;
							m_oldStartDate = event.getOldTimeInterval().getStart();
							m_oldEndDate = event.getOldTimeInterval().getEnd();
						}

						if (m_event == ACTIVITY_MOVED) {
							if (m_popup != null) {
								m_popup.setName("SHOW");
							}
							m_activity = (MyActivity) event.getActivity();
						}
					}
				}
			}
		}
	}

	public void activitiesRemoved(ActivitiesRemovedEvent a_event) {
	}

	public void activitiesInserted(ActivitiesInsertedEvent a_event) {
	}

	public void activityMoved(ActivityMovedEvent a_event) {
	}

	private void sendActivityMoved() {
		// The popup is hidden and marked "HIDE" first so the repaint after release does not show
		// it again.
		if (m_popup != null) {
			m_popup.setName("HIDE");
			m_popup.setVisible(false);
		}

		// Snapped times formatted with the server's own pattern are sent; the pending event stays
		// ACTIVITY_MOVED so the reply can confirm or roll it back.
		final Date start = m_activity.getSnappedStartTime();
		final Date end = m_activity.getSnappedEndTime();
		final String id = m_activity.getID();

		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"activity.moved\">");
		xml.append("<ACTIVITY ID=\"");
		xml.append(id);
		xml.append("\" DATEFORMAT=\"");
		xml.append(m_dateFormat);
		xml.append("\" NEWSTART=\"");
		xml.append(m_dateFormatter.format(start));
		xml.append("\" NEWEND=\"");
		xml.append(m_dateFormatter.format(end));
		xml.append("\" />");
		xml.append("</EVENT>");
		handleRequest(xml.toString());
	}

	private void sendReservationChanged() {
		// Reports the resource the reservation had at the start of the drag and the one it has
		// now.
		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"reservation.changed\">");
		xml.append("<RESERVATION ACTIVITY=\"");
		xml.append(m_activity.getID());
		xml.append("\" OLDRESOURCE=\"");
		xml.append(m_oldResource.getID());
		xml.append("\" NEWRESOURCE=\"");
		xml.append(m_newResource.getID());
		xml.append("\" />");
		xml.append("</EVENT>");
		handleRequest(xml.toString());
	}

	// queued work: rolling back a move, or one step of the zoom animation
	public void run() {
		// Queued work for the event thread: a move rollback when m_event asks for it, otherwise
		// one step of a running zoom animation.
		if (m_event == ROLLBACK_ACTIVITY_MOVED) {
			// mark the move, so handle() rolls it back
			m_event = ACTIVITY_MOVED;
			// A session element holding only the rollback flag sends handle() down its rollback
			// path, putting back the stored interval.
			final XMLElement root = new XMLElement();
			root.parseString("<SESSION ROLLBACK_LAST_EVENT=\"true\"></SESSION>");
			handle(root);
		} else if (m_zoomStart != -1) {
			final long now = (new Date()).getTime();
			// Linear interpolation over 500 ms: 250 ms after the start the factor is 0.5 and the
			// interval sits halfway between the old and new start and duration.
			float factor = (now - m_zoomStart) / 500.0f; // 500 ms
			if (factor >= 1.0f) {
				factor = 1.0f;
			}

			final long start = m_oldStart + (long) (factor * (m_newStart - m_oldStart));
			final long duration = m_oldDuration
					+ (long) (factor * (m_newDuration - m_oldDuration));
			final Date visibleStart = new Date(start);
			final IlvDuration visibleDuration = new IlvDuration(duration);

			if (m_chartSelection.getSelectedComponent() == m_ganttChart) {
				m_ganttChart.getTimeScale().setVisibleInterval(visibleStart, visibleDuration);
			} else {
				m_scheduleChart.getTimeScale().setVisibleInterval(visibleStart, visibleDuration);
			}

			// Requeues itself until the factor reaches 1, then restores the four-step library
			// animation and marks the zoom as finished.
			if (factor < 1.0f) {
				SwingUtilities.invokeLater(this);
			} else {
				if (m_ganttChart != null) {
					m_ganttChart.setVisibleIntervalAnimationSteps(4);
				}
				if (m_scheduleChart != null) {
					m_scheduleChart.setVisibleIntervalAnimationSteps(4);
				}

				// we are done animating
				m_zoomStart = -1;
			}
		}
	}

	private void activityActionPerformed(IlvActivity a_activity) {
		// Ids are written into the XML attribute as they are; no reply undoes this event.
		m_event = ACTIVITY_ACTION_PERFORMED;
		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"activity.action.performed\">");
		xml.append("<ACTIVITY ID=\"");
		xml.append(a_activity.getID());
		xml.append("\" />");
		xml.append("</EVENT>");
		handleRequest(xml.toString());
	}

	private void activityDeleted(IlvActivity a_activity) {
		// The activity is kept so the confirming reply can remove it from the model.
		m_event = ACTIVITY_DELETED;
		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"activity.deleted\">");
		xml.append("<ACTIVITY ID=\"");
		xml.append(a_activity.getID());
		xml.append("\" />");
		xml.append("</EVENT>");
		m_activity = (MyActivity) a_activity;
		handleRequest(xml.toString());
	}

	private void resourceDeleted(IlvResource a_resource) {
		// The resource is kept so the confirming reply can remove it from the model.
		m_event = RESOURCE_DELETED;
		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"resource.deleted\">");
		xml.append("<RESOURCE ID=\"");
		xml.append(a_resource.getID());
		xml.append("\" />");
		xml.append("</EVENT>");
		m_resource = a_resource;
		handleRequest(xml.toString());
	}

	private void reservationDeleted(IlvReservation a_reservation) {
		// Reservations are identified by activity and resource ids, and the object is kept for
		// removal on confirmation.
		m_event = RESERVATION_DELETED;
		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"reservation.deleted\">");
		xml.append("<RESERVATION ACTIVITY=\"");
		xml.append(a_reservation.getActivity().getID());
		xml.append("\" RESOURCE=\"");
		xml.append(a_reservation.getResource().getID());
		xml.append("\" />");
		xml.append("</EVENT>");
		m_reservation = a_reservation;
		handleRequest(xml.toString());
	}

	private void constraintDeleted(IlvConstraint a_constraint) {
		m_event = CONSTRAINT_DELETED;
		m_constraint = a_constraint;
		String type = null;
		IlvConstraintType ct = a_constraint.getType();
		// The type text is the reverse of the mapping used when parsing CONSTRAINT elements.
		if (ct == IlvConstraintType.START_START) {
			type = "start-start";
		} else if (ct == IlvConstraintType.START_END) {
			type = "start-end";
		} else if (ct == IlvConstraintType.END_START) {
			type = "end-start";
		} else if (ct == IlvConstraintType.END_END) {
			type = "end-end";
		}

		final StringBuffer xml = new StringBuffer();
		xml.append("<EVENT ID=\"plcm.event\" TYPE=\"constraint.deleted\">");
		xml.append("<CONSTRAINT FROM=\"");
		xml.append(a_constraint.getFromActivity().getID());
		xml.append("\" TO=\"");
		xml.append(a_constraint.getToActivity().getID());
		xml.append("\" TYPE=\"");
		xml.append(type);
		xml.append("\" />");
		xml.append("</EVENT>");
		handleRequest(xml.toString());
	}

	public void handleCommand(String a_commandId, String a_type) {
		// Sends a command with the current selection as context: selected activities of the Gantt
		// tab, or the activities of the selected reservations on the schedule tab, plus the
		// schedule chart's selected resources whichever tab is shown.
		StringBuffer xml = new StringBuffer();

		xml.append("<COMMAND ID=\"" + a_commandId + "\" TYPE=\"" + a_type + "\">");

		xml.append("<CONTEXT>");

		xml.append("<ACTIVITIES>");
		IlvActivity[] activities = null;
		if (m_chartSelection.getSelectedComponent().equals(m_ganttChart)) {
			activities = m_ganttChart.getSelectedActivities();
		} else if (m_chartSelection.getSelectedComponent().equals(m_scheduleChart)) {
			IlvReservation[] reservations = m_scheduleChart.getSelectedReservations();
			activities = new IlvActivity[reservations.length];
			for (int i = 0; i < reservations.length; ++i) {
				activities[i] = reservations[i].getActivity();
			}
		}

		for (int i = 0; i < activities.length; ++i) {
			xml.append("<ACTIVITY ID=\"");
			xml.append(activities[i].getID());
			xml.append("\" />");
		}
		xml.append("</ACTIVITIES>");

		xml.append("<RESOURCES>");
		if (m_scheduleChart != null) {
			IlvResource[] resources = m_scheduleChart.getSelectedResources();
			for (int i = 0; i < resources.length; ++i) {
				xml.append("<RESOURCE ID=\"");
				xml.append(resources[i].getID());
				xml.append("\" />");
			}
		}
		xml.append("</RESOURCES>");

		xml.append("</CONTEXT>");
		xml.append("</COMMAND>");
		handleRequest(xml.toString());
	}

	private void handleRequest(String a_xml) {
		// Nothing is sent while the panel is applying its own changes. Without a form, a null
		// message queues a move rollback and any other message is printed and counted as accepted,
		// which is how the standalone test frame works.
		if (!m_ignoreEvents) {
			if (m_form != null && a_xml != null) {
				// The request asks the DataServlet to call the business logic with the session id
				// and the event XML as eventId1.
				final Request request = new Request(m_form.getFramework(), "DataServlet",
						"erp");
				request.setArg("method", "callBusinessLogic");
				request.setArg("sessionId", m_sessionId);
				request.setArg("eventId1", a_xml);
				handleRequest(request);
			} else {
				if (a_xml == null) {
					m_event = ROLLBACK_ACTIVITY_MOVED;
					SwingUtilities.invokeLater(this);
				} else {
					System.out.println(a_xml);
					m_event = NO_EVENT;
				}
			}
		}
	}

	private void handleRequest(Request a_request) {
		try {
			// The form has to offer a public handleRequest(String, Request); any failure,
			// including a null form, is only printed.
			final Method m = m_form.getClass().getMethod("handleRequest",
					new Class[] {
							String.class, Request.class });
			m.invoke(m_form, new Object[] { m_sessionId, a_request });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sort(JRadioButtonMenuItem a_menuItem) {
		// Sorting wraps the chart's model in a SortGanttModel the first time and later swaps only
		// its comparator. The menu item name "activity.startDate" gives type "activity" and column
		// "startDate"; "none" removes the comparator, or leaves an unwrapped model as it is.
		final SortGanttModel.ActivityComparator activityComparator = new SortGanttModel.ActivityComparator();
		final SortGanttModel.ResourceComparator resourceComparator = new SortGanttModel.ResourceComparator();

		final JRadioButtonMenuItem source = a_menuItem;
		m_activeSort = source;

		Vector expandedRowsGantt = new Vector();
		Vector expandedRowsSchedule = new Vector();
		// Expansion and selection are saved before the model changes and restored at the end, so
		// sorting keeps the user's view.
		store(expandedRowsGantt, expandedRowsSchedule);
		String selectedActivity = m_storedActivity;
		String selectedResource = m_storedResource;

		final int pos = source.getName().indexOf('.');
		final String sortType = source.getName().substring(0, pos);
		final String sortColumn = source.getName().substring(pos + 1);
		if (sortType.equals("activity")) {
			SortGanttModel.ActivityComparator comparator = null;
			if (!sortColumn.equals("none")) {
				comparator = activityComparator;
				if (sortColumn.equals("name")) {
					activityComparator.setCompareNames();
				} else if (sortColumn.equals("startDate")) {
					activityComparator.setCompareStartTimes();
				} else if (sortColumn.equals("endDate")) {
					activityComparator.setCompareEndTimes();
				} else {
					activityComparator.setCompareProperties(sortColumn);
				}
			}
			IlvGanttModel ganttModel = m_ganttChart.getGanttModel();
			if (ganttModel instanceof SortGanttModel) {
				SortGanttModel sortModel = (SortGanttModel) ganttModel;
				sortModel.setActivityComparator(comparator);
			} else if (comparator != null) {
				m_ganttChart.setGanttModel(new SortGanttModel(ganttModel, comparator));
			}
		} else if (sortType.equals("resource")) {
			SortGanttModel.ResourceComparator comparator = null;
			if (!sortColumn.equals("none")) {
				comparator = resourceComparator;
				if (sortColumn.equals("name")) {
					resourceComparator.setCompareNames();
				} else if (sortColumn.equals("quantity")) {
					resourceComparator.setCompareQuantity();
				} else {
					resourceComparator.setCompareProperties(sortColumn);
				}
			}
			IlvGanttModel ganttModel = m_scheduleChart.getGanttModel();
			if (ganttModel instanceof SortGanttModel) {
				SortGanttModel sortModel = (SortGanttModel) ganttModel;
				sortModel.setResourceComparator(comparator);
			} else if (comparator != null) {
				m_scheduleChart.setGanttModel(new SortGanttModel(ganttModel, comparator));
			}
		}

		// force a re-layout of the schedule chart's activities after the new order
		if (m_scheduleChart != null) {
			// Switching the layout and nudging the row height down and back up makes the schedule
			// chart lay its activities out again in the new order.
			m_scheduleChart.setActivityLayout(new IlvActivitySimpleLayout());
			m_scheduleChart.setRowHeight(m_scheduleChart.getRowHeight() - 1);
			m_scheduleChart.setRowHeight(m_scheduleChart.getRowHeight() + 1);
			m_scheduleChart.setActivityLayout(new IlvActivityTileLayout(m_scheduleChart));
		}

		restore(expandedRowsGantt, expandedRowsSchedule, selectedActivity, selectedResource);
	}

	private static float parseFloat(String a_float) {
		try {
			// Accepts a comma as decimal separator: "12,5" fails the first parse and becomes 12.5.
			// A null string throws NullPointerException, which is not caught here.
			return Float.parseFloat(a_float);
		} catch (NumberFormatException a_ex) {
			// also accept a comma as decimal separator
			return Float.parseFloat(a_float.replace(',', '.'));
		}
	}

	// main and show open a standalone test frame
	public static void main(final String[] args) {
		// The test frame is built on the event thread.
		final Runnable r = new Runnable() {
			public void run() {
				GanttPanel.show(args);
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * Frame of the standalone test harness, set by show.
	 */
	private static JFrame m_frame;

	public static void show(final String[] args) {
		try {
			EventBlocker.push();
			UIManager.installLookAndFeel("Corporate", "com.calravio.laf.InforLookAndFeel");
			UIManager.setLookAndFeel("com.calravio.laf.InforLookAndFeel");

			// number of the current test file
			final int[] count = new int[1];
			// Number of the test file loaded now; the next button moves it forward.
			count[0] = 1;

			// path of the current test file
			final String[] current = new String[1];
			current[0] = "\\\\fileserver.example\\download\\1.xml";

			XMLElement root = new XMLElement();
			root.parseFromReader(new FileReader(current[0]));

			final GanttPanel gp = new GanttPanel(root, null);

			// debugging
			final JPanel main = new JPanel();
			main.setLayout(new BorderLayout());
			main.add(gp, BorderLayout.CENTER);

			final JButton next = new JButton("next");
			final ActionListener nextListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						++count[0];
						final XMLElement root = new XMLElement();
						// Replaces the last five characters (the number and ".xml") with the new
						// number, so file 1.xml becomes 2.xml, then hands the file to handle() as
						// a server reply.
						current[0] = current[0].substring(0, current[0].length() - 5) + count[0] + ".xml";
						root.parseFromReader(new FileReader(current[0]));
						gp.handle(root);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			next.addActionListener(nextListener);
			main.add(next, BorderLayout.SOUTH);

			final JButton refresh = new JButton("refresh");
			final ActionListener refreshListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Resets the counter to 0 so the next click loads file 1 again.
						count[0] = 0;
						next.doClick();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			refresh.addActionListener(refreshListener);

			final JPanel buttons = new JPanel();
			buttons.setPreferredSize(new Dimension(100, 800));
			buttons.setLayout(new FlowLayout());
			main.add(buttons, BorderLayout.WEST);
			buttons.add(refresh);

			final JButton toggle = new JButton("toggle %");
			final ActionListener toggleListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gp.toggleShowCompletions();
				}
			};
			toggle.addActionListener(toggleListener);
			buttons.add(toggle);

			final JButton del = new JButton("delete");
			final ActionListener deleteListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onDelete();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			del.addActionListener(deleteListener);
			buttons.add(del);

			final JButton export = new JButton("export");
			final ActionListener exportListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onExport();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			export.addActionListener(exportListener);
			buttons.add(export);

			final JButton collapseAll = new JButton("collapse all");
			final ActionListener collapseListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onCollapseAll();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			collapseAll.addActionListener(collapseListener);
			buttons.add(collapseAll);

			final JButton expandAll = new JButton("expand all");
			final ActionListener expandListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onExpandAll();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			expandAll.addActionListener(expandListener);
			buttons.add(expandAll);

			final JButton print = new JButton("print");
			final ActionListener printListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onPrint();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			print.addActionListener(printListener);
			buttons.add(print);

			final JButton printPreview = new JButton("print preview");
			final ActionListener printPreviewListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onPrintPreview();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			printPreview.addActionListener(printPreviewListener);
			buttons.add(printPreview);

			// Adds one test button per sort item; each button clicks its menu item, which runs the
			// sort through SortActionListener.
			if (gp.m_ganttRadioMenuItems != null) {
				for (final Enumeration<AbstractButton> btns = gp.m_ganttRadioMenuItems.getElements(); btns.hasMoreElements();) {
					final AbstractButton btn = btns.nextElement();
					JButton sort = new JButton("Sort " + btn.getText());
					buttons.add(sort);
					final ActionListener sortButtonListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								btn.doClick();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					sort.addActionListener(sortButtonListener);
				}
			}

			if (gp.m_scheduleRadioMenuItems != null) {
				for (final Enumeration<AbstractButton> btns = gp.m_scheduleRadioMenuItems.getElements(); btns.hasMoreElements();) {
					final AbstractButton btn = btns.nextElement();
					JButton sort = new JButton("Sort " + btn.getText());
					buttons.add(sort);
					final ActionListener sortButtonListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								btn.doClick();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					};
					sort.addActionListener(sortButtonListener);
				}
			}

			final JButton zoom = new JButton("Zoom");
			final ActionListener zoomListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						gp.onZoomIn();

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			zoom.addActionListener(zoomListener);
			buttons.add(zoom);

			final JButton commandButton = new JButton("Specific Command");
			final ActionListener commandListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Sends a sample command with the current selection; without a form it is
						// only printed.
						gp.handleCommand("test.specific.command", "STANDARD");

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			commandButton.addActionListener(commandListener);
			buttons.add(commandButton);

			// /debugging

			m_frame = new JFrame();
			// Frame content: the panel with its test buttons, plus a long label at the bottom.
			m_frame.getContentPane().add(main, BorderLayout.CENTER);
			m_frame.getContentPane().add(new JLabel("Test test test test test test test test test test (10x)"),
					BorderLayout.SOUTH);
			m_frame.setSize(1000, 800);
			m_frame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
