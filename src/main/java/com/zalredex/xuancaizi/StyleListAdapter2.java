/*
 * Lists STYLES and marks the row equal to MainActivity's saved style index.
 */
package com.zalredex.xuancaizi;

import android.content.Context;

/** MainActivity's style list. */
final class StyleListAdapter2 extends StyleListAdapter {

	StyleListAdapter2(Context context, MainActivity activity) {
		super(context, STYLES, activity::getStyle);
	}
}
