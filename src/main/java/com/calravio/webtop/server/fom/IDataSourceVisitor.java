/*
 * Declares one callback for each kind of data source, so that a visitor can act on the concrete
 * source through that source's accept method.
 */
package com.calravio.webtop.server.fom;

public interface IDataSourceVisitor
{
   public void visitSelectedView(SelectedView a_view);
   public void visitPropertyView(PropertyView a_view);
   public void visitBackendStorage(BackendStorage a_storage);
   public void visitRelatedView(RelatedView a_view);
}
