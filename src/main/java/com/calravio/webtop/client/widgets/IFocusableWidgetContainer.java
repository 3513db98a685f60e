package com.calravio.webtop.client.widgets;

import java.awt.Component;

/**
 * <p>IFocusableWidgetContainer</p>
 * <p>A logical group of widgets. Can simply be a panel.</p>
 */
public interface IFocusableWidgetContainer
{
    public XWidget getNextFocusableXWidgetIfEnabled(Component a_current);
    public XWidget getFirstFocusableXWidgetIfEnabled();
}
