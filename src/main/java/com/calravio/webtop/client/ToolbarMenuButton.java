/*
 * Toolbar icon menu button that takes its parent's orientation once added and names itself from
 * its test id, the "_tb_" marker and icon id.
 */
package com.calravio.webtop.client;

import com.calravio.laf.IIconId;

/**
 * An icon menu button for the toolbar.
 * 
 */
public class ToolbarMenuButton extends IconMenuButton implements IIconId {

  private static final String NAME_PREFIX = "_tb_";  // Hook for tests

  public ToolbarMenuButton( String id, String testId ) {
    super( id, testId );
  }

  public void addNotify() {
    super.addNotify();
    if ( getParent() != null ) {
      // The parent is only known once the button is added, so orientation is copied here.
      applyComponentOrientation( getParent().getComponentOrientation() );
    }
  }

  public String getName() {
    return( getTestId() + NAME_PREFIX + getIconId() );
  }
}
