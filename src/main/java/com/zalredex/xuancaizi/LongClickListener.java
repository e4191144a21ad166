package com.zalredex.xuancaizi;

import android.content.Context;
import android.view.View;

/** Consumes a long press on the text, so no selection menu opens over the glyph images. */
class LongClickListener implements View.OnLongClickListener {

	LongClickListener(Context context) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
