package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

import java.awt.Color;

/**
 * A default generator of Gantt constraint graphic objects. This class can be
 * overriden to create specific types of Gantt constraint graphic objects.
 */
public class IlvDefaultConstraintGraphicFactory 
    implements IlvConstraintGraphicFactory 
{
    /**
     * Holds the color for creating Gantt constraint graphic instances. Constraint
     * graphics are instances of the 'IlvLinkImage' class.
     */
    private Color constraintColor = Color.red;
    
    /**
     * Creates a new Gantt constraint graphic object and initializes it with
     * the provided parameter values.
     *
     * The default implementation creates a line, drawn in the constraint color,
     * between the activity graphic corresponding to the predecessor of the
     * constraint data item and the activity graphic corresponding to the
     * successor of the constraint data item. You can override this member
     * function to return another type of constraint graphic, based on the type
     * of the provided constraint data item.
     *
     * @param before          The 'before' end point of the new constraint
     *                        graphic.
     * @param after           The 'after' end point of the new constraint
     *                        graphic.
     * @param constraint      The data item from which this constraint graphic
     *                        is created.
     */
    @Override
	public IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic before, 
                                                        IlvActivityGraphic after,
                                                        IlvConstraint constraint) 
    {

        // A new graphic is built on every call. Unlike the activity renderers, nothing is cached
        // or shared.
        IlvConstraintGraphic result = new IlvConstraintGraphic(before, after, constraint);
        
        // The color is read only when the graphic is created. Changing it later does not recolor
        // graphics this factory has already built.
        result.setForeground(this.getConstraintColor());

        return result;
    }

    /**
     * Returns the color for the Gantt constraint graphic objects that are created by
     * this factory, if they are instances of the 'IlvLinkImage' class.
     */
    public Color getConstraintColor()
    {
        return this.constraintColor;
    }

    /**
     * A setter for the color for the Gantt constraint graphic objects that are
     * created by this factory, if they are instances of the 'IlvLinkImage' class.
     */
    public void setConstraintColor(Color color)
    {
        // A null color is not rejected here. It is handed to setForeground on the next creation.
        this.constraintColor = color;
    }
    
}
