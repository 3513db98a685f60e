package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvText;

import java.awt.Color;
import java.awt.Font;

import javax.swing.SwingConstants;

/**
 * This renderer draws a label which is associated with another renderer.
 * <p>
 * The IlvBasicActivityLabel class is an <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivityGraphicRenderer.html">IlvActivityGraphicRenderer</a>
 * that positions its label relative to another renderer.
 * The IlvBasicActivityLabel class let you:
 * <ul>
 * <li> set an existing <a
 * href="../../../../../ilog/views/gantt/graphic/renderer/IlvActivityRenderer.html">IlvActivityRenderer</a>
 * to the wrapper. This existing renderer is the wrapped renderer, ie., the
 * primary one, and the wrapper becomes the secondary renderer.
 * 
 * <li> set the alignment of the label relative to the bounds of the primary
 * renderer. If no primary renderer is set, the label is aligned relative to
 * the definition rectangle.
 * 
 * <br>
 * Alignment is controlled by the following properties:
 * <ul>
 * <li>#horizontalAlignment controls the position of the
 * label with respect to the surface area of the primary renderer. You can
 * explicitly set the position to:
 * <ul>
 * <li>INSIDE_LEFT: the label is inside the <b>left</b> side of the primary
 * renderer's surface area
 * <li>INSIDE_RIGHT: the label is inside the <b>right</b> side of the primary
 * renderer's surface area
 * <li>LEFT: the label is on the <b>left</b> of the primary renderer's
 * surface area.
 * <li>CENTER: the label is <b>centered </b>on the primary renderer's surface area.
 * <li>RIGHT: the label is on the <b>right</b> of the primary renderer's
 * surface area.
 * <li>LEADING: The label is in the leading position relative to the primary
 * renderer's surface area.
 * <li>TRAILING: The label is in the trailing position relative to the primary
 * renderer's surface area.
 * <li>INSIDE_LEADING: The label is inside the leading edge of the primary
 * renderer's surface area.
 * <li>INSIDE_TRAILING: The label is inside the trailing edge of the primary
 * renderer's surface area.
 * </ul>
 * <li>#verticalAlignment controls the vertical label position.
 * The label is generally aligned with the middle of the wrapped renderer,
 * but you can change the value to:
 * <ul>
 * <li>TOP: The label is inside the <b>top</b> of the primary renderer's surface area.
 * <li>BOTTOM: The label is inside the <b>bottom</b> of the primary renderer's
 * surface area.
 * <li>ABOVE: The label is above the primary renderer's surface area.
 * <li>BELOW: The label is below the primary renderer's surface area.
 * <li>CENTER: The label is <b>centered</b> on the middle of the primary
 * renderer's surface area.
 * </ul>
 * 
 * 
 * <li> Fine tune label's alignment with #offset and #YOffset.
 * <li> Set the font with #setFont(java.awt.Font)
 * <li> Anti-alias the label with #setAntialiasing(boolean)
 * </ul>
 *
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivitySymbol
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivityBar
 *
 */
public class IlvBasicActivityLabel
    extends IlvActivityGraphicRenderer
    implements SwingConstants
{
    /**
     * A constant which aligns the label <b>inside</b> the wrapped renderer,
     * on the <b>left</b> side.
     */
    public final static int INSIDE_LEFT = 102;

    /**
     * A constant which aligns the label <b>inside</b> the wrapped renderer,
     * on the <b>right</b> side.
     */
    public final static int INSIDE_RIGHT = 104;

    /**
     * A constant which aligns the label <b>inside</b> the leading edge of the
     * wrapped renderer.
     */
    public final static int INSIDE_LEADING = 110;

    /**
     * A constant which aligns the label <b>inside</b> the trailing edge of the
     * wrapped renderer.
     */
    public final static int INSIDE_TRAILING = 111;

   /**
     * A constant which aligns the label <b>above</b> the wrapped
     * renderer.
     */
    public final static int ABOVE = 101;

    /**
     * A constant which aligns the label <b>below</b> the wrapped
     * renderer.
     */
    public final static int BELOW = 103;


    // Renderer for which I am a secondary renderer
    private IlvActivityRenderer mainRenderer;

    // Horizontal label alignment relative to the main renderer.
    private int horizontalAlignment;

    // Vertical label alignment relative to the main renderer.
    private int verticalAlignment;

    //Offsets for the label positioning.
    private float offset = 2;
    /**
     * Neither offset is used on an axis aligned to CENTER.
     */
    private float yOffset = 0;


    /**
     * Creates a <code>IlvBasicActivityLabel</code>.
     * The horizontal alignment of the label is set to <code>LEADING</code>
     * and the vertical alignment to <code>CENTER</code>.
     */
    public IlvBasicActivityLabel() {
	this(null);
    }

    /**
     * Creates a <code>IlvBasicActivityLabel</code>.
     * The horizontal alignment of the label is set to <code>LEADING</code>
     * and the vertical alignment to <code>CENTER</code>.
     * @param renderer the renderer to be wrapped
     */
    public IlvBasicActivityLabel(IlvActivityRenderer renderer) {
	// The label starts at the origin with a single-space text.
	super(new IlvLabel(new IlvPoint(0, 0), " "));
        // LEADING resolves to the left or right side in getBounds, depending on the owner's
        // direction.
        setHorizontalAlignment(LEADING);
	setVerticalAlignment(CENTER);
	// A null renderer is allowed. getBounds then aligns against the definition rectangle.
	setMainRenderer(renderer);
    }

    /**
     * Retrieves the renderer being wrapped.
     * @return the primary renderer.
     * @see #setMainRenderer
     */
    public IlvActivityRenderer getMainRenderer() {
	return mainRenderer;
    }

    /**
     * Sets the renderer to be wrapped. By default, no renderer is wrapped.
     * The bounding box of the label is calculated with respect to the
     * bounds of the wrapped renderer.<br>
     * For example, if #horizontalAlignment has the value LEFT,
     * the label is on the left side of the renderer. If <code>renderer</code>
     * is <code>null</code>, the definition rectangle is used instead.
     * @param renderer The renderer to wrap, may be <code>null</code>
     * @see #getMainRenderer
     * @see #getHorizontalAlignment
     * @see #getVerticalAlignment
     */
    public void setMainRenderer(IlvActivityRenderer renderer) {
	mainRenderer = renderer;
    }

    /**
     * Retrieves the foreground color of the label.
     * This color can be used to fill the text.
     * @return the foreground color
     * @see #setForeground
     */
    public Color getForeground() {
        // setGraphic accepts only these two types, so null is returned only if no graphic has been
        // set through it.
        IlvGraphic label = getGraphic();
        if (label instanceof IlvLabel) {
            return ((IlvLabel)label).getForeground();
        } else if (label instanceof IlvText) {
            return ((IlvText)label).getForeground();
        }
        return null;
    }

    /**
     * Retrieves the label font.
     * @return the label font.
     * @see #setFont
     */
    public Font getFont() {
        return ((IlvFontInterface)getGraphic()).getFont();
    }

    /**
     * Sets the label font.
     * @param font The label font.
     * @see #getFont
     */
    public void setFont(Font font) {
	((IlvFontInterface)getGraphic()).setFont(font);
    }

    /**
     * Returns the anti-aliasing flag.
     */
    public final boolean isAntialiasing()
    {
        IlvGraphic label = getGraphic();
        if (label instanceof IlvLabel) {
            return ((IlvLabel)label).isAntialiasing();
        } else if (label instanceof IlvText) {
            return ((IlvText)label).isAntialiasing();
        }
        return false;
    }

    /**
     * Sets the anti-aliasing flag.
     * @param antialiasing anti-aliasing flag.
     */
    public void setAntialiasing(boolean antialiasing)
    {
        IlvGraphic label = getGraphic();
        if (label instanceof IlvLabel) {
            ((IlvLabel)label).setAntialiasing(antialiasing);
        } else if (label instanceof IlvText) {
            ((IlvText)label).setAntialiasing(antialiasing);
        }
    }

    /**
     * Retrieves the horizontal label alignment. If #getMainRenderer() is not
     * <code>null</code>, the label is aligned with respect to the bounding box
     * of the renderer.
     * <p>
     * <code>horizontalAlignment</code> has one of these values:
     * <ul>
     * <li>{@link #INSIDE_LEFT}
     * <li>{@link #INSIDE_RIGHT}
     * <li>{@link #INSIDE_LEADING}
     * <li>{@link #INSIDE_TRAILING}
     * <li>SwingConstants#LEADING
     * <li>SwingConstants#TRAILING
     * <li>SwingConstants#CENTER: the label is aligned
     * with the middle of the renderer
     * <li>SwingConstants#LEFT: the label is placed
     * on the left side of the renderer
     * <li>SwingConstants#RIGHT: the label is placed
     * on the right side of the renderer
     * </ul>
     * Leading and trailing values depend upon {@link
     * IlvActivityGraphic#isLeftToRight()}.
     * @return the horizontal label alignment with respect to the renderer.
     * @see #setHorizontalAlignment
     * @see #getVerticalAlignment
     * @see #getMainRenderer
     */
    public int getHorizontalAlignment() {
	return horizontalAlignment;
    }

    /**
     * Sets the horizontal label alignment.
     * @param alignment One of the constants listed above:
     * @exception IllegalArgumentException If the alignment does not correspond to
     *             one of the constants listed above.
     * @see #getHorizontalAlignment
     * @see #setVerticalAlignment
     */
    public void setHorizontalAlignment(int alignment) {
	// Horizontal and vertical constants share one int space. The INSIDE values are 100 plus the
	// matching SwingConstants value (INSIDE_LEFT 102 = 100 + LEFT 2), which keeps every case label
	// distinct from the plain SwingConstants values.
	switch (alignment) {
	    case LEFT:
	    case INSIDE_LEFT:
	    case LEADING:
	    case INSIDE_LEADING:
	    case CENTER:
	    case INSIDE_TRAILING:
	    case RIGHT:
	    case INSIDE_RIGHT:
	    case TRAILING:
		// Only validated values are stored, so getBounds never meets an unknown horizontal
		// alignment.
		horizontalAlignment = alignment;
		break;
	    default:
		throw new IllegalArgumentException("Horizontal alignment must be LEFT," +
						   " INSIDE_LEFT," +
						   " LEADING," +
						   " INSIDE_LEADING," +
						   " CENTER," +
						   " INSIDE_TRAILING," +
						   " TRAILING," +
						   " INSIDE_RIGHT," +
						   " or RIGHT");
	}
    }

    /**
     * Retrieves the vertical label alignment with respect to the renderer.
     * If #getMainRenderer() is not <code>null</code>, the label is aligned with
     * respect to the bounding box of the renderer; otherwise
     * it uses #getDefinitionRect(IlvActivityGraphic, IlvTransformer).
     *
     * <p><code>verticalAlignment</code> has one of these values:
     * <ul>
     * <li>{@link #ABOVE}
     * <li>{@link #BELOW}
     * <li>SwingConstants#CENTER: the label is aligned with the
     * middle
     * <li>SwingConstants#TOP: the label is aligned with the top
     * <li>SwingConstants#BOTTOM: the label is aligned with the bottom
     * </ul>
     * @return the vertical label alignment with respect to the renderer.
     * @see #setVerticalAlignment
     * @see #getHorizontalAlignment
     * @see #getMainRenderer
     */
    public int getVerticalAlignment() {
	return verticalAlignment;
    }

    /**
     * Sets the vertical label alignment.
     * @param alignment One of the constants listed above:
     * @exception IllegalArgumentException If the alignment does not correspond to
     *             one of the constants listed above.
     * @see #getVerticalAlignment
     * @see #setHorizontalAlignment
     */
    public void setVerticalAlignment(int alignment) {
	// ABOVE (101) and BELOW (103) are 100 plus TOP and BOTTOM. They must stay distinct from every
	// SwingConstants value accepted here.
	switch (alignment) {
	    case ABOVE:
	    case TOP:
	    case CENTER:
	    case BOTTOM:
	    case BELOW:
		// Only these five values are stored, so the vertical switch in getBounds always assigns y.
		verticalAlignment = alignment;
		break;
	    default:
		throw new IllegalArgumentException("Vertical alignment must be " +
						   "TOP, " +
						   "CENTER, or BOTTOM");
	}
    }

    /**
     * Returns the horizontal offset between the wrapped renderer bounding box
     * and the label. It is not used when the horizontal alignment is
     * <code>CENTER</code>.
     *
     * @return The offset between a wrapped renderer and the label.
     * @see #setOffset
     * @see #setYOffset
     */
    public float getOffset() {
	return offset;
    }

    /**
     * Sets the horizontal offset for the label position.
     * @param offset The offset between the wrapped renderer bounding box and
     *               the label.
     * @see #getOffset
     * @see #getYOffset
     */
    public void setOffset(float offset) {
	this.offset = offset;
    }

    /**
     * Gets the vertical offset between the label and the wrapped renderer
     * vertical bounds. It is not used when the vertical alignment is
     * <code>CENTER</code>.
     * @return The offset between the label and the wrapped renderer.
     * @see #setOffset
     * @see #setYOffset
     */
    public float getYOffset() {
	return yOffset;
    }

    /**
     * Uses this method to fine tune position of the label with respect to
     * the main renderer.
     * yOffset is used for TOP, BOTTOM, #ABOVE and #BELOW, and ignored for
     * CENTER.
     * @param yOffset The vertical offset between the renderer bounding box
     *                and the label.
     * @see #setOffset
     * @see #getYOffset
     */
    public void setYOffset(float yOffset) {
	this.yOffset = yOffset;
    }

    /**
     * Retrieves the label text.
     * @return The label text.
     * @see #setLabel
     */
    public String getLabel() {
	return ((IlvLabelInterface)getGraphic()).getLabel();
    }

    /**
     * Sets the label text.
     * @param label The label text.
     * @see #getLabel
     */
    public void setLabel(String label) {
	((IlvLabelInterface)getGraphic()).setLabel(label);
    }

    /**
     * Only IlvLabel and IlvText are accepted, and null fails both tests. The type checks in
     * getForeground and the antialiasing methods depend on this.
     */
    public void setGraphic(IlvGraphic graphic) {
        if (!(graphic instanceof IlvLabel) &&
            !(graphic instanceof IlvText)) {
            throw new IllegalArgumentException("Graphic must be an " +
                                               "IlvLabel or an " +
                                               "IlvText");
        }
        super.setGraphic(graphic);
    }

    /**
     * The box is computed from the main renderer's bounds, or from the definition rectangle when
     * there is none. The label keeps its own size.
     */
    public IlvRect getBounds(IlvActivityGraphic owner, IlvTransformer t) {
	IlvRect def = (mainRenderer != null)? mainRenderer.getBounds(owner, t) : getDefinitionRect(owner, t);
	// Only the width and height of this box are kept. Every accepted alignment overwrites x and y
	// below.
	IlvRect b = ((IlvLabelInterface)getGraphic()).getLabelBBox(null);
	int hAlign = getHorizontalAlignment();
	boolean ltr = owner.isLeftToRight();
	// Leading and trailing alignments are resolved to fixed sides first, using the owner's
	// direction. For example, LEADING becomes LEFT when left-to-right and RIGHT when
	// right-to-left.
	if (hAlign == LEADING) {
	    hAlign = (ltr)?
		LEFT : RIGHT;
	} else if (hAlign == INSIDE_LEADING) {
	    hAlign = (ltr)?
		INSIDE_LEFT : INSIDE_RIGHT;
	} else if (hAlign == TRAILING) {
	    hAlign = (ltr)?
		RIGHT : LEFT;
	} else if (hAlign == INSIDE_TRAILING) {
	    hAlign = (ltr)?
		INSIDE_RIGHT : INSIDE_LEFT;
	}
	// Take def.x = 100, def.width = 50, label width 20 and offset 2. CENTER gives 115, ignoring
	// the offset. RIGHT gives 152, INSIDE_RIGHT gives 128, INSIDE_LEFT gives 102 and LEFT gives
	// 78.
	switch (hAlign) {
	    case CENTER: {
		b.x = def.x + (def.width - b.width)/2;
		break;
	    }
	    case RIGHT: {
		b.x = def.x + def.width + offset;
		break;
	    }
	    case INSIDE_RIGHT: {
		b.x = def.x + def.width - (b.width + offset);
		break;
	    }
	    case INSIDE_LEFT: {
		b.x = def.x + offset;
		break;
	    }
	    case LEFT: {
		b.x = def.x - (b.width + offset);
		break;
	    }
	}
	// Take def.y = 10, def.height = 20, label height 12 and yOffset 0. CENTER gives 14, TOP gives
	// 10, BOTTOM gives 18, BELOW gives 30 and ABOVE gives -2.
	switch (getVerticalAlignment()) {
	    case CENTER: {
		b.y = def.y + (def.height - b.height)/2;
		break;
	    }
	    case TOP: {
		b.y = def.y + yOffset;
		break;
	    }
	    case BOTTOM: {
		b.y = def.y + def.height - (b.height + yOffset);
		break;
	    }
	    case BELOW: {
		b.y = def.y + def.height + yOffset;
		break;
	    }
	    case ABOVE: {
		b.y = def.y - (b.height + yOffset);
		break;
	    }
	}
	return b;
    }
}
