/*
 * Copies the box's text into FromWeixinActivity.inputText after each edit, where
 * MessageHandlerCallback reads it on its 500 ms preview steps.
 */
package com.zalredex.xuancaizi;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps FromWeixinActivity's inputText equal to the text in the box. */
final class InputTextWatcher implements TextWatcher {

	private final FromWeixinActivity activity;

	InputTextWatcher(FromWeixinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Set on every edit, so clearing the box leaves an empty string, which the preview skips.
		activity.inputText = s.toString();
	}
}
