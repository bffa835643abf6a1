/*
 * Serves as the single access point to the DVB stack: it builds the platform description handed to
 * hidvb, creates each feature controller lazily on first request, and routes numbered events to
 * registered listeners. The DVB type comes from DVBConstant at construction and decides the link
 * code and which controller the type-dependent getters return. Events enter through sendMsgTo, are
 * queued on a dedicated "FCDvb" HandlerThread, and handleMessage calls every listener registered
 * for that event id on that thread. The listener map is shared by the registration methods and the
 * dispatch loop, and each of them takes its lock.
 */
package com.syvorix.common.ctrl;

import android.content.Context;
import android.hidvb.DVBEnum;
import android.hidvb.DeviceInfo;
import android.hidvb.DeviceUploadInfo;
import android.hidvb.IdvbMessage;
import android.hidvb.Multiplexer;
import android.hidvb.PlatformInfo;
import android.hidvb.hidvb;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.VPDJni;
import android.util.Log;

import com.syvorix.common.util.DVBTYPE;
import com.fc.dvb.provider.DVBConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FCDvb implements IdvbMessage {
	private EventHandler mEventHandler;
	private PlatformInfo mPlatInfo;
	private PlayerControl mPlayer;
	private PVRControl mPvrCtrl;
	private EPGControl mEpgCtrl;
	private CableControl mCableCtrl;
	private TerControl mTerCtrl;
	private HWControl mHWCtrl;
	private CaOptCtrl mCaOptCtrl;
	private DLControl mDLCtrl;
	private ADControl mADCtrl;
	private FCDvbDatabase mDvbDb;
	/**
	 * Both defaults are overwritten in the constructor, by the DVBConstant lookup and by
	 * initLinkCode.
	 */
	private DVBTYPE mDvbType = DVBTYPE.DVBT;
	private DVBEnum.LINKCODE mLinkCode = DVBEnum.LINKCODE.LINKCODETER0;
	/**
	 * Maps an event id to its listeners; every read and write here synchronizes on this map
	 * itself.
	 */
	private HashMap<Integer, EventHandleList> mListnerMap;
	private Context mContext;
	private static String TAG = "FCDvb";
	private static String DVBSync = "dvbSync";
	private static FCDvb mDvbInstance = null;
	/**
	 * Each lock below guards the lazy creation of one controller, so building one controller never
	 * waits on another.
	 */
	private static Object playSync = new Object();
	private static Object epgSync = new Object();
	private static Object pvrSync = new Object();
	private static Object hwctrlSync = new Object();
	private static Object optSync = new Object();
	private static Object dbSync = new Object();
	private static Object cableSync = new Object();
	private static Object terSync = new Object();
	private static Object cactrlSync = new Object();
	private static Object dboptSync = new Object();
	private static Object dlSync = new Object();
	private static Object adSync = new Object();

	/**
	 * The handler thread is started before anything else so that mEventHandler exists before
	 * hidvb.registerMsgCallback runs, and platform info is pushed only after the DVB type has been
	 * read.
	 */
	private FCDvb(Context context) {
		Log.d(TAG, "DVB constructed !! ");
		mContext = context;
		mListnerMap = new HashMap<Integer, EventHandleList>();
		HandlerThread handlerThread = new HandlerThread("FCDvb");
		handlerThread.start();
		mEventHandler = new EventHandler(this, handlerThread.getLooper());
		mDvbType = DVBConstant.getInstance(mContext).getDVBType();
		initLinkCode();
		initPlatformInfo();
		hidvb.registerMsgCallback(this);
	}
	
	public Context getContext()
	{
		return mContext;
	}

	/**
	 * The context is used only on the first call, and later calls ignore their argument.
	 */
	public static FCDvb getInstance(Context context) {
		synchronized (DVBSync) {
			if (mDvbInstance == null) {
				mDvbInstance = new FCDvb(context);
			}
		}
		return mDvbInstance;
	}
	
	private void initPlatformInfo(){
		mPlatInfo = new PlatformInfo();
		// Types other than DVBC and DVBT leave dvbType as PlatformInfo's default.
		if(mDvbType == DVBTYPE.DVBC){
			mPlatInfo.dvbType = 0;
		}else if(mDvbType == DVBTYPE.DVBT){
			mPlatInfo.dvbType = 1;
		}
		String softVer = getSoftwareVersion();
		if(softVer != null){
			// Of the recognised substrings only "HDV" sets isInDemod to true, and an unrecognised
			// string gives false as well.
			if(softVer.contains("HBV")){
				mPlatInfo.isInDemod = false;
			}else if(softVer.contains("HDV")){
				mPlatInfo.isInDemod = true;
			}else if(softVer.contains("HCV")){
				mPlatInfo.isInDemod = false;
			}else if(softVer.contains("HFV")){
				mPlatInfo.isInDemod = false;
			}else{
				/* 默认*/
				mPlatInfo.isInDemod = false;
			}
		}
		mPlatInfo.softVer = softVer;
		// NIT version and region code come from DVBConstant each time, and the assembled object is
		// then sent to hidvb in one call.
		mPlatInfo.nitVer = DVBConstant.getInstance(mContext).getNitVer();
		mPlatInfo.regionCode = DVBConstant.getInstance(mContext).getRegionCode();
		Log.i(TAG,"+++ NitVer:"+mPlatInfo.nitVer+" +++");
		hidvb.GetInstance().setPlatformInfo(mPlatInfo);
	}
	
	/**
	 * Changes one field of the info built at construction and sends the whole object to hidvb
	 * again.
	 */
	public void setRegionCode(int regionCode){
		mPlatInfo.regionCode = regionCode;
		hidvb.GetInstance().setPlatformInfo(mPlatInfo);
	}

	/**
	 * Loads VPDJni by reflection and returns "" if the class is absent or any step throws, so
	 * callers get a string and never an exception.
	 */
	public static String getSoftwareVersion() {
		String softVerStr = "";
		Class<?> vpdClass = null;
		try {
			vpdClass = Class.forName("android.os.VPDJni");
			VPDJni vpdjni = (VPDJni) vpdClass.newInstance();

			byte[] b = vpdjni.getSoftVersion();
			if (null == b) {
				softVerStr = "";
			} else {
				softVerStr = new String(b).trim();
			}
		} catch (Exception e) {
			Log.e(TAG, "read version fail : ClassNotFound");
			return "";
		}
		return softVerStr;
	}

	/**
	 * Drops the cached controllers and the database so the next getter builds fresh ones, while
	 * the singleton itself is kept.
	 */
	public static void freeInstance() {
		synchronized (DVBSync) {
			if (mDvbInstance != null) {
				mDvbInstance.mPlayer = null;
				mDvbInstance.mCableCtrl = null;
				mDvbInstance.mTerCtrl = null;
				mDvbInstance.mDvbDb = null;
				mDvbInstance.mEpgCtrl = null;
				mDvbInstance.mPvrCtrl = null;
				mDvbInstance.mHWCtrl = null;
			}
		}
	}

	public synchronized FCDvbDatabase getDvbDatabase() {
		synchronized (dbSync) {
			if (mDvbDb == null) {
				// The database and every controller get the singleton, not this, as their owner.
				mDvbDb = new FCDvbDatabase(mDvbInstance);
			}
		}
		return mDvbDb;
	}
	
	/**
	 * Only the link code follows the new type, and any value set through setLinkCode is replaced;
	 * mPlatInfo keeps the type it had at construction.
	 */
	public void setDvbType(DVBTYPE type){
		mDvbType = type;
		initLinkCode();
	}

	public PlayerControl getPlayerCtrl() {
		synchronized (playSync) {
			if (mPlayer == null) {
				mPlayer = new PlayerControl(mDvbInstance);
			}
		}
		return mPlayer;
	}
	
	public ADControl getADCtrl(){
		synchronized (adSync){
			if(mADCtrl == null){
				mADCtrl = new ADControl(mDvbInstance);
			}
		}
		return mADCtrl;
	}
	
	/**
	 * DVBC gives the cable controller and DVBT the terrestrial one; DVBS or any other type returns
	 * null.
	 */
	public IDvbComCtrl getDvbComCtrl(){
		IDvbComCtrl ctrl = null;
		switch ( mDvbType )
		{
		case DVBC:
			ctrl = getCableCtrl();
			break;
		case DVBT:
			ctrl = getTerCtrl();
			break;	
		}
		return ctrl;
	}
	
	public DLControl getDLCtrl(){
		if(mDLCtrl == null){
			mDLCtrl = new DLControl(mDvbInstance);
		}
		return mDLCtrl ;
	}

	/**
	 * Uses the same choice as getDvbComCtrl, so it returns null for DVBS or any other type.
	 */
	public Multiplexer getMultiplexer() {
		Multiplexer ctrl = null;
		switch (mDvbType) {
		case DVBC:
			ctrl = getCableCtrl();
			break;
		case DVBT:
			ctrl = getTerCtrl();
			break;
		}
		return ctrl;
	}

	private CableControl getCableCtrl() {
		synchronized (cableSync) {
			if (mCableCtrl == null) {
				mCableCtrl = new CableControl(mDvbInstance);
			}
		}
		return mCableCtrl;
	}

	private TerControl getTerCtrl() {
		synchronized (terSync) {
			if (mTerCtrl == null) {
				mTerCtrl = new TerControl(mDvbInstance);
			}
		}
		return mTerCtrl;
	}

	public CaOptCtrl getCaOptCtrl() {
		synchronized (cactrlSync) {
			if (mCaOptCtrl == null) {
				mCaOptCtrl = new CaOptCtrl(mDvbInstance);
			}
		}
		return mCaOptCtrl;
	}

	public HWControl getHWCtrl() {
		synchronized (hwctrlSync) {
			if (mHWCtrl == null) {
				mHWCtrl = new HWControl(mDvbInstance);
			}
		}
		return mHWCtrl;
	}

	public synchronized EPGControl getEPGCtrl() {
		synchronized (epgSync) {
			if (mEpgCtrl == null) {
				mEpgCtrl = new EPGControl(mDvbInstance);
			}
		}
		return mEpgCtrl;
	}

	public synchronized PVRControl getPVRCtrl() {
		synchronized (pvrSync) {
			if (mPvrCtrl == null) {
				mPvrCtrl = new PVRControl(mDvbInstance);
			}
		}
		return mPvrCtrl;
	}

	/**
	 * A type not named in the switch falls back to the cable link code.
	 */
	private void initLinkCode() {
		switch (mDvbType) {
		case DVBC:
			mLinkCode = DVBEnum.LINKCODE.LINKCODECABLE0;
			break;

		case DVBT:
			mLinkCode = DVBEnum.LINKCODE.LINKCODETER0;
			break;

		case DVBS:
			mLinkCode = DVBEnum.LINKCODE.LINKCODESAT0;
			break;
		default:
			mLinkCode = DVBEnum.LINKCODE.LINKCODECABLE0;
			break;
		}
	}

	public DVBTYPE getDvbType() {
		return mDvbType;
	}

	public void setLinkCode(DVBEnum.LINKCODE linkcode) {
		mLinkCode = linkcode;
	}

	public DVBEnum.LINKCODE getLinkCode() {
		return mLinkCode;
	}
	
	public void setDeviceInfo(DeviceInfo devinfo){
		devinfo.setDeviceInfo();
	}
	
	public DeviceUploadInfo getUploadInfo(){
		DeviceUploadInfo devinfo = new DeviceUploadInfo();
		devinfo.getUploadInfo();
		return devinfo;
	}
	
	/**
	 * Removes queued messages with this id that the handler thread has not yet handled.
	 */
	public void clearEvent(int msgId){
		if(mEventHandler != null){
			mEventHandler.removeMessages(msgId);
		}
	}

	/**
	 * Runs on the "FCDvb" HandlerThread, so listeners are never called on the thread that sent the
	 * event.
	 */
	private class EventHandler extends Handler {
		private FCDvb mDVB;

		public EventHandler(FCDvb dvb, Looper looper) {
			super(looper);
			mDVB = dvb;
		}

		@Override
		public void handleMessage(Message msg) {
			// Held while the listeners run, so a listener that another thread registers or
			// unregisters meanwhile shifts no index of this loop.
			synchronized (mListnerMap) {
				try {
					EventHandleList HandleList = mListnerMap.get(msg.what);
					Log.d(TAG, "JAVA DVB " + Integer.toHexString(msg.what));
					if (HandleList != null) {
						// size() is read on each pass because a listener that throws is removed
						// from the list inside this loop.
						for (int i = 0; i < HandleList.size(); i++) {
							EventMapType Dvblistener = HandleList.get(i);
							try {
								if (Dvblistener != null) {
									Dvblistener.mEventListener.notify(msg.what,
											msg.arg1, msg.arg2, msg.obj);
								} else {
									Log.d(TAG, "Listener is null for msg : "
											+ msg.what);
								}
							} catch (Exception e) {
								Log.d(TAG, "you may forget to unregister the callback");
								// A listener that throws is unregistered for this event id; i--
								// keeps the loop from skipping the entry that shifts into its
								// slot.
								HandleList.remove(Dvblistener);
								i--;
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, " Exception ", e);
				}
			}

		}
	};

	/**
	 * Listener list for one event id; AddMessageHandle keeps at most one entry for a given
	 * listener.
	 */
	private class EventHandleList {
		List<EventMapType> MessageHandleList = new ArrayList<EventMapType>();

		public void AddMessageHandle(EventMapType obj) {
			for (int i = 0; i < MessageHandleList.size(); i++) {
				EventMapType EventObj = MessageHandleList.get(i);
				// Duplicates are judged by the listener's equals, so registering the same listener
				// again with a different PrivateParam keeps the first entry's values.
				if (EventObj.mEventListener.equals(obj.mEventListener)) {
					return;
				}
			}
			MessageHandleList.add(obj);
		}

		public void clear() {
			MessageHandleList.clear();
		}

		public int size() {
			return MessageHandleList.size();
		}

		public EventMapType get(int param) {
			return MessageHandleList.get(param);
		}

		public void remove(EventMapType obj) {
			MessageHandleList.remove(obj);
		}

		public void remove(int index) {
			MessageHandleList.remove(index);
		}
	};

	/**
	 * mEventType and mPrivateParam are stored for each registration, but dispatch reads only
	 * mEventListener.
	 */
	private class EventMapType {
		public int mEventType;
		public MessageListener mEventListener;
		public int mPrivateParam;

		EventMapType(int EventType, MessageListener EventListener,
				int PrivateParam) {
			mEventType = EventType;
			mEventListener = EventListener;
			mPrivateParam = PrivateParam;
		}
	};

	// 从mListnerMap中取出该EventID的Handler链表，如果存在，则将要注册的Handler添加进链表（已注册的不重复添加），
	// 如果不存在，则新建链表，添加后放入mListnerMap中
	public void RegisterMessageHandler(int EventID,
			MessageListener EventListener, int PrivateParam) {
		synchronized (mListnerMap) {
			EventHandleList MessageHandle = mListnerMap.get(EventID);
			if (MessageHandle == null) {
				MessageHandle = new EventHandleList();
			}
			MessageHandle.AddMessageHandle(new EventMapType(EventID, EventListener,
					PrivateParam));
			// Putting the list back is needed only when it was just created, and is harmless
			// otherwise.
			mListnerMap.put(EventID, MessageHandle);
		}
	}

	// 找到该EventID对应的EventHandleList链表，如果存在，遍历List，清除与EventListener匹配的EventHandler
	// 如果List为0，则从mListnerMap中清除该EventID，如果未找到相应的EventHandleList，则直接退出
	public void UnRegisterMessageHandler(int EventID,
			MessageListener EventListener, int PrivateParam) {
		// PrivateParam plays no part in matching; entries are removed only by listener equality.
		synchronized (mListnerMap) {
			EventHandleList HandleList = mListnerMap.get(EventID);
			if (HandleList != null) {
				for (int i = 0; i < HandleList.size(); i++) {
					EventMapType EventObj = HandleList.get(i);
					if (EventObj.mEventListener.equals(EventListener)) {
						HandleList.remove(i);
					}
				}
				if (HandleList.size() == 0) {
					mListnerMap.remove(EventID);
				}
			}
		}
	}

	/**
	 * Returns immediately, and listeners run later on the handler thread in registration order.
	 */
	public void sendMsgTo(int what, int arg1, int arg2, Object obj) {
		if (mEventHandler != null) {
			Message m = mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mEventHandler.sendMessage(m);
		}
	}

}
