/*
 * Passes FCDvb's advertisement update events on to OnMsgCallback listeners. The constructor
 * subscribes this object to EVENT_AD_UPDATE on the given FCDvb, and finalize unsubscribes it. Each
 * event notify receives becomes an "arg1|arg2" string, which goes to the callbacks registered
 * under that event's id.
 */
package com.syvorix.common.ctrl;

import android.hidvb.ADManager;
import android.hidvb.DVBEnum;
import android.util.Log;

import com.syvorix.common.util.OnMsgCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ADControl extends ADManager implements MessageListener {

	private FCDvb mDVB;
	/**
	 * Holds callbacks per message id. A callback is stored at most once in each id's list but may
	 * appear under several ids, and ids keep their insertion order.
	 */
	private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>>();
	private static final String TAG = "ADControl";

	public ADControl(FCDvb dvb) {
		mDVB = dvb;
		RegADControlMsg();

	}

	/**
	 * When the constructor was given a null FCDvb, nothing is subscribed and notify is not driven
	 * by FCDvb.
	 */
	void RegADControlMsg() {
		if (mDVB != null) {
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_AD_UPDATE.value(), this, 0);
		}
	}

	void UnRegADControlMsg() {
		if (mDVB != null) {
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_AD_UPDATE.value(), this, 0);
		}
	}

	/**
	 * A callback is reached only when msgID equals the int that notify forwards, which is the
	 * EVENT_AD_UPDATE value; callbacks stored under other ids are kept but never called.
	 */
	public void registerMsgCallback(OnMsgCallback callback, long msgID) {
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
	 * Removes the callback from each id's list; lists that become empty stay in the map.
	 */
	public void unRegisterMsgCallback(OnMsgCallback callback) {
		for (Long key : mMap_Callback.keySet()) {
			List<OnMsgCallback> list = mMap_Callback.get(key);
			if (list != null)
				list.remove(callback);
		}
	}

	private void sendMsgToCallBack(long msg, Object data) {
		List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
		if (callbackList != null) {
			for (OnMsgCallback callback : callbackList) {
				callback.onMsgCallback(msg, data);
			}
		}
	}

	/**
	 * Unsubscription is tied to finalization, so it happens only when this object is collected.
	 */
	@Override
	public void finalize() throws Throwable {
		UnRegADControlMsg();
		super.finalize();
	}

	/**
	 * The int what is widened to a long map key. With arg1 = 3 and arg2 = 7, callbacks receive
	 * "3|7"; obj is not passed on.
	 */
	public void notify(int what, int arg1, int arg2, Object obj) {
		Log.d(TAG, "AD msg: " + what + " " + arg1 + " " + arg2);
		if (what == DVBEnum.MessageType.EVENT_AD_UPDATE.value()) {
			String temp = arg1 + "|" + arg2;
			sendMsgToCallBack(what, temp);
		}
	}

}
