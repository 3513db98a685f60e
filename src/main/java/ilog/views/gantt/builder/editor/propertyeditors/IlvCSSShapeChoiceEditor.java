/*
 * Shows a combo box of predefined shapes taken from the "Shapes" category of a palette loaded from
 * "data/looks/palette", and turns the chosen entry into CSS declarations for a builder document.
 * setPropertyValue records the bounds of the current path and selects the entry whose shape type
 * matches the target rule's _shapeType declaration, or the "rectangle" entry when that declaration
 * is absent. Choosing an entry calls fireStyleChangeEvent, which parses the entry's text with the
 * Shape property editor, scales the shape to the recorded bounds and sends the declarations to the
 * registered listeners. setEventTarget must run before setPropertyValue for any entry to be
 * matched, and setPropertyValue must run before a selection so the bounds are known.
 */
package ilog.views.gantt.builder.editor.propertyeditors;

import ilog.views.builder.docview.IlvBuilderDocument;
import ilog.views.builder.editor.IlvCSSMicroCustomizer;
import ilog.views.builder.event.IlvStyleChangeSupport;
import ilog.views.builder.event.StyleChangeListener;
import ilog.views.builder.gui.csseditors.IlvCSSPropertyEditor;
import ilog.views.css.model.IlvRule;
import ilog.views.gantt.builder.editor.palette.IlvShapePaletteModel;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.css.IlvCSSDOMImplementation;
import ilog.views.util.css.parser.Declaration;
import ilog.views.util.cssbeans.IlvCSSBeans;
import ilog.views.util.styling.IlvCSSDeclaration;
import ilog.views.util.swing.SwingFactories;
import ilog.views.util.swing.internal.IlvX11Debug;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;

public class IlvCSSShapeChoiceEditor extends JComboBox
    implements IlvCSSPropertyEditor
{
    /**
     * Name of the declaration holding the type of the selected shape
     */
    private static String ShapeTypePropety = "_shapeType";

    private IlvStyleChangeSupport styleChangeSupport = 
        new IlvStyleChangeSupport(this);

    /**
     * ChoiceNode entries in palette order; a combo index and an index into this vector refer to
     * the same entry.
     */
    private Vector choiceNodes;
    /**
     * Bounds of the path last passed to setPropertyValue; the chosen shape is scaled to fit them.
     */
    private Rectangle2D bounds;
    private IlvRule eventTarget;
    private IlvBuilderDocument document;
    private String property;
    /**
     * Shared Shape editor, used both to parse an entry's text and to print the scaled path back as
     * text.
     */
    private PropertyEditor shapeEditor =
        IlvPropertyEditorManager.findEditor(Shape.class);

    public IlvCSSShapeChoiceEditor(IlvBuilderDocument document,
                                   String property) {
        this.document = document;
        this.property = property;

        IlvShapePaletteModel model =
            new IlvShapePaletteModel("data/looks/palette");
        // Get "Shapes" library
        Collection categories = model.getCategories();
        Object shapesCategory = null;
        for (Iterator iterator = categories.iterator();
             iterator.hasNext();) {
            Object category = iterator.next();
            // Only the first category whose "Id" property is "Shapes" is used; if there is none,
            // the combo box stays empty.
            if ("Shapes".equals(model.getCategoryProperty(category, "Id"))) {
                shapesCategory = category;
                break;
            }
        }
        choiceNodes = new Vector();
        if (shapesCategory != null) {
            for (Iterator iterator =
                     model.getObjects(shapesCategory).iterator();
                 iterator.hasNext();) {
                Object object = iterator.next();
                ChoiceNode node = new ChoiceNode(model, object);
                choiceNodes.add(node);
            }
        }
        // The model is built over choiceNodes itself, so combo indexes line up with the loops in
        // getShapeType and getDefaultShape.
        setModel(new DefaultComboBoxModel(choiceNodes));
        addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    IlvX11Debug.invokePopupOrComboBoxAction(new Runnable() {
                            public void run() {
                                // A user selection passes true, which reaches the listeners as
                                // false through the !b argument.
                                fireStyleChangeEvent(true);
                            }
                        });
                }
            });
    }

    public void setEventTarget(IlvRule eventTarget) {
        this.eventTarget = eventTarget;
    }

    public void fireStyleChangeEvent(boolean b) {
        Object selectedItem = getSelectedItem();
        // An empty selection (null) fires nothing.
        if (selectedItem instanceof ChoiceNode) {
            ChoiceNode element = (ChoiceNode) selectedItem;
            shapeEditor.setAsText(element.getText());
            Shape shape = (Shape) shapeEditor.getValue();
                         
            // Scale the shape to fit its bounds
            GeneralPath gpath = new GeneralPath(shape);
            AffineTransform atran = new AffineTransform();
            Rectangle2D shapeBounds = shape.getBounds2D();
            // Each axis is scaled by target size over shape size, falling back to 1 when either
            // size is zero; a 10x20 shape with 100x50 bounds gets factors 10 and 2.5, ending up
            // 100x50.
            atran.scale(
                shapeBounds.getWidth() > 0 && bounds.getWidth() > 0
                ? bounds.getWidth() / shapeBounds.getWidth()
                : 1,
                shapeBounds.getHeight() > 0 && bounds.getHeight() > 0
                ? bounds.getHeight() / shapeBounds.getHeight()
                : 1);
            gpath.transform(atran);
            // The editor is overwritten with the scaled path so that getAsText below yields its
            // text rather than the parsed original.
            shapeEditor.setValue(gpath);

            IlvCSSDOMImplementation impl =
                IlvCSSBeans.createDOMImplementation();
                         
            Declaration d = impl.createDeclaration(property);
            d.setValue(shapeEditor.getAsText());
            Declaration d1;
            IlvCSSDeclaration[] declarations;
            // The _shapeType declaration is sent only for entries that carry a shape type, so
            // later calls to getShapeType can find the entry again.
            if (element.getShapeType() != null) {
                d1 = impl.createDeclaration(ShapeTypePropety);
                d1.setValue(element.getShapeType());
                declarations = new Declaration[] {d, d1};
            } else {
                declarations = new Declaration[] {d};
            }
            styleChangeSupport.fireStyleChangeEvent(null,
                                                    declarations,
                                                    !b,
                                                    getAdditionalRules());
        }
    }
    
    public IlvCSSMicroCustomizer getCSSMicroCustomizer() {
        return this;
    }

    public Component getComponent() {
        return this;
    }

    public void setObject(Object o) {
    }
	
    /**
     * The value is cast to IlvGeneralPath; any other type throws ClassCastException.
     */
    public void setPropertyValue(Object value, Object anAttribute) {
        IlvGeneralPath path = (IlvGeneralPath)value;
        bounds = path.getShape().getBounds2D();
        int shapeType = getShapeType();
        if (shapeType == -1) {
            shapeType = getDefaultShape();
        }
        // Selecting an index fires the action listener and so a style change, so the selection is
        // changed only when it differs; an index of -1 clears it.
        if (shapeType != getSelectedIndex()) {
            setSelectedIndex(shapeType);
        }
    }

    /**
     * Returns a combo index, not a type name: the first entry whose shape type equals the rule's
     * _shapeType value, else -1 (no target, no declaration or no match).
     */
    public int getShapeType() {
        if (eventTarget == null) {
            return -1;
        }
        String type =
            document.getCSS().getDeclarationValue(eventTarget,
                                                  ShapeTypePropety,
                                                  true);
        if (type == null) {
            return -1;
        }
        for (int i = 0; i < choiceNodes.size(); i++) {
            ChoiceNode node = (ChoiceNode) choiceNodes.get(i);
            if (node.getShapeType() != null &&
                node.getShapeType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gives the index of the first "rectangle" entry, but only when the rule has no _shapeType
     * declaration; any existing declaration, even one no entry matches, yields -1.
     */
    public int getDefaultShape() {
        if (eventTarget == null) {
            return -1;
        }
        String declarationValue =
            document.getCSS().getDeclarationValue(eventTarget,
                                                  ShapeTypePropety,
                                                  true);
        if (declarationValue != null) {
            return -1;
        }
        for (int i = 0; i < choiceNodes.size(); i++) {
            ChoiceNode node = (ChoiceNode) choiceNodes.get(i);
            if (node.getShapeType() != null &&
                node.getShapeType().equals("rectangle")) {
                return i;
            }
        }
        return -1;
    }

    public Object getPropertyValue(Object anAttribute) {
        return null;
    }

    public String getStateName() {
        return null;
    }

    public void addStyleChangeListener(StyleChangeListener listener) {
        styleChangeSupport.addStyleChangeListener(listener);
    }

    public void removeStyleChangeListener(StyleChangeListener listener) {
        styleChangeSupport.removeStyleChangeListener(listener);
    }

    /**
     * An empty array, so fired events carry no rules beyond the declarations.
     */
    public IlvRule[] getAdditionalRules() {
        return new IlvRule[0];
    }

    public Dimension getPreferredSize() {
        return SwingFactories.getIconComboBoxPreferredSize(this,
                                                           super.getPreferredSize());
    }

    /**
     * A combo entry that paints as the palette object's icon and keeps the object's path text,
     * passed to the Shape editor, and its optional shape type.
     */
    private static class ChoiceNode
        implements Icon
    {
        private String text;
        private Icon icon;
        private String shapeType;

        public ChoiceNode(IlvShapePaletteModel model,
                          Object object) {
            icon = model.getObjectIcon(object);
            // This text must be something the Shape property editor can parse in
            // fireStyleChangeEvent.
            text = model.getObjectPath(object);
            shapeType = model.getObjectShapeType(object);
        }

        public int getIconHeight() {
            return icon.getIconHeight();
        }

        public int getIconWidth() {
            return icon.getIconWidth();
        }

        public void paintIcon(Component component,
                              Graphics graphics,
                              int x,
                              int y) {
            icon.paintIcon(component, graphics, x, y);
        }

        public String getText() {
            return text;
        }

        public String getShapeType() {
            return shapeType;
        }
    }  
}
