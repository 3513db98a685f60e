/*
 * Declares a public class that has no fields or methods.
 */
package com.calravio.homepages.client;

public class AddBdeWizard
{
}
