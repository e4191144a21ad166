/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no package registry here serves:
 * only the members that the app calls. It contacts nothing; the API object keeps what it was last
 * handed and prints one line about it.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject {

	/** The image as PNG, taken at once since the caller may recycle the bitmap. */
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		imageData = out.toByteArray();
	}
}
