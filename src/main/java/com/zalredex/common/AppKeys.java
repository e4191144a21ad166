package com.zalredex.common;

public final class AppKeys {

	/** The app's id with WeChat, handed to the WeChat API when it registers and answers. */
	public static final String APP_ID = "wx0000000000000000";

	private AppKeys() {
	}
}
