/*
 * Drives cable channel scanning on top of the inherited CableChDot scanner and turns the scanner's
 * events into stored records and app callbacks. The constructor registers this object with FCDvb
 * for a fixed set of message ids when the DVB type is DVBC, and finalize() removes them again. A
 * caller registers OnMsgCallback listeners per message id, then starts a scan, which tunes with
 * connect() and asks the superclass to search. When FCDvb delivers an event to notify(), results
 * are read back from the superclass, written to the FCDvbDatabase and handed to the listeners for
 * that id. mCurScanFreq and isSearching are shared between the start, stop and event paths.
 */
package com.syvorix.common.ctrl;

import android.hidvb.Audio;
import android.hidvb.BouquetData;
import android.hidvb.BouquetTab;
import android.hidvb.CableChDot;
import android.hidvb.CableChDotData;
import android.hidvb.DBNode;
import android.hidvb.DVBEnum;
import android.hidvb.LoaderData;
import android.hidvb.ProgData;
import android.util.Log;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.common.util.OnMsgCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result accessors such as getServiceCount(), getCableChDotData() and getBouquetName() come from
 * the superclass and are read inside notify() when the matching end event arrives.
 */
public class CableControl extends CableChDot implements MessageListener,
		IDvbComCtrl {
	/**
	 * Supplies the link code passed to the superclass scan and connect calls, the database, and
	 * message registration.
	 */
	private FCDvb mDVB;
	private static String TAG = CableControl.class.getSimpleName();
	/**
	 * Taken from mDVB in the constructor; the search end events in notify() write their results
	 * here before listeners are told.
	 */
	private FCDvbDatabase mDB;
	/**
	 * Frequency of the channel dot given to the last start method, kept as a long; sent with
	 * EVENT_HW_TUNER_DROP, returned by getCurrentScanFreq() and reset to 0 by stopScan1().
	 */
	private long mCurScanFreq = 0;

	private enum E_STATUS {
		INIT, SEARCH, STOP, FINISH;
	};

	/**
	 * Set to INIT at each start attempt and to SEARCH once a scan starts. stopScan1() sets STOP or
	 * FINISH depending on whether the superclass stop returned -1.
	 */
	private E_STATUS status = E_STATUS.INIT;

	/**
	 * dvb must be non-null, because getDvbDatabase() is called before RegCableControlMsg()
	 * performs its null check.
	 */
	public CableControl(FCDvb dvb) {
		mDVB = dvb;
		mDB = mDVB.getDvbDatabase();
		RegCableControlMsg();
	}

	/**
	 * Mirrors RegCableControlMsg(), so the handlers added in the constructor are removed when the
	 * object is collected.
	 */
	@Override
	public void finalize() throws Throwable {
		UnRegCableControlMsg();
		super.finalize();
	}

	/**
	 * Registers this object for fifteen message ids, all with argument 0. For any DVB type other
	 * than DVBC no handler is added here, so notify() gets none of these events through this
	 * registration.
	 */
	void RegCableControlMsg() {
		if (mDVB != null && mDVB.getDvbType() == DVBTYPE.DVBC) {

			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_NITEND.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_LIEND.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_LOADEREND.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_SINGLEEND.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_STATE_RUNSTATE
					.value(), this, 0);

			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_DROP.value(), this, 0);

			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_BATEND.value(), this, 0);

			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_TDT_TIME
					.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_NEEDLOCKFREQ.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_SVRGROUPEND
					.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_HUZREGIONEND
					.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_NITPRIVEND.value(), this,
					0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_FTEND.value(), this, 0);
		}
	}

	/**
	 * Must list the same ids and arguments as RegCableControlMsg(); an id added there but not here
	 * stays registered after finalize().
	 */
	void UnRegCableControlMsg() {
		if (mDVB != null && mDVB.getDvbType() == DVBTYPE.DVBC) {

			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_NITEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_LIEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_LOADEREND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_SINGLEEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_STATE_RUNSTATE
					.value(), this, 0);

			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_LOCK
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_DROP
					.value(), this, 0);

			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_BATEND
					.value(), this, 0);

			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_TDT_TIME
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_CA_NEEDLOCKFREQ
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_SVRGROUPEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_HUZREGIONEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_SEARCH_NITPRIVEND
					.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SEARCH_FTEND.value(), this, 0);
		}
	}

	/**
	 * Blocks a second start. It is set true only after a start method gets a result other than -1,
	 * and it is cleared by EVENT_HW_TUNER_DROP and by stopScan1().
	 */
	private boolean isSearching = false;

	public boolean isSearching() {
		return isSearching;
	}

	/**
	 * Dispatches one FCDvb event by id. Search end events read results from the superclass, store
	 * them in mDB and pass a derived object to sendMsgToCallBack(). Hardware and remaining events
	 * are forwarded with null, the scan frequency or arg1.
	 */
	public void notify(int what, int arg1, int arg2, Object obj) {
		Log.v(TAG, "CableControl notify: msgId 0x" + Integer.toHexString(what)+ " " + arg1 + " " + arg2);		
		// arg1 carries the frequency of the finished single-frequency search, and that frequency
		// is stamped on each kept program.
		if (what == DVBEnum.MessageType.EVENT_SEARCH_SINGLEEND.value()) {
			int freq = arg1;
			int ServiceCount = super.getServiceCount();
			Log.d(TAG, "get the service count:" + ServiceCount);
			ArrayList<FCProgData> dataList = new ArrayList<FCProgData>();
			for (int i = 0; i < ServiceCount; i++) {
				ProgData data = super.getServiceData(i);
				if (data != null) {
					// Audio-only services are normalised here. With no video PID and a first audio
					// entry whose PID is non-zero, ServiceType becomes 2: VideoPid 0, AudioExtNum
					// 1 and Audiopid 0x200 gives type 2. The AudioExtNum test short-circuits, so
					// AudioEX.get(0) is read only when an entry exists.
					if (data.VideoEX.VideoPid == 0 && data.AudioExtNum != 0
							&& ((Audio) data.AudioEX.get(0)).Audiopid != 0) {
						data.ServiceType = 2;
					}

					// A service is kept if its type is 3, it has a video PID, or its first audio
					// PID is non-zero. A service with VideoPid 0, no audio entries and type 1 is
					// only logged as invalid, and is neither stored nor sent.
					if (data.ServiceType == 3
							|| data.VideoEX.VideoPid != 0
							|| (data.AudioExtNum != 0 && ((Audio) data.AudioEX.get(0)).Audiopid != 0)) {
						FCProgData fcData = new FCProgData();
						fcData.frequency = freq;
						fcData.fromProgData(data);
						mDB.AddProgramData(fcData);
						dataList.add(fcData);
						Log
								.d(
										TAG,
										"get the program :  "
												+ i
												+ " : "
												+ data.ProgramName
												+ "  frequency: "
												+ freq
												+ " serviceType:"
												+ data.ServiceType
												+ " videoPid:"
												+ data.VideoEX.VideoPid
												+ " serviceID:"
												+ data.ServiceID
												+ " networkID:"
												+ data.NetworkID
												+ " TsID:"
												+ data.TsID
												+ "  providerName: "
												+ data.providerName
												+ " audioType:"
												+ data.AudioChannel
												+ " tableVersion:"
												+ data.tableVersion);
					} else {
						Log.d(TAG, "invalid program :  " + i + " : "
								+ data.ProgramName + "  frequency: " + freq
								+ " serviceType:" + data.ServiceType
								+ " serviceID:" + data.ServiceID
								+ " networkID:" + data.NetworkID + " TsID:"
								+ data.TsID + " AudioExtNum:"
								+ data.AudioExtNum + " videoPid:"
								+ data.VideoEX.VideoPid);
					}
				} else {
					Log.d(TAG, "get the program data failed");
				}

			}
			// Listeners get the list of kept programs, which is empty when no service passed the
			// test.
			sendMsgToCallBack(what, dataList);
		}
		//group
		else if (what == DVBEnum.MessageType.EVENT_SEARCH_SVRGROUPEND.value()) {
			
			// arg1 is the service group id; it is forwarded boxed as an Integer, and nothing is
			// stored.
			int serviceGroupId=arg1;
			
			sendMsgToCallBack(what, new Integer(serviceGroupId));
			
		}else if (what == DVBEnum.MessageType.EVENT_SEARCH_NITEND.value()) {
			int flag = arg1;
			int NitVer = arg2;
			mDB.setNITVersion(NitVer);
			Log.i(TAG, "++++  NitVer:" + NitVer + "  Flag:" + flag + "  ++++");
			// A flag of 255 is stored as -1 and any other value is stored unchanged: arg1 255
			// gives setFlag(-1), and arg1 3 gives setFlag(3).
			if (flag == 255) {
				mDB.setFlag(-1);
			} else {
				mDB.setFlag(flag);
			}

			ArrayList<FCChDotData> chDotList = new ArrayList<FCChDotData>();
			int CableChCount = super.getCableChDotCount();
			for (int chIndex = 0; chIndex < CableChCount; chIndex++) {
				// Each dot is stored in mDB and is also wrapped in an FCChDotData for the
				// listeners.
				CableChDotData data = super.getCableChDotData(chIndex);
				mDB.AddChDotData(data);
				Log.i(TAG, "++++ data  frequency: " + data.Frequency + " ++++");
				chDotList.add(new FCChDotData(data));
			}
			
			// regionCodeNum and regionCtlFreq, read below, are inherited fields; in this handler
			// they are only logged, after this call.
			super.getRegionFreq();
			
			Log.i(TAG, "+++ NIT region regionCodeNum :"
					+ regionCodeNum+ "+++");
			
			for (int regionIndex = 0; regionIndex < regionCodeNum; regionIndex++) {
				
				Log.i(TAG, "+++ NIT region freq :"
								+ regionCtlFreq.get(regionIndex)+ "+++");				
			}
			sendMsgToCallBack(what, chDotList);

		} else if (what == DVBEnum.MessageType.EVENT_SEARCH_LIEND.value()) {
			// Only arg2 is used. Unlike EVENT_SEARCH_NITEND, the flag in mDB is left untouched,
			// and the channel dots are stored but not sent.
			int NitVer = arg2;
			mDB.setNITVersion(NitVer);
			Log.i(TAG, "++++  NitVer:" + NitVer + "  ++++");
			int CableChCount = super.getCableChDotCount();
			for (int chIndex = 0; chIndex < CableChCount; chIndex++) {
				CableChDotData data = super.getCableChDotData(chIndex);
				mDB.AddChDotData(data);
				Log.i(TAG, "++++ data  frequency: " + data.Frequency + " ++++");

			}
			

			int ServiceCount = super.getServiceCount();
			Log.d(TAG, "get the service count:" + ServiceCount);
			ArrayList<FCProgData> dataList = new ArrayList<FCProgData>();
			// Every non-null service is stored and sent without the audio-only and validity tests
			// used for EVENT_SEARCH_SINGLEEND, and no frequency is set on it here.
			for (int serviceIndex = 0; serviceIndex < ServiceCount; serviceIndex++) {
				ProgData data = super.getServiceData(serviceIndex);
				if (data != null) {
					FCProgData fcData = new FCProgData();
					fcData.fromProgData(data);
					mDB.AddProgramData(fcData);
					dataList.add(fcData);
					Log.d(TAG, "get the program :  " + serviceIndex + " : "
							+ data.ProgramName + "  frequency: " + mCurScanFreq);
				} else {
					Log.d(TAG, "get the program data failed");
				}

			}
			sendMsgToCallBack(what, dataList);
		} else if (what == DVBEnum.MessageType.EVENT_SEARCH_BATEND.value()) {
			// Each bouquet name is stored, then every entry of that bouquet's info list, looked up
			// by BouquetID, is stored as well. Listeners receive only 0 as data.
			int count = super.getBouquetNameCount();
			Log.i(TAG, "+++++  EVENT_SEARCH_BATEND  count: " + count + "  +++++");
			
			for (int bouquetIndex = 0; bouquetIndex < count; bouquetIndex++) {
				
				BouquetTab bouquet = super.getBouquetName(bouquetIndex);
				mDB.AddBouquetData(bouquet);
				
				int size = super.getBouquetInfoListCount(bouquet.BouquetID);
				Log.i(TAG, "+++++  EVENT_SEARCH_BATEND  size: " + size+ " bouquetid:" + bouquet.BouquetID + " name:" + bouquet.BouquetName + "  +++++");
				
				for (int i = 0; i < size; i++) {
					
					BouquetData data = super.getBouquetInfo(bouquet.BouquetID, i);
					
					String log = "; BouquetID = 0x"            
							+ Integer.toHexString(data.BouquetID)            
							+ "; ServiceIndex = 0x"            
							+ Integer.toHexString(data.ServiceIndex)            
							+ "; NetworkID = 0x"            
							+ Integer.toHexString(data.NetworkID)            
							+ "; TsID = 0x"            
							+ Integer.toHexString(data.TsID)            
							+ "; ServiceID = 0x"            
							+ Integer.toHexString(data.ServiceID)            
							+ "; ChannelVolumeCompensate = 0x"            
							+ Integer.toHexString(data.ChannelVolumeCompensate)            
							+ "; ChannelVolumeTrack = 0x"            
							+ Integer.toHexString(data.ChannelVolumeTrack);
					
					Log.i(TAG, "+++++  EVENT_SEARCH_BATEND  " + log + "  +++++");
					mDB.AddBouquetInfoData(data);
				}
			}
			sendMsgToCallBack(what, 0);
		} else if (what == DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value()) {
			Log.i(TAG, "+++++  EVENT_HW_TUNER_UNLOCK ++++++");
			sendMsgToCallBack(what, null);

		} else if (what == DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value()) {
			sendMsgToCallBack(what, null);
		} else if (what == DVBEnum.MessageType.EVENT_HW_TUNER_DROP.value()) {
			Log.i(TAG, "+++++  EVENT_HW_TUNER_DROP  isSearching:" + isSearching
					+ "  +++++");
			// A tuner drop clears the search state, so a new start is accepted. Listeners receive
			// the boxed frequency from the last start call.
			isSearching = false;
			sendMsgToCallBack(what, mCurScanFreq);
		} else if (what == DVBEnum.MessageType.EVENT_SEARCH_LOADEREND.value()) {
			Log.i(TAG, "+++++  EVENT_SEARCH_LOADEREND ++++++");

			// Loader details are read from the superclass, logged and passed to listeners as the
			// LoaderData object itself, with no database write.
			LoaderData loaderdata = super.getLoaderData();
			Log.d(TAG, "get loaderData :  factoryId:" + loaderdata.FactoryID
					+ " HardwareVer:" + loaderdata.HardwareVer + "  SoftVer:"
					+ loaderdata.SoftVer + " startSN:" + loaderdata.StartSN
					+ "  endSN:" + loaderdata.EndSN + " downloaddate:"
					+ loaderdata.downloadDate + " PID:" + loaderdata.PID
					+ " reserved:" + loaderdata.Reserved + " userdata:"
					+ loaderdata.userData + " tsID:" + loaderdata.tsId);
			sendMsgToCallBack(what, loaderdata);
		}
		else if (what == DVBEnum.MessageType.EVENT_SEARCH_FTEND.value()) {
			Log.i(TAG, "+++++  EVENT_SEARCH_FTEND  arg1 :"
					+ arg1 + " +++++");
			
			// When arg1 is 0, nothing is read or stored, and the event still reaches listeners
			// with arg1.
			int hasData=arg1;
			
			if(hasData!=0)
			{
				int NitVer = arg2;
				mDB.setNITVersion(NitVer);
				
				// Unlike EVENT_SEARCH_NITEND, the flag is set to 0 here regardless of the event
				// arguments.
				mDB.setFlag(0);
				
				Log.i(TAG, "++++  NitVer:" + NitVer + "  Flag:"
						+ 0 + "  ++++");
				
				// CableChCount is reused below to match each kept service to a dot by TsID.
				int CableChCount = super.getCableChDotCount();
				
				for (int chIndex = 0; chIndex < CableChCount; chIndex++) 
				{
					CableChDotData data = super.getCableChDotData(chIndex);
					mDB.AddChDotData(data);
					Log.i(TAG, "++++ data  frequency: " + data.Frequency + " tsid:"+data.TsID+" networkId:"+data.NetworkID+" ++++");
				}
				
				int bqcount = super.getBouquetNameCount();
				
				Log.i(TAG, "+++++  EVENT_SEARCH_FTEND  bqcount: " + bqcount + "  +++++");
				
				for (int bqIndex = 0; bqIndex < bqcount; bqIndex++) {
					
					BouquetTab bouquet = super.getBouquetName(bqIndex);
					mDB.AddBouquetData(bouquet);
					
					int size = super.getBouquetInfoListCount(bouquet.BouquetID);
					
					Log.i(TAG, "+++++  EVENT_SEARCH_FTEND  bqinfosize: " + size+ "  +++++");
					
					for (int i = 0; i < size; i++) 
					{
						
						BouquetData data = super.getBouquetInfo(bouquet.BouquetID, i);
						
						String log = "; BouquetID = 0x"            
								+ Integer.toHexString(data.BouquetID)            
								+ "; ServiceIndex = 0x"            
								+ Integer.toHexString(data.ServiceIndex)            
								+ "; NetworkID = 0x"            
								+ Integer.toHexString(data.NetworkID)            
								+ "; TsID = 0x"            
								+ Integer.toHexString(data.TsID)            
								+ "; ServiceID = 0x"            
								+ Integer.toHexString(data.ServiceID)            
								+ "; ChannelVolumeCompensate = 0x"            
								+ Integer.toHexString(data.ChannelVolumeCompensate)            
								+ "; ChannelVolumeTrack = 0x"            
								+ Integer.toHexString(data.ChannelVolumeTrack);
						
						Log.i(TAG, "+++++  EVENT_SEARCH_FTEND  " + log + "  +++++");
						
						mDB.AddBouquetInfoData(data);
					}
				}
				
				int ServiceCount = super.getServiceCount();
				Log.d(TAG, "get the service count:" + ServiceCount);
				
				for (int serviceIndex = 0; serviceIndex < ServiceCount; serviceIndex++) 
				{
					ProgData data = super.getServiceData(serviceIndex);
					
					if (data != null) 
					{
						
						// Applies the same audio-only normalisation and the same keep test as
						// EVENT_SEARCH_SINGLEEND.
						if (data.VideoEX.VideoPid == 0 && data.AudioExtNum != 0
								&& ((Audio) data.AudioEX.get(0)).Audiopid != 0) {
							data.ServiceType = 2;
						}
						
						if (data.ServiceType == 3
								|| data.VideoEX.VideoPid != 0
								|| (data.AudioExtNum != 0 && ((Audio) data.AudioEX.get(0)).Audiopid != 0)) 
						{
							FCProgData fcData = new FCProgData();
							
							fcData.fromProgData(data);
							
							// Frequency and NetworkID come from the first dot with the service's
							// TsID. With dots TsID 3 at f1 and TsID 5 at f2, a service on TsID 5
							// gets f2. With no match, the values set by fromProgData() stay.
							for (int j = 0; j < CableChCount; j++) 
							{
								CableChDotData chdata = super.getCableChDotData(j);
								if(data.TsID==chdata.TsID)
								{
									fcData.frequency=chdata.Frequency;
									fcData.NetworkID=chdata.NetworkID;
									break;
								}
							}
							
							// Kept programs are stored but not collected into a list; listeners
							// only get arg1 below.
							mDB.AddProgramData(fcData);
							
							Log.d(TAG,"get the program :  "+ serviceIndex+ " : "+ data.ProgramName+ "  frequency: "+ fcData.frequency+" serviceType:" + data.ServiceType+ " videoPid:"+ data.VideoEX.VideoPid+ " serviceID:"+ data.ServiceID+ " networkID:"+ data.NetworkID+ " TsID:"+ data.TsID+ "  providerName: "+ data.providerName+" audioType:"+data.AudioChannel+" tableVersion:"+data.tableVersion);
						} else {
							
							Log.d(TAG,"invalid program :  "+ serviceIndex+ " : "
									+ data.ProgramName+ "  frequency: "+0+" serviceType:"
									+ data.ServiceType+ " serviceID:"+ data.ServiceID+" networkID:"
									+ data.NetworkID+ " TsID:"+ data.TsID+ " AudioExtNum:"
									+ data.AudioExtNum+ " videoPid:"+ data.VideoEX.VideoPid);
						}
					} else {
						Log.d(TAG, "get the program data failed");
					}

				}
				
			}
			sendMsgToCallBack(what, arg1);
		}
		else {
			// The remaining registered ids, such as run state, TDT time and CA lock requests, are
			// forwarded with arg1 and no database write.
			sendMsgToCallBack(what, arg1);
		}
	}

	/**
	 * Starts a search of the given type on the current link without tuning and without changing
	 * isSearching or status. The overload that takes a channel dot, and the empty-id fallback in
	 * startScanSvrBouquetID(), call it after connect().
	 */
	public int startScan(DVBEnum.SCANTYPE type) {
		return super.startScan(mDVB.getLinkCode(), type);

	}
	
	
	/**
	 * Tunes to the dot's frequency, symbol rate and modulation, then scans for the given bouquet
	 * ids. Returns -1 if a scan is already marked running or the tune fails; otherwise it returns
	 * the superclass result.
	 */
	public int startScanSvrBouquetID(FCChDotData data, String bqids) {
		int ret = -1;

		if (isSearching()) {
			Log.e(TAG, "+++ startScan is Searching. return +++");// when is seaching,can't call startScan(),retrun -1.
			return -1;
		}
		status = E_STATUS.INIT;

		CableChDotData cableData = new CableChDotData();
		cableData.Modulation = data.Modulation;
		cableData.Frequency = data.Frequency;
		cableData.SymbolRate = data.SymbolRate;
		ret = connect(cableData);
		// The frequency is recorded before the tune result is checked, so it stays set after a
		// failed connect.
		mCurScanFreq = data.Frequency;
		if (ret == -1) {
			Log.e(TAG, "connect fail.");
			return -1;
		}
		
		// A null or empty id string falls back to a plain BAT scan through startScan(type).
		if(bqids==null||bqids.equals(""))
		{
			Log.e(TAG, "+++ invaild param, use normal BAT scan +++");
			ret = startScan(DVBEnum.SCANTYPE.BAT);
		}
		else
		{
			ret = super.startScanBouquetID(mDVB.getLinkCode(), bqids);
			
		}
		
		// clear unlock event
		mDVB.clearEvent(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value());
		// Search state is set only for a result other than -1, while the unlock event above is
		// cleared either way.
		if (ret != -1) {
			status = E_STATUS.SEARCH;
			isSearching = true;
		}
		return ret;
	}
	
	/**
	 * Uses the same guard and tune sequence as startScanSvrBouquetID(), but searches by a single
	 * service group id and has no fallback.
	 */
	public int startScanSvrGroupId(FCChDotData data,int groupId) {
		int ret = -1;

		if (isSearching()) {
			Log.e(TAG, "+++ startScan is Searching. return +++");// when is seaching,can't call startScan(),retrun -1.
			return -1;
		}
		status = E_STATUS.INIT;

		CableChDotData cableData = new CableChDotData();
		cableData.Modulation = data.Modulation;
		cableData.Frequency = data.Frequency;
		cableData.SymbolRate = data.SymbolRate;
		ret = connect(cableData);
		mCurScanFreq = data.Frequency;
		if (ret == -1) {
			Log.e(TAG, "connect fail.");
			return -1;
		}
		
		ret = super.startScanGroupID(mDVB.getLinkCode(), groupId);
		
		
		// clear unlock event
		mDVB.clearEvent(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value());
		if (ret != -1) {
			status = E_STATUS.SEARCH;
			isSearching = true;
		}
		return ret;
	}
	
	
	

	/**
	 * General entry point: rejects an overlapping start through isSearching, tunes to the dot,
	 * records its frequency, then starts a scan of the given type.
	 */
	public int startScan(DVBEnum.SCANTYPE type, FCChDotData data) {
		int ret = -1;

		if (isSearching()) {
			Log.e(TAG, "+++ startScan is Searching. return +++");// when is seaching,can't call startScan(),retrun -1.
			return -1;
		}
		status = E_STATUS.INIT;

		CableChDotData cableData = new CableChDotData();
		cableData.Modulation = data.Modulation;
		cableData.Frequency = data.Frequency;
		cableData.SymbolRate = data.SymbolRate;
		ret = connect(cableData);
		Log.e(TAG, "+++  modulation:" + data.Modulation +" +++");
		mCurScanFreq = data.Frequency;
		if (ret == -1) {
			Log.e(TAG, "connect fail.");
			return -1;
		}
		ret = startScan(type);
		// clear unlock event
		mDVB.clearEvent(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value());
		if (ret != -1) {
			status = E_STATUS.SEARCH;
			isSearching = true;
		}
		return ret;
	}

	/**
	 * The node is cast to CableChDotData, so any other DBNode subtype throws ClassCastException.
	 * Success is read from the inherited connect handle: a handle of -1 returns -1, and any other
	 * handle returns 0.
	 */
	public int connect(DBNode data) {
		super.connect(mDVB.getLinkCode(), (CableChDotData) data);
		if (super.mConnectHandle.getHandle() == -1) {
			return -1;
		}
		return 0;
	}

	/**
	 * Only modulation, frequency and symbol rate are copied into a new CableChDotData before
	 * tuning; other fields of data are not passed on.
	 */
	public int connect(FCChDotData data) {
		CableChDotData cableData = new CableChDotData();
		cableData.Modulation = data.Modulation;
		cableData.Frequency = data.Frequency;
		cableData.SymbolRate = data.SymbolRate;
		super.connect(mDVB.getLinkCode(), cableData);
		if (mConnectHandle.getHandle() == -1) {
			return -1;
		}
		return 0;
	}

	public int stopScan1() {

		// Cleared first, so getCurrentScanFreq returns 0 and a new scan may start whether or not a
		// scan was running.
		mCurScanFreq = 0;
		isSearching = false;
		
		int ret=-1;
		
		// The superclass stop is called only when a scanner handle exists; otherwise ret stays -1
		// and status ends as FINISH.
		if(mScannerHandle.getHandle()!=-1)
		{
			ret = super.stopScan();
		}
		// For example, handle 7 with stopScan() returning 0 gives STOP and returns 0, while handle
		// -1 gives FINISH and returns -1.
		if (ret != -1) {
			status = E_STATUS.STOP;
		} else {
			status = E_STATUS.FINISH;
		}

		Log.i(TAG, " apple status:" + status);

		return ret;
	}

	/**
	 * Stops the scan for an explicit handle and returns -1 without a call when the handle is -1.
	 * Unlike stopScan1(), it leaves isSearching, status and mCurScanFreq unchanged.
	 */
	public int stopScan1(int handle) {

		int ret = -1;
		if (handle != -1)
			ret = super.stopScan(handle);

		return ret;
	}

	/**
	 * Maps a message id to its listeners and keeps ids in insertion order. A list is created on
	 * the first registration for an id and is never removed from the map.
	 */
	private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>>();

	/**
	 * Removes the callback from every id's list; emptied lists stay in the map and simply deliver
	 * to nobody.
	 */
	public void UnRegisterMsgCallback(OnMsgCallback callback) {
		for (Long key : mMap_Callback.keySet()) {
			List<OnMsgCallback> list = mMap_Callback.get(key);
			if (list != null)
				list.remove(callback);
		}
	}

	/**
	 * msg is boxed to Long for the lookup. An int id widened to long matches the key stored by
	 * RegisterMsgCallback. Messages with no listeners are dropped silently. A copy of the list is
	 * walked, so a callback may unregister itself while it runs.
	 */
	private void sendMsgToCallBack(long msg, Object data) {
		List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
		if (callbackList != null) {
			for (OnMsgCallback callback : new ArrayList<OnMsgCallback>(callbackList)) {
				callback.onMsgCallback(msg, data);
			}
		}
	}

	/**
	 * A callback is added once per id, and registering it again for the same id is ignored, but
	 * the same callback may be listed under several ids.
	 */
	public void RegisterMsgCallback(OnMsgCallback callback, long msgID) {
		List<OnMsgCallback> callbackList = mMap_Callback.get(msgID);
		if (callbackList == null) {
			List<OnMsgCallback> list = new ArrayList<OnMsgCallback>();
			list.add(callback);
			mMap_Callback.put(msgID, list);
		} else {
			if (!callbackList.contains(callback))
				callbackList.add(callback);
		}
	}

	/**
	 * Returns the frequency of the last start attempt, or 0 before any start and after
	 * stopScan1().
	 */
	public long getCurrentScanFreq() {
		return mCurScanFreq;
	}

	/**
	 * Starts TDT synchronisation on the current link and returns the superclass result unchanged.
	 */
	public int startSyncTDT() {
		return super.startSyncTDT(mDVB.getLinkCode());
	}
}
