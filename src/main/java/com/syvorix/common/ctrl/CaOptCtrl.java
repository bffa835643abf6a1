/*
 * Subscribes to fourteen conditional-access, tuner and private-data event types on an FCDvb and
 * fans those events out to a list of MessageListeners. The constructor registers and finalize
 * unregisters the same set. notify first logs the payload details for some types and then forwards
 * each event to every added listener. Private-data events that carry a payload are the exception:
 * they are only logged.
 */
package com.syvorix.common.ctrl;

import android.hidvb.CAMessage;
import android.hidvb.CaOpertor;
import android.hidvb.DVBEnum;
import android.hidvb.FingerPrintInfo;
import android.hidvb.ForceChannelInfo;
import android.hidvb.OsdInfo;
import android.hidvb.PrivateDataMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CaOptCtrl extends CaOpertor implements MessageListener {
	private static String TAG = "CaOptCtrl";
	private FCDvb mDVB;
	/**
	 * No duplicate check is made, so a listener added twice is notified twice per event.
	 */
	private List<MessageListener> listenList = new ArrayList<MessageListener>();

	/**
	 * Subscription starts here, so with a null dvb this object receives no events from FCDvb.
	 */
	public CaOptCtrl(FCDvb dvb) {
		mDVB = dvb;
		RegCaControlMsg();
	}

	@Override
	public void finalize() throws Throwable {
		UnRegCaControlMsg();
		super.finalize();
	}

	/**
	 * Each type registered here must also appear in UnRegCaControlMsg, or it would stay subscribed
	 * after finalize.
	 */
	private void RegCaControlMsg() {
		if (mDVB != null) {
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SCEVENT.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SC_SCEVENT.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_PLAYEVENT.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value(),
					this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_MENU.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_FINGER_PRINT.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_FORCE_CHANNEL.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_OSD.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SHORTMSG_NOTIFY.value(), this,
					0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_EBOARDCAST.value(), this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SHOWPROGRESSSTRIP.value(),
					this, 0);
			mDVB.RegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_IPP_NOTIFY.value(), this, 0);
		}
	}

	/**
	 * Mirrors RegCaControlMsg: the same fourteen types with the same trailing 0 argument.
	 */
	private void UnRegCaControlMsg() {
		if (mDVB != null) {
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SCEVENT.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SC_SCEVENT.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_PLAYEVENT.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_LOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_HW_TUNER_UNLOCK.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value(),
					this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_MENU.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_FINGER_PRINT.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_FORCE_CHANNEL.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_OSD.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SHORTMSG_NOTIFY.value(), this,
					0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_EBOARDCAST.value(), this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_SHOWPROGRESSSTRIP.value(),
					this, 0);
			mDVB.UnRegisterMessageHandler(
					DVBEnum.MessageType.EVENT_CA_IPP_NOTIFY.value(), this, 0);
		}
	}

	public void setLinsten(MessageListener listen) {
		listenList.add(listen);

	}

	/**
	 * List.remove drops only the first occurrence, so a listener added twice stays in the list
	 * once after this call.
	 */
	public void removeListen(MessageListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}

	@Override
	public void notify(int what, int arg1, int arg2, Object obj) {
		// Private-data events with a non-null obj stop here and never reach listenList, and their
		// fields are logged only when obj is a PrivateDataMessage. With a null obj the event falls
		// through the chain below and is forwarded like any other.
		if (what == DVBEnum.MessageType.EVENT_SVR_OTHER_PRIVATEDATA.value()
				&& obj != null) {
			Log.d(TAG, "the tst object is not null");
			if (obj instanceof PrivateDataMessage) {
				PrivateDataMessage msg = (PrivateDataMessage) obj;
				Log.d(TAG, "HeadCode: " + msg.HeadCode + " Id: " + msg.Id
						+ " Source: " + msg.Source + " Destination: "
						+ msg.Destination);
				Log.d(TAG, "Counter: " + msg.Counter + " TotalNum: "
						+ msg.TotalNum + " Index: " + msg.Index + " Length: "
						+ msg.Length);
				Log.d(TAG, "Content: " + msg.Content + " EndCode: "
						+ msg.EndCode);
			}
			return;
		}
		if (DVBEnum.MessageType.EVENT_CA_SCEVENT.value() == what) {
			Log.i(TAG, "+++ notify:  CA_SCEVENT  " + arg1 + "  +++");
			if (null != obj && obj instanceof CAMessage) {
				CAMessage msg = (CAMessage) obj;
                Log.d(TAG, "+++ arg1:"+arg1+" arg2:"+arg2+" arg3:"+msg.param1+" arg4:"+msg.param2+" data:"+msg.data+" +++");
			}
		} else if (DVBEnum.MessageType.EVENT_SC_SCEVENT.value() == what) {
			Log.i(TAG, "+++ notify:  EVENT_SC_SCEVENT  " + arg1 + "  +++");
		} else if (DVBEnum.MessageType.EVENT_CA_PLAYEVENT.value() == what) {
			Log.i(TAG, "+++ notify:  EVENT_CA_PLAYEVENT  " + arg1 + "  +++");
		}  else if (DVBEnum.MessageType.EVENT_CA_MENU.value() == what) {
			// arg1 carries the menu type and arg2 the message index. Only mail and announce are
			// logged, but every menu type is still forwarded.
			if (DVBEnum.CAMenuType.CAMenuTypeMAIL.value() == arg1) {
				Log.i(TAG, "+++ notify:  EVENT_CA_MENU\tMail +++;message Index is :" + arg2);
			} else if (DVBEnum.CAMenuType.CAMenuTypeANNOUNCE.value() == arg1) {
				Log.i(TAG, "+++ notify:  EVENT_CA_MENU\tANNOUNCE +++; message Index is :" + arg2);
			}
		} else if (DVBEnum.MessageType.EVENT_CA_FORCE_CHANNEL.value() == what){
			Log.i(TAG, "+++ notify:  EVENT_CA_FORCE_CHANNEL +++");
			// The payload type is checked before the cast, so a non-null object of another class
			// is skipped without a log line.
			if (obj!=null) {
				if(obj instanceof ForceChannelInfo){
					ForceChannelInfo forceChannelInfo = (ForceChannelInfo)obj;
					Log.i(TAG,"force channel info lockFlag:"+forceChannelInfo.mLockFlag+",networkid:"+forceChannelInfo.mNetworkId+
							", tsId:"+forceChannelInfo.mTsId+",servid:"+forceChannelInfo.mServId+",content:"+forceChannelInfo.mContent);
				}
			}else{
				Log.i(TAG, "+++ notify:  EVENT_CA_FORCE_CHANNEL ,obj is NULL +++");
			}
		}else if (DVBEnum.MessageType.EVENT_CA_FINGER_PRINT.value() == what){
			Log.i(TAG, "+++ notify:  EVENT_CA_FINGER_PRINT +++");
			if (obj != null) {
				if(obj instanceof FingerPrintInfo){
					FingerPrintInfo fingerPrintInfo = (FingerPrintInfo) obj;
					Log.i(TAG, "fingerprint info mHashNum:"+fingerPrintInfo.mHashNum+",mcontent:"+fingerPrintInfo.mContent);
				}
			}else{
				Log.i(TAG, "+++ notify:  EVENT_CA_FINGER_PRINT ,obj is NULL +++");
			}
		}else if (DVBEnum.MessageType.EVENT_CA_OSD.value() == what){
			Log.i(TAG, "+++ notify:  EVENT_CA_OSD +++");
			if (obj != null) {
				if (obj instanceof OsdInfo){
					OsdInfo osdInfo = (OsdInfo)obj;
					Log.i(TAG, "osd info title:"+osdInfo.title+",content:"+osdInfo.content+
							",peroid:"+osdInfo.peroid+",timestamp:"+osdInfo.timestamp);
				}
			}else{
				Log.i(TAG, "+++ notify:  EVENT_CA_OSD ,obj is NULL +++");
			}
		}
		else if(DVBEnum.MessageType.EVENT_CA_SHOWPROGRESSSTRIP.value() == what){
			Log.i(TAG, "+++ CDCA_ notify:  EVENT_CA_SHWOPROGESSSTRIP +++");
		}
		else if(DVBEnum.MessageType.EVENT_CA_IPP_NOTIFY.value() == what){
			Log.i(TAG, "+++ CDCA_ notify:  EVENT_CA_IPP_NOTIFY +++");
		}
		
		// Listeners run synchronously in insertion order inside this call. A listener that calls
		// setLinsten or removeListen from its notify changes listenList during this loop, and the
		// ArrayList iterator rejects that with ConcurrentModificationException.
		for (MessageListener listen : listenList) {
			Log.i(TAG, this + "+++ notify: " + " listen:" + listen + " +++");
			listen.notify(what, arg1, arg2, obj);
		}

	}

}
