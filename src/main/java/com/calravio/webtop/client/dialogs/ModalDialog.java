/*
 * Builds and shows message, error, warning, info and question dialogs as internal frames. The
 * error, warning, info and exception helpers funnel into the showMessage overloads, which fill in
 * defaults (plain text, modal) and build a ModalDialog whose content comes from getMessagePanel.
 * Questions go through showModalDialogWithDetails, which attaches the yes and cancel callbacks by
 * overriding afterOk and doCancel. A detail message stored on the dialog makes addOtherButtons add
 * a Details button that opens a second message dialog.
 */
package com.calravio.webtop.client.dialogs;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ModalDialog extends InternalFrame implements ActionListener {

	public ModalDialog( Framework f) {
		super( f);
		// Every dialog built from this constructor switches off the inherited
		// applyCommonUIDialogLayout flag.
		applyCommonUIDialogLayout = false;
	}
	
	public static void showError(Framework f, String message) {
		showMessage(f, message, "", "error.gif", null);
	}
	
	public static void showError(Framework f, String message, String title, String detailMessage) {
		showMessage(f, message, title, "error.gif", detailMessage);
	}
	
	/**
	 * The full stack trace is rendered to a string and becomes the detail message, so it is shown
	 * only through the Details button.
	 */
	public static void showException(Framework f, String message, String title, Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		showMessage( f, message, title, "error.gif", sw.toString());
	}
	
	public static void showWarning(Framework f, String message) {
		showMessage(f, message, "", "warning.png", null);
	}
	
	public static void showWarning(Framework f, String message, String title, String detailMessage) {
		showMessage(f, message, title, "warning.png", detailMessage);
	}		
	
	public static void showInfo(Framework f, String message, String title) {
		showMessage(f, message, title, "info.gif", null);
	}	

	public static void showModalDialog( Framework f, JComponent contentPanel, String title, final Runnable a_onYes, final Runnable a_onCancel, boolean showYesNoButtons, boolean addSpecificAndCancelButton)
	{
		showModalDialogWithDetails( f, contentPanel, title, "", a_onYes, a_onCancel, showYesNoButtons, addSpecificAndCancelButton);
	}		
	
	public static void showModalDialogWithDetails(Framework f, JComponent contentPanel, String title, String detailMessage, final Runnable a_onYes, final Runnable a_onCancel, boolean showYesNoButtons, boolean addSpecificAndCancelButton) {
		// OK runs a_onYes and then returns true; cancel runs the inherited cancel handling first
		// and then a_onCancel. Either callback may be null.
		final ModalDialog dlg = new ModalDialog(f) {
			public boolean afterOk()
			{
				if( a_onYes != null)
					a_onYes.run();
				return true;
			}
			
			public void doCancel()
			{
				super.doCancel();
				if( a_onCancel != null)
					a_onCancel.run();
			}
		};
		
		// Copies the image name from an ImagePanel to the dialog, so the dialog uses the same icon
		// as its content.
		if( contentPanel instanceof ImagePanel)
		{
			dlg.setImage( ((ImagePanel)contentPanel).getImage());
		}
		
		dlg.setTitle( title);
		// Yes/No replaces OK/Cancel. With an OK button alone, the frame is made non-closable, so
		// it cannot be dismissed through the frame's close control.
		if( showYesNoButtons)
		{
			dlg.addYesNoButtons();
		}
		else				
		{
			dlg.addOKButton();
		
			if (addSpecificAndCancelButton) {
					dlg.addCancelButton();
			} else {
					dlg.setClosable(false);
			}
		}
		
		// An empty or null detail leaves the field unset, so no Details button is added;
		// showModalDialog always passes "" for this reason.
		if (StringUtil.notEmpty(detailMessage)) {
			dlg.m_detailMessage = detailMessage;
		}
		dlg.setContent( contentPanel);
		dlg.setResizable( true);
		
		dlg.showModal();
	}		

	public static void showQuestion(Framework f, String title, String message, String image, String detailMessage, final Runnable a_onYes) {
		showModalDialogWithDetails( f, getMessagePanel( f, message, image, false), title, detailMessage, a_onYes, null, true, false);
	}
	
	public static void showQuestion( Framework f, String message, String title, final Runnable a_onYes) {
		showQuestion( f, message, title, a_onYes, null);
	}
	
	public static void showQuestion( Framework f, String message, String title, final Runnable a_onYes, final Runnable a_onCancel)
	{
		showModalDialog( f, getMessagePanel( f, message, "warning.png", false), title, a_onYes, a_onCancel, true, false);
	}
	
	public static void showMessage(final Framework f, final String message, final String title, final String image, final String detailMessage) {
		showMessage( f, message, title, image, detailMessage, false);		
	}	
	public static void showMessage(final Framework f, final String message, final String title, final String image, final String detailMessage, final boolean a_pre) {
		showMessage( f, message, title, image, detailMessage, a_pre, true);
	}	
	
	public static void showMessage(final Framework f, final String message, final String title, final String image, final String detailMessage, final boolean a_pre, final boolean a_modal) {
		showMessage( f, message, title, image, detailMessage, a_pre, a_modal, false);
	}	
	
	public static void showMessage(final Framework f, final String message, final String title, final String image, final String detailMessage, final boolean a_pre, final boolean a_modal, final boolean showDetailsButton) {
		// The dialog is built and shown on the event dispatch thread. From any other thread it is
		// queued with invokeLater, so this method returns before the dialog appears.
		Runnable r = new Runnable() {
		    public void run() {
		        final ModalDialog dlg = new ModalDialog(f);
		        dlg.setImage( image);
		        if (Webtop.inGuiTestMode()) {
		        	dlg.setName("dialog_message");
		        }
		        dlg.setTitle( title);
		        dlg.addOKButton();
		        dlg.m_detailMessage = detailMessage;
		        dlg.setContent( getMessagePanel( f, message, image, a_pre));
		        dlg.setResizable( true);
		        dlg.showFrame( a_modal, false);
		    }
		};		
		if( SwingUtilities.isEventDispatchThread())
		    r.run();
		else
		    SwingUtilities.invokeLater( r);
	}

	/**
	 * Called while the button row is built, so m_detailMessage must be set before the buttons are
	 * created. The details open in preformatted mode with no icon and no further detail.
	 */
	public void addOtherButtons(JPanel buttonPanel) {
		if ((m_detailMessage != null) && (m_detailMessage.length() > 0)) {
			JButton detailsButton = new JButton(getFramework().getResource("DETAILS"));
			detailsButton.addActionListener(new ActionListener() {
				public void actionPerformed( ActionEvent ae) {
					showMessage( getFramework(), m_detailMessage, getFramework().getResource("DETAILS"), null, null, true);
				}
			});
			buttonPanel.add(detailsButton);
		}
	}

	
	private String m_detailMessage;
	
	public void setDetailMessage(String a_detailMessage) {
		this.m_detailMessage = a_detailMessage;
	}
	
	public static JPanel getMessagePanel(final Framework f, String message, final String image, boolean a_pre) {
		return getMessagePanel( f, message, image, a_pre, null);
	}
		
	public static JPanel getMessagePanel(final Framework f, String message, final String image, boolean a_pre, JCheckBox a_showAtStartupCheckbox ) {
		ImagePanel iPanel = new ImagePanel();
		iPanel.setImage( image);
		iPanel.applyComponentOrientation( f.getComponentOrientation());
		// Spacing is 5/5/0 by default and 30/8/15 in common UI mode, as side inset, horizontal gap
		// and top inset.
		int inset = 5;
		int hgap = 5;
		int northInset = 0;
		if( f.getWebtop().inCommonUI())
		{
		    inset = 30;
		    hgap = 8;
		    northInset = 15;
		}
		iPanel.setBorder( new EmptyBorder( northInset, inset, 0, inset));
		
		iPanel.setLayout( new BorderLayout( hgap, 5));
		// The icon folder depends on the look and feel. Under Ux3 the Ux3 icon folder is used and
		// the label is created but hidden. Otherwise the client icons folder is used, with a
		// commonui subfolder in common UI mode; for example, "error.gif" in common UI resolves to
		// "webtop/client/icons/commonui/error.gif".
		if( image != null && !image.equals( ""))
		{
		    boolean visible = true;
			String strIcon = "webtop/client/icons/";
			if( UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
			{			    
			    strIcon = "laf/ux3/icons/";
			    visible = false;
			}
			else
			{
			    if( f.getWebtop().inCommonUI())
			        strIcon += "commonui/";
			}
		    ImageIcon icon = ResourceFactory.makeIcon( strIcon + image);
			JLabel l = new JLabel( icon);
			if( f.getWebtop().inCommonUI())
			    l.setVerticalAlignment( JLabel.TOP);
			l.setVisible( visible);
			iPanel.setImageLabel( l);        
			iPanel.add(l, f.isInBidiMode()?BorderLayout.EAST:BorderLayout.WEST);
		}
		// Preformatted mode: a message beginning with "{\rtf" is shown as RTF. Any other message
		// is wrapped in a pre element, or a div in bidi mode, styled with the fixed font. A
		// message that already contains <html> is embedded unchanged; otherwise <BR> becomes a
		// newline and the text is normalized first.
		if( a_pre)
		{
			JTextPane tp = new JTextPane();
			if (Webtop.inGuiTestMode()) {
				tp.setName("dialog_text");
			}
			final JScrollPane pane = new JScrollPane( tp);
			if( message.startsWith( "{\\rtf"))
			{
				tp.setContentType( "text/rtf");
				tp.setText( message);
			}
			else
			{
				if( !(message.toLowerCase().indexOf( "<html>") >= 0))
				{
					message = message.replaceAll( "<BR>", "\n");
					message = StringUtil.normalize( message);
				}
				String html = 
					( f.isInBidiMode()?
						"<html><div style=\""+ f.getDefaultFixedFontStyle( true) +"\">"
							:
							"<html><pre style=\""+ f.getDefaultFixedFontStyle( true) +"\">")
					+ message
					+( f.isInBidiMode()?
						"</div></html>"
					:
					"</pre></html>");
				tp.setContentType( "text/html");		
				tp.setText( html);
			}
			tp.setEditable( false);
			tp.setFocusable( true);
			// A fixed 600x400 preferred size keeps long detail text, such as stack traces,
			// scrollable rather than growing the dialog.
			pane.setPreferredSize( new Dimension( 600, 400));
			
			iPanel.add( pane, BorderLayout.CENTER);
			// scroll back to the top once the text has been laid out
			Runnable r = new Runnable()
			{
				public void run()
				{
					pane.getVerticalScrollBar().setValue( 0);
				}
			};
			SwingUtilities.invokeLater( r);
			SwingUtilities.invokeLater( r);
		}
		else
		{
				// <BR> becomes a literal backslash-n marker, so wrapping at 80 characters and
				// normalizing treat it as text. The marker is turned back into <BR> once spaces
				// have become &nbsp;.
				message = StringUtil.replace( message.trim(), "<BR>", "\\n");
				message = StringUtil.wrapTextWithMaxCharacters( message, 80);
				message = StringUtil.normalize( message);
				// Non-breaking spaces keep runs of spaces intact in the label's HTML rendering and
				// stop it from rewrapping lines that were already wrapped at 80 characters.
				message = message.replaceAll(" ", "&nbsp;");
				message = StringUtil.replace( message, "\\n", "<BR>");
				String html = "<html>" + message + "</html>";
				JLabel l = new JLabel();
				l.setHorizontalAlignment( f.getHorizontalAlignment());
				l.setText( html);
				if( f.getWebtop().inCommonUI())
				    l.setVerticalAlignment( JLabel.TOP);
				// The label always takes the centre; an optional checkbox is placed below it.
				if( a_showAtStartupCheckbox != null)
				{
					iPanel.add( l, BorderLayout.CENTER);
					iPanel.add( a_showAtStartupCheckbox, BorderLayout.SOUTH);
				}
				else
				{
					iPanel.add( l, BorderLayout.CENTER);
				}		
		}
		
		return iPanel;
	}
	
	/**
	 * Holds the image name and icon label used for a message panel, so code that receives only the
	 * panel, such as showModalDialogWithDetails, can read the image back.
	 */
	public static class ImagePanel extends JPanel {
		
		private String m_image;
		private JLabel m_imageLabel;
		
		public void setImage(String image) {
			this.m_image = image;
		}
		
		public String getImage() {
			return m_image;
		}
		
		public void setImageLabel(JLabel l) {
			this.m_imageLabel = l;
		}
		
		public JLabel getImageLabel() {
			return m_imageLabel;
		}

	}
	
}
