package com.syvorix.common.util;

/**
 * Maps each DVB variant to a fixed integer code, returned by value() rather than taken from
 * ordinal().
 */
public enum DVBTYPE {
	DVBT(0),DVBC(1),DVBS(2);

	private int mValue;

	private DVBTYPE(int type) {
		mValue = type;
	}

	public int value() {
		return mValue;
	}
}
