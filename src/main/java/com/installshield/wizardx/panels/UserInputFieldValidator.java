/*
 * Checks a user input field's value against the kind named by its validator data, "int", "file" or
 * "dir", and reports failures. initialize must supply the panel and field before validate or
 * selectField run; the UI may be null, in which case checks still fail but no message is shown and
 * strings stay unresolved. On a failed check the field is focused through the panel
 * implementation, a localized message is shown, and validate returns false. build declares the
 * file service the file and directory checks need.
 */
package com.installshield.wizardx.panels;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.WizardBuilder;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.lang.reflect.Method;

public class UserInputFieldValidator implements WizardBuilder {
    private UserInputPanel panel = null;
    private UserInputField field = null;
    private WizardUI ui = null;

    public void build(WizardBuilderSupport support) {
        support.putRequiredService("fileService");
    }
    public UserInputField getField() {
        return field;
    }
    public UserInputPanel getPanel() {
        return panel;
    }
    
    public WizardUI getUserInterface() {
        return ui;
    }
    
    public void initialize(UserInputField field, UserInputPanel panel, WizardUI ui) {
        this.panel = panel;
        this.field = field;
        this.ui = ui;
    }
    
    protected void logEvent(Object source, String level, Object content) {
        getPanel().logEvent(source, level, content);
    }
    
    protected String resolveString(String input) {
        // Without a UI the input comes back unchanged.
        if (ui != null) {
            return ui.getWizard().getServices().resolveString(input);
        } else {
            return input;
        }
    }
    
    /**
     * Looks up a public selectField(UserInputField) on the runtime implementation class, so
     * implementations without it are skipped silently.
     */
    public void selectField() {
        WizardPanelImpl impl = panel.getWizardPanelImpl();
        if (impl != null) {
            try {
                // the panel implementation is looked up by reflection
                Method selectField = impl.getClass().getMethod("selectField", new Class[] { UserInputField.class });
                selectField.invoke(impl, new Object[] { field });
            } catch(Throwable t) {
                // Errors are swallowed; a stack trace is printed only when the is.debug system
                // property is set.
                if (System.getProperties().get("is.debug") != null) {
                    t.printStackTrace();
                }
            }
        }
    }    
    
    public boolean validate() {
        // Any validator data other than the three names passes without a check.
        if (field.getValidatorData().equals("int")) {
            try {
                // The raw value is parsed, not resolved: "42" passes, while "4.2", "" or
                // "3000000000" (beyond int range) fail.
                Integer.parseInt(field.getValue());
            } catch (NumberFormatException ne) {
                if (ui != null) {
                    selectField();
                    String title = resolveString(ui.getWizard().getTitle());
                    String message = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                        "UserInputPanel.invalidInteger");
                    ui.displayUserMessage(title, message, 3);
                }
                return false;
            }
        } else if (field.getValidatorData().equals("file")) {
            // call FileService.isFile
            try {
                // A ServiceException from the lookup or from isFile goes to the catch below, which
                // shows the same message but does not select the field.
                FileService fs = (FileService)getPanel().getService("fileService");
                // The value is resolved first, so the check applies to the expanded path.
                if (!fs.isFile(resolveString(field.getValue()))) {
                    if (ui != null) {
                        selectField();
                        String title = resolveString(ui.getWizard().getTitle());
                        String message = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                            "UserInputPanel.invalidFile");
                        ui.displayUserMessage(title, message, 3);
                    }
                    return false;
                }
            } catch (ServiceException se) {
                if (ui != null) {
                    String title = resolveString(ui.getWizard().getTitle());
                    String message = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                        "UserInputPanel.invalidFile");
                    ui.displayUserMessage(title, message, 3);
                }
                return false;
            }
        } else if (field.getValidatorData().equals("dir")) {
            // call FileService.isDirectory
            try {
                FileService fs = (FileService)getPanel().getService("fileService");
                // Same flow as the file check, using isDirectory and the directory message.
                if (!fs.isDirectory(resolveString(field.getValue()))) {
                    if (ui != null) {
                        selectField();
                        String title = resolveString(ui.getWizard().getTitle());
                        String message = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                            "UserInputPanel.invalidDirectory");
                        ui.displayUserMessage(title, message, 3);
                    }
                    return false;
                }
            } catch (ServiceException se) {
                if (ui != null) {
                    String title = resolveString(ui.getWizard().getTitle());
                    String message = LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                        "UserInputPanel.invalidDirectory");
                    ui.displayUserMessage(title, message, 3);
                }
                return false;
            }
        }

        // Reached only when the chosen check passed or no check applied.
        return true;
    }
}
