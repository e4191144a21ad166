package com.zalredex.xuancaizi;

import android.content.Context;

/** FromWeixinActivity's font list: "Default Typeface", then the files of /system/fonts. */
final class FontListAdapter2 extends StyleListAdapter {

	FontListAdapter2(Context context, FromWeixinActivity activity) {
		super(context, activity.fontList, activity::getFontIndex);
	}
}
