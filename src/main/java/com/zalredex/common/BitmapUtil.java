package com.zalredex.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Writes bitmap as PNG to /sdcard/xuancaizi/name, where the share code reads it back.
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		try {
			FileOutputStream out = new FileOutputStream("/sdcard/xuancaizi/" + name);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The PNG bytes of bitmap, as WeChat takes a thumbnail.
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
