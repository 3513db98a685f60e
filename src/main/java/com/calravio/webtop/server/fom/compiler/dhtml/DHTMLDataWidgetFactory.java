/*
 * Turns an Edit into a new, unconfigured data widget chosen by the Edit's control type. Each call
 * returns a fresh instance.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.lang.Contract;

public class DHTMLDataWidgetFactory 
{
	/**
	 * Private, so the class is used only through its static create method.
	 */
	private DHTMLDataWidgetFactory() { }
	
	/**
	 * Factory method for creating data widgets. 
	 */
	public static DHTMLSimpleDataWidget create(Edit a_edit)
	{
		DHTMLSimpleDataWidget dataWidget = null;
		
		// A null Edit or a null control type causes a NullPointerException here.
		ControlType controlType = a_edit.getControlType();
	
		// The control types are checked in turn with equals. COMBOBOX gets a DHTMLEditField, the
		// same as EDITBOX.
		if (controlType.equals (ControlType.EDITBOX))
			dataWidget = new DHTMLEditField();
		else if (controlType.equals (ControlType.TEXTAREA))
			dataWidget = new DHTMLTextArea();
		else if (controlType.equals (ControlType.DATEBOX))
			dataWidget = new DHTMLDateField();
		else if (controlType.equals (ControlType.TIMEBOX))
			dataWidget = new DHTMLTimeField();
		else if (controlType.equals (ControlType.LISTBOX))
			dataWidget = new DHTMLListBox();
		else if (controlType.equals (ControlType.LISTBOX_STRING))
			dataWidget = new DHTMLListBoxForString();
		else if (controlType.equals (ControlType.CHECKBOX))
			dataWidget = new DHTMLCheckBox();
		else if (controlType.equals (ControlType.RADIOBUTTON))
			dataWidget = new DHTMLRadioButton();
		else if (controlType.equals (ControlType.PICTURE))
			dataWidget = new DHTMLPicture();		
		else if (controlType.equals (ControlType.COMBOBOX))
			dataWidget = new DHTMLEditField();				
		else
			Contract.unreachable ("Field of type " + controlType.toString () + " not (yet) supported in Webtop");

		// Any other control type goes to Contract.unreachable and leaves dataWidget null.
		return dataWidget;
		
	}
}
