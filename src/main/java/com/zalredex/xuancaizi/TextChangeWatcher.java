/*
 * Copies the box's text into MainActivity.text after each edit, which PreviewHandlerCallback and
 * ExportHandlerCallback read.
 */
package com.zalredex.xuancaizi;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps MainActivity's text equal to the text in the box. */
final class TextChangeWatcher implements TextWatcher {

	private final MainActivity activity;

	TextChangeWatcher(MainActivity activity) {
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
		// Set on every edit; an empty box gives an empty string, which both callbacks treat as no
		// text.
		activity.text = s.toString();
	}
}
