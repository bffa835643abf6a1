/*
 * Shared names for the search package and the preference store. Both timestamp keys hold the same
 * string, so either works for the same entry.
 */
package com.syvorix.common.util;

public interface Constants {
    public static final String SEARCH_PACKAGENAME ="com.syvorix.search";

    public final static String PROGUPDATE_SHPRE_NAME = "progupdate";
    public final static String PROGUPDATE_SHPRE_KEY_TIMESTAMP = "timestamp";
    public final static String KEY_TIMESTAMP = "timestamp";
}
