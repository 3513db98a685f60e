package com.installshield.wizardx.panels;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.console.ConsoleChoice;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;

public class UserInputPanelConsoleImpl extends DefaultConsoleWizardPanelImpl {
/**
 * Runs a console UI for the UserInputPanel bean.
 * @param tty the display device
 */
protected void consoleInteraction(TTYDisplay tty) {
	super.consoleInteraction(tty);

	boolean	navigationAllowed	=true;
	int		i					=0;
	// Fields are handled in order; the loop stops at the first one the user cancels, and the
	// wizard is then stopped.
	while (navigationAllowed && i < getUIP().getFields().length) {
		// add some new line separation between subsequent fields
		if (i > 0) {
			tty.printLine();
		}

		navigationAllowed = consoleInteraction(tty, getUIP().getFields()[i]);
		i++;
	}
	getUI().setStopped(!navigationAllowed);
}
/**
 * Renders console UI for a specific user interface field.
 * @param tty The display.
 * @param field The UI field.
 * @return A boolean value indicating whether the panel navigation is allowed or not. If there was a validation failure the value is set to <code>false</code>.
 */
protected boolean consoleInteraction(TTYDisplay tty, UserInputField field) {
	if (field.isEditable()) {
		if (field.isList()) {
			return listInteraction(tty, field);
		} else {
			return textInteraction(tty, field);
		}
	} else {
		// A field that is not editable is only printed and always lets navigation continue.
		return labelInteraction(tty, field);
	}
}
/**
 * Returns the bean associated with this panel.
 * @return The bean.
 */
private UserInputPanel getUIP() {
	return (UserInputPanel) getPanel();
}
public void initialize(WizardBeanEvent evt) {
	super.initialize(evt);

	// fields are validated one by one during the console interaction instead of on exit
	getUIP().setValidateFieldsOnExit(false);
}
/**
 * UI interaction for a label field. Simply prints the bean value.
 * @param tty The display.
 * @param field The UI field.
 * @return A boolean indicating whether navigation is allowed <code>true</code> or not <code>false</code>.
 */
protected boolean labelInteraction(TTYDisplay tty, UserInputField field) {
	String caption = resolveString(field.getCaption());
	if (caption.length() > 0) {
		tty.printLine(MnemonicString.stripMn(caption));
	}

	tty.printLine(resolveString(field.getValue()));

	return true;
}
/**
 * Renders console UI for a list field.
 * @param tty The display.
 * @param field The UI field.
 * @return A boolean value indicating whether navigation is allowed; always <code>true</code>.
 */
protected boolean listInteraction(TTYDisplay tty, UserInputField field) {
	String caption = resolveString(field.getCaption());
	if (caption.length() > 0) {
		tty.printLine(MnemonicString.stripMn(caption));
		tty.printLine();
	}

	ConsoleChoice choice = new ConsoleChoice();
	choice.setMultiSelect(field.isMultiSelectList());
	// The option array is filled in place through getOptions, so it must be the same array that
	// was set here.
	choice.setOptions(new String[field.getChoices().length]);
	for (int j = 0; j < choice.getOptions().length; ++j) {
		choice.getOptions()[j] = MnemonicString.stripMn(resolveString(field.getChoices()[j].getDisplayName()));
		choice.setSelected(j, field.isChoiceSelected(j));
	}

	choice.consoleInteraction(tty);

	for (int j = 0; j < choice.getOptions().length; ++j) {
		// The bean's choices are replaced with the console selection, with no check.
		field.setChoiceSelected(j, choice.isSelected(j));
	}
	
	return true;
}
/**
 * Asks the user to respecify a user interface value or cancel.
 * @param tty The display.
 * @return <code>true</code> if the user chose to respecify the value, <code>false</code> if the user cancelled.
 */
protected boolean promptToContinue(TTYDisplay tty) {
	tty.printLine();
	tty.printLine("1. " + LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.respecifyValue"));
	tty.printLine("2. " + LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.cancelValue"));
	tty.printLine();
	// Accepts only 1 or 2, with 1 as the default.
	int result = tty.promptInt(LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.enterCommand"), 1, 1, 2);

	tty.printLine();
	tty.printLine();

	return (result == 1);
}
/**
 * Renders console UI for a text value, file, directory or password field.
 * @param tty The display.
 * @param field The UI field.
 * @return A boolean value indicating whether navigation is allowed or not. If a field validation failed and the user cancelled, this value is <code>false</code>.
 */
protected boolean textInteraction(TTYDisplay tty, UserInputField field) {
	String caption = resolveString(field.getCaption());
	// With no caption, a default prompt is chosen by field type; any type not listed gets the
	// generic "enter value" text.
	if (caption.length() == 0) {
		// field types: 5 = directory, 4 = file, 3 = password
		if (field.getType() == 5) {
			caption = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.enterDirectory");
		} else if (field.getType() == 4) {
			caption = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.enterFile");
		} else if (field.getType() == 3) {
			caption = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.enterPassword");
		} else {
			caption = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","UserInputPanel.enterValue");
		}
	}

	// the original value is restored before each attempt
	String tmp = field.getValue();
	do {
		field.setValue(tmp);
	
		String result;
		if (field.getType() == 3) {
			// In accessibility mode the caption is printed and the user presses Enter before a
			// fixed password label is shown, instead of a combined prompt.
			if (tty.isAccessibilityEnabled()) {
				String pressEnter = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","pressEnterToContinue");
				tty.printLine(MnemonicString.stripMn(caption));
				tty.prompt(MnemonicString.stripMn(pressEnter));
				result = tty.promptPassword(MnemonicString.stripMn(LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources","PasswordPanel.label")));
			} else {
				result = tty.promptPassword(MnemonicString.stripMn(caption));
			}
		} else {
			result = tty.prompt(MnemonicString.stripMn(caption), resolveString(field.getValue()));
		}

		field.setValue(result);

		tty.printLine();

		// Returns as soon as the value passes validation; otherwise the user chooses between
		// trying again and cancelling, and cancelling returns false with the rejected value left
		// in the field.
		if (getUIP().validateField(field)) {
			return true;
		}
	} while (promptToContinue(tty));
	
	return false;
}
}
