/*
 * Implemented by objects that hand themselves to a data source visitor.
 */
package com.calravio.webtop.server.fom;

public interface IDataSourceAcceptor {
	void accept(IDataSourceVisitor a_visitor);
}
