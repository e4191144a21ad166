/*
 * Checks the send menu item of FromWeixinActivity once WeChat has asked for content. With empty
 * text it shows a toast and answers nothing. With text it writes final.gif, answers the request's
 * transaction with an emoji at that path plus a thumbnail, and finishes the screen. A later intent
 * with another transaction is answered under that one, and a line break takes no tile.
 */
package com.zalredex.xuancaizi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXEmojiObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static com.zalredex.xuancaizi.Screens.box;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendTest {

	@Test
	public void sendAnswersWeixinsRequestWithTheGif() throws Exception {
		File gif = new File("/sdcard/xuancaizi/final.gif");
		// The file and IWXAPI.lastAnswer are cleared first, so the empty-text checks cannot pass
		// on leftovers from an earlier run.
		gif.delete();
		IWXAPI.lastAnswer = null;
		// commit stores the bianbian style name synchronously, so it is in place before the screen
		// is started.
		RuntimeEnvironment.getApplication().getSharedPreferences("xuancaizi", Context.MODE_PRIVATE).edit()
				.putString("stylename", "bianbian").commit();
		ActivityController<FromWeixinActivity> screen = (ActivityController<FromWeixinActivity>) Screens
				.start(FromWeixinActivity.class);
		FromWeixinActivity activity = screen.get();

		shadowOf(activity).clickMenuItem(R.id.sender_provider);
		assertEquals("Type some text first", ShadowToast.getTextOfLatestToast());
		assertNull(IWXAPI.lastAnswer);
		assertFalse(gif.exists());

		box(activity).setText("hey");
		shadowOf(activity).clickMenuItem(R.id.sender_provider);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(gif));
		// "hey" gives two frames and three 60-pixel tiles in one row, 180 pixels wide.
		assertEquals(2, reader.getNumImages(true));
		assertEquals(3 * 60, reader.getWidth(0));
		assertEquals("t1", IWXAPI.lastAnswer.transaction);
		// The emoji path is expected without its leading slash.
		assertEquals("sdcard/xuancaizi/final.gif", ((WXEmojiObject) IWXAPI.lastAnswer.message.mediaObject).emojiPath);
		byte[] thumb = IWXAPI.lastAnswer.message.thumbData;
		Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The thumbnail is 90 by 30, half of the 180-pixel width with a matching 30-pixel height.
		assertEquals(90, thumbnail.getWidth());
		assertEquals(30, thumbnail.getHeight());
		assertTrue(activity.isFinishing());

		// newIntent brings a second request to the same, already finishing, activity; the answer
		// must carry t2, so the transaction comes from the latest intent.
		screen.newIntent(new Intent().putExtra(GetMessageFromWX.Req.TRANSACTION, "t2"));
		shadowOf(activity).clickMenuItem(R.id.sender_provider);
		assertEquals("t2", IWXAPI.lastAnswer.transaction);

		// Six characters over two lines fill one row of six tiles: the line break takes no cell.
		box(activity).setText("abc\ndef");
		shadowOf(activity).clickMenuItem(R.id.sender_provider);
		reader.setInput(ImageIO.createImageInputStream(gif));
		assertEquals(6 * 60, reader.getWidth(0));
		assertEquals(60, reader.getHeight(0));
	}
}
