/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {

	/** WeChat's request for content, read from the extras that it opened the screen with. */
	public static class Req {

		/** The extra that holds the request's transaction. */
		public static final String TRANSACTION = "transaction";

		public String transaction;

		public Req(Bundle extras) {
			transaction = extras.getString(TRANSACTION);
		}
	}

	/** The answer to WeChat's request for content. */
	public static class Resp {

		/** The transaction of the request answered. */
		public String transaction;
		/** The message that answers it. */
		public WXMediaMessage message;
	}
}
