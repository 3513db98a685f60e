/*
 * Declares callbacks for customization changes to fields, groups and commands, each identified by
 * a string id. It also declares registration of Swing widgets and lookup of the XWidgets in an
 * XGroup. isInitialized lets callers test whether the handler is ready.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidget;

import java.util.List;

import javax.swing.JComponent;

public interface ICustomizeHandler
{
	public boolean isInitialized();
	
	public void fieldLabelChanged(String fieldId, String label, String setting);
	/**
	 * Visibility and enablement are passed as separate flags, so a field can be reported as shown
	 * but disabled.
	 */
	public void fieldVisibilityChanged(String fieldId, String setting, boolean visible, boolean enabled, String origin);
	public void fieldLabelStyleChanged(String fieldId, String style, String setting);
	public void fieldDefaultValueChanged(String fieldId, String value, String setting, boolean isFlb, boolean isGlb);
	public void groupLabelChanged(String grouId, String setting, boolean isFlb, boolean isGlb);
	public void groupVisibilityChanged(String groupId, boolean visible, boolean enabled, String origin);
	public void commandVisibilityChanged(String fieldId, boolean visible);
	
	public void registerWidget(JComponent widget);
	public List<XWidget> getXWidgetsInGroup(XGroup group);
	public boolean isForeverHidden(Object object);
}
