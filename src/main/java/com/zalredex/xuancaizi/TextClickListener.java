package com.zalredex.xuancaizi;

import android.view.View;

/** A tap on the text closes an open bottom panel. */
final class TextClickListener implements View.OnClickListener {

	private final FromWeixinActivity activity;

	TextClickListener(FromWeixinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.bottomPanelOpen) {
			activity.hideBottomPanel();
		}
	}
}
