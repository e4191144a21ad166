package com.zalredex.xuancaizi;

import android.view.ViewTreeObserver;

/** Tracks whether the soft keyboard is up, as LayoutListener does for MainActivity. */
final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final FromWeixinActivity activity;

	GlobalLayoutListener(FromWeixinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.keyboardShown = LayoutListener.keyboardShown(activity.mainView);
	}
}
