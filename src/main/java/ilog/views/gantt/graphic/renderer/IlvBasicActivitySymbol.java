package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvPolygon;

import java.awt.Color;

/**
 * Implementation of a basic tag that can be attached to an activity.
 * 
 */
public class IlvBasicActivitySymbol extends IlvActivityGraphicRenderer {

	/**
	 * Constant defining a tag aligned to the start.
	 */
	public static final int START = 0;

	/**
	 * Constant defining a tag aligned to the end.
	 */
	public static final int END = 1;

	/**
	 * A pentagon pointing down.
	 */
	public static final int DOWN_PENTAGON = 0;

	/**
	 * A pentagon pointing up.
	 */
	public static final int UP_PENTAGON = 1;

	/**
	 * A basic diamond.
	 */
	public static final int DIAMOND = 2;

	/**
	 * A basic circle.
	 */
	public static final int CIRCLE = 3;

	/**
	 * A basic filled circle.
	 */
	public static final int FILLED_CIRCLE = 4;
	
	private int alignment = START;
	private int shape = DOWN_PENTAGON;
	/**
	 * Set once construction is done. While set, setGraphic rejects callers, so only setShape can
	 * replace the graphic.
	 */
	private boolean settingShape = false;

	/**
	 * Creates a basic tag of default size: used as the tag placed at the start of an
	 * activity.
	 */
	public IlvBasicActivitySymbol() {
		super(createDownPentagon());
		// Enabled only after the superclass constructor has installed the default pentagon. From
		// here on, external setGraphic calls throw.
		setSettingShape(true);
	}

	private boolean isSettingShape() {
		return settingShape;
	}

	private void setSettingShape(boolean settingShape) {
		this.settingShape = settingShape;
	}

	/**
	 * @return Returns the alignment.
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * @param alignment
	 *            The alignment to set.
	 */
	public void setAlignment(int alignment) {
		if (alignment != START && alignment != END) {
			throw new IllegalArgumentException("Alignment: START or END expected.");
		}
		this.alignment = alignment;
	}

	@Override
	public void setGraphic(IlvGraphic graphic) {
		if (isSettingShape()) {
			throw new UnsupportedOperationException("Do not use setGraphic(), use setShape() instead");
		}
		super.setGraphic(graphic);
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int newShape) {
		if (newShape < DOWN_PENTAGON || newShape > FILLED_CIRCLE) {
			throw new IllegalArgumentException("Unsupported shape.");
		}
		// The initial shape field matches the constructor's down pentagon, so asking for it again
		// changes nothing.
		if (this.shape == newShape) {
			return;
		}
		// Colors are read before the swap so the new graphic keeps them. They fall back to black
		// if the current graphic is neither a polygon nor an ellipse.
		Color fg = getForeground();
		Color bg = getBackground();
		IlvGraphic newGraphic = null;
		switch (newShape) {
		case DOWN_PENTAGON:
			newGraphic = createDownPentagon();
			break;
		case UP_PENTAGON:
			newGraphic = createUpPentagon();
			break;
		case DIAMOND:
			newGraphic = createDiamond();
			break;
		case CIRCLE:
			newGraphic = createCircle();
			break;
		case FILLED_CIRCLE:
			newGraphic = createFilledCircle();
			break;
		}
		if (newGraphic != null) {
			// Saves the flag and restores it in finally. An exception from setGraphic or the color
			// setters then cannot leave setGraphic unlocked.
			boolean _ss = isSettingShape();
			setSettingShape(false);
			try {
				setGraphic(newGraphic);
				setForeground(fg);
				setBackground(bg);
			} finally {
				setSettingShape(_ss);
			}
		}
		// Updated only after the graphic swap succeeded. If it throws, the previous shape value
		// stays.
		this.shape = newShape;
	}

	/**
	 * Only polygon and ellipse graphics carry a color here. Any other graphic reports black.
	 */
	public Color getForeground() {
		IlvGraphic graphic = getGraphic();
		if (graphic instanceof IlvPolygon) {
			return ((IlvPolygon) graphic).getForeground();
		}
		else if (graphic instanceof IlvEllipse) {
			return ((IlvEllipse) graphic).getForeground();
		}
		return Color.black;
	}

	public Color getBackground() {
		IlvGraphic graphic = getGraphic();
		if (graphic instanceof IlvPolygon) {
			return ((IlvPolygon) graphic).getBackground();
		}
		else if (graphic instanceof IlvEllipse) {
			return ((IlvEllipse) graphic).getBackground();
		}
		return Color.black;
	}

	/**
	 * Returns the bounds of the symbol graphic.
	 * 
	 * @param activity
	 *            The activity to which the symbol is attached.
	 * @param tr
	 *            Current graphic transformer.
	 * @return The tag bounds.
	 */
	public IlvRect getBounds(IlvActivityGraphic activity, IlvTransformer tr) {
		IlvRect bounds = super.getBounds(activity, tr);
		/* Ensure that height is multiple of two */
		if(getShape() == DIAMOND || getShape() == UP_PENTAGON || getShape() == DOWN_PENTAGON) {
			// Pentagons and diamond need an even height so the tip lands on a whole coordinate.
			// For example, 17 becomes 16.
			if((bounds.height % 2)!=0) {
				bounds.height = bounds.height - (bounds.height % 2); 
			}
		}

		float half = bounds.height / 2;
		// Parsed as (alignment == START) == isLeftToRight(). The tag goes to the left edge for
		// START left-to-right or END right-to-left. Otherwise it goes to the right edge.
		boolean offsetToLeft = alignment == START == activity.isLeftToRight();
		if (offsetToLeft) {
			// Centers a square tag on the edge. For x=100, width=50, height=16, the left case
			// gives x=92 and the right case gives 100+50-8=142.
			bounds.x -= half;
		} else {
			bounds.x += (bounds.width - half);
		}
		bounds.width = bounds.height;
		return bounds;
	}

	/**
	 * Vertices span -8..8, a 16-unit square like the circles. Stroke is turned on so the outline
	 * is drawn.
	 */
	private static IlvPolygon createDownPentagon() {
		IlvPolygon symbol = new IlvPolygon(new IlvPoint[] { new IlvPoint(-8, -8), new IlvPoint(8, -8), new IlvPoint(8, 0),
				new IlvPoint(0, 8), new IlvPoint(-8, 0) });
		symbol.setStrokeOn(true);
		return symbol;
	}

	private static IlvPolygon createUpPentagon() {
		IlvPolygon symbol = new IlvPolygon(new IlvPoint[] { new IlvPoint(8, 8), new IlvPoint(-8, 8), new IlvPoint(-8, 0),
				new IlvPoint(0, -8), new IlvPoint(8, 0) });
		symbol.setStrokeOn(true);
		return symbol;
	}

	private static IlvPolygon createDiamond() {
		IlvPolygon symbol = new IlvPolygon(new IlvPoint[] { new IlvPoint(0, -8), new IlvPoint(8, 0), new IlvPoint(0, 8),
				new IlvPoint(-8, 0) });
		symbol.setStrokeOn(true);
		return symbol;
	}

	private static IlvEllipse createCircle() {
		return new IlvEllipse(new IlvRect(0, 0, 16, 16));
	}

	private static IlvEllipse createFilledCircle() {
		return new IlvEllipse(new IlvRect(0, 0, 16, 16), false, true);
	}
}
