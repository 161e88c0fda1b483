/*
 * Wraps the platform Base64 encoder to give single-line output.
 */
package garlator.android;

/**
 * Base64 encoding for values sent in HTTP headers.
 */
public abstract class Base64 {

	/**
	 * Encodes the bytes as a single line with no line breaks, as a header value needs; for
	 * example "user:pass" gives "dXNlcjpwYXNz".
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

}
