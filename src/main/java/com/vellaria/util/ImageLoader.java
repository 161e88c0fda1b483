/*
 * Decodes a picture file in two passes. The first reads only its size, and the second decodes it
 * at a power-of-two sample size, so a large photo is never held at full size in memory.
 */
package com.vellaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads pictures scaled down to the size they are shown at.
 */
public class ImageLoader {

	/**
	 * Decodes the file behind a file:// URI, sampled down by a power of two until it fits within
	 * maxWidth x maxHeight. For example, 4000x3000 into 2048x2048 is decoded at 1/2, 2000x1500.
	 *
	 * @throws FileNotFoundException when there is no such file.
	 * @throws IOException when the file is not a picture.
	 */
	public static Bitmap loadFromUri(Context context, String uriString, int maxWidth, int maxHeight) throws IOException {
		// Only the URI's path is used; a URI whose path is not an existing file throws
		// FileNotFoundException before any decoding.
		String path = Uri.parse(uriString).getPath();
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(uriString);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Not a picture: " + uriString);
		}
		int sampleSize = 1;
		// The sample size doubles until both sides fit; a 1000x800 picture in 2048x2048 keeps
		// sampleSize 1.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// decodeFile returns null, not an exception, when the data cannot be decoded.
		if (bitmap == null) {
			throw new IOException("Not a picture: " + uriString);
		}
		return bitmap;
	}
}
