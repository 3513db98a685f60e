/*
 * Returns CommonUITableLayout when isCommonUI is true, otherwise StandardUITableLayout.
 */
package com.calravio.webtop.client;

public class TableLayoutFactory {
  
  public static TableLayout createTableLayout(boolean isCommonUI) {
    return isCommonUI ? (TableLayout) new CommonUITableLayout() : (TableLayout) new StandardUITableLayout();
  }

}
