package com.calravio.mpinstall;

import com.installshield.wizardx.panels.UserInputField;
import com.installshield.wizardx.panels.UserInputFieldValidator;

/**
 * 
 * SpaceUsageValidator.
 * This class implements the field validator for the context installation location panel
 * it verifies that the entered value:
 * - the field is not empty
 * - no spaces are allowed in the path name   
 */
public class SpaceUsageValidator extends UserInputFieldValidator
{

	public SpaceUsageValidator()
	{
	}

	public boolean validate()
	{
		UserInputField userInputField = getField();
		String fieldVal = userInputField.getValue();
        // if there are any spaces then indexOf below will produce a nonnegative value
        if (fieldVal.indexOf(" ") >= 0)
		{
			// select the field
			selectField();
			String message = "The value \"" + fieldVal + "\" you entered in the field " + userInputField.getName() + " is invalid. ";
			message += "Spaces are not allowed. Please re-enter.";
			// The last argument, 4, is passed unchanged as the message type for the dialog.
			getUserInterface().displayUserMessage("Spaces not allowed", message, 4);
			return false;
		}
		if (fieldVal.length() == 0) {
			// select the field
			selectField();
			String message = "Field " + userInputField.getName() + " should not be empty. ";
			message += "Please enter a value in this field.";
			getUserInterface().displayUserMessage("Empty field not allowed", message, 4);
			return false;
		}
		return true;
	}
}
