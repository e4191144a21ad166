/*
 * Runs GifEncoder's full call sequence on two 200 by 100 frames and decodes the result with the
 * JDK's ImageIO GIF reader. The first frame must come back exactly, with its transparent pixels.
 * The second must come back within a small error on each channel. The second frame's delay must be
 * the default set by applyDefaults.
 */
package com.zalredex.common.gif;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {

	@Test
	public void framesDecodeWithTheirColoursTransparencyAndDelay() throws Exception {
		int width = 200;
		int height = 100;
		// Noise in 200 colours fills the LZW table many times over; the left strip is transparent.
		Random random = new Random(7);
		int[] palette = new int[200];
		for (int i = 0; i < palette.length; i++) {
			palette[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		int[] noise = new int[width * height];
		int[] gradient = new int[width * height];
		for (int i = 0; i < noise.length; i++) {
			int x = i % width;
			int y = i / width;
			// x below 10 gives alpha 0, so the frame needs a transparent entry: the limit is 255
			// and the 200 or fewer colours fit at shift 0, with nothing reduced.
			noise[i] = x < 10 ? 0 : palette[random.nextInt(palette.length)];
			gradient[i] = Color.rgb(x, y * 2, (x + y) % 256);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GifEncoder encoder = new GifEncoder();
		encoder.init();
		encoder.applyDefaults();
		encoder.start(out);
		encoder.prepareHeader();
		encoder.beginFrames();
		encoder.addFrame(Bitmap.createBitmap(noise, width, height, Bitmap.Config.ARGB_8888));
		encoder.addFrame(Bitmap.createBitmap(gradient, width, height, Bitmap.Config.ARGB_8888));
		encoder.finish();

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
		// Passing true makes the reader go through the whole stream to count the frames.
		assertEquals(2, reader.getNumImages(true));
		BufferedImage first = reader.read(0);
		for (int i = 0; i < noise.length; i++) {
			int decoded = first.getRGB(i % width, i / width);
			// Any decoded pixel with alpha 0 counts as 0, so the check does not depend on the RGB
			// the reader gives transparent pixels. Opaque pixels must match exactly.
			assertEquals(noise[i] == 0 ? 0 : noise[i], decoded >>> 24 == 0 ? 0 : decoded);
		}
		// Over 256 colours: each channel comes back within the step of the reduced table.
		BufferedImage second = reader.read(1);
		// Checks every 37th pixel rather than all of them; the steps fall on many different x and
		// y values.
		for (int i = 0; i < gradient.length; i += 37) {
			int decoded = second.getRGB(i % width, i / width);
			// Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared.
			for (int shift = 0; shift < 24; shift += 8) {
				assertTrue(Math.abs((decoded >> shift & 0xff) - (gradient[i] >> shift & 0xff)) <= 16);
			}
		}
		Element control = (Element) ((Element) reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0"))
				.getElementsByTagName("GraphicControlExtension").item(0);
		// 50 hundredths of a second, read back from the second frame's graphic control block.
		assertEquals("50", control.getAttribute("delayTime"));
	}
}
