/*
 * A data-source view known only by its id, dispatched through visitSelectedView; the one-argument
 * constructor only sets that id.
 */
package com.calravio.webtop.server.fom;

public class SelectedView extends DataSourceView
{
   public SelectedView() { /* allowed */ }

   public SelectedView(String an_id)
   {
      setId(an_id);
   }

   @Override
   public void accept(IDataSourceVisitor a_visitor)
   {
      a_visitor.visitSelectedView(this);
   }
}
