/*
 * Stores the eight coordinates in one private array, fixed once constructed.
 */
package com.thegrizzlylabs.geniusscan.sdk;

/**
 * STAND-IN for the Genius Scan SDK's Quadrangle, not the real library (which no registry serves).
 * Only what this app calls: the constructor and getPoints().
 *
 * Four corners in the order top-left, top-right, bottom-left, bottom-right, each as x, y fractions
 * (0..1) of the picture; the whole frame is (0,0, 1,0, 0,1, 1,1).
 */
public class Quadrangle {

	private final float[] points;

	public Quadrangle(float topLeftX, float topLeftY, float topRightX, float topRightY,
			float bottomLeftX, float bottomLeftY, float bottomRightX, float bottomRightY) {
		points = new float[] { topLeftX, topLeftY, topRightX, topRightY,
				bottomLeftX, bottomLeftY, bottomRightX, bottomRightY };
	}

	/**
	 * The 8 values in the constructor's order (TL x,y, TR x,y, BL x,y, BR x,y); a copy.
	 */
	public float[] getPoints() {
		return points.clone();
	}
}
