/*
 * Drives the bottom panel of both screens through its open and close paths: the style and fonts
 * buttons, the input button, Back, a tap on the text box and a long press on it. The panel's
 * position is read from its bottom margin. That margin only settles once a draw of the whole
 * window runs the animation, so margin() is read after each action.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zalredex.xuancaizi.Screens.BOTH;
import static com.zalredex.xuancaizi.Screens.box;
import static com.zalredex.xuancaizi.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/**
	 * Reassigned for each screen in the loop; every helper below reads it.
	 */
	private Activity activity;

	private FrameLayout panel() {
		return activity.findViewById(R.id.bottom_fragment);
	}

	/** Runs the panel's animation, as drawing the window does, and gives its bottom margin. */
	private int margin() {
		View window = activity.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		return ((ViewGroup.MarginLayoutParams) panel().getLayoutParams()).bottomMargin;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String header() {
		return ((TextView) panel().findViewById(R.id.style_font)).getText().toString();
	}

	@Test
	public void buttonsBackAndTextOpenAndCloseThePanel() {
		for (Class<?> screen : BOTH) {
			activity = start(screen).get();
			// The hidden position is -240 dp in pixels, truncated by the cast: at density 1.0 it
			// is -240, at 1.5 it is -360.
			int hidden = (int) (-240 * activity.getResources().getDisplayMetrics().density);
			assertEquals(hidden, margin());

			click(R.id.btn_style);
			assertEquals("Choose a style", header());
			// The pressed background shows that the style button records the panel as open on it.
			assertEquals(R.drawable.bg_pressed,
					shadowOf(activity.findViewById(R.id.btn_style).getBackground()).getCreatedFromResId());
			assertEquals(0, margin());
			// A second tap on the same button closes the panel it opened.
			click(R.id.btn_style);
			assertEquals(hidden, margin());

			click(R.id.btn_style);
			// Pressing fonts while the style panel is open swaps the panel's content and leaves it
			// open, so the margin stays 0.
			click(R.id.btn_fonts);
			assertEquals("Choose a font", header());
			assertEquals(0, margin());
			click(R.id.btn_input);
			assertEquals(hidden, margin());

			click(R.id.btn_fonts);
			// With the panel open, Back only closes the panel and does not finish the activity.
			activity.onBackPressed();
			assertEquals(hidden, margin());
			assertFalse(activity.isFinishing());

			click(R.id.btn_style);
			box(activity).performClick();
			assertEquals(hidden, margin());
			// A tap on the text box both hides the panel and removes every child view from it.
			assertEquals(0, panel().getChildCount());

			assertTrue(box(activity).performLongClick());
			activity.onBackPressed();
			// With the panel closed, Back finishes the activity.
			assertTrue(activity.isFinishing());
		}
	}
}
