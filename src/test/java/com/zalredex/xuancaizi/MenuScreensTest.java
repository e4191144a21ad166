/*
 * Checks that the Help and About menu items start the right screen from both MainActivity and
 * FromWeixinActivity. Each screen is started through Screens.start and a menu click is simulated.
 * The started intent's class is then compared, and that same intent builds the target screen so
 * its first content view's text can be compared.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.zalredex.xuancaizi.Screens.BOTH;
import static com.zalredex.xuancaizi.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** Follows the menu item to the screen it starts, and gives that screen's text. */
	private static String open(Activity activity, int item, Class<? extends Activity> expected) {
		// The started class is asserted before anything is built, so a wrong target fails as a
		// class-name mismatch rather than as a later cast or view error.
		shadowOf(activity).clickMenuItem(item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(expected, intent).setup().get();
		ViewGroup content = opened.findViewById(android.R.id.content);
		// This assumes the opened screen's first content child is a TextView; a layout that wraps
		// it would throw ClassCastException here.
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void helpAndAboutOpenFromBothMenus() {
		for (Class<?> screen : BOTH) {
			Activity activity = start(screen).get();
			assertEquals(activity.getString(R.string.help_text), open(activity, R.id.help_provider, Helper.class));
			// Help is compared with its string resource, but About is compared with a literal, so
			// any change to the app name or version text breaks this assertion.
			assertEquals("Xuancaizi\nVersion 1.0", open(activity, R.id.about_provider, About.class));
		}
	}
}
