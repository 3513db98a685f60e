/*
 * A data-source view that hands itself to the visitor's related-view callback.
 */
package com.calravio.webtop.server.fom;

public class RelatedView extends DataSourceView
{
	public RelatedView() {}
	
	public void accept(IDataSourceVisitor a_visitor)
	 {
	 a_visitor.visitRelatedView(this);
	 }
}
