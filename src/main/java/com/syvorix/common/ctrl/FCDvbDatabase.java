/*
 * Holds the channel data in memory: program list, channel-dot list, bouquet tables, and bouquet
 * entries grouped by bouquet id, along with a NIT version and a flag. It is filled either entry by
 * entry through the Add methods or all at once by LoadData, which RefreshData calls directly and
 * run() calls when the object is given to a thread. isNeedSearch decides whether a new NIT version
 * calls for a fresh search, and the software version string picks which bytes of the version take
 * part. None of the methods lock, so callers must not fill and read it from different threads at
 * the same time.
 */
package com.syvorix.common.ctrl;

import android.hidvb.BouquetData;
import android.hidvb.BouquetTab;
import android.hidvb.CableChDotData;
import android.hidvb.DBNode;
import android.hidvb.TerChDotData;
import android.util.Log;

import com.fc.dvb.provider.DVBDBOpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCDvbDatabase implements Runnable {
	private static final String TAG = "FCDvbDatabase";
	private FCDvb mDVB;
	private List<FCProgData> ProgramList = new ArrayList<FCProgData>();
	private List<FCChDotData> ChDotList = new ArrayList<FCChDotData>();
	private List<BouquetTab> BouquetList = new ArrayList<BouquetTab>();
	private Map<Long, List<BouquetData>> BouquetDataMap = new HashMap<Long, List<BouquetData>>();

	private int mNITVersion;
	private int mFlag;

	/**
	 * -1 in both fields means no value yet, the same value isNeedSearch treats as unknown.
	 */
	public FCDvbDatabase(FCDvb dvb) {
		mNITVersion = -1;
		mDVB = dvb;
		mFlag = -1;
	}

	public void clearProgramData(){
		ProgramList.clear();
	}
	
	public void clearChDotData(){
		ChDotList.clear();
	}
	
	public void clearBouquetData(){
		BouquetList.clear();
		BouquetDataMap.clear();
	}
	
	/**
	 * With either version -1, every branch returns false.
	 */
	public boolean isNeedSearch(int local_nitver, int new_nitver) {
		boolean isNeedSearch = false;
		String softVer = FCDvb.getSoftwareVersion();

		if (softVer != null && softVer.contains("-SXYQ-")) {
			// Needs a nonzero top byte in the new version, and both the lowest and the top byte
			// must differ, e.g. 0x02000006 against 0x01000005 gives true, while 0x02000005 against
			// 0x01000005 gives false.
			isNeedSearch = (new_nitver != -1 && local_nitver != -1) && (new_nitver != local_nitver) && ((new_nitver & 0xff000000) != 0) &&((local_nitver & 0X000000ff)!=(new_nitver & 0X000000ff))&&((local_nitver & 0xff000000) != (new_nitver & 0xff000000));
		}
		else if (softVer != null && softVer.contains("-BEX-")) {
			// Only the top byte matters here, e.g. 0x02000005 against 0x01000005 gives true.
			isNeedSearch = (new_nitver != -1 && local_nitver != -1) && (new_nitver != local_nitver) && ((new_nitver & 0xff000000) != 0) && ((local_nitver & 0xff000000) != (new_nitver & 0xff000000));
		}
		else if (softVer != null && softVer.contains("-TCD-")) {// 低两位不同且有一方为0xff时需要搜索，否则比较高两位
			
			int n_nitver = (new_nitver & 0x000000ff);
			int o_nitver = (local_nitver & 0x000000ff);
			Log.d(TAG,"TCD get: local_nitver:"+Integer.toHexString(local_nitver)+"  new_nitver:"+Integer.toHexString(new_nitver));
			if(n_nitver != o_nitver)
			{
				// Example: local 0x01000002 and new 0x010000ff give true without comparing top
				// bytes, while local 0x01000002 and new 0x01000003 fall through to the top bytes,
				// which are equal, so false.
				if((0xff == n_nitver || 0xff == o_nitver))
				{
					isNeedSearch = true;
				}
				else
					isNeedSearch =  (new_nitver & 0xff000000) != (local_nitver & 0xff000000);
			}
			else 
				isNeedSearch =  (new_nitver & 0xff000000) != (local_nitver & 0xff000000);
			
			isNeedSearch = (new_nitver != -1 && local_nitver != -1) && isNeedSearch;
			
		}
		else {
			// Only the lowest byte is compared, e.g. 0x01000005 against 0x02000005 gives false.
			isNeedSearch = (new_nitver != -1 && local_nitver != -1)  &&  ((new_nitver & 0X000000ff) != (local_nitver & 0X000000ff));
			Log.d(TAG, "local_nitver:" + (local_nitver & 0X000000ff)
					+ "  new_nitver:" + (new_nitver & 0X000000ff));
		}

		Log.d(TAG, "judge if need progupdate in " + softVer + "is need: "
				+ isNeedSearch);
		return isNeedSearch;
	}

	public void setNITVersion(int version) {
		// 0xffff is stored as -1, so isNeedSearch treats it as an unknown version.
		if (version == 0xffff)
			version = -1;
		mNITVersion = version;
	}

	public int getNITVersion() {
		return mNITVersion;
	}

	public void setFlag(int flag) {
		mFlag = flag;
	}

	public int getFlag() {
		return mFlag;
	}

	/**
	 * mFlag survives a full clear; only setFlag changes it.
	 */
	public void clearAllData() {
		ProgramList.clear();
		ChDotList.clear();
		BouquetList.clear();
		BouquetDataMap.clear();
		mNITVersion = -1;
	}

	public void AddProgramData(FCProgData data) {
		ProgramList.add(data);
	}

	public FCProgData GetProgramData(int Index) {
		if (ProgramList != null && Index < ProgramList.size()) {
			return ProgramList.get(Index);
		}
		else
			return null;
	}

	public int getProgramDataCount() {
		return ProgramList.size();
	}
	
	public void AddBouquetData(BouquetTab data) {
		 BouquetList.add(data);
	}
	
	public int getBouquetDataCount() {
		return BouquetList.size();
	}
	
	public BouquetTab getBouquetData(int index) {
		if (BouquetList != null && index < BouquetList.size()) {
			return BouquetList.get(index);
		}
		else
			return null;
	}
	
	public Map<Long, List<BouquetData>> getBouquetDataMap() {
		return BouquetDataMap;
	}
	
	public List<BouquetTab> getBouquetTab() {
		return BouquetList;
	}
	
	public void AddBouquetInfoData(BouquetData data) {
		if (data == null)
			return;

		// The id is widened to long to match the map's key type, so lookups must pass a long.
		if (BouquetDataMap.containsKey((long) data.BouquetID)) {
			BouquetDataMap.get((long) data.BouquetID).add(data);
		} else {
			List<BouquetData> dataList = new ArrayList<BouquetData>();
			dataList.add(data);
			BouquetDataMap.put((long) data.BouquetID, dataList);
		}

	}

	/**
	 * The cast holds for lists created by AddBouquetInfoData, which always stores an ArrayList.
	 */
	public ArrayList<BouquetData> getBouquetInfoData(long bouquetId) {
		if (BouquetDataMap.containsKey(bouquetId))
			return (ArrayList<BouquetData>) BouquetDataMap.get(bouquetId);

		return null;
	}

	/**
	 * Each bouquet id appears at most once, however many of its entries match the service triple.
	 */
	public ArrayList<Long> findBouquetId(int serviceId, int tsId, int networkId) {
		ArrayList<Long> bouquetList = new ArrayList<Long>();
		for (long bouquetId : BouquetDataMap.keySet()) {
			List<BouquetData> dataList = BouquetDataMap.get(bouquetId);

			for (BouquetData data : dataList) {
				if (data.ServiceID == serviceId && data.TsID == tsId
						&& data.NetworkID == networkId) {
					bouquetList.add(bouquetId);
					break;// 找到一个后, 就没必要搜索其它的了,
				}
			}

		}
		return bouquetList;
	}
	
	/**
	 * Returns at most the first matching entry per bouquet, in the map's iteration order.
	 */
	public ArrayList<BouquetData> findBouqueInfo(int serviceId, int tsId,
			int networkId) {
		ArrayList<BouquetData> bouquetList = new ArrayList<BouquetData>();
		for (long bouquetId : BouquetDataMap.keySet()) {
			List<BouquetData> dataList = BouquetDataMap.get(bouquetId);

			for (BouquetData data : dataList) {
				if (data.ServiceID == serviceId && data.TsID == tsId
						&& data.NetworkID == networkId) {
					bouquetList.add(data);
					break;// 找到一个后, 就没必要搜索其它的了,
				}
			}

		}
		return bouquetList;
	}
	
	public void AddChDotData(FCChDotData data) {
		if (data == null)
			return;
       
		ChDotList.add(data);
	}
	
	public void AddChDotData(DBNode data) {
		if (data == null)
			return;
       
		// The node is cast according to the current DVB type; for DVBS or any unlisted type
		// nothing is added.
		switch (mDVB.getDvbType()) {
		case DVBC:
			ChDotList.add(new FCChDotData((CableChDotData)data));
			break;
		case DVBT:
			ChDotList.add(new FCChDotData((TerChDotData)data));
			break;
		case DVBS:
			break;
		}
	}
	
	public FCChDotData getChotData(int index) {
		if (ChDotList != null && index >= 0 && index < ChDotList.size()) {
			return ChDotList.get(index);
		}
		else
			return null;
	}
	
	public int getChotDataCount() {
		return ChDotList.size();
	}

	public void RefreshData() {
		LoadData();
	}

	/**
	 * Replaces the held programs, channel dots and bouquets with those of the channel database.
	 */
	private void LoadData() {
		DVBDBOpt opt = DVBDBOpt.getInstance(mDVB.getContext());
		ProgramList = opt.queryAllProgs();
		ChDotList = opt.queryAllChDots();
		BouquetList = opt.queryAllBouquet();
	}

	@Override
	public void run() {
		LoadData();
	}
}
