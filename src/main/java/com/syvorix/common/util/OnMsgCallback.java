/*
 * A single callback that receives a numeric content id and an untyped payload.
 */
package com.syvorix.common.util;

public interface OnMsgCallback {
	void onMsgCallback(long contentId,Object contentData);
}
