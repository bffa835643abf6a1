/*
 * Carries a message id, two integer arguments and one object argument, with no behaviour of its
 * own.
 */
package com.syvorix.common.util;

public class MsgParam {
	public int msgId;
	public int param1;
	public int param2;
	public Object param3;
}
