package com.zalredex.common.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a: init, applyDefaults, start(stream), prepareHeader, beginFrames, then
 * addFrame for each frame and finish. The logical screen takes the first frame's size; each frame
 * carries its own colour table of at most 256 colours, and fully transparent pixels stay
 * transparent.
 */
public class GifEncoder {

	private OutputStream out;
	private boolean firstFrame;
	/** Frame delay in hundredths of a second. */
	private int delay;
	/** Netscape loop count; 0 loops forever. */
	private int repeat;

	private int codeSize;
	private int bitBuffer;
	private int bitCount;

	public void init() {
		out = null;
		firstFrame = true;
		delay = 0;
		repeat = -1;
	}

	/** 500 ms a frame, looping forever. */
	public void applyDefaults() {
		delay = 50;
		repeat = 0;
	}

	public boolean start(OutputStream os) {
		out = os;
		return out != null;
	}

	public boolean prepareHeader() {
		try {
			out.write("GIF89a".getBytes("US-ASCII"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void beginFrames() {
		firstFrame = true;
	}

	public boolean addFrame(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		boolean transparent = false;
		for (int pixel : pixels) {
			if ((pixel >>> 24) == 0) {
				transparent = true;
				break;
			}
		}
		// Drops low bits of each channel until the frame's colours fit the table, keeping one
		// entry for transparency when a pixel needs it.
		int limit = transparent ? 255 : 256;
		int shift = 0;
		Map<Integer, Integer> colors;
		while (true) {
			colors = new LinkedHashMap<Integer, Integer>();
			for (int pixel : pixels) {
				if ((pixel >>> 24) != 0) {
					Integer key = reduce(pixel, shift);
					if (!colors.containsKey(key)) {
						colors.put(key, colors.size());
					}
				}
			}
			if (colors.size() <= limit) {
				break;
			}
			shift++;
		}
		int transparentIndex = colors.size();
		int entries = colors.size() + (transparent ? 1 : 0);
		int bits = 1;
		while ((1 << bits) < entries) {
			bits++;
		}
		byte[] indices = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			indices[i] = (byte) ((pixel >>> 24) == 0 ? transparentIndex : colors.get(reduce(pixel, shift)));
		}
		try {
			if (firstFrame) {
				// Logical screen of the first frame's size with no global colour table, then the
				// Netscape loop extension.
				writeShort(width);
				writeShort(height);
				out.write(new byte[] { 0, 0, 0 });
				out.write(new byte[] { 0x21, (byte) 0xff, 0x0b });
				out.write("NETSCAPE2.0".getBytes("US-ASCII"));
				out.write(new byte[] { 3, 1 });
				writeShort(repeat);
				out.write(0);
				firstFrame = false;
			}
			// Graphic control: restore to background after the frame, so transparent pixels do
			// not show the frame before.
			out.write(new byte[] { 0x21, (byte) 0xf9, 4, (byte) (8 | (transparent ? 1 : 0)) });
			writeShort(delay);
			out.write(transparent ? transparentIndex : 0);
			out.write(0);
			out.write(0x2c);
			writeShort(0);
			writeShort(0);
			writeShort(width);
			writeShort(height);
			out.write(0x80 | (bits - 1));
			byte[] table = new byte[3 << bits];
			int i = 0;
			int half = (1 << shift) >> 1;
			for (Integer key : colors.keySet()) {
				table[i++] = (byte) Math.min(255, ((key >> 16) << shift) + half);
				table[i++] = (byte) Math.min(255, (((key >> 8) & 0xff) << shift) + half);
				table[i++] = (byte) Math.min(255, ((key & 0xff) << shift) + half);
			}
			out.write(table);
			int minCodeSize = Math.max(2, bits);
			out.write(minCodeSize);
			byte[] data = compress(indices, minCodeSize);
			for (int start = 0; start < data.length; start += 255) {
				int length = Math.min(255, data.length - start);
				out.write(length);
				out.write(data, start, length);
			}
			out.write(0);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static Integer reduce(int pixel, int shift) {
		return (((pixel >> 16) & 0xff) >> shift) << 16 | (((pixel >> 8) & 0xff) >> shift) << 8
				| ((pixel & 0xff) >> shift);
	}

	/** GIF's variable-length LZW, codes packed from the lowest bit up. */
	private byte[] compress(byte[] indices, int minCodeSize) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int clear = 1 << minCodeSize;
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = clear + 2;
		codeSize = minCodeSize + 1;
		bitBuffer = 0;
		bitCount = 0;
		emit(data, clear);
		int prefix = indices[0] & 0xff;
		for (int i = 1; i < indices.length; i++) {
			int pixel = indices[i] & 0xff;
			Integer code = table.get(prefix << 8 | pixel);
			if (code != null) {
				prefix = code;
				continue;
			}
			emit(data, prefix);
			if (next < 4096) {
				if (next == (1 << codeSize)) {
					codeSize++;
				}
				table.put(prefix << 8 | pixel, next++);
			} else {
				emit(data, clear);
				table.clear();
				next = clear + 2;
				codeSize = minCodeSize + 1;
			}
			prefix = pixel;
		}
		emit(data, prefix);
		emit(data, clear + 1);
		if (bitCount > 0) {
			data.write(bitBuffer);
		}
		return data.toByteArray();
	}

	private void emit(ByteArrayOutputStream data, int code) {
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			data.write(bitBuffer & 0xff);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	public boolean finish() {
		try {
			out.write(0x3b);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
