/*
 * Defines a fixed set of named session modes, listed first with UNDEFINED.
 */
package com.calravio.erp.client;

public enum SessionMode
{
  /**
   * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
   * changes those values.
   */
  UNDEFINED,
  OVERVIEW_FORM,
  ZOOM_FORM,
  DETAIL_FORM,
  TEXT_FORM,
  GBF_FORM,
  MMT_FORM,
  PDLG_FORM,
  COMBINED_TOP,
  COMBINED_BOTTOM,
  FOURGL_FORM,
  SATELLITE_FORM,
  PLCM_FORM,
  CHAR_FORM,
  CPS_FORM,
  EXT_DESK,
  CPS_FORM_SMALL,
  GBF_FORM_SMALL,
  VWR;
}
