package com.installshield.wizardx.panels;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.AWTText;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.InsetsPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * AWT implementation of the UserInputPanel.
 * <p>
 * This implementation renders a flexible number of user interface elements on the panel, according to the fields of the bean. The fields are rendered when the user navigates into the panel.
 */
public class UserInputPanelAWTImpl
	extends DefaultAWTWizardPanelImpl
	implements TextListener, ActionListener, ItemListener {

	// the default value for caption spacing
	public static final int DEFAULT_CAPTION_SPACING = 0;
	// the default value for spacing between a text field and the Browse button next to it
	public static final int DEFAULT_BROWSE_BUTTON_SPACING = 6;
	// the default value for spacing between list items
	public static final int DEFAULT_LIST_ITEM_SPACING = 0;

	// the scrolling viewport
	private ScrollPane scroll = null;
	// the actual panel displayed inside the scroll view
	private Container view = null;
	// maps Components to UserInputFields
	private Hashtable fieldsPerComponent = new Hashtable();
	// maps UserInputFields to Components
	private Hashtable componentsPerField = new Hashtable();

	// cached class lookups used by build
	static Class userInputPanelLayoutClass;
	static Class userInputPanelConstraintsClass;
	static Class directoryBrowserClass;
	static Class directoryBrowserIconBase11Class;
	static Class directoryBrowserIconListBox11Class;
	static Class directoryBrowserDirTextDisplayClass;
	static Class directoryBrowserFileStructureClass;
	static Class directoryBrowserComparatorClass;

/**
 * Event handler for the Browse button. Brings up a file or directory browser depending on the button's action command. 
 * @param ae The event.
 */
public void actionPerformed(ActionEvent ae) {
	UserInputField field = getFieldForComponent((Component) ae.getSource());
	if (field == null) {
		return;
	}

	// The browser is created fresh for each click and parented to the enclosing Frame, which may
	// be null when the panel is not inside one.
	DirectoryBrowser directoryBrowser = new DirectoryBrowser(getParentFrame(), "", null, getUIP().getFileService(), "");
	try {
		// The field's current value, after resolving, seeds the start directory; a lookup failure
		// is only logged, so the dialog still opens.
		directoryBrowser.setInitialDirectory(resolveString(field.getValue()));
	} catch (ServiceException se) {
		logEvent(this, "err", se);
	}

	// set the selection type based on the action command of the event (2 = file, 1 = directory)
	int selectionType;
	// The action command set when the Browse button was created picks the mode: "file" selects
	// files, anything else selects directories.
	if (ae.getActionCommand().equals("file")) {
		selectionType = 2;
	} else {
		selectionType = 1;
	}

	directoryBrowser.setSelectionType(selectionType);
	directoryBrowser.run();
	
		// update UI if a value was chosen
		if (directoryBrowser.dirName() != null) {
			// The bean is updated first; setting the text afterwards also fires textValueChanged,
			// which writes the same value again.
			field.setValue(directoryBrowser.dirName());

			// Only the text box is registered as the field's component; the Browse button is
			// mapped only the other way, from component to field.
			if (getComponentForField(field) instanceof TextComponent) {
				TextComponent text = (TextComponent) getComponentForField(field);
				text.setText(directoryBrowser.dirName());
				text.requestFocus();
				text.selectAll();
			}
		}
}
/**
 * Builds this bean.
 * @param builder WizardBuilderSupport.
 */
public void build(WizardBuilderSupport builder) {
	// Each putClass below names a class the DirectoryBrowser needs at run time, including its
	// inner classes, so the built wizard can load them.
	super.build(builder);

	try {
		// Each lookup is cached in its static field after the first build, so later builds skip
		// Class.forName.
		builder.putClass(
						(userInputPanelLayoutClass != null
							? userInputPanelLayoutClass
							: (userInputPanelLayoutClass = classForName("com.installshield.wizardx.panels.UserInputPanelLayout")))
							.getName());
		builder.putClass(
						(userInputPanelConstraintsClass != null
							? userInputPanelConstraintsClass
							: (userInputPanelConstraintsClass =
								classForName("com.installshield.wizardx.panels.UserInputPanelConstraints")))
							.getName());
		builder.putClass(
						(directoryBrowserClass != null
							? directoryBrowserClass
							: (directoryBrowserClass = classForName("com.installshield.wizardx.ui.DirectoryBrowser")))
							.getName());
		// This anonymous inner class is named by string because it cannot be written as a class
		// literal.
		builder.putClass("com.installshield.wizardx.ui.DirectoryBrowser$1");
		builder.putClass(
						(directoryBrowserIconBase11Class != null
							? directoryBrowserIconBase11Class
							: (directoryBrowserIconBase11Class =
								classForName("com.installshield.wizardx.ui.DirectoryBrowser$IconBase11")))
							.getName());
		builder.putClass(
						(directoryBrowserIconListBox11Class != null
							? directoryBrowserIconListBox11Class
							: (directoryBrowserIconListBox11Class =
								classForName("com.installshield.wizardx.ui.DirectoryBrowser$IconListBox11")))
							.getName());
		builder.putClass(
						(directoryBrowserDirTextDisplayClass != null
							? directoryBrowserDirTextDisplayClass
							: (directoryBrowserDirTextDisplayClass =
								classForName("com.installshield.wizardx.ui.DirectoryBrowser$DirTextDisplay")))
							.getName());
		builder.putClass(
						(directoryBrowserFileStructureClass != null
							? directoryBrowserFileStructureClass
							: (directoryBrowserFileStructureClass =
								classForName("com.installshield.wizardx.ui.DirectoryBrowser$FileStructure")))
							.getName());
		builder.putClass(
			(directoryBrowserComparatorClass != null
				? directoryBrowserComparatorClass
				: (directoryBrowserComparatorClass =
					classForName("com.installshield.wizardx.ui.DirectoryBrowser$Comparator")))
				.getName());
	} catch (IOException ioe) {
		// An IOException from any putClass ends the remaining registrations; it is logged rather
		// than rethrown.
		builder.logEvent(this, "err", ioe);
	}
}
static Class classForName(String className) {
   try {
     return Class.forName(className);
   } catch (ClassNotFoundException e) {
     // A missing class is rethrown as an Error, so build's IOException handler does not catch it.
     throw new NoClassDefFoundError(e.getMessage());
   }
}
/**
 * Creates a UI element for the caption of a field.
 * @param value String
 * @param comp Component
 * @return Label
 */
protected Label createCaption(String value, Component comp) {
	return new Label(MnemonicString.stripMn(value));
}
/**
 * Creates a UI element for a check list field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createCheckList(UserInputField field) {
	// Every checkbox sits in one panel, and that panel is what maps to the field; itemStateChanged
	// finds the field through the checkbox's parent.
	Container queue = new Panel(new ColumnLayout(getListItemSpacing()));

	UserInputFieldChoice[] choices = field.getChoices();
	for (int j = 0; j < choices.length; ++j) {
		Checkbox cb = new Checkbox(MnemonicString.stripMn(resolveString(choices[j].getDisplayName())));
		queue.add(cb, ColumnConstraints.createLeftAlign());
		// The checkbox order matches the choice order, so component index j in the panel is choice
		// index j.
		cb.setState(field.isChoiceSelected(j));
		cb.addItemListener(this);
	}
	setFieldPerComponent(field, queue);
	setComponentPerField(queue, field);

	return queue;
}
/**
 * Creates a UI element for a directory browsing field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createDirectory(UserInputField field) {

	Container queue = new Panel(new ColumnLayout(getBrowseButtonSpacing()));
	TextComponent text = new TextField(resolveString(field.getValue()));
	queue.add(text, ColumnConstraints.createHorizontalFill());
	text.addTextListener(this);

	Button browse = new Button(
								"  "
								+ (LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "browse"))
								+ "  ");
	queue.add(browse, ColumnConstraints.createRightAlign());
	browse.addActionListener(this);
	browse.setActionCommand("directory");

	// Both the button and the text box map to the field; actionPerformed looks up the field from
	// the button.
	setFieldPerComponent(field, browse);
	setFieldPerComponent(field, text);
	setComponentPerField(text, field);

	return queue;
}
/**
 * Creates a UI element for a drop down field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createDropDown(UserInputField field) {

	Choice choice = new Choice();
	choice.addItemListener(this);

	UserInputFieldChoice[] choices = field.getChoices();
	for (int i = 0; i < choices.length; ++i) {
		choice.add(MnemonicString.stripMn(resolveString(choices[i].getDisplayName())));
		if (field.isChoiceSelected(i)) {
			choice.select(i);
		}
	}
	setFieldPerComponent(field, choice);
	setComponentPerField(choice, field);

	return choice;
}
/**
 * Creates a UI element for a field. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createFieldUI(UserInputField field) {

	// Type codes 1 to 10 match the case labels; any other code gives null, and entering then skips
	// that field.
	switch (field.getType()) {
		case 1: // label
			return createLabel(field);
		case 2: // text
			return createText(field);
		case 3: // password
			return createPassword(field);
		case 4: // file
			return createFile(field);
		case 5: // directory
			return createDirectory(field);
		case 6: // radio list
			return createRadioList(field);
		case 7: // check list
			return createCheckList(field);
		case 8: // scrollable check list
			return createScrollableCheckList(field);
		case 9: // list
			return createList(field);
		case 10: // drop down
			return createDropDown(field);
	}

	return null;
}
/**
 * Creates a UI element for a file browsing field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createFile(UserInputField field) {
	Container queue = new Panel(new ColumnLayout(getBrowseButtonSpacing()));
	TextComponent text = new TextField(resolveString(field.getValue()));
	queue.add(text, ColumnConstraints.createHorizontalFill());
	text.addTextListener(this);

	Button browse = new Button(
							"  "
							+ (LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "browse"))
							+ "  ");
	queue.add(browse, ColumnConstraints.createRightAlign());
	browse.addActionListener(this);
	browse.setActionCommand("file");

	setFieldPerComponent(field, browse);
	setFieldPerComponent(field, text);
	setComponentPerField(text, field);

	return queue;
}
/**
 * Creates a UI element for a label field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createLabel(UserInputField field) {
	// The top and bottom padding of 3 separates the label's text from the fields around it.
	Container parent = new InsetsPanel(3, 0, 3, 0);
	parent.setLayout(new BorderLayout());
	parent.add(new AWTText(resolveString(field.getValue())), BorderLayout.CENTER);
	return parent;
}
/**
 * Creates a UI element for a list field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createList(UserInputField field) {
	List list = new List();
	// Single-select only, so itemStateChanged leaves at most one choice selected.
	list.setMultipleMode(false);
	list.addItemListener(this);

	UserInputFieldChoice[] choices = field.getChoices();
	for (int i = 0; i < choices.length; ++i) {
		list.add(MnemonicString.stripMn(resolveString(choices[i].getDisplayName())));
		if (field.isChoiceSelected(i)) {
			list.select(i);
		}
	}
	setFieldPerComponent(field, list);
	setComponentPerField(list, field);

	return list;
}
/**
 * Creates a UI element for a password field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createPassword(UserInputField field) {
	TextField password = new TextField(resolveString(field.getValue()));
	password.addTextListener(this);
	password.setEchoChar('*');

	setFieldPerComponent(field, password);
	setComponentPerField(password, field);

	return password;
}
/**
 * Creates a UI element for a radio list field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createRadioList(UserInputField field) {
	Container queue = new Panel(new ColumnLayout(getListItemSpacing()));
	UserInputFieldChoice[] choices = field.getChoices();

	CheckboxGroup cbg = new CheckboxGroup();
	for (int j = 0; j < choices.length; ++j) {
		Checkbox cb = new Checkbox(MnemonicString.stripMn(resolveString(choices[j].getDisplayName())));
		queue.add(cb, ColumnConstraints.createLeftAlign());
		// A shared CheckboxGroup makes the boxes mutually exclusive, so selecting one clears the
		// others.
		cb.setCheckboxGroup(cbg);
		cb.setState(field.isChoiceSelected(j));
		cb.addItemListener(this);
	}
	setFieldPerComponent(field, queue);
	setComponentPerField(queue, field);

	return queue;
}
/**
 * Creates a UI element for a scrollable check list field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createScrollableCheckList(UserInputField field) {
	Container scroll = new ScrollPane();

	InsetsPanel inner = new InsetsPanel(6, 6, 6, 6);
	scroll.add(inner);
	inner.setLayout(new BorderLayout());
	// A throwaway List supplies the platform's list background so this check list looks like a
	// list box.
	inner.setBackground((new List()).getBackground());

	// createCheckList maps the inner panel to the field; the two calls below register that same
	// mapping again.
	Component queue = createCheckList(field);
	inner.add(queue, BorderLayout.CENTER);
	queue.setBackground(inner.getBackground());

	setFieldPerComponent(field, queue);
	setComponentPerField(queue, field);

	return scroll;
}
/**
 * Creates a UI element for a text field type. 
 * @param field The field whose UI is being created.
 * @return The UI element.
 */
protected Component createText(UserInputField field) {
	TextComponent text = new TextField(resolveString(field.getValue()));
	text.addTextListener(this);

	setFieldPerComponent(field, text);
	setComponentPerField(text, field);

	return text;
}
public void entering(WizardBeanEvent evt) {
	super.entering(evt);

	// The view is rebuilt from the bean's fields every time the panel is entered, so the mappings
	// and scroll position are reset as well.
	view.removeAll();

	// Focus listeners are removed before new children are added and put back after, so each
	// component is registered once.
	unregisterFocusListener(this, view);

	view.setLayout(new UserInputPanelLayout());

	fieldsPerComponent.clear();
	componentsPerField.clear();

	scroll.getHAdjustable().setValue(0);
	scroll.getVAdjustable().setValue(0);

	UserInputField[] fields = getUIP().getFields();
	int topInset = 0;
	for (int i = 0; i < fields.length; ++i) {
		// create the field's view component
		Component comp = createFieldUI(fields[i]);

		// A field with no UI takes up no space; topInset is not updated for it.
		if (comp == null) {
			continue;
		}

		// parse the inset value
		Insets insets = parseInsets(fields[i].getInsets());

		// add any caption label to the panel
		String caption = resolveString(fields[i].getCaption());
		// After resolving, an empty caption means no label is added; the component then takes the
		// label's constraint slot, code 2.
		if (caption.length() > 0) {
			Label label = createCaption(caption, comp);

			// caption location 1: caption above the value
			if (fields[i].getCaptionLocation() == 1) {
				// Caption above: the label gets the top spacing and the field sits under it,
				// separated by getCaptionSpacing.
				view.add(
					label,
					new UserInputPanelConstraints(
						new Insets(insets.top + topInset, insets.left, 0, insets.right),
						1));
				view.add(
					comp,
					new UserInputPanelConstraints(
						new Insets(getCaptionSpacing(), insets.left, insets.bottom, insets.right),
						2));
			} else {
				// Caption beside: the label (code 4) and the field (code 3) share the same top
				// inset, and the caption spacing becomes the label's right inset.
				view.add(
					label,
					new UserInputPanelConstraints(
						new Insets(
							insets.top + topInset,
							insets.left,
							0,
							getCaptionSpacing()),
						4));
				view.add(
					comp,
					new UserInputPanelConstraints(
						new Insets(insets.top + topInset, 0, insets.bottom, insets.right),
						3));
			}
		} else {
			view.add(
				comp,
				new UserInputPanelConstraints(
					new Insets(insets.top + topInset, insets.left, insets.bottom, insets.right),
					2));
		}

		// The first field gets no extra top space; every later field gets the bean's field spacing
		// added to its top inset.
		topInset = getUIP().getFieldSpacing();
	}

	registerFocusListener(this, view);

	// validate lays out the newly added components so they appear at once.
	validate();
}
/**
 * Gets the spacing between the Browse button and the text field beside it. 
 * @return The pixel value of the spacing.
 */
protected int getBrowseButtonSpacing() {
	return DEFAULT_BROWSE_BUTTON_SPACING;
}
/**
 * Gets the spacing between a field caption and the field value.
 * @return The pixel value of the spacing. 
 */
protected int getCaptionSpacing() {
	return DEFAULT_CAPTION_SPACING;
}
/**
 * Gets the UI component for a field.
 * @param field The UserInputField.
 * @return The UI component.
 */
protected Component getComponentForField(UserInputField field) {
	return (Component) componentsPerField.get(field);
}
/**
 * Gets the field associated with a UI Component.
 * @param comp The UI Component. 
 * @return The UserInputField.
 */
protected UserInputField getFieldForComponent(Component comp) {
	return (UserInputField) fieldsPerComponent.get(comp);
}
/**
 * Gets the pixel spacing between list items.
 * @return The pixel value.
 */
protected int getListItemSpacing() {
	return DEFAULT_LIST_ITEM_SPACING;
}
/**
 * Gets the AWT parent frame of this UI element.
 * @return The Frame.
 */
protected Frame getParentFrame() {
	Component comp = this.getParent();
	// Walks up to the nearest Frame ancestor and returns null if there is none.
	while (comp != null && !(comp instanceof Frame)) {
		comp = comp.getParent();
	}
	return (Frame) comp;
}
/**
 * Gets the UserInputPanel bean associated with this panel.
 * @return UserInputPanel bean.
 */
private UserInputPanel getUIP() {
	return (UserInputPanel) getPanel();
}
public void initialize(WizardBeanEvent evt) {
	super.initialize(evt);

	getContentPane().setLayout(new BorderLayout());

	// The scroll pane holds a BorderLayout panel and view is added at NORTH, so the fields keep
	// their preferred height instead of stretching.
	getContentPane().add(scroll = new ScrollPane(), BorderLayout.CENTER);

	Container inner = new Panel(new BorderLayout());
	scroll.add(inner);

	// 15 pixels per unit step makes the vertical scroll arrows move in useful amounts.
	scroll.getVAdjustable().setUnitIncrement(15);

	inner.add(view = new InsetsPanel(6, 6, 6, 6), BorderLayout.NORTH);
}
/**
 * Event handler for list, drop down and check box selections.
 * @param ie The item event.
 */
public void itemStateChanged(ItemEvent ie) {
	// handle lists
	if (ie.getSource() instanceof List) {
		List list = (List) ie.getSource();
		UserInputField field = getFieldForComponent(list);

		if (field == null) {
			return;
		}

		UserInputFieldChoice[] choices = field.getChoices();

		// update the field
		int i;
		for (i = 0; i < list.getItemCount(); ++i) {
			// Only indices within both the visible items and the bean's choices are updated, which
			// guards against the two lengths differing.
			if (i < choices.length) {
				field.setChoiceSelected(i, list.isIndexSelected(i));
			}
		}
		//handle drop down events
	} else if (ie.getSource() instanceof Choice) {
		Choice choice = (Choice) ie.getSource();
		UserInputField field = getFieldForComponent(choice);

		if (field == null) {
			return;
		}

		UserInputFieldChoice[] choices = field.getChoices();

		// update the field
		int i;
		for (i = 0; i < choice.getItemCount(); ++i) {
			if (i < choices.length) {
				// A drop-down allows only one choice, so every other choice is cleared.
				field.setChoiceSelected(i, choice.getSelectedIndex() == i);
			}
		}

		//handle radio and check box events
	} else if (ie.getSource() instanceof Component) {
		// Checkboxes are not mapped themselves; the field is found through their parent panel.
		Container queue = ((Component) ie.getSource()).getParent();
		UserInputField field = getFieldForComponent(queue);

		if (field == null) {
			return;
		}

		UserInputFieldChoice[] choices = field.getChoices();

		// update the field
		int i;
		for (i = 0; i < queue.getComponentCount(); ++i) {
			// This assumes the panel holds only the checkboxes, in choice order, so component i is
			// choice i.
			if (queue.getComponent(i) instanceof Checkbox && i < choices.length) {
				field.setChoiceSelected(i, ((Checkbox) queue.getComponent(i)).getState());
			}
		}
	}
}
/**
 * Parses a set of insets from a field.
 * @param insetStr The inset string, as comma separated top, left, bottom and right values.
 * @return The Insets.
 */
private Insets parseInsets(String insetStr) {
	// Missing or non-numeric parts stay 0. For example, "5, x,10" gives top 5, left 0, bottom 10,
	// right 0. Tokens past the fourth are ignored.
	StringTokenizer tokens = new StringTokenizer(insetStr, ",");
	Insets insets = new Insets(0, 0, 0, 0);

	if (tokens.hasMoreTokens()) {
		try {
			insets.top = Integer.parseInt(tokens.nextToken().trim());
		} catch (NumberFormatException nfe) {
		}
	}

	if (tokens.hasMoreTokens()) {
		try {
			insets.left = Integer.parseInt(tokens.nextToken().trim());
		} catch (NumberFormatException nfe) {
		}
	}

	if (tokens.hasMoreTokens()) {
		try {
			insets.bottom = Integer.parseInt(tokens.nextToken().trim());
		} catch (NumberFormatException nfe) {
		}
	}

	if (tokens.hasMoreTokens()) {
		try {
			insets.right = Integer.parseInt(tokens.nextToken().trim());
		} catch (NumberFormatException nfe) {
		}
	}

	return insets;
}
/**
 * Selects the specified field and scrolls to it.
 * @param field The UserInputField to select.
 */
public void selectField(UserInputField field) {
	// The field must have a component registered in the current view; otherwise comp is null and
	// requestFocus throws.
	Component comp = getComponentForField(field);

	// give the field's component the focus
	comp.requestFocus();

	if (comp instanceof TextField) {
		((TextField) comp).selectAll();
	}

	// find the ancestor that is a direct child of the view
	while (comp != null && comp.getParent() != view) {
		comp = comp.getParent();
	}

	// scroll based on the top left of the component
	if (comp != null) {
		scroll.setScrollPosition(comp.getLocation());
	}
}
/**
 * Sets the association between a component and a field.
 * @param field The field.
 * @param comp The component.
 */
protected void setComponentPerField(Component comp, UserInputField field) {
	componentsPerField.put(field, comp);
}
/**
 * Sets the association between a field and a component.
 * @param field The field.
 * @param comp The component.
 */
protected void setFieldPerComponent(UserInputField field, Component comp) {
	fieldsPerComponent.put(comp, field);
}
/**
 * Event handler for text entry events. Updates the state of the field bean.
 * @param te The event.
 */
public void textValueChanged(TextEvent te) {
	if (te.getSource() instanceof TextComponent) {
		UserInputField field = getFieldForComponent((Component) te.getSource());
		if (field != null) {
			// Every keystroke writes straight to the bean, so no separate commit step is needed.
			field.setValue(((TextComponent) te.getSource()).getText());
		}
	}
}
}
