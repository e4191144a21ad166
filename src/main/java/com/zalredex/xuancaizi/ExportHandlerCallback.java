package com.zalredex.xuancaizi;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.actionbarsherlock.widget.ActivityChooserView;

/**
 * Message 0 on exportHandler, every 100 ms: once a share target is picked, exports the text (or
 * asks for some) and clears the pick.
 */
final class ExportHandlerCallback implements Handler.Callback {

	private final MainActivity activity;

	ExportHandlerCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (ActivityChooserView.shareIntent != null) {
			if (activity.text != null && activity.text.length() > 0) {
				activity.startExport();
			} else {
				Toast.makeText(activity, R.string.no_input, Toast.LENGTH_SHORT).show();
			}
			ActivityChooserView.shareIntent = null;
		}
		activity.exportHandler.sendEmptyMessageDelayed(0, 100);
		return true;
	}
}
