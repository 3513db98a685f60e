/*
 * Declares how an array of labels on a control is set, read, tested and cleared.
 */
package com.calravio.webtop.server.fom;

public interface IMultiLabelControl
{
   void setLabels(String[] a_labels);
   String[] getLabels();
   boolean hasLabels();
   void resetLabels();
}
