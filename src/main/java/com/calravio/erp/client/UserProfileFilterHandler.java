/*
 * Reads and flips three per-user filter preferences that are stored as YES/NO key values in the
 * communication library, saving the user context after each change. Direct filtering and match
 * case live under webtop settings, while the filter header flag is kept per backend ID under erp.
 * A missing value means on for direct filtering and the header, and off for match case. Toggling
 * the header also passes the new easy-filter setting to the form's data source.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.util.StringUtil;

public class UserProfileFilterHandler implements IFilterHandler
{
    private static final String NO = "NO";
    private static final String YES = "YES";
    
    private final CommLib commonLibrary;
    private final AbstractBackend backend;
    private final ERPForm m_erpForm;
    
    public UserProfileFilterHandler(CommLib commLib, AbstractBackend backend, ERPForm erpForm) 
    {                                
        this.commonLibrary = commLib;
        this.backend = backend;
        m_erpForm = erpForm ;
    }
    
    //
    // DIRECT FILTERING
    //
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#isDirectFilteringWanted()
     */
    public boolean isDirectFilteringWanted()
    {
        String value = commonLibrary.getKeyValue( "webtop", "settings", "filter", "directfilter" );
        // Null or empty means wanted; any non-empty value other than YES means not wanted.
        return StringUtil.isEmpty( value ) || YES.equals( value );
    }
   
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#toggleDirectFiltering()
     */
    public void toggleDirectFiltering() 
    {
        // Flips the effective value, so an unset preference (treated as YES) is stored as NO.
        String value = isDirectFilteringWanted() ? NO : YES;
        commonLibrary.setKeyValue( "webtop", "settings", "filter", "directfilter", value );
        UserContext.getInstance( commonLibrary ).save();
    }
    
    //
    // MATCH CASE FILTERING
    //
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#isMatchCaseWanted()
     */
    public boolean isMatchCaseWanted()
    {
        String value = commonLibrary.getKeyValue("webtop", "settings", "filter", "matchcase");
        // Unlike the direct filter, an unset value means off here; only an exact YES turns match
        // case on.
        return StringUtil.isEmpty(value)? false: YES.equals(value);
    }
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#toggleMatchCase()
     */
    public void toggleMatchCase() 
    {
        String value = isMatchCaseWanted()? NO : YES;
        commonLibrary.setKeyValue("webtop", "settings", "filter", "matchcase", value);        
        UserContext.getInstance( commonLibrary ).save();
    }
    
    //
    // EASY / FULL FILTERING
    //
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#isFilterHeaderWanted()
     */
    public boolean isFilterHeaderWanted()
    {
        String val = commonLibrary.getKeyValue("erp", backend.getId(), "filter", "header");
        // Only null counts as the default here; an empty string is not YES and so means not
        // wanted.
        return ((val == null) || (val.equals(YES)));
    }
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#isFilterHeaderEnabled()
     */
    public boolean isFilterHeaderEnabled() 
    {
        // Always true, whatever the stored header value.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.calravio.erp.client.IFilterHandler#toggleEasyFilter()
     */
    public void toggleEasyFilter()
    {
        String val = commonLibrary.getKeyValue("erp", backend.getId(), "filter", "header");                
        // Flips the raw stored value: NO becomes YES, and anything else, including null (header
        // shown), becomes NO.
        commonLibrary.setKeyValue("erp", backend.getId(), "filter", "header",
                (NO.equals(val)? YES : NO));        
        
        UserContext.getInstance( commonLibrary ).save();
                        
        // True exactly when the new stored value is YES, so easy filtering is switched on together
        // with the header.
        boolean filter = (NO.equals(val));
        m_erpForm.getDataSource().setEasyFilter(filter);        
    }
    
    
}
