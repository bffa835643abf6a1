/*
 * Bridges download-related DVB events to application callbacks. On construction it registers
 * itself with the FCDvb instance for four messages: private data, tuner lock, tuner unlock and
 * download error. finalize unregisters the same four. Each incoming notify is routed by its
 * message type to the callbacks registered for that type through registerMsgCallback. Private-data
 * events carry a channel index derived from the message Id, and every other event carries arg1.
 */
package com.syvorix.common.ctrl;

import android.hidvb.DVBEnum;
import android.hidvb.Download;
import android.hidvb.PrivateDataMessage;
import android.util.Log;

import com.syvorix.common.util.OnMsgCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DLControl extends Download implements MessageListener {

    private static final String TAG = "DLControl";
    private FCDvb mDVB = null;
    /**
     * Callbacks keyed by message type. The int type from notify widens to long and boxes to Long,
     * so it matches the keys stored by registerMsgCallback.
     */
    private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>> ();

    public DLControl(FCDvb dvb) {
	    super();
	    mDVB = dvb;
        RegDLControlMsg();
    }

    /**
     * Skipped when no FCDvb was supplied, and then this object is registered for no messages.
     */
    void RegDLControlMsg() {
        if (mDVB != null) {
            mDVB.RegisterMessageHandler (DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value(), this, 0);
            mDVB.RegisterMessageHandler (DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
            mDVB.RegisterMessageHandler (DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
            mDVB.RegisterMessageHandler (DVBEnum.MessageType.EVENT_DL_ERROR .value(), this, 0);
        }
    }

    void UnRegDLControlMsg() {
        if (mDVB != null) {
            mDVB.UnRegisterMessageHandler (DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value(), this, 0);
            mDVB.UnRegisterMessageHandler (DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
            mDVB.UnRegisterMessageHandler (DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
            mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_DL_ERROR .value(), this, 0);
        }
    }

    /**
     * Creates the list on the first use of an ID. A callback already in that ID's list is not
     * added twice, so it is called once per event.
     */
    public void registerMsgCallback(OnMsgCallback callback, long msgID) {
        List<OnMsgCallback> callbackList = mMap_Callback.get(msgID);
        if(callbackList == null){
            callbackList = new ArrayList<OnMsgCallback>();
            callbackList.add(callback);
            mMap_Callback.put(msgID, callbackList);
        } else {
            if (!callbackList.contains(callback)) {
                callbackList.add(callback);
            }
        }
    }
    
    /**
     * Removes the callback from every message type's list. Emptied lists stay in the map, and
     * dispatch then loops over nothing.
     */
    public void unRegisterMsgCallback(OnMsgCallback callback){
       Set<Long> set = mMap_Callback.keySet();
       for (Long key : set) {
           List<OnMsgCallback> list = mMap_Callback.get(key);
           if (list != null) {
               list.remove(callback);
           }
       }
    }
    
    private void sendMsgToCallBack(long msg, Object data){
        List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
        if(callbackList != null){
            for(OnMsgCallback callback: callbackList){
                callback.onMsgCallback(msg, data);
            }
        }
    }

     public void finalize() throws Throwable {
        UnRegDLControlMsg();
        super.finalize();
      }

     @Override
    public void notify(int what, int arg1, int arg2, Object obj) {
        Log.d(TAG,"DL msg: " + what + " " + arg1 + " " + arg2);
        if (what == DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value()) {
            if(obj instanceof PrivateDataMessage) {
                PrivateDataMessage msg = (PrivateDataMessage)obj;
                // The channel is zero-based relative to EVENT_PRI_DL_CHANNEL1: an Id equal to that
                // value gives 0, and the next Id gives 1.
                int channelID = msg.Id - DVBEnum.MessageType.EVENT_PRI_DL_CHANNEL1.value();
                sendMsgToCallBack(what, new Integer (channelID));
            }
        } else {
            // Other types pass only arg1, boxed. arg2 is only logged and obj is ignored.
            sendMsgToCallBack(what, new Integer (arg1));
        }
    }
}
