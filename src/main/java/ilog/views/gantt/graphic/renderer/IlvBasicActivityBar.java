package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvFontInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphic.IlvShadowLabel;

import java.awt.Color;
import java.awt.Font;

/**
 * This activity graphic renderer draws a rectangle. It draws the rectangle with
 * a shadow or relief effect.
 *
 * <p>The IlvBasicActivityBar class is a renderer that you can use to draw activity graphics
 * with a shadow or relief.
 *
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivitySymbol
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivityLabel
 *
 */
public class IlvBasicActivityBar extends IlvActivityGraphicRenderer
{

    /**
     * A constant which specifies to use a rectangle with a shadow.
     */
    public static final int SHADOW = 0;

    /**
     * A constant which specifies to use a rectangle with a relief effect.
     */
    public static final int RELIEF = 1;

    /**
     * Creates an <code>IlvBasicActivityBar</code>. The style of the activity bar is
     * <code>SHADOW</code> with a shadow width of 2 pixels.  The anti-aliasing is turned off.
     * The foreground color is black and the background color is pink.
     * @see #getStyle
     * @see #setStyle
     * @see #setThickness
     */
    public IlvBasicActivityBar() {
	// A shadow label is the initial graphic, so a new bar reports SHADOW from getStyle.
	super(createShadowLabel());
	setForeground(Color.black);
	setBackground(Color.pink);
        // Anti-aliasing is disabled by default.
        setAntialiasing(false);
    }

    /**
     * The label starts as a 16x16 box at the origin with no text and a thickness of 2.
     */
    static IlvShadowLabel createShadowLabel() {
	// The last argument is the shadow position.
	return new IlvShadowLabel(new IlvRect(0, 0, 16, 16), null, 2,
				  10);
    }

    static IlvReliefLabel createReliefLabel() {
	// A relief label with no text and a thickness of 2.
	return new IlvReliefLabel(new IlvPoint(0, 0), null, 2);
    }

    /**
     * Retrieves the style of activity bar.
     * @return <CODE>RELIEF</CODE> if the activity bar is using a rectangle with a relief effect,
     *         or <CODE>SHADOW</CODE> if it is using a rectangle with a shadow.
     * @see #setStyle
     */
    public int getStyle() {
	// setGraphic accepts only these two label types, so the exception marks a graphic installed by
	// some other path.
	IlvGraphic graphic = getGraphic();
	if (graphic instanceof IlvShadowLabel) {
	    return SHADOW;
	} else if (graphic instanceof IlvReliefLabel) {
	    return RELIEF;
	} else {
	    throw new IllegalStateException("Graphic is not IlvShadowLabel or " +
                                            " IlvReliefLabel");
	}
    }

    /**
     * Sets the style of the activity bar. The styles available are
     * <CODE>SHADOW</CODE> and <CODE>RELIEF</CODE>.
     * @param style The style. Use one of these values:
     * <ul>
     * <li><code>SHADOW</code></li>
     * <li><code>RELIEF</code></li>
     * </ul>
     * @exception IllegalArgumentException If the style is not one of the styles available.
     * @see #getStyle
     */
    public void setStyle(int style) {
	// The null check comes first because getStyle throws when there is no graphic. Re-setting the
	// current style keeps the existing graphic and its settings.
	if (getGraphic() != null && style == getStyle()) {
	    return;
	}
	// Remember current values when changing graphic.
	Color foreground = getForeground();
	Color background = getBackground();
	String label = getLabel();
        boolean antialiasing = isAntialiasing();
	// Replacing the graphic drops the old label's settings. The values saved above are copied onto
	// the new graphic afterwards.
	switch (style) {
	case SHADOW:
	    setGraphic(createShadowLabel());
	    break;
	case RELIEF:
	    setGraphic(createReliefLabel());
	    break;
	// An invalid style throws before any graphic is replaced, so the bar is left unchanged.
	default:
	    throw new IllegalArgumentException("Style must be SHADOW or RELIEF");
	}
	setForeground(foreground);
	setBackground(background);
	setLabel(label);
        setAntialiasing(antialiasing);
    }

    /**
     * Retrieves the activity bar foreground color.
     * @return The foreground color.
     * @see #setForeground
     */
    public Color getForeground() {
	// The cast relies on the current graphic being an IlvRectangle. The same holds for
	// getBackground.
	return ((IlvRectangle)getGraphic()).getForeground();
    }

    /**
     * Retrieves the activity bar background color.
     * @return The background color.
     * @see #setBackground
     */
    public Color getBackground() {
	return ((IlvRectangle)getGraphic()).getBackground();
    }

    /**
     * Retrieves the rectangle thickness.
     * @return The rectangle thickness.
     * @see #setThickness
     * @see #setStyle
     */
    public int getThickness() {
	// The shadow thickness is a float and is truncated, so 2.7 reads back as 2. Returns 0 if the
	// graphic is neither label type.
	IlvGraphic graphic = getGraphic();
	if (graphic instanceof IlvShadowLabel)
	    return (int)((IlvShadowLabel)graphic).getThickness();
	else if (graphic instanceof IlvReliefLabel)
	    return ((IlvReliefLabel)graphic).getThickness();
	else
	    return 0;
    }

    /**
     * Sets the rectangle thickness.
     * @param thickness The thickness.
     * @see #getThickness
     * @see #setStyle
     */
    public void setThickness(int thickness) {
	// The call is silently ignored when the graphic is neither label type.
	IlvGraphic graphic = getGraphic();
	if (graphic instanceof IlvShadowLabel)
	    ((IlvShadowLabel)graphic).setThickness((float)thickness);
	else if (graphic instanceof IlvReliefLabel)
	    ((IlvReliefLabel)graphic).setThickness(thickness);
    }

    /**
     * Retrieves the activity bar font.
     * @return The font of the activity bar.
     * @see #setFont
     */
    public Font getFont() {
	return ((IlvFontInterface)getGraphic()).getFont();
    }

    /**
     * Sets the activity bar font.
     * @param font The activity bar font.
     * @see #getFont
     */
    public void setFont(Font font) {
	((IlvFontInterface)getGraphic()).setFont(font);
    }

    /**
     * The anti-aliasing flag.
     */
    public final boolean isAntialiasing()
    {
        IlvGraphic graphic = getGraphic();
	// Returns false when the graphic is neither label type.
	if (graphic instanceof IlvShadowLabel)
	    return ((IlvShadowLabel)graphic).isAntialiasing();
	else if (graphic instanceof IlvReliefLabel)
	    return ((IlvReliefLabel)graphic).isAntialiasing();
        else
            return false;
    }

    /**
     * Sets the anti-aliasing flag.
     * @param antialiasing anti-aliasing flag.
     */
    public void setAntialiasing(boolean antialiasing)
    {
	IlvGraphic graphic = getGraphic();
	if (graphic instanceof IlvShadowLabel)
	    ((IlvShadowLabel)graphic).setAntialiasing(antialiasing);
	else if (graphic instanceof IlvReliefLabel)
	    ((IlvReliefLabel)graphic).setAntialiasing(antialiasing);
    }

    /**
     * Retrieves the activity bar label.
     * @return The activity bar label.
     * @see #setLabel
     */
    public String getLabel() {
	return ((IlvLabelInterface)getGraphic()).getLabel();
    }

    /**
     * Sets the activity bar label.
     * @param label The activity bar label.
     * @see #getLabel
     */
    public void setLabel(String label) {
	((IlvLabelInterface)getGraphic()).setLabel(label);
    }

    public void setGraphic(IlvGraphic graphic) {
        // Only the two label types are accepted, and null fails both instanceof tests. This keeps
        // getStyle from throwing after a successful set.
        if (!(graphic instanceof IlvShadowLabel) &&
            !(graphic instanceof IlvReliefLabel)) {
            throw new IllegalArgumentException("Graphic must be an " +
                                               "IlvShadowLabel or " +
                                               "IlvReliefLabel");
        }
        super.setGraphic(graphic);
    }
}
