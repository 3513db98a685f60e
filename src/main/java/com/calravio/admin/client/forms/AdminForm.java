package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;

/**
 * Base for the admin console forms. It sends requests to the servlet and hands each reply to
 * handleResponse(); every listener callback is implemented as a no-op, so subclasses override only
 * the events they need.
 */
public abstract class AdminForm extends AbstractFormWidget implements IDataSourceActionListener
{
    /**
     * @param a_backend The backend this form is associated with
     * @param a_formCode The unique identifier of this form
     */
    public AdminForm(AbstractBackend a_backend, String a_formCode)
    {
        super(a_backend, a_formCode);
    }

    /**
     * Uses the header title as the tab title
     * 
     * @return The title for the containing tab 
     */
    @Override
    public String getTitleForTab()
    {
        return getTitleForHeader();
    }

    /**
     * Sends the request to the servlet and processes the result
     * Invokes handleResponse() method to do all the work
     * The request will be processed asynchronously if a_invokeLater is true
     * 
     * @param a_request The Request to be processed
     * @param a_invokeLater Indicates whether the request should be processed
     * asynchronously
     */
    protected void sendRequest(Request a_request, boolean a_invokeLater)
    {
        // When true, send(r) is given the callback and handleResponse runs on the communication
        // side. When false, the call blocks and its result is handled at once on the calling
        // thread.
        if(a_invokeLater)
        {
            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                @Override
                public void run() 
                {
                    // m_response is a member of CommLib.InvokeLater, available to run() once the
                    // reply has arrived.
                    handleResponse(m_response);
                }
            };
            a_request.send(r);
        }
        else
        {
        	// The return value of send() is passed on unchecked, so handleResponse implementations
        	// must accept a null response.
        	handleResponse(a_request.send());
        }
    }

    /**
     * Handles the response from the servlet.
     * This method can be called in AWT thread or in Communication thread
     * 
     * @param a_response The Response to be processed
     */
    protected abstract void handleResponse(Response a_response);
    
    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.AbstractFormWidget#onBrowse(java.lang.String, java.lang.String, int)
     */
    @Override
    public void onBrowse(String a_name, String a_value, int a_row) 
    {
        //do nothing
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onFieldChange(com.calravio.webtop.client.AbstractDatasource.Field, com.calravio.webtop.client.AbstractDatasource.Field)
     */
    @Override
    public void onFieldChange(AbstractDatasource.Field a_field, AbstractDatasource.Field a_gotFocusField) 
    {
        //do nothing
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onRowSelect(java.util.Vector, boolean, boolean)
     */
    @Override
    public void onRowSelect(Vector rows2select, boolean a_shiftKey, boolean a_ctrlKey) 
    {
        //do nothing
    }
    
    /*
     * Empty method. Overwrite to handle the onFocusChange event
     */
    public void onFocusChange(AbstractDatasource.Field a_field)
    {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onCommand(java.lang.String, java.lang.Integer, java.awt.Component)
     */
    @Override
    public void onCommand(String commandID, Integer a_row, Component a_source) 
    {
        //do nothing
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onSmartLink(com.calravio.webtop.client.AbstractDatasource.DataColumn)
     */
    @Override
    public void onSmartLink(AbstractDatasource.DataColumn column) 
    {
        //do nothing
    }

    /* (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onSmartLink(com.calravio.webtop.client.AbstractDatasource.Field, java.lang.String)
     */
    @Override
    public void onSmartLink(AbstractDatasource.Field field, String refFields) 
    {
        //do nothing
    }

    /**
     * Customizes this Admin Form
     * 
     * @param component The Component (probably Field or DataColumn) for which the onCustomize event occurred
     * @param name The name to use for storing this Form's settings
     */
    public void onCustomize(Object component, String name)
    {
        //do nothing
    }
    
    /*
     * @see com.calravio.webtop.client.AbstractFormWidget#onSpecialkeyCommand(java.awt.event.KeyEvent)
     */
    @Override
    public void onSpecialkeyCommand(KeyEvent e) 
    {
        // do nothing
    }

    /*
     * @see com.calravio.webtop.client.AbstractFormWidget#onBeforeCalendar(java.lang.String, int)
     */
    @Override
    public void onBeforeCalendar(String a_name, int a_row)
    {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onApplyFilter(java.util.Vector)
     */
    @Override
    public void onApplyFilter(Vector dirtyFilterFields) 
    {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.calravio.webtop.client.IDataSourceActionListener#onPersonalize()
     */
    @Override
    public void onPersonalize() 
    {
        // do nothing
    }

    /**
     * @return The default button for this form
     */
    public JButton getDefaultButton() 
    {
        // Returns null, meaning the form has no default button unless a subclass overrides this.
        return null;
    }
}
