/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Gives the API object that answers WeChat's requests. */
public class o {

	public static f a(Context context, String appId) {
		return new f();
	}
}
