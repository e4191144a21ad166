package com.zalredex.xuancaizi;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 on handler: draws the next preview step of the input, then comes back in 500 ms.
 */
final class MessageHandlerCallback implements Handler.Callback {

	private final FromWeixinActivity activity;

	MessageHandlerCallback(FromWeixinActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.inputText != null && activity.inputText.length() > 0) {
			activity.applyImageSpans(activity.inputText);
		}
		activity.handler.sendEmptyMessageDelayed(0, 500);
		return true;
	}
}
