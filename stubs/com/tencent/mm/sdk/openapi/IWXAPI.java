/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

public class IWXAPI {

	/** The request that sendReq was last handed. */
	public static SendMessageToWX.Req lastRequest;
	/** The answer that sendResp was last handed. */
	public static GetMessageFromWX.Resp lastAnswer;

	private final String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		return this.appId.equals(appId);
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastRequest = req;
		System.out.println("WeChat stand-in: request " + req.transaction + " for scene " + req.scene);
		return true;
	}

	public boolean sendResp(GetMessageFromWX.Resp answer) {
		lastAnswer = answer;
		System.out.println("WeChat stand-in: answer to request " + answer.transaction);
		return true;
	}
}
