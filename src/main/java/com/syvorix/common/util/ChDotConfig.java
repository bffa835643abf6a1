/*
 * Holds a channel scan setup: a symbol rate, a bandwidth that defaults to 8, and the list of
 * points that makeChDotList builds.
 */
package com.syvorix.common.util;

import java.util.ArrayList;

public class ChDotConfig {
	public ArrayList<Long> chDotList;
	
	public int bandWidth;//as MHz

	public long symbolRate;
	
	public ChDotConfig()
	{
		chDotList = new ArrayList<Long>();
		bandWidth = 8;
		symbolRate = 0;
	}
	
	/**
	 * Adds begin, then steps by bandWidth*1000 up to end inclusive. For example, 474000 to 490000
	 * with bandwidth 8 adds 474000, 482000 and 490000. begin equal to end adds one point, and
	 * begin greater than end adds none.
	 */
	public void makeChDotList(long begin,long end){
		if(begin>end){
			return;
		}
		for(long i=begin;i<=end;i+=bandWidth*1000){
			chDotList.add(i);
		}
	}
}
