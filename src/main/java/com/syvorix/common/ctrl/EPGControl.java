/*
 * Wraps the EPGManager to start and stop EPG collection and to read present, following and
 * schedule events for one service. A service is named by a pipe-separated string, which ParseUUID
 * turns into network, transport stream, service, frequency and optional date values. Each query
 * copies these values into an EPGDataFilter. The constructor registers this object with FCDvb for
 * three EPG messages, and finalize unregisters them. notify forwards ServiceMessage payloads to
 * callbacks registered per message type, using the same map scheme as DLControl.
 */
package com.syvorix.common.ctrl;

import android.hidvb.DVBEnum;
import android.hidvb.EPGData;
import android.hidvb.EPGDataFilter;
import android.hidvb.EPGManager;
import android.hidvb.ServiceMessage;
import android.text.format.DateFormat;
import android.util.Log;

import com.syvorix.common.util.OnMsgCallback;
import com.syvorix.common.util.PublicTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class EPGControl extends EPGManager implements MessageListener {
    private static String TAG = "EPGControl";
    private FCDvb mDVB = null;

    public EPGControl(FCDvb dvb) {
		super();
        mDVB = dvb;
        RegEPGControlMsg();
    }

    public void finalize() throws Throwable {
        UnRegEPGControlMsg();
        super.finalize();
    }

    /**
     * Parsed service key. Fields that ParseUUID leaves unset keep Java's default of zero.
     */
    private class FILTER_PARAM {
        public long tsId;
        public long networkId;
        public long serviceId;
        public long freq;
        public long mjd;
    }

    private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>> ();

    /**
     * Accepts three, four or five fields: networkId|tsId|serviceId, networkId|tsId|freq|serviceId,
     * or that form plus an eight-digit yyyyMMdd date converted to MJD. Returns null for null,
     * empty or fewer than three fields. A non-numeric field makes Long.parseLong throw
     * NumberFormatException.
     */
    private FILTER_PARAM ParseUUID(String uuid) {
        FILTER_PARAM param = new FILTER_PARAM();
        if ((uuid == null) || uuid.isEmpty()) return null;
        Log.w(TAG,"UUID: "+ uuid);
        // String.split drops trailing empty strings, so "1|2|" yields two elements and is
        // rejected, while "1||3" keeps its middle element.
        String [] elem = uuid.split("\\|");
        int size = elem.length;
        for (int i = 0; i < size; i++) {
            // Empty inner fields become zero, so "1||3" parses as networkId 1, tsId 0, serviceId
            // 3.
            if ((elem[i] == null) || elem[i].isEmpty()) {
                elem[i] = "0";
            }
        }

        if (size < 3) return null;
        if (size == 3) {
            param.networkId = Long.parseLong(elem[0]);
            param.tsId = Long.parseLong(elem[1]);
            param.serviceId = Long.parseLong(elem[2]);
            param.freq = 0;
        } else if (size == 4) {
            param.networkId = Long.parseLong(elem[0]);
            param.tsId = Long.parseLong(elem[1]);
            param.freq = Long.parseLong(elem[2]);
            param.serviceId = Long.parseLong(elem[3]);
        } else if (size == 5) {
            param.networkId = Long.parseLong(elem[0]);
            param.tsId = Long.parseLong(elem[1]);
            param.freq = Long.parseLong(elem[2]);
            param.serviceId = Long.parseLong(elem[3]);
            String dateTmp = elem[4];
            if(dateTmp.length() == 8) {
                int Y = Integer.parseInt(dateTmp.substring(0,4));
                int M = Integer.parseInt(dateTmp.substring(4,6));
                int D = Integer.parseInt(dateTmp.substring(6,8));
                Log.i(TAG, "+++ Y: " + Y + " M:" + M + " D:" + D + " +++");
                // The year is passed as an offset from 1900, with month and day unchanged.
                param.mjd = PublicTool.Date2MJD(Y-1900, M, D);
            } else {
                // A date of any length other than eight leaves mjd at zero, as the three- and
                // four-field forms do.
                param.mjd = 0;
            }
        }
        return param;
    }

    /**
     * Returns 0 without starting anything when the string cannot be parsed. Otherwise returns
     * whatever startEPG reports for the current link code and this filter, which includes the
     * parsed date.
     */
    public int StartCurEPG(String uuid) {
        FILTER_PARAM parm = ParseUUID(uuid);
        if (parm == null) {
            Log.e(TAG, "invid uuid: "+uuid);
            return 0;
        }
        Log.d(TAG, "StartCurEPG  tsId:"+ parm.tsId+ " networkId:"+ parm.networkId+ " serviceId:"+ parm.serviceId);
        EPGDataFilter filter = new EPGDataFilter();
        filter.TsID = parm.tsId;
        filter.NetworkID = parm.networkId;
        filter.ServiceID = parm.serviceId;
        filter.freq = parm.freq;
        filter.Index = 0;
        filter.MJD = parm.mjd;

        return super.startEPG(mDVB.getLinkCode(), filter);
    }

    /**
     * Starts collection with every filter field zeroed, unlike StartCurEPG, which fills the filter
     * from a parsed service string.
     */
    public int StartEPG() {
        Log.d(TAG, "StartEPG");
        EPGDataFilter filter = new EPGDataFilter();
        filter.TsID = 0;
        filter.NetworkID = 0;
        filter.ServiceID = 0;
        filter.freq = 0;
        filter.Index = 0;
        filter.MJD = 0;
        return super.startEPG(mDVB.getLinkCode(), filter);
    }

    /**
     * A return of -1 from stopEPG is logged as a failure and still passed back to the caller.
     */
    public int StopEGP() {
        Log.d(TAG, "StopEGP");
        int ret = super.stopEPG();
        if (ret == -1) {
            Log.e(TAG, "++++ stopEPG  fail.  ++++");
        }
        return ret;
    }

    /**
     * Reads the present event for the parsed service. Returns null for an unparsable string or
     * when the event's Duration is 0, which is treated as no event.
     */
    public EPGData getPEvent(String uuid) {
        Log.d(TAG, "get the p event ");
        EPGData presentData = null;
        FILTER_PARAM parm = ParseUUID(uuid);
        if (parm == null) {
            Log.e(TAG, "invid uuid: "+uuid);
            return null;
        }

        Log.d(TAG, "StartCurEPG  tsId:"+ parm.tsId+ " networkId:"+ parm.networkId+ " serviceId:"+ parm.serviceId);
        EPGDataFilter filter = new EPGDataFilter();
        filter.TsID = parm.tsId;
        filter.NetworkID = parm.networkId;
        filter.ServiceID = parm.serviceId;
        filter.freq = parm.freq;
        filter.Index = 0;
        // MJD is forced to 0 here, so a date in the string does not affect the present or
        // following lookup.
        filter.MJD = 0;

        presentData = super.getPresentEvent(filter);
        if (presentData.Duration == 0) {
            presentData = null;
            Log.w(TAG, "durian_test_new +++  presentData.Duration == 0  +++");
        } else {
            // Start time in milliseconds, the MJD day plus the BCD start time, used only for the
            // log line.
            long date1 = PublicTool.MJD2MillSecs(presentData.Mjd) + PublicTool.BCD4TimeToMillSecs(presentData.StartTime);
            Log.w(TAG, "durian_test_new +++ followEvent name: " + presentData.Name + "  date:" + DateFormat.format("yyyyMMdd", date1) + "  +++");
        }
        return presentData;
    }


    /**
     * Same lookup as getPEvent but through getFollowEvent, with the same null rules.
     */
    public EPGData getFEvent(String uuid) {
        Log.d(TAG, "get the f event ");
        EPGData followEvent = null;
        FILTER_PARAM parm = ParseUUID(uuid);
        if (parm == null) {
            Log.e(TAG, "invid uuid: "+uuid);
            return null;
        }
        Log.d(TAG, "StartCurEPG  tsId:"+ parm.tsId+ " networkId:"+ parm.networkId+ " serviceId:"+ parm.serviceId);
        EPGDataFilter filter = new EPGDataFilter();
        filter.TsID = parm.tsId;
        filter.NetworkID = parm.networkId;
        filter.ServiceID = parm.serviceId;
        filter.freq = parm.freq;
        filter.Index = 0;
        filter.MJD = 0;

        followEvent = super.getFollowEvent(filter);
         if (followEvent.Duration == 0) {
             followEvent = null;
            Log.w(TAG, "+++  presentData.Duration == 0  +++");
        } else {
            long date1 = PublicTool.MJD2MillSecs(followEvent.Mjd) + PublicTool.BCD4TimeToMillSecs(followEvent.StartTime);
            Log.w(TAG, "+++ followEvent name: " + followEvent.Name + "  date:" + DateFormat.format("yyyyMMdd", date1) + "desc:" + followEvent.Description+ "  +++");
        }
        return followEvent;
    }

    /**
     * Returns null for an unparsable string. Otherwise builds a list by asking getScheduleCount
     * for the number of entries and fetching each entry by Index. Entries that come back null are
     * skipped, so the list can be shorter than the count, and a count of zero or less yields an
     * empty list.
     */
    public List<EPGData> getEPGEvent(String uuid) {
        EPGData scheduleEvent = null;
        FILTER_PARAM parm = ParseUUID(uuid);
        if (parm == null) {
            Log.e(TAG, "invid uuid: "+uuid);
            return null;
        }
        Log.d(TAG, "getEPGEvent  tsId:"+ parm.tsId+ " networkId:"+ parm.networkId+ " serviceId:"+ parm.serviceId+" mjd:"+parm.mjd);
        EPGDataFilter filter = new EPGDataFilter();
        filter.TsID = parm.tsId;
        filter.NetworkID = parm.networkId;
        filter.ServiceID = parm.serviceId;
        filter.freq = parm.freq;
        filter.Index = 0;
        // Unlike the present and following queries, this one passes the parsed date through to the
        // filter.
        filter.MJD = parm.mjd;

        List<EPGData> epgList = new ArrayList<EPGData>();
        int Count = super.getScheduleCount(filter);
        Log.w(TAG, "+++ getScheduleCount count: " +  Count + "  +++");
        for (int i = 0;i<Count;i++) {
            // The same filter object is reused, and only Index changes between calls.
            filter.Index = i;
            scheduleEvent = super.getScheduleEvent(filter);
            if (scheduleEvent != null) {
                long date1 = PublicTool.MJD2MillSecs(scheduleEvent.Mjd) + PublicTool.BCD4TimeToMillSecs(scheduleEvent.StartTime);
                Log.w(TAG, "+++ getScheduleCount name: " + scheduleEvent.Name + "  date:" + DateFormat.format("yyyyMMdd", date1) + "desc:" + scheduleEvent.Description + " MJD:"+scheduleEvent.Mjd + "  +++");
                epgList.add(scheduleEvent);
            }
        }
        return epgList;
    }
 
     private void RegEPGControlMsg() {
        if (mDVB != null) {
            mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_SERVICEPFEND.value(), this, 0);
            mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_SERVICESCHEND.value(), this, 0);
            mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_STATE_RUNSTATE.value(), this, 0);
        }
    }
 
    private void UnRegEPGControlMsg() {
        if (mDVB != null) {
            mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_SERVICEPFEND.value(), this, 0);
            mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_SERVICESCHEND.value(), this, 0);
            mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_STATE_RUNSTATE.value(), this, 0);
        }
    }
 
    /**
     * One list per message ID, with duplicate callbacks for the same ID ignored.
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
     * Removes the callback from every list. Empty lists stay in the map.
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
 
     /**
      * Callbacks run in registration order, synchronously within notify.
      */
     private void sendMsgToCallBack(long msg, Object data){
        List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
        if(callbackList != null){
            for(OnMsgCallback callback: callbackList){
                callback.onMsgCallback(msg, data);
            }
        }
    }

    @Override
    public void notify(int what, int arg1, int arg2, Object obj) {
        Log.d(TAG, "message notify:"+ what + " " + arg1+" "+arg2+" ");
        // Only ServiceMessage payloads are forwarded, passed as they are to the callbacks for that
        // message type. A null or other payload is only logged, and no callback runs.
        if(obj != null) {
            Log.d(TAG, "the tst object is not null");
            if (obj instanceof ServiceMessage) {
                ServiceMessage msg = (ServiceMessage) obj;
                Log.d(TAG, "NetworkId: "+ msg.NetworkId+ " TsId: "+ msg.TsId+ " ServiceId: "+ msg.ServiceId);
                sendMsgToCallBack(what, msg);
            }
        } else {
            Log.d(TAG, "the tst object is null");
        }
    }
}
