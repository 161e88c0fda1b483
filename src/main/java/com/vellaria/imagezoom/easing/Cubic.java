package com.vellaria.imagezoom.easing;

/** 
 * 
 * Utility class for easing curves
 */
public class Cubic {
	/**
	 * Get a value from the easing curve
	 * @param time Where on the curve. Time dimension
	 * @param start Range of values start
	 * @param end Range of values end
	 * @param duration Length of the curve on the time axis
	 * @return dependent variable (y axis)
	 */
	public static float easeOut(float time, float start, float end, float duration) {
		// time is reassigned to time / duration - 1, so the returned value runs from start at time
		// 0 to start + end at time duration. Example: start 0, end 10, duration 2, time 1 gives t
		// = -0.5 and 10 * (1 - 0.125) = 8.75.
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}
}
