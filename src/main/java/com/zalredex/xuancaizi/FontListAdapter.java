package com.zalredex.xuancaizi;

import android.content.Context;

/** MainActivity's font list: "Default Typeface", then the files of /system/fonts. */
final class FontListAdapter extends StyleListAdapter {

	FontListAdapter(Context context, MainActivity activity) {
		super(context, activity.fontNames, activity::getFontIndex);
	}
}
