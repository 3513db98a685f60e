// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import java.awt.Label;

/**
 * A caption label.
 */
public class FlowLabel extends Label
{
}
