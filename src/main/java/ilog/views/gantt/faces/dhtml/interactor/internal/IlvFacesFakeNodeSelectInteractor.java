/*
 * Subclasses the Gantt node select interactor so that each JSF component method overridden here
 * throws IlvNotInJSFLifecycleException instead of acting. The overridden methods cover validators,
 * value-change listeners, submitted and local values, decoded properties, cursor, message, view
 * id, the submit and immediate flags, and model update. Members not overridden, such as the
 * default selected-object finder, keep their inherited behaviour. The class holds no state of its
 * own, and every override throws before it touches anything.
 */
package ilog.views.gantt.faces.dhtml.interactor.internal;

import ilog.views.faces.IlvNotInJSFLifecycleException;
import ilog.views.gantt.faces.dhtml.interactor.IlvFacesNodeSelectInteractor;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.event.ValueChangeListener;
import javax.faces.validator.Validator;

/**
 * A node select interactor whose JSF methods throw an
 * <code>IlvNotInJSFLifecycleException</code>.
 */
public class IlvFacesFakeNodeSelectInteractor 
    extends IlvFacesNodeSelectInteractor
{

    /**
     * Validator registration throws, so no validator can be attached to this interactor through
     * this method.
     */
    public void addValidator(Validator validator)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public void addValueChangeListener(ValueChangeListener listener)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    /**
     * Decoded-property bookkeeping throws here, and so do isDecodedProperty, setDecodedProperty
     * and resetDecodedProperties below.
     */
    public void clearDecodedPropertyMap()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    /**
     * Component lookup by id throws instead of searching the component tree.
     */
    public UIComponent findComponent(String theId)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public String getCursor()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    /**
     * Even the component id cannot be read, so code that builds ids or client ids from this object
     * gets the exception.
     */
    public String getId()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    /**
     * The value accessors (local value, submitted value, isLocalValueSet) all throw, so no value
     * can be read back from this interactor.
     */
    public Object getLocalValue()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public String getMessage()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public Object getSubmittedValue()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public MethodBinding getValidator()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public Validator[] getValidators()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public String getViewId()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    /**
     * hashCode throws as well, so putting this object in a hash-based collection, or looking it up
     * in one, raises the exception.
     */
    public int hashCode()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    /**
     * The autoSubmit, partialSubmit, immediate and valid flags throw on both get and set.
     */
    public boolean isAutoSubmit()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public boolean isPartialSubmit()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public boolean isDecodedProperty(String propertyName)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public boolean isImmediate()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public boolean isLocalValueSet()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public boolean isValid()
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void removeValidator(Validator validator)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void removeValueChangeListener(ValueChangeListener listener)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void resetDecodedProperties()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    /**
     * Setters throw before storing anything, so no call leaves the object partly updated.
     */
    public void setAutoSubmit(boolean autoSubmit)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public void setPartialSubmit(boolean partialSubmit)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public void setCursor(String name)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void setDecodedProperty(String name)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public void setImmediate(boolean immediate)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void setMessage(String message)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void setValid(boolean valid)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void setValidator(MethodBinding validatorBinding)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    public void setViewId(String theViewId)
    {
        throw new IlvNotInJSFLifecycleException();
    }


    /**
     * Model update throws, so this interactor cannot push a value into a model during the update
     * phase.
     */
    public void updateModel(FacesContext context)
    {
        throw new IlvNotInJSFLifecycleException();
    }

    /**
     * Both the method-binding form and the array form of value-change listener access throw,
     * matching the add and remove overrides above.
     */
    public MethodBinding getValueChangeListener()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public ValueChangeListener[] getValueChangeListeners()
    {
        throw new IlvNotInJSFLifecycleException();
    }

    public void setValueChangeListener(MethodBinding method)
    {
        throw new IlvNotInJSFLifecycleException();
    }

}
