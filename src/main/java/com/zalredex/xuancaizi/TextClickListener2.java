package com.zalredex.xuancaizi;

import android.view.View;

/** A tap on the text closes an open bottom panel. */
final class TextClickListener2 implements View.OnClickListener {

	private final MainActivity activity;

	TextClickListener2(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.panelOpen) {
			activity.hideBottomPanel();
		}
	}
}
