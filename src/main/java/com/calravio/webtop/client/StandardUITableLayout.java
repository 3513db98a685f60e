package com.calravio.webtop.client;

/**
 * Layout metrics used for the standard, not common, UI.
 */
public class StandardUITableLayout extends TableLayout {

    private static final int X_POSITION_START = 5;
    private static final int EXTRA_HEIGHT = 16;

    public StandardUITableLayout() {
      super();
    }

	protected int getExtraShiftedPanelWidth() { // inherits doc from parent
		int extraWidth = 3;
		return extraWidth;         
	}

	protected int getExtraShiftedLabelHeight(int currentHeight) { // inherits doc from parent
		// Shrinks a shifted label's height by 6 pixels, for example 30 becomes 24.
		int height = currentHeight - 6;
		return height;
	}

	protected int getExtraShiftedLabelWidth() { // inherits doc from parent
		int extraWidth = 0;
		return extraWidth;
	}

  protected int getXStartPos()  // inherits doc from parent
  {
    // Also serves as the width of the divider columns, because the TableLayout constructor copies
    // it there.
    int startXPosition = X_POSITION_START;
	  return startXPosition;
  }

  protected int extraHeight() {
    return EXTRA_HEIGHT;  // inherits doc from parent
  }
}
