package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.util.event.IlvPropertyEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.text.internal.IlvFormatUtil;

import java.text.Format;
import java.text.ParseException;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;

/**
 * This class implements some methods from IlvStringProperty.
 * 
 * Derived classes must implement getValueImpl(), setValueImpl() and 
 * getEventClass().
 *
 */
public abstract class IlvAbstractStringProperty implements IlvStringProperty {
    
    /**
     * Null means values pass through unparsed on set and are shown with toString on get.
     */
    protected Format _formatter;

    public String getValue(Object node) {
        Object value = getValueImpl(node);
        // A null value shows as an empty string rather than "null", with or without a formatter.
        if (value == null) {
            return "";
        }
        if (_formatter == null) {
            return value.toString();
        }
        return _formatter.format(value);
    }
    
    public void setValue(Object node, String string) throws ParseException {
        Object value;
        if (_formatter != null) {
            // A ParseException here stops the set before setValueImpl is reached, so the node is
            // left unchanged.
            value = IlvFormatUtil.parseObjectFully(_formatter, string);
        } else {
            value = string;
        }
        setValueImpl(node, value);
    }

    protected abstract Object getValueImpl(Object node);

    /**
     * Sets the node string property.
     * 
     * @param node the node we want to modify
     * @param value the parsed value of the property
     * @throws ParseException if the value cannot be set
     */
    protected abstract void setValueImpl(Object node, Object value)
            throws ParseException;
    
    public Format getFormat() {
        return _formatter;
    }

    public void setFormat(Format format) {
        _formatter = format;
    }

    public boolean isPropertyChangedEvent(EventObject event) {
        // Both the declared event class and IlvPropertyEvent must match; only then is
        // isChangedEvent consulted.
        if (getEventClass().isAssignableFrom(event.getClass())
                && event instanceof IlvPropertyEvent) {
            return ((IlvPropertyEvent) event).isChangedEvent();
        } else {
            return false;
        }
    }

    public Iterator<IlvHierarchyNode> changedRowsIterator(EventObject event) {
        if (isPropertyChangedEvent(event)) {
            // The event source is taken as the single changed row, so it must be an
            // IlvHierarchyNode or the cast fails.
            return Collections.singletonList((IlvHierarchyNode)event.getSource()).iterator();
        } else {
            return IlvCollections.emptyIterator();
        }
    }

    public abstract Class getEventClass();
}
