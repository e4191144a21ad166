package com.zalredex.xuancaizi;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tracks whether the soft keyboard is up: it is when the window's visible frame is more than a
 * quarter shorter than the root view.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final MainActivity activity;

	LayoutListener(MainActivity activity) {
		this.activity = activity;
	}

	static boolean keyboardShown(View view) {
		View root = view.getRootView();
		Rect visible = new Rect();
		view.getWindowVisibleDisplayFrame(visible);
		return root.getHeight() - visible.height() > root.getHeight() / 4;
	}

	@Override
	public void onGlobalLayout() {
		activity.inputVisible = keyboardShown(activity.mainView);
	}
}
