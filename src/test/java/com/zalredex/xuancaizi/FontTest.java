/*
 * On both screens, copies two DejaVu fonts from the host into /system/fonts and types a glyph. It
 * then picks the serif font from the list, which must change the first glyph's image. Picking
 * Default Typeface afterwards must bring the image back. Under the Chinese locale the font button
 * must be hidden on both screens. restore resets the locale and the copied files after each run,
 * so the host must have the DejaVu files at the path used.
 */
package com.zalredex.xuancaizi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import static com.zalredex.xuancaizi.Screens.BOTH;
import static com.zalredex.xuancaizi.Screens.box;
import static com.zalredex.xuancaizi.Screens.glyph;
import static com.zalredex.xuancaizi.Screens.start;
import static com.zalredex.xuancaizi.Screens.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontTest {

	private static final File FONTS = new File("/system/fonts");
	/**
	 * Read when the test object is built, so restore removes /system/fonts and its parent only if
	 * the test made them.
	 */
	private final boolean hadFonts = FONTS.isDirectory();
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		new File(FONTS, "DejaVuSerif.ttf").delete();
		new File(FONTS, "DejaVuSans.ttf").delete();
		if (!hadFonts) {
			// File.delete removes a directory only when it is empty, so a directory that still
			// holds other files stays.
			FONTS.delete();
			FONTS.getParentFile().delete();
		}
	}

	/**
	 * The two activities share no type here, so each one's getFontIndex is reached through its own
	 * cast.
	 */
	private static int fontIndex(Activity activity) {
		return activity instanceof MainActivity ? ((MainActivity) activity).getFontIndex()
				: ((FromWeixinActivity) activity).getFontIndex();
	}

	@Test
	public void aChosenFontDrawsTheGlyphsUntilDefaultIsChosen() throws Exception {
		FONTS.mkdirs();
		for (String font : new String[] { "DejaVuSans.ttf", "DejaVuSerif.ttf" }) {
			Files.copy(new File("/usr/share/fonts/truetype/dejavu", font).toPath(),
					new File(FONTS, font).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		for (Class<?> screen : BOTH) {
			Activity activity = start(screen).get();
			box(activity).setText("g");
			tick(500);
			Bitmap first = glyph(activity, 0);

			activity.findViewById(R.id.btn_fonts).performClick();
			ListView list = activity.findViewById(R.id.lv);
			// Row 0 is the header, so the default font is at position 1 and the two copied fonts,
			// without ".ttf", are at 2 and 3 in either order.
			assertEquals("Default Typeface", list.getItemAtPosition(1));
			assertEquals(new HashSet<Object>(Arrays.asList("DejaVuSans", "DejaVuSerif")),
					new HashSet<Object>(Arrays.asList(list.getItemAtPosition(2), list.getItemAtPosition(3))));
			int serif = list.getItemAtPosition(2).equals("DejaVuSerif") ? 2 : 3;
			// The listener subtracts the header row, so the index stored is serif - 1, which the
			// next line checks.
			list.performItemClick(null, serif, serif);
			assertEquals(serif - 1, fontIndex(activity));
			// Four ticks bring the style back to the step of the first glyph.
			tick(2000);
			assertFalse(first.sameAs(glyph(activity, 0)));

			// Position 1 maps to index 0, which draws with Typeface.DEFAULT.
			list.performItemClick(null, 1, 1);
			assertEquals(0, fontIndex(activity));
			tick(2000);
			assertTrue(first.sameAs(glyph(activity, 0)));
		}

		// Set after both screens have run; restore puts back the locale saved at construction.
		Locale.setDefault(Locale.CHINA);
		for (Class<?> screen : BOTH) {
			assertEquals(View.GONE, start(screen).get().findViewById(R.id.btn_fonts).getVisibility());
		}
	}
}
