/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

/** The answer to WeChat's request for content. */
public class e {

	/** The transaction of the request answered. */
	public String c_2;
	/** The message that answers it. */
	public WXMediaMessage d;
}
