/*
 * Every public method follows the same path: it decodes a file to an ARGB_8888 bitmap, works on an
 * int array of grey values or pixels, and the writing methods then compress a new bitmap to dst
 * through write, which throws IOException when compression fails. detectFrame and
 * detectImageSharpness work on a copy shrunk by decodeScaled, so their work stays bounded whatever
 * the photo's size, while rotateImage, warpImage and enhanceImage work at full size. Each bitmap
 * is recycled as soon as its pixels are no longer needed, and the class keeps no state between
 * calls.
 */
package com.thegrizzlylabs.geniusscan.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the Genius Scan SDK's GeniusScanLibrary, not the real library (which no registry
 * serves). A small working replacement written with android.graphics, holding only the members this
 * app calls. Its methods do real image work, by simpler means than the real SDK:
 * - rotateImage turns the picture; a negative angle turns it clockwise, as the app's callers expect
 *   (EXIF "turn 90 clockwise" is passed as -90). The file keeps its encoding (JPEG or PNG).
 * - detectFrame finds the page as the largest bright region of a downscaled grey copy (Otsu threshold)
 *   and answers that region's extreme corners as fractions 0..1; the whole frame when it finds none.
 * - warpImage maps the four corners onto an upright rectangle (Matrix.setPolyToPoly); the output is
 *   encoded as its file name says (.png as PNG, anything else as JPEG).
 * - detectImageSharpness measures how steep the picture's edges are (Laplacian against gradient
 *   along the edges of a downscaled grey copy), scaled so that a sharp picture scores 525 or more
 *   and a blurred one 325 or less (ConstantInfo's focus thresholds).
 * - enhanceImage(BLACK_WHITE) makes a bitonal picture with a local-mean threshold whose level rises
 *   with the darkness value (79..97: higher is darker). The output is always encoded as JPEG,
 *   whatever its name, because the app byte-copies it to ready/n.jpg and sends it as a jpg.
 */
public class GeniusScanLibrary {

	public enum ImageType {
		BLACK_WHITE
	}

	/** Longest side of the copy the page is looked for in. */
	private static final int FRAME_ANALYSIS_SIZE = 256;
	/** Below this difference between the dark and the bright class means there is no page. */
	private static final int FRAME_MIN_CONTRAST = 40;
	/** The page region must cover at least this part of the picture. */
	private static final float FRAME_MIN_AREA = 0.1f;

	/** Longest side of the copy the sharpness is measured on. */
	private static final int SHARPNESS_ANALYSIS_SIZE = 512;
	/** A pixel belongs to an edge when its grey gradient (central difference) reaches this. */
	private static final int SHARPNESS_EDGE_GRADIENT = 24;
	/** Fewer edge pixels than this: nothing in focus to judge, the score is 0. */
	private static final int SHARPNESS_MIN_EDGE_PIXELS = 50;
	/**
	 * Scale of the score. The Laplacian/gradient ratio is 1 for a one-pixel step, 1/w for a ramp
	 * w pixels wide, about 0.4/sigma for a Gaussian blur: 1400 puts a ramp of 2 pixels (sharp) at 700,
	 * of 3 at 467 (questionable) and of 5 at 280 (blurred).
	 */
	private static final int SHARPNESS_SCALE = 1400;

	private static final int JPEG_QUALITY = 90;

	private GeniusScanLibrary() {
	}

	/**
	 * Rotates the picture at src by degrees (negative = clockwise) and writes it to dst (may be src),
	 * in the encoding src has.
	 */
	public static void rotateImage(String src, String dst, int degrees) throws IOException {
		Bitmap.CompressFormat format = encodingOf(src, dst);
		Bitmap source = decode(src);
		Matrix matrix = new Matrix();
		// Android's screen coordinates point y down, so a positive Matrix angle turns clockwise.
		matrix.postRotate(-degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (rotated != source) {
			source.recycle();
		}
		write(rotated, dst, format);
		rotated.recycle();
	}

	/**
	 * Finds the page (the largest bright region) and answers its corners as fractions of the
	 * picture's width and height; the whole frame when no page stands out. Never null.
	 */
	public static Quadrangle detectFrame(String path) throws IOException {
		Bitmap small = decodeScaled(path, FRAME_ANALYSIS_SIZE);
		int w = small.getWidth();
		int h = small.getHeight();
		int[] lum = luminance(small);
		small.recycle();

		int threshold = otsuThreshold(lum);
		long sumLow = 0, sumHigh = 0;
		int countLow = 0, countHigh = 0;
		for (int v : lum) {
			if (v > threshold) {
				sumHigh += v;
				countHigh++;
			} else {
				sumLow += v;
				countLow++;
			}
		}
		if (countLow == 0 || countHigh == 0 || sumHigh / countHigh - sumLow / countLow < FRAME_MIN_CONTRAST) {
			return wholeFrame();
		}

		// Largest 4-connected bright region.
		int[] label = new int[w * h];
		int[] stack = new int[w * h];
		int bestLabel = 0, bestCount = 0, nextLabel = 0;
		for (int start = 0; start < w * h; start++) {
			if (lum[start] <= threshold || label[start] != 0) {
				continue;
			}
			nextLabel++;
			int count = 0, top = 0;
			stack[top++] = start;
			label[start] = nextLabel;
			while (top > 0) {
				int p = stack[--top];
				count++;
				int x = p % w, y = p / w;
				if (x > 0) top = push(p - 1, lum, threshold, label, nextLabel, stack, top);
				if (x < w - 1) top = push(p + 1, lum, threshold, label, nextLabel, stack, top);
				if (y > 0) top = push(p - w, lum, threshold, label, nextLabel, stack, top);
				if (y < h - 1) top = push(p + w, lum, threshold, label, nextLabel, stack, top);
			}
			if (count > bestCount) {
				bestCount = count;
				bestLabel = nextLabel;
			}
		}
		if (bestCount < w * h * FRAME_MIN_AREA) {
			return wholeFrame();
		}

		// Extreme corners: top-left has the least x+y, bottom-right the most, top-right the most
		// x-y, bottom-left the least x-y.
		int tl = -1, tr = -1, bl = -1, br = -1;
		for (int p = 0; p < w * h; p++) {
			if (label[p] != bestLabel) {
				continue;
			}
			int x = p % w, y = p / w;
			if (tl < 0 || x + y < tl % w + tl / w) tl = p;
			if (br < 0 || x + y > br % w + br / w) br = p;
			if (tr < 0 || x - y > tr % w - tr / w) tr = p;
			if (bl < 0 || x - y < bl % w - bl / w) bl = p;
		}
		return new Quadrangle(
				(tl % w) / (float) w, (tl / w) / (float) h,
				(tr % w + 1) / (float) w, (tr / w) / (float) h,
				(bl % w) / (float) w, (bl / w + 1) / (float) h,
				(br % w + 1) / (float) w, (br / w + 1) / (float) h);
	}

	/**
	 * Cuts the quadrangle (corners as fractions of src) out of src and straightens it into a
	 * rectangle as wide and high as its longer opposite sides, written to dst.
	 */
	public static void warpImage(String src, String dst, Quadrangle quad) throws IOException {
		Bitmap source = decode(src);
		int w = source.getWidth();
		int h = source.getHeight();
		float[] q = quad.getPoints();
		// Clockwise for setPolyToPoly: top-left, top-right, bottom-right, bottom-left.
		float[] corners = {
				clamp(q[0]) * w, clamp(q[1]) * h, clamp(q[2]) * w, clamp(q[3]) * h,
				clamp(q[6]) * w, clamp(q[7]) * h, clamp(q[4]) * w, clamp(q[5]) * h };
		int outW = Math.round(Math.max(distance(corners, 0, 1), distance(corners, 3, 2)));
		int outH = Math.round(Math.max(distance(corners, 0, 3), distance(corners, 1, 2)));
		if (outW < 1 || outH < 1) {
			source.recycle();
			throw new IOException("The quadrangle is empty");
		}
		float[] target = { 0, 0, outW, 0, outW, outH, 0, outH };
		Matrix matrix = new Matrix();
		if (!matrix.setPolyToPoly(corners, 0, target, 0, 4)) {
			source.recycle();
			throw new IOException("The quadrangle cannot be straightened");
		}
		Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		source.recycle();
		write(out, dst, encodingOfName(dst));
		out.recycle();
	}

	/**
	 * Sharpness of the picture: 525 or more is sharp, 325 or less is blurred (ConstantInfo).
	 */
	public static int detectImageSharpness(String path) throws IOException {
		Bitmap small = decodeScaled(path, SHARPNESS_ANALYSIS_SIZE);
		int w = small.getWidth();
		int h = small.getHeight();
		int[] lum = luminance(small);
		small.recycle();

		double laplacianSum = 0, gradientSum = 0;
		int edgePixels = 0;
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int p = y * w + x;
				int left = lum[p - 1], right = lum[p + 1], up = lum[p - w], down = lum[p + w];
				int gx = right - left;
				int gy = down - up;
				double gradient = Math.sqrt(gx * gx + gy * gy);
				if (gradient < SHARPNESS_EDGE_GRADIENT) {
					continue;
				}
				laplacianSum += Math.abs(4 * lum[p] - left - right - up - down);
				gradientSum += gradient;
				edgePixels++;
			}
		}
		if (edgePixels < SHARPNESS_MIN_EDGE_PIXELS) {
			return 0;
		}
		return (int) Math.round(SHARPNESS_SCALE * laplacianSum / gradientSum);
	}

	/**
	 * Black-and-white version of src written to dst as JPEG. A pixel turns black when it is darker
	 * than darkness% of the mean grey around it (a window of 1/8 of the picture's longer side), or
	 * darker than the darkness value itself on the 0..255 grey scale; so a higher darkness gives
	 * more black.
	 */
	public static void enhanceImage(String src, String dst, ImageType type, int darkness) throws IOException {
		Bitmap source = decode(src);
		int w = source.getWidth();
		int h = source.getHeight();
		int[] lum = luminance(source);
		source.recycle();

		// Summed-area table of the grey values, one row and column larger.
		long[] sums = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			long row = 0;
			for (int x = 0; x < w; x++) {
				row += lum[y * w + x];
				sums[(y + 1) * (w + 1) + x + 1] = sums[y * (w + 1) + x + 1] + row;
			}
		}
		int radius = Math.max(4, Math.max(w, h) / 16);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
				long sum = sums[y1 * (w + 1) + x1] - sums[y0 * (w + 1) + x1] - sums[y1 * (w + 1) + x0]
						+ sums[y0 * (w + 1) + x0];
				long area = (long) (x1 - x0) * (y1 - y0);
				int v = lum[y * w + x];
				// v < mean * darkness / 100, in integers
				boolean black = v * 100L * area < sum * darkness || v < darkness;
				out[y * w + x] = black ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitonal = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitonal.setPixels(out, 0, w, 0, 0, w, h);
		write(bitonal, dst, Bitmap.CompressFormat.JPEG);
		bitonal.recycle();
	}

	private static int push(int p, int[] lum, int threshold, int[] label, int current, int[] stack, int top) {
		if (lum[p] > threshold && label[p] == 0) {
			label[p] = current;
			stack[top++] = p;
		}
		return top;
	}

	private static Quadrangle wholeFrame() {
		return new Quadrangle(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}

	private static float distance(float[] corners, int a, int b) {
		float dx = corners[2 * a] - corners[2 * b];
		float dy = corners[2 * a + 1] - corners[2 * b + 1];
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Otsu's threshold of grey values 0..255: the value that best splits them into two classes. */
	private static int otsuThreshold(int[] lum) {
		int[] histogram = new int[256];
		for (int v : lum) {
			histogram[v]++;
		}
		long total = lum.length;
		double sumAll = 0;
		for (int i = 0; i < 256; i++) {
			sumAll += (double) i * histogram[i];
		}
		double sumLow = 0, best = -1;
		long countLow = 0;
		int threshold = 127;
		for (int t = 0; t < 256; t++) {
			countLow += histogram[t];
			if (countLow == 0) {
				continue;
			}
			long countHigh = total - countLow;
			if (countHigh == 0) {
				break;
			}
			sumLow += (double) t * histogram[t];
			double meanLow = sumLow / countLow;
			double meanHigh = (sumAll - sumLow) / countHigh;
			double between = (double) countLow * countHigh * (meanLow - meanHigh) * (meanLow - meanHigh);
			if (between > best) {
				best = between;
				threshold = t;
			}
		}
		return threshold;
	}

	/** Grey values 0..255 (Rec. 601 weights) of the bitmap's pixels, row by row. */
	private static int[] luminance(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			pixels[i] = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
		}
		return pixels;
	}

	private static Bitmap decode(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Cannot read the picture " + path);
		}
		return bitmap;
	}

	/** The picture scaled down so that its longer side is at most maxSide. */
	private static Bitmap decodeScaled(String path, int maxSide) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Cannot read the picture " + path);
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("Cannot read the picture " + path);
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSide) {
			return bitmap;
		}
		float scale = maxSide / (float) longer;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** The encoding the file at src has (JPEG or PNG); by dst's name when it is neither. */
	private static Bitmap.CompressFormat encodingOf(String src, String dst) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		if ("image/png".equals(options.outMimeType)) {
			return Bitmap.CompressFormat.PNG;
		}
		if ("image/jpeg".equals(options.outMimeType)) {
			return Bitmap.CompressFormat.JPEG;
		}
		return encodingOfName(dst);
	}

	private static Bitmap.CompressFormat encodingOfName(String path) {
		return path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	private static void write(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(format, JPEG_QUALITY, out)) {
				throw new IOException("Cannot write the picture " + path);
			}
		} finally {
			out.close();
		}
	}
}
