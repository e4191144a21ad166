/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/** A WXEmojiObject or a WXImageObject. */
	public Object mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
