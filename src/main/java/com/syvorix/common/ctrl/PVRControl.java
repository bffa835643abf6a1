/*
 * Drives recording and file playback through the platform PVR, identifying the device by the DVB
 * link code. On construction the object registers with the DVB for thirteen PVR event types. Each
 * event arrives in notify and goes on to the OnMsgCallback list stored under that event code, with
 * arg1 as the argument. So callers set the record file path before recording and register
 * callbacks under the MessageType values they want.
 */
package com.syvorix.common.ctrl;

import android.hidvb.DVBEnum.MessageType;
import android.hidvb.PVR;
import android.hidvb.PVRData;
import android.hidvb.PVRSubData;
import android.os.Parcel;
import android.util.Log;

import com.syvorix.common.util.OnMsgCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PVRControl extends PVR  implements MessageListener{
	private final static String TAG = "PVRControl";
	private final static String RecordFilePath = "/mnt/sdcard/test.ts";
	/**
	 * Null until setRecordFilePath is called; both StartRecord variants that build their own
	 * PVRData pass this value as the file name.
	 */
	private String mRecordFilePath = null;
	private FCDvb mDVB;
	private PlayerControl mPlayer;
	/**
	 * Maps a message ID to its callbacks, kept in insertion order; a callback appears at most once
	 * per ID but may sit under several IDs.
	 */
	private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback;
	
	/**
	 * The map and mDVB must be set before registration, because RegPVRControlMsg skips everything
	 * when mDVB is null.
	 */
	public PVRControl(FCDvb dvb){
		mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>>();
		mDVB = dvb;
		RegPVRControlMsg();
	}
	
	public void setRecordFilePath(String recordFilePath) {
		this.mRecordFilePath = recordFilePath;
	}
	
	public String getRecordFilePath() {
		return mRecordFilePath;
	}
	
	/**
	 * Records with an empty PID list, leaving the stream choice to the platform.
	 */
	public int StartRecord(){
		int ret = -1;
		PVRData data = new PVRData();
		data.Filename = mRecordFilePath;
		data.Descrambler = 0;
		data.FileSize = 0;
		data.Timelen = 0;
		data.Rewind = 0;
		data.PvrSubDataList.clear();
		//start record  
		ret = super.startRecord(mDVB.getLinkCode(), data);
		Log.d(TAG, "+++  StartRecord: ret:" + ret  + " filePath:" + data.Filename);
		return ret;
	}
	
	/**
	 * Returns -1 for null without calling the platform.
	 */
	public int StartRecord(PVRData data){
		int ret = -1;
		if(data != null){
			ret = super.startRecord(mDVB.getLinkCode(), data);
		}
		return ret;
	}
	
	/**
	 * Builds two sub entries: video at index 0 with Pidtype 1 and audio at index 1 with Pidtype 2,
	 * using the first audio track. The recording index follows the video entry. AudioEX must not
	 * be empty, or get(0) throws IndexOutOfBoundsException. A null program returns -1.
	 */
	public int StartRecord(FCProgData curProg){
		int ret = -1;
		if(curProg != null){
			PVRData data = new PVRData();
			data.Filename = mRecordFilePath;
			data.Descrambler = 0;
			data.FileSize = 0;
			data.Timelen = 0;
			data.Rewind = 0;
			data.PvrSubDataList.clear();
			data.PvrSubDataList.add(new PVRSubData());
			data.PvrSubDataList.get(0).Pid = curProg.VideoEX.VideoPid;
			data.PvrSubDataList.get(0).Pidtype = 1;
			data.PvrSubDataList.get(0).Encode = curProg.VideoEX.VideoEncType;
			data.PvrSubDataList.add(new PVRSubData());
			data.PvrSubDataList.get(1).Pid = curProg.AudioEX.get(0).Audiopid;
			data.PvrSubDataList.get(1).Pidtype = 2;
			data.PvrSubDataList.get(1).Encode = curProg.AudioEX.get(0).AudioEncType;
			data.Index_pid = data.PvrSubDataList.get(0).Pid;
			data.Index_encodetype = data.PvrSubDataList.get(0).Encode;
			data.Index_streamtype = 1;
			//start record  
			ret = super.startRecord(mDVB.getLinkCode(), data);
		}
		
		return ret;
	}
	
	public int StopRecord(){
		return super.stopRecord();
	}
	
	public int ResumeRecord(){
		return super.resumeRecord();
	}
	
	public int PauseRecord(){
		return super.pauseRecord();
	}
	
	
	public int PlayRecordFile(String sFilePath){
		return play(mDVB.getLinkCode(), sFilePath);
	}
	
	public int Seek(){
		return 0;
	}
	
	/**
	 * Sends cmd, start and end as three ints, reads one int back, recycles both parcels and only
	 * logs the reply.
	 */
	public void PVRUserAPITest(int cmd, int start, int end){
		int val = 0;
        Parcel request = getRequestParcelExt();
        Parcel reply = getReplyParcel();
        request.writeInt(cmd);
        request.writeInt(start);
        request.writeInt(end);
        invoke(request, reply);
        val = reply.readInt();
        request.recycle();
        reply.recycle();
        Log.v(TAG, "Get the reply data is :" + val);
	}
	
	/**
	 * Registers this listener for each of the thirteen PVR event types; UnRegPVRControlMsg removes
	 * the same thirteen with the same arguments.
	 */
	void RegPVRControlMsg(){
		if(null != mDVB){
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_OTHER_ERROR.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_PLAY_EOF.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_PLAY_ERROR.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_PLAY_REACH_REC.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_PLAY_SOF.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_PLAYEND.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_REC_DISK_SLOW.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_REC_DISKFULL.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_REC_ERROR.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_REC_OVER_FIX.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_REC_REACH_PLAY.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_RECORDEND.value(), this, 0);
			mDVB.RegisterMessageHandler(MessageType.EVENT_PVR_STATE_RUNSTATE.value(), this, 0);
		}
	}
	
	void UnRegPVRControlMsg(){
		if(null != mDVB){
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_OTHER_ERROR.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_PLAY_EOF.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_PLAY_ERROR.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_PLAY_REACH_REC.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_PLAY_SOF.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_PLAYEND.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_REC_DISK_SLOW.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_REC_DISKFULL.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_REC_ERROR.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_REC_OVER_FIX.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_REC_REACH_PLAY.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_RECORDEND.value(), this, 0);
			mDVB.UnRegisterMessageHandler(MessageType.EVENT_PVR_STATE_RUNSTATE.value(), this, 0);
		}
	}
	
	public void registerMsgCallback(OnMsgCallback callback,	long msgID) {
		List<OnMsgCallback> callbackList = mMap_Callback.get(msgID);
		if(null == callbackList){
			callbackList = new ArrayList<OnMsgCallback>();
			callbackList.add(callback);
			mMap_Callback.put(msgID, callbackList);
		}
		else{
			if(!callbackList.contains(callback)){
				callbackList.add(callback);
			}
		}
	}

	/**
	 * Removes the callback from every ID's list; lists left empty stay in the map.
	 */
	public void unRegisterMsgCallback(OnMsgCallback callback) {
		Iterator<Long> iter = mMap_Callback.keySet().iterator();
		while(iter.hasNext()){
			long key = iter.next();
			List<OnMsgCallback> val = mMap_Callback.get(key);
			if(null != val){
				val.remove(callback);
			}
		}
	}
	
	/**
	 * Callbacks run on the caller's thread in registration order; a callback that registers or
	 * unregisters during dispatch changes the list being iterated and throws
	 * ConcurrentModificationException.
	 */
	private void sendMsgToCallBack(long msg, Object arg){
		List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
		if(null != callbackList){
			for(OnMsgCallback callback : callbackList){
				callback.onMsgCallback(msg, arg);
			}
		}
	}
	
	/**
	 * Unregisters from the DVB only when the garbage collector finalizes the object, so until then
	 * the DVB still holds this listener.
	 */
	@Override
	public void finalize()throws Throwable{
		UnRegPVRControlMsg();
		super.finalize();
	}

	/**
	 * The event code widens to the long message ID and arg1 is boxed as the argument; arg2 and obj
	 * are only logged.
	 */
	@Override
	public void notify(int what, int arg1, int arg2, Object obj) {
		Log.d(TAG, "PVR msg: " + what + " " + arg1 + " " + arg2);
		sendMsgToCallBack(what, arg1);
	}
	
}
