package com.zalredex.xuancaizi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.view.menu.MenuView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static com.zalredex.xuancaizi.Screens.box;
import static com.zalredex.xuancaizi.Screens.start;
import static com.zalredex.xuancaizi.Screens.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/**
	 * Each row holds a package and an activity class; the class name also serves as the item's
	 * label, which is how share() finds it.
	 */
	private static final String[][] TARGETS = { { "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI" },
			{ "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI" },
			{ "jp.naver.line.android", "jp.naver.line.android.activity.SelectChatActivity" },
			{ "org.example.gallery", "org.example.gallery.Import" } };
	private static final File GIF = new File("/sdcard/xuancaizi/final.gif");
	private static final File THUMB = new File("/sdcard/xuancaizi/thumb.png");

	private MainActivity activity;

	@Before
	public void start() {
		// Deleting here as well keeps a file left by an interrupted run from satisfying the
		// existence checks.
		clear();
		// lastRequest is static and outlives a test, so it is reset; otherwise a request from an
		// earlier test could satisfy or spoil the null checks.
		IWXAPI.lastRequest = null;
		for (String[] target : TARGETS) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = target[0];
			info.activityInfo.name = target[1];
			info.activityInfo.applicationInfo = new ApplicationInfo();
			info.activityInfo.applicationInfo.packageName = target[0];
			info.nonLocalizedLabel = target[1];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
		}
		activity = (MainActivity) Screens.start(MainActivity.class).get();
	}

	@After
	public void clear() {
		GIF.delete();
		THUMB.delete();
	}

	/**
	 * Walks the view tree depth first and returns the menu item behind the first item view with
	 * this id, or null when none matches; a view that is not a ViewGroup ends the loop at once.
	 */
	private static MenuItem find(View view, int id) {
		if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
			return ((MenuView.ItemView) view).getItemData();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuItem found = find(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps Share in the action bar, then the target in its sub-menu, and lets the export run. */
	private void share(String text, String targetClass) {
		box(activity).setText(text);
		MenuItem share = find(activity.getWindow().getDecorView(), R.id.menu_item_share_action_provider_action_bar);
		// The item's view is found by the item's id and clicked as a tap would be, before its
		// sub-menu is used.
		activity.findViewById(share.getItemId()).performClick();
		for (int i = 0; i < share.getSubMenu().size(); i++) {
			MenuItem target = share.getSubMenu().getItem(i);
			// Titles are compared with the class name that was set as nonLocalizedLabel; if
			// nothing matches, no action is performed and the tick still runs.
			if (target.getTitle().equals(targetClass)) {
				share.getSubMenu().performIdentifierAction(target.getItemId(), 0);
			}
		}
		tick(100);
	}

	private static ImageReader gif() throws Exception {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(GIF));
		return reader;
	}

	@Test
	public void weixinChatGetsTheGifAsAnEmoji() throws Exception {
		share("hello", TARGETS[0][1]);
		ImageReader reader = gif();
		// "hello" gives four frames and five 60-pixel tiles in one row: 300 pixels wide and 70
		// high, 10 pixels more than a row.
		assertEquals(4, reader.getNumImages(true));
		assertEquals(5 * 60, reader.getWidth(0));
		assertEquals(60 + 10, reader.getHeight(0));
		assertTrue(THUMB.exists());
		assertEquals(0, IWXAPI.lastRequest.scene);
		// Only the prefix is fixed, so whatever follows "emoji" may change from one share to the
		// next.
		assertTrue(IWXAPI.lastRequest.transaction.startsWith("emoji"));
		assertEquals("sdcard/xuancaizi/final.gif", ((WXEmojiObject) IWXAPI.lastRequest.message.mediaObject).emojiPath);
		byte[] thumb = IWXAPI.lastRequest.message.thumbData;
		Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The thumbnail is half the GIF in each direction: 300 by 70 becomes 150 by 35.
		assertEquals(150, thumbnail.getWidth());
		assertEquals(35, thumbnail.getHeight());

		share("abcdefgh", TARGETS[0][1]);
		reader = gif();
		// Eight characters wrap into two rows of at most six tiles, so the GIF is 360 wide and 2 *
		// 60 + 10 = 130 high.
		assertEquals(6 * 60, reader.getWidth(0));
		assertEquals(2 * 60 + 10, reader.getHeight(0));
	}

	@Test
	public void momentsGetThumbnailAsAnImage() {
		share("hello", TARGETS[1][1]);
		// Scene 1 is Moments, and that scene gets the thumbnail as an image object instead of the
		// emoji.
		assertEquals(1, IWXAPI.lastRequest.scene);
		assertTrue(IWXAPI.lastRequest.message.mediaObject instanceof WXImageObject);
	}

	@Test
	public void otherTargetsAreStartedAfterTheExport() {
		// Both targets are shared in one test with no cleanup between them, so the second share
		// runs with the first share's files still present.
		for (String[] target : new String[][] { TARGETS[2], TARGETS[3] }) {
			share("hello", target[1]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(target[1], started.getComponent().getClassName());
			// Line gets the still thumb.png, any other app final.gif, whatever was shared before.
			assertEquals(Uri.fromFile(target == TARGETS[2] ? THUMB : GIF), started.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(GIF.exists());
		}
		// Neither of these targets sends anything through the WeChat API.
		assertNull(IWXAPI.lastRequest);
	}

	@Test
	public void emptyTextExportsNothing() {
		share("", TARGETS[0][1]);
		assertEquals("Type some text first", ShadowToast.getTextOfLatestToast());
		// Empty text stops the export before any file or request, so only the toast is left.
		assertFalse(GIF.exists());
		assertNull(IWXAPI.lastRequest);
	}
}
