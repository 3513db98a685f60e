package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.fom.ControlType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.lang.Contract;

/**
 * Create a <code>SimpleDataWidget</code> that matches the <code>ControlType</code> of the given <code>Edit</code>.
 * <p>To register a new edit...</p>
 * <ol>
 * 	<li>add the new edit object to the <code>ControlType</code> enum</li>
 *  <li>add a new instantiation case to the <code>create()</code> method</li>
 * </ol>
 */
public class DataWidgetFactory
{
	/** Private constructor. */
	private DataWidgetFactory()
	{}

	
	/**
	 * Create the adequate <code>SimpleDataWidget</code> for the given DTO <code>Edit</code> object.
	 * 
	 * @param a_edit <code>Edit</code> object that contains the configuration data
	 * @return <code>SimpleDataWidget</code> representation of the serialized DTO
	 */
	public static SimpleDataWidget create(Edit a_edit)
	{
		SimpleDataWidget dataWidget = null;
		// A null edit or a null control type throws here.
		ControlType controlType = a_edit.getControlType();
		
		// An unmatched control type reaches Contract.unreachable; when that call returns, null is
		// returned.
		if (controlType.equals(ControlType.EDITBOX))
			dataWidget = new EditWidget();
		else if (controlType.equals(ControlType.TEXTAREA))
			dataWidget = new TextAreaWidget();
		else if (controlType.equals(ControlType.DATEBOX))
			dataWidget = new DateWidget();
		else if (controlType.equals(ControlType.TIMEBOX))
			dataWidget = new TimeWidget();
		else if (controlType.equals(ControlType.LISTBOX))
			dataWidget = new ListBoxWidget();
		else if (controlType.equals(ControlType.LISTBOX_STRING))
			dataWidget = new ListBoxForStringWidget();
		else if (controlType.equals(ControlType.CHECKBOX))
			dataWidget = new CheckBoxWidget();
		else if (controlType.equals(ControlType.RADIOBUTTON))
			dataWidget = new RadioButtonWidget();
		else if (controlType.equals(ControlType.PICTURE))
			dataWidget = new PictureWidget();
		else if (controlType.equals(ControlType.COMBOBOX))
			dataWidget = new ComboBoxWidget();
		else
			Contract.unreachable("Field of type " + controlType.toString() + " not (yet) supported in Webtop");
		
		return dataWidget;
	}
}
