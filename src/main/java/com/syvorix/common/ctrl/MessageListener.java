/*
 * Callback that receives a message code, two integer arguments and an object.
 */
package com.syvorix.common.ctrl;

public interface MessageListener {
	public void notify(int what, int arg1, int arg2, Object obj);
}
