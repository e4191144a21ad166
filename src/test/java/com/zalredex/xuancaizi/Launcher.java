/*
 * Builds the chosen activity through Robolectric's full setup and types the text through the box's
 * input connection. It lets the main looper run for a second, then draws the decor view into a
 * bitmap and saves it as a PNG.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would, for the README's start command (not a test):
 * -Dscreen=main or weixin (opened with a WeChat-like request), -Dtext=what to type. Writes the
 * window to target/screen-SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Launcher {

	@Test
	public void launch() throws Exception {
		String screen = System.getProperty("screen", "main");
		Activity activity;
		if (screen.equals("weixin")) {
			// The request carries only the WeChat transaction extra, with a fixed value.
			Intent request = new Intent().putExtra(GetMessageFromWX.Req.TRANSACTION, "launcher");
			activity = Robolectric.buildActivity(FromWeixinActivity.class, request).setup().get();
		} else {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		}
		EditText box = activity.findViewById(R.id.text);
		box.requestFocus();
		// commitText goes through the input connection as a keyboard would. A cursor position of 1
		// leaves the cursor after the inserted text.
		box.onCreateInputConnection(new EditorInfo()).commitText(System.getProperty("text", "hello"), 1);
		// One second of looper time covers two of the 500 ms preview intervals before the shot is
		// taken.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows from the w411dp-h731dp
		// qualifiers.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// A relative path, resolved against the working directory the run starts in.
		File file = new File("target/screen-" + screen + ".png");
		// try-with-resources closes the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
