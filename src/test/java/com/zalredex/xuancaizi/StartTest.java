/*
 * Checks that the package's launch intent resolves to MainActivity. Started from that intent, the
 * screen must show the Xuancaizi title, the fonts button and the text box, and it must toast that
 * no SD card was found.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherStartsTheMainScreen() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.zalredex.xuancaizi");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// The screen is built from the resolved launch intent itself, so it starts the way a
		// launcher would start it.
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		// The cast assumes MainActivity extends SherlockActivity; the title is read from its
		// support action bar.
		assertEquals("Xuancaizi", ((SherlockActivity) activity).getSupportActionBar().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_fonts).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text).getVisibility());
		// No SD card is mounted here.
		assertEquals("No SD card found", ShadowToast.getTextOfLatestToast());
	}
}
