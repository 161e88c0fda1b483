/*
 * Builds text for log lines: the current thread as "name (id)", and a location's provider,
 * coordinates, speed ("none" when it has none), accuracy and fix time in epoch milliseconds.
 */
package com.vellaria.location;

import android.location.Location;

/** 
 * 
 * Formats thread and location details for the location monitoring log
 */
public class LogHelper {

	public static String threadId() {
		Thread thread = Thread.currentThread();
		return thread.getName() + " (" + thread.getId() + ")";
	}

	public static String formatLocationInfo(Location location) {
		return "provider: " + location.getProvider()
				+ ", lat/long: " + location.getLatitude() + "/" + location.getLongitude()
				+ ", speed: " + (location.hasSpeed() ? String.valueOf(location.getSpeed()) : "none")
				+ ", accuracy: " + location.getAccuracy()
				+ ", time: " + location.getTime();
	}
}
