package com.calravio.webtop.client.dialogs;

import com.calravio.webtop.client.Framework;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to pick a font
 */
public class JFontChooser extends InternalFrame{
    // return values
    public static int OK_OPTION     = 0;
    public static int CANCEL_OPTION = 1;

    // swing components
    private JList fontList;
    private JList sizeList;
    private JTextArea txtSample;
    
    // only show fonts that can be used for alignment
    private boolean m_onlyFixedFonts;
    
    // various font sizes
    private String[] sizes = { "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
    
    // data members
    private String m_font;

    /**
     * Builds and immediately shows the dialog modally; after it closes, getFontResult() holds the
     * chosen "name,size" string only if OK was pressed, otherwise null.
     */
    public JFontChooser(Framework f, Font initialFont, boolean onlyFixedFonts) {
        super(f);        
        setResizable(false);
        
        m_onlyFixedFonts = onlyFixedFonts;

        JPanel main = new JPanel();
        String[] fonts = getAllFonts();
        fontList = new JList(fonts) {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(150, 144);
            }
        };
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sizeList = new JList(sizes) {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(25, 144);
            }
        };
        sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The JTextArea shows either plain text or a table drawn with box characters, depending on the
        // m_onlyFixedFonts option, so that the alignment of the font can be judged.
        txtSample = new JTextArea() {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(350, 80);
            }
        };
        
        // initialize txtSample
        if (m_onlyFixedFonts) {
            // The sample table draws its borders with box-drawing characters, so misaligned
            // columns reveal a font that is not fixed-width.
            String lineColor = "\u2500";
            String boxChar = "\u252C";

            // top border of the table
            String sAction = "\u250C"
                + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + lineColor + boxChar
                + lineColor + lineColor + lineColor + "\u2510";
            String sText = "\u2502The\u2502quick\u2502brown\u2502fox\u2502jumps\u2502over\u2502the\u2502lazy\u2502dog\u2502";
            txtSample.setText(sAction + "\n" + sText + "\n"
                + "\u2514\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2500\u2534\u2500\u2500\u2500\u2518");
            // Width is taken from the middle row so all three rows fit, since every row has the
            // same character count.
            txtSample.setColumns(sText.length());
            txtSample.setRows(4);
        }
        else {
            // display "The quick brown fox jumps over the lazy dog" in the appropriate font
            String sample = "The quick brown fox jumps over the lazy dog";
            txtSample.setText(sample);
            txtSample.setColumns(sample.length());
            txtSample.setRows(3);
        }
        
        // Rebuilds the sample font from the current "name,size" selection; it is registered only
        // after setFont(initialFont) so the initial selection does not fire it early.
        final ListSelectionListener listListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                String font = getCurrentFont();
                Font newFont = getFramework().getFont(font);
                txtSample.setFont(newFont);
            }
        };
        // This listener is created but never attached to anything, so it has no effect.
        new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                listListener.valueChanged(null);
            }
        };

        JPanel pa = new JPanel();
        pa.setLayout(new BorderLayout());

        // Note: The font list and size list will use the same orientation as the framework
        pa.add(new JScrollPane(fontList), BorderLayout.CENTER);
        // In bidi mode the size list moves to the left of the font list, mirroring the framework
        // orientation.
        pa.add(new JScrollPane(sizeList), getFramework().isInBidiMode()?BorderLayout.WEST:BorderLayout.EAST);
    
        main.add(pa, BorderLayout.CENTER);
        
        // We use a fake panel to get the font box to align correctly.
        JPanel pb = new JPanel();
        pb.setLayout(new BorderLayout());
        main.add(pb, getFramework().isInBidiMode()?BorderLayout.WEST:BorderLayout.EAST);

        main.add(new JScrollPane(txtSample), BorderLayout.SOUTH);
        
        // initialize with starting font
        setFont(initialFont);

        fontList.addListSelectionListener(listListener);
        sizeList.addListSelectionListener(listListener);
        // Applies the initial font to the sample once by hand, since the listeners were added
        // after the selection was made.
        listListener.valueChanged(null);
        
        // add some buttons and show the result
        this.setContent(main);
        addOKButton();
        addCancelButton();
        this.setTitle(getFramework().getResource( "WT_CHANGE_SKIN.font"));
        this.showModal();
    }
    
    protected void addOtherButtons(JPanel panel)
    {        
        JButton restoreDefaultButton = new JButton(getFramework().getResource("WT_GRID.LDReset"));
        restoreDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Resetting goes through setFont, so the list selection changes and the listener
                // updates the sample.
                String fontSpec = getFramework().getDefaultFontForSkin();
                // if only fixed fonts are allowed, use the fixed default font instead
                if (m_onlyFixedFonts) {
                    fontSpec = getFramework().getDefaultFixedFontForSkin();
                }
                setFont(fontSpec);
                }
            }
        );
        panel.add(restoreDefaultButton);
    }

    //== some helper functions
    public static String[] getAllFonts() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    //== Methods
    public boolean beforeOK() {
        // Captured here rather than read later, so cancelling leaves m_font null.
        m_font = getCurrentFont();
        return true;
    }

    public String getFontResult() {
        return m_font;
    }

    public void setFont(String font) {
        setFont(getFramework().getFont(font));
    }

    /**
     * If the name is not among the installed families, setSelectedValue leaves that list's
     * previous selection in place; a size outside 8 to 20 is clamped to the nearest listed size.
     */
    public void setFont(Font f) {
        String name = f.getName();
        String size = "" + Math.max(Integer.parseInt(sizes[0]),
            Math.min(Integer.parseInt(sizes[sizes.length - 1]), f.getSize()));
        fontList.setSelectedValue(name, true);
        // make sure we can see what font is selected
        fontList.ensureIndexIsVisible(fontList.getSelectedIndex());
        sizeList.setSelectedValue(size, true);
        sizeList.ensureIndexIsVisible(sizeList.getSelectedIndex());
    }
    
    private String getCurrentFont() {
        String name = (String)fontList.getSelectedValue();
        // Throws NumberFormatException, or the cast yields null, if no size is selected;
        // getFramework().getFont also gets a null name if no font is selected.
        int size = Integer.parseInt((String)sizeList.getSelectedValue());
        return (name + "," + size);
    }
    
}
