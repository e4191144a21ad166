/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/** WeChat's request for content, read from the extras that it opened the screen with. */
public class d {

	/** The extra that holds the request's transaction. */
	public static final String TRANSACTION = "transaction";

	public String a;

	public d(Bundle extras) {
		a = extras.getString(TRANSACTION);
	}
}
