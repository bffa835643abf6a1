/*
 * Keeps the system passwords and an audio parameter in a preferences file owned by another
 * installed package, so that several apps read one shared set of values. Every accessor first gets
 * that file through getPreferences and treats a null result as unavailable. In that case getters
 * fall back to defaults and setters do nothing.
 */
package com.syvorix.util.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class FCSharedPres {
	private static final String TAG = "FCSharedPres";
	private static final String PACKAGE_NAME = "com.fc.setting";
	private static final String DEFAULT_NAME = "sys_pass";
	
	// 老的系统密码
	private static final String SYS_OLD_PASSWORD = "sys_old_passwd";
	// 当前系统密码
	private static final String SYS_NEW_PASSWORD = "sys_new_passwd";

	// 参数设置音频参数
	private static final String SYS_PARAMTER_AUDIO = "sys_audio";

	/**
	 * Builds a context for PACKAGE_NAME with CONTEXT_IGNORE_SECURITY and opens DEFAULT_NAME in
	 * multi-process mode, so values written by other processes are reloaded. Returns null when
	 * that package is not installed.
	 */
	private static SharedPreferences getPreferences(Context context) {
		 SharedPreferences sharedPre = null;

		try {
			Context packageContext = context.createPackageContext(PACKAGE_NAME,
					Context.CONTEXT_IGNORE_SECURITY);

			sharedPre = packageContext.getSharedPreferences(DEFAULT_NAME,
					Context.MODE_MULTI_PROCESS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sharedPre;
	}

	private static String getSys_oldPass(Context context) {
		if (getPreferences(context) != null) {
			return getPreferences(context).getString(SYS_OLD_PASSWORD, "");
		} else {
			return "";
		}
	}

	public static void setSys_oldPass(Context context, String sys_oldPass) {
		if (getPreferences(context) != null) {
			// commit writes the change to disk before returning.
			getPreferences(context).edit()
					.putString(SYS_OLD_PASSWORD, sys_oldPass).commit();
		}
	}

	/**
	 * 
	 * @return 如果sharedprefer或者密码为空，则返回当前密码为空字符串
	 */
	private static String getSys_newPass(Context context) {
		if (getPreferences(context) != null) {
			return getPreferences(context).getString(SYS_NEW_PASSWORD, "");
		} else {
			return "";
		}
	}

	public static void setSys_newPass(Context context, String sys_newPass) {
		if (getPreferences(context) != null) {
			getPreferences(context).edit()
					.putString(SYS_NEW_PASSWORD, sys_newPass).commit();
		}
	}

	public static int getSysParamterAudio(Context context) {
		if (getPreferences(context) != null) {
			// A missing key yields 0, while an unavailable preferences file yields 1, so callers
			// see different values for the two cases.
			return getPreferences(context).getInt(SYS_PARAMTER_AUDIO, 0);
		} else {
			return 1;
		}

	}

	public static void setSys_paramterAudio(Context context,
			int sys_paramterAudio) {
		if (getPreferences(context) != null) {
			getPreferences(context).edit()
					.putInt(SYS_PARAMTER_AUDIO, sys_paramterAudio).commit();
		}
	}
	
	/**
	 * 
	 * @return 返回系统老密码，如果没有，则为默认的密码：000000
	 */
	public static String getSysOldPasswd(Context context) {
		String oldPasswd = getSys_oldPass(context);
		// A stored empty string is treated like a missing key or a missing package, and it also
		// gets the default.
		if("".equals(oldPasswd)){
			oldPasswd = "000000";
		}
		return oldPasswd;
	}
	/**
	 * 
	 * @return 返回系统当前的密码，如果没有，则返回：“”
	 */
	public static String getSysCurrentPasswd(Context context) {
		return getSys_newPass(context);
	}
	
}
