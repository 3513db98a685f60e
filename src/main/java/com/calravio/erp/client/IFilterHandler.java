package com.calravio.erp.client;

/**
 * Grid filter options exposed only as toggles, with no setters, so a caller must read the current
 * state before toggling to reach a known value.
 */
public interface IFilterHandler {
    /**
     * Both defaults are false, so direct filtering and match case start off.
     */
    public static final boolean DIRECT_FILTERING_DEFAULT = false;
    public static final boolean MATCH_CASE_FILTERING_DEFAULT = false;
    /**
     * Returns true if direct filtering is wanted.
     */
    public boolean isDirectFilteringWanted();

    /**
     * Toggles whether direct filtering is true.
     * 
     */
    public void toggleDirectFiltering();

    /**
     * Returns true if "Match Case" is wanted.
     */
    public boolean isMatchCaseWanted();

    /**
     * Toggles whether match case should be set to true.
     * 
     */
    public void toggleMatchCase();

    /**
     * Returns true if the filter header mask should be visible in the grid.
     */
    public boolean isFilterHeaderWanted();

    /**
     * Returns true if the filter header can be used in the grid.
     */
    public boolean isFilterHeaderEnabled();

    /**
     * Toggles whether filter header should be visible or not.
     * 
     */
    public void toggleEasyFilter();

}
