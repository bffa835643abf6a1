/*
 * Wraps the platform hardware resource and opens it with the DVB link code when constructed.
 * ConfigHwResource applies one fixed set of video, window, display, audio and OSD settings, with a
 * 1280 by 720 window at the origin.
 */
package com.syvorix.common.ctrl;

import android.hidvb.HWResource;
import android.util.Log;

public class HWControl extends HWResource {
	private static String TAG = "HWControl";
	private FCDvb mDVB;
	
	public HWControl(FCDvb dvb){
		mDVB = dvb;
		start();
	}
	
	public void start(){
		super.start(mDVB.getLinkCode());
	}

	public void ConfigHwResource(){
		Log.d(TAG, "ConfigHwResource");
		setVideoRatio(0);
		setWindowAlpha(0);
		setWindowLayer(1);
		setWindowPos(0, 0, 1280, 720);
		
    	setDisplayTvFormat(2);
    	setDisplayRatio(1);
    	setDisplayAdapt(1);
    	setDisplayBrightness(1);
    	setDisplayChroma(3);
    	setDisplaySaturation(4);    	
    	    	
    	setAudioAc3(1);
    	setAudioVol(10);
    	setAudioTrack(1);
    	setAudioMute(0);
    	    	
    	setOsdLayer(1);
    	setOsdAlpha(1);
	}
}
