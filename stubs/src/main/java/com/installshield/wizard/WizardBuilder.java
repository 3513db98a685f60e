// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

/**
 * A part that tells the builder which classes and services it needs at run time.
 */
public interface WizardBuilder
{
	void build(WizardBuilderSupport a_support);
}
