package com.zalredex.xuancaizi;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 on uiHandler: draws the next preview step of the text, then comes back in 500 ms.
 */
final class PreviewHandlerCallback implements Handler.Callback {

	private final MainActivity activity;

	PreviewHandlerCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.text != null && activity.text.length() > 0) {
			activity.showPreview(activity.text);
		}
		activity.uiHandler.sendEmptyMessageDelayed(0, 500);
		return true;
	}
}
