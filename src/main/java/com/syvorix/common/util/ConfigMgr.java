/*
 * Exposes typed getters and setters for tuning and service settings stored in the cache_conf
 * table. Each call goes through FCCacheConfigUtil to CacheConfDbHelper, so every read or write
 * opens and closes the database. Numeric values are stored as decimal text and parsed back with
 * ConvertStr2Int.
 */
package com.syvorix.common.util;

import android.content.Context;
import android.util.Log;

public class ConfigMgr {

	private static   ConfigMgr instance = null;
	private static String TAG = "ConfigMgr";
	private static String DEFAULT_FREQ = "CENTER_FREQ";
	private static String DEFAULT_NXFREQ = "NX_FREQ";
	private static String DEFAULT_QAM = "QAMTYPE";
	private static String DEFAULT_SYMBOL = "SYMBOLRATE";
	private static String DVBTYPE = "DVB_TYPE";
	private static String MANAGEPWD = "MANAGE_PWD";
	private static String NIT_VER = "NIT_VER";
	private static String OTA_FREQ = "OTA_FREQ";
	private static String AREA_CODE = "AREA_CODE";
	private static String FT_PID = "FT_PID";
	private static String BAT_FREQ = "BAT_FREQ";
	private static String BAT_BOUQUETID = "BAT_BOUQUETID";

	private Context mContext;
	private ConfigMgr(Context context){
		mContext = context;
	}

	/**
	 * The first Context passed is the one kept for all later database calls.
	 */
	public static ConfigMgr getInstance(Context context){
		if(instance == null){
			instance = new ConfigMgr(context);
		}
		return instance;
	}
	/**
	 * Unparsable text, including null, gives 0 instead of throwing.
	 */
	private static int ConvertStr2Int(String value){
		int ret=0;
		try {
			ret = Integer.valueOf(value);
		}catch(NumberFormatException e){
			e.printStackTrace();
			ret=0;
		}
		return ret;
	}

	private String getProperties(String key, String defaultVal) {
		return FCCacheConfigUtil.getConf(mContext,key, defaultVal);
	}

	private void setProperties(String name, String value) {
		String val = value;
		// Null becomes an empty string, so these setters never store a NULL value. setBATBouquetid
		// differs: String.valueOf(null) stores the text "null".
		if (val == null) val = "";
		FCCacheConfigUtil.setConf(mContext,name, val);
	}

	public String getAreaCode()
	{
		String value=getProperties(AREA_CODE,"");
	  	return value;
	}
	public void setAreaCode(String value){
		setProperties(AREA_CODE,value);
	}

	public String getFTPID( )
	{
		String value=getProperties(FT_PID,"");
		return value;
	}

	public void setFTPID(String value){
		setProperties(FT_PID,value);
	}

	public int getDefaultFreq( )
	{
		String ret =getProperties(DEFAULT_FREQ, "0");
    	return ConvertStr2Int( ret );
	}
	public int getNXDowndloadFreq( )
	{
		String ret = getProperties(DEFAULT_NXFREQ, "602");
		return ConvertStr2Int( ret );
	}
	public int getDefaultSymbolRate( )
	{
	/**	获取默认的符号率	*/
		String ret =getProperties(DEFAULT_SYMBOL, "6875");
    	return ConvertStr2Int(ret);
	}
	/**
	 * A stored or default value of 0 falls back to getDefaultFreq(). For example, with no OTA_FREQ
	 * row, "0" parses to 0 and the CENTER_FREQ value is returned, or 0 if that is unset too.
	 */
	public int getOTAFreq( )
	{
		/**	获取默认的OTA升级节目频点	**/
		String ret=getProperties(OTA_FREQ, "0");
		int otaFreq = 0;
		try{
			otaFreq = ConvertStr2Int(ret);
			if (otaFreq == 0) otaFreq = getDefaultFreq();
		}catch(Exception e){
			Log.e(TAG," getOTAFreq fail.");
		}
    	return otaFreq;
	}
	public int getNitVersion( )
	{
		// -1 is returned when no version has been stored.
		String ret =getProperties(NIT_VER, "-1");
		Log.i(TAG, "+++ get NitVer:"+ret);
		return ConvertStr2Int( ret );
	}
	public void setNitVersion(int version )
	{
		Log.i(TAG, "+++ set NitVer:"+version);
		setProperties(NIT_VER, String.valueOf(version));
	}
	public int getDefaultQAMType( )
	{
		/**	获取默认的QAM调制模式	**/
		String ret=getProperties(DEFAULT_QAM, "2");
    	return ConvertStr2Int( ret );
	}
	public void setDefaultFreq(int freq){
		setProperties(DEFAULT_FREQ,String.valueOf(freq));
	}
	public void setDefaultSymbolRate(int symbolRate){
		setProperties(DEFAULT_SYMBOL,String.valueOf(symbolRate));
	}

	public void setDefaultNXFreq(int freq){
		setProperties(DEFAULT_NXFREQ,String.valueOf(freq));
	}

	public void setDefaultQAMType(int qamType){
		setProperties(DEFAULT_QAM,String.valueOf(qamType));
	}

	public String getDvbType( )
	{
		String value = getProperties(DVBTYPE, "-C");//default is dvb-c
		return value;
	}

	public String getManagePwd( )
	{
		String managePwd = getProperties(MANAGEPWD, "096123");//default password is 096123
		return managePwd;
	}

	/**
	 * Uses the same 0 fallback to getDefaultFreq() as getOTAFreq.
	 */
	public int getBatFreq( )
	{
		String ret=getProperties(BAT_FREQ, "0");
		int bat_freq = 0;
		try{
			bat_freq = ConvertStr2Int(ret);
			if (bat_freq == 0) bat_freq = getDefaultFreq();
		}catch(Exception e){
			Log.e(TAG," getBATFreq fail.");
		}

		return bat_freq;
	}
	public String getBATBouquetid( )
	{
		String value=getProperties(BAT_BOUQUETID,"");
		return value;
	}
	public void setBATBouquetid(String bqids){
		setProperties(BAT_BOUQUETID,String.valueOf(bqids));
	}
}
