/*
 * Immutable holder for the x and y coordinates of four corners plus two angle values, all ints
 * fixed at construction. Accessors carry the field names and return the stored values; no setters
 * exist.
 */
package com.mellaren.metadata;

public class ImagePoints {

	private int topLeftx;
	private int topLefty;

	private int topRightx;
	private int topRighty;

	private int bottomLeftx;
	private int bottomLefty;

	private int bottomRightx;
	private int bottomRighty;

	private int anglebefore;
	private int angleafter;

	/**
	 * Arguments go x then y per corner, corners in order top-left, top-right, bottom-left,
	 * bottom-right, then the two angles; since all are int, a swapped argument compiles silently.
	 */
	public ImagePoints(int topLeftx, int topLefty, int topRightx,
			int topRighty, int bottomLeftx, int bottomLefty, int bottomRightx,
			int bottomRighty, int anglebefore, int angleafter) {

		this.topLeftx = topLeftx;
		this.topLefty = topLefty;
		this.topRightx = topRightx;
		this.topRighty = topRighty;
		this.bottomLeftx = bottomLeftx;
		this.bottomLefty = bottomLefty;
		this.bottomRightx = bottomRightx;
		this.bottomRighty = bottomRighty;
		this.anglebefore = anglebefore;
		this.angleafter = angleafter;
	}

	public int topLeftx() {

		return topLeftx;
	}

	public int topLefty() {

		return topLefty;
	}

	public int topRightx() {

		return topRightx;
	}

	public int topRighty() {

		return topRighty;
	}

	public int bottomLeftx() {

		return bottomLeftx;
	}

	public int bottomLefty() {

		return bottomLefty;
	}

	public int bottomRightx() {
		return bottomRightx;
	}

	public int bottomRighty() {

		return bottomRighty;
	}

	public int anglebefore() {
		return anglebefore;
	}

	public int angleafter() {

		return angleafter;
	}
}
