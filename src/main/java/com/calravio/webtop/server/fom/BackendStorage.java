/*
 * Backend kind of data-source storage, optionally created with an id, that routes visitors to
 * their backend-storage callback.
 */
package com.calravio.webtop.server.fom;

public class BackendStorage extends DataSourceStorage
{
    public BackendStorage()
    {
    }

    public BackendStorage(String an_id)
    {
        setID(an_id);
    }

    public void accept(IDataSourceVisitor a_visitor)
    {
        a_visitor.visitBackendStorage(this);
    }
}
