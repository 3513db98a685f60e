/*
 * Button control that wraps a FOM DashboardButton built from query names and a script, optionally
 * attached to a data source. Its kind (chart, document or report) is set through the nested Type
 * enumeration. setType translates the webtop Type into the FOM DashboardButton.Type by looking the
 * name up in that type's Info registry. The static class cache and loadClass exist to hand Type's
 * Info its own Class object.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.util.EnumeratedType;

/**
 * This class is used to cretate report, chart, document, dashboard
 *
 */

public class WFDashboardButton extends WFBaseButton implements IWFControlFactory
{
    public static class Type extends EnumeratedType
    {
        public Type ( String a_typestring ){ super( a_typestring ); }

        static final Type CHART     = new Type("chart");
        static final Type DOCUMENT  = new Type("document");
        static final Type REPORT    = new Type("report");

        /**
         * Info is built with Type's own Class, cached in dashboardButtonTypeClass; the conditional
         * loads the class only while the cache is still null.
         */
        public static final Info info = new Info( dashboardButtonTypeClass == null ?
                                                  (dashboardButtonTypeClass = loadClass("com.calravio.webtop.server.webtopform.WFDashboardButton$Type")):
                                                  dashboardButtonTypeClass );
    }

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    WFDashboardButton( IControlOrGroupContainer a_container, String[] a_names,
                       String a_script, WFDataSource a_dashBoardDataSource )
    {
        super(a_container, new DashboardButton( a_names, a_script ));
  
        if ( a_dashBoardDataSource != null )
        setWFDataSource( a_dashBoardDataSource );
    }

    public void setType( WFDashboardButton.Type a_type )
    {
     ((DashboardButton)getControlOrGroup()).setType( getDashBoardType( a_type ));
    }

  /**
   * Translate from WFDashboardButton.Type to DashboardButton.Type
   */
    private DashboardButton.Type getDashBoardType(WFDashboardButton.Type a_type)
    {
     // Looks up the FOM type registered under a_type.toString(); the result is cast, so the lookup
     // must yield a DashboardButton.Type.
     return  (DashboardButton.Type)DashboardButton.Type.info.value(a_type.toString());
    }

    static Class dashboardButtonTypeClass;


    static Class loadClass( String a_className )
    {
        try
        {
            return Class.forName(a_className);
        }
        catch( ClassNotFoundException e)
        {
            // Wrapping the checked exception in NoClassDefFoundError turns it into an Error, which
            // a static initializer is allowed to throw.
            throw new NoClassDefFoundError( e.getMessage());
        }
    }


}
