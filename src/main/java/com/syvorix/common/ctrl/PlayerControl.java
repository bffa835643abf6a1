/*
 * Plays DVB programs from a stored program list and tunes the front end through channel-point data
 * looked up by frequency. ChannelUp, ChannelDown and StartPlay move an index through that list,
 * and play() reconnects only when the frequency changes. Each play attempt also restarts a TDT
 * time sync. setPlayList and setChDotData must be called before index-based playback. Messages
 * from FCDvb arrive in notify, which may correct the system clock from TDT time and passes events
 * on to callbacks registered per message ID.
 */
package com.syvorix.common.ctrl;

import android.hidvb.Audio;
import android.hidvb.DVBEnum;
import android.hidvb.Player;
import android.hidvb.SubtitleData;
import android.hidvb.TeletextData;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.syvorix.common.util.DVBTYPE;
import com.syvorix.common.util.OnMsgCallback;
import com.syvorix.common.util.PublicTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PlayerControl extends Player implements MessageListener
{
	private static String TAG = "PlayerControl"; 
	
	private FCDvb mDVB = null;
	
	/**
	 * Milliseconds computed from the last TDT event, built from its MJD date part plus its BCD
	 * time-of-day part.
	 */
	private long mDvbUTCTime = 0;
	
	/**
	 * Set when play() starts a sync into tdtHandle, and cleared once stopDvbTimeSync stops it, so
	 * stopScan1 is not called twice for the same handle.
	 */
	private boolean bSyncTime = false;//用于标示是否有同步时间
	/**
	 * Passed to setPlayStopMode as 1 or 0 before every play attempt; setSwitchProgMode changes it
	 * for later plays.
	 */
	private boolean mIsStopMode_BLACK = true;
	
	
	/**
	 * Sync handle used by the playback path. tdtHandle2 belongs to startSyncTime/stopSyncTime, so
	 * the two syncs never overwrite each other's handle.
	 */
	private int tdtHandle = -1;
	private int tdtHandle2 = -1;
	
	/**
	 * The media lists start empty, so the Switch methods return early until StartPlay swaps in a
	 * program's lists. Message handlers registered here are removed in finalize.
	 */
	public PlayerControl(FCDvb FcDvb)
	{
		
		
		mDVB = FcDvb;
		
		mHWCtrl = mDVB.getHWCtrl();
		
		AudioList = new ArrayList<Audio>();
		SubtitleList = new ArrayList<SubtitleData>();
		TeleList = new ArrayList<TeletextData>();
		
		mProgList = new ArrayList<FCProgData>();
		
		mMap_ChDot = new LinkedHashMap<Long, FCChDotData>();
		
		RegPlayerControlMsg();
	}
	
	@Override
	public void finalize() throws Throwable
	{
		UnRegPlayerControlMsg();
		
		super.finalize();
	}
//----------------------------------------------------------------------------------------------------------
	public void setPlayList(ArrayList<FCProgData> ProgList)
	{
		bFirst = true;
		mProgList.clear();
		for (FCProgData data : ProgList)
		{
			mProgList.add(data);
		}
	}
	
	/**
	 * Keys are frequencies, so a later entry with the same Frequency replaces an earlier one.
	 * play() looks up a program's frequency here before connecting.
	 */
	public void setChDotData(ArrayList<FCChDotData> chDotList)
	{
		mMap_ChDot.clear();
		
		bFirst = true;
		for (FCChDotData data : chDotList)
		{
			mMap_ChDot.put(data.Frequency, data);
		}
	}
//----------------------------------------------------------------------------------------------------------
	public void setSubDisplay(SurfaceHolder sh)
	{
		super.setSubDisplay(sh);
	}
//----------------------------------------------------------------------------------------------------------
	public void UnRegisterMsgCallback(OnMsgCallback callback)
	{
		for (Long key : mMap_Callback.keySet())
		{
			List<OnMsgCallback> list = mMap_Callback.get(key);
			
			if (null == list)
			{
				continue;
			}
			
			list.remove(callback);
		}
	}
//----------------------------------------------------------------------------------------------------------
	public void setWindowPos(int left, int top, int width, int height)
	{
		if (null != mHWCtrl)
		{
			mHWCtrl.setWindowPos(left, top, width, height);
		}
	}
//----------------------------------------------------------------------------------------------------------
	private void sendMsgToCallBack(long msg, Object message)
	{
		List<OnMsgCallback> callbackList = mMap_Callback.get(msg);
		
		if (null == callbackList)
		{
			return;
		}
		
		// A copy is walked, so a callback may unregister itself without the next one missing out.
		for (OnMsgCallback callback : new ArrayList<OnMsgCallback>(callbackList))
		{
			Log.i(TAG, "+++  callback:" + callback + "  msg:" + msg + "  +++");
			callback.onMsgCallback(msg, message);
		}
	}
//----------------------------------------------------------------------------------------------------------
	public void RegisterMsgCallback(OnMsgCallback callback, long msgID)
	{
		List<OnMsgCallback> callbackList = mMap_Callback.get(msgID);
		
		if (null == callbackList)
		{
			callbackList = new ArrayList<OnMsgCallback>();
			
			callbackList.add(callback);
			mMap_Callback.put(msgID, callbackList);
		}
		else
		{
			if (!callbackList.contains(callback))
			{
				callbackList.add(callback);
			}
		}
	}
//----------------------------------------------------------------------------------------------------------
	public void setAudioVol(int value)
	{
		if (CurrentProgIndex < 0 || CurrentProgIndex >= mProgList.size())
		{
			return;
		}
		
		FCProgData progData = mProgList.get(CurrentProgIndex);
		progData.AudioVol = value;
		
		mHWCtrl.setAudioVol(value);
	}
//----------------------------------------------------------------------------------------------------------
	public void setAudioMute(boolean value)
	{
		if (CurrentProgIndex < 0 || CurrentProgIndex >= mProgList.size())
		{
			return;
		}
		
		mHWCtrl.setAudioMute(value ? 1 : 0);
	}
//----------------------------------------------------------------------------------------------------------
	public void setAudioTrack(int value)
	{
		if (CurrentProgIndex < 0 || CurrentProgIndex >= mProgList.size())
		{
			return;
		}
		
		mHWCtrl.setAudioTrack(value);
	}
//----------------------------------------------------------------------------------------------------------
	public void SwitchAudio()
	{
		int Count = AudioList.size();
		if (0 == Count)
			return;
		AudioIndex = (AudioIndex + 1) % Count;
		Audio data = AudioList.get(AudioIndex);
		super.switchAudio(data);
		return;
	}
//----------------------------------------------------------------------------------------------------------
	public void SwitchTeletext()
	{
		int Count = TeleList.size();
		if (0 == Count)
			return;
		TeleIndex = (TeleIndex + 1) % Count;
		TeletextData data = TeleList.get(TeleIndex);
		super.switchTeletext(data);
		return;
	}
//----------------------------------------------------------------------------------------------------------
	public void SwitchSubtitle()
	{
		int Count = SubtitleList.size();
		if (0 == Count)
			return;
		SubtitleIndex = (SubtitleIndex + 1) % Count;
		SubtitleData data = SubtitleList.get(SubtitleIndex);
		super.switchSubtitle(data);
		return;
	}
//----------------------------------------------------------------------------------------------------------
	public void StartPlay()
	{	
		if (CurrentProgIndex < 0 || CurrentProgIndex >= mProgList.size())
		{
			Log.e(TAG, "++++ startPlay  param error. ++++");
			return ;
		}
		
		AudioList = mProgList.get(CurrentProgIndex).AudioEX;
		TeleList = mProgList.get(CurrentProgIndex).TeleTextEX;
		SubtitleList = mProgList.get(CurrentProgIndex).SubTitleEX;
		
		play();
		
	}
//----------------------------------------------------------------------------------------------------------
	public void ChannelUp()
	{
		int ChannelCount = mProgList.size();

		if (0 == ChannelCount)
		{
			return;
		}
			
		CurrentProgIndex = (CurrentProgIndex + 1) % ChannelCount;
		Log.d(TAG, "channel up : " + CurrentProgIndex);

		StartPlay();
	}
//----------------------------------------------------------------------------------------------------------
	public int getSignalStrength()
	{
		return mDVB.getMultiplexer().getSignalStrength();
	}
//----------------------------------------------------------------------------------------------------------
	public int getSignalSNR()
	{
		return mDVB.getMultiplexer().getSNR().SNR;
	}
//----------------------------------------------------------------------------------------------------------
	public int getSignalQuality()
	{
		return mDVB.getMultiplexer().getSignalQuality();
	}
//----------------------------------------------------------------------------------------------------------
	
	public int playProg(FCProgData progData, FCChDotData chDotData)
	{
		Log.i(TAG, "++++ begin playProg freq:" + (null != chDotData ? chDotData.Frequency : "null"));
		
		setPlayStopMode(mIsStopMode_BLACK ? 1 : 0);
		
		DVBEnum.LINKCODE code = null;
		 int error_code = -1;
       
		IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();

        if (null != chDotData)
        {
    		error_code = objDvbComCtrl.connect(chDotData);
    		
    		if (0 != error_code)
    		{
    			Log.e(TAG, "++++ connect fail. ++++");
    		}
        }
        
        // Read after the connect attempt, so a connect made here is the one playback is given.
        code = mDVB.getLinkCode();
 
        int ret = 0;
        if (super.play(code, progData.toProgData()) != 0 || mPlayerHandle.getHandle() == -1)
        {
        	ret = -1;
        }
		
		// After this, index-guarded methods such as StartPlay and setAudioVol return early until
		// an index is set again, and the next list play reconnects because the frequency is
		// cleared. The result is -1 when playback did not start, else 0.
		CurrentProgIndex = -1;
		CurrentFrequency = 0;
		
		return ret;
	}
	
	/**
	 * The sync is stopped first, while the handle is still above zero, because stopDvbTimeSync
	 * checks that. With no handle, super.stop is skipped and -1 is returned. Clearing
	 * CurrentFrequency makes the next play reconnect.
	 */
	@Override
	public int stop(int flag)
	{
		stopDvbTimeSync();
		
		Log.i(TAG, "+++   stop   context:" + mDVB.getContext());
		int ret = -1;
		if (mPlayerHandle.getHandle() > 0)
		{
			Log.i(TAG, "+++   super.stop  +++");
			ret = super.stop(flag);
			
			CurrentFrequency = 0;
			
			bFirst = true;
		}
		
		Log.i(TAG, "+++ stop  out +++");
		
		return ret;
	}
	
	private void stopDvbTimeSync()
	{
		if(mPlayerHandle.getHandle() > 0)
		{
			if (bSyncTime)
			{
				IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
				objDvbComCtrl.stopScan1(tdtHandle);

				bSyncTime = false;
			}
		}
	}
	
	/**
	 * Only the stored flag changes; it takes effect at the next play or playProg.
	 */
	public void setSwitchProgMode(boolean bIsBLACK)
	{
		mIsStopMode_BLACK = bIsBLACK;
		Log.i(TAG, "+++ setSwitchProgMode  bIsBlack:" + bIsBLACK + " +++");
	}
	/**
	 * True after a list change or a stop. While it is false, StartPlay(int) ignores a request for
	 * the index already playing.
	 */
	private boolean bFirst = true;
	/**
	 * Called by StartPlay, which the channel up/down keys also use; callers must first make
	 * CurrentProgIndex a valid index into mProgList.
	 */
	private void play()
	{
		// Cleared before any step that can fail, so a failed play still counts as the first play
		// for StartPlay(int).
		bFirst = false;
		
		long newFrequency = mProgList.get(CurrentProgIndex).frequency;
		
		Log.d(TAG, "play()-> :  index:" + CurrentProgIndex + "  curfrequency: " + newFrequency);
		Log.i(TAG, "++++ setPlayStopMode  isBlack:" + mIsStopMode_BLACK + "  +++");
		setPlayStopMode(mIsStopMode_BLACK ? 1 : 0);
		
		// Same frequency as last time: the tuner stays connected and only the time sync is
		// restarted.
		if (CurrentFrequency == newFrequency)
		{
			stopDvbTimeSync();
			syncDVBTime();
		}
		else
		{
			// A nonzero CurrentFrequency means a sync may be running from the previous frequency,
			// so it is stopped before tuning elsewhere.
			if (CurrentFrequency != 0)
			{
				stopDvbTimeSync();
			
				// Without channel-point data for the frequency nothing is played, and
				// CurrentFrequency is reset so the next play retries the connect.
				FCChDotData chDotData = mMap_ChDot.get(newFrequency);
				if (null == chDotData)
				{
					CurrentFrequency = 0;
					
					Log.w(TAG, "can not find chDot data.  freq: " + newFrequency);
					
					return;
				}
				
				IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
				
				int Ret = objDvbComCtrl.connect(chDotData);
				// A connect failure is only logged and clears CurrentFrequency; the time sync and
				// playback are still attempted.
				if (0 != Ret)
				{
					Log.e(TAG, "++++ connect fail. ++++");
					
					CurrentFrequency = 0;
				}
				
				syncDVBTime();
			}
			else
			{
				IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
				
				// Nothing was tuned by play() before, so this path connects without stopping a
				// sync.
				FCChDotData chDotData = mMap_ChDot.get(newFrequency);
				if (null == chDotData)
				{
					CurrentFrequency = 0;
					
					Log.w(TAG, "can not find chDot data.  freq: " + newFrequency);
					
					return;
				}
						
				 int ret = objDvbComCtrl.connect(chDotData);
				 
				 if (0 != ret)
				 {
					 Log.e(TAG, "++++ connect fail. ++++");
					 
					 CurrentFrequency = 0;
				 }
				 
				syncDVBTime();
			}
		}
		
        // CurrentFrequency records the tuned frequency only when playback starts and a handle
        // exists, so a failed start forces a reconnect next time.
        if (super.play(mDVB.getLinkCode(), mProgList.get(CurrentProgIndex).toProgData()) == 0 && mPlayerHandle.getHandle() != -1)
		{
			CurrentFrequency = mProgList.get(CurrentProgIndex).frequency;
		}
	}
	
	/**
	 * Index 0, or -1 after playProg, wraps to the last program; with 5 programs, 0 becomes 4. For
	 * a positive index the modulo has no effect.
	 */
	public void ChannelDown()
	{
		int ChannelCount = mProgList.size();
		
		if (0 == ChannelCount)
		{
			return;
		}
		
		if (CurrentProgIndex > 0)
		{
			CurrentProgIndex = (CurrentProgIndex - 1) % ChannelCount;
		}
		else
		{
			CurrentProgIndex = ChannelCount - 1;
		}
		
		Log.d(TAG, "channel up : " + CurrentProgIndex);
		
		StartPlay();
	}
	
	/**
	 * Returns without a valid index. On DVB-T, a program that is unlocked and whose provider name
	 * does not start with "HNMTV" skips the sync unless the software version contains "YUC". Other
	 * DVB types always sync.
	 */
	private void syncDVBTime()
	{
		if (null == mProgList
				||CurrentProgIndex < 0 || CurrentProgIndex >= mProgList.size())
		{
			return;
		}
		
		if (mDVB != null && mDVB.getDvbType() == DVBTYPE.DVBT)
		{
			FCProgData objProgData = mProgList.get(CurrentProgIndex);
			if (null == objProgData)
			{
				return;
			}
			
			if (!objProgData.isLocked()	
					&& (objProgData.ProviderName == null || objProgData.ProviderName.isEmpty() || !objProgData.ProviderName.startsWith("HNMTV") ))
			{
				String software_ver = FCDvb.getSoftwareVersion();
				if (!software_ver.contains("YUC"))
				{
					// 其它节目只在 YUC 版本下同步时间
					return;
				}
			
			}
			
			Log.w(TAG, " syncDvbTime  progName:" + objProgData.ProgramName);
		}
		
		// tdtHandle is overwritten each time, so callers stop the running sync first.
		bSyncTime = true;
		
		IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
		tdtHandle = objDvbComCtrl.startSyncTDT();
	}
	
	/**
	 * Rejects an out-of-range index. It also skips replaying the current index unless bFirst is
	 * set by a list change or a stop.
	 */
	public void StartPlay(int index)
	{
		if (index < 0 || index >= mProgList.size())
		{
			Log.e(TAG, "startPlay index: " + index + "   count: " + mProgList.size());
			return;
		}
		
		if (!bFirst && CurrentProgIndex == index)
		{
			Log.e(TAG, "startPlay CurrentProgIndex == index  return ");
			
			return;
		}
		
		CurrentProgIndex = index;
		StartPlay();
	}
	
	/**
	 * The TDT event carries the MJD in windowId and the BCD time in arg. The clock is set only
	 * when it differs by more than 60000 ms, so a 30 s drift is left alone and a 2 min drift is
	 * corrected.
	 */
	@Override
	public void notify(int msgType, int windowId, int arg, Object obj)
	{
		if (DVBEnum.MessageType.EVENT_EPG_TDT_TIME.value() == msgType)
		{
			int bcdTime = arg;
			int mjd = windowId;
			
			mDvbUTCTime = PublicTool.MJD2MillSecs(mjd) + PublicTool.BCD6TimeToMillSecs(bcdTime);
			
			long currTime = System.currentTimeMillis();
			
			if ((currTime - mDvbUTCTime) > 1 * 60 * 1000 || (mDvbUTCTime - currTime) > 1 * 60 * 1000)
			{
				boolean bSetTimeSuc = SystemClock.setCurrentTimeMillis(mDvbUTCTime);
				
				Log.d(TAG, "UTCTime " + mDvbUTCTime + "  ms" + "   setTime " + bSetTimeSuc);
			}

		}
		else if (DVBEnum.MessageType.EVENT_AVPLAY_SERVICECHANGE.value() == msgType)
		{
			// Only logged here; the message then falls through and is forwarded with obj, as the
			// TDT event also is.
			Log.i(TAG, "++++ get do researching msg ++++");
		}
		else if (DVBEnum.MessageType.EVENT_AVPLAY_PROGUPDATE.value() == msgType)
		{
			Log.i(TAG, "++++ EVENT_AVPLAY_PROGUPDATE  arg1:" + windowId + "  ++++");
			
			// Callbacks for this message receive windowId boxed as an Integer, not obj.
			sendMsgToCallBack(msgType, new Integer(windowId));
			return ;
		}
		else if (DVBEnum.MessageType.EVENT_AVPLAY_VIDEOFRAME.value() == msgType)
		{
			Log.i(TAG, "++++ EVENT_AVPLAY_VIDEOFRAME  arg1:" + windowId 
							+ ", arg2:" + arg   
							+ ", what" + msgType + "  ++++");
			
			// Callbacks receive a two-element list: windowId first, then arg.
			List<Integer> videoframe = new ArrayList<Integer>();
			videoframe.add(windowId);
			videoframe.add(arg);
			sendMsgToCallBack(msgType, videoframe);
			return;
		}
		
		sendMsgToCallBack(msgType, obj);
	}
	
	/**
	 * Returns true only when both the connect and the sync start succeed; a null chdot returns
	 * false. The handle goes to tdtHandle2 for stopSyncTime.
	 */
	public boolean startSyncTime(FCChDotData chdot)
	{
		int tdtRet = -1;
		int connRet = -1;
		if (null != chdot)
		{
			IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
			
			connRet = objDvbComCtrl.connect(chdot);
			if (0 == connRet)
			{
				tdtHandle2 = objDvbComCtrl.startSyncTDT();
				
				if (tdtHandle2 == -1)
				{
					tdtRet = -1;
				}
				else
				{
					tdtRet = 0;
				}
			}
		}
		
		return (0 == tdtRet) && (0 == connRet);
	}
	
	/**
	 * Stops the sync held in tdtHandle2, which is separate from the playback sync in tdtHandle.
	 */
	public void stopSyncTime()
	{
		IDvbComCtrl objDvbComCtrl = mDVB.getDvbComCtrl();
		objDvbComCtrl.stopScan1(tdtHandle2);
	}
	
	/**
	 * Registers this object for seven message types, which then arrive in notify.
	 * UnRegPlayerControlMsg must list the same types.
	 */
	void RegPlayerControlMsg()
	{
		if (mDVB != null)
		{
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_SERVICECHANGE.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_STATE_RUNSTATE.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_PROGUPDATE.value(), this, 0);
			
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_TDT_TIME.value(), this, 0);
            
             mDVB.RegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_VIDEOFRAME.value(), this, 0);
		}
	}
	
	void UnRegPlayerControlMsg()
	{
		if (mDVB != null)
		{
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_SERVICECHANGE.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_STATE_RUNSTATE.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_PROGUPDATE.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_EPG_TDT_TIME.value(), this, 0);
             mDVB.UnRegisterMessageHandler(DVBEnum.MessageType.EVENT_AVPLAY_VIDEOFRAME.value(), this, 0);
			
		}
	}
//----------------------------------------------------------------------------------------------------------
	private List<Audio> AudioList;
	/**
	 * The three indices are not reset when StartPlay swaps lists; the Switch methods keep them in
	 * range with a modulo.
	 */
	private int AudioIndex = 0;
	private List<SubtitleData> SubtitleList;
	private int SubtitleIndex = 0;
	private List<TeletextData> TeleList;	
	private int TeleIndex = 0;
	
	/**
	 * Set to -1 by playProg, which makes the index-guarded methods return early.
	 */
	private int CurrentProgIndex = 0;
	/**
	 * Zero means play() has nothing tuned, so the next play connects and does not reuse the
	 * current frequency.
	 */
	private long CurrentFrequency = 0;
	private HWControl mHWCtrl = null;
	private ArrayList<FCProgData> mProgList;
	private LinkedHashMap<Long, FCChDotData> mMap_ChDot;
	/**
	 * Callbacks are keyed by message ID and kept in registration order, which is the order
	 * sendMsgToCallBack calls them.
	 */
	private LinkedHashMap<Long, List<OnMsgCallback>> mMap_Callback = new LinkedHashMap<Long, List<OnMsgCallback>>();
}
