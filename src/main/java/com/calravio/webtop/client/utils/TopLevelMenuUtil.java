package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;

/**
 * Used by topLevelMenu nodes of the Workbook application map to build a more meaningful label
 */
public class TopLevelMenuUtil {
  private static final String LABEL_DASH = " - ";
  private static final String TYPE_DEMHELP = "demhelp";
  private static final String TYPE_URL = "url";
  private static final String TYPE_APPLICATION = "application";
  private static final String TYPE_SUPPORT_APP = "support_app";
  private static final String TYPE_FILE_BASED = "file_based";
  
  /**
   * Static method to construct label from a_label, a_type and suffix from resources.
   * @param a_framework
   * @param a_type
   * @param a_labelToConvert
   * @return label and suffix
   */
  public static String constructLabel (Framework a_framework, String a_type, String a_labelToConvert) {
    String label = "";
    String newLabel = a_labelToConvert;
    
    if (a_type != null) {
      if (a_type.equalsIgnoreCase(TYPE_DEMHELP)) {
        label = a_framework.getResource("DEM_MENU_HELP");
        newLabel = a_labelToConvert + LABEL_DASH + label;
      }
      
      if (a_type.equalsIgnoreCase(TYPE_URL)) {
        label = a_framework.getResource("DEM_MENU_WEB");
        newLabel = a_labelToConvert + LABEL_DASH + label;
      }
      
      if (a_type.equalsIgnoreCase(TYPE_APPLICATION)) {
        newLabel = a_labelToConvert;
      }
      
      if (a_type.equalsIgnoreCase(TYPE_SUPPORT_APP)) {
        label = a_framework.getResource("DEM_MENU_SUPPORT"); 
        newLabel = a_labelToConvert + LABEL_DASH + label;
      }

      if (a_type.equalsIgnoreCase(TYPE_FILE_BASED)) {
        label = a_framework.getResource("DEM_MENU_FILE");
        newLabel = a_labelToConvert + LABEL_DASH + label;
      }         
    }
    return newLabel;
  }  
}
