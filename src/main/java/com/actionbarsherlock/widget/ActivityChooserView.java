package com.actionbarsherlock.widget;

import android.content.Intent;

/**
 * The app's own version of this class: it holds the share target last picked in
 * ShareActionProvider, which MainActivity reads to export and hand the GIF on.
 */
public class ActivityChooserView {

	/** WeChat's chat (com.tencent.mm.ui.tools.ShareImgUI). */
	public static boolean isWeixin;
	/** WeChat's Moments (com.tencent.mm.ui.tools.ShareToTimeLineUI). */
	public static boolean isTimeLine;
	public static boolean isLine;
	public static boolean isWhatsApp;
	/** The picked target's intent, until the export takes it. */
	public static Intent shareIntent;
}
