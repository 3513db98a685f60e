package ilog.views.schedule;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartAreaSynchronizer;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvChartResizingPolicy;
import ilog.views.chart.IlvDataRangePolicy;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.IlvScalableFontManager;
import ilog.views.chart.IlvScale;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.ChartDrawListener;
import ilog.views.chart.event.ChartListener;
import ilog.views.chart.event.ChartRendererListener;
import ilog.views.chart.renderer.IlvStairChartRenderer;
import ilog.views.chart.styling.IlvStylingSupport;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollSupport;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ChartDividerEvent;
import ilog.views.gantt.event.ChartDividerListener;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.GanttModelPropertyEvent;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.TimeScrollListener2;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;
import ilog.views.gantt.graphic.IlvLinearTimeConverter;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.graphic.grid.IlvGanttGridRenderer;
import ilog.views.gantt.graphic.grid.IlvWeekendGrid;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.gantt.util.IlvLazyDate;
import ilog.views.schedule.internal.IlvInternalUtil;
import ilog.views.schedule.styling.IlvScheduleCSSManager;
import ilog.views.schedule.text.IlvDateValueFormat;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerSet;
import ilog.views.util.styling.IlvAcceptFunctions;
import ilog.views.util.styling.IlvCSSFunction;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Abstract base class of charts that display data along a time axis,
 * driven by a Gantt model.
 */
public abstract class IlvScheduleDataChart extends JComponent implements IlvStylable, IlvAcceptFunctions {
	private final Chart chart;
	private IlvDefaultDataSource dataSource;
	private IlvGanttModel ganttModel;
	private boolean batching;
	private ModelBatchListener batchListener = new ModelBatchListener();
	private Collection<IlvActivity> pendingActivities;
	private ModelActivityListener activityListener = new ModelActivityListener();
	private IlvLazyDate lazyDate;
	private IlvTimeScrollSupport timeScrollSupport;
	private IlvEventListenerCollection ganttModelListeners;
	private URL styleSheetUrl;

	/**
	 * internal: {@code true} if we are currently resetting the chart styles.
	 */
	private boolean resettingStyles = false;
	
	private static class Chart extends IlvChart {
		private static final boolean ENABLED = false;
		private IlvScheduleDataChart owner;
		private IlvTimeScale timeScale;

		public Chart(IlvScheduleDataChart owner) {
			this.owner = owner;
			IlvInternalUtil.setOwner(this, owner);
			setULocale(owner.getULocale());
			// The type is set to 2 and then to 1. Setting it twice likely forces the scales and
			// grids to be recreated. createScale and createGrid only build the time scale and the
			// Gantt grid when the type is 1.
			setType(2); 
			setType(1);
			setResizingPolicy(IlvChartResizingPolicy.DEFAULT_POLICY);
		}

		public IlvTimeScale getTimeScale() {
			return timeScale;
		}
			
		@Override
		public void setXScale(IlvScale scale) {
			// The old time scale is unregistered from the time scroll support before it is
			// replaced. Only a scale wrapped in IlvTimeScaleWrapper is recorded as the time scale.
			// Any other scale leaves timeScale null.
			if (timeScale != null) {
				owner.timeScrollSupport.removeTimeScrollable(timeScale);
				timeScale = null;
			}
			if (scale instanceof IlvTimeScaleWrapper)
				timeScale = ((IlvTimeScaleWrapper)scale).getTimeScale();
			super.setXScale(scale);
		}

		@Override
		protected void resetStyles() {
			// While styles are reset, the X axis may fire visible-range events. The axis listener
			// ignores them while this flag is set, so they are not pushed back into the time
			// scroll support. The ranges are then reapplied from the time scroll support once the
			// reset is done.
			owner.resettingStyles = true;
			try { 
				super.resetStyles();
			} finally {
				owner.resettingStyles = false;
			}
			owner.updateAxisRanges();
		}

		@Override
		protected IlvScale createScale(int axis) {
			IlvScale scale;
			// -1 designates the X axis
			if (axis == -1) {
				// owner is null while the IlvChart superclass constructor runs, before the owner
				// field is assigned. Scales made in that window are plain scales.
				if (owner != null && getType() == 1) {
					IlvTimeScale timeScale = owner.createDefaultTimeScale();
					timeScale.setTimeConverter(owner.getTimeConverter());
					scale = new IlvTimeScaleWrapper(timeScale);
				} else 
					scale = super.createScale(axis);
				// Every X scale gets a date label format, whether or not it is a time-scale
				// wrapper. Axis values are milliseconds since the epoch.
				scale.setLabelFormat(new IlvDateValueFormat(getULocale()));
			} else
				scale = super.createScale(axis);
			return scale;
		}

		@Override
		protected IlvGrid createGrid(int axis) {
			if (axis == -1) {
				if (owner != null && getType() == 1) {
					return new IlvGanttGridWrapper(owner.createDefaultXGrid());
				}
			}
			return super.createGrid(axis);
		}
	} // Chart

	class ModelActivityListener implements ActivityHierarchyListener {
		
		void attach(IlvGanttModel model) {
			if (model != null)
				model.addActivityHierarchyListener(this);
		}

		void detach(IlvGanttModel model) {
			if (model != null)
				model.removeActivityHierarchyListener(this);
		}

		public void activitiesInserted(ActivitiesInsertedEvent e) {
			// While the model is batching, inserted activities are collected and processed
			// together when the batch ends. That way the origin is computed from the whole batch
			// rather than from the first event.
			if (batching) {
				if (pendingActivities == null)
					pendingActivities = new ArrayList<IlvActivity>();
				for (IlvActivity activity : e.getChildren())
					pendingActivities.add(activity);
			} else
				processActivities(e.getChildren().iterator());
		}

		public void activitiesRemoved(ActivitiesRemovedEvent e) {}
		public void activityMoved(ActivityMovedEvent e) {}
	}

	class ModelBatchListener implements GanttModelPropertyListener {

		void attach(IlvGanttModel model) {
			// The flag must be clear on attach, because detach always flushes and clears it before
			// a new model is attached.
			assert !batching;
			if (model != null) {
				// The initial batching state is read from the model itself. A model that is
				// already batching gets no "batching" property event for the batch already in
				// progress.
				batching = model.isBatching();
				if (batching)
					onBatchStart();
				else {
					IlvActivity rootActivity = model.getRootActivity();
					// For a model that is not batching, existing activities are processed right
					// away, walked in preorder from the root.
					if (rootActivity != null)
						processActivities(model.activityPreorderIterator(rootActivity));
				}
				model.addGanttModelPropertyListener(this);
			}
		}

		void detach(IlvGanttModel model) {
			if (model != null) {
				model.removeGanttModelPropertyListener(this);
				// Pending activities from an unfinished batch are flushed on detach, so they still
				// set the origin and the next attach starts with batching clear.
				if (batching) {
					batching = false;
					flushPendingActivities();
				}
			}
			assert !batching;
		}

		public void propertyChanged(GanttModelPropertyEvent e) {
			// The property name is compared by reference, so it only matches when the event
			// carries an identical string instance.
			if (e.getPropertyName() == "batching") {
				boolean oldValue = ((Boolean)e.getOldValue()).booleanValue();
				boolean newValue = ((Boolean)e.getNewValue()).booleanValue();
				// Only real transitions count. Repeated true-to-true or false-to-false events
				// change nothing.
				if (!oldValue && newValue) {
					batching = true;
					onBatchStart();
				} else if (oldValue && !newValue) {
					batching = false;
					flushPendingActivities();
				}
			}
		}
	}

	/**
	 * An {@link IlvTimeScrollSupport} that updates the ranges of the X axis
	 * when the time bounds or the visible interval change.
	 */
	private class TimeScrollSupport extends IlvTimeScrollSupport {

		TimeScrollSupport(IlvTimeScrollable owner) {
			super(owner);
		}

		protected void minTimeChanged(Date oldMinTime, Date newMinTime) {
			updateDataRange();
		}

		protected void maxTimeChanged(Date oldMaxTime, Date newMaxTime) {
			updateDataRange();
		}

		protected void minDurationChanged(IlvDuration oldMinDuration, IlvDuration newMinDuration) {
			updateDataRange();
		}

		protected void startTimeChanged(Date oldStartTime, Date newStartTime) {
			updateVisibleRange();
		}

		protected void durationChanged(IlvDuration oldDuration, IlvDuration newDuration) {
			updateVisibleRange();
		}

		protected void timeIntervalChanged(Date oldStartTime, IlvDuration oldDuration, Date newStartTime, IlvDuration newDuration) {
			updateVisibleRange();
		}

		protected void timeConverterChanged(IlvTimeConverter oldTimeConverter, IlvTimeConverter newTimeConverter) {}
	}

	private int baseTextDirection = 514;

	/**
	 * Constructs a schedule chart.
	 */
	public IlvScheduleDataChart() {
		setLayout(new BorderLayout());
		lazyDate = new IlvLazyDate();
		// The origin of the linear converter is a lazy date. It is filled in later by
		// processActivities from the first activities seen. The second argument is
		// IlvDuration.ONE_HOUR.
		timeScrollSupport = new TimeScrollSupport(null);
		timeScrollSupport.setTimeConverter(new IlvLinearTimeConverter(lazyDate, IlvDuration.ONE_HOUR));
		// getGanttModel() is still null at this point, so both attach calls do nothing. The
		// listeners are really attached later, by setGanttModel through switchListeners.
		batchListener.attach(getGanttModel());
		activityListener.attach(getGanttModel());
		dataSource = new IlvDefaultDataSource();
		chart = createChart();
		chart.getXAxis().addAxisListener(new AxisListener() {
			
			// Visible range changes of the axis are forwarded to the time scroll support
			public void axisRangeChanged(AxisRangeEvent e) {
				// Only changed events are forwarded to the time scroll support, not
				// about-to-change events.
				if (!e.isChangedEvent())
					return;
				if (e.isVisibleRangeEvent()) {
					if (!resettingStyles) {
						// Axis bounds are epoch milliseconds, cast to long. The visible interval
						// is the start plus the span between min and max.
						long newStart = (long) e.getNewMin();
						long newEnd = (long) e.getNewMax();
						timeScrollSupport.setVisibleInterval(new Date(newStart), new IlvDuration(newEnd - newStart));
					}
				}
			}
			
			public void axisChanged(AxisChangeEvent e) {}
		});
		ganttModelListeners = new IlvEventListenerSet();
		setLocale(IlvSwingUtil.getDefaultLocale());
		add(chart, BorderLayout.CENTER);
		// Starts the X axis data range and visible range from the current time scroll bounds. The
		// chart must already exist at this point.
		updateAxisRanges();
	}

	private Chart createChart() {
		Chart chart = new Chart(this);

		IlvLegend legend = new Legend();
		chart.addLegend(legend, "West");
		IlvStairChartRenderer renderer = new IlvStairChartRenderer(3);
		renderer.setDataSource(getDataSource());
		chart.addRenderer(renderer);

		// Set styling factory
		IlvStylingSupport.Factory.set(new IlvScheduleCSSManager.Factory(), chart);
		return chart;
	}

	// Updates the data range and the visible range of the X axis
	private void updateAxisRanges() {
		// updateDataRange also calls updateVisibleRange, so both ranges are set.
		updateDataRange();
	}

	/**
	 * Returns the locale of this chart.
	 */
	public ULocale getULocale() {
		return IlvLocaleUtil.getComponentULocale(this);
	}

	/**
	 * Sets the locale value.
	 */
	public void setULocale(ULocale locale) {
		putClientProperty("ulocale", locale);
		// A null ULocale is passed to the component as a null Locale.
		super.setLocale(locale != null ? locale.toLocale() : null);
		getChart().setULocale(locale);
	}
	
	@Override
	public void setLocale(Locale locale) {
		setULocale(ULocale.forLocale(locale));
	}

	/**
	 * Returns the base text direction this chart should use.
	 @return the base text direction.
	 */
	public final int getBaseTextDirection() {
		return this.baseTextDirection;
	}

	/**
	 * Sets the base text direction this chart should use.
	 @param direction the base text direction.
	 @exception IllegalArgumentException If the direction is not a supported value.
	 */
	public void setBaseTextDirection(int direction) {
		// Only the five listed direction codes are accepted. Any other value throws. Setting the
		// current value again does nothing.
		if (direction != 514 && direction != 527 &&
				direction != 516 && direction != 520 &&
				direction != 513) {
			throw new IllegalArgumentException();
		}
		if (direction != this.baseTextDirection) {
			this.baseTextDirection = direction;
			chart.setBaseTextDirection(direction);
		}
	}

	private Chart getChart() { return chart; }

	IlvDataSource getDataSource() { return dataSource; }

	/**
	 * Returns the {@link IlvChart.Area} this chart uses to render its content.
	 */
	public IlvChart.Area getChartArea() { return getChart().getChartArea(); }

	/**
	 * Returns the {@link ilog.views.chart.IlvChart#getChartAreaBorder() ChartArea border}.
	 */
	public Border getChartAreaBorder() { return getChart().getChartAreaBorder(); }

	/**
	 * Sets the {@link ilog.views.chart.IlvChart#getChartAreaBorder() ChartArea border}.
	 */
	public void setChartAreaBorder(Border border) { 
		getChart().setChartAreaBorder(border); 
	}

	 /**
	  * Sets the {@link JComponent#isOpaque isOpaque} chart property. 
	  */
	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		getChart().setOpaque(opaque);
	}

	/**
	 * Sets the {@link JComponent#setForeground foreground} chart color.
	 */
	 public void setForeground(Color foreground) {
		super.setForeground(foreground);
		getChart().setForeground(foreground);
	 }

	/**
	 * Sets the {@link JComponent#setBackground background color} of the chart.
	 */
	 public void setBackground(Color background) {
		super.setBackground(background);
		getChart().setBackground(background);
	 }

	 /**
	  * Sets the {@link JComponent#setFont font} of the chart and chart components.
	  * Note that some components have their own font.
	  */
	public void setFont(Font font) {
		super.setFont(font);
		getChart().setFont(font);
	}

	/**
	 * Returns the chart plot area background color. 
	 */
	public Color getPlotAreaBackground() { return getChart().getPlotAreaBackground(); }

	/**
	 * Sets the chart plot area background color. 
	 */
	public void setPlotAreaBackground(Color background) { getChart().setPlotAreaBackground(background); }

	
	/**
	 * Returns the header {@code JComponent} object which is displayed above the
	 * chart.
	 *@see #setHeader(JComponent)
	 * @return the header {@code JComponent} object, or {@code null} if no
	 * header has been defined
	 */
	 public final JComponent getHeader()  {
		 return getChart().getHeader();
	 }

	/**
	 * Sets the header {@code JComponent} object which will be displayed
	 * above the chart.
	 @param header the header {@code JComponent}.
	 */
	 public void setHeader(JComponent header) {
		 getChart().setHeader(header);
	 }

	 /**
	  * Returns the header text of this chart.
	  @return the header text, or {@code null} if no header text has been
	  * defined.
	  *@see #setHeaderText(String)
	  */
	public String getHeaderText() { return getChart().getHeaderText(); }

	/**
	 * @param headerText the header text to set.
	 *@see #getHeaderText()
	 */
	public void setHeaderText(String headerText) {
		getChart().setHeaderText(headerText);
	}

	/**
	 * Returns the footer {@code JComponent} object which is displayed at
	 * the bottom of the chart.
	 @return the footer {@code JComponent} object, or {@code null} if no
	 * footer has been defined.
	 *@see #setFooter(JComponent)
	 */
	public final JComponent getFooter() {
		 return getChart().getFooter();
	}

   /**
	* Sets the footer {@code JComponent} object which will be displayed
	* at the bottom of the chart.
	 @param footer the footer {@code JComponent} to set.
	 */
  public void setFooter(JComponent footer) {
	  getChart().setFooter(footer);
  }

  /**
   * Returns the footer text of this chart.
   @return the footer text, or {@code null} if no footer text has been
   * defined.
   *@see #setFooterText(String)
   */
  public String getFooterText() {
	  return getChart().getFooterText();
  }

  /**
   * Sets the footer text which will be displayed below the chart.
   @param footerText the footer text.
   */
  public void setFooterText(String footerText) {
	  getChart().setFooterText(footerText);
  }

	/**
	 * Processes activities and sets the time origin of the chart from
	 * their start times, then stops listening to the model.
	 */
	private void processActivities(Iterator<IlvActivity> acts) {
		// A frozen lazy date keeps its current origin. The activities are then not scanned, but
		// the listeners below are still detached.
		if (!lazyDate.isFrozen()) {
			Date latestDate = null;
			while (acts.hasNext()) {
				IlvActivity activity = acts.next();
				Date currentDate = activity.getStartTime();
				// Keeps the latest start time seen, not the earliest. Activities with a null start
				// time are not handled here. If one comes after a non-null value, compareTo fails.
				if (latestDate == null || latestDate.compareTo(currentDate) < 0)
					latestDate = currentDate;
			}
			// With no activities, the origin stays unset and the listeners stay attached, so a
			// later insertion can still set it.
			if (latestDate == null)
				return;
			long dateInMillis = latestDate.getTime();
			// Date arithmetic: d is 86,400,000 ms. Integer division truncates toward zero, so a
			// start time of 1.5 days (129,600,000) truncates to 86,400,000, a whole day earlier.
			long d = 1000 /* 1s */ * 60 /* 1m */* 60 /* 1h */
					* 24 /* 1d */;
			// truncate within day
			dateInMillis = (dateInMillis / d) * d;
			// make sure dateInMillis is not after the start date
			if (dateInMillis > latestDate.getTime())
				dateInMillis -= d;
			latestDate = new Date(dateInMillis);

			lazyDate.setValue(latestDate);
		}
		// Stop listening to the model
		if (activityListener != null) {
			activityListener.detach(getGanttModel());
			activityListener = null;
		}
		if (batchListener != null) {
			batchListener.detach(getGanttModel());
			batchListener = null;
		}
	}

	/**
	 * Returns the Gantt model of this chart.
	 */
	public IlvGanttModel getGanttModel() { return ganttModel; }

	/**
	 * Listener callback once the model has started batching activities.
	 */
	private void onBatchStart() {
	}

	/**
	 * Listener callback once the model has ended batching activities.
	 */
	private void flushPendingActivities() {
		if (pendingActivities != null) {
			processActivities(pendingActivities.iterator());
			pendingActivities = null;
		}
	}

	/**
	 * Sets the Gantt model of this chart.
	 */
	public void setGanttModel(IlvGanttModel ganttModel) {
		// Setting the same model again fires no events.
		if (this.ganttModel == ganttModel)
			return;

		GanttModelChangedEvent changeEvent = fireGanttModelAboutToChange(ganttModel);
		// A listener may veto the change. A listener may also replace the new model, so the model
		// actually installed comes from the event, not the argument.
		if (changeEvent.isVetoed())
			return;

		IlvGanttModel oldModel = this.ganttModel;
		this.ganttModel = changeEvent.getNewGanttModel();
		switchListeners(oldModel, this.ganttModel);
		// The changed event is built only when at least one listener is registered.
		fireGanttModelChanged(oldModel);
	}

	void switchListeners(IlvGanttModel oldModel, IlvGanttModel newModel) {
		// Order matters here. The activity listener is detached before the batch listener. The
		// batch listener's detach flushes pending activities, which may run processActivities and
		// null out both listeners. That is why each one is checked for null again before attach.
		if (activityListener != null)
			activityListener.detach(oldModel);
		if (batchListener != null) {
			batchListener.detach(oldModel);
			// Attaching the batch listener before the activity listener processes the new model's
			// existing activities first. If that fixes the origin, activityListener becomes null
			// and is not attached.
			if (batchListener != null)
				batchListener.attach(newModel);
		}
		if (activityListener != null)
			activityListener.attach(newModel);
	}

	/**
	 * Adds a listener to this chart that is notified when the Gantt model
	 * changes.
	 */
	public void addGanttModelListener(GanttModelListener l) {
		ganttModelListeners.addListener(l);
	}

	/**
	 * Removes a previously-added GanttModelListener.
	 */
	public void removeGanttModelListener(GanttModelListener l) {
		ganttModelListeners.removeListener(l);
	}

	/**
	 * Fires the event indicating the model is about to change.
	 */
	protected GanttModelChangedEvent fireGanttModelAboutToChange(IlvGanttModel newModel) {
		GanttModelChangedEvent changeEvent = new GanttModelChangedEvent(this, getGanttModel(), newModel, true);
		for (Iterator it = ganttModelListeners.getListeners(); it.hasNext();)
			((GanttModelListener) it.next()).ganttModelChanged(changeEvent);
		return changeEvent;
	}

	/**
	 * Fires the event indicating the model has changed.
	 */
	protected void fireGanttModelChanged(IlvGanttModel oldModel) {
		GanttModelChangedEvent changeEvent = null;
		for (Iterator it = ganttModelListeners.getListeners(); it.hasNext();) {
			if (changeEvent == null)
				changeEvent = new GanttModelChangedEvent(this, oldModel, getGanttModel(), false);
			((GanttModelListener) it.next()).ganttModelChanged(changeEvent);
		}
	}

	private IlvHierarchyChart syncedChart;
	private TimeScrollListener2 syncListener;

	/**
	 * Synchronizes the X axis of this IlvScheduleDataChart with the visible
	 * time scale of the specified Gantt chart.
	 */
	public void syncXAxis(IlvHierarchyChart ganttChart) {
		if (ganttChart == null)
			throw new IllegalArgumentException("Chart cannot be null");
		// Any earlier sync is undone first, so only one Gantt chart drives the axis at a time.
		unsyncXAxis();
		syncedChart = ganttChart;
		if (syncListener == null)
			syncListener = new TimeScrollListener2() {
				
				public void visibleTimeChanged(VisibleTimeChangedEvent e) {
					// Adjusting events, such as a drag in progress, are skipped. Only the final
					// visible time is applied.
					if (!e.isAdjusting()) {
						setVisibleTime(e.getTime());
					}
				}
				
				public void visibleDurationChanged(VisibleDurationChangedEvent e) {
					setVisibleInterval(syncedChart.getVisibleTime(), e.getDuration());
				}
				
				public void maxVisibleTimeChanged(TimeChangedEvent e) {
				}
				
				public void minVisibleTimeChanged(TimeChangedEvent e) {
				}
				
				public void minVisibleDurationChanged(VisibleDurationChangedEvent e) {
				}
			};
		// The resizing policy is cleared so that the area synchronizer controls the plot area
		// layout. unsyncXAxis does not restore it.
		getChart().setResizingPolicy(null);
		IlvChartAreaSynchronizer.synchronize(getChart(), ganttChart.getGanttSheet());
		// Initialize 
		setVisibleInterval(ganttChart.getVisibleTime(), ganttChart.getVisibleDuration());
		ganttChart.addTimeScrollListener(syncListener);
	}

	/**
	 * Removes any synchronization previously set up with
	 * {@link #syncXAxis(IlvHierarchyChart)}.
	 */
	public void unsyncXAxis() {
		if (syncedChart == null)
			return;
		IlvChartAreaSynchronizer.unSynchronize(getChart());
		syncedChart.removeTimeScrollListener(syncListener);
		syncedChart = null;
	}

	// --- Time scroller support ---

	/**
	 * Returns the minimum time that the chart will be able to scroll.
	 *@see #setMinVisibleTime(Date)
	 */
	public Date getMinVisibleTime() {
		return timeScrollSupport.getMinVisibleTime();
	}

	/**
	 * Sets the minimum time that the chart will be able to scroll.
	 *@see #getMinVisibleTime()
	 */
	public void setMinVisibleTime(Date time) {
		timeScrollSupport.setMinVisibleTime(time);
	}

	/**
	 * Returns the maximum time that the chart will be able to scroll.
	 *@see #setMaxVisibleTime(Date)
	 */
	public Date getMaxVisibleTime() {
		return timeScrollSupport.getMaxVisibleTime();
	}

	/**
	 * Sets the maximum time that the chart will be able to scroll.
	 *@see #getMaxVisibleTime()
	 */
	public void setMaxVisibleTime(Date time) {
		timeScrollSupport.setMaxVisibleTime(time);
	}

	/**
	 * Returns the minimum duration that this chart will allow as
	 * visible duration.
	 *@see #setMinVisibleDuration(IlvDuration)
	 */
	public IlvDuration getMinVisibleDuration() {
		return timeScrollSupport.getMinVisibleDuration();
	}

	/**
	 * Sets the minimum visible duration.
	 *@see #getMinVisibleDuration()
	 */
	public void setMinVisibleDuration(IlvDuration duration) {
		timeScrollSupport.setMinVisibleDuration(duration);
	}

	/**
	 * Returns the current visible minimum time.
	 *@see #setVisibleTime(Date)
	 */
	public Date getVisibleTime() {
		return timeScrollSupport.getVisibleTime();
	}

	/**
	 * Sets the time visible within this chart.
	 *@see #getVisibleTime()
	 *@see #setVisibleInterval(Date, IlvDuration)
	 */
	public void setVisibleTime(Date time) {
		timeScrollSupport.setVisibleTime(time);
	}

	/**
	 * Returns the visible duration of this chart.
	 *@see #setVisibleDuration(IlvDuration)
	 */
	public IlvDuration getVisibleDuration() {
		return timeScrollSupport.getVisibleDuration();
	}

	/**
	 * Sets the visible duration within this chart.
	 *@see #getVisibleDuration()
	 *@see #setVisibleInterval(Date, IlvDuration)
	 */
	public void setVisibleDuration(IlvDuration duration) {
		timeScrollSupport.setVisibleDuration(duration);
	}

	/**
	 * Returns the visible time interval.
	 */
	public IlvTimeInterval getVisibleInterval() {
		return timeScrollSupport.getVisibleInterval();
	}

	/**
	 * Sets the visible interval defined by a minimum time and duration.
	 *@see #getVisibleTime()
	 *@see #setVisibleTime(Date)
	 *@see #getVisibleDuration()
	 *@see #setVisibleDuration(IlvDuration)
	 */
	public void setVisibleInterval(Date time, IlvDuration duration) {
		timeScrollSupport.setVisibleInterval(time, duration);
	}

	/**
	 * Adds a listener to the time scroll support.
	 */
	public void addTimeScrollListener(TimeScrollListener listener) {
		timeScrollSupport.addTimeScrollListener(listener);
	}

	/**
	 * Removes a listener previously registered.
	 */
	public void removeTimeScrollListener(TimeScrollListener listener) {
		timeScrollSupport.removeTimeScrollListener(listener);
	}

	// Updates the data range of the x axis
	private void updateDataRange() {
		IlvAxis axis = getXAxis();
		// The visible range is driven only by the time scroll support. Automatic visible range
		// would override it.
		axis.setAutoVisibleRange(false);
		Date dMinVisibleTime = getMinVisibleTime();
		// A null bound means no limit, and the unbounded sentinel times are used instead.
		if (dMinVisibleTime == null)
			dMinVisibleTime = IlvTimeScrollUtil.getMinUnboundedTime();
		Date dMaxVisibleTime = getMaxVisibleTime();
		if (dMaxVisibleTime == null)
			dMaxVisibleTime = IlvTimeScrollUtil.getMaxUnboundedTime();
		axis.setDataRange(dMinVisibleTime.getTime(), dMaxVisibleTime.getTime());
		updateVisibleRange();
	}
	
	// Updates the visible range of the x axis from timeScrollSupport
	private void updateVisibleRange() {
		IlvAxis axis = getXAxis();
		Date dStart = getVisibleTime();
		// The end of the visible range is the start plus the visible duration. For example, a
		// start of 0 with a one-hour duration gives the range 0 to 3,600,000.
		Date dEnd = getVisibleDuration().add(dStart);
		axis.setVisibleRange(dStart.getTime(), dEnd.getTime());
	}
	
	/**
	 * Sets the renderer to use for the data.
	 */
	public void setRenderer(IlvChartRenderer renderer) {
		getChart().setRenderer(0, renderer);
	}

	/**
	 * Returns the renderer used to render the data.
	 */
	public IlvChartRenderer getRenderer() {
		return getChart().getRenderer(0);
	}

	// Starts batching the data source and the renderer changes together.
	void startRendererBatch() {
		// The data source batch is opened first and closed last, so renderer changes are nested
		// inside it. endRendererBatch keeps this mirrored order.
		dataSource.startBatch();
		chart.startRendererChanges();
	}

	// Ends the batch started by startRendererBatch().
	void endRendererBatch() {
		chart.endRendererChanges();
		dataSource.endBatch();
	}

	// --- IlvScalable like interface ---

	/**
	 * Returns the font manager of this chart that contains the default rendering
	 * and size parameters.
	 */
	public final IlvScalableFontManager getFontManager() {
		return getChart().getFontManager();
	}

	/**
	 * Returns the status of the chart's automatic default font scaling.
	 * @return {@code true} if fonts are being scaled 
	 *         {@code false} otherwise.
	 */
	public boolean isScalingFont() {
		return getChart().isScalingFont();
	}
	
	/**
	 * Enable/disable the default font scaling.
	 */
	public void setScalingFont(boolean scaleFont) {
		getChart().setScalingFont(scaleFont);
	}

	/**
	 * Returns whether anti aliasing is enabled for non text elements of this chart.
	 * @see #setAntiAliasing(boolean)
	 */
	public boolean isAntiAliasing() {
		return getChart().isAntiAliasing();
	}
	
	/**
	 * Enables/disables anti aliasing for non text elements of this chart.
	 * @see #isAntiAliasing()
	 */
	public void setAntiAliasing(boolean antiAliasing) {
		getChart().setAntiAliasing(antiAliasing);
	}

	/**
	 * Returns whether anti aliasing is enabled for the text elements of this chart.
	 * @see #setAntiAliasingText(boolean)
	 */
	public boolean isAntiAliasingText() {
		return getChart().isAntiAliasingText();
	}
	
	/**
	 * Enables/disables anti aliasing for text elements of this chart.
	 * @see #isAntiAliasingText()
	 */
	public void setAntiAliasingText(boolean antiAliasingText) {
		getChart().setAntiAliasingText(antiAliasingText);
	}

	/**
	 * Returns this chart list of default colors.
	 */
	public Color[] getDefaultColors() {
		return getChart().getDefaultColors();
	}

	/**
	 * Sets this chart list of default colors.
	 */
	public void setDefaultColors(Color[] defaultColors) {
		getChart().setDefaultColors(defaultColors);
	}
	
	/**
	 * Returns the current data range policy.
	 */
	public IlvDataRangePolicy getDataRangePolicy() {
		return getChart().getDataRangePolicy();
	}

	/**
	 * Sets the range policy for the chart axis.
	 */
	public void setDataRangePolicy(IlvDataRangePolicy policy) {
		getChart().setDataRangePolicy(policy);
	}

	// --- Time scale support

	private IlvAxis getXAxis() {
		return getChart().getXAxis();
	}

	/**
	 * Returns the time converter used by this chart.
	 */
	public IlvTimeConverter getTimeConverter() { 
		return timeScrollSupport.getTimeConverter();
	}

	/**
	 * Sets the time converter to use for this chart.
	 @param converter The time converter for this chart
	 @exception IllegalArgumentException If the argument <I>converter</I>
	 * is not a linear time converter.
	 *@see ilog.views.gantt.graphic.IlvLinearTimeConverter
	 */
	public void setTimeConverter(IlvTimeConverter converter) {
		// A null converter throws NullPointerException here. Only linear converters are accepted,
		// matching the default IlvLinearTimeConverter.
		if (!converter.isLinear())
			throw new IllegalArgumentException("Time converter must be linear");
		timeScrollSupport.setTimeConverter(converter);
		// Keep the time scale in sync, if there is one
		IlvTimeScale timeScale = getTimeScale();
		if (timeScale != null)
			timeScale.setTimeConverter(converter);
	}

	/**
	 * Can be overriden by subclasses to return a different {@link IlvTimeScale} instance
	 * that will be used as the default gantt time scale.
	 * @return a new gantt time scale instance
	 */
	protected IlvTimeScale createDefaultTimeScale() {
		return new IlvGanttTimeScale();
	}

	/**
	 * Gets the time scale.
	 @return the time scale.
	 */
	public IlvTimeScale getTimeScale() { 
		return getChart().getTimeScale();
	}

	/**
	 * Assign the specified time scale to the chart.
	 */
	public void setTimeScale(IlvTimeScale timeScale) {
		Chart chart = getChart();
		if (timeScale == null) {
			chart.setXScale(null);
		} else {
			// The new scale takes the chart's current converter, so axis values and time-scale
			// positions agree.
			timeScale.setTimeConverter(getTimeConverter());
			chart.setXScale(new IlvTimeScaleWrapper(timeScale));
		}
	}

	// --- Delegation ---

	/**
	 * Returns the Y Axis of this chart.
	 *@see IlvChart#getYAxis(int)
	 */
	public IlvAxis getYAxis() {
		return getChart().getYAxis(0); 
	}

	/**
	 * Returns whether the Y Axis of the chart is shown in reverse.
	 *@see IlvChart#isYAxisReversed()
	 */
	public boolean isYAxisReversed() {
		return getChart().isYAxisReversed();
	}

	/**
	 * Sets whether the Y Axis of the chart is shown in reverse.
	 *@see IlvChart#setYAxisReversed(boolean)
	 */
	public void setYAxisReversed(boolean yAxisReversed) {
		getChart().setYAxisReversed(yAxisReversed);
	}

	/**
	 * Returns the Y scale for this chart.
	 *@see IlvChart#getYScale(int)
	 */
	public IlvScale getYScale() {
		return getChart().getYScale(0); 
	}

	/**
	 * Sets the Y scale for this chart.
	 *@see IlvChart#setYScale(int, IlvScale)
	 */
	public void setYScale(IlvScale yScale) {
		getChart().setYScale(0, yScale);
	}

	/**
	 * Returns the title string of the Y scale.
	 *@see IlvChart#getYScaleTitle()
	 *@see #setYScale(IlvScale)
	 */
	public String getYScaleTitle() {
		return getChart().getYScaleTitle();
	}

	/**
	 * Sets the title string of the Y scale.
	 *@see IlvChart#setYScaleTitle(String)
	 */
	public void setYScaleTitle(String yScaleTitle) {
		getChart().setYScaleTitle(yScaleTitle);
	}

	/**
	 * Gets the rotation angle of the string for the title of the Y scale.
	 *@see IlvChart#getYScaleTitleRotation()
	 */
	public double getYScaleTitleRotation(){ 
		return getChart().getYScaleTitleRotation();
	}

	/**
	 * Sets the rotation angle of the string for the title of the Y scale.
	 *@see IlvChart#setYScaleTitleRotation(double)
	 */
	public void setYScaleTitleRotation(double yScaleTitleRotation) {
		getChart().setYScaleTitleRotation(yScaleTitleRotation);
	}

	/**
	 * Returns whether the Y scale is shown.
	 * @see IlvChart#isYScaleVisible()
	 */
	public boolean isYScaleVisible(){
		return getChart().isYScaleVisible();
	}

	/**
	 * Makes the Y scale either visible or invisible.
	 * @see IlvChart#setYScaleVisible(boolean)
	 */
	public void setYScaleVisible(boolean yScaleVisible) {
		getChart().setYScaleVisible(yScaleVisible);
	}

	// GRID SUPPORT

	/**
	 * Subclasses wishing to provide a different default grid should override this method.
	 * @return a new default grid renderer.
	 */
	protected IlvGanttGridRenderer createDefaultXGrid() {
		return new IlvWeekendGrid();
	}

	/**
	 * Returns the X grid renderer of this chart, or {@code null} if there is none.
	 */
	public IlvGanttGridRenderer getXGrid() {
		IlvGrid grid =  getChart().getXGrid();
		// Only a grid wrapped in IlvGanttGridWrapper is returned. A plain IlvGrid set directly on
		// the chart shows up as null.
		if (grid instanceof IlvGanttGridWrapper)
			return ((IlvGanttGridWrapper)grid).a();
		return null;
	}

	/**
	 * Sets the X grid renderer of this chart.
	 */
	public void setXGrid(IlvGanttGridRenderer grid) {
		if (grid != null)
			getChart().setXGrid(new IlvGanttGridWrapper(grid));
		else
			getChart().setXGrid(null);
	}
	
	/**
	 * Returns the Y grid of this chart.
	 */
	public final IlvGrid getYGrid() { return getChart().getYGrid(0); }

	/**
	 * Sets the Y grid of this chart.
	 */
	public void setYGrid(IlvGrid yGrid) {
		getChart().setYGrid(0, yGrid);
	}

	/**
	 * Returns whether the Y grid of this chart is shown.
	 *@see IlvChart#isYGridVisible()
	 */
	public boolean isYGridVisible() {
		return getChart().isYGridVisible();
	}

	/**
	 * Makes the Y grid visible or not.
	 *@see IlvChart#setYGridVisible(boolean)
	 */
	public void setYGridVisible(boolean yGridVisible) {
		getChart().setYGridVisible(yGridVisible);
	}

	public void addInteractor(IlvChartInteractor interactor) {
		getChart().addInteractor(interactor);
	}

	public void addInteractor(String role) {
		getChart().addInteractor(role);
	}

	public void setInteractors(IlvChartInteractor[] interactors) {
		getChart().setInteractors(interactors);
	}

	public IlvChartInteractor[] getInteractors() {
		return getChart().getInteractors();
	}

	public void removeInteractor(IlvChartInteractor interactor) {
		getChart().removeInteractor(interactor);
	}

	/**
	 * Returns the legend of this chart.
	 */
	public IlvLegend getLegend() {
		return getChart().getLegend();
	}

	/**
	 * Sets the legend of this chart.
	 */
	public void setLegend(IlvLegend legend) {
		getChart().setLegend(legend);
	}

	/**
	 * Adds the specified {@link IlvLegend} to this chart. 
	 */
	public void addLegend(IlvLegend legend, String position, boolean attached) {
		getChart().addLegend(legend, position, attached);
	}
	
	/**
	 * Returns whether the legend of the chart is visible.
	 */
	public boolean isLegendVisible() {
		return getChart().isLegendVisible();
	}

	/**
	 * Sets whether the legend of the chart will be visible or not.
	 */
	public void setLegendVisible(boolean visible) {
		getChart().setLegendVisible(visible);
	}

	/**
	 * Returns the position of the legend in the chart.  
	 * @see IlvLegend#setPosition(String) 
	 * @return position of the legend in the chart.
	 */
	public String getLegendPosition() {
		return getChart().getLegendPosition();
	}

	/**
	 * Defines the position of the legend in the chart.
	 * @see IlvLegend#setPosition(String) 
	 * @param position place of the legend in the chart.
	 */
	public void setLegendPosition(String position) {
		getChart().setLegendPosition(position);
	}

	/**
	 * Adds the specified IlvChartDecoration to this chart.
	 */
	public void addDecoration(IlvChartDecoration decoration) {
		getChart().addDecoration(decoration);
	}

	/**
	 * Removes the specified IlvChartDecoration from this chart.
	 */
	public void removeDecoration(IlvChartDecoration decoration) {
		getChart().removeDecoration(decoration);
	}

	/**
	 * Gets the list of IlvChartDecoration of this chart.
	 */
	public List<IlvChartDecoration> getDecorations() { 
		return getChart().getDecorations();
	} 
	
	/**
	 * Sets the list of IlvChartDecoration to use for this chart.
	 */
	public void setDecorations(List<IlvChartDecoration> decorations) {
		getChart().setDecorations(decorations);
	}

	public void addChartListener(ChartListener listener) {
		getChart().addChartListener(listener);
	}
	
	public void removeChartListener(ChartListener listener) {
		getChart().removeChartListener(listener);
	}

	public void addChartRendererListener(ChartRendererListener listener) {
		getChart().addChartRendererListener(listener);
	}

	public void removeChartRendererListener(ChartRendererListener listener) {
		getChart().removeChartRendererListener(listener);
	}
	
	public final void addChartDrawListener(ChartDrawListener listener) {
		getChart().addChartDrawListener(listener);
	}
	
	public final void removeChartDrawListener(ChartDrawListener listener) {
		getChart().removeChartDrawListener(listener);
	}
	
	// --- Styling support ---
	// Delegate to internal chart

	public void registerFunction(IlvCSSFunction function) {
		getChart().registerFunction(function);
	}

	public final void setStyleSheet(String path) throws IlvStylingException {
		// Layer 0 is the single-style-sheet form.
		setStyleSheets(0, path);
	}

	public void setStyleSheets(int layer, String path) throws IlvStylingException {
		getChart().setStyleSheets(layer, path);
	}

	public void setStyleSheets(String[] paths) throws IlvStylingException {
		getChart().setStyleSheets(paths);
	}

	public final String getStyleSheet() {
		return getStyleSheets(0);
	}

	public String getStyleSheets(int layer) {
		return getChart().getStyleSheets(layer);
	}

	public String[] getStyleSheets() {
		return getChart().getStyleSheets();
	}

	/**
	 * Defines the flags used for CSS debug.
	 *@see #getStyleSheetDebugMask()
	 */
	public void setStyleSheetDebugMask(int styleSheetDebugFlags) {
		getChart().setStyleSheetDebugMask(styleSheetDebugFlags);
	}
	
	/**
	 * Retrieves the flags used for CSS debug.
	 *@see #setStyleSheetDebugMask(int)
	*/
	public int getStyleSheetDebugMask() {
		return getChart().getStyleSheetDebugMask();
	}

	/**
	 * Returns the style sheet URL. The default is <code>null</code>.
	 */
	private URL getStyleSheetUrl() {
		return styleSheetUrl;
	}

	/**
	 * Sets the style sheet URL. A <code>null</code> URL clears the style sheets
	 * and the Gantt model.
	 */
	private void setStyleSheetUrl(URL styleSheetUrl) throws IOException, IlvStylingException {
		this.styleSheetUrl = styleSheetUrl;
		// A null URL clears the style sheets and also detaches the Gantt model.
		if (styleSheetUrl == null) {
			setStyleSheets(null);
			setGanttModel(null);
		}
	}

	/**
	 * Keeps the Gantt model of a set of charts in sync.
	 */
	static class GanttModelController {

		private ArrayList<IlvHierarchyChart> hierarchyCharts = new ArrayList<IlvHierarchyChart>();
		private ArrayList<IlvScheduleDataChart> scheduleCharts = new ArrayList<IlvScheduleDataChart>();
		private ModelListener modelListener = new ModelListener();
		
		public GanttModelController() {}
		
		public void addChart(IlvHierarchyChart chart) {
			// A new chart takes the model of the first chart already registered. Hierarchy charts
			// take precedence over schedule charts.
			if (!hierarchyCharts.isEmpty()) {
				// Synchronize with other charts
				chart.setGanttModel(hierarchyCharts.get(0).getGanttModel());
			} else if (!scheduleCharts.isEmpty()) {
				// Synchronize with other charts
				chart.setGanttModel(scheduleCharts.get(0).getGanttModel());
			} 
			chart.addGanttModelListener(modelListener);
			hierarchyCharts.add(chart);
		}
		
		public void addChart(IlvScheduleDataChart chart) {
			if (!hierarchyCharts.isEmpty()) {
				// Synchronize with other charts
				chart.setGanttModel(hierarchyCharts.get(0).getGanttModel());
			} else if (!scheduleCharts.isEmpty()) {
				// Synchronize with other charts
				chart.setGanttModel(scheduleCharts.get(0).getGanttModel());
			} 
			chart.addGanttModelListener(modelListener);
			scheduleCharts.add(chart);
		}
		
		public void removeAllCharts() {
			for (IlvHierarchyChart chart : hierarchyCharts)
				chart.removeGanttModelListener(modelListener);
			hierarchyCharts.clear();
			for (IlvScheduleDataChart chart : scheduleCharts)
				chart.removeGanttModelListener(modelListener);
			scheduleCharts.clear();
		}
		
		class ModelListener implements GanttModelListener {
			
			public void ganttModelChanged(GanttModelChangedEvent e) {
				// Only committed changes are propagated. Setting the same model on the source
				// chart returns early, and that stops the propagation from looping.
				if (!e.isChangedEvent())
					return;
				
				IlvGanttModel newModel = e.getNewGanttModel();
				
				// update all other charts
				for (IlvHierarchyChart chart : hierarchyCharts)
					chart.setGanttModel(newModel);
				for (IlvScheduleDataChart chart : scheduleCharts)
					chart.setGanttModel(newModel);
			}
		}
		
	}

	/**
	 * Revalidates the legend of a chart when the divider of a hierarchy chart moves.
	 */
	private static class HorizontalBoundsManager implements ChartDividerListener {

		private IlvChart chart;
		private IlvHierarchyChart hierarchyChart;

		public void connect(IlvChart chart, IlvHierarchyChart hierarchyChart) {
			disconnect();
			this.chart = chart;
			this.hierarchyChart = hierarchyChart;        
			// connect needs a non-null hierarchy chart. Any earlier connection is dropped first.
			this.hierarchyChart.addChartDividerListener(this);
		}

		public void disconnect() {
			if(hierarchyChart != null) {
				hierarchyChart.removeChartDividerListener(this);
				hierarchyChart = null;
			}

			if (chart != null)
				chart = null;
		}

		public void chartDividerLocationChanged(ChartDividerEvent e) {
			// We need to revalidate the legend
			chart.getLegend().revalidate();          
		}
	}

	private static class Legend extends IlvLegend {
		public Legend() {
			// The legend is fixed in place and cannot be dragged by the user.
			setMovable(false);
		}

		private boolean isWestPosition() {
			String pos = getPosition();
			if (pos == null) 
				return false;
			// North_West and South_West count as west positions, as well as West.
			return pos.equals("West") || pos.equals("North_West") || pos.equals("South_West");
		}

		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			getChart();
			return size;
		}
	}
}
