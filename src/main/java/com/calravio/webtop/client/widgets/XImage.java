/*
 * Shows an image that a datasource field holds as Base64 text, and lets the user replace or clear
 * it. A datasource value is decoded into the label's icon. The browse dialog loads a chosen file
 * into the ImageResource, which is also handed to the drag-and-paste handler, and changeImage
 * shows whatever that resource holds and reports it to the widget listener. Browse and delete
 * buttons sit on the label's right edge and stay hidden until the pointer enters; updateButtons
 * recomputes their position and visibility. Delete only sends an empty value to the listener, and
 * the icon itself is cleared by datasourceValueChanged when it receives an empty value.
 */
package com.calravio.webtop.client.widgets;

import com.branerix.image.ImageResource;
import com.calravio.webtop.client.Base64;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

public class XImage extends XWidget implements ActionListener, MouseListener

{
    private ImageIcon iconDelete;
    private ImageIcon iconOpen;

    /**
     * Chosen once in the constructor, depending on whether the webtop runs in the common UI. It
     * supplies both icon names and the vertical gap between the two buttons.
     */
    IImageParameters imageParams;

    /**
     * Commands
     */
    private static final String CMD_BROWSE = "browse";
    private static final String CMD_DELETE = "delete";

    /**
     * Tooltip text
     */
    private static final String TOOLTIPTEXT_DELETE = "WT_IMGBUTTON_DELETE.text";
    private static final String TOOLTIPTEXT_BROWSE = "WT_IMGBUTTON_BROWSE.text";
    private static final String FILECHOOSER_IMAGE_FILES = "WT_IMGBROWSER_FILES.text";

    private boolean m_isPixelSize;

    private final JButton browseButton;
    private final JButton deleteButton;

    /**
     * Directory the last browse dialog ended in; it is null until the first dialog closes, and
     * each new chooser opens there.
     */
    private File fileChooserCurrentDirectory;
    /**
     * A png resource sized to the widget's width and height, shared by the browse path and the
     * drag-and-paste handler. With the two-argument constructor both sizes are -1.
     */
    private final ImageResource imageResource;

    /**
     * A JFileChooser that keeps a reference to its framework.
     */
    public class XFileChooser extends JFileChooser implements FrameworkReferent
    {

        private final Framework m_framework;

        /**
         * Creates a <code>JFileChooser</code> with a default current directory and file system view.
         */
        private XFileChooser(Framework framework)
        {
            this(framework, (File)null, (FileSystemView)null);
        }

        /**
         * Creates a <code>JFileChooser</code> with a specified current directory and a default file system view.
         */
        private XFileChooser(Framework framework, final File a_currentDirectory)
        {
            this(framework, a_currentDirectory, (FileSystemView)null);
        }

        /**
         * Creates a <code>JFileChooser</code> with a default current directory and specified file system view.
         */
        private XFileChooser(Framework framework, final FileSystemView a_fsv)
        {
            this(framework, (File)null, a_fsv);
        }

        /**
         * Creates a <code>JFileChooser</code> with a specified current directory and file system view.
         */
        private XFileChooser(Framework framework, final File a_currentDirectory, final FileSystemView a_fsv)
        {
            // A null directory makes JFileChooser start in the user's default directory, and a
            // null view selects the default file system view.
            super(a_currentDirectory, a_fsv);
            m_framework = framework;
        }

        /**
         * Creates a <code>JFileChooser</code> with the default file system view and specified current directory path.
         */
        private XFileChooser(Framework framework, final String a_currentDirectoryPath)
        {
            this(framework, a_currentDirectoryPath, null);
        }

        /**
         * Creates a <code>JFileChooser</code> with the specified current directory path and file system view.
         */
        private XFileChooser(Framework framework, final String a_currentDirectoryPath, final FileSystemView a_fsv)
        {
            super(a_currentDirectoryPath, a_fsv);
            m_framework = framework;
        }

        @Override
        public final Framework getFramework()
        {
            return m_framework;
        }
    }

    public XImage(Framework a_fw, String a_fieldName, int a_width, int a_height)
    {

        super(a_fw, a_fieldName, new ImageLabel(), true);

        // The icons must be loaded before the buttons are built, because the button bounds are
        // taken from the icon sizes.
        imageParams = a_fw.getWebtop().inCommonUI() ? new CommonUIImageParameters() : new StandardImageParameters();
        iconDelete = ResourceFactory.makeIcon(imageParams.getDeleteIconName());
        iconOpen = ResourceFactory.makeIcon(imageParams.getOpenIconName());

        setLayout(new BorderLayout());

        // The label is taken out here and added back at the centre of the new BorderLayout once
        // the buttons, key binding and transfer handler are set up.
        remove(m_mainComponent);

        // The button is right-aligned by subtracting the icon width: with a width of 200 and a
        // 16-pixel icon it starts at x=184. With the -1 default width, x is negative until
        // updateButtons moves it to the label's real width.
        browseButton = addButton(m_mainComponent,
                                 iconOpen,
                                 CMD_BROWSE,
                                 a_width - iconOpen.getIconWidth(),
                                 0,
                                 TOOLTIPTEXT_BROWSE);
        // The delete button sits under the browse button, one icon height plus the icon spacing
        // lower. This assumes both icons have the same height. Both x positions are reset to the
        // label's actual width whenever the buttons are shown.
        deleteButton = addButton(m_mainComponent,
                                 iconDelete,
                                 CMD_DELETE,
                                 a_width - iconDelete.getIconWidth(),
                                 iconDelete.getIconHeight() + imageParams.getIconSpace(),
                                 TOOLTIPTEXT_DELETE);

        // The buttons get this same listener in addButton. Moving onto a button therefore also
        // runs mouseEntered, which keeps both buttons shown.
        addMouseListener(this);

        this.setFocusable(true);
        // Registers the standard paste action under its own name so the Ctrl+V key binding below
        // can find it.
        ActionMap list = m_mainComponent.getActionMap();
        list.put( TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction() );

        // This is the WHEN_FOCUSED input map, so Ctrl+V only works while the label has the focus;
        // that is why the label is made focusable and a left click requests focus.
        InputMap input = m_mainComponent.getInputMap();
        input.put( KeyStroke.getKeyStroke( "ctrl V" ), TransferHandler.getPasteAction().getValue(Action.NAME ) );

        // Initialize the image resource and the drag & paste handler
        imageResource = ImageResource.getInstance("png", a_width, a_height);

        // The handler receives the same imageResource that the browse command fills, so dropped or
        // pasted images land in the same resource.
        DragAndPasteHandler imageDragHandler = new DragAndPasteHandler(this.getFramework(),this, imageResource);
        setTransferHandler(imageDragHandler);

        m_mainComponent.setFocusable(true); // This is needed to be able to set the focus

        add(m_mainComponent, BorderLayout.CENTER);
          
        ((ImageLabel)m_mainComponent).setHorizontalAlignment( SwingConstants.CENTER );
          
        // -1 means no fixed size; a preferred size is set only when both dimensions are given.
        if (a_width != -1 && a_height != -1)
        {
            setPreferredSize(new Dimension(a_width, a_height));
        }

    }

    /**
     * Builds a hidden button exactly the size of its icon at the given position inside the parent.
     * The tooltip is looked up as a framework resource key, and the button reports its command to
     * actionPerformed.
     */
    private JButton addButton(JComponent parent, ImageIcon buttonIcon, String command, int x, int y, String tooltipText)
    {
        JButton newButton = new JButton(buttonIcon);
        newButton.setBounds(x, y, buttonIcon.getIconWidth(), buttonIcon.getIconHeight());
        newButton.setVisible(false);
        newButton.setToolTipText(getFramework().getResource(tooltipText));
        newButton.setActionCommand(command);
        newButton.addMouseListener(this);
        newButton.addActionListener(this);
        parent.add(newButton);
        return newButton;
    }

    public XImage(Framework a_fw, String a_fieldName)
    {
        this(a_fw, a_fieldName, -1, -1);
    }


    public void datasourceValueChanged(final String a_newValue)
    {
        // Null, the empty string and a single space all count as no image and clear the icon.
        if (a_newValue != null && !a_newValue.equals("") && !a_newValue.equals(" "))
        {
            byte[] bytes = Base64.decode(a_newValue);
            ImageIcon icon = new ImageIcon(bytes);
            getMainComponent().setIcon(icon);
            repaint();
        }
        else
        {
            getMainComponent().setIcon(null);
        }
        // Runs in both branches, because setting or removing the icon can change the label's size.
        validate();
    }

    public void actionPerformed(final ActionEvent event)
    {
        String action = event.getActionCommand();

        // Commands are compared case-insensitively against the two constants; any other command
        // only refreshes the buttons.
        if (CMD_BROWSE.equalsIgnoreCase(action))
        {
            // The chooser is created anew on each click and opens in the remembered directory.
            final JFileChooser chooser = new XFileChooser(getFramework(),fileChooserCurrentDirectory);
            chooser.setFileFilter(new FileNameExtensionFilter(this.m_framework.getResource(FILECHOOSER_IMAGE_FILES), "bmp", "jpg", "gif", "png"));

            int result = chooser.showOpenDialog(m_mainComponent);
            if (result == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    // A processor is picked from the loaded resource's name and then handed the
                    // resource and this widget. An IOException from loading or processing is only
                    // printed.
                    this.imageResource.setResource(chooser.getSelectedFile().getPath());

                    IDragAndPasteFileProcessor fileProcessor = FileProcessorFactory.makeFileProcessor(this.imageResource.getResourceName(),getFramework());
                    fileProcessor.process(this.imageResource,this);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // The directory is remembered even when the dialog was cancelled.
            this.fileChooserCurrentDirectory = chooser.getCurrentDirectory();
        }
        else if (CMD_DELETE.equalsIgnoreCase(action))
        {
            this.sendDeleteImage();
        }
        // Runs after both commands, so the delete button follows hasImage. For example, after
        // delete it stays visible until an empty value clears the icon.
        updateButtons();
    }

    public boolean hasImage()
    {
        return getMainComponent().getIcon() != null;
    }


    public void sendFocusRequest()
    {
        getMainComponent().requestFocusInWindow();
    }


    /**
     * Shows the resource's current image at once. The listener is notified in a later event-queue
     * task, after the current event has finished.
     */
    public void changeImage()
    {
        final ImageLabel mainComp = getMainComponent();
        mainComp.setIcon(this.imageResource.getImageIcon());

        mainComp.repaint();
        Runnable r = new Runnable()
        {
            public void run()
            {
                // The reported value is the resource name and its string form joined by "|", with
                // an empty first argument.
                m_widgetListener.valueChanged("", XImage.this.imageResource.getName() + "|" + XImage.this.imageResource.toString(), false, mainComp);

            }
        };
        SwingUtilities.invokeLater(r);
    }

    public void sendDeleteImage()
    {
        // An empty value is what datasourceValueChanged treats as no image.
        m_widgetListener.valueChanged("", "", false, getMainComponent());
    }

    /**
     * Both buttons are shown only when the widget is not read-only, and delete also needs an
     * image. Each button's x is recomputed from the label's current width while its y is kept: a
     * 300-wide label and a 16-wide button give x=284.
     */
    private void updateButtons()
    {
        final boolean showButtons = !isReadOnly();
        final int labelWidth = getMainComponent().getWidth();
        browseButton.setLocation(labelWidth - browseButton.getWidth(), browseButton.getY());
        deleteButton.setLocation(labelWidth - deleteButton.getWidth(), deleteButton.getY());
        deleteButton.setVisible(showButtons && hasImage());
        browseButton.setVisible(showButtons);
    }

    private void hideButtons()
    {
        deleteButton.setVisible(false);
        browseButton.setVisible(false);
    }

    public ImageLabel getMainComponent()
    {
        return (ImageLabel)super.getMainComponent();
    }

    
    public boolean isIsPixelSize() {
        return m_isPixelSize;
    }

    public void setIsPixelSize(boolean a_isPixelSize) {
        m_isPixelSize = a_isPixelSize;
    }

    public void mouseClicked(MouseEvent e) {
        int mod = e.getModifiers();
        // Compares the modifiers for equality, so only a plain left click requests focus; a
        // shift-click or ctrl-click carries extra mask bits and is ignored.
        if (mod == MouseEvent.BUTTON1_MASK) {
            sendFocusRequest();
        }
    }

    public void mouseEntered(MouseEvent e) {
        updateButtons();
    }

    public void mouseExited(MouseEvent e) {
        hideButtons();
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

}
