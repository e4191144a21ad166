/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

/** The API object that hands an answer back to WeChat. */
public class f {

	/** The answer that a was last handed. */
	public static e lastAnswer;

	public boolean a(e answer) {
		lastAnswer = answer;
		System.out.println("WeChat stand-in: answer to request " + answer.c_2);
		return true;
	}
}
