package com.calravio.laf;

import javax.swing.JFileChooser;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * Implements custom fileChooser rendering for the SSA L&F.
 */
public class SSAFileChooserUI extends MetalFileChooserUI
{
    /**
     * Adds nothing to MetalFileChooserUI; the chooser passes straight through.
     */
    public SSAFileChooserUI(JFileChooser b)
    {
        super(b);
    }

}
