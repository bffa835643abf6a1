/*
 * Public entry point to the package-private CacheConfDbHelper, passing every call through
 * unchanged.
 */
package com.syvorix.common.util;

import android.content.Context;

public class FCCacheConfigUtil {
	/**
	 * With no default given, a missing key returns null.
	 */
	public static String getConf(Context context, String key) {
		return getConf(context, key, null);
	}

	public static String getConf(Context context, String key, String defValue)
	{
		return CacheConfDbHelper.getConf(context,key,defValue);
	}
	
	public static void setConf(Context context, String key,String value)
	{
		CacheConfDbHelper.setConf(context,key,value);
	}
}
