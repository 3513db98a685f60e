/*
 * Edits the install destination directory on an AWT wizard panel and keeps it in step with the
 * DestinationPanel bean: a caption label, a text field and a browse button sit in one column.
 * initialize builds the components and must run before any refresh method, since those methods use
 * the fields it creates. entering and propertyChanged pull values from the bean into the widgets.
 * textValueChanged pushes typed text back, and actionPerformed fills the field from a directory
 * browser.
 */
package com.installshield.product.wizardbeans;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

public class DestinationPanelAWTImpl extends DefaultAWTWizardPanelImpl implements 
    ActionListener, TextListener {

    private Panel captionPane = null;

    private FlowLabel caption = null;

    private TextField destination = null;

    private Button browse = null;
	
	public void actionPerformed(ActionEvent e) {
        // get the parent frame

        Component parent = getParent();
        // Walk up the component tree to the nearest enclosing Frame; if there is none, parent ends
        // as null and null is passed as the browser's owner.
        while (parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        
        try {
            // show directory browser
            DirectoryBrowser d = new DirectoryBrowser((Frame)parent,
                LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                    "DirectoryInputComponent.selectDirectory"),
                null, (FileService)getPanel().getServices().getService("fileService"),
                LocalizedStringResolver.resolve("com.installshield.wizardx.i18n.WizardXResources",
                    "DirectoryBrowser.Folder"));
                
            d.setSelectionType(1);
            // The browser opens at whatever text the field holds now, typed or resolved.
            d.setInitialDirectory(destination.getText());
            d.run();
            // A null name leaves the field as it was, so the current destination is kept.
            if (d.dirName() != null) {
                destination.setText(d.dirName());
            }
        } catch (Exception ee) {
            // Any failure while building or running the browser is logged and the field is left
            // unchanged.
            getPanel().logEvent(this, "err", ee);
        }     
	}

    /**
     * Registers DirectoryBrowser and its nested classes, including the anonymous one that can only
     * be named by string, with the builder; an IOException is logged, not thrown.
     */
    public void build(WizardBuilderSupport support) {
        try {
            support.putClass(DirectoryBrowser.class.getName());
            support.putClass("com.installshield.wizardx.ui.DirectoryBrowser$1");
            support.putClass(DirectoryBrowser.IconBase11.class.getName());
            support.putClass(DirectoryBrowser.IconListBox11.class.getName());
            support.putClass(DirectoryBrowser.DirTextDisplay.class.getName());
            support.putClass(DirectoryBrowser.FileStructure.class.getName());
            support.putClass(DirectoryBrowser.Comparator.class.getName());
        } catch (IOException ioe) {
            support.logEvent(this, "err", ioe);
        }
    }
	public void entering(WizardBeanEvent e) {
        // Reloads the field from the bean each time the panel is shown, so a destination changed
        // elsewhere appears here.
        refreshDestination();
    }
	
    private DestinationPanel getDP() {
        return (DestinationPanel)getPanel();
    }
	
	public void initialize(WizardBeanEvent e) {
	    super.initialize(e);
		getContentPane().add(Spacing.createVerticalSpacing(6));
		getContentPane().setLayout(new ColumnLayout());
		// captionPane holds the caption so refreshDestinationCaption can empty and refill it
		// without touching the rest of the column.
		getContentPane().add(captionPane = new Panel(), ColumnConstraints.createHorizontalFill());
		captionPane.setLayout(new ColumnLayout());
		caption = new FlowLabel();
		refreshDestinationCaption();
		getContentPane().add(destination = new TextField(), ColumnConstraints.createHorizontalFill());
		destination.addTextListener(this);
		refreshDestination();
		getContentPane().add(Spacing.createVerticalSpacing(4));
		getContentPane().add(browse = new Button(), ColumnConstraints.createRightAlign());
		browse.addActionListener(this);
		refreshBrowseCaption();
	}
	
	public void propertyChanged(String name) {
		super.propertyChanged(name);
		
		// Other property names get only the superclass handling.
		if (name.equals("destinationCaption")) {
			refreshDestinationCaption();
		} else if (name.equals("browseCaption")) {
			refreshBrowseCaption();
		}		
	}

    private void refreshBrowseCaption() {
        // The resolved caption loses its mnemonic marker and gets two spaces on each side, so
        // "Browse" becomes "  Browse  ".
        browse.setLabel(new StringBuffer("  ").
            append(MnemonicString.stripMn(
                resolveString(getDP().getBrowseCaption())
            )).append("  ").toString());
    }
    
	private void refreshDestination() {
	    // The bean value is resolved before display, so the field shows the expanded path and not
	    // the raw expression.
	    destination.setText(
	        resolveString(
	            getDP().getDestination()
            )
        );
	}
	
	private void refreshDestinationCaption() {
        // Clearing first keeps repeated calls from stacking copies of the caption; an empty
        // caption leaves the pane empty, with no spacing either.
        captionPane.removeAll();
        
        String captionText = MnemonicString.stripMn(
            resolveString(
                getDP().getDestinationCaption()
            )
        );

        if (captionText.length() > 0) {
            caption.setText(captionText);
	        captionPane.add(caption, ColumnConstraints.createHorizontalFill());
		    captionPane.add(Spacing.createVerticalSpacing(4));
            caption.validate();
            caption.repaint();
        }
	}
	
	public void textValueChanged(TextEvent e) {
	    // Every text change is written to the bean as typed, without resolving.
	    getDP().setDestination(destination.getText());
	}
}
