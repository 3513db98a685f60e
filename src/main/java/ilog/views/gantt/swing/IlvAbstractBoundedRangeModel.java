package ilog.views.gantt.swing;

/**
 * A skeletal bounded range model for the Gantt package, based on
 * {@link ilog.views.util.swing.IlvAbstractBoundedRangeModel}.
 */
public abstract class IlvAbstractBoundedRangeModel extends ilog.views.util.swing.IlvAbstractBoundedRangeModel {}
