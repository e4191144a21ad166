/*
 * Gathers the helpers shared by the tests of both screens: starting either screen fully set up,
 * advancing the main looper's clock, and reading the text box and the image spans drawn over its
 * characters. It also loads the asset PNGs that those spans are compared against.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of both screens share. */
final class Screens {

	/**
	 * Tests loop over this array to run the same checks on each screen, the main one first.
	 */
	static final Class<?>[] BOTH = { MainActivity.class, FromWeixinActivity.class };

	private Screens() {
	}

	/** Starts a screen; FromWeixinActivity is opened as WeChat does, with transaction "t1". */
	static ActivityController<? extends Activity> start(Class<?> screen) {
		if (screen == FromWeixinActivity.class) {
			Intent request = new Intent().putExtra(GetMessageFromWX.Req.TRANSACTION, "t1");
			// setup() takes the activity through create, start and resume, so the returned
			// controller's activity is ready for clicks.
			return Robolectric.buildActivity(FromWeixinActivity.class, request).setup();
		}
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void tick(long millis) {
		// idleFor moves the paused main looper's clock forward and runs whatever falls due, which
		// drives the preview's timed frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static EditText box(Activity activity) {
		return activity.findViewById(R.id.text);
	}

	/** The glyph image over character i of the box. */
	static Bitmap glyph(Activity activity, int i) {
		ImageSpan[] spans = box(activity).getText().getSpans(i, i + 1, ImageSpan.class);
		// Only the first span over index i is read. With no span there this throws
		// ArrayIndexOutOfBoundsException, and a drawable that is not a BitmapDrawable fails the
		// cast.
		return ((BitmapDrawable) spans[0].getDrawable()).getBitmap();
	}

	static Bitmap asset(Activity activity, String name) throws IOException {
		return BitmapFactory.decodeStream(activity.getAssets().open(name + ".png"));
	}
}
