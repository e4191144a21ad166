/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 a chat, 1 Moments. */
		public int scene;
	}
}
