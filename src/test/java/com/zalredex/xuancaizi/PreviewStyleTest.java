/*
 * Checks that the glyphs drawn over each typed character follow the chosen style on both screens.
 * Each glyph's background pixel is compared with the matching asset PNG. The default style steps
 * through xin_1 to xin_4 every 500 ms and then returns to xin_1. After list item 2 is chosen the
 * glyphs use bianbian frames, and a newly started screen keeps that choice.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.zalredex.xuancaizi.Screens.asset;
import static com.zalredex.xuancaizi.Screens.box;
import static com.zalredex.xuancaizi.Screens.glyph;
import static com.zalredex.xuancaizi.Screens.start;
import static com.zalredex.xuancaizi.Screens.tick;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStyleTest {

	/** The colour of the glyph's background away from the character. */
	private static int background(android.graphics.Bitmap bitmap) {
		// The point (30, 8) is taken to lie off the character in both glyph and asset, so only
		// background colours are compared.
		return bitmap.getPixel(30, 8);
	}

	private void previewFollowsTheChosenStyle(Class<?> screen) throws Exception {
		Activity activity = start(screen).get();
		box(activity).setText("ab");
		// The fifth step, back to xin_1, shows that the cycle wraps after four frames.
		for (String step : new String[] { "xin_1", "xin_2", "xin_3", "xin_4", "xin_1" }) {
			tick(500);
			assertEquals(step, background(asset(activity, step)), background(glyph(activity, 0)));
			assertEquals(step, background(asset(activity, step)), background(glyph(activity, 1)));
		}

		activity.findViewById(R.id.btn_style).performClick();
		ListView list = ((FrameLayout) activity.findViewById(R.id.bottom_fragment)).findViewById(R.id.lv);
		// The style list must hold 24 entries; position 2 is the one this test expects to give the
		// bianbian frames.
		assertEquals(24, list.getCount());
		list.performItemClick(null, 2, 2);
		tick(500);
		assertEquals(background(asset(activity, "bianbian_1")), background(glyph(activity, 0)));
		tick(500);
		// One more tick moves the animation to the second frame, here read from the second
		// character's glyph.
		assertEquals(background(asset(activity, "bianbian_2")), background(glyph(activity, 1)));

		// A second screen started afresh must pick up bianbian without any choice being made on
		// it.
		Activity again = start(screen).get();
		box(again).setText("ab");
		tick(500);
		assertEquals(background(asset(again, "bianbian_1")), background(glyph(again, 0)));
		// Emptying the box and idling 1000 ms lets the timed frames run with no characters
		// present; no assertion follows.
		box(again).setText("");
		tick(1000);
	}

	@Test
	public void mainScreenPreviewFollowsTheChosenStyle() throws Exception {
		previewFollowsTheChosenStyle(MainActivity.class);
	}

	@Test
	public void weixinScreenPreviewFollowsTheChosenStyle() throws Exception {
		previewFollowsTheChosenStyle(FromWeixinActivity.class);
	}
}
