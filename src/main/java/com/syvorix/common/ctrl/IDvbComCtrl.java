package com.syvorix.common.ctrl;

import android.hidvb.DBNode;
import android.hidvb.DVBEnum;

import com.syvorix.common.util.OnMsgCallback;

/**
 * Control interface of the DVB layer: scanning, connecting to a channel or database node, and
 * routing messages to callbacks registered by message ID.
 */
public interface IDvbComCtrl {
	/**
     * scan
     */
	int startScan(DVBEnum.SCANTYPE scanType, FCChDotData process); 
	
	/**
     * scan method, by svr group id
     */
	int startScanSvrGroupId(FCChDotData process, int svrGroupId); 
	
	/**
     * scan method, by svr bouquet id
     */
	int startScanSvrBouquetID(FCChDotData process, String svrBouquetID);
	
	/**
     * scan method, by scan type.
     */
	int startScan(DVBEnum.SCANTYPE scanType); 
	
	/**
     * stop scan
     */
	int stopScan1();
	
	/**
     * stop scan with scan id
     */
	int stopScan1(int scanId);
	
	/**
     * if is searching, return true, else return false.
     */
	boolean isSearching();
	
	/**
     * connect with channel.
     */
	int connect(FCChDotData channel);
	
	/**
     * connect with DB node.
     */
	int connect(DBNode node);
		
	/**
     * Register MSG Callback to get the dvb messg.
     */
	void RegisterMsgCallback(OnMsgCallback callback, long MsgID);
	
	/**
     *UNRegister MSG Callback 
     */
	void UnRegisterMsgCallback(OnMsgCallback callback);
	
	long getCurrentScanFreq();

	int startSyncTDT();
}
