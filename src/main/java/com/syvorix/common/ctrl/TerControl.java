/*
 * Drives terrestrial channel scanning on top of the TerChDot base class and turns the scan events
 * it receives into stored data and callback messages. The constructor registers this object for a
 * fixed set of event codes, but only when the DVB type is DVBT. The start methods tune with
 * connect, start a scan and set isSearching. Results then arrive through notify, which reads them
 * back from the base class, writes them to the database and passes them to the callbacks
 * registered for that event code. stopScan1 or a tuner-drop event clears isSearching, so a new
 * scan can start.
 */
package com.syvorix.common.ctrl;

import android.hidvb.Audio;
import android.hidvb.BouquetData;
import android.hidvb.BouquetTab;
import android.hidvb.DBNode;
import android.hidvb.DVBEnum.MessageType;
import android.hidvb.DVBEnum.SCANTYPE;
import android.hidvb.LoaderData;
import android.hidvb.ProgData;
import android.hidvb.TerChDot;
import android.hidvb.TerChDotData;
import android.util.Log;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.common.util.OnMsgCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TerControl extends TerChDot implements MessageListener,IDvbComCtrl{
	private static String TAG = "TerControl";
	private FCDvb mDVB = null;
	private FCDvbDatabase mDB = null;
	/**
	 * Set by each tuned start method right after connect, even when the connect fails. It is sent
	 * with tuner-drop events, logged for LIEND programs and returned by getCurrentScanFreq.
	 */
	private long mCurScanFreq = 0;
	private static final int TIME_OUT = 10;
	/**
	 * Start methods set INIT before tuning and SEARCH once the scan starts. stopScan1 sets STOP
	 * when the base stop succeeds, otherwise FINISH.
	 */
	private enum E_STATUS{
		INIT,
		SEARCH,
		STOP,
		FINISH
	}
	private E_STATUS status = E_STATUS.INIT;
	/**
	 * While true, all three tuned start methods refuse with -1. startScan(SCANTYPE) does not check
	 * or set it.
	 */
	private boolean isSearching = false;
	
	/**
	 * Maps an event code to its callbacks in registration order. RegisterMsgCallback keeps each
	 * list free of equal entries.
	 */
	private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>>();	
	
	/**
	 * dvb must not be null, because its database is fetched before the null check in
	 * RegTerControlMsg. Handlers are registered as soon as the object is built.
	 */
	public TerControl(FCDvb dvb){
		mDVB = dvb;
		mDB =  mDVB.getDvbDatabase();
		RegTerControlMsg();
	}
	
	/**
	 * Removes the message handlers when the object is collected, mirroring the registration done
	 * in the constructor.
	 */
	public void finalize() throws Throwable
    {
		UnRegTerControlMsg();
		super.finalize();
    }	
	
	/**
	 * Registers the same fourteen event codes that UnRegTerControlMsg removes, each with this
	 * object as the listener and 0 as the last argument. If the type is not DVBT, nothing
	 * registers and notify is never reached.
	 */
	void RegTerControlMsg()
	{		
		if(mDVB != null && mDVB.getDvbType() == DVBTYPE.DVBT)
		{
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_NITEND.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_LIEND.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_LOADEREND.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_SINGLEEND.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_STATE_RUNSTATE.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_HW_TUNER_DROP.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_BATEND.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_EPG_TDT_TIME.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_CA_NEEDLOCKFREQ.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_SVRGROUPEND.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_HUZREGIONEND.value(),this,0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_SEARCH_NITPRIVEND.value(),this,0);
			
		}
	}

	/**
	 * Uses the same guard as registration, so handlers are removed only where they could have been
	 * added.
	 */
	void UnRegTerControlMsg()
	{		
		if(mDVB == null || mDVB.getDvbType() != DVBTYPE.DVBT)
		{
			return ;
		}
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_NITEND.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_LIEND.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_LOADEREND.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_SINGLEEND.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_STATE_RUNSTATE.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_HW_TUNER_DROP.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_BATEND.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_EPG_TDT_TIME.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_CA_NEEDLOCKFREQ.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_SVRGROUPEND.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_HUZREGIONEND.value(),this,0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_SEARCH_NITPRIVEND.value(),this,0);

	}
	public boolean isSearching(){
		return isSearching;
	}
	@Override
	public void notify(int what, int arg1, int arg2,Object obj) {
		Log.v(TAG, "TerControl notify: "+what+" "+arg1+" "+arg2);

		if(what == MessageType.EVENT_SEARCH_SINGLEEND.value()){
			Log.i(TAG, "+++  EVENT_SEARCH_SINGLEEND("+what+")  +++");
			// For a single-frequency search end, arg1 carries the frequency that was scanned.
			int freq = arg1;
            int ServiceCount = getServiceCount();
            Log.d(TAG,"get the service count:"+ServiceCount);
            ArrayList<FCProgData> dataList = new ArrayList<>();
            for(int i = 0; i<ServiceCount; i++){
            	ProgData data = getServiceData(i);
            	if (data != null)
	            {
            		// no video but a valid audio pid: mark as radio service
            		if (data.VideoEX.VideoPid == 0 && data.AudioExtNum != 0 && ((Audio) data.AudioEX.get(0)).Audiopid != 0)
            			data.ServiceType = 2;
                		// A service is dropped when it is not type 3, has no video PID and has no
                		// usable audio. For example, VideoPid 0 with AudioExtNum 0 and type 1 is
                		// dropped, while VideoPid 0 with one audio PID of 0x101 was just set to
                		// type 2 and is kept. The AudioExtNum test runs first, so AudioEX.get(0)
                		// is never reached on an empty count.
                		if (data.ServiceType != 3 && data.VideoEX.VideoPid == 0 && (data.AudioExtNum == 0 || ((Audio) data.AudioEX.get(0)).Audiopid == 0))
	            	{
	            		Log.d(TAG,"invalid program :  "+i+" : "+data.ProgramName+"  frequency: "+freq+
	            				" serviceType:"+data.ServiceType +" serviceID:"+data.ServiceID+" networkID:"+data.NetworkID+
	            				" TsID:"+data.TsID+" AudioExtNum:"+data.AudioExtNum+" videoPid:"+data.VideoEX.VideoPid);
	            	}else{
		            	// Kept services are written to the database and collected, so the
		            	// SINGLEEND callbacks receive only the accepted programs.
		            	FCProgData fcData = new FCProgData();
		            	fcData.frequency = freq;
		            	fcData.fromProgData(data);
		            	mDB.AddProgramData(fcData);
		            	dataList.add(fcData);
		            	Log.d(TAG,"get the program :  "+i+" : "+data.ProgramName+"  frequency: "+freq+" serviceType:"+data.ServiceType+" videoPid:"+data.VideoEX.VideoPid+" serviceID:"
		            			+data.ServiceID+" networkID:"+data.NetworkID+" TsID:"+data.TsID + "  providerName: " + data.providerName + " audioType:" + data.AudioChannel + " tableVersion:"+data.tableVersion);
	            	}
	            }
	            else
		            Log.d(TAG,"get the program data failed");
            }
            sendMsgToCallBack(what,dataList);
		}else if(what == MessageType.EVENT_SEARCH_SVRGROUPEND.value()){
			int serviceGroupId = arg1;
			sendMsgToCallBack(what,new Integer(serviceGroupId));
		}else if(what == MessageType.EVENT_SEARCH_NITEND.value())
		{
			// arg1 carries the NIT flag and arg2 the NIT version. A flag of 0xff is stored as -1,
			// and any other value is stored unchanged.
			int flag = arg1, NitVer = arg2;

			mDB.setNITVersion(NitVer);
			Log.i(TAG, "++++  NitVer:"+NitVer+"  Flag:"+flag+"  ++++");
			if(flag == 0xff)
				mDB.setFlag(-1);
			else
				mDB.setFlag(flag);
			ArrayList<FCChDotData> chDotList = new ArrayList<>();
			int TerChCount = getTerChDotCount();
			for(int i=0; i < TerChCount; i++){
				TerChDotData data = getTerChDotData(i);
				mDB.AddChDotData(data);
				Log.i(TAG, "++++  Freq:"+data.Frequency+"  ++++");
				chDotList.add(new FCChDotData(data));
			}
			// Fills regionCodeNum and regionCtlFreq in the base class. Here they are only logged.
			super.getRegionFreq();
			Log.i(TAG, "+++ NIT region regionCodeNum :"+regionCodeNum+"+++");
			for(int i = 0; i<regionCodeNum; i++){
				Log.i(TAG, "+++ NIT region freq :"+regionCtlFreq.get(i)+"+++");
			}
			sendMsgToCallBack(what,chDotList);
		} 
		else if(what == MessageType.EVENT_SEARCH_LOADEREND.value())
		{
			Log.i(TAG, "+++++  EVENT_SEARCH_LOADEREND ++++++");
			LoaderData loaderdata=getLoaderData();
			Log.d(TAG,"get loaderData :  factoryId:"+loaderdata.FactoryID + " HardwareVer:"+loaderdata.HardwareVer+
					"  SoftVer:"+loaderdata.SoftVer+" startSN:"+loaderdata.StartSN+"  endSN:"+loaderdata.EndSN+
					" downloaddate:"+loaderdata.downloadDate);
			sendMsgToCallBack(what,loaderdata);
		}
		else if(what == MessageType.EVENT_SEARCH_LIEND.value())
		{
			// Unlike SINGLEEND, this branch stores every non-null service without the video and
			// audio validity filter. It also does not set a frequency on the program data.
			int NitVer = arg2;
			mDB.setNITVersion(NitVer);
			Log.i(TAG, "++++  NitVer:"+NitVer+"  ++++");
			int TerChCount = getTerChDotCount();
			for(int i = 0; i < TerChCount; i++)
			{
				TerChDotData data = getTerChDotData(i);
				mDB.AddChDotData(data);
				Log.i(TAG, "+++ data  frequency: "+data.Frequency+" +++");
			}

			int ServiceCount = getServiceCount();
			Log.d(TAG,"get the service count:"+ServiceCount);
			ArrayList<FCProgData> dataList = new ArrayList<>();
			for(int i=0;i<ServiceCount;i++){
				ProgData data = getServiceData(i);
            	if (data != null)
	            {
	            	FCProgData fcData = new FCProgData();
	            	fcData.fromProgData(data);
	            	mDB.AddProgramData(fcData);
	            	dataList.add(fcData);
	            	Log.d(TAG,"get the program :  "+i+" : "+data.ProgramName+"  frequency: "+mCurScanFreq);
	            }
	            else
		            Log.d(TAG,"get the program data failed");
			}
			sendMsgToCallBack(what,dataList);
		}else if(what == MessageType.EVENT_HW_TUNER_UNLOCK.value()){
			Log.i(TAG, "+++  EVENT_HW_TUNER_UNLOCK("+what+")  +++");
			sendMsgToCallBack(what,null);
		}else if(what == MessageType.EVENT_HW_TUNER_LOCK.value()){
			sendMsgToCallBack(what,null);
		}else if(what == MessageType.EVENT_HW_TUNER_DROP.value()){
			Log.i(TAG, "+++  EVENT_HW_TUNER_DROP("+what+")"+"isSearching:"+isSearching+" +++");
			// Besides stopScan1, this event clears isSearching, so a scan may start after the tuner
			// dropped.
			isSearching = false;
			// The frequency is boxed as a Long, not the Integer used for other events.
			sendMsgToCallBack(what,mCurScanFreq);
		}else if(what == MessageType.EVENT_SEARCH_BATEND.value()){
			// Stores each bouquet name and then every info entry of that bouquet ID. Callbacks
			// receive 0 rather than the data.
			int count = getBouquetNameCount();
			for(int i = 0; i<count; i++){
				BouquetTab bouquet = getBouquetName(i);
				mDB.AddBouquetData(bouquet);
				int size = getBouquetInfoListCount(bouquet.BouquetID);
				for(int j=0; j<size; j++){
					BouquetData data = getBouquetInfo(bouquet.BouquetID, j);
					mDB.AddBouquetInfoData(data);
				}
			}
			sendMsgToCallBack(what,0);

		} else {
			sendMsgToCallBack(what,arg1);
		}

		
	}
	
	
	@Override
	public int startScan(SCANTYPE type){
		// Starts a scan on the current link code without tuning first and without touching
		// isSearching or status.
		return startScan(mDVB.getLinkCode(),type);
	}
	@Override
	public int startScanSvrBouquetID(FCChDotData data,String bqids){
		int ret = -1;
        if(isSearching()){
            Log.e(TAG, "+++ startScan is Searching. return +++");
            return -1;
        }   
        
        status = E_STATUS.INIT;
		TerChDotData terData = new TerChDotData();
		terData.Band = data.band;
		terData.Frequency = data.Frequency;
		ret = connect(terData);
		mCurScanFreq = data.Frequency;
		if(ret == -1){
			Log.e(TAG, "connect fail.");
			return -1;
		}
              
        if(bqids !=null && !bqids.equals("")){
    		ret = startScanBouquetID(mDVB.getLinkCode(),bqids);
        }else{
        	Log.e(TAG, "+++ invaild param, use normal BAT scan +++");
        	ret = startScan(SCANTYPE.BAT);
        }
        mDVB.clearEvent(MessageType.EVENT_HW_TUNER_UNLOCK.value());
        if(ret != -1)
        {
        	status = E_STATUS.SEARCH;
        	isSearching = true;
        }
        return ret;
	}
	
	@Override
	public int startScanSvrGroupId(FCChDotData data,int groupId){
		int ret = -1;
        if(isSearching()){
            Log.e(TAG, "+++ startScan is Searching. return +++");
            return -1;
        }   
        
        status = E_STATUS.INIT;
		TerChDotData terData = new TerChDotData();

		terData.Band = data.band;
		terData.Frequency = data.Frequency;
		ret = connect(terData);
		mCurScanFreq = data.Frequency;
		if(ret == -1){
			Log.e(TAG, "connect fail.");
			return -1;
		}
              
		ret = startScanGroupID(mDVB.getLinkCode(),groupId);		
        mDVB.clearEvent(MessageType.EVENT_HW_TUNER_UNLOCK.value());
        if(ret != -1)
        {
        	status = E_STATUS.SEARCH;
        	isSearching = true;
        }
        return ret;
	}
	
	
	@Override
	public int startScan(SCANTYPE type, FCChDotData data) {
		if(isSearching()){
            Log.e(TAG, "+++ startScan is Searching. return +++");
            return -1;
        }
        status = E_STATUS.INIT;
		int ret = -1;
		
		TerChDotData terData = new TerChDotData();
		terData.Band = data.band;
		terData.Frequency = data.Frequency;
		ret = connect(terData);
		mCurScanFreq = data.Frequency;
		if(ret == -1){
			Log.e(TAG, "connect fail.");
			return -1;
		}
		ret = startScan(mDVB.getLinkCode(),type);
		mDVB.clearEvent(MessageType.EVENT_HW_TUNER_UNLOCK.value());
		if(mScannerHandle.getHandle() == -1){
			Log.e(TAG, "+++ scan fail.  +++");
			return -1;
		}      
		status = E_STATUS.SEARCH;
		isSearching = true;
		return ret;
	}
	@Override
	public int connect(DBNode data) {
		super.connect(mDVB.getLinkCode(),(TerChDotData)data);
		if(super.mConnectHandle.getHandle() == -1){
			return -1;
		}
		return 0;
	}
	/**
	 * Copies only band and frequency into a fresh TerChDotData before tuning. Other fields keep
	 * their defaults.
	 */
	public int connect(FCChDotData data) {
		TerChDotData terData = new TerChDotData();
		terData.Band = data.band;
		terData.Frequency = data.Frequency;
		super.connect(mDVB.getLinkCode(),terData);
		if(mConnectHandle.getHandle() == -1)
		{
			return -1;
		}
		return 0;
	}
	@Override
	public int stopScan1() {
		int ret = -1;
		isSearching = false;
		if(mScannerHandle.getHandle() != -1)
			ret = super.stopScan();
		if(ret != -1)
			status = E_STATUS.STOP;
		else
			status = E_STATUS.FINISH;
		return ret;
	}

	@Override
	public int stopScan1(int handle) {
		int ret = -1;
		if(handle != -1)
			ret = super.stopScan(handle);
		return ret;
	}


	@Override
	public void RegisterMsgCallback(OnMsgCallback callback,long msgID) {
		
				List<OnMsgCallback> callbackList= mMap_Callback.get(Long.valueOf(msgID));
				if(callbackList ==null){
					List<OnMsgCallback> list = new ArrayList<OnMsgCallback>();
					list.add(callback);
					mMap_Callback.put(Long.valueOf(msgID), list);
				}else{
					if(!callbackList.contains(callback)){
						callbackList.add(callback);
					}
				}
	}
	
	@Override
	public void UnRegisterMsgCallback(OnMsgCallback callback) {
			Set<Long> keys = mMap_Callback.keySet();
			Iterator<Long> iter = keys.iterator();
			while(iter.hasNext()){
				List<OnMsgCallback> list = mMap_Callback.get(iter.next());
				if(list != null){
					list.remove(callback);
				}
			}
	}
	
	/**
	 * The event ID is widened from int to long to match the map keys. A copy of the list is walked,
	 * so a callback may register or unregister while it runs.
	 */
	private void sendMsgToCallBack(long msg , Object data){
		List<OnMsgCallback> callbackList = mMap_Callback.get(Long.valueOf(msg));
		if(callbackList != null){
    		for(OnMsgCallback callback : new ArrayList<OnMsgCallback>(callbackList)){
    			Log.i(TAG, "+++ callback:"+callback+"  msg:"+msg+"  +++");
    			callback.onMsgCallback(msg, data);
    		}
    	}
	}

	@Override
	public long getCurrentScanFreq() {
		return mCurScanFreq;
	}
	
	@Override
	public int startSyncTDT(){
		return super.startSyncTDT(mDVB.getLinkCode());
	}
}
